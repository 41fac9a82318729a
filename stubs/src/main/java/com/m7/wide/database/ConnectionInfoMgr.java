package com.m7.wide.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host IDE's ConnectionInfoMgr: the connections known to the IDE, kept by name.
 */
public class ConnectionInfoMgr {
    private static final Map sConnections = new LinkedHashMap();

    public static synchronized void addConnectionInfo(ConnectionInfo ci) {
        sConnections.put(ci.getName(), ci);
    }

    public static synchronized ConnectionInfo getConnectionInfo(String name) {
        return (ConnectionInfo) sConnections.get(name);
    }

    /** Returns the name of the first connection with the given URL, or null. */
    public static synchronized String getConnectionInfoByUrl(String url) {
        for (Object o : sConnections.values()) {
            ConnectionInfo ci = (ConnectionInfo) o;
            if (url != null && url.equals(ci.getUrl()))
                return ci.getName();
        }
        return null;
    }

    public static synchronized List getAllConnectionNames() {
        return new ArrayList(sConnections.keySet());
    }
}
