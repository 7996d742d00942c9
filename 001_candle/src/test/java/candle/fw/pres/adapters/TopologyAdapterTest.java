package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.adapters.topo.TopologyObject;

import com.ibm.ps.tv.api.TvViewer;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.tivoli.tep.itmtopo.impl.IDefs;
import com.ibm.tivoli.tep.itmtopo.impl.ITVElement;
import com.ibm.tivoli.tep.itmtopo.impl.Product;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

/** A topology view placed with the ITM product: a node selected in its viewer is the view's cursored object. */
public class TopologyAdapterTest {

  @After
  public void forgetTypes() {
    AdapterTypeTable.cleanup();
  }

  @Test
  public void selectedNodeBecomesTheCursoredObject() throws Exception {
    TopologyAdapter.registerAdapterType();
    TopologyAdapter a = (TopologyAdapter) AdapterTypeTable.getAdapterType(TopologyAdapter.MY_ADAPTER_TYPE).createAdapter(null);
    a.getState().putProperty("-5600", Product.TAG);   // as the provider dialog leaves it
    assertTrue(a.justDroppedOnWorkspace(null));

    TvViewerContentList vcl = new TvViewerContentList();
    ITVElement hub = ITVElement.factory(IDefs.RT_N_CNP_HUB, "HUB", "HUB", "EM");
    ITVElement agent = ITVElement.factory(IDefs.RT_N_CNP_AGENT, "host1:LZ", "host1:LZ", "LZ");
    agent.setParent("HUB");
    vcl.add(hub);
    agent.syncTopology(vcl, true, new HashMap());
    ((TvViewer) a.getViewer()).setContent(vcl);

    TvViewerContentList selected = new TvViewerContentList();
    selected.add(agent);
    a.uiSelectionChanged(selected);
    TopologyObject te = (TopologyObject) a.getCursoredObject();
    assertEquals("host1:LZ", te.getProperty("-5603"));
    assertEquals(IDefs.RT_N_CNP_AGENT, te.getProperty("-5604"));
    assertTrue(a.getTopologyPanel().getStatusText().contains("Selected: 1"));
  }
}
