/*
 * Wizard page showing a tree of the tables chosen for generation, each with its columns as
 * children, and a detail area below that switches between a table editor and a column editor for
 * the selected node. The tree is rebuilt on entering() only when mRebuildTree is set, which
 * happens at first and after tablesChanged or associationsChanged; otherwise entering only reloads
 * the current selection into its panel. Selecting a node calls selectionChanged, which loads the
 * node into the matching panel and shows that panel's card. Tooltips list database properties of
 * the node's underlying table or column.
 */
package com.m7.wide.orm.importschema;

import com.m7.swing.RowPanel;
import com.m7.swing.SimpleTree;
import com.m7.swing.StyledToolTipText;
import com.m7.swing.wizard.WizardPage;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.database.DatabaseUtil;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Page for customizing the mapping of database columns to Java Beans
 * properties.
 *
 * @see ORMGenColumn
 */
public class TablesAndColumnsPage extends WizardPage {
    public static final String PAGE_NAME = "TablesAndColumnsPage";

    /**
     * Card keys for the CardLayout in mDetailPanel; the names passed to add in createContents must
     * match those passed to show in selectionChanged.
     */
    private String EMPTY_CARD_NAME  = "e";
    private String TABLE_CARD_NAME  = "t";
    private String COLUMN_CARD_NAME = "c";

    private SimpleTree mTree;
    private JPanel mDetailPanel;
    private TableGenPanel mTablePanel;
    private ColumnGenPanel mColumnPanel;

    /** True if the tables/associations tree needs to be rebuilt. */
    private boolean mRebuildTree = true;


    public TablesAndColumnsPage() {
        super(PAGE_NAME);
        setTitle(ORMResourceUtil.getInstance().getMessage(
                    ResourceKeys.genWizBaseName(), "genwiz.tablesPage.title"));
        setDescription(ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.genWizBaseName(), "genwiz.tablesPage.desc"));
    }


    /**
     * Notification that the table list has changed, which changes the
     * structure of the tree.
     */
    protected void tablesChanged() {
        mRebuildTree = true;
    }


    /**
     * Notification that the associations between tables has changed.
     */
    protected void associationsChanged() {
        mRebuildTree = true;
    }


    protected void createContents() {
        setLayout(new BorderLayout());
        setBorder(EMPTY_BORDER);

        ImportSchemaWizard wizard = (ImportSchemaWizard) getWizard();
        RowPanel contentComponent = new RowPanel();

        // The tree starts empty and gets its items in updateTree; each node's tooltip is built by
        // getTreeNodeToolTipText from the node's value.
        mTree = new SimpleTree(Collections.EMPTY_LIST, false) {
            protected String getTreeItemToolTipText(SimpleTree.TreeItem treeItem) {
                return getTreeNodeToolTipText(treeItem.getValue());
            }
        };
        mTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                selectionChanged();
            }
        });

        // The wizard creates both detail panels, so it decides their concrete types.
        mTablePanel = wizard.createTableGenPanel();
        mColumnPanel = wizard.createColumnGenPanel();

        mDetailPanel = new JPanel(new CardLayout()) {
            @Override
            public Dimension getMinimumSize() {
                // A CardLayout's minimum size is the largest minimum of its cards plus insets; for
                // example, if that is 180 pixels high, this returns 200.
                Dimension dim = super.getMinimumSize();

                //
                // Reserve some extra vertical space.
                //
                dim.height += 20;

                return dim;
            }
        };
        mDetailPanel.add(new JPanel(), EMPTY_CARD_NAME);
        mDetailPanel.add(mTablePanel, TABLE_CARD_NAME);
        mDetailPanel.add(mColumnPanel, COLUMN_CARD_NAME);

        // The tree gets all extra vertical space (weight 1.0), while the detail panel below keeps
        // its own size.
        contentComponent.addWithWeightY(new JScrollPane(mTree), 1.0);
        contentComponent.add(mDetailPanel);

        add(contentComponent, BorderLayout.CENTER);
    }


    @Override
    public void entering() {
        //
        // Rebuild the tree if necessary
        //
        if (mRebuildTree) {
            // The tree is rebuilt through runBusy, and the flag is cleared afterwards so the next
            // entry skips the rebuild until tables or associations change again.
            WideEnv.getEnv().runBusy(new Runnable() {
                public void run()  {
                    updateTree();
                }
            });
            mRebuildTree = false;
        } else {
            // Without a rebuild, the selected node is reloaded into its panel so the detail view
            // shows the node's current values.
            selectionChanged();
        }

        super.entering();
    }


    private void updateTree() {
        ImportSchemaWizard wizard = (ImportSchemaWizard) getWizard();
        List treeItems = new ArrayList();
        ORMGenTable firstTable = null;
        // The three icons are looked up once per rebuild and shared by all nodes.
        Image tableImage = ImageCache.getImage(null, "table.gif",
                com.m7.wide.database.resources.ResourceKeys.baseClass());
        Image colImage = ImageCache.getImage(null, "column.gif",
                com.m7.wide.database.resources.ResourceKeys.baseClass());
        Image pkImage = ImageCache.getImage(null, "columnKey.gif",
                com.m7.wide.database.resources.ResourceKeys.baseClass());

        // An SQLException from the customizer stops the loop and is logged; the tree is still set
        // with the tables gathered before the failure.
        try {
            //
            // For each table to generate...
            //
            List tableNames = wizard.getCustomizer().getGenTableNames();
            for (Iterator tableNamesIter = tableNames.iterator();
                 tableNamesIter.hasNext(); )
            {
                String tableName = (String) tableNamesIter.next();
                ORMGenTable table = wizard.getCustomizer().getTable(tableName);
                SimpleTree.TreeItem tableItem =
                    new SimpleTree.TreeItem(table, table.getName());
                tableItem.setImage(tableImage);

                //
                // Add the table's columns to the tree
                //
                List columnItems = new ArrayList();
                List columns = table.getSimpleColumns(false, true, true);
                for (Iterator colIter = columns.iterator();
                     colIter.hasNext();
                   )
                {
                    final ORMGenColumn column = (ORMGenColumn) colIter.next();
                    // Enablement is read from the column on each call, so changing whether a
                    // column is generated changes the node without rebuilding the tree.
                    SimpleTree.TreeItem colItem = new SimpleTree.TreeItem(column, column.getName()) {
                        public boolean isEnabled() {
                            return ((ORMGenColumn) getValue()).isGenerated();
                        }
                    };
                    // Primary key columns get the key icon; all other columns get the plain column
                    // icon.
                    colItem.setImage(column.isPrimaryKey()? pkImage : colImage);
                    columnItems.add(colItem);
                }
                tableItem.setChildren(columnItems);

                treeItems.add(tableItem);

                //
                // Save the first table, to be the one to select initially into
                // the page.
                //
                if (firstTable == null) {
                    // Only the first table in the customizer's order is kept; it becomes the
                    // initial selection.
                    firstTable = table;
                }
            }
        } catch (SQLException e) {
            LogMgr.getUnhandledExceptionLogger().error(
                    "TablesAndColumnsPage.getTablesTree", e);
        }

        mTree.setTreeItems(treeItems, false);
        // Each added item also sets firstTable, so when the list is non-empty firstTable is never
        // null; an empty list leaves the tree unselected.
        if (! treeItems.isEmpty()) {
            mTree.setSelectedValue(firstTable);
        }
    }


    private void selectionChanged() {
        Object sel = mTree.getSelectedValue();
        String cardName;
        // Any other value, including null when nothing is selected, shows the empty card.
        if (sel instanceof ORMGenTable) {
            mTablePanel.setTable((ORMGenTable) sel);
            cardName = TABLE_CARD_NAME;
        } else if (sel instanceof ORMGenColumn) {
            mColumnPanel.setColumn((ORMGenColumn) sel);
            cardName = COLUMN_CARD_NAME;
        } else {
            cardName = EMPTY_CARD_NAME;
        }
        ((CardLayout) mDetailPanel.getLayout()).show(mDetailPanel,
                                                     cardName);
        // The shown card can change the page's preferred size, so the page is laid out again.
        invalidate();
        validate();
    }


    private String getTreeNodeToolTipText(Object value) {
        Map properties;
        if (value instanceof ORMGenColumn) {
            properties = DatabaseUtil.getColumnProperties(
                    ((ORMGenColumn) value).getDbColumn());
        } else if (value instanceof ORMGenTable) {
            properties = DatabaseUtil.getTableProperties(
                    ((ORMGenTable) value).getDbTable());
        } else {
            // The tree holds only tables and columns; if assertions are disabled, the method
            // returns null for any other value.
            assert false;
            return null;
        }

        // The property map is rendered by StyledToolTipText into the tooltip string.
        return new StyledToolTipText(properties).toString();
    }
}
