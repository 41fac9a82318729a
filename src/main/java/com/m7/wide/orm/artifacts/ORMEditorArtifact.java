/*
 * Represents the ORM editor as a child of the config artifact, with no file location. The open
 * action in ArtifactActions reaches the config artifact through this artifact's owner.
 */
package com.m7.wide.orm.artifacts;

import com.m7.wide.Location;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.project.artifact.Artifact;
import com.m7.wide.project.artifact.ArtifactDefinition;
import com.m7.wide.project.artifact.ArtifactRef;

import java.net.URL;

public class ORMEditorArtifact extends Artifact
{
	private static final long serialVersionUID = 1L;
	
	public static final String TYPE_ID = "orm-editor";
	
	private static ArtifactDefinition sArtifactDefinition;
	
	public ORMEditorArtifact()
	{}
	
	public ORMEditorArtifact(ORMConfigArtifact configArtifact) 
	{
		// The config artifact becomes the owner, which OpenORMEditor and getRef both cast back to
		// ORMConfigArtifact.
		super(TYPE_ID, false, configArtifact, null, configArtifact.getProject(), true);
	}

	public String getTypeID()
	{
		return TYPE_ID;
	}

	public String getDisplayName()
	{
		return ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				"artifact.ormEditor");
	}

	/**
	 * No location, so the editor artifact is not tied to any file.
	 */
	public Location getLocation()
	{
		return null;
	}

	/**
	 * Built once and then shared by all instances, so its label is fixed by the first call to
	 * getDisplayName.
	 */
	public ArtifactDefinition getArtifactDefinition()
	{
		if (sArtifactDefinition == null) {
			URL iconUrl = ResourceKeys.baseClass().getResource("images/orm-editor.gif");
			sArtifactDefinition = new ArtifactDefinition(getDisplayName(), TYPE_ID, iconUrl);
		}
		return sArtifactDefinition;
	}

	public ArtifactRef getRef()
	{
		return new ORMEditorArtifactRef((ORMConfigArtifact) getOwner());
	}
}
