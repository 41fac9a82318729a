package com.m7.wide.jstudio.diagram;

import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host IDE's DiagramNode: a box for a model object, with one row per child
 * (the children's own nodes, created by the view).
 */
public abstract class DiagramNode {
    static final int HEADER_HEIGHT = 22, ROW_HEIGHT = 18;

    private final DiagramView mView;
    private final Object mObject;
    private boolean mDraggable;
    final Rectangle mRect = new Rectangle();
    DiagramNode mParent;
    final List<DiagramNode> mChildNodes = new ArrayList<>();

    public DiagramNode(DiagramView view, DiagramNodeContext context, Object object) {
        mView = view;
        mObject = object;
    }

    protected abstract String getDisplayName();

    public DiagramView getDiagramView() {
        return mView;
    }

    public Object getObject() {
        return mObject;
    }

    public void setDraggable(boolean b) {
        mDraggable = b;
    }

    public Rectangle getBoundingRect() {
        return new Rectangle(mRect);
    }

    /** Moves the box and its child rows. */
    public void setTopLeft(int x, int y) {
        mRect.setLocation(x, y);
        for (int i = 0; i < mChildNodes.size(); i++)
            mChildNodes.get(i).mRect.setBounds(x, y + HEADER_HEIGHT + i * ROW_HEIGHT, mRect.width, ROW_HEIGHT);
        mView.repaintView();
    }

    public void errorStateChanged() {
        mView.repaintView();
    }

    public String getToolTipText() {
        return null;
    }

    protected boolean hasError() {
        return false;
    }

    protected boolean canDrag() {
        return mDraggable;
    }

    protected Image getImage() {
        return null;
    }

    /** Model objects shown as child rows. */
    protected Collection getChildren() {
        return Collections.EMPTY_LIST;
    }

    protected DiagramRectPainter getPainter() {
        return DiagramRectPainter.getStockPainter(1);
    }

    DiagramNode getTopNode() {
        return mParent == null ? this : mParent.getTopNode();
    }
}
