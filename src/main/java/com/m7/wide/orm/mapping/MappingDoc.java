/*
 * Abstract XML mapping document that finds the entity elements under its content root. It converts
 * class names between the short form, relative to its default package, and the fully qualified
 * form.
 */
package com.m7.wide.orm.mapping;

import com.m7.util.ObjectUtil;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.xml.XmlDocument;
import com.m7.wide.webapp.WebApp;

import java.util.Iterator;
import java.util.List;

public abstract class MappingDoc extends XmlDocument {

	public MappingDoc(DocumentMetaData metadata, WebApp webapp) {
		super(metadata, webapp);
	}

	public abstract String getDefaultPackage();
	public abstract boolean isTypeBased();
	public abstract void saveTypeBasedDocument() throws Exception;
	public abstract String getDefaultSchema();
	
	public List getEntities() {
		return ElementIteratorUtil.getTags(EntityElem.class, getContentRootTag());
	}

	public EntityElem getEntity(String fullName) {
		List entities = getEntities();
		for (Iterator iter = entities.iterator(); iter.hasNext();) {
			EntityElem entity = (EntityElem) iter.next();
			// Compares against the qualified name, so fullName must include the package even when
			// the document stores the short form.
			if (fullName.equals(entity.getBeanClassName()))
				return entity;
		}
		return null;
	}

	/**
	 * @return if name is simple, return fully qualified name, otherwise return name.
	 */
	public String qualifyClassName(String name) {
		// Example: default package com.acme turns Order into com.acme.Order; with no default
		// package the name stays as it is.
		if (name != null && name.indexOf('.') < 0) {
			String pkg = getDefaultPackage();
			if (pkg != null)
				name = pkg + '.' + name;
		}
		return name;
	}
	
	/**
	 * @return simple class name if pkg is the default package, fully qualified class name otherwise.
	 */
	public String simplifyClassName(String name) {
		// Requiring a dot after the first character skips names such as .Order; org.x.Item stays
		// qualified unless org.x is the default package.
		if (name != null && name.indexOf('.') > 0) {
			String pckg = getDefaultPackage();
			if (pckg != null && pckg.equals(ObjectUtil.getPackageName(name)))
				name = ObjectUtil.getClassName(name);
		}
		return name;
	}
	
}
