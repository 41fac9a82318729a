package com.m7.wide.orm.importjava;

import com.m7.util.ExceptionUtil;
import com.m7.wide.FileChangeTracker;
import com.m7.wide.ITaskProgress;
import com.m7.wide.LogMgr;
import com.m7.wide.RunnableWithProgress;
import com.m7.wide.WideEnv;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.jstudio.newwizards.NewArtifactWizard;
import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.DocModifierUtil;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.ORMProvider;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.webapp.WebApp;

import java.awt.Dimension;
import java.io.File;

/**
 * A generic abstract base class for wizards that map Java object classes
 * to O/R databases.
 *
 * This abstract base class is used to create a wizard that maps a Java
 * object class to a database table.
 */
public abstract class ImportJavaWizard extends NewArtifactWizard {
    private ClassSelectorPage mClassSelectorPage;
    private ClassMappingPage mClassMappingPage;
    private PropsMappingPage mPropsMappingPage;

    /**
     * Cached mapping element; getEntityTag rebuilds it whenever the selected class or its access
     * mode no longer matches.
     */
    private EntityElem mEntityTag;
    /**
     * Set inside the project-modification runnable and read after the progress dialog returns,
     * because a Runnable cannot throw the checked exceptions that generate may raise.
     */
    private Exception mGenException;
    private boolean mWaitForConfigFile;

    //-----------------------------------------

    /**
     * Create the entity mapping element for a Java class.
     *
     * @param fullClassName The class to be mapped
     */
    protected abstract EntityElem createMappingDoc(final String fullClassName)
    throws DocumentException;

    /**
     * Return a boolean value indicating whether the mapping output is a
     * file.
     *
     * @return true If the output of the mapping is a file; false, otherwise.
     */
    public abstract boolean generatesMappingFile();

    /**
     * Return the file extension string for the mapping output file.
     *
     * @return A string containing the mapping file extension.
     */
    public abstract String getMappingFileExtension();

    /**
     * Create an ImportJavaMapper object.
     *
     * @return A newly created ImportJavaMapper object.
     */
    public abstract ImportJavaMapper createMapper();

    /**
     * Perform all of the work necessary to generate the mappings.
     *
     * @param entityTag The EntityElem instance that contains the mappings.
     * @param progress A progress monitor to which generation progress
     * is signaled.
     * @throws Exception If generation failed.
     */
    protected abstract void generate(EntityElem entityTag, ITaskProgress progress)
    throws Exception;

    //-----------------------------------------

    /**
     * Create an ImportJavaWizard instance without specifying a particular
     * Web Application.
     */
    public ImportJavaWizard() {
    }

    /**
     * Create an ImportJavaWizard instance and set the target Web Application
     * for the wizard.
     *
     * @param webApp The WebApp instance to which this wizard applies.
     */
    public ImportJavaWizard(WebApp webApp) {
        super(webApp);
    }

    //-----------------------------------------

    public EntityElem getEntityTag() {
        // The selector page must already have a class chosen; the cached tag is reused only while
        // both class name and access mode still match it.
        String className = mClassSelectorPage.getMappedClassName();
        assert (className != null);
        boolean isPropertyAccess = mClassSelectorPage.isPropertyAccess();

        // If the selected class has changed, create a new entity tag
        if (mEntityTag != null &&
            (!className.equals(mEntityTag.getBeanClassName()) ||
             isPropertyAccess != mEntityTag.isPropertyAccess())) {
            mEntityTag = null;
        }

        // Create the entity tag
        if (mEntityTag == null) {
            // If createMappingDoc fails, the error is logged and null is returned, since any stale
            // tag was already dropped above.
            try {
                mEntityTag = createMappingDoc(className);
                // The access mode is set after creation so it matches the selector page, which is
                // what the cache check above compares against.
                mEntityTag.setPropertyAccess(isPropertyAccess);
            }
            catch(DocumentException e) {
                LogMgr.getUnhandledExceptionLogger().error(
                    "ImportJavaWizard.getEntityTag", e);
            }
        }

        return mEntityTag;
    }

    public String getTableName() {
        return mClassMappingPage.getTableName();
    }

    public String getPkPropName() {
        return mClassMappingPage.getPkPropName();
    }

    public File getMappingFile() {
        return mClassSelectorPage.getMappingFile();
    }

    /**
     * Set whether to wait for the ORM config file to change after
     * generation.
     */
    public void setWaitForConfigFile(boolean wait) {
        mWaitForConfigFile = wait;
    }

    //-----------------------------------------

    public void addPages() {
        mClassSelectorPage = new ClassSelectorPage(generatesMappingFile());
        addPage(mClassSelectorPage);

        mClassMappingPage = new ClassMappingPage();
        addPage(mClassMappingPage);

        mPropsMappingPage = new PropsMappingPage();
        addPage(mPropsMappingPage);
    }

    public boolean canFinish() {
        // Finish is offered only on the properties page, so the user always passes through the
        // property mappings first.
        return (super.canFinish() &&
                getWizardDialog().getCurrentPage() == mPropsMappingPage);
    }

    public boolean needsProgress() {
        return true;
    }

    public boolean performFinish() {
        // Replace the old entity tag with the generated one.
        EntityElem oldTag = getEntityTag();
        EntityElem genTag = mPropsMappingPage.getGeneratedEntityTag();
        // Inserting before deleting puts the generated tag where the old one was in the document.
        oldTag.getParent().insertChildBefore(new DocFragmentElem(genTag), oldTag);
        DocModifierUtil.deleteEntireTag(oldTag);

        return generate(genTag);
    }

    public Dimension getPreferredPageDimension() {
        return new Dimension(480, 260);
    }

    //-----------------------------------------

    private boolean generate(final EntityElem entityTag) {
        // Cleared so an error from an earlier Finish attempt is not reported again.
        mGenException = null;

        // Create the FileChangeTracker before generation so that the
        // changes made by it are detected.
        final FileChangeTracker tracker;
        if (mWaitForConfigFile) {
            ORMProvider ormProvider = ((ORMPlugin)getPlugin().getWebApp().
                getPlugin(ORMPlugin.PLUGIN_TYPE)).getORMProvider();
            tracker = new FileChangeTracker(
                ormProvider.getConfigurator().getConfigFileUrl());
        }
        else {
            tracker = null;
        }
        RunnableWithProgress runnable = new RunnableWithProgress() {
            public void run(ITaskProgress progress) {
                internalGenerate(entityTag, progress);
            }
        };
        // Success is judged from mGenException right after this call, so the runnable must have
        // finished by the time it returns.
        getWizardDialog().progress(runnable, false);

        if (mGenException == null) {
            if (tracker != null) {
                // Only reached when generation succeeded; the tracker waits up to 30 seconds for
                // the config file change.
                tracker.setTimeout(30 * 1000);
                WideEnv.getEnv().runBusy(new Runnable() {
                    public void run() {
                        tracker.track();
                    }
                });
            }
            return true;
        }
        else {
            // On failure no config change will come, so the tracker is stopped instead of waiting.
            if (tracker != null)
                tracker.stop();
            MessageDialog.showError(
                ExceptionUtil.getExceptionMessage(mGenException));
            return false;
        }
    }

    private void internalGenerate(final EntityElem entityTag,
        final ITaskProgress progress) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    generate(entityTag, progress);
                }
                catch (Exception ex) {
                    mGenException = ex;
                }
            }
        };
        // Generation runs inside modifyProject; any exception is stored rather than thrown and is
        // handled by the caller.
        WideEnv.getEnv().getHostProjectMgr().modifyProject(runnable);
    }
}
