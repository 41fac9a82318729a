/*
 * Pairs an ORM provider with a facet and a version string in a plain mutable holder; each field
 * can be replaced later through its setter.
 */
package com.m7.wide.orm;

/**
 * Helper class that defines information about an orm extension point.
 * <p>
 * 
 */
public class ORMExtensionPoint {

    private ORMProvider mProvider;
    private String mFacet;
    private String mVersion;

    /**
     * Each argument passes through its public setter, so a subclass that overrides a setter also
     * sees the values given at construction; null is stored as given.
     */
    public ORMExtensionPoint(ORMProvider provider, String facet, String version) {
    	setProvider(provider);
        setFacet(facet);
        setVersion(version);
    }

    public ORMProvider getProvider() {
        return mProvider;
    }

    public void setProvider(ORMProvider provider) {
        mProvider = provider;
    }

    public String getFacet() {
        return mFacet;
    }

    public void setFacet(String facet) {
        mFacet = facet;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }
}
