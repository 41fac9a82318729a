package standin.provider;

import com.m7.util.ObjectUtil;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.jwebapp.beandoc.BeanPropertyElem;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.orm.ORMConfigurator;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.artifacts.EntityArtifactUtil;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.EntityRefPropertyElem;
import com.m7.wide.orm.mapping.MappingDoc;
import com.m7.wide.orm.queryeditor.ORMQueryEditorPart;
import com.m7.wide.orm.queryeditor.QueryResult;
import com.m7.wide.webapp.WebApp;

import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * The sample provider's query editor page. Its query language is a small HQL:
 * "[select alias.prop, ... | select alias] from Entity [[as] alias] [where ...] [order by ...]",
 * where a many-to-one may be followed by its entity's id ("o.customer.id"). Entity and property
 * names become table and column names from the web app's mapping documents;
 * the SQL runs on the registered connection of the config's URL. "from Entity" (or selecting the
 * alias) gives one bean per row holding the entity's column properties; one selected column gives
 * simple values, several give Object[] rows.
 */
public class SampleQueryEditorPart extends ORMQueryEditorPart {
    private static final Pattern QUERY = Pattern.compile("\\s*(?:select\\s+(.+?)\\s+)?from\\s+([\\w.$]+)"
        + "(?:\\s+(?:as\\s+)?(?!(?:where|order|group)\\b)(\\w+))?(\\s+(?:where|order|group)\\b.*?)?\\s*;?\\s*",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|[A-Za-z_]\\w*(?:\\.[A-Za-z_]\\w*)*");

    private final IAction mQueryAction = new Action("Execute query (Ctrl+Enter)") {
        public void run() {
            executeQuery();
        }
    };

    protected IAction getQueryAction() {
        return mQueryAction;
    }

    protected String getAllowedPluginType() {
        return ORMPlugin.PLUGIN_TYPE;
    }

    protected QueryResult executeQuery(String ql, WebApp webApp) {
        String[] sqls = null;
        try {
            Matcher m = QUERY.matcher(ql);
            if (!m.matches())
                throw new IllegalArgumentException("Expected: [select ...] from Entity [alias] [where ...] [order by ...]");
            ORMConfigurator configurator = ORMPlugin.getORMConfigurator(webApp);
            if (configurator == null)
                throw new IllegalStateException("The web app has no ORM configuration");
            EntityElem entity = findEntity(configurator, m.group(2));
            Map columns = getColumns(entity);
            List props = new ArrayList();
            for (Object prop : columns.keySet())
                if (((String) prop).indexOf('.') < 0)
                    props.add(prop);
            String alias = m.group(3), select = m.group(1);
            String prefix = alias == null ? "" : alias + ".";
            boolean beans = select == null || select.trim().equals(alias);
            if (beans) {
                StringBuilder sb = new StringBuilder();
                for (Object prop : props)
                    sb.append(sb.length() == 0 ? "" : ", ").append(prefix).append(columns.get(prop));
                select = sb.toString();
            } else {
                select = translate(select, alias, columns);
            }
            String schema = entity.getSchema() != null ? entity.getSchema()
                : ((MappingDoc) entity.getDocument()).getDefaultSchema();
            String sql = "select " + select + " from " + (schema != null ? schema + "." : "")
                + entity.getTableName(true) + (alias != null ? " " + alias : "")
                + (m.group(4) != null ? translate(m.group(4), alias, columns) : "");
            sqls = new String[] {sql};
            return new QueryResult(run(configurator, sql, beans ? entity : null, props), ql, sqls);
        } catch (Exception ex) {
            return new QueryResult(ex, sqls);
        }
    }

    private static EntityElem findEntity(ORMConfigurator configurator, String name) throws Exception {
        for (Object url : configurator.getMappingUrls(true)) {
            Document doc = DocumentFactory.createDocument((URL) url, configurator.getWebApp());
            if (!(doc instanceof MappingDoc))
                continue;
            for (Object o : ((MappingDoc) doc).getEntities()) {
                String cls = ((EntityElem) o).getBeanClassName();
                if (name.equals(cls) || name.equals(ObjectUtil.getClassName(cls)))
                    return (EntityElem) o;
            }
        }
        throw new IllegalArgumentException(name + " is not mapped");
    }

    /**
     * Property name to column name, in document order, for the properties held in the table; a
     * many-to-one's key column also under "name.idName" of the entity it refers to.
     */
    private static Map getColumns(EntityElem entity) {
        Map columns = new LinkedHashMap();
        for (Object o : entity.getBeanProperties()) {
            BeanPropertyElem prop = (BeanPropertyElem) o;
            if (prop instanceof EntityRefPropertyElem && (((EntityRefPropertyElem) prop).isEntityCollection()
                    || ((EntityRefPropertyElem) prop).isValueCollection() || ((EntityRefPropertyElem) prop).isOneToOne()))
                continue;
            String name = prop.getBeanPropertyName();
            String column = NestedTagAttrUtil.getFixedAttrValue(prop, "column");
            if (name == null)
                continue;
            columns.put(name, column != null ? column : name);
            if (prop instanceof EntityRefPropertyElem) {
                EntityElem ref = EntityArtifactUtil.resolveEntityRef(prop, ((EntityRefPropertyElem) prop).getRefEntityClassName());
                if (ref != null && ref.getPkProperty() != null)
                    columns.put(name + "." + ref.getPkProperty().getBeanPropertyName(), columns.get(name));
            }
        }
        return columns;
    }

    /** Property paths ("alias.prop", or a bare one without an alias) become column names. */
    private static String translate(String ql, String alias, Map columns) {
        Matcher m = TOKEN.matcher(ql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String token = m.group(), result = token;
            int dot = token.indexOf('.');
            if (dot > 0 && token.substring(0, dot).equals(alias)) {
                String column = (String) columns.get(token.substring(dot + 1));
                if (column == null)
                    throw new IllegalArgumentException("No mapped column for " + token);
                result = alias + "." + column;
            } else if (alias == null && columns.containsKey(token)) {
                result = (String) columns.get(token);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(result));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static List run(ORMConfigurator configurator, String sql, EntityElem entity, List props) throws Exception {
        String url = configurator.getConnectionInfo().getUrl();
        String name = url == null ? null : ConnectionInfoMgr.getConnectionInfoByUrl(url);
        if (name == null)
            throw new IllegalStateException("No database connection is registered for " + url);
        ConnectionOpener opener = new ConnectionOpener(ConnectionInfoMgr.getConnectionInfo(name));
        try {
            Connection conn = opener.getConnection();
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
                ResultSetMetaData md = rs.getMetaData();
                int n = md.getColumnCount();
                BasicDynaClass dynaClass = null;
                if (entity != null) {
                    DynaProperty[] dynaProps = new DynaProperty[n];
                    for (int i = 0; i < n; i++)
                        dynaProps[i] = new DynaProperty((String) props.get(i), Class.forName(md.getColumnClassName(i + 1)));
                    dynaClass = new BasicDynaClass(ObjectUtil.getClassName(entity.getBeanClassName()), BasicDynaBean.class, dynaProps);
                }
                List rows = new ArrayList();
                while (rs.next()) {
                    Object[] values = new Object[n];
                    for (int i = 0; i < n; i++)
                        values[i] = rs.getObject(i + 1);
                    if (dynaClass != null) {
                        DynaBean bean = dynaClass.newInstance();
                        for (int i = 0; i < n; i++)
                            bean.set(dynaClass.getDynaProperties()[i].getName(), values[i]);
                        rows.add(bean);
                    } else {
                        rows.add(n == 1 ? values[0] : values);
                    }
                }
                return rows;
            }
        } finally {
            opener.releaseConnection();
        }
    }
}
