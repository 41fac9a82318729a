/*
 * Shows one Association from the schema import wizard in a Swing panel and writes the user's edits
 * back into it. setAssociation and every control listener lead into updateControls, which reloads
 * the generate checkbox, the cardinality combo, the role labels and the property and cascade
 * fields from the association. While updateControls runs, mUpdatingControls is set, so the
 * listeners ignore events caused by its own setText, setSelected and setModel calls and write
 * nothing back. After each user edit, controlChanged refreshes the controls and then notifies the
 * owning AssociationsPage. setAssociation must be called before any control event, because every
 * listener dereferences mAssociation.
 */
package com.m7.wide.orm.importschema;

import com.m7.swing.GridPanel;
import com.m7.util.SwingUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edits a single association at a time; all state lives in the Association object, and the
 * controls are only a view that updateControls rebuilds from it.
 */
class AssociationEditorPanel
    extends GridPanel
{
    /**
     * Owning wizard page; it supplies the wizard's customizer and is told through
     * associationChanged after each edit.
     */
    private AssociationsPage mAssociationsPage;
    private Association mAssociation;
    /**
     * Holds every control except the generate checkbox, so the whole group can be enabled or
     * disabled together according to whether the association is generated.
     */
    private GridPanel  mAssociationPanel;
    private JCheckBox  mGenerateCheckBox;
    private JTextPane  mJoinLabel;
    private JComboBox  mCardinalityCombo;
    private JCheckBox  mReferrerRoleCheckBox;
    private JTextField mReferrerRolePropertyField;
    private JTextField mReferrerRoleCascadeField;
    private JButton    mReferrerRoleCascadeButton;
    private JCheckBox  mReferencedRoleCheckBox;
    private JTextField mReferencedRolePropertyField;
    private JTextField mReferencedRoleCascadeField;
    private JButton    mReferencedRoleCascadeButton;
    /**
     * Re-entrancy guard, true only while updateControls is pushing model values into the controls;
     * each listener checks it before touching the association.
     */
    private boolean  mUpdatingControls;

    public AssociationEditorPanel( AssociationsPage associationsPage )
    {
        super( 2 );
        mAssociationsPage = associationsPage;
        createContents();
    }

    public void setAssociation( Association association )
    {
        // Reselecting the same instance skips the full refresh; a different object, even an equal
        // one, always rebuilds the join label and cardinality model.
        if ( mAssociation == association ) {
            return;
        }

        mAssociation = association;
        try {
            // A null changed control means a full refresh, which also rebuilds the join label and
            // the combo's list of cardinalities.
            updateControls( null );
        } catch ( SQLException e ) {
            LogMgr.getUnhandledExceptionLogger().error("AssociationEditorPanel.setAssociation", e );
        }
    }

    /**
     * changedControl is the control the user just edited; its property field text is left alone,
     * because resetting a field from inside its own document notification is rejected by Swing and
     * would also disturb typing.
     */
    private void updateControls( JComponent changedControl )
        throws SQLException
    {
        if ( mUpdatingControls ) {
            return;
        }
        mUpdatingControls = true;
        try {

        // Update the generate checkbox and enable/disable the rest of
        // the controls accordingly
        boolean isEnabled = mAssociation.isGenerated();
        mGenerateCheckBox.setSelected( isEnabled );
        // This runs before the referrer role section below, so the selective disable there is not
        // undone by re-enabling the whole panel.
        SwingUtil.enableComponents( mAssociationPanel, isEnabled );

        // Update the join columns
        if ( changedControl == null ) {
            // The join columns and the cardinality choices depend only on which association is
            // shown, so edits to the current one don't rebuild them.
            updateJoinLabel();
        }

        // Update the possible cardinalities
        if ( changedControl == null ) {
            updateCardinalityCombo();
        }

        // Select the current cardinality
        mCardinalityCombo.setSelectedItem( mAssociation.getCardinality() );

        // Update the association roles
        String ENTITY_REF_LABEL = ORMResourceUtil.getInstance().
            getMessage(
                ResourceKeys.genWizBaseName(),
                "genwiz.assocEditor.entityRef" );
        String SET_REF_LABEL = ORMResourceUtil.getInstance().
            getMessage(
                ResourceKeys.genWizBaseName(),
                "genwiz.assocEditor.setRef" );

        String cardinality = mAssociation.getCardinality();

        String pattern;
        // The referrer side holds one referenced object for many-to-one and one-to-one, and a set
        // otherwise; e.g. many-to-one gives the entity label here and the set label for the
        // referenced side.
        if ( cardinality.equals( "many-to-one" ) ||
             cardinality.equals( "one-to-one" ) ) {
            pattern = ENTITY_REF_LABEL;
        } else {
            pattern = SET_REF_LABEL;
        }

        // The referenced class name is the first argument and the referrer class name the second;
        // the referenced-role label below passes them in the opposite order.
        String label = MessageFormat.format( pattern,
                                             mAssociation.getReferencedTable().getClassName(),
                                             mAssociation.getReferrerTable().getClassName() );
        mReferrerRoleCheckBox.setText( label );

        // Mirror of the rule above: the referenced side holds a single referrer object for
        // one-to-many and one-to-one.
        if ( cardinality.equals( "one-to-many" ) ||
             cardinality.equals( "one-to-one" ) ) {
            pattern = ENTITY_REF_LABEL;
        } else {
            pattern = SET_REF_LABEL;
        }

        label = MessageFormat.format( pattern,
                                      mAssociation.getReferrerTable().getClassName(),
                                      mAssociation.getReferencedTable().getClassName() );
        mReferencedRoleCheckBox.setText( label );

        AssociationRole role;

        // First update the referrer role

        role = mAssociation.getReferrerRole();
        // A role exists only when that direction is generated, so the checkbox mirrors its
        // presence and the property field is editable only then.
        if ( role != null ) {
            mReferrerRoleCheckBox.setSelected( true );
            mReferrerRolePropertyField.setEditable( true );
            if ( changedControl != mReferrerRolePropertyField ) {
                mReferrerRolePropertyField.setText( role.getPropertyName() );
            }
            mReferrerRoleCascadeButton.setEnabled( true );
            // The cascade field is read-only and changed only through the browse button, so it is
            // always reloaded from the role.
            mReferrerRoleCascadeField.setText( role.getCascade() );
            ORMGenCustomizer customizer = 
                ((ImportSchemaWizard)mAssociationsPage.getWizard()).getCustomizer();
            // When the customizer treats the many side as owner of a many-to-one association, the
            // referrer role checkbox is disabled, so the user cannot remove that direction here.
            if ( mAssociation.getCardinality().equals( "many-to-one" )   &&
                 customizer.manySideIsAssociationOwner() ) {
                mReferrerRoleCheckBox.setEnabled( false );
            }
        } else {
            mReferrerRoleCheckBox.setSelected( false );
            mReferrerRolePropertyField.setEditable( false );
            if ( changedControl != mReferrerRolePropertyField ) {
                mReferrerRolePropertyField.setText( null );
            }
            mReferrerRoleCascadeButton.setEnabled( false );
            mReferrerRoleCascadeField.setText( null );
        }
            
        // Then update the referenced role

        role = mAssociation.getReferencedRole();
        if ( role != null ) {
            mReferencedRoleCheckBox.setSelected( true );
            mReferencedRolePropertyField.setEditable( true );
            if ( changedControl != mReferencedRolePropertyField ) {
                mReferencedRolePropertyField.setText( role.getPropertyName() );
            }
            mReferencedRoleCascadeButton.setEnabled( true );
            mReferencedRoleCascadeField.setText( role.getCascade() );
        } else {
            mReferencedRoleCheckBox.setSelected( false );
            mReferencedRolePropertyField.setEditable( false );
            if ( changedControl != mReferencedRolePropertyField ) {
                mReferencedRolePropertyField.setText( null );
            }
            mReferencedRoleCascadeButton.setEnabled( false );
            mReferencedRoleCascadeField.setText( null );
        }
        } finally {
            // Cleared in finally so that an exception from the association doesn't leave every
            // listener permanently ignoring input.
            mUpdatingControls = false;
        }
    }

    /**
     * Builds one "table.column = table.column" line per column pair; e.g. referrer ORDERS(CUST_ID)
     * to CUSTOMER(ID) gives "ORDERS.CUST_ID = CUSTOMER.ID". Many-to-many joins both tables to the
     * join table, giving two groups of lines. On SQLException it returns without changing the
     * label.
     */
    private void updateJoinLabel()
    {
        StringBuffer buffer = new StringBuffer();

        try {
            if ( mAssociation.getCardinality().equals( "many-to-many" ) ) {
                String joinTableName = mAssociation.getJoinTable().getName();
                appendJoinLabel( mAssociation.getReferrerTable().getName(),
                                 mAssociation.getReferrerColumns(),
                                 joinTableName,
                                 mAssociation.getReferrerJoinColumns(),
                                 buffer );
                appendJoinLabel( mAssociation.getReferencedTable().getName(),
                                 mAssociation.getReferencedColumns(),
                                 joinTableName,
                                 mAssociation.getReferencedJoinColumns(),
                                 buffer );
            } else {
                appendJoinLabel( mAssociation.getReferrerTable().getName(),
                                 mAssociation.getReferrerColumns(),
                                 mAssociation.getReferencedTable().getName(),
                                 mAssociation.getReferencedColumns(),
                                 buffer );
            }
        } catch ( SQLException e ) {
            return;
        }

        mJoinLabel.setText(
            ORMResourceUtil.getInstance().
            getMessage(
                ResourceKeys.genWizBaseName(),
                "genwiz.assocEditor.joinedWhen",
                buffer.toString() ) );
    }

    /**
     * Pairs columns by index, so referencedCols must have at least as many entries as
     * referrerCols. Because the buffer is shared across calls, any line after the first, including
     * the first of a second call, begins with a newline and "and ".
     */
    private void appendJoinLabel( String referrerTableName,
                                  List   referrerCols,
                                  String referencedTableName,
                                  List   referencedCols,
                                  StringBuffer buffer )
    {
        int n = referrerCols.size();
        for ( int i = 0; i < n; i++ ) {
            if ( buffer.length() != 0 ) {
                buffer.append( '\n' );
                buffer.append( "and " );
            }
            buffer.append( referrerTableName + '.' + ((ORMGenColumn)referrerCols.get( i )).getName() );
            buffer.append( " = " );
            buffer.append( referencedTableName + '.' + ((ORMGenColumn)referencedCols.get( i )).getName() );
        }
    }

    /**
     * A many-to-many association can only stay many-to-many; any other association is offered just
     * many-to-one and one-to-one.
     */
    private void updateCardinalityCombo()
    {
        String[] cardinalities;
        String cardinality = mAssociation.getCardinality();

        if ( cardinality.equals( "many-to-many" ) ) {
            cardinalities = new String[] { "many-to-many" };
        } else {
            cardinalities = new String[] {
                "many-to-one",
                "one-to-one"
            };
        }

        mCardinalityCombo.setModel( new DefaultComboBoxModel( cardinalities ) );
    }

    /**
     * Ignored during a refresh. The page is notified after the controls are refreshed, and it is
     * notified even if the refresh failed and was logged.
     */
    private void controlChanged( JComponent control )
    {
        if ( ! mUpdatingControls ) {
            try {
                updateControls( control );
            } catch ( SQLException e ) {
                LogMgr.getUnhandledExceptionLogger().error("AssociationEditorPanel.controlChanged", e );
            }
            mAssociationsPage.associationChanged();
        }
    }

    /**
     * Turns the two role checkboxes into a directionality: both on gives bi-di, only referrer
     * gives normal-di, only referenced gives opposite-di. With both off, the association is marked
     * not generated instead, which disables the panel on the following refresh.
     */
    private void directionalityCheckBoxChanged( JCheckBox changedCheckBox )
    {
        if ( mUpdatingControls ) {
            return;
        }
        
        String dir;
        
        if ( mReferrerRoleCheckBox.isSelected() ) {
            dir = mReferencedRoleCheckBox.isSelected() ? 
                "bi-di" : "normal-di";
        } else if ( mReferencedRoleCheckBox.isSelected() ) {
            dir = "opposite-di";
        } else {
            dir = null;
        }
        
        if ( dir != null ) {
            mAssociation.setDirectionality( dir );
        } else {
            mAssociation.setGenerated( false );
        }
        
        controlChanged( changedCheckBox );
    }

    /**
     * The controls must exist before they are laid out, so createControls runs first; the generate
     * checkbox sits outside mAssociationPanel so it stays usable when the rest is disabled.
     */
    private void createContents()
    {
        createControls();
        
        mAssociationPanel = new GridPanel( 3 );

        // Add the controls
        
        add( mGenerateCheckBox, 3 );
        
        final int INDENT = 20;
        
        mAssociationPanel.add(
            new JLabel(
                ORMResourceUtil.getInstance().
                getMessage(
                    ResourceKeys.baseName(),
                    "cardinality" ) ) );
        mAssociationPanel.add( mCardinalityCombo, 2 );
        mAssociationPanel.add( mReferrerRoleCheckBox, 3 );
        mAssociationPanel.add(
            new JLabel(
                ORMResourceUtil.getInstance().
                getMessage(
                    ResourceKeys.baseName(),
                    "property" ) ),
            1,
            INDENT,
            0 );
        mAssociationPanel.add( mReferrerRolePropertyField, 2 );
        mAssociationPanel.add(
            new JLabel(
                ORMResourceUtil.getInstance().
                getMessage(
                    ResourceKeys.baseName(),
                    "cascade" ) ),
            1,
            INDENT,
            0 );
        mAssociationPanel.add( mReferrerRoleCascadeField, 1, 0, 0, true, false );
        mAssociationPanel.add( mReferrerRoleCascadeButton );

        mAssociationPanel.add( mReferencedRoleCheckBox, 3 );
        mAssociationPanel.add(
            new JLabel(
                ORMResourceUtil.getInstance().
                getMessage(
                    ResourceKeys.baseName(),
                    "property" ) ),
            1,
            INDENT,
            0 );
        mAssociationPanel.add( mReferencedRolePropertyField, 2 );
        mAssociationPanel.add(
            new JLabel(
                ORMResourceUtil.getInstance().
                getMessage(
                    ResourceKeys.baseName(),
                    "cascade" ) ),
            1,
            INDENT,
            0 );
        mAssociationPanel.add( mReferencedRoleCascadeField, 1, 0, 0, true, false );
        mAssociationPanel.add( mReferencedRoleCascadeButton );

        mAssociationPanel.add(
            new JLabel(
                ORMResourceUtil.getInstance().
                getMessage(
                    ResourceKeys.genWizBaseName(),
                    "genwiz.assocEditor.tableJoin" ) ) );
        mAssociationPanel.add( mJoinLabel, 2 );

        add( mAssociationPanel );
    }

    private void createControls()
    {
        mGenerateCheckBox = new JCheckBox(
            ORMResourceUtil.getInstance().
            getMessage(
                ResourceKeys.genWizBaseName(),
                "genwiz.assocEditor.genAssoc" ) );
        // Writes the checked state into the association first, then refreshes, so enableComponents
        // in updateControls reads the new value.
        mGenerateCheckBox.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    if ( ! mUpdatingControls ) {
                        mAssociation.setGenerated( mGenerateCheckBox.isSelected() );
                        controlChanged( mGenerateCheckBox );
                    }
                }
            } );
        
        mJoinLabel = SwingUtil.createMultiLineLabel( "" );
        
        mCardinalityCombo = new JComboBox();
        // Stores the chosen cardinality before the refresh, which then relabels both role
        // checkboxes to match it.
        mCardinalityCombo.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    if ( ! mUpdatingControls ) {
                        mAssociation.setCardinality( (String)mCardinalityCombo.getSelectedItem() );
                        controlChanged( mCardinalityCombo );
                    }
                }
            } );

        mReferrerRoleCheckBox = new JCheckBox();
        mReferrerRoleCheckBox.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    directionalityCheckBoxChanged( mReferrerRoleCheckBox );
                }
            } );

        mReferrerRolePropertyField = new JTextField( 20 );
        // Pushes every insertion or removal in the field straight into the referrer role's
        // property name.
        mReferrerRolePropertyField.getDocument().addDocumentListener( new RolePropertyFieldListener( mReferrerRolePropertyField, true ) );

        mReferrerRoleCascadeField = new JTextField( 20 );
        // Read-only; its value comes only from the role's cascade setting, edited through the
        // browse button.
        mReferrerRoleCascadeField.setEditable( false );
        mReferrerRoleCascadeButton = SwingUtil.createCompactButton(
            ORMResourceUtil.getInstance().
            getMessage(
                com.m7.wide.jstudio.resources.ResourceKeys.baseName(),
                "browseShortLabel" ) );
        mReferrerRoleCascadeButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    ORMGenCustomizer customizer = ((ImportSchemaWizard)mAssociationsPage.getWizard()).getCustomizer();
                    // Only when editCascade returns true does the panel refresh and notify the
                    // page.
                    if ( customizer.editCascade( mAssociation.getReferrerRole() ) ) {
                        controlChanged( mReferrerRoleCascadeButton );
                    }
                }
            } );

        mReferencedRoleCheckBox = new JCheckBox();
        mReferencedRoleCheckBox.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    directionalityCheckBoxChanged( mReferencedRoleCheckBox );
                }
            } );

        mReferencedRolePropertyField = new JTextField( 20 );
        // Same listener type as the referrer field, with the flag false so edits go to the
        // referenced role.
        mReferencedRolePropertyField.getDocument().addDocumentListener( new RolePropertyFieldListener( mReferencedRolePropertyField, false ) );

        mReferencedRoleCascadeField = new JTextField( 20 );
        mReferencedRoleCascadeField.setEditable( false );
        mReferencedRoleCascadeButton = SwingUtil.createCompactButton(
            ORMResourceUtil.getInstance().
            getMessage(
                com.m7.wide.jstudio.resources.ResourceKeys.baseName(),
                "browseShortLabel" ) );
        mReferencedRoleCascadeButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    ORMGenCustomizer customizer = ((ImportSchemaWizard)mAssociationsPage.getWizard()).getCustomizer();
                    if ( customizer.editCascade( mAssociation.getReferencedRole() ) ) {
                        controlChanged( mReferencedRoleCascadeButton );
                    }
                }
            } );
    }

    /**
     * Copies a role property field's text into the matching role on each edit; the flag chooses
     * the referrer or the referenced role.
     */
    private class RolePropertyFieldListener
        implements DocumentListener
    {
        private JTextField mField;
        private boolean    mIsReferrer;

        RolePropertyFieldListener( JTextField field, boolean isReferrer )
        {
            mField      = field;
            mIsReferrer = isReferrer;
        }
        
        public void insertUpdate( DocumentEvent e )
        {
            update( e );
        }
        
        public void removeUpdate( DocumentEvent e )
        {
            update( e );
        }

        /**
         * Only attribute changes arrive here, and they don't alter the text, so there is nothing
         * to copy.
         */
        public void changedUpdate( DocumentEvent e )
        {
        }

        private void update( DocumentEvent e )
        {
            // Ignores the setText calls updateControls makes, which would otherwise write stale or
            // null names back into the role.
            if ( mUpdatingControls ) {
                return;
            }

            AssociationRole role = mIsReferrer ? mAssociation.getReferrerRole() : mAssociation.getReferencedRole();
            String text = null;
            try {
                text = e.getDocument().getText( 0, e.getDocument().getLength() );
                // If reading the text fails or the role is missing, the exception is swallowed and
                // the refresh below still runs.
                role.setPropertyName( text );
            } catch ( Exception ex ) {
                // Just keep going
            }

            // Passing this field as the changed control makes updateControls leave its text alone
            // while its document is still notifying.
            controlChanged( mField );
        }
    }
}
