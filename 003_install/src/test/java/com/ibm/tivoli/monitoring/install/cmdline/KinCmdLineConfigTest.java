package com.ibm.tivoli.monitoring.install.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.kjr.util.CRYPTO;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.ConfigParser;
import com.ibm.tivoli.monitoring.deployment.config.ConfigSection;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.install.DefaultAgentConfigFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

/**
 * The command-line configuration of the example agent (003_install/examples): silent and
 * console mode, and the console's refusals.
 */
public class KinCmdLineConfigTest {

  private static final String EXAMPLES = "003_install/examples";

  private final String m_dir;

  public KinCmdLineConfigTest() throws Exception {
    m_dir = Files.createTempDirectory("kincfg").toString();
  }

  /** Reads the written .cfg file into section (name or name.id) -> entries. */
  private Map<String, Map> readCfg() throws Exception {
    AgentConfig config = new AgentConfig();
    new ConfigParser().parseConfigFile(new File(m_dir, Utils.getHostName().toLowerCase() + "_ex.cfg").getPath(), config);
    Map<String, Map> sections = new HashMap<String, Map>();
    InstanceConfig inst = (InstanceConfig) config.getInstances().get(0);
    for (Iterator it = inst.getSections().iterator(); it.hasNext();) {
      ConfigSection s = (ConfigSection) it.next();
      sections.put(s.getId() == null ? s.getName() : s.getName() + "." + s.getId(), s.getEntries());
    }
    return sections;
  }

  /** Runs console mode with the given lines as the user's input; returns what it printed. */
  private String console(String... lines) {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes()));
    System.setOut(new PrintStream(printed, true));
    try {
      assertTrue(printed.toString(), KinCmdLineConfig.runConsole(DefaultAgentConfigFormatter.newInstance(),
          "060000000", "ex", m_dir, EXAMPLES, "", null));
    } finally {
      System.setIn(in);
      System.setOut(out);
    }
    return printed.toString();
  }

  private static String password(Map entries) throws Exception {
    return new String(CRYPTO.decrypt((String) entries.get("EX_PASSWORD")), "UTF-8");
  }

  @Test
  public void silentModeWritesTheResponseFileValues() throws Exception {
    assertTrue(KinCmdLineConfig.runSilent(DefaultAgentConfigFormatter.newInstance(), "060000000", "ex", m_dir,
        EXAMPLES, EXAMPLES + "/ex_silent.txt", "", null));
    Map<String, Map> cfg = readCfg();
    Map server = cfg.get("EX_SERVER");
    assertEquals("db.example.com", server.get("EX_HOST"));
    assertEquals("SSL", server.get("EX_PROTOCOL"));
    assertEquals("/opt/ex/keys.jks", server.get("EX_KEYSTORE"));
    assertEquals("secret", password(server));
    assertEquals("45", cfg.get("EX_DATABASE.SALES").get("EX_DB_TIMEOUT"));
    assertEquals("hr_mon", cfg.get("EX_DATABASE.HR").get("EX_DB_USER"));
    assertEquals("30", cfg.get("EX_DATABASE.HR").get("EX_DB_TIMEOUT"));
    assertEquals(3, cfg.size());
  }

  @Test
  public void consoleRefusesBadEntriesAndOffersStoredValuesNextTime() throws Exception {
    String printed = console("", // edit the agent
        "", "abc", "", "1921", // host by default; a letter for the port is refused, retyped
        "pw1", "pw1", "", // password and its confirmation, protocol TCP by default
        "1", "", "SALES", "", "", "sales_mon", "", // add a database: blank id and user refused
        "1", "SALES", "HR", "hr_mon", "60", // add another: the duplicate id is refused
        "5");
    assertTrue(printed, printed.contains("Invalid number format: abc"));
    assertTrue(printed, printed.contains("Value must be specfied for required property EX_DB_USER"));
    String refusedId = "Enter a Database name that is not blank and not already used.";
    assertEquals(printed, 2, printed.split(refusedId, -1).length - 1);
    assertTrue("the condition leaves out the key store", !printed.contains("Key store file"));
    Map<String, Map> cfg = readCfg();
    assertEquals("1921", cfg.get("EX_SERVER").get("EX_PORT"));
    assertEquals("TCP", cfg.get("EX_SERVER").get("EX_PROTOCOL"));
    assertEquals("pw1", password(cfg.get("EX_SERVER")));
    assertEquals("sales_mon", cfg.get("EX_DATABASE.SALES").get("EX_DB_USER"));
    assertEquals("60", cfg.get("EX_DATABASE.HR").get("EX_DB_TIMEOUT"));

    printed = console("", "", "", "", "", "", "5"); // accept every stored value
    assertTrue(printed, printed.contains("Port number (default is: 1921)"));
    assertTrue(printed, printed.contains("Password (default is: ***)"));
    Map<String, Map> again = readCfg();
    assertEquals("1921", again.get("EX_SERVER").get("EX_PORT"));
    assertEquals("pw1", password(again.get("EX_SERVER")));
    assertEquals(cfg.get("EX_DATABASE.HR"), again.get("EX_DATABASE.HR"));
    assertEquals(cfg.get("EX_DATABASE.SALES"), again.get("EX_DATABASE.SALES"));
  }

  @Test
  public void customXaTakesTheConfigurationWhenPresent() throws Exception {
    File xa = new File(m_dir, "ex_xa");
    Files.write(xa.toPath(), ("#!/bin/sh\n"
        + "case \"$1\" in put) { echo '# via xa'; cat; } > \"$2.cfg\";; get) sed s/db.example.com/from.xa/ \"$2.cfg\";; esac\n").getBytes());
    xa.setExecutable(true);
    assertTrue(KinCmdLineConfig.runSilent(DefaultAgentConfigFormatter.newInstance(), "060000000", "ex", m_dir,
        EXAMPLES, EXAMPLES + "/ex_silent.txt", "", null));
    File cfg = new File(m_dir, Utils.getHostName().toLowerCase() + "_ex.cfg");
    assertTrue(new String(Files.readAllBytes(cfg.toPath())).startsWith("# via xa"));
    assertEquals("db.example.com", readCfg().get("EX_SERVER").get("EX_HOST"));
    String printed = console("", "", "", "", "", "", "", "5");
    assertTrue(printed, printed.contains("Host name (default is: from.xa)"));
  }

  @Test
  public void passwordThatCannotBeEncryptedIsNotWrittenInClear() throws Exception {
    String keyfiles = System.getProperty("kjr.keyfiles");
    System.setProperty("kjr.keyfiles", Files.createTempFile("notafolder", "").toString());   // no key file can be made there
    try {
      KinCmdLineConfig.runSilent(DefaultAgentConfigFormatter.newInstance(), "060000000", "ex", m_dir,
          EXAMPLES, EXAMPLES + "/ex_silent.txt", "", null);
    } finally {
      if (keyfiles == null) System.clearProperty("kjr.keyfiles"); else System.setProperty("kjr.keyfiles", keyfiles);
    }
    assertFalse(readCfg().get("EX_SERVER").containsValue("secret"));
  }
}
