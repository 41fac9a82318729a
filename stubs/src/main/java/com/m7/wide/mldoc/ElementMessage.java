package com.m7.wide.mldoc;

/**
 * Stand-in for the host IDE's ElementMessage: a validation message attached to an element.
 */
public class ElementMessage {
    public static final int WANNABE_ERROR = 2;

    private final DocumentElement mElement;
    private final String mMessage;
    private final int mSeverity;

    public ElementMessage(DocumentElement element, String message, int severity) {
        mElement = element;
        mMessage = message;
        mSeverity = severity;
    }

    public DocumentElement getElement() {
        return mElement;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getSeverity() {
        return mSeverity;
    }

    public String toString() {
        return mElement + ": " + mMessage;
    }
}
