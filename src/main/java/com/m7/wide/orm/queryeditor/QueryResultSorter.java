/*
 * Orders rows by the value read through QueryResulAnalyser.getColumnValue at mSortColumn, so
 * setSortColumn must be given a valid index before the viewer sorts.
 */
package com.m7.wide.orm.queryeditor;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class QueryResultSorter extends ViewerSorter {
	int mSortColumn = -1;
	boolean mIsAsc = true;
	
	public int getSortColumn() {
		return mSortColumn;
	}
	
	public void setSortColumn(int column) {
		mSortColumn = column;
	}
	
	/**
	 * Returns the new direction, with true meaning ascending.
	 */
	public boolean reverseDirection() {
		mIsAsc = !mIsAsc;
		return mIsAsc;
	}
    
    public int compare(Viewer viewer, Object e1, Object e2) {
    	assert mSortColumn >= 0;    	
    	
    	Object o1 = QueryResulAnalyser.getColumnValue(e1, mSortColumn);
    	Object o2 = QueryResulAnalyser.getColumnValue(e2, mSortColumn);
    	
    	// Nulls sort first when ascending and last when descending; Comparable values use
    	// compareTo, and other values compare by toString.
    	if (o1 == null && o2 != null) return mIsAsc?-1:1;
    	if (o1 != null && o2 == null) return mIsAsc?1:-1;
    	if (o1 == null && o2 == null) return 0;
    	
    	if (o1 instanceof Comparable) {
    		return mIsAsc?((Comparable)o1).compareTo(o2):((Comparable)o2).compareTo(o1);
    	} else {
    		return mIsAsc?(o1.toString().compareTo(o2.toString())):(o2.toString().compareTo(o1.toString()));
    	} 
    	
    }
}
