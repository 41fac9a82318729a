/*
 * Checks the cache that hands out parsed documents by URL. When it grows past its limit, it evicts
 * an entry that is neither modified nor current. It tracks changes against the last save and can
 * revert a document to its file. Making a document current strips the listeners of the one that
 * was current before.
 */
package com.m7.wide.orm.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.Document;
import com.m7.wide.orm.SampleProject;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The ORM editor's cache of mapping documents: purge past 20 entries, save and revert. */
public class ModifiedDocCacheTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void purgeKeepsCurrentAndModifiedDocumentsAndRevertDropsEdits() throws Exception {
        ModifiedDocCache cache = new ModifiedDocCache(SampleProject.open(mTmp));
        List<URL> urls = new ArrayList<>();
        List<Document> docs = new ArrayList<>();
        // Twenty-one files share one text, but only the first twenty are loaded here, so asking
        // for url 20 forces a purge.
        for (int i = 0; i <= 20; i++) {
            File f = mTmp.newFile("d" + i + ".xml");
            Files.writeString(f.toPath(), "<a x=\"1\"/>");
            urls.add(f.toURI().toURL());
            if (i < 20)
                docs.add(cache.getDocument(urls.get(i)));
        }
        // Doc 0 is modified and doc 1 is current, so the purge caused by url 20 has to pass over
        // both and takes doc 2.
        docs.get(0).getContentRootTag().setAttributeValue("x", new AttributeValue("2"));
        cache.setCurrDocument(docs.get(1));
        cache.getDocument(urls.get(20));
        // The oldest entry that is neither modified nor current went.
        assertSame(docs.get(0), cache.getDocument(urls.get(0)));
        assertSame(docs.get(1), cache.getDocument(urls.get(1)));
        assertSame(docs.get(3), cache.getDocument(urls.get(3)));
        // A different object for url 2 means it was purged and parsed again.
        assertNotSame(docs.get(2), cache.getDocument(urls.get(2)));

        assertSame(docs.get(0), cache.getModifiedDocument(urls.get(0)));
        assertNull(cache.getModifiedDocument(urls.get(1)));
        // saved() makes the present contents the baseline, so a later edit counts as modified
        // again. revert rereads the file, which was never written and still holds x="1".
        cache.saved(urls.get(0));
        assertFalse(cache.isModified(urls.get(0)));
        docs.get(0).getContentRootTag().setAttributeValue("x", new AttributeValue("3"));
        assertTrue(cache.isModified(urls.get(0)));
        cache.revert(urls.get(0));
        assertFalse(cache.isModified(urls.get(0)));
        assertEquals("<a x=\"1\"/>", cache.getDocument(urls.get(0)).getText());

        // A new current document strips the listeners of the previous one.
        docs.get(1).addDocumentListener((d, off, removed, inserted) -> { });
        cache.setCurrDocument(docs.get(4));
        assertEquals(0, docs.get(1).getDocumentListeners().length);
    }
}
