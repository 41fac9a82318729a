package com.m7.wide.orm.mapping;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.orm.artifacts.EntityArtifactUtil;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.tagedit.TagEditUtil;

import java.net.URL;

/**
 * Represents entity references (1-1, m-1, 1-m and m-m) and value collections (m-const)
 *
 */
public abstract class EntityRefPropertyElem extends EntityPropertyElem {

	/**
	 * Cache cleared by invalidateCache().
	 */
	private String mRefEntityTableName;
	
	public EntityRefPropertyElem(Document doc) {
		super(doc);
	}
	
	abstract public boolean isManyToOne();
	abstract public boolean isOneToOne();
	
	abstract public boolean isOneToMany();
	abstract public boolean isManyToMany();
	
	abstract public String getRefEntityClassName();
	abstract public void setRefEntityClassName(String className);

	/**
	 * @return true if this is a 1-m or m-m reference
	 */
	public boolean isEntityCollection() {
		return isOneToMany() || isManyToMany(); 
	}
	
	/**
	 * @return true if this is a m-const collection
	 */
	public boolean isValueCollection() {
		// Subclasses representing value collections override this to return true.
		return false;
	}
	
	/**
	 * @return the table name of the referenced entity; null if the referenced entity
	 * class is not specified or cannot be resolved
	 * @see #invalidateCache(boolean)
	 */
	public String getRefEntityTableName() {
		// A null result is not distinguishable from an empty cache, so an unresolved reference is
		// resolved again on every call.
		if (mRefEntityTableName != null)
			return mRefEntityTableName;
		String tableName = null;
		String entityClass = getRefEntityClassName();
		if (entityClass != null) {
			EntityElem entityTag = EntityArtifactUtil.resolveEntityRef(this, entityClass);
			if (entityTag != null)
				tableName = entityTag.getTableName(true);
		}
		mRefEntityTableName = tableName;
		return tableName;
	}
	
	public URL getImageUrl() {
		// Collection kinds get fixed icons; every other reference uses the tag definition's image.
		if (isOneToMany())
			return ResourceKeys.baseClass().getResource("images/one-to-many.gif");
		if (isManyToMany())
			return ResourceKeys.baseClass().getResource("images/many-to-many.gif");
		if (isValueCollection())
			return ResourceKeys.baseClass().getResource("images/value-collection.gif");
		return TagEditUtil.getTagImageUrl(getDocument(), ElementUtil.getTagLib(this), getTagDefinition());
	}
	
	@Override
	protected void invalidateCache(boolean invalidateAttrValuesCache) {
		super.invalidateCache(invalidateAttrValuesCache);
		// Forces the referenced table name to be resolved again after the document changes.
		mRefEntityTableName = null;
	}
}
