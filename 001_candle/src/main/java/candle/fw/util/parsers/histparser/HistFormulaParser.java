/*
 * Translates a filter formula into a condition string made of keywords such as *IF, *VALUE, *STR,
 * *SCAN, *AND and *OR, using a recursive-descent parser. The static parse method feeds the text to
 * one shared parser instance. Parse joins Expression results with *OR, each Expression joins
 * SubExpression results with *AND, and SubExpression picks the substring, simple, scan or in-list
 * form by the kind of the next token. The leaf productions return token images, with operators
 * mapped to keyword form. parse sets the static attributeGroup and initialBufferSize before
 * parsing, and each of the four condition builders reads them.
 */
package candle.fw.util.parsers.histparser;

import candle.fw.model.Attribute;
import candle.fw.util.FailedOperationException;
import candle.fw.util.HistConfigParseException;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class HistFormulaParser implements HistFormulaParserConstants {

    /**
     * Command-line entry that parses args[0] with args[1] as the attribute group; the translated
     * string is discarded, so only a thrown exception shows the outcome.
     */
    static public void main(String[] args) throws HistConfigParseException {
        parse ( args[0],args[1] );
		
	}
    
    /**
     * Created on the first parse call and re-initialised with ReInit on later ones, so all static
     * parse calls share one token chain and one lookahead state.
     */
    private static HistFormulaParser singleton = null;
    /**
     * Group prefix written before every column name in the output; parse sets it before parsing
     * begins.
     */
    private static String attributeGroup = null;
    /**
     * Length of the raw formula, used as the starting capacity of each condition builder's buffer.
     */
    private static int initialBufferSize  = 0;
    public static final String NEED_QUOTES_REGEX = "";
    public HistFormulaParserTokenManager token_source;
    SimpleCharStream jj_input_stream;
    /**
     * Last consumed token; its next links form the lookahead chain filled lazily from
     * token_source.
     */
    public Token token;
    /**
     * Token peeked by jj_ntk(), kept so the peek does not have to be repeated.
     */
    public Token jj_nt;
    /**
     * Kind of the next token, or -1 when it has not been peeked since the last consume.
     */
    private int jj_ntk;
    /**
     * Count of consumed tokens; jj_la1 entries equal to it mark choice points that failed at the
     * current position.
     */
    private int jj_gen;

    /**
     * This is a helper method to intercept the parse errors of the JavaCC Parser
     * and rethrow them as a HistConfigParseException.
     */
    public static String parse ( String value, String attrGroup ) throws HistConfigParseException {
    		// The statics must be assigned before Parse runs, because the productions read them
    		// rather than taking parameters.
    		StringBuffer sb = new StringBuffer( value.length() );
    		initialBufferSize = value.length();
        attributeGroup = attrGroup;
        if ( HistFormulaParser.singleton == null )
        		singleton = new HistFormulaParser( new StringReader(value) );
        else 
        	  singleton.ReInit(new StringReader(value) );
        // The result wraps Parse's output, so two alternatives A and B give "*IF ( ( A ) *OR ( B )
        // )".
        sb.append( "*IF ( " );
        try {
	          String expression = singleton.Parse();
	          sb.append( expression );
        } catch ( HistConfigParseException hcpe ) {
        		String context = hcpe.getContext();
        		// A context already set by a production, such as the SUBSTR text, is kept; only a
        		// missing one falls back to the whole formula.
        		if ( context == null ) 
        		    hcpe.setContext(value);
        		throw hcpe;
        } catch ( Throwable th ) {
	        	// parse error occurred possibly due to a misformatted column.
	        	// we catch all exceptions because the parse() method can thrown several 
	        	// types of exceptions dependent upon the phase of the parse.
	        	HistConfigParseException hcpe = new HistConfigParseException( "Unknown Exception", th );
	        	hcpe.setErrorCode( -3 );
	        	String tokenValue = "Unknown";
	        	// get the invalid token value from the parse exception for debugging info.
	        	if ( th instanceof ParseException ) {
	        		ParseException pe = (ParseException)th;
	        		// The token after currentToken is the one that failed to match, so its text is
	        		// reported as the token value.
	        		tokenValue = pe.currentToken.next.toString();
	        	}
	        	hcpe.setTokenValue(tokenValue);
	        	hcpe.setContext(value);
	        	throw hcpe;
        }
        sb.append( " )");
        return sb.toString();
    }

    public static  String handleSingleQuotes (String value) {
    		String result = value;
		if ( !value.equals("''") ) {
			if ( value.matches("") ) {
				result = value.replaceAll("'", "" );
			}
		}
				
    		return result;
    }
    
    public static String handleScaledValues (String attrGroup, String col, String value ) throws HistConfigParseException {
	    	String result = value;
	      // Values starting with "#" or "'#" pass through unchanged and trigger no attribute
	      // lookup.
	      if( !value.startsWith("#") && !value.startsWith("'#") ) {
	          Attribute attr = null;
	          String entityName = attrGroup + "." + col;
	          try {
	              attr = Attribute.getAttribute(entityName);
	              // When no attribute exists under the name group.col, the group's attributes are
	              // scanned until one whose two properties joined with "." equal that name is
	              // found.
	              if (attr == null) {
	                  // not found by that name: the attribute of the group with that column
	                  for (java.util.Enumeration e = Attribute.getAttributesInGroup(null, null, attrGroup, null).elements(); attr == null && e.hasMoreElements();) {
	                      Attribute a = (Attribute) e.nextElement();
	                      if (entityName.equals(a.getProperty("-16000") + "." + a.getProperty("-16003"))) attr = a;
	                  }
	              }
	          } catch ( FailedOperationException foe ) {
	              HistConfigParseException hcpe = new HistConfigParseException((new StringBuffer()).append(col).append(" is an invalid attribute.").toString(), foe );
	              hcpe.setErrorCode( -7 );
	              hcpe.setTokenValue(col);
	              hcpe.setContext(entityName);
	              throw hcpe;
	          }
	          Long myScaled = (Long)attr.getProperty( "-16005", new Long(0) );
	          Long lFlags = (Long)attr.getProperty( "-16016", new Long(0) );
	          // The value is unscaled only when both read properties hold the shown values; any
	          // other combination returns the value as written.
	          if( lFlags.longValue() > 0 ) {
	                  if( myScaled.longValue() == 2 || myScaled.longValue() == 16) {
		                 result = attr.unscale(value);
	                  }
	          }
	      } 
	      return result;
    }
    
  final public String Parse() throws ParseException, HistConfigParseException {
    StringBuffer sb = new StringBuffer();
    String expression;

    // The outer form is two kind-1 tokens, one or more expressions separated by kind 12, two
    // kind-2 tokens and the end of input.
    jj_consume_token(1);
    jj_consume_token(1);
      sb.append( Expression() );
    label_1:
    while (true) {
      // The loop runs while the peeked token is kind 12; any other kind records this choice point
      // in jj_la1[0] and leaves the loop.
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 12:
        ;
        break;
      default:
        jj_la1[0] = jj_gen;
        break label_1;
      }
      jj_consume_token(12);
      expression = Expression();
        sb.append(" *OR ");
        sb.append( expression );
    }
    jj_consume_token(2);
    jj_consume_token(2);
    jj_consume_token(0);
      return sb.toString();
  }

  final public String Expression() throws ParseException, HistConfigParseException {
    StringBuffer sb = new StringBuffer();
    String subexp;

      // Each expression is wrapped in parentheses, so subexpressions X and Y give "( X *AND Y )".
      sb.append( "( " );
    jj_consume_token(1);
    subexp = SubExpression();
      sb.append( subexp );
    label_2:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 11:
        ;
        break;
      default:
        jj_la1[1] = jj_gen;
        break label_2;
      }
      jj_consume_token(11);
      subexp = SubExpression();
         sb.append( " *AND " );
         sb.append( subexp );
    }
    jj_consume_token(2);

      sb.append( " )" );
      return sb.toString();
  }

  final public String SubExpression() throws ParseException, HistConfigParseException {String returnval = null;

    // The peeked kind alone selects the branch; an unexpected kind is logged in jj_la1[2], and the
    // forced consume of kind -1 throws with the expected kinds listed.
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 3:
      returnval = SubstringExpression();
      break;
    case 13:
      returnval = SimpleExpression();
      break;
    case 5:
      returnval = ScanExpression();
      break;
    case 1:
      returnval = InExpression();
      break;
    default:
      jj_la1[2] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return returnval;
  }

  final public String InExpression() throws ParseException, HistConfigParseException {
    StringBuffer sb = new StringBuffer(initialBufferSize);
    String column;
    String value;
		
    jj_consume_token(1);
    column = Column();
    jj_consume_token(15);
    value = StringValue();
        // Output has the form "*VALUE group.col *IN (v1,v2 )"; only the first column read is
        // written, and each later pair adds just its value.
        sb.append("*VALUE ");
        sb.append( attributeGroup );
        sb.append( "." );
        sb.append( column );        
        sb.append( " *IN (" );
        sb.append( value );      
    label_3:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 12:
        ;
        break;
      default:
        jj_la1[3] = jj_gen;
        break label_3;
      }
      jj_consume_token(12);
      column = Column();
      jj_consume_token(15);
      value = StringValue();
        sb.append(",");
        sb.append( value );      
    }
    jj_consume_token(2);

      sb.append( " )" );
      return sb.toString();
  }

  final public String SubstringExpression() throws ParseException, HistConfigParseException {
    StringBuffer sb = new StringBuffer(initialBufferSize);
    String column;
    String start;
    String length;
    String operator;
    String value;

    jj_consume_token(3);
    jj_consume_token(1);
    column = Column();
    jj_consume_token(4);
    start = NumberValue();
    jj_consume_token(4);
    length = NumberValue();
    jj_consume_token(2);
    operator = Operator();
    value = StringValue();
        // Only the compared value goes through quote handling; start and length stay as raw number
        // images.
        value = handleSingleQuotes ( value );
        sb.append( "*STR " );
        sb.append( attributeGroup );
        sb.append( "." );
        sb.append( column );
        sb.append( operator );
        try {
            // the start position is written one-based
            start = String.valueOf ( Integer.parseInt(start) + 1 );
        } catch ( NumberFormatException nfe ) {
        		// The context rebuilds the SUBSTR call from its parts so the message shows the
        		// clause that failed.
        		HistConfigParseException hcpe = new HistConfigParseException( ( new StringBuffer() ).append( "Invalid integer value detected. (" ).append( start ).append( ")").toString(), nfe );
             hcpe.setErrorCode( -2 );
             hcpe.setTokenValue(start);
             hcpe.setContext( (new StringBuffer()).append("SUBSTR(").append(column).append(",").append(start).append(",").append(length).append(")").append(operator).append(value).toString());
             throw hcpe;
        }
        sb.append( start );        
        sb.append( "," );        
        sb.append( value );      
        
      return sb.toString();
  }

  final public String SimpleExpression() throws ParseException, HistConfigParseException {
    StringBuffer sb = new StringBuffer(initialBufferSize);
    String column;
    String operator;
    String value;
    
    column = Column();
    operator = Operator();
    // Value may be a number, a string or a qualified column, and each passes through quote and
    // scale handling the same way.
    value = Value();
        // handle single quotes in string values
        value = handleSingleQuotes( value );
        sb.append( "*VALUE ");
        sb.append( attributeGroup );
        sb.append( "." );
        sb.append( column );
        sb.append( operator );
        // Scaling runs after quote handling, so the "#" and "'#" prefix tests see the value with
        // quotes already handled.
        value = handleScaledValues( attributeGroup, column, value );
        sb.append( value );        
      return sb.toString();
  }

  final public String ScanExpression() throws ParseException, HistConfigParseException {
    StringBuffer sb = new StringBuffer(initialBufferSize);
    String column;
    String scanString;
    String value;
    
    jj_consume_token(5);
    jj_consume_token(1);
    column = Column();
    jj_consume_token(4);
    scanString = StringValue();
    jj_consume_token(2);
    jj_consume_token(15);
    value = NumberValue();
        scanString = handleSingleQuotes( scanString );
        sb.append( "*SCAN " );
        sb.append( attributeGroup );        
        sb.append( "." );
        sb.append( column );        
        // A number image of exactly "1" selects *EQ; any other number, "0" included, selects *NE.
        sb.append( value.equals("1") ? " *EQ " : " *NE " );
        sb.append( scanString );
      return sb.toString();
  }

  final public String Operator() throws ParseException {String returnval = null;
    // operators and converted are parallel arrays; the image's index in the first picks its
    // keyword form in the second. "<=" and ">=" are matched whole images, so listing them before
    // "<" and ">" does not change the result.
    String[] operators = { "<=", "<", ">=", ">", "<>", "=" };
    String[] converted = { " *LE ", " *LT ", " *GE ", " *GT ", " *NE ", " *EQ " };
    Token t;
    int i = 0;

    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 18:
      t = jj_consume_token(18);
      break;
    case 19:
      t = jj_consume_token(19);
      break;
    case 20:
      t = jj_consume_token(20);
      break;
    case 17:
      t = jj_consume_token(17);
      break;
    case 16:
      t = jj_consume_token(16);
      break;
    case 15:
      t = jj_consume_token(15);
      break;
    default:
      jj_la1[4] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
      // An image missing from the table would be returned unchanged, though each of the six
      // accepted token kinds is expected to yield one of the listed images.
      returnval = t.image;
      for ( i = 0; i < operators.length; i++ ) {
        if( returnval.equals( operators[i] ) ) {
          returnval = converted[i];
          break;
        }
      }
      return returnval;
  }

  final public String Column() throws ParseException, HistConfigParseException {
    Token t = null;
    
    t = jj_consume_token(13);
     // check if the column name is too long.
     if( t.image.length() > 10 ) {
     		HistConfigParseException hcpe = new HistConfigParseException( (new StringBuffer()).append( "The column name " ).append( t.image ).append( " is too long.").toString() );
     		hcpe.setErrorCode( -1 );
     		hcpe.setTokenValue(t.image);
     		throw hcpe;
     }
     return t.image;
  }

  final public String QualifiedColumn() throws ParseException {
    Token t = null;
    t = jj_consume_token(14);
    return t.image;
  }

  final public String Value() throws ParseException {String returnval = null;

    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 22:
      // Kinds 6 and 21 both lead to StringValue, which accepts an optional kind-6 token before the
      // kind-21 string token.
      returnval = NumberValue();
      break;
    case 6:
    case 21:
      returnval = StringValue();
      break;
    case 14:
      returnval = QualifiedColumn();
      break;
    default:
      jj_la1[5] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
      return returnval;
  }

  final public String StringValue() throws ParseException {
    Token t = null;
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 6:
      // The optional leading kind-6 token is consumed and dropped; only the kind-21 image is
      // returned.
      jj_consume_token(6);
      break;
    default:
      jj_la1[6] = jj_gen;
      ;
    }
    t = jj_consume_token(21);
    return t.image;
  }

  final public String NumberValue() throws ParseException {
    Token t = null;
    t = jj_consume_token(22);
    return t.image;
  }

  /**
   * One slot per choice point (seven in all), each holding the jj_gen at which that point last
   * took its default branch.
   */
  private final int[] jj_la1 = new int[7];
  static private int[] jj_la1_0;
  static {
	   jj_la1_0();
	}
	private static void jj_la1_0() {
	   // Each mask lists, as bits, the token kinds that jj_la1 slot of the same index could have
	   // accepted; generateParseException reads them.
	   jj_la1_0 = new int[] {0x1000,0x800,0x202a,0x1000,0x1f8000,0x604040,0x40,};
	}

  public HistFormulaParser(InputStream stream) {
     this(stream, null);
  }
  public HistFormulaParser(InputStream stream, String encoding) {
    try { jj_input_stream = new SimpleCharStream(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
    token_source = new HistFormulaParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    // Setting every slot to -1 keeps failures from an earlier parse out of the expected-token
    // list.
    for (int i = 0; i < 7; i++) jj_la1[i] = -1;
  }

  public void ReInit(InputStream stream) {
     ReInit(stream, null);
  }
  public void ReInit(InputStream stream, String encoding) {
    // ReInit reuses the existing character stream and token manager, so it assumes a constructor
    // that created them ran first.
    try { jj_input_stream.ReInit(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 7; i++) jj_la1[i] = -1;
  }

  public HistFormulaParser(Reader stream) {
    jj_input_stream = new SimpleCharStream(stream, 1, 1);
    token_source = new HistFormulaParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 7; i++) jj_la1[i] = -1;
  }

  public void ReInit(Reader stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 7; i++) jj_la1[i] = -1;
  }

  /**
   * This constructor does not create jj_input_stream, so the InputStream and Reader ReInit forms
   * cannot be used afterwards.
   */
  public HistFormulaParser(HistFormulaParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 7; i++) jj_la1[i] = -1;
  }

  public void ReInit(HistFormulaParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 7; i++) jj_la1[i] = -1;
  }

  private final Token jj_consume_token(int kind) throws ParseException {
    Token oldToken;
    // The next token comes from the lookahead chain if jj_ntk() already peeked it; otherwise it is
    // pulled from the token manager and linked in.
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) {
      jj_gen++;
      return token;
    }
    // On a mismatch the position is restored, so the error reports the last good token and jj_kind
    // records the kind that was wanted.
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }


  public final Token getNextToken() {
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    jj_gen++;
    return token;
  }

  /**
   * Walks index tokens ahead without moving the current position, pulling from the token manager
   * as needed; index 0 returns the current token.
   */
  public final Token getToken(int index) {
    Token t = token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  /**
   * Peeks the next token's kind and caches it in jj_ntk, linking a newly read token into the chain
   * so the following consume reuses it.
   */
  private final int jj_ntk() {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  private Vector jj_expentries = new Vector();
  private int[] jj_expentry;
  private int jj_kind = -1;

  /**
   * Builds the expected-token list from the kind a failed consume wanted plus every choice point
   * whose jj_la1 slot equals jj_gen, meaning it failed at the current position.
   */
  public ParseException generateParseException() {
    jj_expentries.removeAllElements();
    // Twenty-three flags cover token kinds 0 to 22, the range the mask bits and jj_kind are
    // assumed to fall in.
    boolean[] la1tokens = new boolean[23];
    for (int i = 0; i < 23; i++) {
      la1tokens[i] = false;
    }
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    for (int i = 0; i < 7; i++) {
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
        }
      }
    }
    // Each expected kind becomes a one-element sequence, the form the ParseException constructor
    // takes.
    for (int i = 0; i < 23; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.addElement(jj_expentry);
      }
    }
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = (int[])jj_expentries.elementAt(i);
    }
    return new ParseException(token, exptokseq, tokenImage);
  }

  final public void enable_tracing() {
  }

  final public void disable_tracing() {
  }

}
