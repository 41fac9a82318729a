package com.m7.wide.eclipse.jstudio;

import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the host IDE's jstudio Plugin: the SWT composites that host Swing content are
 * registered here; the stand-in needs none of them.
 */
public class Plugin {
    public static void addComposite(Composite c) {
    }

    public static void removeComposite(Composite c) {
    }
}
