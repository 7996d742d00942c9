package candle.fw.util.parsers.sitparser;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser of situation formulas such as
 * <pre>
 * *IF *VALUE NT_System.CPU *GT 90 *AND ( *SIT Other *EQ *TRUE *OR *MISSING NT_Process.Name *EQ ( 'a','b' ) )
 *   *UNTIL ( *SIT Reset *OR *TTL 0:00:15:00 ) ;
 * </pre>
 * The formula is split into tokens, taking the longest match and, on a tie, the lower kind;
 * white space only separates them. The tokens must then follow these rules:
 * <pre>
 * formula   ::= *IF condition [ *UNTIL ( until ( *OR until )* ) ] ;
 * condition ::= term ( ( *AND | *OR ) term )*
 * term      ::= ( condition ) | predicate
 * predicate ::= *VALUE ( *HNODE | *HSITNAME | *HDELTASTAT ) *EQ value
 *             | *SIT name ( *EQ | *NE ) ( *TRUE | *FALSE )
 *             | *MISSING name operator list
 *             | function name ( *IN list | operator value ( , value )* )
 * list      ::= ( value ( , value )* )
 * until     ::= *SIT name | *TTL timespec
 * </pre>
 * SituationFormula builds its graph from the tokens parse answers.
 */
public class SitParser implements SitParserConstants
{
  static Unit unit = new Unit("SitParser", "candle.fw.util.parsers.sitparser", "1.1");

  // Patterns of the kinds from SPLATSYMBOL on; the kinds before are the strings of tokenImage.
  private static final String[] PATTERNS = {
    "\\*[A-Za-z_]\\w*",                       // SPLATSYMBOL  *NAME
    "\\d+(:\\d\\d){2,3}",                     // TIMESPEC     0:00:15:00
    "\\d*\\.\\d+",                            // DECIMALNUM
    "\\d+",                                   // NUMBER
    "[-+]\\d+",                               // SIGNEDNUMBER
    "[-+]\\d*\\.\\d+",                        // SIGNEDDECNUM
    "[A-Z]",                                  // DELTASTAT    Y, N, X ...
    "'([^']|'')*'",                           // QUOTED_STRING
    "#?[A-Za-z_]\\w*(\\.\\w+)+|#'[^']*'",     // OBJNAME      Table.Attribute, #'Table.Attribute'
    "[A-Za-z_]\\w*",                          // NAME
    "[\\w.\\-/\\\\@$#%]+",                    // STRING       unquoted value
    "[+=<>!&|~^?]+",                          // SYMBOL
    "[\\w.\\-@$#]+(:[\\w.\\-@$#]*)+",         // NODENAME     Primary:HOST:NT
    "[\\w.\\-]+\\([^()\\s]*\\)",              // SYMPAREN     name(arg)
    "[^\\s(),;'\"]*\\*[^\\s(),;'\"]*",        // SPLATSTRING  value with a wildcard
    "\"[^\"]*\"",                             // PATSTRING
    "\\S"                                     // CATCH_ALL
  };
  private static final Pattern[] KINDS = new Pattern[CATCH_ALL + 1];
  static
  {
    for (int k = IF; k <= CATCH_ALL; k++)
      KINDS[k] = Pattern.compile(k < SPLATSYMBOL ? Pattern.quote(tokenImage(k)) : PATTERNS[k - SPLATSYMBOL]);
  }

  private static final int[] FUNCTIONS = { VALUE, SIT, MISSING, MIN, MAX, AVG, SUM, COUNT, DATE, SCAN, TIME, STR, CHANGE, PCTCHANGE };
  private static final int[] OPERATORS = { EQ, NE, LT, LE, GT, GE, IN };
  private static final int[] NAMES     = { NAME, OBJNAME, NODENAME, DELTASTAT };
  private static final int[] VALUES    = { TRUE, FALSE, SPLATSYMBOL, TIMESPEC, DECIMALNUM, NUMBER, SIGNEDNUMBER, SIGNEDDECNUM,
                                           DELTASTAT, QUOTED_STRING, OBJNAME, NAME, STRING, SYMBOL, NODENAME, SYMPAREN,
                                           SPLATSTRING, PATSTRING };

  private static SitParser parser = null;

  private Token first = new Token();   // holds the first token of the formula as next
  private Token current = first;       // the last token accepted

  //--------------------------------------------------------------
  /** Answers the parser shared by all situation formulas. */
  public static synchronized SitParser make()
  {
    if (parser == null)
      parser = new SitParser();
    return parser;
  }

  //--------------------------------------------------------------
  /** The text of a kind of token, "*IF" for IF. */
  public static String tokenImage(int kind)
  {
    String image = tokenImage[kind];
    return image.charAt(0) == '"' ? image.substring(1, image.length() - 1) : image;
  }

  //--------------------------------------------------------------
  /**
   * Parse a formula.
   *
   * @return the tokens of the formula, in order, without the end of input
   * @exception ParseException the formula breaks the rules
   */
  public static synchronized Array parse(String formula) throws ParseException
  {
    Function function = unit.entry(entryOf.Public, "parse(String)");
    make().scan(formula);
    parser.formula();
    Array tokens = new Array();
    for (Token t = (Token) parser.first.next; t.kind != EOF; t = (Token) t.next)
      tokens.add(t);
    return (Array) function.exitFunction(tokens);
  }

  //--------------------------------------------------------------
  /** The tokens of the last formula up to the one the parser stopped at. */
  public static synchronized Array getTokens()
  {
    Array tokens = new Array();
    Token last = (Token) (make().current.next != null ? parser.current.next : parser.current);
    for (Token t = parser.first; t != last; )
      tokens.add(t = (Token) t.next);
    return tokens;
  }

  //--------------------------------------------------------------
  // Split the formula into tokens chained from first, ending with an EOF token.
  private void scan(String formula)
  {
    Function function = unit.entry(entryOf.Private, "scan(String)");
    Matcher m = KINDS[IF].matcher(formula);
    Token last = first;
    int pos = 0;
    while (true)
    {
      while (pos < formula.length() && Character.isWhitespace(formula.charAt(pos)))
        pos++;
      Token t = new Token();
      t.image = "";
      for (int k = IF; k <= CATCH_ALL && pos < formula.length(); k++)
      {
        m.usePattern(KINDS[k]).region(pos, formula.length());
        if (m.lookingAt() && m.end() - pos > t.image.length())
        {
          t.kind = k;
          t.image = m.group();
        }
      }
      t.beginLine = t.endLine = 1;
      t.beginColumn = pos + 1;
      pos += t.image.length();
      t.endColumn = pos;
      last = (Token) (last.next = t);
      if (function.isTracing(classOf.Detail))
        function.print("Token " + t.kind + " [" + t.image + "]");
      if (t.kind == EOF)
        break;
    }
    current = first;
    function.exit();
  }

  //--------------------------------------------------------------
  private void formula() throws ParseException
  {
    consume(IF);
    condition();
    if (accept(UNTIL))
    {
      consume(OPEN_PAREN);
      do
      {
        if (consume(SIT, TTL).kind == SIT)
          consume(NAMES);
        else
          consume(TIMESPEC);
      }
      while (accept(OR));
      consume(CLOSE_PAREN);
    }
    consume(TERMINATOR);
    consume(EOF);
  }

  private void condition() throws ParseException
  {
    do
      term();
    while (accept(AND, OR));
  }

  private void term() throws ParseException
  {
    if (accept(OPEN_PAREN))
    {
      condition();
      consume(CLOSE_PAREN);
      return;
    }
    int function = consume(FUNCTIONS).kind;
    if (function == VALUE && accept(HNODE, HSITNAME, HDELTASTAT))
    {
      consume(EQ);
      consume(VALUES);
      return;
    }
    consume(NAMES);
    if (function == SIT)
    {
      consume(EQ, NE);
      consume(TRUE, FALSE);
    }
    else if (consume(OPERATORS).kind == IN || function == MISSING)
    {
      consume(OPEN_PAREN);
      values();
      consume(CLOSE_PAREN);
    }
    else
      values();
  }

  private void values() throws ParseException
  {
    do
      consume(VALUES);
    while (accept(PARM_SEP));
  }

  //--------------------------------------------------------------
  // Takes the next token if it is of one of the kinds.
  private boolean accept(int... kinds)
  {
    for (int i = 0; i < kinds.length; i++)
      if (current.next.kind == kinds[i])
      {
        current = (Token) current.next;
        return true;
      }
    return false;
  }

  // Takes the next token, which must be of one of the kinds.
  private Token consume(int... kinds) throws ParseException
  {
    if (accept(kinds))
      return current;
    int[][] expected = new int[kinds.length][];
    for (int i = 0; i < kinds.length; i++)
      expected[i] = new int[] { kinds[i] };
    throw new ParseException(current, expected, tokenImage);
  }
}
