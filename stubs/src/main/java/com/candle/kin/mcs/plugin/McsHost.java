/*
 * Stands in for the launcher of Manage Tivoli Enterprise Monitoring Services (the host program
 * that loads configuration plug-ins; outside code that no package registry serves), doing the
 * host's part for the KIN plug-in and no more: it creates KinPlugin, initializes it, has it
 * configure the component the way the argument says, and reports the instance selected.
 * The settings come from the system properties that McsPlugin reads.
 *
 * Usage: McsHost tty | silent <response file> | gui
 */
package com.candle.kin.mcs.plugin;

import com.ibm.tivoli.monitoring.install.KinPlugin;

import java.awt.Frame;

public class McsHost
{
    public static void main(String[] args)
    {
        String way = args.length > 0 ? args[0] : "";
        KinPlugin plugin = new KinPlugin();
        try
        {
            configure(plugin, way, args);
        }
        catch (McsPluginException e)
        {
            System.out.println("The plug-in failed: " + e.getMessage());
            System.exit(1);
        }
        String instance = plugin.getInstance();
        System.out.println("Selected instance: " + (instance == null || instance.length() == 0 ? "(default)" : instance));
        System.exit(0);
    }

    private static void configure(KinPlugin plugin, String way, String[] args) throws McsPluginException
    {
        plugin.init();
        if (way.equals("tty"))
            plugin.ttyConfig();
        else if (way.equals("silent") && args.length > 1)
            plugin.silentConfig(args[1]);
        else if (way.equals("gui"))
        {
            Frame frame = new Frame("Manage Tivoli Enterprise Monitoring Services");
            plugin.guiConfig(frame);
            frame.dispose();
            if (plugin.isGuiConfigCanceled())
                System.out.println("Configuration canceled.");
        }
        else
        {
            System.out.println("Usage: McsHost tty | silent <response file> | gui");
            System.exit(2);
        }
    }
}
