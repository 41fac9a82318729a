/*
 * Collects the ORM artifacts of a web app when the provider's config file is collected. It defines
 * the config artifact and gathers entity artifacts from every mapping document. Those documents
 * are listed by URL or derived from mapped classes, and an editor artifact is defined under the
 * config artifact. Both the config artifact and the definition file being collected travel to
 * document collectors as context properties. The class also tells the framework which files need
 * collection or validation, and maps Java sources to their mapping documents for validation.
 */
package com.m7.wide.orm.artifacts;

import com.m7.util.DebugUtil;
import com.m7.util.ExceptionUtil;
import com.m7.util.FileUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.javasrc.JavaSrcUriResolver;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.mldoc.ElementIterator;
import com.m7.wide.mldoc.internal.DocumentCollector;
import com.m7.wide.orm.ORMConfigurator;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.project.IArtifactRetriever;
import com.m7.wide.project.artifact.WebAppArtifact;
import com.m7.wide.project.artifact.collectors.AbstractCollector;
import com.m7.wide.project.artifact.collectors.ArtifactCollectionMgr;
import com.m7.wide.project.artifact.collectors.helper.DocArtifactCollectionHelper;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

public class ORMCollector extends AbstractCollector
{
	/**
	 * Context key under which the ORMConfigArtifact is stored for
	 * EntityArtifactUtil.collectEntityRef.
	 */
	public static final String CONFIG_ARTIFACT_CONTEXT_PROP = "orm-config";
	public static final String ENTITY_DEF_FILE_CONTEXT_PROP = "entity-def-file";
	
	private ORMPlugin mPlugin;
	
	public ORMCollector(ORMPlugin plugin)
	{
		mPlugin = plugin;
	}
	
	/**
	 * Acts only on the config file and only when full collection is asked for; returns true when
	 * it handled the file, false otherwise, including for every reference-only pass.
	 */
	public boolean collectArtifacts(DocArtifactCollectionHelper helper,
			File file, ElementIterator mleDocumentIterator, boolean referencesOnly) 
	{
		if (! referencesOnly) {
			if (isConfigFile(FileUtil.getFileUrl(file))) {
				// The stored config artifact is reused when one exists, and a new one under the
				// web app artifact is made only when the lookup finds none.
				ORMConfigArtifact configArtifact = getConfigArtifactFromDb(helper);
				if (configArtifact == null) {
					WebAppArtifact webAppArtifact = helper.getWebAppArtifact();
					assert webAppArtifact != null;
					configArtifact = new ORMConfigArtifact(webAppArtifact);
				}
				helper.setRealArtifactOwner(configArtifact);
				helper.addDefinedArtifact(configArtifact);
				
				ArtifactCollectionMgr acm = new ArtifactCollectionMgr(helper);
				acm.setContextProperty(CONFIG_ARTIFACT_CONTEXT_PROP, configArtifact);
				
				// getMappingUrls(false) is also used in fileNeedsCollectionOrValidation, so the
				// same set of mapping documents is collected and watched.
				ORMConfigurator config = mPlugin.getORMProvider().getConfigurator();
				Set mappingUrls = config.getMappingUrls(false);
				for (Iterator iter = mappingUrls.iterator(); iter.hasNext();) 
				{
					URL mappingDocUrl = (URL) iter.next();
					File defFile = UrlUtil.getUrlFile(mappingDocUrl);
					collectMappingDoc(acm, helper, mappingDocUrl, defFile);
				}
				
				Set mappingClasses = config.getMappingClasses();
				if (! mappingClasses.isEmpty()) {
					JavaSrcUriResolver resolver = new JavaSrcUriResolver(mPlugin.getWebApp());
					for (Iterator iter = mappingClasses.iterator();iter.hasNext();)
					{
						String className = (String) iter.next();
						// Mapped classes whose source file cannot be resolved are skipped and
						// produce no entity artifacts.
						File defFile = resolver.resolveClass(className);
						if (defFile == null)
							continue;
						collectMappingDoc(acm, helper, 
								config.getDocUrlFromClass(className), defFile);
					}
				}
				
				ORMEditorArtifact editorArtifact = new ORMEditorArtifact(configArtifact);
				helper.addDefinedArtifact(editorArtifact);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True for the config file, for any listed mapping document, and for any Java source the
	 * configurator maps to a class.
	 */
	public boolean fileNeedsCollectionOrValidation(File file, WebApp webApp)
	{
		URL url = FileUtil.getFileUrl(file);
		if (isConfigFile(url))
			return true;
		ORMConfigurator configurator = mPlugin.getORMProvider().getConfigurator();
		if (configurator.getMappingUrls(false).contains(url))
			return true;
		
		if (configurator.getClassFromJavaSrc(file) != null)
			return true;
		
		return false;
	}
	
	/**
	 * For a Java source of a mapped class, validation runs on the mapping document derived from
	 * that class; any other URL is validated as it is.
	 */
	public URL getDocUrlForValidation(URL url)
	{
		ORMConfigurator configurator = mPlugin.getORMProvider().getConfigurator();
		String className = configurator.getClassFromJavaSrc(UrlUtil.getUrlFile(url));
		if (className == null)
			return url;
		return configurator.getDocUrlFromClass(className);
	}
	
	private boolean isConfigFile(URL url)
	{
		return url.equals(mPlugin.getORMProvider().getConfigurator().getConfigFileUrl());
	}
	
	/**
	 * Finds the config artifact already stored under this web app's artifact. It returns null when
	 * there is no retriever or web app artifact, and also when the lookup throws, after logging
	 * the error.
	 */
	private ORMConfigArtifact getConfigArtifactFromDb(DocArtifactCollectionHelper helper)
	{
		IArtifactRetriever retriever = helper.getFileArtifactMgr().getProjectArtifact().
			getProject().getArtifactRetriever();
		if (retriever != null) 
		{
			WebAppArtifact wappArtifact = retriever.getWebAppArtifact(mPlugin.getWebApp());
			if (wappArtifact != null) 
			{
				ORMConfigArtifact config = null;
				try 
				{
					// Both the type and the name are ORMConfigArtifact.TYPE_ID, matching the name
					// that ORMConfigArtifactRef gives the config artifact.
					config = (ORMConfigArtifact) retriever.
						findArtifact(wappArtifact, ORMConfigArtifact.TYPE_ID, ORMConfigArtifact.TYPE_ID);
				}
				catch (Throwable e) {
					LogMgr.getUnhandledExceptionLogger().error(e);
				}
				return config;
			}
		}
		return null;
	}	
	
	/**
	 * Parses one mapping document and collects its artifacts through acm, then stamps defFile with
	 * the collection date.
	 */
	private void collectMappingDoc(ArtifactCollectionMgr acm, 
			DocArtifactCollectionHelper helper, URL mappingDocUrl, File defFile)
	{
		// The dependency is registered before the existence check, so it is recorded even for a
		// definition file that is not on disk.
		helper.addDependsOnFile(helper.getArtifactFileBeignCollected(), 
				defFile, false, 1);
		
		// A missing file is not parsed, and neither is one for which checkRetrieveArtifacts
		// returns true; in both cases the collection date is left unchanged.
		if ((! defFile.exists()) || DocumentCollector.checkRetrieveArtifacts(acm, defFile))
			return;
		// Overwritten for each document, so it always names the file whose elements are being
		// collected.
		acm.setContextProperty(ENTITY_DEF_FILE_CONTEXT_PROP, defFile);
		
		Document mappingDoc;
		try 
		{
			mappingDoc = DocumentFactory.createDocument(mappingDocUrl, mPlugin.getWebApp());
		}
		catch (DocumentException e) 
		{
			// A parse failure is only printed in debug builds; the document contributes no
			// artifacts and its collection date is not updated.
			if (DebugUtil.isDebugBuild()) 
				System.out.println("ORMCollector.collectArtifacts: " + ExceptionUtil.getExceptionMessage(e));
			return;
		}
		
		DocumentCollector.collectArtifacts(acm, mappingDoc, false);
		acm.updateCollectionDate(defFile);
	}
}
