package com.m7.wide.mldoc.xml;

import com.m7.wide.mldoc.TagElem;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the host IDE's TagPath: the tag names from the root tag down to a tag.
 */
public class TagPath {
    private final List<String> mNames;

    public TagPath(String... names) {
        mNames = Arrays.asList(names.clone());
    }

    public TagPath(TagElem tag) {
        LinkedList<String> names = new LinkedList<>();
        for (TagElem t = tag; t != null; t = t.getParent())
            names.addFirst(t.getTagName());
        mNames = names;
    }

    public List<String> getTagNames() {
        return mNames;
    }

    /** The last name. */
    public String getTagName() {
        return mNames.isEmpty() ? null : mNames.get(mNames.size() - 1);
    }

    /** Null for a path of one name. */
    public TagPath getParentPath() {
        return mNames.size() < 2 ? null : new TagPath(mNames.subList(0, mNames.size() - 1).toArray(new String[0]));
    }

    public boolean equals(Object o) {
        return o instanceof TagPath && mNames.equals(((TagPath) o).mNames);
    }

    public int hashCode() {
        return mNames.hashCode();
    }

    public String toString() {
        return String.join("/", mNames);
    }
}
