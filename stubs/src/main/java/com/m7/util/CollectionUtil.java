package com.m7.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host IDE's CollectionUtil.
 */
public class CollectionUtil {
    /** A new list holding the items in natural order. */
    public static List sort(Collection items) {
        List result = new ArrayList(items);
        Collections.sort(result);
        return result;
    }
}
