/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * makes, where the user clicks, a copy of its prototype node in the model of its view.
 */
package ilog.views.sdm.interactor;

import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.gui.util.IlvSDMUtils;
import ilog.views.sdm.model.IlvDefaultSDMNode;

public class IlvMakeSDMNodeInteractor extends IlvManagerViewInteractor {
    private Object prototype;

    public Object getPrototypeObject() { return prototype; }
    public void setPrototypeObject(Object prototype) { this.prototype = prototype; }

    protected void released(IlvPoint p) {
        createNode(p.x, p.y);
        getManagerView().setInteractor(null);
    }

    protected void createNode(float x, float y) {
        IlvSDMModel model = ((IlvSDMView) getManagerView()).getModel();
        IlvDefaultSDMNode node = IlvSDMUtils.copyObject(model, prototype);
        node.setProperty("x", String.valueOf((int) x));
        node.setProperty("y", String.valueOf((int) y));
        model.addObject(node, null, null);
    }
}
