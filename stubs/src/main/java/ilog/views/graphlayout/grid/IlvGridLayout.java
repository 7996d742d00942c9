/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * places the node graphics of a grapher on a grid (cells as wide as the widest node), row after row,
 * as many a row as fit the width of its layout region (four without one).
 */
package ilog.views.graphlayout.grid;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManagerView;

public class IlvGridLayout {
    private static final int GAP = 20;
    private IlvGrapher grapher;
    private IlvManagerView region;

    public void attach(IlvGrapher grapher) { this.grapher = grapher; }

    public void detach() {
        grapher = null;
        region = null;
    }

    public void setLayoutRegion(IlvManagerView view) { region = view; }

    public void performLayout() {
        if (grapher == null)
            return;
        int width = IlvGraphic.WIDTH;
        for (Object o : grapher.getObjects())
            if (!(o instanceof IlvLinkImage))
                width = Math.max(width, ((IlvGraphic) o).boundingBox().width);
        int cell = width + GAP;
        int columns = region == null || region.getWidth() <= 0 ? 4
            : Math.max(1, (int) (region.getWidth() / region.getZoom() - GAP) / cell);
        int n = 0;
        for (Object o : grapher.getObjects())
            if (!(o instanceof IlvLinkImage)) {
                grapher.moveObject((IlvGraphic) o, GAP + (n % columns) * cell, GAP + (n / columns) * (IlvGraphic.HEIGHT + GAP));
                n++;
            }
    }
}
