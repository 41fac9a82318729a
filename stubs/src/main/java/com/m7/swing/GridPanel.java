package com.m7.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * Stand-in for the host IDE's GridPanel.
 * A form laid out left to right in a fixed number of
 * columns, wrapping to the next row (GridBagLayout).
 */
public class GridPanel extends JPanel {
    private final int mColumns;
    private final int mHGap;
    private final int mVGap;
    private int mCol;
    private int mRow;

    public GridPanel(int columns) {
        this(columns, 5, 5);
    }

    public GridPanel(int columns, int hgap, int vgap) {
        super(new GridBagLayout());
        mColumns = columns;
        mHGap = hgap;
        mVGap = vgap;
        // A filler column and row with a tiny weight keep the grid at the top left when no cell stretches.
        GridBagLayout gl = (GridBagLayout) getLayout();
        gl.columnWidths = new int[columns + 1];
        gl.columnWeights = new double[columns + 1];
        gl.columnWeights[columns] = 1e-6;
    }

    public Component add(Component c) {
        add(c, 1);
        return c;
    }

    public Component add(Component c, int colSpan) {
        add(c, colSpan, 0, 0);
        return c;
    }

    /** indent: extra left space; spaceBefore: extra space above. Ending in the last column stretches. */
    public void add(Component c, int colSpan, int indent, int spaceBefore) {
        boolean stretch = mColumns == 1 ||
            (mCol > 0 && mCol + colSpan >= mColumns && !(c instanceof AbstractButton));
        add(c, colSpan, indent, spaceBefore, stretch, false);
    }

    /** fillH/fillV give the cell the spare width/height. */
    public void add(Component c, int colSpan, int indent, int spaceBefore, boolean fillH, boolean fillV) {
        colSpan = Math.min(colSpan, mColumns);
        if (mCol + colSpan > mColumns) {
            mCol = 0;
            mRow++;
        }
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = mCol;
        gc.gridy = mRow;
        gc.gridwidth = colSpan;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = fillV ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        gc.weightx = fillH ? 1 : 0;
        gc.weighty = fillV ? 1 : 0;
        gc.insets = new Insets((mRow > 0 ? mVGap : 0) + spaceBefore, (mCol > 0 ? mHGap : 0) + indent, 0, 0);
        super.add(c, gc);
        GridBagLayout gl = (GridBagLayout) getLayout();
        gl.rowHeights = new int[mRow + 2];
        gl.rowWeights = new double[mRow + 2];
        gl.rowWeights[mRow + 1] = 1e-6;
        mCol += colSpan;
        if (mCol >= mColumns) {
            mCol = 0;
            mRow++;
        }
    }
}
