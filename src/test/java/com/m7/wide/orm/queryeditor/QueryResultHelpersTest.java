package com.m7.wide.orm.queryeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Job 20 behind the licence check: the query result helpers on real rows.
 */
public class QueryResultHelpersTest {

    public static class Item {
        private String mName;
        private Integer mPrice;
        private List mTags = new ArrayList();
        public Item(String name, Integer price) { mName = name; mPrice = price; }
        public String getName() { return mName; }
        public Integer getPrice() { return mPrice; }
        public List getTags() { return mTags; }
    }

    private static QueryResult result(Object... rows) {
        return new QueryResult(Arrays.asList(rows), "from Item", new String[] {"select 1"});
    }

    @Test
    public void headersAndValuesForSimpleArrayAndBeanRows() {
        assertArrayEquals(new String[] {"java.lang.Integer"}, QueryResulAnalyser.getHeaders(result(7)));
        assertEquals(7, QueryResulAnalyser.getColumnValue(7, 0));

        Object[] row = {"a", null, 3L};
        assertArrayEquals(new String[] {"String", "", "Long"}, QueryResulAnalyser.getHeaders(result((Object) row)));
        assertEquals(3L, QueryResulAnalyser.getColumnValue(row, 2));

        Item bean = new Item("pen", 4);
        // display names of the simple properties, sorted; "class" and the collection left out
        assertArrayEquals(new String[] {"Name", "Price"}, QueryResulAnalyser.getHeaders(result(bean)));
        assertEquals(4, QueryResulAnalyser.getColumnValue(bean, 1));
        assertEquals("pen", QueryResulAnalyser.getColumnValue(bean, "name"));
        assertNull(QueryResulAnalyser.getColumnValue(bean, "missing"));
    }

    @Test
    public void headersForErrorEmptyAndNoResult() {
        assertArrayEquals(new String[] {"status"},
            QueryResulAnalyser.getHeaders(new QueryResult(new RuntimeException("x"), null)));
        assertArrayEquals(new String[] {"Empty result"}, QueryResulAnalyser.getHeaders(result()));
        assertEquals(0, QueryResulAnalyser.getHeaders(null).length);
    }

    @Test
    public void sorterPutsNullsFirstAscendingLastDescendingAndComparesOthersByText() {
        QueryResultSorter sorter = new QueryResultSorter();
        sorter.setSortColumn(1);
        Item cheap = new Item("a", 1), dear = new Item("b", 9), none = new Item("c", null);
        assertTrue(sorter.compare(null, cheap, dear) < 0);
        assertTrue(sorter.compare(null, none, cheap) < 0);
        sorter.reverseDirection();
        assertTrue(sorter.compare(null, cheap, dear) > 0);
        assertTrue(sorter.compare(null, none, cheap) > 0);

        sorter.setSortColumn(0);
        Object[] r1 = {new StringBuilder("x")}, r2 = {new StringBuilder("y")};
        assertTrue(sorter.compare(null, r1, r2) > 0);
    }
}
