package com.ibm.tivoli.monitoring.install;

import static org.junit.Assert.assertTrue;

import com.candle.kin.mcs.plugin.McsPluginException;
import com.ibm.tivoli.monitoring.install.cmdline.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * KinPlugin run the way its host runs it, with the settings the host's stand-in reads from
 * system properties.
 */
public class KinPluginTest {

  private File m_home;

  @Before
  public void setUp() throws Exception {
    m_home = Files.createTempDirectory("candlehome").toFile();
    System.setProperty("candle.home", m_home.getPath());
    System.setProperty("kin.pc", "ex");
    System.setProperty("kin.vrml", "060000000");
  }

  @After
  public void tearDown() {
    System.clearProperty("candle.home");
    System.clearProperty("kin.pc");
    System.clearProperty("kin.vrml");
  }

  @Test
  public void configuresSilentlyIntoCandleHomeConfig() throws Exception {
    File config = new File(m_home, "config");
    config.mkdir();
    Files.copy(Paths.get("003_install/examples/ex_dd_060000000.xml"), new File(config, "ex_dd_060000000.xml").toPath());
    KinPlugin plugin = new KinPlugin();
    plugin.init();
    plugin.silentConfig("003_install/examples/ex_silent.txt");
    File cfg = new File(config, Utils.getHostName().toLowerCase() + "_ex.cfg");
    assertTrue(new String(Files.readAllBytes(cfg.toPath()), "UTF-8").contains("EX_HOST=db.example.com"));
  }

  @Test(expected = McsPluginException.class)
  public void initFailsWithoutConfigDirectory() throws Exception {
    new KinPlugin().init();
  }
}
