package com.m7.wide.mldoc;

import java.util.List;

/**
 * Stand-in for the host IDE's DocumentUtil.
 */
public class DocumentUtil {
    /** @return the innermost element whose text holds offset, or null */
    public static DocumentElement offsetToElement(Document doc, int offset) {
        DocumentElement found = null;
        List<DocumentElement> list = doc.mElements;
        while (list != null) {
            List<DocumentElement> next = null;
            for (DocumentElement e : list) {
                if (e.mOffset <= offset && offset < e.mOffset + e.totalLength()) {
                    found = e;
                    next = e instanceof TagElem ? ((TagElem) e).mChildren : null;
                    break;
                }
            }
            list = next;
        }
        return found;
    }
}
