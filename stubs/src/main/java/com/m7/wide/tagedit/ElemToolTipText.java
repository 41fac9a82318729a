package com.m7.wide.tagedit;

import com.m7.swing.StyledToolTipText;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.mldoc.TagElem;

/**
 * Stand-in for the host IDE's ElemToolTipText: a tag's name and attributes as a tooltip.
 */
public class ElemToolTipText {
    private final TagElem mTag;

    public ElemToolTipText(TagElem tag) {
        mTag = tag;
    }

    public String toString() {
        StyledToolTipText text = new StyledToolTipText();
        text.append("<b>", true);
        text.append("<" + mTag.getTagName() + ">");
        text.append("</b>", true);
        for (TagAttribute ta : mTag.getAttributes()) {
            text.append("<br>", true);
            text.append(ta.getName() + " = " + ta.getValue());
        }
        return text.toString();
    }
}
