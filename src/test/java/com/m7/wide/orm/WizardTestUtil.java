package com.m7.wide.orm;

import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;

/** Tests' hands on Swing: components of a type in a container, an editor's tool bar action run with a wizard driver. */
public class WizardTestUtil {
    public static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }

    /** Clicks the editor's tool bar button of the action named by the resource key; driver answers the wizard. */
    public static void runEditorAction(ORMEditor editor, String key, Consumer<WizardDialog> driver) {
        String name = ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), key);
        WizardDialog.testDriver = driver;
        try {
            for (AbstractButton b : find(editor.getEditorPanel(), AbstractButton.class))
                if (b.getAction() != null && name.equals(b.getAction().getValue(Action.NAME))) {
                    b.doClick();
                    return;
                }
            throw new AssertionError("No action " + name);
        } finally {
            WizardDialog.testDriver = null;
        }
    }
}
