package com.m7.wide.eclipse.database.xaminer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Stand-in for the host IDE's EditingActions: the global undo/redo/cut/copy/paste/select-all
 * handlers, run on the source viewer that has the focus.
 */
public class EditingActions {
    private static final ActionFactory[] FACTORIES = {ActionFactory.UNDO, ActionFactory.REDO,
        ActionFactory.CUT, ActionFactory.COPY, ActionFactory.PASTE, ActionFactory.SELECT_ALL};
    private static final int[] OPERATIONS = {ITextOperationTarget.UNDO, ITextOperationTarget.REDO,
        ITextOperationTarget.CUT, ITextOperationTarget.COPY, ITextOperationTarget.PASTE, ITextOperationTarget.SELECT_ALL};

    private final IEditorPart mPart;
    private final IAction[] mActions = new IAction[OPERATIONS.length];
    private SourceViewer mViewer;

    public EditingActions(SourceViewer viewer, IEditorPart part) {
        mViewer = viewer;
        mPart = part;
        for (int i = 0; i < mActions.length; i++) {
            final int op = OPERATIONS[i];
            mActions[i] = new Action() {
                public void run() {
                    if (mViewer != null && mViewer.canDoOperation(op))
                        mViewer.doOperation(op);
                }
            };
            mActions[i].setId(FACTORIES[i].getId());
        }
    }

    /** The viewer the actions work on; null disables them. */
    public void setSourceViewer(SourceViewer viewer) {
        mViewer = viewer;
        updateEnabled();
    }

    /** Registers the actions as the global handlers of the contributor's action bars. */
    public void install(IEditorActionBarContributor contributor) {
        IActionBars bars = getActionBars(contributor);
        for (int i = 0; i < mActions.length; i++)
            bars.setGlobalActionHandler(FACTORIES[i].getId(), mActions[i]);
        updateEditActions(contributor);
    }

    public void updateEditActions(IEditorActionBarContributor contributor) {
        updateEnabled();
        getActionBars(contributor).updateActionBars();
    }

    private void updateEnabled() {
        for (int i = 0; i < mActions.length; i++)
            mActions[i].setEnabled(mViewer != null && mViewer.canDoOperation(OPERATIONS[i]));
    }

    private IActionBars getActionBars(IEditorActionBarContributor contributor) {
        if (contributor instanceof EditorActionBarContributor)
            return ((EditorActionBarContributor) contributor).getActionBars();
        return mPart.getEditorSite().getActionBars();
    }
}
