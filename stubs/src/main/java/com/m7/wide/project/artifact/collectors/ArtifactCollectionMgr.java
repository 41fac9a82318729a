package com.m7.wide.project.artifact.collectors;

import com.m7.wide.mldoc.Range;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.collectors.helper.DocArtifactCollectionHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host IDE's ArtifactCollectionMgr: collection of documents for one collected file,
 * storing through its helper, with context properties.
 */
public class ArtifactCollectionMgr implements IArtifactCollectionMgr {
    private final DocArtifactCollectionHelper mHelper;
    private final Map<String, Object> mContext = new HashMap<>();

    public ArtifactCollectionMgr(DocArtifactCollectionHelper helper) {
        mHelper = helper;
    }

    public Object getContextProperty(String name) {
        return mContext.get(name);
    }

    public void setContextProperty(String name, Object value) {
        mContext.put(name, value);
    }

    public void addDefinedArtifact(IArtifact artifact) {
        mHelper.addDefinedArtifact(artifact);
    }

    public void addReferencedArtifact(IArtifact artifact, ArtifactRef ref, boolean weak, Range srcRange, byte kind) {
        mHelper.getFileArtifactMgr().addReference(artifact, ref);
    }

    /** When the file was collected in the running collection (its date on disk then), 0 if not yet. */
    public long getCollectionDate(File file) {
        return mHelper.getFileArtifactMgr().getCollectionDate(file);
    }

    /** Records when the file was collected (its date on disk). */
    public void updateCollectionDate(File file) {
        mHelper.getFileArtifactMgr().setCollectionDate(file, file.lastModified());
    }
}
