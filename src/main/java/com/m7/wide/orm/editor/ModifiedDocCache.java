/*
 * Keeps parsed documents by URL so that edits made to them survive until they are saved or
 * reverted. Each entry records the document's modification count when it was cached or last saved;
 * the document counts as modified while its current count differs from that baseline. One document
 * can be marked current, and purging never picks the current document or a modified one. All
 * public methods synchronize on the cache.
 */
package com.m7.wide.orm.editor;

import com.m7.util.DebugUtil;
import com.m7.util.ExceptionUtil;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.mldoc.DocumentListener;
import com.m7.wide.webapp.WebApp;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.UndoableEditListener;

public class ModifiedDocCache
{
	public ModifiedDocCache(WebApp webApp)
	{
		mWebApp = webApp;
	}
	
	/**
	 * Returns the cached document if one exists. Otherwise it loads the document, returning null
	 * on a document error, and purges at most one entry first when the cache already holds
	 * MAX_COUNT entries.
	 */
	public synchronized Document getDocument(URL url)
	{
		CacheEntry ce = findEntry(url);
		if( ce != null )
			return ce.mDocument;
			
		Document document = null;
		try
		{
			document = DocumentFactory.createDocument(url, mWebApp);
		}
		catch(DocumentException ex)
		{
			if( DebugUtil.isDebugBuild() )
				System.out.println(
					"ModifiedDocCache.getDocument: " + 
					ExceptionUtil.getExceptionMessage(ex));
			return null;
		}
		
		// If every entry is current or modified, purge removes nothing and the list grows past
		// MAX_COUNT.
		if( mEntries.size() >= MAX_COUNT )
			purge();
		mEntries.add(new CacheEntry(document));
		return document;
	}
	
	/**
	 * When the current document changes, strips every document listener and undoable-edit listener
	 * from the previous one, so it no longer reports to anything that was listening on it.
	 */
	public synchronized void setCurrDocument(Document document)
	{
		// Add to cache
		if( document != null && 
			findEntry(document.getDocumentUrl()) == null )
		{
			mEntries.add(new CacheEntry(document));
		}
		
		// Remove the previous document's listeners
		if( mCurrDoc != null && mCurrDoc != document )
		{
			DocumentListener[] docListeners = 
				mCurrDoc.getDocumentListeners();
			for( int i = 0; i < docListeners.length; i++ )
				mCurrDoc.removeDocumentListener(docListeners[i]);
				
			UndoableEditListener[] undoListeners = 	
				mCurrDoc.getUndoableEditListeners();
			for( int i = 0; i < undoListeners.length; i++ )
				mCurrDoc.removeUndoableEditListener(
					undoListeners[i]);
		}
		
		mCurrDoc = document;
	}
	
	public synchronized boolean isModified(URL url)
	{
		CacheEntry ce = findEntry(url);
		if( ce == null )
			return false;
		return ce.mOrigModifCount != ce.mDocument.getModifCount();
	}
	
	public synchronized Document getModifiedDocument(URL url)
	{
		CacheEntry ce = findEntry(url);
		if( ce == null )
			return null;
		if( ce.mOrigModifCount != ce.mDocument.getModifCount() )
			return ce.mDocument;
		return null;	
	}
	
	public synchronized void saved(URL url)
	{
		CacheEntry ce = findEntry(url);
		if( ce != null )
			ce.mOrigModifCount = ce.mDocument.getModifCount();
	}
	
	/**
	 * Drops the entry so the next getDocument reloads from the URL, discarding the unsaved edits
	 * held here.
	 */
	public synchronized void revert(URL url)
	{
		int n = mEntries.size();
		for( int i = 0; i < n; i++ )
		{
			CacheEntry ce = (CacheEntry)mEntries.get(i);
			if( ce.mDocument.getDocumentUrl().equals(url) )
			{
				mEntries.remove(i);
				break;
			}
		}
		
		if( mCurrDoc != null && url.equals(mCurrDoc.getDocumentUrl()) )
			mCurrDoc = null;
	}
	
	// Drops the oldest entry that is neither current nor modified
	private void purge()
	{
		int n = mEntries.size();
		for( int i = 0; i < n; i++ )
		{
			CacheEntry ce = (CacheEntry)mEntries.get(i);
			if( ce.mDocument != mCurrDoc && 
				ce.mOrigModifCount == ce.mDocument.getModifCount() )
			{
				mEntries.remove(i);
				break;
			}
		}		
	}
	
	private CacheEntry findEntry(URL url)
	{
		for( int i = mEntries.size() - 1; i >= 0; i-- )
		{
			CacheEntry ce = (CacheEntry)mEntries.get(i);
			if( ce.mDocument.getDocumentUrl().equals(url) )
				return ce;
		}
		
		return null;	
	}
	
	private static class CacheEntry
	{
		CacheEntry(Document document)
		{
			mDocument = document;
			mOrigModifCount = document.getModifCount();
		}
		
		Document mDocument;
		int mOrigModifCount;
	}
	
	private WebApp mWebApp;
	// Oldest first
	private List mEntries = new ArrayList(MAX_COUNT);
	private Document mCurrDoc;
	private static final int MAX_COUNT = 20;
}
