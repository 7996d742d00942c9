package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.corba.StandInServer;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ObjectGroup;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.util.AffinityHelper;
import candle.fw.util.ExpressionPredicate;
import candle.fw.pres.dialogs.SituationPropertiesDialog;
import candle.fw.util.SituationFormula;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.net.InetAddress;
import java.util.Enumeration;

import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The situation editor against the stand-in TEP server on loopback: a
 * situation distributed from the Distribution tab is saved, listed under its
 * application (attribute group) and kept with its distribution; its formula
 * comes back in the form the formula table matches its columns by.
 */
public class SituationEditorTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  @BeforeClass
  public static void setUpClass() throws Exception {
    // the application map, as Workplace loads it at the logon
    Affinity.loadApplicationMap(AffinityHelper.createAffinityDataDict(), AffinityHelper.createAffinitySymbolDict(),
                                AffinityHelper.createAffinityMapDict());
  }

  @AfterClass
  public static void tearDownClass() {
    Affinity.loadApplicationMap(null, null, null);
  }

  // the affinity of the installed application of the name, as the editor's application nodes have it
  private static String application(String name) {
    for (Enumeration e = AffinityHelper.getInstalledApplicationMap().elements(); e.hasMoreElements();) {
      Pair application = (Pair) e.nextElement();
      if (name.equals(application.first)) return (String) application.second;
    }
    return null;
  }

  /** Distributed to the managed system the Distribution tab offers, the situation is kept, listed by its application and distributed. */
  @Test
  public void situationIsKeptListedByItsApplicationAndDistributed() throws Exception {
    String memory = application("Memory");
    Array systems = SituationEditAdapter.DistributionPanel.getManagedSystems(memory);
    String host = InetAddress.getLocalHost().getHostName();
    assertEquals(1, systems.size());
    assertEquals(host + ":MEMORY", systems.at(0));

    // saved as PutSituationDefinition sends it: the distribution by name, the formula naming attributes by caption
    PropertySet definition = new PropertySet();
    definition.putProperty("-1020", "Memory_Test");
    definition.putProperty("-1022", "Memory_Test");
    definition.putProperty("-1032", memory);
    definition.putProperty("-17005", new Array(1, systems.at(0)));
    definition.putProperty("-17007a", "*IF *VALUE MEMORY.Free (MB) *GT 1 *AND *VALUE MEMORY.Used (%) *GT 5");
    definition.putProperty("-17002", Boolean.FALSE);
    PBasedRequest save = RequestFactory.makeRequest("SITUATION", 1, "", "Memory_Test");
    save.putConstraint("-1032", memory);
    save.setObject(definition);
    save.execute();
    save.cleanup();

    Array fields = new Array(1, "-1020");
    assertTrue(names(SituationHelper.GetSituationNames(memory, fields)).contains("Memory_Test"));
    assertFalse(names(SituationHelper.GetSituationNames(application("File Systems"), fields)).contains("Memory_Test"));
    assertEquals(systems, names(ObjectGroupManager.getDistributionsForObject("Memory_Test", "SITUATION", null)));
    PBasedModel kept = SituationHelper.GetSituationDefinition("Memory_Test");
    assertEquals("*IF *VALUE MEMORY.FREE_MB *GT 1 *AND *VALUE MEMORY.USED_PCT *GT 5", kept.getProperty("-17007a"));
  }

  /**
   * A managed system list is offered beside the managed systems; a situation
   * distributed to it keeps it as a list, and is listed for the navigator
   * items the list has as member (and above), not for the others.
   */
  @Test
  public void managedSystemListIsOfferedKeptAndListsTheSituationForItsMembers() throws Exception {
    String host = InetAddress.getLocalHost().getHostName();
    ObjectGroup list = new ObjectGroup("HOST_LIST", "MANAGED_SYSTEM", "HOST_LIST");
    list.putProperty("MEMBERS", new Array(1, host));
    assertTrue(ObjectGroupManager.addObjectGroup(ManagedSystemListHelper.specificProperties, list) != null);
    String memory = application("Memory");
    assertTrue(SituationEditAdapter.DistributionPanel.getManagedSystemLists(memory).contains("HOST_LIST"));

    PropertySet definition = new PropertySet();   // as PutSituationDefinition sends it: the distribution by name
    definition.putProperty("-1020", "Memory_On_List");
    definition.putProperty("-1032", memory);
    definition.putProperty("-17005", new Array(1, "HOST_LIST"));
    definition.putProperty("-17007a", "*IF *VALUE MEMORY.USED_PCT *GT 5");
    definition.putProperty("-17002", Boolean.FALSE);
    PBasedRequest save = RequestFactory.makeRequest("SITUATION", 1, "", "Memory_On_List");
    save.setObject(definition);
    save.execute();
    save.cleanup();

    Array distribution = ObjectGroupManager.getDistributionsForObject("Memory_On_List", "SITUATION", null);
    assertTrue(distribution.at(0) instanceof ObjectGroup);
    assertEquals("HOST_LIST", ((ObjectGroup) distribution.at(0)).getId());
    assertTrue(names(itemSituations("ENTERPRISE")).contains("Memory_On_List"));
    assertTrue(names(itemSituations(host)).contains("Memory_On_List"));
    assertFalse(names(itemSituations(host + ":MEMORY")).contains("Memory_On_List"));
  }

  // the situations the editor opened from the menu of the navigator item lists (SituationsActionHandler)
  private static Array itemSituations(String item) {
    return SituationPropertiesDialog.requestSituationNames(new PBasedModel(item, "SYSTEM", item), null, false, true, false, false);
  }

  /**
   * The editor's name check (checkSituationName) refuses a new name that is
   * the name of the situation of that id: so the seeded Memory_Used, whose
   * name is its id; a new name has no situation.
   */
  @Test
  public void seededSituationsNameIsTakenANewOneIsNot() {
    assertEquals("Memory_Used", SituationHelper.GetSituationDefinition("Memory_Used", null).getProperty("-1022"));
    assertNull(SituationHelper.GetSituationDefinition("Memory_Fresh", null));
  }

  /** The installed applications have the static affinities of their bits: the editor's tree leaves out dynamic classes. */
  @Test
  public void installedApplicationsAreNoDynamicClasses() {
    assertEquals(4, AffinityHelper.getInstalledApplicationMap().size());
    for (Enumeration e = AffinityHelper.getInstalledApplicationMap().elements(); e.hasMoreElements();) {
      assertFalse(Affinity.isDynamicClass((String) ((Pair) e.nextElement()).second));
    }
  }

  /**
   * The conditions of a kept formula name their attributes by caption once
   * compiled; each still has its attribute's id, the column of the formula
   * table it goes in.
   */
  @Test
  public void compiledConditionsKeepTheAttributeIds() {
    SituationFormula formula = new SituationFormula("Memory_Ids", "*IF *VALUE MEMORY.FREE_MB *GT 1 *AND *VALUE MEMORY.USED_PCT *GT 5");
    assertTrue(formula.checkFormula());
    assertTrue(formula.compileFormula());
    assertTrue(formula.formula(), formula.formula().contains("MEMORY.Free (MB)"));
    Array ids = new Array();
    for (Enumeration rows = formula.formLogicArray().elements(); rows.hasMoreElements();) {
      for (Enumeration nodes = ((Array) rows.nextElement()).elements(); nodes.hasMoreElements();) {
        ids.add(((ExpressionPredicate) ((ExpressionGraphNode) nodes.nextElement()).target()).id());
      }
    }
    assertTrue(ids.toString(), ids.contains("MEMORY.FREE_MB") && ids.contains("MEMORY.USED_PCT"));
  }

  /** The formula table shows a second situation with only that situation's columns. */
  @Test
  public void formulaTableOfASecondSituationHasOnlyItsColumns() {
    PredicateTableAdapter table = new PredicateTableAdapter();
    table.setModel(situation("*IF *VALUE MEMORY.FREE_MB *GT 1 *AND *VALUE MEMORY.USED_PCT *GT 5"));
    table.setModel(situation("*IF *VALUE MEMORY.USED_PCT *GT 6"));
    assertEquals(1, ((PBasedTable) table.getModel()).getColumnCount());
    assertEquals(1, ((JTable) table.getComponent()).getColumnCount());
  }

  // a situation as the editor edits it: its formula compiled, shown in the formula table
  private static PBasedModel situation(String text) {
    SituationFormula formula = new SituationFormula("Memory_Table", text);
    formula.checkFormula();
    formula.compileFormula();
    PBasedModel situation = new PBasedModel("Memory_Table", "SITUATION", "Memory_Table");
    situation.putProperty("-17007a", formula.formula());
    situation.putProperty("-17007b", formula);
    situation.putProperty("-17007c", Boolean.TRUE);
    situation.putProperty("-1032", application("Memory"));
    return situation;
  }

  private static Array names(Array models) {
    Array names = new Array();
    for (int i = 0; models != null && i < models.size(); i++) names.add(((PBased) models.at(i)).getProperty("-1020"));
    return names;
  }
}
