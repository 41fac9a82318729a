package com.m7.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * Stand-in for the host IDE's ExceptionUtil.
 */
public class ExceptionUtil {
    /** The message of the real exception, or its class name when it has none. */
    public static String getExceptionMessage(Throwable t) {
        t = getRealException(t);
        String msg = t.getMessage();
        return (msg == null || msg.length() == 0) ? t.getClass().getName() : msg;
    }

    /** Unwraps reflection wrappers to the exception actually thrown. */
    public static Throwable getRealException(Throwable t) {
        while (true) {
            Throwable inner = null;
            if (t instanceof InvocationTargetException)
                inner = ((InvocationTargetException) t).getTargetException();
            else if (t instanceof UndeclaredThrowableException)
                inner = ((UndeclaredThrowableException) t).getUndeclaredThrowable();
            if (inner == null)
                return t;
            t = inner;
        }
    }
}
