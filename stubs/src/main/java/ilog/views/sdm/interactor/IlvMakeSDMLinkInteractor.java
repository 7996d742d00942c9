/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * makes a copy of its prototype link from the node where the user presses the mouse to the node where
 * it is released.
 */
package ilog.views.sdm.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.gui.util.IlvSDMUtils;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.sdm.model.IlvMutableSDMLink;

public class IlvMakeSDMLinkInteractor extends IlvManagerViewInteractor {
    private Object prototype;
    private boolean selfLinkAllowed = true;
    private IlvGraphic from;

    public Object getPrototypeObject() { return prototype; }
    public void setPrototypeObject(Object prototype) { this.prototype = prototype; }
    public void setSelfLinkAllowed(boolean allowed) { selfLinkAllowed = allowed; }

    protected void pressed(IlvPoint p) {
        from = getManagerView().graphicAt(p);
    }

    /** a refused link (IllegalStateException from createObject) is not made */
    protected void released(IlvPoint p) {
        IlvGraphic to = getManagerView().graphicAt(p);
        if (from != null && to != null && !(from instanceof IlvLinkImage) && !(to instanceof IlvLinkImage)
            && (selfLinkAllowed || from != to)) {
            try {
                createObject(from, to, new IlvPoint[] { p }, false);
            } catch (IllegalStateException refused) {
            }
        }
        from = null;
        getManagerView().setInteractor(null);
    }

    public IlvLinkImage createObject(IlvGraphic g1, IlvGraphic g2, IlvPoint[] pts, boolean fixedEnd) {
        IlvSDMEngine engine = ((IlvSDMView) getManagerView()).getSDMEngine();
        IlvDefaultSDMNode link = IlvSDMUtils.copyObject(engine.getModel(), prototype);
        ((IlvMutableSDMLink) link).setFrom((IlvDefaultSDMNode) engine.getObject(g1));
        ((IlvMutableSDMLink) link).setTo((IlvDefaultSDMNode) engine.getObject(g2));
        engine.getModel().addObject(link, null, null);
        return (IlvLinkImage) engine.getGraphic(link, true);
    }
}
