/*
 * Command-line entry point that chooses between the console and GUI configuration tools. It passes
 * the whole argument array, unchanged, to the chosen tool's main.
 */
package com.ibm.tivoli.monitoring.install;

import com.ibm.tivoli.monitoring.install.cmdline.KinCmdLineConfig;
import com.ibm.tivoli.monitoring.install.config.KinConfigDialog;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

public class KinWinLauncher {
  public KinWinLauncher() {
    super();
  }

  /**
   * The main method for launching the KIN configuration tool. If any argument starts with
   * "-S", the command-line configuration is run; otherwise the GUI configuration dialog is
   * opened.
   * 
   * @param args
   *          command line arguments, passed on to the chosen configuration tool
   */
  public static void main(String[] args) {
    RAS.entry(RASLevel.DEBUG_MID, args);
    // An empty argument array leaves silent false, so the GUI opens.
    boolean silent = false;
    for (int i = 0; i < args.length; i++) {
      String str = args[i];
      // Only the prefix counts, so "-S" and "-Sfile" both select the command-line tool; the first
      // match ends the scan.
      if (str.startsWith("-S")) {
        silent = true;
        break;
      }
    }
    if (silent) {
      KinCmdLineConfig.main(args);
    } else {
      // The property is set only on the GUI path and before KinConfigDialog.main runs, so the
      // dialog sees "config" from its start.
      System.setProperty("com.ibm.tivoli.monitoring.install.langpackdir", "config");
      KinConfigDialog.main(args);
    }
    RAS.exit(RASLevel.DEBUG_MID);
  }

  private static String getParam(String[] args, String argName, boolean required) throws Exception {
    Object[] params = new Object[] { args, argName, new Boolean(required) };
    RAS.entry(RASLevel.DEBUG_MID, params);
    for (int i = 0; i < args.length; i++) {
      String str = args[i];
      if (str.startsWith(argName)) {
        String value = str.substring(2);
        RAS.exit(RASLevel.DEBUG_MID, value);
        return value;
      }
    }

    if (required) {
      RAS.exit(RASLevel.DEBUG_MID,
          "Exiting by throwing Exception - missing command line argument: " + argName);
      throw new Exception("missing command line argument: " + argName);
    } else {
      RAS.exit(RASLevel.DEBUG_MID, "Exiting with null return value");
      return null;
    }
  }

  private static String getParam(String[] args, String argName, String defaultValue)
      throws Exception
  {
    Object[] params = new Object[] { args, argName, defaultValue };
    RAS.entry(RASLevel.DEBUG_MID, params);
    String value = getParam(args, argName, false);
    if (value == null) {
      RAS.exit(RASLevel.DEBUG_MID, defaultValue);
      return defaultValue;
    } else {
      RAS.exit(RASLevel.DEBUG_MID, value);
      return value;
    }
  }

}
