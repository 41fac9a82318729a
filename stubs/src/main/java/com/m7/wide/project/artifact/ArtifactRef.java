package com.m7.wide.project.artifact;

import com.m7.wide.project.WebProject;

import java.util.Objects;

/**
 * Stand-in for the host IDE's ArtifactRef: names an artifact by root (web app artifact), type, parent
 * ref and name; createArtifact makes the artifact when the store has none (a missing one).
 */
public abstract class ArtifactRef {
    private final IArtifact mRoot;
    private final String mTypeID;
    private final ArtifactRef mParent;
    private final String mName;

    public ArtifactRef(IArtifact root, String typeID, ArtifactRef parent, String name) {
        mRoot = root;
        mTypeID = typeID;
        mParent = parent;
        mName = name;
    }

    public IArtifact getRoot() {
        return mRoot;
    }

    public String getTypeID() {
        return mTypeID;
    }

    public ArtifactRef getParent() {
        return mParent;
    }

    public String getName() {
        return mName;
    }

    public abstract IArtifact createArtifact(IArtifact owner, WebProject project, boolean fromDB);

    public boolean equals(Object o) {
        if (!(o instanceof ArtifactRef))
            return false;
        ArtifactRef r = (ArtifactRef) o;
        return mRoot == r.mRoot && Objects.equals(mTypeID, r.mTypeID) && Objects.equals(mName, r.mName)
                && Objects.equals(mParent, r.mParent);
    }

    public int hashCode() {
        return Objects.hash(mTypeID, mName);
    }
}
