package com.m7.wide.orm.importschema;

import com.m7.util.ObjectUtil;
import com.m7.util.StringUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.jstudio.util.OkDialog;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The settings of a schema import: the selected tables, the table and column
 * customizations and the associations (from the foreign keys, plus custom
 * ones). Customizations are kept by table and column name, so they survive a
 * reconnection and are saved between runs. The choices and defaults that
 * depend on the ORM come from the provider's subclass.
 */
public abstract class ORMGenCustomizer {
    private Database mDatabase;
    private String mConnectionName;
    private String mSchema;
    private List mTableNames = new ArrayList();
    /** Table name or "table.column" -> HashMap of settings. */
    private HashMap mSettings = new HashMap();
    private Map mTables = new HashMap();
    /** Associations of the selected tables; null until computed. */
    private List mAssociations;
    /** Foreign key associations by key, so their customizations outlive a table selection. */
    private HashMap mSavedAssociations = new HashMap();
    private ArrayList mCustomAssociations = new ArrayList();

    //-----------------------------------------

    /** The id generator names; the first one is the default. */
    public abstract List getAllIdGenerators();

    /** The id generators that take a sequence name. */
    public abstract List getSequenceIdGenerators();

    public abstract String[] getAllMappingKinds();

    public abstract String[] getAllPropertyTypes();

    /** The cascade values of an association role, in the order they are written. */
    public abstract List getAllCascades();

    /**
     * True if the many side owns a many-to-one association, so its referrer
     * role can't be left out.
     */
    public abstract boolean manySideIsAssociationOwner();

    protected abstract String getDefaultMappingKind(ORMGenColumn column) throws SQLException;

    protected abstract String getDefaultPropertyType(ORMGenColumn column) throws SQLException;

    //-----------------------------------------

    /** The selected table names. The list is replaced, never changed, on a new selection. */
    public List getTableNames() {
        return mTableNames;
    }

    /**
     * The tables to generate classes for: the selected ones but the join
     * tables of generated many-to-many associations.
     */
    public List getGenTableNames() throws SQLException {
        List names = new ArrayList(mTableNames);
        for (Iterator iter = getAssociations().iterator(); iter.hasNext(); ) {
            Association association = (Association) iter.next();
            if (association.isGenerated() && association.getJoinTableName() != null) {
                names.remove(association.getJoinTableName());
            }
        }
        return names;
    }

    /** The table of this name in the database; null if there is none. */
    public ORMGenTable getTable(String tableName) throws SQLException {
        ORMGenTable table = (ORMGenTable) mTables.get(tableName);
        if (table == null && mDatabase != null && tableName != null) {
            DatabaseTable dbTable = mDatabase.getTable(tableName);
            if (dbTable != null) {
                table = new ORMGenTable(this, dbTable);
                mTables.put(tableName, table);
            }
        }
        return table;
    }

    /**
     * The associations between selected tables, as a new list: one per
     * foreign key, a many-to-many one for each join table (a table made of
     * two foreign keys only), and the custom ones.
     */
    public List getAssociations() throws SQLException {
        if (mAssociations == null) {
            List associations = new ArrayList();
            for (Iterator iter = mTableNames.iterator(); iter.hasNext(); ) {
                ORMGenTable table = getTable((String) iter.next());
                if (table == null) {
                    continue;
                }
                DatabaseTable dbTable = table.getDbTable();
                List fks = dbTable.getForeignKeys();
                if (isJoinTable(dbTable, fks)) {
                    DatabaseTable.ForeignKey fk1 = (DatabaseTable.ForeignKey) fks.get(0);
                    DatabaseTable.ForeignKey fk2 = (DatabaseTable.ForeignKey) fks.get(1);
                    addAssociation(associations, new Association(this,
                        fk1.getReferencedTableName(), fk1.getReferencedColumnNames(),
                        fk2.getReferencedTableName(), fk2.getReferencedColumnNames(),
                        dbTable.getName(), fk1.getColumnNames(), fk2.getColumnNames()));
                    continue;
                }
                for (Iterator fkIter = fks.iterator(); fkIter.hasNext(); ) {
                    DatabaseTable.ForeignKey fk = (DatabaseTable.ForeignKey) fkIter.next();
                    if (mTableNames.contains(fk.getReferencedTableName())) {
                        addAssociation(associations, new Association(this,
                            dbTable.getName(), fk.getColumnNames(),
                            fk.getReferencedTableName(), fk.getReferencedColumnNames()));
                    }
                }
            }
            for (Iterator iter = mCustomAssociations.iterator(); iter.hasNext(); ) {
                Association association = (Association) iter.next();
                if (hasSelectedTables(association)) {
                    associations.add(association);
                }
            }
            mAssociations = associations;
        }
        return new ArrayList(mAssociations);
    }

    /** Adds a custom association, made with NewAssociationWizard. */
    public void addAssociation(Association association) throws SQLException {
        if (association == null) {
            return;
        }
        getAssociations();
        association.setCustom(true);
        mCustomAssociations.add(association);
        mAssociations.add(association);
    }

    /** Deletes a custom association. */
    public void deleteAssociation(Association association) throws SQLException {
        getAssociations();
        mCustomAssociations.remove(association);
        mAssociations.remove(association);
    }

    /** True if an association joins the same columns of the same tables, in either direction. */
    public boolean similarAssociationExists(Association association) {
        if (association == null) {
            return false;
        }
        try {
            for (Iterator iter = getAssociations().iterator(); iter.hasNext(); ) {
                if (((Association) iter.next()).isSimilar(association)) {
                    return true;
                }
            }
        }
        catch (SQLException e) {
            LogMgr.getUnhandledExceptionLogger().error("ORMGenCustomizer.similarAssociationExists", e);
        }
        return false;
    }

    /**
     * Lets the user pick the role's cascade values.
     *
     * @return true if the cascade changed.
     */
    public boolean editCascade(AssociationRole role) {
        String oldCascade = role.getCascade();
        List selected = oldCascade == null ? new ArrayList() :
            StringUtil.strToList(oldCascade, ',', true);
        List cascades = getAllCascades();
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.setBorder(new EmptyBorder(5, 5, 0, 5));
        JCheckBox[] checkBoxes = new JCheckBox[cascades.size()];
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i] = new JCheckBox((String) cascades.get(i), selected.contains(cascades.get(i)));
            panel.add(checkBoxes[i]);
        }
        OkDialog dialog = new OkDialog(ORMResourceUtil.getInstance().getMessage(
            ResourceKeys.baseName(), "cascade"));
        dialog.addCenter(panel);
        dialog.pack();
        dialog.setVisible(true);
        if (dialog.isCancelled()) {
            return false;
        }
        List checked = new ArrayList();
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isSelected()) {
                checked.add(checkBoxes[i].getText());
            }
        }
        String cascade = StringUtil.nullIfEmpty(StringUtil.listToStr(checked, ","));
        if (ObjectUtil.equalObjects(cascade, oldCascade)) {
            return false;
        }
        role.setCascade(cascade);
        return true;
    }

    //-----------------------------------------

    String getConnectionName() {
        return mConnectionName;
    }

    String getSchema() {
        return mSchema;
    }

    Database getDatabase() {
        return mDatabase;
    }

    void setDatabase(Database database, String connectionName) {
        mDatabase = database;
        mConnectionName = connectionName;
        mSchema = database.getSchema();
        mTables.clear();
        dropAssociations();
    }

    void setTableNames(List tableNames) {
        mTableNames = new ArrayList(tableNames);
        dropAssociations();
    }

    /** The settings of a table or a column ("table.column"). */
    Map getSettings(String key) {
        HashMap settings = (HashMap) mSettings.get(key);
        if (settings == null) {
            settings = new HashMap();
            mSettings.put(key, settings);
        }
        return settings;
    }

    /** Sets a setting; null or "" removes it, so the default applies again. */
    static void setSetting(Map settings, String key, Object value) {
        if (value == null || "".equals(value)) {
            settings.remove(key);
        } else {
            settings.put(key, value);
        }
    }

    void save(File file) throws IOException {
        dropAssociations();
        file.getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try {
            out.writeObject(mConnectionName);
            out.writeObject(mSchema);
            out.writeObject(new ArrayList(mTableNames));
            out.writeObject(mSettings);
            out.writeObject(mSavedAssociations);
            out.writeObject(mCustomAssociations);
        }
        finally {
            out.close();
        }
    }

    /** Reads what save wrote; false if there is no such file or it can't be read. */
    boolean load(File file) {
        if (!file.isFile()) {
            return false;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                String connectionName = (String) in.readObject();
                String schema = (String) in.readObject();
                List tableNames = (List) in.readObject();
                HashMap settings = (HashMap) in.readObject();
                HashMap savedAssociations = (HashMap) in.readObject();
                ArrayList customAssociations = (ArrayList) in.readObject();
                mConnectionName = connectionName;
                mSchema = schema;
                mTableNames = tableNames;
                mSettings = settings;
                mSavedAssociations = savedAssociations;
                mCustomAssociations = customAssociations;
            }
            finally {
                in.close();
            }
        }
        catch (Exception ex) {
            LogMgr.getUnhandledExceptionLogger().error("ORMGenCustomizer.load", ex);
            return false;
        }
        for (Iterator iter = mSavedAssociations.values().iterator(); iter.hasNext(); ) {
            ((Association) iter.next()).setCustomizer(this);
        }
        for (Iterator iter = mCustomAssociations.iterator(); iter.hasNext(); ) {
            ((Association) iter.next()).setCustomizer(this);
        }
        mTables.clear();
        return true;
    }

    //-----------------------------------------

    /** Keeps the computed foreign key associations for reuse and has them computed again. */
    private void dropAssociations() {
        if (mAssociations != null) {
            for (Iterator iter = mAssociations.iterator(); iter.hasNext(); ) {
                Association association = (Association) iter.next();
                if (!association.isCustom()) {
                    mSavedAssociations.put(association.getKey(), association);
                }
            }
            mAssociations = null;
        }
    }

    /** Adds the foreign key association, or the one kept from earlier with its customizations. */
    private void addAssociation(List associations, Association association) {
        Association saved = (Association) mSavedAssociations.get(association.getKey());
        associations.add(saved != null ? saved : association);
    }

    private boolean isJoinTable(DatabaseTable dbTable, List fks) throws SQLException {
        if (fks.size() != 2) {
            return false;
        }
        List fkColumns = new ArrayList();
        for (int i = 0; i < 2; i++) {
            DatabaseTable.ForeignKey fk = (DatabaseTable.ForeignKey) fks.get(i);
            if (!mTableNames.contains(fk.getReferencedTableName())) {
                return false;
            }
            fkColumns.addAll(fk.getColumnNames());
        }
        return fkColumns.containsAll(dbTable.getColumnNames());
    }

    private boolean hasSelectedTables(Association association) {
        return mTableNames.contains(association.getReferrerTableName()) &&
            mTableNames.contains(association.getReferencedTableName()) &&
            (association.getJoinTableName() == null ||
             mTableNames.contains(association.getJoinTableName()));
    }
}
