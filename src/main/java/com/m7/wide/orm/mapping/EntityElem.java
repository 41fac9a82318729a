/*
 * Base for entity elements in a mapping document. Class, table and schema are stored in attributes
 * whose names the subclasses supply, and are read through NestedTagAttrUtil. Class names are kept
 * short in the document and returned fully qualified using the MappingDoc default package. Named
 * queries are found by a tag path from the document root; validation flags duplicate query names,
 * and artifact collection registers an EntityArtifact and publishes it as a context property.
 */
package com.m7.wide.orm.mapping;

import com.m7.util.ObjectUtil;
import com.m7.wide.jwebapp.beandoc.BeanElem;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.ElementMessage;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.xml.TagPath;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.artifacts.EntityArtifact;
import com.m7.wide.orm.artifacts.ORMCollector;
import com.m7.wide.orm.artifacts.ORMConfigArtifact;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.project.artifact.collectors.IArtifactCollectionMgr;
import com.m7.wide.webapp.DataType;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class EntityElem extends BeanElem implements DbTableElem {

	/**
	 * Context key under which collectArtifacts stores this entity's artifact, or null when the
	 * entity has no class name.
	 */
	public static final String ENTITY_ARTIFACT_CONTEXT_PROP = "entity-artifact";
	
	public EntityElem(Document doc) {
		super(doc);
	}

	public List<QueryElem> getQueries() {
		TagPath path = getQueryTagPath();
		assert path.getTagNames().size() == 2;
		// Requires a two-step path and collects every QueryElem with the path's tag name under the
		// document's content root, not just under this element.
		return ElementIteratorUtil.getTags(path.getTagName(), null, getDocument().getContentRootTag(), QueryElem.class);
	}

	public QueryElem getQuery(String name) {
		List<QueryElem> queries = getQueries();
		for (QueryElem query : queries) {
			// Returns the first match; a null name throws NullPointerException as soon as any
			// query exists.
			if (name.equals(query.getQueryName()))
				return query;
		}
		return null;
	}

	public QueryElem addQueryTag(QueryElem qTag) {
		TagPath parentPath = getQueryTagPath().getParentPath();
		assert parentPath != null;
		// The new query is inserted under the first tag that matches the parent of the query path.
		return (QueryElem) XmlDocumentUtil.insertTag(qTag, ElementIteratorUtil.getFirstTag(parentPath, getDocument()), null);
	}

	abstract public boolean isPropertyAccess();
	abstract public void setPropertyAccess(boolean b);

	abstract public String getClassAttrName();
	abstract public String getTableAttrName();
	abstract public String getSchemaAttrName();

	abstract public EntityPropertyElem getPkProperty();
	abstract public TagPath getQueryTagPath();
	
	/**
	 * Example: with no table attribute and bean class com.acme.Order, getTableName(true) returns
	 * Order and getTableName(false) returns null.
	 */
	public String getTableName(boolean considerDefault) {
		String name = NestedTagAttrUtil.getFixedAttrValue(this, getTableAttrName());
		if (name == null && considerDefault)
			name = getDefaultTableName();
		return name; 
	}

	public void setTableName(String name) {
		NestedTagAttrUtil.setAttributeValue(this, getTableAttrName(), name != null ? new AttributeValue(name) : null);
	}

	public String getDefaultTableName() {
		return ObjectUtil.getClassName(getBeanClassName());
	}

	public String getSchema() {
		return NestedTagAttrUtil.getFixedAttrValue(this, getSchemaAttrName());
	}

	public void setSchema(String schema) {
		NestedTagAttrUtil.setAttributeValue(this, getSchemaAttrName(), schema != null ? 
				new AttributeValue(schema) : null);
	}
	
	public String getBeanClassName() {
		String name = NestedTagAttrUtil.getFixedAttrValue(this, getClassAttrName());
		// Example: with default package com.acme, a stored value Order comes back as
		// com.acme.Order; a value that already contains a dot is returned unchanged.
		return ((MappingDoc) getDocument()).qualifyClassName(name);
	}

	public void setBeanClassName(String name) {
		// The inverse of getBeanClassName: com.acme.Order is stored as Order when com.acme is the
		// default package.
		name = ((MappingDoc) getDocument()).simplifyClassName(name);
		NestedTagAttrUtil.setAttributeValue(this, getClassAttrName(), name != null ? new AttributeValue(name) : null); 
	}

	public DataType getDataType() {
		DataType dt = super.getDataType();
		if (dt != null) {
			// Copies the subclass's access mode onto the data type the superclass builds.
			dt.setPropertyAccess(isPropertyAccess());
		}
		return dt;
	}
	
	@Override
	public void validate(List errors) {
		List<QueryElem> queries = getQueries();
		if (!queries.isEmpty()) {
			// Check for duplicate query names
			Set<String> existingNames = new HashSet<String>(queries.size());
			for (QueryElem qTag : queries) {
				String name = qTag.getQueryName();
				if (existingNames.contains(name)) {
					errors.add(qTag.createErrorMessage(
							ORMResourceUtil.getInstance().getMessage(ResourceKeys.mappingBaseName(),
									"errors.duplicateQuery", name), ElementMessage.WANNABE_ERROR));
				} else {
					existingNames.add(name);
				}
			}
		}
		super.validate(errors);
	}

	@Override
	public void collectArtifacts(IArtifactCollectionMgr mgr) {
		super.collectArtifacts(mgr);
		String className = getBeanClassName();
		EntityArtifact entityArtifact = null;
		if (className != null) {
			ORMConfigArtifact configArtifact = (ORMConfigArtifact) mgr.getContextProperty(ORMCollector.CONFIG_ARTIFACT_CONTEXT_PROP);
			assert configArtifact != null;
			MappingDoc document = (MappingDoc) getDocument();
			boolean isTypeBased = document.isTypeBased();
			File defFile = (File) mgr.getContextProperty(ORMCollector.ENTITY_DEF_FILE_CONTEXT_PROP);
			entityArtifact = new EntityArtifact(configArtifact, className, defFile, isTypeBased);
			mgr.addDefinedArtifact(entityArtifact);
			// Type-based documents register the artifact without a source location or any
			// attribute-level artifacts.
			if (!isTypeBased) {
				entityArtifact.setLocation(getModelOffset(), getModelLength());
				collectArtifacts(entityArtifact, getClassAttrName(), mgr);
			}
		}
		// Set on every call, so an entity without a class name clears the artifact left by an
		// earlier entity.
		mgr.setContextProperty(ENTITY_ARTIFACT_CONTEXT_PROP, entityArtifact);
	}
}
