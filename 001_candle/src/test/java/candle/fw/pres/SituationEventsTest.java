package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import candle.fw.FW_Utility;
import candle.fw.corba.StandInServer;
import candle.fw.model.AbstractEvent;
import candle.fw.model.Attribute;
import candle.fw.model.EventHandler;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.model.StateEvent;
import candle.fw.model.StateEventObserver;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.dialogs.AckEventNotesUtility;
import candle.fw.util.CNPGlobalAppContext;

import com.objectspace.jgl.Array;

import java.net.InetAddress;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.sound.sampled.AudioSystem;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Situation events from the stand-in TEP server through the client's event
 * channel: an EVENT STATEEVENT feed opened as the navigator and the alert
 * sounds open it, its StateEventObserver handing each navigator item's
 * state to the handler; situations saved, stopped and acknowledged with the
 * requests of the situation editor, the console's menu and the AckDialog;
 * the event console's rows following the events pushed to it.
 */
public class SituationEventsTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();
  private static String memory;

  private final List events = new Vector();
  private final EventHandler keeper = new EventHandler() {
    public void processEvent(AbstractEvent event) { events.add(event); }
    public void eventQueueUpdated(int depth) { }
    public void setContext(Object context) { }
    public Object getContext() { return null; }
    public boolean willProcess(PBasedTable table) { return true; }
  };
  private PBasedRequest feed;

  @BeforeClass
  public static void setUpClass() throws Exception {
    memory = InetAddress.getLocalHost().getHostName() + ":MEMORY";
  }

  // opens the feed as AlertSoundManager does, its handler keeping the state events
  @Before
  public void openFeed() throws Exception {
    feed = RequestFactory.makeRequest("EVENT", 5, "STATEEVENT", "");
    feed.execute(new StateEventObserver(keeper, false), 0);
  }

  @After
  public void closeFeed() throws Exception {
    feed.setOperation(6);
    feed.execute();
  }

  // saves a situation as the situation editor does (SITUATION, operation 1)
  private static void save(String name, String formula) throws Exception {
    PBasedModel definition = new PBasedModel(name, "SITUATION", name);
    definition.putProperty("-17007a", formula);
    definition.putProperty("-17003", 70);
    PBasedRequest request = RequestFactory.makeRequest("SITUATION", 1, "", name);
    request.setObject(definition);
    request.execute();
  }

  // the state event of the situation on the Memory item with the operation and status, waiting for it up to 10 s
  private StateEvent awaitEvent(String situation, int operation, String status) throws Exception {
    return awaitEvent(memory, situation, operation, status);
  }

  // the state event of the situation on the navigator item with the operation and status, waiting for it up to 10 s
  private StateEvent awaitEvent(String item, String situation, int operation, String status) throws Exception {
    for (int wait = 0; wait < 100; wait++) {
      for (Object o : events.toArray()) {
        StateEvent event = (StateEvent) o;
        if (situation.equals(event.eventInfo.id) && item.equals(event.objectId) && event.operation == operation
            && status.equals(event.eventInfo.extra.at(0))) return event;
      }
      Thread.sleep(100);
    }
    return null;
  }

  /** A situation whose condition holds on this machine's memory raises a Minor event on the Memory item. */
  @Test
  public void holdingSituationRaisesEvent() throws Exception {
    save("Memory_Known", "*IF *VALUE MEMORY.TOTAL_MB *GT 0");
    StateEvent event = awaitEvent("Memory_Known", StateEvent.STATE_ADDED, "Y");
    assertNotNull(event);
    assertEquals(70, event.severity.intValue());
    assertEquals("MEMORY", event.objectType);
    assertEquals("Minor", event.stateName);
  }

  /** A formula that holds on no row raises nothing; of *OR one holding part is enough. */
  @Test
  public void formulaRules() throws Exception {
    save("Memory_Never", "*IF *VALUE MEMORY.TOTAL_MB *LT 0 *AND *VALUE MEMORY.FREE_MB *GE 0");
    save("Memory_Either", "*IF *VALUE MEMORY.TOTAL_MB *LT 0 *OR *VALUE MEMORY.FREE_MB *GE 0");
    assertNotNull(awaitEvent("Memory_Either", StateEvent.STATE_ADDED, "Y"));   // sampled after Memory_Never
    for (Object event : events.toArray()) assertFalse("Memory_Never".equals(((StateEvent) event).eventInfo.id));
  }

  /** Stopping the situation of a console row ("name@origin@node") clears its event ("P"); the feed closes. */
  @Test
  public void stopClearsEvent() throws Exception {
    save("Memory_Stopped", "*IF *VALUE MEMORY.TOTAL_MB *GT 0");
    assertNotNull(awaitEvent("Memory_Stopped", StateEvent.STATE_ADDED, "Y"));
    RequestFactory.makeRequest("SITUATION", 8, "", "Memory_Stopped@" + memory + "@" + memory).execute();
    assertNotNull(awaitEvent("Memory_Stopped", StateEvent.STATE_REMOVED, "P"));
    assertTrue(((StateEventObserver) feed.getOperationObserver()).getConsumer().isConnected());
    feed.setOperation(6);
    feed.execute();
    assertFalse(((StateEventObserver) feed.getOperationObserver()).getConsumer().isConnected());
  }

  /** An acknowledgement (AckDialog) marks the event acknowledged; removing it reopens the event. */
  @Test
  public void acknowledgement() throws Exception {
    save("Memory_Acked", "*IF *VALUE MEMORY.TOTAL_MB *GT 0");
    assertNotNull(awaitEvent("Memory_Acked", StateEvent.STATE_ADDED, "Y"));
    PBasedModel event = new PBasedModel();
    event.putProperty("-2003", "Memory_Acked");
    event.putProperty("-16554", "SYSADMIN");
    event.putProperty("-16550", "looked at");
    assertTrue(AckEventNotesUtility.putModelToServer(event));
    assertEquals(StateEvent.IS_ACKNOWLEDGED, awaitEvent("Memory_Acked", StateEvent.STATE_ADDED, "A").acknowledged);
    assertEquals("looked at", AckEventNotesUtility.getModelFromServer(event).getProperty("-16550"));
    event.putProperty("-16554", "");
    assertTrue(AckEventNotesUtility.putModelToServer(event));
    assertEquals("Y", AckEventNotesUtility.getModelFromServer(event).getProperty("ISITSTSH.DELTASTAT"));
    event.putProperty("-2003", "Nothing_Open");
    assertEquals(null, AckEventNotesUtility.getModelFromServer(event));
  }

  // acknowledges the open event of the situation as the AckDialog does
  private static void acknowledge(String situation) throws Exception {
    PBasedModel event = new PBasedModel();
    event.putProperty("-2003", situation);
    event.putProperty("-16554", "SYSADMIN");
    assertTrue(AckEventNotesUtility.putModelToServer(event));
  }

  /** A navigator item shows acknowledged only when all its open events are (Processor with two of them). */
  @Test
  public void itemAcknowledgedWhenAllItsEventsAre() throws Exception {
    String processor = InetAddress.getLocalHost().getHostName() + ":PROCESSOR";
    save("Processor_One", "*IF *VALUE PROCESSOR.PROCESSORS *GE 1");
    save("Processor_Two", "*IF *VALUE PROCESSOR.PROCESSORS *GE 1");
    assertNotNull(awaitEvent(processor, "Processor_One", StateEvent.STATE_ADDED, "Y"));
    assertNotNull(awaitEvent(processor, "Processor_Two", StateEvent.STATE_ADDED, "Y"));
    acknowledge("Processor_One");
    assertEquals(StateEvent.NOT_ACKNOWLEDGED, awaitEvent(processor, "Processor_One", StateEvent.STATE_ADDED, "A").stateAcknowledged);
    acknowledge("Processor_Two");
    assertEquals(StateEvent.IS_ACKNOWLEDGED, awaitEvent(processor, "Processor_Two", StateEvent.STATE_ADDED, "A").stateAcknowledged);
  }

  /** Saved with the sound definitions the editor reads from the seeded Memory_Used ("-10600"), a situation's event asks for their sound. */
  @Test
  public void eventHasTheSoundOfTheDefinition() throws Exception {
    PBasedModel definition = SituationHelper.GetSituationDefinition("Memory_Used");
    definition.putProperty("-17007a", "*IF *VALUE MEMORY.TOTAL_MB *GT 0");
    PBasedRequest request = RequestFactory.makeRequest("SITUATION", 1, "", "Memory_Sound");
    request.setObject(definition);
    request.execute();
    assertEquals("critical.wav", awaitEvent("Memory_Sound", StateEvent.STATE_ADDED, "Y").eventInfo.extra.at(9));
  }

  /** The alert sound an event names loads from the client's resource base (set at logon), as AlertSoundManager plays it. */
  @Test
  public void alertSoundLoadsFromTheResourceBase() throws Exception {
    CNPClientMgr.setResourceBaseURLGlobalProperties();
    URL sound = new URL(CNPClientMgr.getResourceBaseURL(), "candle/fw/resources/sounds/critical.wav");
    CNPGlobalAppContext.putProperty("-10506", null);
    assertTrue(AudioSystem.getAudioInputStream(sound).getFrameLength() > 0);
  }

  // the rows of the event console's push (KeyedContext): status and situation, each keyed by its unique id and time stamp
  private static PBasedTable consoleRows(Object[]... rows) {
    Attribute status = new Attribute(), name = new Attribute();
    status.putProperty("-1020", "ISITSTSH.DELTASTAT");
    name.putProperty("-1020", "ISITSTSH.SITNAME");
    PBasedTable table = new PBasedTable(new Array(new Object[] {status, name}));
    for (Object[] cells : rows) {
      PBasedArray row = new PBasedArray(new Array(new Object[] {cells[1], cells[2]}));
      row.putProperty("-13026", cells[0]);
      row.putProperty("ISITSTSH.GBLTMSTMP", "1261211041108000");
      table.addRow(row);
    }
    return table;
  }

  /** Of several rows of the event console, the one an event changes shows the change at once (not only the first). */
  @Test
  public void eachConsoleRowFollowsItsEvent() throws Exception {
    UserManager.setCurrentUser(new User("sysadmin"));
    final EventConsoleAdapter console = new EventConsoleAdapter();
    SwingUtilities.invokeAndWait(() -> {
      console.updateComponentFromModel(consoleRows(new Object[] {1, "Y", "Proc_Busy"}, new Object[] {2, "Y", "Memory_Used"}));
      console.updateComponentFromModel(consoleRows(new Object[] {1, "A", "Proc_Busy"}));
    });
    UserManager.setCurrentUser(null);
    TableModel rows = console.getTableComponent().getModel();
    assertEquals(2, rows.getRowCount());
    assertEquals("Memory_Used", rows.getValueAt(0, 1));
    assertEquals("A", rows.getValueAt(1, 0));
  }

  /** The console's header shows a column's caption ("-16009", as KeyedContext sets it and the export writes it), not its display name. */
  @Test
  public void consoleHeaderShowsTheCaptions() throws Exception {
    UserManager.setCurrentUser(new User("sysadmin"));
    final EventConsoleAdapter console = new EventConsoleAdapter();
    final PBasedTable rows = consoleRows(new Object[] {1, "Y", "Proc_Busy"});
    ((Attribute) rows.getColumn(1)).putProperty("-1022", "SitName");
    ((Attribute) rows.getColumn(1)).putProperty("-16009", "Situation Name");
    SwingUtilities.invokeAndWait(() -> console.updateComponentFromModel(rows));
    UserManager.setCurrentUser(null);
    assertEquals("Situation Name", console.getTableComponent().getColumnModel().getColumn(1).getHeaderValue());
    assertEquals("Situation Name", console.getTableComponent().getModel().getColumnName(1));
  }

  /** An event opened 30 days ago is 30 days old in the console's AGE column (minutes), not wrapped to 0. */
  @Test
  public void monthOldEventShowsItsAge() {
    String opened = FW_Utility.ctTimeStampFromDate(new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60000));
    assertEquals(30 * 24 * 60, new KeyedContext().getAge(opened, 0), 1);
    assertEquals(0, new KeyedContext().getAge("", 0));   // no time stamp (read as 01/01/9999): age 0
  }

  // an attribute of the id, as a filter button of the console passes it
  private static Attribute filterAttribute(String id) {
    Attribute attribute = new Attribute();
    attribute.putProperty("-1020", id);
    return attribute;
  }

  // rows with a STATUS and a SITNAME column
  private static PBasedTable filterRows() {
    PBasedTable rows = new PBasedTable(new Array(new Object[] {
        new PBasedModel("STATUS", "ATTRIBUTE", "Status"), new PBasedModel("SITNAME", "ATTRIBUTE", "Name")}));
    rows.addRow(new Array(new Object[] {"Y", "Proc_Busy"}));
    rows.addRow(new Array(new Object[] {"A", "Memory_Used"}));
    rows.addRow(new Array(new Object[] {"A", "Proc_Busy"}));
    return rows;
  }

  /** A console filter button turned on and off again keeps all rows. */
  @Test
  public void consoleFilterComesOffAgain() throws Exception {
    EventConsoleAdapter console = new EventConsoleAdapter();
    console.addConsoleFilter(filterAttribute("STATUS"), "A");
    assertEquals(2, ((PBasedTable) console.filterModel(filterRows())).getRowCount());
    console.removeConsoleFilter(filterAttribute("STATUS"), "A");
    assertEquals(3, ((PBasedTable) console.filterModel(filterRows())).getRowCount());
  }

  /** Console filters of two attributes are AND-ed. */
  @Test
  public void consoleFiltersOfTwoAttributesAreAnded() throws Exception {
    EventConsoleAdapter console = new EventConsoleAdapter();
    console.addConsoleFilter(filterAttribute("STATUS"), "A");
    console.addConsoleFilter(filterAttribute("SITNAME"), "Proc_Busy");
    assertEquals(1, ((PBasedTable) console.filterModel(filterRows())).getRowCount());
  }

  /** Paused (twice) and resumed, the console shows its title again without the paused mark. */
  @Test
  public void resumedConsoleLosesThePausedMark() throws Exception {
    final EventConsoleAdapter console = new EventConsoleAdapter();
    console.putProperty("-1022", "Situation Events");
    SwingUtilities.invokeAndWait(() -> {
      console.buildToolBar();
      console.consolePause();
      console.consolePause();
      console.consoleResume();
    });
    assertEquals("Situation Events", console.getProperty("-1022"));
  }

  /** The status of an event's extra data (resurfaced, "E") marks each navigator item of the event, not the first alone. */
  @Test
  public void resurfacedEventMarksEachOfItsItems() throws Exception {
    MappedEvent event = new MappedEvent();
    event.id = "Memory_Back";
    event.type = "STATEEVENT";
    event.sourceId = memory;
    event.extraType = "ISITSTSH";
    event.extra = new Array(new Object[] {"E", "Memory_Back"});
    event.data = new Array(new Object[] {
        new Array(new Object[] {"Critical", 90, memory, "MEMORY", memory, StateEvent.STATE_ADDED, 0, 0, 90}),
        new Array(new Object[] {"Critical", 90, "ENTERPRISE", "ENTERPRISE", "Enterprise", StateEvent.STATE_ADDED, 0, 0, 90})});
    new StateEventObserver(keeper, false).dispatchEvents(event.mapDataToTable());
    int marked = 0;   // the two items, then the summary
    for (Object o : events.toArray())
      if (((StateEvent) o).eventInfo == event && ((StateEvent) o).acknowledged == StateEvent.IS_RESURFACED) marked++;
    assertEquals(3, marked);
  }
}
