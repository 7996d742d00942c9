package candle.kjr.swing;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MultiLineToolTipTest {

  @Test
  public void linesBreakBetweenWordsAndAtTheTextsOwnBreaks() {
    assertEquals(Arrays.asList("one two", "three", "four"), MultiLineToolTip.wrap("one two three\nfour", 8));
  }

  @Test
  public void aWordLongerThanALineIsCut() {
    assertEquals(Arrays.asList("abcd", "efgh", "ij"), MultiLineToolTip.wrap("abcdefghij", 4));
  }

  @Test
  public void tipTextIsShownAsEscapedHtmlLines() {
    MultiLineToolTip tip = new MultiLineToolTip(5);
    tip.setTipText("a<b c&d");
    assertEquals("<html>a&lt;b<br>c&amp;d</html>", tip.getTipText());
  }
}
