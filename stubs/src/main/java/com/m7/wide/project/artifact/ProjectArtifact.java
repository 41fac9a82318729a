package com.m7.wide.project.artifact;

import com.m7.wide.Location;
import com.m7.wide.project.WebProject;

/**
 * Stand-in for the host IDE's ProjectArtifact: the project at the top of the artifact tree.
 */
public class ProjectArtifact extends Artifact {
    public static final String TYPE_ID = "project";

    public ProjectArtifact(WebProject project) {
        super(project.getProjectName(), false, null, project.getProjectFolder(), project, false);
    }

    public String getTypeID() {
        return TYPE_ID;
    }

    public String getDisplayName() {
        return getName();
    }

    public Location getLocation() {
        return null;
    }

    public ArtifactDefinition getArtifactDefinition() {
        return new ArtifactDefinition("Project", TYPE_ID, null);
    }

    public ArtifactRef getRef() {
        return null;
    }
}
