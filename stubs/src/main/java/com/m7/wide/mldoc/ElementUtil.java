package com.m7.wide.mldoc;

/**
 * Stand-in for the host IDE's ElementUtil.
 */
public class ElementUtil {
    /** Start tag, content and end tag. */
    public static int getTotalElemLen(DocumentElement elem) {
        return elem.totalLength();
    }

    /** @return true if tag is an ancestor of elem */
    public static boolean isParent(TagElem tag, DocumentElement elem) {
        for (TagElem p = elem == null ? null : elem.getParent(); p != null; p = p.getParent())
            if (p == tag)
                return true;
        return false;
    }

    /** The tag library of an XML element: its document's root tag name. */
    public static String getTagLib(DocumentElement elem) {
        TagElem root = elem.getDocument().getContentRootTag();
        return root == null ? null : root.getTagName();
    }

    /** The literal value, or null when there is none. */
    public static String getFixedAttrValue(DocumentElement elem, AttributeValue value) {
        return value == null ? null : value.getString();
    }
}
