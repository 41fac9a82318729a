package com.m7.wide.database;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host IDE's DatabaseUtil: label/value maps describing tables and columns
 * (shown as tooltips).
 */
public class DatabaseUtil {
    /** name if names has it, else the first of names equal to it ignoring case; null if none is. */
    static String findName(Collection names, String name) {
        if (name == null || names.contains(name))
            return name;
        for (Object o : names)
            if (name.equalsIgnoreCase((String) o))
                return (String) o;
        return null;
    }

    public static Map getTableProperties(DatabaseTable table) {
        Map props = new LinkedHashMap();
        props.put("Table", table.getName());
        String schema = table.getDatabase().getSchema();
        if (schema != null)
            props.put("Schema", schema);
        try {
            props.put("Columns", String.valueOf(table.getColumnNames().size()));
            props.put("Primary key", String.join(", ", table.getPrimaryKeyColumnNames()));
        } catch (SQLException ex) {
            props.put("Error", ex.getMessage());
        }
        return props;
    }

    public static Map getColumnProperties(DatabaseColumn column) {
        Map props = new LinkedHashMap();
        props.put("Column", column.getName());
        String type = column.getTypeName();
        if (hasSize(column.getSqlType()) && column.getSize() > 0)
            type += "(" + column.getSize() + (column.getDecimalDigits() > 0 ? "," + column.getDecimalDigits() : "") + ")";
        props.put("Type", type);
        props.put("Nullable", column.isNullable() ? "yes" : "no");
        if (column.isPrimaryKey())
            props.put("Primary key", "yes");
        if (column.getDefaultValue() != null)
            props.put("Default", column.getDefaultValue());
        return props;
    }

    private static boolean hasSize(int sqlType) {
        switch (sqlType) {
        case Types.CHAR: case Types.VARCHAR: case Types.NCHAR: case Types.NVARCHAR:
        case Types.DECIMAL: case Types.NUMERIC: case Types.BINARY: case Types.VARBINARY:
            return true;
        default:
            return false;
        }
    }
}
