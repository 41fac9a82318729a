package com.m7.wide.jstudio.diagram;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Stand-in for the host IDE's DiagramLink: a line between two nodes, drawn from the side of each
 * box that faces the other, with optional arrow heads.
 */
public class DiagramLink {
    /** What createReferenceContext gives: the kind (1: arrow at the destination). */
    public static class Context {
        final int mKind;

        Context(int kind) {
            mKind = kind;
        }
    }

    private final DiagramNode mFrom, mTo;
    private boolean mArrowFrom, mArrowTo;

    DiagramLink(DiagramNode from, DiagramNode to, Context ctx) {
        mFrom = from;
        mTo = to;
        mArrowTo = ctx != null && ctx.mKind == 1;
    }

    public DiagramNode getFromNode() {
        return mFrom;
    }

    public DiagramNode getToNode() {
        return mTo;
    }

    public void setArrowHeads(boolean atFrom, boolean atTo) {
        mArrowFrom = atFrom;
        mArrowTo = atTo;
    }

    /** Line jumps and routing around nodes are not drawn here. */
    public void setJumpsOver(boolean b) {
    }

    public void setAvoidsNodes(boolean b) {
    }

    void paint(Graphics2D g) {
        Rectangle a = mFrom.getBoundingRect(), b = mTo.getBoundingRect();
        boolean rightward = b.getCenterX() >= a.getCenterX();
        Point p1 = new Point(rightward ? a.x + a.width : a.x, a.y + a.height / 2);
        Point p2 = new Point(rightward ? b.x : b.x + b.width, b.y + b.height / 2);
        g.setColor(DiagramView.LINK_PEN.getColor());
        g.setStroke(DiagramView.LINK_PEN.getStroke());
        g.drawLine(p1.x, p1.y, p2.x, p2.y);
        if (mArrowTo)
            arrow(g, p1, p2);
        if (mArrowFrom)
            arrow(g, p2, p1);
    }

    private static void arrow(Graphics2D g, Point from, Point tip) {
        double a = Math.atan2(tip.y - from.y, tip.x - from.x);
        for (int s = -1; s <= 1; s += 2) {
            double b = a + Math.PI - s * 0.45;
            g.drawLine(tip.x, tip.y, tip.x + (int) (9 * Math.cos(b)), tip.y + (int) (9 * Math.sin(b)));
        }
    }
}
