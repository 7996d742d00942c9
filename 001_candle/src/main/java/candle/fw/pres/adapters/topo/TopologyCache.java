package candle.fw.pres.adapters.topo;

import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.tv.api.TvViewerProperties;

import java.util.Hashtable;

/**
 * The viewer properties of topology adapters, by adapter ID, kept while a view is repopulated
 * or rebuilt: saved before the content is replaced, restored once it is shown again.
 */
public final class TopologyCache {

  private static final Hashtable cache_ = new Hashtable();

  private TopologyCache() {
  }

  /** Saves the properties the application set in the adapter's viewer. */
  public static void saveToCache(TopologyAdapter a) {
    if (a.getViewer() != null) {
      TvViewerProperties vp = layer(a);
      TvViewerProperties copy = new TvViewerProperties(vp.getMetaData());
      copy.mergeAllFields(vp);
      cache_.put(a.getUniqueID(), copy);
    }
  }

  /** Puts the saved properties back into the adapter's viewer; <code>remove</code>: forgets them. */
  public static void restoreFromCache(TopologyAdapter a, boolean remove) {
    String id = a.getUniqueID();
    TvViewerProperties saved = (TvViewerProperties) (remove ? cache_.remove(id) : cache_.get(id));
    if (saved != null && a.getViewer() != null) {
      layer(a).mergeAllFields(saved);
    }
  }

  private static TvViewerProperties layer(TopologyAdapter a) {
    return (TvViewerProperties) a.getViewer().getViewerProperties().getLayer(1);
  }
}
