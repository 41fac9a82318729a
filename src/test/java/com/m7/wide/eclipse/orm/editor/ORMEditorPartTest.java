/*
 * Hosts an ORM editor, created by the sample project's ORM plugin, in an EditorHost and checks the
 * resulting part from start to disposal. An edit made through the property sheet must fire one
 * dirty event and put a star in the shell title. A save that cannot write must report one error
 * and stay dirty, while a save that can write clears the flag. Once the shell is disposed, the
 * editor must stop following file changes.
 */
package com.m7.wide.eclipse.orm.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.orm.WizardTestUtil;
import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.host.EditorHost;

/** Job 10: the editor part in an SWT shell, hosted as the host start does. */
public class ORMEditorPartTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * Resets the dialog hook so an answer installed by one test never reaches another.
     */
    @After
    public void clearHook() {
        MessageDialog.testAnswer = null;
    }

    @Test
    public void partShowsTheEditorAndKeepsItsDirtyStateSaveAndListeners() throws Exception {
        Display display = Display.getDefault();
        WebApp webApp = SampleProject.open(mTmp);
        ORMEditor editor = ((ORMPlugin) webApp.getPlugin(ORMPlugin.PLUGIN_TYPE)).getORMProvider().createORMEditor();
        EditorHost host = new EditorHost();
        host.host(editor);
        ORMEditorPart part = host.getPart();
        try {
            assertSame(host, editor.getHostEditor());
            assertEquals("Hibernate Editor - sample", part.getPartName());
            // The Swing editor panel must sit inside an embedded AWT frame, which is how the host
            // places it in the SWT shell.
            assertTrue(SwingUtilities.getWindowAncestor(editor.getEditorPanel()).getClass().getName()
                       .startsWith("sun.awt.X11.XEmbeddedFrame"));
            assertSame(part.getPropertySheetPage(), part.getAdapter(IPropertySheetPage.class));
            try {
                // Init with no site and no input must be refused with a PartInitException.
                new ORMEditorPart().init(null, null);
                fail();
            } catch (PartInitException expected) {
            }

            // An edit through the property sheet makes the part dirty, once.
            List<Integer> events = new ArrayList<>();
            part.addPropertyListener((source, id) -> events.add(id));
            // Kept so that the end of the test can tell whether saving replaced the entity object.
            Object order = editor.getEntity("sample.model.Order");
            editor.selectEntity(editor.getEntity("sample.model.Order"));
            TableModel sheet = part.getPropertySheetPage().getModel();
            assertEquals("table", sheet.getValueAt(1, 0));
            sheet.setValueAt("ORDERS2", 1, 1);
            sheet.setValueAt("ORDERS3", 1, 1);
            // Two edits yield a single PROP_DIRTY event, because the second edit finds the part
            // already dirty.
            assertEquals(Arrays.asList(IEditorPart.PROP_DIRTY), events);
            // The title change arrives through the SWT event queue, so events are pumped for up to
            // five seconds until the star appears.
            long end = System.currentTimeMillis() + 5000;
            while (!host.getShell().getText().startsWith("*") && System.currentTimeMillis() < end)
                if (!display.readAndDispatch())
                    Thread.sleep(10);
            assertEquals("*Hibernate Editor - sample", host.getShell().getText());

            // A failed save keeps the part dirty; a good one clears it.
            File file = SampleProject.src(webApp, "sample/model/Order.hbm.xml");
            // Replacing the mapping file with a directory that holds a child means the save cannot
            // write the file.
            Files.delete(file.toPath());
            Files.createDirectories(file.toPath().resolve("x"));
            List<Object> errors = new ArrayList<>();
            // The hook records each error message instead of showing a dialog; the value it
            // returns is not examined here.
            MessageDialog.testAnswer = msg -> {
                errors.add(msg);
                return 100;
            };
            part.doSave(null);
            assertTrue(part.isDirty());
            assertEquals(1, errors.size());
            Files.delete(file.toPath().resolve("x"));
            Files.delete(file.toPath());
            part.doSave(null);
            assertFalse(part.isDirty());
            assertTrue(Files.readString(file.toPath()).contains("table=\"ORDERS3\""));
            // After a good save the editor holds a new Order entity rather than the one read
            // before the edits.
            assertTrue(order != editor.getEntity("sample.model.Order"));
        } finally {
            host.getShell().dispose();
        }
        // Disposed with the shell: the editor no longer follows the mapping files.
        Object order = editor.getEntity("sample.model.Order");
        File file = SampleProject.src(webApp, "sample/model/Order.hbm.xml");
        // The refresh would reload the mapping if the editor still listened; the same entity
        // object shows that it no longer does.
        com.m7.wide.WideEnv.getEnv().refreshPath(file);
        WizardTestUtil.flushEvents();
        assertSame(order, editor.getEntity("sample.model.Order"));
    }
}
