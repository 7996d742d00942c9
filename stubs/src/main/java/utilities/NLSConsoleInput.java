/*
 * Stands in for utilities.NLSConsoleInput of the IBM install utilities library (outside code that
 * no package registry serves): reads the lines the user types at the console.
 */
package utilities;

import java.io.BufferedReader;
import java.io.Console;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NLSConsoleInput
{
    private static InputStream s_in;

    private static BufferedReader s_reader;

    private NLSConsoleInput()
    {
    }

    /**
     * Reads one line from standard input, without its line end; throws EOFException at the end
     * of the input.
     */
    public static synchronized String readLineAttempt() throws IOException
    {
        if (s_in != System.in)
        {
            s_in = System.in;
            s_reader = new BufferedReader(new InputStreamReader(s_in));
        }
        String line = s_reader.readLine();
        if (line == null)
            throw new EOFException("End of console input");
        return line;
    }

    /**
     * Reads one line without echoing it where a console is attached, otherwise as readLineAttempt.
     */
    public static String readLineMaskedAttempt() throws IOException
    {
        Console console = System.console();
        if (console == null)
            return readLineAttempt();
        char[] line = console.readPassword();
        if (line == null)
            throw new EOFException("End of console input");
        return new String(line);
    }
}
