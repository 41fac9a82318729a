package com.m7.wide.project.artifact.collectors;

import com.m7.wide.mldoc.ElementIterator;
import com.m7.wide.project.artifact.collectors.helper.DocArtifactCollectionHelper;
import com.m7.wide.webapp.WebApp;

import java.io.File;

/**
 * Stand-in for the host IDE's AbstractCollector: a plugin's artifact collector, run by the project
 * (WebProject.collectArtifacts) on each file it needs.
 */
public abstract class AbstractCollector {
    /** Defines the file's artifacts through the helper; true when it defined any. */
    public abstract boolean collectArtifacts(DocArtifactCollectionHelper helper, File file,
            ElementIterator mleDocumentIterator, boolean referencesOnly);

    public abstract boolean fileNeedsCollectionOrValidation(File file, WebApp webApp);
}
