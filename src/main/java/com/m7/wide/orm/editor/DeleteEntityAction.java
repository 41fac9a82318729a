/*
 * Provides a Swing action that deletes an ORM entity from a web app. When triggered, it looks up
 * the entity's artifact and works out three files: the ORM config file, the mapping file (only for
 * entities that are not type-based) and the Java source. A dialog then asks which of these to
 * change. If the user confirms, the changes run in a busy state inside one host project
 * modification, and a tracker on the config file is kept or stopped depending on whether a step
 * threw.
 */
package com.m7.wide.orm.editor;

import com.m7.swing.RowPanel;
import com.m7.util.ExceptionUtil;
import com.m7.util.MutableObjectRef;
import com.m7.util.ObjectUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.FileChangeTracker;
import com.m7.wide.WideEnv;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.javasrc.JavaSrcUriResolver;
import com.m7.wide.orm.ORMConfigurator;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.artifacts.EntityArtifact;
import com.m7.wide.orm.artifacts.EntityArtifactUtil;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.webapp.WebApp;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteEntityAction extends AbstractAction
{
	public DeleteEntityAction(String entityClass, WebApp webApp)
	{
		super(ORMResourceUtil.getInstance().getMessage(
			ResourceKeys.baseName(), "editor.deleteEntity"));
			
		mEntityClass = entityClass;
		mWebApp = webApp;
		
		Image icon = ImageCache.getImage(null, "deleteSmall.gif",
			com.m7.swing.resources.ResourceKeys.baseClass());
		putValue(SMALL_ICON, new ImageIcon(icon));
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Returns early with an error when the artifacts database has no entry for the class, so
		// nothing is prompted or changed.
		EntityArtifact ea = EntityArtifactUtil.findEntityArtifact(
			mEntityClass, mWebApp.getProject());
		if( ea == null )
		{
			MessageDialog.showError("Entity not found. Make sure the " +
				"artifacts database is up to date.");
			return;
		}
		
		File defFile = ea.getDefinitionFile();
		
		ORMPlugin plugin = (ORMPlugin)mWebApp.getPlugin(
			ORMPlugin.PLUGIN_TYPE);
		ORMConfigurator configurator = plugin.getORMProvider()
			.getConfigurator();
		File configFile = UrlUtil.getUrlFile(
			configurator.getConfigFileUrl());
		File javaFile = new JavaSrcUriResolver(mWebApp) 
			.resolveClass(mEntityClass);
			
		// A type-based entity has no separate mapping file. Null here drops the mapping checkbox
		// from the prompt and makes deleteEntity remove the mapping by class name rather than by
		// URL.
		File mappingFile = ea.isTypeBased() ? null : defFile;

		PromptPanel promptPanel = new PromptPanel(mEntityClass,
			configFile, mappingFile, javaFile);
		MessageDialog dlg = new MessageDialog(4, 4, promptPanel);
		// A dialog result of 103 aborts the deletion before any file is touched.
		if( dlg.interact() == 103 )
			return;
			
		WideEnv.getEnv().runBusy(
			new Runnable()
			{
				public void run()
				{
					deleteEntity(promptPanel, configFile, mappingFile, 
						javaFile);
				}
			}
		);		
	}
	
	/**
	 * Exceptions cannot leave the runnable, so any failure is carried out through mor; the first
	 * exception stops the remaining steps.
	 */
	private void deleteEntity(final PromptPanel promptPanel, 
		final File configFile, final File mappingFile, final File javaFile)
	{
		ORMConfigurator configurator = ((ORMPlugin)mWebApp.getPlugin(
			ORMPlugin.PLUGIN_TYPE)).getORMProvider().getConfigurator();
			
		// The tracker is created before the config file is changed so that it can observe the edit
		// below; it stays null when the config is not being updated.
		FileChangeTracker tracker = null;
		if( promptPanel.isUpdateConfigFile() )
					tracker = new FileChangeTracker(
						configurator.getConfigFileUrl());
		
		final MutableObjectRef mor = new MutableObjectRef();
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				try
				{
					// The config is updated first, then the mapping file and Java file are
					// deleted. For example, if deleteMappingUrl throws, neither file is deleted.
					if( promptPanel.isUpdateConfigFile() )
					{
						if( mappingFile == null )
							configurator.deleteMappingClass(mEntityClass);
						else
							configurator.deleteMappingUrl(mappingFile.toURL());
					}
					if( promptPanel.isDeleteMappingFile() )
					{
						WideEnv.getEnv().deleteFile(mappingFile);
					}
					if( promptPanel.isDeleteJavaFile() )
					{
						WideEnv.getEnv().deleteFile(javaFile);
					}
				}
				catch(Exception ex)
				{
					mor.setObject(ex);
				}
			}
		};
		WideEnv.getEnv().getHostProjectMgr().modifyProject(runnable);

		// On success the tracker records the config change; on failure it is stopped and the
		// exception message is shown.
		if( mor.getObject() == null )
		{
			if( tracker != null )
				tracker.track();
		}
		else
		{
			MessageDialog.showError(ExceptionUtil.getExceptionMessage(
				(Exception)mor.getObject()));
			if( tracker != null )
				tracker.stop();
		}
	}
		
	/**
	 * Builds one checkbox per non-null file. The config box is checked and disabled so it cannot
	 * be cleared, the mapping file defaults to checked, and the Java file defaults to unchecked.
	 */
	private static class PromptPanel extends JPanel
	{
		public PromptPanel(String entityName, File configFile, 
			File mappingFile, File javaFile)
		{
			setLayout(new BorderLayout());
			RowPanel contentComponent = new RowPanel(0);
			add(contentComponent, BorderLayout.CENTER);
			
			contentComponent.add(new JLabel(
				ORMResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), "editor.deleteEntity.prompt", 
					ObjectUtil.getClassName(entityName))));

			if( configFile != null )
			{
				mConfigFileCheckbox = new JCheckBox(
					ORMResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), 
					"editor.deleteEntity.updateConfig", configFile.getName()), 
					true);
				mConfigFileCheckbox.setEnabled(false);
				contentComponent.addWithSpacing(mConfigFileCheckbox, 15);
			}
				
			if( mappingFile != null )
			{
				mMappingFileCheckbox = new JCheckBox(
					ORMResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), 
					"editor.deleteEntity.deleteFile", mappingFile.getName()), 
					true);
				contentComponent.add(mMappingFileCheckbox);
			}
			
			if( javaFile != null )
			{
				mJavaFileCheckbox = new JCheckBox(
					ORMResourceUtil.getInstance().getMessage(
					ResourceKeys.baseName(), 
					"editor.deleteEntity.deleteFile", javaFile.getName()), 
					false);
				contentComponent.add(mJavaFileCheckbox);
			}
		}
		
		/**
		 * Each query returns false when its file was null and no checkbox was built, so
		 * deleteEntity never acts on that file.
		 */
		public boolean isUpdateConfigFile()
		{
			return mConfigFileCheckbox != null && 
				mConfigFileCheckbox.isSelected();
		}
		
		public boolean isDeleteMappingFile()
		{
			return mMappingFileCheckbox != null && 
				mMappingFileCheckbox.isSelected();
		}
		
		public boolean isDeleteJavaFile()
		{
			return mJavaFileCheckbox != null && 
				mJavaFileCheckbox.isSelected();
		}

		private JCheckBox mConfigFileCheckbox;
		private JCheckBox mMappingFileCheckbox;
		private JCheckBox mJavaFileCheckbox;
	}
	
	private WebApp mWebApp;
	private String mEntityClass;
}
