package com.m7.wide.webapp;

import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for the host IDE's DefaultWebAppPlugin: base of the plugins a web app holds by type; the
 * project runs the artifact collectors of its enabled plugins.
 */
public class DefaultWebAppPlugin {
    private final WebAppPluginMetaData mMetaData;
    private final WebApp mWebApp;

    public DefaultWebAppPlugin(WebAppPluginMetaData metaData, WebApp webApp) {
        mMetaData = metaData;
        mWebApp = webApp;
    }

    public WebAppPluginMetaData getMetaData() {
        return mMetaData;
    }

    public WebApp getWebApp() {
        return mWebApp;
    }

    public boolean isEnabled() {
        return true;
    }

    public Collection getArtifactCollectors() {
        return Collections.EMPTY_LIST;
    }

    /** The web app's configuration changed: the plugin keeps nothing of it here. */
    public void configurationChanged() {
    }
}
