package com.m7.wide.license;

/**
 * Stand-in for the host IDE's LicenseMgr: no licence can be had here, so every feature is refused.
 */
public class LicenseMgr {
    public static boolean hasFeature(String feature) {
        return false;
    }
}
