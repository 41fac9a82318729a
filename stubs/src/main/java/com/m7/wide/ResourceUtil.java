package com.m7.wide;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in for the host IDE's ResourceUtil: messages from resource bundles, formatted with MessageFormat.
 */
public class ResourceUtil {
    public String getMessage(String baseName, String key) {
        return ResourceBundle.getBundle(baseName).getString(key);
    }

    public String getMessage(String baseName, String key, Object... args) {
        return MessageFormat.format(getMessage(baseName, key), args);
    }
}
