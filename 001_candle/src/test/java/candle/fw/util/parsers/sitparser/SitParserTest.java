package candle.fw.util.parsers.sitparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.objectspace.jgl.Array;

import org.junit.Test;

public class SitParserTest
{
  private static String kinds(Array tokens)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < tokens.size(); i++)
      b.append(((Token) tokens.at(i)).kind).append(i + 1 < tokens.size() ? " " : "");
    return b.toString();
  }

  private static ParseException reject(String formula)
  {
    try
    {
      SitParser.parse(formula);
    }
    catch (ParseException e)
    {
      return e;
    }
    fail("accepted: " + formula);
    return null;
  }

  @Test
  public void tokenImageIsTheKeywordAsWritten()
  {
    assertEquals("*IF", SitParser.tokenImage(SitParserConstants.IF));
    assertEquals("*HDELTASTAT", SitParser.tokenImage(21));
    assertEquals("<NAME>", SitParser.tokenImage(SitParserConstants.NAME));
  }

  @Test
  public void splitsAFormulaIntoItsTokens() throws Exception
  {
    Array tokens = SitParser.parse("*IF *VALUE NT_System.CPU *GE 90 *AND ( *SIT Other *EQ *TRUE *OR "
        + "*MISSING NT_Process.Name *EQ ( 'a b','c''d' ) ) *AND *STR T.A *EQ 2,x* *AND *VALUE T.B *IN ( -1.5, Primary:H:NT ) "
        + "*UNTIL ( *SIT Reset *OR *TTL 0:00:15:00 ) ;");
    assertEquals("2 24 45 16 40 3 5 18 46 11 9 4 25 45 11 5 44 7 44 6 6 3 34 45 11 40 7 51 3 24 45 17 5 42 7 49 6 "
        + "22 5 18 46 4 23 38 6 8", kinds(tokens));
    assertEquals("'c''d'", ((Token) tokens.at(18)).image);
    assertEquals(12, ((Token) tokens.at(2)).beginColumn);
  }

  @Test
  public void readsTheCorrelatedPredicateParts() throws Exception
  {
    Array tokens = SitParser.parse("*IF *VALUE *HSITNAME *EQ Sit1 *AND *VALUE *HNODE *EQ Primary:H:NT *AND *VALUE *HDELTASTAT *EQ Y ;");
    assertEquals("2 24 20 11 46 3 24 19 11 49 3 24 21 11 43 8", kinds(tokens));
  }

  @Test
  public void rejectsAFormulaBreakingTheRules()
  {
    ParseException e = reject("*IF *VALUE T.A *GT ;");
    assertEquals(";", e.currentToken.next.image);
    assertTrue(e.getMessage(), e.getMessage().startsWith("Encountered \";\" at line 1, column 20.\nWas expecting one of:"));
    // the tokens recognized up to the one at fault
    assertEquals("2 24 45 15 8", kinds(SitParser.getTokens()));

    assertTrue(reject("*VALUE T.A *EQ 1 ;").getMessage().contains("Was expecting:\n    \"*IF\""));
    assertTrue(reject("*IF *SIT S *GT *TRUE ;").getMessage().contains("\"*EQ\"\n    \"*NE\""));
    assertTrue(reject("*IF *VALUE T.A *IN 1 ;").getMessage().contains("\"(\""));
    assertTrue(reject("*IF ( *VALUE T.A *EQ 1 ;").getMessage().contains("\")\""));
    assertTrue(reject("*IF *VALUE T.A *EQ 1").getMessage().startsWith("Encountered <EOF>"));
    assertTrue(reject("*IF *VALUE T.A *EQ 1 *UNTIL ( *TTL Abc ) ;").getMessage().contains("<TIMESPEC>"));
    assertTrue(reject("*IF *VALUE T.A *EQ 'open ;").getMessage().startsWith("Encountered \"'\""));
  }
}
