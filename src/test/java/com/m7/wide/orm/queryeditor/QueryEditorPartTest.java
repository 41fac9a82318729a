/*
 * Tests SampleQueryEditorPart when its licence check refuses. It also tests the query words,
 * highlighting and completion that QLSourceContext and QuerySourceViewerConfiguration derive from
 * the sample web app's entities. The web app is opened once for the class and shared by both
 * tests.
 */
package com.m7.wide.orm.queryeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.m7.wide.orm.SampleProject;
import com.m7.wide.webapp.WebApp;

import java.util.Arrays;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.provider.SampleQueryEditorPart;

/**
 * Job 20: the sample provider's query editor, whose page stays behind the licence check, and its
 * source viewer configuration on the sample web app.
 */
public class QueryEditorPartTest {
    /**
     * A class rule keeps the folder for the whole class, which the static web app opened in
     * openSample needs.
     */
    @ClassRule
    public static TemporaryFolder sTmp = new TemporaryFolder();
    private static WebApp sWebApp;

    @BeforeClass
    public static void openSample() throws Exception {
        sWebApp = SampleProject.open(sTmp);
    }

    @Test
    public void licenceRefusalBuildsNoControls() {
        Shell shell = new Shell(Display.getDefault());
        try {
            SampleQueryEditorPart part = new SampleQueryEditorPart();
            part.createPartControl(shell);
            assertEquals(0, shell.getChildren().length);
            // The workbench then gives the part the focus.
            part.setFocus();
        } finally {
            // Disposing in finally frees the shell's native resources even when an assertion
            // fails.
            shell.dispose();
        }
    }

    @Test
    public void sourceViewerKnowsTheWebAppsEntities() {
        String[] words = new QLSourceContext(sWebApp).getWords();
        String[] keywords = new QLSourceContext(sWebApp).getKeywords();
        // The words are the keywords followed by one name per entity: three for the sample, in the
        // order Customer, Order, Payment.
        assertEquals(keywords.length + 3, words.length);
        assertEquals(Arrays.asList("Customer", "Order", "Payment"), Arrays.asList(words).subList(keywords.length, words.length));

        Shell shell = new Shell(Display.getDefault());
        try {
            SourceViewer viewer = new SourceViewer(shell, null, SWT.NONE);
            QuerySourceViewerConfiguration config = new QuerySourceViewerConfiguration();
            config.setWebApp(sWebApp);
            viewer.configure(config);
            viewer.setDocument(new Document("select c from Customer c where c.name = 'x'"));
            // keywords bold, entity names in their own color
            assertEquals(SWT.BOLD, viewer.getTextWidget().getStyleRangeAtOffset(0).fontStyle);
            // Offset 15 falls inside Customer, and offset 0 inside the keyword select.
            assertFalse(viewer.getTextWidget().getStyleRangeAtOffset(15).foreground
                .equals(viewer.getTextWidget().getStyleRangeAtOffset(0).foreground));
            // Offset 16 lies just after Cu in Customer, so that prefix is expected to match the
            // single entity Customer.
            ICompletionProposal[] proposals = ((ContentAssistant) config.getContentAssistant(viewer))
                .getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE).computeCompletionProposals(viewer, 16);
            assertEquals(1, proposals.length);
            assertEquals("Customer", proposals[0].getDisplayString());
        } finally {
            shell.dispose();
        }
    }
}
