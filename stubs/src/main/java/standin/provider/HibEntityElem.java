package standin.provider;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.TagPath;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.EntityPropertyElem;

/**
 * An entity of the sample provider: &lt;class name="Order" table="ORDERS" schema="..."&gt;. The access
 * mode is the document's default-access ("field", else property access).
 */
public class HibEntityElem extends EntityElem {
    public HibEntityElem(Document doc) {
        super(doc);
    }

    public boolean isPropertyAccess() {
        return !"field".equals(((HibMappingDoc) getDocument()).rootAttr("default-access"));
    }

    public void setPropertyAccess(boolean b) {
        getDocument().getContentRootTag().setAttributeValue("default-access", b ? null : new AttributeValue("field"));
    }

    public String getClassAttrName() {
        return "name";
    }

    public String getTableAttrName() {
        return "table";
    }

    public String getSchemaAttrName() {
        return "schema";
    }

    /** The id tag. */
    public EntityPropertyElem getPkProperty() {
        for (Object p : getBeanProperties())
            if ("id".equals(((TagElem) p).getTagName()))
                return (EntityPropertyElem) p;
        return null;
    }

    public TagPath getQueryTagPath() {
        return new TagPath(HibMappingDoc.ROOT, "query");
    }
}
