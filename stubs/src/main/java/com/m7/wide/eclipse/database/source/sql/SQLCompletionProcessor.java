package com.m7.wide.eclipse.database.source.sql;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Stand-in for the host IDE's SQLCompletionProcessor: proposes the context's words that start
 * with the word before the caret (ignoring case).
 */
public class SQLCompletionProcessor implements IContentAssistProcessor {
    private final ISqlSourceContext mContext;

    public SQLCompletionProcessor(ISqlSourceContext context) {
        mContext = context;
    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        List proposals = new ArrayList();
        IDocument doc = viewer.getDocument();
        try {
            int start = SQLDoubleClickStrategy.wordStart(doc, offset);
            String prefix = doc.get(start, offset - start).toLowerCase();
            if (mContext != null) {
                for (String w : mContext.getWords())
                    if (w.toLowerCase().startsWith(prefix))
                        proposals.add(new CompletionProposal(w, start, offset - start, w.length()));
            }
        } catch (BadLocationException ex) {
            // an offset outside the document proposes nothing
        }
        return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
    }

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) { return null; }
    public char[] getCompletionProposalAutoActivationCharacters() { return new char[] {'.'}; }
    public char[] getContextInformationAutoActivationCharacters() { return null; }
    public String getErrorMessage() { return null; }
    public IContextInformationValidator getContextInformationValidator() { return null; }
}
