package com.m7.wide.orm;

import com.m7.wide.LogMgr;
import com.m7.wide.eclipse.util.ExtensionPointUtil;
import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.webapp.WebApp;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Entry point to the ORM plugins in Nitrox.  This delegates all work
 * to underlying ORM artifacts (configurators, editors, etc).
 * <p>
 *
 */
public abstract class ORMProvider {

    private WebApp mWebApp;

    public ORMProvider(WebApp webApp) {
    	mWebApp = webApp;
    }

    public WebApp getWebApp() {
    	return mWebApp;
    }

    /**
     * Returns whether the plugin is relevant to the webapp.  If we can't
     * find the underlying Hibernate configuration file, then we consider
     * the plugin as disabled.
     */
    public boolean isEnabled() {
	// A provider is enabled only when its configurator can locate a config file. This call may
	// compute that URL and start tracking it.
	ORMConfigurator configurator = getConfigurator();
	if (configurator == null) {
	    return false;
	}
	return configurator.getConfigFileUrl() != null;
    }

    /**
     * @return Returns null if the underlying configurator is null (this is
     * the case for a freshly created webapp).
     */
    public abstract ORMConfigurator getConfigurator();

    /**
     * Returns an editor for the Hibernate config doc
     */
    public abstract ORMEditor createORMEditor();

    /**
     * Returns the ORM driver name, for use in tree label.
     */
    public abstract String getDisplayName();

    /**
     * Returns the icon associated with this provider.
     */
    public abstract URL getIconUrl();

    /**
     * Retrieves all top-level ORM providers registered for the project,
     * sorted by class name.  Returns an empty array if none are available.
     *
     */
    public static ORMProvider[] getORMProviders(WebApp webApp) {
    	// Each call creates new provider instances, so callers should keep the one they use.
    	List providers = new ArrayList();
        IConfigurationElement[] elements =
            ExtensionPointUtil.getConfigurationElementsFor("com.m7.nitrox.orm", "provider"); //$NON-NLS-1$
        for (int i=0; i<elements.length; i++) {
            IConfigurationElement ce = elements[i];
            // Only elements without a parent-id count as top-level providers.
            if (ce.getAttribute("parent-id") == null) { //$NON-NLS-1$
                String className = ce.getAttribute("class");
                Bundle pluginBundle = Platform.getBundle(
                	ce.getNamespaceIdentifier());
                try {
	                // The class is loaded through the contributing bundle and must have a public
	                // constructor taking a WebApp. Any failure is logged and that provider is
	                // skipped.
	                Class providerClass = pluginBundle.loadClass(className);
	                Constructor constructor =
	                    providerClass.getConstructor(new Class[] {WebApp.class});
	                providers.add(
	                    (ORMProvider) constructor.newInstance(new Object[]{webApp}));
                } catch (Exception e) {
                    LogMgr.getUnhandledExceptionLogger().error(
                		"ORMProvider.getORMProviders", e);
                }
            }
        }
        // Sorting by class name gives a stable order, which ORMPlugin's first-enabled choice
        // depends on.
        Collections.sort(providers, new ProviderComparator());
    	return (ORMProvider[])providers.toArray(
    	    new ORMProvider[providers.size()]);
    }

    static class ProviderComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            // Two providers of the same class compare as equal.
            return o1.getClass().getName().compareTo(o2.getClass().getName());
        }
    }
}
