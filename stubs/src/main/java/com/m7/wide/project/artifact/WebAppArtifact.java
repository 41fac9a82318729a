package com.m7.wide.project.artifact;

import com.m7.util.FileUtil;
import com.m7.wide.Location;
import com.m7.wide.webapp.WebApp;

/**
 * Stand-in for the host IDE's WebAppArtifact: the top artifact of a web app (the root of the artifacts
 * under it), owned by the project artifact.
 */
public class WebAppArtifact extends Artifact {
    public static final String TYPE_ID = "webapp";
    private final WebApp mWebApp;

    public WebAppArtifact(ProjectArtifact owner, WebApp webApp) {
        super(webApp.getName(), false, owner, webApp.getRootFolder(), webApp.getProject(), true);
        mWebApp = webApp;
    }

    public WebApp getWebApp() {
        return mWebApp;
    }

    public IArtifact getRoot() {
        return this;
    }

    public String getTypeID() {
        return TYPE_ID;
    }

    public String getDisplayName() {
        return getName();
    }

    public Location getLocation() {
        return new Location(FileUtil.getFileUrl(getDefinitionFile()));
    }

    public ArtifactDefinition getArtifactDefinition() {
        return new ArtifactDefinition("Web Application", TYPE_ID, null);
    }

    /** A root is not referenced. */
    public ArtifactRef getRef() {
        return null;
    }
}
