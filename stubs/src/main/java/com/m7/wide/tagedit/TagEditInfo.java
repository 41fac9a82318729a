package com.m7.wide.tagedit;

import java.util.List;

/**
 * Stand-in for the host IDE's TagEditInfo: what a tag editor shows (the attribute names).
 */
public class TagEditInfo {
    private final List<String> mAttrNames;

    public TagEditInfo(List<String> attrNames) {
        mAttrNames = attrNames;
    }

    public List<String> getAttrNames() {
        return mAttrNames;
    }
}
