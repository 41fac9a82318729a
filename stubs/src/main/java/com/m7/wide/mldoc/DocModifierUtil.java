package com.m7.wide.mldoc;

/**
 * Stand-in for the host IDE's DocModifierUtil.
 */
public class DocModifierUtil {
    /** Deletes the tag with its content and end tag (and the blank start of its line). */
    public static void deleteEntireTag(TagElem tag) {
        tag.delete();
    }
}
