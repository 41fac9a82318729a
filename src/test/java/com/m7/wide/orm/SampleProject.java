package com.m7.wide.orm;

import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.rules.TemporaryFolder;

import standin.host.EditorHost;
import standin.host.Main;

/** Tests' start: a copy of stubs/sample in a temporary folder, opened by the host start. */
public class SampleProject {
    public static WebApp open(TemporaryFolder tmp) throws Exception {
        File dir = tmp.newFolder("sample");
        Path from = Paths.get("stubs/sample");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator)
                if (!Files.isDirectory(p))
                    Files.copy(p, Files.createDirectories(dir.toPath().resolve(from.relativize(p).toString()).getParent())
                            .resolve(p.getFileName().toString()));
        }
        return Main.open(dir);
    }

    /** The provider's ORM editor, linked to a part as the host does, with its panel built. */
    public static ORMEditor openEditor(WebApp webApp) throws Exception {
        ORMEditor editor = ((ORMPlugin) webApp.getPlugin(ORMPlugin.PLUGIN_TYPE)).getORMProvider().createORMEditor();
        new EditorHost().link(editor);
        editor.getEditorPanel();
        return editor;
    }

    /** A file of the web app's Java source folder. */
    public static File src(WebApp webApp, String path) {
        return new File(webApp.getJavaSrcFolder(), path);
    }
}
