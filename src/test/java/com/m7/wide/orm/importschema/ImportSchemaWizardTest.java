/*
 * Runs the import schema wizard against an H2 database rebuilt before each test. The database
 * holds AUTHOR; BOOK, with a foreign key to AUTHOR and an unconstrained EDITOR_ID; TAG; the join
 * table BOOK_TAG; and a schema ARCHIVE holding two tables. Every wizard dialog opened (the import
 * wizard and each NewAssociationWizard it opens) takes the next Step from mSteps through mDriver,
 * so steps must be queued in the order the dialogs will appear. The selector page loads tables
 * asynchronously, so helpers paint it, wait for its list model to be replaced and flush the event
 * queue. The tests check the generated Java and mapping files, the connection, schema and tables
 * the page remembers, and how associations are checked and sorted.
 */
package com.m7.wide.orm.importschema;

import static com.m7.wide.orm.SampleProject.text;
import static com.m7.wide.orm.WizardTestUtil.find;
import static com.m7.wide.orm.WizardTestUtil.flushEvents;
import static com.m7.wide.orm.WizardTestUtil.runEditorAction;
import static org.junit.Assert.*;

import com.m7.swing.ActionLabel;
import com.m7.swing.EditableListPanel;
import com.m7.swing.SimpleTree;
import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.PreferenceManager;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.preferences.DatabaseConnectionWizardDialog;
import com.m7.wide.jstudio.util.OkDialog;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.orm.Entity;
import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.webapp.WebApp;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.*;
import java.util.function.Consumer;

import javax.swing.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import standin.provider.HibImportSchemaWizard;

/**
 * Job 11: the sample provider's import schema wizard, run from the ORM editor through its pages
 * (WizardDialog.testDriver) on an H2 database with a foreign key, a join table and a second schema.
 */
public class ImportSchemaWizardTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open. The
     * wizard's own connections therefore see the tables the test created.
     */
    static final String URL = "jdbc:h2:mem:importschema;DB_CLOSE_DELAY=-1";
    /**
     * These are the preference keys the wizard reads and writes for the chosen connection name and
     * schema; the tests set and inspect them directly.
     */
    static final String CONN_KEY = "ormGenWiz.connection.sample", SCHEMA_KEY = "ormGenWiz.schema.sample-importschema";

    /**
     * Unlike Consumer, a Step may throw checked exceptions, which mDriver wraps.
     */
    interface Step {
        void run(WizardDialog d) throws Exception;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    WebApp mWebApp;
    /**
     * The queue of steps, consumed one per dialog in order. A dialog opening after the queue is
     * empty gets NoSuchElementException from remove, which is wrapped like any other failure.
     */
    final Deque<Step> mSteps = new ArrayDeque<>();
    /** Runs the next step on each wizard shown. */
    final Consumer<WizardDialog> mDriver = d -> {
        try {
            // Consumer cannot throw checked exceptions, so any failure is rethrown as a
            // RuntimeException that still ends the test.
            mSteps.remove().run(d);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    };

    @Before
    public void open() throws Exception {
        mWebApp = SampleProject.open(tmp);
        try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement st = c.createStatement()) {
            // The database outlives each test, so everything, including the ARCHIVE schema, is
            // dropped before being created again.
            st.execute("DROP ALL OBJECTS");
            st.execute("CREATE TABLE AUTHOR (ID BIGINT PRIMARY KEY, NAME VARCHAR(50) NOT NULL, BORN DATE, REV INT)");
            // EDITOR_ID has no constraint, so only an association entered by hand links it to
            // AUTHOR.
            st.execute("CREATE TABLE BOOK (ID BIGINT PRIMARY KEY, TITLE VARCHAR(100), EDITOR_ID BIGINT, AUTHOR_ID BIGINT,"
                + " CONSTRAINT FK_BOOK_AUTHOR FOREIGN KEY (AUTHOR_ID) REFERENCES AUTHOR(ID))");
            st.execute("CREATE TABLE TAG (ID INT PRIMARY KEY, LABEL VARCHAR(20))");
            // A composite primary key made only of two foreign keys is what the wizard treats as a
            // many-to-many join table without a class of its own.
            st.execute("CREATE TABLE BOOK_TAG (BOOK_ID BIGINT REFERENCES BOOK(ID), TAG_ID INT REFERENCES TAG(ID),"
                + " PRIMARY KEY (BOOK_ID, TAG_ID))");
            st.execute("CREATE SCHEMA ARCHIVE");
            st.execute("CREATE TABLE ARCHIVE.OLD_BOOK (ID BIGINT PRIMARY KEY)");
            st.execute("CREATE TABLE ARCHIVE.OLD_TAG (ID BIGINT PRIMARY KEY)");
        }
        // Registers the connection under the name stored in CONN_KEY. Clearing SCHEMA_KEY starts
        // each test on the default schema.
        ConnectionInfoMgr.addConnectionInfo(new ConnectionInfo("importschema", URL, "org.h2.Driver", "sa", ""));
        PreferenceManager prefs = WideEnv.getEnv().getPreferenceManager();
        prefs.setString(CONN_KEY, "importschema");
        prefs.setString(SCHEMA_KEY, null);
        WizardDialog.testDriver = mDriver;
    }

    @After
    public void close() {
        WizardDialog.testDriver = null;
        OkDialog.testAnswer = null;
        WideEnv.getEnv().getDialogManager().answerer = null;
    }

    /**
     * Waits for the selector page's next load of the table list (it runs on the event thread, from a
     * timer after a connection change or deferred after a schema change), then lets it end.
     */
    static void awaitLoad(JList tables, ListModel before) throws Exception {
        // Polls up to 500 times at 20 ms each (about 10 seconds) until the page installs a new
        // model object. Then it flushes events so the load's remaining work has run. On timeout it
        // returns silently and the following assertions fail instead.
        for (int i = 0; i < 500 && tables.getModel() == before; i++)
            Thread.sleep(20);
        flushEvents();
    }

    /** The selector page loads its connection once painted: paint it as a shown dialog would. */
    static TablesSelectorPage paintSelectorPage(WizardDialog d) throws Exception {
        TablesSelectorPage page = (TablesSelectorPage) d.getCurrentPage();
        JList tables = find(page, JList.class, 0);
        ListModel before = tables.getModel();
        // The page has no size outside a shown dialog, so it is sized and laid out before
        // painting. Painting is what starts its first load.
        page.setSize(520, 440);
        page.doLayout();
        page.paint(new BufferedImage(520, 440, BufferedImage.TYPE_INT_RGB).getGraphics());
        awaitLoad(tables, before);
        return page;
    }

    static void select(JComboBox combo, Object item, JList tables) throws Exception {
        // The model is captured before the change because awaitLoad detects the load only by the
        // model being replaced.
        ListModel before = tables.getModel();
        combo.setSelectedItem(item);
        awaitLoad(tables, before);
    }

    static List<?> listed(ListModel model) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++)
            items.add(model.getElementAt(i));
        return items;
    }

    static void has(String text, String part) {
        assertTrue(text, text.contains(part));
    }

    static void click(ActionLabel label) {
        // ActionLabel reacts to mouse listeners, not to doClick, so a synthetic single
        // MOUSE_CLICKED event is delivered to each listener directly.
        for (MouseListener l : label.getMouseListeners())
            l.mouseClicked(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    /** Steps of NewAssociationWizard: kind and tables, join columns (rows of grid 1, then grid 2), cardinality. */
    static Step newAssociation(boolean m2m, String t1, String t2, String join, String[][] cols, int cardinality, Step end) {
        return d -> {
            Container page = d.getCurrentPage();
            // Radio button 1 selects many-to-many; otherwise the default kind stays.
            if (m2m)
                find(page, JRadioButton.class, 1).doClick();
            find(page, JComboBox.class, 0).setSelectedItem(t1);
            find(page, JComboBox.class, 1).setSelectedItem(t2);
            find(page, JComboBox.class, 2).setSelectedItem(join);
            assertTrue(d.next());
            for (int grid = 0; grid < cols.length; grid++) {
                JTable table = find(d.getCurrentPage(), JTable.class, grid);
                table.setValueAt(cols[grid][0], 0, 0);
                table.setValueAt(cols[grid][1], 0, 1);
            }
            // Only the non-many-to-many kinds have a cardinality page after the join columns, so
            // next must fail exactly when m2m is set.
            assertEquals(!m2m, d.next());
            if (!m2m)
                find(d.getCurrentPage(), JRadioButton.class, cardinality).doClick();
            end.run(d);
        };
    }

    @Test
    public void importsTablesFromTheEditor() throws Exception {
        // Both types are written so the type chooser can offer them. The answerer returns
        // BaseEntity whenever it is among the offered names, and Auditable otherwise.
        Files.writeString(SampleProject.src(mWebApp, "sample/model/BaseEntity.java").toPath(),
            "package sample.model;\npublic abstract class BaseEntity {\n}\n");
        Files.writeString(SampleProject.src(mWebApp, "sample/model/Auditable.java").toPath(),
            "package sample.model;\npublic interface Auditable {\n}\n");
        WideEnv.getEnv().getDialogManager().answerer = (names, initial) ->
            names.contains("sample.model.BaseEntity") ? "sample.model.BaseEntity" : "sample.model.Auditable";
        mSteps.add(d -> {
            TablesSelectorPage page = paintSelectorPage(d);
            JList tables = find(page, JList.class, 0);
            assertEquals(Arrays.asList("AUTHOR", "BOOK", "BOOK_TAG", "TAG"), listed(tables.getModel()));
            // All four tables are selected, including BOOK_TAG, to show that the join table is
            // dropped on the next page.
            tables.setSelectedIndices(new int[] {0, 1, 2, 3});
            assertTrue(d.next());

            // The join table of the many-to-many association is no class of its own.
            TablesAndColumnsPage columnsPage = (TablesAndColumnsPage) d.getCurrentPage();
            ORMGenCustomizer customizer = ((ImportSchemaWizard) columnsPage.getWizard()).getCustomizer();
            assertEquals(Arrays.asList("AUTHOR", "BOOK", "TAG"), customizer.getGenTableNames());
            TableGenPanel tablePanel = find(columnsPage, TableGenPanel.class, 0);
            assertEquals("AUTHOR", tablePanel.getTable().getName());
            // Renames AUTHOR's class to Writer and picks a sequence generator whose pattern
            // ${table}_SEQ later becomes AUTHOR_SEQ. Field access makes the mapping's
            // default-access field.
            find(tablePanel, JTextField.class, 0).setText("Writer");
            find(tablePanel, JComboBox.class, 0).setSelectedItem("sequence");
            find(tablePanel, JTextField.class, 1).setText("${table}_SEQ");
            find(tablePanel, JComboBox.class, 1).setSelectedItem("field");
            find(tablePanel, JButton.class, 0).doClick();      // base class, from the type chooser
            // The list dialog's first button adds an entry through the type chooser, which answers
            // Auditable here. Returning true confirms the dialog.
            OkDialog.testAnswer = dialog -> {
                find(find(dialog.getContentPane(), EditableListPanel.class, 0), JButton.class, 0).doClick();
                return true;
            };
            find(tablePanel, JButton.class, 1).doClick();      // interfaces: one added in the list dialog
            find(tablePanel, JCheckBox.class, 0).doClick();    // implements equals

            ORMGenTable author = customizer.getTable("AUTHOR");
            SimpleTree tree = find(columnsPage, SimpleTree.class, 0);
            // Selecting a column in the tree loads it into the same ColumnGenPanel, so the
            // following clicks edit NAME.
            tree.setSelectedValue(author.getColumn("NAME"));
            ColumnGenPanel columnPanel = find(columnsPage, ColumnGenPanel.class, 0);
            find(columnPanel, JTextField.class, 0).setText("fullName");
            find(columnPanel, JCheckBox.class, 1).doClick();   // not updateable
            find(columnPanel, JCheckBox.class, 2).doClick();   // not insertable
            find(columnPanel, JRadioButton.class, 1).doClick(); // protected getter
            find(columnPanel, JRadioButton.class, 5).doClick(); // private setter
            find(columnPanel, JCheckBox.class, 3).doClick();   // used in equals
            find(columnPanel, JCheckBox.class, 4).doClick();   // not in toString
            tree.setSelectedValue(author.getColumn("BORN"));
            find(columnPanel, JCheckBox.class, 0).doClick();   // not generated
            tree.setSelectedValue(author.getColumn("REV"));
            find(columnPanel, JComboBox.class, 1).setSelectedItem("version");
            ((JTextField) find(columnPanel, JComboBox.class, 0).getEditor().getEditorComponent()).setText("long");
            assertTrue(d.next());

            // Custom associations: BOOK.EDITOR_ID to AUTHOR (entered one-to-many), and one deleted.
            Container assocPage = d.getCurrentPage();
            JTable assocTable = find(assocPage, JTable.class, 0);
            // The two starting rows are the associations found in the database: BOOK's foreign key
            // to AUTHOR and the BOOK_TAG many-to-many.
            assertEquals(2, assocTable.getRowCount());
            // This click opens a NewAssociationWizard, which takes the next queued step: AUTHOR to
            // BOOK on EDITOR_ID.
            click(find(assocPage, ActionLabel.class, 0));
            AssociationEditorPanel editor = find(assocPage, AssociationEditorPanel.class, 0);
            // Names the two sides of the new association, giving Book an editor property and
            // Writer an editedBooks set.
            find(editor, JTextField.class, 0).setText("editor");
            find(editor, JTextField.class, 2).setText("editedBooks");
            // The options dialog opened by the editor's second button gets its second checkbox
            // ticked and is confirmed.
            OkDialog.testAnswer = dialog -> {
                find(dialog.getContentPane(), JCheckBox.class, 1).setSelected(true);
                return true;
            };
            find(editor, JButton.class, 1).doClick();
            // The second click adds the TAG to BOOK association from the third queued step, giving
            // four rows. The second label then deletes one, leaving three, and the Book mapping is
            // later checked to have no Tag link on column ID.
            click(find(assocPage, ActionLabel.class, 0));
            assertEquals(4, assocTable.getRowCount());
            click(find(assocPage, ActionLabel.class, 1));
            assertEquals(3, assocTable.getRowCount());
            assertTrue(d.finish());
        });
        // Queued after the main step but run before it ends, because the association wizards open
        // from inside the assoc page.
        mSteps.add(newAssociation(false, "AUTHOR", "BOOK", null, new String[][] {{"ID", "EDITOR_ID"}}, 1, d -> assertTrue(d.finish())));
        mSteps.add(newAssociation(false, "TAG", "BOOK", null, new String[][] {{"ID", "ID"}}, 0, d -> assertTrue(d.finish())));

        // The editor is created from the plugin's provider and starts with the sample project's
        // three entities.
        ORMEditor editor = ((ORMPlugin) mWebApp.getPlugin(ORMPlugin.PLUGIN_TYPE)).getORMProvider().createORMEditor();
        assertEquals(3, editor.getEntities().size());
        runEditorAction(editor, "ormEditor.importSchema", mDriver);
        // An empty queue proves that each expected dialog appeared and consumed its step.
        assertTrue(mSteps.isEmpty());

        String writer = text(mWebApp, "sample/model/Writer.java");
        has(writer, "public class Writer extends sample.model.BaseEntity implements sample.model.Auditable {");
        has(writer, "    protected String getFullName() {");
        has(writer, "    private void setFullName(String fullName) {");
        has(writer, "private Set<Book> editedBooks = new HashSet<>();");
        // equals compares id and fullName, the column marked as used in equals. toString omits
        // fullName.
        has(writer, "java.util.Objects.equals(id, that.id)\n            && java.util.Objects.equals(fullName, that.fullName)");
        has(writer, "return \"Writer[id=\" + id + \", rev=\" + rev + \"]\";");
        // BORN was marked as not generated, so no field or accessor mentions it.
        assertFalse(writer, writer.contains("born"));
        has(writer, "    private long rev;");
        String writerDoc = text(mWebApp, "sample/model/Writer.hbm.xml");
        has(writerDoc, "<hibernate-mapping package=\"sample.model\" default-access=\"field\">");
        has(writerDoc, "<generator class=\"sequence\">\n"
            + "                <param name=\"sequence\">AUTHOR_SEQ</param>");
        has(writerDoc, "<property name=\"fullName\" column=\"NAME\" update=\"false\" insert=\"false\"/>\n"
            + "        <version name=\"rev\" column=\"REV\"/>");
        has(writerDoc, "<set name=\"editedBooks\" inverse=\"true\" cascade=\"save-update\">\n"
            + "            <key column=\"EDITOR_ID\"/>\n            <one-to-many class=\"Book\"/>");
        String bookDoc = text(mWebApp, "sample/model/Book.hbm.xml");
        has(bookDoc, "<many-to-one name=\"writer\" class=\"Writer\" column=\"AUTHOR_ID\"/>");
        has(bookDoc, "<many-to-one name=\"editor\" class=\"Writer\" column=\"EDITOR_ID\"/>");
        has(bookDoc, "<set name=\"tags\" table=\"BOOK_TAG\">\n            <key column=\"BOOK_ID\"/>\n"
            + "            <many-to-many class=\"Tag\" column=\"TAG_ID\"/>");
        // The deleted TAG to BOOK association left nothing in Book's mapping.
        assertFalse(bookDoc, bookDoc.contains("Tag\" column=\"ID\""));
        has(text(mWebApp, "sample/model/Tag.java"), "private Set<Book> books = new HashSet<>();");
        // The join table gets no class of its own.
        assertFalse(SampleProject.src(mWebApp, "sample/model/BookTag.java").exists());
        String config = text(mWebApp, "hibernate.cfg.xml");
        for (String name : new String[] {"Writer", "Book", "Tag"})
            has(config, "<mapping resource=\"sample/model/" + name + ".hbm.xml\"/>");
        // The editor reads the config change on the event thread, so events are flushed before it
        // is queried.
        flushEvents(); // the editor takes the config change on the event thread
        List<String> entities = new ArrayList<>();
        for (Object e : editor.getEntities())
            entities.add(((Entity) e).getClassName());
        assertTrue(entities.toString(), entities.containsAll(Arrays.asList("sample.model.Writer", "sample.model.Book", "sample.model.Tag")));
    }

    @Test
    public void selectorPageKeepsConnectionSchemaTablesAndErrors() throws Exception {
        PreferenceManager prefs = WideEnv.getEnv().getPreferenceManager();
        mSteps.add(d -> {
            TablesSelectorPage page = paintSelectorPage(d);
            JComboBox conn = find(page, JComboBox.class, 0), schema = find(page, JComboBox.class, 1);
            JList tables = find(page, JList.class, 0);
            // The config file names another database: a warning, gone for the config's own connection.
            assertEquals("importschema", conn.getSelectedItem());
            assertEquals(2, page.getMessageLevel());
            has(page.getMessage(), "hibernate.cfg.xml");
            select(conn, "sample", tables);
            assertNull(page.getMessage());
            // A new connection is loaded at once; its error stays on the page.
            DatabaseConnectionWizardDialog.answerNext(new ConnectionInfo("broken", "jdbc:h2:mem:broken", "no.such.Driver", "sa", ""));
            ListModel before = tables.getModel();
            find(page, JButton.class, 0).doClick();
            awaitLoad(tables, before);
            assertEquals("broken", conn.getSelectedItem());
            assertEquals(3, page.getMessageLevel());
            assertTrue(page.getMessage(), page.getMessage().startsWith("Could not connect"));
            // After the failed load the table list is empty and next is refused.
            assertEquals(0, tables.getModel().getSize());
            assertFalse(d.next());
            select(conn, "importschema", tables);
            // The schema combo lists a default entry before the database's own schemas.
            assertEquals(Arrays.asList("(default schema)", "ARCHIVE", "INFORMATION_SCHEMA", "PUBLIC"), listed(schema.getModel()));
            select(schema, "ARCHIVE", tables);
            assertEquals(Arrays.asList("OLD_BOOK", "OLD_TAG"), listed(tables.getModel()));
            tables.setSelectedIndex(0);
            // Finishing with OLD_BOOK writes a mapping that carries schema ARCHIVE and stores
            // ARCHIVE under SCHEMA_KEY.
            assertTrue(d.finish());
        });
        assertTrue(WizardDialog.interact(new HibImportSchemaWizard(mWebApp)));
        has(text(mWebApp, "sample/model/OldBook.hbm.xml"), "<class name=\"OldBook\" table=\"OLD_BOOK\" schema=\"ARCHIVE\">");
        assertEquals("ARCHIVE", prefs.getString(SCHEMA_KEY));

        // The next run starts on the project's connection, schema and tables; the tables only once.
        prefs.setString(CONN_KEY, "sample");
        mSteps.add(d -> {
            TablesSelectorPage page = paintSelectorPage(d);
            JComboBox conn = find(page, JComboBox.class, 0), schema = find(page, JComboBox.class, 1);
            JList tables = find(page, JList.class, 0);
            assertEquals("importschema", conn.getSelectedItem());
            assertEquals("ARCHIVE", schema.getSelectedItem());
            assertEquals(Arrays.asList("OLD_BOOK"), page.getTableNames());
            // A reload keeps the customizer's selection.
            select(schema, "ARCHIVE", tables);
            assertEquals(Arrays.asList("OLD_BOOK"), page.getTableNames());
            // Choosing the default schema clears the preference and the database's schema, and
            // brings back the public tables.
            select(schema, "(default schema)", tables);
            assertNull(prefs.getString(SCHEMA_KEY));
            assertNull(((ImportSchemaWizard) page.getWizard()).getDatabase().getSchema());
            assertEquals(Arrays.asList("AUTHOR", "BOOK", "BOOK_TAG", "TAG"), listed(tables.getModel()));
            // Cancelling makes interact return false.
            d.cancel();
        });
        assertFalse(WizardDialog.interact(new HibImportSchemaWizard(mWebApp)));
    }

    /**
     * Builds "referrer cardinality referenced". A join table adds " via" with the table and the
     * counts of referrer and referenced join columns, and an association with generation off ends
     * in " (off)". For example, "BOOK many-to-many TAG via BOOK_TAG 1/1".
     */
    static String describe(Association a) throws Exception {
        return a.getReferrerTableName() + " " + a.getCardinality() + " " + a.getReferencedTableName()
            + (a.getJoinTableName() == null ? "" : " via " + a.getJoinTableName() + " "
                + a.getReferrerJoinColumns().size() + "/" + a.getReferencedJoinColumns().size())
            + (a.isGenerated() ? "" : " (off)");
    }

    @Test
    public void newAssociationsAreTurnedCheckedAndSorted() throws Exception {
        List<String> rows = new ArrayList<>();
        mSteps.add(d -> {
            paintSelectorPage(d);
            assertTrue(d.next());
            assertTrue(d.next());
            Container page = d.getCurrentPage();
            JTable table = find(page, JTable.class, 0);
            // Selecting row 0 loads BOOK's foreign key into the editor panel, whose first checkbox
            // then turns its generation off.
            table.changeSelection(0, 0, false, false);
            assertEquals("BOOK many-to-one AUTHOR", describe((Association) table.getValueAt(0, 0)));
            find(find(page, AssociationEditorPanel.class, 0), JCheckBox.class, 0).doClick();
            // Each click opens a NewAssociationWizard that takes the next of the three queued
            // steps, in order.
            for (int i = 0; i < 3; i++)
                click(find(page, ActionLabel.class, 0));
            for (int i = 0; i < table.getRowCount(); i++)
                rows.add(describe((Association) table.getValueAt(i, 0)));
            d.cancel();
        });
        // Entered the other way round, the join table's many-to-many is the foreign keys' one.
        mSteps.add(newAssociation(true, "TAG", "BOOK", "BOOK_TAG", new String[][] {{"ID", "TAG_ID"}, {"ID", "BOOK_ID"}}, 0, d -> {
            // The association wizard must refuse to finish because the association it built equals
            // the existing join table association; cancelling then leaves the list unchanged.
            assertEquals("TAG many-to-many BOOK via BOOK_TAG 1/1", describe(((NewAssociationWizard) d.getCurrentPage().getWizard()).getAssociation()));
            assertFalse(d.finish());
            d.cancel();
        }));
        // One-to-many is stored as many-to-one from the other table: the foreign key's association again.
        mSteps.add(newAssociation(false, "AUTHOR", "BOOK", null, new String[][] {{"ID", "AUTHOR_ID"}}, 1, d -> {
            assertEquals("BOOK many-to-one AUTHOR", describe(((NewAssociationWizard) d.getCurrentPage().getWizard()).getAssociation()));
            assertFalse(d.finish());
            d.cancel();
        }));
        // Radio button 2 gives one-to-one between TAG and AUTHOR, which is new, so finish succeeds
        // and adds a third row.
        mSteps.add(newAssociation(false, "TAG", "AUTHOR", null, new String[][] {{"ID", "ID"}}, 2, d -> assertTrue(d.finish())));
        // The import wizard itself is cancelled, so interact returns false; only the rows
        // collected before cancelling are checked.
        assertFalse(WizardDialog.interact(new HibImportSchemaWizard(mWebApp)));
        // Generated ones first, then by referrer table.
        assertEquals(Arrays.asList("BOOK many-to-many TAG via BOOK_TAG 1/1", "TAG one-to-one AUTHOR", "BOOK many-to-one AUTHOR (off)"), rows);
    }
}
