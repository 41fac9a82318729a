package com.m7.wide.jstudio.tags.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the host IDE's RowTableModel: a table model over a list of RowObjects.
 */
public abstract class RowTableModel extends AbstractTableModel {
    private List mRowObjects = new ArrayList();
    private boolean mSortable = true;

    /** A new row for the Add button, or null. */
    public abstract RowObject createRowObject();

    public void setSortable(boolean b) {
        mSortable = b;
    }

    public boolean isSortable() {
        return mSortable;
    }

    public List getRowObjects() {
        return mRowObjects;
    }

    public void setRowObjects(List rowObjects) {
        mRowObjects = new ArrayList(rowObjects);
        fireTableDataChanged();
    }

    public RowObject getRowObject(int row) {
        return (RowObject) mRowObjects.get(row);
    }

    public int getRowCount() {
        return mRowObjects.size();
    }

    public Object getValueAt(int row, int col) {
        return getRowObject(row).getValueAt(col);
    }

    public void setValueAt(Object value, int row, int col) {
        getRowObject(row).setValueAt(col, value);
        fireTableCellUpdated(row, col);
    }
}
