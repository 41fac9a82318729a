package com.m7.wide.mldoc;

import com.m7.wide.mldoc.xml.TagPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host IDE's NestedTagAttrUtil: attributes named by a path "child/attr" live on
 * the first child tag of that name (any depth: "a/b/attr"); a plain name is the tag's own.
 */
public class NestedTagAttrUtil {
    public static String getFixedAttrValue(TagElem tag, String attrPath) {
        String[] parts = attrPath.split("/");
        for (int i = 0; tag != null && i < parts.length - 1; i++)
            tag = child(tag, parts[i]);
        return tag == null ? null : ElementUtil.getFixedAttrValue(tag, tag.getAttributeValue(parts[parts.length - 1]));
    }

    /** A missing child tag is created for a non-null value. */
    public static void setAttributeValue(TagElem tag, String attrPath, AttributeValue value) {
        String[] parts = attrPath.split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            TagElem c = child(tag, parts[i]);
            if (c == null) {
                if (value == null)
                    return;
                List<String> names = new ArrayList<>(new TagPath(tag).getTagNames());
                names.add(parts[i]);
                c = tag.getDocument().newTag(new TagPath(names.toArray(new String[0])));
                c = tag.appendChild(new DocFragmentElem(c));
            }
            tag = c;
        }
        tag.setAttributeValue(parts[parts.length - 1], value);
    }

    private static TagElem child(TagElem tag, String name) {
        for (DocumentElement e : tag.mChildren)
            if (e instanceof TagElem && name.equals(((TagElem) e).getTagName()))
                return (TagElem) e;
        return null;
    }
}
