package candle.fw.functions;

import candle.fw.FW_Globals;
import candle.fw.util.Functor;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

/**
 * Holds the functions of situation predicates.
 */
public class FunctorMgr
{
  public final static String copyright = FW_Globals.IBMCopyright;

  static Unit unit = new Unit("FunctorMgr", "candle.fw.functions", "1.1");

  private final static int[] COMPARE  = { 0, 1, 2, 3, 4, 5 };   // EQ NE LT LE GT GE
  private final static int[] EQUALITY = { 0, 1 };               // EQ NE
  private final static int NO_SQL = 0, COLUMN_SQL = 1, FUNCTION_SQL = 2;

  private static FunctorMgr manager = null;

  private final Array functors = new Array();

  private FunctorMgr()
  {
    add("VALUE",     "java.lang.Object",                   new int[] { 0, 1, 2, 3, 4, 5, 6 }, COLUMN_SQL, false);
    add("DATE",      "java.util.Date",                     COMPARE,  COLUMN_SQL, false);
    add("SIT",       "java.lang.String",                   EQUALITY, NO_SQL, false);
    // *MISSING takes a list, which is never quoted as one value
    add("MISSING",   "",                                   new int[] { 0 }, NO_SQL, true);
    add("SCAN",      "java.lang.String",                   EQUALITY, FUNCTION_SQL, false);
    add("STR",       "java.lang.Integer,java.lang.String", EQUALITY, FUNCTION_SQL, false);
    add("TIME",      "java.util.Date",                     COMPARE,  FUNCTION_SQL, false);
    String[] numeric = { "MIN", "MAX", "AVG", "SUM", "COUNT", "CHANGE", "PCTCHANGE" };
    for (int i = 0; i < numeric.length; i++)
      add(numeric[i], "java.lang.Number", COMPARE, FUNCTION_SQL, false);
  }

  private void add(final String name, String types, int[] operators, final int sql, boolean lineOne)
  {
    String[] parameterTypes = types.length() == 0 ? new String[0] : types.split(",");
    functors.add(new AbstractFunctor(name, parameterTypes, operators, lineOne)
    {
      protected String columnSQL(String column)
      {
        return sql == NO_SQL ? null : sql == COLUMN_SQL ? column : name + "(" + column + ")";
      }
    });
  }

  public static synchronized FunctorMgr getManager()
  {
    if (manager == null)
      manager = new FunctorMgr();
    return manager;
  }

  /** The function of the name given (VALUE or *VALUE), null if there is none. */
  public Functor getFunctor(String name)
  {
    Function function = unit.entry(entryOf.Public, "getFunctor(String)");
    AbstractFunctor found = null;
    String key = name != null && name.startsWith("*") ? name.substring(1) : name;
    for (Enumeration e = functors.elements(); found == null && e.hasMoreElements(); )
    {
      AbstractFunctor f = (AbstractFunctor) e.nextElement();
      if (f.name().equals(key))
        found = f;
    }
    return (Functor) function.exitFunction(found);
  }

  /** All the functions (AbstractFunctor). */
  public Array getFunctors()
  {
    return functors;
  }
}
