/*
 * Represents the ORM configuration of one web app as an artifact under the web app artifact, with
 * the fixed name TYPE_ID. Its display name, location and icon are looked up from the web app's ORM
 * plugin on each call. They fall back to placeholders when no provider is present.
 */
package com.m7.wide.orm.artifacts;

import com.m7.wide.Location;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.ORMProvider;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.project.artifact.Artifact;
import com.m7.wide.project.artifact.ArtifactDefinition;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.project.artifact.WebAppArtifact;

import java.net.URL;

public class ORMConfigArtifact extends Artifact
{
	private static final long serialVersionUID = 1L;
	
	public static final String TYPE_ID = "orm-config";
	
	public ORMConfigArtifact()
	{}
	
	public ORMConfigArtifact(WebAppArtifact webAppArtifact) 
	{
		// The name passed to super is TYPE_ID itself, so each web app artifact can hold only one
		// config artifact under that name.
		super(TYPE_ID, false, webAppArtifact, null, webAppArtifact.getProject(), true);
	}

	public String getTypeID()
	{
		return TYPE_ID;
	}
	
	public String getDisplayName()
	{
		ORMProvider provider = getORMProvider();
		String providerName = provider != null ? 
				provider.getDisplayName() : "Unknown ORM Provider!";
		return ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),
				"artifact.ormConfig", providerName);
	}
	
	/**
	 * The location is the provider's config file URL, or null when the web app has no ORM
	 * provider.
	 */
	public Location getLocation()
	{
		ORMProvider provider = getORMProvider();
		if (provider != null)
			return new Location(provider.getConfigurator().getConfigFileUrl());
		else
			return null;
	}
	
	/**
	 * Built on each call rather than cached, so its label and icon follow the current provider;
	 * without a provider the entity icon is used.
	 */
	public ArtifactDefinition getArtifactDefinition()
	{
		URL iconUrl;
		ORMProvider provider = getORMProvider();
		if (provider != null)
			iconUrl = provider.getIconUrl();
		else
			iconUrl = ResourceKeys.baseClass().getResource("images/entity.gif");
		return new ArtifactDefinition(getDisplayName(), TYPE_ID, iconUrl);
	}
	
	public ArtifactRef getRef()
	{
		WebAppArtifact webAppArtifact = (WebAppArtifact) getOwner();
		return new ORMConfigArtifactRef(webAppArtifact);
	}
	
	/**
	 * Returns null when the web app has no ORM plugin or the plugin has no provider.
	 */
	private ORMProvider getORMProvider()
	{
		ORMPlugin plugin = (ORMPlugin) getWebApp().getPlugin(ORMPlugin.PLUGIN_TYPE);
		if (plugin == null)
			return null;
		return plugin.getORMProvider();
	}
}
