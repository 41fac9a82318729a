/*
 * Configures a SQL source viewer with highlighting, completion, double-click handling and
 * formatting, all fed by the ISqlSourceContext built in setWebApp. The content assistant and the
 * double-click strategy are created on first request and then reused. The reconciler object is
 * reused, but its damager-repairer and scanner are rebuilt on every request. A new formatter is
 * built on each call.
 */
package com.m7.wide.orm.queryeditor;

import com.bea.workshop.common.ui.systemresources.ColorKey;
import com.m7.wide.eclipse.database.source.sql.ISqlSourceContext;
import com.m7.wide.eclipse.database.source.sql.SQLCodeScanner;
import com.m7.wide.eclipse.database.source.sql.SQLCompletionProcessor;
import com.m7.wide.eclipse.database.source.sql.SQLDoubleClickStrategy;
import com.m7.wide.eclipse.database.source.sql.SQLWordStrategy;
import com.m7.wide.webapp.WebApp;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.ContentFormatter;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * SQL editor setup. setWebApp should run before the viewer asks for its parts, since the assistant
 * and the scanner are built from mKeywords.
 */
public class QuerySourceViewerConfiguration extends
		SourceViewerConfiguration {
	ContentAssistant mAssistant;
	private SQLDoubleClickStrategy mDoubleClickStrategy;
	private IPresentationReconciler mReconciler;
	private ISqlSourceContext mKeywords;

	private WebApp mWebApp;
	
    /**
     * Because the assistant is cached, it keeps the keyword context from its first request; a
     * later setWebApp does not reach it.
     */
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
    	if (mAssistant != null) return mAssistant;
    	
        ContentAssistant assistant = new ContentAssistant();
               
                 
        assistant.setContentAssistProcessor(new SQLCompletionProcessor(mKeywords),
                IDocument.DEFAULT_CONTENT_TYPE);
       
        // Proposals open automatically after a 500 ms delay, laid over the text, and context
        // information appears below.
        assistant.enableAutoActivation(true);
        assistant.setAutoActivationDelay(500);
        assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
        assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_BELOW);
        ColorKey key = new ColorKey(255, 235, 235);
        assistant.setContextInformationPopupBackground(key.getColor());
       
        mAssistant = assistant;
        
        return assistant;
    }
    
    public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {    	    	
        if (mDoubleClickStrategy == null) {
        	mDoubleClickStrategy = new SQLDoubleClickStrategy();
        }
    	
    	return mDoubleClickStrategy;
    }
    
    /**
     * Each call rebinds the single reconciler to this viewer's document, using a fresh scanner
     * built from the current mKeywords.
     */
    public IPresentationReconciler  getPresentationReconciler(ISourceViewer sourceViewer) {
        if (mReconciler == null) {
        	mReconciler = new PresentationReconciler();
        }
    	
        setupReconciler((PresentationReconciler) mReconciler, sourceViewer);
    	return mReconciler;
    }
    
    private void setupReconciler(PresentationReconciler reconciler,
            ISourceViewer sourceViewer ) {
        // detach the previous damager from its document
        if (reconciler.getDamager(IDocument.DEFAULT_CONTENT_TYPE) != null) {
            reconciler.getDamager(IDocument.DEFAULT_CONTENT_TYPE)
                    .setDocument(null);
        }

        // One DefaultDamagerRepairer acts as both damager and repairer for the default content
        // type, so changed regions are re-scanned by SQLCodeScanner and recoloured.
        DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new SQLCodeScanner(mKeywords));

		dr.setDocument(sourceViewer.getDocument());

		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
	}
    
    /**
     * Applies SQLWordStrategy to the default content type.
     */
    public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		ContentFormatter formatter = new ContentFormatter();

		formatter.setFormattingStrategy(new SQLWordStrategy(),
				IDocument.DEFAULT_CONTENT_TYPE);

		return formatter;
	}
    
    /**
     * Parts built earlier keep the old context; only the reconciler picks up the new one, on its
     * next request.
     */
    public void setWebApp(WebApp webapp) {
    	mWebApp = webapp;
    	mKeywords = new QLSourceContext(mWebApp);
    }
    
    public WebApp getWebApp() {
    	return mWebApp;
    }
}
