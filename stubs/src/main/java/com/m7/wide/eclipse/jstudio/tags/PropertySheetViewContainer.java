package com.m7.wide.eclipse.jstudio.tags;

import com.m7.wide.doceditor.DocEditor;
import com.m7.wide.doceditor.DocEditorUtil;
import com.m7.wide.eclipse.SwtAwtContainer;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocumentListener;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.tagedit.AttrEditor;
import com.m7.wide.tagedit.TagEditorFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the host IDE's PropertySheetViewContainer: the property sheet page of a part, here a
 * plain attribute sheet (name, value) of the tag selected in its doc editor. An edited value is
 * written to the tag, so the document changes as through the real sheet; an empty value removes
 * the attribute. The rows are the attribute editors of the tag editor factory (the tag's attributes,
 * then those its tag definition names): enumerations are offered in a list, "..." runs the
 * selected row's custom editor and "Go" its navigation.
 */
public class PropertySheetViewContainer {
    private DocEditor mDocEditor;
    private TagElem mTag;
    private List<AttrEditor> mEditors = new ArrayList<>();
    private final JLabel mTitle = new JLabel(" ");
    private final ChangeListener mSelListener = e -> refresh();
    private final DocumentListener mDocListener = (doc, off, removed, inserted) -> refresh();
    private final AbstractTableModel mModel = new AbstractTableModel() {
        public int getRowCount() {
            return mEditors.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            return col == 0 ? "Attribute" : "Value";
        }

        public Object getValueAt(int row, int col) {
            AttrEditor ae = mEditors.get(row);
            if (col == 0)
                return ae.getTagAttribute().getName();
            return ae.getValue() == null ? "" : ae.getValue().getString();
        }

        public boolean isCellEditable(int row, int col) {
            return col == 1 && !mTag.getDocument().isReadOnly();
        }

        public void setValueAt(Object value, int row, int col) {
            String s = (String) value;
            mTag.setAttributeValue((String) getValueAt(row, 0), s.isEmpty() ? null : new AttributeValue(s));
        }
    };

    public PropertySheetViewContainer(DocEditor docEditor) {
        setDocEditor(docEditor);
    }

    /** Shows the selected tag of docEditor (null: nothing) and follows its selection and document. */
    public void setDocEditor(DocEditor docEditor) {
        if (mDocEditor != null) {
            mDocEditor.getActivePane().removeChangeListener(mSelListener);
            mDocEditor.getDocument().removeDocumentListener(mDocListener);
        }
        mDocEditor = docEditor;
        if (docEditor != null) {
            docEditor.getActivePane().addChangeListener(mSelListener);
            docEditor.getDocument().addDocumentListener(mDocListener);
        }
        refresh();
    }

    /** The sheet here has no target element view. */
    public void setWantsTargetElemView(boolean b) { }

    /** The rows (attribute, value) of the selected tag; the value column is editable. */
    public TableModel getModel() {
        return mModel;
    }

    /** Runs the custom editor of the row's attribute; a chosen value is written to the tag. */
    public void customEdit(int row) {
        AttrEditor ae = mEditors.get(row);
        AttributeValue value = ae.customEdit();
        if (value != null)
            mTag.setAttributeValue(ae.getTagAttribute().getName(), value);
    }

    /** Opens what the row's attribute value names. */
    public void navigate(int row) {
        mEditors.get(row).navigateAttr();
    }

    /** Builds the sheet (the tag name above the attribute table, the row buttons below) inside parent. */
    public void createControl(Composite parent) {
        Panel panel = SwtAwtContainer.createPanel(parent, "propertySheet");
        panel.setLayout(new BorderLayout());
        panel.add(mTitle, BorderLayout.NORTH);
        JTable table = new JTable(mModel) {
            public TableCellEditor getCellEditor(int row, int col) {
                Collection choices = mEditors.get(row).getEnumeration();
                if (choices == null)
                    return super.getCellEditor(row, col);
                JComboBox combo = new JComboBox(choices.toArray());
                combo.setEditable(true);
                return new DefaultCellEditor(combo);
            }
        };
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        JButton edit = new JButton("...");
        JButton go = new JButton("Go");
        edit.addActionListener(e -> customEdit(table.getSelectedRow()));
        go.addActionListener(e -> navigate(table.getSelectedRow()));
        Runnable enable = () -> {
            int row = table.getSelectedRow();
            AttrEditor ae = row < 0 || row >= mEditors.size() ? null : mEditors.get(row);
            edit.setEnabled(ae != null && ae.hasCustomEditor() && !mTag.getDocument().isReadOnly());
            go.setEnabled(ae != null && ae.isNavigable());
        };
        table.getSelectionModel().addListSelectionListener(e -> enable.run());
        mModel.addTableModelListener(e -> enable.run());
        enable.run();
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(edit);
        buttons.add(go);
        panel.add(buttons, BorderLayout.SOUTH);
    }

    private void refresh() {
        mTag = mDocEditor == null ? null : DocEditorUtil.getRangeTag(mDocEditor.getDocument(),
                mDocEditor.getActivePane().getSelectionRange(), TagElem.class);
        mTitle.setText(mTag == null ? " " : "<" + mTag.getTagName() + ">");
        mEditors = new ArrayList<>();
        if (mTag != null)
            for (String name : TagEditorFactory.createTagEditor(mTag).getEditInfo().getAttrNames())
                mEditors.add(TagEditorFactory.createAttrEditor(mTag, name));
        mModel.fireTableDataChanged();
    }
}
