package com.m7.wide.database.preferences;

import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.jwebapp.JavaWebApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Stand-in for the host IDE's DriverLibsCopier: the "copy driver jars to the project" check box,
 * and the copy of the selected connection's driver jars into the web app's WEB-INF/lib.
 */
public class DriverLibsCopier {
    private final JavaWebApp mWebApp;
    private final JCheckBox mCheckBox = new JCheckBox("Copy the connection's driver libraries to WEB-INF/lib");
    private String mConnName;

    public DriverLibsCopier(JavaWebApp webApp) {
        mWebApp = webApp;
        mCheckBox.setEnabled(false);
    }

    public JComponent getComponent() {
        return mCheckBox;
    }

    /** The check box is enabled when the connection has driver jars that WEB-INF/lib lacks. */
    public void setConnectionName(String connName) {
        mConnName = connName;
        boolean missing = !getMissingLibs(getLibDir()).isEmpty();
        mCheckBox.setEnabled(missing);
        mCheckBox.setSelected(missing);
    }

    /** Copies the missing driver jars if the box is checked; returns the files written. */
    public List copyDriverLibs() throws IOException {
        List copied = new ArrayList();
        if (!mCheckBox.isEnabled() || !mCheckBox.isSelected())
            return copied;
        File libDir = getLibDir();
        for (Object o : getMissingLibs(libDir)) {
            File lib = (File) o;
            File to = new File(libDir, lib.getName());
            to.getParentFile().mkdirs();
            Files.copy(lib.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            copied.add(to);
        }
        return copied;
    }

    private List getMissingLibs(File libDir) {
        List missing = new ArrayList();
        ConnectionInfo ci = mConnName == null ? null : ConnectionInfoMgr.getConnectionInfo(mConnName);
        if (ci != null) {
            for (Object o : ci.getDriverLibs()) {
                File lib = new File((String) o);
                if (lib.isFile() && !new File(libDir, lib.getName()).exists())
                    missing.add(lib);
            }
        }
        return missing;
    }

    /** WEB-INF/lib of the first WEB-INF folder in the project, else of the project folder. */
    private File getLibDir() {
        File root = mWebApp.getProject().getProjectFolder();
        try (Stream<Path> s = Files.walk(root.toPath(), 3)) {
            return s.filter(p -> p.endsWith("WEB-INF") && Files.isDirectory(p)).findFirst()
                .map(p -> p.resolve("lib").toFile()).orElse(new File(root, "WEB-INF/lib"));
        } catch (IOException ex) {
            return new File(root, "WEB-INF/lib");
        }
    }
}
