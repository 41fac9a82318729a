/*
 * Builds a Swing form that edits one ORMGenTable: its class name and equals option, plus key
 * generation, sequence, access, base class and interfaces through a shared TableGenCommonControls.
 * The layout is built lazily on the first setTable call, because initPanel needs the table to
 * construct the common controls, and later calls only rebind the controls. Each setTable copies
 * the table's values into the fields while mIsUpdatingControls is set, so the listeners that write
 * edits back to the table ignore the changes made by that refresh. Subclasses add widgets through
 * addTableMappingPanel, which needs the first setTable to have run.
 */
package com.m7.wide.orm.importschema;

import com.m7.swing.GridPanel;
import com.m7.util.SwingUtil;
import com.m7.util.TextFieldListener;
import com.m7.wide.doceditor.form.TitleLabel;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for customizing the table to Java Class mapping.
 */
public class TableGenPanel extends JPanel {
    private ImportSchemaWizard mWizard;

    private ORMGenTable mTable;
    /**
     * Guards initPanel so the controls and layout are created once, on the first setTable call
     * rather than in the constructor.
     */
    private boolean mPanelInited;
    /**
     * True only while setTable refreshes the fields; the listeners check it so programmatic
     * setText and setSelected calls are not written back into the table.
     */
    private boolean mIsUpdatingControls;
    private TableGenCommonControls mCommonControls;

    private JTextField mClassNameField;
    private JCheckBox mImplementEqualsCheckBox;
    private JPanel mExtraTableMappingPanel;


    public TableGenPanel(ImportSchemaWizard wizard) {
        super(new BorderLayout());
        mWizard = wizard;
    }


    public ImportSchemaWizard getWizard() {
        return mWizard;
    }


    /**
     * Set the table that is being displayed by this panel.
     */
    public final void setTable(ORMGenTable table) {
        // The table is stored before initPanel runs because initPanel passes mTable to the common
        // controls.
        mTable = table;
        if (! mPanelInited) {
            initPanel();
            mPanelInited = true;
        }
        // The common controls were created with the first table; this rebinds them on every call
        // so they follow whichever table is shown now.
        mCommonControls.setTable(table);
        mIsUpdatingControls = true;
        updateControls();
        mIsUpdatingControls = false;
    }


    public ORMGenTable getTable() {
        return mTable;
    }


    protected void initPanel() {
        mCommonControls = new TableGenCommonControls(mTable, mWizard);
        createControls();

        // Rows fill three grid columns: a title spans all three, and a label takes one column
        // while its field spans the other two (1 + 2 = 3).
        final int COUNT_COLUMNS = 3;
        GridPanel contentPanel = new GridPanel(COUNT_COLUMNS);

        contentPanel.add(new TitleLabel(
            ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.genWizBaseName(), "genWiz.tableMapping")), 
            COUNT_COLUMNS);
        contentPanel.add(new JLabel(
            ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.genWizBaseName(), "genWiz.tablePanel.className")));
        contentPanel.add(mClassNameField, 2);
        contentPanel.add(new JLabel(
            ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.genWizBaseName(), "genWiz.defaultTablePage.keyGen")));
        contentPanel.add(mCommonControls.mIdGeneratorCombo, 
                2);
        contentPanel.add(new JLabel(
            ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.genWizBaseName(), "genWiz.defaultTablePage.sequence")),
            1, 25, 0);
        contentPanel.add(mCommonControls.mSequenceNameField, 2);
        contentPanel.add(new JLabel(
            ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.genWizBaseName(), "genWiz.defaultTablePage.access")));
        contentPanel.add(mCommonControls.mAccessCombo, 2);

        // Stays empty unless a subclass calls addTableMappingPanel.
        mExtraTableMappingPanel = new JPanel(new BorderLayout());
        contentPanel.add(mExtraTableMappingPanel, 4);

        contentPanel.add(new TitleLabel(
            ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.genWizBaseName(), "genWiz.javaClass")), 
            COUNT_COLUMNS);
        contentPanel.add(new JLabel(
            ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.genWizBaseName(), "genWiz.defaultTablePage.baseClass")));
        // The base class field takes a single column so that its browse button fills the third
        // column of the row; the interfaces row below uses the same layout.
        contentPanel.add(mCommonControls.mBaseClassField, 1, 
                         0, 0, true, false);
        contentPanel.add(mCommonControls.mBaseClassBrowseButton);
        contentPanel.add(new JLabel(
            ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.genWizBaseName(), "genWiz.defaultTablePage.interfaces")));
        contentPanel.add(mCommonControls.mInterfacesField, 1, 
                         0, 0, true, false);
        contentPanel.add(mCommonControls.mInterfacesBrowseButton);

        contentPanel.add(mImplementEqualsCheckBox, COUNT_COLUMNS);

        add(contentPanel, BorderLayout.NORTH);
    }


    protected void updateControls() {
        mClassNameField.setText(mTable.getClassName());
        mImplementEqualsCheckBox.setSelected(mTable.isImplementEquals());
    }


    protected boolean isUpdatingControls() {
        return mIsUpdatingControls;
    }


    /**
     * Convenience method for subclasses to add their own content to the section
     * of this panel that handles table to Java Class mapping.
     */
    protected void addTableMappingPanel(JPanel panel) {
        // mExtraTableMappingPanel is created in initPanel, so it is still null until the first
        // setTable call; calling this earlier throws a NullPointerException.
        mExtraTableMappingPanel.add(panel, BorderLayout.NORTH);
    }


    private void createControls() {
        mClassNameField = new JTextField();
        // Every text change is written straight into the table, except changes made by
        // updateControls.
        SwingUtil.addTextFieldListener(mClassNameField, new TextFieldListener() {
            public void textChanged(String text) {
                if (! mIsUpdatingControls) {
                    mTable.setClassName(text);
                }
            }
        });

        mImplementEqualsCheckBox = new JCheckBox(
            ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.genWizBaseName(), "genWiz.tablePanel.implementEq"));
        mImplementEqualsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (! mIsUpdatingControls) {
                    // The table takes the box's state after the click, so it always matches what
                    // the user sees.
                    mTable.setImplementEquals(mImplementEqualsCheckBox.isSelected());
                }
            }
        });
    }
}
