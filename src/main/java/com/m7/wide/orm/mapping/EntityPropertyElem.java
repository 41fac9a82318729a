/*
 * Base for entity property elements; getEntity casts the enclosing bean, so that bean must be an
 * EntityElem.
 */
package com.m7.wide.orm.mapping;

import com.m7.wide.jwebapp.beandoc.BeanPropertyElem;
import com.m7.wide.mldoc.Document;

public abstract class EntityPropertyElem extends BeanPropertyElem {

	public EntityPropertyElem(Document doc) {
		super(doc);
	}
	
	public EntityElem getEntity() {
		return (EntityElem) getEnclosingBean();
	}
}
