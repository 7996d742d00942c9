package com.ibm.tivoli.monitoring.install;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.AgentConfigParserException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Commands to read and write an agent's configuration file(s). There may be several different
 * implementations for reading and writing configuration files. If an implementation of
 * AgentConfigFormatter implements control over the naming of the file(s) as well as reading and
 * writing, it is responsible for implementing that control through this interface.
 */
public interface AgentConfigFormatter {

  /**
   * Sets the browse context that will be used for this operation.
   */
  public void setContext(Context context);

  /**
   * Causes the named configuration to be parsed into the provided <code>AgentConfig</code>
   * structure.
   */
  public void readFrom(String absoluteFileName, AgentConfig config) throws FileNotFoundException,
                                                                   IOException,
                                                                   AgentConfigParserException;

  /**
   * Causes the provided <code>AgentConfig</code> structure to be written to the named configuration
   * file using the implemented file naming conventions.
   */
  public void writeTo(String absoluteFileName, AgentConfig config) throws IOException,
                                                                  FileNotFoundException;

  /**
   * Reports whether a configuration stored under the given name exists, using the same file naming
   * this implementation applies in readFrom and writeTo.
   */
  public boolean checkExists(String string);

  /**
   * The browse context for the operations.
   */
  public interface Context
  {
    public String getHostName();

    public String getProdCode();

    public String getConfigDir();
  }

}
