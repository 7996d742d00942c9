package com.ibm.tivoli.monitoring.deployment.config.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.kjr.util.CRYPTO;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.ConfigParser;
import com.ibm.tivoli.monitoring.deployment.config.ConfigSection;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.AgentFactory;
import com.ibm.tivoli.monitoring.deployment.config.metadata.NLSText;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.TreeAgentConfigPanel;

import java.awt.Component;
import java.awt.Container;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The configuration panels on the example descriptor: validating the entered values and saving
 * them as an agent configuration, in new mode from the defaults and in modify mode from the
 * stored configuration. The panels are built without being shown, so no display is needed.
 */
public class AgentConfigPanelTest {

  /** Provides the example descriptor and the given stored configuration; refuses the host "bad". */
  private static class Provider implements AgentConfigPanelProvider {
    private final String m_stored;

    Provider(String stored) {
      m_stored = stored;
    }

    public Agent getAgentSchema() throws ProviderException {
      try {
        return AgentFactory.getAgent(new FileReader("003_install/examples/ex_dd_060000000.xml"));
      } catch (Exception e) {
        throw new ProviderException(e);
      }
    }

    public AgentConfig getAgentConfig() throws ProviderException {
      AgentConfig config = new AgentConfig();
      try {
        new ConfigParser().parseConfigString(m_stored, config);
      } catch (Exception e) {
        throw new ProviderException(e);
      }
      return config;
    }

    public String getSchemaText(NLSText text) {
      return text.getDefaultText();
    }

    public String getArchitectureType() {
      return null;
    }

    public String validateProperty(String name, String value, String type) {
      return name.equals("EX_HOST") && value.equals("bad") ? "host refused" : null;
    }

    public boolean isDebugLoggingEnabled() {
      return false;
    }

    public void logDebug(String s) {
    }

    public void logWarning(String s) {
    }
  }

  private static Component find(Container c, String name) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      Component child = c.getComponent(i);
      if (name.equals(child.getName()))
        return child;
      if (child instanceof Container) {
        Component found = find((Container) child, name);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  private static void type(Container panel, String name, String text) {
    ((JTextComponent) find(panel, name)).setText(text);
  }

  /** Asserts that validateInput refuses the input with the given message, on the named control. */
  private static void refused(AgentConfigPanel panel, String message, String source) {
    try {
      panel.validateInput();
      fail("accepted, expected: " + message);
    } catch (AgentConfigPanel.ValidationException e) {
      assertEquals(message, e.getMessage());
      assertSame(find(panel, source), e.getSource());
    }
  }

  private static Map<String, Map> sections(AgentConfig config) {
    Map<String, Map> sections = new HashMap<String, Map>();
    InstanceConfig inst = (InstanceConfig) config.getInstances().get(0);
    for (Iterator it = inst.getSections().iterator(); it.hasNext();) {
      ConfigSection s = (ConfigSection) it.next();
      sections.put(s.getId() == null ? s.getName() : s.getName() + "." + s.getId(), s.getEntries());
    }
    return sections;
  }

  @Test
  public void newModeRefusesBadValuesThenSavesPagesByTheirConditions() throws Exception {
    TreeAgentConfigPanel panel = new TreeAgentConfigPanel(new Provider(""), new HashMap(), AgentConfigPanel.NEW_MODE);
    assertEquals(2, panel.getSectionCount());
    refused(panel, "A value is required. Password", "EX_PASSWORD");
    type(panel, "EX_PASSWORD", "pw");
    type(panel, "EX_PORT", "x1");
    refused(panel, "Port number: x1 is not a number.", "EX_PORT");
    type(panel, "EX_PORT", "1921");
    type(panel, "EX_HOST", "bad");
    refused(panel, "host refused", "EX_HOST");
    type(panel, "EX_HOST", "db1");
    ((JComboBox) find(panel, "EX_PROTOCOL")).setSelectedIndex(1); // SSL: the key store is asked for
    assertTrue(find(panel, "EX_KEYSTORE").isVisible());
    refused(panel, "A value is required. Key store file", "EX_KEYSTORE");
    type(panel, "EX_KEYSTORE", "/k.jks");

    panel.gotoNextSection();
    assertEquals(1, panel.getCurrentIndex());
    AgentConfigPanel.SectionEditor databases = panel.m_sections.get(1);
    assertNull(databases.addCopy("SALES", null));
    assertEquals("Enter a Database name that is not blank and not already used.", databases.addCopy(" SALES ", null));
    panel.gotoFirstSection();
    refused(panel, "A value is required. User", "EX_DB_USER.SALES");
    assertEquals("the refused value's page is shown", 1, panel.getCurrentIndex());
    type(panel, "EX_DB_USER.SALES", "mon");
    panel.validateInput();

    Map<String, Map> saved = sections(panel.saveConfig());
    assertEquals("db1", saved.get("EX_SERVER").get("EX_HOST"));
    assertEquals("SSL", saved.get("EX_SERVER").get("EX_PROTOCOL"));
    assertEquals("/k.jks", saved.get("EX_SERVER").get("EX_KEYSTORE"));
    assertEquals("pw", new String(CRYPTO.decrypt((String) saved.get("EX_SERVER").get("EX_PASSWORD")), "UTF-8"));
    assertEquals("30", saved.get("EX_DATABASE.SALES").get("EX_DB_TIMEOUT"));
    assertEquals(2, saved.size());
  }

  @Test
  public void modifyModeStartsFromTheStoredConfiguration() throws Exception {
    String stored = "[INSTANCE]\n[SECTION EX_SERVER]\nEX_HOST=h\nEX_PORT=7\nEX_PASSWORD="
        + CRYPTO.encrypt("old".getBytes("UTF-8"), "AES256", "default") + "\nEX_PROTOCOL=TCP\n"
        + "[SECTION EX_DATABASE A]\nEX_DB_USER=ua\n[SECTION EX_DATABASE B]\nEX_DB_USER=ub\n";
    AgentConfigPanel panel = new AgentConfigPanel(new Provider(stored), AgentConfigPanel.MODIFY_MODE);
    assertEquals("old", ((JTextComponent) find(panel, "EX_PASSWORD")).getText());
    assertFalse("TCP leaves out the key store", find(panel, "EX_KEYSTORE").isVisible());
    panel.m_sections.get(1).removeCopy("A");
    type(panel, "EX_DB_USER.B", "ub2");
    panel.validateInput();

    Map<String, Map> saved = sections(panel.saveConfig());
    assertEquals("7", saved.get("EX_SERVER").get("EX_PORT"));
    assertEquals("ub2", saved.get("EX_DATABASE.B").get("EX_DB_USER"));
    assertFalse(saved.containsKey("EX_DATABASE.A"));
  }

  @Test
  public void modifyModeShowsTheCopyOfTheSelectedId() throws Exception {
    String stored = "[INSTANCE]\n[SECTION EX_DATABASE HR]\nEX_DB_USER=hr_mon\n[SECTION EX_DATABASE SALES]\nEX_DB_USER=sales_mon\n";
    AgentConfigPanel panel = new AgentConfigPanel(new Provider(stored), AgentConfigPanel.MODIFY_MODE);
    JComboBox ids = (JComboBox) find(panel, "EX_DATABASE.IDS");
    assertEquals("SALES", ids.getSelectedItem());
    assertTrue(find(panel, "EX_DB_USER.SALES").getParent().isVisible());
    assertFalse(find(panel, "EX_DB_USER.HR").getParent().isVisible());
    ids.setSelectedItem("HR");
    assertTrue(find(panel, "EX_DB_USER.HR").getParent().isVisible());
    assertFalse(find(panel, "EX_DB_USER.SALES").getParent().isVisible());
  }
}
