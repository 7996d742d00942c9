// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): the resources of a content list.
package com.ibm.ps.tv.api;

/** Resources by id. */
public class TvResList extends TvElementList<TvRes> {

  public final TvRes findRes(String id) { return find(id); }
}
