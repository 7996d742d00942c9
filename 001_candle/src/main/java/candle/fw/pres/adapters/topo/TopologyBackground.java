package candle.fw.pres.adapters.topo;

import candle.fw.pres.adapters.TopologyAdapter;
import candle.kjr.util.Typed;

/** The context of a popup menu asked for on the background of a topology view. */
public class TopologyBackground implements Typed {

  public static final String TYPE = "kfw.TopologyBackground";

  private final TopologyAdapter adapter_;

  public TopologyBackground(TopologyAdapter adapter) {
    adapter_ = adapter;
  }

  public final TopologyAdapter getAdapter() { return adapter_; }

  public String getType() { return TYPE; }
}
