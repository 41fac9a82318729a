package com.m7.wide.eclipse.database.source.sql;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * Stand-in for the host IDE's SQLDoubleClickStrategy: a double click selects the word under the
 * caret.
 */
public class SQLDoubleClickStrategy implements ITextDoubleClickStrategy {
    public void doubleClicked(ITextViewer viewer) {
        int offset = viewer.getSelectedRange().x;
        IDocument doc = viewer.getDocument();
        try {
            int start = offset, end = offset;
            while (start > 0 && Character.isJavaIdentifierPart(doc.getChar(start - 1)))
                start--;
            while (end < doc.getLength() && Character.isJavaIdentifierPart(doc.getChar(end)))
                end++;
            viewer.setSelectedRange(start, end - start);
        } catch (BadLocationException ex) {
            // nothing to select
        }
    }
}
