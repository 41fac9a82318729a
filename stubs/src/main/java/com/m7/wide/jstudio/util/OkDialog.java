package com.m7.wide.jstudio.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Stand-in for the host IDE's OkDialog.
 * A modal dialog with OK and Cancel around a center component.
 */
public class OkDialog extends JDialog {
    /** Test hook: if set, setVisible(true) asks it (true means OK) instead of showing the window. */
    public static Predicate<OkDialog> testAnswer;

    public static final Dimension DEFAULT_PANEL = new Dimension(400, 300);

    private boolean mCancelled = true;
    protected final JButton mOkButton = new JButton("OK");

    public OkDialog(String title) {
        super((java.awt.Frame) null, title, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton cancel = new JButton("Cancel");
        mOkButton.addActionListener(e -> close(false));
        cancel.addActionListener(e -> close(true));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(mOkButton);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(mOkButton);
    }

    public void addCenter(Component c) {
        getContentPane().add(c, BorderLayout.CENTER);
    }

    /** True unless the dialog was closed with OK. */
    public boolean isCancelled() {
        return mCancelled;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            mCancelled = true;
            if (testAnswer != null) {
                mCancelled = !testAnswer.test(this);
                return;
            }
            setLocationRelativeTo(null);
        }
        super.setVisible(visible);
    }

    protected void close(boolean cancelled) {
        mCancelled = cancelled;
        dispose();
    }
}
