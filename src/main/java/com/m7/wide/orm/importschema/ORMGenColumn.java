/*
 * Wraps one database column with its generation settings, reading each setting from a map the
 * customizer keeps under "table.column" and falling back to a default when the map lacks the key.
 * Simple defaults are fixed here, while the property type and mapping kind defaults come from the
 * provider's customizer. Writes go straight into that shared map, so they are saved with the
 * customizer and reapplied to a column of the same table and name after a reconnection.
 */
package com.m7.wide.orm.importschema;

import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.SQLToJava;

import java.sql.SQLException;
import java.util.Map;

/**
 * The generation settings of a column: the bean property it maps to and how.
 * A setting left unset takes its default from the column.
 */
public class ORMGenColumn {
    private ORMGenTable mTable;
    private DatabaseColumn mDbColumn;
    /**
     * The customizer's own map for this column, not a copy, so puts and removes here change what
     * the customizer saves.
     */
    private Map mSettings;

    ORMGenColumn(ORMGenTable table, DatabaseColumn dbColumn) {
        mTable = table;
        mDbColumn = dbColumn;
        // getSettings creates and registers an empty map on first use, so mSettings is never null;
        // for column ID of table ORDERS the key is "ORDERS.ID".
        mSettings = table.getCustomizer().getSettings(table.getName() + "." + dbColumn.getName());
    }

    public String getName() {
        return mDbColumn.getName();
    }

    public DatabaseColumn getDbColumn() {
        return mDbColumn;
    }

    public ORMGenTable getTable() {
        return mTable;
    }

    public ORMGenCustomizer getCustomizer() {
        return mTable.getCustomizer();
    }

    public boolean isPrimaryKey() {
        return mDbColumn.isPrimaryKey();
    }

    public boolean isGenerated() {
        return getBoolean("generated", true);
    }

    public void setGenerated(boolean generated) {
        // Boolean settings are stored even when they equal the default, unlike the property type
        // and mapping kind.
        mSettings.put("generated", Boolean.valueOf(generated));
    }

    /** By default from the column name: FIRST_NAME gives firstName. */
    public String getPropertyName() {
        String name = (String) mSettings.get("propertyName");
        return name != null ? name : SQLToJava.columnNameToVarName(getName());
    }

    public void setPropertyName(String name) {
        // A null or "" name removes the entry, so the name derived from the column applies again.
        ORMGenCustomizer.setSetting(mSettings, "propertyName", name);
    }

    public String getPropertyType() throws SQLException {
        String type = (String) mSettings.get("propertyType");
        return type != null ? type : getCustomizer().getDefaultPropertyType(this);
    }

    /** The default type is not kept, so the column follows later changes of the default. */
    public void setPropertyType(String type) throws SQLException {
        // For example, if the provider's default is "String" and "String" is chosen, the entry is
        // removed rather than stored.
        if (type != null && type.equals(getCustomizer().getDefaultPropertyType(this))) {
            type = null;
        }
        ORMGenCustomizer.setSetting(mSettings, "propertyType", type);
    }

    public String getMappingKind() throws SQLException {
        String kind = (String) mSettings.get("mappingKind");
        return kind != null ? kind : getCustomizer().getDefaultMappingKind(this);
    }

    public void setMappingKind(String kind) throws SQLException {
        if (kind != null && kind.equals(getCustomizer().getDefaultMappingKind(this))) {
            kind = null;
        }
        ORMGenCustomizer.setSetting(mSettings, "mappingKind", kind);
    }

    public boolean isUpdateable() {
        return getBoolean("updateable", true);
    }

    public void setUpdateable(boolean updateable) {
        mSettings.put("updateable", Boolean.valueOf(updateable));
    }

    public boolean isInsertable() {
        return getBoolean("insertable", true);
    }

    public void setInsertable(boolean insertable) {
        mSettings.put("insertable", Boolean.valueOf(insertable));
    }

    /** "public", "protected" or "private". */
    public String getPropertyGetScope() {
        String scope = (String) mSettings.get("getScope");
        // With no entry, the scope is "public"; a null or "" set removes the entry.
        return scope != null ? scope : "public";
    }

    public void setPropertyGetScope(String scope) {
        ORMGenCustomizer.setSetting(mSettings, "getScope", scope);
    }

    public String getPropertySetScope() {
        String scope = (String) mSettings.get("setScope");
        return scope != null ? scope : "public";
    }

    public void setPropertySetScope(String scope) {
        ORMGenCustomizer.setSetting(mSettings, "setScope", scope);
    }

    public boolean isUseInToString() {
        return getBoolean("useInToString", true);
    }

    public void setUseInToString(boolean use) {
        mSettings.put("useInToString", Boolean.valueOf(use));
    }

    /** By default the primary key columns make the equality. */
    public boolean isUseInEquals() {
        // Once setUseInEquals is called, the stored value wins even if the column's primary key
        // status differs.
        return getBoolean("useInEquals", isPrimaryKey());
    }

    public void setUseInEquals(boolean use) {
        mSettings.put("useInEquals", Boolean.valueOf(use));
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        // The cast holds because the boolean setters only store Boolean values under these keys.
        Boolean value = (Boolean) mSettings.get(key);
        return value != null ? value.booleanValue() : defaultValue;
    }
}
