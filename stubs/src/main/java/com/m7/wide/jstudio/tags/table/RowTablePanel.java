package com.m7.wide.jstudio.tags.table;

import com.m7.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Stand-in for the host IDE's RowTablePanel: a RowTable with Add, Edit and Remove buttons (each
 * shown when allowed), sized to show between a minimum and a maximum count of rows.
 */
public class RowTablePanel extends JPanel {
    private final RowTableModel mModel;
    private final RowTable mTable;
    private int mMinRow = 3, mMaxRow = 10;

    public RowTablePanel(RowTableModel model, RowTable table, boolean canAdd, boolean canEdit,
                         boolean canRemove) {
        super(new BorderLayout(5, 0));
        mModel = model;
        mTable = table;
        add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
        if (canAdd)
            buttons.add(button("Add...", () -> {
                RowObject row = model.createRowObject();
                if (row != null && row.editRow()) {
                    java.util.List rows = new java.util.ArrayList(model.getRowObjects());
                    rows.add(row);
                    model.setRowObjects(rows);
                }
            }));
        if (canEdit)
            buttons.add(button("Edit...", table::editSelectedRow));
        if (canRemove)
            buttons.add(button("Remove", () -> {
                int row = table.getSelectedRow();
                if (row >= 0) {
                    java.util.List rows = new java.util.ArrayList(model.getRowObjects());
                    rows.remove(table.convertRowIndexToModel(row));
                    model.setRowObjects(rows);
                }
            }));
        if (buttons.getComponentCount() > 0) {
            JPanel east = new JPanel(new BorderLayout());
            east.add(buttons, BorderLayout.NORTH);
            add(east, BorderLayout.EAST);
        }
        model.addTableModelListener(e -> updateSize());
        updateSize();
    }

    public RowTableModel getTableModel() {
        return mModel;
    }

    public void setMinRow(int n) {
        mMinRow = n;
        updateSize();
    }

    public void setMaxRow(int n) {
        mMaxRow = n;
        updateSize();
    }

    private void updateSize() {
        // the model's count: a row sorter may not have seen the change yet
        SwingUtil.sizeToRows(mTable, mModel.getRowCount(), mMinRow, mMaxRow);
        revalidate();
    }

    private static JButton button(String text, Runnable run) {
        JButton b = new JButton(text);
        b.addActionListener(e -> run.run());
        return b;
    }
}
