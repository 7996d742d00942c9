package candle.fw.resources;

import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The date and time formats of the client (SimpleDateFormat patterns), known
 * as "kfwtimeformats": KfwTimeFormatsBundle.properties beside this class.
 * getBundle(locale) answers the formats of one locale whatever the current
 * locale is (FW_Utility falls back on en_US).
 */
public class KfwTimeFormatsBundle extends Bundle
{
  private static Bundle bundle = null;
  private static final Hashtable byLocale = new Hashtable();

  private final ResourceBundle texts;

  private KfwTimeFormatsBundle(Locale locale)
  {
    texts = locale == null ? null : ResourceBundle.getBundle(KfwTimeFormatsBundle.class.getName(), locale,
        KfwTimeFormatsBundle.class.getClassLoader(),
        ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
  }

  public static synchronized Bundle getBundle()
  {
    if (bundle == null)
      bundle = BundleManager.addBundle("kfwtimeformats", new KfwTimeFormatsBundle(null));
    return bundle;
  }

  public static synchronized Bundle getBundle(Locale locale)
  {
    Bundle formats = (Bundle) byLocale.get(locale);
    if (formats == null) {
      formats = new KfwTimeFormatsBundle(locale);
      byLocale.put(locale, formats);
    }
    return formats;
  }

  public boolean containsKey(String key)
  {
    return texts == null ? super.containsKey(key) : texts.containsKey(key);
  }

  public String getString(String key)
  {
    if (texts == null)
      return super.getString(key);
    return texts.containsKey(key) ? texts.getString(key) : key;
  }
}
