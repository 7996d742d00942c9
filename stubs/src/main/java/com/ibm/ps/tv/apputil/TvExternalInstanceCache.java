// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): saved instances.
package com.ibm.ps.tv.apputil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Instance strings grouped in named buckets. */
public class TvExternalInstanceCache {

  private final Map<String, List<String>> buckets_ = new HashMap<String, List<String>>();

  public final void addToBucket(String bucket, String instance) {
    List<String> l = buckets_.get(bucket);
    if (l == null) buckets_.put(bucket, l = new ArrayList<String>());
    l.add(instance);
  }

  public final List<String> getBucket(String bucket) {
    List<String> l = buckets_.get(bucket);
    return l == null ? new ArrayList<String>() : l;
  }
}
