package com.m7.wide.jstudio.util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
 * Stand-in for the host IDE's MultiListDialog.
 * Moves items between an "available" and an ordered
 * "selected" list; an optional EditPanel edits the selected item.
 */
public class MultiListDialog extends OkDialog {
    /** Edits one item of the selected list; fireStateChanged redraws it there. */
    public static class EditPanel extends JPanel {
        private Object mItem;
        private MultiListDialog mDialog;

        public void setItem(Object item) {
            mItem = item;
        }

        public Object getItem() {
            return mItem;
        }

        protected void fireStateChanged(Object item) {
            if (mDialog != null)
                mDialog.mSelectedList.repaint();
        }
    }

    private final List mAll;
    private final DefaultListModel mAvailable = new DefaultListModel();
    private final DefaultListModel mSelected = new DefaultListModel();
    private final JList mAvailableList = new JList(mAvailable);
    private final JList mSelectedList = new JList(mSelected);
    private final JPanel mEditArea = new JPanel(new BorderLayout());
    private EditPanel mEditPanel;

    /** available: every item that can be selected. */
    public MultiListDialog(Collection available) {
        super("");
        mAll = new ArrayList(available);
        JButton add = new JButton("Add >");
        add.addActionListener(e -> move(mAvailableList, mAvailable, mSelected));
        JButton remove = new JButton("< Remove");
        remove.addActionListener(e -> move(mSelectedList, mSelected, mAvailable));
        JButton up = new JButton("Up");
        up.addActionListener(e -> shift(-1));
        JButton down = new JButton("Down");
        down.addActionListener(e -> shift(1));
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 5));
        buttons.add(add);
        buttons.add(remove);
        buttons.add(up);
        buttons.add(down);
        JPanel middle = new JPanel(new BorderLayout());
        middle.add(buttons, BorderLayout.NORTH);
        JPanel right = new JPanel(new BorderLayout(0, 5));
        right.add(new JScrollPane(mSelectedList), BorderLayout.CENTER);
        right.add(mEditArea, BorderLayout.SOUTH);
        JPanel lists = new JPanel(new GridLayout(1, 2, 5, 0));
        lists.add(new JScrollPane(mAvailableList));
        lists.add(right);
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        panel.add(lists, BorderLayout.CENTER);
        panel.add(middle, BorderLayout.EAST);
        panel.setPreferredSize(DEFAULT_PANEL);
        addCenter(panel);
        mSelectedList.addListSelectionListener(e -> {
            if (mEditPanel != null)
                mEditPanel.setItem(mSelectedList.getSelectedValue());
        });
        setSelected(Collections.EMPTY_LIST);
        pack();
    }

    public void setResultRenderer(ListCellRenderer renderer) {
        mSelectedList.setCellRenderer(renderer);
    }

    public void setEditPanel(EditPanel panel) {
        mEditPanel = panel;
        panel.mDialog = this;
        mEditArea.removeAll();
        mEditArea.add(panel, BorderLayout.CENTER);
        panel.setItem(mSelectedList.getSelectedValue());
        pack();
    }

    /** The selected items, in order; the available list holds the other items. */
    public void setSelected(List selected) {
        mSelected.clear();
        for (Iterator it = selected.iterator(); it.hasNext(); )
            mSelected.addElement(it.next());
        mAvailable.clear();
        for (Iterator it = mAll.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (!selected.contains(o))
                mAvailable.addElement(o);
        }
    }

    public List getSelected() {
        return new ArrayList(Collections.list(mSelected.elements()));
    }

    private void move(JList from, DefaultListModel fromModel, DefaultListModel toModel) {
        Object o = from.getSelectedValue();
        if (o != null) {
            fromModel.removeElement(o);
            toModel.addElement(o);
        }
    }

    private void shift(int offset) {
        int i = mSelectedList.getSelectedIndex();
        int j = i + offset;
        if (i >= 0 && j >= 0 && j < mSelected.size()) {
            Object o = mSelected.remove(i);
            mSelected.add(j, o);
            mSelectedList.setSelectedIndex(j);
        }
    }
}
