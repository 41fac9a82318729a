package com.m7.wide.eclipse;

import java.awt.Frame;
import java.awt.Panel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the host IDE's SwtAwtContainer: embeds an AWT panel in an SWT composite.
 */
public class SwtAwtContainer {
    /** Creates an embedded composite in parent and returns the AWT panel filling it. */
    public static Panel createPanel(Composite parent, String name) {
        Composite embedded = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
        Frame frame = SWT_AWT.new_Frame(embedded);
        Panel panel = new Panel();
        panel.setName(name);
        frame.add(panel);
        parent.layout(true);
        return panel;
    }
}
