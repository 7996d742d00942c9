package com.ibm.tivoli.tep.itmtopo.impl;

import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.tv.api.TvResType;
import com.ibm.ps.tv.api.TvResTypeList;

/**
 * The resource types of the ITM topology and the meta data of its nodes and links. A type lists
 * the product codes of its managed systems ("-1077"): the monitoring servers are product EM
 * (the hub is the one connecting through itself), the portal server is CQ; other products are agents.
 */
public final class DataFactory {

  private static final TvResTypeList types_ = new TvResTypeList();
  private static final RuMetaData nodeMetaData_ = new RuMetaData(IDefs.MD_NODE).define("online", ITVModel.STATUS_ONLINE);
  private static final RuMetaData linkMetaData_ = new RuMetaData(IDefs.MD_LINK).define("arrow", Long.valueOf(0));

  static {
    addType(IDefs.RT_N_CNP_HUB, "Hub TEMS", null);
    addType(IDefs.RT_N_CNP_CMS, "TEMS", "EM");
    addType(IDefs.RT_N_CNP_CNPS, "TEPS", "CQ");
    addType(IDefs.RT_N_CNP_AGENT, "Agent", null);
  }

  private DataFactory() {
  }

  private static void addType(String tag, String label, String products) {
    TvResType t = new TvResType(tag);
    t.setString(IDefs.RTF_LABEL, label);
    if (products != null) t.setString(IDefs.RTF_PRODUCTS, products);
    types_.add(t);
  }

  public static TvResTypeList getResTypeList() { return types_; }
  public static RuMetaData getNodeMetaData() { return nodeMetaData_; }
  public static RuMetaData getLinkMetaData() { return linkMetaData_; }
}
