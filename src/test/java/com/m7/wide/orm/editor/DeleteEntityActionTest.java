/*
 * Runs the delete action on entities of the sample project and checks what its prompt offers, what
 * it removes and what it reports. answer() installs a MessageDialog hook for the prompt. The hook
 * records the prompt panel's checkboxes, reads and then sets the last box (the Java source), and
 * collects plain string messages as errors. mBoxes, mJavaBoxWasTicked and mErrors carry what the
 * hook saw back to the assertions. mErrors is never cleared, so error counts add up within a test.
 */
package com.m7.wide.orm.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.orm.ORMConfigurator;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.orm.WizardTestUtil;
import com.m7.wide.orm.artifacts.EntityArtifactUtil;
import com.m7.wide.webapp.WebApp;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 9: deleting an entity from the diagram's context menu action. */
public class DeleteEntityActionTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    /**
     * Checkboxes of the latest prompt in component order; answer() clears it before each new
     * prompt.
     */
    private final List<JCheckBox> mBoxes = new ArrayList<>();
    private boolean mJavaBoxWasTicked;
    private final List<String> mErrors = new ArrayList<>();

    @After
    public void clearHook() {
        MessageDialog.testAnswer = null;
    }

    /** Answers the prompt with answer after ticking the Java file's box if deleteJava; records errors. */
    private void answer(int answer, boolean deleteJava) {
        mBoxes.clear();
        MessageDialog.testAnswer = msg -> {
            if (msg instanceof String) {
                mErrors.add((String) msg);
                // String messages are recorded as errors and answered with a fixed code.
                return 100;
            }
            mBoxes.addAll(WizardTestUtil.find((Container) msg, JCheckBox.class));
            // The Java source box is taken to be the last one found. Its state is read before it
            // is overwritten, which lets a test check its default.
            JCheckBox java = mBoxes.get(mBoxes.size() - 1);
            mJavaBoxWasTicked = java.isSelected();
            java.setSelected(deleteJava);
            return answer;
        };
    }

    @Test
    public void deletingUpdatesTheConfigAndDeletesTheMappingFile() throws Exception {
        WebApp webApp = SampleProject.open(mTmp);
        ORMEditor editor = SampleProject.openEditor(webApp);
        File config = SampleProject.src(webApp, "hibernate.cfg.xml");
        // For a mapped entity the prompt offers three boxes. The first is ticked and disabled, so
        // it cannot be turned off. Leaving the Java box clear keeps Order.java.
        answer(102, false);
        new DeleteEntityAction("sample.model.Order", webApp).actionPerformed(null);

        assertEquals(3, mBoxes.size());
        assertTrue(mBoxes.get(0).isSelected() && !mBoxes.get(0).isEnabled());
        assertTrue(mBoxes.get(1).isSelected());
        assertFalse(Files.readString(config.toPath()).contains("Order.hbm.xml"));
        assertFalse(SampleProject.src(webApp, "sample/model/Order.hbm.xml").exists());
        assertTrue(SampleProject.src(webApp, "sample/model/Order.java").exists());
        // The diagram drops the entity only once pending events have run, so events are flushed
        // before the check.
        WizardTestUtil.flushEvents();
        assertNull(editor.getEntity("sample.model.Order"));

        // A type-based entity has no mapping file: its config entry goes by class. Offered: the config
        // update and the Java source (off at first).
        answer(102, true);
        new DeleteEntityAction("sample.model.Payment", webApp).actionPerformed(null);
        assertEquals(2, mBoxes.size());
        // The Java box arrived unticked, and the hook then ticked it, which is why Payment.java is
        // gone.
        assertFalse(mJavaBoxWasTicked);
        assertFalse(Files.readString(config.toPath()).contains("sample.model.Payment"));
        assertFalse(SampleProject.src(webApp, "sample/model/Payment.java").exists());
        assertEquals(new ArrayList<>(), mErrors);
        ORMConfigurator conf = ORMPlugin.getORMConfigurator(webApp);
        // Both entities are now deleted; Payment was the last mapping class the configurator knew.
        assertTrue(conf.getMappingClasses().isEmpty());
        // with no mapping classes, the URLs with and without them are one set
        assertSame(conf.getMappingUrls(false), conf.getMappingUrls(true));
        WizardTestUtil.flushEvents();
        assertNull(editor.getEntity("sample.model.Payment"));
        assertNull(EntityArtifactUtil.findEntityArtifact("sample.model.Payment", webApp.getProject()));
    }

    @Test
    public void unknownEntityNoAnswerAndAFailingStep() throws Exception {
        WebApp webApp = SampleProject.open(mTmp);
        File config = SampleProject.src(webApp, "hibernate.cfg.xml");
        File mapping = SampleProject.src(webApp, "sample/model/Order.hbm.xml");
        answer(103, true);
        new DeleteEntityAction("sample.model.Nowhere", webApp).actionPerformed(null);
        // An unknown class produces one error, starting with "Entity not found.".
        assertEquals(1, mErrors.size());
        assertTrue(mErrors.get(0).startsWith("Entity not found."));
        new DeleteEntityAction("sample.model.Order", webApp).actionPerformed(null);
        // With the answer 103, the Order delete leaves both the config entry and the mapping file
        // in place.
        assertTrue(Files.readString(config.toPath()).contains("Order.hbm.xml") && mapping.exists());

        // The mapping file went behind the IDE's back: the config step is done, the Java file kept.
        Files.delete(mapping.toPath());
        answer(102, true);
        new DeleteEntityAction("sample.model.Order", webApp).actionPerformed(null);
        // The failing step adds a second error naming the mapping file. The Java source survives
        // even though its box was ticked this time.
        assertEquals(2, mErrors.size());
        assertTrue(mErrors.get(1).contains("Order.hbm.xml"));
        assertFalse(Files.readString(config.toPath()).contains("Order.hbm.xml"));
        assertTrue(SampleProject.src(webApp, "sample/model/Order.java").exists());
    }
}
