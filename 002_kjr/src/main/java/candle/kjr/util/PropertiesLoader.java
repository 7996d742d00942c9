package candle.kjr.util;

import candle.kjr.JR_Utility;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/** Loads a .properties file of the client: the resource &lt;directory&gt;/&lt;file&gt; of the
 *  class path, else the file under the resource base URL (JR_Utility.getResourceBaseURL()).
 */
public class PropertiesLoader {

  static Unit unit = new Unit("PropertiesLoader", "candle.kjr.util", "1.1");

  public PropertiesLoader() {
  }

  /** The properties of the file, null when it cannot be read. */
  public Properties getProperties(String directory, String file) {
    Function function = unit.entry(entryOf.Public, "getProperties(String,String)");
    String name = directory + "/" + file;
    URL url = PropertiesLoader.class.getClassLoader().getResource(name);
    try {
      if (url == null && JR_Utility.getResourceBaseURL() != null)
        url = new URL(JR_Utility.getResourceBaseURL(), name);
      if (url == null)
        throw new java.io.FileNotFoundException(name);
      Properties properties = new Properties();
      InputStream in = url.openStream();
      try {
        properties.load(in);
      } finally {
        in.close();
      }
      return (Properties)function.exitFunction(properties);
    } catch (Exception e) {
      if (function.isTracing(classOf.Error))
        function.print("EXCEPTION: cannot load " + name + ": " + e);
      return (Properties)function.exitFunction((Properties)null);
    }
  }
}
