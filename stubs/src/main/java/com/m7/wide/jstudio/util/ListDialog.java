package com.m7.wide.jstudio.util;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Stand-in for the host IDE's ListDialog.
 * Picks one item of a CollectionList (double click or OK).
 */
public class ListDialog extends OkDialog {
    private final CollectionList mList;

    public ListDialog(CollectionList list, String title) {
        this(list, title, null);
    }

    public ListDialog(CollectionList list, String title, String description) {
        super(title);
        mList = list;
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        if (description != null)
            panel.add(new JLabel(description), BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        panel.setPreferredSize(DEFAULT_PANEL);
        addCenter(panel);
        mOkButton.setEnabled(false);
        list.addListSelectionListener(e -> mOkButton.setEnabled(list.getSelectedIndex() >= 0));
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0)
                    close(false);
            }
        });
        pack();
    }

    public CollectionList getList() {
        return mList;
    }

    /** Shows the dialog; true when an item was chosen. */
    public boolean interact() {
        setVisible(true);
        return !isCancelled() && mList.getSelectedIndex() >= 0;
    }

    /** The chosen item, null when none. */
    public Object getSelectedValue() {
        return isCancelled() ? null : mList.getSelectedValue();
    }
}
