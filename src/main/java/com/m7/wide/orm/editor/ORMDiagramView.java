/*
 * Shows the editor's entities as nodes of a free-form diagram and draws their references as links.
 * Links can be hidden per cardinality through boolean preferences kept per project. The
 * constructor adds one node per entity, and createNode and getKey map entities, properties and
 * queries to node classes and string keys. createLinks walks every property reference. A reference
 * with a matching reverse reference on the target entity becomes one two-headed
 * property-to-property link; any other reference links the property to the target entity node.
 * Toggling an item in the filter popup flips its preference and recomputes the links.
 */
package com.m7.wide.orm.editor;

import com.m7.util.SwingUtil;
import com.m7.wide.PreferenceManager;
import com.m7.wide.WideEnv;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.doceditor.form.TitlePanel;
import com.m7.wide.jstudio.diagram.DiagramLink;
import com.m7.wide.jstudio.diagram.DiagramNode;
import com.m7.wide.jstudio.diagram.DiagramNodeContext;
import com.m7.wide.jstudio.diagram.FreeDiagramView;
import com.m7.wide.jstudio.resources.ResourceKeys;
import com.m7.wide.orm.Entity;
import com.m7.wide.orm.EntityProperty;
import com.m7.wide.orm.EntityQuery;
import com.m7.wide.orm.EntityReference;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.webapp.WebApp;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

public class ORMDiagramView extends FreeDiagramView
{
  /**
   * Each prefix is joined with the project name by prefKey; an absent preference reads as true,
   * meaning links of that kind are shown.
   */
  private static final String                MANY_TO_ONE_PREF_KEY_PREFIX = "orm.editor.filter.manyToOne.";
  private static final String                ONE_TO_MANY_PREF_KEY_PREFIX = "orm.editor.filter.oneToMany.";
  private static final String                ONE_TO_ONE_PREF_KEY_PREFIX  = "orm.editor.filter.oneToOne.";
  private static final String                MANY_TO_MANY_PREF_KEY_PREFIX = "orm.editor.filter.manyToMany.";

  private ORMEditor mEditor;


  /**
   * The editor's entity list is computed on first use, so building this view can trigger that
   * computation.
   */
  public ORMDiagramView(ORMEditor editor)
  {
    mEditor = editor;

    WebApp webApp = editor.getWebApp();
    // The node state file is named by getNodesStateFileName and lives in the web app's scratch
    // folder.
    setNodesStateFile(new File(webApp.getProject().getScratchFolder(webApp), getNodesStateFileName()));

    List entities = mEditor.getEntities();
    for (int i = 0, n = entities.size(); i < n; i++)
    {
      Entity entity = (Entity) entities.get(i);
      addNode(entity);
    }

    // Called only after every entity node has been added.
    initNodes();
  }

  public ORMEditor getEditor()
  {
    return mEditor;
  }

  public ORMDiagramNode findEntityNode(Entity entity)
  {
    return (ORMDiagramNode) findNode(entity);
  }

  public ORMDiagramNode findEntityPropertyNode(EntityProperty ep)
  {
    return (ORMDiagramNode) findNode(ep);
  }

  /**
   * The new node takes over the old node's top-left corner, so the replacement appears where the
   * old entity was. Only links touching the new entity are rebuilt.
   */
  public void replaceEntityNode(Entity oldEntity, Entity newEntity)
  {
    ORMDiagramNode oldNode = findEntityNode(oldEntity);
    assert oldNode != null;
    // With assertions off, a missing node makes the call a no-op.
    if (oldNode == null) return;

    Rectangle nodeBounds = oldNode.getBoundingRect();

    removeNode(oldNode);

    DiagramNode newNode = addNode(newEntity);
    newNode.setTopLeft(nodeBounds.x, nodeBounds.y);
    
    createLinks(newEntity);
  }

  public void addEntityNode(Entity entity)
  {
    DiagramNode newNode = addNode(entity);
    
    // Unlike a replacement, a newly added node does not keep the origin placement it was created
    // with; its position is restored instead.
    restoreNodePosition(newNode);
    
    createLinks(entity);
  }

  public void removeEntityNode(Entity entity)
  {
    ORMDiagramNode oldNode = findEntityNode(entity);
    assert oldNode != null;
    // With assertions off, an entity without a node is ignored.
    if (oldNode == null) return;

    removeNode(oldNode);
  }

  /**
   * Adds a "filters" label followed by a borderless button that opens the filter popup.
   */
  void addActions(TitlePanel.ToolBar toolbar)
  {
    Image menuArrowImage = ImageCache.getImage(this, "view_menu.gif", ResourceKeys.baseClass());
    final JButton filterButton = new JButton("",new ImageIcon( menuArrowImage ));

    Action showFilterAction = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The menu is rebuilt on every click, so each check box reflects the current preference
        // value.
        final JPopupMenu menu = getFiltersMenu();
        // The popup is placed at offset (10, 15) relative to the button.
        SwingUtil.showPopupMenu(menu, filterButton, 10, 15);
      }
    };
    
    Image filterImage = ImageCache.getImage(this, "filter.gif", ResourceKeys.baseClass());
    JLabel label = new JLabel(ORMResourceUtil.getInstance().getMessage(com.m7.wide.orm.resources.ResourceKeys.baseName(), "editor.filters"), new ImageIcon( filterImage ), JLabel.LEADING);
    label.setHorizontalTextPosition(JLabel.TRAILING);
    toolbar.add(label);
    filterButton.setToolTipText(ORMResourceUtil.getInstance().getMessage(com.m7.wide.orm.resources.ResourceKeys.baseName(), "editor.filtersTooltip"));
    filterButton.addActionListener(showFilterAction);
    filterButton.setContentAreaFilled(false);
    filterButton.setBorderPainted(false);
    filterButton.setBorder( new EmptyBorder( 0, 0, 0, 10 ) );
    toolbar.add(filterButton);
  }

  protected void createLinks()
  {
    // A null entity means links are made for every entity, not just one.
    createLinks(null);
  }

  public DiagramNode createNode(Object modelObject, DiagramNodeContext nodeContext)
  {
    if (modelObject instanceof Entity)
    {
      return new EntityNode(this, nodeContext, (Entity) modelObject);
    }

    if (modelObject instanceof EntityProperty)
    {
      return new EntityPropertyNode(this, nodeContext, (EntityProperty) modelObject);
    }

    if (modelObject instanceof EntityQuery)
    {
      return new EntityQueryNode(this, nodeContext, (EntityQuery) modelObject);
    }

    // An unknown model type returns null when assertions are off.
    assert false;
    return null;
  }

  /**
   * Keys are class names, qualified with the member name for properties and queries. For example,
   * property "customer" of class "com.x.Order" gets the key "com.x.Order.customer".
   */
  public Object getKey(Object modelObject)
  {
    if (modelObject instanceof Entity)
    {
      return ((Entity) modelObject).getClassName();
    }

    if (modelObject instanceof EntityProperty)
    {
      EntityProperty property = (EntityProperty) modelObject;
      return property.getEntity().getClassName() + '.' + property.getName();
    }

    if (modelObject instanceof EntityQuery)
    {
      EntityQuery query = (EntityQuery) modelObject;
      return query.getEntity().getClassName() + '.' + query.getName();
    }

    assert false;
    return null;
  }

  private DiagramNode addNode(Entity entity)
  {
    /*
     * We pass 0, 0 as the initial location of the node; callers position
     * the node afterwards.
     */
    return addNode(entity, new DiagramNodeContext(0, 0, 0, true, false, false, false, true));
  }

  /**
   * bidiProps is shared across the whole pass. Once a property has been paired as one end of a
   * two-way link, it is never used as a source again, so each pair yields a single link. Example:
   * if Order.customer is MANY_TO_ONE to Customer and Customer.orders is ONE_TO_MANY to Order,
   * visiting Order.customer pairs the two, links their property nodes, and later skips
   * Customer.orders.
   */
  private void createLinks(Entity forEntity)
  {
    List entities = mEditor.getEntities();
    Set bidiProps = new HashSet();
    for (Iterator entityIter = entities.iterator(); entityIter.hasNext();)
    {
      List properties = ((Entity) entityIter.next()).getProperties();
      for (Iterator propIter = properties.iterator(); propIter.hasNext();)
      {
        EntityProperty property = (EntityProperty) propIter.next();

        if (bidiProps.contains(property)) continue;

        EntityReference ref = property.getReference();
        if (ref == null) continue;
        // Filtering happens before pairing, so a hidden cardinality never takes part in a two-way
        // link.
        if (filterOutReference(ref)) continue;

        Entity destEntity = mEditor.getEntity(ref.getReferencedClassName());
        // References to classes that are not among the editor's entities draw nothing.
        if (destEntity == null) continue;

        // create the link only if it involves forEntity
        if (forEntity != null && forEntity != property.getEntity()
          && forEntity != destEntity) continue;

        DiagramNode destNode = findLinkDestNode(property, destEntity, bidiProps);
        if (destNode == null) continue;

        DiagramNode srcNode = findEntityPropertyNode(property);
        // Every property of a listed entity is expected to have its own node.
        assert srcNode != null;

        DiagramLink link = createLinkFrom(srcNode, destNode,
          createReferenceContext(destNode, 1));
        initLink(link, ref);

        // bidirectional links (property to property) get arrows at both ends
        if (destNode instanceof EntityPropertyNode)
        {
          link.setArrowHeads(true, true);
        }

        // links created for a single entity need their ports fixed
        if (forEntity != null)
        {
          fixLinkPorts(link);
        }
      }
    }
  }

  /**
   * Reverses the source cardinality (MANY_TO_ONE becomes ONE_TO_MANY and back; other values compare
   * unchanged).
   * The first property of destEntity that qualifies is used. It must not already be paired, and it
   * must reference the source property's entity. Both ends are then recorded in bidiProps. Without
   * a match, the link goes to the entity node.
   */
  private DiagramNode findLinkDestNode(EntityProperty srcProperty, Entity destEntity, Set bidiProps)
  {
    // look for a property of the destination entity that references back
    // with the opposite cardinality; otherwise link to the destination entity
    int cardinality = srcProperty.getReference().getCardinality();
    if (cardinality == EntityReference.MANY_TO_ONE)
    {
      cardinality = EntityReference.ONE_TO_MANY;
    }
    else if (cardinality == EntityReference.ONE_TO_MANY)
    {
      cardinality = EntityReference.MANY_TO_ONE;
    }

    List properties = destEntity.getProperties();
    for (Iterator propIter = properties.iterator(); propIter.hasNext();)
    {
      EntityProperty property = (EntityProperty) propIter.next();
      EntityReference ref = property.getReference();
      if (ref != null && ref.getCardinality() == cardinality && !bidiProps.contains(property)
        && ref.getReferencedClassName().equals(srcProperty.getEntity().getClassName()))
      {
        bidiProps.add(property);
        bidiProps.add(srcProperty);
        return findEntityPropertyNode(property);
      }
    }

    return findEntityNode(destEntity);
  }

  private void initLink(DiagramLink link, EntityReference ref)
  {
    link.setJumpsOver(true);
    link.setAvoidsNodes(true);
  }

  /**
   * Items come in a fixed order: many-to-one, one-to-many, many-to-many, one-to-one.
   */
  private JPopupMenu getFiltersMenu()
  {
    JPopupMenu menu = new JPopupMenu();
    menu.add(getFilterMenuItem("manyToOne", "many-to-one.gif", MANY_TO_ONE_PREF_KEY_PREFIX));
    menu.add(getFilterMenuItem("oneToMany", "one-to-many.gif", ONE_TO_MANY_PREF_KEY_PREFIX));
    menu.add(getFilterMenuItem("manyToMany", "many-to-many.gif", MANY_TO_MANY_PREF_KEY_PREFIX));
    menu.add(getFilterMenuItem("oneToOne", "one-to-one.gif", ONE_TO_ONE_PREF_KEY_PREFIX));
    return menu;
  }

  /**
   * The check box state and the toggle both use the same per-project key, with true as the
   * default.
   */
  private JMenuItem getFilterMenuItem(String textRsrcKey, String imageFile, final String prefKeyPrefix)
  {
    JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
    Action action = new AbstractAction(
      ORMResourceUtil.getInstance().getMessage(com.m7.wide.orm.resources.ResourceKeys.baseName(), textRsrcKey))
    {
      public void actionPerformed(ActionEvent e)
      {
        PreferenceManager pm = WideEnv.getEnv().getPreferenceManager();
        final String prefKey = prefKey(prefKeyPrefix);
        // Flipping an unset key stores false, so the first click hides that kind of link.
        pm.setBoolean(prefKey, !pm.getBoolean(prefKey, true));
        // recompute the links, so that the newly enabled/disabled links
        // are reflected in the diagram
        recomputeLinks();
      }
    };

    Image image = ImageCache.getImage(this, "images/" + imageFile, com.m7.wide.orm.resources.ResourceKeys.baseClass());
    action.putValue(Action.SMALL_ICON, new ImageIcon(image));

    menuItem.setAction(action);
    menuItem.setState(WideEnv.getEnv().getPreferenceManager().getBoolean(prefKey(prefKeyPrefix), true));

    return menuItem;
  }

  /**
   * Returns true only when the preference for the reference's cardinality has been explicitly
   * stored as false.
   */
  private boolean filterOutReference(EntityReference ref)
  {
    String prefKeyPrefix;

    int cardinality = ref.getCardinality();
    // Maps cardinality to its filter. With assertions off, any other value falls to one-to-one.
    if (cardinality == EntityReference.MANY_TO_ONE)
    {
      prefKeyPrefix = MANY_TO_ONE_PREF_KEY_PREFIX;
    }
    else if (cardinality == EntityReference.ONE_TO_MANY)
    {
      prefKeyPrefix = ONE_TO_MANY_PREF_KEY_PREFIX;
    }
    else if (cardinality == EntityReference.MANY_TO_MANY)
    {
      prefKeyPrefix = MANY_TO_MANY_PREF_KEY_PREFIX;
    }
    else
    {
      assert cardinality == EntityReference.ONE_TO_ONE;
      prefKeyPrefix = ONE_TO_ONE_PREF_KEY_PREFIX;
    }

    return !WideEnv.getEnv().getPreferenceManager().getBoolean(prefKey(prefKeyPrefix), true);
  }

  /**
   * For example, prefix "orm.editor.filter.oneToMany." and project "shop" give
   * "orm.editor.filter.oneToMany.shop".
   */
  private String prefKey(String prefix)
  {
    return prefix + mEditor.getWebApp().getProject().getProjectName();
  }

  private String getNodesStateFileName()
  {
    return "orm-editor-nodes";
  }
}
