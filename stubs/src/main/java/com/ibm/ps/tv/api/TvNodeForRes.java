// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): the node drawn for a resource.
package com.ibm.ps.tv.api;

import java.awt.Rectangle;

/** The box the viewer draws for a resource. */
public class TvNodeForRes {

  /** How the node is laid out; a bus is drawn as a bar that nodes attach to. */
  public static class LayoutAttributes {
    private boolean bus_;
    public final boolean getBus() { return bus_; }
  }

  private final TvRes res_;
  private final Rectangle bounds_;
  private final LayoutAttributes layout_ = new LayoutAttributes();

  public TvNodeForRes(TvRes res, Rectangle bounds) {
    res_ = res;
    bounds_ = bounds;
  }

  public final TvRes getRes() { return res_; }
  public final Rectangle getBounds() { return bounds_; }
  public final LayoutAttributes getLayoutAttributes() { return layout_; }
}
