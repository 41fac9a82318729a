package com.m7.util;

/**
 * Stand-in for the host IDE's BeanUtil.
 */
public class BeanUtil {
    /** A bean property's display name: "firstName" gives "First Name". */
    public static String getBeanPropDisplayName(String propName) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < propName.length(); i++) {
            char c = propName.charAt(i);
            if (i == 0)
                c = Character.toUpperCase(c);
            else if (Character.isUpperCase(c) && !Character.isUpperCase(propName.charAt(i - 1)))
                sb.append(' ');
            sb.append(c);
        }
        return sb.toString();
    }
}
