package com.m7.wide.orm.config;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.TagElem;

/**
 * Represents a property that can be configured in the ORM config file.
 * 
 */
public abstract class ConfigPropElem extends TagElem {

    /**
     * Subclasses decide how the name and value map onto the tag. ConfigPropValueAttrEditor uses
     * getName as the key into the configurator's property map.
     */
    public ConfigPropElem(Document doc) {
        super(doc);
    }

    /**
     * Get the name of the property.
     * 
     */
    public abstract String getName();
    
    /**
     * Set the name of the property.
     * 
     */
    public abstract void setName(String name);

    /**
     * Get the value of the property.  Maybe be null. 
     * 
     */
    public abstract String getValue();
    
    /**
     * Set the value of the property.  May be set to null. 
     * 
     */
    public abstract void setValue(String value);
}
