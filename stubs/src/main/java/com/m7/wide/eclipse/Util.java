package com.m7.wide.eclipse;

import com.m7.wide.project.ProjectManager;
import com.m7.wide.webapp.WebApp;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Stand-in for the host IDE's Eclipse Util: workbench editors and workspace projects.
 */
public class Util {
    /** The editors of the given id open in any workbench page; none when no workbench runs. */
    public static IEditorPart[] getOpenedEditorsById(String editorId, boolean restore) {
        List parts = new ArrayList();
        if (PlatformUI.isWorkbenchRunning()) {
            for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
                for (IWorkbenchPage page : window.getPages()) {
                    for (IEditorReference ref : page.getEditorReferences()) {
                        IEditorPart part = editorId.equals(ref.getId()) ? ref.getEditor(restore) : null;
                        if (part != null)
                            parts.add(part);
                    }
                }
            }
        }
        return (IEditorPart[]) parts.toArray(new IEditorPart[parts.size()]);
    }

    public static void activateEditor(IEditorPart part) {
        part.getSite().getPage().activate(part);
    }

    /** The Java project of the workspace project named as the web app's project. */
    public static IJavaProject getJavaProjectFromWebApp(WebApp webApp) {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(webApp.getProject().getProjectName());
        return JavaCore.create(project);
    }

    /** True if the project's folder is a web project known to the ProjectManager. */
    public static boolean isWebProject(IProject project) {
        return project.isOpen() && project.getLocation() != null
            && ProjectManager.getProjectManager().getProject(project.getLocation().toFile()) != null;
    }
}
