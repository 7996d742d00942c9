package candle.kjr.util;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/** Rules of the KJR library about resources on the server.
 */
public class Utility {

  static Unit unit = new Unit("Utility", "candle.kjr.util", "1.1");

  private Utility() {
  }

  /** The base URL under which the file is found in the most special form of the locale:
   *  base/&lt;language_COUNTRY&gt;/, base/&lt;language&gt;/, then base itself (base ending in '/');
   *  null when the file is under none of them.
   */
  public static String getLocalizedBaseURL(String baseUrl, String fileName, Locale locale) {
    Function function = unit.entry(entryOf.Public, "getLocalizedBaseURL(String,String,Locale)");
    String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    String[] candidates = { base + locale.toString() + "/", base + locale.getLanguage() + "/", base };
    for (int i = 0; i < candidates.length; i++) {
      if (i < 2 && (locale.toString().length() == 0 || (i == 0 && locale.getCountry().length() == 0)))
        continue;
      try {
        InputStream in = new URL(candidates[i] + fileName).openStream();
        in.close();
        return function.exitFunction(candidates[i]);
      } catch (Exception e) {
        if (function.isTracing(classOf.Detail))
          function.print("not found: " + candidates[i] + fileName);
      }
    }
    return (String)function.exitFunction((String)null);
  }
}
