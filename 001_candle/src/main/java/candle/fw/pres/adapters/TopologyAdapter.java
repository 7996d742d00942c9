package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.topo.ITopologyMultipleProviders;
import candle.fw.pres.adapters.topo.TopologyBackground;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.pres.adapters.topo.TopologyCache;
import candle.fw.pres.adapters.topo.TopologyManager;
import candle.fw.pres.adapters.topo.TopologyObject;
import candle.fw.pres.adapters.topo.TopologyPanel;
import candle.fw.pres.adapters.topo.TopologyPopulater;
import candle.fw.pres.adapters.topo.TopologyUIContext;
import candle.fw.pres.adapters.topo.TopologyViewContext;
import candle.fw.pres.adapters.topo.toolbar.CommonUI;
import candle.fw.pres.adapters.topo.toolbar.Navigation;
import candle.fw.pres.dialogs.TopologyPropertiesPanel;
import candle.fw.pres.dialogs.TopologyProviderDialog;
import candle.fw.pres.dialogs.WorkspacePropertiesDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.resources.KfwTopologyBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import com.ibm.ps.reuse.app.ui.RuUIUtil;
import com.ibm.ps.reuse.data.RuHierarchicalDataMap;
import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.reuse.dnd.ARuDndDragSource;
import com.ibm.ps.reuse.dnd.RuDndTransferable;
import com.ibm.ps.reuse.gen.IRuHouseKeeping;
import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.ITvViewerCallbacks;
import com.ibm.ps.tv.api.TvDisplayableElementInfoList;
import com.ibm.ps.tv.api.TvDndTransferable;
import com.ibm.ps.tv.api.TvNodeForRes;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.TvViewerProperties;
import com.ibm.ps.tv.api.cmd.TvAnyBusy;
import com.ibm.ps.tv.api.cmd.TvAnySelectionQuery;
import com.ibm.ps.tv.api.cmd.TvCmdUtil;
import com.ibm.ps.tv.api.cmd.TvGraphicOverview;
import com.ibm.ps.tv.api.cmd.TvTableComponent;
import com.ibm.ps.tv.apputil.TvExternalInstanceCache;
import com.ibm.ps.tv.apputil.TvInserts;
import com.ibm.ps.uil.mcsftable.UilMCSFTableBean;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * Hosts a topology viewer inside a workspace adapter. Most of the UI is built by the topology
 * product named in the state, so almost everything here needs the product to be active first.
 * Population runs on a background thread, and the viewer reports back through the
 * ITvViewerCallbacks methods. This class listens only for the viewer's "zoom.change" property.
 */
public class TopologyAdapter extends PresentationAdapter implements ITvViewerCallbacks, PropertyChangeListener {

  private static final String C = FW_Globals.IBMCopyright;
  private static final Bundle bundle_ = KfwBundle.getBundle();
  private static final Bundle imgBundle_ = KfwImageBundle.getBundle();
  private static final Bundle psBundle_ = KfwTopologyBundle.getBundle();
  private static ResourceBundle msgBundle_ = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
  private static final Unit unit = new Unit(TopologyAdapter.class, "1.72");
  
  public static final String SLI_REFRESH = "refresh";
  public static final String REGION_TOPOLOGY_OBJECT = "TOPOOBJ";
  public static final String REGION_OTHER = "OTHER";
  public static final int HDM_VP_INDEX_STYLE = 1;
  public static final int HDM_VP_INDEX_INSTANCE = 2;
  public static final int HDM_VP_STANDARD_SIZE = 3;
  public static final String RELATIONAL_TOPOLOGY = "RELATIONAL";

  /************************/
  /*** ATTRIBUTES       ***/
  /************************/
  
  //
  // SHARED:
  //
  
  private TopologyBasedProduct product_;
  
  //
  // COMPONENT:
  //
  
  private AdapterExtender basePane_;
  private ToolBarAdapter toolBar_;
  private JPanel uiPanel_;
  
  private TopologyPanel topoPanel_;

  //
  // COMMON:
  //

  private String mode_ = "graphic";
  private boolean inGraphicMode_ = true;
  private boolean createdByDrop_;
  private boolean viewInitialized_;
  
  /* set once the view content has been populated */
  private boolean contentPopulated_;
  
  /**
   * The {@link #getOverviewCommand() overview} 
   * widget (flagged <code>transient</code> to exclude it from serialization).
   */
  private transient TvGraphicOverview cmdOverview_;
  
  /**
   * The current selection.
   */
  private transient TvViewerContentList selectionVCL_;
  
  /**
   * The last popup options (flagged <code>transient</code>
   * to exclude it from serialization).
   */
  private transient PopupContext popupContext_;
  
  /**
   * The UI context (flagged <code>transient</code>
   * to exclude it from serialization).
   */
  private transient TopologyUIContext uiContext_;

  /**
   * These flags are not serialized. cleanupPerformed_ makes a population that finishes after
   * cleanup() a no-op, because by then the product and panels have been nulled.
   */
  private transient boolean populationInProgress_, cleanupPerformed_;
  private transient PBasedModel filteredModel_;
  
  /************************/
  /*** CONSTRUCTORS     ***/
  /************************/
  /**
   * Default constructor;
   * {@link #initialize(MutablePBased) initialize}
   * completes the construction process.
   */
  public TopologyAdapter() {
    super();
    basePane_ = new AdapterExtender(this);
  }

  //
  // ACCESSORS:
  //
  
  /**
   * Returns the current {@link TopologyViewContext view context}.
   * @return The current {@link TopologyViewContext view context}.
   */
  public final TopologyViewContext getTopologyViewContext() {
    // The view context lives in the state under "-5601", so it is saved with the state. It is null
    // until the first population stores one.
    return (TopologyViewContext) getState().getProperty("-5601");
  }
  
  /**
   * Sets the current {@link TopologyViewContext view context}.
   * @param tvc (i) The {@link TopologyViewContext view context}.
   */
  public final void putTopologyViewContext(TopologyViewContext tvc) {
    getState().putProperty("-5601", tvc);
  }

  /**
   * Returns the {@link TopologyUIContext UI context}
   * (always non-<code>null</code>).
   * @return The {@link TopologyUIContext UI context}.
   */
  public final TopologyUIContext getTopologyUIContext() {
    // Created lazily and dropped by cleanupTopologyUIContext(), so a call after cleanup builds a
    // fresh, empty context.
    if (uiContext_ == null) {
      uiContext_ = new TopologyUIContext();
    }
    return uiContext_;
  }

  /**
   * Returns the {@link TvGraphicOverview overview}
   * widget (always non-<code>null</code>).
   * @return The {@link TvGraphicOverview overview} widget.
   */
  public final TvGraphicOverview getOverviewCommand() {
    // Created lazily. uiModeChanged() discards it whenever the old mode was graphic, and the next
    // call rebuilds it.
    if (!hasOverviewCommand()) {
      cmdOverview_ = new TvGraphicOverview(getBundle().getString("KFWtvP03"));
    }
    return cmdOverview_;
  }
  private final boolean hasOverviewCommand() {
    return cmdOverview_ != null;
  }
  private final void cleanupOverview() {
    if (hasOverviewCommand()) {
      cmdOverview_.objectHouseKeeping();
      cmdOverview_ = null;
    }
  }
  
  /**
   * Maintains the aspect ratio during printing
   * only while in graphic mode.
   * @return <code>true</code> if in graphic mode.
   * @see PresentationAdapter#maintainAspectRatioDuringPrinting()
   */
  protected boolean maintainAspectRatioDuringPrinting() {
    return inGraphicMode();
  }
  
  /**
   * Appends the edit sheets defined by
   * the {@link #getProduct() product} 
   * ({@link TopologyBasedProduct.PropertiesData#getSheets() getPropertiesData(this).getSheets()})
   * to those defined by the underlying {@link PresentationAdapter base adapter}.
   */
  protected String[] getEditSheets(AdapterType at) {
    // The product's sheets come first. The base sheets are appended only when there is no
    // properties data or its flag 0 is false. An empty result is returned as null, never as an
    // empty array.
    List list = new ArrayList();
    TopologyBasedProduct.PropertiesData pd = getProduct().getPropertiesData(this);
    if (pd != null) list.addAll(pd.getSheets());
    String [] pdSheets = super.getEditSheets(at);
    if (pdSheets != null && (pd == null || !pd.get(0))) list.addAll(Arrays.asList(pdSheets));
    return list.size() == 0 ? null : (String[]) list.toArray(new String[list.size()]);
  }
  
  //
  // MODEL-COMPONENT SYNC:
  //

  /**
   * Stores the filtered model and starts repopulating
   * the view content on a background thread.
   */
  public final void updateComponentFromModel(PBasedModel m) {
    Function f = unit.entry(entryOf.Public, "updateComponentFromModel");
    filteredModel_ = m;
    // Disable navigation tools while updating:
    final boolean isDialogActive = isPropertiesPreview();
    // Navigation is disabled during population and the bypass flag is raised.
    // viewContentPopulated() sees the flag, clears it and re-enables the tools. A preview adapter
    // or a dropped view skips this, and so never gets re-enabled there.
    if (!isDialogActive && !createdByDrop_) {
      Navigation nav = getTopologyUIContext().getNavigation(this);
      nav.updateUIEnablement(false, false);
      nav.setBypassHistoryToolsEnablement(true);
    }
    // A dropped view starts from a default context,
    // otherwise the current context is used:
    final String status = null;
    TopologyViewContext tvc;
    // A dropped view always starts from a fresh default context rather than the stored one.
    if (createdByDrop_) {
      tvc = new TopologyViewContext(); // default defined by product!
      tvc.setDefault(true);
    }
    else {
      tvc = getTopologyViewContext();
      // The outgoing content is cached only if a population has completed. This keeps an empty
      // first view out of the cache.
      if (contentPopulated_) {
        saveToCache();
      }
      else if (isDialogActive) {
        informClientAdapter("dialogOpened");
      }
    }
    initiateViewContentPopulation(tvc);
    // Cleared only after population has been started, so the drop flag affects this first update
    // only.
    createdByDrop_ = false;
    f.exitFunction(tvc);
  }
  
  public final void initiateViewContentPopulation(TopologyViewContext tvc) {
    Function f = unit.entry(entryOf.Public, "initiateViewContentPopulation");
    // Both flags are set on the calling thread before the worker starts, so callers never see a
    // running population reported as idle. activate() is what turns busy off again.
    setPopulationInProgress(true);
    setBusy(true);
    TopologyPopulater tp = new TopologyPopulater(this, tvc);
    // Each call starts its own thread. Completion arrives in viewContentPopulated() with the
    // populater's context.
    new Thread(tp).start();
    f.exitFunction(tvc);
  }
  
  public final void viewContentPopulated(TopologyPopulater tp) {
    Function f = unit.entry(entryOf.Public, "viewContentPopulated");
    // After cleanup the product, viewer and panels are null, so a late completion must do nothing.
    if (!cleanupPerformed_) {
      setPopulationInProgress(false);
      final boolean jumpingToSaved;
      {
        final TopologyViewContext tvc = tp.getContext();
        // Name and date are stamped before the context is stored. The date becomes the status
        // line's refresh insert.
        tvc.setName(updateHeaderToViewerName());
        tvc.setDate(new java.util.Date());
        TopologyViewContext savedTVC = getTopologyViewContext();
        putTopologyViewContext(tvc);
        // This is an identity check. It is true when the populater was handed the very context
        // object already stored. In that case no history entry is added and the product's
        // post-population hook is skipped.
        jumpingToSaved = (tvc == savedTVC);
        Navigation nav = getTopologyUIContext().getNavigation(this);
        // History grows only when a previous context exists, navigation has been built, and the
        // move was not started by navigation itself. Back and forward therefore never add entries.
        if (savedTVC != null 
        && getTopologyUIContext().hasNavigation()
	  && !tvc.wasNavigationInitiated() && !jumpingToSaved)
	  nav.addToHistory(savedTVC, tvc);
	// Reset so the next population counts as operator-driven unless navigation sets it again.
	tvc.setNavigationInitiated(false);
	// What about untitled WS w/o saved adapters?
        if (((Boolean) tvc.getProperty(
            "tvcWsChanged", Boolean.FALSE)).booleanValue()) {
          getWorkspace().setWorkspaceChanged(true);
        }
        tvc.removeProperty("tvcWsChanged");
      }
      // Runs after the new context is stored, so the cache restore sees it.
      TopologyCache.restoreFromCache(this, true);
      if (!jumpingToSaved 
      // only once an earlier population has completed:
      && contentPopulated_) {
        getProduct().postViewContentPopulated(this);
      }
      // The selection is re-read from the viewer, since the new content may no longer hold the old
      // selection.
      selectionVCL_ = 
        TvCmdUtil.getVCL(
            getViewer().executeCmd(new TvAnySelectionQuery())); 

      updateStatusLine();
      final Navigation nav = getTopologyUIContext().getNavigation(this);
      if (nav.getBypassHistoryToolsEnablement()) {
        nav.setBypassHistoryToolsEnablement(false);
        nav.updateUIEnablement();
      }

      // Set last so the first-population checks above still see false.
      contentPopulated_ = true;
    }
    f.exit();
  }
  
  public final String updateHeaderToViewerName() {
    Function f = unit.entry(entryOf.Public, "updateHeaderToViewerName");
    RuHierarchicalDataMap vp = getViewer().getViewerProperties();
    final String header;
    // The viewer's "name" property wins. Without it, the localized default header is used.
    if (vp.containsKey("name")) {
      header = vp.getString("name");
    }
    else {
      header = getDefaultHeader();
    }
    setHeader(header);
    return (String) f.exitFunction(header);
  }
  
  /**
   * Must be called after all state attributes have been reset
   * with the new state (and presumably differ from current state associated
   * with the adapter's current UI component).
   */
  public final void updateComponentFromState() {
    Function f = unit.entry(entryOf.Public, "updateComponentFromState");
    final boolean isDialogActive = isPropertiesPreview();
    // Without a product, the state cannot be applied. The product is activated instead, except for
    // a dropped view, which justDroppedOnWorkspace() has already activated.
    if (isProductDefined()) {
      if (!isPropertiesPreview()) {
        final TvViewerProperties stateProps = getStateViewerProperties();
        final TvViewerProperties vp = (TvViewerProperties) getViewer().getViewerProperties().getLayer(1);
        // Layer 1 is cleared before merging, so fields absent from the state do not survive from
        // the previous view.
        vp.clear(); // use MERGE instead? or AVOID VISIBLE "FLASH"?
        vp.mergeAllFields(stateProps);
        if (editAdapterActive()) {
          propertiesDialogActivity("stateUpdated");
        }
      }
      else {
        propertiesDialogActivity("stateUpdated");
      }
    }
    else {
      removeProperty("-1033");
      if (!createdByDrop_) {
        activateProduct();
      }
    }
    f.exit();
  }
  
  /**
   * Must be called in order to update the state with the contents
   * of the interactive UI.<br>
   * Subclasses may override, but must be sure to invoke this
   * implementation.
   */
  public void updateStateFromComponent() {
    Function f = unit.entry(entryOf.Public, "updateStateFromComponent");
    final MutablePBased state = getState();
    // The product alone decides what goes into the state.
    getProduct().saveState(this, state);
    f.exitFunction(state);
  }
  
  //
  // LIFECYCLE:
  //

  public final void activate() {
    Function f = unit.entry(entryOf.Public, "activate");
    // This turns off the busy feedback set when population started.
    setBusy(false);
    super.activate();
    f.exit();
  }
  
  public final void setBusy(boolean b) {
    Function f = unit.entry(entryOf.Public, "busy");
    // The frame is null until the product panel is in a window, and the viewer is null before
    // activation. Both are checked, so this may be called at any point in the lifecycle.
    Frame frame = WindowAdapter.getFrame(getJComponent());
    if (frame != null) {
      UIFeedbackMgr.setForegroundBusy(frame, b, true, false);
    }
    final ITvViewer vwr = getViewer();
    if (vwr != null) {
      vwr.executeCmd(new TvAnyBusy(b)); 
    }
    f.exitFunction(b);
  }
  
  /**
   * Called by the framework when the adapter is deactivated;
   * does nothing beyond tracing.
   */
  public final void deactivate() {
    unit.entry(entryOf.Public, "deactivate").exit();
  }

  private final void saveToCache() {
    TopologyCache.saveToCache(this);
  }
  
  public final void cleanup() {
    Function f = unit.entry(entryOf.Public, "cleanup");
    
    if (isPropertiesPreview()) {
      informClientAdapter("dialogClosed");
    }

    // Before anything else, save to the cache:
    saveToCache();

    // Cleanup the product-built UI:
    if (isProductDefined()) {
      cleanupOverview();
      cleanupPopupContext();
      cleanupTopologyUIContext();
      final ITvViewer viewer = getViewer();
      // The viewer is captured in a local because topoPanel_ is nulled just below. Releasing it is
      // deferred to the event thread, after pending UI work.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (viewer != null) {
            viewer.doneWithInstance();
          }
        }
      });
      basePane_.cleanup();
      basePane_ = null;
      // Not null here: activateProduct() runs setupView(), which builds the toolbar.
      toolBar_.cleanup();
      toolBar_ = null;
      uiPanel_.removeAll();
      uiPanel_ = null;
      topoPanel_.objectHouseKeeping();
      topoPanel_ = null;
      selectionVCL_ = null;

      // The product is told before the reference is dropped, so it still sees this adapter's
      // state.
      product_.deactivate(this);
      product_ = null;
      filteredModel_ = null;
    } 
    // Set even when no product was active, so later callbacks treat the adapter as gone.
    cleanupPerformed_ = true;
    super.cleanup();
    f.exit();
  }
  public final boolean cleanupPerformed() { return cleanupPerformed_; }
  private final void cleanupPopupContext() {
    if (popupContext_ != null) {
      popupContext_.objectHouseKeeping();
      popupContext_ = null;
    }
  }
  private final void cleanupTopologyUIContext() {
    // The field is detached first, so the loop works on a context no longer reachable from
    // getTopologyUIContext(). Only values implementing IRuHouseKeeping are released.
    final TopologyUIContext uic = uiContext_;
    uiContext_ = null;
    if (uic != null) {
      for (Enumeration e = uic.propertyElements(); e.hasMoreElements();) {
        PropertyElement pelt = (PropertyElement) e.nextElement();
        Object value = pelt.getValue();
        if (value instanceof IRuHouseKeeping) {
          ((IRuHouseKeeping) value).objectHouseKeeping();
        }
      }
    }
  }
  
  /**
   * Returns the current popup context, if defined, or <code>null</code> if not,
   * which may happen if an action is invoked through a toolbar button.
   * @return The {@link PopupContext}, or <code>null</code>.
   */
  public final PopupContext getPopupContext() {
    return popupContext_;
  }
  
  /**
   * Returns the {@link ToolBarAdapter toolbar adapter} 
   * (always non-<code>null</code>).
   * @return The {@link ToolBarAdapter toolbar adapter}.
   */
  public final ToolBarAdapter getToolBarAdapter() {
    if (toolBar_ == null) {
      // Created once and reused. buildToolBar() empties and refills it.
      toolBar_ = new ToolBarAdapter(getAppContext());
    }
    return toolBar_;
  }
  
  public final ToolBarAdapter buildToolBar() {
    Function f = unit.entry(entryOf.Public, "buildToolBar");
    // The snapshot is taken before the toolbar is emptied, so the product sees the state as it
    // was.
    CommonUI.Snapshot ss = new CommonUI.Snapshot(this);
    ToolBarAdapter tba = getToolBarAdapter();
    tba.removeAll();
    // Populate from product:
    getProduct().populateToolBar(this, ss);
    tba.contentsUpdated();
    return (ToolBarAdapter) f.exitFunction(tba);
  }
  
  //
  // DND SOURCE & TARGET:
  //
  
  /**
   * Lets the operator select a topology product, then returns
   * <code>true</code> if this adapter is compatible with the
   * context of the specified {@link Adapter}, judged by the model
   * format of the other adapter and the relational providers of both.
   * @param a (i) The other adapter.
   * @return The status as just described.
   */
  public boolean isCompatibleWithContext(Adapter a) {
    Function f = unit.entry(entryOf.Public, "isCompatibleWithContext(Adapter)");
    // Fails fast, since the operator dialog below would otherwise open for a missing adapter.
    if (a == null) throw new NullPointerException();
    boolean b = false;
    // This shows the provider dialog and writes the chosen product into this adapter's state. If
    // the operator cancels, the result is false. "-5606" is read after the choice, so it reflects
    // the new provider. Both reads default to "" so the comparisons never meet null.
    if (selectProduct(a.getParent())) {
      final String rtm = (String) getState().getProperty("-5606", "");
      final AdapterType at = a.getAdapterType();
      final String mf = at != null ? at.getModelFormat() : null;
      final String catm = (String) a.getState().getProperty("-5606", "");
      final Context cx = a.getContext();
      // Rules: no model format accepts anything. Otherwise the other context must accept this
      // adapter. Topology to topology keeps relational with relational and non-relational with
      // non-relational. "PBasedTable" goes only to a relational target.
      if (mf == null) {
        b = true;
      }
      else if (cx == null || !cx.isAdapterOkForDrop(this)) {
        // b remains false:
      } 
      else if (mf.equals(MY_OBJECT_TYPE)) { // TOPO ...
        if (catm.equals(RELATIONAL_TOPOLOGY)) { // ... FROM RELATIONAL
          // ONLY
          // TO RELATIONAL:
          if (rtm.equals(RELATIONAL_TOPOLOGY)) {
            b = true;
          }
        }
        // NOT TO RELATIONAL:
        else if (!rtm.equals(RELATIONAL_TOPOLOGY)) {
          b = true;
        }
      }
      else if (mf.equals("PBasedTable") 
      && rtm.equals(RELATIONAL_TOPOLOGY)) {
        b = true;
      }
    }
    return ((Boolean) f.exitFunction(b)).booleanValue();
  }
  /**
   * Activates the product stored in the state, if any,
   * and replaces the context.
   */
  public final boolean justDroppedOnWorkspace(Adapter parentAdapter) {
    Function f = unit.entry(entryOf.Public, "justDroppedOnWorkspace(Adapter)");
    boolean b = false;
    final String productID = (String) getState().getProperty("-5600");
    // Without a product ID in the state, nothing happens and the drop is reported as not handled.
    if (productID != null) {
      b = true;
      // Set before activation, so product_.activate() receives true and updateComponentFromState()
      // skips a second activation.
      createdByDrop_ = true;
      activateProduct();
      replaceContext();
    }
    return ((Boolean) f.exitFunction(b)).booleanValue();
  }
  private void replaceContext() {
    Function f = 
      unit.entry(
          entryOf.Private, 
          "replaceContext()");
    Context cx = getContext();
    // Only a context shared with other adapters is split. A sole adapter keeps its own.
    if (cx != null && cx.getAdapterListSize() > 1) {
      PBasedRequest req = cx.getModelRequest();
      if (req != null) {
        // ELIMINATE OLD CONTEXT
        final CNPAppContext ac = getAppContext();
        // The group is read before this adapter leaves the old context.
        final ContextGroup cg = cx.getContextGroup();
        if (cg == null) throw new NullPointerException("getContextGroup() returned null");
        cx.removeAdapter(this);
        // ESTABLISH APP CONTEXT:
        if (ac != null) { ac.bindObject(this); }
        try {
          // CREATE NEW, WITH A COPY OF THE OLD MODEL:
          Context newCx = new Context(cg, this, req);
          // The model is deep-copied, so changes in the new context never reach the adapters left
          // behind. Failures here are only traced.
          if (cx.getModel() != null) newCx.setModel((PBasedModel) cx.getModel().cloneDeep());
          setContext(newCx);
        } 
        catch (Exception ex) {
          if (f.isTracing(classOf.Error)) {
            f.print("Exception setting context model:" + ex);
          }
        }
      }
    }
    f.exit();
  }
  
  /**
   * Activates the product whose ID is stored in the state.
   */
  private final void activateProduct() {
    Function f = unit.entry(entryOf.Private, "activateProduct");
    final String productID = (String) getState().getProperty("-5600");
    // An unknown ID leaves product_ null and throws with the full state for diagnosis.
    product_ = TopologyManager.getSingleton().findProduct(productID);
    if (!isProductDefined()) {
      throw new IllegalStateException(
          "Unable to activate topology view with product ID "
          + productID
          + "\n\nADAPTER: " + toString()
          + "\n\nSTATE: " + getState().toString());
    }
    // Order matters. The product is activated, then the topology panel creates the viewer.
    // configureUI() supplies the panel that fills basePane_, and setupView() then needs both the
    // product and the viewer.
    product_.activate(this, createdByDrop_);
    topoPanel_ = new TopologyPanel(this);
    // Configure UI:
    uiPanel_ = product_.configureUI(this);
    basePane_.removeAll();
    basePane_.add(uiPanel_);
    setupView();
    // Status line tracks zoom changes:
    getViewer().addPropertyChangeListener("zoom.change", this);
    f.exitFunction(getProduct().getTag());
  }
  
  public final TopologyBasedProduct getProduct() {
    return product_;
  }
  
  /**
   * Returns <code>true</code> if a product is defined,
   * <code>false</code> otherwise.
   * @return The status as just described.
   */
  public final boolean isProductDefined() {
    return product_ != null;
  }
  
  //
  // INITIALIZATION:
  //

  /**
   * Called one time at the end of 
   * model and adapter construction.
   * Returns this adapter.
   */
  public final Object initialize(MutablePBased state) {
    Function f = unit.entry(entryOf.Public, "initialize");
    try {
      // Initialization failures are printed and swallowed. This always returns this adapter.
      super.initialize(state);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    f.exitFunction(this);
    return this;
  }
  
  //
  // EVENT LISTENERS:
  //
  
  public final void propertyChange(PropertyChangeEvent pce) {
    if (pce.getPropertyName().equals("zoom.change")) {
      updateStatusLine();
    }
  }
  
  //
  // UI COMPONENT:
  //
  
  public final Object getComponent() {
    // basePane_ stays the outer component for the adapter's whole life. Only its contents are
    // swapped on activation.
    return basePane_;
  }
  
  /**
   * Returns the UI panel built by the product
   * (<code>null</code> before activation or after cleanup).
   * @return The UI <code>JComponent</code>.
   */
  public final JComponent getJComponent() {
    return uiPanel_;
  }
  
  /**
   * Returns whatever <code>getComponent()</code> returns.
   * @return The same thing as <code>getComponent()</code>.
   */
   public final Object getLayoutComponent() {
    return basePane_;
  }
  
  /**
   * Returns the {@link TopologyPanel topo panel}.
   * @return The {@link TopologyPanel topo panel}.
   */
  public final TopologyPanel getTopologyPanel() {
    return topoPanel_;
  }
  
  /**
   * Returns the {@link ITvViewer viewer} associated
   * with this adapter, or <code>null</code> if there is no topology panel.
   * @return The {@link ITvViewer viewer}, or <code>null</code>.
   */
  public final ITvViewer getViewer() {
    return topoPanel_ == null ? null : topoPanel_.getViewer();
  }
  
  /**
   * Returns the base bundle.
   */
  public static final Bundle getBundle() {
    return bundle_;
  }
  
  /**
   * Returns the localized string corresponding to the argument.
   */
  public static final String nls(String key) {
    return bundle_.getString(key);
  }
  
  /**
   * Returns the localized message corresponding to the argument.
   */
  public static final String msg(String key) {
    return msgBundle_.getString(key);
  }

  /**
   * Returns the base PS bundle.
   */
  public static final Bundle getPSBundle() {
    return psBundle_;
  }

  /**
   * Returns the base image bundle.
   */
  public static final Bundle getImageBundle() {
    return imgBundle_;
  }

  /**
   * Returns the current locale.
   */
  public static final Locale getLocale() {
    return BundleManager.getCurrentLocale();
  }
  
  /**
   * Returns a localized default workspace header
   * (namely, the string corresponding to localization key "KFWtv02").
   * @return The localized default workspace header.
   */
  public static final String getDefaultHeader() {
    return getBundle().getString("KFWtv02");
  }
  public final void setHeader(String header) {
    putProperty("-1022", header);
  }
  
  public void actionPerformed(ActionAdapterEvent aae) {
    Function f = unit.entry(entryOf.Public, "actionPerformed");
    int ix = aae.getAction();
    // There are no specific cases, so every action goes to the superclass. The popup context is
    // then released, so a later toolbar action sees a null popup context.
    switch (ix) {
      default:
        super.actionPerformed(aae);
        cleanupPopupContext();
        f.exitFunction(ix);
    }
  }
  
  public void splitterChangeNotification(int i) {
    Function f = unit.entry(entryOf.Public, "splitterChangeNotification(int)");
    // The product is told first, for every code, before the local handling below.
    getProduct().splitterChangeNotification(this, i);
    switch (i) {
    case 1000:
    case 1005:
      replaceContext();
      break;
    case 1035:
    case 1040:
      // Revalidation is deferred to the event thread. The scroll-bar accessibility info is
      // re-applied at once.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          ((JComponent)getContainerComponent()).revalidate();
        }
      });
      // Apply accessibility info to scroll bars:
      setScrollbarAccessibility(getJComponent());
      break;
    case 1055:
      // The status line is shown or hidden from "-1657", which defaults to shown.
      final Boolean bableProperty = (Boolean) getProperty("-1657", Boolean.TRUE);
      if (getTopologyPanel().usingStatusLine()) {
        getTopologyPanel().showStatusLine(bableProperty);
      }
      break;
    }
    f.exitFunction(i);
  }
  
  //
  // CLASS-SPECIFIC:
  //
  
  //
  // STATIC REGISTRATION:
  //
  
  private static final String MY_ADAPTER = 
    RuRasUtil.classOf(TopologyAdapter.class);
  /**
   * Also the model format that isCompatibleWithContext() tests for topology-to-topology drops.
   */
  private static final String MY_OBJECT_TYPE = "kfw." + MY_ADAPTER;
  public static final String MY_ADAPTER_TYPE =
    TopologyAdapter.class.getName();
  private static ImageIcon TOPOLOGY_ICON;
  
    public static void registerAdapterType() {
    Function f = unit.entry(entryOf.Public, "registerAdapterType");
    // Builds using factory, simulating deserialized instance:
    MutablePBased model =
      new PBasedModel("KFWtv01", "candle.fw.pres.AdapterType", "KFWtv01");
      model.putProperty("-4000", MY_ADAPTER_TYPE);
      model.putProperty("-1021A", MY_OBJECT_TYPE);
      model.putProperty("-1010", MY_OBJECT_TYPE);
      model.putProperty("-3010", true);
    // Edit sheet for the topology properties:
      model.putProperty("-4010", new String[] { 
          TopologyPropertiesPanel.class.getName()
      });
      final MutablePBased resource = new PropertySet();
      resource.putProperty("-1020", "KFWtv01");
      resource.putProperty("-1028", "FW");
      model.putProperty("-1031", resource);
    final MutablePBased prototype = new PBasedModel(MY_ADAPTER_TYPE);
      model.putProperty("-4060", prototype);
    // Just to make sure some attributes are initialized:
      prototype.putProperty("-1022", getDefaultHeader()); 
      prototype.putProperty("-1021A", MY_OBJECT_TYPE);
      prototype.putProperty("-4072", Boolean.FALSE);
      prototype.putProperty("-1029", new PBasedModel());
    try {
      AdapterTypeTable.addAdapterType((AdapterType)ObjectFactory.make(
          model));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    f.exit();
  }
  public static final String getTopologyIconKey() {
    return "KFWtv01_ICON";
  }
  public static final ImageIcon getTopologyIcon() {
    // Loaded on first call and cached afterwards.
    if (TOPOLOGY_ICON == null) {
      Bundle bundle = imgBundle_;
      Image img = bundle.getImage(getTopologyIconKey());
      TOPOLOGY_ICON = new ImageIcon(img);
    }
    return TOPOLOGY_ICON;
  }
  
  //
  // CONTEXT:
  //
  
  public final Context makeContext(ContextGroup cg) {
    return  (Context) unit.entry(entryOf.Public, "makeContext").exitFunction(super.makeContext(cg, this));
  }
  
  //
  // TOPOLOGY:
  //
  
  // NOTIFY/LOG:
  public final TvViewerContentList getCurrentlySelected() {
    if (selectionVCL_ == null) {
      selectionVCL_ = new TvViewerContentList();
    }
    return selectionVCL_;
  }
  
  public final void updateStatusLine() {
    // Nothing happens before the viewer reports phase 0 of its initial display, or if the panel
    // has no status line. Without a context date, the refresh insert shows "-?-".
    if (viewInitialized_ && getTopologyPanel().usingStatusLine()) {
      Map<String,Object> slineInserts = 
        TvInserts.makeStatusLine(getViewer(), getCurrentlySelected());
      final TopologyViewContext tvc = getTopologyViewContext();
      final Date date = tvc == null ? null : tvc.getDate();
      slineInserts.put(
          SLI_REFRESH, date == null 
              ? "-?-" 
              : FW_Utility.dFormat.format(date));
      getProduct().updateStatusLine(this, slineInserts);
    }
  }
  
  // LAYOUT MODE:
  public final String getViewerMode() { return mode_; }
  public final boolean inGraphicMode() { return inGraphicMode_; }
  public final boolean inTableMode() { return !inGraphicMode(); }
  
  // STATE:
  
  /**
   * Returns <code>true</code> if this adapter serves as the
   * preview shown while editing properties.
   * @return The value of this property (<code>false</code> if property was not set).
   */
  public final boolean isPropertiesPreview() {
    // An unset property counts as false.
    return ((Boolean) getProperty("-4064", Boolean.FALSE)).booleanValue();
  }
  
  /**
   * Returns <code>true</code> if the state contains 
   * {@link #getStateViewerProperties() viewer properties}, <code>false</code> otherwise.
   * @return The status as just described.
   */
  public final boolean hasStateViewerProperties() {
    return getState().containsProperty("-5605");
  }
  
  /**
   * Stores the argument as the {@link #getStateViewerProperties() state viewer properties}.
   * @param vp (i) The {@link TvViewerProperties viewer properties}.
   */
  public final void putStateViewerProperties(TvViewerProperties vp) {
    Function f = unit.entry(entryOf.Public, "putStateViewerProperties");
    String s = vp.toInstanceString();
    // The leading "viewer" tag is stripped. getStateViewerProperties() files the string back under
    // the "viewer" bucket, so the stored form must not repeat it.
    if (s.startsWith("viewer")) {
      s = s.substring("viewer".length()).trim();
    }
    getState().putProperty("-5605", s);
    f.exitFunction(s);
  }
  
  /**
  * If viewer properties are saved in the state,
  * updates the fields of the argument from them.
  * @param props (i/o) The target properties.
  */
  public final void applyStateViewerProperties(TvViewerProperties props) {
    // If specified, then copy from state: 
    if (hasStateViewerProperties()) {
      // Only the field update matters here. The cardinality result is discarded.
      props.updateAllFields(getStateViewerProperties()).cardinality();
    }
  }
  
  /**
   * Returns the {@link TvViewerProperties viewer properties}
   * found in the state, or new empty ones if none are stored.
   * @return The {@link TvViewerProperties viewer properties}.
   */
  public final TvViewerProperties getStateViewerProperties() {
    // Requires an active product, since the metadata comes from the product's application
    // singleton.
    final RuMetaData md =
      product_.getAppSingleton(this).getViewerProperties().getDefaultLayer().getMetaData();
    final String s =
      (String) getState().getProperty("-5605");
    final TvViewerProperties vp;
    // With nothing stored, properties built from the metadata alone are returned.
    if (s == null) { // brand new adapter
      vp = new TvViewerProperties(md);
    }
    else {
      // Build the cache using the instance data:
      TvExternalInstanceCache eic = new TvExternalInstanceCache();
      eic.addToBucket("viewer", s);
      vp = TvViewerProperties.readExternalInstance(md, eic);
    }
    return vp;
  }
  
  //
  // INTERACTIVE CMD:
  //
  
  public void popupRequested(AdapterInputEvent aie) {
    // This is a reference comparison. It holds because contextMenuRequested() sets the same string
    // constant, and any other context is sent down the background path.
    if (aie.getContext() == "KFWtv01") {
      super.popupRequested(aie);
    }
    else {
      // Popup from elsewhere: treat as a background context menu request.
      contextMenuRequested(new TvViewerContentList(), (MouseEvent) aie.getEvent());
    }
  };

  //
  // CONTEXT MENU:
  //
  
  public final void defaultActionRequested(
      final TvViewerContentList vcl, final MouseEvent e) {
    if (!isPropertiesPreview()) {
      popupContext_ = new PopupContext(this, vcl, e);
      // The region property marks whether exactly one object was hit. It is set before the
      // product's handler runs.
      if (popupContext_.sTotal == 1) {
        // Notify EFE/PVE & update all displays:
        final TopologyObject te = getSelectedTopologyObject();
        getProduct().updateTopologyObject(this, te);
        updateContextPool(te);
        putProperty("-4302", REGION_TOPOLOGY_OBJECT);
      }
      else {
        putProperty("-4302", REGION_OTHER);  
      }
      getProduct().defaultActionRequested(this, vcl, e);
    }
  }
  
  public final void contextMenuRequested(
      final TvViewerContentList vcl, final MouseEvent e) {
    // No menu while the server is unavailable, during shutdown, or in the properties preview.
    if (!SystemStateMgr.isServerAvailable() 
    || SystemStateMgr.isShutdownInProgress() 
    || isPropertiesPreview()) {
      return;
    }
    popupContext_ = new PopupContext(this, vcl, e);
    if (popupContext_.sTotal == 1) {
      // Notify EFE/PVE & update all displays:
      final TopologyObject te = getSelectedTopologyObject();
      getProduct().updateTopologyObject(this, te);
      updateContextPool(te);
      putProperty("-4302", REGION_TOPOLOGY_OBJECT);
    }
    else {
      putProperty("-4302", REGION_OTHER);
    }
    final AdapterInputEvent aie = new AdapterInputEvent(this, e);
    aie.setContext("KFWtv01");
    popupRequested(aie);
  }
  
  private final void updateContextPool(final TopologyObject te) {
    Function f = 
      unit.entry(entryOf.Private, "updateContextPool(TopologyObject)");
    // msg is built only for the trace on exit. It never reaches the operator.
    final StringBuffer msg = new StringBuffer(getUniqueID() + ' ');
    try {
      final Workspace w = getWorkspace();
      if (w == null) {
        msg.append("@@");
      }
      else {
        msg.append(te == null ? "  " : "++");

        final PropertyContextPool cp = w.getPropertyPool();
        final int total = cp.size();
        // Counts are taken before and after for the trace. For example, "10/2 -> 11/2  (1/0)"
        // means one context was added and bookmarks stayed at 2.
        final int subtotal = cp.bookmarkOccurences("kfw.CurrentSelection");
        msg.append(' ').append(total).append('/').append(subtotal);
        // The previous selection is cleared before any new object context is pushed.
        w.clearCurrentSelection(this);
        // Update the model request with the new portal context:
        final PBasedRequest request = getContext().getModelRequest();
        if (te == null) {
          // The request's "-2003" is changed only when the product acts as a topology object.
          if (request != null && product_.actAsTopologyObject()) {
            request.removeProperty(
                "-2003"); // clear
          }
          cleanupPopupContext();
        }
        else {
          if (product_.actAsTopologyObject()) {
            request.putProperty(
                "-2003", 
                te.getProperty("-5603"));
          }
          pushCurrentContext();
          if (cp != null) {
            cp.addChildContext("kfw.CurrentObject", te);
          }
        }
        final int xtotal = cp.size();
        final int xsubtotal = cp.bookmarkOccurences("kfw.CurrentSelection");
        msg.append(" -> " + xtotal).append('/').append(xsubtotal)
          .append("  (").append(xtotal - total)
          .append('/').append(
              xsubtotal - subtotal).append(')');
      }
    }
    catch (Exception ex) {
      msg.append(" !! " + ex);
      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: updating context pool: " + ex + "\nTO: " + te);
      }
      if (f.isTracing(classOf.Detail)) {
        f.print(ex, true);
      }
    }
    f.exitFunction(msg);
  }
  
  protected final Object[] getSelectedObjects() {
    // null when no popup context exists, for example after an action has run.
    return popupContext_ == null ? null : popupContext_.getTyped();
  }
  
  /**
   * If exactly one topology element was selected when the
   * current popup context was created,
   * this method returns such a selected element or else <code>null</code>.
   * @return A selected {@link TopologyObject topology element}, 
   * or <code>null</code> (no selection, background or multiple selection).
   */
  public final TopologyObject getSelectedTopologyObject() {
    TopologyObject td = null;
    if (popupContext_ != null && popupContext_.sTotal == 1) {
      td = (TopologyObject) popupContext_.getTyped()[0];
    }
    return td;
  }

  public final boolean asApplet() {
    return CNPGlobalAppContext.isBrowserClient();
  }
  
  //
  // CLASS-SPECIFIC (PUBLIC):
  //

  public static class PopupContext 
                extends TvViewerContentList.Snapshot
                implements IRuHouseKeeping {
    /**
     * A snapshot of the selection taken when the popup was requested. A background request holds
     * exactly one TopologyBackground, so getTyped() is never empty. Any other request needs a live
     * viewer to resolve the selected elements.
     */
    private Typed[] portalContext_;
    private TvViewerContentList vcl_;
    public final MouseEvent mouseEvent_;
    public final boolean isBackground_;
    public final boolean inGraphicMode_;

    private TopologyAdapter adapter_;
    
    public final TopologyAdapter getAdapter() { return adapter_; }
    /**
     * The objects that were selected <code>[0..n)</code>,
     * or a single background indicator
     * if no objects were selected.
     * @return The selected <code>Object</code>s.
     */
    public final Typed[] getTyped() { return portalContext_; }
    public final TvViewerContentList getVCL() { return vcl_; }

    private PopupContext(
        TopologyAdapter adapter,
        TvViewerContentList vcl,
        MouseEvent e) {
      super(vcl);
      vcl_ = vcl;
      mouseEvent_ = e;
      inGraphicMode_ = adapter.inGraphicMode();
      adapter_ = adapter;
      isBackground_ = sTotal == 0;
      if (isBackground_) {
        // Set the context to a TopologyBackground object:
        portalContext_ = new Typed[1];
        portalContext_[0] = new TopologyBackground(adapter);
      }
      else {
        // Set the context to TopologyObject objects:
        TvDisplayableElementInfoList deil = adapter.getViewer().getModel().getDEIs(vcl);
        portalContext_ = new Typed[deil.size()];
        for (int i = 0; i < portalContext_.length; ++i) {
          portalContext_[i] = new TopologyObject((ITvDisplayableElementInfo) deil.get(i));
        }
      }
    }
    public final void objectHouseKeeping() {
      // This clears the list it was built from, not a copy.
      if (vcl_ != null) vcl_.clear();
      vcl_ = null;
      portalContext_ = null;
      adapter_ = null;
    }
  }

  /**
   * Lets the product add its context menu items,
   * then appends the standard items for the selected objects.
   */
  protected final void buildPopup(
      MenuDefinition today,
      ActionDispatcher dispatcher,
      AdapterInputEvent aie) {
    Function f = unit.entry(entryOf.Public, "buildPopup(MenuDefinition,ActionDispatcher,AdapterInputEvent)");
    int sizeBefore = today.size();
    // popupContext_ is non-null here: every popup route passes through contextMenuRequested(),
    // which sets it first.
    if (popupContext_.isBackground_) {
      getProduct().backgroundContextMenuRequested(
          this, popupContext_, today, dispatcher);
    }
    else {
      getProduct().objectContextMenuRequested(
          this, popupContext_, today, dispatcher);
    }
    // A separator is added only if the product added items and the last one is not titled
    // "-14010".
    if (today.size() != sizeBefore) {
      Object last = today.back();
      if (last instanceof PropertySet) {
        String title = (String) ((PropertySet)last).getProperty("-1021");
        if (title != null && !title.equals("-14010")) {
          today.addSeparator();
        }
      }
    }
    // Adds to end: 
    buildPopup(today, dispatcher, aie, popupContext_.getTyped());
    // Toggle here ...
    Typed [] items = popupContext_.getTyped();
    // Runs after the menu is built, so every selected object ends up carrying the product's
    // setting.
    for (int i = 0; i < items.length; ++i) {
      if (items[i] instanceof TopologyObject) {
        ((TopologyObject)items[i]).setActAsTopologyObject(product_.actAsTopologyObject());
      }
    }
    f.exitFunction(today);
  }
  
  /**
   * Extends superclass to ensure each context that
   * implements <code>ILinkContainer</code> 
   * is asked for its links using "topology" perspective.
   */
  public final int getLinkCount() {
    int count = 0;
    TopologyObject currentSelection = getSelectedTopologyObject();
    // The product's setting applies only for the count, and the object's own value is restored
    // afterwards.
    if (currentSelection != null) {
      boolean oldValue = currentSelection.actAsTopologyObject();
      currentSelection.setActAsTopologyObject(product_.actAsTopologyObject());
      count += super.getLinkCount();
      currentSelection.setActAsTopologyObject(oldValue);
    }
    else {
      count += super.getLinkCount();
    }
    return count;
  }
  /**
   * Extends superclass to ensure each context that
   * implements <code>ILinkContainer</code> 
   * is asked for its links using "topology" perspective.
   */
  public final void buildLinksMenu(MenuDefinition md, ActionDispatcher ad) {
    boolean oldValue;
    TopologyObject currentSelection = getSelectedTopologyObject();
    // Requires a single selected topology object. The previous setting is restored after the menu
    // is built.
    oldValue = currentSelection.actAsTopologyObject();
    currentSelection.setActAsTopologyObject(product_.actAsTopologyObject());
    super.buildLinksMenu(md, ad);
    currentSelection.setActAsTopologyObject(oldValue);
  }
  
  /**
   * Returns the items the product offers for substitution.
   * @return The substitutable items.
   */
  public final Vector getSubstitutableItems() {
    Function f = unit.entry(entryOf.Public, "getSubstitutableItems()");
    return (Vector) f.exitFunction(getProduct().getSubstitutableItems(this));
  }
  
  /**
   * Returns the value the product substitutes for the definition;
   * the value argument is not consulted.
   * @param def The definition.
   * @param value Unused.
   * @return The substituted value.
   */
  public final Object getSubstitutableValue(String def, Object value) {
    Function f = unit.entry(entryOf.Public, "getSubstitutableValue(String,Object)");
    return f.exitFunction(getProduct().getSubstitutableValue(this, def));
  }
  
  //
  // VIEWER CALLBACK:
  //
  
  public final void uiSelectionChanged(TvViewerContentList selected) {
    selectionVCL_ = selected;
    updateStatusLine();
    updateContextPool(null);
    getProduct().uiSelectionChanged(this);
  }
  public final void uiChangedByOperator() {
    // NOT IMPLEMENTED.
  }
  public final void uiResizedByOperator() {
    getProduct().uiResizedByOperator(this);
  }
  public final String uiTooltipRequested(
      ITvDisplayableElementInfo tooltipTarget) {
    String titleTOOP;
    // No tooltips in the properties preview. Type 100 splits into bus and node by the layout's bus
    // flag. Unlisted types get none.
    if (!isPropertiesPreview()) { // show default tooltip
      switch (tooltipTarget.getType()) {
      case 100: 
        final boolean isBus = 
          ((TvNodeForRes) (Object) tooltipTarget.getElement())
           .getLayoutAttributes().getBus();
        if (isBus) {
          titleTOOP = getProduct().uiTooltipRequestedForBus(this, tooltipTarget);
        }
        else {
          titleTOOP = getProduct().uiTooltipRequestedForNode(this, tooltipTarget);
        }
        break;
      case 201: 
        titleTOOP = getProduct().uiTooltipRequestedForConnection(this, tooltipTarget);
        break;
      case 200: 
        titleTOOP = getProduct().uiTooltipRequestedForLink(this, tooltipTarget);
        break;
      default:
        titleTOOP = null;
      } 
    }
    else {
	    titleTOOP = null;
    }
    return titleTOOP;
  }
  public final void uiInitialDisplay(final int phase, final int detail) {
    if (!viewInitialized_) {
      // Latches true once phase 0 is reported and is never reset.
      viewInitialized_ = phase == 0; 
    }
    // The product may already be gone:
    if (getProduct() != null) {
        getProduct().uiInitialDisplay(this, phase, detail);
    }
  }

  public final void uiModeChanged(String viewMode) {
    boolean oldMode = inGraphicMode();
    // The overview is released whenever the old mode was graphic, even if the mode stays the same.
    // It is rebuilt lazily.
    if (oldMode) {
      cleanupOverview();
    }
    mode_ = viewMode;
    inGraphicMode_ = mode_.equals("graphic");
    boolean newMode = inGraphicMode();
    // The selection is reset on every mode report.
    selectionVCL_ = new TvViewerContentList();
    if (oldMode != newMode) {
      setupView();
      getProduct().uiModeChanged(this, newMode, oldMode);
    }
  }
  private final void setupView() {
    boolean isGraphic = inGraphicMode();
    buildToolBar();
    // Set UIL table based component properties:
    final ITvViewer vwr = getViewer();
    // Table settings apply only in table mode, once a viewer exists.
    if (!isGraphic && vwr != null) {
      TvTableComponent ttc = new TvTableComponent();
      UilMCSFTableBean uilComponent = (UilMCSFTableBean) vwr.executeCmd(
          ttc).getObject("table.component");
      if (null != uilComponent) {
        uilComponent.setStatusVisible(false);// don't show status in table
        uilComponent.setShowFilterHeader(true);
      }
    }
    if (vwr != null) { // Accessibility information for scroll bars
    	setScrollbarAccessibility(getJComponent());
    }
    updateStatusLine();
    getProduct().applyKeyboardAccelerators(this);
  }
  private void setScrollbarAccessibility(JComponent jcomponent) {
	  // Recurses through the component tree. A scroll bar is labelled but not searched further.
	  Component components[] = jcomponent.getComponents();
	  for (int i = 0; i < components.length; i++) {
		  if (components[i] instanceof JScrollBar) {
			  setAccessibilityInfoForScrollBar((JScrollBar)components[i]);
		  } else if (components[i] instanceof JComponent) {
			  setScrollbarAccessibility((JComponent)components[i]);
		  }
	  }
  }
  public final void uiResourceChanged(TvDisplayableElementInfoList details) {
    getProduct().uiResourceChanged(this, details);
  }
  //
  // DRAG AND DROP:
  //
  
  public ARuDndDragSource.TransferData dndDragRequested(TvDndTransferable tdt) {
    return null;
  }
  public boolean dndDropRequested(DropTargetDropEvent event) {
    return false;
  }
  public boolean dndDropRequested(
      DropTargetDropEvent event, TvDndTransferable tdt) {
    return false;
  }
  public DataFlavor[] dndAcceptableDropDataFlavors() {
    return cvFlavors;
  }
  
  private static final DataFlavor[] cvFlavors = {
    RuDndTransferable.transferDataFlavor(), 
  };
  
  public final void doneWithInstance() {}
  
  private final boolean selectProduct(Adapter parent) {
    TopologyProviderDialog ds = new TopologyProviderDialog(parent);
      ds.pack();
      RuUIUtil.center(ds);
      ds.show();
    ITopologyMultipleProviders.Provider prov = ds.getProvider();
    // A null provider means no choice was made, and the state is left untouched. The provider ID
    // is stored only when non-empty. "-5607" is only ever set here, never cleared.
    boolean ok = prov != null;
    if (ok) {
      MutablePBased state = getState();
      String productID = prov.product_.getTag();
      String providerID = prov.providerID_;
      state.putProperty("-5600", productID);
      if (!providerID.equals("")) {
        state.putProperty("-5606", providerID);
      }
      if (prov.requiresConfiguration()) {
        state.putProperty("-5607", Boolean.TRUE);
      }
    }
    return ok;
  }

  public boolean isPopulationInProgress() {
    return populationInProgress_;
  }
  private void setPopulationInProgress(boolean inProgress) {
    populationInProgress_ = inProgress;
  }
  
  public final void launchWorkspaceProperties() {
    launchWorkspaceProperties(0);
  }
  
  public final void launchWorkspaceProperties(int buttonIndex) {
    // Call layout to display properties:
    WorkspacePropertiesDialog dialog = 
        WorkspacePropertiesDialog.make(getWorkspace(), this);
    if (dialog != null) {
      dialog.init();
      // Index 0 disables no button.
      if (buttonIndex != 0) {
        dialog.getButtonPanel().setEnabled(buttonIndex, false);
      }
      dialog.run();
    }
  }
  
  /**
   * For framework use only.
   * Forwards the action to the client adapter
   * whose properties are being previewed.
   * @param action (i) The action.
   */
  private final void informClientAdapter(String action) {
    ((TopologyAdapter) getProperty("-4066")).propertiesDialogActivity(action);
  }
  
  /**
   * For framework use only.
   * Passes a properties dialog lifecycle action
   * to the product, if one is defined.
   * @param action (i) The action.
   */
  private final void propertiesDialogActivity(String action) {
    // Ignored when no product is active.
    if (isProductDefined()) {
      getProduct().propertiesDialogLifecycle(this, action);
    }
  }
  
  /**
   * Activates the product stored in the state
   * and then calls {@link #updateComponentFromModel(PBasedModel)}.
   */
  private final void switchToStateProduct() {
    Function f = unit.entry(entryOf.Public, "switchToStateProduct");
    if (f.isTracing(classOf.Detail)) {
      f.print("switchToStateProduct: switching to new product\n\nSTATE: " + getState());
    }
    activateProduct();
    // A null model is stored as the filtered model.
    updateComponentFromModel(null);
    f.exit();
  }
  
  public PBasedModel getFilteredModel() {
    return filteredModel_;
  }
}
