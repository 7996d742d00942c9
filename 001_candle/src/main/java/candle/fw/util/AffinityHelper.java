package candle.fw.util;

import candle.fw.model.PBased;
import candle.fw.model.PropertyElement;
import candle.fw.model.RequestFactory;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The application map of the TEP server for the client: the installed
 * applications (id -> name, from the "AFFINITY" request "DATA"), the affinity
 * symbols ("SYMBOLS", such as CMS) and the static bits of the applications
 * ("MAP"), which Affinity.loadApplicationMap takes.
 */
public final class AffinityHelper {

  static Unit unit = new Unit("AffinityHelper", "candle.fw.util", "1.1");

  private static Hashtable applications = new Hashtable();
  private static Hashtable staticBits = new Hashtable();

  private AffinityHelper() {
  }

  private static Hashtable fetch(String part) throws Exception {
    Function function = unit.entry(entryOf.Restricted, "fetch(String)");
    Object result = RequestFactory.executeRequest("AFFINITY", 0, "AFFINITY", part, null, null);
    Hashtable table = new Hashtable();
    if (result instanceof PBased)
      for (Enumeration e = ((PBased) result).propertyElements(); e.hasMoreElements();) {
        PropertyElement element = (PropertyElement) e.nextElement();
        // the answer's own properties ("-1020", "-1021": ids starting with '-') are no entries
        if (element.getValue() != null && !element.getName().startsWith("-")) table.put(element.getName(), element.getValue().toString());
      }
    if (function.isTracing(classOf.Detail)) function.print(part + ": " + table.size() + " entries");
    return (Hashtable) function.exitFunction(table);
  }

  public static Hashtable createAffinityDataDict() throws Exception {
    applications = fetch("DATA");
    return applications;
  }

  public static Hashtable createAffinitySymbolDict() throws Exception {
    return fetch("SYMBOLS");
  }

  public static Hashtable createAffinityMapDict() throws Exception {
    staticBits = fetch("MAP");
    return staticBits;
  }

  /**
   * Pairs (application name, application affinity) of the installed applications:
   * the systems of a static application are its bit ("MAP"), of another its id.
   */
  public static Array getInstalledApplicationMap() {
    Array map = new Array();
    for (Enumeration e = applications.keys(); e.hasMoreElements();) {
      String id = (String) e.nextElement();
      Object bit = staticBits.get(id);
      map.pushBack(new Pair(applications.get(id), bit == null ? Affinity.DYNAMIC + id : staticAffinity(Integer.parseInt(bit.toString().trim()))));
    }
    return map;
  }

  // the affinity text of the static bit
  private static String staticAffinity(int bit) {
    StringBuffer systems = new StringBuffer();
    for (int i = 0; i < Affinity.STATIC_SIZE; i++) systems.append(i == bit ? '1' : '0');
    return systems.toString();
  }

  /** The affinity of all installed applications together. */
  public static Affinity getCombinedAffinityForInstalledProducts() {
    Affinity combined = new Affinity();
    for (Enumeration e = getInstalledApplicationMap().elements(); e.hasMoreElements();) {
      try {
        combined = combined.or(new Affinity((String) ((Pair) e.nextElement()).second));
      } catch (Exception ex) {
        // an application id that is no affinity is left out
      }
    }
    return combined;
  }

  public static Affinity getCMSAffinity() {
    return Affinity.getCMSAffinity();
  }

  /** The affinity with only the feature bit set. */
  public static Affinity getFeatureMask(int feature) {
    Affinity mask = new Affinity();
    mask.setFeature(feature);
    return mask;
  }
}
