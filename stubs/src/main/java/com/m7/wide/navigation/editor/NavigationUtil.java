package com.m7.wide.navigation.editor;

import com.nwoods.jgo.JGoViewEvent;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Stand-in for the host IDE's NavigationUtil.
 */
public class NavigationUtil {
    public static boolean isRightClick(JGoViewEvent event) {
        MouseEvent me = event.getMouseEvent();
        return me != null && (SwingUtilities.isRightMouseButton(me) || me.isPopupTrigger());
    }
}
