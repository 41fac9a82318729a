package com.m7.wide.project;

import com.m7.util.FileUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.project.artifact.ArtifactException;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.ProjectArtifact;
import com.m7.wide.project.artifact.WebAppArtifact;
import com.m7.wide.project.artifact.collectors.AbstractCollector;
import com.m7.wide.project.artifact.collectors.helper.DocArtifactCollectionHelper;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the host IDE's WebProject: a project folder with its web apps, scratch folder, listeners
 * and artifact store. collectArtifacts runs the enabled plugins' collectors over the project's files;
 * a changed file that a collection depends on (or that a collector needs) starts a new collection.
 */
public class WebProject {
    private final String mName;
    private final File mFolder;
    private final List<WebApp> mWebApps = new ArrayList<>();
    private final List<ArtifactCollectionListener> mCollectionListeners = new CopyOnWriteArrayList<>();
    private final List<ProjectResourceChangeListener> mResourceListeners = new CopyOnWriteArrayList<>();
    private final ArtifactStore mStore;
    private boolean mCollecting;

    public WebProject(String name, File projectFolder) {
        mName = name;
        mFolder = FileUtil.normalize(projectFolder);
        mStore = new ArtifactStore(new ProjectArtifact(this));
        ProjectManager.getProjectManager().add(this);
    }

    public String getProjectName() {
        return mName;
    }

    public File getProjectFolder() {
        return mFolder;
    }

    /** Called by the WebApp constructor. */
    public void addWebApp(WebApp webApp) {
        mWebApps.add(webApp);
    }

    public WebApp getWebApp(int index) {
        return index < mWebApps.size() ? mWebApps.get(index) : null;
    }

    /** A folder for the web app's work files, kept under the project's hidden ".scratch" folder. */
    public File getScratchFolder(WebApp webApp) {
        File f = new File(mFolder, ".scratch" + File.separator + webApp.getName());
        f.mkdirs();
        return f;
    }

    public IArtifactRetriever getArtifactRetriever() {
        return mStore;
    }

    public void addArtifactCollectionListener(ArtifactCollectionListener l) {
        mCollectionListeners.add(l);
    }

    public void removeArtifactCollectionListener(ArtifactCollectionListener l) {
        mCollectionListeners.remove(l);
    }

    public void addProjectResourceChangeListener(ProjectResourceChangeListener l) {
        mResourceListeners.add(l);
    }

    public void removeProjectResourceChangeListener(ProjectResourceChangeListener l) {
        mResourceListeners.remove(l);
    }

    /** Collects the artifacts of every web app anew; queries see the previous ones until it is done. */
    public synchronized void collectArtifacts() {
        mCollecting = true;
        try {
            for (ArtifactCollectionListener l : mCollectionListeners)
                l.collectionStarted(this);
            mStore.start();
            List<File> files = projectFiles();
            for (WebApp w : mWebApps) {
                WebAppArtifact wa = mStore.getWebAppArtifact(w);
                for (Object o : w.getArtifactCollectors())
                    for (File f : files)
                        if (needs(o, f, w, "WebProject.collectArtifacts " + f))
                            try {
                                ((AbstractCollector) o).collectArtifacts(new DocArtifactCollectionHelper(mStore, wa, f), f, null, false);
                            } catch (RuntimeException e) {
                                LogMgr.getUnhandledExceptionLogger().error("WebProject.collectArtifacts " + f, e);
                            }
            }
            mStore.finish(this);
        } finally {
            mCollecting = false;
        }
        for (ArtifactCollectionListener l : mCollectionListeners)
            l.collectionDone(this, false);
    }

    private List<File> projectFiles() {
        Path root = mFolder.toPath();
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(Files::isRegularFile).filter(p -> !root.relativize(p).toString().startsWith("."))
                    .map(Path::toFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            LogMgr.getUnhandledExceptionLogger().error("WebProject.projectFiles", e);
            return new ArrayList<>();
        }
    }

    /** Told by ProjectManager of a changed file of this project. */
    void fileChanged(File file, int changeKind) {
        String typeName = null;
        for (WebApp w : mWebApps)
            if (typeName == null)
                typeName = w.getClassName(file);
        ProjectResourceChangeEvent event = new ProjectResourceChangeEvent(file, typeName);
        for (ProjectResourceChangeListener l : mResourceListeners)
            l.resourceChanged(event);
        // a saved type is built, ending in a collection pass like any needed file
        if (!mCollecting && (typeName != null || needsCollection(file)))
            collectArtifacts();
    }

    private boolean needsCollection(File file) {
        if (mStore.mDependencies.contains(file) || mStore.mCollectedFiles.contains(file))
            return true;
        for (WebApp w : mWebApps)
            for (Object o : w.getArtifactCollectors())
                if (needs(o, file, w, "WebProject.needsCollection"))
                    return true;
        return false;
    }

    /** Whether the collector needs the file; a failure is logged under where and counts as no. */
    private static boolean needs(Object collector, File file, WebApp w, String where) {
        try {
            return ((AbstractCollector) collector).fileNeedsCollectionOrValidation(file, w);
        } catch (RuntimeException e) {
            LogMgr.getUnhandledExceptionLogger().error(where, e);
            return false;
        }
    }

    /** The project's artifacts: those of the last complete collection, and the next one while it runs. */
    public static class ArtifactStore implements IArtifactRetriever {
        private final ProjectArtifact mProjectArtifact;
        private final Map<WebApp, WebAppArtifact> mWebAppArtifacts = new HashMap<>();
        private List<IArtifact> mArtifacts = new ArrayList<>();
        private List<IArtifact> mNext;
        private final List<Object[]> mRefs = new ArrayList<>();
        private final Set<File> mDependencies = new HashSet<>();
        private final Set<File> mCollectedFiles = new HashSet<>();
        private final Map<File, Long> mDates = new HashMap<>();

        ArtifactStore(ProjectArtifact projectArtifact) {
            mProjectArtifact = projectArtifact;
        }

        public ProjectArtifact getProjectArtifact() {
            return mProjectArtifact;
        }

        public synchronized WebAppArtifact getWebAppArtifact(WebApp webApp) {
            return mWebAppArtifacts.computeIfAbsent(webApp, w -> new WebAppArtifact(mProjectArtifact, w));
        }

        public synchronized IArtifact findArtifact(IArtifact root, String typeID, String name) {
            for (IArtifact a : mArtifacts)
                if (a.getRoot() == root && a.getTypeID().equals(typeID) && a.getName().equals(name))
                    return a;
            return null;
        }

        public synchronized Collection findArtifactsByType(String typeID) throws ArtifactException {
            if (typeID == null)
                throw new ArtifactException("No artifact type given");
            List<IArtifact> result = new ArrayList<>();
            for (IArtifact a : mArtifacts)
                if (typeID.equals(a.getTypeID()))
                    result.add(a);
            return result;
        }

        /** The refs that the artifact's definition made in the last collection. */
        public synchronized List<ArtifactRef> getReferences(IArtifact artifact) {
            List<ArtifactRef> refs = new ArrayList<>();
            for (Object[] r : mRefs)
                if (r[0] == artifact)
                    refs.add((ArtifactRef) r[1]);
            return refs;
        }

        synchronized void start() {
            mNext = new ArrayList<>();
            mRefs.clear();
            mDependencies.clear();
            mCollectedFiles.clear();
            mDates.clear();
        }

        public synchronized void define(IArtifact artifact, File file) {
            mNext.add(artifact);
            mCollectedFiles.add(FileUtil.normalize(file));
        }

        public synchronized void addReference(IArtifact artifact, ArtifactRef ref) {
            mRefs.add(new Object[] {artifact, ref});
        }

        public synchronized void addDependency(File file, File dependsOn) {
            mCollectedFiles.add(FileUtil.normalize(file));
            mDependencies.add(FileUtil.normalize(dependsOn));
        }

        public synchronized void setCollectionDate(File file, long date) {
            mDates.put(FileUtil.normalize(file), date);
        }

        public synchronized long getCollectionDate(File file) {
            return mDates.getOrDefault(FileUtil.normalize(file), 0L);
        }

        /** Referenced artifacts that no file defined are made by their refs (as missing ones). */
        synchronized void finish(WebProject project) {
            for (Object[] r : mRefs)
                resolve((ArtifactRef) r[1], project);
            mArtifacts = mNext;
            mNext = null;
        }

        private IArtifact resolve(ArtifactRef ref, WebProject project) {
            for (IArtifact a : mNext)
                if (ref.equals(a.getRef()))
                    return a;
            IArtifact owner = ref.getParent() == null ? ref.getRoot() : resolve(ref.getParent(), project);
            IArtifact a = ref.createArtifact(owner, project, false);
            mNext.add(a);
            return a;
        }
    }
}
