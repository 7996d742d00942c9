package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import candle.fw.corba.StandInServer;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SerializablePropertySet;
import candle.fw.model.User;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.TabbedAdapter;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.SecurityKey;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.Stack;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The workspace actions against the stand-in TEP server on loopback: a
 * workspace saved as a new one is in the workspace group of its navigator
 * item (the workspace menu) and deleting it takes it out; what save and
 * delete rest on in the client.
 */
public class WorkspaceJobsTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  // the names of the workspaces of the Enterprise item, as the navigator asks them (getWorkspaceGroup)
  private static String groupNames() throws Exception {
    PBasedRequest request = RequestFactory.makeRequest("WSGROUP", 0, "ENTERPRISE", "ENTERPRISE");
    request.execute();
    StringBuffer names = new StringBuffer();
    Sequence group = (Sequence) ((PBased) request.getResult()).getProperty("WSGROUP");
    for (int i = 0; i < group.size(); i++) names.append(((PBased) group.at(i)).getProperty("-1022")).append(';');
    return names.toString();
  }

  /** Save as (the request of saveWorkspace) lists the new workspace; delete (removeWorkspaceDef's) unlists it. */
  @Test
  public void savedWorkspaceIsListedAndDeletedOneIsNot() throws Exception {
    PropertySet definition = new SerializablePropertySet();
    definition.putProperty("-1020", "ws1");
    definition.putProperty("-1021", "ENTERPRISE");
    definition.putProperty("-1022", "My Workspace");
    PropertySet saved = new SerializablePropertySet();
    saved.putProperty("-2051", definition);
    saved.putProperty("-2064", "My Workspace");
    PBasedRequest save = RequestFactory.makeRequest("WORKSPACE", 1, "ENTERPRISE", "ws1");
    save.setObject(saved);
    save.execute();
    assertTrue(groupNames(), groupNames().contains("My Workspace;"));

    RequestFactory.makeRequest("WORKSPACE", 2, "ENTERPRISE", "ws1").execute();
    assertFalse(groupNames(), groupNames().contains("My Workspace;"));
  }

  /** A workspace saved as the default of its item (saveWorkspace's "-10101") is the group's only default. */
  @Test
  public void workspaceSavedAsDefaultIsTheOnlyDefault() throws Exception {
    for (String id : new String[] {"wsA", "wsB"}) {
      PropertySet definition = new SerializablePropertySet();
      definition.putProperty("-1022", id);
      PropertySet saved = new SerializablePropertySet();
      saved.putProperty("-2051", definition);
      saved.putProperty("-10101", true);
      PBasedRequest save = RequestFactory.makeRequest("WORKSPACE", 1, "MEMORY", id);
      save.setObject(saved);
      save.execute();
    }
    PBasedRequest request = RequestFactory.makeRequest("WSGROUP", 0, "MEMORY", "MEMORY");
    request.execute();
    Sequence group = (Sequence) ((PBased) request.getResult()).getProperty("WSGROUP");
    StringBuffer defaults = new StringBuffer();
    for (int i = 0; i < group.size(); i++) {
      if (Boolean.TRUE.equals(((PBased) group.at(i)).getProperty("-10101"))) defaults.append(((PBased) group.at(i)).getProperty("-1020"));
    }
    assertEquals("wsB", defaults.toString());
  }

  // waits until the window names the workspace (-10105), as selectWorkspaceByURL reads it
  private static void awaitWorkspace(CNPAppContext window, String id) throws InterruptedException {
    for (int i = 0; i < 50 && !id.equals(window.getProperty("-10105")); i++) Thread.sleep(100);
    assertEquals(id, window.getProperty("-10105"));
  }

  /** A script recorded on Processor, then Memory, names them in turn to the window when played. */
  @Test
  public void playedScriptSwitchesToTheRecordedWorkspaces() throws Exception {
    CNPAppContext window = new CNPAppContext(901, null, "switching");
    Field contexts = CNPAppContextMgr.class.getDeclaredField("contexts");   // the window of a started client
    contexts.setAccessible(true);
    ((Vector) contexts.get(null)).add(window);
    File script = File.createTempFile("switching", ".txt");
    WorkspaceSwitchingManager manager = WorkspaceSwitchingManager.make();
    try {
      manager.startRecording(script.getPath());
      for (String id : new String[] {"PROCESSOR", "MEMORY"}) {
        PropertySet details = new PropertySet();   // as getWorkspaceDetails gives them
        details.putProperty("-5001", "PHYSICAL");
        details.putProperty("-1021A", id);
        details.putProperty("-1020", "host:" + id);
        details.putProperty("-10105", id);
        details.putProperty("-1022", id.charAt(0) + id.substring(1).toLowerCase());
        manager.saveWorkspaceRecord(details);
      }
      manager.stopRecording();
      assertTrue(manager.startScript(script.getPath(), 1, -1, -1, -1, false));
      awaitWorkspace(window, "PROCESSOR");
      awaitWorkspace(window, "MEMORY");
      assertEquals("host:MEMORY", window.getProperty("-1020"));
    } finally {
      WorkspaceSwitchingManager.shutDownWorkspaceSwitchingManager();
      CNPAppContextMgr.detachCNPAppContext(window);
      script.delete();
    }
  }

  // a WORKSPACE request of the user (saveWorkspace's, removeWorkspaceDef's or the navigator's), its result
  private static PBased workspace(String userId, int operation, String name, String ownerId) throws Exception {
    PBasedRequest request = RequestFactory.makeRequest("WORKSPACE", operation, "ENTERPRISE", "ws2");
    request.setUser(new User(SecurityKey.protectString(userId), null));
    if (operation == 1) {
      PropertySet definition = new SerializablePropertySet();
      definition.putProperty("-1022", name);
      if (ownerId != null) definition.putProperty("-1013", ownerId);   // saved by a user without administrator mode
      PropertySet saved = new SerializablePropertySet();
      saved.putProperty("-2051", definition);
      request.setObject(saved);
    }
    request.execute();
    return operation == 0 ? (PBased) ((PBased) request.getResult()).getProperty("-2051") : null;
  }

  /** A user's save over a shared workspace is the user's own; Restore Original (its delete) gives the shared one back. */
  @Test
  public void restoreOriginalGivesTheSharedWorkspaceBack() throws Exception {
    workspace("sysadmin", 1, "Original", null);
    workspace("author", 1, "Changed", "author");
    assertEquals("Changed", workspace("author", 0, null, null).getProperty("-1022"));
    assertEquals("Original", workspace("operator", 0, null, null).getProperty("-1022"));

    workspace("author", 2, null, null);
    assertEquals("Original", workspace("author", 0, null, null).getProperty("-1022"));
  }

  /** The offline agent's item (AGENT) has a workspace as the others: its group lists one, whose definition loads. */
  @Test
  public void offlineAgentItemOpensItsWorkspace() throws Exception {
    PBasedRequest group = RequestFactory.makeRequest("WSGROUP", 0, "AGENT", InetAddress.getLocalHost().getHostName() + ":UA");
    group.execute();
    PBased request = Workspace.buildRequestDef((PBased) ((Sequence) ((PBased) group.getResult()).getProperty("WSGROUP")).at(0));
    PBasedRequest load = RequestFactory.makeRequest("WORKSPACE", 0, (String) request.getProperty("-1021"), request.getProperty("-1020"));
    load.execute();
    assertEquals("AGENT", ((PBased) ((PBased) load.getResult()).getProperty("-2051")).getProperty("-1021"));
  }

  /** The navigator is saved in the layout as the place it goes to, not as a view of its own. */
  @Test
  public void layoutKeepsThePlaceOfTheNavigator() throws Exception {
    AdapterLayoutMgr layout = new AdapterLayoutMgr(null);
    SplitterAdapter splitter = new SplitterAdapter();
    splitter.putProperty("-1021", SplitterAdapter.class.getName());   // as a layout read from a workspace
    TabbedAdapter navigator = new TabbedAdapter();
    navigator.putProperty("-1020", "-5000");
    navigator.putProperty("-5000", true);
    navigator.setLayoutConstraints(Integer.valueOf(0));
    layout.addAdapter(splitter, null);
    layout.addAdapter(navigator, splitter);

    PBasedTree saved = layout.saveGraph();
    PBased place = (PBased) saved.childNodes(saved.getRootNode()).nextElement();
    assertEquals("-5000", place.getProperty("-1020"));
    assertNull(place.getProperty("-1021"));

    AdapterLayoutMgr restored = new AdapterLayoutMgr(saved);
    restored.restoreGraph(null);
    TabbedAdapter again = new TabbedAdapter();
    again.putProperty("-1020", "-5000");
    assertTrue(restored.setAdapter(again) instanceof SplitterAdapter);
  }

  /** A view moved onto a Context of its own (QueryPanel's, for an assigned query) is refreshed and saved from it. */
  @Test
  public void viewMovedOntoTheContextOfItsQueryIsSavedWithIt() throws Exception {
    CNPAppContext window = new CNPAppContext(1, null, "win");
    ContextGroup group = new ContextGroup(window);
    AdapterTypeAndLayoutTest.View view = new AdapterTypeAndLayoutTest.View();
    window.bindObject(view);
    view.setContext(new Context(group, view, RequestFactory.makeRequest("REPORT", 0, "REPORT", "FILESYSTEM")));
    Context query = new Context(window);   // as QueryPanel.updatePreviewContext
    query.addAdapter(view);
    view.setContext(query);
    query.setModelRequest(RequestFactory.makeRequest("REPORT", 0, "REPORT", "Q1"));

    Enumeration views = group.findAllAdapters();
    assertSame(view, views.nextElement());
    assertFalse(views.hasMoreElements());
    Sequence saved = group.saveContexts();
    assertEquals(1, saved.size());
    assertEquals("Q1", ((PBased) ((PBased) saved.at(0)).getProperty("-2000")).getProperty("-2003"));
  }

  /** A Context saved with the request it was given is made again, with that request, when the workspace opens. */
  @Test
  public void savedContextComesBackWithItsRequest() throws Exception {
    CNPAppContext window = new CNPAppContext(1, null, "win");
    ContextGroup group = new ContextGroup(window);
    AdapterTypeAndLayoutTest.View view = new AdapterTypeAndLayoutTest.View();
    window.bindObject(view);
    new Context(group, view).setModelRequest(RequestFactory.makeRequest("REPORT", 0, "REPORT", "Q1"));
    ContextGroup opened = new ContextGroup(null);
    opened.createContexts(group.saveContexts());
    Enumeration contexts = opened.contexts();
    assertEquals("Q1", ((Context) contexts.nextElement()).getModelRequest().getObjectID());
  }

  /** A navigator whose workspace switch only shows the workspace selected (its history is the client's). */
  static class History extends Navigator {
    History() throws Exception {
      super((MutablePBased) null, null);
      for (String name : new String[] {"backHistory", "forwardHistory", "currentContext"}) {
        Field field = Navigator.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(this, name.endsWith("History") ? new Stack(new DList()) : new Context());
      }
    }

    protected Navigator initialize(MutablePBased copy, CNPAppContext window, ContextGroup group, PresentationAdapter layout, String id) {
      return this;
    }

    public void selectWorkspace(String contextId, PBasedModel item, PBased definition, boolean pool, boolean backHistory) {
      setSelectedModel(item);
      setCurrentWorkspaceDef(definition);
    }

    void syncHistoryActions() {
    }

    // a workspace visited from the navigator: the one left goes into the back history, the new one has a bookmark id of its own
    void visit(String id) {
      if (getCurrentWorkspaceDef() != null) addToBackHistory();
      setSelectedModel(new PBasedModel(id, "NAVIGATOR_ITEM"));
      setCurrentWorkspaceDef(new PBasedModel(id, "WORKSPACE", id));
      establishCurrentBookmarkId();
    }
  }

  /** Back and Forward walk the visited workspaces one by one, both ways. */
  @Test
  public void backAndForwardWalkTheVisitedWorkspacesInOrder() throws Exception {
    History navigator = new History();
    for (String id : new String[] {"PROCESSOR", "MEMORY", "FILESYSTEM"}) navigator.visit(id);
    StringBuffer shown = new StringBuffer();
    for (boolean back : new boolean[] {true, true, false}) {
      if (back) navigator.goBack();
      else navigator.goForward();
      shown.append(navigator.getCurrentWorkspaceDef().getProperty("-1020")).append(';');
    }
    assertEquals("MEMORY;PROCESSOR;MEMORY;", shown.toString());
    navigator.goForward();
    assertEquals("FILESYSTEM", navigator.getCurrentWorkspaceDef().getProperty("-1020"));
  }

  /** Removing at an iterator (Navigator.removeWorkspaceDef) removes the element it is at. */
  @Test
  public void removeAtIteratorRemovesThatElement() {
    PBasedList group = new PBasedList();
    for (String id : new String[] {"a", "b", "c"}) group.add(new PBasedModel(id, "WORKSPACE"));
    ForwardIterator at = group.begin();
    at.advance();
    group.remove((Enumeration) at);
    assertEquals(2, group.size());
    assertEquals("a", ((PBased) group.at(0)).getProperty("-1020"));
    assertEquals("c", ((PBased) group.at(1)).getProperty("-1020"));
  }
}
