package standin.provider;

import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.orm.importschema.ORMGenColumn;
import com.m7.wide.orm.importschema.ORMGenCustomizer;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;

/**
 * The sample provider's schema import choices (Hibernate style): id generators, column mapping
 * kinds, Java property types and cascades, and the defaults a column takes from its SQL type.
 */
public class HibGenCustomizer extends ORMGenCustomizer {
    static final String SEQUENCE = "sequence";

    public List getAllIdGenerators() {
        return Arrays.asList("native", "assigned", "identity", SEQUENCE, "increment", "uuid");
    }

    public List getSequenceIdGenerators() {
        return Arrays.asList(SEQUENCE);
    }

    /** id (part of the identifier), property, version or timestamp. */
    public String[] getAllMappingKinds() {
        return new String[] {"id", "property", "version", "timestamp"};
    }

    public String[] getAllPropertyTypes() {
        return new String[] {"String", "Boolean", "Byte", "Short", "Integer", "Long", "Float", "Double",
            "java.math.BigDecimal", "java.sql.Date", "java.sql.Time", "java.sql.Timestamp", "byte[]",
            "boolean", "int", "long", "double"};
    }

    public List getAllCascades() {
        return Arrays.asList("all", "save-update", "persist", "merge", "delete", "delete-orphan", "refresh");
    }

    /** The many-to-one side maps the join columns; the one-to-many set is the inverse side. */
    public boolean manySideIsAssociationOwner() {
        return true;
    }

    protected String getDefaultMappingKind(ORMGenColumn column) {
        return column.isPrimaryKey() ? "id" : "property";
    }

    protected String getDefaultPropertyType(ORMGenColumn column) {
        DatabaseColumn c = column.getDbColumn();
        switch (c.getSqlType()) {
            case Types.BIT: case Types.BOOLEAN: return "Boolean";
            case Types.TINYINT: return "Byte";
            case Types.SMALLINT: return "Short";
            case Types.INTEGER: return "Integer";
            case Types.BIGINT: return "Long";
            case Types.REAL: return "Float";
            case Types.FLOAT: case Types.DOUBLE: return "Double";
            case Types.NUMERIC: case Types.DECIMAL: return "java.math.BigDecimal";
            case Types.DATE: return "java.sql.Date";
            case Types.TIME: return "java.sql.Time";
            case Types.TIMESTAMP: return "java.sql.Timestamp";
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return "byte[]";
            default: return "String";
        }
    }
}
