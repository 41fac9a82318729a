package com.m7.wide.jstudio.util;

import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for the host IDE's MapKeyList.
 * A CollectionList of a map's keys, sorted.
 */
public class MapKeyList extends CollectionList {
    private final Map mMap;

    public MapKeyList(Map map) {
        super(new TreeSet(map.keySet()));
        mMap = map;
    }

    public Map getMap() {
        return mMap;
    }
}
