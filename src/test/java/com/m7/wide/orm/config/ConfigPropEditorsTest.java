/*
 * Checks the attribute and tag editors made for the property elements of the sample's
 * hibernate.cfg.xml. The name editor's assist list and custom chooser come from the provider's
 * properties info. The value editor offers an enumeration that depends on the element's current
 * name. The tag editor's dialog rebuilds its value field when the name is changed. mDoc is loaded
 * afresh before each test from a new temporary project, and the OkDialog hook is cleared after
 * each.
 */
package com.m7.wide.orm.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.m7.wide.jstudio.util.OkDialog;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.assist.ContentAssistantProposal;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.orm.WizardTestUtil;
import com.m7.wide.tagedit.AttrEditor;
import com.m7.wide.tagedit.TagEditor;
import com.m7.wide.tagedit.TagEditorFactory;
import com.m7.wide.webapp.WebApp;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 16: the editors of the config's property tags, as the provider's tag definitions name them. */
public class ConfigPropEditorsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Document mDoc;

    @Before
    public void open() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        mDoc = SampleProject.doc(webApp, "hibernate.cfg.xml");
    }

    @After
    public void reset() {
        OkDialog.testAnswer = null;
    }

    /**
     * Scans every property element under the content root and returns the first whose name
     * matches. It returns null when none does, so a misspelt name shows up as a
     * NullPointerException in the test.
     */
    private ConfigPropElem prop(String name) {
        for (ConfigPropElem p : ElementIteratorUtil.getTags(ConfigPropElem.class, mDoc.getContentRootTag()))
            if (name.equals(p.getName()))
                return p;
        return null;
    }

    /** The field next to the label of an attribute in a tag editor's panel. */
    private static JComponent field(Container c, String attr) {
        // Returns the component right after the matching label, so it relies on each label being
        // directly followed by its field in the same container.
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof JLabel && attr.equals(((JLabel) cs[i]).getText()))
                return (JComponent) cs[i + 1];
            // When the label is not at this level, the search descends into nested containers, and
            // the first match in component order wins.
            JComponent f = cs[i] instanceof Container ? field((Container) cs[i], attr) : null;
            if (f != null)
                return f;
        }
        return null;
    }

    @Test
    public void nameIsChosenFromThePropertiesInfoAndValueOffersItsEnumeration() {
        ConfigPropElem prop = prop("hibernate.show_sql");
        AttrEditor name = TagEditorFactory.createAttrEditor(prop, "name");
        assertTrue(name instanceof ConfigPropNameAttrEditor);
        List<String> assist = new ArrayList<>();
        // Each proposal becomes "insert text: description", so a single string check covers both
        // parts.
        for (Object o : name.getCodeAssistEnum())
            assist.add(((ContentAssistantProposal) o).getInsertText() + ": " + ((ContentAssistantProposal) o).getDescription());
        assertEquals(7, assist.size());
        assertTrue(assist.contains("hibernate.dialect: SQL dialect of the database"));

        List<Object> shown = new ArrayList<>();
        // After the custom edit, shown holds eight entries. The first is the property's current
        // name, so the chooser starts from the present value.
        WizardTestUtil.choose("hibernate.dialect", shown);
        assertEquals("hibernate.dialect", name.customEdit().getString());
        assertEquals("hibernate.show_sql", shown.get(0));
        assertEquals(8, shown.size());

        AttrEditor value = TagEditorFactory.createAttrEditor(prop, "value");
        assertTrue(value instanceof ConfigPropValueAttrEditor);
        assertEquals("false", value.getValue().getString());
        assertEquals(List.of("true", "false"), value.getEnumeration());
        // Renaming the same element to a name the info lacks leaves the existing value editor with
        // no enumeration. So the enumeration is looked up from the name on each call rather than
        // fixed when the editor is made.
        prop.setName("hibernate.unknown");
        assertNull(value.getEnumeration());
    }

    @Test
    public void tagEditorRebuildsItsPanelsWhenTheNameChanges() {
        ConfigPropElem prop = prop("hibernate.connection.username");
        TagEditor editor = TagEditorFactory.createTagEditor(prop);
        assertTrue(editor instanceof ConfigPropTagEditor);
        List<Object> choices = new ArrayList<>();
        // The answer first checks that the value combo is empty for the username property. It then
        // types a new name and fires the field's action. The value combo is fetched again
        // afterwards because the panels are rebuilt.
        OkDialog.testAnswer = dlg -> {
            assertEquals(0, ((JComboBox) field(dlg.getContentPane(), "value")).getItemCount());
            JTextField name = (JTextField) field(dlg.getContentPane(), "name");
            name.setText("hibernate.show_sql");
            name.postActionEvent();
            JComboBox value = (JComboBox) field(dlg.getContentPane(), "value");
            for (int i = 0; i < value.getItemCount(); i++)
                choices.add(value.getItemAt(i));
            value.setSelectedItem("true");
            return true;
        };
        // getInsertFragment opens the dialog. Returning true from the answer accepts it, and both
        // the new name and the chosen value end up in the document and on the element.
        editor.getInsertFragment();
        assertEquals(List.of("true", "false"), choices);
        assertTrue(mDoc.getText().contains("<property name=\"hibernate.show_sql\">true</property>"));
        assertEquals("true", prop.getValue());
    }
}
