/*
 * Number each token of the sitparser grammar and give it a printable image: every kind constant
 * equals its index into tokenImage, so code holding a token kind can look up its text. For
 * example, IF is 2 and tokenImage[2] is "*IF".
 */
package candle.fw.util.parsers.sitparser;

public interface SitParserConstants {
  /**
   * Kind 1, the single space, has no constant, so the numbering jumps from EOF at 0 to IF at 2.
   */
  public int EOF = 0;
  public int IF = 2;
  public int AND = 3;
  public int OR = 4;
  public int OPEN_PAREN = 5;
  public int CLOSE_PAREN = 6;
  public int PARM_SEP = 7;
  public int TERMINATOR = 8;
  public int TRUE = 9;
  public int FALSE = 10;
  public int EQ = 11;
  public int NE = 12;
  public int LT = 13;
  public int LE = 14;
  public int GT = 15;
  public int GE = 16;
  public int IN = 17;
  public int SIT = 18;
  public int HNODE = 19;
  public int HSITNAME = 20;
  public int HDELTASTAT = 21;
  public int UNTIL = 22;
  public int TTL = 23;
  public int VALUE = 24;
  public int MISSING = 25;
  public int MIN = 26;
  public int MAX = 27;
  public int AVG = 28;
  public int SUM = 29;
  public int COUNT = 30;
  public int DATE = 31;
  public int SCAN = 32;
  /**
   * From here on the kinds stand for classes of tokens rather than fixed keywords, which is why
   * their images are in angle brackets.
   */
  public int TIME = 33;
  public int STR = 34;
  public int CHANGE = 35;
  public int PCTCHANGE = 36;
  public int SPLATSYMBOL = 37;
  public int TIMESPEC = 38;
  public int DECIMALNUM = 39;
  public int NUMBER = 40;
  public int SIGNEDNUMBER = 41;
  public int SIGNEDDECNUM = 42;
  public int DELTASTAT = 43;
  public int QUOTED_STRING = 44;
  public int OBJNAME = 45;
  public int NAME = 46;
  public int STRING = 47;
  public int SYMBOL = 48;
  public int NODENAME = 49;
  public int SYMPAREN = 50;
  public int SPLATSTRING = 51;
  public int PATSTRING = 52;
  public int CATCH_ALL = 53;

  /**
   * DEFAULT stands outside the token-kind sequence and shares the value 0 with EOF.
   */
  public int DEFAULT = 0;

  /**
   * Entry i is the image of kind i, so a token added or removed above needs the same change here.
   */
  public String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"*IF\"",
    "\"*AND\"",
    "\"*OR\"",
    "\"(\"",
    "\")\"",
    "\",\"",
    "\";\"",
    "\"*TRUE\"",
    "\"*FALSE\"",
    "\"*EQ\"",
    "\"*NE\"",
    "\"*LT\"",
    "\"*LE\"",
    "\"*GT\"",
    "\"*GE\"",
    "\"*IN\"",
    "\"*SIT\"",
    "\"*HNODE\"",
    "\"*HSITNAME\"",
    "\"*HDELTASTAT\"",
    "\"*UNTIL\"",
		"\"*TTL\"",
		"\"*VALUE\"",
		"\"*MISSING\"",
		"\"*MIN\"",
		"\"*MAX\"",
		"\"*AVG\"",
		"\"*SUM\"",
		"\"*COUNT\"",
		"\"*DATE\"",
		"\"*SCAN\"",
		"\"*TIME\"",
    "\"*STR\"",
    "\"*CHANGE\"",
    "\"*PCTCHANGE\"",
    "<SPLATSYMBOL>",
    "<TIMESPEC>",
    "<DECIMALNUM>",
    "<NUMBER>",
    "<SIGNEDNUMBER>",
    "<SIGNEDDECNUM>",
    "<DELTASTAT>",
    "<QUOTED_STRING>",
    "<OBJNAME>",
    "<NAME>",
    "<STRING>",
    "<SYMBOL>",
    "<NODENAME>",
    "<SYMPAREN>",
    "<SPLATSTRING>",
    "<PATSTRING>",
    "<CATCH_ALL>",
  };

}
