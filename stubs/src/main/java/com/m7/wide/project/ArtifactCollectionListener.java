package com.m7.wide.project;

/**
 * Stand-in for the host IDE's ArtifactCollectionListener: told when a project's artifact collection starts and ends.
 */
public interface ArtifactCollectionListener {
    void collectionStarted(WebProject project);

    void collectionDone(WebProject project, boolean globalWebVarsChange);
}
