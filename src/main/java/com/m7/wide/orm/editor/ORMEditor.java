/*
 * Base for an ORM editor bound to one web app. Subclasses supply the entity list and the import
 * and export wizards, and this class builds the UI around them. getEntities computes the list once
 * and caches it. getEditorPanel builds, just once, a titled panel with a toolbar and a two-face
 * component that switches between the diagram and an empty-state message with import links.
 * Diagram events are routed to selection, double-click and context-menu hooks, while add, replace
 * and remove keep the cached list and the diagram in step. Dirty state is delegated to the host
 * editor, which must be set before isDirty or setDirty is called.
 */
package com.m7.wide.orm.editor;

import com.m7.swing.ActionLabel;
import com.m7.swing.RowPanel;
import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.FormUIManager;
import com.m7.wide.WideEnv;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.doceditor.form.TitlePanel;
import com.m7.wide.jstudio.diagram.DiagramNode;
import com.m7.wide.jstudio.util.FontPreferences;
import com.m7.wide.jstudio.util.TwoFaceMessageComponent;
import com.m7.wide.navigation.editor.NavigationUtil;
import com.m7.wide.orm.Entity;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.ORMProvider;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.exportschema.ExportSchemaWizard;
import com.m7.wide.orm.importjava.ImportJavaWizard;
import com.m7.wide.orm.importschema.ImportSchemaWizard;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.webapp.WebApp;
import com.nwoods.jgo.JGoViewEvent;
import com.nwoods.jgo.JGoViewListener;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public abstract class ORMEditor
{
  private WebApp            mWebApp;
  private ORMHostEditor     mHostEditor;
  private ORMDiagramView    mDiagramView;
  private JPanel            mEditorPanel;
  private TwoFaceMessageComponent mContentComponent;
  /**
   * The list stays null until computeEntities returns a non-null result.
   */
  private List              mEntities;
  /**
   * The last selection seen by handleNodeSelection, compared by reference.
   */
  private ORMDiagramNode    mSelNode;

  protected abstract List computeEntities();
  public abstract ImportSchemaWizard createImportSchemaWizard();
  public abstract ImportJavaWizard createImportJavaWizard();
  public abstract ExportSchemaWizard createExportSchemaWizard();

  public ORMEditor(WebApp webApp)
  {
    mWebApp = webApp;
  }

  public void setHostEditor(ORMHostEditor hostEditor)
  {
    mHostEditor = hostEditor;
  }

  public ORMHostEditor getHostEditor()
  {
    return mHostEditor;
  }

  public WebApp getWebApp()
  {
    return mWebApp;
  }

  /**
   * The list is computed under runBusy on first use. If computeEntities returns null, the call
   * gives an empty list and the next call computes it again. When the panel already exists, the
   * content switches between the empty message and the diagram.
   */
  public List getEntities()
  {
    if (mEntities == null)
    {
      WideEnv.getEnv().runBusy( new Runnable() {
        public void run()
        {
          mEntities = computeEntities();
          if ( mContentComponent != null )
          {
            if ( (mEntities == null) || mEntities.isEmpty() )
              mContentComponent.showMessage();
            else
              mContentComponent.showMain();
          }
        }
      } );
    }
    // When nothing is cached, a new empty list is returned each time, so anything added to it is
    // not kept.
    return (mEntities == null) ? new ArrayList() : mEntities;
  }

  /**
   * A linear scan that returns the first entity whose class name equals the argument.
   */
  public Entity getEntity(String className)
  {
    if (className == null) return null;

    List entities = getEntities();
    for (int i = 0, n = entities.size(); i < n; i++)
    {
      Entity entity = (Entity) entities.get(i);
      if (className.equals(entity.getClassName())) return entity;
    }

    return null;
  }

  /**
   * The URL must not be null, since equals is called on it.
   */
  public boolean hasEntityUrl(URL url)
  {
    List entities = getEntities();
    for (int i = 0, n = entities.size(); i < n; i++)
    {
      Entity entity = (Entity) entities.get(i);
      if (url.equals(entity.getDocumentUrl())) return true;
    }

    return false;
  }

  public ORMProvider getProvider()
  {
    return ((ORMPlugin) getWebApp().getPlugin(ORMPlugin.PLUGIN_TYPE)).getORMProvider();
  }

  public String getTitle()
  {
    return ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
                                                    "ormEditor.title",
                                                    getProvider().getDisplayName());
  }

  public JPanel getEditorPanel()
  {
    // The panel is built once and reused on every later call.
    if (mEditorPanel != null) return mEditorPanel;

    TitlePanel rootPanel = new TitlePanel(getTitle());

    // Constructing the view calls getEntities while mContentComponent is still null. The switch
    // inside getEntities therefore does nothing here, and the face is chosen explicitly after the
    // content component exists.
    mDiagramView = new ORMDiagramView(this);
    // Must follow the view's creation, because addActions calls mDiagramView.addActions.
    addActions(rootPanel.getToolBar());
    mDiagramView.getJGoView().addViewListener(new JGoViewListener()
    {
      public void viewChanged(JGoViewEvent event)
      {
        switch (event.getHint())
        {
          // Hints 20 and 24 both re-read the selection, 23 goes to the double-click hook, and 22
          // opens a menu only when it is a right click.
          case 20:
          case 24:
            handleNodeSelection();
            break;
          case 23:
            handleDoubleClick();
            break;
          case 22:
          {
            if (NavigationUtil.isRightClick(event)) handleContextMenu(event);
            break;
          }
        }
      }
    });
    mContentComponent = new TwoFaceMessageComponent(mDiagramView, getEmptyMessageComponent());
    if ((mEntities == null) || mEntities.isEmpty())
      mContentComponent.showMessage();
    else
      mContentComponent.showMain();
    rootPanel.addComponent(mContentComponent);

    mEditorPanel = rootPanel;
    return rootPanel;
  }

  public boolean isDirty()
  {
    return mHostEditor.isDirty();
  }

  public void setDirty(boolean isDirty)
  {
    mHostEditor.setDirty(isDirty);
  }

  public boolean save()
  {
    assert false;
    return false;
  }

  public void dispose()
  {
  }

  public ORMDiagramView getDiagramView()
  {
    return mDiagramView;
  }

  public ORMDiagramNode getSelectedNode()
  {
    return mSelNode;
  }

  public void setSelectedNode(ORMDiagramNode node)
  {
    // Selection updates otherwise arrive through the view listener.
    getDiagramView().setSelectedNode(node);

    // when a null node is to be selected, the selection
    // handler is not called, so we need to update the
    // selected node here as well.
    if (node == null) handleNodeSelection();
  }

  public void selectEntity(Entity entity)
  {
    ORMDiagramNode node = mDiagramView.findEntityNode(entity);
    setSelectedNode(node);
  }

  public String getNodeToolTipText(ORMDiagramNode node)
  {
    return null;
  }

  // --- Implementation methods ---

  protected void selectedNodeChanged()
  {
  }

  protected void handleDoubleClick()
  {
  }

  protected List getEmptyMessageActions()
  {
    // Used by getEmptyMessageComponent, which lists these as clickable labels below the empty
    // message.
    List actions = new ArrayList();
    actions.add( getImportSchemaAction() );
    actions.add( getImportJavaAction() );
    return actions;
  }

  protected void addActions(TitlePanel.ToolBar toolbar)
  {
    // common actions
    Action action = getImportSchemaAction();
    // An override that returns null leaves out its button; export also drops its separator.
    if (action != null) toolbar.addActionButton(action);
    action = getImportJavaAction();
    if (action != null) toolbar.addActionButton(action);
    action = getExportSchemaAction();
    if (action != null) {
      toolbar.addSeparator();
      toolbar.addActionButton( action );
    }

    // diagram actions
    toolbar.addSeparator();
    mDiagramView.addActions(toolbar);
  }

  protected void addContextMenuItems(ORMDiagramNode node, JPopupMenu menu)
  {
  }

  protected void replaceEntity(Entity oldEntity, Entity newEntity)
  {
    // The entity is matched by identity, not by equals.
    int index = findEntityIndex(oldEntity);
    if (index < 0) return;

    mEntities.set(index, newEntity);
    mDiagramView.replaceEntityNode(oldEntity, newEntity);
  }

  protected void addEntity(Entity entity)
  {
    mEntities.add(entity);
    mDiagramView.addEntityNode(entity);
    // After the add, the list is non-empty, so the diagram face is shown even if the message was
    // showing before.
    if (!mEntities.isEmpty()) mContentComponent.showMain();
  }

  protected void removeEntity(Entity entity)
  {
    int index = findEntityIndex(entity);
    if (index < 0) return;
    // The selection is cleared first, so mSelNode no longer refers to the node that is about to be
    // removed.
    setSelectedNode(null);
    mEntities.remove(index);
    mDiagramView.removeEntityNode(entity);
    // Removing the last entity switches back to the empty-state message.
    if (mEntities.isEmpty()) mContentComponent.showMessage();
  }

  protected Action getImportSchemaAction()
  {
    String name = ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), 
                                                           "ormEditor.importSchema");
    Icon icon = new ImageIcon(ImageCache.getImage(null, "images/import-schema.gif", 
                                                  ResourceKeys.baseClass()));
    Action schemaAction = new AbstractAction(name, icon)
    {
      public void actionPerformed( ActionEvent e )
      {
        // A new wizard comes from the subclass factory on every click.
        ImportSchemaWizard wizard = createImportSchemaWizard();
        wizard.setWaitForConfigFile(true);
        WizardDialog.interact(wizard);
      }
    };
    return schemaAction;
  }

  /**
   * Returns the action created to enable import of java sources.
   * 
   * @return the action that runs the import java wizard.
   */
  protected Action getImportJavaAction()
  {
    String name = ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), 
                                                           "ormEditor.importJava");
    Icon icon = new ImageIcon(ImageCache.getImage(null, "images/import-java.gif", 
                                                  ResourceKeys.baseClass()));
    Action importJavaAction = new AbstractAction(name, icon)
    {
      public void actionPerformed( ActionEvent e )
      {
        // A new wizard comes from the subclass factory on every click.
        ImportJavaWizard wizard = createImportJavaWizard();
        wizard.setWaitForConfigFile(true);
        WizardDialog.interact(wizard);
      }
    };
    return importJavaAction;
  }
  
  /**
   * Returns the action created to enable export of schemas.
   * 
   * @return the action that runs the export schema wizard.
   */
  protected Action getExportSchemaAction() {
    String name = ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), 
    		"ormEditor.exportSchema");
    Icon icon = new ImageIcon(ImageCache.getImage(null, "images/export-schema.gif", 
    		ResourceKeys.baseClass()));
    Action exportSchemaAction = new AbstractAction(name, icon) {
      public void actionPerformed(ActionEvent e) {
          // Unlike the import actions, the export wizard is run without calling
          // setWaitForConfigFile.
          ExportSchemaWizard wizard = createExportSchemaWizard();
		  WizardDialog.interact(wizard);
      }
    };
    return exportSchemaAction;
  }

  // --- Private methods ---

  private int findEntityIndex(Entity entity)
  {
    // Returns the first index holding this exact instance; with assertions off, an absent entity
    // returns -1, and callers then return without changing anything.
    List entities = getEntities();
    for (int i = 0, n = entities.size(); i < n; i++)
    {
      if (entity == entities.get(i)) return i;
    }
    assert false;
    return -1;
  }

  private void handleNodeSelection()
  {
    DiagramNode node = mDiagramView.getSelectedNode();
    // The hook fires only when the selection has actually changed, including a change to or from
    // null.
    if (mSelNode != node)
    {
      mSelNode = (ORMDiagramNode) node;
      selectedNodeChanged();
    }
  }

  /**
   * The menu is built for the currently selected node, not for the event position; with no
   * selection, no menu is shown.
   */
  private void handleContextMenu(JGoViewEvent event)
  {
    ORMDiagramNode node = getSelectedNode();
    if (node == null) return;

    JPopupMenu menu = new JPopupMenu();
    addContextMenuItems(node, menu);
    mDiagramView.showContextMenu(event, menu);
  }

  private JComponent getEmptyMessageComponent()
  {
    JLabel label = new JLabel(ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
                                                                       "ormEditor.emptyMessage",
                                                                       getProvider().getDisplayName()));
    FormUIManager formManager = WideEnv.getEnv().getFormUIManager();
    label.setFont(new Font(FontPreferences.getFontName("diagram"), Font.PLAIN, 14));
    label.setForeground(formManager.getColor("forms.TITLE"));
    int LEFT = 10;
    RowPanel panel = new RowPanel();
    panel.addWithInsets( label, new Insets(20, LEFT, 0, 0) );
    List actions = getEmptyMessageActions();
    for ( int i = 0, n = actions.size(); i < n; i++ )
    {
      ActionLabel actionLabel = new ActionLabel( (Action) actions.get( i ) );
      actionLabel.setRunBusy( true );
      // The first action label sits 25 pixels below the message; later labels are only indented by
      // LEFT.
      if ( 0 == i )
      {
        panel.addWithInsets( actionLabel, new Insets( 25, LEFT, 0, 0 ) );
      }
      else
      {
        panel.addWithIndent( actionLabel, LEFT );
      }
    }
    formManager.adapt( panel );
    return panel;
  }
}
