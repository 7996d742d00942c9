package candle.fw.util.parsers;

import candle.fw.util.parsers.histparser.Token;

import java.util.Vector;

/**
 * A stack of the tokens of a parsed expression, each with the kind of term it
 * stands for in the expression (see TEPParseEvaluator).
 */
public class ParserStack
{
  /** A token and the kind of term it is. */
  public static class Entry
  {
    public final int productionType;
    public final Token lexToken;

    public Entry(int productionType, Token lexToken)
    {
      this.productionType = productionType;
      this.lexToken = lexToken;
    }

    public String toString()
    {
      return productionType + ":" + lexToken.image;
    }
  }

  private final Vector entries = new Vector();

  public void push(Entry entry)
  {
    entries.addElement(entry);
  }

  /** Takes the top entry off the stack. */
  public Entry pop()
  {
    Entry top = (Entry) entries.lastElement();
    entries.removeElementAt(entries.size() - 1);
    return top;
  }

  public int size()
  {
    return entries.size();
  }
}
