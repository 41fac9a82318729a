package com.m7.wide.webapp;

import com.m7.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.m7.wide.project.WebProject;

/**
 * Stand-in for the host IDE's WebApp: a web app of a project, with its root folder and Java source
 * folder on disk, its plugins by type and the data types read from its Java sources.
 */
public class WebApp {
    private final WebProject mProject;
    private final String mName;
    private final File mRootFolder;
    private final File mJavaSrcFolder;
    private final Map<String, DefaultWebAppPlugin> mPlugins = new LinkedHashMap<>();

    public WebApp(WebProject project, String name, File rootFolder, File javaSrcFolder) {
        mProject = project;
        mName = name;
        mRootFolder = FileUtil.normalize(rootFolder);
        mJavaSrcFolder = FileUtil.normalize(javaSrcFolder);
        project.addWebApp(this);
    }

    public WebProject getProject() {
        return mProject;
    }

    public String getName() {
        return mName;
    }

    public File getRootFolder() {
        return mRootFolder;
    }

    public File getJavaSrcFolder() {
        return mJavaSrcFolder;
    }

    /** Registers the plugin under its type. */
    public void addPlugin(DefaultWebAppPlugin plugin) {
        mPlugins.put(plugin.getMetaData().getType(), plugin);
    }

    public DefaultWebAppPlugin getPlugin(String type) {
        return mPlugins.get(type);
    }

    /** The collectors of the enabled plugins. */
    public Collection getArtifactCollectors() {
        List result = new ArrayList();
        for (DefaultWebAppPlugin p : mPlugins.values())
            if (p.isEnabled())
                result.addAll(p.getArtifactCollectors());
        return result;
    }

    /**
     * The type of that name (simple names are resolved in the context type's source), or null when
     * it is neither a primitive, a Java source of this web app nor a class on the class path.
     */
    public DataType getDataType(String className, DataType context) {
        return DataType.forName(this, className, context);
    }

    /** The class of a Java source file of this web app, or null. */
    public String getClassName(File javaFile) {
        Path src = mJavaSrcFolder.toPath();
        Path p = javaFile.toPath().toAbsolutePath().normalize();
        if (!javaFile.getName().endsWith(".java") || !p.startsWith(src))
            return null;
        String rel = src.relativize(p).toString();
        return rel.substring(0, rel.length() - 5).replace(File.separatorChar, '.');
    }

    public List<String> getJavaClassNames() {
        try (Stream<Path> s = Files.walk(mJavaSrcFolder.toPath())) {
            return s.map(p -> getClassName(p.toFile())).filter(Objects::nonNull).sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
