/*
 * Follows Payment, an entity mapped by annotations in its Java source, from collection into the
 * editor and back to disk. The collector records it as a type-based artifact whose definition and
 * validation document is the .java file. The editor builds an entity from that source, and an edit
 * made in the property sheet is saved back into its @Table annotation. A source edit written
 * through the host rebuilds the entity. @Before opens a fresh copy and its configurator, and
 * editor() records the editor so @After can dispose it. The editor defers updates to the Swing
 * event thread, so checks made after a change go through onEdt or flushEvents.
 */
package com.m7.wide.orm;

import static com.m7.wide.orm.SampleProject.node;
import static com.m7.wide.orm.SampleProject.sheet;
import static com.m7.wide.orm.SampleProject.src;
import static com.m7.wide.orm.SampleProject.text;
import static com.m7.wide.orm.SampleProject.url;
import static com.m7.wide.orm.SampleProject.write;
import static com.m7.wide.orm.WizardTestUtil.flushEvents;
import static com.m7.wide.orm.WizardTestUtil.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.m7.wide.Marker;
import com.m7.wide.orm.artifacts.EntityArtifact;
import com.m7.wide.orm.artifacts.EntityArtifactUtil;
import com.m7.wide.orm.artifacts.ORMCollector;
import com.m7.wide.orm.editor.DocORMEditor;
import com.m7.wide.orm.editor.ORMDiagramNode;
import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.webapp.WebApp;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.host.EditorHost;

/**
 * Jobs 2, 4, 7 and 8 for an entity mapped by its class: sample.model.Payment, listed by class in
 * the sample's config and mapped by the annotations of its source.
 */
public class TypeBasedMappingTest {
    private static final String PAYMENT = "sample.model.Payment", PAYMENT_SRC = "sample/model/Payment.java";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebApp mWebApp;
    private ORMConfigurator mConf;
    /**
     * The editor stays null unless a test called editor(), and close() relies on that to skip
     * disposal.
     */
    private DocORMEditor mEditor;
    /**
     * The host editor is used to check the dirty state and to request saves.
     */
    private EditorHost mHost;

    @Before
    public void open() throws Exception {
        mWebApp = SampleProject.open(tmp);
        mConf = ORMPlugin.getORMConfigurator(mWebApp);
    }

    @After
    public void close() throws Exception {
        // The editor is disposed on the event thread, after any updates still queued there.
        if (mEditor != null)
            onEdt(mEditor::dispose);
    }

    /**
     * Opens the provider's editor and records it in the fields, which both cleanup and the save
     * checks depend on.
     */
    private DocORMEditor editor() throws Exception {
        mEditor = (DocORMEditor) SampleProject.openEditor(mWebApp);
        mHost = (EditorHost) mEditor.getHostEditor();
        return mEditor;
    }

    /** Runs r on the event thread after what is queued there (the editor's deferred updates). */
    private static void onEdt(Runnable r) throws Exception {
        // invokeAndWait waits until r has run after everything queued before it. An assertion that
        // fails inside r comes back wrapped in InvocationTargetException, so it still fails the
        // test.
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * The property names keep the entity's property order, so the test can compare them with an
     * ordered list.
     */
    private static List<String> propNames(Entity e) {
        List<String> names = new ArrayList<>();
        for (Object p : e.getProperties())
            names.add(((EntityProperty) p).getName());
        return names;
    }

    /**
     * Returns null when no property has the given name.
     */
    private static EntityProperty prop(Entity e, String name) {
        for (Object p : e.getProperties())
            if (((EntityProperty) p).getName().equals(name))
                return (EntityProperty) p;
        return null;
    }

    @Test
    public void classMappedEntityCollectedAndShownInTheEditor() throws Exception {
        WebProject project = mWebApp.getProject();
        EntityArtifact artifact = EntityArtifactUtil.findEntityArtifact(PAYMENT, project);
        assertTrue(artifact.isTypeBased());
        assertEquals(src(mWebApp, PAYMENT_SRC), artifact.getDefinitionFile());
        // There is exactly one reference: the many-to-one link from the customer property to
        // Customer.
        List<ArtifactRef> refs = ((WebProject.ArtifactStore) project.getArtifactRetriever()).getReferences(artifact);
        assertEquals(1, refs.size());
        assertEquals("sample.model.Customer", refs.get(0).getName());
        // its source is collected and validated as its mapping document
        ORMCollector collector = (ORMCollector) ((ORMPlugin) mWebApp.getPlugin(ORMPlugin.PLUGIN_TYPE)).getArtifactCollectors().iterator().next();
        assertTrue(collector.fileNeedsCollectionOrValidation(src(mWebApp, PAYMENT_SRC), mWebApp));
        assertEquals(url(mWebApp, PAYMENT_SRC), collector.getDocUrlForValidation(url(mWebApp, PAYMENT_SRC)));

        DocORMEditor editor = editor();
        Entity payment = editor.getEntity(PAYMENT);
        assertTrue(payment.isTypeBased());
        assertEquals(url(mWebApp, PAYMENT_SRC), payment.getDocumentUrl());
        assertNull(payment.getErrors());
        assertEquals(Arrays.asList("id", "amount", "customer"), propNames(payment));
        EntityReference ref = prop(payment, "customer").getReference();
        assertEquals("sample.model.Customer", ref.getReferencedClassName());
        assertEquals(EntityReference.MANY_TO_ONE, ref.getCardinality());
        assertEquals("paymentsOfCustomer", ((EntityQuery) payment.getQueries().get(0)).getName());
        assertNotNull(editor.getDiagramView().findEntityNode(payment));
        // its query opens at its annotation in the source
        ORMDiagramNode selected = node(editor, "Payment.paymentsOfCustomer");
        // Selects the query node, then sends a click with a click count of 2 two pixels inside the
        // node's bounds on the event thread. That double-click opens a marker on the source.
        onEdt(() -> {
            editor.setSelectedNode(selected);
            Component view = editor.getDiagramView().getJGoView();
            Rectangle r = selected.getBoundingRect();
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
        });
        assertEquals(src(mWebApp, PAYMENT_SRC), Marker.getLastOpened().getFile());
        // The expected offset is where the first "@NamedQuery" appears in the source text.
        assertEquals(text(mWebApp, PAYMENT_SRC).indexOf("@NamedQuery"), Marker.getLastOpened().getOffset());
        // Order is mapped by its hbm.xml document, so it is not type-based, and both kinds of
        // entity share the editor.
        assertFalse(editor.getEntity("sample.model.Order").isTypeBased());
    }

    @Test
    public void tableNameEditedInTheEditorIsSavedIntoTheAnnotation() throws Exception {
        DocORMEditor editor = editor();
        // Selecting the entity fills the part's property sheet. Column 0 names each attribute and
        // column 1 holds its value.
        onEdt(() -> editor.selectEntity(editor.getEntity(PAYMENT)));
        TableModel sheet = sheet(editor).getModel();
        int tableRow = row(sheet, "table");
        assertEquals("PAYMENT", sheet.getValueAt(tableRow, 1));
        // Setting the value on the event thread goes through the editor and marks the host dirty.
        onEdt(() -> sheet.setValueAt("PAYMENTS", tableRow, 1));
        assertTrue(mHost.isDirty());
        // The entity is kept here so the test can check below that saving does not replace it.
        Entity edited = editor.getEntity(PAYMENT);

        String before = text(mWebApp, PAYMENT_SRC);
        // requestSave(false) returns true when the save succeeds. The saved text must then differ
        // from the old text only in the @Table name.
        onEdt(() -> assertTrue(mHost.requestSave(false)));
        assertEquals(before.replace("@Table(name = \"PAYMENT\")", "@Table(name = \"PAYMENTS\")"), text(mWebApp, PAYMENT_SRC));
        assertFalse(mHost.isDirty());
        // the save's own change notice does not rebuild the entity
        onEdt(() -> assertSame(edited, editor.getEntity(PAYMENT)));
    }

    @Test
    public void javaSourceEditedOnDiskReachesTheEditor() throws Exception {
        DocORMEditor editor = editor();
        Entity payment = editor.getEntity(PAYMENT), customer = editor.getEntity("sample.model.Customer");
        // Customer is selected first so the test can show that rebuilding Payment leaves this
        // selection in place.
        onEdt(() -> editor.selectEntity(customer));

        // the mapping class's source: its entity rebuilt from the file; its type change is skipped,
        // leaving the selection alone
        write(mWebApp, PAYMENT_SRC, text(mWebApp, PAYMENT_SRC).replace("    public Long getId()",
                "    @OneToMany(targetEntity = Order.class)\n    private java.util.Set orders;\n\n    public Long getId()"));
        // write notifies the host's listeners, which queue the editor's update. flushEvents waits
        // until that update has run.
        flushEvents();
        Entity rebuilt = editor.getEntity(PAYMENT);
        assertNotSame(payment, rebuilt);
        EntityReference orders = prop(rebuilt, "orders").getReference();
        assertEquals("sample.model.Order", orders.getReferencedClassName());
        assertEquals(EntityReference.ONE_TO_MANY, orders.getCardinality());
        assertSame(customer, editor.getSelectedNode().getEntity());

        // a document-mapped entity's class: the entity rebuilt, the references to it refreshed
        EntityProperty ref = prop(rebuilt, "customer");
        // A fake error is put on Payment's reference to Customer. Rebuilding Customer revalidates
        // the references to it, which clears the error.
        ref.setErrors(new String[] {"stale"});
        write(mWebApp, "sample/model/Customer.java", text(mWebApp, "sample/model/Customer.java").replace("    public Long getId()",
                "    public String getEmail() { return null; }\n    public Long getId()"));
        flushEvents();
        Entity newCustomer = editor.getEntity("sample.model.Customer");
        assertNotSame(customer, newCustomer);
        // A getter added without an annotation shows up as an unmapped property named email.
        assertFalse(prop(newCustomer, "email").isMapped());
        assertNull(ref.getErrors());
    }

    @Test
    public void classesAndSourcesRules() throws Exception {
        // only the sources of mapping classes map to a class
        assertNull(mConf.getClassFromJavaSrc(src(mWebApp, "sample/model/Order.hbm.xml")));
        // A null file gives null rather than a class name.
        assertNull(mConf.getClassFromJavaSrc(null));
        // The source of a listed mapping class maps back to the class's dotted name.
        assertEquals(PAYMENT, mConf.getClassFromJavaSrc(src(mWebApp, PAYMENT_SRC)));
        // a listed class without a source: its URL is merged in, and loads no entity
        mConf.addMappingClasses(Collections.singletonList("sample.model.Ghost"));
        // getMappingUrls(true) includes the URL derived from the class name even though no such
        // file exists.
        assertTrue(mConf.getMappingUrls(true).contains(url(mWebApp, "sample/model/Ghost.java")));
        // There are still three entities, Order, Customer and Payment, because Ghost adds none.
        assertEquals(3, editor().getEntities().size());
    }
}
