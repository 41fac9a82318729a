package com.m7.wide.orm.editor;

import com.m7.util.DebugUtil;
import com.m7.util.ExceptionUtil;
import com.m7.util.MutableObjectRef;
import com.m7.util.ObjectUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.Marker;
import com.m7.wide.WideEnv;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.doceditor.DocEditor;
import com.m7.wide.doceditor.DocEditorUtil;
import com.m7.wide.doceditor.XmlTagCommander;
import com.m7.wide.jstudio.util.OkDialog;
import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.DocumentUtil;
import com.m7.wide.mldoc.ElementMessage;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.Range;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.TagPath;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;
import com.m7.wide.orm.Entity;
import com.m7.wide.orm.EntityProperty;
import com.m7.wide.orm.EntityQuery;
import com.m7.wide.orm.EntityReference;
import com.m7.wide.orm.ORMConfiguratorListener;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.artifacts.EntityClassChangeListener;
import com.m7.wide.orm.importjava.ImportJavaMapper;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.EntityPropertyElem;
import com.m7.wide.orm.mapping.EntityRefPropertyElem;
import com.m7.wide.orm.mapping.MappingDoc;
import com.m7.wide.orm.mapping.QueryElem;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.tagedit.ElemToolTipText;
import com.m7.wide.tagedit.TagEditUtil;
import com.m7.wide.tagedit.TagEditor;
import com.m7.wide.tagedit.TagEditorFactory;
import com.m7.wide.webapp.DataType;
import com.m7.wide.webapp.WebApp;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Diagram editor whose entities come from the mapping documents the configurator lists. It tracks
 * the doc editor of the selected node, keeps a cache of modified documents, and rebuilds entities
 * when the configuration, a mapping file or an entity class changes.
 */
public abstract class DocORMEditor extends ORMEditor
{
  private ModifiedDocCache mDocCache;
  private MyEntityClassChangeListener mEntityClassChangeListener;
  private MyORMConfiguratorListener mConfiguratorListener;

  private DocEditor mCurrDocEditor;
  /**
   * -1 when no node is selected; otherwise the model offset of the selected node's entity tag,
   * which docEdited uses to find that tag again after an edit.
   */
  private int mSelEntityTagOffset;
  private Entity mSelEntity;
  /**
   * True while selection is being pushed from the diagram to the doc editor or back, so the change
   * callback on the other side returns early instead of pushing it back again in an endless loop.
   */
  private boolean mSyncingSelection;


  /**
   * Every listener registered here must be removed in dispose.
   */
  public DocORMEditor(WebApp webApp)
  {
    super(webApp);

    mDocCache = new ModifiedDocCache(webApp);

    mConfiguratorListener = new MyORMConfiguratorListener();
    getProvider().getConfigurator().addConfiguratorListener(mConfiguratorListener);

    mEntityClassChangeListener = new MyEntityClassChangeListener();
    webApp.getProject().addArtifactCollectionListener(mEntityClassChangeListener);
    webApp.getProject().addProjectResourceChangeListener(mEntityClassChangeListener);
  }


  /**
   * Used by mapProperty to turn a data type field into a new property tag for entityTag.
   */
  protected abstract ImportJavaMapper createMapper(EntityElem entityTag);


  protected MappingDoc getDocument(URL url)
  {
    return (MappingDoc) mDocCache.getDocument(url);
  }


  /**
   * Looked up by class name; callers treat null as no matching entity tag.
   */
  protected EntityElem getEntityTag(Entity entity, Document document)
  {
    return ((MappingDoc)document).getEntity(entity.getClassName());
  }


  protected void docEdited()
  {
    // The asserts flag a call with no selection in debug runs; the if makes it a no-op otherwise.
    assert mCurrDocEditor != null && mSelEntityTagOffset >= 0 && mSelEntity != null;
    if (mCurrDocEditor == null || mSelEntityTagOffset < 0 || mSelEntity == null)
      return;

    // The entity tag is looked up again from the saved offset rather than held, so the entity is
    // rebuilt from the tag as it stands after the edit.
    EntityElem entityTag = rangeToEntityTag(new Range(mSelEntityTagOffset, true),
                                          mCurrDocEditor.getDocument());
    assert entityTag != null;
    if (entityTag == null)
      return;

    Entity newEntity = createEntity(entityTag);
    replaceEntity(mSelEntity, newEntity);

    // Update the selected entity, since it was just replaced.  If the entity
    // tag is later edited, we need to refer to its current entity.
    mSelEntity = newEntity;

    setDirty(true);
  }


  protected void docEditorSelectionChanged()
  {
    // If currently syncing selection, don't circle back around and do it again.
    if (mSyncingSelection)
      return;

    Range selRange = mCurrDocEditor.getActivePane().getSelectionRange();
    mSyncingSelection = true;
    getDiagramView().setSelectedNode(rangeToNode(selRange,
                      (MappingDoc)mCurrDocEditor.getDocument()));
    mSyncingSelection = false;
  }


  /**
   * One entity per entity tag across all mapping URLs; the list's initial size is the URL count,
   * not the entity count.
   */
  protected List computeEntities()
  {
    Set urls = getProvider().getConfigurator().getMappingUrls(true);

    List entities = new ArrayList(urls.size());
    for (Iterator iter = urls.iterator(); iter.hasNext(); )
    {
      URL url = (URL) iter.next();
      entities.addAll(computeUrlEntities(url));
    }

    return entities;
  }


  protected void selectedNodeChanged()
  {
    super.selectedNodeChanged();

    DocEditor newDocEditor = null;

    // The selection state is reset first, so with no selected node it stays at -1 and null, which
    // docEdited's guard relies on.
    mSelEntityTagOffset = -1;
    mSelEntity = null;
    DocumentElement selElem = null;
    ORMDiagramNode selNode = getSelectedNode();
    if (selNode != null)
    {
      mSelEntity = selNode.getEntity();

      // If this node represents an unmapped property, use the document's first element.
      // Otherwise, just use the node's tag.
      EntityProperty uep = getUnmappedProperty(selNode);
      if (uep == null)
      {
        // Re-acquire the node tag, just in case it has been modified.
        selElem = getNodeTag(selNode);
      }
      else
      {
        // An unmapped property has no tag, so the element at offset 0 stands in, giving the
        // document and something to select.
        selElem = DocumentUtil.offsetToElement(getDocument(selNode.getEntity().getDocumentUrl()), 0);
      }

      // Save the entity tag offset, since we'll need to know it later to map the new entity
      // to its partner in the diagram.
      mSelEntityTagOffset = getEntityTag(selNode.getEntity(), selElem.getDocument()).getModelOffset();
    }

    if (selElem != null)
    {
      // If the selected element is in the current document, use the existing editor.  Otherwise,
      // create a GhostDocEditor for it.
      if (mCurrDocEditor != null && mCurrDocEditor.getDocument() == selElem.getDocument())
        newDocEditor = mCurrDocEditor;
      else
        newDocEditor = new GhostDocEditor(selElem.getDocument(), this);

      // When this runs because the doc editor's own selection moved, the flag is already set and
      // the user's selection there is left alone.
      if (!mSyncingSelection)
      {
        Range elemRange = new Range(selElem.getModelOffset(),
                                ElementUtil.getTotalElemLen(selElem));
        mSyncingSelection = true;
        newDocEditor.getActivePane().setSelectionRange(elemRange);
        mSyncingSelection = false;
      }
    }

    // If the document editor is different, tell the doc cache to make the new document the
    // "current" doc, and tell the parent editor to make our new doc editor the input to the
    // property sheet.
    if (mCurrDocEditor != newDocEditor)
    {
      // The cache's current document and the property sheet follow the doc editor only when it
      // changes; with no selection both get null.
      if (newDocEditor != null)
        mDocCache.setCurrDocument(newDocEditor.getDocument());
      else
        mDocCache.setCurrDocument(null);

      mCurrDocEditor = newDocEditor;
      getHostEditor().setPropertySheetInput(newDocEditor);
    }
  }


  protected void handleDoubleClick()
  {
    ORMDiagramNode selNode = getSelectedNode();
    if (selNode == null)
      return;

    // If the Java file has changes, prompt to save the changes.
    openJavaSource(selNode);
  }


  protected void addContextMenuItems(final ORMDiagramNode node,
                                        JPopupMenu menu)
  {
    super.addContextMenuItems(node, menu);

    String label = ORMResourceUtil.getInstance().getMessage(
                                    ResourceKeys.baseName(), "editor.openJavaSource");
    menu.add(new AbstractAction(label)
             {
               public void actionPerformed(ActionEvent e)
               {
                 openJavaSource(node);
               }} );

    // Don't show mapping source option for type-based design.
    TagElem selTag = getNodeTag(node);
    // False when the node has no tag; type-based documents hide the mapping-source and tag
    // commands.
    boolean isTypeBased = (selTag != null && ((MappingDoc)selTag.getDocument()).isTypeBased());

    EntityProperty uep = getUnmappedProperty(node);
    if (uep == null)
    {
      // If the node represents a mapped property, add the option to jump to the source.
      if (!isTypeBased)
      {
        label = ORMResourceUtil.getInstance().getMessage(
                                        ResourceKeys.baseName(), "editor.openMappingSource");
        menu.add(new AbstractAction(label)
                 {
                   public void actionPerformed(ActionEvent e)
                   {
                     openMappingSource(node);
                   }} );
      }

      // Add any additional commands from the owning editor.
      XmlTagCommander commander = new XmlTagCommander(mCurrDocEditor);
      if (!isTypeBased && !(selTag instanceof QueryElem))
        commander.addMenuItems(new TagPath(selTag), false, menu);

      // Add a command to import a new query into the entity.
      menu.addSeparator();
      EntityElem entityTag = getEntityTag(node.getEntity(), selTag.getDocument());
      commander.addMenuItem(entityTag.getQueryTagPath(), menu);

      // For anything other than an entity, add a command to delete it.
      if (!(node instanceof EntityNode))
      {
        menu.addSeparator();
        Action deleteAction = commander.createDeleteTagAction();
        // A property node's delete is labelled as unmapping and has no icon, since removing its
        // tag turns the field back into an unmapped property.
        if (node instanceof EntityPropertyNode)
        {
          deleteAction.putValue(Action.NAME, ORMResourceUtil.getInstance().getMessage(
                                        ResourceKeys.baseName(), "editor.unmapProp"));
          deleteAction.putValue(Action.SMALL_ICON, null);
        }

        menu.add(deleteAction);
      }
    }
    else
    {
      // The node represents an unmapped property, so add a menu option to map it.
      menu.addSeparator();
      label = ORMResourceUtil.getInstance().getMessage(
                                    ResourceKeys.baseName(), "editor.mapProp");
      menu.add(new AbstractAction(label)
               {
                 public void actionPerformed(ActionEvent e)
                 {
                   // On success the new tag is selected in the current doc editor.
                   TagElem tag = mapProperty(uep);
                   if (tag != null)
                     mCurrDocEditor.getActivePane().setSelectionRange(tag.getRange());
                 }} );
    }

    // If the node represents an entity, add a command to delete the entity.
    if (node instanceof EntityNode)
    {
      menu.addSeparator();
      // Entity deletion goes through a separate action keyed by class name, not the tag delete
      // command.
      menu.add(new DeleteEntityAction(node.getEntity().getClassName(), getWebApp()));
    }

    // Add a developer option to edit the entire mapping document.
    if (isTypeBased && DebugUtil.isDebugBuild())
    {
      menu.addSeparator();
      menu.add(new AbstractAction("Edit Document...")
      {
        public void actionPerformed(ActionEvent e)
        {
          editDocument();
        }} );
    }
  }


  public String getNodeToolTipText(ORMDiagramNode node)
  {
    // If the node represents an unmapped property, compute and return the message.
    EntityProperty uep = getUnmappedProperty(node);
    // Unmapped properties get a message with the field's type, or "(unknown)" when the type or
    // field is not found.
    if (uep != null)
    {
      String propType = null;

      DataType dt = getWebApp().getDataType(uep.getEntity().getClassName(), null);
      if (dt != null)
      {
        DataType.Field field = dt.getField(uep.getName());
        if (field != null)
          propType = field.getType().getDisplayName(false);
      }

      if (propType == null)
        propType = "(unknown)";

      return ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
                                    "editor.unmappedTooltip", uep.getName(), propType);
    }

    // Get the node's tag, if it's non-null, create and return the ElemToolTipText value.
    TagElem tag = getNodeTag(node);
    // Null when the node has no tag.
    if (tag == null)
      return null;

    return new ElemToolTipText(tag).toString();
  }


  public boolean save()
  {
    // Stops at the first failed save and returns false; documents saved before it stay saved.
    for (Iterator iter = getEntities().iterator(); iter.hasNext(); )
    {
      // Get the entity's document URL, and retrieve the document (if it's modified).
      URL url = ((Entity) iter.next()).getDocumentUrl();
      MappingDoc document = (MappingDoc) mDocCache.getModifiedDocument(url);

      if (document == null)
        continue;

      // Save the document.
      if (!saveDocument(document))
        return false;
    }

    return true;
  }


  /**
   * Removes the same three listeners the constructor added before the parent disposes.
   */
  public void dispose()
  {
    // Remove listeners.
    getWebApp().getProject().removeArtifactCollectionListener(mEntityClassChangeListener);
    getWebApp().getProject().removeProjectResourceChangeListener(mEntityClassChangeListener);
    getProvider().getConfigurator().removeConfiguratorListener(mConfiguratorListener);

    super.dispose();
  }


  /**
   * Validates the document once and shares the errors among all its entity tags; a document that
   * is not a MappingDoc yields an empty list.
   */
  private List computeUrlEntities(URL url)
  {
    List entities = new ArrayList();

    Document document = getDocument(url);
    if (!(document instanceof MappingDoc))
      return entities;

    List docErrors = document.validate();

    List entityTags = ((MappingDoc)document).getEntities();
    for (Iterator iter = entityTags.iterator(); iter.hasNext(); )
    {
      EntityElem entityTag = (EntityElem) iter.next();

      Entity entity = createEntity(entityTag, docErrors);
      if (entity != null)
        entities.add(entity);
    }

    return entities;
  }


  /**
   * Validates the whole document on each call.
   */
  private Entity createEntity(EntityElem entityTag)
  {
    List docErrors = entityTag.getDocument().validate();
    return createEntity(entityTag, docErrors);
  }


  private Entity createEntity(EntityElem entityTag, List docErrors)
  {
    String className = entityTag.getBeanClassName();
    // A missing bean class name becomes an empty string rather than null.
    if (className == null)
      className = "";

    Entity entity = new Entity(className);
    MappingDoc document = (MappingDoc) entityTag.getDocument();
    entity.setDocumentUrl(document.getDocumentUrl());
    entity.setErrors(getTagErrors(entityTag, docErrors));
    entity.setTypeBased(document.isTypeBased());

    // Add entity's properties.
    addEntityProps(entity, entityTag, docErrors);

    // Add entity's queries.
    addEntityQueries(entity, entityTag, docErrors);

    return entity;
  }


  /**
   * Returns null, not an empty array, when no error matches. An entity tag collects only errors on
   * itself; any other tag also collects its descendants' errors. For example, two errors on
   * children of a property tag go to that property but not to its enclosing entity.
   */
  private String[] getTagErrors(TagElem tag, List docErrors)
  {
    List tagErrors = null;

    int n = docErrors.size();
    for (int i = 0; i < n; i++)
    {
      // If the error is attached to the tag, or it is attached to one of
      // the tag's descendants (except for entities, which will include
      // every property error), add it to the list.
      ElementMessage em = (ElementMessage) docErrors.get(i);
      boolean addError = false;
      if (em.getElement() == tag)
        addError = true;
      else if (!(tag instanceof EntityElem))
      {
        if (ElementUtil.isParent(tag, em.getElement()))
          addError = true;
      }

      if (addError)
      {
        if (tagErrors == null)
          tagErrors = new ArrayList();
        tagErrors.add(em.getMessage());
      }
    }

    if (tagErrors == null)
      return null;

    return (String[]) tagErrors.toArray(new String[tagErrors.size()]);
  }


  private void addEntityProps(Entity entity, EntityElem entityTag, List docErrors)
  {
    List properties = entityTag.getBeanProperties();
    DataType dt = entityTag.getDataType();
    EntityProperty ep;

    // Create a set to hold the names of all mapped bean props, so we can later determine
    // unmapped properties.
    Set mappedPropNames = new HashSet();

    // Loop over all mapped properties.
    Iterator iter = properties.iterator();
    while (iter.hasNext())
    {
      EntityPropertyElem propTag = (EntityPropertyElem) iter.next();

      // Skip properties with unassigned names.
      String name = propTag.getBeanPropertyName();
      // Nameless property tags are skipped and are not recorded as mapped.
      if (name == null)
        continue;

      ep = new EntityProperty(name);

      URL imageUrl = null;

      // If it's a reference property, create an entity reference with a reference to the
      // proper class.  Otherwise, get the tag's image URL.
      if (propTag instanceof EntityRefPropertyElem)
      {
        EntityRefPropertyElem erpe = (EntityRefPropertyElem)propTag;

        // Determine the referred class.  If the tag names a referenced entity class, use
        // that, otherwise, look up the type in the data type.
        String refEntityClassName = erpe.getRefEntityClassName();
        boolean isManyToOne = erpe.isManyToOne();
        boolean isOneToOne = erpe.isOneToOne();
        // Only many-to-one and one-to-one tags fall back to the bean field's type; other reference
        // tags without a class name get no reference at all.
        if (refEntityClassName == null && (isManyToOne || isOneToOne))
        {
          DataType.Field field = dt.getField(name);
          if (field != null)
            refEntityClassName = field.getType().getName();
        }
        if (refEntityClassName != null)
        {
          // Determine the ref tag's cardinality.
          int cardinality;
          // Many-to-one is tested first, so a tag reporting both many-to-one and one-to-one gets
          // MANY_TO_ONE.
          if (isManyToOne)
            cardinality = EntityReference.MANY_TO_ONE;
          else if (isOneToOne)
            cardinality = EntityReference.ONE_TO_ONE;
          else if (erpe.isOneToMany())
            cardinality = EntityReference.ONE_TO_MANY;
          else
            cardinality = EntityReference.MANY_TO_MANY;

          EntityReference ref = new EntityReference(refEntityClassName, cardinality);
          ep.setReference(ref);
        }

        // Reference tags supply their own image; other property tags take the image of their tag
        // definition.
        imageUrl = erpe.getImageUrl();
      }
      else
        imageUrl = TagEditUtil.getTagImageUrl(propTag.getDocument(),
                                              ElementUtil.getTagLib(propTag),
                                              propTag.getTagDefinition());

      // Set the property's image and errors.
      ep.setImageUrl(imageUrl);
      ep.setErrors(getTagErrors(propTag, docErrors));

      // Add the prop to both the set and the entity.
      mappedPropNames.add(name);
      entity.addProperty(ep);
    }

    // Unmapped fields are added after all mapped ones, and any field whose name a tag already
    // mapped is left out so it is not listed twice.
    addUnmappedProps(entity, dt, mappedPropNames);
  }


  private void addEntityQueries(Entity entity, EntityElem entityTag, List docErrors)
  {
    List<QueryElem> queries = entityTag.getQueries();
    for (QueryElem qTag : queries)
    {
        // Skip queries with unassigned names.
        String name = qTag.getQueryName();
        if (name == null)
          continue;

        EntityQuery eq = new EntityQuery(name);

        // Set the query's image from the tag definition.
        URL imageUrl = TagEditUtil.getTagImageUrl(qTag.getDocument(),
                                                  ElementUtil.getTagLib(qTag),
                                                  qTag.getTagDefinition());
        eq.setImageUrl(imageUrl);
        eq.setErrors(getTagErrors(qTag, docErrors));
        entity.addQuery(eq);
    }
  }


  /**
   * Returns the inserted tag, or null if the field is missing or the editor yields no fragment.
   */
  private TagElem mapProperty(final EntityProperty ep)
  {
    Document document = getDocument(ep.getEntity().getDocumentUrl());
    final EntityElem entityTag = getEntityTag(ep.getEntity(), document);

    // Create the tag within a busy operation.
    final MutableObjectRef tagEditorRef = new MutableObjectRef();
    // The result leaves the Runnable through tagEditorRef because the anonymous class cannot
    // assign a local.
    WideEnv.getEnv().runBusy(new Runnable()
    {
      public void run()
      {
        // Get the data type field for the property.
        DataType.Field field = entityTag.getDataType().getField(ep.getName());
        assert field != null;

        if (field != null)
        {
          // Create a mapper for the entity tag, and use it to map the field.
          EntityPropertyElem bpe = createMapper(entityTag).mapField(field);
          bpe.setFutureParent(entityTag);
          // The new tag is placed just past the end of the entity tag: an entity tag at offset 120
          // with length 300 gives offset 420.
          bpe.setModelOffset(entityTag.getModelOffset() + entityTag.getModelLength());
          tagEditorRef.setObject(TagEditorFactory.createTagEditor(bpe));
        }
      }} );

    // Get the tag editor.
    TagEditor tagEditor = (TagEditor) tagEditorRef.getObject();
    if (tagEditor == null)
      return null;

    // Get the inserted fragment and use it to insert the real tag.
    DocFragmentElem fragment = tagEditor.getInsertFragment();
    if (fragment != null)
    {
        // The tag built above is not in the document; the fragment from its editor is what is
        // actually inserted under the entity tag.
        return XmlDocumentUtil.insertTagFragment(fragment, entityTag, null);
    }

    return null;
  }


  private void addUnmappedProps(Entity entity, DataType dt, Set mappedPropNames)
  {
    URL unmappedImageUrl = null;

    List fields = dt.getFields();
    int n = fields.size();
    for (int i = 0; i < n; i++)
    {
      // For each data type field, if the field name is not in the mapped set, create an
      // unmapped entity property, and add it to the entity.
      DataType.Field field = (DataType.Field) fields.get(i);
      String fieldName = field.getName();
      // Inherited fields are never offered as unmapped properties.
      if (!mappedPropNames.contains(fieldName) && !field.isInherited())
      {
        EntityProperty ep = new EntityProperty(fieldName);
        ep.setMapped(false);
        // The image URL is resolved once, on the first unmapped field, and shared by every
        // unmapped property of this entity.
        if (unmappedImageUrl == null)
          unmappedImageUrl = ResourceKeys.baseClass().getResource("images/unmapped-prop.gif");
        ep.setImageUrl(unmappedImageUrl);
        entity.addProperty(ep);
      }
    }
  }


  private TagElem getEntityPropTag(EntityProperty ep, Document document)
  {
    // Locate the entity tag, and if it's non-null, find the entity property.
    // Return the property.
    EntityElem entityTag = getEntityTag(ep.getEntity(), document);
    if (entityTag == null)
      return null;

    return entityTag.getBeanProperty(ep.getName());
  }


  private TagElem getEntityQueryTag(EntityQuery eq, Document document)
  {
    // Locate the entity tag, and if it's non-null, find the entity query.
    // Return the query.
    EntityElem entityTag = getEntityTag(eq.getEntity(), document);
    if (entityTag == null)
      return null;

    return entityTag.getQuery(eq.getName());
  }


  private EntityElem rangeToEntityTag(Range range, Document document)
  {
    return (EntityElem) DocEditorUtil.getRangeTag(document, range, EntityElem.class);
  }


  /**
   * Null for a null node or an unmapped property; otherwise the property, query or entity tag
   * found by name in the current document.
   */
  private TagElem getNodeTag(ORMDiagramNode node)
  {
    if (node == null || getUnmappedProperty(node) != null)
      return null;

    Entity entity = node.getEntity();
    Document document = getDocument(entity.getDocumentUrl());
    if (node instanceof EntityPropertyNode)
    {
      EntityProperty entityProp = ((EntityPropertyNode)node).getEntityProperty();
      return getEntityPropTag(entityProp, document);
    }

    if (node instanceof EntityQueryNode)
    {
      EntityQuery entityQuery = ((EntityQueryNode)node).getEntityQuery();
      return getEntityQueryTag(entityQuery, document);
    }

    assert node instanceof EntityNode;
    return getEntityTag(entity, document);
  }


  /**
   * Returns the first diagram node with the tag's entity class whose kind matches the tag and, for
   * properties and queries, whose name matches; null if no tag is found or it has no entity.
   */
  private ORMDiagramNode rangeToNode(Range range, MappingDoc document)
  {
    Collection tagClasses = new ArrayList(2);
    tagClasses.add(EntityPropertyElem.class);
    tagClasses.add(EntityElem.class);
    tagClasses.add(QueryElem.class);

    TagElem tag = DocEditorUtil.getRangeTag(document, range, tagClasses);
    if (tag == null)
      return null;

    // Get the entity tag that the found tag belongs to.
    EntityElem entityTag;
    if (tag instanceof EntityPropertyElem)
      entityTag = ((EntityPropertyElem) tag).getEntity();
    else if (tag instanceof EntityElem)
      entityTag = (EntityElem) tag;
    else
      entityTag = ((QueryElem) tag).getEntity();

    if (entityTag == null)
      return null;

    // Get all nodes.  If any one has a class name that matches the entity tag's, check it.
    // If the tag is an entity, return the entity node.  Or, for property and query, make sure it
    // has a matching property name or query name and return it.
    Collection nodes = getDiagramView().getNodes();
    for (Iterator iter = nodes.iterator(); iter.hasNext(); )
    {
      ORMDiagramNode node = (ORMDiagramNode) iter.next();

      if (node.getEntity().getClassName().equals(entityTag.getBeanClassName()))
      {
        if (tag instanceof EntityElem)
        {
          if (node instanceof EntityNode)
            return node;
        }
        else if (node instanceof EntityPropertyNode && tag instanceof EntityPropertyElem && ((EntityPropertyNode)node).getEntityProperty().getName().equals(((EntityPropertyElem)tag).getBeanPropertyName()))
        {
          return node;
        }
        else if (node instanceof EntityQueryNode && tag instanceof QueryElem && ((EntityQueryNode)node).getEntityQuery().getName().equals(((QueryElem)tag).getQueryName()))
        {
          return node;
        }
      }
    }

    return null;
  }


  private void openJavaSource(ORMDiagramNode node)
  {
    // If the Java file has changes, prompt to save the changes.
    if (!checkSaveBeforeOpen(node, true))
      return;

    Entity entity = node.getEntity();
    MappingDoc document = getDocument(entity.getDocumentUrl());
    EntityElem entityTag = getEntityTag(entity, document);
    if (entityTag == null)
      return;

    DataType dt = entityTag.getDataType();
    Marker marker = dt.getMarker();
    // The marker defaults to the type's; a property narrows it to its field when the field exists,
    // and a query in a type-based document uses its query tag's marker.
    if (node instanceof EntityPropertyNode)
    {
      DataType.Field field = dt.getField(((EntityPropertyNode) node).getEntityProperty().getName());
      if (field != null)
        marker = field.getMarker(dt);
    }
    else if (node instanceof EntityQueryNode && document.isTypeBased())
    {
      EntityQuery entityQuery = ((EntityQueryNode)node).getEntityQuery();
      marker = getEntityQueryTag(entityQuery, document).getMarker();
    }

    if (marker != null)
      marker.open();
  }


  private void openMappingSource(ORMDiagramNode node)
  {
    // Should only be called on a mapped property node.
    assert getUnmappedProperty(node) == null;

    // Retrieve the node's tag.
    TagElem selTag = getNodeTag(node);
    if (selTag == null)
      return;

    // If the mapping doc file has changes, prompt to save the changes.
    if (!checkSaveBeforeOpen(node, false))
      return;

    selTag.getMarker().open();
  }


  /**
   * Returns false when the open should be abandoned; an unmodified document never prompts.
   */
  private boolean checkSaveBeforeOpen(ORMDiagramNode node, boolean openingJava)
  {
    // If the document has not been modified, return true.
    URL url = node.getEntity().getDocumentUrl();
    if (!mDocCache.isModified(url))
      return true;

    // Get the file name to save.  If the entity is type-based, we need to save the
    // containing Java file.  Otherwise, get the file name from the document URL.
    String fileName;
    // Type-based entities keep their mapping in the Java file, so that file is named in the
    // prompt.
    if (node.getEntity().isTypeBased())
    {
      assert openingJava;
      fileName = ObjectUtil.getClassName(node.getEntity().getClassName()) + ".java";
    }
    else
    {
      // The Java source doesn't contain a separate mapping document's changes.
      if (openingJava)
        return true;

      fileName = UrlUtil.getUrlFileName(url);
    }

    MessageDialog dlg = new MessageDialog(4,
                                          6,
                                          ORMResourceUtil.getInstance().getMessage(
                                          ResourceKeys.baseName(), "editor.openModified", fileName));
    int answer = dlg.interact();
    // Answer 101 aborts the open; 102 saves first and aborts if the save fails; any other answer
    // opens without saving.
    if (answer == 101)
      return false;

    // If the user chose yes, attempt to save the editor.  If the save fails, cancel the open.
    if (answer == 102 && !getHostEditor().requestSave(false))
      return false;

    return true;
  }


  /**
   * Non-null only for a property node whose property is not mapped.
   */
  private EntityProperty getUnmappedProperty(ORMDiagramNode node)
  {
    if (node instanceof EntityPropertyNode)
    {
      EntityProperty ep = ((EntityPropertyNode)node).getEntityProperty();
      return (!ep.isMapped()) ? ep : null;
    }

    return null;
  }


  /**
   * The entity list is copied before removeEntity runs, since removal changes it. URLs that
   * already have entities are skipped, so changed content under a still-listed URL is left to
   * mappingFileChanged.
   */
  private synchronized void configurationChanged()
  {
    // Get a set of URLs.
    Set urls = getProvider().getConfigurator().getMappingUrls(true);

    // Get all of the entities.  For any that are no longer listed in the URL set, remove them
    // from the diagram.
    List oldEntities = new ArrayList(getEntities());
    for (Iterator iter = oldEntities.iterator(); iter.hasNext(); )
    {
      Entity entity = (Entity) iter.next();
      if (!urls.contains(entity.getDocumentUrl()))
        removeEntity(entity);
    }

    // Loop over all of the URLs.  Any that are not represented by existing entities should
    // have their entities created and added.
    for (Iterator iter = urls.iterator(); iter.hasNext(); )
    {
      URL url = (URL) iter.next();
      if (hasEntityUrl(url))
        continue;

      // Create the entities for the URL, and add each one.
      List entities = computeUrlEntities(url);
      int n = entities.size();
      for (int i = 0; i < n; i++)
        addEntity((Entity) entities.get(i));
    }

    // Layout is checked once, after all removals and additions.
    getDiagramView().checkAutoLayout();
  }


  /**
   * Unsaved edits for this URL are discarded first, so the rebuilt entities reflect the file.
   * Entities are matched by class name: for example, if the file held A and B and now holds A and
   * C, A is replaced, C is added, B is removed, and reference errors are refreshed for A and B.
   */
  private synchronized void mappingFileChanged(URL url)
  {
    // Get rid of any current changes to the corresponding entities.
    mDocCache.revert(url);

    // Get all entities corresponding to the URL, and mark their class names as
    // modified.  They will later need to be processed for ref property errors.  Also,
    // clear the selection if it belongs to one of those entities.
    List oldEntities = new ArrayList();
    List modifiedClasses = new ArrayList();
    for (Iterator iter = getEntities().iterator(); iter.hasNext(); )
    {
      Entity entity = (Entity) iter.next();
      if (url.equals(entity.getDocumentUrl()))
      {
        oldEntities.add(entity);
        modifiedClasses.add(entity.getClassName());
      }
    }
    ORMDiagramNode selNode = getSelectedNode();
    // The selection is cleared before any replacement so no node of an entity about to be swapped
    // stays selected.
    if (selNode != null && oldEntities.contains(selNode.getEntity()))
      setSelectedNode(null);

    // Loop over all of the entities that correspond to the changed URL.
    for (Iterator iter = computeUrlEntities(url).iterator(); iter.hasNext(); )
    {
      Entity newEntity = (Entity) iter.next();
      Entity oldEntity = getEntity(newEntity.getClassName());
      if (oldEntity != null)
      {
        replaceEntity(oldEntity, newEntity);
        oldEntities.remove(oldEntity);
      }
      else
        addEntity(newEntity);
    }

    // Since any entities that remain in the old list were deleted from the doc, delete them
    // from the diagram.
    for (Iterator iter = oldEntities.iterator(); iter.hasNext(); )
      removeEntity((Entity) iter.next());

    // For each changed class, update any entity tags that reference it.
    for (Iterator iter = modifiedClasses.iterator(); iter.hasNext(); )
      refreshEntityRefErrors((String)iter.next());
  }


  /**
   * Type-based entities return before the reference refresh, so other entities' reference errors
   * are not recomputed for them. A class with no entity still gets its references refreshed.
   */
  private synchronized void typeChanged(String className)
  {
    // Find an entity (if any) with a matching class name.  If it doesn't exist, just update
    // the nodes in the diagram that reference it.
    Entity oldEntity = getEntity(className);
    if (oldEntity != null)
    {
      // Type-based entities are skipped.
      if (oldEntity.isTypeBased())
        return;

      // Set the selected node to null, so listeners don't freak out when the entity is
      // replaced.
      setSelectedNode(null);

      // Create a new entity to reflect the state for the saved entity declaration, with
      // errors.  Then, replace the old entity with the new one (updates the diagram node).
      Document document = getDocument(oldEntity.getDocumentUrl());
      EntityElem entityTag = getEntityTag(oldEntity, document);
      Entity newEntity = createEntity(entityTag);
      replaceEntity(oldEntity, newEntity);
    }

    refreshEntityRefErrors(className);
  }


  /**
   * The URL goes into the listener's saved set before the write, so the change notice this write
   * itself triggers is swallowed by mappingFileChanged and does not revert or rebuild the
   * entities. Returns false after showing the error; the URL then leaves the saved set, and the
   * cache is not told the document was saved.
   */
  private boolean saveDocument(MappingDoc document)
  {
    URL url = document.getDocumentUrl();

    mConfiguratorListener.addSavedFile(url);
    try
    {
      if (document.isTypeBased())
        document.saveTypeBasedDocument();
      else
      {
        // Create an InputStream out of the document text, and set the URL content from the stream.
        InputStream stream = new ByteArrayInputStream(document.getText().toString().getBytes());
        WideEnv.getEnv().setFileContent(UrlUtil.getUrlFile(url), stream);
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      mConfiguratorListener.mSavedFiles.remove(url);
      MessageDialog.showError(ExceptionUtil.getExceptionMessage(ex));
      return false;
    }

    // Mark the document as having been saved.
    mDocCache.saved(url);
    return true;
  }


  /**
   * Entities of the changed class itself are skipped; only other entities' references to it are
   * refreshed.
   */
  private void refreshEntityRefErrors(String className)
  {
    // Loop over all entities.  For any whose class name does not equal the given one,
    // pass them to refreshEntityRefErrors(String, Entity).
    for (Iterator iter = getEntities().iterator(); iter.hasNext(); )
    {
      Entity entity = (Entity) iter.next();
      if (entity.getClassName().equals(className))
        continue;

      refreshEntityRefErrors(className, entity);
    }
  }


  private void refreshEntityRefErrors(String className, Entity entity)
  {
    // Don't load the document or the doc's errors until the first time they're needed.
    Document document = null;
    List docErrors = null;

    // Loop over all of the entity's properties.
    for (Iterator iter = entity.getProperties().iterator(); iter.hasNext(); )
    {
      EntityProperty ep = (EntityProperty) iter.next();
      if (ep.getReference() == null ||
          !className.equals(ep.getReference().getReferencedClassName()))
        continue;


      ORMDiagramNode node = getDiagramView().findEntityPropertyNode(ep);
      if (node == null)
        continue;

      // If the document hasn't been retrieved yet, do so and retrieve the document and its
      // errors.  If retrieving the doc fails, must have been deleted--get out.
      if (document == null)
      {
        document = getDocument(entity.getDocumentUrl());
        // No document means it was deleted, so nothing is refreshed for this entity.
        if (document == null)
          return;

        docErrors = document.validate();
      }

      // Get the entity property's tag, and if non-null, replace the property's errors
      // and update the node.
      TagElem epTag = getEntityPropTag(ep, document);
      if (epTag == null)
        continue;

      ep.setErrors(getTagErrors(epTag, docErrors));
      node.errorStateChanged();
    }
  }


  /**
   * Developer-only editing of the raw text, with the selected tag preselected by its offset and
   * length; OK replaces the whole document text.
   */
  private void editDocument()
  {
    // Get the selected node and its tag.
    ORMDiagramNode selNode = getSelectedNode();
    TagElem selTag = getNodeTag(selNode);

    // Get the document and the doc's text.
    Document document = selTag.getDocument();
    String oldText = document.getText().toString();

    OkDialog dlg = new OkDialog("Edit Mapping Document");

    JTextArea ta = new JTextArea(30, 80);
    ta.setLineWrap(true);
    ta.setWrapStyleWord(true);
    ta.setText(oldText);

    ta.setSelectionStart(selTag.getModelOffset());
    ta.setSelectionEnd(ta.getSelectionStart() + selTag.getModelLength());

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(ta), BorderLayout.CENTER);

    dlg.addCenter(panel);
    dlg.pack();
    dlg.setVisible(true);

    if (!dlg.isCancelled())
    {
      String newText = ta.getText();
      document.setText(newText);
    }
  }


  private class MyEntityClassChangeListener extends EntityClassChangeListener
  {
    public MyEntityClassChangeListener()
    {
    }


    /**
     * Work is deferred to the event thread, one typeChanged call per class name.
     */
    protected void entityClassesChanged(final Set classNames)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          for (Iterator iter = classNames.iterator(); iter.hasNext(); )
            typeChanged((String) iter.next());
        }} );
    }
  }


  private class MyORMConfiguratorListener implements ORMConfiguratorListener
  {
    private Set mSavedFiles = new HashSet();


    public void addSavedFile(URL url)
    {
      mSavedFiles.add(url);
    }


    public void configurationChanged()
    {
      // Through the magic of invoke later, this gets delayed until all UI events
      // are done (such as selection change).
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          DocORMEditor.this.configurationChanged();
        }} );
    }


    public void mappingFileChanged(final URL url)
    {
      // If the file was saved through this editor, skip it.
      if (mSavedFiles.remove(url))
        return;

      // Through the magic of invoke later, this gets delayed until all UI events
      // are done (such as selection change).
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          DocORMEditor.this.mappingFileChanged(url);
        }} );
    }
  }
}
