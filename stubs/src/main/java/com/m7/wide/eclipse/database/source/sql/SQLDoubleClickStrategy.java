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
            int start = wordStart(doc, offset), end = offset;
            while (end < doc.getLength() && Character.isJavaIdentifierPart(doc.getChar(end)))
                end++;
            viewer.setSelectedRange(start, end - start);
        } catch (BadLocationException ex) {
            // nothing to select
        }
    }

    /** The start of the word that ends at offset. */
    static int wordStart(IDocument doc, int offset) throws BadLocationException {
        int start = offset;
        while (start > 0 && Character.isJavaIdentifierPart(doc.getChar(start - 1)))
            start--;
        return start;
    }
}
