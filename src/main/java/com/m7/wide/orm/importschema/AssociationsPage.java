/*
 * Lists the associations known to the import wizard's customizer in a one-column table and lets
 * the user inspect, add and delete them. The inner table model fetches and sorts the associations
 * lazily and caches the list until it is told to recompute. Entering the page rebuilds the model
 * only after tablesChanged has flagged new table choices. Selecting a row hands that association
 * to the editor panel and enables deletion only for custom associations. Adding, deleting or
 * editing an association refreshes the table, reselects a row and notifies the wizard through
 * associationsChanged.
 */
package com.m7.wide.orm.importschema;

import com.m7.swing.ActionLabel;
import com.m7.swing.GridPanel;
import com.m7.swing.wizard.WizardDialog;
import com.m7.swing.wizard.WizardPage;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

class AssociationsPage extends WizardPage
{
   private JTable         mAssociationsTable;
   private AssociationEditorPanel mAssociationEditorPanel;
   private AbstractAction mDeleteAssocAction;
   
   /**
    * Starts true so the first entering() builds a model; entering() relies on createContents()
    * having created the table first.
    */
   private boolean        mTablesChanged = true;
  

   public AssociationsPage()
   {
      super("AssociationsPage");
      
      setTitle(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genwiz.assocPage.title"));
      setDescription(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genwiz.assocPage.desc"));
   } // end of constructor AssociationsPage()

   
   // called when the selected tables change
   protected void tablesChanged()
   {
      // invalidate tables to force recompute
      mTablesChanged = true;
   } // End of tablesChanged()


   // called from the editor panel when the current association changed (may cause changes to table row depending on association kind)
   protected void associationChanged()
   {
      // Only column 0 of the selected row is repainted, so the renderer can show changes that
      // depend on the association kind; with no selection nothing is repainted, but the wizard is
      // still notified.
      int selRow = mAssociationsTable.getSelectedRow();
      assert selRow >= 0;          // assume there's always a selection while the editor panel is visible
      if (selRow >= 0)
         ((AssociationsTableModel) mAssociationsTable.getModel()).fireTableCellUpdated(selRow, 0);
      
      ImportSchemaWizard wizard = (ImportSchemaWizard) getWizard();
      wizard.associationsChanged();
   } // end of associationChanged()


   protected void createContents()
   {
      // initialize content panel
      setLayout(new BorderLayout());
      setBorder(EMPTY_BORDER);

      // initialize controls
      mAssociationsTable = new JTable();
      // Single selection keeps getSelectedRow() the only row that the editor panel and the delete
      // action work on.
      mAssociationsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      mAssociationsTable.setRowHeight(AssociationCellRenderer.PREFERRED_HEIGHT);
      mAssociationsTable.setTableHeader(null);
      // Every selection change routes here, including the ones made with changeSelection() after a
      // rebuild, add or delete, so those paths never update the editor or delete action directly.
      mAssociationsTable.getSelectionModel().addListSelectionListener
         (new ListSelectionListener()
         {
            public void valueChanged(ListSelectionEvent e)
            {
               handleAssociationSelection();
            } // end of valueChanged()
         });
      mAssociationsTable.setAutoscrolls(true);
      
      mAssociationEditorPanel = new AssociationEditorPanel(this);
      // Hidden until a row is selected; handleAssociationSelection() switches it on and off.
      mAssociationEditorPanel.setVisible(false);
      
      // initialize major panels
      GridPanel   contentComponent = new GridPanel(1);   // major zones, associations selection and editing
         JScrollPane tableScrollPane = new JScrollPane(mAssociationsTable)
            {
               // A fixed preferred size keeps the list zone from growing with the number of
               // associations; the scroll pane scrolls instead.
               public Dimension getPreferredSize()
               {
                  return new Dimension(300, 138);
               } // end of getPreferredSize()
            };
         contentComponent.add(tableScrollPane, 1, 0, 0, false, true);
         
         // user commands
         AbstractAction newAssocAction =
            new AbstractAction(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genwiz.assocPage.newAssoc"))
            {
               public void actionPerformed(ActionEvent e)
               {
                  newAssociation();
               } // end of actionPerformed()
            };
         mDeleteAssocAction = new AbstractAction(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genwiz.assocPage.delAssoc"))
            {
               public void actionPerformed(ActionEvent e)
               {
                  deleteAssociation();
               } // end of actionPerformed()
            };
         // Stays disabled until a custom association is selected.
         mDeleteAssocAction.setEnabled(false);

         JPanel commandsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
         commandsPanel.add(new ActionLabel(newAssocAction));
         commandsPanel.add(new ActionLabel(mDeleteAssocAction));

         contentComponent.add(commandsPanel, 1, 0, 5);
         contentComponent.add(new JSeparator());
         contentComponent.add(mAssociationEditorPanel);
      
      add(contentComponent, BorderLayout.CENTER);
   } // end of createContents()
   
   
   // called each time the page is activated
   public void entering()
   {
      // activate table model to force recompute of associations
      if (mTablesChanged)
      {
         // The rebuild runs inside WideEnv's runBusy because the first row count pulls the
         // associations from the customizer.
         WideEnv.getEnv().runBusy(new Runnable()
            {
               public void run()
               {
                  // A fresh model has an empty cache, so getRowCount() below fetches and sorts the
                  // current associations.
                  AssociationsTableModel model = new AssociationsTableModel();
                  mAssociationsTable.setModel(model);
                  // setModel() rebuilds the column model, so the renderer must be attached again
                  // after each rebuild. Selecting row 0 fires the selection listener, which sets
                  // the editor and the delete action. An empty table fires no selection event, so
                  // the delete action is disabled explicitly.
                  TableColumn column = mAssociationsTable.getColumnModel().getColumn(0); 
                  column.setCellRenderer(new AssociationCellRenderer());
                  
                  // activate first row
                  if (model.getRowCount() != 0)
                     mAssociationsTable.changeSelection(0, 0, false, false);
                  else
                     mDeleteAssocAction.setEnabled(false);
               } // end of run()
               
            }); // end of new Runnable()
         
         // Cleared after the rebuild, so returning to the page keeps the existing model and
         // selection.
         mTablesChanged = false;
      } // end of if (mTablesChanged)
      
      super.entering();
   } // end of entering()

   
   /**
    * Single-column model whose rows are the customizer's associations, loaded on first access and
    * cached.
    */
   private class AssociationsTableModel extends AbstractTableModel
   {
      /**
       * Null means not loaded yet or invalidated by associationsChanged().
       */
      private List mAssociations;
      
      
      public AssociationsTableModel()
      {
         // nothing else
      } // end of constructor AssociationsTableModel()
      
      
      public List getAssociations()
      {
         if (mAssociations == null)
         {
            ImportSchemaWizard wizard = (ImportSchemaWizard) getWizard();
         
            try
            {
               // sortAssociations() calls getAssociations(), which by then returns this non-null
               // list, so there is no recursion; the returned list is sorted in place.
               mAssociations = wizard.getCustomizer().getAssociations();
               
               // sort
               sortAssociations();
            }
            catch (SQLException e)
            {
               LogMgr.getUnhandledExceptionLogger().error("AssociationsPage.getAssociations", e);
               // After a failure an empty list is cached, so the table shows no rows and nothing
               // is retried until associationsChanged() clears the cache.
               mAssociations = new ArrayList();
            }
         } // end of if (mAssociations == null)
         
         return mAssociations;
      } // end of getAssociations()

      
      protected void associationsChanged()
      {
         // Only drops the cache; the caller must fire the matching table event so the view rereads
         // the rows.
         mAssociations = null;
      } // end of associationsChanged()
      
      
      public int getColumnCount()
      {
         return 1;
      } // end of getColumnCount()
      
      
      public int getRowCount()
      {
         return getAssociations().size();
      } // end of getRowCount()
      
      
      public Object getValueAt(int rowIndex, int columnIndex)
      {
         return getAssociations().get(rowIndex);
      } // end of getValueAt(int rowIndex, int columnIndex)
      
      
      private void sortAssociations()
      {
         // Generated associations come first, then rows are ordered by referrer table name,
         // ignoring case. For example, a generated association on "orders" against a non-generated
         // one on "accounts" gives gen1 = 1, gen2 = 0, genComp = -1, so "orders" sorts first.
         Collections.sort(getAssociations(), new Comparator()
            {
               public int compare(Object o1, Object o2)
               {
                  Association assoc1 = (Association) o1;
                  Association assoc2 = (Association) o2;
                  
                  try
                  {
                     int gen1 = assoc1.isGenerated() ? 1 : 0;
                     int gen2 = assoc2.isGenerated() ? 1 : 0;
                     int genComp = gen2 - gen1;   // generated associations go first
                     if (genComp != 0)
                        return genComp;
                     
                     return assoc1.getReferrerTable().getName().compareToIgnoreCase(assoc2.getReferrerTable().getName());
                  }
                  catch (SQLException e)
                  {
                     // A lookup failure counts the two associations as equal instead of aborting
                     // the sort.
                     return 0;
                  }
               } // end of compare()
            });
      } // end of sortAssociations()

   } // end of class AssociationsTableModel 

   
   private void handleAssociationSelection()
   {
      // With no selected row, association stays null; this hides the editor and disables delete.
      boolean isEditorVisible = false;
      Association association = null;
      
      int selRow = mAssociationsTable.getSelectedRow();
      if (selRow >= 0)
      {
         // make sure editor panel is visible and pass selection to editor panel
         AssociationsTableModel model = (AssociationsTableModel) mAssociationsTable.getModel();
         association = (Association) model.getAssociations().get(selRow);
         mAssociationEditorPanel.setAssociation(association);
         isEditorVisible = true;
      }
      
      // The layout is revalidated only when the editor's visibility actually flips, not on each
      // selection change.
      if (isEditorVisible != mAssociationEditorPanel.isVisible())
      {
         mAssociationEditorPanel.setVisible(isEditorVisible);
         invalidate();
         validate();
      }

      mDeleteAssocAction.setEnabled(association != null && association.isCustom());
   } // end of handleAssociationSelection()
   
   
   private void newAssociation()
   {
      // A cancelled dialog returns before the customizer or the wizard is touched.
      ImportSchemaWizard wiz = (ImportSchemaWizard) getWizard();
      NewAssociationWizard newAssocWizard = new NewAssociationWizard(wiz.getCustomizer());
      if (!WizardDialog.interact(newAssocWizard))
         return;
      
      Association association = newAssocWizard.getAssociation();
      
      try
      {
         ORMGenCustomizer customizer = wiz.getCustomizer();
         AssociationsTableModel model = (AssociationsTableModel) mAssociationsTable.getModel();
         customizer.addAssociation(association);

         // model will recompute but we may need to know where the new association was located once it did
         model.associationsChanged();
         // The cache is dropped before the lookup, so the index reflects the re-sorted list; for
         // example, a non-generated association lands after every generated one.
         int index = model.getAssociations().indexOf(association);         
         assert index >= 0;
         if (index >= 0)
         {
            // Announces the single inserted row, then selects it, which opens it in the editor
            // through the selection listener.
            model.fireTableRowsInserted(index, index);
            mAssociationsTable.changeSelection(index, 0, false, false);
         }
      }
      catch (SQLException e)
      {
         LogMgr.getUnhandledExceptionLogger().error("AssociationsPage.newAssociation", e);
      }

      // The wizard is notified even when adding failed with an SQLException.
      wiz.associationsChanged();
   } // end of newAssociation()
   
   
   private void deleteAssociation()
   {
      int selRow = mAssociationsTable.getSelectedRow();
      if (selRow >= 0)
      {
         ImportSchemaWizard wiz = (ImportSchemaWizard) getWizard();
         
         try
         {
            ORMGenCustomizer customizer = wiz.getCustomizer();
            AssociationsTableModel model = (AssociationsTableModel) mAssociationsTable.getModel();
            Association association = (Association) model.getAssociations().get(selRow);
            // Generated associations cannot be deleted, so the method returns without notifying
            // the wizard.
            if (!association.isCustom())
               return;
            
            customizer.deleteAssociation(association);
            
            // model will recompute, need to update selection
            model.associationsChanged();
            // A full data change is fired instead of a row removal; JTable clears its selection on
            // this event, so a row is selected again below.
            model.fireTableDataChanged();
            
            List associations = model.getAssociations();
            if (!associations.isEmpty())
            {
               // Keeps the selection at the same index, clamped to the new end: deleting row 4 of
               // five rows leaves four, so row 3 is selected.
               if (selRow >= associations.size())
                  selRow = associations.size() - 1;
            
               mAssociationsTable.changeSelection(selRow, 0, false, false);
            }
            else
               mDeleteAssocAction.setEnabled(false);
         }
         catch (SQLException ex)
         {
            LogMgr.getUnhandledExceptionLogger().error("AssociationsPage.deleteAssociation", ex);
         }
         
         wiz.associationsChanged();
      } // end of if (selRow >= 0)
   } // end of deleteAssociation()

} // end of class AssociationsPage
