package com.m7.wide.mldoc.assist;

import javax.swing.Icon;

/**
 * Stand-in for the host IDE's ContentAssistantProposal: one code-assist choice.
 */
public class ContentAssistantProposal {
    private final String mDisplayText, mInsertText, mDescription;

    /** icon and cursorOffset (the caret position in the inserted text) are not used by the stand-in. */
    public ContentAssistantProposal(String displayText, String insertText, Icon icon, String description, int cursorOffset) {
        mDisplayText = displayText;
        mInsertText = insertText;
        mDescription = description;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public String getInsertText() {
        return mInsertText;
    }

    public String getDescription() {
        return mDescription;
    }

    public String toString() {
        return mDisplayText;
    }
}
