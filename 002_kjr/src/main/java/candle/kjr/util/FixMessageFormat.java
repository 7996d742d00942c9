package candle.kjr.util;

import candle.kjr.resource.BundleManager;

import java.text.MessageFormat;

/** Formats translated messages with MessageFormat, fixing their apostrophes: a single
 *  apostrophe (as in "l'objet" or "can't") is shown as it is written instead of starting
 *  a quoted part; a doubled one stays one apostrophe. {0}, {1} ... take the arguments.
 */
public class FixMessageFormat {

  private FixMessageFormat() {
  }

  /** The pattern with the arguments put in; null for a null pattern. */
  public static String format(String pattern, Object[] arguments) {
    if (pattern == null)
      return null;
    StringBuffer fixed = new StringBuffer(pattern.length() + 8);
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '\'') {
        fixed.append("''");
        if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '\'')
          i++;
      } else {
        fixed.append(c);
      }
    }
    return new MessageFormat(fixed.toString(), BundleManager.getCurrentLocale()).format(arguments == null ? new Object[0] : arguments);
  }
}
