package com.m7.wide;

/**
 * Stand-in for the host IDE's LogMgr: loggers that print to standard error.
 */
public class LogMgr {
    private static final Logger sUnhandled = new Logger("unhandled");

    public static Logger getUnhandledExceptionLogger() {
        return sUnhandled;
    }

    public static class Logger {
        private final String mName;

        Logger(String name) {
            mName = name;
        }

        public void error(Throwable t) {
            error(null, t);
        }

        public void error(String msg, Throwable t) {
            System.err.println("[" + mName + "] ERROR " + (msg != null ? msg + ": " : "") + t);
            t.printStackTrace();
        }
    }
}
