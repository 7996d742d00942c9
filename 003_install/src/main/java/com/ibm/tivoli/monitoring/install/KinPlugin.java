/*
 * Launcher plugin that hands KIN agent configuration to a GUI dialog, a console session or a
 * silent response file. init must run first. It fills in the VRML setting and the two-character
 * product code. On Unix-like systems it also sets the metadata and configuration directory. Every
 * config method passes these values on, together with the formatter, the current instance and the
 * product architecture. After a GUI or console run, the instance chosen there is stored back
 * through setInstance, and the GUI run also records whether the user canceled.
 */
package com.ibm.tivoli.monitoring.install;

import com.candle.kin.mcs.plugin.McsPlugin;
import com.candle.kin.mcs.plugin.McsPluginException;
import com.ibm.tivoli.monitoring.install.cmdline.KinCmdLineConfig;
import com.ibm.tivoli.monitoring.install.config.KinConfigDialog;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.awt.Frame;
import java.io.File;

/**
 * Configuration Tool Launcher plugin implementation for KIN
 * 
 */
public class KinPlugin extends McsPlugin {

  private String m_vrml;

  private String m_code;

  private String m_configPath;

  private String m_descPath;

  private boolean configCanceled = false;

  /**
   * Reader and writer for configuration files, handed to every config run; the constructor
   * installs the one made by DefaultAgentConfigFormatter's factory.
   */
  private AgentConfigFormatter m_formatter;

  public KinPlugin()
  {
    super();
    // set a default formatter
    m_formatter = DefaultAgentConfigFormatter.newInstance();
  }

  public void init() throws McsPluginException {
    RAS.entry(RASLevel.DEBUG_MID);

    m_vrml = getIniSetting("VRML", true);
    // Keeps characters 1 and 2 of the component code, so a code "abcd" yields "bc"; a code shorter
    // than three characters throws StringIndexOutOfBoundsException.
    m_code = getCompCode().substring(1, 3);

    // A ':' path separator marks a Unix-like platform; on other platforms m_descPath and
    // m_configPath are left null.
    if (File.pathSeparatorChar == ':') {
      // if run in unix-like platform, set path to CANDLEHOME/config
      File descFile = new File(getCandleHome(), "config");

      if (!descFile.exists()) {
        RAS.exit(RASLevel.DEBUG_MID, "Exiting by throwing McsPluginException");
        throw new McsPluginException("metadata files " + "directory does not exist: " + descFile.getAbsolutePath());
      } else {
        m_descPath = descFile.getAbsolutePath();
        // Descriptor files and configuration files are looked up in the same directory here.
        m_configPath = m_descPath;
      }

    }

    RAS.exit(RASLevel.DEBUG_MID);

  }

  public void guiConfig(final Frame frame) throws McsPluginException {
    RAS.entry(RASLevel.DEBUG_MID);
    // The dialog is driven through static state, so the parent must be set before runGui, and the
    // cancel flag and instance are read only after it returns.
    KinConfigDialog.setParent(frame);
    KinConfigDialog.runGui(m_formatter,
        m_vrml,
        m_code,
        m_configPath,
        m_descPath,
        getInstance(),
        getProdArch());
    configCanceled = KinConfigDialog.isConfigCanceled();
    setInstance(KinConfigDialog.getSelectedInstance());

    RAS.exit(RASLevel.DEBUG_MID);
  }

  /**
   * Same inputs as the GUI run; there is no cancel flag, so isGuiConfigCanceled is not changed
   * here.
   */
  public void ttyConfig() throws McsPluginException {
    RAS.entry(RASLevel.DEBUG_MID);

    KinCmdLineConfig.runConsole(m_formatter,
        m_vrml,
        m_code,
        m_configPath,
        m_descPath,
        getInstance(),
        getProdArch());
    setInstance(KinCmdLineConfig.getSelectedInstance());

    RAS.exit(RASLevel.DEBUG_MID);
  }

  public void silentConfig(String silentFile) throws McsPluginException {
    RAS.entry(RASLevel.DEBUG_MID);

    // Unlike the GUI and console runs, the silent run does not update the instance afterwards.
    KinCmdLineConfig.runSilent(m_formatter,
        m_vrml,
        m_code,
        m_configPath,
        m_descPath,
        silentFile,
        getInstance(),
        getProdArch());

    RAS.exit(RASLevel.DEBUG_MID);
  }

  /**
   * Reflects only the most recent guiConfig call and is false until one has run.
   */
  public boolean isGuiConfigCanceled() {
    return configCanceled;
  }

  /**
   * Takes effect only for config runs started after this call, because each run receives the
   * formatter as an argument.
   */
  protected void setFormatter(AgentConfigFormatter formatter)
  {
    this.m_formatter = formatter;
  }

  public String getCode() {
    return m_code;
  }

  public String getConfigPath() {
    return m_configPath;
  }

  public String getDescPath() {
    return m_descPath;
  }

  public String getVrml() {
    return m_vrml;
  }

}
