package com.m7.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Stand-in for the host IDE's EditableListPanel.
 * A list with Add, Edit and Remove buttons; the
 * subclass supplies the item editor.
 */
public abstract class EditableListPanel extends JPanel {
    private final DefaultListModel mModel = new DefaultListModel();
    private final JList mList = new JList(mModel);

    /** Edits item (null for a new one); returns the new item, or null when cancelled. */
    protected abstract Object editItem(Object item);

    public EditableListPanel() {
        super(new BorderLayout(5, 5));
        add(new JScrollPane(mList), BorderLayout.CENTER);
        JButton addButton = new JButton("Add...");
        addButton.addActionListener(e -> {
            Object item = editItem(null);
            if (item != null)
                mModel.addElement(item);
        });
        JButton editButton = new JButton("Edit...");
        editButton.addActionListener(e -> {
            int i = mList.getSelectedIndex();
            if (i >= 0) {
                Object item = editItem(mModel.get(i));
                if (item != null)
                    mModel.set(i, item);
            }
        });
        JButton removeButton = new JButton("Remove");
        removeButton.addActionListener(e -> {
            int i = mList.getSelectedIndex();
            if (i >= 0)
                mModel.remove(i);
        });
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 5));
        buttons.add(addButton);
        buttons.add(editButton);
        buttons.add(removeButton);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        add(east, BorderLayout.EAST);
    }

    public void setData(List data) {
        mModel.clear();
        for (Object o : data == null ? Collections.EMPTY_LIST : data)
            mModel.addElement(o);
    }

    /** A new list of the items shown. */
    public List getData() {
        return new ArrayList(Collections.list(mModel.elements()));
    }
}
