package candle.kjr.util;

/** Scrambles texts such as user ids and passwords so that they do not travel or lie about
 *  in clear: each character is mixed with a running key that depends on the key number
 *  and is written as four hex digits. unScramble() with the same key gives the text back.
 *  This hides the text from the eye; it is no encryption.
 */
public class EGG1 {

  private EGG1() {
  }

  private static int mask(int key, int position) {
    return (key * 40503 + position * 7919 + 0x5A5A) & 0xFFFF;
  }

  public static String scramble(String text, int key) {
    StringBuffer result = new StringBuffer(text.length() * 4);
    for (int i = 0; i < text.length(); i++) {
      String digits = Integer.toHexString(text.charAt(i) ^ mask(key, i));
      result.append("0000".substring(digits.length())).append(digits);
    }
    return result.toString();
  }

  /** The text that scramble() with the key made into the scrambled text.
   *  @throws IllegalArgumentException when it is no scrambled text
   */
  public static String unScramble(String scrambled, int key) {
    if (scrambled.length() % 4 != 0)
      throw new IllegalArgumentException("not a scrambled text");
    StringBuffer result = new StringBuffer(scrambled.length() / 4);
    for (int i = 0; i < scrambled.length() / 4; i++)
      result.append((char)(Integer.parseInt(scrambled.substring(4 * i, 4 * i + 4), 16) ^ mask(key, i)));
    return result.toString();
  }
}
