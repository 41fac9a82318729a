package com.m7.wide;

import java.net.URL;

/**
 * Stand-in for the host IDE's Location: where an artifact lives (a file URL, with an offset and length when known).
 */
public class Location {
    private final URL mUrl;
    private final int mOffset;
    private final int mLength;

    public Location(URL url) {
        this(url, -1, 0);
    }

    public Location(URL url, int offset, int length) {
        mUrl = url;
        mOffset = offset;
        mLength = length;
    }

    public URL getUrl() {
        return mUrl;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLength() {
        return mLength;
    }
}
