/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a document view that shows the grapher of the document's engine, scrolled, in an internal frame.
 */
package ilog.views.sdm.gui;

import ilog.views.sdm.IlvSDMView;
import ilog.views.swing.IlvJScrollManagerView;

public class IlvSDMGrapherView implements IlvSDMDocumentViewInterface {
    private final IlvSDMDocument document;
    private final IlvSDMInternalFrame frame;
    private final IlvSDMView view;

    public IlvSDMGrapherView(IlvSDMDocument document, IlvSDMInternalFrame frame) {
        this.document = document;
        this.frame = frame;
        view = new IlvSDMView(document.getEngine());
        frame.setDocumentView(this);
        frame.setContentPane(new IlvJScrollManagerView(view));
        frame.setSize(400, 300);
        document.addDocumentView(this);
    }

    public IlvSDMDocument getDocument() { return document; }
    public IlvSDMView getView() { return view; }
    public IlvSDMInternalFrame getFrame() { return frame; }
}
