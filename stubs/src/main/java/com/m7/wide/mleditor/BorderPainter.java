package com.m7.wide.mleditor;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * Stand-in for the host IDE's BorderPainter.
 */
public class BorderPainter {
    private static final Stroke DASHED = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                                                         10f, new float[] {4f, 3f}, 0f);

    public static Stroke getDashedStroke() {
        return DASHED;
    }
}
