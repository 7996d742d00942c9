package candle.fw.util;

import candle.fw.model.PBased;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;

/**
 * Resolves text ids: "bundle:key" (such as "kfw:EVENTCONSOLE_TEXT") is the
 * text of the key in the bundle known by that short name; other text is
 * itself.
 */
public final class NamedAttributeHelper {

  private NamedAttributeHelper() {
  }

  /** The bundle of the text id, or null when the text is no id. */
  private static Bundle bundleOf(String text) {
    int colon = text == null ? -1 : text.indexOf(':');
    if (colon <= 0 || colon == text.length() - 1) return null;
    return BundleManager.getBundle(text.substring(0, colon).toLowerCase());
  }

  /** Whether the text is the id of a text in a known bundle. */
  public static boolean containsID(String text) {
    Bundle bundle = bundleOf(text);
    return bundle != null && bundle.containsKey(text.substring(text.indexOf(':') + 1));
  }

  public static String resolveText(String text) {
    Bundle bundle = bundleOf(text);
    return bundle == null ? text : bundle.getString(text.substring(text.indexOf(':') + 1));
  }

  /** The text of the id with its {0}, {1} ... replaced by the arguments. */
  public static String resolveText(String text, Object[] arguments) {
    Bundle bundle = bundleOf(text);
    if (bundle == null) return candle.kjr.util.FixMessageFormat.format(text, arguments);
    return bundle.getMessage(text.substring(text.indexOf(':') + 1), arguments);
  }

  /** The resolved name ("-1022") of the object, or null. */
  public static String getNAME(PBased object) {
    return getNAME(object, null);
  }

  /**
   * The resolved name ("-1022") of the object; without one, the value of
   * the property named fallback (such as "-1020") when the object has it,
   * else fallback itself.
   */
  public static String getNAME(PBased object, String fallback) {
    return resolved(object, "-1022", fallback);
  }

  public static String getDESCRIPTION(PBased object) {
    return getDESCRIPTION(object, null);
  }

  /** The resolved description ("-1023") of the object, else as getNAME does with fallback. */
  public static String getDESCRIPTION(PBased object, String fallback) {
    return resolved(object, "-1023", fallback);
  }

  private static String resolved(PBased object, String name, String fallback) {
    Object value = object == null ? null : object.getProperty(name);
    if (value == null && object != null && fallback != null && fallback.length() > 0)
      value = object.getProperty(fallback);
    return value == null ? fallback : resolveText(value.toString());
  }
}
