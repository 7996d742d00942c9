package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.toolbar.CommonUI;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvDisplayableElementInfoList;
import com.ibm.ps.tv.api.TvRes;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.TvViewerProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A product that supplies the content of topology views. It is registered with the
 * {@link TopologyManager} under its tag; a {@link TopologyAdapter} whose state names the tag
 * activates it, and the product builds the adapter's UI, fills its viewer
 * ({@link #populate(TopologyAdapter, TopologyViewContext) populate}) and answers the viewer's
 * callbacks. The hooks do nothing unless a product overrides them.
 */
public abstract class TopologyBasedProduct {

  public static final String C = FW_Globals.IBMCopyright;

  static Unit unit = new Unit("TopologyBasedProduct", "candle.fw.pres.adapters.topo", "1.1");

  /**
   * The property sheets a product adds to the adapter's properties dialog;
   * bit {@link #REPLACE_BASE_SHEETS} set: the adapter's own sheets are left out.
   */
  public static class PropertiesData extends BitSet {
    public static final int REPLACE_BASE_SHEETS = 0;
    private final List sheets_ = new ArrayList();
    public final List getSheets() { return sheets_; }
  }

  private final String tag_;
  private final RuMetaData viewerMetaData_;

  protected TopologyBasedProduct(String tag) {
    tag_ = tag;
    viewerMetaData_ = new RuMetaData(tag + ".viewer").define("zoom", Long.valueOf(100));
  }

  public final String getTag() { return tag_; }

  /** The name shown when the operator picks a product. */
  public String getName() { return tag_; }

  /**
   * Builds the resources and links the view shows in the context
   * (called on the populater's thread).
   */
  public abstract TvViewerContentList populate(TopologyAdapter a, TopologyViewContext tvc) throws Exception;

  /** The meta data of the viewer properties (fields and defaults). */
  public RuMetaData getViewerPropertiesMetaData() { return viewerMetaData_; }

  /** The viewer whose properties are the application's (the adapter's own viewer). */
  public ITvViewer getAppSingleton(TopologyAdapter a) { return a.getViewer(); }

  public PropertiesData getPropertiesData(TopologyAdapter a) { return null; }

  public void activate(TopologyAdapter a, boolean createdByDrop) {}

  public void deactivate(TopologyAdapter a) {}

  /**
   * Builds the adapter's UI: the toolbar above the topology panel,
   * the viewer showing the properties saved in the state.
   */
  public JPanel configureUI(TopologyAdapter a) {
    Function f = unit.entry(entryOf.Public, "configureUI(TopologyAdapter)");
    a.applyStateViewerProperties((TvViewerProperties) a.getViewer().getViewerProperties().getLayer(1));
    JPanel p = new JPanel(new BorderLayout());
    p.add((Component) a.getToolBarAdapter().getComponent(), BorderLayout.NORTH);
    p.add(a.getTopologyPanel(), BorderLayout.CENTER);
    return (JPanel) f.exitFunction(p);
  }

  /** Saves the viewer properties set by the application into the state. */
  public void saveState(TopologyAdapter a, MutablePBased state) {
    if (a.getViewer() != null) {
      a.putStateViewerProperties((TvViewerProperties) a.getViewer().getViewerProperties().getLayer(1));
    }
  }

  public void populateToolBar(TopologyAdapter a, CommonUI.Snapshot ss) {
    CommonUI.addNavigationTools(ss);
  }

  /** Shows the counts of the status line inserts in the topology panel's status line. */
  public void updateStatusLine(TopologyAdapter a, Map inserts) {
    a.getTopologyPanel().setStatusText(MessageFormat.format(TopologyAdapter.getPSBundle().getString("KFWtvS01"),
        new Object[] { inserts.get("resources"), inserts.get("links"), inserts.get("selected"),
                       inserts.get(TopologyAdapter.SLI_REFRESH) }));
  }

  /**
   * Whether the selected objects act as topology objects ({@link TopologyObject#TYPE}, their ID put
   * in the view's model request) rather than as the objects they stand for: only for a product
   * whose views have a model request, none here.
   */
  public boolean actAsTopologyObject() { return false; }

  public void postViewContentPopulated(TopologyAdapter a) {}
  public void updateTopologyObject(TopologyAdapter a, TopologyObject te) {}
  public void backgroundContextMenuRequested(TopologyAdapter a, TopologyAdapter.PopupContext pc, MenuDefinition md, ActionDispatcher ad) {}
  public void objectContextMenuRequested(TopologyAdapter a, TopologyAdapter.PopupContext pc, MenuDefinition md, ActionDispatcher ad) {}
  public void defaultActionRequested(TopologyAdapter a, TvViewerContentList vcl, MouseEvent e) {}
  public void uiSelectionChanged(TopologyAdapter a) {}
  public void uiResizedByOperator(TopologyAdapter a) {}
  public void uiInitialDisplay(TopologyAdapter a, int phase, int detail) {}
  public void uiModeChanged(TopologyAdapter a, boolean graphicNow, boolean graphicBefore) {}
  public void uiResourceChanged(TopologyAdapter a, TvDisplayableElementInfoList details) {}
  public void applyKeyboardAccelerators(TopologyAdapter a) {}
  public void propertiesDialogLifecycle(TopologyAdapter a, String action) {}
  public void splitterChangeNotification(TopologyAdapter a, int i) {}

  public Vector getSubstitutableItems(TopologyAdapter a) { return new Vector(); }

  /** The value of the definition in the selected topology object, or <code>null</code>. */
  public Object getSubstitutableValue(TopologyAdapter a, String def) {
    TopologyObject te = a.getSelectedTopologyObject();
    return te == null ? null : te.getProperty(def);
  }

  public String uiTooltipRequestedForNode(TopologyAdapter a, ITvDisplayableElementInfo dei) { return tooltip(dei); }
  public String uiTooltipRequestedForBus(TopologyAdapter a, ITvDisplayableElementInfo dei) { return tooltip(dei); }
  public String uiTooltipRequestedForConnection(TopologyAdapter a, ITvDisplayableElementInfo dei) { return tooltip(dei); }
  public String uiTooltipRequestedForLink(TopologyAdapter a, ITvDisplayableElementInfo dei) { return tooltip(dei); }

  /** An HTML tooltip: the element's label, then its fields set (sorted by name). */
  protected String tooltip(ITvDisplayableElementInfo dei) {
    TvRes res = dei.getRes();
    StringBuffer sb = new StringBuffer("<html><b>").append(html(res.getLabel())).append("</b>");
    for (Map.Entry e : (java.util.Set<Map.Entry>) new TreeMap(res).entrySet()) {
      if (e.getValue() != null) sb.append("<br>").append(e.getKey()).append(": ").append(html(e.getValue()));
    }
    return sb.append("</html>").toString();
  }

  private static String html(Object text) {
    return text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
