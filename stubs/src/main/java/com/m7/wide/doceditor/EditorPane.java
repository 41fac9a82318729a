package com.m7.wide.doceditor;

import com.m7.wide.mldoc.Range;

import javax.swing.event.ChangeListener;

/**
 * Stand-in for the host IDE's EditorPane: one view of a document editor, with a selection.
 */
public interface EditorPane {
    String getTitle();

    /** The pane's UI component, null for a pane without one. */
    Object getRootComponent();

    Range getSelectionRange();

    void setSelectionRange(Range range);

    void setSelectionRange(Range range, boolean isCaretAtRangeEnd);

    /** Told after each selection change. */
    void addChangeListener(ChangeListener l);

    void removeChangeListener(ChangeListener l);
}
