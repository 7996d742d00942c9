// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): a resource type.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuDataMap;
import com.ibm.ps.reuse.data.RuMetaData;

/** A resource type: its tag and its fields. */
public class TvResType extends RuDataMap {

  private static final RuMetaData META = new RuMetaData("resType");

  public TvResType(String tag) {
    super(META, tag);
  }
}
