package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.pres.adapters.topo.TopologyManager;
import candle.fw.pres.adapters.topo.TopologyObject;
import candle.fw.pres.adapters.topo.TopologyViewContext;

import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.TvDisplayableElementInfoList;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.objectspace.jgl.Pair;

import java.awt.event.MouseEvent;
import java.util.Hashtable;

/** The ITM topology {@link Product} as a topology view product. */
public class TopologyProduct extends TopologyBasedProduct {

  public TopologyProduct() {
    super(Product.TAG);
  }

  /** Registers the product with the topology manager. */
  public static void register() {
    TopologyManager.getSingleton().registerProduct(Product.TAG, new TopologyProduct());
  }

  public String getName() {
    return Product.MY_BUNDLE.getString("KFWitm01");
  }

  public TvViewerContentList populate(TopologyAdapter a, TopologyViewContext tvc) throws Exception {
    return Product.readTopology();
  }

  /**
   * A single managed system selected in the view becomes the client's current selection:
   * the view is the workspace's cursored view and the system its cursored object.
   */
  public void uiSelectionChanged(TopologyAdapter a) {
    TvDisplayableElementInfoList deil = a.getViewer().getModel().getDEIs(a.getCurrentlySelected());
    if (deil.size() == 1 && deil.get(0).getType() == ITvDisplayableElementInfo.TYPE_NODE) {
      a.pushCurrentContext();
      a.setCursoredObject(new TopologyObject(deil.get(0)));
    }
  }

  /** A double-click on a managed system carries out the first action its popup offers for it. */
  public void defaultActionRequested(TopologyAdapter a, TvViewerContentList vcl, MouseEvent e) {
    Hashtable context = a.getActionContext();
    ActionDispatcher actions = new ActionDispatcher();
    ObjectTypeMgr.addObjectActions(context, new MenuDefinition(), actions, a.getSelectedTopologyObject(), false);
    ActionAdapter first = actions.getAction(ObjectTypeMgr.FIRST_OBJECT_ACTION);
    if (first != null && first.isEnabled()) {
      Pair actionAndTarget = (Pair) first.getObject();
      ObjectTypeMgr.executeAction(context, (PropertySet) actionAndTarget.first, actionAndTarget.second);
    }
  }
}
