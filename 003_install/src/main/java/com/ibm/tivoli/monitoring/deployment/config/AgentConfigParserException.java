package com.ibm.tivoli.monitoring.deployment.config;

/**
 * An agent configuration text that does not have the form ConfigParser reads.
 */
public class AgentConfigParserException extends Exception
{
    public AgentConfigParserException(String message)
    {
        super(message);
    }
}
