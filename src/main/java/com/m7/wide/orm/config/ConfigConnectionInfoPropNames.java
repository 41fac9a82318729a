/*
 * Groups the five property names under which connection values are stored in an ORM config
 * document. The connection panel reads these public fields and looks up each value in the document
 * by name.
 */
package com.m7.wide.orm.config;

/**
 * Provides names for the ORM connection properties.
 * 
 */
public class ConfigConnectionInfoPropNames {
    /**
     * Each field holds a property key, not the property's value.
     */
    public String mUrlPropName;
    public String mDriverClassNamePropName;
    public String mUserPropName;
    public String mPasswordPropName;
    public String mDefaultSchemaPropName;
    
    /**
     * Create an instance.
     * 
     */
    public ConfigConnectionInfoPropNames(String urlPropName,
                                         String driverClassNamePropName,
                                         String userPropName,
                                         String passwordPropName,
                                         String defaultSchemaPropName) {
        // Names are stored unchanged, and null or duplicate names are not rejected.
        mUrlPropName = urlPropName;
        mDriverClassNamePropName = driverClassNamePropName;
        mUserPropName = userPropName;
        mPasswordPropName = passwordPropName;
        mDefaultSchemaPropName = defaultSchemaPropName;
    }
}
