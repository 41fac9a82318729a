package com.nwoods.jgo;

import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * Stand-in for the JGo diagram library (commercial, not served)'s JGoViewEvent.
 * Hints used here: 20 selection gained, 21 selection lost, 22 context click, 23 double click,
 * 24 selection finished.
 */
public class JGoViewEvent extends EventObject {
    private final int mHint;
    private final MouseEvent mMouseEvent;

    public JGoViewEvent(Object view, int hint, MouseEvent me) {
        super(view);
        mHint = hint;
        mMouseEvent = me;
    }

    public int getHint() {
        return mHint;
    }

    /** The mouse event behind the hint; null when the change came from code. */
    public MouseEvent getMouseEvent() {
        return mMouseEvent;
    }
}
