package com.m7.wide.doceditor;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the host IDE's ImageCache: images loaded by name next to a resource base class (or
 * by URL), each loaded once. The owner (component or document asking) is not used here.
 */
public class ImageCache {
    private static final Map<String, Image> CACHE = new HashMap<>();
    private static final Map<String, Image> BY_NAME = new HashMap<>(); // base class name + ":" + name

    public static synchronized Image getImage(Object owner, String name, Class baseClass) {
        String key = baseClass.getName() + ":" + name;
        Image image = BY_NAME.get(key);
        if (image == null) {
            URL url = baseClass.getResource(name);
            if (url == null) {
                System.err.println("ImageCache: no image " + name + " for " + baseClass.getName());
                image = load("missing:" + name, null);
            } else {
                image = getImage(owner, url);
            }
            BY_NAME.put(key, image);
        }
        return image;
    }

    /** A null url gives a blank image. */
    public static Image getImage(Object owner, URL url) {
        return load(url == null ? "none" : url.toExternalForm(), url);
    }

    private static synchronized Image load(String key, URL url) {
        Image image = CACHE.get(key);
        if (image == null) {
            try {
                image = url == null ? null : ImageIO.read(url);
            } catch (IOException ex) {
                System.err.println("ImageCache: " + key + ": " + ex);
            }
            // an unreadable image becomes a blank one, so icons built from it still work
            if (image == null)
                image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            CACHE.put(key, image);
        }
        return image;
    }
}
