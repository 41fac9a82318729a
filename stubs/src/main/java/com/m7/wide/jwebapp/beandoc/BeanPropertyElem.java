package com.m7.wide.jwebapp.beandoc;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementMessage;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.webapp.DataType;

import java.util.List;

/**
 * Stand-in for the host IDE's BeanPropertyElem: a tag for a property (attribute "name") of the
 * enclosing bean tag.
 */
public class BeanPropertyElem extends TagElem {
    public BeanPropertyElem(Document doc) {
        super(doc);
    }

    public String getBeanPropertyName() {
        return ElementUtil.getFixedAttrValue(this, getAttributeValue("name"));
    }

    /** The nearest BeanElem above (or the future parent of a new tag). */
    public BeanElem getEnclosingBean() {
        for (TagElem p = getParent(); p != null; p = p.getParent())
            if (p instanceof BeanElem)
                return (BeanElem) p;
        return null;
    }

    /** The property must be a field of the bean's class, when that class is known. */
    public void validate(List errors) {
        super.validate(errors);
        String name = getBeanPropertyName();
        BeanElem bean = getEnclosingBean();
        DataType dt = bean == null ? null : bean.getDataType();
        if (name != null && dt != null && dt.getField(name) == null)
            errors.add(createErrorMessage("Property " + name + " not found in " + bean.getBeanClassName(), ElementMessage.WANNABE_ERROR));
    }
}
