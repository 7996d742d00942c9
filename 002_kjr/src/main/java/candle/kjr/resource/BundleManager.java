package candle.kjr.resource;

import candle.kjr.JR_Utility;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Locale;

/** Knows the bundles of the client by their short names (such as "kfw") and answers
 *  texts named "&lt;bundle&gt;:&lt;key&gt;". The bundles of applications are named
 *  "doc&lt;application id&gt;" (such as "docknt") and loaded on demand from the properties
 *  candle/&lt;id&gt;/resources/doc&lt;id&gt;.properties, in the client's class path or under
 *  the resource base URL (JR_Utility.getResourceBaseURL()).
 */
public class BundleManager {

  static Unit unit = new Unit("BundleManager", "candle.kjr.resource", "1.1");

  private static final Hashtable bundles = new Hashtable();
  private static final Hashtable missing = new Hashtable();
  private static Locale currentLocale = null;

  private BundleManager() {
  }

  /** The locale of the client's texts: the one set, or the default locale. */
  public static synchronized Locale getCurrentLocale() {
    return currentLocale != null ? currentLocale : Locale.getDefault();
  }

  public static synchronized void setCurrentLocale(Locale locale) {
    currentLocale = locale;
  }

  /** Makes the bundle known by the short name; answers it. */
  public static Bundle addBundle(String shortName, Bundle bundle) {
    bundles.put(shortName, bundle);
    return bundle;
  }

  /** The bundle of the short name; an application bundle ("doc..."), is loaded on demand.
   *  Null when there is none.
   */
  public static Bundle getBundle(String shortName) {
    Bundle bundle = (Bundle)bundles.get(shortName);
    if (bundle == null && shortName.startsWith("doc") && shortName.length() > 3)
      bundle = loadApplicationBundle(shortName.substring(3)) ? (Bundle)bundles.get(shortName) : null;
    return bundle;
  }

  /** Loads the bundle "doc&lt;applicationId&gt;" of the application; false when it has none. */
  public static synchronized boolean loadApplicationBundle(String applicationId) {
    Function function = unit.entry(entryOf.Public, "loadApplicationBundle(String)");
    String shortName = "doc" + applicationId;
    if (!bundles.containsKey(shortName) && !missing.containsKey(shortName)) {
      String name = "candle." + applicationId + ".resources." + shortName;
      try {
        addBundle(shortName, new Bundle(name, null));
      } catch (RuntimeException notInClassPath) {
        URL base = JR_Utility.getResourceBaseURL();
        try {
          if (base == null)
            throw notInClassPath;
          addBundle(shortName, new Bundle(name, new URLClassLoader(new URL[] {base}, BundleManager.class.getClassLoader())));
        } catch (RuntimeException e) {
          missing.put(shortName, name);
          if (function.isTracing(classOf.Error))
            function.print("No bundle " + name + ": " + e);
        }
      }
    }
    return function.exitFunction(bundles.containsKey(shortName));
  }

  /** The text of "&lt;bundle&gt;:&lt;key&gt;"; null when the bundle or the key is unknown.
   *  Any other text, and every text when texts are not resolved (Bundle.setResolveText),
   *  is answered as it is.
   */
  public static String getString(String name) {
    int colon = name == null ? -1 : name.indexOf(':');
    if (colon <= 0 || !Bundle.isResolveText())
      return name;
    Bundle bundle = getBundle(name.substring(0, colon));
    String key = name.substring(colon + 1);
    return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : null;
  }
}
