package com.m7.wide.doceditor;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.Range;

/**
 * Stand-in for the host IDE's AbstractPane: keeps the pane's document and selection.
 */
public abstract class AbstractPane implements EditorPane {
    private final Document mDocument;
    private Range mSelection = new Range(0, 0);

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
    }
}
