package com.m7.wide.jstudio.tags.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Stand-in for the host IDE's RowTable: a table over a RowTableModel; a double click edits the row.
 */
public class RowTable extends JTable {
    public RowTable(RowTableModel model) {
        super(model);
        setAutoCreateRowSorter(model.isSortable());
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    editSelectedRow();
            }
        });
    }

    public RowTableModel getRowTableModel() {
        return (RowTableModel) getModel();
    }

    /** Runs the selected row's editRow; true when it changed something. */
    public boolean editSelectedRow() {
        int row = getSelectedRow();
        if (row < 0)
            return false;
        row = convertRowIndexToModel(row);
        if (!getRowTableModel().getRowObject(row).editRow())
            return false;
        getRowTableModel().fireTableRowsUpdated(row, row);
        return true;
    }
}
