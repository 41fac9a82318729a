/*
 * An Eclipse editor part that shows an ORM editor's Swing panel inside SWT. init takes the editor
 * from an ORMEditorInput, and createPartControl embeds the editor's panel through an SWT/AWT
 * bridge. The part keeps its own dirty flag, fires PROP_DIRTY only when the flag really changes,
 * and clears it after a successful save. A single property sheet page is created lazily in
 * getAdapter and reused for every later request.
 */
package com.m7.wide.eclipse.orm.editor;

import com.m7.util.OSUtil;
import com.m7.wide.eclipse.SwtAwtContainer;
import com.m7.wide.eclipse.SwtUtils;
import com.m7.wide.eclipse.jstudio.Plugin;
import com.m7.wide.eclipse.jstudio.tags.PropertySheetViewContainer;
import com.m7.wide.orm.editor.ORMEditor;

import java.awt.BorderLayout;
import java.awt.Panel;

import javax.swing.JComponent;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;

public class ORMEditorPart extends EditorPart
{
	public ORMEditor getORMEditor()
	{
		return mORMEditor;
	}

	public PropertySheetViewContainer getPropertySheetPage()
	{
		// The page is only ever built inside getAdapter, so this call is made for its side effect
		// of filling mPropertySheetPage.
		if (mPropertySheetPage == null)
		{
			getAdapter(IPropertySheetPage.class);
		}

		return mPropertySheetPage;
	}

	public void setDirty(boolean dirty)
	{
		// Skipping equal values avoids firing a dirty-change event when nothing changed.
		if (mIsDirty != dirty)
		{
			mIsDirty = dirty;
			firePropertyChange(PROP_DIRTY);
		}
	}

	public ORMEditorPart()
	{
	}

	public void gotoMarker(IMarker marker)
	{
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		// Any other input type is rejected, so mORMEditor is never taken from a foreign input.
		if (!(input instanceof ORMEditorInput))
		{
			throw new PartInitException("invalid input");
		}

		ORMEditorInput editorInput = (ORMEditorInput)input;
		mORMEditor = editorInput.getORMEditor();

		setSite(site);
		setInput(input);
		// The name joins the editor title and the project name; for example, title "Orders" in
		// project "shop" gives "Orders - shop".
		setPartName(mORMEditor.getTitle() + " - " + mORMEditor.getWebApp().getProject().getProjectName());
	}

	public void createPartControl(Composite parent)
	{
		mSWTContainer = new Composite(parent, SWT.NONE);

		mSWTContainer.setLayout(new FillLayout());
	    // Plugin holds this composite until dispose removes it.
	    Plugin.addComposite(mSWTContainer);

	    Panel swingContainer = SwtAwtContainer.createPanel(mSWTContainer, "ormEditor");
	    swingContainer.setLayout(new BorderLayout());

		JComponent contentComponent = mORMEditor.getEditorPanel();
	    SwtUtils.preparContainerEclipse(contentComponent, mSWTContainer);

	    // Placing the content in the BorderLayout center makes it fill the bridged panel.
	    swingContainer.add(contentComponent, BorderLayout.CENTER); 
	}

	public Object getAdapter(Class key)
	{
		if (key.equals(IPropertySheetPage.class))
		{
			if (mPropertySheetPage == null)
			{
				// The page is created once and cached, so every later adapter request returns the
				// same page.
				mPropertySheetPage = new PropertySheetViewContainer(null);
				mPropertySheetPage.setWantsTargetElemView(false);
			}

			return mPropertySheetPage;
		}

		// Tell the superclass to handle it
		return super.getAdapter(key);
	}

	public void setFocus()
	{
		if (mORMEditor != null)
		{
			mORMEditor.getEditorPanel().requestFocus();

			// On Linux the diagram view is also refreshed whenever the part takes focus.
			if (OSUtil.isLinux())
			{
				mORMEditor.getDiagramView().updateView();
			}
		}
	}

	public void doSave(IProgressMonitor monitor)
	{
		// When save returns false the dirty flag stays set, so the workbench keeps showing unsaved
		// changes.
		if (mORMEditor.save())
		{
			setDirty(false);
		}
	}

	public void doSaveAs()
	{
	}

	public boolean isDirty()
	{
		return mIsDirty;
	}

	/**
	 * Returning false keeps the workbench from offering Save As, which leaves the empty doSaveAs
	 * unused there.
	 */
	public boolean isSaveAsAllowed()
	{
		return false;
	}

	public void dispose()
	{
		Plugin.removeComposite(mSWTContainer);
		mORMEditor.dispose();
		super.dispose();
	}

	// Editable delegate.
	private ORMEditor mORMEditor;
	//  The editors container.
	private Composite mSWTContainer;
	//   Page for the property sheet.
	private PropertySheetViewContainer   mPropertySheetPage;
	//  Indicates whether the view is dirty.
	private boolean    mIsDirty;

	/**
	 * Used both to open this part and to find the open instances of it.
	 */
	public static final String EDITOR_ID = "com.m7.wide.orm.ormEditor";
}
