package candle.fw.util.parsers.histparser;

import java.io.IOException;

/**
 * Splits a historical collection filter formula into tokens:
 * keywords (SUBSTR, SCAN, AND, OR, and N before a national string), column names
 * (COLUMN, or TABLE.COLUMN), quoted strings ('it''s'), numbers (-12.5),
 * the comparison operators and the punctuation ( ) ,. White space is skipped.
 */
public class HistFormulaParserTokenManager implements HistFormulaParserConstants
{
  private static final String[] KEYWORDS = { "SUBSTR", "SCAN", "N", "AND", "OR" };
  private static final int[] KEYWORD_KINDS = { SUBSTR, SCAN, NATIONAL, AND, OR };

  protected SimpleCharStream input_stream;

  public HistFormulaParserTokenManager(SimpleCharStream stream)
  {
    input_stream = stream;
  }

  public void ReInit(SimpleCharStream stream)
  {
    input_stream = stream;
  }

  /** Answers the next token, an EOF token at the end of the input. */
  public Token getNextToken()
  {
    Token t = new Token();
    char c;
    try
    {
      do
        c = input_stream.BeginToken();
      while (Character.isWhitespace(c));
    }
    catch (IOException e)
    {
      t.kind = EOF;
      t.image = "";
      t.beginLine = t.endLine = input_stream.getEndLine();
      t.beginColumn = t.endColumn = input_stream.getEndColumn() + 1;
      return t;
    }
    t.kind = kindOf(c);
    t.image = input_stream.GetImage();
    t.beginLine = input_stream.getBeginLine();
    t.beginColumn = input_stream.getBeginColumn();
    t.endLine = input_stream.getEndLine();
    t.endColumn = input_stream.getEndColumn();
    return t;
  }

  // Reads the rest of the token starting with c and answers its kind.
  private int kindOf(char c)
  {
    switch (c)
    {
      case '(': return LPAREN;
      case ')': return RPAREN;
      case ',': return COMMA;
      case '=': return EQ;
      case '<': return next('=') ? LE : next('>') ? NE : LT;
      case '>': return next('=') ? GE : GT;
      case '\'':
        while (true)
        {
          if (next('\''))
          {
            if (!next('\''))  // a doubled quote stands for one quote
              return STRING;
          }
          else if (!skip(0))
            throw lexicalError("unterminated string");
        }
    }
    if (Character.isDigit(c) || (c == '-' && skip(Character.DECIMAL_DIGIT_NUMBER)))
    {
      while (skip(Character.DECIMAL_DIGIT_NUMBER))
        ;
      if (next('.'))
      {
        if (!skip(Character.DECIMAL_DIGIT_NUMBER))
          throw lexicalError("digit expected");
        while (skip(Character.DECIMAL_DIGIT_NUMBER))
          ;
      }
      return NUMBER;
    }
    if (!Character.isLetter(c))
      throw lexicalError("unexpected character");
    while (skip(-1))
      ;
    if (next('.'))
    {
      if (!skip(-1))
        throw lexicalError("column name expected");
      while (skip(-1))
        ;
      return QUALIFIED_COLUMN;
    }
    String image = input_stream.GetImage();
    for (int i = 0; i < KEYWORDS.length; i++)
      if (KEYWORDS[i].equalsIgnoreCase(image))
        return KEYWORD_KINDS[i];
    return COLUMN;
  }

  // Reads the next character if it is c.
  private boolean next(char c)
  {
    return read(c, -2);
  }

  // Reads the next character if it is of the type given (Character.getType), any character for 0,
  // a letter, digit or '_' for -1.
  private boolean skip(int type)
  {
    return read('\0', type);
  }

  private boolean read(char wanted, int type)
  {
    try
    {
      char c = input_stream.readChar();
      boolean ok = type == -2 ? c == wanted
                 : type == -1 ? Character.isLetterOrDigit(c) || c == '_'
                 : type == 0 || Character.getType(c) == type;
      if (!ok)
        input_stream.backup(1);
      return ok;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  private RuntimeException lexicalError(String reason)
  {
    return new IllegalArgumentException("Lexical error at line " + input_stream.getEndLine() + ", column "
                                        + input_stream.getEndColumn() + ": " + reason + " after \""
                                        + input_stream.GetImage() + "\"");
  }
}
