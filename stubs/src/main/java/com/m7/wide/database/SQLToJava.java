package com.m7.wide.database;

/**
 * Stand-in for the host IDE's SQLToJava: SQL names and types to Java ones.
 */
public class SQLToJava {
    /** "FIRST_NAME" -> "firstName", "orderId" -> "orderId". */
    public static String columnNameToVarName(String columnName) {
        StringBuilder sb = new StringBuilder();
        for (String part : columnName.split("[^A-Za-z0-9]+")) {
            if (part.length() == 0)
                continue;
            if (part.equals(part.toUpperCase()))
                part = part.toLowerCase();
            sb.append(sb.length() == 0 ? Character.toLowerCase(part.charAt(0)) : Character.toUpperCase(part.charAt(0)));
            sb.append(part.substring(1));
        }
        if (sb.length() > 0 && Character.isDigit(sb.charAt(0)))
            sb.insert(0, '_');
        return sb.toString();
    }
}
