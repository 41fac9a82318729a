/*
 * Shows one or two grids in which the user pairs columns for a new association, and reports the
 * chosen pairs to the wizard. `setTables` and the column-name setters only record state and raise
 * `mTablesChanged`. The next `entering` then rebuilds the grids through `updateContents` and
 * `createColumnsTable`. Without an intermediate table there is a single grid pairing table1 with
 * table2. With one, a first grid pairs table1 with the intermediate table and a second pairs
 * table2 with it. Each grid's `JoinColumnsModel` calls back into `checkPageComplete` on every
 * edit, so the page's completion flag follows the cells.
 */
package com.m7.wide.orm.importschema;

import com.m7.swing.ComboBoxTableCellRenderer;
import com.m7.swing.EditableTable;
import com.m7.swing.EditableTableModel;
import com.m7.swing.RowPanel;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.ObjectUtil;
import com.m7.util.SwingUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.BorderLayout;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;

public class JoinColumnsPage extends WizardPage
{
    private DatabaseTable mTable1;
    private DatabaseTable mTable2;
    private DatabaseTable mJoinTable;
    private boolean mTablesChanged;
    private RowPanel mContentPanel;
    private EditableTable mEditableTable1;
    private EditableTable mEditableTable2;
    /**
     * Pending column lists for column 0 and column 1 of each grid. They are stored by the setters
     * and applied to a freshly built model only when both lists of that grid are non-null.
     */
    private List mEditableTable1Col1;
    private List mEditableTable1Col2;
    private List mEditableTable2Col1;
    private List mEditableTable2Col2;

    public JoinColumnsPage() {
        super("AssociationColumnsPage");
        setTitle(ORMResourceUtil.getInstance().getMessage(
                 ResourceKeys.genWizBaseName(), "genwiz.newAssoc.colsPage.title"));
        setDescription(ORMResourceUtil.getInstance().getMessage(
                       ResourceKeys.genWizBaseName(), "genwiz.newAssoc.colsPage.desc"));
        setPageComplete(false);
    }

    public void setTables(DatabaseTable table1, DatabaseTable table2, DatabaseTable joinTable) {
        // Tables are compared by name, so re-entering with the same three names keeps the user's
        // edits. Going from no intermediate table to one named X counts as a change and rebuilds
        // the grids.
        if (!ObjectUtil.equalObjects(tableName(mTable1), tableName(table1)) ||
                !ObjectUtil.equalObjects(tableName(mTable2), tableName(table2)) ||
                !ObjectUtil.equalObjects(tableName(mJoinTable), tableName(joinTable))) {
            mTable1 = table1;
            mTable2 = table2;
            mJoinTable = joinTable;
            mTablesChanged = true;
        }
    }

    private String tableName(DatabaseTable table) {
        return table != null ? table.getName() : null;
    }

    public List getTable1ColumnNames() {
        JoinColumnsModel model = (JoinColumnsModel)mEditableTable1.getTable().getModel();
        return model.getTable1ColumnNames();
    }

    public void setTable1ColumnNames(List names) {
        mEditableTable1Col1 = names;
        mTablesChanged = true;
    }

    /**
     * With an intermediate table, table2's columns sit in column 0 of the second grid. Without
     * one, they sit in column 1 of the only grid.
     */
    public List getTable2ColumnNames() {
        if (mJoinTable == null) {
            JoinColumnsModel model = (JoinColumnsModel)mEditableTable1.getTable().getModel();
            return model.getTable2ColumnNames();
        } else {
            JoinColumnsModel model = (JoinColumnsModel)mEditableTable2.getTable().getModel();
            return model.getTable1ColumnNames();
        }
    }

    public void setTable2ColumnNames(List names) {
        if (mJoinTable == null) {
            mEditableTable1Col2 = names;
        } else {
            mEditableTable2Col1 = names;
        }
        mTablesChanged = true;
    }

    /**
     * Column 1 of the first grid: the intermediate table's columns that pair with table1.
     */
    public List getReferrerIntermediateColNames() {
        JoinColumnsModel model = (JoinColumnsModel)mEditableTable1.getTable().getModel();
        return model.getTable2ColumnNames();
    }

    public void setReferrerIntermediateColNames(List names) {
        mEditableTable1Col2 = names;
        mTablesChanged = true;
    }

    /**
     * Needs the second grid, which exists only when an intermediate table was set at the last
     * rebuild.
     */
    public List getReferencedIntermediateColNames() {
        JoinColumnsModel model = (JoinColumnsModel)mEditableTable2.getTable().getModel();
        return model.getTable2ColumnNames();
    }

    public void setReferencedIntermediateColNames(List names) {
        mEditableTable2Col2 = names;
        mTablesChanged = true;
    }

    protected void createContents() {
        setLayout(new BorderLayout());
        setBorder(EMPTY_BORDER);
        mContentPanel = new RowPanel(5);
        add(mContentPanel, BorderLayout.NORTH);
    }

    /**
     * `checkPageComplete` reads `mEditableTable1`, so a rebuild must have happened before the
     * first entry. `setTables` or any column-name setter arranges this by raising the flag.
     */
    public void entering() {
        if (mTablesChanged) {
            updateContents();
            mTablesChanged = false;
        }
        checkPageComplete();
        super.entering();
    }

    private void updateContents() {
        // Old grids are dropped and the panel emptied first, so a switch from two grids to one
        // leaves no stale second grid for `checkPageComplete` or the getters.
        mEditableTable2 = null;
        mEditableTable1 = null;
        mContentPanel.removeAll();

        String labelPattern = ORMResourceUtil.getInstance().getMessage(
                              ResourceKeys.genWizBaseName(), "genwiz.newAssoc.colsPage.label");
        String[] params;
        // The label names the pair each grid joins: table2 when there is no intermediate table,
        // otherwise the intermediate table.
        if (mJoinTable == null) {
            params = new String[] { mTable1.getName(), mTable2.getName() };
        } else {
            params = new String[] { mTable1.getName(), mJoinTable.getName() };
        }
        JTextPane labelPane = SwingUtil.createMultiLineLabel(
                              MessageFormat.format(labelPattern, params));
        mContentPanel.add(labelPane);

        if (mJoinTable == null) {
            mEditableTable1 = createColumnsTable(mTable1, mTable2);
        } else {
            mEditableTable1 = createColumnsTable(mTable1, mJoinTable);
        }
        // The model copies the pending lists, so later changes to those lists do not reach the
        // grid.
        if (mEditableTable1Col1 != null && mEditableTable1Col2 != null) {
            JoinColumnsModel model = (JoinColumnsModel)mEditableTable1.getTable().getModel();
            model.setTable1ColumnNames(mEditableTable1Col1);
            model.setTable2ColumnNames(mEditableTable1Col2);
        }
        mContentPanel.add(mEditableTable1);

        if (mJoinTable != null) {
            params = new String[] { mTable2.getName(), mJoinTable.getName() };
            labelPane = SwingUtil.createMultiLineLabel(
                        MessageFormat.format(labelPattern, params));
            mContentPanel.addWithSpacing(labelPane , 15);

            mEditableTable2 = createColumnsTable(mTable2, mJoinTable);
            if (mEditableTable2Col1 != null && mEditableTable2Col2 != null) {
                JoinColumnsModel model = (JoinColumnsModel)mEditableTable2.getTable().getModel();
                model.setTable1ColumnNames(mEditableTable2Col1);
                model.setTable2ColumnNames(mEditableTable2Col2);
            }
            mContentPanel.add(mEditableTable2);
        }
        // New children were added to a panel that may already be shown, so layout is redone to
        // display them.
        mContentPanel.invalidate();
        mContentPanel.validate();
    }

    private EditableTable createColumnsTable(DatabaseTable table1, DatabaseTable table2) {
        JoinColumnsModel model = new JoinColumnsModel(table1.getName(), table2.getName());
        EditableTable editableTable = new EditableTable(model);
        editableTable.setMinRow(4);
        editableTable.setMaxRow(4);
        // If reading either table's column names throws, the error is logged. The grid is then
        // returned without the combo renderers from that point on; a failure on table1 skips both
        // columns.
        try {
            Object[] table1ColumnNames = table1.getColumnNames().toArray();
            editableTable.setType(0, new ComboBoxTableCellRenderer(table1ColumnNames),
                                  new DefaultCellEditor(new JComboBox(table1ColumnNames)));
            Object[] table2ColumnNames = table2.getColumnNames().toArray();
            editableTable.setType(1, new ComboBoxTableCellRenderer(table2ColumnNames),
                                  new DefaultCellEditor(new JComboBox(table2ColumnNames)));
        } catch (SQLException e) {
            LogMgr.getUnhandledExceptionLogger().error("JoinColumnsPage.createColumnsTable", e);
        }
        editableTable.getTable().setRowSelectionAllowed(true);
        editableTable.getTable().setColumnSelectionAllowed(false);
        editableTable.getTable().getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        return editableTable;
    }

    /**
     * The page is complete only when every grid shown has all cells filled. The second grid is
     * checked only if the first passes.
     */
    private void checkPageComplete() {
        JoinColumnsModel model = (JoinColumnsModel)mEditableTable1.getTable().getModel();
        boolean isValid = model.isValid();
        if (isValid && (mEditableTable2 != null)) {
            model = (JoinColumnsModel)mEditableTable2.getTable().getModel();
            isValid = model.isValid();
        }
        setPageComplete(isValid);
    }

    /**
     * Keeps the two grid columns as parallel lists indexed by row. Row edits, adds and removes
     * touch both lists and then recompute the page's completion.
     */
    private class JoinColumnsModel extends EditableTableModel
    {
        private String mTable1Name;
        private String mTable2Name;
        private List mTable1ColumnNames;
        private List mTable2ColumnNames;

        public JoinColumnsModel(String table1Name, String table2Name) {
            mTable1Name = table1Name;
            mTable2Name = table2Name;
            // Starts with a single row holding null in both columns, so a new grid shows one empty
            // pair and is invalid until both cells are picked.
            mTable1ColumnNames = new ArrayList();
            mTable1ColumnNames.add(null);
            mTable2ColumnNames = new ArrayList();
            mTable2ColumnNames.add(null);
        }

        public List getTable1ColumnNames() {
            return mTable1ColumnNames;
        }

        public void setTable1ColumnNames(List names) {
            // The assertion only fires when assertions are enabled; otherwise an empty list is
            // accepted and makes `isValid` return false.
            assert !names.isEmpty();
            mTable1ColumnNames = new ArrayList(names);
        }

        public List getTable2ColumnNames() {
            return mTable2ColumnNames;
        }

        public void setTable2ColumnNames(List names) {
            assert !names.isEmpty();
            mTable2ColumnNames = new ArrayList(names);
        }

        /**
         * Row count comes from the column-0 list. For example, rows ("ID", "EMP_ID") and ("CODE",
         * null) give false at the second row, and an empty grid is also false.
         */
        public boolean isValid() {
            if (mTable1ColumnNames.isEmpty()) {
                return false;
            }
            int count = mTable1ColumnNames.size();
            for (int i = 0; i < count; i++) {
                if (mTable1ColumnNames.get(i) == null || mTable2ColumnNames.get(i) == null) {
                    return false;
                }
            }
            return true;
        }

        public String getColumnName(int col) {
            return (col == 0) ? mTable1Name : mTable2Name;
        }

        public void removeRow(int row) {
            mTable1ColumnNames.remove(row);
            mTable2ColumnNames.remove(row);
            JoinColumnsPage.this.checkPageComplete();
        }

        public void addEmptyRow() {
            mTable1ColumnNames.add(null);
            mTable2ColumnNames.add(null);
            JoinColumnsPage.this.checkPageComplete();
        }

        public int getColumnCount() {
            return 2;
        }

        public int getRowCount() {
            return mTable1ColumnNames.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            List list = (columnIndex == 0) ? mTable1ColumnNames : mTable2ColumnNames;
            return list.get(rowIndex);
        }

        /**
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt(Object aValue, int row, int col) {
            List list = (col == 0) ? mTable1ColumnNames : mTable2ColumnNames;
            list.set(row, aValue);
            // The row is repainted before completion is recomputed, so the wizard buttons follow
            // each combo choice.
            fireTableRowsUpdated(row, row);
            JoinColumnsPage.this.checkPageComplete();
        }

        public Class getColumnClass(int col) {
            return String.class;
        }

        public boolean isCellEditable(int row, int col) {
            return true;
        }
    }
}
