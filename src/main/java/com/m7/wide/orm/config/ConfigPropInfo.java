package com.m7.wide.orm.config;

import com.m7.util.StringUtil;

import java.util.Collections;
import java.util.List;

/**
 * Represents information on a single ORM config file property.
 *  
 * 
 */
public class ConfigPropInfo {
    private String mName;
    private String mDesc;
    /**
     * The enumeration is stored as the raw comma-separated string. It is parsed only when
     * getEnumeration is called.
     */
    private String mEnum;

    /**
     * Create and empty instance with the given property name.  All other
     * members initialized with null.
     * 
     */
    public ConfigPropInfo(String name) {
        mName = name;
    }
    
    /**
     * Get the name of the property.
     * 
     */
    public String getName() {
        return mName;
    }
    
    /**
     * Get description for this property.  Returns null
     * for a property that has no descrition.
     * 
     */
    public String getDescription() {
        return mDesc;
    }
    
    /**
     * Set description for this property.  Set to null
     * to indicate the property has no description.
     * 
     */
    public void setDescription(String desc) {
        mDesc = desc;
    }

    /**
     * Get the set of enumeration values specified for this
     * property.  Returns <code>Collections.EMPTY_LIST</code>
     * if none specified.
     * 
     */
    public List getEnumeration() {
        if (mEnum == null) {
            // This is the shared immutable empty list, so callers must not add to it.
            return Collections.EMPTY_LIST;
        }
        else {
            // A new list is built on every call by splitting on commas. For example, "a,b" gives
            // two entries, and changing the returned list does not change this property.
            return StringUtil.strToList(mEnum, ',', true);
        }
    }

    /**
     * Get enumeration values specified for this
     * property as a comma-separated string.  Returns null
     * if none specified.
     * 
     */
    public String getEnumerationStr() {
        return mEnum;
    }
    
    /**
     * Set enumeration values for this a property as a comma-separated
     * string.  Set to null to indicate no enumeration is specified.
     * 
     */
    public void setEnumeration(String enumeration) {
        mEnum = enumeration;
    }
}
