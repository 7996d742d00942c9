// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): the content on display.
package com.ibm.ps.tv.api;

import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

/** The resources and links on display, with a box per resource laid out in a grid. */
public class TvViewerModel {

  public static final int BOX_W = 140, BOX_H = 36, GAP = 40;

  private TvViewerContentList content_ = new TvViewerContentList();
  private final Map<String, TvNodeForRes> nodes_ = new LinkedHashMap<String, TvNodeForRes>();

  public final TvViewerContentList getContent() { return content_; }
  public final Iterable<TvNodeForRes> getNodes() { return nodes_.values(); }
  public final TvNodeForRes getNode(String resID) { return nodes_.get(resID); }

  /** Replaces the content and lays out one box per resource, row by row. */
  public final void setContent(TvViewerContentList vcl) {
    content_ = vcl == null ? new TvViewerContentList() : vcl;
    nodes_.clear();
    int n = content_.getResList().size();
    int cols = Math.max(1, (int) Math.ceil(Math.sqrt(n)));
    int i = 0;
    for (TvRes res : content_.getResList()) {
      Rectangle r = new Rectangle(GAP + (i % cols) * (BOX_W + GAP), GAP + (i / cols) * (BOX_H + GAP), BOX_W, BOX_H);
      nodes_.put(res.getTag(), new TvNodeForRes(res, r));
      ++i;
    }
  }

  /** Answers the element infos of the resources (nodes) and links of the list that are on display. */
  public final TvDisplayableElementInfoList getDEIs(TvViewerContentList vcl) {
    TvDisplayableElementInfoList deil = new TvDisplayableElementInfoList();
    for (TvRes res : vcl.getResList()) {
      TvNodeForRes node = nodes_.get(res.getTag());
      if (node != null) deil.add(info(ITvDisplayableElementInfo.TYPE_NODE, node, res));
    }
    for (TvConnectionLink link : vcl.getConnectionLinkList()) {
      deil.add(info(ITvDisplayableElementInfo.TYPE_CONNECTION, link, link));
    }
    return deil;
  }

  static ITvDisplayableElementInfo info(final int type, final Object element, final TvRes res) {
    return new ITvDisplayableElementInfo() {
      public int getType() { return type; }
      public Object getElement() { return element; }
      public TvRes getRes() { return res; }
    };
  }
}
