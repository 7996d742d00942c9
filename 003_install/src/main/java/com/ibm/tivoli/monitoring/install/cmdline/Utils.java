/*
 * Static helpers for the command-line installer: translated text lookup from a properties-file
 * bundle loaded by initNlsBundle, running an external command for its exit code, and finding the
 * short local host name. getText falls back to the NLSText default whenever the bundle was not
 * loaded or lacks the key.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.deployment.config.metadata.NLSText;
import com.ibm.tivoli.monitoring.install.utils.process.ProcessExecutionResult;
import com.ibm.tivoli.monitoring.install.utils.process.ProcessRunner;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class Utils {

	/**
	 * Stays null until initNlsBundle succeeds; until then getText returns default texts.
	 */
	private static ResourceBundle s_nlsBundle;

	static void initNlsBundle(String path) throws IOException {
		RAS.entry(RASLevel.DEBUG_MID);
		InputStream is = new FileInputStream(path);
		// PropertyResourceBundle reads the whole stream in its constructor, so the stream can be
		// closed right after.
		s_nlsBundle = new PropertyResourceBundle(is);
		is.close();

		RAS.exit(RASLevel.DEBUG_MID);
	}

	static String getText(NLSText text) {
		RAS.entry(RASLevel.DEBUG_MAX);
		if (text == null) {
			RAS.exit(RASLevel.DEBUG_MAX, "Empty text");
			return null;
		}
		try {
			if (s_nlsBundle != null) {
				RAS.exit(RASLevel.DEBUG_MAX, s_nlsBundle.getString(text.getMsgKey()));
				return s_nlsBundle.getString(text.getMsgKey());
			}
		} catch (Exception e) {
			// A missing key raises MissingResourceException, which lands here and leads to the
			// default text.
			RAS.exception(e);
			RAS.traceText(RASLevel.DEBUG_MIN,
							"Using default text value since translated text is not available from resource message bundle. ");
		}
		RAS.exit(RASLevel.DEBUG_MAX, text.getDefaultText());
		return text.getDefaultText();
	}
    
    public static int execCmd(String cmd)
	{
    	RAS.entry(RASLevel.DEBUG_MAX, cmd);
	    int cmdExitCode = 0;
	    final Runtime rt = Runtime.getRuntime();
        try
		{
			final Process cmdProcess = rt.exec(cmd);
			final InputStream out = cmdProcess.getInputStream();
			// Standard output is drained on its own thread while standard error is read here, so
			// the child cannot block on a full pipe before waitFor returns.
			final Thread outDrainer = new Thread() {
				public void run() {
					try {
						byte[] buf = new byte[4096];
						while (out.read(buf) != -1) {
						}
					} catch (IOException ioe) {
						RAS.exception(ioe);
					}
				}
			};
			outDrainer.start();
			final InputStream is = cmdProcess.getErrorStream();
			final InputStreamReader isr = new InputStreamReader(is);
			final BufferedReader br = new BufferedReader(isr);
			while (br.readLine() != null) {
			}
			cmdExitCode = cmdProcess.waitFor();
			outDrainer.join();
			out.close();
			br.close();
			isr.close();
			is.close();
		}
		catch (Exception e)
		{
			RAS.exception(e);
			// Restores the interrupt flag cleared by waitFor or join; any failure, including a
			// failed exec, gives exit code -1.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			cmdExitCode = -1;
			RAS.exit(RASLevel.DEBUG_MAX, new Integer (cmdExitCode));
	        return cmdExitCode;
		}
		
		RAS.exit(RASLevel.DEBUG_MAX, new Integer(cmdExitCode));
	    return cmdExitCode;
	}
    
    public static String getHostName() throws UnknownHostException {
        RAS.entry(RASLevel.DEBUG_MID);
        BufferedReader reader = null;
        String output = null;
        try {
            // The JDK lookup is tried first; the hostname command runs only if it throws
            // UnknownHostException.
            output = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            /**
             * Fall back to the output of the 'hostname' command.
             */
            String command = "hostname";
            ProcessExecutionResult rrr;
            try {
                /**
                 * Run the process and read the first line of its output.
                 */
                rrr = ProcessRunner.runProcess(command);
                reader = new BufferedReader(new StringReader(rrr.getStdout()
                        .toString()));
                output = reader.readLine();
            } catch (IOException e1) {
                RAS.exception(e1);
            } catch (InterruptedException e1) {
                RAS.exception(e1);
            }

        }
        /***
         * handle the case when gethostname returns both the short name and the domain
         * for example returning "abc.com" instead of just "abc"
         * we want to just return the short name
         */
        String hostName = output;
        // Keeps the text before the first dot: "node7.lab.net" becomes "node7"; a name with no dot
        // is returned unchanged.
        int dotIdx = output.indexOf(".");
        if (dotIdx >= 0) {
        	hostName = output.substring(0, dotIdx);
        }
            
        RAS.exit(RASLevel.DEBUG_MID, hostName);
        return hostName;
    }
}
