/*
 * Refers to a web app's single ORM config artifact, named TYPE_ID under the web app artifact, and
 * rebuilds it from the owning web app artifact.
 */
package com.m7.wide.orm.artifacts;

import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.WebAppArtifact;

public class ORMConfigArtifactRef extends ArtifactRef
{
	public ORMConfigArtifactRef(WebAppArtifact webAppArtifact) 
	{
		super(webAppArtifact, ORMConfigArtifact.TYPE_ID, null, ORMConfigArtifact.TYPE_ID);
	}

	public IArtifact createArtifact(IArtifact owner, WebProject project, boolean fromDB)
	{
		assert owner instanceof WebAppArtifact;
		// The owner must be the web app artifact; the assert checks this only when assertions are
		// enabled.
		return new ORMConfigArtifact((WebAppArtifact) owner);
	}
}
