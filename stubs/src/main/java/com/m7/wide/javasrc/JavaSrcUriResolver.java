package com.m7.wide.javasrc;

import com.m7.wide.webapp.WebApp;

import java.io.File;

/**
 * Stand-in for the host IDE's JavaSrcUriResolver: finds the Java source of a class in the web app's source folder.
 */
public class JavaSrcUriResolver {
    private final WebApp mWebApp;

    public JavaSrcUriResolver(WebApp webApp) {
        mWebApp = webApp;
    }

    /** The source file of the class (of its top-level class for a nested one), or null when there is none. */
    public File resolveClass(String className) {
        int nested = className.indexOf('$');
        if (nested >= 0)
            className = className.substring(0, nested);
        File file = new File(mWebApp.getJavaSrcFolder(), className.replace('.', File.separatorChar) + ".java");
        return file.isFile() ? file : null;
    }
}
