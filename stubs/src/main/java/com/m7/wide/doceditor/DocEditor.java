package com.m7.wide.doceditor;

import com.m7.wide.mldoc.Document;

/**
 * Stand-in for the host IDE's DocEditor: an editor of a document through one or more panes.
 */
public interface DocEditor {
    Document getDocument();

    /** The pane that has (or last had) the focus; its selection is the editor's selection. */
    EditorPane getActivePane();
}
