package com.m7.wide.jstudio.resources;

/**
 * Stand-in for the host IDE's ResourceKeys.
 * Of jstudio: its "resources" bundle and images lie next to
 * this class.
 */
public class ResourceKeys {
    public static String baseName() {
        return "com.m7.wide.jstudio.resources.resources";
    }

    public static Class baseClass() {
        return ResourceKeys.class;
    }
}
