/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the manager of the node and link graphics of a graph.
 */
package ilog.views;

import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IlvGrapher {
    private final List graphics = new ArrayList();
    private final List listeners = new CopyOnWriteArrayList();

    public void addObject(IlvGraphic g) {
        graphics.add(g);
        fireContentsChanged();
    }

    public void removeObject(IlvGraphic g) {
        graphics.remove(g);
        fireContentsChanged();
    }

    public void moveObject(IlvGraphic g, int x, int y) {
        g.moveTo(x, y);
        fireContentsChanged();
    }

    public List getObjects() {
        return new ArrayList(graphics);
    }

    public boolean isLinkBetween(IlvGraphic from, IlvGraphic to) {
        for (Object g : graphics)
            if (g instanceof IlvLinkImage && ((IlvLinkImage) g).getFrom() == from && ((IlvLinkImage) g).getTo() == to)
                return true;
        return false;
    }

    private List links(IlvGraphic node, boolean from) {
        List result = new ArrayList();
        for (Object g : graphics)
            if (g instanceof IlvLinkImage && (from ? ((IlvLinkImage) g).getFrom() : ((IlvLinkImage) g).getTo()) == node)
                result.add(g);
        return result;
    }

    public IlvGraphicEnumeration getLinksFrom(IlvGraphic node) { return new IlvGraphicEnumeration(links(node, true)); }
    public IlvGraphicEnumeration getLinksTo(IlvGraphic node) { return new IlvGraphicEnumeration(links(node, false)); }
    public int getLinksFromCount(IlvGraphic node) { return links(node, true).size(); }
    public int getLinksToCount(IlvGraphic node) { return links(node, false).size(); }

    public void addManagerContentChangedListener(ManagerContentChangedListener l) { listeners.add(l); }

    private void fireContentsChanged() {
        ManagerContentChangedEvent event = new ManagerContentChangedEvent(this);
        for (Object l : listeners)
            ((ManagerContentChangedListener) l).contentsChanged(event);
    }
}
