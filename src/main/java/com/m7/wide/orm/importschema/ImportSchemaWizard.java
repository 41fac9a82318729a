package com.m7.wide.orm.importschema;

import com.m7.util.ExceptionUtil;
import com.m7.wide.FileChangeTracker;
import com.m7.wide.ITaskProgress;
import com.m7.wide.LogMgr;
import com.m7.wide.RunnableWithProgress;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseFactory;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.jstudio.newwizards.NewArtifactWizard;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.webapp.WebApp;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * A generic abstract base class for wizards that map database tables to
 * Java classes.
 *
 * The pages choose a connection, a schema and tables, then customize tables,
 * columns and associations in an ORMGenCustomizer. The provider supplies the
 * customizer and generates the classes and mappings from it.
 */
public abstract class ImportSchemaWizard extends NewArtifactWizard {
    /** Name of the file in the project's scratch folder that keeps the last customizer. */
    private static final String CUSTOMIZER_FILE_NAME = "ormGenCustomizer.ser";

    private TablesSelectorPage mTablesSelectorPage;
    private TablesAndColumnsPage mTablesAndColumnsPage;
    private AssociationsPage mAssociationsPage;
    private ORMGenCustomizer mCustomizer;
    /**
     * Set inside the project-modification runnable and read after the progress dialog returns,
     * as in ImportJavaWizard.
     */
    private Exception mGenException;
    private boolean mWaitForConfigFile;

    //-----------------------------------------

    /**
     * Create the provider's customizer: its id generators, mapping kinds,
     * property types, cascades and defaults.
     */
    protected abstract ORMGenCustomizer createCustomizer();

    /**
     * Generate the classes and mappings of the customizer's tables
     * (getGenTableNames) and add them to the ORM configuration.
     *
     * @throws Exception If generation failed.
     */
    protected abstract void generate(ORMGenCustomizer customizer, ITaskProgress progress)
    throws Exception;

    //-----------------------------------------

    public ImportSchemaWizard() {
    }

    public ImportSchemaWizard(WebApp webApp) {
        super(webApp);
    }

    //-----------------------------------------

    public ORMGenCustomizer getCustomizer() {
        if (mCustomizer == null) {
            mCustomizer = createCustomizer();
        }
        return mCustomizer;
    }

    /** The database of the selected connection and schema; null before a connection loads. */
    public Database getDatabase() {
        return getCustomizer().getDatabase();
    }

    /**
     * Set whether to wait for the ORM config file to change after
     * generation.
     */
    public void setWaitForConfigFile(boolean wait) {
        mWaitForConfigFile = wait;
    }

    /** Providers override these to add their own controls to the panels. */
    protected TableGenPanel createTableGenPanel() {
        return new TableGenPanel(this);
    }

    protected ColumnGenPanel createColumnGenPanel() {
        return new ColumnGenPanel(this);
    }

    /**
     * Connects to the named connection with the schema (null for the default
     * one) and hands the database to the customizer.
     */
    void connectionChanged(String connName, String schema) throws SQLException {
        ConnectionInfo connInfo = ConnectionInfoMgr.getConnectionInfo(connName);
        if (connInfo == null) {
            throw new SQLException("Unknown connection: " + connName);
        }
        Database database = DatabaseFactory.create(new ConnectionOpener(connInfo), schema);
        getCustomizer().setDatabase(database, connName);
    }

    void tablesChanged(List tableNames) {
        getCustomizer().setTableNames(tableNames);
        mTablesAndColumnsPage.tablesChanged();
        mAssociationsPage.tablesChanged();
    }

    /** The generated tables depend on the many-to-many associations. */
    void associationsChanged() {
        mTablesAndColumnsPage.associationsChanged();
    }

    //-----------------------------------------

    public void addPages() {
        mTablesSelectorPage = new TablesSelectorPage(this);
        addPage(mTablesSelectorPage);

        mTablesAndColumnsPage = new TablesAndColumnsPage();
        addPage(mTablesAndColumnsPage);

        mAssociationsPage = new AssociationsPage();
        addPage(mAssociationsPage);

        // The settings of the last run start the selector page on its connection, schema and tables.
        ORMGenCustomizer customizer = getCustomizer();
        if (customizer.load(getCustomizerFile()) && customizer.getConnectionName() != null) {
            mTablesSelectorPage.setInitialGenInfo(customizer.getConnectionName(),
                customizer.getSchema(), customizer.getTableNames());
        }
    }

    public boolean needsProgress() {
        return true;
    }

    public boolean performFinish() {
        mGenException = null;

        // Created before generation so that the changes made by it are detected.
        final FileChangeTracker tracker = mWaitForConfigFile ?
            new FileChangeTracker(ORMPlugin.getORMConfigurator(getPlugin().getWebApp()).getConfigFileUrl()) :
            null;
        getWizardDialog().progress(new RunnableWithProgress() {
            public void run(final ITaskProgress progress) {
                WideEnv.getEnv().getHostProjectMgr().modifyProject(new Runnable() {
                    public void run() {
                        try {
                            List libs = mTablesSelectorPage.getDriverLibsCopier().copyDriverLibs();
                            for (int i = 0; i < libs.size(); i++) {
                                WideEnv.getEnv().refreshPath((File) libs.get(i));
                            }
                            generate(getCustomizer(), progress);
                        }
                        catch (Exception ex) {
                            mGenException = ex;
                        }
                    }
                });
            }
        }, false);

        if (mGenException != null) {
            if (tracker != null)
                tracker.stop();
            MessageDialog.showError(ExceptionUtil.getExceptionMessage(mGenException));
            return false;
        }
        try {
            getCustomizer().save(getCustomizerFile());
        }
        catch (IOException ex) {
            LogMgr.getUnhandledExceptionLogger().error("ImportSchemaWizard.performFinish", ex);
        }
        if (tracker != null) {
            tracker.setTimeout(30 * 1000);
            WideEnv.getEnv().runBusy(new Runnable() {
                public void run() {
                    tracker.track();
                }
            });
        }
        return true;
    }

    public Dimension getPreferredPageDimension() {
        return new Dimension(520, 440);
    }

    //-----------------------------------------

    private File getCustomizerFile() {
        WebApp webApp = getPlugin().getWebApp();
        return new File(webApp.getProject().getScratchFolder(webApp), CUSTOMIZER_FILE_NAME);
    }
}
