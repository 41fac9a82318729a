/*
 * Checks what the ORM collector records for the sample project after host start. There is one
 * config artifact for hibernate.cfg.xml, which owns the editor artifact and the entity artifacts.
 * Each entity is located at its class name in its mapping document and has references to the
 * entities it links to. The tests also check which files the collector takes, that it reports no
 * collection in two direct calls, and how entity lookup treats an artifact listed before a valid
 * one. Finally, they check how an entity reference is validated against known and unknown classes.
 * @Before opens a fresh copy and keeps its artifact store for every test.
 */
package com.m7.wide.orm.artifacts;

import static com.m7.wide.orm.SampleProject.doc;
import static com.m7.wide.orm.SampleProject.src;
import static com.m7.wide.orm.SampleProject.text;
import static com.m7.wide.orm.SampleProject.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.ElementMessage;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.EntityRefPropertyElem;
import com.m7.wide.orm.mapping.MappingDoc;
import com.m7.wide.project.IArtifactRetriever;
import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.WebAppArtifact;
import com.m7.wide.project.artifact.collectors.helper.DocArtifactCollectionHelper;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 4: the ORM collector run by the host over the sample project, and the entity reference rules.
 */
public class ORMCollectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebApp mWebApp;
    private WebProject mProject;
    private IArtifactRetriever mStore;

    @Before
    public void open() throws Exception {
        mWebApp = SampleProject.open(tmp);
        mProject = mWebApp.getProject();
        mStore = mProject.getArtifactRetriever();
    }

    /**
     * Asserts there is exactly one artifact of the type and returns it.
     */
    private IArtifact only(String typeID) throws Exception {
        Collection all = mStore.findArtifactsByType(typeID);
        assertEquals(1, all.size());
        return (IArtifact) all.iterator().next();
    }

    private static List<String> names(List<ArtifactRef> refs) {
        List<String> names = new ArrayList<>();
        for (ArtifactRef r : refs)
            names.add(r.getName());
        return names;
    }

    @Test
    public void collectsConfigEntitiesWithReferencesAndEditor() throws Exception {
        ORMConfigArtifact config = (ORMConfigArtifact) only(ORMConfigArtifact.TYPE_ID);
        assertEquals("Hibernate Configuration", config.getDisplayName());
        assertEquals(url(mWebApp, "hibernate.cfg.xml"), config.getLocation().getUrl());
        // The config artifact is also found under the web app's artifact, with its type id used as
        // its name.
        assertSame(config, mStore.findArtifact(mStore.getWebAppArtifact(mWebApp), ORMConfigArtifact.TYPE_ID, ORMConfigArtifact.TYPE_ID));
        assertSame(config, only(ORMEditorArtifact.TYPE_ID).getOwner());

        EntityArtifact order = EntityArtifactUtil.findEntityArtifact("sample.model.Order", mProject);
        EntityArtifact customer = EntityArtifactUtil.findEntityArtifact("sample.model.Customer", mProject);
        // There are three entities: Order and Customer from mapping documents, and the annotated
        // Payment.
        assertEquals(3, EntityArtifactUtil.getEntityArtifacts(mProject).size());
        assertSame(config, order.getOwner());
        assertEquals("Order", order.getDisplayName());
        File orderHbm = src(mWebApp, "sample/model/Order.hbm.xml");
        assertEquals(orderHbm, order.getDefinitionFile());
        // The location's offset and length select exactly the class name "Order" in the mapping
        // text.
        int at = order.getLocation().getOffset();
        assertEquals("Order", text(mWebApp, "sample/model/Order.hbm.xml").substring(at, at + order.getLocation().getLength()));
        WebProject.ArtifactStore store = (WebProject.ArtifactStore) mStore;
        // References go both ways: Order refers to Customer and Customer refers back to Order.
        assertEquals(Collections.singletonList("sample.model.Customer"), names(store.getReferences(order)));
        assertEquals(Collections.singletonList("sample.model.Order"), names(store.getReferences(customer)));

        // references resolve to the entity tags of the other document, and validate
        MappingDoc doc = (MappingDoc) doc(mWebApp, "sample/model/Order.hbm.xml");
        EntityRefPropertyElem ref = ElementIteratorUtil.getTags(EntityRefPropertyElem.class, doc.getContentRootTag()).get(0);
        // The reference resolves across documents to the table name declared in Customer's
        // mapping.
        assertEquals("CUSTOMER", ref.getRefEntityTableName());
        // An empty list means the document has no validation messages.
        assertEquals(Collections.emptyList(), doc.validate());

        ORMCollector collector = (ORMCollector) ((ORMPlugin) mWebApp.getPlugin(ORMPlugin.PLUGIN_TYPE)).getArtifactCollectors().iterator().next();
        assertTrue(collector.fileNeedsCollectionOrValidation(src(mWebApp, "hibernate.cfg.xml"), mWebApp));
        assertTrue(collector.fileNeedsCollectionOrValidation(orderHbm, mWebApp));
        // Order.java is not taken, because Order is mapped by its document. Payment.java is taken
        // because Payment is mapped by its class.
        assertFalse(collector.fileNeedsCollectionOrValidation(src(mWebApp, "sample/model/Order.java"), mWebApp));
        URL orderUrl = url(mWebApp, "sample/model/Order.hbm.xml");
        // For a mapping file, the validation URL is the file's own URL.
        assertEquals(orderUrl, collector.getDocUrlForValidation(orderUrl));
    }

    @Test
    public void collectorSkipsReferencePassesAndOtherFiles() throws Exception {
        // A new collector, separate from the one the host ran, is used so these calls add nothing
        // to the host's state.
        ORMCollector collector = new ORMCollector((ORMPlugin) mWebApp.getPlugin(ORMPlugin.PLUGIN_TYPE));
        WebProject.ArtifactStore store = (WebProject.ArtifactStore) mStore;
        WebAppArtifact wa = store.getWebAppArtifact(mWebApp);
        File config = src(mWebApp, "hibernate.cfg.xml"), mapping = src(mWebApp, "sample/model/Order.hbm.xml");
        // Both calls return false: the config file with the last flag true, and the mapping file
        // with it false.
        assertFalse(collector.collectArtifacts(new DocArtifactCollectionHelper(store, wa, config), config, null, true));
        assertFalse(collector.collectArtifacts(new DocArtifactCollectionHelper(store, wa, mapping), mapping, null, false));
    }

    @Test
    public void findEntityArtifactStopsAtAMissingOne() throws Exception {
        ORMConfigArtifact config = (ORMConfigArtifact) only(ORMConfigArtifact.TYPE_ID);
        // A second artifact for the same class name, built with null and false, which the test
        // calls missing.
        EntityArtifact missing = new EntityArtifact(config, "sample.model.Order", null, false);
        EntityArtifact found = EntityArtifactUtil.findEntityArtifact("sample.model.Order", mProject);
        List<IArtifact> artifacts = new ArrayList<>(Arrays.asList(found));
        // The anonymous project's retriever returns only this list, so lookups see exactly these
        // artifacts in this order.
        WebProject project = new WebProject("listed", tmp.newFolder("listed")) {
            public IArtifactRetriever getArtifactRetriever() {
                return new IArtifactRetriever() {
                    public WebAppArtifact getWebAppArtifact(WebApp webApp) { return null; }
                    public IArtifact findArtifact(IArtifact root, String typeID, String name) { return null; }
                    public Collection findArtifactsByType(String typeID) { return artifacts; }
                };
            }
        };
        assertSame(found, EntityArtifactUtil.findEntityArtifact("sample.model.Order", project));
        artifacts.add(0, missing);
        // With the missing artifact first, the lookup returns null instead of moving on to the
        // found one.
        assertNull(EntityArtifactUtil.findEntityArtifact("sample.model.Order", project));
        // the entity list leaves missing ones out
        assertEquals(Collections.singletonList(found), new ArrayList<>(EntityArtifactUtil.getEntityArtifacts(project)));
    }

    @Test
    public void validateEntityRefAddsItsError() throws Exception {
        MappingDoc doc = (MappingDoc) doc(mWebApp, "sample/model/Order.hbm.xml");
        EntityRefPropertyElem ref = ElementIteratorUtil.getTags(EntityRefPropertyElem.class, doc.getContentRootTag()).get(0);
        List errors = new ArrayList();
        // A null class name is accepted without a message, and Customer is accepted as a known
        // entity. Invoice is rejected, adding exactly one message at WANNABE_ERROR severity.
        assertTrue(EntityArtifactUtil.validateEntityRef(ref, null, errors));
        assertTrue(EntityArtifactUtil.validateEntityRef(ref, "sample.model.Customer", errors));
        assertFalse(EntityArtifactUtil.validateEntityRef(ref, "sample.model.Invoice", errors));
        assertEquals(1, errors.size());
        ElementMessage msg = (ElementMessage) errors.get(0);
        assertSame(ref, msg.getElement());
        assertEquals("Unknown entity class sample.model.Invoice", msg.getMessage());
        assertEquals(ElementMessage.WANNABE_ERROR, msg.getSeverity());

        // while the document is edited, its own entities count
        ((EntityElem) doc.getEntities().get(0)).setBeanClassName("sample.model.Invoice");
        // After the document's first entity is renamed to Invoice, Invoice counts as known, so no
        // message is added and the count stays at 1.
        assertTrue(EntityArtifactUtil.validateEntityRef(ref, "sample.model.Invoice", errors));
        assertEquals(1, errors.size());
    }
}
