package com.nwoods.jgo;

import java.util.EventListener;

/**
 * Stand-in for the JGo diagram library (commercial, not served)'s JGoViewListener.
 */
public interface JGoViewListener extends EventListener {
    void viewChanged(JGoViewEvent event);
}
