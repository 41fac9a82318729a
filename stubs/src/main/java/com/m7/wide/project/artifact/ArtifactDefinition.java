package com.m7.wide.project.artifact;

import java.net.URL;

/**
 * Stand-in for the host IDE's ArtifactDefinition: how a kind of artifact shows in the project tree.
 */
public class ArtifactDefinition {
    private final String mDisplayName;
    private final String mTypeID;
    private final URL mIconUrl;

    public ArtifactDefinition(String displayName, String typeID, URL iconUrl) {
        mDisplayName = displayName;
        mTypeID = typeID;
        mIconUrl = iconUrl;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getTypeID() {
        return mTypeID;
    }

    public URL getIconUrl() {
        return mIconUrl;
    }
}
