package com.m7.wide.doceditor;

import com.m7.wide.mldoc.Document;

/**
 * Stand-in for the host IDE's AbstractEditor: a document editor whose subclass creates the panes.
 * Any change of the document makes the editor dirty.
 */
public abstract class AbstractEditor implements DocEditor {
    /** Told of the active pane, whose selection gives the host's target element; nothing here needs it. */
    public static class TargetElemTracker {
        public void paneChanged(EditorPane pane) {
        }
    }

    private final Document mDocument;
    private final TargetElemTracker mTracker = new TargetElemTracker();

    /** container: the UI that holds the editor, null for none. */
    public AbstractEditor(Document doc, Object container) {
        mDocument = doc;
        createPanes();
        doc.addDocumentListener((d, offset, removed, inserted) -> makeDirty(true));
    }

    public abstract void createPanes();

    public abstract EditorPane getPane(int paneIndex);

    public abstract void makeDirty(boolean isDirty);

    public int getDefaultPaneIndex() {
        return 0;
    }

    public Document getDocument() {
        return mDocument;
    }

    public EditorPane getActivePane() {
        return getPane(getDefaultPaneIndex());
    }

    public TargetElemTracker getTargetElemTracker() {
        return mTracker;
    }
}
