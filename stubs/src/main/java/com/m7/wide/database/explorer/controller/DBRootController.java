package com.m7.wide.database.explorer.controller;

import com.m7.wide.database.ConnectionInfoMgr;

/**
 * Stand-in for the host IDE's DBRootController: the root of the database explorer.
 */
public class DBRootController {
    private static final DBRootController sInstance = new DBRootController();

    public static DBRootController getInstance() {
        return sInstance;
    }

    /** The node of the connection's schema (null: default schema); null for an unknown connection. */
    public DatabaseItem getDatabaseItem(String connName, String catalog, String schema) {
        if (ConnectionInfoMgr.getConnectionInfo(connName) == null)
            return null;
        return new DatabaseItem(connName, schema);
    }
}
