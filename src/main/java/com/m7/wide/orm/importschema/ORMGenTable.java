package com.m7.wide.orm.importschema;

import com.m7.util.ObjectUtil;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.SQLToJava;

import java.beans.Introspector;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The generation settings of a table: the class it maps to and how. A
 * setting the table doesn't set is taken from the name of the table.
 */
public class ORMGenTable {
    private ORMGenCustomizer mCustomizer;
    private DatabaseTable mDbTable;
    private Map mSettings;
    private List mColumns;

    ORMGenTable(ORMGenCustomizer customizer, DatabaseTable dbTable) {
        mCustomizer = customizer;
        mDbTable = dbTable;
        mSettings = customizer.getSettings(dbTable.getName());
    }

    public ORMGenCustomizer getCustomizer() {
        return mCustomizer;
    }

    public DatabaseTable getDbTable() {
        return mDbTable;
    }

    public String getName() {
        return mDbTable.getName();
    }

    /** There is no defaults table. */
    public boolean isDefaultsTable() {
        return false;
    }

    /** The columns in table order. */
    public List getColumns() throws SQLException {
        if (mColumns == null) {
            List columns = new ArrayList();
            for (Iterator iter = mDbTable.getColumnNames().iterator(); iter.hasNext(); ) {
                columns.add(new ORMGenColumn(this, mDbTable.getColumn((String) iter.next())));
            }
            mColumns = columns;
        }
        return mColumns;
    }

    /** The column of this name, ignoring case; null if there is none. */
    public ORMGenColumn getColumn(String name) throws SQLException {
        for (Iterator iter = getColumns().iterator(); iter.hasNext(); ) {
            ORMGenColumn column = (ORMGenColumn) iter.next();
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }

    /**
     * The columns mapped as simple properties.
     *
     * @param genOnly Only the generated columns.
     * @param includePk Include the primary key columns.
     * @param includeJoinColumns Include the columns this table joins on in its
     * generated (not many-to-many) associations, that the association maps.
     */
    public List getSimpleColumns(boolean genOnly, boolean includePk, boolean includeJoinColumns)
    throws SQLException {
        List joinColumns = new ArrayList();
        if (!includeJoinColumns) {
            for (Iterator iter = mCustomizer.getAssociations().iterator(); iter.hasNext(); ) {
                Association association = (Association) iter.next();
                if (association.isGenerated() && association.getJoinTableName() == null &&
                    association.getReferrerTableName().equals(getName())) {
                    joinColumns.addAll(association.getReferrerColumns());
                }
            }
        }
        List columns = new ArrayList();
        for (Iterator iter = getColumns().iterator(); iter.hasNext(); ) {
            ORMGenColumn column = (ORMGenColumn) iter.next();
            if ((genOnly && !column.isGenerated()) ||
                (column.isPrimaryKey() ? !includePk : joinColumns.contains(column))) {
                continue;
            }
            columns.add(column);
        }
        return columns;
    }

    /** The roles of the generated associations whose property this table's class holds. */
    public List getAssociationRoles() throws SQLException {
        List roles = new ArrayList();
        for (Iterator iter = mCustomizer.getAssociations().iterator(); iter.hasNext(); ) {
            Association association = (Association) iter.next();
            if (!association.isGenerated()) {
                continue;
            }
            if (association.getReferrerRole() != null &&
                association.getReferrerTableName().equals(getName())) {
                roles.add(association.getReferrerRole());
            }
            if (association.getReferencedRole() != null &&
                association.getReferencedTableName().equals(getName())) {
                roles.add(association.getReferencedRole());
            }
        }
        return roles;
    }

    /** By default the singular of the table name: ORDER_ITEMS gives OrderItem. */
    public String getClassName() {
        String className = (String) mSettings.get("className");
        if (className == null) {
            String name = singular(SQLToJava.columnNameToVarName(getName()));
            className = name.length() == 0 ? name :
                Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
        return className;
    }

    public void setClassName(String className) {
        ORMGenCustomizer.setSetting(mSettings, "className", className);
    }

    /**
     * A variable name for one object of the class, or for several:
     * OrderItem gives orderItem or orderItems.
     */
    public String getVarName(boolean singular) {
        String className = getClassName();
        String name = Introspector.decapitalize(ObjectUtil.getClassName(className));
        return singular ? name : plural(name);
    }

    public boolean isImplementEquals() {
        return Boolean.TRUE.equals(mSettings.get("implementEquals"));
    }

    public void setImplementEquals(boolean implementEquals) {
        mSettings.put("implementEquals", Boolean.valueOf(implementEquals));
    }

    public String getIdGenerator() {
        String idGenerator = (String) mSettings.get("idGenerator");
        if (idGenerator == null) {
            List idGenerators = mCustomizer.getAllIdGenerators();
            idGenerator = idGenerators.isEmpty() ? null : (String) idGenerators.get(0);
        }
        return idGenerator;
    }

    public void setIdGenerator(String idGenerator) {
        ORMGenCustomizer.setSetting(mSettings, "idGenerator", idGenerator);
    }

    /** The sequence as set, which may hold ${table} and ${pk} for the table and key column names. */
    public String getSequence() {
        return (String) mSettings.get("sequence");
    }

    public void setSequence(String sequence) {
        ORMGenCustomizer.setSetting(mSettings, "sequence", sequence);
    }

    /** The sequence with ${table} and ${pk} replaced by this table's names. */
    public String getFormattedSequence() throws SQLException {
        String sequence = getSequence();
        if (sequence == null) {
            return sequence;
        }
        sequence = sequence.replace("${table}", getName());
        List pkNames = mDbTable.getPrimaryKeyColumnNames();
        if (pkNames.size() == 1) {
            sequence = sequence.replace("${pk}", (String) pkNames.get(0));
        }
        return sequence;
    }

    /** "property" or "field". */
    public String getAccess() {
        String access = (String) mSettings.get("access");
        return access != null ? access : "property";
    }

    public void setAccess(String access) {
        ORMGenCustomizer.setSetting(mSettings, "access", access);
    }

    /** The base class; null for none. */
    public String getExtends() {
        return (String) mSettings.get("extends");
    }

    public void setExtends(String baseClass) {
        ORMGenCustomizer.setSetting(mSettings, "extends", baseClass);
    }

    /** The interface names, as a new list. */
    public List getImplements() {
        List interfaces = (List) mSettings.get("implements");
        return interfaces != null ? new ArrayList(interfaces) : new ArrayList();
    }

    public void setImplements(List interfaces) {
        ORMGenCustomizer.setSetting(mSettings, "implements",
            interfaces == null || interfaces.isEmpty() ? null : new ArrayList(interfaces));
    }

    //-----------------------------------------

    private static String singular(String name) {
        if (name.endsWith("ies") && name.length() > 4) {
            return name.substring(0, name.length() - 3) + "y";
        }
        if (name.endsWith("sses") || name.endsWith("xes") || name.endsWith("ches") || name.endsWith("shes")) {
            return name.substring(0, name.length() - 2);
        }
        if (name.endsWith("s") && name.length() > 1 &&
            !name.endsWith("ss") && !name.endsWith("us") && !name.endsWith("is")) {
            return name.substring(0, name.length() - 1);
        }
        return name;
    }

    private static String plural(String name) {
        if (name.endsWith("y") && name.length() > 1 && "aeiou".indexOf(name.charAt(name.length() - 2)) < 0) {
            return name.substring(0, name.length() - 1) + "ies";
        }
        if (name.endsWith("s") || name.endsWith("x") || name.endsWith("ch") || name.endsWith("sh")) {
            return name + "es";
        }
        return name + "s";
    }
}
