package candle.fw.util;

import candle.fw.util.parsers.ParserStack;
import candle.fw.util.parsers.histparser.Token;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the expressions of workspace links and filters, such as
 * <pre>  $kfw.ManagedSystem$ == 'Primary:HOST:NT' &amp;&amp; NOT (CPU() &gt; 50 || $x$ IN (1, 2))  </pre>
 * made of numbers, quoted strings, symbols ($name$), names, function calls, the operators
 * = ; ?: || &amp;&amp; | ^ &amp; == != &lt; &gt; &lt;= &gt;= IN &lt;&lt; &gt;&gt; + - * / % ** and the unary NOT ! - ~.
 * The result tells, for each token in order, the kind of term it is.
 */
public class TEPParseEvaluator
{
  static Unit unit = new Unit("TEPParseEvaluator", "candle.fw.util", "1.1");

  /** Kinds of terms (ParserStack.Entry.productionType). */
  public static final int NUMBER = 1, BINARY = 2, UNARY = 3, STRING = 4, FUNCTION = 5, SYMBOL = 6, NAME = 7,
                          CONDITIONAL = 8, SEPARATOR = 10, GROUPING = 11, ASSIGNMENT = 12;

  private static final Pattern TOKEN = Pattern.compile(
      "\\s*(?:('[^']*'|\"[^\"]*\")|(\\$[^$]*\\$)|(\\d+(?:\\.\\d+)?)"
      + "|(\\*\\*|>>|<<|>=|<=|==|!=|&&|\\|\\||[=;?:+\\-*/(),%^|&<>!~])|([A-Za-z_][\\w.]*))");
  private static final int[] LEXICAL_KINDS = { STRING, SYMBOL, NUMBER, BINARY, NAME };

  // binary operators, by rising precedence
  private static final String[][] LEVELS = {
    { "||" }, { "&&" }, { "|" }, { "^" }, { "&" }, { "==", "!=" }, { "<", ">", "<=", ">=", "IN" },
    { "<<", ">>" }, { "+", "-" }, { "*", "/", "%" }, { "**" } };

  private final Vector tokens = new Vector();
  private final Vector entries = new Vector();
  private int next = 0;

  /**
   * Parse an expression.
   *
   * @return the tokens of the expression with their kinds, the first token on top
   * @exception ParserErrorException the expression is not well formed
   */
  public static ParserStack ParseFilterExpression(String expression) throws ParserErrorException
  {
    Function function = unit.entry(entryOf.Public, "ParseFilterExpression(String)");
    TEPParseEvaluator parser = new TEPParseEvaluator(expression);
    parser.sequence();
    if (parser.next < parser.tokens.size())
      throw parser.error("end of expression");
    ParserStack stack = new ParserStack();
    for (int i = parser.entries.size() - 1; i >= 0; i--)
      stack.push((ParserStack.Entry) parser.entries.elementAt(i));
    return (ParserStack) function.exitFunction(stack);
  }

  private TEPParseEvaluator(String expression) throws ParserErrorException
  {
    Matcher m = TOKEN.matcher(expression);
    for (int pos = 0; expression.substring(pos).trim().length() > 0; pos = m.end())
    {
      String rest = expression.substring(pos).stripLeading();
      if (!m.find(pos) || m.start() != pos)
        throw new ParserErrorException("Unexpected character at column " + (expression.length() - rest.length() + 1) + ": " + rest);
      for (int g = 1; g <= 5; g++)
        if (m.group(g) != null)
        {
          Token t = new Token();
          t.image = m.group(g);
          t.kind = t.image.equals("NOT") ? UNARY : t.image.equals("IN") ? BINARY : LEXICAL_KINDS[g - 1];
          t.beginLine = t.endLine = 1;
          t.beginColumn = m.start(g) + 1;
          t.endColumn = m.end(g);
          tokens.addElement(t);
        }
    }
  }

  //--------------------------------------------------------------
  private void sequence() throws ParserErrorException
  {
    do
      assignment();
    while (accept(SEPARATOR, ";"));
  }

  private void assignment() throws ParserErrorException
  {
    int start = next;
    conditional();
    if (peek("="))
    {
      if (next - start != 1 || (kindAt(start) != SYMBOL && kindAt(start) != NAME))
        throw error("a symbol or name before =");
      accept(ASSIGNMENT, "=");
      assignment();
    }
  }

  private void conditional() throws ParserErrorException
  {
    binary(0);
    if (accept(CONDITIONAL, "?"))
    {
      assignment();
      expect(CONDITIONAL, ":");
      conditional();
    }
  }

  private void binary(int level) throws ParserErrorException
  {
    if (level == LEVELS.length)
    {
      unary();
      return;
    }
    binary(level + 1);
    while (acceptAny(BINARY, LEVELS[level]))
      binary(level == LEVELS.length - 1 ? level : level + 1);   // ** groups to the right
  }

  private void unary() throws ParserErrorException
  {
    if (acceptAny(UNARY, new String[] { "NOT", "!", "-", "~" }))
      unary();
    else
      primary();
  }

  private void primary() throws ParserErrorException
  {
    int kind = kindAt(next);
    if (kind == NUMBER || kind == STRING || kind == SYMBOL)
      take(kind);
    else if (kind == NAME)
    {
      if (next + 1 < tokens.size() && token(next + 1).image.equals("("))
      {
        take(FUNCTION);
        expect(GROUPING, "(");
        if (!accept(GROUPING, ")"))
        {
          do
            assignment();
          while (accept(SEPARATOR, ","));
          expect(GROUPING, ")");
        }
      }
      else
        take(NAME);
    }
    else
    {
      expect(GROUPING, "(");
      sequence();
      if (accept(SEPARATOR, ","))   // a list, as after IN
        do
          assignment();
        while (accept(SEPARATOR, ","));
      expect(GROUPING, ")");
    }
  }

  //--------------------------------------------------------------
  private Token token(int i)
  {
    return (Token) tokens.elementAt(i);
  }

  private int kindAt(int i)
  {
    return i < tokens.size() ? token(i).kind : -1;
  }

  private boolean peek(String image)
  {
    return next < tokens.size() && token(next).image.equals(image);
  }

  private void take(int productionType)
  {
    entries.addElement(new ParserStack.Entry(productionType, token(next++)));
  }

  private boolean accept(int productionType, String image)
  {
    return acceptAny(productionType, new String[] { image });
  }

  private boolean acceptAny(int productionType, String[] images)
  {
    for (int i = 0; i < images.length; i++)
      if (peek(images[i]))
      {
        take(productionType);
        return true;
      }
    return false;
  }

  private void expect(int productionType, String image) throws ParserErrorException
  {
    if (!accept(productionType, image))
      throw error("\"" + image + "\"");
  }

  private ParserErrorException error(String expected)
  {
    String found = next < tokens.size() ? "\"" + token(next).image + "\" at column " + token(next).beginColumn : "end of expression";
    return new ParserErrorException("Found " + found + ", expected " + expected);
  }
}
