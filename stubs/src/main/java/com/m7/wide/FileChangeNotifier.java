package com.m7.wide;

import com.m7.util.UrlUtil;
import com.m7.wide.project.ProjectManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host IDE's FileChangeNotifier: listeners tracking file URLs, told of each change
 * (WideEnv's file operations and FileChangeTracker call notify). The projects are told after the listeners.
 */
public class FileChangeNotifier {
    public static final int CHANGED = 0;
    public static final int CREATED = 1;
    public static final int DELETED = 2;

    public interface ChangeListener {
        void fileChanged(URL url, int changeKind);
    }

    private static final Map<String, List<ChangeListener>> sListeners = new HashMap<>();

    public static synchronized void track(URL url, ChangeListener l) {
        List<ChangeListener> list = sListeners.computeIfAbsent(key(url), k -> new ArrayList<>());
        if (!list.contains(l))
            list.add(l);
    }

    public static synchronized void remove(URL url, ChangeListener l) {
        List<ChangeListener> list = sListeners.get(key(url));
        if (list != null)
            list.remove(l);
    }

    public static void notify(URL url, int changeKind) {
        List<ChangeListener> list;
        synchronized (FileChangeNotifier.class) {
            list = sListeners.containsKey(key(url)) ? new ArrayList<>(sListeners.get(key(url))) : List.of();
        }
        for (ChangeListener l : list)
            l.fileChanged(url, changeKind);
        if ("file".equals(url.getProtocol()))
            ProjectManager.getProjectManager().fileChanged(UrlUtil.getUrlFile(url), changeKind);
    }

    private static String key(URL url) {
        return "file".equals(url.getProtocol()) ? UrlUtil.getUrlFile(url).getAbsolutePath() : url.toExternalForm();
    }
}
