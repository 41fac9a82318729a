/*
 * Lets the user pick a table name for an element attribute from the tables of the connected
 * database, either in a selection dialog or as code-assist values, and opens a data view of the
 * chosen table. The list comes from getCodeAssistEnum, which queries table names under the
 * environment's busy indicator. It falls back to an empty list when there is no database or the
 * query fails. customEdit has the shared helper cache a connection before listing and releases it
 * after selection returns, so tooltips can look up table details meanwhile. For a table element,
 * its default table name becomes the editor's default value.
 */
package com.m7.wide.orm.mapping;

import com.m7.swing.StyledToolTipText;
import com.m7.util.ExceptionUtil;
import com.m7.util.MutableObjectRef;
import com.m7.wide.WideEnv;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.DatabaseUtil;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.jstudio.tags.attredit.AttrEditorUiUtil;
import com.m7.wide.jstudio.util.CollectionList;
import com.m7.wide.jstudio.util.ListDialog;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

/**
 * Provides table selection editor.
 */
public class TableNameAttrEditor
    extends DefaultAttrEditor
{
    // Database connection and code assist helper.
    private DbAttrEditorHelper  mDbHelper = new DbAttrEditorHelper(this);

    /**
     * Public constructor.
     * @param elem The document element.
     * @param ta The tag attribute.
     */
    public TableNameAttrEditor(
        DocumentElement     elem,
        TagAttribute        ta
        )
    {
        super(elem, ta);

        // For table elements, the element's own default table name becomes the fallback that
        // navigateAttr uses.
        if (elem instanceof DbTableElem)
            setDefaultValue(((DbTableElem)elem).getDefaultTableName());
    }

    /**
     * Test if this attribute editor has custom editor dialog.
     * @return <code>true</code>.
     */
    public boolean hasCustomEditor()
    {
        return true;
    }

    /**
     * Display custom editor dialog.
     *
     * @return The value of the new edited attribute.
     */
    public AttributeValue customEdit()
    {
        // Without a cached connection, the dialog is not shown and no value is returned.
        if (!mDbHelper.cacheConnection())
            return null;

        Collection              tableNames = getCodeAssistEnum();
        CollectionList          list = new CollectionList(tableNames)
            {
                // The tooltip shows the table's properties, looked up through the cached
                // connection; a missing table or an SQL error gives no tooltip.
                protected String getToolTipText(Object obj)
                {
                    try
                    {
                        DatabaseTable t = mDbHelper.getDatabase().getTable((String)obj);
                        if (t == null)
                            return null;
                        return new StyledToolTipText(DatabaseUtil.getTableProperties(t)).toString();
                    }
                    catch (SQLException e)
                    {
                        return null;
                    }
                }
            };

        ListDialog              dlg = new ListDialog(
            list,
            ORMResourceUtil.getInstance().getMessage(ResourceKeys.mappingBaseName(),
                                                     "editor.selectTable"));
        AttributeValue av = AttrEditorUiUtil.select(this, dlg);

        // The connection cached above is released once selection has returned.
        mDbHelper.releaseConnection();
        return av;
    }

    /**
     * Get collection for code-assist enumeration.
     * @return Collection, possibly empty.
     */
    public Collection getCodeAssistEnum()
    {
        // Starts with an empty list, so a missing database or a failed query still returns a
        // collection.
        final MutableObjectRef mor = new MutableObjectRef(Collections.EMPTY_LIST);
        WideEnv.getEnv().runBusy(new Runnable()
        {
            public void run()
            {
                Database        db = mDbHelper.getDatabase();
                if (db != null)
                {
                    try
                    {
                        mor.setObject(db.getTableNames(false));
                    }
                    catch (SQLException ex)
                    {
                        // The error is shown to the user and the empty default is kept.
                        MessageDialog.showError(ExceptionUtil.getExceptionMessage(ex));
                    }
                }
            }
        });

        return (Collection)mor.getObject();
    }

    /**
     * Test if attribute is navigable.
     * @return Always <code>true</code>.
     */
    public boolean isNavigable()
    {
        return true;
    }

    /**
     * Navigate to table data view.
     */
    public void navigateAttr()
    {
        String tableName = ElementUtil.getFixedAttrValue(getElement(), getValue());
        // Falls back to the default table name when the attribute has no value; with neither, the
        // superclass navigation applies.
        if (tableName == null)
            tableName = getDefaultValue();

        if (tableName == null)
        {
            super.navigateAttr();
            return;
        }

        // Navigates using the helper's schema together with the table name.
        mDbHelper.navigate(mDbHelper.getSchema(), tableName, null);
    }
}
