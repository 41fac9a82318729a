/*
 * Runs an EntitiesSelectorPage in a one-page wizard under the host's dialog and drives its entity
 * list from inside the dialog. The multi-select page must stay incomplete and refuse to finish
 * until entities are chosen, and then it must report their full class names. The single-select
 * page must keep only one choice, and it must report null once the selection is cleared.
 */
package com.m7.wide.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.m7.swing.wizard.Wizard;
import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.webapp.WebApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 14: the entities selector page in a wizard of the host's dialog. */
public class EntitiesSelectorPageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void unhook() {
        WizardDialog.testDriver = null;
    }

    private static boolean run(EntitiesSelectorPage page, Consumer<JList> driver) {
        WizardDialog.testDriver = d -> driver.accept(WizardTestUtil.find(page, JList.class).get(0));
        return WizardDialog.interact(new Wizard() {
            public void addPages() {
                addPage(page);
            }

            public boolean performFinish() {
                return true;
            }
        });
    }

    /**
     * Finds a row by its displayed label; a missing label fails the test with an AssertionError
     * instead of returning -1.
     */
    private static int indexOf(JList list, String label) {
        for (int i = 0; i < list.getModel().getSize(); i++)
            if (label.equals(list.getModel().getElementAt(i).toString()))
                return i;
        throw new AssertionError(label + " not listed");
    }

    @Test
    public void selectsTwoEntities() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        EntitiesSelectorPage page = new EntitiesSelectorPage(webApp, true, "Entities to export");
        assertTrue(run(page, list -> {
            assertFalse(page.isPageComplete());
            assertFalse(page.getWizardDialog().finish());
            list.setSelectedIndices(new int[] {indexOf(list, "Order"), indexOf(list, "Customer")});
            assertTrue(page.isPageComplete());
            List<String> selected = new ArrayList<>(page.getSelectedEntityClassNames());
            // Sorted first, so the check does not depend on the order in which the page returns
            // the names.
            selected.sort(null);
            assertEquals(Arrays.asList("sample.model.Customer", "sample.model.Order"), selected);
            assertTrue(page.getWizardDialog().finish());
        }));
    }

    @Test
    public void singleSelection() throws Exception {
        WebApp webApp = SampleProject.open(tmp);
        EntitiesSelectorPage page = new EntitiesSelectorPage(webApp, false, "Entity");
        run(page, list -> {
            // With single selection only one of the two indices survives; the asserts show that it
            // is Customer, the later one.
            list.setSelectedIndices(new int[] {indexOf(list, "Order"), indexOf(list, "Customer")});
            assertEquals(1, page.getSelectedEntityClassNames().size());
            assertEquals("sample.model.Customer", page.getSelectedEntityClassName());
            list.clearSelection();
            assertFalse(page.isPageComplete());
            assertNull(page.getSelectedEntityClassName());
        });
    }
}
