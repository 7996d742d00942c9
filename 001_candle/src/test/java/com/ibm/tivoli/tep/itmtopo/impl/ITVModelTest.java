package com.ibm.tivoli.tep.itmtopo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;

import com.ibm.ps.tv.api.TvConnectionLink;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.objectspace.jgl.Array;

import org.junit.Test;

/** ITVModel builds the physical enterprise's nodes and links from the managed system list. */
public class ITVModelTest {

  private static final String[] COLUMNS = { "NODE", "THRUNODE", "PRODUCT", "O4ONLINE", "HOSTADDR", "HOSTINFO" };

  private static PBasedTable managedSystems() {
    Array columns = new Array();
    for (int i = 0; i < COLUMNS.length; ++i) {
      PBasedModel column = new PBasedModel(COLUMNS[i], "ATTRIBUTE", COLUMNS[i]);
      column.putProperty("-16002", "O4SRV.INODESTS");
      column.putProperty("-16005", new Long(4));
      columns.add(column);
    }
    PBasedTable t = new PBasedTable(columns);
    row(t, 1, "HUB_A", "HUB_A", "EM", "Y", "ip.pipe:#10.0.0.1[1918]<NM>huba</NM>", "Linux~2.6-30");
    row(t, 2, "RTEMS_B", "HUB_A", "EM", "Y", "ip.pipe:#10.0.0.2[1918]<NM>rtemsb</NM>", "Linux~2.6-30");
    row(t, 3, "Primary:host1:NT", "RTEMS_B", "NT", "Y", "ip.pipe:#10.0.0.3[1918]<NM>host1</NM>", "Win2003~5.2-SP2");
    row(t, 4, "host2:LZ", "RTEMS_B", "LZ", "N", "ip.pipe:#10.0.0.4[1918]<NM>host2</NM>", "Linux~2.6-30");
    row(t, 5, "gone:UX", "RTEMS_B", "UX", "D", "ip.pipe:#10.0.0.5[1918]<NM>gone</NM>", "AIX~5.3");
    return t;
  }

  private static void row(PBasedTable t, int id, String... values) {
    t.add(new PBasedArray(new Integer(id), "candle.fw.model.PBasedArray", new Array(values)));
  }

  private static TvConnectionLink link(TvViewerContentList vcl, String src, String dst) {
    return vcl.getConnectionLinkList().find(Util.getLinkID(IDefs.RT_L_CONN, dst, src));
  }

  @Test
  public void buildsTheEnterpriseFromTheHubDown() throws Exception {
    TvViewerContentList vcl = new TvViewerContentList();
    PBasedTable t = managedSystems();
    assertEquals("HUB_A", Product.findHub(t));
    ITVModel.processNodeList("HUB_A", null, true, false, true, t,
        DataFactory.getNodeMetaData(), DataFactory.getLinkMetaData(), vcl);

    // the hub, the remote server, two agents and the portal server; deleted systems are left out
    assertEquals(5, vcl.getResList().size());
    assertNull(vcl.getResList().findRes("gone:UX"));
    assertEquals(IDefs.RT_N_CNP_HUB, vcl.getResList().findRes("HUB_A").getResType());
    assertEquals(IDefs.RT_N_CNP_CMS, vcl.getResList().findRes("RTEMS_B").getResType());
    ITVElement agent = (ITVElement) vcl.getResList().findRes("Primary:host1:NT");
    assertEquals(IDefs.RT_N_CNP_AGENT, agent.getResType());
    assertEquals("10.0.0.3", agent.getString("ip"));
    assertEquals("host1", agent.getString("computer"));
    String cnps = Product.MY_BUNDLE.getString("KFWg036");
    assertEquals(IDefs.RT_N_CNP_CNPS, vcl.getResList().findRes(cnps).getResType());

    // each node is linked from the node it connects through (the hub has no link to itself)
    assertEquals(4, vcl.getConnectionLinkList().size());
    assertNotNull(link(vcl, "HUB_A", "RTEMS_B"));
    assertNotNull(link(vcl, "HUB_A", cnps));
    assertEquals(1L, link(vcl, "RTEMS_B", "Primary:host1:NT").getNumber("arrow"));
    assertEquals(0, link(vcl, "RTEMS_B", "Primary:host1:NT").getUIStates().getVisibility());
    // a connection touching an offline system is a ghost
    assertEquals(4, link(vcl, "RTEMS_B", "host2:LZ").getUIStates().getVisibility());

    // the same list again updates the nodes without duplicating links
    ITVModel.processNodeList("HUB_A", null, true, false, true, managedSystems(),
        DataFactory.getNodeMetaData(), DataFactory.getLinkMetaData(), vcl);
    assertEquals(5, vcl.getResList().size());
    assertEquals(4, vcl.getConnectionLinkList().size());
  }
}
