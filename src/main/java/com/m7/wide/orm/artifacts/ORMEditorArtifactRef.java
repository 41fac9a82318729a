/*
 * Builds the editor artifact for an ORM config artifact, taking the config artifact's root and
 * reference and using the editor type id twice.
 */
package com.m7.wide.orm.artifacts;

import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.project.artifact.IArtifact;

public class ORMEditorArtifactRef extends ArtifactRef {
    public ORMEditorArtifactRef(ORMConfigArtifact ca) {
        super(ca.getRoot(), ORMEditorArtifact.TYPE_ID, ca.getRef(), ORMEditorArtifact.TYPE_ID);
    }

    public IArtifact createArtifact(IArtifact owner, WebProject project, boolean fromDB) {
        // The owner must be an ORM config artifact, and the project and fromDB arguments are
        // ignored.
        assert owner instanceof ORMConfigArtifact;
        return new ORMEditorArtifact((ORMConfigArtifact)owner);
    }
}
