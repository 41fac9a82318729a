/*
 * Static helpers that link mapping-document elements to entity artifacts in the project's artifact
 * store. During collection, a reference is recorded from the entity currently being collected to
 * the entity it names. The collector supplies both artifacts through context properties. During
 * validation and resolution, entities in the document being edited are checked first. The
 * project's artifact store is the fallback, and its entity's mapping document is parsed again from
 * its URL.
 */
package com.m7.wide.orm.artifacts;

import com.m7.util.FileUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.mldoc.ElementMessage;
import com.m7.wide.mldoc.Range;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.MappingDoc;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.project.IArtifactRetriever;
import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.ArtifactException;
import com.m7.wide.project.artifact.collectors.IArtifactCollectionMgr;
import com.m7.wide.webapp.WebApp;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EntityArtifactUtil
{
	/**
	 * Does nothing unless the collection manager has an entity artifact in context; ORMCollector
	 * always puts the config artifact there, which the assert relies on.
	 */
	public static void collectEntityRef(String refEntityClassName, Range srcRange, IArtifactCollectionMgr mgr)
	{
		if (refEntityClassName == null)
			return;
		EntityArtifact entityArtifact = (EntityArtifact) 
		mgr.getContextProperty(EntityElem.ENTITY_ARTIFACT_CONTEXT_PROP);
		if (entityArtifact != null) {
			ORMConfigArtifact configArtifact = (ORMConfigArtifact) 
					mgr.getContextProperty(ORMCollector.CONFIG_ARTIFACT_CONTEXT_PROP);
			assert configArtifact != null;
			EntityArtifactRef entityRef = 
				new EntityArtifactRef(configArtifact, refEntityClassName);
			mgr.addReferencedArtifact(entityArtifact, entityRef, false, srcRange, (byte) 1);
		}
	}
	
	/**
	 * Returns true for a null name, for an entity defined in the same document while it is being
	 * edited, or for one found in the project; otherwise adds a WANNABE_ERROR message to errors
	 * and returns false.
	 */
	public static boolean validateEntityRef(TagElem elem, String entityClassName, List errors)
	{
		if (entityClassName == null)
			return true;
		MappingDoc document = (MappingDoc) elem.getDocument();
		if (document.isEditingMode() && document.getEntity(entityClassName) != null)
			return true;
		
		EntityArtifact entityArtifact = findEntityArtifact(entityClassName, 
				document.getWebApp().getProject());
		if (entityArtifact == null) {
			errors.add(elem.createErrorMessage(ORMResourceUtil.getInstance().getMessage( 
					ResourceKeys.mappingBaseName(), "errors.invalidEntityRef", entityClassName),
					ElementMessage.WANNABE_ERROR));
			return false;
		} else
			return true;
	}
	
	/**
	 * Follows the same lookup order as validateEntityRef, but returns the entity element itself.
	 * It returns null for a null name, an unknown class, or a mapping document that fails to
	 * parse.
	 */
	public static EntityElem resolveEntityRef(TagElem elem, String entityClassName)
	{
		if (entityClassName == null)
			return null;
		EntityElem entityTag = null;
		MappingDoc document = (MappingDoc) elem.getDocument();
		if (document.isEditingMode()) {
			entityTag = document.getEntity(entityClassName);
			if (entityTag != null)
				return entityTag;
		}
		
		EntityArtifact entityArtifact = findEntityArtifact(entityClassName, 
				document.getWebApp().getProject());
		if (entityArtifact != null)
			entityTag = getEntityByArtifact(entityArtifact);
		return entityTag;
	}
	
	/**
	 * Returns every entity artifact of the project that is not missing; if the store throws, the
	 * error is logged and the entities gathered so far are returned.
	 */
	public static Collection getEntityArtifacts(WebProject project)
	{
		Collection result = new ArrayList();
		IArtifactRetriever retriever = project.getArtifactRetriever();
		try 
		{
			Collection entities = retriever.findArtifactsByType(EntityArtifact.TYPE_ID);
			for (Iterator iter = entities.iterator(); iter.hasNext();) 
			{
				EntityArtifact entityArtifact = (EntityArtifact) iter.next();
				if (! entityArtifact.isMissing())
					result.add(entityArtifact);
			}
		}
		catch (ArtifactException e) {
			LogMgr.getUnhandledExceptionLogger().error("EntityArtifactUtil.getEntityArtifacts", e);
		}
		return result;
	}
	
	/**
	 * Parses the mapping document on every call, without caching. A type-based entity gets its
	 * document URL from the configurator by class name, and any other entity uses its definition
	 * file. A null URL or a parse failure yields null.
	 */
	public static EntityElem getEntityByArtifact(EntityArtifact entityArtifact)
	{
		WebApp webApp = entityArtifact.getWebApp();
		URL mappingDocUrl;
		EntityElem entityTag = null;
		
		if (entityArtifact.isTypeBased())
			mappingDocUrl = ORMPlugin.getORMConfigurator(webApp).getDocUrlFromClass(entityArtifact.getClassName());
		else
			mappingDocUrl = FileUtil.getFileUrl(entityArtifact.getDefinitionFile());
		
		if (mappingDocUrl != null) {
			try 
			{
				MappingDoc refDoc = (MappingDoc) DocumentFactory.createDocument(mappingDocUrl, webApp);
				entityTag = refDoc.getEntity(entityArtifact.getClassName());
			}
			catch (DocumentException e) {
				LogMgr.getUnhandledExceptionLogger().error("EntityArtifactUtil.getEntityByArtifact", e);
			}
		}
		return entityTag;
	}
	
	/**
	 * entityClassName must not be null, since equals is called on it. The first artifact with a
	 * matching class name decides the result: if it is missing, the loop stops and null is
	 * returned, and any later match is not examined.
	 */
	public static EntityArtifact findEntityArtifact(String entityClassName, WebProject project)
	{
		IArtifactRetriever retriever = project.getArtifactRetriever();
		try {
			Collection entities = retriever.findArtifactsByType(EntityArtifact.TYPE_ID);
			for (Iterator iter = entities.iterator(); iter.hasNext();) 
			{
				EntityArtifact entityArtifact = (EntityArtifact) iter.next();
				if (entityClassName.equals(entityArtifact.getClassName())) {
					if (entityArtifact.isMissing())
						break;
					return entityArtifact;
				}
			}
		}
		catch (ArtifactException e) {
			LogMgr.getUnhandledExceptionLogger().error("EntityArtifactUtil.findEntityArtifact", e);
		}
		return null;
	}
}
