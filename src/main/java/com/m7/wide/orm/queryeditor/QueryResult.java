/*
 * Holds one query run: either the rows plus the query text, with isError false, or the thrown
 * error; the SQL statements are kept in both cases, and dispose does nothing.
 */
package com.m7.wide.orm.queryeditor;

import java.util.List;

public class QueryResult {
	List mResult;
	String mQuery;
	Throwable mError;
	boolean mIsError;
	String[] mSql;
	
	public QueryResult(List list, String query, String[] sqls) {
		mQuery = query;
		mResult = list;
		mIsError = false;
		mSql = sqls;
	}
	
	public QueryResult(Throwable error, String[] sqls){
		mError = error;
		mSql = sqls;
		mIsError = true;
	}
	
	public Throwable getError() {
		return mError;
	}
	
	public boolean isError() {
		return mIsError;
	}
	
	public String getQuery() {
		return mQuery;
	}
	
	public List getResult() {
		return mResult;
	}
	
	public String[] getSql() {
		return mSql;
	}
	
	public void dispose() {
		
	}
}
