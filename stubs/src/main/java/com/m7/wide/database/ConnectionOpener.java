package com.m7.wide.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the host IDE's ConnectionOpener: opens the JDBC connection of a ConnectionInfo and
 * keeps it open while getConnection calls outnumber releaseConnection calls.
 */
public class ConnectionOpener {
    private final ConnectionInfo mInfo;
    private Connection mConnection;
    private int mUseCount;

    public ConnectionOpener(ConnectionInfo info) {
        mInfo = info;
    }

    public ConnectionInfo getConnectionInfo() {
        return mInfo;
    }

    public synchronized Connection getConnection() throws SQLException {
        if (mConnection == null || mConnection.isClosed()) {
            if (mInfo.getDriverClassName() != null && mInfo.getDriverClassName().length() > 0) {
                try {
                    Class.forName(mInfo.getDriverClassName());
                } catch (ClassNotFoundException ex) {
                    throw new SQLException("Driver class not found: " + mInfo.getDriverClassName(), ex);
                }
            }
            mConnection = DriverManager.getConnection(mInfo.getUrl(), mInfo.getUser(), mInfo.getPassword());
            mUseCount = 0;
        }
        mUseCount++;
        return mConnection;
    }

    public synchronized void releaseConnection() {
        if (mConnection == null || --mUseCount > 0)
            return;
        try {
            mConnection.close();
        } catch (SQLException ex) {
            // closing failed: the connection is dropped all the same
        }
        mConnection = null;
        mUseCount = 0;
    }
}
