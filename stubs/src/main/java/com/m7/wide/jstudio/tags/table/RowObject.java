package com.m7.wide.jstudio.tags.table;

/**
 * Stand-in for the host IDE's RowObject: one row of a RowTableModel.
 */
public interface RowObject {
    Object getValueAt(int col);

    void setValueAt(int col, Object value);

    /** Edits the row (usually in a dialog); false when nothing changed. */
    boolean editRow();
}
