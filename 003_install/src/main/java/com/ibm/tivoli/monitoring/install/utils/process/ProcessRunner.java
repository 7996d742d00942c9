package com.ibm.tivoli.monitoring.install.utils.process;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

/**
 * Runs an external command to its end and collects its standard output. Its standard error is
 * passed on to the tool's own.
 */
public class ProcessRunner
{
    private ProcessRunner()
    {
    }

    /**
     * Runs a command line, split into words at blanks.
     */
    public static ProcessExecutionResult runProcess(String command) throws IOException, InterruptedException
    {
        StringTokenizer words = new StringTokenizer(command);
        String[] cmd = new String[words.countTokens()];
        for (int i = 0; i < cmd.length; i++)
            cmd[i] = words.nextToken();
        return runProcess(cmd, null);
    }

    /**
     * Runs a command, writing the given text (if any) to its standard input.
     */
    public static ProcessExecutionResult runProcess(String[] cmd, String input) throws IOException, InterruptedException
    {
        RAS.entry(RASLevel.DEBUG_MID, cmd, input);
        ProcessBuilder builder = new ProcessBuilder(cmd);
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process process = builder.start();
        try (OutputStream stdin = process.getOutputStream())
        {
            if (input != null)
                stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        StringBuffer stdout = new StringBuffer();
        try (InputStream out = process.getInputStream())
        {
            stdout.append(new String(out.readAllBytes(), StandardCharsets.UTF_8));
        }
        ProcessExecutionResult result = new ProcessExecutionResult(process.waitFor(), stdout);
        RAS.exit(RASLevel.DEBUG_MID, result.getExitValue());
        return result;
    }
}
