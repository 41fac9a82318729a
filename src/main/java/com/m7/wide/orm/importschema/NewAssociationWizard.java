/*
 * Runs a wizard that builds an `Association` between two tables from the user's choices. The first
 * page picks the kind of association and the tables. Leaving it hands the matching
 * `DatabaseTable`s to the `JoinColumnsPage` through `exited`. A cardinality page is present only
 * for simple associations: `tablesChanged` adds or removes it whenever the kind radio changes, and
 * also clears completion on the later pages. On finish, `getAssociation` turns the page values
 * into an `Association`, and `performFinish` rejects it when the customizer reports a similar one.
 */
package com.m7.wide.orm.importschema;

import com.m7.swing.GridPanel;
import com.m7.swing.RowPanel;
import com.m7.swing.wizard.Wizard;
import com.m7.swing.wizard.WizardPage;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.doceditor.form.TitleLabel;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

class NewAssociationWizard extends Wizard
{
    private ORMGenCustomizer mCustomizer;
    private AssociationTablesPage mAssociationTablesPage;
    private JoinColumnsPage mJoinColumnsPage;
    private CardinalityPage mCardinalityPage;

    public NewAssociationWizard(ORMGenCustomizer customizer) {
        mCustomizer = customizer;
        setWindowTitle(ORMResourceUtil.getInstance().getMessage(
                       ResourceKeys.genWizBaseName(), "genwiz.newAssoc.title"));
        mAssociationTablesPage = new AssociationTablesPage();
        addPage(mAssociationTablesPage);
        mJoinColumnsPage = new JoinColumnsPage();
        addPage(mJoinColumnsPage);
        // Brings the page list in line with the initial kind selection. It is called again from
        // the radio listener on every change of kind.
        tablesChanged();
    }

    public Association getAssociation() {
        Association association;
        // Many-to-many keeps table1 and table2 as given and adds the two column lists of the
        // intermediate table. It never reads `mCardinalityPage`, which is null in this mode.
        if (mAssociationTablesPage.isManyToMany()) {
            // many-to-many association
            association = new Association(mCustomizer,
                mAssociationTablesPage.getTable1Name(),
                mJoinColumnsPage.getTable1ColumnNames(),
                mAssociationTablesPage.getTable2Name(),
                mJoinColumnsPage.getTable2ColumnNames(),
                mAssociationTablesPage.getIntermediateTableName(),
                mJoinColumnsPage.getReferrerIntermediateColNames(),
                mJoinColumnsPage.getReferencedIntermediateColNames());
        } else {
            // simple association with 1-to-1, 1-to-n, n-to-1 cardinality
            String referrerTableName = mAssociationTablesPage.getTable1Name();
            List referrerColNames = mJoinColumnsPage.getTable1ColumnNames();
            String referencedTableName = mAssociationTablesPage.getTable2Name();
            List referencedColNames = mJoinColumnsPage.getTable2ColumnNames();
            String cardinality = mCardinalityPage.getCardinality();
            // One-to-many is stored as many-to-one with the sides swapped. For example, table1
            // DEPT and table2 EMP chosen as one-to-many yield referrer EMP, referenced DEPT,
            // cardinality many-to-one. The other two cardinalities keep table1 as referrer.
            if (cardinality.equals("one-to-many")) {
                cardinality = "many-to-one";
                referrerTableName = mAssociationTablesPage.getTable2Name();
                referrerColNames = mJoinColumnsPage.getTable2ColumnNames();
                referencedTableName = mAssociationTablesPage.getTable1Name();
                referencedColNames = mJoinColumnsPage.getTable1ColumnNames();
            } else {
                referrerTableName = mAssociationTablesPage.getTable1Name();
                referrerColNames = mJoinColumnsPage.getTable1ColumnNames();
                referencedTableName = mAssociationTablesPage.getTable2Name();
                referencedColNames = mJoinColumnsPage.getTable2ColumnNames();
            }
            try {
                association = new Association(mCustomizer, referrerTableName, referrerColNames,
                                              referencedTableName, referencedColNames);
            } catch (SQLException e) {
                // A failure while building a simple association yields null instead of an
                // exception.
                return null;
            }
            association.setCardinality(cardinality);
        }
        return association;
    }

    private void tablesChanged() {
        // if m-to-m association, don't ask for cardinality
        boolean add = !mAssociationTablesPage.isManyToMany();
        boolean alreadyAdded = (mCardinalityPage != null);
        // The page changes only when the wanted state differs from the current one. Switching to
        // many-to-many while the cardinality page exists removes it; switching back creates a new
        // page and adds it.
        if (add != alreadyAdded) {
            if (add) {
                mCardinalityPage = new CardinalityPage();
                addPage(mCardinalityPage);
            } else {
                removePage(mCardinalityPage);
                mCardinalityPage = null;
            }
        }
        // force going back and forth between first and second page
        mJoinColumnsPage.setPageComplete(false);
        if (mCardinalityPage != null) {
            mCardinalityPage.setPageComplete(false);
        }
        // The dialog is not yet available during construction, so the button refresh is skipped
        // then.
        if (getWizardDialog() != null) {
            getWizardDialog().updateButtons();
        }
    }

    public boolean performFinish() {
        // check that association does not already exist
        Association association = getAssociation();
        // The message takes its table names from the built association, so for a flipped
        // one-to-many it names the swapped referrer and referenced tables.
        if (mCustomizer.similarAssociationExists(association)) {
            String error = ORMResourceUtil.getInstance().getMessage(
                    ResourceKeys.genWizBaseName(),
                    "genwiz.newAssoc.exists",
                    association.getReferrerTableName(),
                    association.getReferencedTableName());
            getWizardDialog().setMessage(error, 3);
            return false;
        }
        return true;
    }

    public Dimension getPreferredPageDimension() {
        return new Dimension(400, 300);
    }

    /**
     * Holds the association kind radios and three table combos. It is complete once both tables
     * are chosen, plus the intermediate table in many-to-many mode.
     */
    private class AssociationTablesPage extends WizardPage
    {
        private JRadioButton mSimpleAssociationRadio;
        private JRadioButton mM2MAssociationRadio;
        private JComboBox mTable1Combo;
        private JComboBox mTable2Combo;
        private JComboBox mIntermediateTableCombo;

        public AssociationTablesPage() {
            super("AssociationTablesPage");
            setTitle(ORMResourceUtil.getInstance().getMessage(
                     ResourceKeys.genWizBaseName(), "genwiz.newAssoc.tablesPage.title"));
            setDescription(ORMResourceUtil.getInstance().getMessage(
                           ResourceKeys.genWizBaseName(), "genwiz.newAssoc.tablesPage.desc"));
            setPageComplete(false);
        }

        public String getTable1Name() {
            return (String)mTable1Combo.getSelectedItem();
        }

        public String getTable2Name() {
            return (String)mTable2Combo.getSelectedItem();
        }

        /**
         * Returns null unless many-to-many is selected, even if the combo still shows a choice.
         * That null makes the join columns page build a single grid.
         */
        public String getIntermediateTableName() {
            if (mM2MAssociationRadio.isSelected()) {
                return (String)mIntermediateTableCombo.getSelectedItem();
            } else {
                return null;
            }
        }

        public boolean isManyToMany() {
            return mM2MAssociationRadio.isSelected();
        }

        protected void createContents() {
            setLayout(new BorderLayout());
            setBorder(EMPTY_BORDER);
            GridPanel panel = new GridPanel(2);
            panel.add(new TitleLabel(ORMResourceUtil.getInstance().getMessage(
                    ResourceKeys.genWizBaseName(), "genwiz.newAssoc.tablesPage.assocKind")), 2);
            createKindRadios();
            panel.add(this.mSimpleAssociationRadio, 2);
            panel.add(this.mM2MAssociationRadio, 2);
            panel.add(new TitleLabel(ORMResourceUtil.getInstance().getMessage(
                    ResourceKeys.genWizBaseName(), "genwiz.newAssoc.tablesPage.assocTables")), 2);
            createTableCombos();
            panel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(
                      ResourceKeys.genWizBaseName(), "genwiz.newAssoc.tablesPage.table1")));
            panel.add(this.mTable1Combo);
            panel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(
                      ResourceKeys.genWizBaseName(), "genwiz.newAssoc.tablesPage.table2")));
            panel.add(this.mTable2Combo);
            panel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(
                      ResourceKeys.genWizBaseName(), "genwiz.newAssoc.tablesPage.intermediateTable")));
            panel.add(this.mIntermediateTableCombo);

            add(panel, BorderLayout.NORTH);
        }

        /**
         * Pushes the current choices to the join columns page each time the user leaves this page.
         * That page rebuilds its grids only if a table name actually changed.
         */
        public void exited() {
            mJoinColumnsPage.setTables(dbTable(getTable1Name()),
                dbTable(getTable2Name()), dbTable(getIntermediateTableName()));
            super.exited();
        }

        /**
         * Yields null for a null name, a lookup that throws `SQLException`, or a name the
         * customizer does not know.
         */
        private DatabaseTable dbTable(String tableName) {
            if (tableName == null) {
                return null;
            }
            ORMGenTable gt;
            try {
                gt = mCustomizer.getTable(tableName);
            } catch (SQLException e) {
                return null;
            }
            if (gt == null) {
                return null;
            }
            return gt.getDbTable();
        }

        private void createKindRadios() {
            mSimpleAssociationRadio = new JRadioButton(ORMResourceUtil.getInstance().getMessage(
                    ResourceKeys.genWizBaseName(), "genwiz.newAssoc.tablesPage.simpleAssoc"), true);
            mM2MAssociationRadio = new JRadioButton(ORMResourceUtil.getInstance().getMessage(
                    ResourceKeys.genWizBaseName(), "genwiz.newAssoc.tablesPage.m2mAssoc"));
            ActionListener radioListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // In simple mode the intermediate choice is cleared as well as disabled, so a
                    // later switch back to many-to-many starts with no intermediate table and the
                    // page incomplete.
                    boolean isManyToMany = mM2MAssociationRadio.isSelected();
                    mIntermediateTableCombo.setEnabled(isManyToMany);
                    if (!isManyToMany) {
                        mIntermediateTableCombo.setSelectedItem(null);
                    }
                    checkPageComplete();
                    NewAssociationWizard.this.tablesChanged();
                }
            };
            ButtonGroup bg = new ButtonGroup();
            bg.add(mSimpleAssociationRadio);
            bg.add(mM2MAssociationRadio);
            mSimpleAssociationRadio.addActionListener(radioListener);
            mM2MAssociationRadio.addActionListener(radioListener);
        }

        private void createTableCombos() {
            // All three combos are built from the same name array. Each starts with no selection,
            // so the page stays incomplete until the user picks.
            Object[] tableNames = mCustomizer.getTableNames().toArray();
            mTable1Combo = new JComboBox(tableNames);
            mTable2Combo = new JComboBox(tableNames);
            mIntermediateTableCombo = new JComboBox(tableNames);
            mTable1Combo.setSelectedItem(null);
            mTable2Combo.setSelectedItem(null);
            mIntermediateTableCombo.setSelectedItem(null);
            mIntermediateTableCombo.setEnabled(false);

            ActionListener comboListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    checkPageComplete();
                }
            };
            mTable1Combo.addActionListener(comboListener);
            mTable2Combo.addActionListener(comboListener);
            mIntermediateTableCombo.addActionListener(comboListener);
        }

        /**
         * Either combo may hold the same table as the other, because only null selections are
         * rejected.
         */
        private void checkPageComplete() {
            boolean isComplete = true;
            String table1 = getTable1Name();
            String table2 = getTable2Name();
            if (table1 == null || table2 == null) {
                isComplete = false;
            } else if (mM2MAssociationRadio.isSelected()) {
                String intermediateTable = getIntermediateTableName();
                isComplete = (intermediateTable != null);
            }
            setPageComplete(isComplete);
        }
    }

    private class CardinalityPage extends WizardPage
    {
        private JRadioButton mManyToOneRadio;
        private JLabel mManyToOneDescLabel;
        private JRadioButton mOneToManyRadio;
        private JLabel mOneToManyDescLabel;
        private JRadioButton mOneToOneRadio;
        private JLabel mOneToOneDescLabel;

        public CardinalityPage() {
            super("CardinalityPage");
            setTitle(ORMResourceUtil.getInstance().getMessage(
                     ResourceKeys.genWizBaseName(), "genwiz.newAssoc.cardinalityPage.title"));
            setDescription(ORMResourceUtil.getInstance().getMessage(
                           ResourceKeys.genWizBaseName(), "genwiz.newAssoc.cardinalityPage.desc"));
        }

        /**
         * Falls through to one-to-one when neither of the other two radios is selected.
         */
        public String getCardinality() {
            if (mManyToOneRadio.isSelected()) {
                return "many-to-one";
            }
            if (mOneToManyRadio.isSelected()) {
                return "one-to-many";
            }
            return "one-to-one";
        }

        protected void createContents() {
            setLayout(new BorderLayout());
            setBorder(EMPTY_BORDER);
            RowPanel panel = new RowPanel();
            final Insets INSETS = new Insets(0, 20, 0, 0);

            // Many-to-one starts selected and the three radios share one group, so some
            // cardinality is always chosen.
            mManyToOneRadio = new JRadioButton(ORMResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "manyToOne"), true);
            panel.add(mManyToOneRadio);
            mManyToOneDescLabel = new JLabel();
            panel.addWithInsets(mManyToOneDescLabel, INSETS);

            mOneToManyRadio = new JRadioButton(ORMResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "oneToMany"));
            panel.add(mOneToManyRadio);
            mOneToManyDescLabel = new JLabel();
            panel.addWithInsets(mOneToManyDescLabel, INSETS);
            mOneToOneRadio = new JRadioButton(ORMResourceUtil.getInstance().getMessage(
                    ResourceKeys.baseName(), "oneToOne"));
            panel.add(mOneToOneRadio);
            mOneToOneDescLabel = new JLabel();
            panel.addWithInsets(mOneToOneDescLabel, INSETS);

            ButtonGroup bg = new ButtonGroup();
            bg.add(mManyToOneRadio);
            bg.add(mOneToManyRadio);
            bg.add(mOneToOneRadio);
            add(panel, BorderLayout.NORTH);
        }

        /**
         * Descriptions are refreshed on every entry because the tables may have changed on the
         * first page. The page is marked complete at once since a radio is always selected.
         */
        public void entering() {
            updateRadiosDesc();
            setPageComplete(true);
            super.entering();
        }

        private void updateRadiosDesc() {
            try {
                ORMGenTable referrerTable = mCustomizer.getTable(mAssociationTablesPage.getTable1Name());
                ORMGenTable referencedTable = mCustomizer.getTable(mAssociationTablesPage.getTable2Name());
                String pattern = ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "manyToOneDesc");
                mManyToOneDescLabel.setText(MessageFormat.format(pattern,
                        new Object[] {
                            referencedTable.getVarName(true), referrerTable.getVarName(false)
                        }));
                // The one-to-many description reuses the many-to-one pattern with the two tables'
                // arguments swapped.
                mOneToManyDescLabel.setText(MessageFormat.format(pattern,
                        new Object[] {
                            referrerTable.getVarName(true), referencedTable.getVarName(false)
                        }));
                pattern = ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "oneToOneDesc");
                mOneToOneDescLabel.setText(MessageFormat.format(pattern,
                        new Object[] {
                            referrerTable.getVarName(true), referencedTable.getVarName(true)
                        }));
            } catch (SQLException e) {
            }
        }
    }
}
