package com.m7.wide;

import java.io.File;

/**
 * Stand-in for the host IDE's Marker: a place in a file (file and offset) that can be opened in an editor.
 */
public class Marker {
    private static Marker sLastOpened;
    private final File mFile;
    private final int mOffset;

    public Marker(File file, int offset) {
        mFile = file;
        mOffset = offset;
    }

    public File getFile() {
        return mFile;
    }

    public int getOffset() {
        return mOffset;
    }

    /** No editor runs here: the marker is recorded as the last one opened (read by the host start and tests). */
    public void open() {
        sLastOpened = this;
        System.out.println("open " + mFile + " at " + mOffset);
    }

    public static Marker getLastOpened() {
        return sLastOpened;
    }
}
