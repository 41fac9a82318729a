/*
 * Tests how the ORM plug-in chooses its provider for a web app opened from a fresh copy of the
 * sample project. The two nested providers are enabled only through a static switch, so a test
 * decides which of them qualify, and the @After hook turns both off again. The plug-in keeps the
 * provider it chose until configurationChanged is called, so each switch change is followed by
 * that call before the choice is checked.
 */
package com.m7.wide.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.m7.wide.WideEnv;
import com.m7.wide.webapp.WebApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.host.Main;
import standin.provider.HibernateProvider;

/**
 * Job 1: the host creates the ORM plug-in, which picks the first enabled provider of the
 * com.m7.nitrox.orm provider extension.
 */
public class ORMPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Test providers of src/test/resources/plugin.xml, listed ZLast first. */
    public static class AFirst extends HibernateProvider {
        /**
         * The flag is static so a test can set it before the plug-in makes its provider instances.
         * It is shared by every instance and every test, which is why it is reset after each test.
         */
        static boolean sOn;
        public AFirst(WebApp webApp) { super(webApp); }
        public boolean isEnabled() { return sOn; }
    }

    public static class ZLast extends HibernateProvider {
        static boolean sOn;
        public ZLast(WebApp webApp) { super(webApp); }
        public boolean isEnabled() { return sOn; }
    }

    @After
    public void providersOff() {
        // Without this reset, a test that fails midway would leave a provider enabled, and the
        // next test would choose that provider.
        AFirst.sOn = ZLast.sOn = false;
    }

    private static ORMPlugin plugin(WebApp webApp) {
        return (ORMPlugin) webApp.getPlugin(ORMPlugin.PLUGIN_TYPE);
    }

    @Test
    public void hostStartGivesTheSampleProvider() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        ORMPlugin plugin = plugin(webApp);
        ORMProvider provider = plugin.getORMProvider();
        assertEquals(HibernateProvider.class, provider.getClass());
        // Repeated calls return the same cached provider instance.
        assertSame(provider, plugin.getORMProvider());
        assertTrue(plugin.isEnabled());
        assertSame(provider.getConfigurator(), ORMPlugin.getORMConfigurator(webApp));

        plugin.configurationChanged();
        // configurationChanged drops the cached provider, so the next call makes a new instance.
        assertNotSame(provider, plugin.getORMProvider());
        // the config file deleted: the cached provider is no longer enabled
        WideEnv.getEnv().deleteFile(SampleProject.src(webApp, "hibernate.cfg.xml"));
        assertFalse(plugin.isEnabled());
    }

    @Test
    public void firstEnabledProviderInClassNameOrder() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        List<Class> classes = new ArrayList<>();
        for (ORMProvider p : ORMProvider.getORMProviders(webApp))
            classes.add(p.getClass());
        // sorted by class name; the element with a parent-id is not a top-level provider
        assertEquals(Arrays.asList(AFirst.class, ZLast.class, HibernateProvider.class), classes);

        ORMPlugin plugin = plugin(webApp);
        // Traced choice: with both flags on, AFirst wins because it comes first by name. With
        // AFirst off, ZLast wins. With both off, the choice falls to HibernateProvider, which the
        // sample's config file enables.
        AFirst.sOn = ZLast.sOn = true;
        plugin.configurationChanged();
        assertEquals(AFirst.class, plugin.getORMProvider().getClass());
        AFirst.sOn = false;
        plugin.configurationChanged();
        assertEquals(ZLast.class, plugin.getORMProvider().getClass());
        ZLast.sOn = false;
        plugin.configurationChanged();
        assertEquals(HibernateProvider.class, plugin.getORMProvider().getClass());

        // no config file: no provider and no configurator
        WebApp bare = Main.open(tmp.newFolder("bare"));
        // The empty folder has no hibernate.cfg.xml, so even the sample's provider is disabled and
        // none is chosen.
        assertNull(plugin(bare).getORMProvider());
        assertFalse(plugin(bare).isEnabled());
        assertNull(ORMPlugin.getORMConfigurator(bare));
    }
}
