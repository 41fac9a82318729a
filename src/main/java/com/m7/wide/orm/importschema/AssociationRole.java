package com.m7.wide.orm.importschema;

import com.m7.util.StringUtil;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * One side of an association: the property that the referrer's class (the
 * referrer role) or the referenced table's class (the referenced role) gets
 * for it.
 */
public class AssociationRole implements Serializable {
    private static final long serialVersionUID = 1L;

    private Association mAssociation;
    private boolean mIsReferrerRole;
    private String mPropertyName;
    private String mCascade;

    AssociationRole(Association association, boolean isReferrerRole) {
        mAssociation = association;
        mIsReferrerRole = isReferrerRole;
    }

    public Association getAssociation() {
        return mAssociation;
    }

    public boolean isReferrerRole() {
        return mIsReferrerRole;
    }

    /**
     * The cardinality seen from the class holding the property: the
     * referenced role of a many-to-one association is one-to-many.
     */
    public String getCardinality() {
        String cardinality = mAssociation.getCardinality();
        return !mIsReferrerRole && cardinality.equals("many-to-one") ? "one-to-many" : cardinality;
    }

    /** The table of the objects the property holds. */
    public ORMGenTable getReferencedTable() throws SQLException {
        return mIsReferrerRole ? mAssociation.getReferencedTable() : mAssociation.getReferrerTable();
    }

    /**
     * By default the variable name of the other table, singular for a
     * "-to-one" role and plural for a "-to-many" one.
     */
    public String getPropertyName() throws SQLException {
        if (mPropertyName != null) {
            return mPropertyName;
        }
        return getReferencedTable().getVarName(getCardinality().endsWith("-to-one"));
    }

    public void setPropertyName(String name) {
        mPropertyName = StringUtil.nullIfEmpty(name);
    }

    /** Comma-separated cascade values; null for none. */
    public String getCascade() {
        return mCascade;
    }

    public void setCascade(String cascade) {
        mCascade = cascade;
    }
}
