package com.m7.wide.mldoc.xml;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.webapp.WebApp;

/**
 * Stand-in for the host IDE's XmlDocument: a Document of an XML file. Subclasses pick their tag
 * classes by overriding createTagElem(TagPath).
 */
public class XmlDocument extends Document {
    public XmlDocument(DocumentMetaData metaData, WebApp webApp) {
        super(metaData, webApp);
    }
}
