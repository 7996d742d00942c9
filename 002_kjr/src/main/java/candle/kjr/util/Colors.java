package candle.kjr.util;

import java.awt.Color;
import java.util.StringTokenizer;

import javax.swing.UIManager;

/** The colours of the client: those of the look and feel for borders, dialogs, tables
 *  and trees, the list of chart colours, and the text form "r-g-b" (such as "0-0-255")
 *  in which colours are stored.
 */
public class Colors {

  /** The chart colours (list 0), as "r-g-b". */
  private static final String[][] LISTS = {
    { "0-0-255", "255-0-0", "0-153-0", "255-153-0", "153-0-153", "0-153-153", "153-102-51", "255-0-255",
      "102-102-102", "0-0-128", "128-0-0", "0-255-0", "255-255-0", "0-204-255", "255-153-204", "0-0-0" }
  };

  private Colors() {
  }

  private static Color ui(String key, Color fallback) {
    Color color = UIManager.getColor(key);
    return color != null ? color : fallback;
  }

  public static Color borderTextForeground() {
    return ui("TitledBorder.titleColor", Color.black);
  }

  public static Color dialogBackground() {
    return ui("Panel.background", Color.lightGray);
  }

  public static Color tableText() {
    return ui("Table.foreground", Color.black);
  }

  public static Color tableBackground() {
    return ui("Table.background", Color.white);
  }

  public static Color tableSelectedText() {
    return ui("Table.selectionForeground", Color.white);
  }

  public static Color tableSelectedBackground() {
    return ui("Table.selectionBackground", Color.blue);
  }

  public static Color treeInactiveText() {
    return ui("Label.disabledForeground", Color.gray);
  }

  /** The colour of "r-g-b", or of "#rrggbb" and other numbers; null when it is neither. */
  public static Color parseColor(String text) {
    if (text == null)
      return null;
    StringTokenizer st = new StringTokenizer(text.trim(), "-");
    try {
      if (st.countTokens() == 3)
        return new Color(Integer.parseInt(st.nextToken().trim()), Integer.parseInt(st.nextToken().trim()), Integer.parseInt(st.nextToken().trim()));
      return Color.decode(text.trim());
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /** The "r-g-b" text of the colour. */
  public static String buildColorString(Color color) {
    return color.getRed() + "-" + color.getGreen() + "-" + color.getBlue();
  }

  /** The colour text as the chart colour list writes it when the list has the colour,
   *  else in its "r-g-b" form; the text itself when it is no colour.
   */
  public static String mapColor(String text) {
    Color color = parseColor(text);
    if (color == null)
      return text;
    for (int i = 0; i < LISTS[0].length; i++)
      if (color.equals(parseColor(LISTS[0][i])))
        return LISTS[0][i];
    return buildColorString(color);
  }

  /** The number of colours of the chart colour list. */
  public static int getColorListLength() {
    return LISTS[0].length;
  }

  /** The colour index of the list ("r-g-b"); null outside the list. */
  public static String getColor(int index, int list) {
    if (list < 0 || list >= LISTS.length || index < 0 || index >= LISTS[list].length)
      return null;
    return LISTS[list][index];
  }
}
