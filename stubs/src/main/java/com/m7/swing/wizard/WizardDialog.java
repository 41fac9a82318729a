package com.m7.swing.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import com.m7.wide.ITaskProgress;
import com.m7.wide.RunnableWithProgress;

/**
 * Stand-in for the host IDE's WizardDialog.
 * Runs a Wizard's pages in order (Back, Next, Finish,
 * Cancel) in a modal dialog.
 */
public class WizardDialog {
    /** Test hook: if set, interact() hands it the ready dialog (first page entered) instead of showing it. */
    public static Consumer<WizardDialog> testDriver;

    private final Wizard mWizard;
    private final JPanel mPanel = new JPanel(new BorderLayout());
    private final JPanel mPageArea = new JPanel(new CardLayout());
    private final JLabel mTitleLabel = new JLabel();
    private final JLabel mMessageLabel = new JLabel();
    private final JLabel mProgressLabel = new JLabel(" ");
    private final JButton mBackButton = new JButton("< Back");
    private final JButton mNextButton = new JButton("Next >");
    private final JButton mFinishButton = new JButton("Finish");
    private final JButton mCancelButton = new JButton("Cancel");
    private WizardPage mCurrentPage;
    private String mDialogMessage;
    private int mDialogMessageLevel;
    private boolean mFinished;
    private boolean mBusy;
    private JDialog mWindow;

    /** Runs the wizard; true when it was finished, false when cancelled. */
    public static boolean interact(Wizard wizard) {
        return new WizardDialog(wizard).run();
    }

    private WizardDialog(Wizard wizard) {
        mWizard = wizard;
        mTitleLabel.setFont(mTitleLabel.getFont().deriveFont(Font.BOLD));
        JPanel header = new JPanel(new BorderLayout(0, 4));
        header.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        header.add(mTitleLabel, BorderLayout.NORTH);
        header.add(mMessageLabel, BorderLayout.CENTER);
        mPanel.add(header, BorderLayout.NORTH);
        mPanel.add(mPageArea, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(mBackButton);
        buttons.add(mNextButton);
        buttons.add(mFinishButton);
        buttons.add(mCancelButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        if (wizard.needsProgress()) {
            mProgressLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
            south.add(mProgressLabel, BorderLayout.CENTER);
        }
        south.add(buttons, BorderLayout.SOUTH);
        mPanel.add(south, BorderLayout.SOUTH);
        mBackButton.addActionListener(e -> back());
        mNextButton.addActionListener(e -> next());
        mFinishButton.addActionListener(e -> finish());
        mCancelButton.addActionListener(e -> cancel());
    }

    private boolean run() {
        mWizard.setWizardDialog(this);
        mWizard.addPages();
        List pages = mWizard.getPages();
        if (pages.isEmpty())
            return false;
        Dimension size = mWizard.getPreferredPageDimension();
        if (size != null)
            mPageArea.setPreferredSize(size);
        showPage((WizardPage) pages.get(0));
        if (testDriver != null) {
            testDriver.accept(this);
        } else {
            mWindow = new JDialog((java.awt.Frame) null, mWizard.getWindowTitle(), true);
            mWindow.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            mWindow.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    cancel();
                }
            });
            mWindow.setContentPane(mPanel);
            mWindow.pack();
            mWindow.setLocationRelativeTo(null);
            mWindow.setVisible(true);
        }
        return mFinished;
    }

    public WizardPage getCurrentPage() {
        return mCurrentPage;
    }

    /** Goes to the next page if the current one is complete; false if it could not. */
    public boolean next() {
        WizardPage next = getPage(1);
        if (mBusy || next == null || !mCurrentPage.isPageComplete())
            return false;
        mCurrentPage.exited();
        showPage(next);
        return true;
    }

    public boolean back() {
        WizardPage previous = getPage(-1);
        if (mBusy || previous == null)
            return false;
        mCurrentPage.exited();
        showPage(previous);
        return true;
    }

    /** Leaves the current page and runs performFinish; the dialog closes when it succeeds. */
    public boolean finish() {
        if (mBusy || !mWizard.canFinish())
            return false;
        mCurrentPage.exited();
        if (!mWizard.performFinish())
            return false;
        mFinished = true;
        close();
        return true;
    }

    public void cancel() {
        if (!mBusy)
            close();
    }

    /** Refreshes the buttons and the page's title and message. */
    public void updateButtons() {
        if (mCurrentPage == null)
            return;
        mBackButton.setEnabled(!mBusy && getPage(-1) != null);
        mNextButton.setEnabled(!mBusy && getPage(1) != null && mCurrentPage.isPageComplete());
        mFinishButton.setEnabled(!mBusy && mWizard.canFinish());
        mCancelButton.setEnabled(!mBusy);
        mTitleLabel.setText(mCurrentPage.getTitle());
        String message = mDialogMessage != null ? mDialogMessage : mCurrentPage.getMessage();
        int level = mDialogMessage != null ? mDialogMessageLevel : mCurrentPage.getMessageLevel();
        if (message == null) {
            message = mCurrentPage.getDescription();
            level = 1;
        }
        mMessageLabel.setText(message);
        mMessageLabel.setForeground(level == 3 ? Color.RED : level == 2 ? new Color(0x996600) : Color.BLACK);
    }

    /** Shows a message (2 warning, 3 error) over the page's until another page shows. */
    public void setMessage(String message, int level) {
        mDialogMessage = message;
        mDialogMessageLevel = level;
        updateButtons();
    }

    /** Runs the task now, showing its progress; the buttons are off meanwhile. */
    public void progress(RunnableWithProgress runnable, boolean isCancelable) {
        mBusy = true;
        updateButtons();
        try {
            runnable.run(new ITaskProgress() {
                public void start(String taskName, int total) {
                    mProgressLabel.setText(taskName);
                    mProgressLabel.paintImmediately(mProgressLabel.getVisibleRect());
                }
            });
        } finally {
            mBusy = false;
            mProgressLabel.setText(" ");
            updateButtons();
        }
    }

    private WizardPage getPage(int offset) {
        List pages = mWizard.getPages();
        int i = pages.indexOf(mCurrentPage) + offset;
        return (i >= 0 && i < pages.size()) ? (WizardPage) pages.get(i) : null;
    }

    private void showPage(WizardPage page) {
        mCurrentPage = page;
        mDialogMessage = null;
        if (page.getParent() != mPageArea)
            mPageArea.add(page, String.valueOf(System.identityHashCode(page)));
        ((CardLayout) mPageArea.getLayout()).show(mPageArea, String.valueOf(System.identityHashCode(page)));
        page.entering();
        updateButtons();
        mPageArea.revalidate();
    }

    private void close() {
        if (mWindow != null)
            mWindow.dispose();
    }
}
