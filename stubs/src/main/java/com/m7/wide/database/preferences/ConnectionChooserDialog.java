package com.m7.wide.database.preferences;

import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.jwebapp.JavaWebApp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Stand-in for the host IDE's ConnectionChooserDialog: a modal list of the known connections.
 */
public class ConnectionChooserDialog extends JDialog {
    private static boolean sAnswerSet;
    private static String sAnswer;

    private final JList mList;
    private boolean mCancelled = true;
    private String mSelected;

    /** Test hook: the next shown dialog answers connName (null: cancel) without showing. */
    public static void answerNext(String connName) {
        sAnswerSet = true;
        sAnswer = connName;
    }

    public static ConnectionChooserDialog create(JavaWebApp webApp) {
        return new ConnectionChooserDialog();
    }

    private ConnectionChooserDialog() {
        setTitle("Choose Connection");
        setModal(true);
        List names = ConnectionInfoMgr.getAllConnectionNames();
        Collections.sort(names);
        mList = new JList(names.toArray());
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            if (mList.getSelectedValue() != null)
                close(false, (String) mList.getSelectedValue());
        });
        cancel.addActionListener(e -> close(true, null));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JScrollPane(mList), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(300, 250);
        setLocationRelativeTo(null);
    }

    private void close(boolean cancelled, String selected) {
        mCancelled = cancelled;
        mSelected = selected;
        super.setVisible(false);
    }

    public void setVisible(boolean b) {
        if (b && sAnswerSet) {
            sAnswerSet = false;
            mCancelled = sAnswer == null;
            mSelected = sAnswer;
            return;
        }
        super.setVisible(b);
    }

    public boolean isCancelled() { return mCancelled; }

    public String getSelectedConnName() { return mSelected; }
}
