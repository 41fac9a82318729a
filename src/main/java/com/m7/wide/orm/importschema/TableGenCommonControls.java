/*
 * Builds the Swing controls that edit one table's generation settings: id generator, sequence
 * name, access type, base class and implemented interfaces. User edits are written straight back
 * into the current ORMGenTable. setTable loads a table's values into the controls while
 * mIsUpdatingControls is set, so the listeners do not write those values back. Changing the id
 * generator runs idGenChanged, which makes the sequence field editable only for sequence
 * generators. The browse buttons open type-choosing dialogs, and interface edits are applied only
 * when the list dialog is not cancelled.
 */
package com.m7.wide.orm.importschema;

import com.m7.swing.EditableListPanel;
import com.m7.util.StringUtil;
import com.m7.util.SwingUtil;
import com.m7.util.TextFieldListener;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.jstudio.resources.ResourceKeys;
import com.m7.wide.jstudio.util.OkDialog;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.webapp.WebApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Encapsulates controls used by the defaults page and the table page.
 */

class TableGenCommonControls
{
    private ImportSchemaWizard mWizard;
    private ORMGenTable        mTable;
    
    /**
     * True only while setTable fills the controls; every listener checks it so that values loaded
     * from the table are not written back as user edits.
     */
    private boolean            mIsUpdatingControls;
    
    JComboBox    mIdGeneratorCombo;
    JTextField   mSequenceNameField;
    JComboBox    mAccessCombo;
    JTextField   mBaseClassField;
    JButton      mBaseClassBrowseButton;
    JTextField   mInterfacesField;
    JButton      mInterfacesBrowseButton;
    
    /**
     * Constructor.  
     * 
     * Tasks: 
     *     - Populate combo with list of id generator choices.
     * 
     * @param table The table whose settings the controls edit.
     * @param wizard
     */
    
    public TableGenCommonControls(ORMGenTable table, ImportSchemaWizard wizard)
    {
        mWizard = wizard;
        mTable = table;
        
        createIdGeneratorControls();
        
        createAccessControls();
        createBaseClassControls();
        createInterfacesControls();
    }
    
    /**
     * Update the controls for the given table.
     */
    
    public void setTable(ORMGenTable table)
    {
        mTable = table;
        
        // Setting the combo below fires its action listener, which returns early because of this
        // flag, so idGenChanged is called directly afterwards.
        mIsUpdatingControls = true;
        
        try
        {
            mIdGeneratorCombo.setSelectedItem(mTable.getIdGenerator());
            
            idGenChanged();
            
            // A defaults table shows its raw sequence, while other tables show the formatted
            // sequence; the field listener always stores the raw, non-formatted text.
            final String sequenceName = mTable.isDefaultsTable() ? 
                mTable.getSequence() : mTable.getFormattedSequence();
            
            mSequenceNameField.setText(sequenceName);
        }
        catch (SQLException e)
        {
            LogMgr.getUnhandledExceptionLogger().error("TableGenCommonControls.setTable", e);
        }
        
        // These setters sit outside the try, so access, base class and interfaces still load when
        // reading the sequence throws SQLException.
        mAccessCombo.setSelectedItem(mTable.getAccess());
        mBaseClassField.setText(mTable.getExtends());
        mInterfacesField.setText(StringUtil.listToStr(mTable.getImplements(), ", "));
        
        mIsUpdatingControls = false;
    }

    private void createIdGeneratorControls()
    {
        final List schemes = mTable.getCustomizer().getAllIdGenerators();
        mIdGeneratorCombo = new JComboBox(schemes.toArray());

        mIdGeneratorCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Without this guard, loading a table in setTable would call setIdGenerator with
                // the value just read from that same table.
                if (mIsUpdatingControls)
                {
                    return;
                }

                final String scheme = (String) mIdGeneratorCombo.getSelectedItem();
                mTable.setIdGenerator(scheme);
                idGenChanged();
            }
        });

        // Starts read-only; idGenChanged toggles editability whenever the selected generator
        // changes.
        mSequenceNameField = new JTextField();
        mSequenceNameField.setEditable(false); // editable only for sequence id generators.
        SwingUtil.addTextFieldListener(mSequenceNameField, new TextFieldListener()
        {
            public void textChanged(String text)
            {
                // Set the new non-formatted sequence.
                if (text == null || !mIsUpdatingControls)
                {
                    mTable.setSequence(text);
                }
            }
        });
    }
    
    private void idGenChanged()
    {
        // For example, selecting a scheme found in getSequenceIdGenerators makes the field
        // editable; any other scheme locks the field and clears its text.
        final String scheme = (String) mIdGeneratorCombo.getSelectedItem();
        
        final boolean isSequence = 
            mTable.getCustomizer().getSequenceIdGenerators().contains(scheme);
        
        mSequenceNameField.setEditable(isSequence);
        if (! isSequence)
        {
            mSequenceNameField.setText(null);
        }
    }

    private void createAccessControls()
    {
        // Only these two fixed access values can be chosen; setTable selects the table's value
        // among them.
        mAccessCombo = new JComboBox(new String [] {"property", "field"});
        mAccessCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (!mIsUpdatingControls)
                {
                    mTable.setAccess((String) mAccessCombo.getSelectedItem());
                }
            }
        });
    }

    private void createBaseClassControls()
    {
        mBaseClassField = new JTextField();
        SwingUtil.addTextFieldListener(mBaseClassField, new TextFieldListener()
        {
            public void textChanged(String text)
            {
                if (!mIsUpdatingControls)
                {
                    mTable.setExtends(text);
                }
            }
        });

        mBaseClassBrowseButton = SwingUtil.createCompactButton(
            ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "browseLabel"));
        mBaseClassBrowseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                final WebApp webApp = mWizard.getPlugin().getWebApp();

                final String initialType = mBaseClassField.getText();
                // A null result means no type was chosen, so the field keeps its current text.
                final String newType = WideEnv.getEnv().getDialogManager()
                    .chooseType(webApp, initialType, null, 1);
                if (newType != null)
                {
                    // Setting the text triggers the field's listener, which calls setExtends, so
                    // the table is updated without a separate call.
                    mBaseClassField.setText(newType);
                }
            }
        });
    }

    private void createInterfacesControls()
    {
        mInterfacesField = new JTextField();
        // The field only displays interfaces; they are changed solely through browseInterfaces.
        mInterfacesField.setEditable(false);

        mInterfacesBrowseButton =
            SwingUtil.createCompactButton(
                ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "browseLabel"));

        mInterfacesBrowseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                browseInterfaces();
            }
        });
    }

    private void browseInterfaces()
    {
        final EditableListPanel listPanel = new EditableListPanel()
        {
            // Each list item is edited by choosing a type, starting from the item's current text.
            protected Object editItem(Object item)
            {
                final WebApp webApp = mWizard.getPlugin().getWebApp();
    
                final String initialType = (String) item;
                return WideEnv.getEnv().getDialogManager()
                    .chooseType(webApp, initialType, null, 2);
            }
        };
    
        List interfaces = mTable.getImplements();
        listPanel.setData(interfaces);
    
        listPanel.setPreferredSize(OkDialog.DEFAULT_PANEL);
        listPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
    
        final OkDialog dialog = new OkDialog(
            ORMResourceUtil.getInstance().getMessage(
                com.m7.wide.orm.resources.ResourceKeys.genWizBaseName(),
                "genWiz.defaultTablePage.chooseInterfaces"));
        dialog.addCenter(listPanel);
        dialog.pack();
        dialog.setVisible(true);
    
        // The result is read only after setVisible returns; a cancelled dialog leaves both the
        // table and the field unchanged.
        if (!dialog.isCancelled())
        {
            interfaces = listPanel.getData();
            mTable.setImplements(interfaces);
            // This field has no text listener, so its display is refreshed here by hand in the
            // same comma-separated form that setTable uses.
            mInterfacesField.setText(StringUtil.listToStr(interfaces, ", "));
        }
    }
}
