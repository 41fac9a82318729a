package com.m7.wide.database.explorer.controller;

/**
 * Stand-in for the host IDE's DatabaseItem: the explorer node of a connection's schema.
 */
public class DatabaseItem extends DBItem {
    DatabaseItem(String connName, String schema) {
        super(null, connName + (schema != null ? "/" + schema : ""));
    }
}
