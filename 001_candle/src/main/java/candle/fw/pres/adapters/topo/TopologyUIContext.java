package candle.fw.pres.adapters.topo;

import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.toolbar.Navigation;

/**
 * The UI helpers of one topology adapter, by name; the adapter releases those that keep
 * resources when it is cleaned up.
 */
public class TopologyUIContext extends PropertySet {

  private static final String NAVIGATION = "navigation";

  public final boolean hasNavigation() { return containsProperty(NAVIGATION); }

  /** The adapter's history tools (made on first use). */
  public final Navigation getNavigation(TopologyAdapter a) {
    Navigation nav = (Navigation) getProperty(NAVIGATION);
    if (nav == null) {
      nav = new Navigation(a);
      putProperty(NAVIGATION, nav);
    }
    return nav;
  }
}
