package com.m7.wide.jstudio.tags;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.tagedit.AttrEditor;
import com.m7.wide.tagedit.TagEditInfo;
import com.m7.wide.tagedit.TagEditor;
import com.m7.wide.tagedit.TagEditorFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Stand-in for the host IDE's DefaultTagEditor: one row per attribute (name, value field or choice
 * list, and a "..." button when its editor has a custom editor). A changed value goes to the tag.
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
                field = tf;
                text = tf::getText;
            }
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
            c.gridy++;
        }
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
