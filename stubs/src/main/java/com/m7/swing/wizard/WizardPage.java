package com.m7.swing.wizard;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Stand-in for the host IDE's WizardPage.
 * One page of a Wizard, with title, description,
 * message (level 1 info, 2 warning, 3 error) and completion.
 */
public abstract class WizardPage extends JPanel {
    public static final Border EMPTY_BORDER = new EmptyBorder(10, 10, 10, 10);

    private Wizard mWizard;
    private String mTitle;
    private String mDescription;
    private String mMessage;
    private int mMessageLevel;
    private boolean mComplete = true;

    public WizardPage() {
    }

    public WizardPage(String name) {
        setName(name);
    }

    /** Builds the page's controls; called once, when the page is added to its wizard. */
    protected abstract void createContents();

    /** Called each time the page becomes the current one. */
    public void entering() {
    }

    /** Called each time the page is left by Next, Back or Finish. */
    public void exited() {
    }

    public Wizard getWizard() {
        return mWizard;
    }

    void setWizard(Wizard wizard) {
        mWizard = wizard;
    }

    public WizardDialog getWizardDialog() {
        return mWizard == null ? null : mWizard.getWizardDialog();
    }

    public void setTitle(String title) {
        mTitle = title;
        changed();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
        changed();
    }

    public String getDescription() {
        return mDescription;
    }

    public void setPageComplete(boolean complete) {
        mComplete = complete;
        changed();
    }

    public boolean isPageComplete() {
        return mComplete;
    }

    /** Shows message at level (2 warning, 3 error) instead of the description; null clears it. */
    public void setMessage(String message, int level) {
        mMessage = message;
        mMessageLevel = level;
        changed();
    }

    public void setError(String error) {
        setMessage(error, 3);
    }

    public String getMessage() {
        return mMessage;
    }

    public int getMessageLevel() {
        return mMessageLevel;
    }

    private void changed() {
        WizardDialog dialog = getWizardDialog();
        if (dialog != null && dialog.getCurrentPage() == this)
            dialog.updateButtons();
    }
}
