/*
 * Feeds a table viewer from the QueryResult given as input: the result's rows, or for an error a
 * single row holding the root cause's message.
 */
package com.m7.wide.orm.queryeditor;

import com.m7.util.ExceptionUtil;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class QueryResultContentProvider implements IStructuredContentProvider {
	QueryResult mQueryResult;
	boolean mIsObjectList;
	
	
	public Object[] getElements(Object inputElement) {
		if (mQueryResult.isError()) {
			Throwable error = ExceptionUtil.getRealException(mQueryResult.getError());
			
			// show the message of the root cause
			while (error.getCause()!= null) error = error.getCause();

			return new Object[] { error.getMessage() };
		} else {
			return mQueryResult.getResult().toArray();
		}
	}

	public void dispose() {
		if (mQueryResult != null && mQueryResult.getResult() != null) {
			// This empties the list inside the QueryResult itself, so anything else holding that
			// result also sees no rows afterwards.
			mQueryResult.getResult().clear();
		}

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		setQueryResult((QueryResult)newInput);		
	}	
	
    private void setQueryResult(QueryResult result) {
    	if (mQueryResult == result) return;
        
        mQueryResult = result;
    }
}
