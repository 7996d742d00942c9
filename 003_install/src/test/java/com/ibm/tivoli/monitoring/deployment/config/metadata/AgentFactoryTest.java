package com.ibm.tivoli.monitoring.deployment.config.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

public class AgentFactoryTest {

  @Test
  public void exampleDescriptorParses() throws Exception {
    Agent agent;
    try (InputStream in = new FileInputStream("003_install/examples/ex_dd_060000000.xml")) {
      agent = AgentFactory.getAgent(in);
    }
    assertEquals("2.0", agent.getVersion());
    assertEquals("Example Agent", agent.getProductName().getDefaultText());
    Section[] sections = agent.getSectionsNoFilter();
    assertEquals(2, sections.length);
    assertNull(sections[0].getIdLabel());
    assertEquals("Database name", sections[1].getIdLabel().getDefaultText());
    Property[] props = sections[0].getProperties();
    assertEquals(1, props[1].getType());
    assertEquals("1920", props[1].getDefaultValue());
    assertEquals(2, props[2].getType());
    assertTrue(props[2].isRequired());
    Value[] values = props[3].getRestrictedValues();
    assertEquals("SSL", values[1].getName());
    assertEquals("TCP/IP with SSL", values[1].getLabel().getDefaultText());

    Condition usesSSL = agent.getConditions()[0];
    assertEquals(usesSSL.getID(), props[4].getCondition());
    DataPool.clear();
    DataPool.setValue("EX_PROTOCOL", "TCP");
    assertFalse(DataPool.isConditionMatch(usesSSL, agent.getConditions()));
    DataPool.setValue("EX_PROTOCOL", "ssl");
    assertTrue(DataPool.isConditionMatch(usesSSL, agent.getConditions()));
  }

  @Test
  public void brokenDescriptorListsEachError() {
    String xml = "<agent><productName>P</productName>"
        + "<condition id='c' property='NOPE' value='1'/>"
        + "<section name='S' condition='missing'><property name='A' type='x'/><property name='B' type='3'/></section>"
        + "<section name='S'/></agent>";
    try {
      AgentFactory.getAgent(new StringReader(xml));
      fail("parsed a broken descriptor");
    } catch (DeploymentDescriptorException e) {
      String errors = Arrays.toString(e.getErrors());
      assertEquals(errors, 5, e.getErrors().length);
      assertTrue(errors, errors.contains("type is not a number: x"));
      assertTrue(errors, errors.contains("property B of type 3 has no values"));
      assertTrue(errors, errors.contains("section S is defined twice"));
      assertTrue(errors, errors.contains("section S refers to the unknown condition missing"));
      assertTrue(errors, errors.contains("condition c refers to the unknown property NOPE"));
    }
    try {
      AgentFactory.getAgent(new StringReader("<agent><section></agent>"));
      fail("parsed XML that is not well-formed");
    } catch (DeploymentDescriptorException e) {
      assertTrue(e.getErrors()[0], e.getErrors()[0].startsWith("line 1:"));
    }
  }
}
