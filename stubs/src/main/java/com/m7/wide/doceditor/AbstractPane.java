package com.m7.wide.doceditor;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.Range;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Stand-in for the host IDE's AbstractPane: keeps the pane's document and selection, and tells its
 * listeners of each selection change.
 */
public abstract class AbstractPane implements EditorPane {
    private final Document mDocument;
    private Range mSelection = new Range(0, 0);
    private final EventListenerList mListeners = new EventListenerList();

    public AbstractPane(Document doc) {
        mDocument = doc;
    }

    public Document getDocument() {
        return mDocument;
    }

    public Range getSelectionRange() {
        return mSelection;
    }

    public void setSelectionRange(Range range) {
        setSelectionRange(range, false);
    }

    public void setSelectionRange(Range range, boolean isCaretAtRangeEnd) {
        mSelection = range;
        for (ChangeListener l : mListeners.getListeners(ChangeListener.class))
            l.stateChanged(new ChangeEvent(this));
    }

    public void addChangeListener(ChangeListener l) {
        mListeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        mListeners.remove(ChangeListener.class, l);
    }
}
