package com.m7.wide.eclipse.database.source.sql;

/**
 * Stand-in for the host IDE's ISqlSourceContext: the words an SQL-like editor knows.
 */
public interface ISqlSourceContext {
    /** The words the editor shows as keywords. */
    String[] getKeywords();

    /** The words content assist proposes (keywords and names). */
    String[] getWords();
}
