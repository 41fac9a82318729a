package com.m7.wide.jstudio.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

/**
 * Stand-in for the host IDE's FontPreferences.
 * The font of an area ("diagram", ...); here the look
 * and feel's label font for every area.
 */
public class FontPreferences {
    private static final Map<Font, FontMetrics> sMetrics = new HashMap<>();

    public static Font getFont(String area) {
        Font font = UIManager.getFont("Label.font");
        return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    public static String getFontName(String area) {
        return getFont(area).getName();
    }

    public static synchronized FontMetrics getFontMetrics(String area) {
        return sMetrics.computeIfAbsent(getFont(area), f -> {
            Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            try {
                return g.getFontMetrics(f);
            } finally {
                g.dispose();
            }
        });
    }
}
