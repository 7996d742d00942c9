// Stand-in for IBM's topology viewer library (com.ibm.ps "reuse" layer): layered data maps.
package com.ibm.ps.reuse.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Layers of data maps: layer 0 holds the defaults, higher layers override them. A field is read from
 * the highest layer that holds it.
 */
public class RuHierarchicalDataMap {

  private final List<RuDataMap> layers_ = new ArrayList<RuDataMap>();

  public RuHierarchicalDataMap(RuDataMap defaults, RuDataMap overrides) {
    layers_.add(defaults);
    layers_.add(overrides);
  }

  public final RuDataMap getLayer(int i) { return layers_.get(i); }
  public final RuDataMap getDefaultLayer() { return getLayer(0); }

  public final boolean containsKey(String field) {
    return find(field) != null;
  }

  public final Object getObject(String field) {
    RuDataMap layer = find(field);
    return layer == null ? null : layer.get(field);
  }

  public final String getString(String field) {
    Object v = getObject(field);
    return v == null ? null : v.toString();
  }

  private RuDataMap find(String field) {
    for (int i = layers_.size() - 1; i >= 0; --i) {
      if (layers_.get(i).containsKey(field)) return layers_.get(i);
    }
    return null;
  }
}
