package com.m7.wide.eclipse.database.xaminer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Stand-in for the host IDE's DbXaminerEditorInput: the input of a database editor, with string
 * properties.
 */
public class DbXaminerEditorInput implements IEditorInput {
    private final Map mProperties = new HashMap();

    public String getProperty(String key) { return (String) mProperties.get(key); }

    public void setProperty(String key, String value) { mProperties.put(key, value); }

    public boolean exists() { return false; }
    public ImageDescriptor getImageDescriptor() { return null; }
    public String getName() { return "DbXaminer"; }
    public IPersistableElement getPersistable() { return null; }
    public String getToolTipText() { return getName(); }
    public <T> T getAdapter(Class<T> adapter) { return null; }
}
