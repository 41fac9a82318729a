/*
 * Edits the code-generation settings of one ORMGenColumn: whether a property is generated, its
 * name, type and mapping kind, the updateable and insertable flags, getter and setter scope, and
 * use in toString and equals. The controls are built on the first setColumn() call because the two
 * combos are filled from the column's customizer, so setColumn() must come before anything else.
 * updateControls() copies the column's state into the controls while mIsUpdatingControls is set.
 * Every control listener checks that flag, so only user edits are written back to mColumn.
 * Unchecking generation blanks and disables every other control.
 */
package com.m7.wide.orm.importschema;

import com.m7.swing.GridPanel;
import com.m7.util.SwingUtil;
import com.m7.util.TextFieldListener;
import com.m7.wide.LogMgr;
import com.m7.wide.doceditor.form.TitleLabel;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ColumnGenPanel extends JPanel
{
   private ImportSchemaWizard mWizard;
   /**
    * The column being shown and edited; setColumn() replaces it, and every listener writes to
    * whichever column is current.
    */
   private ORMGenColumn       mColumn;
   
   /**
    * Set after the first setColumn() so the controls are created and laid out only once.
    */
   private boolean            mPanelInited;
   /**
    * True while updateControls() copies column values into the controls; listeners skip writing
    * back then, so programmatic changes such as setText or setSelectedItem never change the
    * column.
    */
   private boolean            mIsUpdatingControls;
   
   private JCheckBox          mGeneratedCheckbox;
   private JTextField         mPropNameField;
   private JComboBox          mMappingKindCombo;
   private JComboBox          mPropTypeCombo;
   private JCheckBox          mUpdateableCheckBox;
   private JCheckBox          mInsertableCheckBox;
   private ScopePanel         mPropGetScopePanel;
   private ScopePanel         mPropSetScopePanel;
   private JCheckBox          mUseInToStringCheckBox;
   private JCheckBox          mUseInEqualsCheckBox;
   
   
   /**
    * Creates the column generation panel for the given wizard.
    */
   public ColumnGenPanel(ImportSchemaWizard wizard)
   {
      super(new BorderLayout());
      
      mWizard = wizard;
   }

   
   public ImportSchemaWizard getWizard()
   {
      return mWizard;
   } // end of getWizard()
   
   
   /**
    * The column must be non-null: the first call builds the combos from its customizer, and every
    * call reads its state.
    */
   public void setColumn(ORMGenColumn column)
   {
      mColumn = column;
      
      if (!mPanelInited)
      {
         // initialize the panel on first touch
         initPanel();
         mPanelInited = true;
      }

      // update control states
      updateControls();
   } // end of setColumn()
   
   
   private void updateControls()
   {
      // Returns at once if an update is already in progress, so control events fired while values
      // are copied cannot start a nested update.
      if (mIsUpdatingControls)
         return;
      
      mIsUpdatingControls = true;
      
      // check if table implements equals()
      // (affects whether or not the use-in-equals checkbox is enabled)
      ORMGenTable table = null;
      try
      {
         // Looks up the generated table by the database column's table name; on failure table
         // stays null, which leaves the use-in-equals checkbox disabled.
         table = mColumn.getCustomizer().getTable(mColumn.getDbColumn().getTable().getName());
      }
      catch (SQLException e1)
      {
         // ok if can't get table; just no editable equals columns
      }

      boolean isGenerated = mColumn.isGenerated();
      mGeneratedCheckbox.setSelected(isGenerated);
      
      if (isGenerated)
      {
         mPropNameField.setEditable(true);
         mPropNameField.setText(mColumn.getPropertyName());
         
         // If any column getter throws, the error is logged and the controls after that point keep
         // their previous state.
         try
         {
            mPropTypeCombo.setEnabled(true);
            mPropTypeCombo.setSelectedItem(mColumn.getPropertyType());
            mMappingKindCombo.setEnabled(true);
            mMappingKindCombo.setSelectedItem(mColumn.getMappingKind());
            mUpdateableCheckBox.setEnabled(true);
            mUpdateableCheckBox.setSelected(mColumn.isUpdateable());
            mInsertableCheckBox.setEnabled(true);
            mInsertableCheckBox.setSelected(mColumn.isInsertable());
            SwingUtil.enableComponents(mPropGetScopePanel, true);
            mPropGetScopePanel.setScope(mColumn.getPropertyGetScope());
            SwingUtil.enableComponents(mPropSetScopePanel, true);
            mPropSetScopePanel.setScope(mColumn.getPropertySetScope());
            mUseInToStringCheckBox.setEnabled(true);
            mUseInToStringCheckBox.setSelected(mColumn.isUseInToString());
            
            // Use-in-equals is editable only when the table implements equals(); otherwise it
            // shows unchecked and disabled, but the column's own flag is left unchanged.
            if (table != null && table.isImplementEquals())
            {
               mUseInEqualsCheckBox.setSelected( mColumn.isUseInEquals() );
               mUseInEqualsCheckBox.setEnabled(true);
            }
            else
            {
               mUseInEqualsCheckBox.setSelected(false);
               mUseInEqualsCheckBox.setEnabled(false);
            }
         }
         catch (SQLException e)
         {
            LogMgr.getUnhandledExceptionLogger().error("ColumnGenPanel.updateControls", e);
         }
      }
      else
      {
         // Blanks and disables every property control; the column's stored values are untouched
         // because the listeners are suppressed during this update.
         mPropNameField.setEditable(false);
         mPropNameField.setText(null);
         mPropTypeCombo.setEnabled(false);
         mPropTypeCombo.setSelectedItem(null);
         mMappingKindCombo.setEnabled(false);
         mMappingKindCombo.setSelectedItem(null);
         mUpdateableCheckBox.setEnabled(false);
         mUpdateableCheckBox.setSelected(false);
         mInsertableCheckBox.setEnabled(false);
         mInsertableCheckBox.setSelected(false);
         SwingUtil.enableComponents(mPropGetScopePanel, false);
         mPropGetScopePanel.setScope(null);
         SwingUtil.enableComponents(mPropSetScopePanel, false);
         mPropSetScopePanel.setScope(null);
         mUseInToStringCheckBox.setEnabled(false);
         mUseInToStringCheckBox.setSelected(false);
         mUseInEqualsCheckBox.setEnabled(false);
         mUseInEqualsCheckBox.setSelected(false);
      } // end of else
      
      mIsUpdatingControls = false;
   } // end of updateControls()

   
   /**
    * Lays the controls out in a two-column grid: section titles, the generated checkbox and paired
    * checkbox rows span both columns, and each other row has a label on the left and its editor on
    * the right.
    */
   protected void initPanel()
   {
      // create controls
      createControls();
      
      // populate panel
      final int COUNT_COLUMNS = 2;
      
      GridPanel contentPanel = new GridPanel(COUNT_COLUMNS);

      contentPanel.add(new TitleLabel(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genWiz.colPanel.colMapping")), COUNT_COLUMNS);
      contentPanel.add(mGeneratedCheckbox, COUNT_COLUMNS);

      // property name
      contentPanel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genWiz.colPanel.propName")));
      contentPanel.add(mPropNameField);

      // property type
      contentPanel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genWiz.colPanel.propType")));
      contentPanel.add(mPropTypeCombo);

      // mapping kind
      contentPanel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genWiz.colPanel.mapKind")));
      contentPanel.add(mMappingKindCombo);

      // updateable/insertable
      GridPanel checkboxPanel = new GridPanel(2, 20, 0);
      checkboxPanel.add(mUpdateableCheckBox);
      checkboxPanel.add(mInsertableCheckBox);
      contentPanel.add(checkboxPanel, COUNT_COLUMNS);
      
      // scope
      contentPanel.add(new TitleLabel(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genWiz.colPanel.beanProp")), COUNT_COLUMNS);
      contentPanel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genWiz.colPanel.getterScope")));
      contentPanel.add(mPropGetScopePanel);
      contentPanel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genWiz.colPanel.setterScope")));
      contentPanel.add(mPropSetScopePanel);

      // use in equals/tostring
      checkboxPanel = new GridPanel(2, 20, 0);
      checkboxPanel.add(mUseInEqualsCheckBox);
      checkboxPanel.add(mUseInToStringCheckBox);
      contentPanel.add(checkboxPanel, COUNT_COLUMNS);
      
      // Placed at NORTH so the form keeps its preferred height at the top instead of stretching.
      add(contentPanel, BorderLayout.NORTH);
   } // end of initPanel()

   
   /**
    * Three mutually exclusive radio buttons for a Java access scope; the scope value is the
    * selected button's label text.
    */
   private class ScopePanel extends GridPanel
   {
      private JRadioButton mPublicRadio;
      private JRadioButton mProtectedRadio;
      private JRadioButton mPrivateRadio;
      private ActionListener mListener;
      
      
      public ScopePanel(ActionListener listener)
      {
         super(3, 20, 0);
         mListener = listener;
         mPublicRadio = new JRadioButton("public");
         mProtectedRadio = new JRadioButton("protected");
         mPrivateRadio = new JRadioButton("private");
         
         ActionListener radioListener = new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  // Forwards a null event; the listeners given here ignore the event and read
                  // getScope() instead.
                  mListener.actionPerformed(null);
               }
            };
            
         mPublicRadio.addActionListener(radioListener);
         mProtectedRadio.addActionListener(radioListener);
         mPrivateRadio.addActionListener(radioListener);

         // The group makes the three buttons mutually exclusive; setScope(null) clears selection
         // through it.
         ButtonGroup bg = new ButtonGroup();
         bg.add(mPublicRadio);
         bg.add(mProtectedRadio);
         bg.add(mPrivateRadio);
         
         add(mPublicRadio);
         add(mProtectedRadio);
         add(mPrivateRadio);
      }
      
      
      /**
       * Returns the label of the selected button, or null when none is selected.
       */
      public String getScope()
      {
         JRadioButton radio = null;
         if (mPublicRadio.isSelected())
            radio = mPublicRadio;
         else if (mProtectedRadio.isSelected())
            radio = mProtectedRadio;
         else if (mPrivateRadio.isSelected())
            radio = mPrivateRadio;
         
         return radio != null ? radio.getText() : null; 
      } // end of getScope()

      
      /**
       * "public" and "protected" pick their buttons, null clears the group, and any other string
       * picks private; for example, "package" selects private. setSelected fires no action event,
       * so nothing is written back here.
       */
      public void setScope(String scope)
      {
         if (scope == null)
         {
            // A button of a group can't be deselected by itself; the group clears them all.
            mPublicRadio.getModel().getGroup().clearSelection();
         }
         else if (scope.equals("public"))
            mPublicRadio.setSelected(true);
         else if (scope.equals("protected"))
            mProtectedRadio.setSelected(true);
         else
            mPrivateRadio.setSelected(true);
      } // end of setScope()
      
   } // end of class ScopePanel
   
   
   /**
    * Reads mColumn's customizer to fill the combos, so mColumn must already be set.
    */
   private void createControls()
   {
      // "property generated" checkbox
      mGeneratedCheckbox = new JCheckBox(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genWiz.colPanel.genProp"));
      // Stores the new flag, then refreshes the panel so the other controls are enabled or blanked
      // to match.
      mGeneratedCheckbox.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               if (!mIsUpdatingControls)
               {
                  // record generation flag in column
                  mColumn.setGenerated(mGeneratedCheckbox.isSelected());
                  updateControls();
               }
            } // end of actionPerformed()
         });
      
      // property name field
      mPropNameField = new JTextField();
      // Writes the field's text to the column each time the listener reports a change, unless an
      // update is in progress.
      SwingUtil.addTextFieldListener(mPropNameField, new TextFieldListener()
         {
            public void textChanged(String text)
            {
               if (!mIsUpdatingControls)
                  mColumn.setPropertyName(text);
            } // end of textChanged()
         });

      // mapping kind combo
      mMappingKindCombo = new JComboBox(mColumn.getCustomizer().getAllMappingKinds());
      // The choices come from the customizer's list of mapping kinds; a failing setter is logged
      // and the combo keeps the user's choice.
      mMappingKindCombo.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               if (!mIsUpdatingControls)
               {
                  try
                  {
                     mColumn.setMappingKind((String) mMappingKindCombo.getSelectedItem());
                  }
                  catch (SQLException ex)
                  {
                     LogMgr.getUnhandledExceptionLogger().error("ColumnGenPanel.setMappingKind", ex);
                  }
               }
            } // end of actionPerformed()
         });

      // property type combo
      mPropTypeCombo = new JComboBox(mColumn.getCustomizer().getAllPropertyTypes());
      // Editable so that a type not in the customizer's list can be typed; the listener passes
      // that typed text to the column.
      mPropTypeCombo.setEditable(true);
      SwingUtil.addEditableComboListener(mPropTypeCombo, new TextFieldListener()
         {
            public void textChanged(String text)
            {
               if (!mIsUpdatingControls)
               {
                  try
                  {
                     mColumn.setPropertyType(text);
                  }
                  catch (SQLException ex)
                  {
                     LogMgr.getUnhandledExceptionLogger().error("ColumnGenPanel.setPropertyType", ex);
                  }
               }
            } // end of textChanged()
         });

      // updateable checkbox
      mUpdateableCheckBox = new JCheckBox(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genWiz.colPanel.colUpdateable"));
      mUpdateableCheckBox.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               if (!mIsUpdatingControls)
                  mColumn.setUpdateable(mUpdateableCheckBox.isSelected());
            } // end of actionPerformed()
         });
      
      // insertable checkbox
      mInsertableCheckBox = new JCheckBox(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genWiz.colPanel.colInsertable"));
      mInsertableCheckBox.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               if (!mIsUpdatingControls)
                  mColumn.setInsertable(mInsertableCheckBox.isSelected());
            } // end of actionPerformed()
         });

      // bean property getter scope panel
      mPropGetScopePanel = new ScopePanel(new ActionListener()
         {
            // Writes the getter scope read back from the panel.
            public void actionPerformed(ActionEvent e)
            {
               if (!mIsUpdatingControls)
                  mColumn.setPropertyGetScope(mPropGetScopePanel.getScope());
            } // end of actionPerformed()
         });

      // bean property setter scope panel
      mPropSetScopePanel = new ScopePanel(new ActionListener()
         {
            // Writes the setter scope read back from the panel.
            public void actionPerformed(ActionEvent e)
            {
               if (!mIsUpdatingControls)
                  mColumn.setPropertySetScope(mPropSetScopePanel.getScope());
            } // end of actionPerformed()
         });
         
      // use in toString checkbox
      mUseInToStringCheckBox = new JCheckBox(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genWiz.colPanel.useInToString"));
      mUseInToStringCheckBox.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               if (!mIsUpdatingControls)
                  mColumn.setUseInToString(mUseInToStringCheckBox.isSelected());
            } // end of actionPerformed()
         });

      // use in equals checkbox
      mUseInEqualsCheckBox = new JCheckBox(ORMResourceUtil.getInstance().getMessage(ResourceKeys.genWizBaseName(), "genWiz.colPanel.useInEquals"));
      // Reachable only while enabled, that is, when the column is generated and its table
      // implements equals().
      mUseInEqualsCheckBox.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               if (!mIsUpdatingControls)
               {
                  mColumn.setUseInEquals(mUseInEqualsCheckBox.isSelected());
               }
            } // end of actionPerformed()
         });
   } // end of createControls()

} // end of class ColumnGenPanel
