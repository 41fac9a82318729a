/*
 * Fills an EntityElem with one property element per field of its data type, leaving the concrete
 * element to the subclasses for each kind of mapping. map handles the chosen primary-key property
 * first, then inserts each remaining field. Each remaining field is classified as a simple
 * property, a many-to-one or a one-to-many. Column and key defaults load the mapped table and its
 * column names once per instance over a cached connection, which is then released. If no
 * connection can be opened there is no table, and those lookups return null.
 */
package com.m7.wide.orm.importjava;

import com.m7.util.TypeUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.SQLToJava;
import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;
import com.m7.wide.orm.mapping.DbAttrEditorHelper;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.EntityPropertyElem;
import com.m7.wide.webapp.DataType;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Implementation-agnostic Java-to-DB mapping logic.
 */
public abstract class ImportJavaMapper {
	public ImportJavaMapper() {
	}
	
	public ImportJavaMapper(EntityElem entityTag, String pkProp) {
		mEntityTag = entityTag;
		mPkProp = pkProp;
	}
	
	public EntityElem getEntityTag() {
		return mEntityTag;
	}

	public void map() {
		DataType dt = mEntityTag.getDataType();
		// The key property is appended before the other fields; if no field has that name, nothing
		// is appended and every field is mapped normally.
		if (mPkProp != null) {
			DataType.Field field = dt.getField(mPkProp);
			if (field != null) {
				EntityPropertyElem bpe = mapProperty(field, true);
				mEntityTag.appendChild(new DocFragmentElem(bpe));
			}
		}
		
		List fields = mEntityTag.getDataType().getFields();
		int n = fields.size();
		for (int i=0; i < n; i++) {
			DataType.Field field = (DataType.Field) fields.get(i);
			// Skips the key field so it is not mapped a second time.
			if (mPkProp != null && mPkProp.equals(field.getName())) {
				continue;
			}
			EntityPropertyElem bpe = mapField(field);
			XmlDocumentUtil.insertTag(bpe, mEntityTag, null);
		}
	}
	
	public EntityPropertyElem mapField(DataType.Field field) {
		DataType dt = field.getType();
		boolean isSimpleProperty;
		if (dt.isEnumerable()) {
			// A byte array maps as a simple property, for example binary content; every other
			// enumerable type maps as one-to-many.
			if (dt.isArray() && dt.getComponentType().getName().equals(byte.class.getName())) {
				isSimpleProperty = true;
			} else {
				return mapOneToMany(field);
			}
		} else {
			String name = dt.getName();
			// Primitives and java.* types such as java.lang.String count as simple, while any
			// other class, for example com.x.Customer, becomes a many-to-one.
			isSimpleProperty = TypeUtil.isPrimitive(name) || name.startsWith("java.");
		}
		if (isSimpleProperty) {
			return mapProperty(field, false);
		}
		return mapManyToOne(field);
	}
	
	/**
	 * Returns a description of how a Java property maps to a DB column.
	 */
	public abstract String getMappingDisplayStr(EntityPropertyElem prop);

	/**	
	 * Returns the default DatabaseColumn for the specified java property name.
	 * This method does a case-insensitive search 
	 */
	public DatabaseColumn computeDefaultCol(String propName) {
		computeDbData();
		if (mTable == null) {
			return null;
		}
		int n = mColNames.size();
		for (int i=0; i < n; i++) {
			String colName = (String) mColNames.get(i);
			// Each column name is converted to a variable name and compared to the property
			// ignoring case; the first match in column order wins.
			if (propName.equalsIgnoreCase(SQLToJava.columnNameToVarName(colName))) {
				try {
					return mTable.getColumn(colName);
				} catch (SQLException ex) {
					LogMgr.getUnhandledExceptionLogger().error(
						"computeDefaultCol", ex);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the default primary key Java property for this table. This works
	 * if the table has only 1 primary key column, and that column is named
	 * the same as one of the properties of this entity.
	 */
	public String computeDefaultPkProp() {
		computeDbData();
		if (mTable == null) {
			return null;
		}
		try {
			List pkNames = mTable.getPrimaryKeyColumnNames();
			// Only works when there is 1 primary key column
			if (pkNames.size() != 1) {
				return null;
			}
			String pkPropName = SQLToJava.columnNameToVarName((String)pkNames.get(0));
			List fields = mEntityTag.getDataType().getFields();
			int n = fields.size();
			for (int i=0; i < n; i++) {
				DataType.Field field = (DataType.Field) fields.get(i);
				if (pkPropName.equalsIgnoreCase(field.getName())) {
					// The match ignores case, but the field's own spelling is returned, so it
					// matches the names listed in the page's key combo.
					return field.getName();
				}
			}
			return null;
		} catch (SQLException ex) {
			LogMgr.getUnhandledExceptionLogger().error(
				"ImportJavaMapper.computeDefaultPkProp", ex);
			return null;
		}
	}
	
	protected abstract EntityPropertyElem mapProperty(DataType.Field field, 
		boolean isPk);
	
	protected abstract EntityPropertyElem mapManyToOne(DataType.Field field);
	
	protected abstract EntityPropertyElem mapOneToMany(DataType.Field field);

	private void computeDbData() {
		if (mColNames != null) {
			// Already done
			return;
		}
		// Setting the list before connecting ensures a failed connection or lookup is not retried;
		// mTable then stays null.
		mColNames = Collections.EMPTY_LIST;

		DbAttrEditorHelper dbHelper = new DbAttrEditorHelper(mEntityTag);
		dbHelper.setSilent(true);
		if (!dbHelper.cacheConnection()) {
			// Unable to open connection
			return;
		}

		mTable = dbHelper.getTable();
		if (mTable != null) {
			try {
				mColNames = mTable.getColumnNames();
			} catch (SQLException ex) {
				LogMgr.getUnhandledExceptionLogger().error(
					"ImportJavaMapper.computeDefaultCol", ex);
			}
		}

		// The connection is released once the table and its column names have been read.
		dbHelper.releaseConnection();
	}

	private EntityElem mEntityTag;
	private String mPkProp;
	private DatabaseTable mTable;
	private List mColNames;
}
