package com.m7.wide.project.artifact;

/**
 * Stand-in for the host IDE's ArtifactItem: a project tree item showing an artifact.
 */
public class ArtifactItem {
    private final IArtifact mArtifact;

    public ArtifactItem(IArtifact artifact) {
        mArtifact = artifact;
    }

    public IArtifact getArtifact() {
        return mArtifact;
    }
}
