/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the drop target of a diagram view: a dropped text is the tag of a node made where it is dropped.
 */
package ilog.views.sdm.util;

import ilog.views.IlvManagerView;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;

public class IlvSDMDropTarget extends DropTarget {
    private final IlvSDMEngine engine;
    private final IlvManagerView view;

    public IlvSDMDropTarget(IlvSDMEngine engine, IlvManagerView view) {
        super(view, DnDConstants.ACTION_COPY, null, true);
        this.engine = engine;
        this.view = view;
    }

    public IlvSDMEngine getEngine() { return engine; }

    public void drop(DropTargetDropEvent event) {
        if (!event.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            event.rejectDrop();
            return;
        }
        event.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            IlvDefaultSDMNode node = (IlvDefaultSDMNode) engine.getModel().createNode(
                (String) event.getTransferable().getTransferData(DataFlavor.stringFlavor));
            node.setProperty("x", String.valueOf((int) (event.getLocation().x / view.getZoom())));
            node.setProperty("y", String.valueOf((int) (event.getLocation().y / view.getZoom())));
            engine.getModel().addObject(node, null, null);
            event.dropComplete(true);
        } catch (Exception e) {
            event.dropComplete(false);
        }
    }
}
