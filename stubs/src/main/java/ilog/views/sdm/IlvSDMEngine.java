/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the engine that keeps a grapher of node boxes and link lines in step with a diagram model, each
 * labelled as the workflow style sheet labels them.
 */
package ilog.views.sdm;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLinkImage;
import ilog.views.sdm.event.SDMModelEvent;
import ilog.views.sdm.event.SDMModelListener;
import ilog.views.sdm.event.SDMPropertyChangeEvent;
import ilog.views.sdm.event.SDMPropertyChangeListener;
import ilog.views.sdm.graphic.IlvGeneralLink;
import ilog.views.sdm.model.IlvDefaultSDMModel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class IlvSDMEngine implements SDMModelListener, SDMPropertyChangeListener {
    private IlvSDMModel model;
    private final IlvGrapher grapher = new IlvGrapher();
    private final Map graphics = new IdentityHashMap();
    private final Map objects = new IdentityHashMap();
    private boolean opaqueMove;
    private IlvXMLConnector xmlConnector = new IlvXMLConnector();
    private String styleSheet;

    public IlvSDMEngine() {
        setModel(new IlvDefaultSDMModel());
    }

    public IlvSDMModel getModel() { return model; }

    /** shows the given model: its graphics replace those of the former one */
    public void setModel(IlvSDMModel newModel) {
        if (model != null) {
            model.removeSDMModelListener(this);
            model.removeSDMPropertyChangeListener(this);
            for (Object g : grapher.getObjects())
                grapher.removeObject((IlvGraphic) g);
            graphics.clear();
            objects.clear();
        }
        model = newModel;
        for (Enumeration e = model.getObjects(); e.hasMoreElements();)
            getGraphic(e.nextElement(), true);
        model.addSDMModelListener(this);
        model.addSDMPropertyChangeListener(this);
    }

    public IlvGrapher getGrapher() { return grapher; }

    /** the graphic of a model object; made (with those of a link's ends) when create is set. A link
     *  without ends (a palette prototype) is drawn as a box, one with a single end not at all. */
    public IlvGraphic getGraphic(Object obj, boolean create) {
        IlvGraphic g = (IlvGraphic) graphics.get(obj);
        if (g != null || !create || obj == null)
            return g;
        if (model.isLink(obj) && (model.getFrom(obj) != null || model.getTo(obj) != null)) {
            IlvGraphic from = getGraphic(model.getFrom(obj), true), to = getGraphic(model.getTo(obj), true);
            if (from == null || to == null)
                return null;
            g = new IlvGeneralLink(from, to);
        } else {
            g = new IlvGraphic();
            g.moveTo(coordinate(obj, "x"), coordinate(obj, "y"));
        }
        g.setLabel(label(obj));
        graphics.put(obj, g);
        objects.put(g, obj);
        grapher.addObject(g);
        return g;
    }

    /** the label of an object: its "name" property, for a link its "condition", else a node's id */
    private String label(Object obj) {
        Object label = model.getObjectProperty(obj, model.isLink(obj) ? "condition" : "name");
        return label != null ? label.toString() : model.isLink(obj) ? "" : model.getID(obj);
    }

    private int coordinate(Object obj, String name) {
        Object value = model.getObjectProperty(obj, name);
        return value == null ? 0 : (int) Float.parseFloat(value.toString());
    }

    public Object getObject(IlvGraphic g) { return objects.get(g); }

    public void objectAdded(SDMModelEvent event) {
        getGraphic(event.getObject(), true);
    }

    public void objectRemoved(SDMModelEvent event) {
        IlvGraphic g = (IlvGraphic) graphics.remove(event.getObject());
        if (g != null) {
            objects.remove(g);
            grapher.removeObject(g);
        }
    }

    /** a link whose ends change gets a new graphic; a moved node moves its box */
    public void propertyChanged(SDMPropertyChangeEvent event) {
        Object obj = event.getObject();
        String name = event.getPropertyName();
        if (model.isLink(obj) && (name.equals("from") || name.equals("to")))
            objectRemoved(new SDMModelEvent(model, obj));
        IlvGraphic g = getGraphic(obj, true);
        if (g != null && !model.isLink(obj) && (name.equals("x") || name.equals("y")))
            grapher.moveObject(g, coordinate(obj, "x"), coordinate(obj, "y"));
        else if (g != null) {
            g.setLabel(label(obj));
            grapher.moveObject(g, g.boundingBox().x, g.boundingBox().y);   // tells the views
        }
    }

    /** places the node graphics in rows: a node one row below the lowest node linking to it (links
     *  that would make a loop are not followed), each row left to right in the order of the model */
    public void performNodeLayout() {
        List nodes = new ArrayList();
        for (Object g : grapher.getObjects())
            if (!(g instanceof IlvLinkImage))
                nodes.add(g);
        Map rows = new IdentityHashMap();
        for (Object n : nodes)
            rows.put(n, 0);
        for (int pass = 0; pass < nodes.size(); pass++)
            for (Object n : nodes)
                for (IlvGraphicEnumeration e = grapher.getLinksTo((IlvGraphic) n); e.hasMoreElements();) {
                    IlvGraphic from = ((IlvLinkImage) e.nextElement()).getFrom();
                    int row = (Integer) rows.get(from) + 1;
                    if (row > (Integer) rows.get(n) && row < nodes.size())
                        rows.put(n, row);
                }
        Map columns = new HashMap();
        for (Object n : nodes) {
            Integer row = (Integer) rows.get(n);
            int x = columns.containsKey(row) ? (Integer) columns.get(row) : 20;
            grapher.moveObject((IlvGraphic) n, x, 20 + row * (IlvGraphic.HEIGHT + 60));
            columns.put(row, x + ((IlvGraphic) n).boundingBox().width + 30);
        }
    }

    public void setOpaqueMove(boolean opaqueMove) { this.opaqueMove = opaqueMove; }

    public IlvXMLConnector getXMLConnector() { return xmlConnector; }
    public void setXMLConnector(IlvXMLConnector connector) { xmlConnector = connector; }

    public void setStyleSheet(String styleSheet) { this.styleSheet = styleSheet; }
}
