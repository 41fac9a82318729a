package com.m7.wide.mldoc;

import com.m7.util.UrlUtil;
import com.m7.wide.mldoc.xml.XmlDocument;
import com.m7.wide.webapp.WebApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * Stand-in for the host IDE's DocumentFactory: creates the document class registered for a URL
 * (a generic XmlDocument if none is) and loads its text.
 */
public class DocumentFactory {
    private static final List<Predicate<URL>> sMatchers = new ArrayList<>();
    private static final List<BiFunction<DocumentMetaData, WebApp, Document>> sCreators = new ArrayList<>();

    /** Registers a document class for the URLs accepted; later registrations are tried first. */
    public static synchronized void register(Predicate<URL> accepts, BiFunction<DocumentMetaData, WebApp, Document> creator) {
        sMatchers.add(0, accepts);
        sCreators.add(0, creator);
    }

    /** By file name: "hibernate.cfg.xml", or "*.hbm.xml" for a suffix. */
    public static void register(String fileName, BiFunction<DocumentMetaData, WebApp, Document> creator) {
        register(url -> {
            String name = UrlUtil.getUrlFileName(url);
            return fileName.startsWith("*") ? name.endsWith(fileName.substring(1)) : name.equals(fileName);
        }, creator);
    }

    public static Document createDocument(URL url, WebApp webApp) throws DocumentException {
        BiFunction<DocumentMetaData, WebApp, Document> creator = null;
        synchronized (DocumentFactory.class) {
            for (int i = 0; creator == null && i < sMatchers.size(); i++)
                if (sMatchers.get(i).test(url))
                    creator = sCreators.get(i);
        }
        DocumentMetaData md = new DocumentMetaData(url);
        Document doc = creator != null ? creator.apply(md, webApp) : new XmlDocument(md, webApp);
        String text;
        try (InputStream in = url.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DocumentException("Cannot read " + url + ": " + e, e);
        }
        doc.load(text.startsWith("\uFEFF") ? text.substring(1) : text);
        return doc;
    }
}
