package com.m7.wide.doceditor;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.DocumentUtil;
import com.m7.wide.mldoc.Range;
import com.m7.wide.mldoc.TagElem;

import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for the host IDE's DocEditorUtil.
 */
public class DocEditorUtil {
    /** The innermost tag at the range's start that is an instance of tagClass; null if none. */
    public static TagElem getRangeTag(Document doc, Range range, Class tagClass) {
        return getRangeTag(doc, range, Collections.singleton(tagClass));
    }

    /** The innermost tag at the range's start that is an instance of one of the classes. */
    public static TagElem getRangeTag(Document doc, Range range, Collection tagClasses) {
        DocumentElement e = DocumentUtil.offsetToElement(doc, range.getOffset());
        TagElem tag = e instanceof TagElem ? (TagElem) e : e == null ? null : e.getParent();
        for (; tag != null; tag = tag.getParent())
            if (isInstance(tag, tagClasses))
                return tag;
        return null;
    }

    /** The nearest ancestor of tag that is an instance of tagClass; null if none. */
    public static TagElem getTagParent(TagElem tag, Class tagClass) {
        for (TagElem p = tag.getParent(); p != null; p = p.getParent())
            if (tagClass.isInstance(p))
                return p;
        return null;
    }

    private static boolean isInstance(TagElem tag, Collection classes) {
        for (Object c : classes)
            if (((Class) c).isInstance(tag))
                return true;
        return false;
    }
}
