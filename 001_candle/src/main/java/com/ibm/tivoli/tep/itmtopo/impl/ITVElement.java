package com.ibm.tivoli.tep.itmtopo.impl;

import com.ibm.ps.tv.api.TvRes;
import com.ibm.ps.tv.api.TvViewerContentList;

import java.util.Date;
import java.util.HashMap;

/**
 * A managed system of the ITM topology: a node whose fields are those of its row of the
 * managed system list (name, product, version, addresses, online status...) and whose parent
 * is the node it connects through.
 */
public class ITVElement extends TvRes {

  private String parent_;
  private boolean aggregate_, collapsed_;

  protected ITVElement(String resType, String id, String name, String product) {
    super(DataFactory.getNodeMetaData(), id, resType);
    setString("name", name);
    setString("product", product);
  }

  public static ITVElement factory(String resType, String id, String name, String product) {
    return new ITVElement(resType, id, name, product);
  }

  public final String getID() { return getTag(); }

  public final String getParent() { return parent_; }
  public final void setParent(String parent) {
    parent_ = parent;
    setString("parent", parent);
  }

  /** A monitoring server (hub or remote). */
  public final boolean isTEMS() {
    return IDefs.RT_N_CNP_CMS.equals(getResType()) || IDefs.RT_N_CNP_HUB.equals(getResType());
  }

  public final boolean isAggregate() { return aggregate_; }
  public final void setAggregate(boolean b) { aggregate_ = b; }
  public final void setCollapsed(boolean b) { collapsed_ = b; }

  public final void setType(String nodeType) { setString("type", nodeType); }
  public final void setVersion(String version) { setString("version", version); }
  public final void setAffinity(String affinity) { setString("affinity", affinity); }
  public final void setComputerID(String id) { setString("computer", id); }
  public final void setHostInfo(String info) { setString("hostInfo", info); }
  public final void setIPAddress(String ip) { setString("ip", ip); }
  public final void setNetAddress(String address) { setString("netAddress", address); }

  /** Sets the online status (Y, N, D) and the time it was last reported. */
  public final void setOnlineStatus(String status, Date when) {
    setString("online", status);
    setObject("timestamp", when);
  }

  public final boolean isOnline() {
    return ITVModel.STATUS_ONLINE.equals(getString("online"));
  }

  /**
   * Puts this node into the topology (replacing a former one of the same ID); with
   * <code>makeLink</code>, also the connection from its parent to it.
   */
  public void syncTopology(TvViewerContentList topologyContext, boolean makeLink, HashMap nodeList) {
    topologyContext.add(this);
    if (makeLink && parent_ != null) {
      ITVModel.makeLink(topologyContext, DataFactory.getLinkMetaData(), IDefs.RT_L_CONN, this, parent_, nodeList);
    }
  }
}
