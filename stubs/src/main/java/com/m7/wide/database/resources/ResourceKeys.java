package com.m7.wide.database.resources;

/**
 * Stand-in for the host IDE's ResourceKeys: the class its images are loaded relative to.
 */
public class ResourceKeys {
    public static Class baseClass() {
        return ResourceKeys.class;
    }
}
