package com.m7.wide.mldoc;

import java.util.List;

/**
 * Stand-in for the host IDE's DocumentElement: a piece of a document (tag, text, comment or
 * declaration). An attached element knows its model offset and length in the document text; a
 * detached one (new or cloned) keeps its own text until it is inserted.
 */
public class DocumentElement implements Cloneable {
    // Types returned by getType(); whitespace between elements is not an element.
    static final int TAG = 1, TEXT = 2, COMMENT = 3, DECL = 5;

    Document mDocument;
    TagElem mParent;
    final int mType;
    int mOffset = -1;
    int mLength;
    boolean mAttached;
    String mText; // text of a detached non-tag element

    DocumentElement(Document doc, int type) {
        mDocument = doc;
        mType = type;
    }

    public Document getDocument() {
        return mDocument;
    }

    public TagElem getParent() {
        return mParent;
    }

    public int getType() {
        return mType;
    }

    public int getModelOffset() {
        return mOffset;
    }

    /** Length of the element's own markup (for a tag: its start tag). */
    public int getModelLength() {
        return mLength;
    }

    /** For a detached element: where it is meant to go. */
    public void setModelOffset(int offset) {
        mOffset = offset;
    }

    /** For a detached element: the tag it is meant to go under (getParent() returns it). */
    public void setFutureParent(TagElem parent) {
        mParent = parent;
    }

    /** A detached deep copy. */
    public DocumentElement clone() {
        try {
            DocumentElement e = (DocumentElement) super.clone();
            if (mType != TAG)
                e.mText = text();
            e.mParent = null;
            e.mAttached = false;
            return e;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    int totalLength() {
        return mLength;
    }

    String text() {
        return mAttached ? mDocument.mText.substring(mOffset, mOffset + mLength) : mText;
    }

    List<DocumentElement> siblings() {
        return mParent != null ? mParent.mChildren : mDocument.mElements;
    }

    /** Writes a detached element at the end of sb, recording offsets relative to sb's start. */
    void write(StringBuilder sb, String indent) {
        mOffset = sb.length();
        sb.append(text());
        mLength = sb.length() - mOffset;
    }

    void attach(Document doc, int base, String docText) {
        mDocument = doc;
        mOffset += base;
        mAttached = true;
    }

    void detach() {
        mAttached = false;
    }

    /** Keeps the offsets in step after [off, off + len) of the text was replaced by len + delta chars. */
    void shift(int off, int len, int delta) {
        int end = mOffset + mLength;
        mOffset = startPos(mOffset, off, len, delta);
        mLength = endPos(end, off, len, delta) - mOffset;
    }

    static int startPos(int p, int off, int len, int delta) {
        return p >= off + len ? p + delta : p;
    }

    static int endPos(int p, int off, int len, int delta) {
        return p > off + len ? p + delta : p > off ? off + len + delta : p;
    }

    public String toString() {
        return getClass().getSimpleName() + "@" + mOffset;
    }
}
