package com.ibm.tivoli.monitoring.deployment.config;

import com.ibm.tivoli.monitoring.install.utils.process.ProcessExecutionResult;
import com.ibm.tivoli.monitoring.install.utils.process.ProcessRunner;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Hands an agent's configuration to the product's custom configuration access (XA) instead of
 * its .cfg file. The custom XA is a program beside the configuration file named
 * <pc>_xa (<pc>_xa.cmd on Windows), run as "xa get <config file> [instance]", which writes
 * the configuration in .cfg form to its standard output, and "xa put <config file>
 * [instance]", which reads it from its standard input. Setting the system property
 * "kin.xa.local.<pc>" to false keeps the local configuration in the .cfg file.
 */
public class XaInvoker
{
    public boolean isCustomXaExist(String cfgFile, String prodCode, String arch)
    {
        boolean windows = (arch != null ? arch : System.getProperty("os.name")).toLowerCase(Locale.ENGLISH).startsWith("win");
        boolean exists = script(cfgFile, prodCode, windows).isFile();
        RAS.traceText(RASLevel.DEBUG_MIN, "custom XA of " + prodCode + " exists: " + exists);
        return exists;
    }

    public boolean isXAforLocal(String prodCode)
    {
        return Boolean.parseBoolean(System.getProperty("kin.xa.local." + prodCode, "true"));
    }

    public void getConfig(String cfgFile, String prodCode, String instance, AgentConfig config)
        throws IOException, AgentConfigParserException
    {
        new ConfigParser().parseConfigString(run("get", cfgFile, prodCode, instance, null), config);
    }

    public void putConfig(String cfgFile, String prodCode, String instance, AgentConfig config) throws IOException
    {
        StringBuffer text = new StringBuffer();
        new ConfigWriter().writeStream(text, config);
        run("put", cfgFile, prodCode, instance, text.toString());
    }

    private static File script(String cfgFile, String prodCode, boolean windows)
    {
        return new File(new File(cfgFile).getAbsoluteFile().getParentFile(), prodCode + "_xa" + (windows ? ".cmd" : ""));
    }

    private static String run(String op, String cfgFile, String prodCode, String instance, String input) throws IOException
    {
        String xa = script(cfgFile, prodCode, File.pathSeparatorChar == ';').getPath();
        String[] cmd = instance == null ? new String[] { xa, op, cfgFile } : new String[] { xa, op, cfgFile, instance };
        try
        {
            ProcessExecutionResult result = ProcessRunner.runProcess(cmd, input);
            if (result.getExitValue() != 0)
                throw new IOException(xa + " " + op + " ended with " + result.getExitValue());
            return result.getStdout().toString();
        }
        catch (InterruptedException e)
        {
            throw new IOException(e);
        }
    }
}
