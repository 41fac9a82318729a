package com.m7.wide.tagedit;

import com.m7.wide.jstudio.util.OkDialog;
import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagElem;

import javax.swing.JComponent;

/**
 * Stand-in for the host IDE's TagEditor: edits a detached tag (new or a copy) in a modal dialog.
 */
public abstract class TagEditor {
    private final DocumentElement mElement;
    private final TagEditInfo mEditInfo;

    protected TagEditor(DocumentElement elem, TagEditInfo editInfo) {
        mElement = elem;
        mEditInfo = editInfo;
    }

    /** The editing panel; edits go to the tag as they are made. */
    protected abstract JComponent createContent();

    public DocumentElement getElement() {
        return mElement;
    }

    public TagEditInfo getEditInfo() {
        return mEditInfo;
    }

    /** Shows the editor; on OK the edited tag as a fragment to insert, on cancel null. */
    public DocFragmentElem getInsertFragment() {
        OkDialog dlg = new OkDialog("<" + ((TagElem) mElement).getTagName() + ">");
        dlg.addCenter(createContent());
        dlg.pack();
        dlg.setVisible(true);
        return dlg.isCancelled() ? null : new DocFragmentElem(mElement);
    }
}
