package com.m7.wide.mldoc.assist;

import javax.swing.Icon;

/**
 * Stand-in for the host IDE's ContentAssistantProposal: one code-assist choice.
 */
public class ContentAssistantProposal {
    private final String mDisplayText, mInsertText, mDescription;
    private final Icon mIcon;
    private final int mCursorOffset;

    /** cursorOffset: caret position within the inserted text, -1 for its end. */
    public ContentAssistantProposal(String displayText, String insertText, Icon icon, String description, int cursorOffset) {
        mDisplayText = displayText;
        mInsertText = insertText;
        mIcon = icon;
        mDescription = description;
        mCursorOffset = cursorOffset;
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
