/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a diagram document: an engine with its model, an undo manager, a file name, its views and whether
 * it changed since it was saved.
 */
package ilog.views.sdm.gui;

import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.event.SDMModelEvent;
import ilog.views.sdm.event.SDMModelListener;
import ilog.views.sdm.event.SDMPropertyChangeEvent;
import ilog.views.sdm.event.SDMPropertyChangeListener;
import ilog.views.sdm.swing.IlvSDMUndoManager;
import java.awt.AWTEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.Vector;

public class IlvSDMDocument implements SDMModelListener, SDMPropertyChangeListener {
    private final IlvSDMDocumentController controller;
    private final URL baseURL;
    private final IlvSDMEngine engine = new IlvSDMEngine();
    private final IlvSDMUndoManager undoManager = new IlvSDMUndoManager();
    private final Vector documentViews = new Vector();
    private String filename;
    private boolean documentChanged;
    private boolean editable = true;

    public IlvSDMDocument(IlvSDMDocumentController controller, URL baseURL) {
        this.controller = controller;
        this.baseURL = baseURL;
    }

    public IlvSDMDocumentController getController() { return controller; }
    public IlvSDMEngine getEngine() { return engine; }
    public IlvSDMUndoManager getUndoManager() { return undoManager; }
    public String getFilename() { return filename; }
    /** names the document; its views' frames show the name */
    public void setFilename(String filename) {
        this.filename = filename;
        for (Object view : documentViews)
            ((IlvSDMDocumentViewInterface) view).getFrame().setTitle(filename);
    }
    public boolean isDocumentChanged() { return documentChanged; }
    public void setDocumentChanged(boolean changed) { documentChanged = changed; }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public Vector getDocumentViews() { return documentViews; }

    /** the first view makes the document one of its controller's */
    public void addDocumentView(IlvSDMDocumentViewInterface view) {
        documentViews.add(view);
        if (documentViews.size() == 1)
            controller.addDocument(this);
    }

    /** with its last view the document leaves its controller */
    public void removeDocumentView(IlvSDMDocumentViewInterface view) {
        if (documentViews.remove(view) && documentViews.isEmpty())
            controller.removeDocument(this);
    }

    /** writes the model as XML through the engine's connector to the file named by the document;
     *  the document stays changed when that fails */
    public void saveXML() {
        try (Writer out = new FileWriter(filename)) {
            engine.getXMLConnector().writeXML(engine.getModel(), out);
            documentChanged = false;
        } catch (IOException e) {
            controller.fireMessage(e.toString());
        }
    }

    /** the data of the document changed: it needs saving */
    public void dataChanged(AWTEvent event) {
        documentChanged = true;
    }

    public void objectAdded(SDMModelEvent event) { dataChanged(null); }
    public void objectRemoved(SDMModelEvent event) { dataChanged(null); }
    public void propertyChanged(SDMPropertyChangeEvent event) { dataChanged(null); }
}
