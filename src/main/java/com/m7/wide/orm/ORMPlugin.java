package com.m7.wide.orm;

import com.m7.wide.orm.artifacts.ORMCollector;
import com.m7.wide.webapp.DefaultWebAppPlugin;
import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppPluginMetaData;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Nitrox ORM plugin.  Most of the work is deferred to the ORM extension
 * (at <tt>getORMProvider()</tt>).
 *
 */
public class ORMPlugin extends DefaultWebAppPlugin {

    /**
     * Plugin id.
     */
    public static final String PLUGIN_TYPE =
        "com.m7.webapp.plugin.orm";

    private ORMProvider mProvider;
    /**
     * This flag records that a lookup found no enabled provider, so a null result is not
     * recomputed until configurationChanged.
     */
    private boolean mComputedProvider;
    private Collection mArtifactCollectors;

    public ORMPlugin(WebAppPluginMetaData metaData, WebApp webApp) {
	super(metaData, webApp);
    }

    /**
     * Retrieves the ORM extension that controls the underlying configurator.
     * @return the first enabled provider, or <code>null</code> if none
     * is enabled.
     */
    public ORMProvider getORMProvider() {
	// The choice is the first enabled provider in class-name order, as sorted by getORMProviders.
	if (mProvider == null && !mComputedProvider) {
	    mComputedProvider = true;
	    ORMProvider[] providers = ORMProvider.getORMProviders(getWebApp());
	    for (int i=0; i<providers.length; i++) {
	        ORMProvider prov = providers[i];
	        if (prov.isEnabled()) {
	            mProvider = prov;
	            break;
	        }
	    }
	}
	return mProvider;
    }

    /**
     * Retrieves the configurator for the given webapp.
     *
     * @return null if no configurator is available.
     */
    public static ORMConfigurator getORMConfigurator(WebApp webApp) {
	// The webapp must have a plugin registered under PLUGIN_TYPE. The cast and the call depend on
	// it.
	ORMPlugin plugin = (ORMPlugin)webApp.getPlugin(PLUGIN_TYPE);
	ORMProvider provider = plugin.getORMProvider();
	if (provider != null)
	    return provider.getConfigurator();
	return null;
    }

    /**
     * Determines whether plugin (i.e., the underlying orm) is enabled.
     */
    public boolean isEnabled() {
        ORMProvider prov = getORMProvider();
        // This rechecks enablement, since the cached provider's config file may since have
        // disappeared.
        return prov != null && prov.isEnabled();
    }

    /*
     * (non-Javadoc)
     * @see com.m7.wide.webapp.DefaultWebAppPlugin#configurationChanged()
     */
    @Override
    public void configurationChanged() {
	// The cached provider is cleared before the superclass handles the change, so the next lookup
	// chooses again.
	mProvider = null;
	mComputedProvider = false;
	super.configurationChanged();
    }

	public Collection getArtifactCollectors() {
		// The collector list is created once per plugin instance.
		if (mArtifactCollectors == null) {
			mArtifactCollectors = new ArrayList(1);
			mArtifactCollectors.add(new ORMCollector(this));
		}
	    return mArtifactCollectors;
	}
}
