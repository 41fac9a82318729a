package com.m7.wide.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import javax.swing.JOptionPane;

/**
 * Stand-in for the host IDE's MessageDialog.
 * A modal message. Types: 1 error, 2 information,
 * 3 warning, 4 question. Buttons (bit set): 1 OK, 2 Cancel, 4 Yes and No. Answers: 100 OK,
 * 101 Cancel, 102 Yes, 103 No.
 */
public class MessageDialog {
    /** Test hook: if set, interact() returns its answer for the message instead of showing a window. */
    public static ToIntFunction<Object> testAnswer;

    private static final String[] TITLES = { "Message", "Error", "Information", "Warning", "Question" };
    private static final int[] OPTION_TYPES = { JOptionPane.PLAIN_MESSAGE, JOptionPane.ERROR_MESSAGE,
        JOptionPane.INFORMATION_MESSAGE, JOptionPane.WARNING_MESSAGE, JOptionPane.QUESTION_MESSAGE };

    private final int mType;
    private final int mButtons;
    private final Object mMessage;

    /** message: a String or a Component. */
    public MessageDialog(int type, int buttons, Object message) {
        mType = (type >= 1 && type <= 4) ? type : 0;
        mButtons = buttons;
        mMessage = message;
    }

    public static void showError(String message) {
        new MessageDialog(1, 1, message).interact();
    }

    /** Shows the dialog and returns the answer; closing it answers Cancel, else No, else OK. */
    public int interact() {
        if (testAnswer != null)
            return testAnswer.applyAsInt(mMessage);
        List labels = new ArrayList();
        List answers = new ArrayList();
        if ((mButtons & 4) != 0) {
            labels.add("Yes");
            answers.add(102);
            labels.add("No");
            answers.add(103);
        }
        if ((mButtons & 1) != 0 || mButtons == 0) {
            labels.add("OK");
            answers.add(100);
        }
        if ((mButtons & 2) != 0) {
            labels.add("Cancel");
            answers.add(101);
        }
        int i = JOptionPane.showOptionDialog(null, mMessage, TITLES[mType], JOptionPane.DEFAULT_OPTION,
            OPTION_TYPES[mType], null, labels.toArray(), labels.get(0));
        if (i >= 0)
            return (Integer) answers.get(i);
        return (mButtons & 2) != 0 ? 101 : (mButtons & 4) != 0 ? 103 : 100;
    }
}
