// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): the resources and links given to (or selected in) the viewer.
package com.ibm.ps.tv.api;

/** Resources and links. */
public class TvViewerContentList {

  /** The counts of a content list when the snapshot was taken. */
  public static class Snapshot {
    public final int sRes, sLinks, sTotal;

    public Snapshot(TvViewerContentList vcl) {
      sRes = vcl == null ? 0 : vcl.getResList().size();
      sLinks = vcl == null ? 0 : vcl.getConnectionLinkList().size();
      sTotal = sRes + sLinks;
    }
  }

  private final TvResList resList_ = new TvResList();
  private final TvConnectionLinkList linkList_ = new TvConnectionLinkList();

  public final TvResList getResList() { return resList_; }
  public final TvConnectionLinkList getConnectionLinkList() { return linkList_; }

  /** Adds a resource, or a link to the links. */
  public final void add(TvRes res) {
    if (res instanceof TvConnectionLink) linkList_.add((TvConnectionLink) res);
    else resList_.add(res);
  }

  public final int size() { return resList_.size() + linkList_.size(); }

  public final void clear() {
    resList_.clear();
    linkList_.clear();
  }
}
