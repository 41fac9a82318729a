/*
 * Inspects query result rows by reflection to derive table headers and cell values. A row counts
 * as a simple value when primitiveTypeFor accepts its class, as a tuple when it is an Object[],
 * and otherwise as a bean whose simple-typed properties become columns. Headers come from the
 * first row only, so every row is expected to have that shape. Bean columns stay aligned between
 * getSimpleCommonBeanHeaders and getSimpleBeanProperties because both sort names, skip "class" and
 * keep only simple types.
 */
package com.m7.wide.orm.queryeditor;

import com.m7.util.BeanUtil;
import com.m7.util.ObjectUtil;
import com.m7.wide.LogMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

public class QueryResulAnalyser {
    public QueryResulAnalyser() {

    }

    /**
     * Returns no headers for null, one "status" header for an error, and one "Empty result" header
     * for a null or empty list; otherwise the first row sets the columns.
     */
    public static String[] getHeaders(QueryResult qResult) {
        if (qResult == null) {
            return new String[] {};
        } else if (qResult.isError()) {
            return new String[] { "status" };
        } else if (qResult.getResult() == null
                || qResult.getResult().size() == 0) {
            return new String[] { "Empty result" };

        } else {
            Object first = qResult.getResult().get(0);
            Class primitiveType = QueryResulAnalyser.primitiveTypeFor(first
                    .getClass());

            // isBean is true for bean rows, meaning rows that are neither simple values nor
            // Object[].
            boolean isBean = (primitiveType == null && !(first instanceof Object[]));

            if (isBean) {
                return QueryResulAnalyser.getSimpleCommonBeanHeaders(first);
            } else if (primitiveType != null) {
                // A simple row has a single column, titled with the value's fully qualified class
                // name.
                return new String[] { first.getClass().getName() };
            } else {
                Object[] array = (Object[]) first;
                String[] result = new String[array.length];

                // A null element in the first row leaves an empty title, even if later rows hold
                // values in that column.
                for (int i = 0; i < array.length; i++) {
                    if (array[i] != null) {
                        result[i] = ObjectUtil.getClassName(array[i].getClass()
                                .getName());
                    } else {
                        result[i] = "";
                    }
                }

                return result;
            }
        }
    }

    /**
     * Any failure while reading the property is logged and yields null instead of propagating.
     */
    public static Object getColumnValue(Object resultElement,
            String property) {
        try {
            return PropertyUtils.getProperty(resultElement, property);
        } catch (Throwable e) {
            LogMgr.getUnhandledExceptionLogger().error(e);
            return null;
        }
    }

    /**
     * Uses the same classification as getHeaders. For a bean, index picks from the sorted simple
     * properties: with age (int), name (String) and address (a bean) the columns are [age, name],
     * so index 1 reads name.
     */
    public static Object getColumnValue(Object resultElement, int index) {

        Class primitiveType = QueryResulAnalyser.primitiveTypeFor(
                resultElement.getClass());

        boolean isBean = (primitiveType == null && !(resultElement instanceof Object[]));

        String[] columns = null;

        if (isBean) {
            try {
                columns = QueryResulAnalyser.getSimpleBeanProperties(
                        resultElement);

                // The bean is described again on every call. An out-of-range index lands in the
                // catch, which logs and returns null.
                return PropertyUtils.getProperty(resultElement, columns[index]);
            } catch (Throwable e) {
                LogMgr.getUnhandledExceptionLogger().error(e);
                return null;
            }
        } else if (primitiveType != null) {
            // A simple row is its own single column, so only index 0 is meaningful.
            assert index == 0;
            return resultElement;
        } else {
            // An index outside the tuple throws ArrayIndexOutOfBoundsException, which is not
            // caught here.
            return ((Object[]) resultElement)[index];
        }
    }

    public static String[] getSimpleCommonBeanHeaders(Object bean) {
        ArrayList result = new ArrayList();

        try {
            // If describe or a type lookup throws, the error is logged and the names gathered so
            // far are returned, possibly none.
            Map map = BeanUtils.describe(bean);

            SortedSet props = new TreeSet(map.keySet());

            for (Iterator iter = props.iterator(); iter.hasNext();) {
                String prop = (String) iter.next();
                if (prop.equals("class")) {
                    continue;
                }

                Class propType = PropertyUtils.getPropertyType(bean, prop);

                if (QueryResulAnalyser.primitiveTypeFor(propType) == null) {
                    continue; // exclude non simple properties;
                }

                result.add(BeanUtil.getBeanPropDisplayName(prop));
            }
        } catch (Throwable t) {
            LogMgr.getUnhandledExceptionLogger().error(t);
        }

        return (String[]) result.toArray(new String[result.size()]);

    }

    /**
     * Keeps properties of every type, including arrays, collections and nested beans;
     * BeanPropertySource lists these.
     */
    public static String[] getAllBeanProperties(Object bean) {
        ArrayList result = new ArrayList();

        try {
            Map map = BeanUtils.describe(bean);

            SortedSet props = new TreeSet(map.keySet());

            for (Iterator iter = props.iterator(); iter.hasNext();) {
                String prop = (String) iter.next();
                if (prop.equals("class")) {
                    continue;
                }

                result.add(prop);
            }
        } catch (Throwable t) {
            LogMgr.getUnhandledExceptionLogger().error(t);
        }

        return (String[]) result.toArray(new String[result.size()]);
    }

    public static String[] getSimpleBeanProperties(Object bean) {
        ArrayList result = new ArrayList();

        try {
            Map map = BeanUtils.describe(bean);

            SortedSet props = new TreeSet(map.keySet());

            for (Iterator iter = props.iterator(); iter.hasNext();) {
                String prop = (String) iter.next();
                if (prop.equals("class")) {
                    continue;
                }

                Class propType = PropertyUtils.getPropertyType(bean, prop);

                if (QueryResulAnalyser.primitiveTypeFor(propType) == null) {
                    continue; // exclude non simple properties;
                }

                result.add(prop);
            }
        } catch (Throwable t) {
            LogMgr.getUnhandledExceptionLogger().error(t);
        }

        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Maps each wrapper or primitive class to the primitive class, e.g. Integer.class and
     * int.class both give int.class. String maps to itself, and Date or a subclass gives a
     * non-null result. Callers read null as "not simple".
     */
    public static Class primitiveTypeFor(Class wrapper) {
        if (wrapper == Boolean.class || wrapper == boolean.class) {
            return boolean.class;
        } else if (wrapper == Byte.class || wrapper == byte.class) {
            return byte.class;
        } else if (wrapper == Character.class || wrapper == char.class) {
            return char.class;
        } else if (wrapper == Short.class || wrapper == short.class) {
            return short.class;
        } else if (wrapper == Integer.class || wrapper == int.class) {
            return int.class;
        } else if (wrapper == Long.class || wrapper == long.class) {
            return long.class;
        } else if (wrapper == Float.class || wrapper == float.class) {
            return float.class;
        } else if (wrapper == Double.class || wrapper == double.class) {
            return double.class;
        } else if (wrapper == String.class) {
            return String.class;
        } else if (Date.class.isAssignableFrom(wrapper)) {
            return wrapper.getClass();
        } else {
            return null;
        }
    }
}
