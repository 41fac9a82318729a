package com.m7.wide.eclipse.database.xaminer;

import com.m7.wide.database.explorer.controller.DBItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host IDE's DbXaminer (the database data viewer): records and prints the
 * explorer items it is asked to open.
 */
public class DbXaminer {
    private static final List sOpened = new ArrayList();

    public static synchronized void open(DBItem item, boolean activate) {
        sOpened.add(item);
        System.out.println("DbXaminer: open " + item + (activate ? " (activated)" : ""));
    }

    /** The items opened so far, oldest first. */
    public static synchronized List getOpenedItems() {
        return Collections.unmodifiableList(new ArrayList(sOpened));
    }
}
