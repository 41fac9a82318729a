package com.m7.wide.jstudio.newwizards;

import com.m7.swing.wizard.Wizard;
import com.m7.wide.webapp.WebApp;

/**
 * Stand-in for the host IDE's NewArtifactWizard.
 * A wizard that creates artifacts in a web app.
 */
public abstract class NewArtifactWizard extends Wizard {
    /** The web-app side the wizard runs for. */
    public static class Plugin {
        private final WebApp mWebApp;

        Plugin(WebApp webApp) {
            mWebApp = webApp;
        }

        public WebApp getWebApp() {
            return mWebApp;
        }
    }

    private final Plugin mPlugin;

    public NewArtifactWizard() {
        this(null);
    }

    public NewArtifactWizard(WebApp webApp) {
        mPlugin = new Plugin(webApp);
    }

    public Plugin getPlugin() {
        return mPlugin;
    }
}
