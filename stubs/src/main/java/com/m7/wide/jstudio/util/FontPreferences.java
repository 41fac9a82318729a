package com.m7.wide.jstudio.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import javax.swing.UIManager;

/**
 * Stand-in for the host IDE's FontPreferences.
 * The font of an area ("diagram", ...); here the look
 * and feel's label font for every area.
 */
public class FontPreferences {
    public static Font getFont(String area) {
        Font font = UIManager.getFont("Label.font");
        return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    public static String getFontName(String area) {
        return getFont(area).getName();
    }

    public static FontMetrics getFontMetrics(String area) {
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
            .getFontMetrics(getFont(area));
    }
}
