package com.m7.wide.doceditor;

import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.DocModifierUtil;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.TagPath;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;
import com.m7.wide.tagedit.TagEditorFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Stand-in for the host IDE's XmlTagCommander: tag commands (edit, add, delete) on the tag selected
 * in a doc editor, each edit going through the tag editor.
 */
public class XmlTagCommander {
    private final DocEditor mEditor;

    public XmlTagCommander(DocEditor editor) {
        mEditor = editor;
    }

    /** The commands for the selected tag (at path); with separator, a separator goes first. */
    public void addMenuItems(TagPath path, boolean separator, JPopupMenu menu) {
        if (separator)
            menu.addSeparator();
        menu.add(new AbstractAction("Edit <" + path.getTagName() + ">...") {
            public void actionPerformed(ActionEvent e) {
                TagElem tag = getSelectedTag();
                if (tag == null || tag.getParent() == null)
                    return;
                DocFragmentElem fragment = TagEditorFactory.createTagEditor(tag.clone()).getInsertFragment();
                if (fragment == null)
                    return;
                TagElem newTag = tag.getParent().insertChildBefore(fragment, tag);
                DocModifierUtil.deleteEntireTag(tag);
                select(newTag);
            }
        });
    }

    /** A command that adds a new tag at path, under the first tag at its parent path. */
    public void addMenuItem(TagPath path, JPopupMenu menu) {
        menu.add(new AbstractAction("Add <" + path.getTagName() + ">...") {
            public void actionPerformed(ActionEvent e) {
                Document doc = mEditor.getDocument();
                TagElem parent = ElementIteratorUtil.getFirstTag(path.getParentPath(), doc);
                if (parent == null)
                    return;
                DocFragmentElem fragment = TagEditorFactory.createTagEditor(doc.newTag(path)).getInsertFragment();
                if (fragment != null)
                    select(XmlDocumentUtil.insertTagFragment(fragment, parent, null));
            }
        });
    }

    /** Deletes the selected tag with its content. */
    public Action createDeleteTagAction() {
        ImageIcon icon = new ImageIcon(ImageCache.getImage(null, "deleteSmall.gif",
                                                           com.m7.swing.resources.ResourceKeys.baseClass()));
        return new AbstractAction("Delete", icon) {
            public void actionPerformed(ActionEvent e) {
                TagElem tag = getSelectedTag();
                if (tag != null)
                    DocModifierUtil.deleteEntireTag(tag);
            }
        };
    }

    private TagElem getSelectedTag() {
        return DocEditorUtil.getRangeTag(mEditor.getDocument(), mEditor.getActivePane().getSelectionRange(),
                                         TagElem.class);
    }

    private void select(TagElem tag) {
        if (tag != null)
            mEditor.getActivePane().setSelectionRange(tag.getRange());
    }
}
