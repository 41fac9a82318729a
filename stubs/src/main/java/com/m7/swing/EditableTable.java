package com.m7.swing;

import com.m7.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Stand-in for the host IDE's EditableTable.
 * A table with Add and Remove row buttons.
 */
public class EditableTable extends JPanel {
    private final JTable mTable;
    private final JScrollPane mScroll;
    private int mMinRow = 1;
    private int mMaxRow = 10;

    public EditableTable(final EditableTableModel model) {
        super(new BorderLayout());
        mTable = new JTable(model);
        mScroll = new JScrollPane(mTable);
        add(mScroll, BorderLayout.CENTER);
        JButton addButton = new JButton("Add");
        addButton.addActionListener(e -> {
            stopEditing();
            model.addEmptyRow();
            model.fireTableDataChanged();
            updateSize();
        });
        JButton removeButton = new JButton("Remove");
        removeButton.addActionListener(e -> {
            stopEditing();
            int row = mTable.getSelectedRow();
            if (row >= 0) {
                model.removeRow(row);
                model.fireTableDataChanged();
                updateSize();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttons.add(addButton);
        buttons.add(removeButton);
        add(buttons, BorderLayout.SOUTH);
        updateSize();
    }

    public JTable getTable() {
        return mTable;
    }

    /** The fewest rows the visible area is sized for. */
    public void setMinRow(int rows) {
        mMinRow = rows;
        updateSize();
    }

    /** The most rows the visible area grows to before scrolling. */
    public void setMaxRow(int rows) {
        mMaxRow = rows;
        updateSize();
    }

    /** Renderer and editor of column col. */
    public void setType(int col, TableCellRenderer renderer, TableCellEditor editor) {
        TableColumn tc = mTable.getColumnModel().getColumn(col);
        tc.setCellRenderer(renderer);
        tc.setCellEditor(editor);
        mTable.setRowHeight(Math.max(mTable.getRowHeight(),
            renderer.getTableCellRendererComponent(mTable, null, false, false, 0, col)
                .getPreferredSize().height));
        updateSize();
    }

    private void stopEditing() {
        if (mTable.isEditing())
            mTable.getCellEditor().stopCellEditing();
    }

    private void updateSize() {
        SwingUtil.sizeToRows(mTable, mTable.getRowCount(), mMinRow, mMaxRow);
        revalidate();
    }
}
