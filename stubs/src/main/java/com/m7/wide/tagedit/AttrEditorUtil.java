package com.m7.wide.tagedit;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.TagElem;

/**
 * Stand-in for the host IDE's AttrEditorUtil.
 */
public class AttrEditorUtil {
    /**
     * Runs the custom editor of the tag's attribute, starting from value (the tag is not changed).
     * @return the chosen value; null when cancelled or the attribute has no custom editor
     */
    public static AttributeValue customEdit(TagElem tag, String attrName, String value) {
        AttrEditor ae = TagEditorFactory.createAttrEditor(tag, attrName);
        ae.setValue(value == null || value.isEmpty() ? null : new AttributeValue(value));
        return ae.hasCustomEditor() ? ae.customEdit() : null;
    }
}
