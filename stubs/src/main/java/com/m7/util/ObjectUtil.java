package com.m7.util;

/**
 * Stand-in for the host IDE's ObjectUtil.
 */
public class ObjectUtil {
    /** "a.b.C" gives "a.b"; a name without a dot gives "". */
    public static String getPackageName(String className) {
        int i = className.lastIndexOf('.');
        return i < 0 ? "" : className.substring(0, i);
    }

    /** "a.b.C" gives "C"; null gives null. */
    public static String getClassName(String className) {
        return className == null ? null : className.substring(className.lastIndexOf('.') + 1);
    }

    public static boolean equalObjects(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /** Nulls sort first. */
    public static int compareTo(String s1, String s2, boolean ignoreCase) {
        if (s1 == null || s2 == null)
            return s1 == s2 ? 0 : (s1 == null ? -1 : 1);
        return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
    }
}
