/*
 * Stands in for com.candle.kin.mcs.plugin.McsPlugin of Manage Tivoli Enterprise Monitoring Services
 * (the host program that loads configuration plug-ins; outside code that no package registry
 * serves): the base class of a plug-in that configures one component of the installation.
 * The host hands the plug-in its installation directory, the component's code, settings, instance
 * and architecture; this stand-in takes them from system properties:
 *   candle.home    the installation directory (CANDLEHOME)
 *   kin.pc         the product code of the component, e.g. "ex": the component code is k<pc>
 *   kin.<setting>  the component's setting of that name in lower case, e.g. kin.vrml for VRML
 *   kin.instance   the instance to configure, none by default
 *   kin.arch       the architecture the component runs on, e.g. "li6263" or "winnt"; none by default
 */
package com.candle.kin.mcs.plugin;

import java.awt.Frame;
import java.util.Locale;

public abstract class McsPlugin
{
    private String m_instance = System.getProperty("kin.instance");

    /**
     * The component's setting of the given name; null if it has none and it is not required.
     */
    public String getIniSetting(String name, boolean required) throws McsPluginException
    {
        String property = "kin." + name.toLowerCase(Locale.ENGLISH);
        String value = System.getProperty(property);
        if (value == null && required)
            throw new McsPluginException("required setting " + name + " is missing (system property " + property + ")");
        return value;
    }

    /**
     * The component code: "k" followed by the product code.
     */
    public String getCompCode()
    {
        return "k" + System.getProperty("kin.pc", "");
    }

    public String getCandleHome()
    {
        return System.getProperty("candle.home");
    }

    public String getInstance()
    {
        return m_instance;
    }

    public void setInstance(String instance)
    {
        m_instance = instance;
    }

    public String getProdArch()
    {
        return System.getProperty("kin.arch");
    }

    /** Prepares the plug-in before the host asks for a configuration. */
    public abstract void init() throws McsPluginException;

    /** Configures the component in windows owned by the host's frame. */
    public abstract void guiConfig(Frame frame) throws McsPluginException;

    /** Configures the component at the console. */
    public abstract void ttyConfig() throws McsPluginException;

    /** Configures the component with the values of a response file. */
    public abstract void silentConfig(String silentFile) throws McsPluginException;

    public abstract boolean isGuiConfigCanceled();
}
