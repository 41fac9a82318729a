package com.m7.wide.project.artifact;

import com.m7.wide.Location;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebApp;

import java.io.File;

/**
 * Stand-in for the host IDE's Artifact: base of the artifacts, with name, owner, project, definition
 * file and a missing flag (set for artifacts only known from references).
 */
public abstract class Artifact implements IArtifact {
    private String mName;
    private boolean mMissing;
    private IArtifact mOwner;
    private File mFile;
    private WebProject mProject;
    private boolean mInWebApp;

    public Artifact() {
    }

    public Artifact(String name, boolean missing, IArtifact owner, File file, WebProject project, boolean inWebApp) {
        mName = name;
        mMissing = missing;
        mOwner = owner;
        mFile = file;
        mProject = project;
        mInWebApp = inWebApp;
    }

    public String getName() {
        return mName;
    }

    public boolean isMissing() {
        return mMissing;
    }

    public IArtifact getOwner() {
        return mOwner;
    }

    public IArtifact getRoot() {
        return mOwner == null ? this : mOwner.getRoot();
    }

    public WebProject getProject() {
        return mProject;
    }

    public WebApp getWebApp() {
        return mInWebApp && mOwner != null ? mOwner.getWebApp() : null;
    }

    public File getDefinitionFile() {
        return mFile;
    }

    public abstract String getTypeID();

    public abstract String getDisplayName();

    public abstract Location getLocation();

    public abstract ArtifactDefinition getArtifactDefinition();

    public abstract ArtifactRef getRef();

    public String toString() {
        return getTypeID() + ":" + mName + (mMissing ? " (missing)" : "");
    }
}
