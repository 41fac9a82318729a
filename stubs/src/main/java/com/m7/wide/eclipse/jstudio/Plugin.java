package com.m7.wide.eclipse.jstudio;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the host IDE's jstudio Plugin: keeps the SWT composites that host Swing content.
 */
public class Plugin {
    private static final List sComposites = new ArrayList();

    public static synchronized void addComposite(Composite c) {
        sComposites.add(c);
    }

    public static synchronized void removeComposite(Composite c) {
        sComposites.remove(c);
    }
}
