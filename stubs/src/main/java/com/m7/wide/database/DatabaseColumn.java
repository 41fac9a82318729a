package com.m7.wide.database;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the host IDE's DatabaseColumn: one row of the JDBC column metadata.
 */
public class DatabaseColumn {
    private final DatabaseTable mTable;
    private final String mName;
    private final int mSqlType;
    private final String mTypeName;
    private final int mSize;
    private final int mDecimalDigits;
    private final boolean mNullable;
    private final String mDefaultValue;
    boolean mPrimaryKey;

    DatabaseColumn(DatabaseTable table, ResultSet rs) throws SQLException {
        mTable = table;
        mName = rs.getString("COLUMN_NAME");
        mSqlType = rs.getInt("DATA_TYPE");
        mTypeName = rs.getString("TYPE_NAME");
        mSize = rs.getInt("COLUMN_SIZE");
        mDecimalDigits = rs.getInt("DECIMAL_DIGITS");
        mNullable = rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls;
        mDefaultValue = rs.getString("COLUMN_DEF");
    }

    public DatabaseTable getTable() { return mTable; }
    public String getName() { return mName; }
    /** The java.sql.Types code. */
    public int getSqlType() { return mSqlType; }
    public String getTypeName() { return mTypeName; }
    public int getSize() { return mSize; }
    public int getDecimalDigits() { return mDecimalDigits; }
    public boolean isNullable() { return mNullable; }
    public boolean isPrimaryKey() { return mPrimaryKey; }
    public String getDefaultValue() { return mDefaultValue; }
}
