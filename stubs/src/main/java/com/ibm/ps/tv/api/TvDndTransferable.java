// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): dragged viewer content.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.dnd.RuDndTransferable;

/** The resources and links dragged from a viewer. */
public class TvDndTransferable extends RuDndTransferable {

  public TvDndTransferable(TvViewerContentList vcl) {
    super(vcl);
  }
}
