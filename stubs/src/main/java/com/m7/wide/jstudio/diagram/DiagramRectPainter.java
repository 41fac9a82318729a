package com.m7.wide.jstudio.diagram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Stand-in for the host IDE's DiagramRectPainter: fills and outlines a diagram box.
 * Stock painters: 1 normal, 2 custom (queries), 3 disabled (unmapped).
 */
public class DiagramRectPainter {
    private static final DiagramRectPainter[] STOCK = {
        null,
        new DiagramRectPainter(new Color(0xE6EEFA), new Color(0x5A78A8), Color.BLACK),
        new DiagramRectPainter(new Color(0xFCF4DC), new Color(0xA88A48), Color.BLACK),
        new DiagramRectPainter(new Color(0xF2F2F2), Color.GRAY, Color.GRAY)
    };

    private final Color mFill, mBorder, mText;

    public DiagramRectPainter(Color fill, Color border, Color text) {
        mFill = fill;
        mBorder = border;
        mText = text;
    }

    public static DiagramRectPainter getStockPainter(int index) {
        return STOCK[index];
    }

    public void paint(Rectangle r, Graphics2D g) {
        g.setColor(mFill);
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(mBorder);
        g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
    }

    public Color getTextColor() {
        return mText;
    }
}
