package com.m7.wide.mldoc;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the host IDE's ElementIterator: a document's (or a tag's) elements in document order.
 */
public class ElementIterator implements Iterator<DocumentElement> {
    private final Deque<DocumentElement> mStack = new ArrayDeque<>();

    public ElementIterator(Document doc) {
        pushAll(doc.mElements);
    }

    /** The tag itself and everything inside it. */
    public ElementIterator(TagElem root) {
        mStack.push(root);
    }

    public boolean hasNext() {
        return !mStack.isEmpty();
    }

    public DocumentElement next() {
        DocumentElement e = mStack.pop();
        if (e instanceof TagElem)
            pushAll(((TagElem) e).mChildren);
        return e;
    }

    private void pushAll(List<DocumentElement> list) {
        for (int i = list.size() - 1; i >= 0; i--)
            mStack.push(list.get(i));
    }
}
