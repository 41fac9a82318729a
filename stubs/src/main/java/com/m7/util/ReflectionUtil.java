package com.m7.util;

import java.lang.reflect.Method;

/**
 * Stand-in for the host IDE's ReflectionUtil.
 */
public class ReflectionUtil {
    /** The public method of the class loaded through loader, with parameters given by type name. */
    public static Method findMethod(ClassLoader loader, String className, String methodName,
                                    String[] paramTypeNames)
        throws ClassNotFoundException, NoSuchMethodException {
        Class[] types = new Class[paramTypeNames.length];
        for (int i = 0; i < types.length; i++)
            types[i] = Class.forName(paramTypeNames[i], false, loader);
        return Class.forName(className, false, loader).getMethod(methodName, types);
    }
}
