package com.m7.wide.orm.mapping;

import com.m7.util.ExceptionUtil;
import com.m7.util.MutableObjectRef;
import com.m7.wide.WideEnv;
import com.m7.wide.database.Database;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.jstudio.tags.attredit.AttrEditorUiUtil;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

/**
 * Provides schema selection editor.
 */
public class SchemaNameAttrEditor
    extends DefaultAttrEditor
{
    // Database connection and code assist helper.
    private DbAttrEditorHelper  mDbHelper = new DbAttrEditorHelper(this);

    /**
     * Public constructor.
     * @param elem The document element.
     * @param ta The tag attribute.
     */
    public SchemaNameAttrEditor(
        DocumentElement     elem,
        TagAttribute        ta
        )
    {
        super(elem, ta);

        // Requires the element to belong to a MappingDoc.
        MappingDoc doc = (MappingDoc)elem.getDocument();
        String defaultSchema = null;
        // Only table elements take the document's default schema. Other elements, or a table whose
        // document has none, fall back to the connection's default schema.
        if (elem instanceof DbTableElem)
            defaultSchema = doc.getDefaultSchema();
        if (defaultSchema == null)
        {
            defaultSchema = ORMPlugin.getORMConfigurator(doc.getWebApp()).getConnectionInfo().getDefaultSchema();
        }
        // With no default found, the editor's default value is left untouched.
        if (defaultSchema != null)
            setDefaultValue(defaultSchema);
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
        return AttrEditorUiUtil.selectFromCollection(
            this,
            getCodeAssistEnum(),
            ORMResourceUtil.getInstance().getMessage(ResourceKeys.mappingBaseName(),
                                                     "editor.selectSchema"));
    }

    /**
     * Get collection for code-assist enumeration.
     * @return Collection, possibly empty.
     */
    public Collection getCodeAssistEnum()
    {
        // Starting from an empty list, the result stays empty when there is no database or the
        // query fails.
        final MutableObjectRef mor = new MutableObjectRef(Collections.EMPTY_LIST);
        // The result is read as soon as runBusy returns, so the runnable must have finished by
        // then.
        WideEnv.getEnv().runBusy(new Runnable()
        {
            public void run()
            {
                Database        db = mDbHelper.getDatabase(null);
                if (db != null)
                {
                    try
                    {
                        mor.setObject(db.getSchemas());
                    }
                    catch (SQLException ex)
                    {
                        // The error is shown to the user and the empty list is returned.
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
     * Navigate to schema data view.
     */
    public void navigateAttr()
    {
        // Uses the attribute value, then the default schema. When neither exists, the superclass
        // decides.
        String schema = ElementUtil.getFixedAttrValue(getElement(), getValue());
        if (schema == null)
            schema = getDefaultValue();

        if (schema == null)
        {
            super.navigateAttr();
            return;
        }

        mDbHelper.navigate(schema, null, null);
    }
}
