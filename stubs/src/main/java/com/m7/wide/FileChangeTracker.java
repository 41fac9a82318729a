package com.m7.wide;

import com.m7.util.UrlUtil;

import java.io.File;
import java.net.URL;

/**
 * Stand-in for the host IDE's FileChangeTracker: made before a file is changed, track() then waits
 * (up to the timeout) until a change notice came or the file differs on disk; a change seen only on
 * disk is announced through FileChangeNotifier. stop() gives up.
 */
public class FileChangeTracker implements FileChangeNotifier.ChangeListener {
    private final URL mUrl;
    private final File mFile;
    private final String mStamp;
    private boolean mChanged;
    private int mTimeout = 5000;

    public FileChangeTracker(URL url) {
        mUrl = url;
        mFile = UrlUtil.getUrlFile(url);
        mStamp = stamp();
        FileChangeNotifier.track(url, this);
    }

    private String stamp() {
        return mFile.exists() + ":" + mFile.lastModified() + ":" + mFile.length();
    }

    public synchronized void fileChanged(URL url, int changeKind) {
        mChanged = true;
        notifyAll();
    }

    public void setTimeout(int millis) {
        mTimeout = millis;
    }

    public void track() {
        long end = System.currentTimeMillis() + mTimeout;
        boolean onDisk = false;
        synchronized (this) {
            try {
                while (!mChanged && !(onDisk = !stamp().equals(mStamp)) && System.currentTimeMillis() < end)
                    wait(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        stop();
        if (!mChanged && onDisk)
            FileChangeNotifier.notify(mUrl, mFile.exists() ? FileChangeNotifier.CHANGED : FileChangeNotifier.DELETED);
    }

    public void stop() {
        FileChangeNotifier.remove(mUrl, this);
    }
}
