package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.pres.adapters.topo.TopologyManager;
import candle.fw.pres.adapters.topo.TopologyObject;
import candle.fw.pres.adapters.topo.TopologyViewContext;

import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.TvDisplayableElementInfoList;
import com.ibm.ps.tv.api.TvViewerContentList;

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
}
