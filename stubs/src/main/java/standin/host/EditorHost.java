package standin.host;

import com.m7.wide.doceditor.DocEditor;
import com.m7.wide.eclipse.orm.editor.ORMEditorInput;
import com.m7.wide.eclipse.orm.editor.ORMEditorPart;
import com.m7.wide.orm.editor.ORMEditor;
import com.m7.wide.orm.editor.ORMHostEditor;
import com.m7.wide.webapp.WebApp;

import java.lang.reflect.Proxy;

import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * The host's ORMHostEditor, doing what the workbench does for an editor part: an ORMEditorPart
 * initialised with a site and an ORMEditorInput and linked to its ORMEditor (dirty flag, focus,
 * save, property sheet input through the part's property sheet page). host() shows the part in an
 * SWT shell next to its property sheet, with File > Save.
 */
public class EditorHost implements ORMHostEditor {
    private final ORMEditorPart mPart = new ORMEditorPart();
    private Shell mShell;

    /** None open before: the host runs one editor per process (Main). */
    public ORMEditor activateOpened(WebApp webApp) {
        return null;
    }

    /** Links the editor to the part, then opens them in a shell of the current display. */
    public void host(ORMEditor editor) {
        try {
            link(editor);
        } catch (PartInitException ex) {
            throw new IllegalStateException(ex);
        }
        mShell = new Shell(Display.getCurrent());
        mShell.setLayout(new FillLayout());
        mShell.setSize(1000, 700);
        SashForm sash = new SashForm(mShell, SWT.HORIZONTAL);
        mPart.createPartControl(sash);
        mPart.getPropertySheetPage().createControl(sash);
        sash.setWeights(3, 1);
        Menu bar = new Menu(mShell, SWT.BAR), file = new Menu(mShell, SWT.DROP_DOWN);
        MenuItem fileItem = new MenuItem(bar, SWT.CASCADE), save = new MenuItem(file, SWT.PUSH);
        fileItem.setText("&File");
        fileItem.setMenu(file);
        save.setText("&Save\tCtrl+S");
        save.setAccelerator(SWT.MOD1 + 'S');
        save.addListener(SWT.Selection, e -> SwingUtilities.invokeLater(() -> requestSave(false)));
        mShell.setMenuBar(bar);
        Display display = mShell.getDisplay();
        mPart.addPropertyListener((source, id) -> {
            if (!display.isDisposed())
                display.asyncExec(this::showTitle);
        });
        mShell.addDisposeListener(e -> mPart.dispose());
        showTitle();
        mShell.open();
    }

    /** As the workbench's openEditor does before the part's control: init with a site and input. */
    public void link(ORMEditor editor) throws PartInitException {
        IEditorSite site = (IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {IEditorSite.class}, (proxy, m, args) -> {
                switch (m.getName()) {
                    case "getId": return ORMEditorPart.EDITOR_ID;
                    case "getShell": return mShell;
                    case "getPart": return mPart;
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    case "toString": return "site of " + ORMEditorPart.EDITOR_ID;
                    default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            });
        mPart.init(site, new ORMEditorInput(editor));
        editor.setHostEditor(this);
    }

    public ORMEditorPart getPart() {
        return mPart;
    }

    public Shell getShell() {
        return mShell;
    }

    public void setPropertySheetInput(DocEditor editor) {
        mPart.getPropertySheetPage().setDocEditor(editor);
    }

    public boolean isDirty() {
        return mPart.isDirty();
    }

    public void setDirty(boolean isDirty) {
        mPart.setDirty(isDirty);
    }

    public void requestFocus() {
        if (mShell == null)
            mPart.setFocus();
        else
            mShell.getDisplay().asyncExec(() -> {
                mShell.setActive();
                mPart.setFocus();
            });
    }

    /** Saves at once (the plug-in asks before it calls this); true when the part is clean after. */
    public boolean requestSave(boolean confirm) {
        mPart.doSave(null);
        return !mPart.isDirty();
    }

    private void showTitle() {
        if (!mShell.isDisposed())
            mShell.setText((mPart.isDirty() ? "*" : "") + mPart.getPartName());
    }
}
