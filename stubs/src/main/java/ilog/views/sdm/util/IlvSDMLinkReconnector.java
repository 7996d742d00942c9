/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * moves an end of a link of a diagram to another node when it accepts the new end.
 */
package ilog.views.sdm.util;

import ilog.views.IlvManagerView;
import ilog.views.sdm.IlvSDMEngine;

public class IlvSDMLinkReconnector {
    private final IlvSDMEngine engine;

    public IlvSDMLinkReconnector(IlvSDMEngine engine, IlvManagerView view) {
        this.engine = engine;
    }

    public boolean isEnabled() { return true; }

    protected boolean acceptDestination(Object selected, Object destination) {
        return destination != null && !engine.getModel().isLink(destination);
    }

    /** moves the source (fromEnd) or destination end of the link to the node, if accepted */
    public boolean reconnect(Object link, Object node, boolean fromEnd) {
        Object selected = fromEnd ? engine.getModel().getFrom(link) : engine.getModel().getTo(link);
        if (!isEnabled() || !acceptDestination(selected, node))
            return false;
        if (fromEnd)
            engine.getModel().setFrom(link, node);
        else
            engine.getModel().setTo(link, node);
        return true;
    }
}
