package candle.kjr.util;

/** Rules of texts shown in small places: the line separator, and the truncation of long
 *  labels with "...".
 */
public class StringUtility {

  public static final String NEWLINE = System.getProperty("line.separator", "\n");

  public static final String ELLIPSIS = "...";

  /** Cut at the end, keeping the start. */
  public static final int TRAILING = 0;
  /** Cut at the start, keeping the end. */
  public static final int LEADING = 1;
  /** Cut in the middle, keeping both ends. */
  public static final int MIDDLE = 2;

  /** The length of labels that truncate(String[]) keeps. */
  public static final int DEFAULT_LENGTH = 20;

  private StringUtility() {
  }

  /** The text cut to at most maxLength characters, "..." standing for what is cut away
   *  where mode says (TRAILING, LEADING or MIDDLE; another mode counts as TRAILING).
   */
  public static String truncate(int mode, String text, int maxLength) {
    if (text == null || text.length() <= maxLength)
      return text;
    int kept = maxLength - ELLIPSIS.length();
    if (kept <= 0)
      return text.substring(0, Math.max(maxLength, 0));
    switch (mode) {
      case LEADING:
        return ELLIPSIS + text.substring(text.length() - kept);
      case MIDDLE:
        int front = (kept + 1) / 2;
        return text.substring(0, front) + ELLIPSIS + text.substring(text.length() - (kept - front));
      default:
        return text.substring(0, kept) + ELLIPSIS;
    }
  }

  /** The labels, each cut at its end to DEFAULT_LENGTH characters. */
  public static String[] truncate(String[] labels) {
    String[] result = new String[labels.length];
    for (int i = 0; i < labels.length; i++)
      result[i] = truncate(TRAILING, labels[i], DEFAULT_LENGTH);
    return result;
  }
}
