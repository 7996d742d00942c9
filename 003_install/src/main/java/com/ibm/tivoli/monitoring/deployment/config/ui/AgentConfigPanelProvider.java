package com.ibm.tivoli.monitoring.deployment.config.ui;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.NLSText;

/**
 * What an AgentConfigPanel needs from the program that shows it: the agent's deployment
 * descriptor and stored configuration, the translated texts of the descriptor, a check of the
 * entered values beyond the descriptor's own rules, and a debug log.
 */
public interface AgentConfigPanelProvider
{
    public Agent getAgentSchema() throws ProviderException;

    /**
     * The stored configuration of the agent, empty when there is none.
     */
    public AgentConfig getAgentConfig() throws ProviderException;

    public String getSchemaText(NLSText nlsElement);

    /**
     * The architecture the agent runs on ("winnt" or a UNIX one), which picks the properties
     * shown by their supported platforms; null for all.
     */
    public String getArchitectureType();

    /**
     * @param valType the property's type, as a number
     * @return why the value is refused, or null when it is accepted
     */
    public String validateProperty(String propName, String propValue, String valType);

    public boolean isDebugLoggingEnabled();

    public void logDebug(String dbgString);

    public void logWarning(String warnString);
}
