package com.ibm.tivoli.tep.itmtopo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import candle.fw.corba.StandInServer;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.pres.adapters.topo.TopologyManager;
import candle.fw.pres.adapters.topo.TopologyViewContext;

import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.TvRes;
import com.ibm.ps.tv.api.TvViewerContentList;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The topology view's product, as the client registers it, fills a view from the
 * ITVTopology report of the stand-in server: the hub, this machine's agent under it,
 * and the portal server.
 */
public class TopologyProductTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  @Test
  public void registeredProductShowsTheServersManagedSystems() throws Exception {
    TopologyBasedProduct product = TopologyManager.getSingleton().findProduct(Product.TAG);
    assertNotNull(product);
    TvViewerContentList vcl = product.populate(null, new TopologyViewContext());

    assertEquals(3, vcl.getResList().size());
    TvRes hub = null, agent = null;
    for (TvRes res : vcl.getResList()) {
      if (IDefs.RT_N_CNP_HUB.equals(res.getResType())) hub = res;
      if (IDefs.RT_N_CNP_AGENT.equals(res.getResType())) agent = res;
    }
    assertNotNull(hub);
    assertNotNull(agent);
    assertEquals(hub.getTag(), agent.getString("parent"));
    String cnps = Product.MY_BUNDLE.getString("KFWg036");
    assertEquals(IDefs.RT_N_CNP_CNPS, vcl.getResList().findRes(cnps).getResType());
    assertEquals(2, vcl.getConnectionLinkList().size());
    assertNotNull(vcl.getConnectionLinkList().find(Util.getLinkID(IDefs.RT_L_CONN, agent.getTag(), hub.getTag())));
  }

  /** A node's tooltip shows its name, then its fields by name, as HTML text (the address's tags escaped). */
  @Test
  public void tooltipShowsTheNodesDetails() {
    final ITVElement node = ITVElement.factory(IDefs.RT_N_CNP_AGENT, "host1:LZ", "host1:LZ", "LZ");
    node.setNetAddress("ip.pipe:#10.0.0.3[1918]<NM>host1</NM>");
    node.setOnlineStatus(ITVModel.STATUS_ONLINE, null);
    ITvDisplayableElementInfo dei = new ITvDisplayableElementInfo() {
      public int getType() { return TYPE_NODE; }
      public Object getElement() { return null; }
      public TvRes getRes() { return node; }
    };
    String tip = TopologyManager.getSingleton().findProduct(Product.TAG).uiTooltipRequestedForNode(null, dei);
    assertEquals("<html><b>host1:LZ</b><br>name: host1:LZ<br>netAddress: ip.pipe:#10.0.0.3[1918]&lt;NM&gt;host1&lt;/NM&gt;"
        + "<br>online: Y<br>product: LZ</html>", tip);
  }
}
