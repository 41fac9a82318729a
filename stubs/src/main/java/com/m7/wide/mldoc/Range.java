package com.m7.wide.mldoc;

/**
 * Stand-in for the host IDE's Range: a span of a document's text.
 */
public class Range {
    private final int mOffset, mLength;

    public Range(int offset, int length) {
        mOffset = offset;
        mLength = length;
    }

    /** An empty range at offset (the character at offset if empty is false). */
    public Range(int offset, boolean empty) {
        this(offset, empty ? 0 : 1);
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLength() {
        return mLength;
    }

    public int getEnd() {
        return mOffset + mLength;
    }

    public boolean equals(Object o) {
        return o instanceof Range && ((Range) o).mOffset == mOffset && ((Range) o).mLength == mLength;
    }

    public int hashCode() {
        return mOffset * 31 + mLength;
    }

    public String toString() {
        return "[" + mOffset + "," + getEnd() + ")";
    }
}
