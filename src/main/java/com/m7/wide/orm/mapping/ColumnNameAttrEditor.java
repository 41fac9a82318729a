/*
 * Edits a database column-name attribute. The picker dialog, the code-assist list and navigation
 * all go through a DbAttrEditorHelper bound to this editor, which takes schema and table from the
 * enclosing table element and reads the columns from the live database.
 */
package com.m7.wide.orm.mapping;

import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagAttribute;

import java.util.Collection;

public class ColumnNameAttrEditor extends DefaultAttrEditor {

	private DbAttrEditorHelper mDbHelper;
	
	public ColumnNameAttrEditor(DocumentElement elem, TagAttribute ta) {
		super(elem, ta);
		// The factory runs inside the constructor, so an override must not rely on subclass
		// fields, which are not yet set at this point.
		mDbHelper = createDbAttrEditorHelper();
	}
	
	protected DbAttrEditorHelper getDbHelper() {
		return mDbHelper;
	}

	protected DbAttrEditorHelper createDbAttrEditorHelper() {
		return new DbAttrEditorHelper(this);
	}

	/* (non-Javadoc)
	 * @see com.m7.wide.tagedit.AttrEditor#hasCustomEditor()
	 */
	@Override
	public boolean hasCustomEditor() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.m7.wide.tagedit.AttrEditor#customEdit()
	 */
	@Override
	public AttributeValue customEdit() {
		return mDbHelper.selectColumn();
	}

	@Override
	public Collection getCodeAssistEnum() {
		return mDbHelper.getColumnNames();
	}
	
	@Override
	public boolean isNavigable() {
		return true;
	}

	@Override
	public void navigateAttr() {
		String colName = ElementUtil.getFixedAttrValue(getElement(), getValue());
		if (colName == null)
			colName = getDefaultValue();
		// If there is neither an explicit nor a default column name, the superclass navigation
		// applies; otherwise the database explorer opens on that column of the resolved table.
		if (colName == null) {
			super.navigateAttr();
		} else {
			mDbHelper.navigate(mDbHelper.getSchema(), mDbHelper.getTableName(), colName);
		}
	}
}
