package com.m7.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the host IDE's FileUtil.
 */
public class FileUtil {
    /** The file: URL of a file, null for null. */
    public static URL getFileUrl(File file) {
        if (file == null)
            return null;
        try {
            return file.getAbsoluteFile().toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The absolute path of f without "." and ".." segments. */
    public static File normalize(File f) {
        return f.toPath().toAbsolutePath().normalize().toFile();
    }

    /** The path of file relative to folder ("/" separated), or its absolute path outside it. */
    public static String getRelative(File folder, File file) {
        String base = folder.getAbsolutePath();
        String path = file.getAbsolutePath();
        if (path.startsWith(base + File.separator))
            return path.substring(base.length() + 1).replace(File.separatorChar, '/');
        return path;
    }
}
