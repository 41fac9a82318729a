package com.m7.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the host IDE's StringUtil.
 */
public class StringUtil {
    public static String nullIfEmpty(String s) {
        return (s == null || s.length() == 0) ? null : s;
    }

    /** Splits s at sep; with trim each item is trimmed and empty items are dropped. Null gives null. */
    public static List strToList(String s, char sep, boolean trim) {
        if (s == null)
            return null;
        List result = new ArrayList();
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf(sep, start);
            if (end < 0)
                end = s.length();
            String item = s.substring(start, end);
            if (trim)
                item = item.trim();
            if (!trim || item.length() > 0)
                result.add(item);
            start = end + 1;
        }
        return result;
    }

    /** Joins the items' strings with sep; a null list gives "". */
    public static String listToStr(List list, String sep) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                if (sb.length() > 0)
                    sb.append(sep);
                sb.append(it.next());
            }
        }
        return sb.toString();
    }
}
