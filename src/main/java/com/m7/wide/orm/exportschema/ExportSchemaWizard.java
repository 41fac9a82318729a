/*
 * Collects an output SQL file on a single page, then on finish runs the subclass's generate
 * against it inside the wizard dialog's progress call. The file is created empty first if it is
 * missing, and the environment is told to refresh it afterwards. Any throwable inside the task is
 * logged and its message is collected in a shared buffer. A non-empty buffer is shown on the page
 * and keeps the wizard open. The page saves the chosen path per project in preferences when it is
 * left, and restores it the first time it is entered.
 */
package com.m7.wide.orm.exportschema;

import com.m7.util.ExceptionUtil;
import com.m7.util.FileUtil;
import com.m7.wide.ITaskProgress;
import com.m7.wide.LogMgr;
import com.m7.wide.RunnableWithProgress;
import com.m7.wide.WideEnv;
import com.m7.wide.jstudio.newwizards.NewArtifactWizard;
import com.m7.wide.jstudio.newwizards.NewFilePage;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.webapp.WebApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;

/**
 * Wizard for exporting entities to DDL.
 */
public abstract class ExportSchemaWizard extends NewArtifactWizard {
	public ExportSchemaWizard() {
		// Delegates with a null web app.
		this(null);
	}
	
	public ExportSchemaWizard(WebApp webApp) {
		super(webApp);
		setWindowTitle(ORMResourceUtil.getInstance().getMessage(
			ResourceKeys.actionBaseName(), "ddlWiz.title"));
	}

	/**
	 * Generates the DDL. This class takes care of creating the output file,
	 * so do not delete it. Also do not refresh the resource. Simply write to 
	 * the output file. 
	 */
	protected abstract void generate(File outputFile) throws Exception;
	
	public void addPages() {
		// This page is the wizard's only page.
		mGenPropertiesPage = new GenPropertiesPage();
		addPage(mGenPropertiesPage);
	}

	public boolean needsProgress() {
		return true;
	}

	public boolean performFinish() {
		// Final so the progress runnable can append to it; it stays empty when generation
		// succeeds.
		final StringBuffer error = new StringBuffer();
		getWizardDialog().progress(new RunnableWithProgress() {
			public void run(ITaskProgress progress) {
				File outputFile = mGenPropertiesPage.getFile();
				progress.start(ORMResourceUtil.getInstance().getMessage(
					ResourceKeys.actionBaseName(), "ddlWiz.generating", outputFile.getName()),
					-1);
				try {
					// Creates an empty file so that generate always receives an existing file, as
					// its contract requires.
					if (!outputFile.exists()) {
						WideEnv.getEnv().createFile(outputFile, new ByteArrayInputStream(new byte[0]));
					}
					generate(outputFile);
					// Refreshes only after generate has finished writing, so the environment picks
					// up the new content.
					WideEnv.getEnv().refreshPath(outputFile);
				} catch (Throwable ex) {
					LogMgr.getUnhandledExceptionLogger().error("HBMToDDLWizard.performFinish", ex);
					error.append(ExceptionUtil.getExceptionMessage(ex));
				}
			}
		}, true);
		// Any message recorded by the task is shown on the page, and returning false keeps the
		// wizard open.
		if (error.length() != 0) {
			mGenPropertiesPage.setError(error.toString());
			return false;
		}
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// GenPropertiesPage
	// - choose the output SQL file
	////////////////////////////////////////////////////////////////////////////
	
	private class GenPropertiesPage extends NewFilePage {
		public GenPropertiesPage() {
			super(getPlugin().getWebApp(), "sql", false, 
				new URL[] {FileUtil.getFileUrl(getPlugin().getWebApp().getProject().getProjectFolder())});
			setTitle(ORMResourceUtil.getInstance().getMessage(
				ResourceKeys.actionBaseName(), "ddlWiz.title"));
			setDescription(ORMResourceUtil.getInstance().getMessage(
				ResourceKeys.actionBaseName(), "ddlWiz.desc"));
		}
		
		protected boolean isAllowExistingFile() {
			return true;
		}
		
		public void entering() {
			super.entering();
			// Only the first entry picks a default, so coming back to the page keeps whatever file
			// the user chose.
			if (!mEntered) {
				mEntered = true;
				File defaultFile = null;
				String initialPath = WideEnv.getEnv().getPreferenceManager().getString(getOutputFilePrefKey());
				if (initialPath != null) {
					File file = new File(initialPath);
					// The saved path is reused only while its parent directory still exists;
					// otherwise the code falls back to schema.sql under the page's file location.
					if (file.getParentFile().exists()) {
						defaultFile = file;
					}
				}
				if (defaultFile == null) {
					File location = getFileLocation();
					if (location != null) {
						defaultFile = new File(location, "schema.sql");
					}
				}
				if (defaultFile != null) {
					setFile(defaultFile);
				}
			}
		}
		
		public void exited() {
			super.exited();
			// The saved path is read back by entering the next time the wizard opens for this
			// project.
			File file = getFile();
			if (file != null) {
				WideEnv.getEnv().getPreferenceManager().setString(getOutputFilePrefKey(), file.getAbsolutePath());
			}
		}
		
		private String getOutputFilePrefKey() {
			// Including the project name gives each project its own remembered output file.
			return "ddlWiz.outputFile." + getWebApp().getProject().getProjectName();
		}
		
		private boolean mEntered;
	}
	
	private GenPropertiesPage mGenPropertiesPage;
}
