/*
 * Checks the sample project's ORM configurator against the files of that project. The tests cover
 * reading the config file and its mapping entries, writing connection settings only when they
 * change, and reacting to each kind of file event. They also cover merging mapping classes with
 * mapping resources and reading property descriptions from a separate XML file. Each test opens a
 * fresh copy of the project in a temporary folder. Tests that check notifications call listen()
 * first, so only events after that point are recorded.
 */
package com.m7.wide.orm;

import static com.m7.wide.orm.SampleProject.src;
import static com.m7.wide.orm.SampleProject.text;
import static com.m7.wide.orm.SampleProject.url;
import static com.m7.wide.orm.SampleProject.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.m7.wide.FileChangeNotifier;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.orm.config.ConfigConnectionInfo;
import com.m7.wide.orm.config.ConfigPropInfo;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 2 and 3: the sample provider's configurator as the host start joins it.
 */
public class ORMConfiguratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebApp mWebApp;
    private ORMConfigurator mConf;
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void open() throws Exception {
        mWebApp = SampleProject.open(tmp);
        mConf = ORMPlugin.getORMConfigurator(mWebApp);
    }

    /**
     * Records "config" for each configuration change, and the last path segment of each changed
     * mapping URL, so that event order can be compared as plain strings.
     */
    private void listen() {
        mConf.addConfiguratorListener(new ORMConfiguratorListener() {
            public void configurationChanged() {
                mEvents.add("config");
            }

            public void mappingFileChanged(URL url) {
                mEvents.add(url.getPath().substring(url.getPath().lastIndexOf('/') + 1));
            }
        });
    }

    /**
     * Rewrites a file with its own text: the content stays the same, but the write still triggers
     * a change notification.
     */
    private void touch(String path) throws Exception {
        write(mWebApp, path, text(mWebApp, path));
    }

    @Test
    public void configuratorReadsTheConfigAndReportsChanges() throws Exception {
        assertEquals(url(mWebApp, "hibernate.cfg.xml"), mConf.getConfigFileUrl());
        assertTrue(mConf.getConfigDoc().isReadOnly());
        assertEquals(new HashSet<>(Arrays.asList(url(mWebApp, "sample/model/Customer.hbm.xml"),
                url(mWebApp, "sample/model/Order.hbm.xml"))), mConf.getMappingUrls(false));
        // Payment is the only class entry in the sample config; Customer and Order are mapped
        // through hbm.xml resources.
        assertEquals(Collections.singleton("sample.model.Payment"), mConf.getMappingClasses());
        File customerSrc = src(mWebApp, "sample/model/Customer.java");
        // Customer.java counts as a mapping source only after Customer is added as a mapping
        // class.
        assertNull(mConf.getClassFromJavaSrc(customerSrc));

        listen();
        touch("sample/model/Order.hbm.xml");
        mConf.addMappingClasses(Collections.singletonList("sample.model.Customer"));
        assertEquals("sample.model.Customer", mConf.getClassFromJavaSrc(customerSrc));
        // an entity class edited: reported as a change of its mapping document
        touch("sample/model/Customer.java");
        // The first event comes from the touch, "config" from addMappingClasses, and the last from
        // the edited entity source.
        assertEquals(Arrays.asList("Order.hbm.xml", "config", "Customer.java"), mEvents);
    }

    @Test
    public void connectionInfoWrittenOnlyWhereItDiffers() throws Exception {
        ConfigConnectionInfo cci = mConf.getConnectionInfo();
        assertEquals("org.h2.Driver", cci.getDriverClassName());
        assertEquals("sa", cci.getUser());
        assertNull(cci.getPassword());
        // the host registered the connection of that URL, to the database built from the sample's SQL
        ConnectionOpener co = new ConnectionOpener(ConnectionInfoMgr.getConnectionInfo(ConnectionInfoMgr.getConnectionInfoByUrl(cci.getUrl())));
        // The sample schema must give ORDERS a foreign key to CUSTOMER; the connection is released
        // in the finally block.
        try (ResultSet rs = co.getConnection().getMetaData().getImportedKeys(null, null, "ORDERS")) {
            assertTrue(rs.next());
            assertEquals("CUSTOMER", rs.getString("PKTABLE_NAME"));
        } finally {
            co.releaseConnection();
        }

        listen();
        String before = text(mWebApp, "hibernate.cfg.xml");
        // Writing back unchanged info must fire no event.
        mConf.setConnectionInfo(cci);
        assertEquals(Collections.emptyList(), mEvents);

        cci.setUser("admin");
        cci.setDefaultSchema("PUBLIC");
        mConf.setConnectionInfo(cci);
        assertEquals(Collections.singletonList("config"), mEvents);
        String mapping = "        <mapping resource=\"sample/model/Customer";
        // Expected text: the user value is swapped, and the new default_schema property line is
        // placed just before the Customer mapping line.
        assertEquals(before.replace(">sa<", ">admin<").replace(mapping,
                "        <property name=\"hibernate.default_schema\">PUBLIC</property>\n" + mapping), text(mWebApp, "hibernate.cfg.xml"));
        assertEquals("admin", mConf.getConnectionInfo().getUser());
        assertEquals("PUBLIC", mConf.getConnectionInfo().getDefaultSchema());
    }

    @Test
    public void configFileChangesByKindAndMappingFileChanges() throws Exception {
        listen();
        URL cfg = mConf.getConfigFileUrl();
        Object doc = mConf.getConfigDoc();
        File cfgFile = src(mWebApp, "hibernate.cfg.xml"), away = new File(cfgFile + ".away");
        // A mapping-file event must not re-read the config, so the same document instance stays.
        mConf.fileChanged(url(mWebApp, "sample/model/Order.hbm.xml"), FileChangeNotifier.CHANGED);
        assertSame(doc, mConf.getConfigDoc());

        assertTrue(cfgFile.renameTo(away));
        // A CHANGED event for the missing file keeps the URL; only DELETED below clears it.
        mConf.fileChanged(cfg, FileChangeNotifier.CHANGED);
        assertEquals(cfg, mConf.getConfigFileUrl());
        mConf.fileChanged(cfg, FileChangeNotifier.DELETED);
        assertNull(mConf.getConfigFileUrl());

        assertTrue(away.renameTo(cfgFile));
        mConf.configurationChanged();
        assertEquals(cfg, mConf.getConfigFileUrl());
        assertTrue(cfgFile.renameTo(away));
        // CREATED while the file is away again clears the URL, so the configurator must check the
        // file rather than trust the event kind.
        mConf.fileChanged(cfg, FileChangeNotifier.CREATED);
        assertNull(mConf.getConfigFileUrl());
        // One event for the mapping file, then one "config" for each of the four config-file
        // events and the explicit configurationChanged call.
        assertEquals(Arrays.asList("Order.hbm.xml", "config", "config", "config", "config"), mEvents);
    }

    @Test
    public void classDerivedUrlsMergedWithoutDuplicates() throws Exception {
        mConf.addMappingClasses(Arrays.asList("sample.model.Customer", "sample.model.Customer$Kind", "sample.model.Order"));
        // Payment plus the three added classes gives four.
        assertEquals(4, mConf.getMappingClasses().size());
        // Class entries add no resource URLs, so without class sources there are still two.
        assertEquals(2, mConf.getMappingUrls(false).size());
        // With class sources included, Customer$Kind resolves to Customer.java, which is already
        // present, so five distinct URLs remain.
        assertEquals(new HashSet<>(Arrays.asList(url(mWebApp, "sample/model/Customer.hbm.xml"),
                url(mWebApp, "sample/model/Order.hbm.xml"), url(mWebApp, "sample/model/Customer.java"),
                url(mWebApp, "sample/model/Order.java"), url(mWebApp, "sample/model/Payment.java"))), mConf.getMappingUrls(true));

        mConf.deleteMappingClass("sample.model.Order");
        mConf.deleteMappingUrl(url(mWebApp, "sample/model/Order.hbm.xml"));
        assertEquals(Collections.singleton(url(mWebApp, "sample/model/Customer.hbm.xml")), mConf.getMappingUrls(false));
        assertEquals(new HashSet<>(Arrays.asList("sample.model.Customer", "sample.model.Customer$Kind", "sample.model.Payment")),
                mConf.getMappingClasses());
        // After both deletions, no mention of Order is left anywhere in the config file.
        assertTrue(!text(mWebApp, "hibernate.cfg.xml").contains("Order"));
    }

    @Test
    public void propertiesInfoFromTheXml() throws Exception {
        Map info = mConf.getPropertiesInfo();
        // The seven entries come from hibernate-props.xml; a property without listed values gets
        // an empty enumeration, not null.
        assertEquals(7, info.size());
        ConfigPropInfo dialect = (ConfigPropInfo) info.get("hibernate.dialect");
        assertEquals("SQL dialect of the database", dialect.getDescription());
        assertEquals(Arrays.asList("org.hibernate.dialect.H2Dialect", "org.hibernate.dialect.HSQLDialect",
                "org.hibernate.dialect.PostgreSQLDialect"), dialect.getEnumeration());
        assertEquals(Collections.emptyList(), ((ConfigPropInfo) info.get("hibernate.connection.url")).getEnumeration());

        Files.delete(src(mWebApp, "hibernate-props.xml").toPath());
        // Without the properties file the result is an empty map rather than an error.
        assertEquals(Collections.emptyMap(), mConf.getPropertiesInfo());
    }
}
