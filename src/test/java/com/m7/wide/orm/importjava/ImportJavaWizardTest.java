/*
 * Tests the import Java wizard, which turns an existing class of the sample project into a
 * Hibernate mapping file and adds it to hibernate.cfg.xml. Dialogs are driven through
 * WizardDialog.testDriver or the editor's action. The class is picked by clicking the class page's
 * first button while the dialog manager's answerer returns a fixed name in place of a chooser. The
 * tests cover the generated XML, the class page's messages, when the entity tag is rebuilt,
 * default column matching and a failed write. Three static hooks are set by the tests (answerer,
 * MessageDialog.testAnswer and testDriver), and all three are reset after each test.
 */
package com.m7.wide.orm.importjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.m7.swing.wizard.WizardDialog;
import com.m7.swing.wizard.WizardPage;
import com.m7.wide.WideEnv;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.orm.WizardTestUtil;
import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.MappingDoc;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.provider.HibImportJavaMapper;
import standin.provider.HibImportJavaWizard;

/** Job 12: the import Java wizard, run from the ORM editor's action. */
public class ImportJavaWizardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void unhook() {
        // Each hook is static, so a leftover answer would silently answer the next test's dialogs.
        WideEnv.getEnv().getDialogManager().answerer = null;
        MessageDialog.testAnswer = null;
        WizardDialog.testDriver = null;
    }

    /** Picks the class through the class page's Browse button (the host's type chooser). */
    private static void chooseClass(WizardDialog d, String className) {
        // The answerer ignores the offered names and the initial value and returns the given
        // class. get(0) relies on Browse being the first button on the page.
        WideEnv.getEnv().getDialogManager().answerer = (names, initial) -> className;
        WizardTestUtil.find(d.getCurrentPage(), JButton.class).get(0).doClick();
    }

    private static ImportJavaWizard wizard(WizardDialog d) {
        // Reaching the wizard through the current page works from any page of the dialog.
        return (ImportJavaWizard) d.getCurrentPage().getWizard();
    }

    @Test
    public void importsAClassFromTheEditor() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        ORMEditor editor = SampleProject.openEditor(webApp);
        List<String> offered = new ArrayList<>();
        WizardTestUtil.runEditorAction(editor, "ormEditor.importJava", d -> {
            // The offered names are kept so the test can check that the chooser listed Product
            // before it was returned.
            WideEnv.getEnv().getDialogManager().answerer = (names, initial) -> {
                offered.addAll(names);
                return "sample.model.Product";
            };
            WizardTestUtil.find(d.getCurrentPage(), JButton.class).get(0).doClick();
            // After the class page, the wizard proposes table PRODUCT and id property productId.
            // Two next calls and a finish mean the wizard has three pages here.
            assertTrue(d.next());
            assertEquals("PRODUCT", wizard(d).getTableName());
            assertEquals("productId", wizard(d).getPkPropName());
            assertTrue(d.next());
            assertTrue(d.finish());
        });
        assertTrue(offered.contains("sample.model.Product"));
        String hbm = SampleProject.text(webApp, "sample/model/Product.hbm.xml");
        assertTrue(hbm, hbm.contains("<hibernate-mapping package=\"sample.model\">"));
        assertTrue(hbm, hbm.contains("<class name=\"Product\" table=\"PRODUCT\">"));
        assertTrue(hbm, hbm.contains("<id name=\"productId\" column=\"PRODUCT_ID\">"));
        assertTrue(hbm, hbm.contains("<property name=\"unitPrice\" column=\"UNIT_PRICE\"/>"));
        assertTrue(hbm, hbm.contains("<property name=\"picture\" column=\"PICTURE\"/>"));
        assertTrue(hbm, hbm.contains("<many-to-one name=\"supplier\" class=\"Customer\" column=\"SUPPLIER_ID\"/>"));
        String cfg = SampleProject.text(webApp, "hibernate.cfg.xml");
        assertTrue(cfg, cfg.contains("<mapping resource=\"sample/model/Product.hbm.xml\"/>"));
        // Without flushing events, getEntity could run before the editor has read the new config
        // entry.
        WizardTestUtil.flushEvents(); // the editor takes the config change on the event thread
        assertNotNull(editor.getEntity("sample.model.Product"));
    }

    @Test
    public void classPageRules() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        // Timing the whole run shows the wizard does not stall waiting for a config change that
        // never comes.
        long start = System.currentTimeMillis();
        WizardTestUtil.runEditorAction(SampleProject.openEditor(webApp), "ormEditor.importJava", d -> {
            // An unknown class leaves the page incomplete at message level 3, with the class name
            // in the message.
            chooseClass(d, "sample.model.Missing");
            WizardPage page = d.getCurrentPage();
            assertFalse(page.isPageComplete());
            assertEquals(3, page.getMessageLevel());
            assertTrue(page.getMessage(), page.getMessage().contains("sample.model.Missing"));
            // A class that already has a mapping file is allowed, but the message at level 2 names
            // the file that will be replaced.
            chooseClass(d, "sample.model.Customer");
            assertTrue(page.isPageComplete());
            assertEquals(2, page.getMessageLevel());
            assertTrue(page.getMessage(), page.getMessage().contains("sample/model/Customer.hbm.xml"));
            assertTrue(d.next());
            assertTrue(d.next());
            assertTrue(d.finish());
        });
        // The existing file is replaced; the config, listing it already, is not waited for.
        assertTrue(System.currentTimeMillis() - start < 20000);
        String hbm = SampleProject.text(webApp, "sample/model/Customer.hbm.xml");
        assertTrue(hbm, hbm.contains("<set name=\"orders\">\n            <key column=\"CUSTOMER_ID\"/>\n"
                + "            <one-to-many class=\"Order\"/>"));
        String cfg = SampleProject.text(webApp, "hibernate.cfg.xml");
        // indexOf equal to lastIndexOf means Customer.hbm.xml is listed only once, so re-importing
        // does not add a second entry.
        assertEquals(cfg.indexOf("Customer.hbm.xml"), cfg.lastIndexOf("Customer.hbm.xml"));
        // A provider writing no mapping file warns of an entity already mapped.
        WizardDialog.testDriver = d -> {
            chooseClass(d, "sample.model.Order");
            assertTrue(d.getCurrentPage().isPageComplete());
            assertEquals(2, d.getCurrentPage().getMessageLevel());
            assertTrue(d.getCurrentPage().getMessage().contains("sample.model.Order"));
        };
        // The anonymous subclass reports that no mapping file is generated, so the class page
        // warns about an entity already mapped instead of about a file.
        WizardDialog.interact(new HibImportJavaWizard(webApp) {
            public boolean generatesMappingFile() {
                return false;
            }
        });
    }

    @Test
    public void entityTagRebuiltWhenClassOrAccessChanges() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        WizardDialog.testDriver = d -> {
            chooseClass(d, "sample.model.Product");
            WizardPage classPage = d.getCurrentPage();
            ImportJavaWizard wizard = wizard(d);
            assertTrue(d.next());
            // The entity tag exists once the class page is left, and by default it uses property
            // access.
            EntityElem tag = wizard.getEntityTag();
            assertEquals("sample.model.Product", tag.getBeanClassName());
            assertTrue(tag.isPropertyAccess());
            assertTrue(d.back());
            // Going back and returning keeps the same tag instance, so edits on later pages
            // survive as long as the class and access stay the same.
            assertSame(tag, wizard.getEntityTag());
            // Switching access to field must build a new tag with field access.
            WizardTestUtil.find(classPage, JComboBox.class).get(0).setSelectedItem("field");
            EntityElem fieldTag = wizard.getEntityTag();
            assertNotSame(tag, fieldTag);
            assertFalse(fieldTag.isPropertyAccess());
            // Picking another class also replaces the tag, this time with the new bean class.
            chooseClass(d, "sample.model.Order");
            assertEquals("sample.model.Order", wizard.getEntityTag().getBeanClassName());
            assertNotSame(fieldTag, wizard.getEntityTag());
        };
        WizardDialog.interact(new HibImportJavaWizard(webApp));
    }

    @Test
    public void defaultColumnMatchedIgnoringCase() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        MappingDoc doc = (MappingDoc) SampleProject.doc(webApp, "sample/model/Order.hbm.xml");
        // The mapper is built straight from Order's mapped entity, outside any wizard, with null
        // as its second argument.
        ImportJavaMapper mapper = new HibImportJavaMapper(doc.getEntity("sample.model.Order"), null);
        // "ORDERNUMBER" resolves to column ORDER_NUMBER, while "number", matching no full column
        // name, gives null.
        assertEquals("ORDER_NUMBER", mapper.computeDefaultCol("ORDERNUMBER").getName());
        assertNull(mapper.computeDefaultCol("number"));
    }

    @Test
    public void failingGenerateKeepsTheWizardOpen() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        File blocker = SampleProject.src(webApp, "sample/model/Product.hbm.xml");
        // A directory in place of Product.hbm.xml makes the mapping write fail.
        assertTrue(new File(blocker, "in-the-way").mkdirs());
        List<Object> errors = new ArrayList<>();
        // Recording each message and returning 1 lets the error dialog close at once instead of
        // blocking the test.
        MessageDialog.testAnswer = message -> {
            errors.add(message);
            return 1;
        };
        WizardDialog.testDriver = d -> {
            chooseClass(d, "sample.model.Product");
            assertTrue(d.next());
            assertTrue(d.next());
            WizardPage propsPage = d.getCurrentPage();
            // The failed finish must keep the last page open and leave interact returning false.
            assertFalse(d.finish());
            assertSame(propsPage, d.getCurrentPage());
        };
        assertFalse(WizardDialog.interact(new HibImportJavaWizard(webApp)));
        // Exactly one error is shown and it names the file. The config must not list Product,
        // because it is updated only after a successful write.
        assertEquals(1, errors.size());
        assertTrue(String.valueOf(errors.get(0)), String.valueOf(errors.get(0)).contains("Product.hbm.xml"));
        String cfg = SampleProject.text(webApp, "hibernate.cfg.xml");
        assertFalse(cfg.contains("Product"));
    }
}
