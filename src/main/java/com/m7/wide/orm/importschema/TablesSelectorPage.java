package com.m7.wide.orm.importschema;

import com.m7.swing.GridPanel;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.CollectionUtil;
import com.m7.util.ExceptionUtil;
import com.m7.util.ObjectUtil;
import com.m7.util.SwingUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.ITaskProgress;
import com.m7.wide.RunnableWithProgress;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.Database;
import com.m7.wide.database.preferences.DatabaseConnectionWizardDialog;
import com.m7.wide.database.preferences.DriverLibsCopier;
import com.m7.wide.jstudio.util.CollectionList;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.ORMProvider;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * First wizard page where the user selects a connection and a set of tables
 * to include in map creation.
 */
class TablesSelectorPage extends WizardPage {

    // mWizard == The wizard this page is part of.
    private ImportSchemaWizard mWizard;


    // mConnectionCombo == Combo with list of connection names.
    private JComboBox mConnectionCombo;

    // mNewConnectionButton == "New connection" button
    private JButton mNewConnectionButton;

    // mSchemaCombo == Combo with list of schemas
    private JComboBox mSchemaCombo;

    // mDriverLibsCopier == "Copy driver jars to project" part.
    private DriverLibsCopier mDriverLibsCopier;

    // ActionListener added to mSchemaCombo
    private ActionListener mSchemaComboActionListener;

    // mTablesList == List with table names.
    private CollectionList mTablesList;

    // mPageVisited == True if entering() has been called on page
    private boolean mPageVisited;

    // mInitialSelTableNames == List with list of initially selected table
    // names; set in setInitialGenInfo().
    private List mInitialSelTableNames;

    // mIsPainted == True once the page has been painted; loading of the
    // connection waits until then.
    private boolean mIsPainted;



    private static final String DEFAULT_SCHEMA = "(default schema)";
    private static final String CONNECTION_PREF_KEY_PREFIX = "ormGenWiz.connection.";
    private static final String SCHEMA_PREF_KEY_PREFIX = "ormGenWiz.schema.";

    /**
     * Creates a new TablesSelectorPage for the given wizard.
     */
    public TablesSelectorPage( ImportSchemaWizard wizard ) {
        super( "TablesSelectorPage" );
        mWizard = wizard;
        setTitle( ORMResourceUtil.getInstance().getMessage( ResourceKeys.genWizBaseName(), "genwiz.tablesSelPage.title" ) );
        setDescription( ORMResourceUtil.getInstance().getMessage( ResourceKeys.genWizBaseName(), "genwiz.tablesSelPage.desc" ) );
        // The page stays incomplete until a table is selected.
        setPageComplete( false );
    }

    /**
     * Sets initial connection, schema and table selections.
     *
     * @param connName The connection name
     *
     * @param schema The database schema.
     *
     * @param tableNames List of selected tables to load initially.
     */
    public void setInitialGenInfo( String connName, String schema, List tableNames ) {
        // These preferences are read when the page is first entered and on each load. For them to
        // affect the first load, this must be called before the page is first entered.
        WideEnv.getEnv().getPreferenceManager().setString( getConnectionPrefKey(), connName );
        WideEnv.getEnv().getPreferenceManager().setString( getSchemaPrefKey( connName ), schema );
        mInitialSelTableNames = tableNames;
    }

    /**
     * Returns list of selected table names.
     *
     * @return List<String>.
     */
    public List getTableNames() {
        Object[] onames = mTablesList.getSelectedValues();
        List names = new ArrayList( onames.length );
        for ( int i = 0; i < onames.length; i++ ) {
            names.add( onames[i] );
        }
        return names;
    }

    //================================================================
    //=  IMPLEMENTATION
    //================================================================

    DriverLibsCopier getDriverLibsCopier() {
        return mDriverLibsCopier;
    }

    protected void createContents() {
        setLayout( new BorderLayout() );
        setBorder( EMPTY_BORDER );

        // -- Create tables list --
        mTablesList = new CollectionList( Collections.EMPTY_LIST );
        mTablesList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        mTablesList.addListSelectionListener( new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent e ) {
                tablesChanged();
            }
        } );

        // -- Create connection combo --
        List connNames = CollectionUtil.sort( ConnectionInfoMgr.getAllConnectionNames() );
        mConnectionCombo = new JComboBox( connNames.toArray() );
        mConnectionCombo.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                connectionNameChanged();
            }
        } );

        // -- Create "New connection" button --
        mNewConnectionButton = SwingUtil.createCompactButton( ORMResourceUtil.getInstance().getMessage( ResourceKeys.genWizBaseName(), "genwiz.tablesSelPage.newConn" ) );
        mNewConnectionButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                newConnection();
            }
        } );

        // -- Create schema combo --
        mSchemaCombo = new JComboBox( new Object[] { DEFAULT_SCHEMA } );

        // -- Add listener to schema combo --
        mSchemaComboActionListener = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                schemaChanged();
            }
        };
        mSchemaCombo.addActionListener( mSchemaComboActionListener );

        // -- Create driver copying component --
        mDriverLibsCopier = new DriverLibsCopier( (JavaWebApp) mWizard.getPlugin().getWebApp() );

        // -- Create content --
        GridPanel contentComponent = new GridPanel( 3 );
        contentComponent.add( new JLabel( ORMResourceUtil.getInstance().getMessage( ResourceKeys.baseName(), "connection" ) ) );
        contentComponent.add( mConnectionCombo, 1, 0, 0, true, false );
        contentComponent.add( mNewConnectionButton );
        contentComponent.add( new JLabel( ORMResourceUtil.getInstance().getMessage( ResourceKeys.baseName(), "schema" ) ) );
        contentComponent.add( mSchemaCombo, 2 );
        contentComponent.add( new JScrollPane( mTablesList ), 3, 0, 0, false, true );
        contentComponent.add( mDriverLibsCopier.getComponent(), 3, 0, 5 );

        add( contentComponent, BorderLayout.CENTER );
    }

    public void entering() {
        // Only the first entry loads a connection; returning to the page keeps the existing state.
        if ( !mPageVisited ) {
            mPageVisited = true;

            // -- Check previous connection name --
            String connName = WideEnv.getEnv().getPreferenceManager().getString( getConnectionPrefKey() );
            // If the stored name is already selected, the load is triggered directly. Otherwise
            // selecting it in the combo triggers the load through the combo listener.
            if ( connName == null || connName.equals( getConnectionInfoName() ) ) {
                // Stored connection name is missing or already selected;
                // load the connection selected in the combo, if any.
                if ( mConnectionCombo.getSelectedIndex() >= 0 ) {
                    // Load connection.
                    connectionNameChanged();
                }
            } else {
                // Select the stored connection name; this triggers loading
                // through the combo's listener.
                mConnectionCombo.setSelectedItem( connName );
            }
        }
        super.entering();
    }

    private String getConnectionInfoName() {
        return (String) mConnectionCombo.getSelectedItem();
    }

    private String getSchema() {
        String schema = (String) mSchemaCombo.getSelectedItem();
        // An empty string and the placeholder both mean the default schema and are returned as
        // null. For example, "(default schema)" becomes null, while "PUBLIC" is returned
        // unchanged.
        if ( schema != null && ( schema.length() == 0 || schema.equals( DEFAULT_SCHEMA ) ) ) {
            schema = null;
        }
        return schema;
    }


    private void checkPageComplete() {
        // The page is complete as soon as at least one table is selected.
        if ( mTablesList.getSelectedIndex() >= 0 ) {
            setPageComplete( true );
        } else {
            setPageComplete( false );
        }
    }

    //================================================================
    //=  -- Connection --
    //================================================================

    private void connectionNameChanged() {

        // -- Update preferences --
        String connName = getConnectionInfoName();
        WideEnv.getEnv().getPreferenceManager().setString( getConnectionPrefKey(), connName );

        // -- Show message if its an incorret connection name --
        if ( connName != null ) {
            updateConnectionMessage( connName );
        }

        // -- Update driver libs copier --
        mDriverLibsCopier.setConnectionName( connName );

        // -- Load connection --
        Timer timer = new Timer( 30, new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                if ( mIsPainted ) {
                    ( (Timer) e.getSource() ).stop();
                    connectionChanged( true );
                }
            }
        } );
        timer.start();
    }

    /**
     * The loading timer in connectionNameChanged() waits for this flag.
     */
    public void paintComponent( Graphics g ) {
        super.paintComponent( g );
        mIsPainted = true;
    }

    /**
     * Updates the connection message to contain a warning if the user has
     * selected a connection whose URL is not the same as the connection
     * URL used in the ORM configuration file.
     *
     * Clears the message otherwise.
     *
     * @param connName The connection name to check.
     */
    private void updateConnectionMessage( String connName ) {
        String message = null;
        ORMProvider provider = ( (ORMPlugin) mWizard.getPlugin().getWebApp()
                .getPlugin( ORMPlugin.PLUGIN_TYPE ) ).getORMProvider();
        String connUrl = provider.getConfigurator().getConnectionInfo().getUrl();
        // Without a configured URL there is nothing to compare against, so any previous warning is
        // cleared.
        if ( connUrl != null ) {
            ConnectionInfo selConnInfo = ConnectionInfoMgr.getConnectionInfo( connName );
            if ( !ObjectUtil.equalObjects( selConnInfo.getUrl(), connUrl ) ) {
                String configFile = UrlUtil.getUrlFileName( provider.getConfigurator().getConfigFileUrl() );
                message = ORMResourceUtil.getInstance().getMessage( ResourceKeys.genWizBaseName(), "genWiz.inconsistentConn", configFile );
            }
        }
        // A null message clears the warning.
        setMessage( message, 2 );
    }

    private void schemaChanged() {
        String connName = getConnectionInfoName();
        WideEnv.getEnv().getPreferenceManager().setString( getSchemaPrefKey( connName ), getSchema() );
        // The reload is deferred until the current combo event has been handled. It is a
        // schema-only change, so the schema list is not rebuilt.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                connectionChanged( false );
            }
        } );
    }

    /**
     * Returns the connection info preference key.
     */
    private String getConnectionPrefKey() {
        // The key is per project, so each project remembers its own last connection.
        return CONNECTION_PREF_KEY_PREFIX + mWizard.getPlugin().getWebApp().getProject().getProjectName();
    }

    /**
     * Returns the schema info preference key.
     */
    private String getSchemaPrefKey( String connectionName ) {
        // The key is per project and connection. For example, project "shop" with connection "dev"
        // gives "ormGenWiz.schema.shop-dev".
        return SCHEMA_PREF_KEY_PREFIX + mWizard.getPlugin().getWebApp().getProject().getProjectName() + "-" + connectionName;
    }

    /**
     * Called when the connection or schema has changed. Readjusts all
     * related components.
     *
     * @param isConnectionNameChange If true connection name has changed;
     * otherwise it is just the schema that has changed.
     */
    private void connectionChanged( final boolean isConnectionNameChange ) {

        // -- Init --
        mTablesList.setCollection( Collections.EMPTY_LIST );
        final List tableNames = new ArrayList();
        final List schemas = new ArrayList();
        // The placeholder must be the first entry; updateSchemaCombo() asserts this. Sorted schema
        // names are appended after it.
        if ( isConnectionNameChange ) {
            schemas.add( DEFAULT_SCHEMA );
        }
        final StringBuffer error = new StringBuffer();

        // The lists and the error buffer are filled inside the runnable and read right after
        // progress() returns, so that code relies on the runnable having finished by then.
        getWizardDialog().progress( new RunnableWithProgress() {
            public void run( ITaskProgress progress ) {

                try {
                    // -- Connect --
                    String connectionName = getConnectionInfoName();
                    progress.start( ORMResourceUtil.getInstance().getMessage( ResourceKeys.genWizBaseName(), "genwiz.tablesSelPage.connecting",
                            connectionName ), -1 );
                    // The schema reaches the wizard only through this preference.
                    // setInitialGenInfo(), schemaChanged() and updateSchemaCombo() all write it
                    // before a load.
                    String schema = WideEnv.getEnv().getPreferenceManager().getString( getSchemaPrefKey( connectionName ) );
                    mWizard.connectionChanged( connectionName, schema );
                    Database database = mWizard.getDatabase();
                    if ( isConnectionNameChange ) {
                        schemas.addAll( CollectionUtil.sort( database.getSchemas() ) );
                    }
                    tableNames.addAll( database.getTableNames( false ) );
                } catch ( SQLException ex ) {
                    error.append( ORMResourceUtil.getInstance().getMessage( ResourceKeys.genWizBaseName(), "genwiz.tablesSelPage.connectionErr",
                            ExceptionUtil.getExceptionMessage( ex ) ) );
                }
            }
        }, true );

        // On a connection error the table list stays empty and the schema combo is left unchanged.
        if ( error.length() != 0 ) {
            setError( error.toString() );
            return;
        }

        // -- Update schema list --
        if ( isConnectionNameChange ) {
            updateSchemaCombo( schemas );
        }

        // -- Select previously selected tables --
        List customizerTableNames = mWizard.getCustomizer().getTableNames();
        mTablesList.setCollection( tableNames );
        // Called after the list is replaced, so the page is marked incomplete and the wizard is
        // told of the empty selection before any tables are reselected.
        tablesChanged();

        // Selection order of precedence: the initial names from setInitialGenInfo() (used once),
        // then the customizer's names. If the chosen list is empty, every table is selected.
        List selTables;
        if ( mInitialSelTableNames != null ) {
            selTables = mInitialSelTableNames;
            // Cleared so the initial selection applies only to the first load. Later loads fall
            // back to the customizer.
            mInitialSelTableNames = null;

        } else {
            selTables = customizerTableNames;
        }
        if ( selTables.isEmpty() ) {
            selTables = tableNames;
        }
        for ( int i = 0; i < selTables.size(); i++ ) {
            // Names not present in the newly loaded table list are skipped.
            int index = ( (List) mTablesList.getCollection() ).indexOf( selTables.get( i ) );
            if ( index >= 0 ) {
                // Each added interval fires the selection listener, so tablesChanged() runs once
                // per matched table.
                mTablesList.getSelectionModel().addSelectionInterval( index, index );
            }
        }
    }

    /**
     * Updates the schema combobox with the given schema names.
     *
     * @param schemas List of schema names.
     */
    private void updateSchemaCombo( List schemas ) {

        // -- Update combo --
        assert schemas.get( 0 ).equals( DEFAULT_SCHEMA );
        // The listener is detached while the model and selection are replaced, so those changes do
        // not run schemaChanged() and start a second reload. It is re-attached at the end of this
        // method.
        mSchemaCombo.removeActionListener( mSchemaComboActionListener );
        mSchemaCombo.setModel( new DefaultComboBoxModel( schemas.toArray() ) );
        // With only the placeholder entry there is nothing to choose, so the combo is disabled.
        if ( schemas.size() > 1 ) {
            mSchemaCombo.setEnabled( true );
            String schema = mWizard.getDatabase().getSchema();
            // A null database schema maps to the placeholder so the selection matches the first
            // entry.
            if ( schema == null ) {
                schema = DEFAULT_SCHEMA;
            }
            mSchemaCombo.setSelectedItem( schema );
        } else {
            mSchemaCombo.setEnabled( false );
        }

        // -- Update preferences --
        String connName = getConnectionInfoName();
        // schemaChanged() was suppressed above, so the resulting schema is stored here instead. An
        // empty or placeholder selection is stored as null.
        WideEnv.getEnv().getPreferenceManager().setString( getSchemaPrefKey( connName ), getSchema() );
        mSchemaCombo.addActionListener( mSchemaComboActionListener );
    }

    private void tablesChanged() {
        checkPageComplete();
        mWizard.tablesChanged( getTableNames() );
    }

    /**
     * Opens the New Connection dialog to allow user to create a new
     * connection.
     *
     * If a new connection is created, the combobox is updated.
     */
    private void newConnection() {
        // -- Open dialog --
        String connName = DatabaseConnectionWizardDialog.newConnection();

        // -- Update list if dialog was completed --
        if ( connName == null ) {
            // A null name means no connection was created.
            return;
        }

        // -- Update combo --
        List connNames = CollectionUtil.sort( ConnectionInfoMgr.getAllConnectionNames() );
        mConnectionCombo.setModel( new DefaultComboBoxModel( connNames.toArray() ) );
        // Selecting the new name fires the combo listener, which loads the new connection.
        mConnectionCombo.setSelectedItem( connName );
    }
}
