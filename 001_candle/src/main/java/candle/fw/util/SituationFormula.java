/*
 * Parses situation formula text into a directed graph of ExpressionGraphNode objects and writes
 * that graph back out as formula text, collecting facts about the predicates as it goes.
 * compileFormula reads SitParser tokens and builds the graph. The graph runs from the root IF_NODE
 * through one node per predicate to TRUE_NODE. Chained nodes mean AND, and sibling branches from
 * one node mean OR; connector nodes for parentheses are added during the build and removed by
 * optimizeGraph. setFormula(PBasedGraph) then rebuilds formulaString through formFormulaString,
 * which converts each predicate outbound and refills the shared name lists, flags and affinity
 * through collectPredicateInfo. formLogicArray flattens the graph into rows of nodes, and
 * formGraphFromLogicArray builds a graph back from such rows.
 */
package candle.fw.util;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorEditor;
import candle.fw.functions.FunctorMgr;
import candle.fw.functions.Operator;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationAttribute;
import candle.fw.model.SituationHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.util.parsers.sitparser.ParseException;
import candle.fw.util.parsers.sitparser.SitParser;
import candle.fw.util.parsers.sitparser.Token;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Stack;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * The formulaName field set in the constructor is inherited from AbstractFormula. IF_NODE and
 * TRUE_NODE are static, so the graphs of all instances share the same root and end node objects.
 */
public class SituationFormula extends AbstractFormula
{
  public final static  String copyright = FW_Globals.IBMCopyright;

  /**
   * Keywords are taken from the parser's own token images, so generated text uses the words the
   * parser reads back. Several of them are compared below after substring(1), which drops their
   * first character to match predicate fields stored without it.
   */
  private final static  String  IF_KEY        = SitParser.tokenImage(2);
  private final static  String  UNTIL_KEY     = SitParser.tokenImage(22);
  private final static  String  SIT_KEY       = SitParser.tokenImage(18);
  private final static  String  TTL_KEY       = SitParser.tokenImage(23);
  private final static  String  AND_KEY       = SitParser.tokenImage(3);
  private final static  String  OR_KEY        = SitParser.tokenImage(4);
  private final static  String  VALUE_KEY     = SitParser.tokenImage(24);
  private final static  String  HNODE_KEY     = SitParser.tokenImage(19);
  private final static  String  HSIT_KEY      = SitParser.tokenImage(20);
  private final static  String  HDEL_KEY      = SitParser.tokenImage(21);
  private final static  String  TERMINATOR    = SitParser.tokenImage(8);
  private final static  String  EQ_KEY        = SitParser.tokenImage(11);

  private final static  String  TRUE_KEY      = SitParser.tokenImage(9);

  /**
   * formFormulaString checks whether its buffer ends with these exact connector strings to decide
   * whether a predicate needs a leading AND or whether a trailing AND must be trimmed.
   */
  private final static String IF_CONNECTOR = IF_KEY + " ";
  private final static String AND_CONNECTOR = " " + AND_KEY + " ";
  /**
   * Node type 0 is matched as the root and type 2 as the end node in the switch statements below;
   * each compile adds these same two objects to its new graph.
   */
  private final static ExpressionGraphNode IF_NODE = new ExpressionGraphNode(0,true);
  private final static ExpressionGraphNode TRUE_NODE = new ExpressionGraphNode(2,true);
  /**
   * Label that setEndNode gives the end node when no Threshold is supplied.
   */
  private final static String TRUE_NODE_TEXT = KfwBundle.getBundle().getString("KFWc0082a");

  /**
   * Inbound conversion replaces the value of every SIT predicate with this string.
   */
  private final static String TRUE_VALUE = "Y";       // Situation true value
  private final static String DATE_VALUE = "DATE";    // Used for converting from SM timestamp
  private final static Operator IN_OP    = Operator.getOperator(6); // checking for 'CT', etc returned from the SM.

  /**
   * Character budget used by getPctFull; a formula longer than this is reported as 101 percent.
   */
  private final static int MAX_PDT_WIDTH = 1020;


  /**
   * Types of an attribute that are to be treated as numeric
   */
  private final static String[]    NUMERIC_TYPES = { "java.lang.Number" };

  //------------------------------------------------------------------------
  static Unit unit=null;
  /**
   * Creates the trace unit that every method uses for its entry and exit tracing, so it must exist
   * before any instance method runs.
   */
  static
  {
    unit = new Unit("SituationFormula","candle.fw.util","1.73");
  }

  //  The instance of the situation formula
  private String formulaString;
  /**
   * Replaced by an empty graph whenever the text changes or compiling fails, and by a parsed graph
   * after compileFormula succeeds.
   */
  private PBasedGraph formulaGraph;

  /**
   * Set to true only by setFormula(PBasedGraph) and back to false by setFormula(String), compile
   * errors or a failed graph walk; uniquePredicateCount reports 0 while it is false.
   */
  private boolean parsedOK;

  private String lastParserError;

  /**
   * Filled from an UNTIL clause during compile or through the setters; formFormulaString writes
   * the UNTIL clause from these only when hasUNTIL is true.
   */
  private String untilSit = "";
  private String untilTTL = "";
  private boolean hasUNTIL = false;

  private boolean isCorrelated = false;

  /**
   * Set as predicates are collected and reset at the start of compileFormula; hasMissing and
   * missingAttribute are also reset by the root case of formFormulaString.
   */
  private boolean hasSituation = false;
  private boolean hasMissing   = false;
  private boolean hasNumericAttribute = false;
  private Attribute missingAttribute = null;
  private boolean hasPure     = false;
  /**
   * These lists are emptied when compile meets the IF token. When the graph is walked again, the
   * root case of formFormulaString clears only embeddedSitNames and predicateGroupNames (plus
   * attrOpers), so the other lists keep their entries until the next compile.
   */
  private Array   embeddedSitNames = new Array();
  private Array   predicateGroupNames = new Array();
  private Array   attributeNames = new Array();

  /**
   * Merged predicate by predicate in collectPredicateInfo. It is replaced with a fresh Affinity at
   * each root walk and when the graph has no predicates.
   */
  private Affinity situationAffinity = new Affinity();

  /**
   * Null until a graph walk finds an attribute whose getDistributeOnly is not null; only the first
   * such attribute in a walk sets it.
   */
  private String distributionConstraint = null;

  /**
   * Functors and operators are gathered only from predicates that have no embedded situation; each
   * one is added once.
   */
  private Array functors = new Array();
  private Array operators = new Array();

  /**
   * Holds one key per predicate, made of its id followed by its operator. attrOpersUnique turns
   * false at the first repeated key and stays false until compileFormula sets it true again.
   */
  private Array attrOpers = new Array();
  private boolean attrOpersUnique;

  //--------------------------------------------------------------
  public SituationFormula()
  {
    // An empty formula becomes just the terminator once setFormula appends it.
    this("","");
  }

  //--------------------------------------------------------------
  public SituationFormula(String name, String formula)
  {
    Function f = unit.entry(entryOf.Public,"SituationFormula(String,String)") ;
    // The parser is prepared before setFormula stores the text. The graph stays empty and parsedOK
    // false until compileFormula is called.
    SitParser.make();
    this.formulaName = new String(name);
    setFormula(formula);
    this.lastParserError = "";
    f.exit();
  }

  //--------------------------------------------------------------
  public Array getEmbeddedSitNames()
  {
    return new Array(embeddedSitNames);
  }

  //--------------------------------------------------------------
  public String getDistributionConstraint()
  {
    return distributionConstraint;
  }

  //--------------------------------------------------------------
  public void updateEmbeddedSitNames( Array names )
  {
    // Appends only names not already present, so existing order is kept and duplicates are
    // dropped; collectPredicateInfo feeds it the names that an embedded situation itself embeds.
    Function func = unit.entry(entryOf.Public,"updateEmbeddedSitNames(Array)");
    Enumeration nameEnum = names.elements();
    while(nameEnum.hasMoreElements())
    {
      Object name = nameEnum.nextElement();
      if( !embeddedSitNames.contains(name) )
        embeddedSitNames.add(name);
    }
    func.exit();
  }

  //--------------------------------------------------------------
  public Array getPredicateGroupNames()
  {
    // Returns the live list of Pair objects; changes made by the caller affect this formula.
    return predicateGroupNames;
  }

   //--------------------------------------------------------------
  public Array getAttributeNames()
  {
    return attributeNames;
  }

  //--------------------------------------------------------------
  public Array getFunctors()
  {
    return functors;
  }

  //--------------------------------------------------------------
  public Array getOperators()
  {
    return operators;
  }

  //--------------------------------------------------------------
  /**
   * Return either the first or the second element of each predicate group pair.
   */
  public Array getPredicateGroupNames( boolean reverse )
  {
    // Every element must be a Pair or the cast fails. For regular attributes the pairs hold the
    // attribute key and its display name, so false yields keys and true yields display names.
    Array apps = new Array();
    Enumeration predGrouP = predicateGroupNames.elements();
    while(predGrouP.hasMoreElements())
    {
      if(reverse)
        apps.add( ( (Pair) predGrouP.nextElement() ).second );
      else
        apps.add( ( (Pair) predGrouP.nextElement() ).first );
    }
    return apps;
  }
  //--------------------------------------------------------------
  public Affinity getAffinity()
  {
    return situationAffinity;
  }


  //--------------------------------------------------------------
  /**
   * Determine how many unique predicates make up this formula.
   *
   * @return the number of predicates
   */
  public int uniquePredicateCount()
  {
    // A non-empty graph always holds the root and end nodes besides the predicates. For example,
    // IF → A → B → TRUE has 4 nodes and gives a count of 2.
    Function function = unit.entry(entryOf.Public,"uniquePredicateCount()");
    int count = 0;
    if(parsedOK)
    {
      count = formulaGraph.nodeCount();
      if(count > 0)
        count -= 2; // remove the root and the leaf nodes.
    }
    return function.exitFunction(count);
  }

  //--------------------------------------------------------------
  public boolean checkFormula()
  {
    boolean resp = true;
    return resp;
  }


  //--------------------------------------------------------------
  public final boolean hasUNTIL()
  {
    return hasUNTIL;
  }

  //--------------------------------------------------------------
  public final boolean isCorrelated()
  {
    return isCorrelated;
  }

  //--------------------------------------------------------------
  public final boolean hasSituation()
  {
    return hasSituation;
  }

  //--------------------------------------------------------------
  public final boolean hasMissing()
  {
    return hasMissing;
  }
  
  public final boolean hasNumericAttribute()
  {
    return hasNumericAttribute;
  }

  //--------------------------------------------------------------
  public final Attribute getMissingAttribute()
  {
    return missingAttribute;
  }
  //--------------------------------------------------------------
  public final boolean hasPure()
  {
    return hasPure;
  }

  //--------------------------------------------------------------
  public final boolean isAttributeExpressionUnique()
  {
    // True unless collectPredicateInfo saw the same predicate id and operator twice since the last
    // compile.
    return attrOpersUnique;
  }


  /**
   * Empty strings mean the formula has no UNTIL situation or TTL; cleanup sets both to null.
   */
  public final String untilSIT()
  {
    return untilSit;
  }

  public final String untilTTL()
  {
    return untilTTL;
  }
  //--------------------------------------------------------------
  /**
   * Set the UNTIL state for this formula.
   */
  public void setHasUNTIL(boolean uEnabled)
  {
     // Like the other UNTIL setters, this only changes the text the next time formFormulaString
     // runs, and compileFormula resets all three.
     hasUNTIL = uEnabled;
  }

  //--------------------------------------------------------------
  /**
   * Set the UNTIL situation name for this formula.
   */
  public void setUntilSIT(String inp)
  {
     untilSit = inp;
  }

  //--------------------------------------------------------------
  /**
   * Set the UNTIL TTL value for this formula.
   */
  public void setUntilTTL(String inp)
  {
     untilTTL = inp;
  }
  //--------------------------------------------------------------
  /**
   * Parse the formula string and build the formula graph.
   *
   * @return <code>true</code> if the function was properly compiled.
   */
  synchronized public boolean compileFormula()
  {
    // Builds the graph in four steps: read tokens into nodes, join every leaf to TRUE_NODE, read
    // any UNTIL clause, and remove connector nodes. The text is then rebuilt from the graph. The
    // result is parsedOK after that rebuild, and false on any parse error or exception.
    Function func = unit.entry(entryOf.Public,"compileFormula()");
    boolean resp=false;

    int       kind              = 0;   // kind of token seen
    String    image             = null;
    ExpressionPredicate   ppred  = null;
    ExpressionGraphNode   pnode  = null;
    ExpressionGraphNode   newNode= null;

    Stack flowStack;

    Token token;
    Pair tpair;

    // The flow stack holds the node where each open group starts: IF_NODE at the bottom, then one
    // open-connector node per unclosed parenthesis.
    flowStack = new Stack();
    pnode = null;
    newNode = null;
    formulaGraph  = new PBasedGraph();
    // Every flag is reset so that a recompile does not keep state from an earlier formula.
    this.hasUNTIL = false;
    this.untilSit = "";
    this.untilTTL = "";
    this.hasSituation = false;
    this.isCorrelated = false;
    this.hasPure = false;
    this.attrOpersUnique = true;

    try
    {
      if(func.isTracing(classOf.Detail))
        func.print("Compiling formula("+ this.formulaName+"), expression: "+formulaString);

      // Throws ParseException on bad syntax; the handler below replaces the graph with an empty
      // one.
      Array tokens = SitParser.parse(formulaString);

      // The loop stops at the end of the tokens, at the terminator, or at UNTIL. When it stops at
      // UNTIL, that token stays in token for the clause handling further down.
      boolean  untilNotFound   = true;
      boolean  terminatorFound = false;
      boolean  endFound        = false;
      boolean  skipFlag        = false;

      token = null;
      Enumeration tokenEnum = tokens.elements();
      //------------------------------------------------------------------
      while((!endFound) && (!terminatorFound) && (untilNotFound))
      {
        // formPredicate reads one token past the predicate; skipFlag makes the next pass process
        // that token instead of reading a new one.
        if(skipFlag)
          skipFlag = false;
        else
         token = nextToken(tokenEnum);

        if(token != null)
        {
          kind  = token.kind;
          image = token.image;
          if(func.isTracing(classOf.State))
            func.print("---Token found: "  + token + "("+image+")");

          //----------------
          // Process the current token.
          //----------------
          switch (kind)
          {
            // The IF token starts the graph and empties the collected lists, so names from a
            // previous compile of this object do not carry over.
            case 2: // IF
              // Create the root node and place on the flow noode on the stack
              formulaGraph.add(IF_NODE);
              if(func.isTracing(classOf.Detail))
                func.print("------Created Root node: "  + IF_NODE);
              flowStack.push(IF_NODE);
              pnode = IF_NODE;
              predicateGroupNames.clear();
              attributeNames.clear();
              embeddedSitNames.clear();
              functors.clear();
              operators.clear();
              attrOpers.clear();
            break;

            // An open parenthesis adds a type 3 connector below the current node and pushes it, so
            // an OR inside the group branches from this connector.
            case 5: // opening parenthesis

              //----------------
              // Start a new flow node below the current node.
              //----------------
                newNode = new ExpressionGraphNode(3);
                addEdge(pnode,newNode,false);

                flowStack.push(newNode);
                pnode = newNode;
            break;

            // A close parenthesis rejoins the group. Every leaf found under the group's start gets
            // an edge to a new type 4 node, and later predicates chain after it. For example, "( A
            // OR B ) AND C" gives O→A, O→B, A→K, B→K, K→C.
            case 6: // closing parenthesis
              newNode = new ExpressionGraphNode(4);
              ExpressionGraphNode startNode = (ExpressionGraphNode) flowStack.top();
              flowStack.pop();

              // add new node as the child to each current leaf node.
              Array leafNodes = new Array();
              getLeafNodes(startNode,leafNodes);
              Enumeration cnodesE = leafNodes.elements();
              while(cnodesE.hasMoreElements())
              {
                ExpressionGraphNode child = (ExpressionGraphNode) cnodesE.nextElement();
                addEdge(child,newNode,false);
              }

              pnode = newNode;
            break;

            // OR sends the next predicate back to the node at the top of the flow stack, making it
            // a sibling branch of the path built so far.
            case 4: // OR
                pnode = (ExpressionGraphNode) flowStack.top();
            break;

            // AND needs no work because consecutive predicates are already chained from pnode.
            case 3: // AND
              // do nothing.
            break;

            case 8: // terminator
              terminatorFound = true;
            break;

            case 22: // UNTIL
              untilNotFound = false;
            break;

            // Any other token kind begins a predicate; formPredicate consumes its tokens and
            // converts it inbound.
            default:
              tpair = formPredicate(tokenEnum, token);
              ppred = (ExpressionPredicate) tpair.first;

              collectPredicateInfo(ppred);

              // The token following the predicate is processed on the next pass.
              Token ltoken = (Token) tpair.second;
              if(ltoken != null)
                {
                  skipFlag = true;
                  token    = ltoken;
                }

              // Add this node to the current flow node and make it current
              newNode = new ExpressionGraphNode(1,ppred);
              addEdge(pnode,newNode,false);

              pnode = newNode;
            break;
          }
        }
        else
        {
          // Running out of tokens before the terminator ends the loop, but the graph is still
          // finished and rebuilt below, so resp is later reset.
          resp = false;
          endFound = true;
          kind = 0;
          image = null;
          break;
        }
      }

    //------------------------------------------------------------------
    // Connect all leaf nodes to the end node
    //------------------------------------------------------------------
    Array cnodes = new Array();
    // Joins the open end of every path to the end node, so each path from IF reaches TRUE.
    getLeafNodes(IF_NODE,cnodes);
    Enumeration cnodesE = cnodes.elements();
    while(cnodesE.hasMoreElements())
    {
      ExpressionGraphNode child = (ExpressionGraphNode) cnodesE.nextElement();
      addEdge(child,TRUE_NODE,false);
    }
    //------------------------------------------------------------------
    // Process the UNTIL clause if there is one
    //------------------------------------------------------------------
    if(!untilNotFound)
    {
      // Scans the tokens after UNTIL. Inside the clause, SIT is followed by a situation name,
      // which is stored and added to embeddedSitNames, and TTL is followed by its value. Other
      // tokens are skipped until the closing parenthesis.
      while(token != null)
      {
        switch (token.kind)
        {
          case 22: // UNTIL
            this.hasUNTIL = true;
            boolean untilN = true;
            while(untilN)
            {
              Token uToken = nextToken(tokenEnum);
              if(uToken != null)
              {
                switch(uToken.kind)
                {
                  case 18: // SIT
                  {
                    // get next token which is the name of the situation.
                    Token nToken = nextToken(tokenEnum);
                    this.untilSit = new String(nToken.image);
                    if(!this.embeddedSitNames.contains(this.untilSit) )
                      this.embeddedSitNames.add(this.untilSit);
                  }
                  break;

                  case 23: // TTL
                  {
                    // get next token which is the TTL value.
                    Token nToken = nextToken(tokenEnum);
                    this.untilTTL = new String(nToken.image);
                  }
                  break;

                  case 6: // closing parenthesis
                    untilN = false;
                  break;

                  default:
                  break;
                }
              }
            }
          break;

          default:
          break;
        }
        token = nextToken(tokenEnum);
      } //end while
    }

    //------------------------------------------------------------------
    // Now check if any path on the current graph can be optimized.
    // Remove redundant nodes and connect the preceeding nodes to the
    // succeeding nodes for pruned nodes.
    //------------------------------------------------------------------
    if(func.isTracing(classOf.Detail))
      func.print("*** Starting optimization of the interim graph");
    // Connector nodes are needed only while building the paths. They are removed here so that
    // formFormulaString and formLogicArray see only root, predicate and end nodes.
    optimizeGraph(IF_NODE);
    if(func.isTracing(classOf.Detail))
      func.print("*** Optimization of the interim graph is complete");

    resp = true;
    if(func.isTracing(classOf.Detail))
      formulaGraph.dumpModel("...Situation Formula Graph...");

    // Now update the string that contains the formula
    setFormula(formulaGraph);
    resp = parsedOK;
    }
    catch(ParseException e)
    {
      // A failed compile leaves an empty graph, so uniquePredicateCount and formLogicArray then
      // treat the formula as having no predicates.
      formulaGraph = new PBasedGraph();  // This wipes out the graph!
      parsedOK = false;

      resp = false;
      if(func.isTracing(classOf.Detail))
      {
        func.print("Parser Error: ");
        func.print("\n" + this.formulaString);
        func.print("\n" + e);
        func.print("Tokens that were recognized up to point of problem:");
        Array toks = SitParser.getTokens();
        for(int i=0;i<toks.size();i++)
        {
          Token t = (Token) toks.at(i);
          System.out.println(" Token:"  + i +"\tkind:" + t.kind + "\ttoken ["  + t.image + "]");
        }
      }

    }
    catch (Exception e2)
    {
      formulaGraph = new PBasedGraph();
      parsedOK = false;

      resp = false;
      if(func.isTracing(classOf.Detail))
      {
        func.print("Exception caught trying to compile formula: ");
        func.print("\n" + this.formulaString);
        func.print("Exception: " + e2);
      }
    }
    return func.exitFunction(resp);
  }

  /**
   * Collect the attribute, group, embedded situation, functor, operator
   * and affinity information of a predicate.
   */
  private void collectPredicateInfo(ExpressionPredicate pred)
  {
    // Records a predicate's attribute name, group pairs, embedded situations, MISSING use,
    // functor, operator and affinity into the instance's shared state. Nothing is recorded when
    // the attribute cannot be resolved. It is called both when compiling and on each graph walk.
    Function func = unit.entry(entryOf.Public,"collectPredicateInfo(ExpressionPredicate)");

    Attribute attr = ExpressionHelper.getAttribute(pred.attribute());
    if(attr != null)
    {
      // The stored name is the attribute's -16000 property, a dot, then its -1022 property;
      // repeated names are stored once.
      StringBuffer buf = new StringBuffer((String) attr.getProperty("-16000"));
      buf.append(".").append((String) attr.getProperty("-1022"));
      String attrName = buf.toString();
      if(!attributeNames.contains(attrName))
         attributeNames.add(attrName);
      String table = (String) attr.getProperty("-16030", "");
      String atrKey = (String) attr.getProperty("-16002", "");
      StringBuffer key = new StringBuffer();
      // For example, table "ABC" and key "K" give the bundle key "docABC" lower-cased as
      // "docabc:TABLE.K.OBJECT". When the bundle has no non-empty text for it, the -16000 property
      // is used as the name.
      key.append("doc").append(table.toLowerCase()).append(":").append("TABLE.").append(atrKey).append(".OBJECT");
      String predName = BundleManager.getString(key.toString());
      if(predName == null || (predName.length() <= 0))
        predName = (String) attr.getProperty("-16000");
      //------------------------------------------------------------
      // check if the Pure attribute has been found yet.
      //------------------------------------------------------------
      if(!hasPure)
        hasPure = attr.isPureEvent();
        
      if(attr.isSupportedType(NUMERIC_TYPES)) {
          this.hasNumericAttribute = true;
      }

      // With more than one MISSING predicate, missingAttribute holds the last attribute seen.
      if(pred.function().equals("MISSING"))
      {
        hasMissing = true;
        missingAttribute = attr;
      }

      //------------------------------------------------------------
      // Check if this is a SituationAttribute, which requires
      // special handling
      //------------------------------------------------------------
      if(attr instanceof SituationAttribute)
      {
        // isCorrelated takes the value of the last situation attribute processed rather than
        // accumulating.
        String situationName = ( (SituationAttribute) attr).sitName();
        this.hasSituation = true;
        isCorrelated = ( (SituationAttribute) attr).isCorrelated();
        try
        {
          // Get the group name that touches the situation being embedded.
          Array grps = SituationHelper.GetSituationGroupNames(situationName);
          Enumeration  gEnum = grps.elements();
          Pair        appPair;
          while(gEnum.hasMoreElements())
          {
            appPair =  (Pair) gEnum.nextElement();
            if(!predicateGroupNames.contains(appPair))
              predicateGroupNames.add(appPair);
          }
        }
        catch(Exception e)
        {
          ;
        }

        if(!embeddedSitNames.contains(situationName))
          embeddedSitNames.add(situationName);

        // gatherEmbeds compiles the embedded situation's own formula, which runs this method for
        // it in turn, so names nested deeper are included through its collected list.
        Array embeds = gatherEmbeds(situationName);
        updateEmbeddedSitNames(embeds);

        // Now get the groups that touch that embedded named
        Enumeration  gEnum = embeds.elements();
        while(gEnum.hasMoreElements())
        {
          String embedName = (String) gEnum.nextElement();
          try
          {
             // Get the group name that touches the situation being embedded.
            Array grps = SituationHelper.GetSituationGroupNames(embedName);
            Enumeration  gEnum2 = grps.elements();
            Pair        appPair2;

            while(gEnum2.hasMoreElements())
            {
              appPair2 = (Pair) gEnum2.nextElement();
              if(!predicateGroupNames.contains(appPair2))
                predicateGroupNames.add(appPair2);
            }
          }
          catch(Exception e2)
          {
            ;
          }
        }
      }
      else  // Regular attribute.
      {
        String          predGroupName = "";
        if(attr == null)
          {
             String attributeAlias = (String) pred.attribute();
             int dotIx = attributeAlias.indexOf('.');
             if(dotIx > 0)
               predGroupName = attributeAlias.substring(0,dotIx);
          }
          else
             predGroupName = (String) attr.getProperty("-16000");
        // pair of the attribute key and its display name
        Pair  appPair = new Pair(atrKey,predName);
        if(!predicateGroupNames.contains(appPair))
           predicateGroupNames.add(appPair);
      }
      // Exceptions anywhere in this block are swallowed and skip the remaining steps, including
      // the attrOpers update, for this predicate.
      try
      {
        // Use version & feature to maintain the affinity
        Affinity predAffinity = new Affinity( (String) attr.getProperty("-16004") );
        // When the running affinity has no usable start under allSet(0) or allClear(0), it is
        // replaced by the predicate's own affinity.
        if(situationAffinity.allSet(0) || situationAffinity.allClear(0))
          situationAffinity = new Affinity(predAffinity);

        Affinity attrAff = situationAffinity.features();
        Affinity versions = situationAffinity.versions();
        int currVersionNumber = versions.getVersionNumber();
        int predVersionNumber = predAffinity.getVersionNumber();
        if( func.isTracing(classOf.Detail) )
         {
           func.print("Starting situation affinity: " + situationAffinity);
           func.print(".........numerical version: " + currVersionNumber);
           func.print("Attribute to be added: " + attr.getProperty("-1020") +
                     ", affinity: " + predAffinity);
           func.print(".........numerical version: " + predVersionNumber);
         }
        // The version only moves upward, and only to versions above 1.
        if(predVersionNumber > currVersionNumber && predVersionNumber > 1)
          versions.setVersion(predVersionNumber);
        // Add the attribute's features to my current features
        if(!pred.hasEmbededSit())
        {
          String fName = pred.function();
          AbstractFunctor fr = (AbstractFunctor) FunctorMgr.getManager().getFunctor(fName);
          Operator theOperator = Operator.getOperator(pred.oper());
          if( func.isTracing(classOf.Detail) )
            func.print("Functor: " + fName+ ", affinity: " + fr.affinity());
          if(!functors.contains(fr))
            functors.add(fr);

          // only add features
          attrAff.or(fr.affinity().features());

          // now gather the operators
          if(theOperator != null && !operators.contains(theOperator))
            operators.add(theOperator);
        }
        //Merge Affinity
        situationAffinity.clearAllVersions();  //reset before assign VersionNumber
        situationAffinity.or(versions);        //assigin the VersionNumber
        situationAffinity.clearAllFeatures(); //reset before assign Feature_Number
        situationAffinity.or(attrAff);        //assigin the Feature_Number

        // For example, id "X" and operator "Y" give the key "XY". After the first repeat no
        // further keys are stored.
        StringBuffer buf2 = new StringBuffer();
        buf2.append(pred.id()).append(pred.oper());
        String attrOpKey = buf2.toString();
        if (attrOpersUnique && !attrOpers.contains(attrOpKey)) {
            attrOpers.add(attrOpKey);
        } else {
            attrOpersUnique = false;
        }
        
        if( func.isTracing(classOf.Detail) )
         {
           func.print("Ending affinity calculated: " + situationAffinity);
         }
       }
       catch(Exception e)
       {
         ;
       }
    }
    func.exit();

  }

  /**
    * Given a situation named, go out and get the set of situationn names
    * that it embeds within it.
    *
    */
  public Array gatherEmbeds(String sitName)
  {
    // Returns the names embedded by the named situation, or an empty Array when the definition,
    // its formula source or the compile is missing. The compiled formula is cached in the
    // definition's -17007b property, so each definition is compiled once and reused.
    Function func = unit.entry(entryOf.Public,"gatherEmbeds(String)");
    Array embeds = new Array();

    PBasedModel sMdl = SituationHelper.GetSituationDefinition(sitName);
    if(sMdl != null)
    {
      String src = (String) sMdl.getProperty("-17007a");
      if(src != null && src.length() > 0)
      {

        SituationFormula sitFormula =  (SituationFormula) sMdl.getProperty("-17007b");
        if(sitFormula == null)
        {
          sitFormula = new SituationFormula(sitName,src);
          if(sitFormula.compileFormula())
            sMdl.putProperty("-17007b",sitFormula);
            else
            sitFormula = null;
         }
         if(sitFormula != null)
          embeds = sitFormula.getEmbeddedSitNames();

      }
    }

    return (Array) func.exitFunction(embeds);
  }

  //--------------------------------------------------------------
  private void addEdge(ExpressionGraphNode p1, ExpressionGraphNode p, boolean idOutput)
  {
    Function func = unit.entry(entryOf.Public,"addEdge(ExpressionGraphNode,ExpressionGraphNode,boolean)");
    // Graph building calls this without a duplicate check; only createPath asks for one.
    addEdge(formulaGraph,p1,p,idOutput,false);
    func.exit();
  }
  //--------------------------------------------------------------
  private void addEdge(PBasedGraph mdl, ExpressionGraphNode p1, ExpressionGraphNode p, boolean idOutput, boolean testForExistence)
  {
    Function func = unit.entry(entryOf.Public,"addEdge(PBasedGraph,ExpressionGraphNode,ExpressionGraphNode,boolean,boolean)");
    //------------------------------------------------------------
    // Connect the 2 classes with a edge. If the edge already exists,
    // do nothing.
    //------------------------------------------------------------
    boolean found = false;
    // The duplicate check runs only when requested and both nodes are already in the graph. It
    // compares ids, so any parent of p with the same id as p1 counts as an existing edge.
    if(testForExistence && mdl.contains(p1) && mdl.contains(p))
    {
      String otherID,pnodeID;
      Enumeration eIter = mdl.parentNodes(p);
      pnodeID = p1.id();
      ExpressionGraphNode otherNode = null;
      while( eIter != null && eIter.hasMoreElements())
      {
        otherID = ( (ExpressionGraphNode) eIter.nextElement()).id();
        if(otherID.equals(pnodeID) )
        {
          found = true;
          break;
        }
      }
    }
    if(!found)
    {
      mdl.addEdge(p1,p,ExpressionGraphNode.createLink());
      if(func.isTracing(classOf.Detail))
      {
        if(idOutput)
          func.print("------Added an edge from "  + p1.id() + " to " + p.id());
        else
          func.print("------Added an edge from "  + p1 + " to " + p);
      }
    }
    else
    {
      if(func.isTracing(classOf.Detail))
      {
        if(idOutput)
          func.print("------Edge already exists from "  + p1.id() + " to " + p.id() + ", edge not added");
        else
          func.print("------Edge already exists from "  + p1 + " to " + p + ", edge not added");
      }
    }

    func.exit();
  }

   //--------------------------------------------------------------
   /**
    * Remove the connector nodes from the graph, linking their parents
    * directly to their children.
    */
   private void optimizeGraph(ExpressionGraphNode startNode)
   {
     // Walks depth-first from startNode. Each connector child is bypassed by linking all its
     // parents to all its children before it is removed. For example, IF→O→A becomes IF→A.
     Function func = unit.entry(entryOf.Public,"optimizeGraph(ExpressionGraphNode)");
     if(func.isTracing(classOf.Detail))
       func.print("*** Optimizing Paths from Node: " + startNode.id());

     Enumeration cIter = formulaGraph.childNodes(startNode);
     if(cIter != null)
     {
       ExpressionGraphNode cNode;
       while(cIter.hasMoreElements())
       {
           cNode = (ExpressionGraphNode) cIter.nextElement();
           if(cNode.isOpenConnector() || cNode.isCloseConnector())
            {
              // This is an unneeded node. The preceeding nodes must now point to
              // the node immediately following this one.
              ExpressionGraphNode prevNode,nextNode;
              Enumeration pIter = formulaGraph.parentNodes(cNode);
              while(pIter.hasMoreElements())
              {
                prevNode = (ExpressionGraphNode) pIter.nextElement();
                Enumeration nIter = formulaGraph.childNodes(cNode);
                while(nIter.hasMoreElements())
                {
                  nextNode = (ExpressionGraphNode) nIter.nextElement();
                  addEdge(prevNode,nextNode,true);
                }
              }
              formulaGraph.removeNode(cNode);
              if(func.isTracing(classOf.Detail))
                func.print("*** Removed connector node: " + cNode.id());

              // Now obtain another iterator for this node, since it must have changed after edges were added.
              cIter = formulaGraph.childNodes(startNode);
            }
           else if(cNode.isTrueNode())
           {
              break;
           }
           else
           {
             if(formulaGraph.childNodeCount(cNode) > 0)
               optimizeGraph(cNode);
           }
       }
     }
     if(func.isTracing(classOf.Detail))
     {
       func.print("*** Paths from Node: " + startNode.id() + " have been optimized");
       func.exit();
     }

   }

  //--------------------------------------------------------------
  private Pair formPredicate(Enumeration tokens, Token token)
  {
    // Returns a Pair of the inbound-converted predicate and the token read just after it. The
    // token is null for MISSING and correlated forms, whose parsers consume their own closing
    // tokens. A plain predicate reads function, attribute, operator, then one value or a parameter
    // list.
    Function func = unit.entry(entryOf.Public,"formPredicate(Enumeration,Token)");

    String functionName;
    String attributeName;
    StringBuffer  rvalue	= null;
    Token resp = null;
    Token itoken = token;
    int kind   = 0;

    // Each predicate is made up of 3-4 tokens
    // 1: function
    // 2: attribute or DUMMY attribute
    // 3: operator
    // 4: rvalue
    // Get the function name

    if(itoken.kind == 25)
    {
      ExpressionPredicate ep = _doMissing(tokens,itoken);
      return (Pair) func.exitFunction(new Pair(ep,null));
    }

    // The function image loses its first character, so it compares with keyword images that drop
    // theirs the same way.
    functionName   = new String(itoken.image).substring(1);
    itoken         = nextToken(tokens);
    kind           = itoken.kind;
    // VALUE directly followed by a kind 20 token is the correlated form handled by _doCorrelated.
    if(functionName.equals(SitParser.tokenImage(24).substring(1)) && kind == 20)
    {
      ExpressionPredicate ep = _doCorrelated(tokens,itoken);
      return (Pair) func.exitFunction(new Pair(ep,null));
    }

    attributeName  = new String(itoken.image);

    itoken         = nextToken(tokens); // operator

    String t = new String(itoken.image).substring(1);
    // An operator matching token image 17 takes a parameter list up to the closing parenthesis
    // instead of a single value.
    if(t.equals(SitParser.tokenImage(17).substring(1) ))
      rvalue = new StringBuffer(_doParmList(tokens,itoken));
    else
    {
      itoken = nextToken(tokens);
      rvalue = new StringBuffer(new String(itoken.image));
    }

    // If the rvalue contains an expression in addition, lets get it.
    itoken = nextToken(tokens);
    kind   = itoken.kind;
    // Each kind 7 token and the token after it are appended without spaces. For example, values V,
    // K, W become the rvalue "VKW".
    while(kind == 7)
    {
      String op = new String(itoken.image);
      rvalue.append(op);
      itoken = nextToken(tokens);
      String vl  = new String(itoken.image);
      rvalue.append(vl);
      itoken = nextToken(tokens);
      kind   = itoken.kind;
    }

    // SIT predicates get the situation-attribute prefix on their name so the attribute lookup
    // finds the situation attribute.
    if(functionName.equals(SitParser.tokenImage(18).substring(1)) )
    {
      StringBuffer sbName = new StringBuffer(Attribute.SIT_ATTRIBUTE_PREFIX);
      sbName.append(attributeName);
      attributeName = sbName.toString();
      hasSituation = true;
    }

    ExpressionPredicate ep = convertPredicateInbound(
                                    new ExpressionPredicate(
                                    functionName,
                                    attributeName,
                                    t,
                                    rvalue.toString(),
                                    "AND")
                                    );
    resp = itoken;
    return (Pair) func.exitFunction(new Pair(ep,resp));
  }

  /**
   * Returns null at the end of the tokens; callers that read fields of the result expect more
   * tokens to exist.
   */
  public Token nextToken(Enumeration tokenE)
  {
    Token token= null;
    if(tokenE.hasMoreElements())
      token = (Token) tokenE.nextElement();
    return token;
  }

  private ExpressionPredicate _doCorrelated(Enumeration tokens, Token itoken)
  {
    // Reads the situation (kind 20), node (kind 19) and delta (kind 21) parts in any order until
    // all three are found. For each part it skips one token and takes the next token's image as
    // the value. The result is a SIT predicate on prefix+situation+"@"+node, with the EQ operator
    // and the delta as value.
    Function func = unit.entry(entryOf.Public,"_doCorrelated(Enumeration,Token)");

    String functionName = "";
    String attributeName;
    String nodeName  = "";
    String sitName   = "";
    String delValue  = "";

    String image;

    boolean hasS,hasN,hasV;
    hasS = hasN = hasV = false;

    int kind = itoken.kind;

    // Non-short-circuit & is used, but all operands are plain booleans, so the loop simply runs
    // until every part has been seen; other token kinds are passed over.
    while(!(hasS & hasN & hasV))
    {
      switch(kind)
      {

        case 20: // situation
          hasS = true;
          itoken = nextToken(tokens);
          itoken = nextToken(tokens);
          image = new String(itoken.image);
          sitName   = image;
        break;

        case 19: // node
          hasN = true;
          itoken = nextToken(tokens);
          itoken = nextToken(tokens);
          image = new String(itoken.image);
          nodeName   = image;
        break;

        case 21: // delta value
          hasV = true;
          itoken = nextToken(tokens);
          itoken = nextToken(tokens);
          image = new String(itoken.image);
          delValue   = image;
        break;
     }
      if(!(hasS & hasN & hasV))
      {
        itoken = nextToken(tokens);
        kind   = itoken.kind;
      }
    }
    StringBuffer attributeBuf = new StringBuffer(Attribute.SIT_ATTRIBUTE_PREFIX);
    attributeBuf.append(sitName).append("@").append(nodeName);
    functionName = SitParser.tokenImage(18).substring(1);
    ExpressionPredicate ep = new ExpressionPredicate(
                                    functionName,
                                    attributeBuf.toString(),
                                    EQ_KEY.substring(1),
                                    delValue,
                                    "AND");
    ep.setIsCorrelated(true);

    // For situation names starting with an underscore, use the display name if available.
    if( SituationHelper.isSituationLongNameEnabled && sitName.startsWith("_") )
    {
      String displayName = SituationHelper.getSituationDisplayName(sitName);
      if(displayName != null)
      {
        if(!displayName.equals(sitName))
        {
          ep.setCaptionName(SituationAttribute.SIT_ATTRIBUTE_PREFIX + displayName);
        }
      }
      else
      {
        PBased sdef = SituationHelper.GetSituationDefinition(sitName, null);
        if(sdef != null)
        {
          String displayName2 = (String) sdef.getProperty("-1022");
          if(displayName2 != null && !displayName2.equals(sitName))
            ep.setCaptionName(SituationAttribute.SIT_ATTRIBUTE_PREFIX + displayName2);
        }
      }
    }

    isCorrelated = true;
    hasSituation = true;
    image = null;
    attributeName = null;
    functionName = null;

    return (ExpressionPredicate) func.exitFunction(ep);
  }

  private String _doParmList(Enumeration tokens, Token itoken)
  {
    // Concatenates token images without separators through the closing parenthesis, which is
    // included. For example, following tokens X, Y, ")" give "XY)".
    Function func = unit.entry(entryOf.Public,"_doParmList(Enumeration,TOken)");

    boolean more  = true;
    StringBuffer buff= new StringBuffer();

    while(more)
    {
       itoken = nextToken(tokens);
       int kind   = itoken.kind;
       String value  = new String(itoken.image);
       if(kind == 6)
         more = false;
       buff.append(value);
    }
    return (String) func.exitFunction(buff.toString());
  }

  private ExpressionPredicate _doMissing(Enumeration tokens, Token itoken)
  {
    // Parses MISSING as function, attribute, operator and a list ending at the closing
    // parenthesis. Tokens are read directly from the Enumeration, so running out of tokens throws
    // there.
    Function func = unit.entry(entryOf.Public,"_doMissing(Enumeration,Token)");

    String  functionName = new String(itoken.image);
    String attributeName;
    if(functionName.charAt(0) == '*')
      functionName = functionName.substring(1);

    Token ltoken = (Token) tokens.nextElement();
    String image  = new String(ltoken.image);
    attributeName = image;
    Attribute attr = ExpressionHelper.getAttribute(attributeName);
    // A known attribute is renamed to its -16002 and -16003 properties joined by a dot; an unknown
    // name is kept as written.
    if(attr != null)
    {
      StringBuffer buf = new StringBuffer((String) attr.getProperty("-16002"));
      buf.append(".").append((String) attr.getProperty("-16003"));
      attributeName = buf.toString();
      missingAttribute = attr;
    }

    ltoken = (Token) tokens.nextElement();
    String oper = new String(ltoken.image.substring(1));
    StringBuffer buff = new StringBuffer();
    boolean more = true;
    while(more)
    {
      ltoken = (Token) tokens.nextElement();
      int kind = ltoken.kind;
      String value = new String(ltoken.image);
      if(kind == 6)
        more = false;
      buff.append(value);
    }
    String rvalue = buff.toString();
    ExpressionPredicate ep = new ExpressionPredicate(functionName,attributeName,oper,rvalue,"AND");
    hasMissing = true;
    image = null;
    attributeName = null;

    return (ExpressionPredicate) func.exitFunction(ep);
  }

  //--------------------------------------------------------------
  // Collect the leaf nodes below the given node.
  //--------------------------------------------------------------
  private void getLeafNodes(ExpressionGraphNode pnode,Array nodes)
  {
    // Recursively collects the nodes with no children below pnode, each stored once; a node
    // reached by several paths is visited again but added only once.
    Function func = unit.entry(entryOf.Public,"getLeafNodes(ExpressionGraphNode,Array)");

    Enumeration cIter = formulaGraph.childNodes(pnode);
    if(cIter != null)
    {
      ExpressionGraphNode cNode;
      while(cIter.hasMoreElements())
      {
        cNode = (ExpressionGraphNode) cIter.nextElement();
        int clCnt = formulaGraph.childNodeCount(cNode);
        if( clCnt > 0 )
        {
          getLeafNodes(cNode,nodes);
        }
        else
        {
          if( formulaGraph.isLeafNode(cNode) && !nodes.contains(cNode) )
            nodes.add(cNode);
        }
      }
    }
    func.exit();
  }

  //--------------------------------------------------------------
  /**
   * Format the current condition as a formula string.
   *
   * @return the formula representing the current condition
   */
  public String formula()
  {
     // Text is regenerated from the graph on every call, and the walk refills the collected lists
     // and flags as a side effect.
     return formula(true);
  }

  //--------------------------------------------------------------
  /**
   * Format the current condition as a formula string.
   *
   * @param omitTerminator if true, omit the terminator
   * @return the formula representing the current condition
   */
  public String formula(boolean omitTerminator)
  {
    // The terminator is appended only when omitTerminator is false; formula() leaves it off.
    Function func = unit.entry(entryOf.Public,"formula(boolean)");
    StringBuffer buf = new StringBuffer((String) formFormulaString(IF_NODE).first);
    if (!omitTerminator)
      buf.append(TERMINATOR);
    return (String) func.exitFunction(buf.toString());
  }

  
//------------------------------------------------------------------
  /**
  Return the percentage of MAX_PDT_WIDTH that the formula fills.
  Most cases this value is from 0 to 100,
  A number great than 100 means the formula exceeds the max length
  
  @return the percentage of current formula fills the character space of MAX_PDT_WIDTH
  */
  public int getPctFull()  
  {
    Function func = unit.entry(entryOf.Public,"getPctFull");
    
    // For example, 510 characters give 510*100/1020 = 50, exactly 1020 gives 100, and anything
    // longer gives 101. The length excludes the terminator.
    int lenForForumla = this.formula().length();
    int pctFull;
    
    if(lenForForumla > MAX_PDT_WIDTH)
       pctFull = 101;
    else  
       pctFull = (lenForForumla*100)/MAX_PDT_WIDTH;

    if(func.isTracing(classOf.Detail))
      func.print("Current Formula contains: " + lenForForumla + " characters, MAX_PDT_WIDTH: " + MAX_PDT_WIDTH +
      ", formula is: " + pctFull + " percent full.");
    return func.exitFunction(pctFull);
  }

  //--------------------------------------------------------------
  public PBasedGraph formulaGraph()
  {
    return formulaGraph;
  }

  //--------------------------------------------------------------
  public void setFormula(String f)
  {
    Function func = unit.entry(entryOf.Public,"setFormula(String)");
    // For example, setFormula("X") stores "X" followed by TERMINATOR, drops the old graph and
    // requires compileFormula before the graph or the predicate count is usable.
    StringBuffer b = new StringBuffer(f);
    b.append(TERMINATOR);
    this.formulaString = b.toString();
    this.parsedOK = false;
    this.formulaGraph = new PBasedGraph();
    func.exit();
  }

  //--------------------------------------------------------------
  public void setFormula(PBasedGraph g)
  {
    Function func = unit.entry(entryOf.Public,"setFormula(PBasedGraph)");

    this.formulaGraph = g;
    // parsedOK is set before the walk because formFormulaString clears it on an exception; the old
    // text is then kept instead of a partial one.
    this.parsedOK = true;

    StringBuffer b    = new StringBuffer((String) formFormulaString(IF_NODE).first);
    b.append(TERMINATOR);
    if(this.parsedOK)
      this.formulaString = b.toString();
    
    // With no predicates left, reset the situation affinity.
    if (uniquePredicateCount() == 0) {
        situationAffinity = new Affinity();
    }

    if(func.isTracing(classOf.Detail))
    {
      this.formulaGraph.dumpModel("New Formula Graph");
      func.print("Formula created from the graph is: " + this.formula(false));
      func.print("The formula has "  + this.uniquePredicateCount() + " unique predicates");
    }
    func.exit();
  }

  //--------------------------------------------------------------
  /**
   * Walk the graph and rebuild the string version of the formula
   *
   *
   * @param node node being processed.
   * @return Pair containing the formula text of the current node and the node to continue from on exit
   */
  private Pair formFormulaString(ExpressionGraphNode node)
  {
    // Writes the chain starting at node as text and returns it paired with a node to resume from.
    // A join node with several parents stops the chain and hands the previous node back, so the
    // caller writes the join once after the OR group. Each call at the root also resets and
    // recollects the formula's names, flags and affinity.
    Function func = unit.entry(entryOf.Public,"formFormulaString(ExpressionGraphNode)");

    StringBuffer fbuf = new StringBuffer();
    Pair resp = new Pair();

    String endl = null;
    try
    {
      boolean first       = true;
      boolean skipParent  = false;

      Enumeration childEnum = null;
      ExpressionGraphNode oldNode   = null;
      ExpressionGraphNode newNode   = node;
      ExpressionGraphNode lastNode  = null;
      boolean distSet = false;
      try
      {
        childEnum = formulaGraph.childNodes(node);
      }
      catch (Exception inner) {}

      boolean more = childEnum != null;
      while(more && childEnum != null)
      {
        int cnt = formulaGraph.childNodeCount(newNode);
        switch(newNode.type())
        {
           // The root walk starts with "IF " and resets the state that collectPredicateInfo is
           // about to fill again.
           case 0: // root node
             fbuf.append(IF_KEY).append(" ");
             this.hasSituation = false;
             this.embeddedSitNames.clear();
             this.predicateGroupNames.clear();
             this.attrOpers.clear();
             this.situationAffinity = new Affinity();
             this.hasMissing = false;
             this.missingAttribute = null;
           break;

           case 1: // conditional node
           {
             int pCnt = formulaGraph.parentNodeCount(newNode);
             // If the current node has more than one parent, let the parent reduction handle it.
             if(!skipParent && pCnt > 1)
             {
               resp.first  = fbuf.toString();
               resp.second = oldNode;
               return (Pair) func.exitFunction(resp);
             }
             skipParent = false;

             if(!first)
               fbuf.append(AND_CONNECTOR);
             first = false;

             ExpressionPredicate p = (ExpressionPredicate) newNode.target();
             PropertySet pset = convertPredicateOutbound(p);
             // The predicate is converted for output before it is collected, so fields such as its
             // correlated flag are up to date.
             collectPredicateInfo(p);

             if(p.hasEmbededSit())
             {
               if(!p.isCorrelated())
               {
                 this.hasSituation = true;
                 String theName = p.attribute();
                 if(theName.startsWith(Attribute.SIT_ATTRIBUTE_PREFIX))
                 theName = theName.substring(Attribute.SIT_ATTRIBUTE_PREFIX.length());
               }
             }

             // A correlated predicate is written as three VALUE comparisons for situation, node
             // and delta joined by AND, taken from the -17017, NODE and -17019 properties.
             if(p.isCorrelated())
             {
               this.isCorrelated = true;
               this.hasSituation = true;
               String sitName   = (String) pset.getProperty("-17017");
               String nodeName  = (String) pset.getProperty("NODE");
               String delValue  = (String) pset.getProperty("-17019");
               fbuf.append(VALUE_KEY).append(" ").append(HSIT_KEY).append(" ").append(EQ_KEY).append(" ").append(sitName).append(" ").append(AND_KEY).append(" ");
               fbuf.append(VALUE_KEY).append(" ").append(HNODE_KEY).append(" ").append(EQ_KEY).append(" ").append(nodeName).append(" ").append(AND_KEY).append(" ");
               fbuf.append(VALUE_KEY).append(" ").append(HDEL_KEY).append(" ").append(EQ_KEY).append(" ").append(delValue);
             }
             else
             {
               // In the outbound set, -17016 holds the function with its "*" and -17017 the
               // attribute, so the text reads function, attribute, "*"+operator, value. For
               // example, "*F T.A *O 5".
               String funcName = (String) pset.getProperty("-17017");
               String attrName = (String) pset.getProperty("-17016");
               String cOp      = (String) pset.getProperty("-17018"); // Visual representation of the operator
               String rvalue   = (String) pset.getProperty("-17019");

               StringBuffer pbuf = new StringBuffer(attrName);
               pbuf.append(" ").append(funcName).append(" ").append("*").append(cOp).append(" ").append(rvalue);
               try
               {
                 // Maintain distribution only
                 Attribute attr = Attribute.getAttribute(funcName);
                 if ((!distSet) && attr != null)           
                 {
                   distributionConstraint = attr.getDistributeOnly();
                   if (distributionConstraint != null)
                      distSet = true;                 
                 }
               }
               catch(Exception ex) {}

               // attrName holds the function here, so substring(1) drops its leading "*" before
               // the functor lookup.
               AbstractFunctor mfunc = (AbstractFunctor) FunctorMgr.getManager().getFunctor( attrName.substring(1) );
               // A line-one restricted predicate is held in endl and written last. For example, IF
               // A AND R AND B becomes "IF A AND B AND R". The trailing " AND " is trimmed, or
               // first is reset when the buffer still ends with "IF ".
               if( mfunc != null && mfunc.isLineOneRestricted() )
               {
                 String t = fbuf.toString();
                 if(t.endsWith(IF_CONNECTOR))
                 {
                   first = true;
                 }
                 else if (t.endsWith(AND_CONNECTOR))
                 {
                   fbuf.setLength(fbuf.length() - AND_CONNECTOR.length());
                 }
                 endl = pbuf.toString();
               }
               else
                 fbuf.append(pbuf);
             }
           }
           break;

           case 2: // end node
             more = false;
           break;

           default:
             ;
        }

        if(more)
        {
          lastNode = null;
          // If this node has multiple children, process each of them on behalf of the logical not
          if(cnt > 1)
          {
            boolean newFlow = false;

            if(newNode.type() != 0)
            {
              fbuf.append(" ").append(AND_KEY).append(" ( ");
              newFlow = true;
            }

            fbuf.append("( ");
            boolean first2 = true;
            while(childEnum.hasMoreElements())
            {
              if(!first2)
                fbuf.append(" ").append(OR_KEY).append(" ");
              first2 = false;
              fbuf.append("( ");
              oldNode = newNode;
              newNode = (ExpressionGraphNode) childEnum.nextElement();
              Pair res = formFormulaString(newNode);
              fbuf.append((String) res.first);
              lastNode = (ExpressionGraphNode) res.second;
              fbuf.append(" )");
            }
            fbuf.append(" )");
            // When a branch stopped at a join, the walk continues from the children of oldNode,
            // the branch start taken before the last one. Its first child is then written even
            // though it has several parents.
            if(lastNode != null)
            {
              fbuf.append(" ").append(AND_KEY).append(" ");
              childEnum = formulaGraph.childNodes(oldNode);
              skipParent = true;
            }

            if(newFlow)
              fbuf.append(" )");
          }

          if(childEnum.hasMoreElements())
          {
            oldNode = newNode;
            newNode = (ExpressionGraphNode) childEnum.nextElement();
            childEnum = formulaGraph.childNodes(newNode);
          }
          else
             childEnum = null;
          }
        }

        // Only the outermost call appends the held line-one predicate and the UNTIL clause. For
        // example, situation S and TTL T give " UNTIL ( SIT S OR TTL T )" in keyword images.
        if(node.equals(IF_NODE) )
        {
          if(endl != null)
          {
            String t = fbuf.toString();
            if(!(t.endsWith(AND_CONNECTOR) || t.endsWith(IF_CONNECTOR) ) )
              fbuf.append(AND_CONNECTOR);
            fbuf.append(endl);
          }
          if(this.hasUNTIL)
          {
            fbuf.append(" ").append(UNTIL_KEY).append(" ( ");
            boolean addOR = (untilSit.length() > 0);
            if(addOR)
              fbuf.append(SIT_KEY).append(" ").append(untilSit);
            if(untilTTL.length() > 0)
            {
              if(addOR)
                fbuf.append(" ").append(OR_KEY).append(" ");
              fbuf.append(TTL_KEY).append(" ").append(untilTTL);
            }
            fbuf.append(" )");
          }
        }
    }
    catch (Exception e)
    {
      if(func.isTracing(classOf.Error))
        func.print("Exception caught converting graph into a formula: " + e);
      e.printStackTrace();
      // Marking parsedOK false makes setFormula(PBasedGraph) keep the previous formula text.
      this.parsedOK = false;
    }


    resp.first  = fbuf.toString();
    resp.second = null;
    return (Pair) func.exitFunction(resp);
  }
  //--------------------------------------------------------------
  /**
   * Format the predicate for build in the internal storage
   * format.
   *
   * @param p reference to the predicate.
   */
  private PropertySet convertPredicateOutbound(ExpressionPredicate p)
  {
    // Builds the property set used to write a predicate: -17016 the function with a leading "*",
    // -17017 the attribute, -17018 the visual operator, -17019 the value, -1032 the affinity and
    // NODE for correlated ones. The affinity defaults to Affinity.GlobalApp for unknown
    // attributes.
    Function func = unit.entry(entryOf.Public,"convertPredicateOutbound(ExpressionPredicate)");
    PropertySet       predProps = new PropertySet();

    Attribute a = ExpressionHelper.getAttribute(p.attribute());
    StringBuffer attributeName  = new StringBuffer();
    StringBuffer functionName  = new StringBuffer(p.function());
    String affinity = Affinity.GlobalApp;
    if( a != null )
       affinity = (String) a.getProperty("-16004");
    if(functionName.charAt(0) != '*')
       functionName.insert(0,'*');

    //--------------------------------------------------------
    // Prep the affinity for storage.
    //--------------------------------------------------------
    if(affinity != null)
      predProps.putProperty("-1032",affinity);

    // if this is a situation attribute handle that here.
    if(a instanceof SituationAttribute)
    {
      SituationAttribute sa = (SituationAttribute) a;
      attributeName.append(sa.sitName());
      if(sa.isCorrelated())
        predProps.putProperty("NODE",sa.atNode());
      String dateValue;
      if(sa.isCorrelated())
        dateValue = p.value();
      else
        dateValue = TRUE_KEY;

      p.setIsCorrelated(sa.isCorrelated());
      predProps.putProperty("-17016",functionName.toString());
      predProps.putProperty("-17017",attributeName.toString());
      predProps.putProperty("-17018",p.visualOperator());
      predProps.putProperty("-17019",dateValue);
      return (PropertySet) func.exitFunction(predProps);
    }
    else if(a != null)
      attributeName.append((String) a.getProperty("-16000")).append(".").append((String) a.getProperty("-1022"));
    else
      attributeName.append(p.tableName());

    boolean doDate  = false;
    String fntemp = p.function();
    // DATE and VALUE both become VALUE on the predicate, and the value is later converted to a
    // timestamp; fntemp keeps the original name for the functor lookup below.
    if(fntemp.equals(DATE_VALUE) || fntemp.equals("VALUE"))
    {
      p.setFunction("VALUE");
      doDate = true;
    }

    predProps.putProperty("-17016",functionName.toString());
    predProps.putProperty("-17017",attributeName.toString());
    predProps.putProperty("-17018",p.visualOperator());

    String convertedValue;
    // A non-empty converted value, set inbound when attribute references were rewritten, takes
    // priority over the raw value.
    if(p.convertedValue().length() > 0)
      convertedValue = p.convertedValue();
    else
      convertedValue = p.rawValue();
    StringBuffer pvalue = new StringBuffer(convertedValue);
    boolean dostring = true;
    if(a != null)
    {
        PropertySet gui = (PropertySet) a.getProperty("-16016A");
        if(gui != null)
        {
          String guiType = (String) gui.getProperty("TYPE");
          if(guiType != null && guiType.length() > 0)
          {
            PropertySet fProps = new PropertySet();
            fProps.putProperty("-1021A","-1027");
            Object fv = a.unFormat(convertedValue,fProps);
            if( fv instanceof String)
                convertedValue = (String ) fv;
              else
                convertedValue = fv.toString();
          }
        }
        String tableName;
        if( attributeName.charAt(0) == '#' && attributeName.indexOf(".") > 0 )
        {
          tableName = attributeName.toString().substring(1);
        }
        else
          tableName = attributeName.toString();

        convertedValue   = ExpressionHelper.tryToConvertValueToEnumeration(tableName, convertedValue,true,true);
        
        pvalue = new StringBuffer(convertedValue);
        //------------------------------------------------------------
        // Only values of string attributes get quoted.
        //------------------------------------------------------------
        Number p2 = (Number) a.getProperty("-16005");
        if(p2 != null)
          dostring = (p2.intValue() == 4);

        // When -16005 is 2, the -16006 subtype (4 when missing) picks the numeric format. Subtype
        // 1 uses the attribute's formatter. Subtypes 4 and 8 reformat digit strings to the
        // attribute's scale, for example "12.5" with scale 2 becomes "12.50", and BigDecimal is
        // used for subtype 8.
        if(p2 != null && p2.intValue() == 2)
        {

           Number p3 = (Number) a.getProperty("-16006");
           int subType;

           if(p3 == null)
             subType = 4;
           else
             subType = p3.intValue();

           String toConvert = pvalue.toString();

           if(subType == 1)
            {
              // Convert the value to an integer
              pvalue = new StringBuffer(a.format(toConvert,false));

            }
           else if(subType == 4 || subType == 8)
              {
                if(Pattern.compile("[0-9]*['.']?[0-9]*").matcher((CharSequence)toConvert).matches() )
                {
                  if(func.isTracing(classOf.Detail))
                    func.print("toConvert = " + toConvert);
                  Number newNum;
                  if (subType != 8)
                    newNum = new Double(toConvert);
                  else
                    newNum = new BigDecimal(toConvert);

                    NumberFormat format = NumberFormat.getInstance(Locale.US);
                    format.setMaximumFractionDigits(a.getScale());
                    format.setMinimumFractionDigits(a.getScale());
                    format.setGroupingUsed(false);

                    pvalue = new StringBuffer(format.format(newNum));

                  if(func.isTracing(classOf.Detail))
                    func.print("convertedValue = " + pvalue.toString());
                }
              }
          }

        //-----------------------------------
        // Walk the string for '#' signs, as every one
        // that is found represents an attribute.
        // We need to resolve those aliases as well.
        //-----------------------------------
        boolean hasRef = false;
        // References start with '#' and are replaced only while the value contains a dot. For
        // example, "#'T.X' + 1", with T.X resolving to properties P and N, becomes "P.N + 1". Each
        // search resumes after the position just handled.
        int aposIx = pvalue.toString().indexOf("#");
        while(aposIx >= 0 && pvalue.toString().indexOf(".") > 0)
        {
          hasRef = true;
          if(pvalue.charAt(aposIx + 1) == '\'')
          {
            StringBuffer rest = new StringBuffer(pvalue.toString().substring(aposIx+2));
            StringBuffer ab = new StringBuffer();
            int restLen = rest.length();
            int pos;
            for(pos = 0; pos < restLen; pos++)
            {
              char c = rest.charAt(pos);
              if(c == '\'')
                break;
              ab.append(c);
            }
            Attribute refAttr = ExpressionHelper.getAttribute(ab.toString());
            if(refAttr != null)
            {
              ab = new StringBuffer();
              ab.append((String) refAttr.getProperty("-16000")).append(".").append((String) refAttr.getProperty("-1022"));
            }
            pvalue = new StringBuffer(pvalue.toString().substring(0,aposIx));
            pvalue.append(ab.toString());
            if(rest.length() > pos)
               pvalue.append(rest.toString().substring(pos + 1));

            ab = null;
            refAttr = null;
          }
          else
          {
            StringBuffer ab = new StringBuffer();
            int pos = pvalue.toString().indexOf(' ',aposIx);
            if(pos >= 0)
              ab.append(pvalue.toString().substring(aposIx+1,pos));
            else
              ab.append(pvalue.toString().substring(aposIx+1));
            Attribute refAttr = ExpressionHelper.getAttribute(ab.toString());
            if(refAttr != null)
            {
              ab = new StringBuffer();
              ab.append( (String) refAttr.getProperty("-16000")).append(".").append((String) refAttr.getProperty("-1022"));
              pvalue = new StringBuffer(pvalue.toString().substring(0,aposIx));
              pvalue.append(ab.toString());
            }
            ab = null;
            refAttr = null;
          }
          aposIx = pvalue.toString().indexOf("#",aposIx+1);
        }

        if(doDate)
        {
          // Short-format dates are turned into timestamps; a value that does not parse is left
          // unchanged.
          try
          {
            //---------------------------
            // If there is a date value, convert the date to a CT timestamp
            //---------------------------
            String ctime = FW_Utility.ctTimeStampFromDate(FW_Utility.dFormatShort.parse(pvalue.toString()));
            pvalue.setLength(0);
            pvalue.append(ctime);
          }
          catch(Exception earlier){}
        }
        // Quotes are added only for string values without attribute references, and only when the
        // original function's functor takes exactly one parameter.
        if(dostring && !hasRef)
        {
          // Get the functor and determine its number of parms
          String fName = fntemp;
          AbstractFunctor af = (AbstractFunctor) FunctorMgr.getManager().getFunctor(fName);
          boolean addQuotes = false;
          if(af != null)
          {
          
            String[] pTypes = af.getParameterTypes();
            if(pTypes.length == 1)
                addQuotes = true;
          }
          if(addQuotes)
            pvalue = new StringBuffer( FW_Utility.quoteIfNeeded(pvalue.toString(),a.isG11NEnabled()));
        }
    }

    predProps.putProperty("-17019",pvalue.toString());

    return (PropertySet) func.exitFunction(predProps);
  }

  //--------------------------------------------------------------
  private ExpressionPredicate convertPredicateInbound(ExpressionPredicate p)
  {
    // Turns a parsed predicate into stored form. SIT predicates get TRUE_VALUE as their value. For
    // others, timestamps become local dates, enumerations become values and attribute references
    // in the value are rewritten. The method also sets caption, table name, formatter and SQL from
    // the functor.
    Function func = unit.entry(entryOf.Public,"convertPredicateInbound(ExpressionPredicate)");

    String fname  = p.function();
    String oper   = p.oper();
    String value  = p.value();
    String attrNm = p.attribute();
    // isNum stays 0 when the attribute is unknown or the operator matches IN_OP, and it can become
    // null if the attribute lacks -16005; the quote stripping below checks for null.
    Number isNum  = new Integer(0);

    Attribute attr    = ExpressionHelper.getAttribute(attrNm);

    boolean forceDate = fname.equals(VALUE_KEY.substring(1));

    boolean isSit = fname.equals(SIT_KEY.substring(1));
    if(isSit)
       value = TRUE_VALUE;
    else
    {
      if(attr != null && !IN_OP.equals(oper))
      {
        isNum = (Number) attr.getProperty("-16005");
        // Only VALUE predicates on attributes whose -16005 is 8 are tried as timestamps. A
        // successful conversion, or a value that toDate accepts, renames the function to DATE.
        if(isNum != null && isNum.longValue() == 8L && forceDate)
        {
          //-------------------------------------------------------
          // Convert the server date time stamp into a local system date
          // for the upper layers to deal with.
          //-------------------------------------------------------
          if(FW_Utility.isValidCtTimestamp(value))
          {
            try
            {
              Date d = FW_Utility.calendarFromCTTimeStamp(value.trim(),false).getTime();
              value = FW_Utility.dFormatShort.format(d);
              fname = new String("DATE");
            }
            catch (Exception m)
            {
              // it's a date, allow it pass through to processing.
              try
              {
                FW_Utility.toDate(value.trim());
                fname = new String("DATE");
              }
              catch (Exception be)
              {
              }
            }
          }
        }
      }

      value = ExpressionHelper.tryToConvertEnumerationToValue(attrNm,value,true);
      attrNm = ExpressionHelper.convertToTableName(attrNm);
    }
    // Values passed to the constructor are applied again through the setters.
    ExpressionPredicate newPred = new ExpressionPredicate(fname,attrNm,oper,value,p.connector());

    newPred.setAttribute(attrNm);
    newPred.setFunction(fname);
    newPred.setOper(oper);
    newPred.setValue(value);
    if(isSit)
    {
      if( SituationHelper.isSituationLongNameEnabled && (attr instanceof SituationAttribute) )
      {
        String displayName = ( ( SituationAttribute ) attr ).sitDisplayName();
        if(displayName != null && displayName.length() > 0)
        {
          StringBuffer captionName = new StringBuffer();
          captionName.append(SituationAttribute.SIT_ATTRIBUTE_PREFIX).append(displayName);
          newPred.setCaptionName( captionName.toString() );
        }
      }
    }
    else
    {
      newPred.setCaptionName(ExpressionHelper.convertToCaptionName(attrNm));
      newPred.setTableName(ExpressionHelper.convertToTableName(attrNm));
      // Convert the value into an attribute, if required.
      StringBuffer convertedValue = new StringBuffer();
      String tableName = new String(newPred.tableName());
      int tddlx = tableName.indexOf(".");
      if(tableName.startsWith("#") && tddlx > 0)
        tableName = tableName.substring(1);

      if(tableName.startsWith("'"))
        tableName = tableName.substring(1);

      if(tableName.endsWith("'"))
        tableName = tableName.substring(0,tableName.length() - 1);

      String sitName = "";
      if(tddlx >= 0)
        sitName = tableName.substring(0,tddlx);

      // Scans the value by spaces, skipping the VALUE keyword. A token that has a dot and does not
      // start with a digit or a lone quote, and that names a known attribute, is rewritten as
      // "#'P.N' " from its -16000 and -1022 properties. For example, "T.A" becomes "#'P.N' ".
      StringTokenizer stok = new StringTokenizer(value," ");
      String token;
      char c;
      Attribute f   = null;
      Attribute old = attr;
      boolean change = false;
      while(stok.hasMoreTokens())
      {
        token = stok.nextToken();
        if(token.equals(VALUE_KEY))
          continue;
        c = token.charAt(0);
        // If this starts with a quote, and has more than one characther,
        // it is a quoted string of values. Ignore.
        if(c == '\'' && token.length() > 1)
        {
          convertedValue.append("'");
          token = token.substring(1);
          c     = token.charAt(0);
        }

        if(c != '\'' && !Character.isDigit(c) && token.indexOf('.') >= 0)
        {
          if(c == '#')
            token = token.substring(1);
          String aName = token.replace('\'',' ').trim();
          if(aName.charAt(0) != '*')
            f = ExpressionHelper.getAttribute(aName);

          if(f != null)
          {
            change = true;
            convertedValue.append("#'").append(f.getProperty("-16000")).
                           append(".").
                           append(f.getProperty("-1022")).
                           append("' ");
          }
        }
        else
          convertedValue.append(token).append(" ");
      } //end while
      // No changes, we are still up top the top level. Restore the attribute
      if(f == null)
        attr  = old;

      // When a rewrite happened, the original text is kept as the converted value and the
      // rewritten text becomes the value; outbound conversion prefers the converted value.
      if(change)
      {
        // if there are values (ie., a "value kw exists), process those too
        newPred.setConvertedValue(value.trim());
        newPred.setValue(convertedValue.toString());
      }
      
      // For -16005 values of 2 or 16, one leading quote and then one trailing quote are removed.
      // For example, "'42'" becomes "42".
      if (isNum != null) {
          long millis = isNum.longValue();
          if ((millis == 2L) || (millis == 16L)) {
              String nvalue = newPred.value().trim();
              if (nvalue.startsWith("'")) {
                  nvalue = nvalue.substring(1);
                  if (nvalue.endsWith("'")) {
                      nvalue = nvalue.substring(0,nvalue.length()-1);
                  }
              }
              newPred.setValue(nvalue.trim());
          }
      }

      // The functor's -17509 property becomes the predicate's formatter, and its predicate mapper,
      // when present, supplies an SQL form built from the enumeration-converted value.
      AbstractFunctor mfunc = (AbstractFunctor) FunctorMgr.getManager().getFunctor(fname);

      if(mfunc != null && mfunc instanceof AbstractFunctor)
      {
        // Determine its Line1 limits
        String limits = (String) mfunc.getProperty("-17509");
        if(limits != null)
          newPred.setFormatter(limits);

        String sql = null;
        FunctorEditor.PredicateMapper pm = ((FunctorEditor) mfunc).getPredicateMapper();
        if( pm != null )
        {
          String convVal = ExpressionHelper.tryToConvertEnumerationToValue( newPred.attribute(), newPred.value() );
          sql = pm.mapPredicateToSQL(mfunc, newPred.tableName(), newPred.oper(), convVal);
        }
        if(sql != null)
          newPred.setSQL(sql);
      }
    }

    return (ExpressionPredicate) func.exitFunction(newPred);
  }

  //--------------------------------------------------------------
  public void setEndNode(Threshold trs)
  {
    Function func = unit.entry(entryOf.Public,"setEndNode(Threshold)");

    // Does nothing when the graph lacks the end node, for example after a failed compile.
    ExpressionGraphNode tnode = (ExpressionGraphNode) formulaGraph.getNode(TRUE_NODE);
    if(tnode != null)
    {
      // A threshold without a foreground color is drawn in black; with no threshold the end node
      // shows TRUE_NODE_TEXT in black on green.
      if(trs != null)
      {
        tnode.setNames(trs.name());
        Color fg = trs.foregroundColor();
        if (fg == null)
        {
          fg = Color.black;
        }
        tnode.setForeground(fg);
        tnode.setBackground(trs.backgroundColor());
      }
      else
      {
        tnode.setNames(TRUE_NODE_TEXT);
        tnode.setForeground(Color.black);
        tnode.setBackground(Color.green);
      }
    }
    func.exit();
  }

  //--------------------------------------------------------------
  /**
   * Navigate the graph and create a Array of arrays,
   * with each array representing a row on the table.
   * The edits are really set of Array arrays, with each array
   * containing a set of cells. The arrays will be of different
   * sizes, so each cell will need to be evaluated, then recentered.
   *
   */
  public Array formLogicArray()
  {
    // Rows hold the predicate nodes of each path. When the end node is reached, the next node's
    // first parent decides how the new row starts: if that parent is not the root, the new row
    // copies the previous row up to and including it. If the iterator yields IF, A, B, TRUE, C,
    // TRUE, the result is [[A,B],[A,C]].
    Function func = unit.entry(entryOf.Public,"formLogicArray()");

    Array logicArray = new Array();
    // An unparsed or empty formula gives an empty array.
    if(uniquePredicateCount() > 0)
    {
      PBasedGraph.Iterator treeIter   = new PBasedGraph.Iterator(this.formulaGraph,1,true);
      ExpressionGraphNode next = null;

      Array rowArray = new Array();
      boolean done = false;
      boolean trackDown = true;

      while(!done && treeIter.hasMoreElements())
      {
        if(trackDown)
          next = (ExpressionGraphNode) treeIter.nextElement();

        switch(next.type())
        {
          case 0: // root node
          break;
          case 2: // end node
          {
            ExpressionGraphNode  oldNode = null;
            if(treeIter.hasMoreElements())
              oldNode = (ExpressionGraphNode) treeIter.nextElement();
            if(oldNode != null)
            {
              ExpressionGraphNode parent = (ExpressionGraphNode) this.formulaGraph.parentNodes(oldNode).nextElement();
              // Save the current row
              logicArray.add(rowArray);
              // If the parent is not the root, the new row starts with the current row up to the parent.
              if(parent.type() != 0)
              {
                Array prevRowArray = rowArray;
                rowArray = new Array();
                int prevSize = prevRowArray.size();
                for(int i = 0; i < prevSize; i++)
                {
                  ExpressionGraphNode pNode = (ExpressionGraphNode) prevRowArray.at(i);
                  rowArray.add(pNode);
                  if(pNode.equals(parent))
                    break;
                }
              }
              else // otherwise start a clean array
                rowArray = new Array();

              // The current node was the end node. Continue with the node
              // already read on the next iteration of the loop.
              next      = oldNode;
              // The node already read is handled on the next pass without reading another.
              trackDown = false;
            }
            else
            {
              logicArray.add(rowArray);
              done = true;
            }
          }
          break;
          default:
            rowArray.add(next);
            trackDown = true;
          break;
        }
      }
    }
    if(func.isTracing(classOf.Detail))
      dumpLogicArray(logicArray,"Logic Array");
    return (Array) func.exitFunction(logicArray);
  }

  //--------------------------------------------------------------
  private void dumpLogicArray(Array logicArray, String desc)
  {
    // Prints each row as its node names; called only when detail tracing is on.
    Function func = unit.entry(entryOf.NoTrace,"dumpLogicArray()");
    func.print("---------- start of " + desc + " ---------");
    int arraySize = logicArray.size();
    for(int r = 0; r < arraySize; r++)
    {
      Array rowArray = (Array) logicArray.at(r) ;
      Enumeration rowEnum = rowArray.elements();
      StringBuffer dbuf = new StringBuffer("Row " + r + ": ");
      while(rowEnum.hasMoreElements())
      {
        ExpressionGraphNode node = (ExpressionGraphNode) rowEnum.nextElement();
        dbuf.append("<").append(node.name()).append(">   ");
      }
      func.print(dbuf.toString());
    }
    func.print("---------- End of " + desc + " ---------");
    func.exit();
  }

  //--------------------------------------------------------------
  /**
   * Build a graph from a logic array, one path per row.
   */
  public PBasedGraph formGraphFromLogicArray(Array larray)
  {
    // Each row becomes one path from IF_NODE to TRUE_NODE; a null array is rejected with
    // NullPointerException.
    Function func = unit.entry(entryOf.Public,"formGraphFromLogicArray(Array)");
    PBasedGraph rgraph = new PBasedGraph();

    if(larray != null)
    {
      rgraph.add(IF_NODE);
      rgraph.add(TRUE_NODE);

      Enumeration rows = larray.elements();
      while(rows.hasMoreElements())
      {
        // Trace this entire row.
        Array row = (Array) rows.nextElement();
        createPath(rgraph, row);
      }
      if(func.isTracing(classOf.Detail))
        rgraph.dumpModel("Graph constructed from LogicArray");
    }
    else
    {
      throw new NullPointerException("logicArray parameter is null");
    }
    return (PBasedGraph) func.exitFunction(rgraph);
  }

  //--------------------------------------------------------------
  private void createPath(PBasedGraph mdl,Array path)
  {
    // Adds an edge from the previous node when the row reaches a node not yet in the graph, from
    // then on for the rest of the row, or when a node has no parent yet. Duplicate edges are
    // checked. For example, rows [A,B] then [A,C] give IF→A, A→B, B→TRUE, A→C, C→TRUE.
    Function func = unit.entry(entryOf.Public,"createPath(PBasedGraph,Array)");
    Enumeration nodes = path.elements();
    ExpressionGraphNode pNode   = null;
    ExpressionGraphNode lNode   = IF_NODE;
    boolean newSubPath = false;

    while(nodes.hasMoreElements())
    {
      pNode     = (ExpressionGraphNode) nodes.nextElement();
      if(!mdl.contains(pNode))
        newSubPath = true;

      if(newSubPath || mdl.parentNodeCount(pNode) == 0)
        addEdge(mdl,lNode,pNode,false,true);
      lNode = pNode;
    }
    if(pNode != null)
     addEdge(mdl,pNode,TRUE_NODE,false,true);
    func.exit();
  }
  //--------------------------------------------------------------
  public void cleanup()
  {
    // Clears and nulls the lists and text fields, so methods that use them afterwards meet null
    // values.
    Function func = unit.entry(entryOf.Public,"cleanup()");
    this.formulaString  = null;
    this.formulaGraph   = null;
    this.lastParserError = null;
    this.untilSit = null;
    this.untilTTL = null;
    this.predicateGroupNames.clear();
    this.predicateGroupNames = null;
    this.embeddedSitNames.clear();
    this.embeddedSitNames = null;
    this.missingAttribute = null;
    this.attrOpers.clear();
    this.attrOpers = null;
    func.exit();
  }

  //--------------------------------------------------------------
  public String lastParserError()
  {
    return lastParserError;
  }

  // Orders logic rows by comparing their string forms
  class LogicArrayLess implements BinaryPredicate
  {
    /**
     * Compares rows by concatenated strings. Predicate nodes give their target's text, other nodes
     * their own text, and non-node entries their trimmed text or five spaces when blank. Returns
     * true only when x sorts strictly before y.
     */
    public boolean execute(Object x, Object y)
    {
      //---------------------
      // Build 2 strings, and return the results of comparing the 2
      //---------------------
      StringBuffer buf1 = new StringBuffer();
      StringBuffer buf2 = new StringBuffer();

      String emptyS = "     ";

      Array arr   = (Array) x;
      Enumeration e = arr.elements();
      ExpressionGraphNode anode;
      Object p;
      while(e.hasMoreElements())
      {
        p = e.nextElement();
        if(p instanceof ExpressionGraphNode)
        {
          anode = (ExpressionGraphNode) p;
          if( anode.type() == 1)
            buf1.append(anode.target().toString());
          else
            buf1.append(anode.toString());
        }
        else
        {
          String x1 = p.toString().trim();
          if(x1.length() > 0)
            buf1.append(x1);
          else
            buf1.append(emptyS);
        }
      }

      Array arr2   = (Array) y;
      Enumeration e2 = arr2.elements();
      Object pnode;
      while(e2.hasMoreElements())
      {
        pnode = e2.nextElement();
        if(pnode instanceof ExpressionGraphNode)
        {
          anode = (ExpressionGraphNode) pnode;
          if(pnode instanceof ExpressionGraphNode)
          {
            anode = (ExpressionGraphNode) pnode;
            if(anode.type() == 1)
              buf2.append(anode.target().toString());
            else
              buf2.append(anode.toString());
          }
         }
         else
         {
            String x2 = pnode.toString().trim();
            if(x2.length() > 0)
              buf2.append(x2);
            else
              buf2.append(emptyS);
         }
       }
       return buf1.toString().compareTo(buf2.toString()) < 0;
    }
  }
}
