package com.ibm.tivoli.monitoring.install;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.AgentConfigParserException;
import com.ibm.tivoli.monitoring.deployment.config.ConfigParser;
import com.ibm.tivoli.monitoring.deployment.config.ConfigWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This is the legacy implementation of AgentConfigFormatter, using the ConfigParser and
 * ConfigWriter utility classes to read and write a single file named after the provided
 * absolute file name with a ".cfg" suffix.
 */
public class DefaultAgentConfigFormatter implements AgentConfigFormatter {

  /**
   * Factory interface for creating instances of the default configuration file reader/writer.
   */
  public static interface Factory
  {
    public AgentConfigFormatter newInstance();
  }

  /**
   * Builds a new formatter on every call. setFactory replaces it for all later newInstance calls,
   * including the one made when a KinPlugin is constructed.
   */
  private static Factory s_factory = new Factory() {
                                     public AgentConfigFormatter newInstance()
                                     {
                                       return new DefaultAgentConfigFormatter();
                                     }
                                   };

  public static AgentConfigFormatter newInstance()
  {
    return s_factory.newInstance();
  }

  public void readFrom(String absoluteFileName, AgentConfig config)
      throws FileNotFoundException,
      IOException,
      AgentConfigParserException
  {
    ConfigParser parser = new ConfigParser();
    // Callers pass the name without the suffix, so "a/b" is read from "a/b.cfg". writeTo and
    // checkExists apply the same rule.
    parser.parseConfigFile(absoluteFileName + ".cfg", config);
  }

  public void writeTo(String absoluteFileName, AgentConfig config) throws IOException,
                                                                  FileNotFoundException {
    ConfigWriter writer = new ConfigWriter();
    writer.writeStream(absoluteFileName + ".cfg", config);
  }

  /**
   * The context is ignored, so file naming depends only on the name passed in.
   */
  public void setContext(Context context) {
  }

  public boolean checkExists(String absoluteFileName) {
    File file = new File(absoluteFileName + ".cfg");
    return file.exists();
  }

  /**
   * Replaces the factory used by {@link #newInstance()}.
   */
  public static void setFactory(Factory f)
  {
    s_factory = f;
  }
}
