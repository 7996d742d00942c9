package candle.fw.util.parsers.histparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import candle.fw.util.HistConfigParseException;

import org.junit.Test;

public class HistFormulaParserTest
{
  private static HistConfigParseException reject(String filter)
  {
    try
    {
      HistFormulaParser.parse(filter, "NT_Process");
    }
    catch (HistConfigParseException e)
    {
      return e;
    }
    fail("accepted: " + filter);
    return null;
  }

  @Test
  public void convertsAFilterToASituationFormula() throws Exception
  {
    assertEquals("*IF ( ( *STR NT_Process.ORIGINNODE *EQ 1,'Pri' )"
                 + " *OR ( *SCAN NT_Process.USERNAME *EQ 'a''b' *AND *VALUE NT_Process.STATUS *IN ('A','B' ) ) )",
                 HistFormulaParser.parse("((( SUBSTR(ORIGINNODE,0,3) = 'Pri' ) OR\n"
                                         + " ( SCAN(USERNAME,'a''b') = 1 AND (STATUS = 'A' OR STATUS = N'B') )))", "NT_Process"));
  }

  @Test
  public void reportsWhatIsWrong()
  {
    HistConfigParseException e = reject("((( SUBSTR(NODE,0) = 'x' )))");   // syntax
    assertEquals(-3, e.getErrorCode());
    assertEquals(")", e.getTokenValue());
    assertEquals("((( SUBSTR(NODE,0) = 'x' )))", e.getContext());
    assertEquals("Encountered \")\" at line 1, column 18.\nWas expecting:\n    \",\"", e.getCause().getMessage());

    e = reject("((( ORIGINNODEXY = 'x' )))");
    assertEquals(-1, e.getErrorCode());
    assertEquals("ORIGINNODEXY", e.getTokenValue());

    e = reject("((( SUBSTR(NODE,1.5,2) = 'x' )))");
    assertEquals(-2, e.getErrorCode());
    assertEquals("1.5", e.getTokenValue());
    assertEquals("SUBSTR(NODE,1.5,2) *EQ 'x'", e.getContext());

    e = reject("((( SCAN(NODE,'x) = 1 )))");   // unterminated string
    assertEquals(-3, e.getErrorCode());
    assertEquals("Unknown", e.getTokenValue());
  }
}
