package com.m7.wide.project.artifact.collectors;

import com.m7.wide.mldoc.Range;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.project.artifact.IArtifact;

/**
 * Stand-in for the host IDE's IArtifactCollectionMgr: what a document's tags see while their
 * artifacts are collected (context properties, defined and referenced artifacts).
 */
public interface IArtifactCollectionMgr {
    Object getContextProperty(String name);

    void setContextProperty(String name, Object value);

    void addDefinedArtifact(IArtifact artifact);

    /** Records that artifact references ref at srcRange of the collected document. */
    void addReferencedArtifact(IArtifact artifact, ArtifactRef ref, boolean weak, Range srcRange, byte kind);
}
