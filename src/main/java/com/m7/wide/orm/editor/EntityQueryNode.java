/*
 * Represents one named query of an entity as a diagram node labelled by the query name, with its
 * errors and owning entity taken from the query.
 */
package com.m7.wide.orm.editor;

import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.jstudio.diagram.DiagramNodeContext;
import com.m7.wide.jstudio.diagram.DiagramRectPainter;
import com.m7.wide.orm.Entity;
import com.m7.wide.orm.EntityQuery;

import java.awt.Image;
import java.net.URL;

public class EntityQueryNode extends ORMDiagramNode
{
	public EntityQueryNode(ORMDiagramView diagramView, 
		DiagramNodeContext context, EntityQuery query)
	{
		super(diagramView, context, query);
	}
	
	public EntityQuery getEntityQuery()
	{
		return (EntityQuery)getObject();
	}
	
	public Entity getEntity()
	{
		return getEntityQuery().getEntity();
	}
	
	public String[] getErrors()
	{
		return getEntityQuery().getErrors();
	}
	
	protected String getDisplayName()
	{
		return getEntityQuery().getName();
	}
	
	/**
	 * A null image URL yields no icon rather than a cache lookup.
	 */
	protected Image getImage()
	{
		URL url = getEntityQuery().getImageUrl();
		if( url == null )
			return null;
		else
			return ImageCache.getImage(getDiagramView(), url);
	}
	
	/**
	 * Every query node uses stock painter 2, whatever the query's state.
	 */
	protected DiagramRectPainter getPainter()
	{
		return DiagramRectPainter.getStockPainter(2);
	}
}
