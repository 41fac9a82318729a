package com.m7.wide.orm.queryeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.webapp.WebApp;

import java.sql.Statement;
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
 * Job 20: the sample provider's query editor, whose page stays behind the licence check, and what
 * runs behind it on the sample web app.
 */
public class QueryEditorPartTest {
    @ClassRule
    public static TemporaryFolder sTmp = new TemporaryFolder();
    private static WebApp sWebApp;

    @BeforeClass
    public static void openSample() throws Exception {
        sWebApp = SampleProject.open(sTmp);
        String conn = ConnectionInfoMgr.getConnectionInfoByUrl("jdbc:h2:mem:sample;DB_CLOSE_DELAY=-1");
        ConnectionOpener opener = new ConnectionOpener(ConnectionInfoMgr.getConnectionInfo(conn));
        try (Statement st = opener.getConnection().createStatement()) {
            st.execute("insert into CUSTOMER values (901, 'Ann'), (902, 'Bob')");
            st.execute("insert into ORDERS values (911, 'A-1', 901), (912, 'B-1', 902), (913, 'X-0', null)");
        } finally {
            opener.releaseConnection();
        }
    }

    @Test
    public void licenceRefusalBuildsNoControls() {
        Shell shell = new Shell(Display.getDefault());
        try {
            new SampleQueryEditorPart().createPartControl(shell);
            assertEquals(0, shell.getChildren().length);
        } finally {
            shell.dispose();
        }
    }

    @Test
    public void queriesRunOnTheSampleDatabaseAsBeansArraysOrValues() {
        ORMQueryEditorPart part = new SampleQueryEditorPart();
        QueryResult r = part.executeQuery("from Order o where o.id > 900 order by o.number desc", sWebApp);
        assertEquals("select o.ID, o.ORDER_NUMBER, o.CUSTOMER_ID from ORDERS o where o.ID > 900 order by o.ORDER_NUMBER desc",
            r.getSql()[0]);
        assertArrayEquals(new String[] {"Customer", "Id", "Number"}, QueryResulAnalyser.getHeaders(r));
        assertEquals(3, r.getResult().size());
        Object first = r.getResult().get(0);
        assertEquals("X-0", QueryResulAnalyser.getColumnValue(first, 2));
        assertNull(QueryResulAnalyser.getColumnValue(first, 0));
        assertEquals(913L, QueryResulAnalyser.getColumnValue(first, 1));

        r = part.executeQuery("select o.number, o.customer.id from Order o where o.customer.id = 901", sWebApp);
        assertEquals("select o.ORDER_NUMBER, o.CUSTOMER_ID from ORDERS o where o.CUSTOMER_ID = 901", r.getSql()[0]);
        assertEquals(1, r.getResult().size());
        assertArrayEquals(new Object[] {"A-1", 901L}, (Object[]) r.getResult().get(0));

        r = part.executeQuery("select name from Customer where name = 'Bob' or name = 'name'", sWebApp);
        assertEquals("select NAME from CUSTOMER where NAME = 'Bob' or NAME = 'name'", r.getSql()[0]);
        assertEquals(Arrays.asList("Bob"), r.getResult());
    }

    @Test
    public void queryErrorsComeBackWithTheSqlRun() {
        ORMQueryEditorPart part = new SampleQueryEditorPart();
        QueryResult r = part.executeQuery("from Invoice", sWebApp);
        assertTrue(r.isError());
        assertEquals("Invoice is not mapped", r.getError().getMessage());
        assertNull(r.getSql());

        assertTrue(part.executeQuery("select o.total from Order o", sWebApp).isError());

        r = part.executeQuery("from Customer c where c.id = :id", sWebApp);
        assertTrue(r.isError());
        assertEquals("select c.ID, c.NAME from CUSTOMER c where c.ID = :id", r.getSql()[0]);
    }

    @Test
    public void sourceViewerKnowsTheWebAppsEntities() {
        String[] words = new QLSourceContext(sWebApp).getWords();
        String[] keywords = new QLSourceContext(sWebApp).getKeywords();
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
            assertFalse(viewer.getTextWidget().getStyleRangeAtOffset(15).foreground
                .equals(viewer.getTextWidget().getStyleRangeAtOffset(0).foreground));
            ICompletionProposal[] proposals = ((ContentAssistant) config.getContentAssistant(viewer))
                .getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE).computeCompletionProposals(viewer, 16);
            assertEquals(1, proposals.length);
            assertEquals("Customer", proposals[0].getDisplayString());
        } finally {
            shell.dispose();
        }
    }
}
