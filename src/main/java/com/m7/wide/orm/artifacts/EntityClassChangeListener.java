/*
 * Gathers the names of Java types changed by project resource events while artifacts are being
 * collected. It hands them to the subclass in one batch when collection finishes. The name set
 * lives only between a first type change and the next collectionDone, and the other listener
 * callbacks are empty.
 */
package com.m7.wide.orm.artifacts;

import com.m7.wide.project.ArtifactCollectionListener;
import com.m7.wide.project.ProjectResourceChangeEvent;
import com.m7.wide.project.ProjectResourceChangeListener;
import com.m7.wide.project.WebProject;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.ProjectArtifact;

import java.util.HashSet;
import java.util.Set;

public abstract class EntityClassChangeListener 
implements ArtifactCollectionListener, ProjectResourceChangeListener
{
	/**
	 * Null whenever no type change has been seen since the last collectionDone; a HashSet, so a
	 * class changed several times is reported once.
	 */
	private Set mChangedClasses;
	
	protected abstract void entityClassesChanged(Set classNames);
	
	public void collectionStarted(WebProject project)
	{
	}
	
	/**
	 * Skips the callback entirely when nothing changed, and drops the set afterwards, so the
	 * subclass gets a set that this listener will not touch again.
	 */
	public void collectionDone(WebProject project, boolean globalWebVarsChange)
	{
		if (mChangedClasses != null) {
			entityClassesChanged(mChangedClasses);
			mChangedClasses = null;
		}
	}
	
	public void artifactRemoved(WebProject webProject, IArtifact oldArtifact)
	{
	}

	public void artifactAdded(WebProject webProject, IArtifact newArtifact)
	{
	}

	public void artifactChanged(WebProject webProject, IArtifact artifact)
	{
	}

	public void projectRebuilt(ProjectArtifact projectArtifact) 
	{	
	}
	
	public void projectStartRebuilt(WebProject webProject) 
	{
	}
	
	/**
	 * Only type-change events with a non-empty type name are recorded; all other resource changes
	 * are ignored.
	 */
	public void resourceChanged(ProjectResourceChangeEvent event)
	{
		if (! event.isTypeChange())
			return;
		String className = event.getType().getTypeName();
		if (className == null || className.length() == 0)
			return;
		if (mChangedClasses == null)
			mChangedClasses =  new HashSet();
		mChangedClasses.add(className);
	}
	
	public void endBacthModifications() 
	{
	}
	
	public void startBatchModifications() 
	{
	}
	
	public void preFullBuild()
	{
	}	
}
