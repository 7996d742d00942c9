package candle.fw.pres.dialogs.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.corba.StandInServer;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.User;
import candle.fw.model.UserManager;

import com.objectspace.jgl.Array;

import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.gui.util.IlvSDMUtils;
import ilog.views.sdm.model.IlvDefaultSDMLink;

import java.util.Enumeration;

import javax.swing.event.ChangeEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * A policy drawn from the workflow palette's activities (as the stand-in server's rules give
 * them), validated by its policy model and saved as the policy editor saves it, comes back from
 * the in-process stand-in server with its activities and link; the server's and the activities'
 * refusals.
 */
public class WorkflowPolicyTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  /** The policy table's part in validation: the policy is correlated, the validated workflow is recorded. */
  static class RecordingHandler extends WorkflowEditorPanelHandler {
    UpdatedWorkflowDefinitions recorded;

    public void setCursorBusy(boolean busy) {
    }

    public void setDialogStatusMsg(String msg) {
    }

    public PcyCorrelationMode getCorrelationModeForPolicy(String pcyName, int row) {
      return null;
    }

    public void editingStopped(ChangeEvent e) {
      recorded = ((WorkflowPolicyModel) e.getSource()).getWorkflow();
    }
  }

  @BeforeClass
  public static void setUpClass() throws Exception {
    UserManager.setCurrentUser(new User("sysadmin"));
  }

  @AfterClass
  public static void tearDownClass() {
    UserManager.setCurrentUser(null);
  }

  /** The palette's prototype of the activity type (TabRuleSet's tag "class.type"). */
  private static ActivityNodeBase prototype(String activityType) {
    TabRuleSet tab = new TabRuleSet("Activities", Short.valueOf((short) 1), "white");
    tab.addRule(WorkflowEditorDialog.getRulesForActivity(activityType));
    tab.setView(new IlvSDMView(new IlvSDMEngine()));
    tab.populateTab();
    return (ActivityNodeBase) tab.getView().getModel().getObjects().nextElement();
  }

  private static Object save(String id, PropertySet policy) throws Exception {
    PropertySet args = new PropertySet();
    args.putProperty("16916", policy);
    args.putProperty("-1072", new PBasedArray());
    return WorkflowEditor.makeRequest("POLICY", 1, id, args);
  }

  private static PropertySet named(String name) {
    PropertySet props = new PropertySet();
    props.putProperty(WorkflowEditorPanelHandler.POLICY_PCYNAME, name);
    return props;
  }

  private static boolean listed(String name) throws Exception {
    Array policies = (Array) WorkflowEditor.makeRequest("POLICY", 0, "16900", null);
    for (Enumeration e = policies.elements(); e.hasMoreElements();)
      if (name.equals(((PBased) e.nextElement()).getProperty(WorkflowEditorPanelHandler.POLICY_PCYNAME)))
        return true;
    return false;
  }

  @Test
  public void waitOnSituationLinkedToTakeActionComesBackFromTheServer() throws Exception {
    RecordingHandler handler = new RecordingHandler();
    WorkflowPolicyModel model = new WorkflowPolicyModel(new UpdatedWorkflowDefinitions("DiskPolicy", new VersionHandler("")), handler, true, -1);
    IlvSDMEngine engine = new IlvSDMEngine();
    engine.setModel(model);

    WaitOnSituationActivityNode wait = (WaitOnSituationActivityNode) prototype("*WAIT_ON_SITUATION");
    wait._applySituationName("Memory_Used", null);   // as chosen in WorkflowEditorSituationListDialog
    ActivityNodeBase takeAction = prototype("Take_Action");
    takeAction.setProperty(WorkflowPolicyModel.ACTIVITY_ACTINFO, "Take_Action df -k");   // as set in WorkflowEditorEmitterDialog
    Object waitNode = IlvSDMUtils.copyObject(model, wait);
    Object actionNode = IlvSDMUtils.copyObject(model, takeAction);
    model.addObject(waitNode, null, null);
    model.addObject(actionNode, null, null);
    IlvDefaultSDMLink link = (IlvDefaultSDMLink) model.createLink("link");
    link.setProperty(WorkflowPolicyModel.CONDITION_PROPERTY_NAME, wait.translateConditionFromDef(WorkflowPolicyModel.EC_SUCCESS));
    link.setFrom((ActivityNodeBase) waitNode);
    link.setTo((ActivityNodeBase) actionNode);
    model.addObject(link, null, null);

    assertTrue(model.recordModelChanges(engine));
    PropertySet policy = named("DiskPolicy");
    handler.recorded.ObjToProp(policy, WorkflowEditorPanelHandler.POLICY_PCYNAME);
    save("16910", policy);

    assertTrue(listed("DiskPolicy"));
    WorkflowPolicyModel read = new WorkflowPolicyModel(new UpdatedWorkflowDefinitions("DiskPolicy"), handler, false, -1);
    assertTrue(read.isModelOK());
    WaitOnSituationActivityNode readWait = null;
    EmitterActivityNode readAction = null;
    IlvDefaultSDMLink readLink = null;
    for (Enumeration e = read.getObjects(); e.hasMoreElements();) {
      Object o = e.nextElement();
      if (o instanceof WaitOnSituationActivityNode) readWait = (WaitOnSituationActivityNode) o;
      else if (o instanceof EmitterActivityNode) readAction = (EmitterActivityNode) o;
      else readLink = (IlvDefaultSDMLink) o;
    }
    assertEquals("Memory_Used", readWait.getSituationName());
    assertEquals("Take action: df -k", readAction.getProperty(WorkflowPolicyModel.CSS_PROPERTY_NAME));
    assertEquals(readWait, readLink.getFrom());
    assertEquals(readAction, readLink.getTo());
    assertEquals("Situation is true", readLink.getProperty(WorkflowPolicyModel.CONDITION_PROPERTY_NAME));
  }

  @Test
  public void serverRefusesATakenNameAndForgetsADeletedPolicy() throws Exception {
    save("16910", named("Twice"));
    try {
      save("16910", named("Twice"));
      fail("a second policy of the same name was made");
    } catch (Exception expected) {
    }
    WorkflowEditor.makeRequest("POLICY", 1, "16911", named("Twice"));
    assertFalse(listed("Twice"));
    try {
      WorkflowEditor.makeRequest("POLICY", 1, "16912", named("Twice"));
      fail("a deleted policy was started");
    } catch (Exception expected) {
    }
  }

  @Test(expected = InstantiationException.class)
  public void takeActionWithoutParametersIsNotRead() throws Exception {
    PropertySet definition = new PropertySet();
    definition.putProperty(WorkflowPolicyModel.ACTIVITY_ACTNAME, "Emitter");
    definition.putProperty(WorkflowPolicyModel.ACTIVITY_TYPESTR, "Take_Action");
    definition.putProperty(WorkflowPolicyModel.ACTIVITY_PREDSPECS, WorkflowPolicyModel.FIRST_ALWAYS);
    PropertyElement rule = WorkflowEditorDialog.getRulesForActivity("Take_Action");
    assertNotNull(rule);
    WorkflowPolicyModel.makeNewObjectForClass("Emitter", definition, rule);
  }
}
