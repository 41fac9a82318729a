package com.m7.wide.mldoc;

/**
 * Stand-in for the host IDE's DocumentListener: told of every change of a document's text.
 */
public interface DocumentListener {
    /** [offset, offset + removedLength) of the old text was replaced by insertedLength chars. */
    void documentChanged(Document doc, int offset, int removedLength, int insertedLength);
}
