package com.m7.wide.orm.queryeditor;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Cell texts of the result table. Columns follow QueryResulAnalyser.getHeaders, so a cell is the
 * row's column value at the same index; an error row is its message string.
 */
public class QueryResultLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Null values, and Object[] rows shorter than the first row, give an empty cell.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (element == null) return "";
		if (element instanceof Object[] && columnIndex >= ((Object[]) element).length) return "";

		Object value = QueryResulAnalyser.getColumnValue(element, columnIndex);
		return value == null ? "" : value.toString();
	}
}
