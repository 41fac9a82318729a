package com.m7.wide.mldoc;

import java.net.URL;

/**
 * Stand-in for the host IDE's DocumentMetaData: what a document is created from (its URL).
 */
public class DocumentMetaData {
    private final URL mUrl;

    public DocumentMetaData(URL url) {
        mUrl = url;
    }

    public URL getUrl() {
        return mUrl;
    }
}
