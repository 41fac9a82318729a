package com.m7.wide.doceditor;

import com.m7.util.UrlUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.webapp.WebApp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the host IDE's DocRetriever: loads a document for editing outside an editor and
 * saves its text back to the file (through WideEnv, so the change is noticed).
 */
public class DocRetriever {
    private final URL mUrl;
    private final WebApp mWebApp;
    private Document mDocument;

    public DocRetriever(URL url, WebApp webApp) {
        mUrl = url;
        mWebApp = webApp;
    }

    public Document getDocument() throws DocumentException {
        if (mDocument == null)
            mDocument = DocumentFactory.createDocument(mUrl, mWebApp);
        return mDocument;
    }

    public void save() throws IOException {
        if (mDocument == null)
            return;
        byte[] bytes = mDocument.getText().getBytes(StandardCharsets.UTF_8);
        WideEnv.getEnv().setFileContent(UrlUtil.getUrlFile(mUrl), new ByteArrayInputStream(bytes));
    }
}
