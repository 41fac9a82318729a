package com.m7.wide.tagedit;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.mldoc.TagElem;

import java.util.Collection;

/**
 * Stand-in for the host IDE's AttrEditor: edits one attribute of an element. It holds the value
 * being edited (initially the element's) and a default; subclasses add a custom editor, choices
 * and navigation.
 */
public abstract class AttrEditor {
    private final DocumentElement mElement;
    private final TagAttribute mTagAttribute;
    private AttributeValue mValue;
    private String mDefaultValue;

    protected AttrEditor(DocumentElement elem, TagAttribute ta) {
        mElement = elem;
        mTagAttribute = ta;
        if (elem instanceof TagElem)
            mValue = ((TagElem) elem).getAttributeValue(ta.getName());
    }

    public DocumentElement getElement() {
        return mElement;
    }

    public TagAttribute getTagAttribute() {
        return mTagAttribute;
    }

    public AttributeValue getValue() {
        return mValue;
    }

    public void setValue(AttributeValue value) {
        mValue = value;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(String value) {
        mDefaultValue = value;
    }

    public boolean hasCustomEditor() {
        return false;
    }

    /** Runs the custom editor (a dialog); the new value, or null when nothing was chosen. */
    public AttributeValue customEdit() {
        return null;
    }

    /** The allowed values, or null when any value goes. */
    public Collection getEnumeration() {
        return null;
    }

    /** The values offered by code assist. */
    public Collection getCodeAssistEnum() {
        return getEnumeration();
    }

    public boolean isNavigable() {
        return false;
    }

    /** Opens what the value refers to; the base editor has nothing to open. */
    public void navigateAttr() {
    }
}
