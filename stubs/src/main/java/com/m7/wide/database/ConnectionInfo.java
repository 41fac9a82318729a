package com.m7.wide.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host IDE's ConnectionInfo: a named JDBC connection setting.
 */
public class ConnectionInfo {
    private String mName;
    private String mUrl;
    private String mDriverClassName;
    private String mUser;
    private String mPassword;
    private String mDefaultSchema;
    private List mDriverLibs = new ArrayList();

    public ConnectionInfo(String name, String url, String driverClassName, String user, String password) {
        mName = name;
        mUrl = url;
        mDriverClassName = driverClassName;
        mUser = user;
        mPassword = password;
    }

    public String getName() { return mName; }
    public String getUrl() { return mUrl; }
    public String getDriverClassName() { return mDriverClassName; }
    public String getUser() { return mUser; }
    public String getPassword() { return mPassword; }
    public String getDefaultSchema() { return mDefaultSchema; }
    public void setDefaultSchema(String schema) { mDefaultSchema = schema; }

    /** Driver jar paths (List of String) the connection needs. */
    public List getDriverLibs() { return mDriverLibs; }
}
