/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a toolbar of diagram actions: command buttons and interactor toggle buttons, enabled while there is
 * an active document view; each use is sent to the message listeners.
 */
package ilog.views.sdm.gui;

import ilog.views.sdm.gui.action.IlvSDMAction;
import ilog.views.sdm.gui.event.IlvSDMActiveDocumentViewListener;
import ilog.views.sdm.gui.event.IlvSDMMessageListener;
import ilog.views.sdm.gui.util.IlvSDMMessages;
import java.awt.AWTEvent;
import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class IlvSDMToolBar extends JToolBar implements IlvSDMActiveDocumentViewListener {
    private final IlvSDMDocumentController controller;
    private final ButtonGroup interactors = new ButtonGroup();
    private final List messageListeners = new CopyOnWriteArrayList();

    public IlvSDMToolBar(IlvSDMDocumentController controller) {
        this.controller = controller;
        setFloatable(false);
    }

    public IlvSDMDocumentController getController() { return controller; }

    public void addActionCommand(IlvSDMAction action) {
        addButton(new JButton(action), action);
    }

    public void addActionInteractor(IlvSDMAction action) {
        JToggleButton button = new JToggleButton(action);
        interactors.add(button);
        addButton(button, action);
    }

    private void addButton(AbstractButton button, IlvSDMAction action) {
        if (action == null)
            return;
        if (action.getValue(IlvSDMAction.SMALL_ICON) != null)
            button.setHideActionText(true);
        button.setToolTipText(action.getName());
        button.addActionListener(e -> {
            for (Object l : messageListeners)
                ((IlvSDMMessageListener) l).message(action.getName());
        });
        add(button);
    }

    private void addActions(String[] keys, boolean interactor) {
        for (String key : keys) {
            IlvSDMAction action = controller.getAction(IlvSDMMessages.getMessage(key));
            if (interactor)
                addActionInteractor(action);
            else
                addActionCommand(action);
        }
    }

    public void createEditToolsButtons(boolean useIcon) {
        addActions(new String[] { IlvSDMMessages.ACTION_cutActionName, IlvSDMMessages.ACTION_copyActionName,
            IlvSDMMessages.ACTION_pasteActionName, IlvSDMMessages.ACTION_deleteActionName,
            IlvSDMMessages.ACTION_undoActionName, IlvSDMMessages.ACTION_redoActionName }, false);
    }

    public void createSDMToolsButtons(boolean useIcon) {
        addActions(new String[] { IlvSDMMessages.ACTION_selectActionName }, true);
        addActions(new String[] { IlvSDMMessages.ACTION_nodeLayoutActionName }, false);
    }

    public void createViewToolsButtons() {
        addActions(new String[] { IlvSDMMessages.ACTION_zoomInitActionName, IlvSDMMessages.ACTION_fitToContentsActionName,
            IlvSDMMessages.ACTION_zoomInActionName, IlvSDMMessages.ACTION_zoomOutActionName }, false);
    }

    public void addMessageListener(IlvSDMMessageListener l) { messageListeners.add(l); }
    public void removeMessageListener(IlvSDMMessageListener l) { messageListeners.remove(l); }

    public void activeDocumentViewChanged(AWTEvent event) {
        boolean active = controller.getActiveDocumentView() != null;
        for (Component c : getComponents())
            if (c instanceof AbstractButton)
                c.setEnabled(active);
    }
}
