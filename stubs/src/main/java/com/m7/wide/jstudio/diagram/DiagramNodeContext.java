package com.m7.wide.jstudio.diagram;

/**
 * Stand-in for the host IDE's DiagramNodeContext: where a node starts and how it is shown.
 */
public class DiagramNodeContext {
    final int mX, mY, mLevel;
    final boolean mShowChildren;

    /**
     * x, y: initial top left; level: nesting depth; showChildren: child rows are built; the other
     * flags (the host's layout options) are not used here.
     */
    public DiagramNodeContext(int x, int y, int level, boolean showChildren, boolean f1, boolean f2,
                              boolean f3, boolean f4) {
        mX = x;
        mY = y;
        mLevel = level;
        mShowChildren = showChildren;
    }
}
