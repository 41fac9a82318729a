package com.m7.wide.database;

import java.sql.SQLException;

/**
 * Stand-in for the host IDE's DatabaseFactory.
 */
public class DatabaseFactory {
    /**
     * Opens the connection once to check it, and returns the database view of the given schema
     * (null: the connection's default schema).
     */
    public static Database create(ConnectionOpener co, String schema) throws SQLException {
        co.getConnection();
        co.releaseConnection();
        return new Database(co, schema);
    }
}
