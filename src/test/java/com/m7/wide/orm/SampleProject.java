package com.m7.wide.orm;

import static org.junit.Assert.assertTrue;

import com.m7.util.FileUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.eclipse.jstudio.tags.PropertySheetViewContainer;
import com.m7.wide.jstudio.diagram.DiagramNode;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.orm.editor.ORMDiagramNode;
import com.m7.wide.orm.editor.ORMDiagramView;
import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.webapp.WebApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.rules.TemporaryFolder;

import standin.host.EditorHost;
import standin.host.Main;

/** Tests' start: a copy of stubs/sample in a temporary folder, opened by the host start; its files and editor. */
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

    public static URL url(WebApp webApp, String path) {
        return FileUtil.getFileUrl(src(webApp, path));
    }

    public static String text(WebApp webApp, String path) throws Exception {
        return Files.readString(src(webApp, path).toPath());
    }

    /** Writes the file through the host, which tells its listeners. */
    public static void write(WebApp webApp, String path, String text) throws Exception {
        WideEnv.getEnv().setFileContent(src(webApp, path), new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Replaces from (which must be there) by to in the file, behind the host's back. */
    public static void edit(WebApp webApp, String path, String from, String to) throws Exception {
        String text = text(webApp, path);
        assertTrue(text.contains(from));
        Files.writeString(src(webApp, path).toPath(), text.replace(from, to));
    }

    public static Document doc(WebApp webApp, String path) throws Exception {
        return DocumentFactory.createDocument(url(webApp, path), webApp);
    }

    /** The editor's diagram node of key "sample.model." + key, or null. */
    public static ORMDiagramNode node(ORMEditor editor, String key) {
        ORMDiagramView view = editor.getDiagramView();
        for (Object n : view.getNodes())
            if (view.getKey(((DiagramNode) n).getObject()).equals("sample.model." + key))
                return (ORMDiagramNode) n;
        return null;
    }

    /** The property sheet of the editor's part. */
    public static PropertySheetViewContainer sheet(ORMEditor editor) {
        return ((EditorHost) editor.getHostEditor()).getPart().getPropertySheetPage();
    }
}
