package com.m7.swing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;

import com.m7.wide.WideEnv;

/**
 * Stand-in for the host IDE's ActionLabel.
 * A link-like label that runs its action when clicked.
 */
public class ActionLabel extends JLabel {
    private final Action mAction;
    private boolean mRunBusy;

    public ActionLabel(Action action) {
        super("<html><u>" + action.getValue(Action.NAME) + "</u></html>",
              (Icon) action.getValue(Action.SMALL_ICON), LEADING);
        mAction = action;
        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setEnabled(action.isEnabled());
        action.addPropertyChangeListener(e -> setEnabled(mAction.isEnabled()));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (isEnabled())
                    runAction();
            }
        });
    }

    /** With true the action runs through WideEnv.runBusy (busy cursor). */
    public void setRunBusy(boolean runBusy) {
        mRunBusy = runBusy;
    }

    private void runAction() {
        final ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                              (String) mAction.getValue(Action.NAME));
        if (mRunBusy)
            WideEnv.getEnv().runBusy(() -> mAction.actionPerformed(e));
        else
            mAction.actionPerformed(e);
    }
}
