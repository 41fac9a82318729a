package com.m7.wide.database.explorer.controller;

import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseTable;

import java.sql.SQLException;

/**
 * Stand-in for the host IDE's DBTableItem: the explorer node of a table.
 */
public class DBTableItem extends DBItem {
    private final DatabaseTable mTable;

    /** Throws when the database has no such table. */
    public DBTableItem(Database db, DatabaseItem parent, String tableName) throws SQLException {
        super(parent, tableName);
        mTable = db.getTable(tableName);
        if (mTable == null)
            throw new SQLException("Table not found: " + tableName);
    }

    public DatabaseTable getTable() { return mTable; }
}
