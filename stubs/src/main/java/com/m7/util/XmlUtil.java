package com.m7.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the host IDE's XmlUtil.
 */
public class XmlUtil {
    /** The root element of the XML document at url; parse errors come as IOException. */
    public static Element parse(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return f.newDocumentBuilder().parse(in, url.toString()).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** The attribute's value, null when it is absent. */
    public static String getElemAttrValue(Element elem, String attrName) {
        return elem.hasAttribute(attrName) ? elem.getAttribute(attrName) : null;
    }

    /** The trimmed text of the first child element named tagName, null when there is none. */
    public static String getTagText(Element elem, String tagName) {
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tagName.equals(n.getNodeName()))
                return n.getTextContent().trim();
        }
        return null;
    }
}
