package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.io.File;
import java.util.Arrays;

/**
 * Finds the resource files of the client installation, e.g. the deployment
 * descriptors "ux_dd_062000000.xml" under "classes/candle/kux/resources/config":
 * a path is relative to the client's working directory, a pattern may hold
 * "*" (any characters) and "?" (one character).
 */
public final class ResourceFileManager
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("ResourceFileManager", "candle.fw.pres.dialogs", "1.1");

    private ResourceFileManager()
    {
    }

    /**
     * Returns the names of the files of a directory that match any of the
     * patterns, sorted; with subdirectories, their matching files too, named
     * by their path below the directory. A missing directory has no files.
     */
    public static Array getFileList(String[] patterns, String path, boolean subdirectories)
    {
        Function function = unit.entry(entryOf.Public, "getFileList(String[],String,boolean)");
        Array result = new Array();
        addFiles(result, new File(path), "", patterns, subdirectories);
        if (function.isTracing(classOf.Detail))
            function.print(path + ": " + result.size() + " files");
        return (Array) function.exitFunction(result);
    }

    private static void addFiles(Array result, File dir, String prefix, String[] patterns, boolean subdirectories)
    {
        String[] names = dir.list();
        if (names == null)
            return;
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            if (file.isDirectory()) {
                if (subdirectories)
                    addFiles(result, file, prefix + names[i] + "/", patterns, true);
            } else if (matches(names[i], patterns)) {
                result.add(prefix + names[i]);
            }
        }
    }

    private static boolean matches(String name, String[] patterns)
    {
        for (int i = 0; i < patterns.length; i++) {
            StringBuffer regex = new StringBuffer();
            String pattern = patterns[i];
            for (int j = 0; j < pattern.length(); j++) {
                char c = pattern.charAt(j);
                if (c == '*')
                    regex.append(".*");
                else if (c == '?')
                    regex.append('.');
                else
                    regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
            if (name.matches(regex.toString()))
                return true;
        }
        return false;
    }
}
