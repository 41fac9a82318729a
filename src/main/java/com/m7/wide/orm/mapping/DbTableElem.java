package com.m7.wide.orm.mapping;

/**
 * Implemented by elements that map to a database table; the editor helper uses the element itself
 * or its nearest such ancestor for schema and table.
 */
public interface DbTableElem {
	/**
	 * If the user does not mention a table name, the default table name
	 * (the class name for entities) may be returned.
	 * @return if <code>considerDefault</code> is true, returns the table name mentioned
	 * by the user (or the default table name, if the user did not mention a table name).
	 * If <code>considerDefault</code> is false, returns the table name mentioned by the user;
	 * returns null if the user did not mention a table name.
	 */
	public String getTableName(boolean considerDefault);
	public String getDefaultTableName();
	public void setTableName(String name);

	/**
	 * Null when not set, in which case document and connection defaults apply.
	 */
	public String getSchema();
	public void setSchema(String schema);
}
