/*
 * Callbacks an ORM editor uses to reach its host for dirty state, focus, saving and property-sheet
 * input.
 */
package com.m7.wide.orm.editor;

import com.m7.wide.doceditor.DocEditor;
import com.m7.wide.webapp.WebApp;

public interface ORMHostEditor
{
  ORMEditor activateOpened(WebApp webApp);

  void host(ORMEditor hostedEditor);

  void setPropertySheetInput(DocEditor editor);

  boolean isDirty();

  void setDirty(boolean isDirty);

  void requestFocus();

  boolean requestSave(boolean saveDocs);
}
