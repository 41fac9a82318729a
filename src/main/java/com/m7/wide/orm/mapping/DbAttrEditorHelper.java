/*
 * Connects ORM mapping attribute editors to the live database. It takes the schema and table from
 * the edited tag and finds the registered connection from the ORM configuration, then reads tables
 * and columns for pickers, code assist and explorer navigation. Each database call runs through
 * WideEnv's runBusy and passes its result back through a MutableObjectRef that is read after
 * runBusy returns. A connection cached by cacheConnection is reused by getDatabase until
 * releaseConnection, and errors go to a message dialog unless silent mode is on.
 */
package com.m7.wide.orm.mapping;

import com.m7.swing.StyledToolTipText;
import com.m7.util.ExceptionUtil;
import com.m7.util.MutableObjectRef;
import com.m7.util.UrlUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseFactory;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.DatabaseUtil;
import com.m7.wide.database.explorer.controller.DBColumnItem;
import com.m7.wide.database.explorer.controller.DBItem;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.doceditor.DocEditorUtil;
import com.m7.wide.eclipse.database.xaminer.DbXaminer;
import com.m7.wide.jstudio.tags.attredit.AttrEditorUiUtil;
import com.m7.wide.jstudio.util.CollectionList;
import com.m7.wide.jstudio.util.ListDialog;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.orm.ORMConfigurator;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.tagedit.AttrEditor;

import java.net.URL;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DbAttrEditorHelper {

	/**
	 * One constructor sets this field and the other sets mTag; getTag prefers mTag.
	 */
	private AttrEditor mAttrEditor;
	private TagElem mTag;
	private boolean mSilent;
	/**
	 * Non-null only between a successful cacheConnection and the matching releaseConnection; while
	 * it is set, getDatabase reuses it instead of building a new opener on each call.
	 */
	private ConnectionOpener mCachedConnectionOpener;
	
	public DbAttrEditorHelper(AttrEditor ae) {
		mAttrEditor = ae;
	}
	
	public DbAttrEditorHelper(TagElem tag) {
		mTag = tag;
	}
	
	public AttrEditor getAttrEditor() { return mAttrEditor; }
	
	public void setSilent(boolean b) {
		mSilent = b;
	}
	
	public boolean isSilent() { return mSilent; }

	/**
	 * Gets the connection, and keeps it until {@link #releaseConnection()} is called. If the connection
	 * cannot be opened, shows an error message.
	 * @return true if a connection has been opened and cached.
	 */
	public boolean cacheConnection() {
		// Calls must alternate with releaseConnection; a second call while a connection is cached
		// trips this assertion when assertions are enabled.
		assert mCachedConnectionOpener == null;
		ConnectionInfo connInfo = getConnectionInfo();
		if (connInfo == null)
			return false;
		
		mCachedConnectionOpener = new ConnectionOpener(connInfo);
		MutableObjectRef mor = new MutableObjectRef();
		WideEnv.getEnv().runBusy(new Runnable() {
			@Override
			public void run() {
				try {
					mCachedConnectionOpener.getConnection();
					mor.setObject(Boolean.TRUE);
				} catch (SQLException ex) {
					// Clearing the field on failure keeps getDatabase from reusing an opener whose
					// connection never opened.
					mCachedConnectionOpener = null;
					showError(ExceptionUtil.getExceptionMessage(ex));
				}
			}
		});
		// The ref stays null unless getConnection returned without an SQLException, so false means
		// nothing is cached.
		return mor.getObject() != null;
	}
	
	public void releaseConnection() {
		if (mCachedConnectionOpener != null) {
			mCachedConnectionOpener.releaseConnection();
			mCachedConnectionOpener = null;
		}
	}
	
	/**
	 * Returns null when no connection is configured or DatabaseFactory.create fails; in both cases
	 * the error has already been shown unless silent mode is on.
	 */
	public Database getDatabase(final String schema) {
		final ConnectionOpener co;
		if (mCachedConnectionOpener == null) {
			ConnectionInfo connInfo = getConnectionInfo();
			if (connInfo == null)
				return null;
			co = new ConnectionOpener(connInfo);
		} else {
			co = mCachedConnectionOpener;
		}
		
		final MutableObjectRef mor = new MutableObjectRef();
		WideEnv.getEnv().runBusy(new Runnable() {
			public void run() {
				try {
					mor.setObject(DatabaseFactory.create(co, schema));
				} catch (SQLException ex) {
					showError(ExceptionUtil.getExceptionMessage(ex));
				}
			}});
		return (Database) mor.getObject();
	}
	
	public Database getDatabase() {
		return getDatabase(getSchema());
	}
	
	/**
	 * Schema precedence: the tag itself if it is a DbTableElem, else a DbTableElem parent found by
	 * DocEditorUtil.getTagParent, then the mapping document's default, then the default schema of
	 * the ORM configuration's connection. For example, a column in an entity with no schema
	 * attribute, in a document with no default, gets the connection's schema.
	 */
	public String getSchema() {
		TagElem tag = getTag();
		String schema = null;
		if (tag instanceof DbTableElem) {
			schema = ((DbTableElem) tag).getSchema();
		} else {
			DbTableElem dbTag = (DbTableElem) DocEditorUtil.getTagParent(tag, DbTableElem.class);
			if (dbTag != null)
				schema = dbTag.getSchema();
		}
		if (schema == null) {
			MappingDoc document = (MappingDoc) tag.getDocument();
			schema = document.getDefaultSchema();
			if (schema == null) {
				schema = ORMPlugin.getORMConfigurator(document.getWebApp()).getConnectionInfo().getDefaultSchema();
			}
		}
		return schema;
	}
	
	/**
	 * Uses getTableName(true), so an entity without a table attribute yields its default table
	 * name; the result is null only when no DbTableElem is found.
	 */
	public String getTableName() {
		TagElem tag = getTag();
		DbTableElem dbTag = null;
		if (tag instanceof DbTableElem)
			dbTag = (DbTableElem) tag;
		else 
			dbTag = (DbTableElem) DocEditorUtil.getTagParent(tag, DbTableElem.class);
		if (dbTag != null)
			return dbTag.getTableName(true);
		return null;
	}
	
	public Collection getColumnNames() {
		final DatabaseTable table = getTable();
		// Starts as an empty list, so callers get an empty collection rather than null when there
		// is no table or reading the columns fails.
		final MutableObjectRef mor = new MutableObjectRef(Collections.EMPTY_LIST);
		if (table != null) {
			WideEnv.getEnv().runBusy(new Runnable() {
				@Override
				public void run() {
					try {
						mor.setObject(table.getColumnNames());
					} catch (SQLException ex) {
						showError(ExceptionUtil.getExceptionMessage(ex));
					}
				}
			});
		}
		return (Collection) mor.getObject();
	}
	
	public DatabaseTable getTable() {
		String tableName = getTableName();
		if (tableName == null)
			return null;
		return getTable(tableName);
	}
	
	/**
	 * A missing table is reported along with the connection URL; a missing table and an
	 * SQLException both return null.
	 */
	public DatabaseTable getTable(String tableName) {
		final Database db = getDatabase();
		if (db == null)
			return null;
		final MutableObjectRef mor = new MutableObjectRef();
		WideEnv.getEnv().runBusy(new Runnable() {
			public void run() {
				try {
					DatabaseTable table = db.getTable(tableName);
					if (table != null)
						mor.setObject(table);
					else
						showError("The database " + db.getConnectionOpener().getConnectionInfo().getUrl() + 
								" does not have a '" + tableName + "' table");
				} catch (SQLException ex) {
					showError(ExceptionUtil.getExceptionMessage(ex));
				}
			}});
		return (DatabaseTable) mor.getObject();
	}
	
	/**
	 * Holds one cached connection for the whole selection, so the table lookup and the tooltip
	 * queries share it; the early returns come before cacheConnection and so need no release.
	 */
	public AttributeValue selectColumn() {
		String tableName = getTableName();
		if (tableName == null) {
			showError(ORMResourceUtil.getInstance().getMessage(ResourceKeys.mappingBaseName(), "editor.noTable"));
			return null;
		}
		if (!cacheConnection())
			return null;
		String title = ORMResourceUtil.getInstance().getMessage(ResourceKeys.mappingBaseName(), "editor.selectColumnTitle");
		String desc = ORMResourceUtil.getInstance().getMessage(ResourceKeys.mappingBaseName(), "editor.selectColumnDesc", tableName);
		AttributeValue result = null;
		final DatabaseTable table = getTable();
		if (table != null) {
			final MutableObjectRef mor = new MutableObjectRef();
			WideEnv.getEnv().runBusy(new Runnable() {
				public void run() {
					try {
						mor.setObject(table.getColumnNames());
					} catch (SQLException ex) {
						showError(ExceptionUtil.getExceptionMessage(ex));
					}
				}});
			// Null here means reading the columns failed; in that case no dialog opens and the
			// result stays null.
			List columnNames = (List) mor.getObject();
			CollectionList list;
			if (columnNames != null) {
				list = new CollectionList(columnNames) {
					// Tooltips query each column on demand; a missing column or an SQLException
					// just means no tooltip.
					protected String getToolTipText(Object obj) {
						try {
							DatabaseColumn column = table.getColumn((String) obj);
							if (column == null)
								return null;
							return new StyledToolTipText(DatabaseUtil.getColumnProperties(column)).toString();
						} catch (SQLException e) {
							return null;
						}
					}
				};
				ListDialog dlg = new ListDialog(list, title, desc);
				result = AttrEditorUiUtil.select(mAttrEditor, dlg);
			}
		}
		// Reached on every path after a successful cacheConnection, including when the table or
		// the column list is missing.
		releaseConnection();
		return result;
	}
	
	/**
	 * Builds the explorer item at the finest level given: a column item inside a table item, a
	 * table item, or the database item when table is null. It then opens that item in DbXaminer. A
	 * failed lookup of the connection name, database item or database, or an SQLException, ends
	 * the call without opening anything.
	 */
	public void navigate(String schema, String table, String column) {
		String connName = getConnectionInfoName();
		if (connName == null)
			return;
		DBItem navItem;
		DatabaseItem dbi = DBRootController.getInstance().getDatabaseItem(connName, null, schema);
		if (dbi == null)
			return;
		if (table != null) {
			Database db = getDatabase(schema);
			if (db == null)
				return;
			try {
				DBTableItem ti = new DBTableItem(db, dbi, table);
				if (column != null)
					navItem = new DBColumnItem(ti, column);
				else
					navItem = ti;
			} catch (SQLException e) {
				showError(ExceptionUtil.getExceptionMessage(e));
				return;
			}
		} else {
			navItem = dbi;
		}
		DbXaminer.open(navItem, true);
	}

	private ConnectionInfo getConnectionInfo() {
		String connName = getConnectionInfoName();
		if (connName == null)
			return null;
		return ConnectionInfoMgr.getConnectionInfo(connName);
	}

	/**
	 * Maps the connection URL from the ORM configuration to a registered connection name. A
	 * missing URL or an unregistered one is reported, naming the configuration file when its URL
	 * is known, and returns null.
	 */
	private String getConnectionInfoName() {
		MappingDoc document = (MappingDoc) getTag().getDocument();
		ORMConfigurator configurator = ORMPlugin.getORMConfigurator(document.getWebApp());
		String configFileName = null;
		URL url = configurator.getConfigFileUrl();
		if (url != null)
			configFileName = UrlUtil.getUrlFileName(url);
		String connUrl = configurator.getConnectionInfo().getUrl();
		if (connUrl == null) {
			showError(ORMResourceUtil.getInstance().getMessage(ResourceKeys.mappingBaseName(), 
					"editor.noDbConfig", configFileName));
			return null;
		}
		String connName = ConnectionInfoMgr.getConnectionInfoByUrl(connUrl);
		if (connName == null)
			showError(ORMResourceUtil.getInstance().getMessage(ResourceKeys.mappingBaseName(),
					"editor.noConnInfo", connUrl, configFileName));
		return connName;
	}

	private TagElem getTag() {
		if (mTag != null)
			return mTag;
		// Reached only through the attribute-editor constructor; the editor's element is cast to
		// TagElem.
		return (TagElem) mAttrEditor.getElement();
	}

	/**
	 * Silent mode suppresses the dialog, but the failing call still returns its null or false
	 * result.
	 */
	private void showError(String error) {
		if (!mSilent)
			MessageDialog.showError(error);
	}
}
