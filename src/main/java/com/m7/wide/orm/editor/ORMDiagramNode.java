/*
 * Shared base for ORM diagram nodes. Subclasses supply their entity and error list, and the base
 * turns the errors into the tooltip and error state; every node allows dragging.
 */
package com.m7.wide.orm.editor;

import com.m7.swing.StyledToolTipText;
import com.m7.wide.jstudio.diagram.DiagramNode;
import com.m7.wide.jstudio.diagram.DiagramNodeContext;
import com.m7.wide.orm.Entity;

public abstract class ORMDiagramNode extends DiagramNode
{
	public ORMDiagramNode(ORMDiagramView diagramView, 
		DiagramNodeContext context, Object object)
	{
		super(diagramView, context, object);		
	}
	
	public abstract Entity getEntity();
	public abstract String[] getErrors();
		
	/**
	 * Without errors, the tooltip comes from the ORM editor. With two errors it reads "-
	 * first<br>- second"; a single error gets no dash.
	 */
	public String getToolTipText()
	{
		String[] errors = getErrors();
		if( errors == null || errors.length == 0 )
		{
			ORMEditor editor = ((ORMDiagramView)getDiagramView()).getEditor();
			return editor.getNodeToolTipText(this);
		}
		
		StyledToolTipText sttt = new StyledToolTipText();
		for( int i = 0; i < errors.length; i++ )
		{
			if( i != 0 )
				sttt.append("<br>", true);
			if( errors.length > 1 )
				sttt.append("- ");
			sttt.append(errors[i]);
		}
		return sttt.toString();		
	}
	
	protected boolean canDrag()
	{
		return true;
	}
	
	protected boolean hasError()
	{
		if( super.hasError() )
			return true;
		
		String[] errors = getErrors();
		return errors != null && errors.length != 0;
	}
}
