/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * keeps the open diagram documents, the active document view and the named actions (the standard
 * save, edit, layout and zoom actions and those added), and tells its listeners of changes and messages.
 */
package ilog.views.sdm.gui;

import ilog.views.IlvGraphic;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.gui.action.IlvSDMAction;
import ilog.views.sdm.gui.event.IlvSDMActiveDocumentViewListener;
import ilog.views.sdm.gui.event.IlvSDMMessageListener;
import ilog.views.sdm.gui.util.IlvSDMMessages;
import ilog.views.sdm.gui.util.IlvSDMUtils;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import java.awt.AWTEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import javax.swing.undo.UndoManager;

public class IlvSDMDocumentController {
    private final IlvSDMApplication application;
    private final List documents = new ArrayList();
    private IlvSDMDocumentViewInterface activeView;
    private final List viewListeners = new CopyOnWriteArrayList();
    private final List messageListeners = new CopyOnWriteArrayList();
    private final Map actions = new HashMap();
    private List clipboard = new ArrayList();

    public IlvSDMDocumentController() {
        this(new IlvSDMApplication(null));
    }

    public IlvSDMDocumentController(IlvSDMApplication application) {
        this.application = application;
        addAction(IlvSDMMessages.ACTION_saveActionName, view -> view.getDocument().saveXML());
        addAction(IlvSDMMessages.ACTION_deleteActionName, view -> removeSelection(view));
        addAction(IlvSDMMessages.ACTION_copyActionName, view -> clipboard = selectedNodes(view));
        addAction(IlvSDMMessages.ACTION_cutActionName, view -> { clipboard = selectedNodes(view); removeSelection(view); });
        addAction(IlvSDMMessages.ACTION_pasteActionName, view -> paste(view.getView().getModel()));
        addAction(IlvSDMMessages.ACTION_undoActionName, view -> {
            UndoManager undo = view.getDocument().getUndoManager();
            if (undo.canUndo())
                undo.undo();
        });
        addAction(IlvSDMMessages.ACTION_redoActionName, view -> {
            UndoManager undo = view.getDocument().getUndoManager();
            if (undo.canRedo())
                undo.redo();
        });
        addAction(IlvSDMMessages.ACTION_selectActionName, view -> view.getView().setInteractor(null));
        addAction(IlvSDMMessages.ACTION_nodeLayoutActionName, view -> view.getView().getSDMEngine().performNodeLayout());
        addAction(IlvSDMMessages.ACTION_zoomInitActionName, view -> view.getView().setZoom(1));
        addAction(IlvSDMMessages.ACTION_zoomInActionName, view -> view.getView().setZoom(view.getView().getZoom() * 1.5));
        addAction(IlvSDMMessages.ACTION_zoomOutActionName, view -> view.getView().setZoom(view.getView().getZoom() / 1.5));
        addAction(IlvSDMMessages.ACTION_fitToContentsActionName, view -> view.getView().fitTransformerToContent());
    }

    private void addAction(String key, Consumer<IlvSDMDocumentViewInterface> job) {
        addAction(new IlvSDMAction(IlvSDMMessages.getMessage(key), this) {
            protected void perform(IlvSDMDocumentViewInterface view) {
                job.accept(view);
            }
        });
    }

    private static List selectedObjects(IlvSDMDocumentViewInterface view) {
        IlvSDMView sdmView = view.getView();
        List result = new ArrayList();
        for (Object g : sdmView.getSelectedObjects())
            result.add(sdmView.getSDMEngine().getObject((IlvGraphic) g));
        return result;
    }

    private static List selectedNodes(IlvSDMDocumentViewInterface view) {
        List result = selectedObjects(view);
        result.removeIf(o -> view.getView().getModel().isLink(o));
        return result;
    }

    private static void removeSelection(IlvSDMDocumentViewInterface view) {
        for (Object o : selectedObjects(view))
            view.getView().getModel().removeObject(o);
    }

    /** adds copies of the copied nodes, a little below and right of them */
    private void paste(IlvSDMModel model) {
        for (Object o : clipboard) {
            IlvDefaultSDMNode copy = IlvSDMUtils.copyObject(model, o);
            for (String xy : new String[] { "x", "y" })
                if (copy.getProperty(xy) != null)
                    copy.setProperty(xy, String.valueOf((int) Float.parseFloat(copy.getProperty(xy).toString()) + 20));
            model.addObject(copy, null, null);
        }
    }

    public IlvSDMApplication getApplication() { return application; }

    public void addAction(IlvSDMAction action) { actions.put(action.getName(), action); }
    public IlvSDMAction getAction(String name) { return (IlvSDMAction) actions.get(name); }

    void addDocument(IlvSDMDocument doc) { documents.add(doc); }
    void removeDocument(IlvSDMDocument doc) { documents.remove(doc); }

    public IlvSDMDocument[] getAllDocuments() {
        return (IlvSDMDocument[]) documents.toArray(new IlvSDMDocument[documents.size()]);
    }

    public boolean areDocumentsChanged() {
        for (Object doc : documents)
            if (((IlvSDMDocument) doc).isDocumentChanged())
                return true;
        return false;
    }

    public IlvSDMDocumentViewInterface getActiveDocumentView() { return activeView; }

    public void setActiveDocumentView(IlvSDMDocumentViewInterface view) {
        if (view != activeView) {
            activeView = view;
            fireActiveDocumentViewChanged(null);
        }
    }

    public IlvSDMDocument getActiveDocument() {
        return activeView == null ? null : activeView.getDocument();
    }

    public IlvSDMEngine getActiveDocumentViewEngine() {
        return activeView == null ? null : activeView.getView().getSDMEngine();
    }

    public void addActiveDocumentViewListener(IlvSDMActiveDocumentViewListener l) { viewListeners.add(l); }
    public void removeActiveDocumentViewListener(IlvSDMActiveDocumentViewListener l) { viewListeners.remove(l); }

    public void fireActiveDocumentViewChanged(AWTEvent event) {
        for (Object l : viewListeners)
            ((IlvSDMActiveDocumentViewListener) l).activeDocumentViewChanged(event);
    }

    public void addMessageListener(IlvSDMMessageListener l) { messageListeners.add(l); }
    public void removeMessageListener(IlvSDMMessageListener l) { messageListeners.remove(l); }

    public void fireMessage(String message) {
        for (Object l : messageListeners)
            ((IlvSDMMessageListener) l).message(message);
    }
}
