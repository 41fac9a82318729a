package standin.provider;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.orm.artifacts.EntityArtifactUtil;
import com.m7.wide.orm.mapping.EntityRefPropertyElem;
import com.m7.wide.orm.mapping.MappingDoc;
import com.m7.wide.project.artifact.collectors.IArtifactCollectionMgr;

import java.util.List;

/**
 * An entity reference of the sample provider: many-to-one or one-to-one (class attribute), or a
 * set/bag whose one-to-many or many-to-many child names the class. Its referenced entity is
 * collected as a reference of the enclosing entity and must be one of the project's entities.
 */
public class HibRefPropertyElem extends EntityRefPropertyElem {
    public HibRefPropertyElem(Document doc) {
        super(doc);
    }

    public boolean isManyToOne() {
        return "many-to-one".equals(getTagName());
    }

    public boolean isOneToOne() {
        return "one-to-one".equals(getTagName());
    }

    public boolean isOneToMany() {
        return hasChild("one-to-many");
    }

    public boolean isManyToMany() {
        return hasChild("many-to-many");
    }

    private boolean hasChild(String name) {
        for (int i = 0; i < getChildrenCount(); i++)
            if (getChild(i) instanceof TagElem && name.equals(((TagElem) getChild(i)).getTagName()))
                return true;
        return false;
    }

    /** The attribute holding the class: own for x-to-one, on the child tag for a collection. */
    private String classAttr() {
        if (isManyToOne() || isOneToOne())
            return "class";
        return (isManyToMany() ? "many-to-many" : "one-to-many") + "/class";
    }

    public String getRefEntityClassName() {
        return ((MappingDoc) getDocument()).qualifyClassName(NestedTagAttrUtil.getFixedAttrValue(this, classAttr()));
    }

    public void setRefEntityClassName(String className) {
        className = ((MappingDoc) getDocument()).simplifyClassName(className);
        NestedTagAttrUtil.setAttributeValue(this, classAttr(), className == null ? null : new AttributeValue(className));
    }

    public void collectArtifacts(IArtifactCollectionMgr mgr) {
        super.collectArtifacts(mgr);
        EntityArtifactUtil.collectEntityRef(getRefEntityClassName(), getRange(), mgr);
    }

    public void validate(List errors) {
        super.validate(errors);
        EntityArtifactUtil.validateEntityRef(this, getRefEntityClassName(), errors);
    }
}
