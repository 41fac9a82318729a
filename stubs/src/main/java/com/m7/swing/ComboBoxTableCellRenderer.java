package com.m7.swing;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Stand-in for the host IDE's ComboBoxTableCellRenderer.
 * Shows a cell as a combo box of the items.
 */
public class ComboBoxTableCellRenderer extends JComboBox implements TableCellRenderer {
    public ComboBoxTableCellRenderer(Object[] items) {
        super(items);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        setSelectedItem(value);
        return this;
    }
}
