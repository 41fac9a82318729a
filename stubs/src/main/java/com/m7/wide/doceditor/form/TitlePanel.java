package com.m7.wide.doceditor.form;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Stand-in for the host IDE's TitlePanel: a title row with a tool bar on its right, above the
 * content.
 */
public class TitlePanel extends JPanel {
    /** The title row's tool bar. */
    public static class ToolBar extends JToolBar {
        ToolBar() {
            setFloatable(false);
            setBorder(BorderFactory.createEmptyBorder());
        }

        public JButton addActionButton(Action action) {
            JButton button = add(action);
            button.setToolTipText((String) action.getValue(Action.NAME));
            button.setFocusable(false);
            return button;
        }
    }

    private final ToolBar mToolBar = new ToolBar();

    public TitlePanel(String title) {
        super(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout());
        TitleLabel label = new TitleLabel(title);
        label.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        top.add(label, BorderLayout.WEST);
        top.add(mToolBar, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
    }

    public ToolBar getToolBar() {
        return mToolBar;
    }

    public void addComponent(JComponent component) {
        add(component, BorderLayout.CENTER);
    }
}
