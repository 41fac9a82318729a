package com.m7.wide.mldoc;

import com.m7.util.UrlUtil;
import com.m7.wide.Marker;
import com.m7.wide.project.artifact.LocatedArtifact;
import com.m7.wide.project.artifact.collectors.IArtifactCollectionMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host IDE's TagElem: a markup tag with attributes and child elements. Reads come
 * from the element; writes on an attached tag edit the document text, which re-syncs all offsets.
 * The document class picks the TagElem subclass for each tag (Document.createTagElem).
 */
public class TagElem extends DocumentElement {
    String mName;
    List<TagAttribute> mAttrs = new ArrayList<>();
    List<DocumentElement> mChildren = new ArrayList<>();
    int mTotal;  // start tag, content and end tag
    int mEndLen; // 0 for an empty tag <a/>

    public TagElem(Document doc) {
        super(doc, TAG);
    }

    public String getTagName() {
        return mName;
    }

    public List<TagAttribute> getAttributes() {
        return new ArrayList<>(mAttrs);
    }

    /** @return the value, or null if the attribute is absent */
    public AttributeValue getAttributeValue(String name) {
        TagAttribute ta = findAttr(name);
        return ta == null ? null : ta.getValue();
    }

    /** Sets, adds or (for a null value) removes an attribute. */
    public void setAttributeValue(String name, AttributeValue value) {
        edit(() -> setAttr(name, value));
    }

    /** Runs a change of the element; the document's listeners hear of it once the elements are in step. */
    private void edit(Runnable change) {
        Document doc = mDocument;
        if (doc != null)
            doc.beginEdit();
        try {
            change.run();
        } finally {
            if (doc != null)
                doc.endEdit();
        }
    }

    private void setAttr(String name, AttributeValue value) {
        TagAttribute ta = findAttr(name);
        String s = value == null ? null : value.getString();
        if (!mAttached) {
            if (s == null)
                mAttrs.remove(ta);
            else if (ta != null)
                ta.mValue = value;
            else
                mAttrs.add(new TagAttribute(name, value));
            return;
        }
        if (ta == null ? s == null : s != null && s.equals(ta.getValue().getString()))
            return;
        String text = mDocument.mText.toString();
        if (ta == null) {
            int at = mAttrs.isEmpty() ? mOffset + 1 + mName.length() : mOffset + mAttrs.get(mAttrs.size() - 1).mValEnd + 1;
            mDocument.replace(at, 0, " " + name + "=\"" + TagAttribute.escape(s, '"') + "\"", this);
        } else if (s == null) {
            int from = mOffset + ta.mNameOff;
            while (Character.isWhitespace(text.charAt(from - 1)))
                from--;
            mDocument.replace(from, mOffset + ta.mValEnd + 1 - from, "", this);
        } else {
            mDocument.replace(mOffset + ta.mValOff, ta.mValEnd - ta.mValOff, TagAttribute.escape(s, ta.mQuote), this);
        }
        rescan(mDocument.mText.toString());
    }

    /** The tag's text content, unescaped (a CDATA section as is) and trimmed; "" when there is none. */
    public String getBodyText() {
        StringBuilder sb = new StringBuilder();
        for (DocumentElement c : mChildren) {
            String s = c.mType == TEXT ? c.text() : "";
            sb.append(s.startsWith("<![CDATA[") ? s.substring(9, s.length() - 3) : TagAttribute.unescape(s));
        }
        return sb.toString().trim();
    }

    /** Replaces the tag's content by the text (escaped); null or "" leaves it empty. */
    public void setBodyText(String s) {
        edit(() -> setBody(s));
    }

    private void setBody(String s) {
        String esc = s == null ? "" : TagAttribute.escape(s, '\0');
        for (DocumentElement c : mChildren)
            c.detach();
        mChildren.clear();
        int at = mOffset + mLength;
        if (mAttached && mEndLen == 0 && !esc.isEmpty()) {
            // <a/> becomes <a>text</a>
            at -= 2;
            mDocument.replace(at, 2, ">" + esc + "</" + mName + ">", this);
            mLength = at + 1 - mOffset;
            mEndLen = mName.length() + 3;
            at++;
        } else if (mAttached && mEndLen > 0) {
            mDocument.replace(at, mTotal - mLength - mEndLen, esc, this);
        }
        if (esc.isEmpty())
            return;
        DocumentElement t = new DocumentElement(mDocument, TEXT);
        t.mText = esc;
        t.mParent = this;
        t.mOffset = at;
        t.mLength = esc.length();
        t.mAttached = mAttached;
        mChildren.add(t);
    }

    public int getChildrenCount() {
        return mChildren.size();
    }

    public DocumentElement getChild(int i) {
        return mChildren.get(i);
    }

    public TagElem appendChild(DocFragmentElem fragment) {
        return insertChildBefore(fragment, null);
    }

    /**
     * Inserts the fragment's elements before ref (at the end if ref is null); attached elements
     * are copied. On an attached tag the text is inserted, indented, into the document.
     * @return the first tag inserted
     */
    public TagElem insertChildBefore(DocFragmentElem fragment, DocumentElement ref) {
        TagElem[] first = {null};
        edit(() -> {
            for (DocumentElement e : fragment.mElements) {
                e = insertChild(e, ref);
                if (first[0] == null && e instanceof TagElem)
                    first[0] = (TagElem) e;
            }
        });
        return first[0];
    }

    private DocumentElement insertChild(DocumentElement e, DocumentElement ref) {
        if (e.mAttached)
            e = e.clone();
        int idx = ref == null ? mChildren.size() : mChildren.indexOf(ref);
        if (idx < 0)
            throw new IllegalArgumentException(ref + " is not a child of " + this);
        e.mParent = this;
        if (mAttached) {
            String text = mDocument.mText.toString();
            String indent = Document.lineIndent(text, mOffset);
            StringBuilder sb = new StringBuilder();
            int at;
            if (ref != null) {
                at = ref.mOffset;
                String ci = Document.lineIndent(text, at);
                e.write(sb, ci);
                sb.append('\n').append(ci);
                mDocument.replace(at, 0, sb.toString(), this);
            } else if (mEndLen == 0) {
                // <a/> becomes <a>...</a>
                at = mOffset + mLength - 2;
                sb.append(">\n").append(indent).append("    ");
                e.write(sb, indent + "    ");
                sb.append('\n').append(indent).append("</").append(mName).append('>');
                mDocument.replace(at, 2, sb.toString(), this);
                mLength = at + 1 - mOffset;
                mEndLen = mName.length() + 3;
                mTotal = at + sb.length() - mOffset;
            } else {
                int endTag = mOffset + mTotal - mEndLen;
                at = endTag;
                int min = mChildren.isEmpty() ? mOffset + mLength : last().mOffset + last().totalLength();
                while (at > min && Character.isWhitespace(text.charAt(at - 1)))
                    at--;
                sb.append('\n').append(indent).append("    ");
                e.write(sb, indent + "    ");
                if (at == endTag)
                    sb.append('\n').append(indent);
                mDocument.replace(at, 0, sb.toString(), this);
            }
            e.attach(mDocument, at, mDocument.mText.toString());
        } else {
            e.mDocument = mDocument;
        }
        mChildren.add(idx, e);
        return e;
    }

    private DocumentElement last() {
        return mChildren.get(mChildren.size() - 1);
    }

    /** A detached copy; with deep false, without children. */
    public TagElem clone(boolean deep) {
        TagElem t = (TagElem) super.clone();
        t.mAttrs = new ArrayList<>();
        for (TagAttribute ta : mAttrs)
            t.mAttrs.add(new TagAttribute(ta.getName(), ta.getValue()));
        t.mChildren = new ArrayList<>();
        if (deep) {
            for (DocumentElement c : mChildren) {
                DocumentElement cc = c.clone();
                cc.mParent = t;
                t.mChildren.add(cc);
            }
        }
        return t;
    }

    public TagElem clone() {
        return clone(true);
    }

    /** The whole element: start tag, content and end tag. */
    public Range getRange() {
        return new Range(mOffset, mTotal);
    }

    public Marker getMarker() {
        return new Marker(UrlUtil.getUrlFile(mDocument.getDocumentUrl()), mOffset);
    }

    /** The tag's definition: its tag name. */
    public String getTagDefinition() {
        return mName;
    }

    /** Adds an ElementMessage for each problem found; the base tag has none. */
    public void validate(List errors) {
    }

    public ElementMessage createErrorMessage(String message, int severity) {
        return new ElementMessage(this, message, severity);
    }

    /** Hook run by DocumentCollector for every tag of a document being collected. */
    public void collectArtifacts(IArtifactCollectionMgr mgr) {
    }

    /** Locates owner at the value of the named attribute, when that attribute is present. */
    protected void collectArtifacts(LocatedArtifact owner, String attrName, IArtifactCollectionMgr mgr) {
        TagAttribute ta = findAttr(attrName);
        if (ta != null && mAttached)
            owner.setLocation(mOffset + ta.mValOff, ta.mValEnd - ta.mValOff);
    }

    /** Called after every change of the document text; subclasses drop what they cached. */
    protected void invalidateCache(boolean invalidateAttrValuesCache) {
    }

    TagAttribute findAttr(String name) {
        for (TagAttribute ta : mAttrs)
            if (ta.getName().equals(name))
                return ta;
        return null;
    }

    /** Re-reads name and attributes from the start tag in the text. */
    void rescan(String text) {
        try {
            scanStartTag(text, mOffset);
        } catch (DocumentException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The end of the tag name of the start tag at s. */
    static int nameEnd(String t, int s) {
        int i = s + 1;
        while (i < t.length() && "> \t\r\n/".indexOf(t.charAt(i)) < 0)
            i++;
        return i;
    }

    /** Reads the start tag at s; returns the offset just past it. */
    int scanStartTag(String t, int s) throws DocumentException {
        int n = t.length(), i = nameEnd(t, s);
        mName = t.substring(s + 1, i);
        List<TagAttribute> attrs = new ArrayList<>();
        while (true) {
            while (i < n && Character.isWhitespace(t.charAt(i)))
                i++;
            if (i >= n)
                throw new DocumentException("Unterminated tag <" + mName + " at " + s);
            char c = t.charAt(i);
            if (c == '>' || c == '/' && i + 1 < n && t.charAt(i + 1) == '>') {
                mAttrs = attrs;
                return i + (c == '>' ? 1 : 2);
            }
            int ns = i;
            while (i < n && "= \t\r\n/>".indexOf(t.charAt(i)) < 0)
                i++;
            String name = t.substring(ns, i);
            while (i < n && Character.isWhitespace(t.charAt(i)))
                i++;
            if (name.isEmpty() || i >= n || t.charAt(i) != '=')
                throw new DocumentException("Bad attribute in tag <" + mName + " at " + ns);
            i++;
            while (i < n && Character.isWhitespace(t.charAt(i)))
                i++;
            char q = i < n ? t.charAt(i) : 0;
            int ve = q == '"' || q == '\'' ? t.indexOf(q, i + 1) : -1;
            if (ve < 0)
                throw new DocumentException("Bad value of attribute " + name + " at " + i);
            TagAttribute ta = new TagAttribute(name, new AttributeValue(TagAttribute.unescape(t.substring(i + 1, ve))));
            ta.mNameOff = ns - s;
            ta.mValOff = i + 1 - s;
            ta.mValEnd = ve - s;
            ta.mQuote = q;
            attrs.add(ta);
            i = ve + 1;
        }
    }

    int totalLength() {
        return mTotal;
    }

    String text() {
        if (mAttached)
            return mDocument.mText.substring(mOffset, mOffset + mTotal);
        StringBuilder sb = new StringBuilder();
        clone().write(sb, "");
        return sb.toString();
    }

    void write(StringBuilder sb, String indent) {
        mOffset = sb.length();
        sb.append('<').append(mName);
        for (TagAttribute ta : mAttrs)
            sb.append(' ').append(ta.getName()).append("=\"").append(TagAttribute.escape(ta.getValue().getString(), '"')).append('"');
        if (mChildren.isEmpty()) {
            sb.append("/>");
            mLength = sb.length() - mOffset;
            mEndLen = 0;
        } else {
            sb.append('>');
            mLength = sb.length() - mOffset;
            boolean tags = false;
            for (DocumentElement c : mChildren)
                tags |= c.mType != TEXT;
            for (DocumentElement c : mChildren) {
                if (tags)
                    sb.append('\n').append(indent).append("    ");
                c.write(sb, indent + "    ");
            }
            if (tags)
                sb.append('\n').append(indent);
            int et = sb.length();
            sb.append("</").append(mName).append('>');
            mEndLen = sb.length() - et;
        }
        mTotal = sb.length() - mOffset;
    }

    void attach(Document doc, int base, String docText) {
        super.attach(doc, base, docText);
        rescan(docText);
        for (DocumentElement c : mChildren) {
            c.mParent = this;
            c.attach(doc, base, docText);
        }
    }

    void detach() {
        super.detach();
        for (DocumentElement c : mChildren)
            c.detach();
    }

    /** Removes the tag, its content and the blank start of its line. */
    void delete() {
        edit(this::remove);
    }

    private void remove() {
        List<DocumentElement> sibs = siblings();
        int idx = sibs.indexOf(this);
        if (!mAttached) {
            if (idx >= 0)
                sibs.remove(idx);
            return;
        }
        String t = mDocument.mText.toString();
        int s = mOffset, i = s;
        while (i > 0 && (t.charAt(i - 1) == ' ' || t.charAt(i - 1) == '\t'))
            i--;
        if (i > 0 && t.charAt(i - 1) == '\n')
            s = i > 1 && t.charAt(i - 2) == '\r' ? i - 2 : i - 1;
        int min = idx > 0 ? sibs.get(idx - 1).mOffset + sibs.get(idx - 1).totalLength() : mParent != null ? mParent.mOffset + mParent.mLength : 0;
        s = Math.max(s, min);
        sibs.remove(idx);
        detach();
        mDocument.replace(s, mOffset + mTotal - s, "", mParent);
    }

    void shift(int off, int len, int delta) {
        int total = mOffset + mTotal;
        super.shift(off, len, delta);
        mTotal = endPos(total, off, len, delta) - mOffset;
    }

    public String toString() {
        return "<" + mName + ">@" + mOffset;
    }
}
