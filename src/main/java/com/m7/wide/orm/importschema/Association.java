package com.m7.wide.orm.importschema;

import com.m7.util.ObjectUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An association between two tables: the referrer's columns join the
 * referenced table's columns, directly or, for many-to-many, through a join
 * table. Its cardinality ("many-to-one", "one-to-one" or "many-to-many") is
 * seen from the referrer; its directionality ("bi-di", "normal-di" for the
 * referrer role only, "opposite-di" for the referenced role only) says which
 * classes get a property for it.
 */
public class Association implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient ORMGenCustomizer mCustomizer;
    private String mReferrerTableName;
    private List mReferrerColNames;
    private String mReferencedTableName;
    private List mReferencedColNames;
    private String mJoinTableName;
    private List mReferrerJoinColNames;
    private List mReferencedJoinColNames;
    private String mCardinality;
    private String mDirectionality = "bi-di";
    private boolean mGenerated = true;
    private boolean mCustom;
    private AssociationRole mReferrerRole;
    private AssociationRole mReferencedRole;

    /**
     * A simple association: one-to-one if the referrer columns are the
     * referrer table's primary key, many-to-one otherwise.
     */
    public Association(ORMGenCustomizer customizer,
                       String referrerTableName, List referrerColNames,
                       String referencedTableName, List referencedColNames)
    throws SQLException {
        this(customizer, referrerTableName, referrerColNames, referencedTableName,
             referencedColNames, null, null, null);
        if (isReferrerPrimaryKey()) {
            mCardinality = "one-to-one";
        }
    }

    /**
     * A many-to-many association through the join table, whose referrer join
     * columns pair with the referrer columns and its referenced join columns
     * with the referenced columns. With no join table it is many-to-one.
     */
    public Association(ORMGenCustomizer customizer,
                       String referrerTableName, List referrerColNames,
                       String referencedTableName, List referencedColNames,
                       String joinTableName, List referrerJoinColNames,
                       List referencedJoinColNames) {
        mCustomizer = customizer;
        mReferrerTableName = referrerTableName;
        mReferrerColNames = copy(referrerColNames);
        mReferencedTableName = referencedTableName;
        mReferencedColNames = copy(referencedColNames);
        mJoinTableName = joinTableName;
        mReferrerJoinColNames = copy(referrerJoinColNames);
        mReferencedJoinColNames = copy(referencedJoinColNames);
        mCardinality = joinTableName != null ? "many-to-many" : "many-to-one";
    }

    public String getReferrerTableName() {
        return mReferrerTableName;
    }

    public String getReferencedTableName() {
        return mReferencedTableName;
    }

    /** Null unless many-to-many. */
    public String getJoinTableName() {
        return mJoinTableName;
    }

    public ORMGenTable getReferrerTable() throws SQLException {
        return mCustomizer.getTable(mReferrerTableName);
    }

    public ORMGenTable getReferencedTable() throws SQLException {
        return mCustomizer.getTable(mReferencedTableName);
    }

    public ORMGenTable getJoinTable() throws SQLException {
        return mJoinTableName != null ? mCustomizer.getTable(mJoinTableName) : null;
    }

    /** Lists of ORMGenColumn. */
    public List getReferrerColumns() throws SQLException {
        return getColumns(getReferrerTable(), mReferrerColNames);
    }

    public List getReferencedColumns() throws SQLException {
        return getColumns(getReferencedTable(), mReferencedColNames);
    }

    /** The join table's columns that pair with the referrer columns. */
    public List getReferrerJoinColumns() throws SQLException {
        return getColumns(getJoinTable(), mReferrerJoinColNames);
    }

    public List getReferencedJoinColumns() throws SQLException {
        return getColumns(getJoinTable(), mReferencedJoinColNames);
    }

    /** True if the referrer columns are exactly the referrer table's primary key. */
    public boolean isReferrerPrimaryKey() throws SQLException {
        ORMGenTable referrerTable = getReferrerTable();
        if (referrerTable == null) {
            return false;
        }
        List pkNames = referrerTable.getDbTable().getPrimaryKeyColumnNames();
        return !pkNames.isEmpty() && pkNames.size() == mReferrerColNames.size() &&
            pkNames.containsAll(mReferrerColNames);
    }

    public String getCardinality() {
        return mCardinality;
    }

    public void setCardinality(String cardinality) {
        mCardinality = cardinality;
        // An owning many side keeps its role.
        if (cardinality.equals("many-to-one") && mDirectionality.equals("opposite-di") &&
            mCustomizer.manySideIsAssociationOwner()) {
            mDirectionality = "bi-di";
        }
    }

    public String getDirectionality() {
        return mDirectionality;
    }

    public void setDirectionality(String directionality) {
        mDirectionality = directionality;
    }

    public boolean isGenerated() {
        return mGenerated;
    }

    public void setGenerated(boolean generated) {
        mGenerated = generated;
    }

    /** True if the user added it; false if it comes from a foreign key. */
    public boolean isCustom() {
        return mCustom;
    }

    /** The referrer's property; null unless the directionality is bi-di or normal-di. */
    public AssociationRole getReferrerRole() {
        if (mDirectionality.equals("opposite-di")) {
            return null;
        }
        if (mReferrerRole == null) {
            mReferrerRole = new AssociationRole(this, true);
        }
        return mReferrerRole;
    }

    /** The referenced table's property; null unless the directionality is bi-di or opposite-di. */
    public AssociationRole getReferencedRole() {
        if (mDirectionality.equals("normal-di")) {
            return null;
        }
        if (mReferencedRole == null) {
            mReferencedRole = new AssociationRole(this, false);
        }
        return mReferencedRole;
    }

    //-----------------------------------------

    void setCustom(boolean custom) {
        mCustom = custom;
    }

    void setCustomizer(ORMGenCustomizer customizer) {
        mCustomizer = customizer;
    }

    /** Identifies the association by its tables and columns. */
    String getKey() {
        return getKey(false);
    }

    /** True if both join the same columns of the same tables, in either direction. */
    boolean isSimilar(Association association) {
        return ObjectUtil.equalObjects(mJoinTableName, association.mJoinTableName) &&
            (getKey(false).equalsIgnoreCase(association.getKey(false)) ||
             getKey(false).equalsIgnoreCase(association.getKey(true)));
    }

    private String getKey(boolean reversed) {
        String referrer = mReferrerTableName + mReferrerColNames + mReferrerJoinColNames;
        String referenced = mReferencedTableName + mReferencedColNames + mReferencedJoinColNames;
        return (reversed ? referenced + "/" + referrer : referrer + "/" + referenced) +
            (mJoinTableName != null ? "/" + mJoinTableName : "");
    }

    private static List copy(List list) {
        return list != null ? new ArrayList(list) : null;
    }

    private static List getColumns(ORMGenTable table, List names) throws SQLException {
        List columns = new ArrayList();
        if (table == null || names == null) {
            return columns;
        }
        for (int i = 0; i < names.size(); i++) {
            ORMGenColumn column = table.getColumn((String) names.get(i));
            if (column == null) {
                throw new SQLException("Table " + table.getName() + " has no column " + names.get(i));
            }
            columns.add(column);
        }
        return columns;
    }
}
