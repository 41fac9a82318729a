package com.m7.swing.wizard;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the host IDE's Wizard.
 * An ordered list of pages run by a WizardDialog.
 */
public abstract class Wizard {
    private final List mPages = new ArrayList();
    private String mWindowTitle;
    private WizardDialog mDialog;

    /** Does the work of Finish; false keeps the dialog open. */
    public abstract boolean performFinish();

    /** Called by the dialog before the first page shows; subclasses add their pages here. */
    public void addPages() {
    }

    /** Appends a page; its contents are created now. */
    public void addPage(WizardPage page) {
        page.setWizard(this);
        mPages.add(page);
        page.createContents();
        if (mDialog != null)
            mDialog.updateButtons();
    }

    public void removePage(WizardPage page) {
        mPages.remove(page);
        if (mDialog != null)
            mDialog.updateButtons();
    }

    List getPages() {
        return mPages;
    }

    /** By default Finish needs every page complete. */
    public boolean canFinish() {
        for (Iterator it = mPages.iterator(); it.hasNext(); ) {
            if (!((WizardPage) it.next()).isPageComplete())
                return false;
        }
        return true;
    }

    /** True shows a progress line at the bottom of the dialog. */
    public boolean needsProgress() {
        return false;
    }

    /** The size of the page area; null lets the pages decide. */
    public Dimension getPreferredPageDimension() {
        return null;
    }

    public void setWindowTitle(String title) {
        mWindowTitle = title;
    }

    public String getWindowTitle() {
        return mWindowTitle;
    }

    /** The dialog running the wizard, null before it runs. */
    public WizardDialog getWizardDialog() {
        return mDialog;
    }

    void setWizardDialog(WizardDialog dialog) {
        mDialog = dialog;
    }
}
