// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): a link between two resources.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuMetaData;

/** A link of a link type from a source resource to a destination resource. */
public class TvConnectionLink extends TvRes {

  private final String dstID_, srcID_;

  public TvConnectionLink(RuMetaData md, String id, String linkType, String dstID, String srcID) {
    super(md, id, linkType);
    dstID_ = dstID;
    srcID_ = srcID;
  }

  public final String getDestinationID() { return dstID_; }
  public final String getSourceID() { return srcID_; }
}
