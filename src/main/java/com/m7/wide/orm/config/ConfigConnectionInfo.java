/*
 * Holds the five connection strings, including a default schema, in mutable fields. Values are
 * filled from a ConnectionInfo, from explicit arguments, or through setters, and none are checked.
 */
package com.m7.wide.orm.config;

import com.m7.wide.database.ConnectionInfo;

/**
 * Represents the ORM properties related to connection information that
 * are put into the config file.
 */
public class ConfigConnectionInfo {
    private String mUrl;
    private String mDriverClassName;
    private String mUser;
    private String mPassword;
    /**
     * The default schema never comes from a ConnectionInfo, only from a constructor argument or
     * its setter.
     */
    private String mDefaultSchema;
   
    /**
     * All five fields stay null until a setter assigns them.
     */
    public ConfigConnectionInfo() {
    }
    
    /**
     * Create instance using a {@link ConnectionInfo} and an optional
     * default schema.
     * 
     */
    public ConfigConnectionInfo(ConnectionInfo ci, String schema) {
        // The four values are copied once, so later changes to what ci returns are not seen here.
        mUrl = ci.getUrl();
        mDriverClassName = ci.getDriverClassName();
        mUser = ci.getUser();
        mPassword = ci.getPassword();
        // The schema may be null, and is then reported as null by getDefaultSchema.
        mDefaultSchema = schema;
    }

    /**
     * Create instance with given values.
     * 
     */
    public ConfigConnectionInfo(String url, String driverClassName, String user,
                          String password, String defaultSchema) {
        // Arguments are stored exactly as given, including null or empty strings.
        mUrl = url;
        mDriverClassName = driverClassName;
        mUser = user;
        mPassword = password;
        mDefaultSchema = defaultSchema;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getDriverClassName() {
        return mDriverClassName;
    }

    public void setDriverClassName(String cn) {
        mDriverClassName = cn;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String user) {
        mUser = user;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String pw) {
        mPassword = pw;
    }

    public String getDefaultSchema() {
        return mDefaultSchema;
    }

    public void setDefaultSchema(String schema) {
        mDefaultSchema = schema;
    }
}
