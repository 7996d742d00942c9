package candle.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import candle.fw.util.parsers.ParserStack;

import org.junit.Test;

public class TEPParseEvaluatorTest
{
  private static String parse(String expression) throws ParserErrorException
  {
    ParserStack stack = TEPParseEvaluator.ParseFilterExpression(expression);
    StringBuffer b = new StringBuffer();
    while (stack.size() > 0)
    {
      ParserStack.Entry e = stack.pop();
      b.append(e.productionType).append(':').append(e.lexToken.image).append('@').append(e.lexToken.beginColumn)
       .append('-').append(e.lexToken.endColumn).append(stack.size() > 0 ? " " : "");
    }
    return b.toString();
  }

  private static String reject(String expression)
  {
    try
    {
      parse(expression);
    }
    catch (ParserErrorException e)
    {
      return e.getMessage();
    }
    fail("accepted: " + expression);
    return null;
  }

  @Test
  public void tellsTheKindOfEachTermInOrder() throws Exception
  {
    assertEquals("6:$a$@1-3 2:==@5-6 4:'x y'@8-12 2:&&@14-15 3:NOT@17-19 5:f@21-21 11:(@22-22 1:1.5@23-25 10:,@26-26 "
                 + "3:-@28-28 7:b@29-29 11:)@30-30",
                 parse("$a$ == 'x y' && NOT f(1.5, -b)"));
    assertEquals("7:x@1-1 12:=@3-3 1:2@5-5 2:**@6-7 1:3@8-8 8:?@10-10 4:\"s\"@12-14 8::@16-16 7:y@18-18 10:;@19-19 "
                 + "7:z@21-21 2:IN@23-24 11:(@26-26 1:1@27-27 10:,@28-28 1:2@30-30 11:)@31-31",
                 parse("x = 2**3 ? \"s\" : y; z IN (1, 2)"));
  }

  @Test
  public void rejectsMalformedExpressions()
  {
    assertEquals("Found end of expression, expected \")\"", reject("f(1"));
    assertEquals("Found \"=\" at column 3, expected a symbol or name before =", reject("1 = 2"));
    assertEquals("Found \")\" at column 5, expected \"(\"", reject("1 + )"));
    assertEquals("Unexpected character at column 3: # 2", reject("1 # 2"));
    assertEquals("Found \"2\" at column 3, expected end of expression", reject("1 2"));
  }
}
