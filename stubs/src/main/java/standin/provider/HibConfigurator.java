package standin.provider;

import com.m7.util.FileUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.doceditor.DocRetriever;
import com.m7.wide.orm.ORMConfigurator;
import com.m7.wide.orm.config.ConfigConnectionInfoPropNames;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The sample provider's configurator: hibernate.cfg.xml at the top of the web app's Java source
 * folder (the class path root), whose mapping resources are paths under that folder.
 */
public class HibConfigurator extends ORMConfigurator {
    static final String CONFIG_FILE = "hibernate.cfg.xml";
    /** The properties info file, next to the config file. */
    static final String PROPS_INFO_FILE = "hibernate-props.xml";

    public HibConfigurator(WebApp webApp) {
        super(webApp);
    }

    protected URL computeConfigFileUrl() {
        File file = new File(getWebApp().getJavaSrcFolder(), CONFIG_FILE);
        return file.isFile() ? FileUtil.getFileUrl(file) : null;
    }

    protected Set computeMappingUrls() {
        Set urls = new LinkedHashSet();
        for (String res : mappings("resource"))
            urls.add(FileUtil.getFileUrl(new File(getWebApp().getJavaSrcFolder(), res)));
        return urls;
    }

    public Set computeMappingClasses() {
        return new LinkedHashSet(mappings("class"));
    }

    private List<String> mappings(String attr) {
        HibConfigDoc doc = (HibConfigDoc) getConfigDoc();
        return doc == null ? Collections.emptyList() : doc.getMappings(attr);
    }

    /**
     * The class's Java source (its top-level class's for a nested one), read as a type-based mapping
     * document (HibAnnotatedDoc); its URL even when the source is missing, which then loads no document.
     */
    public URL getDocUrlFromClass(String entityClassName) {
        String top = entityClassName.split("\\$")[0];
        return FileUtil.getFileUrl(new File(getWebApp().getJavaSrcFolder(), top.replace('.', File.separatorChar) + ".java"));
    }

    public ConfigConnectionInfoPropNames getConnectionInfoPropNames() {
        return new ConfigConnectionInfoPropNames("hibernate.connection.url", "hibernate.connection.driver_class",
                "hibernate.connection.username", "hibernate.connection.password", "hibernate.default_schema");
    }

    public void addMappingUrls(List urls) {
        editMappings("resource", resources(urls), true, true);
    }

    public void deleteMappingUrl(URL url) {
        editMappings("resource", resources(Collections.singletonList(url)), false, false);
    }

    public void addMappingClasses(List classes) {
        editMappings("class", classes, true, false);
    }

    public void deleteMappingClass(String className) {
        editMappings("class", Collections.singletonList(className), false, false);
    }

    public URL getPropertiesInfoUrl() {
        URL configUrl = getConfigFileUrl();
        File file = configUrl == null ? null : new File(UrlUtil.getUrlFile(configUrl).getParentFile(), PROPS_INFO_FILE);
        return file != null && file.isFile() ? FileUtil.getFileUrl(file) : null;
    }

    /** Mapping resource paths (relative to the source folder) of file URLs. */
    private List resources(List urls) {
        List result = new ArrayList();
        for (Object url : urls)
            result.add(FileUtil.getRelative(getWebApp().getJavaSrcFolder(), UrlUtil.getUrlFile((URL) url)));
        return result;
    }

    /**
     * Adds or deletes mapping entries in the config file, saved (and so noticed) when one changed;
     * else, with refresh, announced as refreshed all the same (importers wait for its change).
     */
    private void editMappings(String attr, List values, boolean add, boolean refresh) {
        URL url = getConfigFileUrl();
        if (url == null)
            return;
        DocRetriever retriever = new DocRetriever(url, getWebApp());
        try {
            if (((HibConfigDoc) retriever.getDocument()).editMappings(attr, values, add))
                retriever.save();
            else if (refresh)
                WideEnv.getEnv().refreshPath(UrlUtil.getUrlFile(url));
        } catch (Exception e) {
            LogMgr.getUnhandledExceptionLogger().error("HibConfigurator.editMappings", e);
        }
    }
}
