package com.m7.wide.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host IDE's Database: one schema of a connection, read from the JDBC metadata.
 */
public class Database {
    private final ConnectionOpener mOpener;
    private final String mSchema;
    private Map mTableTypes; // table name -> TABLE_TYPE, in metadata order
    private final Map mTables = new HashMap();

    Database(ConnectionOpener co, String schema) {
        mOpener = co;
        mSchema = schema;
    }

    public ConnectionOpener getConnectionOpener() {
        return mOpener;
    }

    /** The schema asked for; null for the connection's default schema. */
    public String getSchema() {
        return mSchema;
    }

    public List getSchemas() throws SQLException {
        return (List) query(new Query() {
            public Object run(DatabaseMetaData md, String schema) throws SQLException {
                List names = new ArrayList();
                try (ResultSet rs = md.getSchemas()) {
                    while (rs.next())
                        names.add(rs.getString("TABLE_SCHEM"));
                }
                return names;
            }
        });
    }

    /** Names of the schema's tables, and of its views too if includeViews. */
    public List getTableNames(boolean includeViews) throws SQLException {
        List names = new ArrayList();
        for (Object o : tableTypes().entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (includeViews || "TABLE".equals(e.getValue()) || "BASE TABLE".equals(e.getValue()))
                names.add(e.getKey());
        }
        return names;
    }

    /** The table or view of this name (exact, else ignoring case); null if there is none. */
    public synchronized DatabaseTable getTable(String name) throws SQLException {
        if (name == null)
            return null;
        String found = DatabaseUtil.findName(tableTypes().keySet(), name);
        if (found == null)
            return null;
        DatabaseTable t = (DatabaseTable) mTables.get(found);
        if (t == null) {
            t = new DatabaseTable(this, found);
            mTables.put(found, t);
        }
        return t;
    }

    private synchronized Map tableTypes() throws SQLException {
        if (mTableTypes == null) {
            mTableTypes = (Map) query(new Query() {
                public Object run(DatabaseMetaData md, String schema) throws SQLException {
                    Map m = new LinkedHashMap();
                    try (ResultSet rs = md.getTables(null, schema, "%", new String[] {"TABLE", "BASE TABLE", "VIEW"})) {
                        while (rs.next())
                            m.put(rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE"));
                    }
                    return m;
                }
            });
        }
        return mTableTypes;
    }

    interface Query {
        Object run(DatabaseMetaData md, String schema) throws SQLException;
    }

    /** Runs q on the metadata with the schema in effect, holding the connection meanwhile. */
    Object query(Query q) throws SQLException {
        Connection c = mOpener.getConnection();
        try {
            String schema = mSchema;
            if (schema == null)
                schema = c.getSchema();
            return q.run(c.getMetaData(), schema);
        } finally {
            mOpener.releaseConnection();
        }
    }
}
