package standin.host;

import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.eclipse.util.ExtensionPointUtil;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.orm.ORMConfigurator;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.ORMProvider;
import com.m7.wide.orm.artifacts.EntityArtifact;
import com.m7.wide.orm.artifacts.ORMConfigArtifact;
import com.m7.wide.orm.artifacts.ORMEditorArtifact;
import com.m7.wide.orm.config.ConfigConnectionInfo;
import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.Artifact;
import com.m7.wide.project.artifact.ArtifactRef;
import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppPluginMetaData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The host's start, doing the host IDE's part and no more: the OSGi runtime with a bundle for each
 * ORM provider namespace, the project and web app of a folder (Java sources in src/), the ORM
 * plug-in, the H2 database of the config's connection (built from the folder's db/*.sql), and the
 * collected artifacts. WideEnv (preferences, busy runs, file operations with change notices) is the
 * stand-in's own singleton. main then opens the provider's ORM editor in a window (EditorHost) until
 * it is closed, or, given a PNG path, saves a screenshot after 3 s and ends.
 * Usage: java standin.host.Main &lt;project folder&gt; [screenshot.png]
 */
public class Main {
    private static BundleContext sContext;

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java standin.host.Main <project folder> [screenshot.png]");
            System.exit(2);
        }
        WebApp webApp = open(new File(args[0]));
        print(webApp, System.out);
        ORMProvider provider = ((ORMPlugin) webApp.getPlugin(ORMPlugin.PLUGIN_TYPE)).getORMProvider();
        if (provider != null) {
            Display display = new Display();
            EditorHost host = new EditorHost();
            host.host(provider.createORMEditor());
            if (args.length == 2)
                display.timerExec(3000, () -> {
                    Image image = new Image(display, display.getBounds());
                    GC gc = new GC(display);
                    gc.copyArea(image, 0, 0);
                    gc.dispose();
                    ImageLoader loader = new ImageLoader();
                    loader.data = new ImageData[] {image.getImageData()};
                    loader.save(args[1], SWT.IMAGE_PNG);
                    host.getShell().dispose();
                });
            while (!host.getShell().isDisposed())
                if (!display.readAndDispatch())
                    display.sleep();
        }
        System.exit(0);
    }

    /** Opens the folder as the host does and collects its artifacts; returns its web app. */
    public static synchronized WebApp open(File folder) throws Exception {
        startOsgi();
        WebProject project = new WebProject(folder.getName(), folder);
        WebApp webApp = new JavaWebApp(project, folder.getName(), folder, new File(folder, "src"));
        webApp.addPlugin(new ORMPlugin(new WebAppPluginMetaData(ORMPlugin.PLUGIN_TYPE), webApp));
        openDatabase(webApp);
        project.collectArtifacts();
        return webApp;
    }

    /** The OSGi runtime (once), so that Platform.getBundle finds each provider's namespace. */
    private static void startOsgi() throws Exception {
        if (sContext != null)
            return;
        Map<String, String> cfg = new HashMap<>();
        File storage = Files.createTempDirectory("standin-osgi").toFile();
        storage.deleteOnExit();
        cfg.put(Constants.FRAMEWORK_STORAGE, storage.getPath());
        cfg.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        cfg.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
        cfg.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_APP);
        Framework fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(cfg);
        fw.start();
        sContext = fw.getBundleContext();
        InternalPlatform.getDefault().start(sContext);
        Set<String> namespaces = new LinkedHashSet<>();
        for (IConfigurationElement ce : ExtensionPointUtil.getConfigurationElementsFor("com.m7.nitrox.orm", "provider"))
            namespaces.add(ce.getNamespaceIdentifier());
        for (String ns : namespaces) {
            Manifest mf = new Manifest();
            Attributes a = mf.getMainAttributes();
            a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
            a.putValue("Bundle-ManifestVersion", "2");
            a.putValue("Bundle-SymbolicName", ns);
            a.putValue("Bundle-Version", "1.0.0");
            ByteArrayOutputStream jar = new ByteArrayOutputStream();
            new JarOutputStream(jar, mf).close();
            sContext.installBundle("standin:" + ns, new ByteArrayInputStream(jar.toByteArray())).start();
        }
    }

    /**
     * Builds the H2 in-memory database that the ORM config's connection names (jdbc:h2:mem:NAME)
     * anew from the folder's db/*.sql files and registers the connection under NAME.
     */
    private static void openDatabase(WebApp webApp) throws Exception {
        ORMConfigurator configurator = ORMPlugin.getORMConfigurator(webApp);
        ConfigConnectionInfo cci = configurator == null ? null : configurator.getConnectionInfo();
        String url = cci == null ? null : cci.getUrl();
        if (url == null || !url.startsWith("jdbc:h2:mem:"))
            return;
        File[] scripts = new File(webApp.getProject().getProjectFolder(), "db").listFiles((d, n) -> n.endsWith(".sql"));
        try (Connection con = DriverManager.getConnection(url, cci.getUser(), cci.getPassword());
             Statement st = con.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            if (scripts != null)
                for (File sql : scripts)
                    st.execute("RUNSCRIPT FROM '" + sql.getAbsolutePath().replace("'", "''") + "'");
        }
        String name = url.substring("jdbc:h2:mem:".length()).split(";")[0];
        ConnectionInfo ci = new ConnectionInfo(name, url, cci.getDriverClassName(), cci.getUser(), cci.getPassword());
        ci.setDefaultSchema(cci.getDefaultSchema());
        ConnectionInfoMgr.addConnectionInfo(ci);
    }

    /** Prints the provider, the connection and the collected ORM artifacts. */
    public static void print(WebApp webApp, PrintStream out) throws Exception {
        WebProject project = webApp.getProject();
        ORMProvider provider = ((ORMPlugin) webApp.getPlugin(ORMPlugin.PLUGIN_TYPE)).getORMProvider();
        out.println("Project " + project.getProjectName() + ": " + project.getProjectFolder());
        if (provider == null) {
            out.println("No ORM provider is enabled for this web app.");
            return;
        }
        out.println("ORM provider: " + provider.getDisplayName() + " (" + provider.getClass().getName() + ")");
        String url = provider.getConfigurator().getConnectionInfo().getUrl();
        String connName = ConnectionInfoMgr.getConnectionInfoByUrl(url);
        if (connName != null) {
            List<String> tables = new ArrayList<>();
            try (Connection con = DriverManager.getConnection(url, ConnectionInfoMgr.getConnectionInfo(connName).getUser(),
                    ConnectionInfoMgr.getConnectionInfo(connName).getPassword());
                 ResultSet rs = con.getMetaData().getTables(null, con.getSchema(), "%", new String[] {"TABLE"})) {
                while (rs.next())
                    tables.add(rs.getString("TABLE_NAME"));
            }
            out.println("Connection " + connName + ": " + url + ", tables " + tables);
        }
        for (Object c : project.getArtifactRetriever().findArtifactsByType(ORMConfigArtifact.TYPE_ID)) {
            ORMConfigArtifact config = (ORMConfigArtifact) c;
            out.println(describe(config, project));
            for (Object e : project.getArtifactRetriever().findArtifactsByType(EntityArtifact.TYPE_ID)) {
                if (((EntityArtifact) e).getOwner() != config)
                    continue;
                out.println("  " + describe((Artifact) e, project));
                for (ArtifactRef ref : ((WebProject.ArtifactStore) project.getArtifactRetriever()).getReferences((Artifact) e))
                    out.println("      references " + ref.getName());
            }
            for (Object e : project.getArtifactRetriever().findArtifactsByType(ORMEditorArtifact.TYPE_ID))
                if (((Artifact) e).getOwner() == config)
                    out.println("  " + describe((Artifact) e, project));
        }
    }

    private static String describe(Artifact a, WebProject project) {
        String s = a.getTypeID() + " \"" + a.getDisplayName() + "\"" + (a instanceof EntityArtifact ? " " + a.getName() : "")
                + (a.isMissing() ? " (missing)" : "");
        if (a.getLocation() != null && a.getLocation().getUrl() != null) {
            File file = new File(a.getLocation().getUrl().getPath());
            s += " at " + project.getProjectFolder().toPath().relativize(file.toPath())
                    + (a.getLocation().getOffset() >= 0 ? ", offset " + a.getLocation().getOffset() : "");
        }
        return s;
    }
}
