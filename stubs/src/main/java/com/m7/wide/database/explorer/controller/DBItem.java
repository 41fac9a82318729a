package com.m7.wide.database.explorer.controller;

/**
 * Stand-in for the host IDE's DBItem: a node of the database explorer tree.
 */
public abstract class DBItem {
    private final DBItem mParent;
    private final String mName;

    protected DBItem(DBItem parent, String name) {
        mParent = parent;
        mName = name;
    }

    public DBItem getParent() { return mParent; }

    public String getName() { return mName; }

    /** The path from the root, e.g. "conn/PUBLIC/ORDERS/ID". */
    public String toString() {
        return (mParent != null ? mParent + "/" : "") + mName;
    }
}
