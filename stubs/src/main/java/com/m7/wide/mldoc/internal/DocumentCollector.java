package com.m7.wide.mldoc.internal;

import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementIterator;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.project.artifact.collectors.ArtifactCollectionMgr;

import java.io.File;

/**
 * Stand-in for the host IDE's DocumentCollector: runs the artifact collection of a document's tags.
 */
public class DocumentCollector {
    /** Each tag, in document order, collects its artifacts (an entity before its properties). */
    public static void collectArtifacts(ArtifactCollectionMgr acm, Document doc, boolean referencesOnly) {
        for (ElementIterator it = new ElementIterator(doc); it.hasNext();) {
            DocumentElement e = it.next();
            if (e instanceof TagElem)
                ((TagElem) e).collectArtifacts(acm);
        }
    }

    /**
     * @return true if the file's artifacts were collected after its last change, so they are
     * taken from the store and the file need not be collected again
     */
    public static boolean checkRetrieveArtifacts(ArtifactCollectionMgr acm, File file) {
        long date = acm.getCollectionDate(file);
        return date > 0 && date >= file.lastModified();
    }
}
