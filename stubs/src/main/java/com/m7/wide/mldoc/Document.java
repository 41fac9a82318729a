package com.m7.wide.mldoc;

import com.m7.wide.mldoc.xml.TagPath;
import com.m7.wide.webapp.WebApp;

import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * Stand-in for the host IDE's Document: the text of a markup (XML) file with its URL and web app,
 * parsed by a small scanner into elements that know their offsets. Every change of the text counts
 * in the modif count and is reported to the DocumentListeners (and as an undoable edit).
 */
public class Document {
    private final DocumentMetaData mMetaData;
    private final WebApp mWebApp;
    final StringBuilder mText = new StringBuilder();
    final List<DocumentElement> mElements = new ArrayList<>();
    private int mModifCount;
    private boolean mReadOnly;
    private boolean mUndoing;
    private int mEditDepth;
    private final List<Runnable> mPending = new ArrayList<>();
    private final List<DocumentListener> mListeners = new ArrayList<>();
    private final List<UndoableEditListener> mUndoListeners = new ArrayList<>();

    public Document(DocumentMetaData metaData, WebApp webApp) {
        mMetaData = metaData;
        mWebApp = webApp;
    }

    public URL getDocumentUrl() {
        return mMetaData.getUrl();
    }

    public WebApp getWebApp() {
        return mWebApp;
    }

    public String getText() {
        return mText.toString();
    }

    /** Replaces the whole text; elements are parsed anew (none if the text does not parse). */
    public void setText(String text) {
        checkWritable();
        String before = getText();
        for (DocumentElement e : mElements)
            e.detach();
        mText.setLength(0);
        mText.append(text);
        try {
            parse();
        } catch (DocumentException e) {
            mElements.clear();
        }
        changed(0, before.length(), text.length(), before);
    }

    public int getModifCount() {
        return mModifCount;
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
    }

    /** True once the document was changed since it was loaded. */
    public boolean isEditingMode() {
        return mModifCount > 0;
    }

    /** The first (root) tag. */
    public TagElem getContentRootTag() {
        for (DocumentElement e : mElements)
            if (e instanceof TagElem)
                return (TagElem) e;
        return null;
    }

    /** @return the ElementMessages that the document's tags report */
    public List validate() {
        List errors = new ArrayList();
        for (ElementIterator it = new ElementIterator(this); it.hasNext();) {
            DocumentElement e = it.next();
            if (e instanceof TagElem)
                ((TagElem) e).validate(errors);
        }
        return errors;
    }

    public synchronized void addDocumentListener(DocumentListener l) {
        mListeners.add(l);
    }

    public synchronized void removeDocumentListener(DocumentListener l) {
        mListeners.remove(l);
    }

    public synchronized DocumentListener[] getDocumentListeners() {
        return mListeners.toArray(new DocumentListener[0]);
    }

    public synchronized void addUndoableEditListener(UndoableEditListener l) {
        mUndoListeners.add(l);
    }

    public synchronized void removeUndoableEditListener(UndoableEditListener l) {
        mUndoListeners.remove(l);
    }

    public synchronized UndoableEditListener[] getUndoableEditListeners() {
        return mUndoListeners.toArray(new UndoableEditListener[0]);
    }

    /** Picks the element class for a tag; subclasses return their own by path or tag name. */
    protected TagElem createTagElem(TagPath path) {
        return new TagElem(this);
    }

    /** A new detached tag of the class this document picks for path. */
    public TagElem newTag(TagPath path) {
        TagElem t = createTagElem(path);
        t.mName = path.getTagName();
        return t;
    }

    /** Sets the loaded text; unlike setText it is no modification. */
    void load(String text) throws DocumentException {
        mText.setLength(0);
        mText.append(modelText(text));
        parse();
    }

    /** The model text of the file's text: itself, unless the document is derived from another kind of source. */
    protected String modelText(String fileText) throws DocumentException {
        return fileText;
    }

    /** Replaces [off, off + len) of the text with s and re-syncs the elements' offsets. */
    void replace(int off, int len, String s, TagElem changed) {
        checkWritable();
        String before = mUndoListeners.isEmpty() ? null : getText();
        mText.replace(off, off + len, s);
        int delta = s.length() - len;
        for (ElementIterator it = new ElementIterator(this); it.hasNext();) {
            DocumentElement e = it.next();
            e.shift(off, len, delta);
            if (e instanceof TagElem)
                ((TagElem) e).invalidateCache(e == changed);
        }
        int inserted = s.length();
        if (mEditDepth > 0)
            mPending.add(() -> changed(off, len, inserted, before));
        else
            changed(off, len, inserted, before);
    }

    /** Element edits run between these; the listeners hear of the changes at the outermost end. */
    void beginEdit() {
        mEditDepth++;
    }

    void endEdit() {
        if (--mEditDepth > 0)
            return;
        List<Runnable> pending = new ArrayList<>(mPending);
        mPending.clear();
        pending.forEach(Runnable::run);
    }

    private void checkWritable() {
        if (mReadOnly)
            throw new IllegalStateException("Read-only document: " + getDocumentUrl());
    }

    private void changed(int off, int removed, int inserted, String before) {
        mModifCount++;
        for (DocumentListener l : getDocumentListeners())
            l.documentChanged(this, off, removed, inserted);
        if (before != null && !mUndoing) {
            UndoableEditEvent ev = new UndoableEditEvent(this, new TextEdit(before, getText()));
            for (UndoableEditListener l : getUndoableEditListeners())
                l.undoableEditHappened(ev);
        }
    }

    /** An edit undone and redone by setting the whole text. */
    private class TextEdit extends AbstractUndoableEdit {
        private final String mBefore, mAfter;

        TextEdit(String before, String after) {
            mBefore = before;
            mAfter = after;
        }

        public void undo() {
            super.undo();
            restore(mBefore);
        }

        public void redo() {
            super.redo();
            restore(mAfter);
        }

        private void restore(String text) {
            mUndoing = true;
            try {
                setText(text);
            } finally {
                mUndoing = false;
            }
        }
    }

    static String lineIndent(String t, int pos) {
        int s = t.lastIndexOf('\n', pos - 1) + 1, e = s;
        while (e < pos && (t.charAt(e) == ' ' || t.charAt(e) == '\t'))
            e++;
        return t.substring(s, e);
    }

    /** The scanner: tags, text, comments, CDATA and declarations, keeping offsets. */
    private void parse() throws DocumentException {
        mElements.clear();
        String t = mText.toString();
        int n = t.length(), i = 0;
        Deque<TagElem> stack = new ArrayDeque<>();
        List<String> names = new ArrayList<>();
        while (i < n) {
            int lt = t.indexOf('<', i), end = lt < 0 ? n : lt, type;
            if (end > i) {
                if (!t.substring(i, end).isBlank())
                    add(new DocumentElement(this, DocumentElement.TEXT), i, end, stack);
                i = end;
                continue;
            }
            if (t.startsWith("<!--", i)) {
                end = find(t, "-->", i);
                type = DocumentElement.COMMENT;
            } else if (t.startsWith("<![CDATA[", i)) {
                end = find(t, "]]>", i);
                type = DocumentElement.TEXT;
            } else if (t.startsWith("<?", i)) {
                end = find(t, "?>", i);
                type = DocumentElement.DECL;
            } else if (t.startsWith("<!", i)) {
                int depth = 0;
                for (end = i; end < n && (t.charAt(end) != '>' || depth > 0); end++)
                    depth += t.charAt(end) == '[' ? 1 : t.charAt(end) == ']' ? -1 : 0;
                if (end++ >= n)
                    throw new DocumentException("Unterminated declaration at " + i);
                type = DocumentElement.DECL;
            } else if (t.startsWith("</", i)) {
                end = find(t, ">", i);
                String name = t.substring(i + 2, end - 1).trim();
                TagElem top = stack.poll();
                if (top == null || !name.equals(top.mName))
                    throw new DocumentException("Unexpected </" + name + "> at " + i);
                top.mEndLen = end - i;
                top.mTotal = end - top.mOffset;
                names.remove(names.size() - 1);
                i = end;
                continue;
            } else {
                names.add(t.substring(i + 1, TagElem.nameEnd(t, i)));
                TagElem tag = newTag(new TagPath(names.toArray(new String[0])));
                end = tag.scanStartTag(t, i);
                add(tag, i, end, stack);
                if (t.charAt(end - 2) == '/') {
                    tag.mTotal = tag.mLength;
                    names.remove(names.size() - 1);
                } else {
                    stack.push(tag);
                }
                i = end;
                continue;
            }
            add(new DocumentElement(this, type), i, end, stack);
            i = end;
        }
        if (!stack.isEmpty())
            throw new DocumentException("Unclosed tag <" + stack.peek().mName + "> at " + stack.peek().mOffset);
    }

    private void add(DocumentElement e, int start, int end, Deque<TagElem> stack) {
        e.mOffset = start;
        e.mLength = end - start;
        e.mAttached = true;
        e.mParent = stack.peek();
        e.siblings().add(e);
    }

    private static int find(String t, String s, int from) throws DocumentException {
        int i = t.indexOf(s, from);
        if (i < 0)
            throw new DocumentException("Missing " + s + " after " + from);
        return i + s.length();
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + getDocumentUrl() + "]";
    }
}
