package com.m7.wide.database.preferences;

import com.m7.util.StringUtil;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Stand-in for the host IDE's DatabaseConnectionWizardDialog: a modal form for a new connection.
 */
public class DatabaseConnectionWizardDialog extends JDialog {
    private static boolean sAnswerSet;
    private static ConnectionInfo sAnswer;

    private final JTextField[] mFields = new JTextField[6];
    private ConnectionInfo mResult;

    /** Test hook: the next newConnection() takes ci (null: cancel) without showing. */
    public static void answerNext(ConnectionInfo ci) {
        sAnswerSet = true;
        sAnswer = ci;
    }

    /** Asks for a new connection and registers it; returns its name, or null if cancelled. */
    public static String newConnection() {
        ConnectionInfo ci;
        if (sAnswerSet) {
            sAnswerSet = false;
            ci = sAnswer;
        } else {
            DatabaseConnectionWizardDialog dlg = new DatabaseConnectionWizardDialog();
            dlg.setVisible(true);
            ci = dlg.mResult;
        }
        if (ci == null)
            return null;
        ConnectionInfoMgr.addConnectionInfo(ci);
        return ci.getName();
    }

    private DatabaseConnectionWizardDialog() {
        setTitle("New Database Connection");
        setModal(true);
        String[] labels = {"Name", "Driver class", "URL", "User", "Password", "Default schema"};
        JPanel form = new JPanel(new GridLayout(labels.length, 2, 4, 4));
        for (int i = 0; i < labels.length; i++) {
            form.add(new JLabel(labels[i]));
            form.add(mFields[i] = new JTextField(25));
        }
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> finish());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    private void finish() {
        String name = text(0), url = text(2);
        String error = name == null || url == null ? "A name and a URL are needed."
            : ConnectionInfoMgr.getConnectionInfo(name) != null ? "A connection named " + name + " exists." : null;
        if (error != null) {
            JOptionPane.showMessageDialog(this, error);
            return;
        }
        mResult = new ConnectionInfo(name, url, text(1), text(3), text(4));
        mResult.setDefaultSchema(text(5));
        dispose();
    }

    private String text(int i) {
        return StringUtil.nullIfEmpty(mFields[i].getText().trim());
    }
}
