/*
 * Tests the helpers that present query results. QueryResulAnalyser gives headers and cell values,
 * QueryResultLabelProvider gives cell text, BeanPropertySourceProvider gives a row's
 * property-sheet entries, and setNewResultSet fills the result table and the SQL text. Rows are
 * plain values, Object arrays or Item beans. Each is wrapped in a QueryResult with its query and
 * SQL, or the result holds an exception with its SQL.
 */
package com.m7.wide.orm.queryeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.Test;

import standin.provider.SampleQueryEditorPart;

/**
 * Job 20 behind the licence check: the query result helpers on real rows.
 */
public class QueryResultHelpersTest {

    public static class Item {
        private String mName;
        private Integer mPrice;
        private List mTags = new ArrayList(Arrays.asList("new", "red"));
        public Item(String name, Integer price) { mName = name; mPrice = price; }
        public String getName() { return mName; }
        public Integer getPrice() { return mPrice; }
        public List getTags() { return mTags; }
        public String[] getCodes() { return new String[] {"a", "b", "c"}; }
    }

    private static QueryResult result(Object... rows) {
        // The rows are copied into an ArrayList, which, unlike the fixed-size Arrays.asList, can
        // grow and shrink; the query text and the one SQL statement are fixed.
        return new QueryResult(new ArrayList(Arrays.asList(rows)), "from Item", new String[] {"select 1"});
    }

    @Test
    public void headersValuesAndLabelsForSimpleArrayAndBeanRows() {
        QueryResultLabelProvider labels = new QueryResultLabelProvider();
        // A single plain value gives one column headed by its full class name, and column 0 is the
        // value itself.
        assertArrayEquals(new String[] {"java.lang.Integer"}, QueryResulAnalyser.getHeaders(result(7)));
        assertEquals(7, QueryResulAnalyser.getColumnValue(7, 0));
        assertEquals("7", labels.getColumnText(7, 0));

        Object[] row = {"a", null, 3L};
        // Array rows are headed per element by its simple class name, with an empty header for a
        // null element.
        assertArrayEquals(new String[] {"String", "", "Long"}, QueryResulAnalyser.getHeaders(result((Object) row)));
        assertEquals(3L, QueryResulAnalyser.getColumnValue(row, 2));
        // A null cell and an index past the end of the row, 2 in a one-element array, both give
        // empty text.
        assertEquals("", labels.getColumnText(row, 1));
        assertEquals("", labels.getColumnText(new Object[] {"short"}, 2));

        Item bean = new Item("pen", 4);
        // display names of the simple properties, sorted; "class", the array and the list left out
        assertArrayEquals(new String[] {"Name", "Price"}, QueryResulAnalyser.getHeaders(result(bean)));
        // Indexes follow the sorted headers, so 1 is Price and gives 4; a null price shows as
        // empty text.
        assertEquals(4, QueryResulAnalyser.getColumnValue(bean, 1));
        assertEquals("pen", labels.getColumnText(bean, 0));
        assertEquals("", labels.getColumnText(new Item("cap", null), 1));
        // Columns can also be read by property name; an unknown name gives null.
        assertEquals("pen", QueryResulAnalyser.getColumnValue(bean, "name"));
        assertNull(QueryResulAnalyser.getColumnValue(bean, "missing"));
    }

    @Test
    public void headersForErrorEmptyAndNoResult() {
        // An exception result has a single status column, a result without rows a single Empty
        // result header, and a null result no columns.
        assertArrayEquals(new String[] {"status"},
            QueryResulAnalyser.getHeaders(new QueryResult(new RuntimeException("x"), null)));
        assertArrayEquals(new String[] {"Empty result"}, QueryResulAnalyser.getHeaders(result()));
        assertEquals(0, QueryResulAnalyser.getHeaders(null).length);
    }

    @Test
    public void propertySourcesOfBeanArrayAndCollectionRows() {
        BeanPropertySourceProvider provider = new BeanPropertySourceProvider();
        IPropertySource bean = provider.getPropertySource(new Item("pen", 4));
        IPropertyDescriptor[] props = bean.getPropertyDescriptors();
        // Unlike the table headers, the sheet also lists the array and the list, sorted by
        // property name, with their sizes in brackets: three codes, two tags.
        assertArrayEquals(new String[] {"codes [3]", "name", "price", "tags [2]"}, names(props));
        assertEquals("pen", bean.getPropertyValue("name"));
        // only simple values have a text in the sheet
        assertEquals("", props[0].getLabelProvider().getText(new String[0]));
        assertEquals("4", props[0].getLabelProvider().getText(4));

        IPropertySource array = provider.getPropertySource(new Object[] {"x", null, 5});
        // Array and list elements are named by index plus the element's simple class name, or by
        // the index alone for null, and are read back with the bare index key.
        assertArrayEquals(new String[] {"[0] String", "[1]", "[2] Integer"}, names(array.getPropertyDescriptors()));
        assertEquals(5, array.getPropertyValue("[2]"));

        IPropertySource list = provider.getPropertySource(Arrays.asList("p", 'q'));
        assertArrayEquals(new String[] {"[0] String", "[1] Character"}, names(list.getPropertyDescriptors()));
        assertEquals('q', list.getPropertyValue("[1]"));

        assertEquals(0, provider.getPropertySource("text").getPropertyDescriptors().length);
        // A String and an int[] give no entries, so a primitive array is not expanded the way the
        // Object[] was.
        assertEquals(0, provider.getPropertySource(new int[] {1, 2}).getPropertyDescriptors().length);
    }

    private static String[] names(IPropertyDescriptor[] props) {
        String[] names = new String[props.length];
        for (int i = 0; i < props.length; i++)
            names[i] = props[i].getDisplayName();
        return names;
    }

    /** The result table and SQL tab as createPartControl would build them, if the licence allowed it. */
    @Test
    public void newResultSetFillsTableAndSqlTextAndHeadersSort() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            SampleQueryEditorPart part = new SampleQueryEditorPart();
            // The table viewer field is set directly, while mSQLViewer, which is not accessible
            // from this class, is set through reflection on ORMQueryEditorPart, where it is
            // declared.
            part.mTableViewer = new TableViewer(shell, SWT.MULTI | SWT.FULL_SELECTION);
            part.mTableViewer.setContentProvider(new QueryResultContentProvider());
            part.mTableViewer.setLabelProvider(new QueryResultLabelProvider());
            SourceViewer sqlViewer = new SourceViewer(shell, null, SWT.NONE);
            sqlViewer.setDocument(new Document());
            Field f = ORMQueryEditorPart.class.getDeclaredField("mSQLViewer");
            f.setAccessible(true);
            f.set(part, sqlViewer);

            // Column 0 holds the StringBuilders b, c, a and column 1 the Integers 2, null, 1, so
            // both sort rules can be seen.
            Object[][] rows = {{new StringBuilder("b"), 2}, {new StringBuilder("c"), null}, {new StringBuilder("a"), 1}};
            part.setNewResultSet(new QueryResult(new ArrayList(Arrays.asList(rows)), "q", new String[] {"select 1", "select 2"}));
            Table table = part.mTableViewer.getTable();
            // Headers are the cells' simple class names; the SQL text gives every statement its
            // own line ending in \r\n, the last one included.
            assertEquals("StringBuilder", table.getColumn(0).getText());
            assertEquals("Integer", table.getColumn(1).getText());
            assertEquals("select 1\r\nselect 2\r\n", sqlViewer.getTextWidget().getText());
            assertEquals("c", table.getItem(1).getText(0));
            assertEquals("", table.getItem(1).getText(1));

            // A header click sorts by that column, ascending first with the null row at the top
            // and 1 then 2 after it; a second click on the same header reverses the order.
            table.getColumn(1).notifyListeners(SWT.Selection, null);
            assertEquals("c a b", column0(table)); // null first ascending
            table.getColumn(1).notifyListeners(SWT.Selection, null);
            assertEquals("b a c", column0(table)); // null last descending
            table.getColumn(0).notifyListeners(SWT.Selection, null);
            assertEquals("a b c", column0(table)); // not Comparable: by text

            // The expected status text is the message of the innermost cause, the SQLException two
            // levels below the InvocationTargetException.
            Exception error = new InvocationTargetException(
                new IllegalStateException("wrapped", new SQLException("Table \"ITEM\" not found")));
            part.setNewResultSet(new QueryResult(error, new String[] {"select x"}));
            // An error result replaces the earlier columns and rows with one status column and one
            // row, and replaces the SQL text with its own statement.
            assertEquals(1, table.getColumnCount());
            assertEquals("status", table.getColumn(0).getText());
            assertEquals(1, table.getItemCount());
            assertEquals("Table \"ITEM\" not found", table.getItem(0).getText(0));
            assertEquals("select x\r\n", sqlViewer.getTextWidget().getText());
        } finally {
            shell.dispose();
        }
    }

    private static String column0(Table table) {
        // Joins the column-0 texts of all rows with single spaces, so a sort order is checked as
        // one string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < table.getItemCount(); i++)
            sb.append(i == 0 ? "" : " ").append(table.getItem(i).getText(0));
        return sb.toString();
    }
}
