/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the view of a diagram engine. A palette view (drag enabled, with a target view) starts the making
 * of a copy of the clicked object in its target view; a user move of a node sets its x and y; a drag
 * from a node to another with the control key down makes a link between them.
 */
package ilog.views.sdm;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.sdm.interactor.IlvMakeSDMLinkInteractor;
import ilog.views.sdm.interactor.IlvMakeSDMNodeInteractor;
import ilog.views.sdm.util.IlvSDMUtilitiesFactory;

public class IlvSDMView extends ilog.views.IlvManagerView {
    private final IlvSDMEngine engine;
    private IlvSDMUtilitiesFactory utilitiesFactory = new IlvSDMUtilitiesFactory();
    private boolean dragEnabled;
    private boolean dropEnabled;
    private boolean linkReconnectionEnabled = true;
    private IlvSDMView targetView;

    public IlvSDMView(IlvSDMEngine engine) {
        super(engine.getGrapher());
        this.engine = engine;
    }

    public IlvSDMEngine getSDMEngine() { return engine; }
    public IlvSDMModel getModel() { return engine.getModel(); }

    public void setUtilitiesFactory(IlvSDMUtilitiesFactory factory) {
        utilitiesFactory = factory;
        setDropEnabled(dropEnabled);
    }

    public void setDropEnabled(boolean enabled) {
        dropEnabled = enabled;
        setDropTarget(enabled ? utilitiesFactory.createDropTarget(engine, this) : null);
    }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setTargetView(IlvSDMView view) { targetView = view; }
    public void setLinkReconnectionEnabled(boolean enabled) { linkReconnectionEnabled = enabled; }

    protected void clicked(IlvGraphic g) {
        if (dragEnabled && targetView != null && g != null)
            targetView.startMaking(engine.getObject(g));
    }

    /** sets the interactor that makes copies of the prototype: links between two nodes, or nodes */
    public void startMaking(Object prototype) {
        if (!getModel().isEditable())
            return;
        IlvManagerViewInteractor interactor;
        if (getModel().isLink(prototype)) {
            IlvMakeSDMLinkInteractor links = utilitiesFactory.createMakeSDMLinkInteractor(engine, this);
            links.setPrototypeObject(prototype);
            interactor = links;
        } else {
            IlvMakeSDMNodeInteractor nodes = utilitiesFactory.createMakeSDMNodeInteractor(engine, this);
            nodes.setPrototypeObject(prototype);
            interactor = nodes;
        }
        setInteractor(interactor);
    }

    /** on a node: starts the making of a link from it (the link interactor takes the press) */
    protected void controlPressed(ilog.views.IlvPoint p) {
        IlvGraphic g = graphicAt(p);
        if (g != null && !getModel().isLink(engine.getObject(g)))
            startMaking(getModel().createLink("link"));
    }

    protected void moved(IlvGraphic g, int x, int y) {
        Object obj = engine.getObject(g);
        if (obj == null || getModel().isLink(obj) || !getModel().isEditable())
            return;
        getModel().setObjectProperty(obj, "x", String.valueOf(x));
        getModel().setObjectProperty(obj, "y", String.valueOf(y));
    }
}
