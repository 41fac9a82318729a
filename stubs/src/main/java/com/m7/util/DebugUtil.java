package com.m7.util;

/**
 * Stand-in for the host IDE's DebugUtil.
 */
public class DebugUtil {
    /** True when the JVM runs with -Dcom.m7.debug=true. */
    public static boolean isDebugBuild() {
        return Boolean.getBoolean("com.m7.debug");
    }
}
