/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * an action of the diagram GUI that works on the active document view of its controller.
 */
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;
import ilog.views.sdm.gui.IlvSDMDocumentViewInterface;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

public abstract class IlvSDMAction extends AbstractAction {
    private final IlvSDMDocumentController controller;

    public IlvSDMAction(String name, IlvSDMDocumentController controller) {
        super(name);
        this.controller = controller;
    }

    public IlvSDMDocumentController getController() { return controller; }

    public String getName() { return (String) getValue(NAME); }

    /** does the action on the view; the controller tells its message listeners the action's name */
    public void actionPerformed(ActionEvent e) {
        IlvSDMDocumentViewInterface view = controller.getActiveDocumentView();
        if (view != null) {
            perform(view);
            controller.fireMessage(getName());
        }
    }

    protected abstract void perform(IlvSDMDocumentViewInterface view);
}
