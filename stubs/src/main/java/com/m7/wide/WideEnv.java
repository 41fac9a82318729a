package com.m7.wide;

import com.m7.util.FileUtil;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BiFunction;
import javax.swing.JOptionPane;

/**
 * Stand-in for the host IDE's WideEnv: preferences, busy runs (at once), file operations on disk that
 * send change notices through FileChangeNotifier, project modifications (run at once) and the type chooser.
 */
public class WideEnv {
    private static final WideEnv sEnv = new WideEnv();
    private final PreferenceManager mPreferences = new PreferenceManager();
    private final FormUIManager mFormUIManager = new FormUIManager();
    private final HostProjectMgr mHostProjectMgr = new HostProjectMgr();
    private final DialogManager mDialogManager = new DialogManager();

    public static WideEnv getEnv() {
        return sEnv;
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferences;
    }

    public FormUIManager getFormUIManager() {
        return mFormUIManager;
    }

    public HostProjectMgr getHostProjectMgr() {
        return mHostProjectMgr;
    }

    public DialogManager getDialogManager() {
        return mDialogManager;
    }

    public void runBusy(Runnable r) {
        r.run();
    }

    public void createFile(File file, InputStream content) throws IOException {
        if (file.exists())
            throw new IOException("File already exists: " + file);
        write(file, content);
        FileChangeNotifier.notify(FileUtil.getFileUrl(file), FileChangeNotifier.CREATED);
    }

    public void setFileContent(File file, InputStream content) throws IOException {
        boolean existed = file.exists();
        write(file, content);
        FileChangeNotifier.notify(FileUtil.getFileUrl(file), existed ? FileChangeNotifier.CHANGED : FileChangeNotifier.CREATED);
    }

    public void deleteFile(File file) throws IOException {
        Files.delete(file.toPath());
        FileChangeNotifier.notify(FileUtil.getFileUrl(file), FileChangeNotifier.DELETED);
    }

    /** Tells the listeners of a file changed on disk by other means. */
    public void refreshPath(File file) throws IOException {
        FileChangeNotifier.notify(FileUtil.getFileUrl(file), file.exists() ? FileChangeNotifier.CHANGED : FileChangeNotifier.DELETED);
    }

    private static void write(File file, InputStream content) throws IOException {
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try (InputStream in = content) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Project modifications: run at once. */
    public static class HostProjectMgr {
        public void modifyProject(Runnable r) {
            r.run();
        }
    }

    /** Dialogs of the host. */
    public static class DialogManager {
        /** Test hook: when set, answers chooseType (given the candidate classes and the initial type). */
        public BiFunction<List<String>, String, String> answerer;

        /** Lets the user pick a type of the web app's Java sources (kind 2: interfaces only); null when cancelled. */
        public String chooseType(WebApp webApp, String initialType, String title, int kind) {
            List<String> names = webApp.getJavaClassNames();
            if (kind == 2)
                names.removeIf(n -> !webApp.getDataType(n, null).isInterface());
            if (answerer != null)
                return answerer.apply(names, initialType);
            Object choice = JOptionPane.showInputDialog(null, "Choose a type:", title != null ? title : "Type",
                    JOptionPane.PLAIN_MESSAGE, null, names.toArray(), initialType);
            return (String) choice;
        }
    }
}
