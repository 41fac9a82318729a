package com.m7.wide;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host IDE's PreferenceManager: preferences kept in memory, by key.
 */
public class PreferenceManager {
    private final Map<String, String> mValues = new HashMap<>();

    public String getString(String key) {
        return mValues.get(key);
    }

    public void setString(String key, String value) {
        if (value == null)
            mValues.remove(key);
        else
            mValues.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String v = mValues.get(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public void setBoolean(String key, boolean value) {
        mValues.put(key, String.valueOf(value));
    }
}
