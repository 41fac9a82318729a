package standin.provider;

import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.exportschema.ExportSchemaWizard;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.EntityPropertyElem;
import com.m7.wide.orm.mapping.EntityRefPropertyElem;
import com.m7.wide.orm.mapping.MappingDoc;
import com.m7.wide.webapp.DataType;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The sample provider's export schema wizard: the DDL of the entities of all mapping documents,
 * a CREATE TABLE (columns and primary key) per entity, then the foreign keys of many-to-one
 * columns and of one-to-many key columns as ALTER TABLE statements.
 */
public class HibExportSchemaWizard extends ExportSchemaWizard {
    public HibExportSchemaWizard(WebApp webApp) {
        super(webApp);
    }

    private static class Table {
        String mName, mPk, mPkType;
        DataType mType;  // the entity's class
        final Map<String, String> mColumns = new LinkedHashMap<>();
    }

    protected void generate(File outputFile) throws Exception {
        WebApp webApp = getPlugin().getWebApp();
        Map<String, EntityElem> entities = new LinkedHashMap<>();
        for (Object url : ORMPlugin.getORMConfigurator(webApp).getMappingUrls(true))
            for (Object e : ((MappingDoc) DocumentFactory.createDocument((URL) url, webApp)).getEntities())
                entities.put(((EntityElem) e).getBeanClassName(), (EntityElem) e);
        Map<String, Table> tables = new LinkedHashMap<>();
        for (EntityElem e : entities.values()) {
            Table t = new Table();
            String schema = e.getSchema() != null ? e.getSchema() : ((MappingDoc) e.getDocument()).getDefaultSchema();
            t.mName = (schema != null ? schema + "." : "") + e.getTableName(true);
            t.mType = e.getDataType();
            EntityPropertyElem pk = e.getPkProperty();
            if (pk != null) {
                t.mPk = column(pk, "column");
                t.mPkType = sqlType(t.mType, e, pk);
                t.mColumns.put(t.mPk, t.mPkType + " NOT NULL");
            }
            tables.put(e.getBeanClassName(), t);
        }
        Set<String> fks = new LinkedHashSet<>();
        // The entities' own columns first, then the key columns of their one-to-many collections.
        for (int pass = 0; pass < 2; pass++) for (EntityElem e : entities.values()) {
            Table t = tables.get(e.getBeanClassName());
            for (Object o : e.getBeanProperties()) {
                EntityPropertyElem p = (EntityPropertyElem) o;
                boolean isRef = p instanceof EntityRefPropertyElem;
                if (pass == 0 && "property".equals(p.getTagName())) {
                    t.mColumns.putIfAbsent(column(p, "column"), sqlType(t.mType, e, p));
                } else if (pass == 0 && isRef && ((EntityRefPropertyElem) p).isManyToOne()) {
                    Table ref = refTable(tables, e, (EntityRefPropertyElem) p);
                    String col = column(p, "column");
                    t.mColumns.putIfAbsent(col, ref.mPkType);
                    fks.add(foreignKey(t, col, ref));
                } else if (pass == 1 && isRef && ((EntityRefPropertyElem) p).isOneToMany()) {
                    Table ref = refTable(tables, e, (EntityRefPropertyElem) p);
                    String col = NestedTagAttrUtil.getFixedAttrValue(p, "key/column");
                    if (col != null && t.mPk != null) {
                        ref.mColumns.putIfAbsent(col, t.mPkType);
                        fks.add(foreignKey(ref, col, t));
                    }
                }
            }
        }
        StringBuilder sql = new StringBuilder();
        for (Table t : tables.values()) {
            sql.append("CREATE TABLE ").append(t.mName).append(" (");
            String sep = "\n    ";
            for (Map.Entry<String, String> c : t.mColumns.entrySet()) {
                sql.append(sep).append(c.getKey()).append(' ').append(c.getValue());
                sep = ",\n    ";
            }
            if (t.mPk != null)
                sql.append(sep).append("PRIMARY KEY (").append(t.mPk).append(')');
            sql.append("\n);\n");
        }
        for (String fk : fks)
            sql.append(fk).append('\n');
        Files.writeString(outputFile.toPath(), sql);
    }

    /** The tag's column (attribute path), by default the property name. */
    private static String column(EntityPropertyElem p, String attrPath) {
        String col = NestedTagAttrUtil.getFixedAttrValue(p, attrPath);
        return col != null ? col : p.getBeanPropertyName();
    }

    private static Table refTable(Map<String, Table> tables, EntityElem e, EntityRefPropertyElem p) throws Exception {
        Table ref = tables.get(p.getRefEntityClassName());
        if (ref == null || ref.mPk == null)
            throw new Exception("The entity " + p.getRefEntityClassName() + " referenced by " + e.getBeanClassName()
                    + "." + p.getBeanPropertyName() + " is not mapped with an id.");
        return ref;
    }

    private static String foreignKey(Table t, String col, Table ref) {
        return "ALTER TABLE " + t.mName + " ADD FOREIGN KEY (" + col + ") REFERENCES " + ref.mName + " (" + ref.mPk + ");";
    }

    /** The SQL type of the property's Java type (dt the entity e's class). */
    private static String sqlType(DataType dt, EntityElem e, EntityPropertyElem p) throws Exception {
        DataType.Field field = dt == null ? null : dt.getField(p.getBeanPropertyName());
        if (field == null)
            throw new Exception("No property " + p.getBeanPropertyName() + " in the class " + e.getBeanClassName() + ".");
        DataType type = field.getType();
        switch (type.getName()) {
            case "int": case "java.lang.Integer": return "INTEGER";
            case "long": case "java.lang.Long": return "BIGINT";
            case "short": case "java.lang.Short": return "SMALLINT";
            case "byte": case "java.lang.Byte": return "TINYINT";
            case "boolean": case "java.lang.Boolean": return "BOOLEAN";
            case "double": case "java.lang.Double": return "DOUBLE";
            case "float": case "java.lang.Float": return "REAL";
            case "char": case "java.lang.Character": return "CHAR(1)";
            case "java.math.BigDecimal": return "DECIMAL(19, 2)";
            case "byte[]": return "BLOB";
            case "java.sql.Date": return "DATE";
            case "java.sql.Time": return "TIME";
        }
        return type.isDate() ? "TIMESTAMP" : "VARCHAR(255)";
    }
}
