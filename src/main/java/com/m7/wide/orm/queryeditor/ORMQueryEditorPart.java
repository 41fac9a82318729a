/*
 * An abstract editor page with a query text viewer above a tab folder that holds a result table
 * and a read-only generated-SQL viewer. The project is resolved from the editor input's property,
 * falling back to a preference, and its first web app enables editing and the content-assist
 * configuration. Running a query (Ctrl+Enter or the toolbar action) passes the text and web app to
 * the subclass's executeQuery, then setNewResultSet rebuilds the table columns and fills the SQL
 * tab. Both viewers share one EditingActions instance that is retargeted on focus. The touch
 * helpers invoke bean getters of result rows up to a fixed depth.
 */
package com.m7.wide.orm.queryeditor;

import com.m7.util.ReflectionUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.eclipse.Util;
import com.m7.wide.eclipse.database.xaminer.DbXaminerEditorInput;
import com.m7.wide.eclipse.database.xaminer.EditingActions;
import com.m7.wide.jstudio.util.WebAppChooserPage;
import com.m7.wide.license.LicenseMgr;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.project.ProjectManager;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebApp;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public abstract class ORMQueryEditorPart extends EditorPart {

    /**
     * Splits the part vertically, with the query area on top and the result tabs below.
     */
    private SashForm mSash;
    private ToolBar mToolbar;
    private SourceViewer mSourceViewer;
    protected TableViewer mTableViewer;
    private Label mProjectLabel;
    private Button mChooseButton;
    /**
     * Separator tool item whose width is set to the packed width of the project composite it
     * hosts, so it is resized whenever the project name changes.
     */
    private ToolItem mSep;
    private Label mLabel;
    /**
     * Shared by both text viewers; focus listeners point it at whichever viewer has focus and
     * clear it on focus loss.
     */
    private EditingActions mEditingActions;
    private SourceViewer mSQLViewer;
    private BeanPropertySourceProvider mPropertySourceProvider;
    /**
     * Replaced with a fresh instance on each project choice; its web app being null is how the key
     * listener knows no project is set.
     */
    private QuerySourceViewerConfiguration mSourceConfig;
    /**
     * The result currently shown; it is disposed before a new query runs and when the part is
     * disposed.
     */
    private QueryResult mQueryResult;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor) {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.ISaveablePart#doSaveAs()
     */
    public void doSaveAs() {
    }

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.ISaveablePart#isDirty()
     */
    public boolean isDirty() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
     */
    public boolean isSaveAsAllowed() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        // Without the feature the part creates no controls, so every widget field stays null;
        // setFocus guards against that.
        if (!LicenseMgr.hasFeature("bbb")) {
            return;
        }
        mSash = new SashForm(parent, SWT.NO_BACKGROUND);
        mSash.setOrientation(SWT.VERTICAL);
        createSourceViewer(mSash);
        createTableViewer(mSash);
        // Gives the query area a quarter of the height and the result tabs three quarters.
        mSash.setWeights(new int[] {
           25, 75               
        });
        
        // Edit actions act on the viewer that last gained focus; losing focus detaches them until
        // another viewer claims them.
        mSourceViewer.getTextWidget().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                mEditingActions.setSourceViewer(mSourceViewer);
                activateEditActions();
            }
            public void focusLost(FocusEvent e) {
                mEditingActions.setSourceViewer(null);
            }
        });
        mSQLViewer.getTextWidget().addFocusListener(new FocusListener() {
           public void focusGained(FocusEvent e) {
               mEditingActions.setSourceViewer(mSQLViewer);
               activateEditActions();
           }
           public void focusLost(FocusEvent e) {
               mEditingActions.setSourceViewer(null);
           }
        });
        // Generated SQL can arrive as long single lines, so wrapping keeps it readable in the
        // narrow tab.
        mSQLViewer.getTextWidget().setWordWrap(true);
    }

    /**
     * Builds two tabs, the first holding the result table and the second the read-only SQL viewer,
     * and installs the same mouse and key handling on the SQL viewer as on the query viewer.
     */
    private void createTableViewer(SashForm sash) {
        TabFolder folder = new TabFolder(sash, SWT.BORDER);
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), ResourceKeys.QUERY_RESULT));
        mTableViewer = new TableViewer(folder, (SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL));
        mTableViewer.setContentProvider(new QueryResultContentProvider());
        mTableViewer.setLabelProvider(new QueryResultLabelProvider());
        mTableViewer.getTable().setHeaderVisible(true);
        mTableViewer.getTable().setLinesVisible(true);
        item.setControl(mTableViewer.getControl());
        item = new TabItem(folder, SWT.NONE);
        item.setText(ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), ResourceKeys.GENERATED_SQL));
        mSQLViewer = new SourceViewer(folder, null, (SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL));
        mSQLViewer.setDocument(new Document());
        mSQLViewer.setEditable(false);
        item.setControl(mSQLViewer.getControl());
        installAdapters(mSQLViewer);
        // The workbench sees the table rows as this part's selection, through a wrapper that
        // forwards table selection events.
        getSite().setSelectionProvider(new ResultSelectionProvider(mTableViewer));
    }

    /**
     * Lays out a toolbar carrying the project label, project name and choose button, followed by
     * the query action, and below it the query viewer, which is editable only once a web app is
     * found.
     */
    private void createSourceViewer(SashForm sash) {
        int styles = (SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        sash.setLayout(new FillLayout());
        Composite myParent = new Composite(sash,SWT.NULL);
        GridLayout layout = new GridLayout();
        myParent.setLayout(layout);
        
        ToolBar toolBar = new ToolBar(myParent, SWT.FLAT);
        
        mSep = new ToolItem(toolBar, SWT.SEPARATOR);
        
        Composite composite = new Composite(toolBar, SWT.NULL);
        layout = new GridLayout();
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 5;
        layout.numColumns = 3;
        composite.setLayout(layout);
        
        mLabel = new Label(composite, SWT.NULL);
        mLabel.setText(ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), ResourceKeys.CURRENT_PROJECT));
        
        mProjectLabel = new Label(composite, SWT.NULL);
        // The setting key is the plugin type plus "_project"; for a type "x" the key is
        // "x_project". The input's value wins and is copied to preferences, otherwise the
        // preference value is copied into the input.
        String projectName = ((DbXaminerEditorInput) getEditorInput()).getProperty(getAllowedPluginType() + "_project");

        if (projectName == null) {
	        projectName = WideEnv.getEnv().getPreferenceManager().getString(getAllowedPluginType() + "_project");
	        if (projectName != null) {
		        ((DbXaminerEditorInput) getEditorInput()).setProperty(getAllowedPluginType() + "_project", projectName);
	        }
        }
        else {
	        WideEnv.getEnv().getPreferenceManager().setString(getAllowedPluginType() + "_project", projectName);
        }
        
        // A name that no longer matches a workspace project is treated as unset, so the label
        // shows "N/A".
        if (!exists(projectName)) {
	        projectName = null;
        }
        mProjectLabel.setText(projectName == null ? "N/A" : projectName);
        
        mChooseButton = new Button(composite, SWT.PUSH);
        mChooseButton.setText("...");
        mChooseButton.setToolTipText("Choose project...");
        setButtonLayoutData(mChooseButton);
        
        // The composite must be packed first so its width is known before the separator is sized
        // to hold it.
        composite.pack();
        mSep.setWidth(composite.getSize().x);
        mSep.setControl(composite);

        ActionContributionItem execQuery = new ActionContributionItem(getQueryAction());
        ToolItem sep = new ToolItem(toolBar, SWT.SEPARATOR);
        sep.setWidth(20);
        // Index -1 appends the action's tool item after the 20-pixel gap separator.
        execQuery.fill(toolBar, -1);
        mToolbar = toolBar;
        
        GridData gid = new GridData();
        gid.grabExcessVerticalSpace = true;
        gid.grabExcessHorizontalSpace = true;
        gid.verticalAlignment = GridData.FILL;
        gid.horizontalAlignment = GridData.FILL;
        
        mSourceViewer = new SourceViewer(myParent, null, styles);
        mSourceViewer.setEditable(false);
        mSourceConfig = new QuerySourceViewerConfiguration();
        
        // Without a resolvable web app the viewer stays read-only and the configuration has no web
        // app.
        WebApp app = getWebApp();
        if (app != null) {
	        mSourceViewer.setEditable(true);
	        mSourceConfig.setWebApp(app);
        }
        mSourceViewer.configure(mSourceConfig);
        mSourceViewer.setDocument(new Document());
    
        mSourceViewer.getControl().setLayoutData(gid);
        myParent.pack();
        // Created after the viewer exists because the focus listeners in createPartControl rely on
        // this instance.
        mEditingActions = new EditingActions(mSourceViewer, this);
        installAdapters(mSourceViewer);
        mChooseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                handleChooseProjectSelected();
            }
        });
        toolBar.pack();
        toolBar.update();
    }
    
    /**
     * Installed on both the query viewer and the SQL viewer, so the shortcuts below also fire from
     * the SQL tab and always act on the query viewer's text.
     */
    private void installAdapters(SourceViewer viewer) {
        viewer.getTextWidget().addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                // The cast requires that this part runs inside a multi-page editor site; the
                // contributor of the enclosing editor is used to refresh the edit actions.
                IEditorActionBarContributor c = ((MultiPageEditorSite)getEditorSite()).getMultiPageEditor().getEditorSite().getActionBarContributor();
                mEditingActions.updateEditActions(c);
            }
        });
 
        viewer.getTextWidget().addVerifyKeyListener(new VerifyKeyListener() {
            public void verifyKey(VerifyEvent event) {
            	
            	// With no project chosen, any key press shows the warning and returns before the
            	// shortcuts are checked.
            	if (mSourceConfig.getWebApp() == null) {
                    MessageDialog projectWarning = new MessageDialog(3, 1, 
                            "A project needs to be selected. Click on the \"Choose project...\" button to set the project.");
                    projectWarning.interact();
            		return;
            	}
                IEditorActionBarContributor c = ((MultiPageEditorSite)getEditorSite()).getMultiPageEditor().getEditorSite().getActionBarContributor();
                mEditingActions.updateEditActions(c);
                // stateMask must equal CTRL alone, so Ctrl+Shift+Enter does not run the query. The
                // key is consumed and the widget disabled while the query runs, and re-enabled in
                // finally even if it throws.
                if (event.stateMask == SWT.CTRL && event.keyCode ==
                    SWT.CR) {
                    event.doit = false;
                    mSourceViewer.getTextWidget().setEnabled(false);
                    try {
                        executeQuery();
                    }
                    finally {
                        mSourceViewer.getTextWidget().setEnabled(true);
                    }
                }
                else if (event.stateMask == SWT.CTRL && event.keyCode == SWT.SPACE) {
                    event.doit = false;
                    mSourceConfig.getContentAssistant(mSourceViewer).showPossibleCompletions();
                }
                // Refreshes the toolbar so the query action's enablement reflects the new state.
                mToolbar.update();
            }
        });        
    }
    
    protected abstract IAction getQueryAction();
    protected abstract String getAllowedPluginType();

    /**
     * Returns without change if the chooser is cancelled. Otherwise it stores the project name in
     * both the editor input and preferences, resizes the toolbar for the new label, and
     * reconfigures the query viewer with a new configuration for the chosen web app, clearing its
     * text.
     */
    protected void handleChooseProjectSelected() {
        WebAppChooserPage webAppPage = new WebAppChooserPage(getAllowedPluginType());
        if (!webAppPage.interact()) {
            return;
        }
        
        WebApp webApp = webAppPage.getWebApp();
        IJavaProject jprj = Util.getJavaProjectFromWebApp(webApp);
   
        String projName = jprj.getProject().getName();
        ((DbXaminerEditorInput) getEditorInput()).setProperty(getAllowedPluginType() + "_project", projName);
        WideEnv.getEnv().getPreferenceManager().setString(getAllowedPluginType() + "_project", projName);
        mProjectLabel.setText(projName);
        // Provisional width is the sum of the three widgets plus 10 pixels of gap, before pack
        // computes the final size that the separator then copies.
        mProjectLabel.getParent().setSize(mProjectLabel.getSize().x + mChooseButton.getSize().x + mLabel.getSize().x + 10, mProjectLabel.getSize().y);
        mProjectLabel.getParent().pack();
        mSep.setWidth(mProjectLabel.getParent().getSize().x);
        mToolbar.pack();
        mToolbar.layout(true);
        mToolbar.getParent().layout(true);
        mSourceConfig = new QuerySourceViewerConfiguration();
        mSourceConfig.setWebApp(webApp);
        // clear the viewer's hyperlink manager before reconfiguring it
        nullifyHyperlinkManager();
        // configure is called on an already configured viewer, which is why the hyperlink manager
        // is cleared just before it.
        mSourceViewer.configure(mSourceConfig);
        // The query text is cleared because it belonged to the previous project.
        mSourceViewer.setDocument(new Document());
        mSourceViewer.setEditable(true);
    }

    /**
     * Reads the private fHyperlinkManager field declared on the viewer's superclass and sets it to
     * null. Any failure, such as the field not existing, is ignored and reconfiguring goes on.
     */
    private void nullifyHyperlinkManager() {
        try {
            Field f = mSourceViewer.getClass().getSuperclass().getDeclaredField(
                "fHyperlinkManager");
            f.setAccessible(true);
            f.set(mSourceViewer, null);
        }
        catch (Throwable t) {
        }
    }

    /**
     * The width is the larger of 20 and the button's preferred width, so a preferred width of 12
     * gives 20 and one of 30 gives 30; height is fixed at 16.
     */
    protected GridData setButtonLayoutData(Button button) {
        GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
        int widthHint = 20;
        Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        data.widthHint = Math.max(widthHint, minSize.x);
        data.heightHint = 16;
        button.setLayoutData(data);
        return data;
    }
    
    /**
     * Uses the enclosing multi-page editor's contributor when nested, otherwise this part's own.
     */
    private void activateEditActions() {
        if (getEditorSite() instanceof MultiPageEditorSite) {
            mEditingActions.install(((MultiPageEditorSite)getEditorSite()).getMultiPageEditor().getEditorSite().getActionBarContributor());
        }
        else {
            mEditingActions.install(getEditorSite().getActionBarContributor());
        }        
    }
    
    public void setFocus() {
    	// Null when the licence check stopped createPartControl.
    	if (mEditingActions != null) activateEditActions();
    }
    
    /**
     * Resolves the project name with the same input-then-preference rule as createSourceViewer,
     * and returns the first web app of the matching web project. Returns null if the project is
     * missing, not a web project, has no location or has no web project entry.
     */
    protected WebApp getWebApp() {
    	DbXaminerEditorInput input = ((DbXaminerEditorInput) getEditorInput());
        String projectName = input.getProperty(getAllowedPluginType() + "_project");

        if (projectName == null) {
	        projectName = WideEnv.getEnv().getPreferenceManager().getString(getAllowedPluginType() + "_project");
	        if (projectName != null) {
		        input.setProperty(getAllowedPluginType() + "_project", projectName);
	        }
        }
        else {
	        WideEnv.getEnv().getPreferenceManager().setString(getAllowedPluginType() + "_project", projectName);
        }
        
        if (!exists(projectName)) {
	        projectName = null;
        }
        if (projectName != null) {
	        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
	        IProject project = root.getProject(projectName);
	        if (project != null && project.exists() && Util.isWebProject(project)) {
	            IPath location = project.getLocation();
	            if (location != null) {
	                File projectFolder = location.toFile();
	                WebProject webProject = ProjectManager.getProjectManager().getProject(projectFolder);
	                if (webProject != null) {
		            	return webProject.getWebApp(0);
	                }
	            }
	        }
        }
        return null;    	
    }
    
    /**
     * False for a null name or a name with no existing workspace project.
     */
    private boolean exists(String projectName) {
    	if (projectName == null) {
    		return false;
    	}
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = root.getProject(projectName);
        return (project != null && project.exists());
    }
    
    /**
     * The previous result is disposed and the table cleared before the text is checked, so an
     * empty query still clears the table. A missing web app also returns silently.
     */
    public void executeQuery() {
        if (mQueryResult != null) {
            mQueryResult.dispose();
            mQueryResult = null;
            setNewResultSet(null);
        }
        final String ejbQl = mSourceViewer.getTextWidget().getText();
        if (ejbQl == null || ejbQl.length() == 0) {
            return;
        }
        final WebApp webApp = getWebApp();
        if (webApp == null) {
        	return;
        }
        // Single-element array so the anonymous Runnable can hand its result back; it is read
        // after runBusy returns, and a null result leaves the table empty.
        final QueryResult[] results = new QueryResult[1]; 
        WideEnv.getEnv().runBusy(new Runnable() {
            public void run() {
                results[0] = executeQuery(ejbQl, webApp);
            }
        });
        if (results[0] != null) {
            setNewResultSet(results[0]);
        }
    }

    /**
     * Accepts null to clear the table. Old columns are disposed and the sorter reset, then one
     * column per header is added with equal weight 100, so three headers share the width evenly.
     */
    protected void setNewResultSet(QueryResult result) {
        mQueryResult = result;
        if (mTableViewer != null) {
            TableColumn[] cols = mTableViewer.getTable().getColumns();
            for (int i = 0; i < cols.length; i++) {
                cols[i].dispose();
            }
            mTableViewer.setSorter(null);
            TableLayout tableLayout = new TableLayout();
            
            if (mQueryResult != null) {
                String[] headers = QueryResulAnalyser.getHeaders(result);
                SelectionListener headerListener = getHeaderSortListener();
                for (int i = 0; i < headers.length; i++) {
                    TableColumn column =
                        new TableColumn(mTableViewer.getTable(),
                            SWT.NONE);
                    column.setText(headers[i]);
                    tableLayout.addColumnData(new ColumnWeightData(100));
                    column.addSelectionListener(headerListener);
                }
                // Column properties use the header texts as identifiers.
                mTableViewer.setColumnProperties(headers);
            }
            
            mTableViewer.getTable().setLayout(tableLayout);
            mTableViewer.setInput(result);
            mTableViewer.refresh();
            mTableViewer.getTable().layout(true);
        }

        // The SQL tab is only updated for a non-null result, so clearing the table leaves the
        // previous SQL shown. Lines are joined with CRLF, so ["SELECT a", "FROM t"] becomes
        // "SELECT a\r\nFROM t\r\n".
        if (mSQLViewer != null && result != null) {
            String sql = "";
            if (result.getSql() != null) {
                String[] sqlLines = result.getSql();
                for (int i = 0; i < sqlLines.length; i++) {
                    sql += sqlLines[i] + "\r\n";
                }
            }
            mSQLViewer.getTextWidget().setText(sql);
        }
    }
    
    /**
     * Loads the ascending and descending icons once per call and returns one listener shared by
     * every column of the current result.
     */
    private SelectionListener getHeaderSortListener() {
        final Image imgAsc = ImageDescriptor.createFromFile(com.m7.wide.eclipse.database.resources.ResourceKeys.baseClass(),
            "asc.gif").createImage();
        final Image imgDesc = ImageDescriptor.createFromFile(com.m7.wide.eclipse.database.resources.ResourceKeys.
            baseClass(),
            "desc.gif").createImage();

        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int column = mTableViewer.getTable().indexOf(
                    (TableColumn)e.widget);
                QueryResultSorter sorter =
                    (QueryResultSorter)mTableViewer.getSorter();
                if (sorter == null || !(sorter instanceof QueryResultSorter)) {
                    sorter = new QueryResultSorter();
                }
                // Clicking the sorted column again flips direction, and reverseDirection returns
                // the new ascending flag that picks the icon. Clicking another column sorts by it
                // and forces ascending order.
                if (column == sorter.getSortColumn()) {
                    boolean asc = sorter.reverseDirection();
                    if (asc) {
                        ( (TableColumn)e.widget).setImage(imgAsc);
                    }
                    else {
                        ( (TableColumn)e.widget).setImage(imgDesc);
                    }
                }
                else {
                    sorter.setSortColumn(column);
                    if (!sorter.mIsAsc) sorter.reverseDirection();
                    ( (TableColumn)e.widget).setImage(imgAsc);
                }
                // Only the sorted column keeps an arrow icon.
                TableColumn[] tcArr = mTableViewer.getTable().getColumns();
                for (int i = 0; i < tcArr.length; i++) {
                    if (i != column) {
                        tcArr[i].setImage(null);
                    }
                }
                // setSorter refreshes the viewer when the sorter changes, so an explicit refresh
                // is needed only when the same sorter was changed in place.
                boolean newSorter = mTableViewer.getSorter() != sorter;
                mTableViewer.setSorter(sorter);
                if (!newSorter) {
                    mTableViewer.refresh();
                }
            }
        };
    }
    
    /**
     * The property source provider is created on the first request and the same instance is
     * returned afterwards.
     */
    public Object getAdapter(Class adapter) {
        if (adapter.equals(IPropertySourceProvider.class)) {
            if (mPropertySourceProvider == null) {
                mPropertySourceProvider = new BeanPropertySourceProvider();
            }
            return mPropertySourceProvider;    
        }
        else {
            return super.getAdapter(adapter);
        }
    }
    
    protected abstract QueryResult executeQuery(final String ejbQl, final WebApp webApp);
    
    /**
     * Exposes the table viewer's selection to the workbench and relays its selection events to
     * listeners registered here.
     */
    public static class ResultSelectionProvider implements ISelectionProvider {
        private List mListeners = new ArrayList();
        private TableViewer mTable;
        public ResultSelectionProvider(TableViewer viewer) {
            mTable = viewer;
            // forward table selection events to the registered listeners
            mTable.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(final SelectionChangedEvent event) {
                    for (int i = 0; i < mListeners.size(); i++) {
                        final ISelectionChangedListener listener = (ISelectionChangedListener) mListeners.get(i);
                        // Each listener runs in a SafeRunnable, so an exception in one is handled
                        // and the remaining listeners are still notified.
                        Platform.run(new SafeRunnable() {
                            public void run() {
                                listener.selectionChanged(event);
                            }
                        });
                    }        
                }
            });
        }        
        /**
         * Duplicate registrations are ignored, so a listener is notified once per event.
         */
        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
        public ISelection getSelection() {
            if (mTable != null) {
                return mTable.getSelection();
            }
            return null;
        }
        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            mListeners.remove(listener);
        }
        public void setSelection(ISelection s) {
            if (mTable != null) {
                mTable.setSelection(s);
            }
        }
    }
    /**
     * Reads bean properties of every result row. An Object[] or Collection row is walked element
     * by element, a null row or one that QueryResulAnalyser reports as primitive is skipped, and
     * any other row is walked itself.
     */
    protected void touch(ClassLoader loader, List result) {
        // touch properties up to 2 levels deep
        ArrayList stack = new ArrayList();
        // The stack is reset per row and starts with the row itself, so a property value equal to
        // its row is not walked again.
        for (int i = 0; i < result.size(); i++) {
            stack.clear();
            Object obj = result.get(i);
            if (obj == null) continue;
            stack.add(obj);
            if (obj instanceof Object[]) {
                Object[] array = (Object[])obj;
                for (int j = 0; j < array.length; j++) {
                    touchProperties(loader, array[j], 2, stack);
                }
            }
            else if (Collection.class.isAssignableFrom(obj.getClass())) {
                Collection coll = (Collection)obj;
                Iterator iter = coll.iterator();
                while (iter.hasNext()) {
                    touchProperties(loader, iter.next(), 2, stack);
                }
            }
            //if the result is a pure primitive we stop
            else if (QueryResulAnalyser.primitiveTypeFor(obj.getClass()) ==
                     null) {
                // Each element or plain row starts at depth 2, so getters are read on the element
                // (2), its values (1) and their values (0); the call at -1 returns at once.
                touchProperties(loader, obj, 2, stack);
            }
        }
    }

    /**
     * Reads every readable property of obj, then recurses into each value, each array element and
     * each collection element with one level less. The stack holds the objects on the current
     * path, so a value already on it is skipped to stop cycles; entries are removed after
     * recursing, so one value reached along two separate paths is walked twice.
     */
    private void touchProperties(ClassLoader loader, Object obj, int levels,
                                 ArrayList stack) {
        if (levels < 0 || obj == null) return;
        
        // get the properties of the current instance
        try {
            Map map = loadProps(obj, loader);
            if (map == null || map.size() == 0) {
                return;
            }

            // walk through the values read from each property getter
            Iterator iter = map.values().iterator();
            while (iter.hasNext()) {
                Object elem = iter.next();
                if (elem == null) {
                    continue;
                }
                // Elements of array values get the same cycle and Class checks as plain values.
                if (elem instanceof Object[]) {
                    Object[] array = (Object[])elem;
                    for (int j = 0; j < array.length; j++) {
                        if (!stack.contains(array[j]) &&
                            !(array[j] instanceof Class)) {
                            stack.add(array[j]);
                            touchProperties(loader, array[j], levels - 1, stack);
                            stack.remove(array[j]);
                        }
                    }
                    continue;
                }
                // check if it is a Collection
                else if (Collection.class.isAssignableFrom(elem.getClass())) {
                    // look up the collection methods through the given class loader
                    Method iteratorM =
                        ReflectionUtil.findMethod(loader,
                                                  "java.util.Collection",
                                                  "iterator", new String[0]);
                    Method hasNextM = ReflectionUtil.findMethod(loader,
                        "java.util.Iterator", "hasNext", new String[0]);
                    Method nextM = ReflectionUtil.findMethod(loader,
                        "java.util.Iterator", "next", new String[0]);

                    Object iterColl = iteratorM.invoke(elem);
                    while (((Boolean)hasNextM.invoke(iterColl)).booleanValue()) {
                        Object prop = nextM.invoke(iterColl);
                        // Class values are skipped because every bean reports its getClass result
                        // as the "class" property.
                        if (prop instanceof Class) {
                            continue;
                        }
                        if (!stack.contains(prop)) {
                            stack.add(prop);
                            touchProperties(loader, prop, levels - 1, stack);
                            stack.remove(prop);
                        }
                    }
                    continue;
                }
                else {
                    if (elem instanceof Class)
                        continue;
                    if (!stack.contains(elem)) {
                        stack.add(elem);
                        touchProperties(loader, elem, levels - 1, stack);
                        stack.remove(elem);
                    }
                }                  
            }
        }
        catch (Throwable e) {
            // Any failure is printed and ends the walk of this object's remaining properties,
            // while the caller continues with its siblings.
            e.printStackTrace();
        }    
    }

    /**
     * Maps property name to the value its getter returns. Properties without a name, type or read
     * method are skipped, as is any getter that throws; null is returned only when no descriptor
     * array is available.
     */
    private Map loadProps(Object obj, ClassLoader loader) throws Exception {
        
        BeanInfo bInfo = Introspector.getBeanInfo(obj.getClass());
        PropertyDescriptor[] descs = bInfo.getPropertyDescriptors();
        if (descs != null) {
            Map map = new HashMap();
            for (int i = 0; i < descs.length; i++) {
                String propName = descs[i].getName();
                Class propClass = descs[i].getPropertyType();
                if (propName == null || propClass == null ||
                    descs[i].getReadMethod() == null) {
                    continue;
                }
                try {
                    // The empty array is passed as the argument list, so the getter is invoked
                    // with no arguments.
                    Object value = descs[i].getReadMethod().invoke(obj,
                        new String[0]);
                    map.put(descs[i].getName(), value);
                }
                catch (Throwable t) {
                    continue;
                }
            }
            return map;
        }
        return null;
    }
    
    public void dispose() {
        // Releases the displayed result before the part itself is disposed.
        if (mQueryResult != null) {
            mQueryResult.dispose();
        }
        super.dispose();        
    }
}
