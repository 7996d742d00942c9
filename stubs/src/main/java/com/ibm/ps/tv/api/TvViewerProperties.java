// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): the viewer's properties.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuDataMap;
import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.tv.apputil.TvExternalInstanceCache;

/** Viewer properties (name, zoom, ...), written as instances of the "viewer" bucket. */
public class TvViewerProperties extends RuDataMap {

  public static final String BUCKET = "viewer";

  public TvViewerProperties(RuMetaData md) {
    super(md, BUCKET);
  }

  /** Reads the properties of the "viewer" bucket of the cache. */
  public static TvViewerProperties readExternalInstance(RuMetaData md, TvExternalInstanceCache eic) {
    TvViewerProperties vp = new TvViewerProperties(md);
    for (String s : eic.getBucket(BUCKET)) vp.readInstanceFields(s);
    return vp;
  }
}
