// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): a viewer command.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.reuse.gen.IRuHouseKeeping;

/** Asks for the overview of the graph; it carries the overview's title. */
public class TvGraphicOverview implements IRuHouseKeeping {

  private String title_;

  public TvGraphicOverview(String title) {
    title_ = title;
  }

  public final String getTitle() { return title_; }

  public void objectHouseKeeping() {
    title_ = null;
  }
}
