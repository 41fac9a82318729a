package com.m7.wide.project.artifact.action;

import com.m7.wide.project.artifact.ArtifactItem;

/**
 * Stand-in for the host IDE's ArtifactAction: an action of the project tree's context menu, run on
 * the selected artifact items; computeState sets whether it is enabled for them.
 */
public abstract class ArtifactAction {
    private final String mId;
    private final String mName;
    private boolean mEnabled;

    public ArtifactAction(String id, String name) {
        mId = id;
        mName = name;
    }

    public String toString() {
        return mId + " (" + mName + ")";
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public abstract void computeState(ArtifactItem[] items);

    public abstract void run(ArtifactItem[] items);
}
