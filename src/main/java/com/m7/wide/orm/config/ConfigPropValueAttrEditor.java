package com.m7.wide.orm.config;

import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.orm.ORMPlugin;

import java.util.Collection;
import java.util.Map;

/**
 * Attribute value editor for value attribute of a property tag.
 * This attribute editor returns the list of enumeration values
 * for the property as reported by the ORM configurator.
 * 
 */
public class ConfigPropValueAttrEditor extends DefaultAttrEditor {
    public ConfigPropValueAttrEditor(DocumentElement elem, TagAttribute ta) {
        super(elem, ta);
    }
    
    @Override
    public Collection getEnumeration() {
        // The element must be a ConfigPropElem; the cast on its name fails for any other element.
        Document document = getElement().getDocument();
        
        // get collection of properties
        Map propsInfo = ORMPlugin.getORMConfigurator(document.getWebApp())
                                 .getPropertiesInfo();
        
        // get name of property for this tag
        String propName = ((ConfigPropElem)getElement()).getName();
        // An unknown or null property name gives null, meaning no enumeration. A known property
        // without one gives an empty list instead.
        ConfigPropInfo cpi = (ConfigPropInfo)propsInfo.get(propName);
        if (cpi == null) {
            return null;
        }
        else {
            return cpi.getEnumeration();
        }
    }
}
