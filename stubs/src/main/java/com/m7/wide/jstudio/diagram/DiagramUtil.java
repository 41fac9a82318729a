package com.m7.wide.jstudio.diagram;

import java.awt.FontMetrics;

/**
 * Stand-in for the host IDE's DiagramUtil.
 */
public class DiagramUtil {
    /** The text, cut and ended with "..." when it is wider than width. */
    public static String computeText(FontMetrics fm, int width, String text) {
        if (text == null || fm.stringWidth(text) <= width)
            return text;
        for (int n = text.length() - 1; n > 0; n--) {
            String s = text.substring(0, n) + "...";
            if (fm.stringWidth(s) <= width)
                return s;
        }
        return "...";
    }
}
