package com.m7.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Stand-in for the host IDE's UrlUtil.
 */
public class UrlUtil {
    /** The local file of a file: URL, else null. */
    public static File getUrlFile(URL url) {
        if (url == null || !"file".equals(url.getProtocol()))
            return null;
        try {
            return new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return new File(url.getPath());
        }
    }

    /** The last segment of the URL's path, e.g. "hibernate.cfg.xml". */
    public static String getUrlFileName(URL url) {
        if (url == null)
            return null;
        String path = url.getPath();
        try {
            path = url.toURI().getPath();   // decoded, e.g. %20 as a space
        } catch (URISyntaxException e) {
            // keep the raw path
        }
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
