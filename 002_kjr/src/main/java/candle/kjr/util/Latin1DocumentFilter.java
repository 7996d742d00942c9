package candle.kjr.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** Keeps a text field to ISO-8859-1 (Latin-1) characters: text typed or pasted loses its
 *  other characters, with a beep.
 */
public class Latin1DocumentFilter extends DocumentFilter {

  public Latin1DocumentFilter() {
  }

  /** The index of the first character of the text beyond Latin-1, -1 when there is none. */
  public static int containsNonLatin1Chars(String text) {
    for (int i = 0; text != null && i < text.length(); i++)
      if (text.charAt(i) > '\u00FF')
        return i;
    return -1;
  }

  private static String latin1(String text) {
    if (containsNonLatin1Chars(text) < 0)
      return text;
    Toolkit.getDefaultToolkit().beep();
    StringBuffer kept = new StringBuffer();
    for (int i = 0; i < text.length(); i++)
      if (text.charAt(i) <= '\u00FF')
        kept.append(text.charAt(i));
    return kept.toString();
  }

  public void insertString(FilterBypass bypass, int offset, String text, AttributeSet attributes) throws BadLocationException {
    super.insertString(bypass, offset, latin1(text), attributes);
  }

  public void replace(FilterBypass bypass, int offset, int length, String text, AttributeSet attributes) throws BadLocationException {
    super.replace(bypass, offset, length, latin1(text), attributes);
  }
}
