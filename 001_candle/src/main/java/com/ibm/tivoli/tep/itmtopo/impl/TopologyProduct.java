package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.pres.adapters.topo.TopologyManager;
import candle.fw.pres.adapters.topo.TopologyViewContext;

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
}
