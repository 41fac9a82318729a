package com.m7.wide.jstudio.tags;

import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.tagedit.AttrEditor;

/**
 * Stand-in for the host IDE's DefaultAttrEditor: the plain attribute editor (free text), and the
 * base of the specific ones.
 */
public class DefaultAttrEditor extends AttrEditor {
    public DefaultAttrEditor(DocumentElement elem, TagAttribute ta) {
        super(elem, ta);
    }
}
