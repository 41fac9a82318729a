/*
 * Bridges an ORM editor into the Eclipse workbench. activateOpened looks for an open editor part
 * already showing the given web app and brings it forward. host opens a new part for an editor and
 * links the editor back to this object. The other methods forward dirty state, focus, save and
 * property sheet requests to the single part in mEditorPart, so host must have succeeded before
 * any of them is called.
 */
package com.m7.wide.eclipse.orm.editor;

import com.m7.wide.LogMgr;
import com.m7.wide.doceditor.DocEditor;
import com.m7.wide.eclipse.Util;
import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.orm.editor.ORMHostEditor;
import com.m7.wide.webapp.WebApp;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class EclipseORMHostEditor implements ORMHostEditor
{
  public EclipseORMHostEditor()
  {
  }

  /**
   * Parts match by identity of the WebApp object, not by equality. The method returns null when no
   * open part matches, leaving the caller to host a new editor.
   */
  public ORMEditor activateOpened(WebApp webApp)
  {
    IEditorPart[] parts = Util.getOpenedEditorsById(ORMEditorPart.EDITOR_ID, true);

    for (int i = 0; i < parts.length; i++)
    {
      ORMEditorPart editorPart = (ORMEditorPart)parts[i];

      if (editorPart.getORMEditor().getWebApp() == webApp)
      {
        Util.activateEditor(editorPart);
        return editorPart.getORMEditor();
      }
    }

    return null;
  }

  public void host(ORMEditor editor)
  {
    // One host instance serves one editor; a second call to host is caught only when assertions
    // are enabled.
    assert mEditorPart == null;

    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    // With no active page nothing is opened, and mEditorPart stays null.
    if (page == null)
    {
      return;
    }

    try
    {
      mEditorPart = (ORMEditorPart)page.openEditor(new ORMEditorInput(editor), ORMEditorPart.EDITOR_ID);
      // setHostEditor runs only after openEditor returns a part. A PartInitException leaves the
      // editor without a host and is only logged.
      editor.setHostEditor(this);
    }
    catch (PartInitException ex)
    {
      LogMgr.getUnhandledExceptionLogger().error("EclipseORMHostEditor.host", ex);
    }
  }

  /* (non-Javadoc)
   * @see com.m7.wide.orm.editor.ORMHostEditor#setPropertySheetInput(com.m7.wide.doceditor.DocEditor)
   */
  public void setPropertySheetInput(DocEditor docEditor)
  {
    mEditorPart.getPropertySheetPage().setDocEditor(docEditor);
  }

  public boolean isDirty()
  {
    return mEditorPart.isDirty();
  }

  public void setDirty(boolean isDirty)
  {
    mEditorPart.setDirty(isDirty);
  }

  public void requestFocus()
  {
    Util.activateEditor(mEditorPart);
  }

  public boolean requestSave(boolean confirm)
  {
    // When confirm is true the workbench may prompt the user, and the result reports whether the
    // save went ahead.
    return mEditorPart.getSite().getPage().saveEditor(mEditorPart, confirm);
  }

  private ORMEditorPart mEditorPart;
}
