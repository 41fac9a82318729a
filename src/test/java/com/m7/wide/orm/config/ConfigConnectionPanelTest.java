/*
 * Checks that the connection panel built from the sample project's config document shows the
 * config's driver, URL, user and password, and that it takes new values from two choosers: the
 * driver class browse button and the existing-connection link. Both choosers are answered by test
 * hooks rather than real dialogs. The class chooser goes through the dialog manager's answerer,
 * and the connection chooser through ConnectionChooserDialog.answerNext.
 */
package com.m7.wide.orm.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.m7.swing.ActionLabel;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.preferences.ConnectionChooserDialog;
import com.m7.wide.orm.ORMConfigurator;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.orm.WizardTestUtil;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 15: the config connection panel of a provider page. */
public class ConfigConnectionPanelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void reset() {
        // The answerer sits on the shared environment, so clearing it after each test keeps it
        // from answering dialogs in later tests.
        WideEnv.getEnv().getDialogManager().answerer = null;
    }

    @Test
    public void panelShowsTheConfigConnectionAndTakesAChosenOne() throws Exception {
        ORMConfigurator conf = ORMPlugin.getORMConfigurator(SampleProject.open(tmp));
        ConfigConnectionPanel panel = new ConfigConnectionPanel(conf.getConfigDoc(), conf.getConnectionInfoPropNames());
        assertEquals("org.h2.Driver", panel.getDriverClassName());
        assertEquals("jdbc:h2:mem:sample;DB_CLOSE_DELAY=-1", panel.getUrl());
        assertEquals("sa", panel.getUserName());
        // The sample config yields no password, so the getter returns null.
        assertNull(panel.getPassword());

        // driver class browse: the type chooser starts from the field; cancelling keeps it
        List<String> initial = new ArrayList<>();
        // The answerer records the start type of each call. The first call returns a class and the
        // second returns null, so the second click acts as a cancel.
        WideEnv.getEnv().getDialogManager().answerer = (names, type) -> {
            initial.add(type);
            return initial.size() == 1 ? "sample.model.Customer" : null;
        };
        JButton browse = WizardTestUtil.find(panel, JButton.class, 0);
        browse.doClick();
        assertEquals("sample.model.Customer", panel.getDriverClassName());
        browse.doClick();
        // The second start value is the class chosen the first time, which shows the chooser
        // starts from the field's current text.
        assertEquals(List.of("org.h2.Driver", "sample.model.Customer"), initial);
        assertEquals("sample.model.Customer", panel.getDriverClassName());

        // use an existing connection: cancelled changes nothing, chosen replaces the four fields
        ConnectionInfoMgr.addConnectionInfo(new ConnectionInfo("other", "jdbc:h2:mem:other", "org.h2.Driver", "bob", "pw"));
        ActionLabel use = WizardTestUtil.find(panel, ActionLabel.class, 0);
        // answerNext(null) makes the next chooser opening a cancel. The link is clicked by
        // dispatching a MOUSE_CLICKED event to it.
        ConnectionChooserDialog.answerNext(null);
        use.dispatchEvent(new MouseEvent(use, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        assertEquals("jdbc:h2:mem:sample;DB_CLOSE_DELAY=-1", panel.getUrl());
        // Choosing "other" copies all four of that connection's values, including a password where
        // the panel had none.
        ConnectionChooserDialog.answerNext("other");
        use.dispatchEvent(new MouseEvent(use, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        assertEquals(List.of("org.h2.Driver", "jdbc:h2:mem:other", "bob", "pw"),
                List.of(panel.getDriverClassName(), panel.getUrl(), panel.getUserName(), panel.getPassword()));
    }
}
