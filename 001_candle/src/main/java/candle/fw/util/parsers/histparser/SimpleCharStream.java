package candle.fw.util.parsers.histparser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * The character stream of the HistFormulaParserTokenManager. Characters are read
 * from the input as they are needed and kept, so that the token manager may back up
 * and take the image of the token it has read; lines and columns count from the
 * start line and column given.
 */
public class SimpleCharStream
{
  private Reader inputStream;
  private StringBuffer buffer;
  private int bufpos, tokenBegin;
  private int startLine, startColumn;

  public SimpleCharStream(Reader dstream, int startline, int startcolumn)
  {
    ReInit(dstream, startline, startcolumn);
  }

  public SimpleCharStream(InputStream dstream, String encoding, int startline, int startcolumn) throws UnsupportedEncodingException
  {
    ReInit(dstream, encoding, startline, startcolumn);
  }

  public void ReInit(Reader dstream, int startline, int startcolumn)
  {
    inputStream = dstream;
    buffer = new StringBuffer();
    bufpos = -1;
    tokenBegin = 0;
    startLine = startline;
    startColumn = startcolumn;
  }

  public void ReInit(InputStream dstream, String encoding, int startline, int startcolumn) throws UnsupportedEncodingException
  {
    ReInit(encoding == null ? new InputStreamReader(dstream) : new InputStreamReader(dstream, encoding), startline, startcolumn);
  }

  /** Starts a new token with the next character. */
  public char BeginToken() throws IOException
  {
    char c = readChar();
    tokenBegin = bufpos;
    return c;
  }

  /** Answers the next character; IOException at the end of the input. */
  public char readChar() throws IOException
  {
    if (bufpos + 1 == buffer.length())
    {
      int c = inputStream.read();
      if (c == -1)
        throw new IOException("End of input");
      buffer.append((char) c);
    }
    return buffer.charAt(++bufpos);
  }

  /** Gives back the last amount characters read. */
  public void backup(int amount)
  {
    bufpos -= amount;
  }

  public String GetImage()
  {
    return buffer.substring(tokenBegin, bufpos + 1);
  }

  public int getBeginLine()
  {
    return position(tokenBegin)[0];
  }

  public int getBeginColumn()
  {
    return position(tokenBegin)[1];
  }

  public int getEndLine()
  {
    return position(bufpos)[0];
  }

  public int getEndColumn()
  {
    return position(bufpos)[1];
  }

  // line and column of the character at index
  private int[] position(int index)
  {
    int line = startLine, column = startColumn;
    for (int i = 0; i < index; i++)
    {
      if (buffer.charAt(i) == '\n')
      {
        line++;
        column = 1;
      }
      else
        column++;
    }
    return new int[] { line, column };
  }
}
