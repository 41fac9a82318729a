package com.m7.wide;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import javax.swing.JComponent;

/**
 * Stand-in for the host IDE's FormUIManager: the colours of the form look and adapting Swing panels to it.
 */
public class FormUIManager {
    public Color getColor(String key) {
        if ("forms.TITLE".equals(key))
            return new Color(0x1c, 0x5d, 0xa8);
        return Color.BLACK;
    }

    /** Gives the component and its children the white form background. */
    public void adapt(Component c) {
        c.setBackground(Color.WHITE);
        if (c instanceof JComponent)
            ((JComponent) c).setOpaque(true);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                adapt(child);
    }
}
