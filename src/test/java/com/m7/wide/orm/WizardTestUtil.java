package com.m7.wide.orm;

import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.jstudio.util.CollectionList;
import com.m7.wide.jstudio.util.ListDialog;
import com.m7.wide.jstudio.util.OkDialog;
import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/** Tests' hands on Swing: components, tool bar actions, the event thread, property sheet rows, list dialogs. */
public class WizardTestUtil {
    /** The components of a type in c, in order; not those inside combo boxes and scroll bars. */
    public static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container && !(child instanceof JComboBox || child instanceof JScrollBar))
                found.addAll(find((Container) child, type));
        }
        return found;
    }

    public static <T extends Component> T find(Container c, Class<T> type, int index) {
        return find(c, type).get(index);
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

    /** Waits for what is queued on the event thread. */
    public static void flushEvents() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The row of a property sheet's model naming the attribute. */
    public static int row(TableModel sheet, String attr) {
        for (int row = 0; row < sheet.getRowCount(); row++)
            if (attr.equals(sheet.getValueAt(row, 0)))
                return row;
        throw new AssertionError("no attribute " + attr);
    }

    /** Answers the next list dialog with choice; shown gets its preselected item, then its items. */
    public static void choose(String choice, List<Object> shown) {
        OkDialog.testAnswer = dlg -> {
            CollectionList list = ((ListDialog) dlg).getList();
            shown.add(list.getSelectedValue());
            shown.addAll(list.getCollection());
            list.setSelectedValue(choice, false);
            return true;
        };
    }
}
