package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.ps.tv.api.TvViewer;
import com.ibm.ps.tv.api.TvViewerContentList;

import javax.swing.SwingUtilities;

/**
 * Fills a topology view for a context: asks the product for the content off the event thread,
 * then, on the event thread, shows it in the viewer and tells the adapter
 * ({@link TopologyAdapter#viewContentPopulated(TopologyPopulater)}). A failing product leaves the
 * view empty.
 */
public class TopologyPopulater implements Runnable {

  public static final String C = FW_Globals.IBMCopyright;

  static Unit unit = new Unit("TopologyPopulater", "candle.fw.pres.adapters.topo", "1.1");

  private final TopologyAdapter adapter_;
  private final TopologyViewContext context_;

  public TopologyPopulater(TopologyAdapter adapter, TopologyViewContext tvc) {
    adapter_ = adapter;
    context_ = tvc == null ? new TopologyViewContext() : tvc;
  }

  public final TopologyViewContext getContext() { return context_; }

  public void run() {
    Function f = unit.entry(entryOf.Public, "run()");
    TvViewerContentList vcl;
    try {
      vcl = adapter_.getProduct().populate(adapter_, context_);
    }
    catch (Exception ex) {
      if (f.isTracing(classOf.Error)) f.print("EXCEPTION: populating topology view: " + ex);
      vcl = new TvViewerContentList();
    }
    final TvViewerContentList content = vcl;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        show(content);
      }
    });
    f.exitFunction(vcl.size());
  }

  /** Shows the content unless the adapter was cleaned up meanwhile (event thread). */
  final void show(TvViewerContentList content) {
    if (adapter_.cleanupPerformed() || adapter_.getViewer() == null) return;
    ((TvViewer) adapter_.getViewer()).setContent(content);
    adapter_.viewContentPopulated(this);
    adapter_.setBusy(false);
  }
}
