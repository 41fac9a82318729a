/*
 * Represents one ORM entity, named by its mapped class, as an artifact owned by the web app's ORM
 * config artifact and located in the file that defines its mapping. A flag byte records whether
 * the entity's mapping comes from the class itself rather than from a mapping file.
 * EntityArtifactUtil uses that flag to choose where to load the mapping document.
 */
package com.m7.wide.orm.artifacts;

import com.m7.util.ObjectUtil;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.project.artifact.ArtifactDefinition;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.project.artifact.LocatedArtifact;

import java.io.File;
import java.net.URL;

public class EntityArtifact extends LocatedArtifact
{
	private static final long serialVersionUID = 1L;
	
	public static final String TYPE_ID = "orm-entity";
	
	private static ArtifactDefinition sArtifactDefinition;
	
	/**
	 * Bit set of the *_FLAG constants; only TYPE_BASED_FLAG is used.
	 */
	private byte mFlags;
	
	private static final int TYPE_BASED_FLAG = 1;
	
	public EntityArtifact()
	{}
	
	/**
	 * The second super argument is true when defFile is null or not on disk. className becomes the
	 * artifact name, which getClassName and getRef read back.
	 */
	public EntityArtifact(ORMConfigArtifact configArtifact, String className, 
			File defFile, boolean typeBased) 
	{
		super(className, defFile == null || (! defFile.exists()), 
				configArtifact, defFile, configArtifact.getProject());
		if (typeBased)
			mFlags |= TYPE_BASED_FLAG;
	}
	
	public String getClassName()
	{
		return getName();
	}
	
	public boolean isTypeBased()
	{
		return (mFlags & TYPE_BASED_FLAG) != 0;
	}
	
	public String getDisplayName()
	{
		return ObjectUtil.getClassName(getName());
	}
	
	public ArtifactRef getRef()
	{
		return new EntityArtifactRef((ORMConfigArtifact) getOwner(), getName());
	}
	
	/**
	 * Built lazily once and then shared by every entity artifact, with its label taken from the
	 * "artifact.entity" resource key.
	 */
	public ArtifactDefinition getArtifactDefinition()
	{
		if (sArtifactDefinition == null) {
			URL iconUrl = ResourceKeys.baseClass().getResource("images/entity.gif");
			sArtifactDefinition = new ArtifactDefinition(
					ORMResourceUtil.getInstance().getMessage(
							ResourceKeys.baseName(),"artifact.entity"), 
					TYPE_ID, iconUrl);
		}
		return sArtifactDefinition;
	}

	public String getTypeID()
	{
		return TYPE_ID;
	}
}
