package candle.fw;

import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.io.UnsupportedEncodingException;

/**
 * Provides a centralized access point for internationalization constants and
 *  internationalization related utility functions.
 */
public class FW_i18n {

  /** Internationalization & NLS constants
  */
  private static final String copyright = FW_Globals.IBMCopyright;
  /**
   * Created once when the class loads; every traced method opens its Function from this unit.
   */
  static Unit unit = null;
  static {
     unit = new Unit("FW_i18n","candle.fw","1.7");
  }
  /* Default string encoding and failover encoding */
  public static String DEFAULT_ENCODING = "UTF8";
  public static String DEFAULT_FAILOVER_ENCODING ="ISO-8859-1";

  /** Converts using the platform default encoding. */
  public static byte[] s2Bytes(String s) {
     return s.getBytes();
  }


  public static byte[] s2Bytes(String s, String encoding) {

      Function f = unit.entry(entryOf.NoTrace, "s2Bytes(String, String)");

      // A null string throws at s.length(). An empty string or an unsupported encoding returns
      // null, not an empty array.
      byte[] byteArray = null; // placeholder

      // an empty string or an unsupported encoding yields null
      if ( s.length() != 0 ) {
         try {
               byteArray = s.getBytes(encoding);
         }
         catch (UnsupportedEncodingException e) {
              if(f.isTracing(classOf.Error)) {
                 f.print("EXCEPTION: s2Btes Err: "+s);
              }
         }
      }
      return (byte[])f.exitFunction(byteArray);
  }

  public static String bytes2S(byte[] b) {
    return new String(b);
  }

  public static String bytes2S(byte[] b, String encoding) {
      Function f = unit.entry(entryOf.NoTrace, "bytes2S(byte[], String)");

     if (b.length != 0)
         try {
           return new String(b, encoding);
         }
         catch (UnsupportedEncodingException e) {
               if(f.isTracing(classOf.Error)) {
                  f.print("EXCEPTION: bytes2S Err: "+b.toString());
               }
         }
    // An empty array or an unsupported encoding yields the empty string.
    return (String)f.exitFunction("");
  }

  /* straight pass through, except for client side CCSID
     no conversion here.  Just remove the top byte of
     string data
  */
  public static String ascii2S(String data) {
     Function f = unit.entry(entryOf.NoTrace, "ascii2S(String)");

    // Null or empty input is returned unchanged.
    if (data != null && data.length() > 0) {
       try {
          // Characters above 0xFF cannot be encoded in ISO-8859-1 and become '?' before decoding
          // with the platform default.
          return new String(data.getBytes("8859_1"));
       }
       catch (UnsupportedEncodingException e) {
             if(f.isTracing(classOf.Error)) {
                f.print("EXCEPTION: ascii2S Err: "+data);
             }
       }
    }
    return (String)f.exitFunction(data);
  }

  /* Encodes the string with the encode code page and
     reads the bytes back as 8859_1.
  */
  public static String s2Ascii(String data) {
      // Example with UTF8: "é" encodes to bytes 0xC3 0xA9, which read back as ISO-8859-1 give the
      // two characters "Ã©". Null or empty input is returned unchanged.
      Function f = unit.entry(entryOf.NoTrace, "s2Ascii(String)");

    if (data != null && data.length() > 0) {
       try {
          String codepage = getEncodeCPId();
          if(codepage != null && codepage.length() > 0)
             return new String(data.getBytes(codepage), "8859_1");
       }
       catch (UnsupportedEncodingException e) {
             if(f.isTracing(classOf.Error)) {
                f.print("EXCEPTION: s2Ascii Err: "+data);
             }
       }
    }
    return (String)f.exitFunction(data);
  }

  /**
   * Detects whether the string contains a non-ASCII character.
   **/
  public static boolean detectChar(String s) {
    for ( int i=0; i < s.length(); i++ ) {
      char c = s.charAt(i);
      // The mask keeps every bit above the low seven, so any char from 0x80 up is non-ASCII. For
      // example, 'é' is 0xE9, and 0xE9 & 0xFF80 = 0x80.
      if ((c & 0xFF80) != 0) // non-ASCII char
        return true;
    }
    return false;
  }


  /**
   * A utility to print each char with its Unicode number.
   **/
  static void printCharCode(String s) {
      for(int li = 0; li < s.length(); li++) {
          char tmpC = s.charAt(li);
          System.out.println(s.charAt(li) + " : [" + Integer.toHexString(tmpC) + "]");
      }
  }

  /**
   * Returns the decode code page: the cnp.encoding.codeset property,
   * or DEFAULT_ENCODING when it is not set.
   **/
  public static String getDecodeCPId() {
     Function f = unit.entry(entryOf.NoTrace, "getDecodeCPId()");

    String encodeid = FW_i18n.DEFAULT_ENCODING;
    String codeset = CNPGlobalAppContext.getProperty("cnp.encoding.codeset");
    if ( codeset != null && codeset.length() > 0 )
       encodeid = codeset;

    return (String)f.exitFunction(encodeid);
  }

  /**
   * Returns the encode code page; JISAutoDetect maps to SJIS.
   **/
  public static String getEncodeCPId() {
      Function f = unit.entry(entryOf.NoTrace, "getEncodeCPId()");

     String encodeid = FW_i18n.DEFAULT_ENCODING;
     String codeset = CNPGlobalAppContext.getProperty("cnp.encoding.codeset");
     if ( codeset != null && codeset.length() > 0 ) {
        // Java's JISAutoDetect charset can only decode, so encoding substitutes SJIS.
        if (codeset.equals("JISAutoDetect"))
           encodeid = "SJIS";
        else
           encodeid = codeset;
     }
     return (String)f.exitFunction(encodeid);
  }

  /**
   * Encodes a string with the file.encoding system property (or DEFAULT_ENCODING
   * when unset) and decodes it with the platform default.
   **/
  public static String convertUsingDefFileEncoding(String str) {
      Function f = unit.entry(entryOf.Public, "convertUsingDefFileEncoding(String)");

    String sysEncoding = FW_i18n.DEFAULT_ENCODING;
    String convertedStr = str;
    // An empty file.encoding counts as unset.
    String behavioralEncoding = System.getProperty("file.encoding");
    if ( behavioralEncoding != null && behavioralEncoding.length() > 0 ) {
       sysEncoding = behavioralEncoding;
    }
    try {
      convertedStr = new String(str.getBytes(sysEncoding));
      if(f.isTracing(classOf.Detail)) {
         f.print("Converted string: "+convertedStr);
         f.print("  using default file encoding: "+sysEncoding);
      }
    }
    catch(UnsupportedEncodingException ee) {
       if(f.isTracing(classOf.Error)) {
          f.print("Exception "+ee.toString()+" occurred converting string: "+str);
          f.print("  using encoding code set: "+sysEncoding);
       }
    }

    // On an unsupported encoding the input string is returned unconverted.
    return (String)f.exitFunction(convertedStr);
  }

}
