package com.m7.wide.project;

import com.m7.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host IDE's ProjectManager: the open web projects, found by folder; file changes are
 * passed on to the project holding the file.
 */
public class ProjectManager {
    private static final ProjectManager sInstance = new ProjectManager();
    private final List<WebProject> mProjects = new ArrayList<>();

    public static ProjectManager getProjectManager() {
        return sInstance;
    }

    synchronized void add(WebProject project) {
        mProjects.removeIf(p -> p.getProjectFolder().equals(project.getProjectFolder()));
        mProjects.add(project);
    }

    public synchronized List<WebProject> getProjects() {
        return new ArrayList<>(mProjects);
    }

    public synchronized WebProject getProject(File projectFolder) {
        File folder = FileUtil.normalize(projectFolder);
        for (WebProject p : mProjects)
            if (p.getProjectFolder().equals(folder))
                return p;
        return null;
    }

    public void fileChanged(File file, int changeKind) {
        File f = FileUtil.normalize(file);
        for (WebProject p : getProjects())
            if (f.getPath().startsWith(p.getProjectFolder().getPath() + File.separator))
                p.fileChanged(f, changeKind);
    }
}
