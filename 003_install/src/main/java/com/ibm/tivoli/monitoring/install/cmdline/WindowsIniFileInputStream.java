/*
 * Converts a Windows-style INI file into text that java.util.Properties can load, and serves it as
 * a stream. The constructor hands the filename to createInput, which reads the whole file at once.
 * It drops blank, comment and section-header lines and doubles backslashes so that Properties'
 * escape handling keeps them. The result becomes an in-memory stream that this filter reads from.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WindowsIniFileInputStream extends FilterInputStream {
	
/*
 * use this to test
 */
	public static void main(String[] args) {
		RAS.exit(RASLevel.DEBUG_MID, args);
		try {
			Properties p = new Properties();
			// Properties.load only ever sees the rewritten text, never the raw INI file.
			p.load(new WindowsIniFileInputStream(args[0]));
			System.out.println(p);
		} catch (FileNotFoundException e) {
			RAS.exception(e);			
			e.printStackTrace();
		} catch (IOException e) {
			RAS.exception(e);
			e.printStackTrace();
		}
		RAS.exit(RASLevel.DEBUG_MID);
	}
	
    /**
     * True for null or a zero-length string.
     */
    public static boolean strIsEmpty(String str) {
    	if( str == null || str.length() <= 0 )
    		return true;
    	else
    		return false;
    }
    
    /**
     * Replaces every literal occurrence of regex, which is not treated as a regular expression, by
     * scanning with indexOf. Example: ("x--y--", "--", "+") appends "x+" then "y+", leaving an
     * empty remainder, and returns "x+y+". A null or empty str or regex, or any exception, returns
     * str unchanged.
     */
    public static String replaceAll(String str, String regex, String replacement)
    {
    	if( strIsEmpty(str) || strIsEmpty(regex) )
    		return str;
    	try {
    		StringBuffer sb = new StringBuffer();
    		int i = str.indexOf(regex);
    		if( i>=0 )
    		{
    			String rmnStr = str;
    			while(i>=0) {
    				if( i == 0 )
    					sb.append(replacement);
    				else {
    					sb.append(rmnStr.substring(0, i));
    					sb.append(replacement);
    				}
    				rmnStr = rmnStr.substring(i+regex.length(), rmnStr.length());
    				i = rmnStr.indexOf(regex);
    			}
    			if( rmnStr.length() > 0 )
    				sb.append(rmnStr);
    		}
    		else
    			sb.append(str);
    		
    		return sb.toString();

    	} catch (Exception e) {
    		return str;
    	}
    }

	private static InputStream createInput(String filename) throws IOException 
	{
		RAS.entry(RASLevel.DEBUG_MID, filename);		
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        String line = null;
String section = null;
        while ((line = reader.readLine()) != null) {
        	// Only a ';' in the very first column marks a comment; an indented ';' line is kept.
        	if ((line.length() == 0) || (line.charAt(0) == ';')) {
        		continue;
        	}
            
            String trimmed = line.trim();
            // Section headers are dropped, so keys from every section end up in one flat set.
            if (trimmed.length() > 0 && trimmed.charAt(0) == '[') {
                section = trimmed.substring(1, trimmed.indexOf(']'));
                continue;
            }
            String tmpline = null;
            // Lines containing backslash-colon use the literal helper, which only doubles existing
            // backslash pairs, so "\:" stays an escaped colon. Other lines go through the regex
            // replaceAll, turning each backslash into two: C:\dir becomes C:\\dir and loads back
            // as C:\dir.
            if( line.indexOf("\\:") != -1 ) {
            	tmpline = WindowsIniFileInputStream.replaceAll(line, "\\\\", "\\\\\\\\");
            }
            else
            	tmpline = line.replaceAll("\\\\", "\\\\\\\\");
            bao.write(tmpline.getBytes());
            bao.write('\n');
        }
        RAS.exit(RASLevel.DEBUG_MID);
        return new ByteArrayInputStream(bao.toByteArray());
	}

	protected WindowsIniFileInputStream(String filename)
			throws IOException 
	{
		super(createInput(filename));
	}
	
}
