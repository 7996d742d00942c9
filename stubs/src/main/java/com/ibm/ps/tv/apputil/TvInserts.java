// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): status line inserts.
package com.ibm.ps.tv.apputil;

import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvViewerContentList;

import java.util.HashMap;
import java.util.Map;

/** The values a status line shows: counts of resources and links, shown and selected, and the zoom. */
public final class TvInserts {

  private TvInserts() {
  }

  public static Map<String, Object> makeStatusLine(ITvViewer viewer, TvViewerContentList selected) {
    Map<String, Object> m = new HashMap<String, Object>();
    TvViewerContentList shown = viewer.getModel().getContent();
    m.put("resources", Integer.valueOf(shown.getResList().size()));
    m.put("links", Integer.valueOf(shown.getConnectionLinkList().size()));
    m.put("selected", Integer.valueOf(selected.size()));
    m.put("zoom", viewer.getViewerProperties().getObject("zoom"));
    return m;
  }
}
