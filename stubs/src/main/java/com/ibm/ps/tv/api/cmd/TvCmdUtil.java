// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): command helpers.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.reuse.data.RuDataMap;
import com.ibm.ps.tv.api.TvViewerContentList;

/** Reads command results. */
public final class TvCmdUtil {

  private TvCmdUtil() {
  }

  /** The content list of a result ("vcl"), empty when there is none. */
  public static TvViewerContentList getVCL(RuDataMap result) {
    Object vcl = result == null ? null : result.get("vcl");
    return vcl instanceof TvViewerContentList ? (TvViewerContentList) vcl : new TvViewerContentList();
  }
}
