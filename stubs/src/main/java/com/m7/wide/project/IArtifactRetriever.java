package com.m7.wide.project;

import com.m7.wide.project.artifact.ArtifactException;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.WebAppArtifact;
import com.m7.wide.webapp.WebApp;

import java.util.Collection;

/**
 * Stand-in for the host IDE's IArtifactRetriever: queries of a project's collected artifacts.
 */
public interface IArtifactRetriever {
    WebAppArtifact getWebAppArtifact(WebApp webApp);

    /** The artifact of the given type and name under root, or null. */
    IArtifact findArtifact(IArtifact root, String typeID, String name) throws ArtifactException;

    Collection findArtifactsByType(String typeID) throws ArtifactException;
}
