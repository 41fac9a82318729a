package com.m7.wide.eclipse;

import java.awt.Color;

import javax.swing.JComponent;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the host IDE's SwtUtils.
 */
public class SwtUtils {
    /** Gives the Swing component that goes into the SWT container the container's background. */
    public static void preparContainerEclipse(JComponent component, Composite container) {
        RGB rgb = container.getBackground().getRGB();
        component.setBackground(new Color(rgb.red, rgb.green, rgb.blue));
        component.setOpaque(true);
    }
}
