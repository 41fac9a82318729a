package standin.provider;

import com.m7.util.FileUtil;
import com.m7.util.ObjectUtil;
import com.m7.wide.ITaskProgress;
import com.m7.wide.doceditor.DocRetriever;
import com.m7.wide.orm.ORMConfigurator;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.importschema.Association;
import com.m7.wide.orm.importschema.AssociationRole;
import com.m7.wide.orm.importschema.ImportSchemaWizard;
import com.m7.wide.orm.importschema.ORMGenColumn;
import com.m7.wide.orm.importschema.ORMGenCustomizer;
import com.m7.wide.orm.importschema.ORMGenTable;
import com.m7.wide.orm.mapping.MappingDoc;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static standin.provider.HibMappingDoc.attr;
import static standin.provider.HibMappingDoc.esc;

/**
 * The sample provider's import schema wizard: for each generated table it writes a Java class and a
 * *.hbm.xml mapping document under the Java source folder, then lists the documents in the config.
 * Classes without a package go to the package of the config's first mapping document.
 */
public class HibImportSchemaWizard extends ImportSchemaWizard {
    private static final String IN = "        ";

    public HibImportSchemaWizard(WebApp webApp) {
        super(webApp);
        setWindowTitle("Import Database Schema");
    }

    protected ORMGenCustomizer createCustomizer() {
        return new HibGenCustomizer();
    }

    protected void generate(ORMGenCustomizer customizer, ITaskProgress progress) throws Exception {
        WebApp webApp = getPlugin().getWebApp();
        ORMConfigurator conf = ORMPlugin.getORMConfigurator(webApp);
        String pkg = defaultPackage(conf, webApp);
        List urls = new ArrayList();
        for (Object name : customizer.getGenTableNames()) {
            ORMGenTable table = customizer.getTable((String) name);
            String cls = qualify(table, pkg);
            progress.start("Generating " + cls, -1);
            String base = new File(webApp.getJavaSrcFolder(), cls.replace('.', '/')).getPath();
            HibMappingDoc.write(new File(base + ".java"), javaSource(table, pkg));
            File doc = new File(base + ".hbm.xml");
            HibMappingDoc.write(doc, mappingDoc(table, pkg));
            urls.add(FileUtil.getFileUrl(doc));
        }
        conf.addMappingUrls(urls);
    }

    private static String defaultPackage(ORMConfigurator conf, WebApp webApp) {
        for (Object url : conf.getMappingUrls(false)) {
            try {
                String pkg = ((MappingDoc) new DocRetriever((URL) url, webApp).getDocument()).getDefaultPackage();
                if (pkg != null)
                    return pkg;
            } catch (Exception e) {
                // an unreadable document names no package
            }
        }
        return "";
    }

    private static String qualify(ORMGenTable table, String pkg) {
        String cls = table.getClassName();
        return cls.indexOf('.') >= 0 || pkg.isEmpty() ? cls : pkg + "." + cls;
    }

    /** The class name as written in a document of package pkg. */
    private static String simple(String cls, String pkg) {
        return ObjectUtil.getPackageName(cls).equals(pkg) ? ObjectUtil.getClassName(cls) : cls;
    }

    //----------------------------------------- mapping document

    private String mappingDoc(ORMGenTable t, String dflt) throws SQLException {
        String cls = qualify(t, dflt), pkg = ObjectUtil.getPackageName(cls);
        StringBuilder s = new StringBuilder(HibMappingDoc.HEADER
            + attr("package", pkg.isEmpty() ? null : pkg) + attr("default-access", "field".equals(t.getAccess()) ? "field" : null)
            + ">\n    <class" + attr("name", simple(cls, pkg)) + attr("table", t.getName()) + attr("schema", getDatabase().getSchema())
            + ">\n");
        List ids = new ArrayList(), props = new ArrayList();
        for (Object o : t.getSimpleColumns(true, true, false))
            ("id".equals(((ORMGenColumn) o).getMappingKind()) ? ids : props).add(o);
        if (ids.size() == 1) {
            ORMGenColumn c = (ORMGenColumn) ids.get(0);
            String gen = t.getIdGenerator(), seq = t.getFormattedSequence();
            String param = seq != null && t.getCustomizer().getSequenceIdGenerators().contains(gen)
                ? IN + "        <param name=\"sequence\">" + esc(seq) + "</param>\n" : "";
            StringBuilder generator = new StringBuilder();
            element(generator, IN + "    ", "generator", attr("class", gen), null, param);
            element(s, IN, "id", attr("name", c.getPropertyName()) + attr("column", c.getName()), null, generator.toString());
        } else if (ids.size() > 1) {
            StringBuilder keys = new StringBuilder();
            for (Object o : ids)
                element(keys, IN + "    ", "key-property", attr("name", ((ORMGenColumn) o).getPropertyName())
                    + attr("column", ((ORMGenColumn) o).getName()), null, "");
            element(s, IN, "composite-id", "", null, keys.toString());
        }
        for (Object o : props) {
            ORMGenColumn c = (ORMGenColumn) o;
            boolean prop = "property".equals(c.getMappingKind());
            element(s, IN, c.getMappingKind(), attr("name", c.getPropertyName()) + attr("column", c.getName())
                + attr("update", prop && !c.isUpdateable() ? "false" : null)
                + attr("insert", prop && !c.isInsertable() ? "false" : null), null, "");
        }
        for (Object o : t.getAssociationRoles())
            roleElement(s, (AssociationRole) o, dflt, pkg);
        return s.append("    </class>\n</hibernate-mapping>\n").toString();
    }

    private void roleElement(StringBuilder s, AssociationRole r, String dflt, String pkg) throws SQLException {
        Association a = r.getAssociation();
        String card = r.getCardinality();
        String attrs = attr("name", r.getPropertyName()) + attr("class", simple(qualify(r.getReferencedTable(), dflt), pkg));
        String cascade = attr("cascade", r.getCascade());
        List referrerColumns = a.getReferrerColumns();
        boolean pkJoin = a.isReferrerPrimaryKey();
        boolean inverse = a.getReferrerRole() != null && !r.isReferrerRole();
        if (card.equals("many-to-one") || card.equals("one-to-one") && r.isReferrerRole() && !pkJoin) {
            boolean inPk = false;
            for (Object c : referrerColumns)
                inPk |= ((ORMGenColumn) c).isPrimaryKey();
            element(s, IN, "many-to-one", attrs + cascade + attr("unique", card.equals("one-to-one") ? "true" : null)
                + (inPk ? attr("insert", "false") + attr("update", "false") : ""), referrerColumns, "");
        } else if (card.equals("one-to-one")) {
            element(s, IN, "one-to-one", attrs + cascade + attr("constrained", r.isReferrerRole() ? "true" : null)
                + attr("property-ref", inverse && !pkJoin ? a.getReferrerRole().getPropertyName() : null), null, "");
        } else {
            boolean m2m = card.equals("many-to-many");
            StringBuilder body = new StringBuilder();
            List key = !m2m ? referrerColumns : r.isReferrerRole() ? a.getReferrerJoinColumns() : a.getReferencedJoinColumns();
            element(body, IN + "    ", "key", "", key, "");
            String inner = attrs.substring(attrs.indexOf(" class="));
            if (m2m)
                element(body, IN + "    ", "many-to-many", inner,
                    r.isReferrerRole() ? a.getReferencedJoinColumns() : a.getReferrerJoinColumns(), "");
            else
                element(body, IN + "    ", "one-to-many", inner, null, "");
            element(s, IN, "set", attrs.substring(0, attrs.indexOf(" class=")) + attr("table", m2m ? a.getJoinTableName() : null)
                + attr("inverse", inverse ? "true" : null) + cascade, null, body.toString());
        }
    }

    /** One element; a single column goes in a column attribute, several in column elements. */
    private static void element(StringBuilder s, String indent, String name, String attrs, List columns, String body) {
        if (columns != null && columns.size() == 1) {
            attrs += attr("column", ((ORMGenColumn) columns.get(0)).getName());
        } else if (columns != null) {
            StringBuilder cols = new StringBuilder();
            for (Object c : columns)
                cols.append(indent).append("    <column").append(attr("name", ((ORMGenColumn) c).getName())).append("/>\n");
            body = cols + body;
        }
        s.append(indent).append('<').append(name).append(attrs);
        s.append(body.isEmpty() ? "/>\n" : ">\n" + body + indent + "</" + name + ">\n");
    }

    //----------------------------------------- Java class

    private String javaSource(ORMGenTable t, String dflt) throws SQLException {
        String cls = qualify(t, dflt), pkg = ObjectUtil.getPackageName(cls);
        List fields = new ArrayList(), eq = new ArrayList(), str = new ArrayList();
        for (Object o : t.getSimpleColumns(true, true, false)) {
            ORMGenColumn c = (ORMGenColumn) o;
            fields.add(new String[] {c.getPropertyType(), c.getPropertyName(), c.getPropertyGetScope(), c.getPropertySetScope()});
            if (t.isImplementEquals() && c.isUseInEquals())
                eq.add(c.getPropertyName());
            if (c.isUseInToString())
                str.add(c.getPropertyName());
        }
        boolean sets = false;
        for (Object o : t.getAssociationRoles()) {
            AssociationRole r = (AssociationRole) o;
            String other = simple(qualify(r.getReferencedTable(), dflt), pkg);
            boolean many = r.getCardinality().endsWith("-to-many");
            fields.add(new String[] {many ? "Set<" + other + ">" : other, r.getPropertyName(), "public", "public"});
            sets |= many;
        }
        StringBuilder s = new StringBuilder(pkg.isEmpty() ? "" : "package " + pkg + ";\n\n");
        if (sets)
            s.append("import java.util.HashSet;\nimport java.util.Set;\n\n");
        String name = simple(cls, pkg);
        s.append("public class ").append(name);
        if (t.getExtends() != null)
            s.append(" extends ").append(t.getExtends());
        if (!t.getImplements().isEmpty())
            s.append(" implements ").append(String.join(", ", t.getImplements()));
        s.append(" {\n");
        for (Object o : fields) {
            String[] f = (String[]) o;
            s.append("    private ").append(f[0]).append(' ').append(f[1]).append(f[0].startsWith("Set<") ? " = new HashSet<>()" : "").append(";\n");
        }
        for (Object o : fields) {
            String[] f = (String[]) o;
            String cap = Character.toUpperCase(f[1].charAt(0)) + f[1].substring(1);
            s.append("\n    ").append(f[2]).append(' ').append(f[0]).append(" get").append(cap).append("() {\n        return ")
                .append(f[1]).append(";\n    }\n\n    ").append(f[3]).append(" void set").append(cap).append('(').append(f[0])
                .append(' ').append(f[1]).append(") {\n        this.").append(f[1]).append(" = ").append(f[1]).append(";\n    }\n");
        }
        if (!eq.isEmpty()) {
            s.append("\n    public boolean equals(Object other) {\n        if (this == other)\n            return true;\n")
                .append("        if (!(other instanceof ").append(name).append("))\n            return false;\n        ")
                .append(name).append(" that = (").append(name).append(") other;\n        return ");
            for (int i = 0; i < eq.size(); i++)
                s.append(i > 0 ? "\n            && " : "").append("java.util.Objects.equals(").append(eq.get(i)).append(", that.").append(eq.get(i)).append(')');
            s.append(";\n    }\n\n    public int hashCode() {\n        return java.util.Objects.hash(").append(String.join(", ", eq)).append(");\n    }\n");
        }
        if (!str.isEmpty()) {
            s.append("\n    public String toString() {\n        return \"").append(name).append('[');
            for (int i = 0; i < str.size(); i++)
                s.append(i > 0 ? " + \", " : "").append(str.get(i)).append("=\" + ").append(str.get(i));
            s.append(" + \"]\";\n    }\n");
        }
        return s.append("}\n").toString();
    }
}
