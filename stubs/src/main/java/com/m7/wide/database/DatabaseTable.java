package com.m7.wide.database;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the host IDE's DatabaseTable: columns, primary key and foreign keys of a table,
 * read from the JDBC metadata on first use.
 */
public class DatabaseTable {
    private final Database mDatabase;
    private final String mName;
    private Map mColumns; // name -> DatabaseColumn, in column order
    private List mPkNames;
    private List mForeignKeys;

    DatabaseTable(Database db, String name) {
        mDatabase = db;
        mName = name;
    }

    public Database getDatabase() { return mDatabase; }

    public String getName() { return mName; }

    public List getColumnNames() throws SQLException {
        load();
        return new ArrayList(mColumns.keySet());
    }

    public DatabaseColumn getColumn(String name) throws SQLException {
        load();
        String found = DatabaseUtil.findName(mColumns.keySet(), name);
        return found == null ? null : (DatabaseColumn) mColumns.get(found);
    }

    public List getPrimaryKeyColumnNames() throws SQLException {
        load();
        return Collections.unmodifiableList(mPkNames);
    }

    /** The keys of this table that reference other tables (List of ForeignKey). */
    public List getForeignKeys() throws SQLException {
        load();
        return Collections.unmodifiableList(mForeignKeys);
    }

    private synchronized void load() throws SQLException {
        if (mColumns != null)
            return;
        mDatabase.query(new Database.Query() {
            public Object run(DatabaseMetaData md, String schema) throws SQLException {
                Map cols = new LinkedHashMap();
                try (ResultSet rs = md.getColumns(null, schema, mName, "%")) {
                    while (rs.next()) {
                        DatabaseColumn c = new DatabaseColumn(DatabaseTable.this, rs);
                        cols.put(c.getName(), c);
                    }
                }
                TreeMap pk = new TreeMap();
                try (ResultSet rs = md.getPrimaryKeys(null, schema, mName)) {
                    while (rs.next())
                        pk.put(Integer.valueOf(rs.getInt("KEY_SEQ")), rs.getString("COLUMN_NAME"));
                }
                for (Object n : pk.values())
                    ((DatabaseColumn) cols.get(n)).mPrimaryKey = true;
                try (ResultSet rs = md.getImportedKeys(null, schema, mName)) {
                    mForeignKeys = readKeys(rs);
                }
                mPkNames = new ArrayList(pk.values());
                mColumns = cols;
                return null;
            }
        });
    }

    private static List readKeys(ResultSet rs) throws SQLException {
        Map keys = new LinkedHashMap();
        ForeignKey last = null;
        while (rs.next()) {
            String name = rs.getString("FK_NAME");
            String pkTable = rs.getString("PKTABLE_NAME");
            // Rows of one key share its name; unnamed keys are told apart by KEY_SEQ restarting.
            Object id = name != null ? pkTable + "/" + name : null;
            ForeignKey fk = id != null ? (ForeignKey) keys.get(id) : rs.getInt("KEY_SEQ") == 1 ? null : last;
            if (fk == null) {
                fk = new ForeignKey(pkTable);
                keys.put(id != null ? id : fk, fk);
            }
            fk.mColumnNames.add(rs.getString("FKCOLUMN_NAME"));
            fk.mReferencedColumnNames.add(rs.getString("PKCOLUMN_NAME"));
            last = fk;
        }
        return new ArrayList(keys.values());
    }

    /** A foreign key: columns of this table referencing columns of another. */
    public static class ForeignKey {
        private final String mReferencedTableName;
        private final List mColumnNames = new ArrayList();
        private final List mReferencedColumnNames = new ArrayList();

        ForeignKey(String referencedTableName) {
            mReferencedTableName = referencedTableName;
        }

        public String getReferencedTableName() { return mReferencedTableName; }
        public List getColumnNames() { return mColumnNames; }
        public List getReferencedColumnNames() { return mReferencedColumnNames; }
    }
}
