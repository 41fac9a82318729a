package com.m7.wide.orm.config;

import com.m7.wide.jstudio.tags.DefaultTagEditor;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.tagedit.AttrEditor;
import com.m7.wide.tagedit.TagEditInfo;

/**
 * Tag editor for properties tags in an ORM config file.
 * Reconstructs the panels in the tag editor when
 * the property name (which controls the validation of the value)
 * changes.
 * 
 */
public class ConfigPropTagEditor extends DefaultTagEditor {
    
    public ConfigPropTagEditor(DocumentElement elem, TagEditInfo editInfo) {
        super(elem, editInfo);
    }

    /**
     * The panels depend on the current property name, because the choices for the value come from
     * that property's enumeration.
     */
    @Override
    protected boolean isPanelTagDependent() {
        return true;
    }

    @Override
    protected void fieldChanged(AttrEditor attrEditor) {
        super.fieldChanged(attrEditor);
        
        // if property name, rebuild UI
        if (attrEditor instanceof ConfigPropNameAttrEditor) {
            // Only a change of name rebuilds the panels. Editing the value does not change which
            // enumeration applies.
            reconstructPanels();
        }
    }
}
