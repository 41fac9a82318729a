package com.m7.wide.jwebapp;

import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebApp;

import java.io.File;

/**
 * Stand-in for the host IDE's JavaWebApp: a web app built from Java sources.
 */
public class JavaWebApp extends WebApp {
    public JavaWebApp(WebProject project, String name, File rootFolder, File javaSrcFolder) {
        super(project, name, rootFolder, javaSrcFolder);
    }
}
