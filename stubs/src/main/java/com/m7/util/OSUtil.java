package com.m7.util;

/**
 * Stand-in for the host IDE's OSUtil.
 */
public class OSUtil {
    public static boolean isLinux() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("linux");
    }
}
