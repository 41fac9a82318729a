package com.m7.swing;

import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the host IDE's EditableTableModel.
 * A table model whose rows EditableTable adds and
 * removes.
 */
public abstract class EditableTableModel extends AbstractTableModel {
    public abstract void addEmptyRow();

    public abstract void removeRow(int row);
}
