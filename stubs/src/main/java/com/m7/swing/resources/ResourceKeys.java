package com.m7.swing.resources;

/**
 * Stand-in for the host IDE's ResourceKeys.
 * Of com.m7.swing: its images lie next to this class.
 */
public class ResourceKeys {
    public static Class baseClass() {
        return ResourceKeys.class;
    }
}
