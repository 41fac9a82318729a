package com.m7.wide.jstudio.tags;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.assist.ContentAssistantProposal;
import com.m7.wide.tagedit.AttrEditor;
import com.m7.wide.tagedit.TagEditInfo;
import com.m7.wide.tagedit.TagEditor;
import com.m7.wide.tagedit.TagEditorFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Stand-in for the host IDE's DefaultTagEditor: one row per attribute (name, value field or choice
 * list, a "..." button when its editor has a custom editor, "Go" when it is navigable). Ctrl+Space
 * in a field offers the editor's code assist; the tooltip shows the default. A changed value goes
 * to the tag.
 */
public class DefaultTagEditor extends TagEditor {
    private final JPanel mPanel = new JPanel(new GridBagLayout());

    public DefaultTagEditor(DocumentElement elem, TagEditInfo editInfo) {
        super(elem, editInfo);
    }

    protected JComponent createContent() {
        buildPanels();
        return mPanel;
    }

    /** True when the rows depend on the tag's values, so reconstructPanels rebuilds them. */
    protected boolean isPanelTagDependent() {
        return false;
    }

    protected void reconstructPanels() {
        if (!isPanelTagDependent())
            return;
        buildPanels();
        mPanel.revalidate();
        mPanel.repaint();
    }

    /** The editor's value was changed: it is written to the tag. */
    protected void fieldChanged(AttrEditor attrEditor) {
        ((TagElem) getElement()).setAttributeValue(attrEditor.getTagAttribute().getName(), attrEditor.getValue());
    }

    private void buildPanels() {
        mPanel.removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 5, 3, 5);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        for (String name : getEditInfo().getAttrNames()) {
            AttrEditor ae = TagEditorFactory.createAttrEditor((TagElem) getElement(), name);
            String value = ae.getValue() == null ? "" : ae.getValue().getString();
            Collection choices = ae.getEnumeration();
            JComponent field;
            Supplier<String> text;
            if (choices != null) {
                JComboBox combo = new JComboBox(choices.toArray());
                combo.setEditable(true);
                combo.setSelectedItem(value);
                combo.addActionListener(e -> commit(ae, String.valueOf(combo.getSelectedItem())));
                field = combo;
                text = () -> String.valueOf(combo.getSelectedItem());
            } else {
                JTextField tf = new JTextField(value, 24);
                tf.addActionListener(e -> commit(ae, tf.getText()));
                tf.getInputMap().put(KeyStroke.getKeyStroke("ctrl SPACE"), "assist");
                tf.getActionMap().put("assist", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        assist(tf, ae);
                    }
                });
                field = tf;
                text = tf::getText;
            }
            if (ae.getDefaultValue() != null)
                field.setToolTipText("Default: " + ae.getDefaultValue());
            field.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    commit(ae, text.get());
                }
            });
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            mPanel.add(new JLabel(name), c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            mPanel.add(field, c);
            if (ae.hasCustomEditor()) {
                JButton more = new JButton("...");
                more.addActionListener(e -> {
                    AttributeValue av = ae.customEdit();
                    if (av != null)
                        commit(ae, av.getString());
                    showValue(field, ae);
                });
                c.gridx = 2;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                mPanel.add(more, c);
            }
            if (ae.isNavigable()) {
                JButton go = new JButton("Go");
                go.addActionListener(e -> ae.navigateAttr());
                c.gridx = 3;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                mPanel.add(go, c);
            }
            c.gridy++;
        }
    }

    /** The code assist choices (proposals or values) in a popup under the field. */
    private void assist(JTextField tf, AttrEditor ae) {
        Collection items = ae.getCodeAssistEnum();
        if (items == null || items.isEmpty())
            return;
        JPopupMenu menu = new JPopupMenu();
        for (Object o : items) {
            ContentAssistantProposal p = o instanceof ContentAssistantProposal ? (ContentAssistantProposal) o : null;
            String s = p != null ? p.getInsertText() : String.valueOf(o);
            JMenuItem item = menu.add(p != null ? p.getDisplayText() : s);
            if (p != null)
                item.setToolTipText(p.getDescription());
            item.addActionListener(e -> {
                tf.setText(s);
                commit(ae, s);
            });
        }
        menu.show(tf, 0, tf.getHeight());
    }

    private void showValue(JComponent field, AttrEditor ae) {
        String v = ae.getValue() == null ? "" : ae.getValue().getString();
        if (field instanceof JTextField)
            ((JTextField) field).setText(v);
        else
            ((JComboBox) field).setSelectedItem(v);
    }

    private void commit(AttrEditor ae, String text) {
        AttributeValue av = text == null || text.isEmpty() ? null : new AttributeValue(text);
        if (Objects.equals(av, ae.getValue()))
            return;
        ae.setValue(av);
        fieldChanged(ae);
    }
}
