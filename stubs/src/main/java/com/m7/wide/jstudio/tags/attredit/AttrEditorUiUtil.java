package com.m7.wide.jstudio.tags.attredit;

import com.m7.wide.jstudio.util.CollectionList;
import com.m7.wide.jstudio.util.ListDialog;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.tagedit.AttrEditor;

import java.util.Collection;

/**
 * Stand-in for the host IDE's AttrEditorUiUtil: picking an attribute value from a list.
 */
public class AttrEditorUiUtil {
    /** Shows dlg with the editor's value (or default) preselected; the chosen value, or null. */
    public static AttributeValue select(AttrEditor ae, ListDialog dlg) {
        AttributeValue current = ae.getValue();
        String s = current != null ? current.getString() : ae.getDefaultValue();
        if (s != null)
            dlg.getList().setSelectedValue(s, true);
        if (!dlg.interact())
            return null;
        Object sel = dlg.getSelectedValue();
        return sel == null ? null : new AttributeValue(sel.toString());
    }

    public static AttributeValue selectFromCollection(AttrEditor ae, Collection items, String title) {
        return select(ae, new ListDialog(new CollectionList(items), title));
    }
}
