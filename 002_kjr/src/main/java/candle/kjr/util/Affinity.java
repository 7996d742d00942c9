package candle.kjr.util;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

/** The application affinity of an object: which applications (systems) it belongs to,
 *  which of their versions and which features it needs. It has three segments:
 *  <ul>
 *  <li>0, the systems: the static applications, one bit each, or the dynamic applications,
 *      named by their application id. All static bits set is the global affinity, which
 *      takes in every application;</li>
 *  <li>1, the versions: bit n-1 stands for version n (12 versions, all set 0xFFF);</li>
 *  <li>2, the features: one bit per feature (32 features).</li>
 *  </ul>
 *  The text of an affinity of one kind of application has 43 characters: 32 for the
 *  systems, then the versions (3 hex digits) and the features (8 hex digits), which may
 *  be left out when clear. The systems of a static affinity are a string of ones and zeros
 *  ('#' counts as one), those of a dynamic one are '%' and the application id, padded
 *  with blanks. An affinity of several kinds (combined) is written as their texts joined
 *  by ';' and is sent as an Array of them (getAffinities). The empty text is the empty
 *  affinity.
 *  <p>
 *  The application map (loadApplicationMap) gives the applications their names and
 *  ids, and names symbolic affinities such as "CMS", the affinity of the hub.
 */
public class Affinity implements Serializable {

  static Unit unit = new Unit("Affinity", "candle.kjr.util", "1.1");

  static final long serialVersionUID = 1L;

  /** The mark of the systems of a dynamic affinity. */
  public static final char DYNAMIC = '%';

  public static final int STATIC_SIZE = 32;
  public static final int ALL_VERSIONS = 0xFFF;
  public static final int ALL_FEATURES = 0xFFFFFFFF;

  public static final int SYSTEMS = 0;
  public static final int VERSIONS = 1;
  public static final int FEATURES = 2;

  /** The text of the global affinity: every application. */
  public static final String GlobalApp = globalAffinity().toString();

  //  The application map
  private static Hashtable names = new Hashtable();
  private static Hashtable symbols = new Hashtable();
  private static Hashtable idOfBit = new Hashtable();

  private BitSet statics = new BitSet(STATIC_SIZE);
  private TreeSet dynamics = new TreeSet();
  private int versions = 0;
  private int features = 0;

  /** The empty affinity. */
  public Affinity() {
  }

  /** Every segment all set, or the empty affinity. */
  public Affinity(boolean all) {
    if (all)
      setAll();
  }

  public Affinity(Affinity other) {
    or(other);
  }

  /** Reads an affinity text, several joined by ';', or a symbolic name of the application map. */
  public Affinity(String text) throws AffinityException {
    if (text == null)
      throw new AffinityException("null affinity");
    String symbol = (String)symbols.get(text.trim());
    String[] parts = (symbol != null ? symbol : text).split(";");
    for (int i = 0; i < parts.length; i++)
      if (parts[i].trim().length() > 0)
        parseSingle(parts[i].trim());
  }

  /** The union of the affinities (texts or Affinity objects) in the array. */
  public Affinity(Array affinities) throws AffinityException {
    for (Enumeration e = affinities.elements(); e.hasMoreElements();) {
      Object next = e.nextElement();
      if (next != null)
        or(next instanceof Affinity ? (Affinity)next : new Affinity(next.toString()));
    }
  }

  private void parseSingle(String text) throws AffinityException {
    String systems = text.length() > STATIC_SIZE ? text.substring(0, STATIC_SIZE) : text;
    String tail = text.substring(systems.length());
    if (systems.charAt(0) == DYNAMIC) {
      if (systems.trim().length() < 2)
        throw new AffinityException("no application id in affinity " + text);
      dynamics.add(systems.substring(1).trim());
    } else {
      for (int i = 0; i < systems.length(); i++) {
        char c = systems.charAt(i);
        if (c == '1' || c == '#')
          statics.set(i);
        else if (c != '0')
          throw new AffinityException("invalid systems in affinity " + text);
      }
    }
    try {
      if (tail.length() != 0 && tail.length() != 11)
        throw new NumberFormatException(tail);
      if (tail.length() > 0) {
        versions |= Integer.parseInt(tail.substring(0, 3), 16);
        features |= (int)Long.parseLong(tail.substring(3), 16);
      }
    } catch (NumberFormatException e) {
      throw new AffinityException("invalid versions or features in affinity " + text);
    }
    if (isGlobal())
      dynamics.clear();
  }

  /** Loads the application map: data (application id -> application name; a systems key may
   *  also be named), symbolNames (symbol, such as "CMS" -> affinity text) and map (application
   *  id -> Integer or number text of the static bit of the application).
   */
  public static synchronized void loadApplicationMap(Dictionary data, Dictionary symbolNames, Dictionary map) {
    Function function = unit.entry(entryOf.Public, "loadApplicationMap(Dictionary,Dictionary,Dictionary)");
    Hashtable newNames = new Hashtable(), newSymbols = new Hashtable(), newIds = new Hashtable();
    copy(data, newNames);
    copy(symbolNames, newSymbols);
    if (map != null) {
      for (Enumeration e = map.keys(); e.hasMoreElements();) {
        Object id = e.nextElement();
        newIds.put(Integer.valueOf(map.get(id).toString().trim()), id.toString());
      }
    }
    names = newNames;
    symbols = newSymbols;
    idOfBit = newIds;
    if (function.isTracing(classOf.Detail))
      function.print(names.size() + " applications, " + symbols.size() + " symbols, " + idOfBit.size() + " static applications");
    function.exit();
  }

  private static void copy(Dictionary from, Hashtable to) {
    if (from != null)
      for (Enumeration e = from.keys(); e.hasMoreElements();) {
        Object key = e.nextElement();
        to.put(key.toString(), from.get(key).toString());
      }
  }

  /** The systems of every application. */
  public static Affinity globalAffinity() {
    Affinity global = new Affinity();
    global.statics.set(0, STATIC_SIZE);
    return global;
  }

  /** The affinity of the hub (symbol "CMS" of the application map); empty when unknown. */
  public static Affinity getCMSAffinity() {
    String cms = (String)symbols.get("CMS");
    return cms == null ? new Affinity() : new Affinity(cms);
  }

  private boolean isGlobal() {
    return statics.cardinality() == STATIC_SIZE;
  }

  public boolean allClear(int segment) {
    switch (segment) {
      case SYSTEMS:  return statics.isEmpty() && dynamics.isEmpty();
      case VERSIONS: return versions == 0;
      default:       return features == 0;
    }
  }

  public boolean allSet(int segment) {
    switch (segment) {
      case SYSTEMS:  return isGlobal();
      case VERSIONS: return versions == ALL_VERSIONS;
      default:       return features == ALL_FEATURES;
    }
  }

  /** No system at all. */
  public boolean allClear() {
    return allClear(SYSTEMS);
  }

  /** Every system (global). */
  public boolean allSet() {
    return allSet(SYSTEMS);
  }

  public void setAll() {
    statics.set(0, STATIC_SIZE);
    dynamics.clear();
    setAllVersions();
    setAllFeatures();
  }

  public void clearAll() {
    statics.clear();
    dynamics.clear();
    clearAllVersions();
    clearAllFeatures();
  }

  /** Clears one segment: SYSTEMS, VERSIONS or FEATURES. */
  public void clearAll(int segment) {
    switch (segment) {
      case SYSTEMS:  statics.clear(); dynamics.clear(); break;
      case VERSIONS: clearAllVersions(); break;
      default:       clearAllFeatures();
    }
  }

  public void setAllVersions() {
    versions = ALL_VERSIONS;
  }

  public void clearAllVersions() {
    versions = 0;
  }

  public void setAllFeatures() {
    features = ALL_FEATURES;
  }

  public void clearAllFeatures() {
    features = 0;
  }

  /** Sets the bit of feature number (0 to 31). */
  public void setFeature(int number) {
    features |= 1 << number;
  }

  /** Adds the systems, versions and features of the other affinity. */
  public Affinity or(Affinity other) {
    statics.or(other.statics);
    dynamics.addAll(other.dynamics);
    if (isGlobal())
      dynamics.clear();
    versions |= other.versions;
    features |= other.features;
    return this;
  }

  /** Keeps the systems, versions and features that the other affinity has too. */
  public Affinity and(Affinity other) {
    if (other.isGlobal()) {
      // keep my systems
    } else if (isGlobal()) {
      statics = (BitSet)other.statics.clone();
      dynamics = new TreeSet(other.dynamics);
    } else {
      statics.and(other.statics);
      dynamics.retainAll(other.dynamics);
    }
    versions &= other.versions;
    features &= other.features;
    return this;
  }

  /** My systems only. */
  public Affinity systems() {
    Affinity result = new Affinity();
    result.statics = (BitSet)statics.clone();
    result.dynamics = new TreeSet(dynamics);
    return result;
  }

  /** My versions only. */
  public Affinity versions() {
    Affinity result = new Affinity();
    result.versions = versions;
    return result;
  }

  /** My features only. */
  public Affinity features() {
    Affinity result = new Affinity();
    result.features = features;
    return result;
  }

  /** Whether the other affinity's systems are all among mine (global takes in all). */
  public boolean superSetOf(Affinity other) {
    if (isGlobal())
      return true;
    BitSet missing = (BitSet)other.statics.clone();
    missing.andNot(statics);
    return missing.isEmpty() && dynamics.containsAll(other.dynamics);
  }

  /** Whether what I have in the segment the other affinity has too. */
  public boolean properSetOf(Affinity other, int segment) {
    switch (segment) {
      case SYSTEMS:  return other.superSetOf(this);
      case VERSIONS: return (versions & ~other.versions) == 0;
      default:       return (features & ~other.features) == 0;
    }
  }

  /** Whether the other affinity shares a system with me. */
  public boolean intersectsWith(Affinity other) {
    if (isGlobal() || other.isGlobal())
      return !allClear(SYSTEMS) && !other.allClear(SYSTEMS);
    if (statics.intersects(other.statics))
      return true;
    for (Iterator i = other.dynamics.iterator(); i.hasNext();)
      if (dynamics.contains(i.next()))
        return true;
    return false;
  }

  /** The highest version set (1 to 12), 0 when none. */
  public int getVersion() {
    int version = 0;
    for (int v = versions; v != 0; v >>>= 1)
      version++;
    return version;
  }

  /** The version as a number; see getVersion(). */
  public int getVersionNumber() {
    return getVersion();
  }

  /** Sets version number as the only version (0 clears the versions). */
  public void setVersion(int version) {
    versions = (version >= 1 && version <= 12) ? 1 << (version - 1) : 0;
  }

  public static boolean isVersionGreaterThan(Affinity first, Affinity second) {
    return first.getVersion() > second.getVersion();
  }

  /** No dynamic application. */
  public boolean isStatic() {
    return dynamics.isEmpty();
  }

  /** Dynamic applications only. */
  public boolean isDynamic() {
    return statics.isEmpty() && !dynamics.isEmpty();
  }

  public static boolean isDynamicClass(String text) {
    return text != null && text.length() > 0 && text.charAt(0) == DYNAMIC;
  }

  /** Whether the affinity's text is that of a dynamic application class (see isDynamicClass(String)). */
  public boolean isDynamicClass() {
    return isDynamicClass(toString());
  }

  /** The dynamic affinity text of the applications of a static affinity, with its versions
   *  and features; the affinity's own text when its applications have no id in the map.
   */
  public static String getDynamicAffinityId(Affinity affinity) {
    Affinity dynamic = new Affinity();
    for (int bit = affinity.statics.nextSetBit(0); bit >= 0; bit = affinity.statics.nextSetBit(bit + 1)) {
      String id = (String)idOfBit.get(Integer.valueOf(bit));
      if (id == null)
        return affinity.toString();
      dynamic.dynamics.add(id);
    }
    dynamic.dynamics.addAll(affinity.dynamics);
    dynamic.versions = affinity.versions;
    dynamic.features = affinity.features;
    return dynamic.toString();
  }

  /** The id of my one application, null when I have none or several. */
  public String getApplicationId() {
    if (dynamics.isEmpty() && statics.cardinality() == 1)
      return (String)idOfBit.get(Integer.valueOf(statics.nextSetBit(0)));
    if (statics.isEmpty() && dynamics.size() == 1)
      return (String)dynamics.first();
    return null;
  }

  /** The name of my application (or of my systems key) in the application map, null when unknown. */
  public String getApplicationName() {
    String id = getApplicationId();
    String name = id == null ? null : (String)names.get(id);
    return name != null ? name : (String)names.get(systems().toString());
  }

  /** The names of my applications in the application map (their ids when unnamed);
   *  all applications of the map for the global affinity.
   */
  public String[] getApplicationNames() {
    TreeSet ids = new TreeSet(dynamics);
    if (isGlobal())
      ids.addAll(names.keySet());
    for (int bit = statics.nextSetBit(0); bit >= 0; bit = statics.nextSetBit(bit + 1))
      if (idOfBit.get(Integer.valueOf(bit)) != null)
        ids.add(idOfBit.get(Integer.valueOf(bit)));
    String[] result = new String[ids.size()];
    int n = 0;
    for (Iterator i = ids.iterator(); i.hasNext(); n++) {
      String id = (String)i.next();
      result[n] = names.get(id) != null ? (String)names.get(id) : id;
    }
    return result;
  }

  /** The application name of an affinity text, or the text when it has none. */
  public static String getApplicationName(String text) {
    try {
      return getApplicationName(new Affinity(text));
    } catch (AffinityException e) {
      return text;
    }
  }

  public static String getApplicationName(Affinity affinity) {
    String name = affinity.getApplicationName();
    return name != null ? name : affinity.toString();
  }

  /** Whether the affinity holds more than one kind of application (static and dynamic ones). */
  public static boolean isCombined(Affinity affinity) {
    return affinity.singles().size() > 1;
  }

  public static Array getAffinities(Affinity affinity) {
    return affinity.getAffinities();
  }

  /** The texts of my single affinities: the static one, then one per dynamic application. */
  public Array getAffinities() {
    return singles();
  }

  private Array singles() {
    Array result = new Array();
    String tail = hex(versions, 3) + hex(features, 8);
    if (!statics.isEmpty() || dynamics.isEmpty()) {
      StringBuffer bits = new StringBuffer();
      for (int i = 0; i < STATIC_SIZE; i++)
        bits.append(statics.get(i) ? '1' : '0');
      result.add(bits.append(tail).toString());
    }
    for (Iterator i = dynamics.iterator(); i.hasNext();) {
      StringBuffer systems = new StringBuffer().append(DYNAMIC).append(i.next());
      while (systems.length() < STATIC_SIZE)
        systems.append(' ');
      result.add(systems.append(tail).toString());
    }
    return result;
  }

  private static String hex(int value, int digits) {
    String text = Integer.toHexString(value).toUpperCase();
    while (text.length() < digits)
      text = "0" + text;
    return text;
  }

  /** The key of an affinity text: the text of its systems alone. */
  public static String keyFromString(String text) throws AffinityException {
    return new Affinity(text).systems().toString();
  }

  /** The key of an affinity text, or the text itself when it is no affinity. */
  public static String stringAsKey(String text) {
    try {
      return keyFromString(text);
    } catch (AffinityException e) {
      return text;
    }
  }

  public boolean equals(Object other) {
    if (!(other instanceof Affinity))
      return false;
    Affinity that = (Affinity)other;
    return statics.equals(that.statics) && dynamics.equals(that.dynamics) && versions == that.versions && features == that.features;
  }

  public int hashCode() {
    return statics.hashCode() ^ dynamics.hashCode() ^ versions ^ features;
  }

  public String toString() {
    StringBuffer text = new StringBuffer();
    for (Enumeration e = singles().elements(); e.hasMoreElements();)
      text.append(text.length() > 0 ? ";" : "").append(e.nextElement());
    return text.toString();
  }
}
