package candle.fw.pres.adapters.topo.toolbar;

import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;

/** The toolbar tools every topology product may offer. */
public final class CommonUI {

  /** The adapter's mode and selection when its toolbar is built. */
  public static class Snapshot {
    public final TopologyAdapter adapter_;
    public final boolean inGraphicMode_;
    public final int selected_;

    public Snapshot(TopologyAdapter a) {
      adapter_ = a;
      inGraphicMode_ = a.inGraphicMode();
      selected_ = a.getCurrentlySelected().size();
    }
  }

  private CommonUI() {
  }

  /** Adds the back and forward history buttons. */
  public static void addNavigationTools(Snapshot ss) {
    Navigation nav = ss.adapter_.getTopologyUIContext().getNavigation(ss.adapter_);
    ToolBarAdapter tba = ss.adapter_.getToolBarAdapter();
    tba.addComponent(nav.getBackButton());
    tba.addComponent(nav.getForwardButton());
  }
}
