package com.m7.wide.project.artifact;

import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebApp;

/**
 * Stand-in for the host IDE's IArtifact: a named, typed item of a project's artifact tree.
 */
public interface IArtifact {
    String getName();

    String getTypeID();

    IArtifact getOwner();

    /** The web app artifact this artifact is under (or itself at the top). */
    IArtifact getRoot();

    WebProject getProject();

    WebApp getWebApp();

    boolean isMissing();

    ArtifactRef getRef();
}
