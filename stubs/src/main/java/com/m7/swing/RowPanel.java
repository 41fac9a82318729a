package com.m7.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Stand-in for the host IDE's RowPanel.
 * Components stacked top to bottom, each as wide as the panel.
 */
public class RowPanel extends JPanel {
    private final int mGap;
    private int mRow;

    public RowPanel() {
        this(5);
    }

    public RowPanel(int gap) {
        super(new GridBagLayout());
        mGap = gap;
    }

    public Component add(Component c) {
        addRow(c, new Insets(mRow > 0 ? mGap : 0, 0, 0, 0), 0);
        return c;
    }

    public void addWithInsets(Component c, Insets insets) {
        addRow(c, insets, 0);
    }

    public void addWithIndent(Component c, int indent) {
        addRow(c, new Insets(mRow > 0 ? mGap : 0, indent, 0, 0), 0);
    }

    /** spacing replaces the gap above c. */
    public void addWithSpacing(Component c, int spacing) {
        addRow(c, new Insets(spacing, 0, 0, 0), 0);
    }

    public void addWithWeightY(Component c, double weightY) {
        addRow(c, new Insets(mRow > 0 ? mGap : 0, 0, 0, 0), weightY);
    }

    public void removeAll() {
        super.removeAll();
        mRow = 0;
    }

    private void addRow(Component c, Insets insets, double weightY) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = mRow++;
        gc.weightx = 1;
        gc.weighty = weightY;
        gc.fill = weightY > 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = insets;
        super.add(c, gc);
        // An empty last row with a tiny weight keeps the rows at the top unless one stretches.
        GridBagLayout gl = (GridBagLayout) getLayout();
        gl.rowHeights = new int[mRow + 1];
        gl.rowWeights = new double[mRow + 1];
        gl.rowWeights[mRow] = 1e-6;
    }
}
