/*
 * Drives the order-by row of the ORM editor's property sheet for the sample query
 * ordersOfCustomer. A value is typed into the row, its custom editor opens a MultiListDialog, and
 * OkDialog.testAnswer acts as the user before returning OK or cancel. The value read back shows
 * how the order-by was parsed and rewritten.
 */
package com.m7.wide.orm.mapping;

import static com.m7.wide.orm.WizardTestUtil.find;
import static com.m7.wide.orm.WizardTestUtil.row;
import static org.junit.Assert.assertEquals;

import com.m7.wide.eclipse.jstudio.tags.PropertySheetViewContainer;
import com.m7.wide.jstudio.util.MultiListDialog;
import com.m7.wide.jstudio.util.OkDialog;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.orm.editor.ORMEditor;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 18: the order-by attribute of the sample's query, edited among its entity's columns. */
public class OrderByAttrEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PropertySheetViewContainer mSheet;

    @After
    public void reset() {
        // The hook is static; clearing it keeps these answers from reaching the dialogs of later
        // tests.
        OkDialog.testAnswer = null;
    }

    /** Selects the query in the ORM editor and types value into its order-by row of the property sheet. */
    private void open(String value) throws Exception {
        ORMEditor editor = SampleProject.openEditor(SampleProject.open(tmp));
        editor.setSelectedNode(SampleProject.node(editor, "Order.ordersOfCustomer"));
        mSheet = SampleProject.sheet(editor);
        mSheet.getModel().setValueAt(value, row(mSheet.getModel(), "order-by"), 1);
    }

    /**
     * Returns the row's value after the custom editor, and with it the hooked dialog, has run.
     */
    private String edit() {
        int row = row(mSheet.getModel(), "order-by");
        mSheet.customEdit(row);
        return (String) mSheet.getModel().getValueAt(row, 1);
    }

    private static void click(Container c, String text) {
        // Optional.get throws NoSuchElementException when no button has that text, which fails the
        // test.
        find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick();
    }

    @Test
    public void orderByIsParsedEditedInTheDialogAndWrittenBack() throws Exception {
        open("ORDER_NUMBER desc, CUSTOMER_ID");
        List<Object> available = new ArrayList<>();
        // The first list holds the columns not yet chosen: with ORDER_NUMBER and CUSTOMER_ID
        // taken, only ID is expected there.
        OkDialog.testAnswer = dlg -> {
            JList list = find(dlg, JList.class, 0);
            for (int i = 0; i < list.getModel().getSize(); i++)
                available.add(list.getModel().getElementAt(i).toString());
            List selected = ((MultiListDialog) dlg).getSelected();
            Collections.reverse(selected);
            ((MultiListDialog) dlg).setSelected(selected);
            return true;
        };
        // Reversing the selection swaps the two columns, and the direction is written in upper
        // case: desc becomes DESC.
        assertEquals("CUSTOMER_ID, ORDER_NUMBER DESC", edit());
        assertEquals(List.of("ID"), available);
    }

    @Test
    public void directionIsSetInTheEditPanelAndNothingChosenKeepsTheValue() throws Exception {
        open("ORDER_NUMBER asc");
        OkDialog.testAnswer = dlg -> {
            List<JList> lists = find(dlg, JList.class);
            // Moves the first available column, ID, to the chosen list, then selects it as the
            // second entry there and marks it Descending.
            lists.get(0).setSelectedValue(lists.get(0).getModel().getElementAt(0), false);
            click(dlg, "Add >");
            lists.get(1).setSelectedIndex(1);
            click(dlg, "Descending");
            return true;
        };
        // Ascending is written without a keyword, so asc is dropped.
        assertEquals("ORDER_NUMBER, ID DESC", edit());
        OkDialog.testAnswer = dlg -> false;
        assertEquals("ORDER_NUMBER, ID DESC", edit());
        // Confirming with nothing selected also keeps the value instead of clearing it.
        OkDialog.testAnswer = dlg -> {
            ((MultiListDialog) dlg).setSelected(List.of());
            return true;
        };
        assertEquals("ORDER_NUMBER, ID DESC", edit());
    }
}
