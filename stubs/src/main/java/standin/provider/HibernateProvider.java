package standin.provider;

import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.orm.ORMConfigurator;
import com.m7.wide.orm.ORMProvider;
import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.webapp.WebApp;

import java.net.URL;

/**
 * The sample ORM provider plug-in (Hibernate style), registered in plugin.xml under the
 * com.m7.nitrox.orm provider extension. Loading it registers its document classes.
 */
public class HibernateProvider extends ORMProvider {
    static {
        DocumentFactory.register(HibConfigurator.CONFIG_FILE, HibConfigDoc::new);
        DocumentFactory.register("*.hbm.xml", HibMappingDoc::new);
        DocumentFactory.register("*.java", HibAnnotatedDoc::new);
        HibTagEditors.register();
    }

    private ORMConfigurator mConfigurator;

    public HibernateProvider(WebApp webApp) {
        super(webApp);
    }

    public synchronized ORMConfigurator getConfigurator() {
        if (mConfigurator == null)
            mConfigurator = new HibConfigurator(getWebApp());
        return mConfigurator;
    }

    public ORMEditor createORMEditor() {
        return new HibORMEditor(getWebApp());
    }

    public String getDisplayName() {
        return "Hibernate";
    }

    public URL getIconUrl() {
        return HibernateProvider.class.getResource("hibernate.gif");
    }
}
