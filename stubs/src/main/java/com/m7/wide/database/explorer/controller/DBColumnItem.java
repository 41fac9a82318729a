package com.m7.wide.database.explorer.controller;

import com.m7.wide.database.DatabaseColumn;

import java.sql.SQLException;

/**
 * Stand-in for the host IDE's DBColumnItem: the explorer node of a column.
 */
public class DBColumnItem extends DBItem {
    private final DatabaseColumn mColumn;

    /** Throws when the table has no such column. */
    public DBColumnItem(DBTableItem parent, String columnName) throws SQLException {
        super(parent, columnName);
        mColumn = parent.getTable().getColumn(columnName);
        if (mColumn == null)
            throw new SQLException("Column not found: " + parent.getName() + "." + columnName);
    }

    public DatabaseColumn getColumn() { return mColumn; }
}
