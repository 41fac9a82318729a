package standin.provider;

import com.m7.util.StringUtil;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.orm.mapping.QueryElem;

/**
 * A named query of the sample provider: &lt;query name="..."&gt;query text&lt;/query&gt;.
 */
public class HibQueryElem extends QueryElem {
    public HibQueryElem(Document doc) {
        super(doc);
    }

    public String getQueryName() {
        return ElementUtil.getFixedAttrValue(this, getAttributeValue("name"));
    }

    public void setQueryName(String name) {
        setAttributeValue("name", name == null ? null : new AttributeValue(name));
    }

    public String getQueryString() {
        return StringUtil.nullIfEmpty(getBodyText());
    }

    public void setQueryString(String queryString) {
        setBodyText(queryString);
    }
}
