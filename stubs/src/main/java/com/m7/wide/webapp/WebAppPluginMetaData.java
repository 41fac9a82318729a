package com.m7.wide.webapp;

/**
 * Stand-in for the host IDE's WebAppPluginMetaData: what the host knows of a web app plugin (its type).
 */
public class WebAppPluginMetaData {
    private final String mType;

    public WebAppPluginMetaData(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
