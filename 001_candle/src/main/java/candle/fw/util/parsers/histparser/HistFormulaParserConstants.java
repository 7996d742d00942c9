package candle.fw.util.parsers.histparser;

/**
 * Token kinds of the historical collection filter formula, e.g.
 * ((( SUBSTR(ORIGINNODE,0,3) = 'Pri' AND CPU > 50 ) OR ( SCAN(USERNAME,'adm') = 1 ))).
 * Kinds 7 to 10 are white space, which is skipped.
 */
public interface HistFormulaParserConstants {

  int EOF = 0;
  int LPAREN = 1;
  int RPAREN = 2;
  int SUBSTR = 3;
  int COMMA = 4;
  int SCAN = 5;
  int NATIONAL = 6;
  int AND = 11;
  int OR = 12;
  int COLUMN = 13;
  int QUALIFIED_COLUMN = 14;
  int EQ = 15;
  int NE = 16;
  int GT = 17;
  int LE = 18;
  int LT = 19;
  int GE = 20;
  int STRING = 21;
  int NUMBER = 22;

  int DEFAULT = 0;

  String[] tokenImage = {
    "<EOF>",
    "\"(\"",
    "\")\"",
    "\"SUBSTR\"",
    "\",\"",
    "\"SCAN\"",
    "\"N\"",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"AND\"",
    "\"OR\"",
    "<COLUMN>",
    "<QUALIFIED_COLUMN>",
    "\"=\"",
    "\"<>\"",
    "\">\"",
    "\"<=\"",
    "\"<\"",
    "\">=\"",
    "<STRING>",
    "<NUMBER>",
  };

}
