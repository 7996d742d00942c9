package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.icu.text.MessageFormat;
import com.ibm.tivoli.monitoring.deployment.config.XaInvoker;
import com.ibm.tivoli.monitoring.deployment.config.metadata.DeploymentDescriptorException;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;
import com.ibm.tivoli.monitoring.install.AgentConfigFormatter;
import com.ibm.tivoli.monitoring.install.DefaultAgentConfigFormatter;
import com.ibm.tivoli.monitoring.install.nls.in.Messages;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

/**
 * Configures an agent from the command line: in console mode the user is asked for each
 * property of the agent's deployment descriptor, in silent mode the values come from a
 * response file. Either way the configuration is written to the agent's configuration file
 * <config dir>/<host>_<pc>[_<instance>].cfg, whose stored values are offered again next time.
 * <p>
 * Arguments: -P<product code> -C<config dir> [-D<descriptor dir>, the config dir by default]
 * [-V<vrml>, 060000000 by default] [-I<instance>] and -S for console mode or -S<response file>
 * for silent mode.
 */
public class KinCmdLineConfig
{
    private static final String DEFAULT_VRML = "060000000";

    private static final String DD_FILE = "{0}_dd_{1}.xml";

    private static final String PROP_FILE = "{0}_dd.properties";

    private static final String CONFIG_FILE = "{0}_{1}{2}";

    private static final String UNKNOWN = "UNKNOWN";

    private static final MsgClass s_msg = new MsgClass(KinCmdLineConfig.class, CmdLineMsgBundle.INSTANCE);

    private static String s_selectedInstance;

    public static void main(String[] args)
    {
        RAS.entry(RASLevel.DEBUG_MID, args);
        boolean ok = false;
        try
        {
            String prodCode = getParam(args, "-P", null);
            String configPath = getParam(args, "-C", null);
            String descPath = getParam(args, "-D", configPath);
            String vrml = getParam(args, "-V", DEFAULT_VRML);
            String instName = getParam(args, "-I", "");
            String silentFile = getParam(args, "-S", "");
            AgentConfigFormatter formatter = DefaultAgentConfigFormatter.newInstance();
            if (silentFile.length() == 0)
                ok = runConsole(formatter, vrml, prodCode, configPath, descPath, instName, null);
            else
                ok = runSilent(formatter, vrml, prodCode, configPath, descPath, silentFile, instName, null);
        }
        catch (CmdLineException e)
        {
            RAS.exception(e);
            System.out.println(s_msg.get("badArgs", e.getMessage()));
            System.out.println(s_msg.get("usage"));
        }
        RAS.exit(RASLevel.DEBUG_MID, ok);
        if (!ok)
            System.exit(1);
    }

    /**
     * Asks the user at the console for the agent's configuration and writes it.
     * 
     * @return whether the configuration was written
     */
    public static boolean runConsole(AgentConfigFormatter formatter, String vrml, String prodCode, String configPath,
        String descPath, String instName, String arch)
    {
        return run(new ConsoleDriver(), formatter, vrml, prodCode, configPath, descPath, instName, arch);
    }

    /**
     * Writes the agent's configuration with the values of the given response file: property=value
     * lines, property.id=value for the copy of id of a repeatable section.
     * 
     * @return whether the configuration was written
     */
    public static boolean runSilent(AgentConfigFormatter formatter, String vrml, String prodCode, String configPath,
        String descPath, String silentFile, String instName, String arch)
    {
        try
        {
            return run(new SilentDriver(silentFile), formatter, vrml, prodCode, configPath, descPath, instName, arch);
        }
        catch (Exception e)
        {
            return failed(e);
        }
    }

    /**
     * The instance chosen in the last run, null or "" for the default instance.
     */
    public static String getSelectedInstance()
    {
        return s_selectedInstance;
    }

    private static boolean run(AbsDriver driver, AgentConfigFormatter formatter, String vrml, String prodCode,
        final String configPath, String descPath, String instName, String arch)
    {
        RAS.entry(RASLevel.DEBUG_MID, new Object[] { driver, vrml, prodCode, configPath, descPath, instName, arch });
        String code = prodCode.length() > 2 ? prodCode.substring(prodCode.length() - 2) : prodCode;
        final String pc = code.toLowerCase(Locale.ENGLISH);
        s_selectedInstance = instName;
        String descFile = descPath + File.separator + MessageFormat.format(DD_FILE, new Object[] { pc, vrml });
        try
        {
            final String host = Utils.getHostName();
            String slot = instName == null || instName.length() == 0 ? "" : "_" + instName;
            String cfgL = configFile(configPath, host.toLowerCase(), pc, slot);
            String cfgU = configFile(configPath, host.toUpperCase(), pc, slot);
            String cfg = configFile(configPath, host, pc, slot);
            String cfgFiles = cfgL + ";" + (cfgU.equals(cfgL) ? UNKNOWN : cfgU) + ";"
                + (cfg.equals(cfgL) || cfg.equals(cfgU) ? UNKNOWN : cfg);
            formatter.setContext(new AgentConfigFormatter.Context() {
                public String getHostName()
                {
                    return host;
                }

                public String getProdCode()
                {
                    return pc;
                }

                public String getConfigDir()
                {
                    return configPath;
                }
            });
            File nls = new File(descPath, MessageFormat.format(PROP_FILE, new Object[] { pc }));
            if (nls.isFile())
                Utils.initNlsBundle(nls.getPath());
            DataPool.clear();
            AgentNode agent = new AgentNode(formatter, descFile, cfgFiles, arch, pc, instName);
            poolStoredValues(agent);
            agent.run(driver);
            XaInvoker xa = new XaInvoker();
            boolean viaXa = xa.isCustomXaExist(cfgL, pc, arch) && xa.isXAforLocal(pc);
            if (!viaXa && !formatter.checkExists(cfgL))
                throw new CmdLineException(s_msg.get("notWritten", cfgL));
            System.out.println(s_msg.get("written", cfgL));
            RAS.exit(RASLevel.DEBUG_MID, true);
            return true;
        }
        catch (DeploymentDescriptorException e)
        {
            StringBuffer errors = new StringBuffer();
            for (int i = 0; e.getErrors() != null && i < e.getErrors().length; i++)
                errors.append(e.getErrors()[i]).append('\n');
            return failed(new CmdLineException(MessageFormat.format(Messages.getString("KCIIN2591E"),
                new Object[] { descFile, errors }), e));
        }
        catch (Exception e)
        {
            return failed(e);
        }
    }

    private static String configFile(String configPath, String host, String pc, String slot)
    {
        return configPath + File.separator + MessageFormat.format(CONFIG_FILE, new Object[] { host, pc, slot });
    }

    /**
     * Puts the stored (or default) values of the plain sections' properties in the data pool,
     * so that the descriptor's conditions see them.
     */
    private static void poolStoredValues(AgentNode agent)
    {
        for (Iterator i = agent.getInstList().iterator(); i.hasNext();)
            for (Iterator s = ((InstanceNode) i.next()).getSectList().iterator(); s.hasNext();)
            {
                Object section = s.next();
                if (section instanceof SectionNode)
                    for (Iterator p = ((SectionNode) section).getPropList().iterator(); p.hasNext();)
                    {
                        PropertyNode prop = (PropertyNode) p.next();
                        DataPool.setValue(prop.getKey(), prop.getValue());
                    }
            }
    }

    private static boolean failed(Exception e)
    {
        RAS.exception(e);
        System.out.println(s_msg.get("failed", e.getMessage() != null ? e.getMessage() : e.toString()));
        RAS.exit(RASLevel.DEBUG_MID, false);
        return false;
    }

    /**
     * The value of the argument that starts with the given name; dflt when there is none, which
     * is an error when dflt is null.
     */
    private static String getParam(String[] args, String name, String dflt) throws CmdLineException
    {
        for (int i = 0; i < args.length; i++)
            if (args[i].startsWith(name))
                return args[i].substring(name.length());
        if (dflt == null)
            throw new CmdLineException("missing command line argument: " + name);
        return dflt;
    }
}
