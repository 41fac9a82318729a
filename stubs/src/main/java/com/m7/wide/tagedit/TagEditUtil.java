package com.m7.wide.tagedit;

import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

import java.awt.Image;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host IDE's TagEditUtil.
 */
public class TagEditUtil {
    private static final Map<Class, Map<String, URL>> sElemImageUrls = new HashMap<>(); // doc class -> tag def -> url

    /**
     * The image of a tag: images/&lt;tag definition&gt;.gif next to the document's class or one of
     * its superclasses; null when there is none.
     */
    public static URL getTagImageUrl(Document doc, String tagLib, String tagDef) {
        for (Class c = doc.getClass(); c != null; c = c.getSuperclass()) {
            URL url = c.getResource("images/" + tagDef + ".gif");
            if (url != null)
                return url;
        }
        return null;
    }

    /** The tag's image (blank when it has none). */
    public static Image getElemImage(TagElem tag) {
        return ImageCache.getImage(tag.getDocument(), elemImageUrl(tag));
    }

    private static synchronized URL elemImageUrl(TagElem tag) {
        Document doc = tag.getDocument();
        Map<String, URL> urls = sElemImageUrls.computeIfAbsent(doc.getClass(), c -> new HashMap<>());
        String tagDef = tag.getTagDefinition();
        if (!urls.containsKey(tagDef))
            urls.put(tagDef, getTagImageUrl(doc, ElementUtil.getTagLib(tag), tagDef));
        return urls.get(tagDef);
    }
}
