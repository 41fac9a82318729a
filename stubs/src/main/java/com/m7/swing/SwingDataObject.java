package com.m7.swing;

/**
 * Stand-in for the host IDE's SwingDataObject.
 * A list or combo item showing a label for its data.
 */
public class SwingDataObject {
    private final Object mData;
    private final String mLabel;

    public SwingDataObject(Object data, String label) {
        mData = data;
        mLabel = label;
    }

    public Object getData() {
        return mData;
    }

    public String toString() {
        return mLabel;
    }
}
