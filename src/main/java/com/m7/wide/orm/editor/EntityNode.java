/*
 * Represents an ORM entity as a draggable diagram node whose label is the short class name and
 * whose children are the entity's properties followed by its queries.
 */
package com.m7.wide.orm.editor;

import com.m7.util.ObjectUtil;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.jstudio.diagram.DiagramNodeContext;
import com.m7.wide.orm.Entity;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EntityNode extends ORMDiagramNode
{
	public EntityNode(ORMDiagramView diagramView, DiagramNodeContext context,
		Entity entity)
	{
		super(diagramView, context, entity);
		setDraggable(true);
	}
	
	public Entity getEntity()
	{
		return (Entity)getObject();
	}
	
	public String[] getErrors()
	{
		return getEntity().getErrors();
	}
	
	protected String getDisplayName()
	{
		return ObjectUtil.getClassName(getEntity().getClassName());
	}

	protected Image getImage()
	{
		return ImageCache.getImage(getDiagramView(), 
			"images/entity.gif", ResourceKeys.baseClass());
	}
	
	/**
	 * Copies both lists into a new list sized for their combined length, properties first and then
	 * queries, so the entity's own lists are not handed to the caller.
	 */
	protected Collection getChildren()
	{
		Entity entity = getEntity();
		List properties = entity.getProperties();
		List queries = entity.getQueries();
		
		List result = new ArrayList(properties.size() + queries.size());
		Iterator iter = properties.iterator();
		while( iter.hasNext() )
			result.add(iter.next());
		iter = queries.iterator();
		while( iter.hasNext() )
			result.add(iter.next());
		
		return result;
	}
}
