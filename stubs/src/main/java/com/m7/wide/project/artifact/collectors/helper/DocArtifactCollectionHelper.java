package com.m7.wide.project.artifact.collectors.helper;

import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.WebAppArtifact;

import java.io.File;

/**
 * Stand-in for the host IDE's DocArtifactCollectionHelper: the collection of one file of a web app
 * into the project's artifact store.
 */
public class DocArtifactCollectionHelper {
    private final WebProject.ArtifactStore mStore;
    private final WebAppArtifact mWebAppArtifact;
    private final File mFile;

    public DocArtifactCollectionHelper(WebProject.ArtifactStore store, WebAppArtifact webAppArtifact, File file) {
        mStore = store;
        mWebAppArtifact = webAppArtifact;
        mFile = file;
    }

    public WebAppArtifact getWebAppArtifact() {
        return mWebAppArtifact;
    }

    public WebProject.ArtifactStore getFileArtifactMgr() {
        return mStore;
    }

    public File getArtifactFileBeignCollected() {
        return mFile;
    }

    /** The artifact standing for the collected file in the host's tree; the stand-in has no such tree. */
    public void setRealArtifactOwner(IArtifact owner) {
    }

    public void addDefinedArtifact(IArtifact artifact) {
        mStore.define(artifact, mFile);
    }

    /** The collected file must be collected again when dependsOn changes. */
    public void addDependsOnFile(File file, File dependsOn, boolean weak, int kind) {
        mStore.addDependency(file, dependsOn);
    }
}
