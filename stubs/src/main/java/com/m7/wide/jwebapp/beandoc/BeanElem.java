package com.m7.wide.jwebapp.beandoc;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.ElementMessage;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.webapp.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host IDE's BeanElem: a tag that stands for a Java bean class, with property tags
 * (BeanPropertyElem) inside it.
 */
public abstract class BeanElem extends TagElem {
    public BeanElem(Document doc) {
        super(doc);
    }

    public abstract String getBeanClassName();

    /** The bean class's type in the web app, or null if unnamed or not found. */
    public DataType getDataType() {
        String name = getBeanClassName();
        return name == null ? null : getDocument().getWebApp().getDataType(name, null);
    }

    /** The property tags whose enclosing bean is this one, in document order. */
    public List getBeanProperties() {
        List props = new ArrayList();
        for (BeanPropertyElem p : ElementIteratorUtil.getTags(BeanPropertyElem.class, this))
            if (p.getEnclosingBean() == this)
                props.add(p);
        return props;
    }

    public BeanPropertyElem getBeanProperty(String name) {
        for (Object p : getBeanProperties())
            if (name.equals(((BeanPropertyElem) p).getBeanPropertyName()))
                return (BeanPropertyElem) p;
        return null;
    }

    /** The named class must be a type of the web app. */
    public void validate(List errors) {
        super.validate(errors);
        String name = getBeanClassName();
        if (name != null && getDataType() == null)
            errors.add(createErrorMessage("Class " + name + " not found", ElementMessage.WANNABE_ERROR));
    }
}
