/*
 * Stands in for com.candle.kin.mcs.plugin.McsPluginException of Manage Tivoli Enterprise Monitoring
 * Services (the host program that loads configuration plug-ins; outside code that no package
 * registry serves): a plug-in cannot do what the host asked of it.
 */
package com.candle.kin.mcs.plugin;

public class McsPluginException extends Exception
{
    public McsPluginException(String message)
    {
        super(message);
    }
}
