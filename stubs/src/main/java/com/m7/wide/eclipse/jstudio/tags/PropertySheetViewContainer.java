package com.m7.wide.eclipse.jstudio.tags;

import com.m7.wide.doceditor.DocEditor;

/**
 * Stand-in for the host IDE's PropertySheetViewContainer: the property sheet page of a part,
 * here a plain holder of the doc editor whose selection it shows.
 */
public class PropertySheetViewContainer {
    private DocEditor mDocEditor;
    private boolean mWantsTargetElemView = true;

    public PropertySheetViewContainer(DocEditor docEditor) {
        mDocEditor = docEditor;
    }

    public DocEditor getDocEditor() { return mDocEditor; }

    public void setDocEditor(DocEditor docEditor) { mDocEditor = docEditor; }

    public boolean getWantsTargetElemView() { return mWantsTargetElemView; }

    public void setWantsTargetElemView(boolean b) { mWantsTargetElemView = b; }
}
