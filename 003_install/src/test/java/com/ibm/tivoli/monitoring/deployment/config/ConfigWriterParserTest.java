package com.ibm.tivoli.monitoring.deployment.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tivoli.monitoring.install.AgentConfigFormatter;
import com.ibm.tivoli.monitoring.install.DefaultAgentConfigFormatter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigWriterParserTest {

  private static String text(AgentConfig config) {
    StringBuffer buf = new StringBuffer();
    new ConfigWriter().writeStream(buf, config);
    return buf.toString();
  }

  @Test
  public void cfgFileReadsBackUnchanged() throws Exception {
    AgentConfig config = new AgentConfig();
    InstanceConfig primary = config.createInstance(null);
    ConfigSection plain = new ConfigSection("EX_SERVER");
    plain.writeEntry("EX_HOST", " db.example.com ");
    plain.writeEntry("EX_PATH", "C:\\dir\\new\nline=x");
    plain.writeEntry("EX_EMPTY", "");
    primary.getSections().add(plain);
    ConfigSection copy = new ConfigSection("EX_DATABASE");
    copy.setId("SALES DB]");
    copy.writeEntry("EX_DB_USER", "[SECTION x]");
    primary.getSections().add(copy);
    config.createInstance("inst2").getSections().add(new ConfigSection("EX_SERVER"));

    File dir = Files.createTempDirectory("kincfg").toFile();
    String base = new File(dir, "host_ex").getPath();
    AgentConfigFormatter formatter = DefaultAgentConfigFormatter.newInstance();
    formatter.writeTo(base, config);
    assertTrue(formatter.checkExists(base));
    AgentConfig read = new AgentConfig();
    formatter.readFrom(base, read);

    assertEquals(text(config), text(read));
    assertEquals(2, read.getInstances().size());
    InstanceConfig first = (InstanceConfig) read.getInstances().get(0);
    assertEquals("", first.getName());
    assertEquals("C:\\dir\\new\nline=x", first.getSection("EX_SERVER").getEntries().get("EX_PATH"));
    assertNull(first.getSection("EX_SERVER").getId());
    ConfigSection readCopy = first.getSection("EX_DATABASE");
    assertEquals("SALES DB]", readCopy.getId());
    assertEquals("[SECTION x]", readCopy.getEntries().get("EX_DB_USER"));
    assertEquals("inst2", ((InstanceConfig) read.getInstances().get(1)).getName());
  }

  @Test
  public void malformedTextIsRefusedWithItsLine() {
    String[] bad = { "[SECTION S]\nK=v\n", "[INSTANCE]\nK=v\n", "[INSTANCE]\n[SECTION S]\nno equals sign\n" };
    for (int i = 0; i < bad.length; i++) {
      try {
        new ConfigParser().parseConfigString(bad[i], new AgentConfig());
        fail("parsed " + bad[i]);
      } catch (AgentConfigParserException expected) {
        assertTrue(expected.getMessage(), expected.getMessage().startsWith("line "));
      }
    }
  }
}
