/*
 * Runs both project-tree open actions: one on the ORM editor artifact and one on the entity
 * artifact for Order. While the sample config exists, each action gets as far as hosting the
 * editor, then fails with IllegalStateException raised inside EclipseORMHostEditor.host. After the
 * config file is deleted and the plug-in is told, each action shows a message instead. The test
 * catches that message through MessageDialog.testAnswer, which @After clears.
 */
package com.m7.wide.orm.artifacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.project.artifact.ArtifactItem;
import com.m7.wide.project.artifact.IArtifact;
import com.m7.wide.project.artifact.action.ArtifactAction;
import com.m7.wide.webapp.WebApp;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 5: opening the ORM editor from the project tree. No workbench runs here, so no editor is
 * open to reuse and hosting stops at PlatformUI; the provider's editor is created before that.
 */
public class ArtifactActionsTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @After
    public void clearHook() {
        // The hook is static. Left set, it would answer message dialogs in later tests.
        MessageDialog.testAnswer = null;
    }

    /**
     * A null name accepts the first artifact of the type. The result is wrapped in the one-element
     * array that actions run on.
     */
    private static ArtifactItem[] item(WebApp webApp, String type, String name) throws Exception {
        for (Object a : webApp.getProject().getArtifactRetriever().findArtifactsByType(type))
            if (name == null || name.equals(((IArtifact) a).getName()))
                return new ArtifactItem[] {new ArtifactItem((IArtifact) a)};
        throw new AssertionError("no " + type + " " + name);
    }

    @Test
    public void openingCreatesTheProvidersEditorForTheWorkbenchOrTellsThereIsNoProvider() throws Exception {
        WebApp webApp = SampleProject.open(mTmp);
        ArtifactItem[] editorItem = item(webApp, ORMEditorArtifact.TYPE_ID, null);
        ArtifactItem[] entityItem = item(webApp, EntityArtifact.TYPE_ID, "sample.model.Order");
        List<ArtifactAction> actions = Arrays.asList(new ArtifactActions.OpenORMEditor("open", "Open"),
                                                     new ArtifactActions.OpenEntityInORMEditor("openEntity", "Open"));
        for (ArtifactAction action : actions) {
            try {
                action.run(action instanceof ArtifactActions.OpenORMEditor ? editorItem : entityItem);
                // The test fails if an action returns normally, because hosting can only stop with
                // the exception.
                fail();
            } catch (IllegalStateException ex) {
                // The exception must come from the host method, which proves the provider's editor
                // was already made.
                assertTrue(Arrays.stream(ex.getStackTrace()).anyMatch(
                    e -> e.getClassName().endsWith("EclipseORMHostEditor") && e.getMethodName().equals("host")));
            }
        }

        List<Object> errors = new ArrayList<>();
        MessageDialog.testAnswer = msg -> {
            // Records the message and answers the dialog without showing it.
            errors.add(msg);
            return 100;
        };
        Files.delete(SampleProject.src(webApp, "hibernate.cfg.xml").toPath());
        // configurationChanged makes the plug-in drop its cached provider, so each action now
        // finds none.
        webApp.getPlugin(ORMPlugin.PLUGIN_TYPE).configurationChanged();
        actions.get(0).run(editorItem);
        actions.get(1).run(entityItem);
        // Each of the two actions shows exactly one message.
        assertEquals(2, errors.size());
        for (Object e : errors)
            assertTrue(((String) e).startsWith("This application is not configured for ORM."));
    }
}
