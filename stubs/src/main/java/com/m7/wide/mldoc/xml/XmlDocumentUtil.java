package com.m7.wide.mldoc.xml;

import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagElem;

/**
 * Stand-in for the host IDE's XmlDocumentUtil.
 */
public class XmlDocumentUtil {
    /** Inserts tag under parent before the element (at the end if null); returns the inserted tag. */
    public static TagElem insertTag(TagElem tag, TagElem parent, DocumentElement before) {
        return parent.insertChildBefore(new DocFragmentElem(tag), before);
    }

    /** Returns the first tag inserted. */
    public static TagElem insertTagFragment(DocFragmentElem fragment, TagElem parent, DocumentElement before) {
        return parent.insertChildBefore(fragment, before);
    }
}
