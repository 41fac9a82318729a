package standin.provider;

import com.m7.util.StringUtil;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.orm.config.ConfigPropElem;

/**
 * A config property of the sample provider: &lt;property name="hibernate.x"&gt;value&lt;/property&gt;.
 */
public class HibConfigPropElem extends ConfigPropElem {
    public HibConfigPropElem(Document doc) {
        super(doc);
    }

    public String getName() {
        return ElementUtil.getFixedAttrValue(this, getAttributeValue("name"));
    }

    public void setName(String name) {
        setAttributeValue("name", name == null ? null : new AttributeValue(name));
    }

    public String getValue() {
        return StringUtil.nullIfEmpty(getBodyText());
    }

    public void setValue(String value) {
        setBodyText(value);
    }

    /** The tag definition's "value" attribute is the body text. */
    public AttributeValue getAttributeValue(String name) {
        if (!"value".equals(name))
            return super.getAttributeValue(name);
        String v = getValue();
        return v == null ? null : new AttributeValue(v);
    }

    public void setAttributeValue(String name, AttributeValue value) {
        if ("value".equals(name))
            setValue(value == null ? null : value.getString());
        else
            super.setAttributeValue(name, value);
    }
}
