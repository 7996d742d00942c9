package candle.kjr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FixMessageFormatTest {

  @Test
  public void putsInArgumentsAndKeepsApostrophes() {
    assertEquals("L'objet Disk n'existe pas (2)", FixMessageFormat.format("L'objet {0} n'existe pas ({1})", new Object[] {"Disk", "2"}));
    assertEquals("it's 'quoted'", FixMessageFormat.format("it''s '{0}'", new String[] {"quoted"}));
    assertEquals("no {0} here", FixMessageFormat.format("no {0} here", null));
    assertNull(FixMessageFormat.format(null, new Object[0]));
  }
}
