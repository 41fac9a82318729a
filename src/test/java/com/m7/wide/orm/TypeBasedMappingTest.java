package com.m7.wide.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.m7.util.FileUtil;
import com.m7.wide.Marker;
import com.m7.wide.WideEnv;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.orm.artifacts.EntityArtifact;
import com.m7.wide.orm.artifacts.EntityArtifactUtil;
import com.m7.wide.orm.artifacts.ORMCollector;
import com.m7.wide.orm.editor.DeleteEntityAction;
import com.m7.wide.orm.editor.DocORMEditor;
import com.m7.wide.orm.editor.EntityQueryNode;
import com.m7.wide.orm.editor.ORMDiagramNode;
import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.webapp.WebApp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.host.EditorHost;

/**
 * Jobs 2, 4, 7, 8 and 9 for an entity mapped by its class: sample.model.Payment, listed by class in
 * the sample's config and mapped by the annotations of its source.
 */
public class TypeBasedMappingTest {
    private static final String PAYMENT = "sample.model.Payment", PAYMENT_SRC = "sample/model/Payment.java";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebApp mWebApp;
    private ORMConfigurator mConf;
    private DocORMEditor mEditor;
    private EditorHost mHost;

    @Before
    public void open() throws Exception {
        mWebApp = SampleProject.open(tmp);
        mConf = ORMPlugin.getORMConfigurator(mWebApp);
    }

    @After
    public void close() throws Exception {
        MessageDialog.testAnswer = null;
        if (mEditor != null)
            onEdt(mEditor::dispose);
    }

    private DocORMEditor editor() throws Exception {
        mEditor = (DocORMEditor) SampleProject.openEditor(mWebApp);
        mHost = (EditorHost) mEditor.getHostEditor();
        return mEditor;
    }

    /** Runs r on the event thread after what is queued there (the editor's deferred updates). */
    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    private File src(String path) {
        return SampleProject.src(mWebApp, path);
    }

    private URL url(String path) {
        return FileUtil.getFileUrl(src(path));
    }

    private String text(String path) throws Exception {
        return Files.readString(src(path).toPath());
    }

    private void write(String path, String text) throws Exception {
        WideEnv.getEnv().setFileContent(src(path), new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static List<String> propNames(Entity e) {
        List<String> names = new ArrayList<>();
        for (Object p : e.getProperties())
            names.add(((EntityProperty) p).getName());
        return names;
    }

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
        assertEquals(src(PAYMENT_SRC), artifact.getDefinitionFile());
        List<ArtifactRef> refs = ((WebProject.ArtifactStore) project.getArtifactRetriever()).getReferences(artifact);
        assertEquals(1, refs.size());
        assertEquals("sample.model.Customer", refs.get(0).getName());
        // its source is collected and validated as its mapping document
        ORMCollector collector = (ORMCollector) ((ORMPlugin) mWebApp.getPlugin(ORMPlugin.PLUGIN_TYPE)).getArtifactCollectors().iterator().next();
        assertTrue(collector.fileNeedsCollectionOrValidation(src(PAYMENT_SRC), mWebApp));
        assertEquals(url(PAYMENT_SRC), collector.getDocUrlForValidation(url(PAYMENT_SRC)));

        DocORMEditor editor = editor();
        Entity payment = editor.getEntity(PAYMENT);
        assertTrue(payment.isTypeBased());
        assertEquals(url(PAYMENT_SRC), payment.getDocumentUrl());
        assertNull(payment.getErrors());
        assertEquals(Arrays.asList("id", "amount", "customer"), propNames(payment));
        EntityReference ref = prop(payment, "customer").getReference();
        assertEquals("sample.model.Customer", ref.getReferencedClassName());
        assertEquals(EntityReference.MANY_TO_ONE, ref.getCardinality());
        assertEquals("paymentsOfCustomer", ((EntityQuery) payment.getQueries().get(0)).getName());
        assertNotNull(editor.getDiagramView().findEntityNode(payment));
        // its query opens at its annotation in the source
        ORMDiagramNode query = null;
        for (Object n : editor.getDiagramView().getNodes())
            if (n instanceof EntityQueryNode && ((ORMDiagramNode) n).getEntity() == payment)
                query = (ORMDiagramNode) n;
        ORMDiagramNode selected = query;
        onEdt(() -> {
            editor.setSelectedNode(selected);
            Component view = editor.getDiagramView().getJGoView();
            Rectangle r = selected.getBoundingRect();
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
        });
        assertEquals(src(PAYMENT_SRC), Marker.getLastOpened().getFile());
        assertEquals(text(PAYMENT_SRC).indexOf("@NamedQuery"), Marker.getLastOpened().getOffset());
        assertFalse(editor.getEntity("sample.model.Order").isTypeBased());
    }

    @Test
    public void tableNameEditedInTheEditorIsSavedIntoTheAnnotation() throws Exception {
        DocORMEditor editor = editor();
        onEdt(() -> editor.selectEntity(editor.getEntity(PAYMENT)));
        TableModel sheet = mHost.getPart().getPropertySheetPage().getModel();
        int row = 0;
        while (!"table".equals(sheet.getValueAt(row, 0)))
            row++;
        assertEquals("PAYMENT", sheet.getValueAt(row, 1));
        int tableRow = row;
        onEdt(() -> sheet.setValueAt("PAYMENTS", tableRow, 1));
        assertTrue(mHost.isDirty());
        Entity edited = editor.getEntity(PAYMENT);

        String before = text(PAYMENT_SRC);
        onEdt(() -> assertTrue(mHost.requestSave(false)));
        assertEquals(before.replace("@Table(name = \"PAYMENT\")", "@Table(name = \"PAYMENTS\")"), text(PAYMENT_SRC));
        assertFalse(mHost.isDirty());
        // the save's own change notice does not rebuild the entity
        onEdt(() -> assertSame(edited, editor.getEntity(PAYMENT)));
    }

    @Test
    public void javaSourceEditedOnDiskReachesTheEditor() throws Exception {
        DocORMEditor editor = editor();
        Entity payment = editor.getEntity(PAYMENT), customer = editor.getEntity("sample.model.Customer");
        onEdt(() -> editor.selectEntity(customer));

        // the mapping class's source: its entity rebuilt from the file; its type change is skipped,
        // leaving the selection alone
        write(PAYMENT_SRC, text(PAYMENT_SRC).replace("    public Long getId()",
                "    @OneToMany(targetEntity = Order.class)\n    private java.util.Set orders;\n\n    public Long getId()"));
        onEdt(() -> { });
        Entity rebuilt = editor.getEntity(PAYMENT);
        assertNotSame(payment, rebuilt);
        EntityReference orders = prop(rebuilt, "orders").getReference();
        assertEquals("sample.model.Order", orders.getReferencedClassName());
        assertEquals(EntityReference.ONE_TO_MANY, orders.getCardinality());
        assertSame(customer, editor.getSelectedNode().getEntity());

        // a document-mapped entity's class: the entity rebuilt, the references to it refreshed
        EntityProperty ref = prop(rebuilt, "customer");
        ref.setErrors(new String[] {"stale"});
        write("sample/model/Customer.java", text("sample/model/Customer.java").replace("    public Long getId()",
                "    public String getEmail() { return null; }\n    public Long getId()"));
        onEdt(() -> { });
        Entity newCustomer = editor.getEntity("sample.model.Customer");
        assertNotSame(customer, newCustomer);
        assertFalse(prop(newCustomer, "email").isMapped());
        assertNull(ref.getErrors());
    }

    @Test
    public void deletingTheEntityRemovesItsConfigEntryByClass() throws Exception {
        DocORMEditor editor = editor();
        List<Component> boxes = new ArrayList<>();
        MessageDialog.testAnswer = panel -> {
            collect((Container) panel, boxes);
            return 102;
        };
        onEdt(() -> new DeleteEntityAction(PAYMENT, mWebApp).actionPerformed(null));
        // no mapping file to offer: the config update (locked on) and the Java source (off)
        assertEquals(2, boxes.size());
        assertFalse(((JCheckBox) boxes.get(1)).isSelected());
        assertFalse(text("hibernate.cfg.xml").contains("sample.model.Payment"));
        assertTrue(src(PAYMENT_SRC).isFile());
        assertTrue(mConf.getMappingClasses().isEmpty());
        // with no mapping classes, the URLs with and without them are one set
        assertSame(mConf.getMappingUrls(false), mConf.getMappingUrls(true));
        onEdt(() -> assertNull(editor.getEntity(PAYMENT)));
        assertNull(EntityArtifactUtil.findEntityArtifact(PAYMENT, mWebApp.getProject()));
    }

    private static void collect(Container c, List<Component> boxes) {
        for (Component child : c.getComponents())
            if (child instanceof JCheckBox)
                boxes.add(child);
            else if (child instanceof Container)
                collect((Container) child, boxes);
    }

    @Test
    public void classesAndSourcesRules() throws Exception {
        // only the sources of mapping classes map to a class
        assertNull(mConf.getClassFromJavaSrc(src("sample/model/Order.hbm.xml")));
        assertNull(mConf.getClassFromJavaSrc(null));
        assertEquals(PAYMENT, mConf.getClassFromJavaSrc(src(PAYMENT_SRC)));
        // a listed class without a source: its URL is merged in, and loads no entity
        mConf.addMappingClasses(Collections.singletonList("sample.model.Ghost"));
        assertTrue(mConf.getMappingUrls(true).contains(url("sample/model/Ghost.java")));
        assertEquals(3, editor().getEntities().size());
    }
}
