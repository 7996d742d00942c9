// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): lists of tagged elements.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuDataMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Elements kept in the order they were added, one per tag (adding a tag again replaces the element). */
public class TvElementList<T extends RuDataMap> implements Iterable<T> {

  private final Map<String, T> elements_ = new LinkedHashMap<String, T>();

  public void add(T element) { elements_.put(element.getTag(), element); }
  public final boolean contains(String tag) { return elements_.containsKey(tag); }
  public final T find(String tag) { return elements_.get(tag); }
  public final T get(int i) { return new ArrayList<T>(elements_.values()).get(i); }
  public final int size() { return elements_.size(); }
  public final void clear() { elements_.clear(); }
  public final Iterator<T> iterator() { return elements_.values().iterator(); }
}
