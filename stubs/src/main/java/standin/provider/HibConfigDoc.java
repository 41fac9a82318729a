package standin.provider;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocModifierUtil;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.TagPath;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;
import com.m7.wide.orm.config.ORMConfigDoc;
import com.m7.wide.webapp.WebApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The sample provider's config document: hibernate-configuration/session-factory holding
 * &lt;property name="..."&gt;value&lt;/property&gt; and &lt;mapping resource="..."/&gt; or class="...".
 */
public class HibConfigDoc extends ORMConfigDoc {
    private static final String ROOT = "hibernate-configuration", FACTORY = "session-factory";

    public HibConfigDoc(DocumentMetaData metadata, WebApp webApp) {
        super(metadata, webApp);
    }

    protected TagElem createTagElem(TagPath path) {
        if (path.equals(new TagPath(ROOT, FACTORY, "property")))
            return new HibConfigPropElem(this);
        return super.createTagElem(path);
    }

    private HibConfigPropElem getProperty(String name) {
        for (HibConfigPropElem p : ElementIteratorUtil.getTags(HibConfigPropElem.class, getContentRootTag()))
            if (name.equals(p.getName()))
                return p;
        return null;
    }

    public String getORMPropertyValue(String name) {
        HibConfigPropElem p = getProperty(name);
        return p == null ? null : p.getValue();
    }

    /** A null value removes the property; a new one goes before the mapping entries. */
    public void setORMPropertyValue(String name, String value) {
        HibConfigPropElem p = getProperty(name);
        if (p == null && value != null) {
            p = (HibConfigPropElem) newTag(new TagPath(ROOT, FACTORY, "property"));
            p.setName(name);
            p.setValue(value);
            List<TagElem> mappings = mappingTags(null);
            XmlDocumentUtil.insertTag(p, factory(), mappings.isEmpty() ? null : (DocumentElement) mappings.get(0));
        } else if (p != null && value == null) {
            DocModifierUtil.deleteEntireTag(p);
        } else if (p != null) {
            p.setValue(value);
        }
    }

    /** The values of the attribute (resource or class) of the mapping entries. */
    public List<String> getMappings(String attr) {
        List<String> values = new ArrayList<>();
        for (TagElem m : mappingTags(attr))
            values.add(m.getAttributeValue(attr).getString());
        return values;
    }

    /** Adds the entries not there yet, or deletes those there; true if one changed. */
    boolean editMappings(String attr, List values, boolean add) {
        boolean changed = false;
        for (Object v : values) {
            TagElem found = null;
            for (TagElem m : mappingTags(attr))
                if (v.equals(m.getAttributeValue(attr).getString()))
                    found = m;
            if (add && found == null) {
                TagElem m = newTag(new TagPath(ROOT, FACTORY, "mapping"));
                m.setAttributeValue(attr, new AttributeValue((String) v));
                XmlDocumentUtil.insertTag(m, factory(), null);
            } else if (!add && found != null) {
                DocModifierUtil.deleteEntireTag(found);
            } else {
                continue;
            }
            changed = true;
        }
        return changed;
    }

    private List<TagElem> mappingTags(String attr) {
        return ElementIteratorUtil.getTags("mapping", attr, getContentRootTag(), TagElem.class);
    }

    private TagElem factory() {
        return ElementIteratorUtil.getFirstTag(new TagPath(ROOT, FACTORY), this);
    }
}
