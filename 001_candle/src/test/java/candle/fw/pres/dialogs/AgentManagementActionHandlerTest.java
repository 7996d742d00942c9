package candle.fw.pres.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.corba.StandInServer;
import candle.fw.model.PBasedModel;

import java.net.InetAddress;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The agent management action of a managed system against the stand-in TEP
 * server on loopback: the agent inventory and configuration REPORT requests
 * of AgentManagementHelper, read as the action shows them.
 */
public class AgentManagementActionHandlerTest {

  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  /** The text the action shows: this machine's agent with its version, then the configuration of the system. */
  @Test
  public void describesTheAgentAndConfigurationOfThisMachine() throws Exception {
    String host = InetAddress.getLocalHost().getHostName();
    String text = AgentManagementActionHandler.describe(host);
    assertTrue(text, text.contains(" 06.30.00000 Monitoring Agent for "));
    assertTrue(text, text.contains("[CONFIG]"));
    assertTrue(text, text.contains("HOSTNAME=" + host));
  }

  private static PBasedModel node(String behaviour) {
    PBasedModel node = new PBasedModel("n", "SYSTEM");
    node.putProperty("-3000", behaviour);
    return node;
  }

  /** Only one navigator item of a managed system or an agent takes the action. */
  @Test
  public void enabledForOneManagedSystemOnly() {
    AgentManagementActionHandler handler = new AgentManagementActionHandler();
    assertTrue(handler.isEnabled(null, new Object[] {node("SYSTEM")}, null, 1));
    assertTrue(handler.isEnabled(null, new Object[] {node("AGENT")}, null, 1));
    assertFalse(handler.isEnabled(null, new Object[] {node("ENTERPRISE")}, null, 1));
    assertFalse(handler.isEnabled(null, new Object[] {node("SYSTEM"), node("SYSTEM")}, null, 2));
  }
}
