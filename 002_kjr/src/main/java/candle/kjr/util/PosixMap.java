package candle.kjr.util;

import java.util.Properties;

/** Maps POSIX locale names (such as "en_US") to the numeric language ids of the server,
 *  as a .properties file (see PropertiesLoader) lists them: &lt;locale&gt;=&lt;id&gt;.
 */
public class PosixMap {

  private final Properties map;

  /** The map of the file; empty when it cannot be read. */
  public PosixMap(String directory, String file) {
    Properties loaded = new PropertiesLoader().getProperties(directory, file);
    map = loaded != null ? loaded : new Properties();
  }

  /** The id of the locale, or of its language when the map lacks the locale.
   *  @throws IllegalArgumentException when the map has neither
   */
  public int getLanguageId(String locale) {
    String id = map.getProperty(locale);
    if (id == null && locale.indexOf('_') > 0)
      id = map.getProperty(locale.substring(0, locale.indexOf('_')));
    if (id == null)
      throw new IllegalArgumentException("no language id for locale " + locale);
    return Integer.parseInt(id.trim());
  }
}
