/*
 * Lets a document be edited with no visible UI. The single pane has no component and an empty
 * title. Dirty notices become docEdited calls on the ORM editor, selection changes are forwarded
 * to it, and focus requests go to its host editor.
 */
package com.m7.wide.orm.editor;

import com.m7.wide.doceditor.AbstractEditor;
import com.m7.wide.doceditor.AbstractPane;
import com.m7.wide.doceditor.EditorPane;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.Range;

/**
 * Editor without a visible pane that forwards edits and selection changes
 * to the ORM editor.
 */
public class GhostDocEditor extends AbstractEditor
{
	public GhostDocEditor(Document doc, DocORMEditor ormEditor)
	{
		super(doc, null);
		
		mORMEditor = ormEditor;
		// Points the target element tracker at the ghost pane, so it follows the only pane from
		// the start.
		getTargetElemTracker().paneChanged(getActivePane());
	}
	
	public void createPanes()
	{
		mPane = new GhostPane(getDocument());
	}
	
	public int countPanes()
	{
		return 1;
	}
	
	public int getDefaultPaneIndex()
	{
		return 0;
	}
	
	/**
	 * Every index returns the same pane, since countPanes reports only one.
	 */
	public EditorPane getPane(int paneIndex)
	{
		return mPane;
	}

	public void makeDirty(boolean isDirty)
	{
		if( isDirty )
			mORMEditor.docEdited();
	}
	
	public void requestFocus()
	{
		mORMEditor.getHostEditor().requestFocus();
	}
	
	private class GhostPane extends AbstractPane
	{
		public GhostPane(Document doc)
		{
			super(doc);
		}
		
		public String getTitle()
		{
			return "";
		}
		
		public Object getRootComponent()
		{
			return null;
		}
		
		// Notify the ORM editor of selection changes
		public void setSelectionRange(Range range, 
			boolean isCaretAtRangeEnd)
		{
			super.setSelectionRange(range, isCaretAtRangeEnd);
			mORMEditor.docEditorSelectionChanged();
		}
	}	
	
	private EditorPane mPane;
	private DocORMEditor mORMEditor;
}
