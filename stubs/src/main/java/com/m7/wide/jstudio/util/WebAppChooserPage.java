package com.m7.wide.jstudio.util;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;

import com.m7.swing.SwingDataObject;
import com.m7.swing.wizard.Wizard;
import com.m7.swing.wizard.WizardDialog;
import com.m7.swing.wizard.WizardPage;
import com.m7.wide.project.ProjectManager;
import com.m7.wide.project.WebProject;
import com.m7.wide.webapp.WebApp;

/**
 * Stand-in for the host IDE's WebAppChooserPage.
 * Picks one of the open projects' web apps that have a
 * plug-in of the given type.
 */
public class WebAppChooserPage extends WizardPage {
    private final String mPluginType;
    private CollectionList mList;

    public WebAppChooserPage(String pluginType) {
        super("WebAppChooserPage");
        mPluginType = pluginType;
        setTitle("Choose a project");
        setDescription("Select the web application to use.");
        setPageComplete(false);
    }

    protected void createContents() {
        List items = new ArrayList();
        for (Iterator it = ProjectManager.getProjectManager().getProjects().iterator(); it.hasNext(); ) {
            WebProject project = (WebProject) it.next();
            WebApp webApp;
            for (int i = 0; (webApp = project.getWebApp(i)) != null; i++) {
                if (webApp.getPlugin(mPluginType) != null)
                    items.add(new SwingDataObject(webApp, project.getProjectName() + " - " + webApp.getName()));
            }
        }
        mList = new CollectionList(items);
        mList.addListSelectionListener(e -> setPageComplete(mList.getSelectedIndex() >= 0));
        setLayout(new BorderLayout());
        setBorder(EMPTY_BORDER);
        add(new JScrollPane(mList), BorderLayout.CENTER);
    }

    /** Runs the page alone in a wizard dialog; true when a web app was chosen. */
    public boolean interact() {
        Wizard wizard = new Wizard() {
            public boolean performFinish() {
                return true;
            }
        };
        wizard.setWindowTitle(getTitle());
        wizard.addPage(this);
        return WizardDialog.interact(wizard);
    }

    /** The chosen web app, null when none. */
    public WebApp getWebApp() {
        SwingDataObject sdo = (SwingDataObject) mList.getSelectedValue();
        return sdo == null ? null : (WebApp) sdo.getData();
    }
}
