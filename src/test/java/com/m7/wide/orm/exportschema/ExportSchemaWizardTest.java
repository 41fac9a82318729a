/*
 * Drives the export schema wizard without showing it, by installing a WizardDialog.testDriver that
 * works on the dialog's current page and then checking what was written. One test starts the
 * wizard from the ORM editor's action. It replays the written script into an in-memory H2 database
 * and reads the tables, columns and keys back through JDBC metadata. The other tests check that a
 * failed write leaves the dialog on its page with a message naming the file, and that a chosen
 * output file is offered again to the same project but not to another one. The static testDriver
 * is shared by every test, so it is cleared after each one.
 */
package com.m7.wide.orm.exportschema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.jstudio.newwizards.NewFilePage;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.orm.WizardTestUtil;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.host.Main;
import standin.provider.HibExportSchemaWizard;

/** Job 13: the export schema wizard, run from the ORM editor's action. */
public class ExportSchemaWizardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void unhook() {
        // Without this reset, a driver left by one test would answer wizards opened by the next.
        WizardDialog.testDriver = null;
    }

    /** Runs the wizard on the web app; the driver gets its file page. */
    private static boolean run(WebApp webApp, Consumer<NewFilePage> driver) {
        // The driver casts the current page to NewFilePage, so the wizard must open on its file
        // page. The boolean returned by interact is what the tests read as finished (true) or not.
        WizardDialog.testDriver = d -> driver.accept((NewFilePage) d.getCurrentPage());
        return WizardDialog.interact(new HibExportSchemaWizard(webApp));
    }

    /**
     * Joins the named columns of each row with single spaces. For example, PKTABLE_NAME,
     * PKCOLUMN_NAME and FKCOLUMN_NAME give "CUSTOMER ID CUSTOMER_ID". The try-with-resources
     * closes the result set even when a read throws.
     */
    private static List<String> rows(ResultSet rs, String... columns) throws Exception {
        List<String> rows = new ArrayList<>();
        try (ResultSet r = rs) {
            while (r.next()) {
                StringBuilder sb = new StringBuilder();
                for (String c : columns)
                    sb.append(sb.length() == 0 ? "" : " ").append(r.getString(c));
                rows.add(sb.toString());
            }
        }
        return rows;
    }

    @Test
    public void exportsTheSampleSchemaFromTheEditor() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        File schema = new File(webApp.getProject().getProjectFolder(), "schema.sql");
        // The file page must first offer schema.sql in the project folder, the default before any
        // choice is remembered.
        WizardTestUtil.runEditorAction(SampleProject.openEditor(webApp), "ormEditor.exportSchema", d -> {
            assertEquals(schema, ((NewFilePage) d.getCurrentPage()).getFile());
            assertTrue(d.finish());
        });
        // A named H2 in-memory database without DB_CLOSE_DELAY lives only as long as this
        // connection, so each run starts empty.
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:exported", "sa", "");
             Statement st = con.createStatement()) {
            // RUNSCRIPT executes the exported file as SQL, so each following metadata check
            // reflects exactly what the wizard wrote.
            st.execute("RUNSCRIPT FROM '" + schema.getAbsolutePath() + "'");
            DatabaseMetaData md = con.getMetaData();
            assertEquals("[CUSTOMER, ORDERS, PAYMENT]",
                    rows(md.getTables(null, "PUBLIC", "%", new String[] {"TABLE"}), "TABLE_NAME").toString());
            assertEquals("[ID, ORDER_NUMBER, CUSTOMER_ID]",
                    rows(md.getColumns(null, "PUBLIC", "ORDERS", "%"), "COLUMN_NAME").toString());
            assertEquals("[ID]", rows(md.getPrimaryKeys(null, "PUBLIC", "ORDERS"), "COLUMN_NAME").toString());
            assertEquals("[CUSTOMER ID CUSTOMER_ID]",
                    rows(md.getImportedKeys(null, "PUBLIC", "ORDERS"), "PKTABLE_NAME", "PKCOLUMN_NAME", "FKCOLUMN_NAME").toString());
        }
    }

    @Test
    public void failingGenerateKeepsItsErrorOnThePage() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        File blocked = new File(webApp.getProject().getProjectFolder(), "blocked.sql");
        // A directory with a child at the target path makes writing blocked.sql fail, while the
        // path still looks like a valid file choice.
        assertTrue(new File(blocked, "in-the-way").mkdirs());
        assertFalse(run(webApp, page -> {
            page.setFile(blocked);
            assertTrue(page.isPageComplete());
            assertFalse(page.getWizardDialog().finish());
            // finish returning false must leave this same page current, so the user sees the error
            // instead of a closed dialog.
            assertSame(page, page.getWizardDialog().getCurrentPage());
            assertEquals(3, page.getMessageLevel());
            assertTrue(page.getMessage(), page.getMessage().contains("blocked.sql"));
        }));
    }

    @Test
    public void outputFileRememberedPerProject() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        File chosen = new File(tmp.newFolder("sample", "ddl"), "mine.sql");
        // Finishing must write a non-empty file at the chosen path and record it for this project.
        assertTrue(run(webApp, page -> {
            page.setFile(chosen);
            assertTrue(page.getWizardDialog().finish());
        }));
        assertTrue(chosen.length() > 0);
        // This driver only reads the page and never finishes, so the result of interact is
        // ignored.
        run(webApp, page -> assertEquals(chosen, page.getFile()));
        WebApp other = Main.open(tmp.newFolder("other"));
        // A second project opened in its own folder still gets its default schema.sql, so the
        // remembered path is kept per project.
        run(other, page -> assertEquals(new File(other.getProject().getProjectFolder(), "schema.sql"), page.getFile()));
    }
}
