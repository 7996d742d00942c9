package com.ibm.tivoli.monitoring.install.utils.ras;

import com.ibm.tivoli.monitoring.install.nls.in.Messages;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Trace and log of the KIN configuration tool. The system property "kin.trace.level" sets the
 * highest level written (see RASLevel, 0 by default: nothing); "kin.trace.file" names the file
 * the records are appended to, standard error by default. Entries and exits name the calling
 * method.
 */
public class RAS
{
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private RAS()
    {
    }

    private static boolean isTracing(int level)
    {
        return level <= Integer.getInteger("kin.trace.level", 0).intValue();
    }

    public static void entry(int level, Object... args)
    {
        if (isTracing(level))
            write(level, caller() + " >> " + show(args));
    }

    public static void exit(int level, Object... results)
    {
        if (isTracing(level))
            write(level, caller() + " << " + show(results));
    }

    public static void exception(Throwable t)
    {
        if (isTracing(RASLevel.LOG_ERR))
        {
            StringWriter stack = new StringWriter();
            t.printStackTrace(new PrintWriter(stack));
            write(RASLevel.LOG_ERR, caller() + " exception: " + stack);
        }
    }

    public static void traceText(int level, String text)
    {
        if (isTracing(level))
            write(level, caller() + ": " + text);
    }

    /**
     * Logs the message of the given key from the tool's message bundles, in the user's language.
     */
    public static void logText(String msgKey)
    {
        logText(msgKey, null);
    }

    public static void logText(String msgKey, Object[] args)
    {
        if (isTracing(RASLevel.LOG_INFO))
        {
            String text = Messages.getString(msgKey);
            write(RASLevel.LOG_INFO, args == null ? text : MessageFormat.format(text, args));
        }
    }

    public static void logEnglishText(String text)
    {
        traceText(RASLevel.LOG_INFO, text);
    }

    private static String caller()
    {
        return WALKER.walk(frames -> frames.filter(f -> f.getDeclaringClass() != RAS.class).findFirst()
                .map(f -> f.getClassName() + "." + f.getMethodName()).orElse("?"));
    }

    private static String show(Object[] values)
    {
        return values == null ? "" : Arrays.deepToString(values);
    }

    private static synchronized void write(int level, String text)
    {
        String line = new Date() + " [" + level + "] " + text;
        String file = System.getProperty("kin.trace.file");
        if (file == null)
        {
            System.err.println(line);
            return;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true)))
        {
            out.println(line);
        }
        catch (IOException e)
        {
            System.err.println(line);
        }
    }
}
