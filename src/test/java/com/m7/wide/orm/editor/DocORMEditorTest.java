/*
 * Drives the ORM editor over a sample project as a user would. It selects diagram nodes, edits
 * attributes in the property sheet, runs context menu items, saves through the host editor and
 * changes files behind the editor's back. setAttr types into the sheet row named for an attribute,
 * and runMenuItem builds a node's context menu and fires one item. mapped lists Order's mapped
 * property names, and rewrite applies a regex edit through the host and then flushes events.
 * Prompts are answered by the MessageDialog and OkDialog hooks, which are cleared after each test,
 * and mPrompts collects what the first prompt hook was shown.
 */
package com.m7.wide.orm.editor;

import static com.m7.wide.orm.SampleProject.edit;
import static com.m7.wide.orm.SampleProject.node;
import static com.m7.wide.orm.SampleProject.sheet;
import static com.m7.wide.orm.SampleProject.text;
import static com.m7.wide.orm.SampleProject.write;
import static com.m7.wide.orm.WizardTestUtil.find;
import static com.m7.wide.orm.WizardTestUtil.flushEvents;
import static com.m7.wide.orm.WizardTestUtil.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.m7.wide.Marker;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.jstudio.util.OkDialog;
import com.m7.wide.orm.Entity;
import com.m7.wide.orm.EntityProperty;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.host.EditorHost;

/**
 * Jobs 7 and 8: editing the sample through the diagram, its doc editor and the property sheet; the
 * editor kept current with the files.
 */
public class DocORMEditorTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private final List<Object> mPrompts = new ArrayList<>();

    @After
    public void clearHooks() {
        MessageDialog.testAnswer = null;
        OkDialog.testAnswer = null;
    }

    private static void setAttr(ORMEditor editor, String name, String value) {
        TableModel sheet = sheet(editor).getModel();
        // Column 1 holds the values, and the row is found by the attribute's name.
        sheet.setValueAt(value, row(sheet, name), 1);
    }

    private static List<String> mapped(ORMEditor editor) {
        List<String> names = new ArrayList<>();
        for (Object p : editor.getEntity("sample.model.Order").getProperties())
            if (((EntityProperty) p).isMapped())
                names.add(((EntityProperty) p).getName());
        return names;
    }

    private static void runMenuItem(ORMEditor editor, ORMDiagramNode node, String text) {
        // Selects the node before the editor fills a fresh popup for it. Only the first item whose
        // text matches runs, and a missing item fails the test.
        editor.setSelectedNode(node);
        JPopupMenu menu = new JPopupMenu();
        editor.addContextMenuItems(node, menu);
        for (Object c : menu.getComponents())
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                Action a = ((JMenuItem) c).getAction();
                // The action is called directly with a null event instead of through a menu click.
                a.actionPerformed(null);
                return;
            }
        throw new AssertionError("no menu item " + text);
    }

    @Test
    public void editingTheSelectedTagRebuildsTheEntityAndSaveWritesIt() throws Exception {
        WebApp webApp = SampleProject.open(mTmp);
        ORMEditor editor = SampleProject.openEditor(webApp);
        ORMDiagramNode number = node(editor, "Order.number");
        editor.setSelectedNode(number);
        assertSame(number, editor.getSelectedNode());
        assertEquals("number", sheet(editor).getModel().getValueAt(0, 1));

        Entity before = editor.getEntity("sample.model.Order");
        // Renaming in the sheet yields a new Entity object for Order instead of changing the old
        // one. It marks both the editor and its host part dirty, and the renamed node carries
        // errors.
        setAttr(editor, "name", "customer2");
        Entity after = editor.getEntity("sample.model.Order");
        assertNotSame(before, after);
        assertTrue(editor.isDirty());
        assertTrue(((EditorHost) editor.getHostEditor()).getPart().isDirty());
        assertTrue(node(editor, "Order.customer2").getErrors().length > 0);
        assertEquals("customer2", sheet(editor).getModel().getValueAt(0, 1));

        // Add <query>...: named in the tag editor, each new query shows as a row of its entity.
        for (String query : new String[] {"byFullName", "byCity"}) {
            // Each pass installs a hook that types this pass's query name into the dialog's first
            // text field, fires its action and accepts.
            OkDialog.testAnswer = dlg -> {
                JTextField name = find(dlg.getContentPane(), JTextField.class, 0);
                name.setText(query);
                name.postActionEvent();
                return true;
            };
            runMenuItem(editor, node(editor, "Customer"), "Add <query>...");
            assertTrue(node(editor, "Customer." + query) instanceof EntityQueryNode);
        }

        editor.getHostEditor().requestSave(false);
        assertFalse(editor.isDirty());
        assertTrue(text(webApp, "sample/model/Customer.hbm.xml").contains("<query name=\"byCity\"/>"));
        // The save writes both changed mapping files. The renamed property keeps its original
        // column attribute.
        assertTrue(text(webApp, "sample/model/Order.hbm.xml").contains("<property name=\"customer2\" column=\"ORDER_NUMBER\"/>"));
        // The editor's own save is no outside change: the entity is not rebuilt from the file.
        flushEvents();
        assertSame(after, editor.getEntity("sample.model.Order"));
    }

    @Test
    public void contextMenuOpensMapsAndUnmapsAndAsksToSaveFirst() throws Exception {
        WebApp webApp = SampleProject.open(mTmp);
        edit(webApp, "sample/model/Order.java", "private String number;", "private String number;\n    private String note;\n"
             + "    public String getNote() { return note; }\n    public void setNote(String n) { note = n; }");
        ORMEditor editor = SampleProject.openEditor(webApp);
        File file = SampleProject.src(webApp, "sample/model/Order.hbm.xml");
        String saved = Files.readString(file.toPath());

        // Map the unmapped property: the tag editor's fragment goes into the entity tag.
        OkDialog.testAnswer = dlg -> true;
        runMenuItem(editor, node(editor, "Order.note"), "Map Property");
        assertTrue(mapped(editor).contains("note"));
        assertTrue(editor.isDirty());

        // Opening the modified mapping source asks first: 101 cancels, 102 saves, then opens.
        MessageDialog.testAnswer = msg -> {
            mPrompts.add(msg);
            return 101;
        };
        // The last opened marker is kept so the test can show that a cancelled prompt opened
        // nothing.
        Marker last = Marker.getLastOpened();
        runMenuItem(editor, node(editor, "Order.number"), "Open Mapping Source");
        assertEquals(1, mPrompts.size());
        assertSame(last, Marker.getLastOpened());
        // Cancelling also leaves the mapping file on disk as it was before any edit.
        assertEquals(saved, Files.readString(file.toPath()));
        // The Java source holds none of the mapping's changes: no prompt.
        runMenuItem(editor, node(editor, "Order.number"), "Open Java Source");
        assertEquals(1, mPrompts.size());
        assertTrue(Marker.getLastOpened().getFile().getName().equals("Order.java"));

        MessageDialog.testAnswer = msg -> 102;
        runMenuItem(editor, node(editor, "Order.number"), "Open Mapping Source");
        assertFalse(editor.isDirty());
        String text = Files.readString(file.toPath());
        assertTrue(text.contains("name=\"note\""));
        assertEquals(file, Marker.getLastOpened().getFile());
        // The offset is checked against the text as saved, so the marker points at the number tag
        // after the inserted note tag has shifted it.
        assertEquals(text.indexOf("<property name=\"number\""), Marker.getLastOpened().getOffset());

        // Unmapping deletes the property tag; the field is unmapped again.
        runMenuItem(editor, node(editor, "Order.number"), "Unmap Property");
        assertFalse(mapped(editor).contains("number"));
        // Unmapping turns the node back into a plain property node. The editor stays dirty because
        // the deletion is not yet saved.
        assertTrue(node(editor, "Order.number") instanceof EntityPropertyNode);
        assertTrue(editor.isDirty());
    }

    /** Replaces the regex from (which must match) by to in the file, through the host; waits for the editor. */
    private static void rewrite(WebApp webApp, String path, String from, String to) throws Exception {
        // from must match the current text. Because replaceAll is used, from is a regex and to may
        // hold group references.
        String text = text(webApp, path);
        assertTrue(Pattern.compile(from).matcher(text).find());
        write(webApp, path, text.replaceAll(from, to));
        flushEvents();
    }

    @Test
    public void diagramFollowsMappingFileConfigAndClassChanges() throws Exception {
        WebApp webApp = SampleProject.open(mTmp);
        ORMEditor editor = SampleProject.openEditor(webApp);
        URL orderUrl = SampleProject.url(webApp, "sample/model/Order.hbm.xml");
        editor.setSelectedNode(node(editor, "Order.number"));
        // This unsaved column edit, together with the selection of Order.customer, is what the
        // outside rewrite has to drop.
        setAttr(editor, "column", "ORDER_NO");
        editor.setSelectedNode(node(editor, "Order.customer"));

        // An outside change of a mapping file drops the unsaved edit, the selection in its entities,
        // and rebuilds them.
        rewrite(webApp, "sample/model/Order.hbm.xml", "<property name=\"number\"", "<property name=\"note\"/><property name=\"number\"");
        assertTrue(node(editor, "Order.note").hasError());
        assertEquals(null, editor.getSelectedNode());
        // The editor's document for Order's URL now comes from the rewritten file, so the ORDER_NO
        // edit is gone.
        assertFalse(((DocORMEditor) editor).getDocument(orderUrl).getText().contains("ORDER_NO"));

        // The configuration: entities of dropped mappings go, the last one brings the empty message.
        String configText = text(webApp, "hibernate.cfg.xml");
        rewrite(webApp, "hibernate.cfg.xml", "<mapping resource=\"sample/model/Order.hbm.xml\"/>", "");
        assertEquals(null, editor.getEntity("sample.model.Order"));
        assertTrue(editor.getEntity("sample.model.Customer") != null);
        // The pattern removes every remaining self-closing mapping tag, so no entities are left.
        rewrite(webApp, "hibernate.cfg.xml", "<mapping [^>]*/>", "");
        assertTrue(editor.getEntities().isEmpty());
        assertFalse(editor.getDiagramView().isVisible());
        // quoteReplacement stops any $ or \ in the saved config text from being read as group
        // references.
        rewrite(webApp, "hibernate.cfg.xml", "(?s).*", Matcher.quoteReplacement(configText));
        assertEquals(node(editor, "Order").getEntity(), editor.getEntity("sample.model.Order"));
        assertTrue(editor.getDiagramView().isVisible());

        // A changed entity class: its new field shows as an unmapped property.
        rewrite(webApp, "sample/model/Order.java", "private String number;",
                "private String number;\n    private int extra;\n    public int getExtra() { return extra; }");
        flushEvents();
        assertTrue(node(editor, "Order.extra") instanceof EntityPropertyNode);
        assertFalse(mapped(editor).contains("extra"));
    }
}
