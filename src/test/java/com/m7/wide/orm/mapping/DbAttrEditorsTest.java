/*
 * Checks that the property-sheet editors of a mapping's table, schema and column attributes offer
 * names read from the sample's database, and that they open the chosen item in DbXaminer. It also
 * checks that failed lookups are reported through MessageDialog unless a helper is set silent, and
 * which schema a tag falls back to. Every message dialog is routed into mErrors, so the tests
 * assert on messages instead of on windows.
 */
package com.m7.wide.orm.mapping;

import static com.m7.wide.orm.WizardTestUtil.choose;
import static com.m7.wide.orm.WizardTestUtil.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.eclipse.database.xaminer.DbXaminer;
import com.m7.wide.eclipse.jstudio.tags.PropertySheetViewContainer;
import com.m7.wide.jstudio.util.OkDialog;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.orm.ORMConfigurator;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.orm.config.ConfigConnectionInfo;
import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.tagedit.AttrEditor;
import com.m7.wide.tagedit.TagEditorFactory;
import com.m7.wide.webapp.WebApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 17: table, schema and column attributes of the sample's mapping tags, read from its H2 database. */
public class DbAttrEditorsTest {
    /**
     * JUnit gives each test a new folder and deletes it afterwards, so edits made by one test
     * never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebApp mWebApp;
    private ORMConfigurator mConf;
    private MappingDoc mDoc;
    private EntityElem mEntity;
    private TagElem mNumber;
    private final List<Object> mErrors = new ArrayList<>();

    @Before
    public void open() throws Exception {
        mWebApp = SampleProject.open(tmp);
        mConf = ORMPlugin.getORMConfigurator(mWebApp);
        mDoc = (MappingDoc) SampleProject.doc(mWebApp, "sample/model/Order.hbm.xml");
        mEntity = (EntityElem) mDoc.getEntities().get(0);
        mNumber = (TagElem) mEntity.getBeanProperties().get(1);
        // The message is recorded and the fixed value 100 is returned, so no test waits on a
        // window.
        MessageDialog.testAnswer = message -> {
            mErrors.add(message);
            return 100;
        };
    }

    @After
    public void reset() {
        // The hooks are static, so without this reset a later test would still have its dialogs
        // answered by this instance's lambdas.
        MessageDialog.testAnswer = null;
        OkDialog.testAnswer = null;
    }

    private AttrEditor editor(TagElem tag, String attr) {
        return TagEditorFactory.createAttrEditor(tag, attr);
    }

    /**
     * Returns the text of the item DbXaminer opened last; throws IndexOutOfBoundsException when
     * nothing has been opened.
     */
    private Object lastOpened() {
        List opened = DbXaminer.getOpenedItems();
        return opened.get(opened.size() - 1).toString();
    }

    /**
     * Replaces the configured connection with one for url over the H2 driver, as user sa, with the
     * given default schema; a null url leaves no connection configured.
     */
    private void connect(String url, String schema) {
        mConf.setConnectionInfo(new ConfigConnectionInfo(url, "org.h2.Driver", "sa", null, schema));
    }

    @Test
    public void ormEditorSheetChoosesFromTheDatabaseAndNavigates() throws Exception {
        ORMEditor editor = SampleProject.openEditor(mWebApp);
        PropertySheetViewContainer sheet = SampleProject.sheet(editor);
        editor.selectEntity(editor.getEntity("sample.model.Order"));
        List<Object> shown = new ArrayList<>();
        // The test relies on choose to make the next choice dialog pick CUSTOMER and to collect
        // the values it offered into shown.
        choose("CUSTOMER", shown);
        sheet.customEdit(row(sheet.getModel(), "table"));
        assertEquals("CUSTOMER", sheet.getModel().getValueAt(row(sheet.getModel(), "table"), 1));
        assertTrue(editor.isDirty());
        // ORDERS, the entity's table before this edit, is expected at the head of the offered
        // tables.
        assertEquals("ORDERS", shown.get(0));
        assertTrue(shown.containsAll(List.of("CUSTOMER", "ORDERS")));
        sheet.navigate(row(sheet.getModel(), "table"));
        // The opened item's text joins the database name from the in-memory URL, sample, with the
        // chosen table.
        assertEquals("sample/CUSTOMER", lastOpened());

        shown.clear();
        choose("PUBLIC", shown);
        sheet.customEdit(row(sheet.getModel(), "schema"));
        assertTrue(shown.containsAll(List.of("INFORMATION_SCHEMA", "PUBLIC")));
        sheet.navigate(row(sheet.getModel(), "schema"));
        assertEquals("sample/PUBLIC", lastOpened());

        // the columns are those of the table the entity now names
        editor.setSelectedNode(SampleProject.node(editor, "Order.number"));
        shown.clear();
        choose("NAME", shown);
        sheet.customEdit(row(sheet.getModel(), "column"));
        // A null entry comes before the CUSTOMER columns ID and NAME, which is why the expectation
        // uses Arrays.asList: List.of throws on null elements.
        assertEquals(Arrays.asList(null, "ID", "NAME"), shown);
        sheet.navigate(row(sheet.getModel(), "column"));
        assertEquals("sample/PUBLIC/CUSTOMER/NAME", lastOpened());
        assertEquals(List.of(), mErrors);
    }

    @Test
    public void missingTablesConnectionsAndSqlErrorsAreShownUnlessSilent() {
        // A table the database lacks gives an empty column list and one message naming the
        // configured URL; DB_CLOSE_DELAY=-1 keeps H2's in-memory database alive after its last
        // connection closes.
        mEntity.setTableName("NO_SUCH");
        assertEquals(List.of(), editor(mNumber, "column").getCodeAssistEnum());
        assertEquals(List.of("The database jdbc:h2:mem:sample;DB_CLOSE_DELAY=-1 does not have a 'NO_SUCH' table"), mErrors);
        // A silent helper for the same entity returns null for the missing table and adds no
        // message, so the count stays at one.
        DbAttrEditorHelper silent = new DbAttrEditorHelper(mEntity);
        silent.setSilent(true);
        assertNull(silent.getTable());
        assertEquals(1, mErrors.size());

        // an SQL error: the sample database refuses a wrong user
        ConnectionInfoMgr.addConnectionInfo(new ConnectionInfo("wrong-user", "jdbc:h2:mem:sample", "org.h2.Driver", "nobody", "x"));
        // Connections are found by URL, as the message expected for jdbc:h2:mem:unknown shows, so
        // this URL picks the wrong-user connection just registered and H2 refuses the login.
        connect("jdbc:h2:mem:sample", null);
        mErrors.clear();
        assertEquals(List.of(), editor(mEntity, "table").getCodeAssistEnum());
        assertEquals(1, mErrors.size());
        assertTrue(mErrors.get(0).toString().contains("Wrong user name or password"));

        mErrors.clear();
        // An unknown URL makes customEdit return null, then having no URL at all makes navigation
        // report that nothing is configured; the two messages are expected in that order.
        connect("jdbc:h2:mem:unknown", null);
        assertNull(editor(mEntity, "table").customEdit());
        connect(null, null);
        editor(mNumber, "column").navigateAttr();
        assertEquals(List.of("No database connection uses the URL jdbc:h2:mem:unknown configured in hibernate.cfg.xml.",
                "No database connection is configured in hibernate.cfg.xml."), mErrors);
        mErrors.clear();
        // Silent lookups with no connection give an empty column list and a null database without
        // any message.
        assertEquals(List.of(), silent.getColumnNames());
        assertNull(silent.getDatabase());
        assertEquals(List.of(), mErrors);
    }

    /**
     * A tag's schema is expected to come from the entity's own schema, else from the document
     * root's, else from the connection's; a property tag resolves through its entity.
     */
    @Test
    public void schemaComesFromTagEnclosingTableDocumentThenConnection() {
        connect("jdbc:h2:mem:sample;DB_CLOSE_DELAY=-1", "CONN_S");
        TagElem root = mDoc.getContentRootTag();
        root.setAttributeValue("schema", new AttributeValue("DOC_S"));
        mEntity.setSchema("CLASS_S");
        assertEquals("CLASS_S", new DbAttrEditorHelper(mEntity).getSchema());
        assertEquals("CLASS_S", new DbAttrEditorHelper(mNumber).getSchema());
        // The schema editor's default skips the tag's own value: DOC_S for the entity, CONN_S for
        // the root.
        assertEquals("DOC_S", editor(mEntity, "schema").getDefaultValue());
        assertEquals("CONN_S", editor(root, "schema").getDefaultValue());
        mEntity.setSchema(null);
        assertEquals("DOC_S", new DbAttrEditorHelper(mNumber).getSchema());
        root.setAttributeValue("schema", null);
        assertEquals("CONN_S", new DbAttrEditorHelper(mNumber).getSchema());
        assertEquals("CONN_S", editor(mEntity, "schema").getDefaultValue());
    }
}
