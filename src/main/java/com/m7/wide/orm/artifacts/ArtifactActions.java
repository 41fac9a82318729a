/*
 * Provides the two artifact-tree actions that open the ORM editor for a web app, one of which also
 * selects a chosen entity in it. Both actions take the first selected item, cast its artifact, and
 * pass the owning ORMConfigArtifact to the shared open helper. That helper reuses an editor
 * already open for the web app. Otherwise it asks the web app's ORM provider to create one and
 * shows an error when no provider is configured.
 */
package com.m7.wide.orm.artifacts;

import com.m7.util.MutableObjectRef;
import com.m7.wide.WideEnv;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.eclipse.orm.editor.EclipseORMHostEditor;
import com.m7.wide.orm.Entity;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.ORMProvider;
import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.orm.editor.ORMHostEditor;
import com.m7.wide.project.artifact.ArtifactItem;
import com.m7.wide.project.artifact.action.ArtifactAction;
import com.m7.wide.webapp.WebApp;

public class ArtifactActions
{
	/**
	 * Returns the editor, or null when the web app has no ORM provider; in that case the error
	 * dialog has already been shown, so callers only need to check for null. A new
	 * EclipseORMHostEditor is made on each call, and activateOpened on it finds an editor already
	 * open for the same web app.
	 */
	private static ORMEditor open(ORMConfigArtifact configArtifact)
	{
		final WebApp webApp = configArtifact.getWebApp();
		final ORMHostEditor hostEditor = new EclipseORMHostEditor();
		ORMEditor editor = hostEditor.activateOpened(webApp);
		if (editor != null)
			return editor;
		// Carries the editor out of the anonymous Runnable, whose captured locals must be final;
		// it is read right after runBusy returns and stays empty when there is no provider.
		final MutableObjectRef mor = new MutableObjectRef();
		WideEnv.getEnv().runBusy(new Runnable() {
			public void run() 
			{
				ORMPlugin plugin = (ORMPlugin) webApp.getPlugin(ORMPlugin.PLUGIN_TYPE);
				ORMProvider provider = plugin.getORMProvider();
				if (provider != null) {
					ORMEditor newEditor = provider.createORMEditor();
					hostEditor.host(newEditor);
					mor.setObject(newEditor);
				}
			}
		}
		);
		editor = (ORMEditor) mor.getObject();
		if (editor == null) {
			MessageDialog.showError("This application is not configured for ORM.\n" + 
					"Please use the project properties to enable ORM capabilities");
		}
		return editor;
	}
	
	public static class OpenORMEditor extends ArtifactAction
	{
		public OpenORMEditor(String id, String name)
		{
			super(id, name);
		}
		
		/**
		 * Always enabled, whatever the selection.
		 */
		public void computeState(ArtifactItem[] items)
		{
			setEnabled(true);
		}
		
		public void run(ArtifactItem[] items)
		{
			// Only the first selected item is used, so items must hold at least one element.
			ArtifactItem ai = items[0];
			ORMEditorArtifact ea = (ORMEditorArtifact) ai.getArtifact();
			if (ea == null)
				return;
			// The editor artifact's owner is the config artifact it was created under in
			// ORMCollector.
			ArtifactActions.open((ORMConfigArtifact) ea.getOwner());
		}
	}
	
	public static class OpenEntityInORMEditor extends ArtifactAction
	{
		public OpenEntityInORMEditor(String id, String name)
		{
			super(id, name);
		}
		
		public void computeState(ArtifactItem[] items)
		{
			setEnabled(true);
		}
		
		public void run(ArtifactItem[] items)
		{
			ArtifactItem ai = items[0];
			EntityArtifact ea = (EntityArtifact) ai.getArtifact();
			if (ea == null)
				return;
			// A null editor means open has already reported the problem, so nothing more is shown.
			ORMEditor editor = ArtifactActions.open((ORMConfigArtifact) ea.getOwner());
			if (editor != null) {
				// The entity is looked up by the artifact's fully qualified class name, which is
				// stored as its name.
				Entity entity = editor.getEntity(ea.getClassName());
				if (entity != null)
					editor.selectEntity(entity);
				else
					MessageDialog.showError("An entity for the class " + ea.getClassName() + 
							" could not be found!");
			}
		}
	}
}
