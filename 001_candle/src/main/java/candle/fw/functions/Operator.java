package candle.fw.functions;

import candle.fw.FW_Globals;

/**
 * A comparison operator of a situation predicate: its name as written in a
 * formula (EQ for *EQ), the symbol shown to the user and its SQL form.
 */
public class Operator
{
  public final static String copyright = FW_Globals.IBMCopyright;

  // name, symbol, SQL; the index is the operator's number (IN is 6)
  private final static String[][] OPERATORS = {
    { "EQ", "==", "=" }, { "NE", "!=", "<>" }, { "LT", "<", "<" }, { "LE", "<=", "<=" },
    { "GT", ">", ">" },  { "GE", ">=", ">=" }, { "IN", "IN", "IN" } };
  private final static Operator[] all = new Operator[OPERATORS.length];
  static
  {
    for (int i = 0; i < all.length; i++)
      all[i] = new Operator(OPERATORS[i]);
  }

  private final String name, symbol, sql;

  private Operator(String[] def)
  {
    name = def[0];
    symbol = def[1];
    sql = def[2];
  }

  /** The operator of the number given, null if there is none. */
  public static Operator getOperator(int index)
  {
    return index >= 0 && index < all.length ? all[index] : null;
  }

  /** The operator of the name (EQ, or *EQ) or symbol (==) given, null if there is none. */
  public static Operator getOperator(String name)
  {
    for (int i = 0; name != null && i < all.length; i++)
      if (all[i].equals(name.trim()) || all[i].symbol.equals(name.trim()))
        return all[i];
    return null;
  }

  /** The symbol shown to the user, "==" for EQ. */
  public String symbol()
  {
    return symbol;
  }

  /** The name as written in formulas, "EQ". */
  public String symbolText()
  {
    return name;
  }

  public String sql()
  {
    return sql;
  }

  /** Same operator, or the name of this operator (with or without its leading '*'). */
  public boolean equals(Object o)
  {
    if (o instanceof String)
      return name.equals(((String) o).startsWith("*") ? ((String) o).substring(1) : o);
    return o == this;
  }

  public int hashCode()
  {
    return name.hashCode();
  }

  public String toString()
  {
    return name;
  }
}
