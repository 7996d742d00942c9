package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PropertySet;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.adapters.topo.TopologyObject;

import com.ibm.ps.tv.api.TvViewer;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.tivoli.tep.itmtopo.impl.IDefs;
import com.ibm.tivoli.tep.itmtopo.impl.ITVElement;
import com.ibm.tivoli.tep.itmtopo.impl.Product;
import com.objectspace.jgl.Array;

import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

/** A topology view placed with the ITM product: a node selected in its viewer is the view's cursored object. */
public class TopologyAdapterTest {

  @After
  public void forgetTypes() {
    AdapterTypeTable.cleanup();
  }

  // a topology view placed with the ITM product, showing a hub and the agent that connects through it
  private static TopologyAdapter placed(ITVElement agent) throws Exception {
    TopologyAdapter.registerAdapterType();
    TopologyAdapter a = (TopologyAdapter) AdapterTypeTable.getAdapterType(TopologyAdapter.MY_ADAPTER_TYPE).createAdapter(null);
    a.getState().putProperty("-5600", Product.TAG);   // as the provider dialog leaves it
    assertTrue(a.justDroppedOnWorkspace(null));

    TvViewerContentList vcl = new TvViewerContentList();
    ITVElement hub = ITVElement.factory(IDefs.RT_N_CNP_HUB, "HUB", "HUB", "EM");
    agent.setParent("HUB");
    vcl.add(hub);
    agent.syncTopology(vcl, true, new HashMap());
    ((TvViewer) a.getViewer()).setContent(vcl);
    return a;
  }

  @Test
  public void selectedNodeBecomesTheCursoredObject() throws Exception {
    ITVElement agent = ITVElement.factory(IDefs.RT_N_CNP_AGENT, "host1:LZ", "host1:LZ", "LZ");
    TopologyAdapter a = placed(agent);

    TvViewerContentList selected = new TvViewerContentList();
    selected.add(agent);
    a.uiSelectionChanged(selected);
    TopologyObject te = (TopologyObject) a.getCursoredObject();
    assertEquals("host1:LZ", te.getProperty("-5603"));
    assertEquals(IDefs.RT_N_CNP_AGENT, te.getProperty("-5604"));
    assertTrue(a.getTopologyPanel().getStatusText().contains("Selected: 1"));
  }

  /** Carries out an action: counts it and keeps its target. */
  public static class RecordingHandler extends ActionHandlerAdapter {
    static Object target;
    static int executed;
    public void execute(Hashtable context, Object t, Object[] arguments) {
      target = t;
      executed++;
    }
  }

  /** A node stands for its managed system: its popup offers the actions of its resource type, a double-click does the first. */
  @Test
  public void nodeOffersTheActionsOfItsTypeAndDoubleClickDoesTheFirst() throws Exception {
    PropertySet type = new PropertySet();
    type.putProperty("-1020", IDefs.RT_N_CNP_AGENT);
    Array groups = new Array();
    groups.add(new Object[] {"test.Inventory"});
    type.putProperty(ObjectTypeMgr.ACTIONS, groups);
    PropertySet inventory = new PropertySet();
    inventory.putProperty("-1020", "test.Inventory");
    inventory.putProperty(ObjectTypeMgr.HANDLER, RecordingHandler.class.getName());
    PropertySet definition = new PropertySet();
    definition.putProperty("-1020", "test");
    definition.putProperty(ObjectTypeMgr.PACKAGE_TYPES, new Array(new Object[] {type}));
    definition.putProperty(ObjectTypeMgr.PACKAGE_ACTIONS, new Array(new Object[] {inventory}));
    ObjectTypeMgr.registerPackage(definition);

    ITVElement agent = ITVElement.factory(IDefs.RT_N_CNP_AGENT, "host1:LZ", "host1:LZ", "LZ");
    TopologyAdapter a = placed(agent);
    TvViewerContentList clicked = new TvViewerContentList();
    clicked.add(agent);
    MouseEvent e = new MouseEvent(new JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 2, false);
    RecordingHandler.executed = 0;
    a.defaultActionRequested(clicked, e);
    assertEquals(1, RecordingHandler.executed);
    assertEquals("host1:LZ", ((TopologyObject) RecordingHandler.target).getProperty("-5603"));

    MenuDefinition popup = new MenuDefinition();
    ActionDispatcher dispatcher = new ActionDispatcher();
    a.buildPopup(popup, dispatcher, new AdapterInputEvent(a, e));
    assertEquals("MenuDefinition[null][200, SEPARATOR, 2000]", popup.toString());
    assertEquals("test.Inventory", ((PropertySet) ((com.objectspace.jgl.Pair) dispatcher.getAction(2000).getObject()).first).getProperty("-1020"));
  }
}
