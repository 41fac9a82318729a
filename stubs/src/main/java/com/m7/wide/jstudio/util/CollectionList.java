package com.m7.wide.jstudio.util;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Stand-in for the host IDE's CollectionList.
 * A single-selection list of a collection's items, with
 * a tooltip per item.
 */
public class CollectionList extends JList {
    private List mItems = new ArrayList();

    public CollectionList(Collection items) {
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCollection(items);
    }

    /** Replaces the items; the selection is dropped without telling the selection listeners. */
    public void setCollection(Collection items) {
        mItems = new ArrayList(items);
        ListSelectionModel selection = new DefaultListSelectionModel();
        selection.setSelectionMode(getSelectionMode());
        setSelectionModel(selection);
        setModel(new AbstractListModel() {
            public int getSize() {
                return mItems.size();
            }

            public Object getElementAt(int i) {
                return mItems.get(i);
            }
        });
    }

    /** The items, as a List. */
    public Collection getCollection() {
        return mItems;
    }

    /** The tooltip of an item; null for none. */
    protected String getToolTipText(Object item) {
        return null;
    }

    public String getToolTipText(MouseEvent e) {
        int i = locationToIndex(e.getPoint());
        if (i < 0 || !getCellBounds(i, i).contains(e.getPoint()))
            return null;
        return getToolTipText(getModel().getElementAt(i));
    }
}
