package candle.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.corba.StandInServer;

import org.junit.ClassRule;
import org.junit.Test;

public class SituationFormulaTest
{
  @ClassRule
  public static final StandInServer SERVER = new StandInServer();

  @Test
  public void parsesAndPrintsBackAFormula()
  {
    SituationFormula f = new SituationFormula("S", "*IF *VALUE NT_System.CPU *GT 90 *AND ( ( *VALUE T.B *IN ('x','y') ) "
                                                   + "*OR ( *SCAN T.C *EQ 'abc' ) ) *UNTIL ( *SIT Other *OR *TTL 0:00:15:00 )");
    assertTrue(f.compileFormula());
    String printed = "*IF *VALUE NT_System.CPU *GT 90 *AND ( ( ( *VALUE T.B *IN ('x','y') ) *OR ( *SCAN T.C *EQ 'abc' ) ) ) "
                     + "*UNTIL ( *SIT Other *OR *TTL 0:00:15:00 )";
    assertEquals(printed, f.formula());
    assertEquals(printed + ";", f.formula(false));
    assertEquals(3, f.uniquePredicateCount());
    assertTrue(f.hasUNTIL());
    assertEquals("Other", f.untilSIT());
    assertEquals("0:00:15:00", f.untilTTL());

    SituationFormula again = new SituationFormula("S", printed);   // what it prints, it reads
    assertTrue(again.compileFormula());
    assertEquals(printed, again.formula());
  }

  @Test
  public void rejectsAFormulaBreakingTheRules()
  {
    SituationFormula f = new SituationFormula("S", "*IF *VALUE T.A *EQ 1 *UNTIL ( *TTL never )");
    assertFalse(f.compileFormula());
    assertEquals(0, f.uniquePredicateCount());
    assertEquals("", f.formula());
  }

  @Test
  public void keepsTheMissingCheckOfAnEarlierPredicate()
  {
    SituationFormula f = new SituationFormula("S", "*IF *MISSING SYSTEM.HOSTNAME *EQ ( 'a','b' ) *AND *VALUE SYSTEM.OS *EQ 'Linux'");
    assertTrue(f.compileFormula());
    assertTrue(f.hasMissing());
    assertEquals("SYSTEM", f.getMissingAttribute().getProperty("-16002"));
  }
}
