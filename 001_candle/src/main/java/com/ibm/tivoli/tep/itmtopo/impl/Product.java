package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.model.OperationException;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwTopologyBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.tv.api.TvViewerContentList;
import com.objectspace.jgl.ForwardIterator;

import java.text.MessageFormat;

/**
 * The ITM topology product: its tag, its texts and its topology, the physical enterprise: the
 * managed systems of the hub monitoring server ({@link #QUERY}, page by page) linked to the servers
 * they connect through, with the portal server under the hub. {@link TopologyProduct} shows it.
 */
public final class Product {

  public static final String copyright = FW_Globals.IBMCopyright;

  private static final Unit unit = new Unit("Product", "com.ibm.tivoli.tep.itmtopo.impl", "1.1");

  public static final String TAG = "ITMTOPO";
  public static final String QUERY = "ITVTopology";
  public static final int PAGE_SIZE = 1000;

  /** The product's texts; inserts replace {0}, {1}... */
  public static final class Texts {
    private final Bundle bundle_;
    Texts(Bundle bundle) { bundle_ = bundle; }
    public String getString(String key) { return bundle_.getString(key); }
    public String getString(String key, Object... inserts) {
      return MessageFormat.format(bundle_.getString(key), inserts);
    }
  }

  public static final Texts MY_BUNDLE = new Texts(KfwTopologyBundle.getBundle());

  private Product() {
  }

  /** Reads the managed system list page by page into a topology. */
  public static TvViewerContentList readTopology() throws OperationException {
    Function f = unit.entry(entryOf.Public, "readTopology()");
    TvViewerContentList vcl = new TvViewerContentList();
    PBasedRequest pbrs = Util.invokeQueryPageInit(QUERY, new PropertySet(), PAGE_SIZE);
    try {
      String hubID = null;
      int page = 1;
      for (PBasedTable t = (PBasedTable) pbrs.getResult(); t != null && t.size() > 0; t = Util.invokeQueryPage(pbrs, ++page)) {
        if (hubID == null) hubID = findHub(t);
        ITVModel.processNodeList(hubID, null, true, false, true, t,
            DataFactory.getNodeMetaData(), DataFactory.getLinkMetaData(), vcl);
      }
    }
    finally {
      pbrs.cleanup();
    }
    return (TvViewerContentList) f.exitFunction(vcl);
  }

  /** The hub among the rows: the monitoring server connecting through itself (null: none). */
  static String findHub(PBasedTable t) {
    for (ForwardIterator ti = t.start(); ti.hasMoreElements(); ti.advance()) {
      String node = (String) t.getValue("NODE", ti, false);
      String thruNode = (String) t.getValue("THRUNODE", ti, false);
      if (node != null && IDefs.RT_N_CNP_HUB.equals(
          ITVModel.lookupResType((String) t.getValue("PRODUCT", ti, false), node, thruNode == null ? "" : thruNode))) {
        return node;
      }
    }
    return null;
  }
}
