/*
 * Holds editor key constants and builds dotted bundle base names by joining this class's package
 * name, as computed by ObjectUtil.getPackageName, with a fixed file name.
 */
package com.m7.wide.orm.resources;

import com.m7.util.ObjectUtil;

/**
 *
 * This class contains Resource String for locating bundle
 *
 */
public class ResourceKeys {

    public static final String QUERY_RESULT = "ejbql.editor.queryResult";
    public static final String GENERATED_SQL = "ejbql.editor.generatedSql";
    public static final String CURRENT_PROJECT = "ejbql.editor.currentProject";

    /**
     * Bare file names with no package prefix; each base-name method below adds the dot, so these
     * must not begin with one.
     */
    private static final String RSRC_FILE_NAME= "resources";
    private static final String MAPPING_RSRC_FILE_NAME= "mapping-resources";
    private static final String GEN_WIZ_RSRC_FILE_NAME= "genwiz-resources";
    private static final String CONFIG_RSRC_FILE_NAME= "config-resources";
    private static final String ACTION_RSRC_FILE_NAME= "action-resources";

    public static String baseName() {
        // If getPackageName yields "com.m7.wide.orm.resources", the result is
        // "com.m7.wide.orm.resources.resources"; the four methods below differ only in the file
        // name appended.
        return ObjectUtil.getPackageName(ResourceKeys.class.getName()) + "." + RSRC_FILE_NAME;
    }

    public static String mappingBaseName() {
        return ObjectUtil.getPackageName(ResourceKeys.class.getName()) + "." + MAPPING_RSRC_FILE_NAME;
    }

    public static String genWizBaseName() {
        return ObjectUtil.getPackageName(ResourceKeys.class.getName()) + "." + GEN_WIZ_RSRC_FILE_NAME;
    }

    public static String configBaseName() {
        return ObjectUtil.getPackageName(ResourceKeys.class.getName()) + "." + CONFIG_RSRC_FILE_NAME;
    }

    public static String actionBaseName() {
        return ObjectUtil.getPackageName(ResourceKeys.class.getName()) + "." + ACTION_RSRC_FILE_NAME;
    }
    public static Class baseClass() {
        return ResourceKeys.class;
    }
}
