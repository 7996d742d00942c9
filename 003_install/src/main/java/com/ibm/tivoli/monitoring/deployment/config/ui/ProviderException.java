package com.ibm.tivoli.monitoring.deployment.config.ui;

/**
 * The provider of an AgentConfigPanel could not give the agent's deployment descriptor or
 * stored configuration.
 */
public class ProviderException extends Exception
{
    public ProviderException(String message)
    {
        super(message);
    }

    public ProviderException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
