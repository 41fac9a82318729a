/*
 * Represents one entity property as a diagram node labelled by the property name, with its errors
 * and owning entity taken from the property.
 */
package com.m7.wide.orm.editor;

import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.jstudio.diagram.DiagramNodeContext;
import com.m7.wide.jstudio.diagram.DiagramRectPainter;
import com.m7.wide.orm.Entity;
import com.m7.wide.orm.EntityProperty;

import java.awt.Image;
import java.net.URL;

public class EntityPropertyNode extends ORMDiagramNode
{
	public EntityPropertyNode(ORMDiagramView diagramView, 
		DiagramNodeContext context, EntityProperty property)
	{
		super(diagramView, context, property);
	}
	
	public EntityProperty getEntityProperty()
	{
		return (EntityProperty)getObject();
	}
	
	public Entity getEntity()
	{
		return getEntityProperty().getEntity();
	}
	
	public String[] getErrors()
	{
		return getEntityProperty().getErrors();
	}
	
	protected String getDisplayName()
	{
		return getEntityProperty().getName();
	}

	/**
	 * Returns no image when the property supplies no image URL; otherwise the image is loaded
	 * through the shared image cache.
	 */
	protected Image getImage()
	{
		URL url = getEntityProperty().getImageUrl();
		if( url == null )
			return null;
		else
			return ImageCache.getImage(getDiagramView(), url);
	}
	
	/**
	 * Unmapped properties are drawn with stock painter 3 instead of the inherited painter.
	 */
	protected DiagramRectPainter getPainter()
	{
		if( !getEntityProperty().isMapped() )
			return DiagramRectPainter.getStockPainter(3);
		else
			return super.getPainter();
	}
}
