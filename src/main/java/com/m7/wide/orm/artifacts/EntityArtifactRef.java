/*
 * Identifies an entity artifact by its config artifact's reference plus the entity's class name,
 * and rebuilds a placeholder entity from that reference.
 */
package com.m7.wide.orm.artifacts;

import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.project.artifact.IArtifact;

public class EntityArtifactRef extends ArtifactRef
{
	public EntityArtifactRef(ORMConfigArtifact configArtifact, String name) 
	{
		super(configArtifact.getRoot(), EntityArtifact.TYPE_ID, configArtifact.getRef(), name);
	}

	public IArtifact createArtifact(IArtifact owner, WebProject project, boolean fromDB)
	{
		assert owner instanceof ORMConfigArtifact;
		// Rebuilt without a definition file and as not type-based, so the rebuilt artifact's super
		// call gets true for the no-file case.
		return new EntityArtifact((ORMConfigArtifact) owner, getName(), null, false);
	}
}
