/*
 * Opens the ORM editor on the sample project and checks its diagram. It covers entity nodes with
 * mapped and unmapped properties, query nodes, links between related properties, tooltips built
 * from errors, and node positions kept for the next editor. It also covers per-project link
 * filters read from preferences, and the hidden diagram when no entities are computed. The two
 * links helpers turn the view's links and the expected pairs into sets of unordered name pairs, so
 * comparisons ignore link direction and order.
 */
package com.m7.wide.orm.editor;

import static com.m7.wide.orm.SampleProject.edit;
import static com.m7.wide.orm.SampleProject.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.m7.wide.PreferenceManager;
import com.m7.wide.WideEnv;
import com.m7.wide.jstudio.diagram.DiagramLink;
import com.m7.wide.orm.EntityProperty;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.orm.exportschema.ExportSchemaWizard;
import com.m7.wide.orm.importjava.ImportJavaWizard;
import com.m7.wide.orm.importschema.ImportSchemaWizard;
import com.m7.wide.webapp.WebApp;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 6: the ORM editor's diagram of the sample, opened through the provider. */
public class ORMEditorTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    static Set<Set<String>> links(ORMEditor editor) {
        ORMDiagramView view = editor.getDiagramView();
        Set<Set<String>> links = new HashSet<>();
        for (DiagramLink l : view.getLinks())
            links.add(new HashSet<>(Arrays.asList(view.getKey(l.getFromNode().getObject()).toString().substring(13),
                                                  view.getKey(l.getToNode().getObject()).toString().substring(13))));
        return links;
    }

    static Set<Set<String>> links(String... pairs) {
        Set<Set<String>> links = new HashSet<>();
        for (String p : pairs)
            links.add(new HashSet<>(Arrays.asList(p.split(" "))));
        return links;
    }

    @Test
    public void diagramShowsEntitiesLinksUnmappedPropertiesAndKeepsPositions() throws Exception {
        WebApp webApp = SampleProject.open(mTmp);
        edit(webApp, "sample/model/Customer.java", "private String name;", "private String name;\n    private String email;\n"
             + "    public String getEmail() { return email; }\n    public void setEmail(String e) { email = e; }");
        ORMEditor editor = SampleProject.openEditor(webApp);

        EntityNode customer = (EntityNode) node(editor, "Customer");
        List<String> children = new ArrayList<>();
        for (Object c : customer.getChildren())
            children.add(((EntityProperty) c).getName() + (((EntityProperty) c).isMapped() ? "" : " (unmapped)"));
        // The field added to Customer.java comes after the mapped properties and is marked
        // unmapped.
        assertEquals(Arrays.asList("id", "name", "orders", "email (unmapped)"), children);
        assertEquals("Unmapped property email of type java.lang.String", node(editor, "Customer.email").getToolTipText());
        assertTrue(node(editor, "Order.ordersOfCustomer") instanceof EntityQueryNode);
        assertEquals(links("Customer.orders Order.customer", "Payment.customer Customer"), links(editor));

        // Node positions are kept in the project's scratch folder for the next editor.
        File state = new File(webApp.getProject().getScratchFolder(webApp), "orm-editor-nodes");
        // The state file exists right after opening, before any node is moved.
        assertTrue(state.isFile());
        Rectangle r = customer.getBoundingRect();
        java.awt.Component canvas = editor.getDiagramView().getJGoView();
        // The press lands 5 pixels inside the node's corner, and the drag ends 100 right and 300
        // down from there. So the node moves by exactly (100, 300), and the second editor reads
        // that position back from the state file.
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, r.x + 105, r.y + 305, 1, false, MouseEvent.BUTTON1));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 105, r.y + 305, 1, false, MouseEvent.BUTTON1));
        assertEquals(customer, editor.getSelectedNode());
        ORMEditor second = SampleProject.openEditor(webApp);
        assertEquals(new Rectangle(r.x + 100, r.y + 300, r.width, r.height), node(second, "Customer").getBoundingRect());
    }

    @Test
    public void cardinalityFiltersArePerProject() throws Exception {
        WebApp webApp = SampleProject.open(mTmp);
        ORMEditor editor = SampleProject.openEditor(webApp);
        PreferenceManager pm = WideEnv.getEnv().getPreferenceManager();
        String[] prefixes = {"orm.editor.filter.manyToOne.", "orm.editor.filter.oneToMany."};
        String project = webApp.getProject().getProjectName();
        // The finally block turns both filters back on for this project and the other name, so the
        // shared preference manager does not carry them into other tests.
        try {
            // A paired link stays while one of its two ends is still shown.
            pm.setBoolean(prefixes[0] + project, false);
            editor.getDiagramView().recomputeLinks();
            // With many-to-one filtered, the paired link still shows, and the lone Payment link
            // goes.
            assertEquals(1, editor.getDiagramView().getLinks().size());
            pm.setBoolean(prefixes[1] + "other-" + project, false);
            editor.getDiagramView().recomputeLinks();
            // A key for another project name leaves this project's links alone.
            assertEquals(1, editor.getDiagramView().getLinks().size());
            pm.setBoolean(prefixes[1] + project, false);
            editor.getDiagramView().recomputeLinks();
            // With both filters off for this project, the paired link goes as well.
            assertEquals(0, editor.getDiagramView().getLinks().size());
        } finally {
            for (String p : prefixes) {
                pm.setBoolean(p + project, true);
                pm.setBoolean(p + "other-" + project, true);
            }
        }
    }

    @Test
    public void backReferencesPairOnceAndErrorsMakeTooltips() throws Exception {
        WebApp webApp = SampleProject.open(mTmp);
        edit(webApp, "sample/model/Order.hbm.xml", "</class>",
             "<many-to-one name=\"referrer\" class=\"Customer\"/>\n<many-to-one name=\"agent\" class=\"Nowhere\"/>\n</class>");
        ORMEditor editor = SampleProject.openEditor(webApp);
        // The first back-reference pairs with orders; the second goes to the entity; Nowhere is no entity.
        assertEquals(links("Customer.orders Order.customer", "Order.referrer Customer", "Payment.customer Customer"),
                     links(editor));

        // One error is the tooltip; several are listed.
        ORMDiagramNode referrer = node(editor, "Order.referrer"), agent = node(editor, "Order.agent");
        assertTrue(referrer.hasError());
        assertEquals("<html>Property referrer not found in sample.model.Order</html>", referrer.getToolTipText());
        assertEquals("<html>- Property agent not found in sample.model.Order<br>- Unknown entity class "
                     + "sample.model.Nowhere</html>", agent.getToolTipText());
        // Without errors the tooltip shows the node's tag.
        assertFalse(node(editor, "Order").hasError());
        assertTrue(node(editor, "Order").getToolTipText().startsWith("<html><b>&lt;class&gt;</b><br>name = Order"));
    }

    @Test
    public void entitiesNotComputedShowTheEmptyMessage() throws Exception {
        WebApp webApp = SampleProject.open(mTmp);
        // The subclass returns null entities and null wizards, so the null result from
        // computeEntities has to be treated as no entities.
        ORMEditor editor = new ORMEditor(webApp) {
            protected List computeEntities() { return null; }
            public ImportSchemaWizard createImportSchemaWizard() { return null; }
            public ImportJavaWizard createImportJavaWizard() { return null; }
            public ExportSchemaWizard createExportSchemaWizard() { return null; }
        };
        // Building the editor panel is what runs the entity computation and sets the diagram's
        // visibility.
        editor.getEditorPanel();
        assertTrue(editor.getEntities().isEmpty());
        assertFalse(editor.getDiagramView().isVisible());
        assertNull(editor.getEntity("sample.model.Customer"));
        assertFalse(editor.hasEntityUrl(SampleProject.url(webApp, "sample/model/Customer.hbm.xml")));
    }
}
