package com.m7.wide.mldoc;

import com.m7.wide.mldoc.xml.TagPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host IDE's ElementIteratorUtil.
 */
public class ElementIteratorUtil {
    /** The tags of the class at or under root (none for a null root). */
    public static <T> List<T> getTags(Class<T> cls, TagElem root) {
        return getTags(null, null, root, cls);
    }

    /**
     * The tags at or under root that are of the class and, when given, have the tag name and
     * carry the attribute attrName.
     */
    public static <T> List<T> getTags(String tagName, String attrName, TagElem root, Class<T> cls) {
        List<T> tags = new ArrayList<>();
        if (root == null)
            return tags;
        for (ElementIterator it = new ElementIterator(root); it.hasNext();) {
            DocumentElement e = it.next();
            if (e instanceof TagElem && cls.isInstance(e)
                    && (tagName == null || tagName.equals(((TagElem) e).getTagName()))
                    && (attrName == null || ((TagElem) e).getAttributeValue(attrName) != null))
                tags.add(cls.cast(e));
        }
        return tags;
    }

    /** The first tag of the document at the (absolute) path. */
    public static TagElem getFirstTag(TagPath path, Document doc) {
        for (ElementIterator it = new ElementIterator(doc); it.hasNext();) {
            DocumentElement e = it.next();
            if (e instanceof TagElem && path.equals(new TagPath((TagElem) e)))
                return (TagElem) e;
        }
        return null;
    }
}
