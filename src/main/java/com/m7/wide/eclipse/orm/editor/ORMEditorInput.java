package com.m7.wide.eclipse.orm.editor;

import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.orm.resources.ResourceKeys;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input that carries an ORMEditor to ORMEditorPart. Two inputs are equal only when they
 * hold the same ORMEditor instance, so each hosted editor gets its own part.
 */
public class ORMEditorInput implements IEditorInput
{
	public ORMEditorInput(ORMEditor editor)
	{
		mORMEditor = editor;
	}

	public ORMEditor getORMEditor()
	{
		return mORMEditor;
	}

	/**
	 * The input lives only in memory, so it is not listed among recently opened files.
	 */
	public boolean exists()
	{
		return false;
	}

	public ImageDescriptor getImageDescriptor()
	{
		return ImageDescriptor.createFromFile(ResourceKeys.baseClass(), "images/orm-editor.gif");
	}

	public String getName()
	{
		return mORMEditor.getTitle();
	}

	public IPersistableElement getPersistable()
	{
		return null;
	}

	// For example, "Orders - shop" for title "Orders" in project "shop", like the part name.
	public String getToolTipText()
	{
		return mORMEditor.getTitle() + " - " + mORMEditor.getWebApp().getProject().getProjectName();
	}

	public <T> T getAdapter(Class<T> adapter)
	{
		return null;
	}

	public boolean equals(Object obj)
	{
		return (obj instanceof ORMEditorInput) && ((ORMEditorInput)obj).mORMEditor == mORMEditor;
	}

	public int hashCode()
	{
		return System.identityHashCode(mORMEditor);
	}

	// The editor shown by the part.
	private final ORMEditor mORMEditor;
}
