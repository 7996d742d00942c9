/*
 * Adds paging, a time span query and toolbar management to one presentation adapter, which the
 * constructor binds and whose resize and state events it follows. updateComponentFromModel runs
 * for each new model: it creates or removes the time span query action, the page-number component,
 * the scroll pane's page corner buttons and the toolbar entries, then refreshes them through
 * updateScrollingContext. pageTo moves the model request's cursor and restores the model; the
 * buttons, page keys and page component all go through it and share currentPage, totalPages and
 * highestPage. The query action opens a time span dialog whose answer becomes a comma-separated
 * TIMESPAN predicate, which resetTimeQuery writes onto the model requests. Static helpers parse,
 * compare, merge and describe that predicate value and the global historical navigation
 * constraint, and cleanup must be the helper's last call.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.Operation;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.TimeSpanDialog;
import candle.fw.pres.dialogs.TimeSpanTimeColumn;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.CTnOFmComponent;
import candle.kjr.swing.CTnOFmComponentEvent;
import candle.kjr.swing.CTnOFmComponentListener;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * RequestHelper handles scrolling/paging of the data, the time span query
 * and other functionality common to the presentation adapters using it.
 */
public class RequestHelper implements ActionAdapterListener,
	PBasedModel.Listener {

  public static final String IBMCopyright =
      FW_Globals.IBMCopyright;
  /**
   * Flag set passed with every constraint element that resetTimeQuery and testNewTimeQuery write.
   * It is built in the static initializer with only bit 6 set.
   */
  private static BitSet PERSISTED = null;
  /**
   * Trace units, created in the static initializer. unit serves the helper's own methods, static
   * ones included, and unit2 serves PagedRequestObserver.
   */
  static Unit unit = null;
  static Unit unit2 = null;
  
  private static final Bundle bundle = (KfwBundle.getBundle());
  /**
   * Index values within the timespan value array.
   */
  public static final int VALUE       = 0;
  /**
   * START through USE_HUBTIME are filled in order from the comma-separated TIMESPAN predicate
   * value, one slot per field. VALUE is never filled by the parsers; getTimeSpanForQuery uses it
   * to hold the raw value string before tokenizing.
   */
  public static final int START       = 1;
  public static final int END         = 2;
  public static final int DELTA       = 3;
  public static final int DATASOURCE  = 4;
  public static final int AGGTABLE    = 5;
  public static final int SHIFT       = 6;
  public static final int VACATION    = 7;
  public static final int USE_HUBTIME = 8;

  /**
   * Conversion from time units to seconds. (approx.)
   */
  public static final int ONE_HOUR    = 60 * 60;
  public static final int ONE_DAY     = 60 * 60 * 24;
  public static final int ONE_WEEK    = 60 * 60 * 24 * 7;
  /**
   * A month is counted as 28 days (2,419,200 s), a quarter as three such months (7,257,600 s) and
   * a year as 364 days (31,449,600 s), so every constant fits in an int.
   */
  public static final int ONE_MONTH   = 60 * 60 * 24 * 28;
  public static final int ONE_QUARTER = 60 * 60 * 24 * 28 * 3;
  public static final int ONE_YEAR    = 60 * 60 * 24 * 364;

  /**
   * Parallel to strUnits: getSpanConstraintText uses the AGGTABLE field as the index into both,
   * dividing the delta by lastUnits[i] and naming the unit with strUnits[i].
   */
  private final static int[]  lastUnits = {ONE_HOUR, ONE_DAY, ONE_WEEK,
      ONE_MONTH, ONE_QUARTER, ONE_YEAR};
  private static final String[] strUnits = {bundle.getString("KFWj135"),
                                           bundle.getString("KFWj133"),
                                           bundle.getString("KFWj0153"),
                                           bundle.getString("KFWj0152"),
                                           bundle.getString("KFWj0151"),
                                           bundle.getString("KFWj0150")};
  /**
   * DETAILED is the default for fields 3 to 8 when a field is empty in the value string. A
   * DATASOURCE of "0" is the only value getAttributeForHistoryQuery treats as a non-summarized
   * query.
   */
  private static final String DETAILED = "0";
  private static final String SUMMARIZED = "1";
  
  /**
   * Page state shared by pageTo, the page buttons, the page component and updateScrollingContext.
   * Pages count from 1, and totalPages of -1 means the count has not been asked for yet.
   */
  private int totalPages = -1;
  private int currentPage = 1;
  /**
   * Highest page seen so far. When the total is unknown (0 or less) it is handed to the page
   * component as a negative maximum, e.g. highestPage 5 gives -5.
   */
  private int highestPage = 1;
  /**
   * Applied to the request on every pageTo, so a change made by setPageSize takes effect on the
   * next page move.
   */
  private int pageSize;
  private PBasedTable tableModel = null;
  private ThresholdScrollBar vertScrollBar = null;
  private ThresholdScrollBar horizScrollBar = null;
  private JScrollPane scrollPane = null;
  private JButton forwardButton = null;
  private JButton backButton = null;
  private JPanel backButtonPanel = null;
  private JPanel forwardButtonPanel = null;
  private CTnOFmComponent nOFmComponent = null;
  private ActionAdapter historyQueryActionAdapter = null;
  private ToolBarAdapter toolBar = null;
  private PageButtonActionListener pageButtonListener = null;
  private Bundle imageBundle = (KfwImageBundle.getBundle());
  private ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
  private ComponentListener myComponentListener = null;
  private KeyListener pageKeyListener = null;
  private CTnOFmComponentListener myObjectIndexListener = null;
  private PresentationAdapter theAdapter;
  private static final String FWD_BUTTON_NAME = new String("PageForwardButton");
  private static final String BWD_BUTTON_NAME = new String("PageBackwardButton");
  private ImageIcon queryIcon;
  /**
   * Guard that makes pageTo ignore calls arriving while a page move is still in progress. The
   * finally block in pageTo always clears it.
   */
  private boolean pageToBusy = false;
  private boolean inPreviewMode = false;
  /**
   * Set by the time span dialog when history options are on and the chosen column is not a
   * historical timestamp. It is written into constraint -2029 by resetTimeQuery and
   * testNewTimeQuery.
   */
  private boolean ishistorical = false;
  /**
   * Set when the adapter's model has a historical timestamp column. Nothing in this class sets it
   * back to false, so once true it keeps the query action available.
   */
  private boolean hasTimeColumn = false;
  private Array adapterTools = null;
  /**
   * Separate copy of the model request, alive only during one pageTo when the context is shared.
   * While it exists, updateComponentFromModel reads it instead of the context's request.
   */
  private PBasedRequest pagedRequest = null;
  private OperationObserver requestObserver = null;

  /**
   * Default time column names.
   */
  private static final String DEFAULT_COLUMN_NAME = "*DEFAULT";
  /**
   * Attribute form of the default column as "table.item". It is paired with DEFAULT_COLUMN_NAME in
   * the dialog's column list and used as the column of navigation constraints.
   */
  private static final String DEFAULT_COLUMN_ATTRIBUTE = "#*DEFAULT.*DEFAULT";
  private static final String DEFAULT_COLUMN_ITEM = "WRITETIME";

  /**
   * Option values for dialogs:
   */
  private static final String MULT_OPTION_BTNS[] = {bundle.getString("YES"),
      bundle.getString("NO"), bundle.getString("KFWu0001")};
  private static final int YES_OPTION = 0;
  private static final int NO_OPTION = 1;
  private static final int HELP_OPTION = 2;

  /**
   * Static to indicate that the ResultSet has become invalid (new one arriving)
   */
  private static boolean flushResult = false;

  /**
   * Same lookup as the two-argument form with no model, so only the request's own TIMESPAN
   * predicate can supply the attribute.
   */
  public static Attribute getAttributeForHistoryQuery(PBasedRequest request) {
    Attribute a = null;
    Function f = unit.entry(entryOf.Public,
      "getAttributeForHistoryQuery(PBasedRequest)");
    a = getAttributeForHistoryQuery(request, null);
    return (Attribute)f.exitFunction(a);
  }

  /**
   * Finds the attribute a history query is timed on. It first parses the request's -17007
   * constraint, then falls back to the model's columns, and returns null when neither yields one.
   */
  public static Attribute getAttributeForHistoryQuery(PBasedRequest request,
    PBased model) {
    Attribute a = null;
    Function f = unit.entry(entryOf.Public,
      "getAttributeForHistoryQuery(PBasedRequest)");
    boolean summarizedQuery = false;

    if (request != null && request instanceof PBasedRequest) {
      PBasedRequest pbr = (PBasedRequest)request;
      // The constraint holds one expression list whose first predicate carries the TIMESPAN value
      // string. That structure is walked below with two nested iterators.
      Sequence formula = (Sequence)pbr.getConstraint("-17007");
      if (f.isTracing(classOf.Detail)) {
        f.print("FW_Properties.FORMULA = " + formula);
      }
      if (formula != null) {
        ExpressionDefinition eDef = ExpressionHelper.decomposeFormula(formula,
          false);

        // grab the first list in the expression (total of 1 list should exist)
        ArrayIterator vIter =
          (ArrayIterator)eDef.elements();
        if (vIter != null) {
          vIter = (ArrayIterator)((ExpressionList)((vIter).get())).elements();
          if (vIter != null) {
            ExpressionPredicate thePred = (ExpressionPredicate)vIter.get();
            String value = thePred.value();
            if (f.isTracing(classOf.Detail)) {
              f.print("thePred.value() = " + value);
            }
            // Defaults: empty start, end and value, and "0" for the remaining fields, so a short
            // or blank value string still yields nine entries.
            String theValues[] = {"", "", "", DETAILED, DETAILED, DETAILED, DETAILED, DETAILED, DETAILED};
            StringTokenizer st = new StringTokenizer(value, ",", true);
            int index = START;
            // Commas are returned as tokens and each one moves to the next slot, so empty fields
            // keep their default. Example: "t1,t2,3600,1,0" gives START t1, END t2, DELTA 3600 and
            // DATASOURCE 1. Reading stops once index passes SHIFT.
            while (st.hasMoreTokens() && index <= SHIFT) {
              String v = st.nextToken();
              if (v.equals(",")) {
                ++index;
              }
              else {
                theValues[index] = v;
              }
            }
            if (f.isTracing(classOf.Detail)) {
              f.print("value[DATASOURCE] = "
                + theValues[DATASOURCE]);
            }
            // A data source of "0" takes the predicate's own attribute. Any other value marks the
            // query as summarized and leaves the choice to the column scan below.
            if (theValues[DATASOURCE].equals("0")) {
              a = ExpressionHelper.getAttribute(thePred.attribute());
            }
            else {
              summarizedQuery = true;
            }
          }
        }
      }
    }

    // Column fallback, used only when no attribute came from the predicate and a model is given.
    if (a == null && model != null) {
      if (model instanceof PBasedTable) {
        Enumeration e = ( (PBasedTable) model).getColumns().elements();
        while (e.hasMoreElements()) {
          Object o = e.nextElement();
          if (o instanceof Attribute) {
            // Non-summarized queries take the first column whose -16003 item equals WRITETIME.
            // Summarized queries take the first column with a non-null -16052 property.
            if(!summarizedQuery) {
              String item = (String) ( (Attribute) o).getProperty("-16003");
              if (item.equals(getDefaultColumnItem())) {
                a = (Attribute) o;
                break;
              }
            }
            else
            if (((Boolean)((Attribute)o).getProperty("-16052")) != null) {
              if (f.isTracing(classOf.Detail)) {
                f.print("summarized query, found AG_TIME for attribute = " + o);
              }
              a = (Attribute)o;
              break;
            }
          }
        }
      }
      // A summarized query that matched no column gets the attribute for DEFAULT_COLUMN_ATTRIBUTE
      // instead of returning null.
      if(summarizedQuery && a == null) {
        a = ExpressionHelper.getAttribute(getDefaultColumnAttribute());
        if (f.isTracing(classOf.Detail)) {
          f.print("summarized query but no AG_TIME found, using default of " + a);
        }
      }
    }

    return (Attribute)f.exitFunction(a);
  }

  /**
   * findHistoryTimeColumn - finds the timestamp column for a historical PBasedTable
   * @param ptab PBasedTable
   * @return int - column number of timestamp column, < 0 if not found.
   */
  public static int findHistoryTimeColumn(PBasedTable ptab) {
    int colNumber = -1;
    Function f = unit.entry(entryOf.Public,
      "findHistoryTimeColumn(PBasedTable)");

    // Two passes over the columns: the first column with a non-null -16052 property wins, and if
    // there is none, the first historical timestamp column. Returns -1 when neither exists.
    int max = ptab.getColumnCount();
    // try to find AG_TIME columns first!
    for (int j = 0; j < max; j++) {
      Object o = ptab.getColumn(j);
      if (o instanceof Attribute) {
        if(((Boolean)((Attribute)o).getProperty("-16052")) != null) {
          colNumber = j;
          break;
        }
      }
    }
    // could not find an AG_TIME column, look for a timestamp instead.
    if(colNumber < 0) {
      // Second pass, reached only when the first found nothing.
      for (int k = 0; k < max; k++) {
        Object o = ptab.getColumn(k);
        if (o instanceof Attribute) {
          if(((Attribute)o).isHistoricalTimestamp()) {
            colNumber = k;
            break;
          }
        }
      }
    }
    return f.exitFunction(colNumber);
  }

  /**
   * Helper function. Will modify the historical navigation constraint to
   * contain the current values between the start and end time.
   * @param startTime String
   * @param endTime String
   */
  public static void adjustTimeSpan(String startTime, String endTime) {
    Function f = unit.entry(entryOf.Public,
      "adjustTimeSpan(String,String");

    // Let's get the saved historical navigation time
    Sequence historicalNavConstraint = SystemStateMgr.
        getHistoricalNavigationConstraint();

    // Does nothing when there is no saved navigation constraint, so there is no span to adjust.
    if (historicalNavConstraint != null) {
      // grab the value from this connector
      // column name;predicate,value,connector
      String[] theCurValues = getConstraintValue(historicalNavConstraint);
      String[] theNewValues = new String[9];
      StringBuffer sb = null;
      String value = new String("");

      // Only START and END change. DELTA and the other fields are copied from the saved
      // constraint, e.g. a delta of "3600" survives a new start and end.
      theNewValues[VALUE] = theCurValues[VALUE];
      // Update the timespan for our new start and endtimes.
      theNewValues[START] = startTime;
      theNewValues[END] = endTime;

      // Keep the current delta time and the remaining values.
      theNewValues[DELTA] = String.valueOf(theCurValues[DELTA]);
      theNewValues[DATASOURCE] = theCurValues[DATASOURCE];
      theNewValues[AGGTABLE] = theCurValues[AGGTABLE];
      theNewValues[SHIFT] = theCurValues[SHIFT];
      theNewValues[VACATION] = theCurValues[VACATION];
      theNewValues[USE_HUBTIME] = theCurValues[USE_HUBTIME];

      // The rebuilt predicate always uses the default column attribute, whatever column the saved
      // constraint named.
      String formula_column = DEFAULT_COLUMN_ATTRIBUTE;

      // Field order must match the parsers: start, end, delta, source, aggregate, shift, vacation,
      // hub time. VALUE is not written into the string.
      sb = new StringBuffer(theNewValues[START] + "," + theNewValues[END] + "," +
                            theNewValues[DELTA] + "," + theNewValues[DATASOURCE] +
                            "," + theNewValues[AGGTABLE] + "," + theNewValues[SHIFT] +
                            "," + theNewValues[VACATION] + "," + theNewValues[USE_HUBTIME]);
      value = sb.toString();

      if (f.isTracing(classOf.Detail)) {
        f.print("New expression predicate value string = " +
                sb.toString());
      }

      ExpressionDefinition expressionDef = new ExpressionDefinition(
          "TimeSpan Constraint");
      ExpressionList el = new ExpressionList();

      ExpressionPredicate thePred = new ExpressionPredicate(
        "TIMESPAN",
          formula_column, "EQ",
          value, "AND");
      thePred.setTableName(ExpressionHelper.convertToTableName(formula_column));
      thePred.setCaptionName(formula_column);
      el.addPredicate(thePred);

      // Add the list to the definition.
      expressionDef.addExpression(el, "AND");

      // Replaces the global navigation constraint with the rebuilt one.
      SystemStateMgr.setHistoricalNavigationConstraint(ExpressionHelper.
          createExpressionSet(expressionDef, true, true));
    }
    f.exit();
  }

  /**
   * isHUBtimeInConstraint - examine the constraint to see if it
   * uses the HUB times.
   * @param constraint contraint of the request
   * @return true if TIMESPAN is using HUB time, else false
   */
  public static boolean isHUBtimeInConstraint(Sequence constraint) {
    // Index 8 is USE_HUBTIME. A null or short constraint leaves its default "0", so the result is
    // false.
    Function f = unit.entry(entryOf.Public, "isHUBtimeInConstraint(Sequence)");
    final int usingHUBTime = 8;

    return f.exitFunction(
      getConstraintValue(constraint)[usingHUBTime].equals("1"));
  }

  /**
   * isTimeRangeEqual - returns true if the start, end and delta values of
   * the two constraints are the same
   * @param a Sequence
   * @param b Sequence
   * @return boolean
   */
  public static boolean isTimeRangeEqual(Sequence a, Sequence b) {
    Function f = unit.entry(entryOf.Public, "isHUBtimeInConstraint(Sequence)");
    // Compares start, end and delta as text, so "3600" and "03600" count as different.
    String[] av = getConstraintValue(a);
    String[] bv = getConstraintValue(b);
    return f.exitFunction(av[START].equals(bv[START]) &&
                           av[END].equals(bv[END]) &&
                           av[DELTA].equals(bv[DELTA]));
  }

  /**
   * getConstraintValue - parse the Timespan value constraint
   * @param constraint Sequence
   * @return String[]
   */
  public static String[] getConstraintValue(Sequence constraint) {
    Function f = unit.entry(entryOf.Public,
      "getConstraintValues(Sequence)");
    // Same defaults as in getAttributeForHistoryQuery. A null constraint returns this array
    // unchanged.
    String theValues[] = {"", "", "", DETAILED, DETAILED, DETAILED, DETAILED, DETAILED, DETAILED};

    if (constraint != null) {
      ExpressionDefinition eDef = ExpressionHelper.decomposeFormula(constraint,
          false);

      // grab the first list in the expression (total of 1 list should exist)
      ArrayIterator vIter =
          (ArrayIterator) eDef.elements();
      if (vIter != null) {
        vIter = (ArrayIterator)
            ( (ExpressionList) ( (vIter).get())).elements();
        if (vIter != null) {
          ExpressionPredicate thePred = (ExpressionPredicate) vIter.get();
          String value = thePred.value();
          if (f.isTracing(classOf.Detail)) {
            f.print("thePred.value() = " + value);
          }
          StringTokenizer st = new StringTokenizer(value, ",", true);
          // index 0 is not filled from the value string, we will skip it.
          int index = START;
          // Unlike getAttributeForHistoryQuery, parsing runs through the last slot (USE_HUBTIME).
          // Each comma advances one slot, e.g. ",,0,0,0,,,1" leaves START and END empty and sets
          // USE_HUBTIME to 1.
          while (st.hasMoreTokens() && index <= theValues.length - 1) {
            String v = st.nextToken();
            if (v.equals(",")) {
              ++index;
            }
            else {
              theValues[index] = v;
            }
          }
          if(f.isTracing(classOf.Detail)) {
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < theValues.length; i++) {
              if(i > 0) {
                sb.append(",");
              }
              sb.append(theValues[i]);
            }
            f.print("ValueArray: " + sb.toString());
          }
        }
      }
    }
    return (String[])f.exitFunction(theValues);
  }

  /**
   * Helper function. Any incoming historical queries will be modified so that they reflect
   * the current TIMESPAN specification.
   * @param constraint Sequence
   * @return Sequence
   */
  public static Sequence mergeHistoricalConstraint(Sequence constraint) {
    // The result keeps the incoming constraint's column but takes the function, operator, value
    // and connector from the saved navigation constraint.
    Sequence mergedConstraint = null;

    Function f = unit.entry(entryOf.Public,
            "mergeHistoricalConstraint(Sequence)");

    // Let's get the saved historical navigation time
    Sequence historicalNavConstraint = SystemStateMgr.
        getHistoricalNavigationConstraint();

    // Without a saved navigation constraint the incoming constraint is returned unchanged.
    if (historicalNavConstraint != null) {
      // Decompose both expressions
      ExpressionDefinition pushedExpression = ExpressionHelper.
          decomposeFormula(constraint, false);
      ExpressionDefinition expressionDef = ExpressionHelper.decomposeFormula(
          historicalNavConstraint, false);

      // Let's use this column for the merged expression.
      String column = null;

      // grab the first list in the expression (total of 1 list should exist)
      ArrayIterator vIter =
          (ArrayIterator) pushedExpression.elements();
      if (vIter != null) {
        vIter = (ArrayIterator)
            ( (ExpressionList) ( (vIter).get())).elements();
        if (vIter != null) {
          ExpressionPredicate thePred = (ExpressionPredicate) vIter.get();

          // Column of the first predicate in the incoming constraint, which will carry the saved
          // time span.
          column = thePred.attribute();
          vIter = (ArrayIterator)expressionDef.elements();
          if(vIter != null) {
            vIter = (ArrayIterator)
                ( (ExpressionList) ( (vIter).get())).elements();
            if (vIter != null) {
              thePred = (ExpressionPredicate) vIter.get();
              // Example: incoming predicate on column C, saved predicate TIMESPAN EQ
              // "s,e,0,0,0,,,0" AND gives TIMESPAN on C EQ "s,e,0,0,0,,,0" AND.
              ExpressionPredicate newPredicate = new ExpressionPredicate(
                thePred.function(), column, thePred.oper(), thePred.value(),
                thePred.connector());
              expressionDef = new ExpressionDefinition("TimeSpan Constraint");
              ExpressionList el = new ExpressionList();
              el.addPredicate(newPredicate);
              expressionDef.addExpression(el, "AND");

              mergedConstraint = ExpressionHelper.createExpressionSet(expressionDef, true, true);
            }
          }
        }
      }
    }
    // Any missing list or predicate along the way also falls back to the incoming constraint.
    if(mergedConstraint == null) {
      mergedConstraint = constraint;
    }
    return (Sequence)f.exitFunction(mergedConstraint);
  }

  /**
   * Constructor for RequestHelper.
   * @param theAdapter PresentationAdapter that will be utilizing this helper
   */
  public RequestHelper(PresentationAdapter theAdapter,int pageSize) {
    super();
    Function f = unit.entry(entryOf.Public,"RequestHelper(PresentationAdapter,int)");

    // The helper cannot work without its adapter, so a null one fails at once.
    if (theAdapter == null) {
      throw new NullPointerException("PresentationAdapter reference is null.");
    }
    
    // Trace the window the adapter is bound to
    CNPAppContext obj = theAdapter.getAppContext();
    if (obj == null) {
      if(f.isTracing(classOf.Detail)) {
        f.print("Error: PresentationAdapter " + theAdapter.adapterID +
            " not bound to CNPAppContext");
      }
    }
    else {
      if(f.isTracing(classOf.Detail)) {
        f.print("PresentationAdapter " + theAdapter.adapterID +
            " bound to " + obj.getWindowName());
      }
    }

    this.theAdapter = theAdapter;
    this.pageSize = pageSize;

    // Only resizing matters here; it runs updateScrollBarContext, and the other callbacks are
    // empty.
    myComponentListener = new ComponentListener() {
      public void componentHidden(ComponentEvent ce) {

      }

      public void componentResized(ComponentEvent ce) {
        updateScrollBarContext();
      }

      public void componentMoved(ComponentEvent ce) {

      }

      public void componentShown(ComponentEvent ce) {

      }
    };

    ( (Component) theAdapter.getLayoutComponent()).addComponentListener(
        myComponentListener);

    // Register with the SystemStateMgr for the "-920" state event.
    SystemStateMgr.addStateListener(this, new UnaryPredicate() {
      // Passes on only state events whose -15030 property is "-920"; the three property callbacks
      // below then receive them.
      public boolean execute(Object o) {
          return ((String) ( (PBasedEvent) (o)).getProperty("-15030")).
              equals("-920");
      }
    });

    f.exit();
  }

  public void propertyRemoved(PBasedEvent event) {
    // not yet used
  }

  public void propertyAdded(PBasedEvent event) {
    propertyChanged(event);
  }

  /**
   * Any matching state event sends paging back to page 1. propertyAdded lands here too.
   */
  public void propertyChanged(PBasedEvent event) {
    // This should get it back to the first page.
    currentPage = 1;
  }

  /**
   * Adds a JScrollPane to the helper, used when paging through data
   * @param refScrollPane JScrollPane
   */
  public void setScrollPane(JScrollPane refScrollPane) {
    Function f = unit.entry(entryOf.Public,"setScrollPane(JScrollPane)");
    // Precondition: a non-null pane. Its minimum size is set to zero so it can shrink inside its
    // container.
    scrollPane = refScrollPane;
    scrollPane.setMinimumSize(new Dimension(0, 0));

    // When the vertical bar is already a ThresholdScrollBar, both bars are taken as they are,
    // which assumes the horizontal one is one too. Otherwise each bar is wrapped and given the
    // threshold UI.
    if (scrollPane.getVerticalScrollBar() instanceof ThresholdScrollBar) {
      horizScrollBar = (ThresholdScrollBar) (scrollPane.getHorizontalScrollBar());
      vertScrollBar = (ThresholdScrollBar) (scrollPane.getVerticalScrollBar());
    }
    else {
      horizScrollBar = new ThresholdScrollBar(scrollPane.getHorizontalScrollBar(),
                                              scrollPane);
      horizScrollBar.setUI(new ThresholdScrollBarUI());
      vertScrollBar = new ThresholdScrollBar(scrollPane.getVerticalScrollBar(),
                                             scrollPane);
      vertScrollBar.setUI(new ThresholdScrollBarUI());
    }
    f.exit();
  }

  /**
   * Adds a list to the helper which indicates additional adapter tools.
   * @param adapterTools (Array) list of adapter tools in the form of ActionAdapters.
   */
  public void setAdapterTools(Array adapterTools) {
    Function f = unit.entry(entryOf.Public,"setAdapterTools(Array)");
    // Stored only; the tools are added to the toolbar when buildToolBar or
    // updateComponentFromModel rebuilds it.
    this.adapterTools = adapterTools;
    f.exit();
  }

  /**
   * Called for each new model. A null model or an unavailable server takes the teardown path
   * further down; otherwise the toolbar, the query action, the paging controls and the scroll
   * state are brought into line with the model and its request.
   */
  public void updateComponentFromModel(PBasedModel aModel) {
    Function f = unit.entry(entryOf.Public,"updateComponentFromModel(PBasedModel)");
    boolean addButton = false;
    Boolean tempBoolean = null;
    PBasedRequest request = null;
    // During a shared-context pageTo the paged copy is current; otherwise the context's request is
    // used.
    if (pagedRequest != null) {
      request = pagedRequest;
    }
    else {
      request = theAdapter.getContext().getModelRequest();
    }

    // Preview mode, from property -4064 and false when absent, keeps the toolbar and paging
    // controls from being created.
    inPreviewMode = false;
    tempBoolean = (Boolean) theAdapter.getProperty("-4064");
    if(tempBoolean != null) {
      inPreviewMode = tempBoolean.booleanValue();
    }

    if (SystemStateMgr.getServerState() == SystemStateMgr.SERVER_AVAILABLE &&
        aModel != null) {
      // We may have models waiting for us and we dont have the toolbar created yet.
      if (toolBar == null && !inPreviewMode) {
        // The toolbar is created lazily here when a model arrives before buildToolBar has been
        // called.
        toolBar = new ToolBarAdapter(theAdapter.getAppContext());
      }

      tableModel = (PBasedTable)aModel;

      // The container holding the toolbar, if it is already placed.
      Component c = null;
      // Parent of the toolbar, if it is already placed. It is laid out again after the toolbar's
      // contents change.
      if (toolBar != null) {
        c = (Component) toolBar.getComponent();
        if (c != null) {
          c = c.getParent();
        }
      }

      if (tableModel != null) {
        // The flag is static, so the first helper to get a model after a connection loss rebuilds
        // its table from the columns, copying the client properties over, and clears the flag for
        // every helper.
        if (flushResult) {
          flushResult = false;

          // Capture any client properties that may have been put on the model.
          PropertySet pChartSpec = (PropertySet) tableModel.getProperties();

          // Rebuild the table model from the columns and copy the properties back.
          tableModel = new PBasedTable(((PBasedTable) aModel).getColumns());
          for (Enumeration e = pChartSpec.propertyElements();
               e.hasMoreElements(); ) {
            PropertyElement pe = (PropertyElement) e.nextElement();
            tableModel.putProperty(pe.getName(), pe.getValue());
          }
        }
        else {
          // Normal path: the adapter shows its query status.
          if (request != null) {
            theAdapter.displayQueryStatus(theAdapter);
          }
        }
        // get the histOptions flag, default to false if no tableModel or flag
        // is absent.
        boolean histOptions = false;
        // When property -2103 is true, the history checks are skipped and only a column found on
        // an earlier model can keep the query action.
        Boolean bypassTimeSpan = (Boolean)theAdapter.getProperty("-2103", Boolean.FALSE);
        if(f.isTracing(classOf.Detail)) {
          f.print("BYPASS_TIMESPAN property is: " + bypassTimeSpan);
        }
        if(!bypassTimeSpan.booleanValue()) {
          Boolean tmpBool = null;
          if (tableModel != null) {
            tmpBool = (Boolean)tableModel.getProperty("-2503");
          }
          if(f.isTracing(classOf.Detail)) {
            f.print("HISTORY_OPTIONS property is: " + tmpBool);
          }
          if (tmpBool != null) {
            histOptions = tmpBool.booleanValue();
          }

          // Look for a column with the historical timestamp set.
          if(!histOptions) {
            // Without history options, the adapter's current model is scanned for a historical
            // timestamp column. Finding one sets hasTimeColumn.
            PBasedTable ptab = (PBasedTable)theAdapter.getModel();
            if(ptab != null) {
              Sequence colSeq = ptab.getColumns();
              if (colSeq != null) {
                Enumeration e = colSeq.elements();
                if (e != null) {
                  while(e.hasMoreElements()) {
                    PBased o = (PBased)e.nextElement();
                    if (o instanceof Attribute) {
                      String attr = (String)o.getProperty("-1022", "");
                      if (((Attribute)o).isHistoricalTimestamp()) {
                        hasTimeColumn = true;
                        if(f.isTracing(classOf.Detail)) {
                          f.print("Column: " + attr + " has HISTORICAL_TIMESTAMP set");
                        }
                        break;
                      }
                    }
                  }
                }
              }
            }
          }
        }

        // Three cases: create the query action when history applies and none exists (marking the
        // toolbar for a rebuild), remove it when it exists and history no longer applies, or
        // otherwise re-enable the existing one.
        if (!inPreviewMode && (histOptions || hasTimeColumn) && historyQueryActionAdapter == null) {
          historyQueryActionAdapter = createHistoryActionAdapter();
          addButton = true;
        }
        else if (historyQueryActionAdapter != null && !histOptions &&
                 !hasTimeColumn) {
          // Let's remove it if we have it and it shouldn't be on this model
          Component comp = historyQueryActionAdapter.getComponent();
          if (toolBar != null && comp != null) {
            toolBar.removeComponent(comp);
          }
          queryIcon = null;
          if(comp != null) {
            comp.setVisible(false);
          }
          historyQueryActionAdapter.cleanup();
          historyQueryActionAdapter = null;
          if (toolBar != null) {
            ((JToolBarAdapter) toolBar.getComponent()).revalidate();
          }
          // With history gone, the time constraints are taken off this adapter's request and the
          // model is restored with current data.
          resetTimeQuery(null, true, false, false);
        }
        else
        if(historyQueryActionAdapter != null) {
          // If enabling fails, a new action is made and enabled in its place.
          try {
            historyQueryActionAdapter.setEnabled(true);
          }
          catch(Exception eX) {
            historyQueryActionAdapter = createHistoryActionAdapter();
            historyQueryActionAdapter.setEnabled(true);
          }
        }

        // Pagination controls are skipped in preview mode.
        if (!inPreviewMode) {
          Context context = theAdapter.getContext();
          boolean isRequestPaginationSupported =
              theAdapter.isRequestPaginationSupported();

          boolean hasDataForward = request.hasDataForward();
          boolean hasDataBackward = request.hasDataBackward();

          // The page-number component is created only when the adapter supports request
          // pagination, a context exists and the request has data before or after the current
          // page.
          if (nOFmComponent == null && context != null &&
              isRequestPaginationSupported &&
              (hasDataForward || hasDataBackward)) {
            addButton = true;
            nOFmComponent = new CTnOFmComponent(bundle.getString("KFW0130"), 1);
            nOFmComponent.putClientProperty("-19002", Boolean.FALSE);
            myObjectIndexListener = new CTnOFmComponentListener() {
              public void objectIndexChanged(CTnOFmComponentEvent e) {
                pageTo(e.getCurrentObjectIndex());
              }
            };
            nOFmComponent.addComponentListener(myObjectIndexListener);
            // Page Up and Page Down move one page back or forward through pageTo. The listener is
            // attached to both the adapter's component and the page component.
            pageKeyListener = new KeyListener() {
              public void keyTyped(KeyEvent e) {
              }

              public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                int incDec = 0;

                switch (keyCode) {
                  case KeyEvent.VK_PAGE_UP:
                    incDec = -1;
                    break;
                  case KeyEvent.VK_PAGE_DOWN:
                    incDec = 1;
                    break;
                }
                if (incDec != 0) {
                  pageTo(currentPage + incDec);
                }
              }

              public void keyReleased(KeyEvent e) {
              }
            };

            ( (Component) theAdapter.getComponent()).addKeyListener(pageKeyListener);
            nOFmComponent.addKeyListener(pageKeyListener);
          }
          // if nOF component needs to be zapped, lets do that now
          else
          if (nOFmComponent != null &&
              (!(hasDataForward || hasDataBackward) || !isRequestPaginationSupported)) {
            // Teardown when the request no longer pages or pagination is not supported: the
            // component is removed and both listeners are detached.
            if (toolBar != null) {
              toolBar.removeComponent(nOFmComponent);
            }
            ( (Component) theAdapter.getComponent()).removeKeyListener(pageKeyListener);
            nOFmComponent.removeKeyListener(pageKeyListener);
            nOFmComponent.removeComponentListener(myObjectIndexListener);
            nOFmComponent = null;
            pageKeyListener = null;
            myObjectIndexListener = null;
            if (c != null) {
              c.invalidate();
              c.validate();
              c.repaint();
            }
          }
        }

        // Now, let's add the stuff to the toolbar as needed
        if (toolBar != null && addButton) {
          ((JToolBar)toolBar.getComponent()).removeAll();

          // The toolbar is rebuilt from empty in a fixed order: query action, adapter tools, then
          // page component.
          if (historyQueryActionAdapter != null) {
            toolBar.addAction(historyQueryActionAdapter).putClientProperty("-1657", Boolean.TRUE);
          }

          // Add any adapter tools that are set as part of a construction.  These are
          // additional actions that should be present.
          if (adapterTools != null) {
            addAdapterTools();
          }

          if (nOFmComponent != null) {
            toolBar.addComponent(nOFmComponent);
          }
          if (c != null) {
            c.invalidate();
            c.validate();
            c.repaint();
          }
        }

        // If there is not more than one page, lets make sure we remove our scroll
        // buttons from view.
        boolean multPag = false;
        // With one page or none, any page buttons are dropped, the scroll bars go back to
        // as-needed and the corners are cleared with blank labels.
        if (theAdapter.getContext().requestTotalPages() > 1) {
          multPag = true;
        }
        if (!multPag && forwardButton != null) {
          scrollPane.setVerticalScrollBarPolicy(
              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
          scrollPane.setHorizontalScrollBarPolicy(
              JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
          scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JLabel());
          scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new JLabel());
          forwardButton.removeActionListener(pageButtonListener);
          backButton.removeActionListener(pageButtonListener);
          pageButtonListener = null;
          forwardButtonPanel = null;
          forwardButton = null;
          backButtonPanel = null;
          backButton = null;
        }

        // Page buttons are created once, when a scroll pane is set, none exist and the request has
        // data before or after the current page.
        if (!inPreviewMode && scrollPane != null && (forwardButton == null) &&
            theAdapter.getContext() != null && (request.hasDataForward() ||
            request.hasDataBackward())) {
          Context context = theAdapter.getContext();
          CNPAppContext obj = context.getAppContext();
          if (obj == null) {
            if(f.isTracing(classOf.Detail)) {
              f.print("Error: Context " + context.instanceID + 
                " for Adapter " + theAdapter.adapterID +
                " not bound to CNPAppContext");
            }
          }
          else {
            if(f.isTracing(classOf.Detail)) {
              f.print("Context " + context.instanceID +
                " for Adapter " + theAdapter.adapterID +
                " bound to " + obj.getWindowName());
            }
          }
          
          // Both buttons share one listener, which tells them apart by the names FWD_BUTTON_NAME
          // and BWD_BUTTON_NAME.
          pageButtonListener = new PageButtonActionListener(theAdapter);
          forwardButton = new JButton(new ImageIcon(ResImage.getImage("PAGE_DOWN_ARROW")));
          forwardButton.setName(FWD_BUTTON_NAME);
          forwardButton.addActionListener(pageButtonListener);
          forwardButton.setFocusPainted(false);
          forwardButton.setToolTipText(bundle.getString("PAGE_DOWN_ARROW_TEXT"));
          forwardButton.getAccessibleContext().setAccessibleName(bundle.getString(
              "PAGE_DOWN_ARROW_TEXT"));
          forwardButton.getAccessibleContext().setAccessibleDescription(bundle.
              getString("PAGE_DOWN_ARROW_DESC"));
          backButton = new JButton(new ImageIcon(ResImage.getImage(
              "PAGE_UP_ARROW")));
          backButton.setName(BWD_BUTTON_NAME);
          backButton.addActionListener(pageButtonListener);
          backButton.setFocusPainted(false);
          backButton.setToolTipText(bundle.getString("PAGE_UP_ARROW_TEXT"));
          backButton.getAccessibleContext().setAccessibleName(bundle.getString(
              "PAGE_UP_ARROW_TEXT"));
          backButton.getAccessibleContext().setAccessibleDescription(bundle.
              getString("PAGE_UP_ARROW_DESC"));
          // Each 16x16 button sits at the bottom of its panel. Back goes in the upper-right corner
          // and forward in the lower-right, and both scroll bars are forced on so the corners are
          // shown.
          backButtonPanel = new JPanel(new BorderLayout());
          backButton.setMaximumSize(new Dimension(16, 16));
          backButton.setPreferredSize(new Dimension(16, 16));
          backButtonPanel.add(backButton, BorderLayout.SOUTH);
          forwardButtonPanel = new JPanel(new BorderLayout());
          forwardButton.setMaximumSize(new Dimension(16, 16));
          forwardButton.setPreferredSize(new Dimension(16, 16));
          forwardButtonPanel.add(forwardButton, BorderLayout.SOUTH);
          scrollPane.setVerticalScrollBarPolicy(
              JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
          scrollPane.setHorizontalScrollBarPolicy(
              JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
          scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, backButtonPanel);
          scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, forwardButtonPanel);
          // Swing shows the upper-right corner only next to a column header, so a blank 16x16
          // header is installed when the pane has none.
          if (scrollPane.getColumnHeader() == null) {
            JViewport f1 = new JViewport();
            JLabel f2 = new JLabel();
            f2.setMaximumSize(new Dimension(16, 16));
            f2.setPreferredSize(new Dimension(16, 16));
            f1.add(f2);
            scrollPane.setColumnHeader(f1);
          }

          // Resets the request's cursor and takes currentPage from it.
          resetCursorAndCurrentPage();
        }
        // Refreshes the page component, the scroll position and the button enabling from the
        // request.
        updateScrollingContext(request);
        // Puts the default time column into the adapter's selected columns when history applies
        // and removes it when it does not.
        manageRTvisibility(theAdapter,histOptions || hasTimeColumn);
      }
      f.exit();
      return;
    }
    else // No connection
    // Let's remove the action if we have it
    if (historyQueryActionAdapter != null) {
      // Teardown path: the query action is removed from the toolbar, hidden and released.
      Component comp = historyQueryActionAdapter.getComponent();
      if (toolBar != null && comp != null) {
        toolBar.removeComponent(comp);
      }
      queryIcon = null;
      if(comp != null) {
        comp.setVisible(false);
      }
      historyQueryActionAdapter.cleanup();
      historyQueryActionAdapter = null;
      if (toolBar != null) {
        ((JToolBarAdapter) toolBar.getComponent()).revalidate();
      }

      // Outside historical navigation mode the result is flagged stale for all helpers, the
      // request's exception is reported, a fresh model request is put on the context and the time
      // constraint is reset to current data.
      if (!SystemStateMgr.inHistoricalNavigationMode()) {
        // The query is not reset in historical navigation mode.
        flushResult = true;

        Context context = theAdapter.getContext();
        context.getModelRequest();
        try {
          if ((Container) theAdapter.getLayoutComponent() != null &&
              request != null) {
            Exception requestE = request.getRequestException();
            if (requestE != null) {
              String message = requestE.getLocalizedMessage();
              StringBuffer t = new StringBuffer(message);
              // A trailing newline is cut from the server message, e.g. "Bad span\n" becomes "Bad
              // span", before it is put into the dialog text.
              int newLen = t.length() - 1;
              if (t.charAt(newLen) == '\n') {
                // Remove the NL character
                t.setLength(newLen);
              }
              message = FixMessageFormat.format(msgBundle.getString("TIME_SPAN_INVALID"), new String[]{t.toString()});
              JOptionPane.showMessageDialog(WindowAdapter.getFrame( (Container)
                  theAdapter.getComponent()), message,
                                            bundle.getString("TIME_SPAN_INVALID"),
                                            JOptionPane.ERROR_MESSAGE);
            }

          }
          // A failure while restoring the request is only traced, so the reset below still runs.
          if (context != null) {
            context.setModelRequest(context.makeModelRequest());
          }
        }
        catch (Exception e) {
          if(f.isTracing(classOf.Error)) {
            f.print(" Attempt to restore model request failed - exception caught: " + e);
          }
        }

        resetTimeQuery( (Sequence) null, true, false, false, ishistorical, true, 0);
      }
    }

    // Remove the page navigation component
    if (nOFmComponent != null && toolBar != null && nOFmComponent != null) {
      // Reached only after the teardown path, since the normal path returns earlier. The page
      // component and its key listener are removed and the toolbar is laid out again.
      toolBar.removeComponent(nOFmComponent);
      ( (Component) theAdapter.getComponent()).removeKeyListener(pageKeyListener);
      Component c = (Component) toolBar.getComponent();
      c.invalidate();
      c.validate();
      c.repaint();
      nOFmComponent = null;
    }
    f.exit();
  }

  /**
   * Handles both page buttons: the total page count is fetched on first use, then the move goes
   * through pageTo.
   */
  private class PageButtonActionListener implements ActionListener {

    private Adapter adapter;

    public PageButtonActionListener(Adapter adapter) {
      this.adapter = adapter;
    }

    public void actionPerformed(ActionEvent e) {
      JButton button = (JButton) e.getSource();
      // The pressed button stays disabled until updateScrollingContext, which pageTo runs after a
      // successful move, enables it again from the request's data.
      button.setEnabled(false);

      // -1 means the count is unknown, so it is fetched once and passed to the page component
      // (negative highestPage if the total is 0 or less).
      if (totalPages == -1) {
        totalPages = theAdapter.getContext().requestTotalPages();
        if (nOFmComponent != null) {
          nOFmComponent.setMaximumObjectIndex(totalPages > 0 ? totalPages :
                                              -highestPage);
        }
      }

      // Forward moves to currentPage + 1 and back to currentPage - 1. pageTo clamps the result.
      if (button.getName().equals(FWD_BUTTON_NAME)) {
        pageTo(currentPage + 1);
      }
      else {
        pageTo(currentPage - 1);
      }
    }
  }

  /**
   * Method buildToolBar()
   *
   */
  public ToolBarAdapter buildToolBar() {
    // First call creates the toolbar with the adapter tools. Later calls clear it and re-add the
    // page corners, query action, tools and page component, laying out the host again if anything
    // was added.
    Function f = unit.entry(entryOf.Public,"buildToolBar()");
    if (toolBar == null) {
      toolBar = new ToolBarAdapter(theAdapter.getAppContext());

      // Add any adapter tools that are set as part of a construction.  These are
      // additional actions that should be present.
      if (adapterTools != null) {
        addAdapterTools();
      }
    }
    else {
      ((JToolBar) toolBar.getComponent()).removeAll();
      boolean iAdded = false;

      // The defaultPagingComponent
      if (scrollPane != null && backButtonPanel != null) {
        // Puts the existing page button panels back into the scroll pane corners with both bars
        // forced on, as updateComponentFromModel set them up.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.
                                              VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.
            HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, backButtonPanel);
        scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, forwardButtonPanel);
        iAdded = true;
      }
      // The history query option
      if (historyQueryActionAdapter != null) {
        toolBar.addAction(historyQueryActionAdapter).putClientProperty("-1657", Boolean.TRUE);
        iAdded = true;
      }

      // Add any adapter tools that are set as part of a construction.  These are
      // additional actions that should be present.
      if (adapterTools != null) {
        addAdapterTools();
        iAdded = true;
      }
      // The PaginationOption
      if (nOFmComponent != null) {
        toolBar.addComponent(nOFmComponent);
        iAdded = true;
      }
      // Only a toolbar that got contents is laid out again, and only if it already has a parent.
      if (iAdded) {
        Component contToHost = ( (Component) toolBar.getComponent()).getParent();
        if (contToHost != null) {
          contToHost.invalidate();
          contToHost.validate();
          contToHost.repaint();
        }
      }
    }
    return (ToolBarAdapter) f.exitFunction(toolBar);
  }

  /**
   * Method createHistoryActionAdapter()
   *
   */
  private ActionAdapter createHistoryActionAdapter() {
    // Replaces queryIcon each time. The action calls back into this helper's actionPerformed with
    // TIMESTAMP_QUERY.
    queryIcon = new ImageIcon(imageBundle.getImage("KFW0121"));
    return new ActionAdapter(this, Action.TIMESTAMP_QUERY,
                             bundle.getString("KFW0123"), queryIcon);
  }

  /**
   * Sets the size of the page to be returned by the query processor.
   */
  public void setPageSize(int pageSize) {
    // Stored only; pageTo applies it to the request on the next page move.
    Function f = unit.entry(entryOf.Public,"setPageSize(int)");
    this.pageSize = pageSize;
    f.exit();
  }

  /**
   * Resets the cursor of the model request and takes the current page
   * from it. Used in data navigaion.
   */
  public void resetCursorAndCurrentPage() {
    Function f = unit.entry(entryOf.Public,"resetCursorAndCurrentPageSize()");
    Context context = theAdapter.getContext();
    if (context != null) {
      PBasedRequest request = context.getModelRequest();
      if (request != null) {
        // Resets the cursor, then reads currentPage back from the request, so the field follows
        // whatever page the request reports.
        request.setCursor(true, true, -1, 0);
        currentPage = request.getCurrentPage();
      }
    }
    f.exit();
  }

  /**
   * The main method which navigates throughout the virtual data.
   * @param page The page to reset the cursor to
   */
  private void pageTo(final int page) {
    // Moves to the given page. Calls made while a move is in progress return at once.
    Function f = unit.entry(entryOf.Private,"pageTo(int)");
    if (pageToBusy) {
      return;
    }
    pageToBusy = true;

    boolean replaceConnection = false;

    try {
      // Get the original request that was used to launch the table
      PBasedRequest request = theAdapter.getContext().getModelRequest();

      // Must live separate until this request is done
      if (theAdapter.getContext().getAdapterListSize() > 1) {
        // When the context serves more than one adapter, the move uses a copy of the request that
        // shares the current result and reports to its own observer, so the other adapters'
        // request is left alone.
        Object result = request.getResult();
        Array properties = new Array();
        properties.add(new Pair("query", Boolean.FALSE));
        pagedRequest = new PBasedRequest(request, properties, false);
        pagedRequest.setResult(result);
        request = pagedRequest;

        if (requestObserver == null) {
          requestObserver = new PagedRequestObserver();
        }

        replaceConnection = true;
      }

      // When this is a page other than the one just pulled
      // use the size of the page specified by the table model
      request.setPageSize(pageSize);

      // The total is fetched once. It stays -1 only until then, and while it is -1 there is no
      // upper clamp.
      if (totalPages == -1) {
        totalPages = theAdapter.getContext().requestTotalPages();
      }

      // Clamping: page 7 with 5 pages gives 5, page 0 gives 1, and with an unknown total (-1) page
      // 7 stays 7.
      int actualPage = (page > totalPages && totalPages != -1) ? totalPages : page;
      actualPage = actualPage < 1 ? 1 : actualPage;
      if (nOFmComponent != null) {
        nOFmComponent.setCurrentObjectIndex(actualPage);
      }
      // Cursor is set before the locked table is cleared and the model is restored.
      request.setCursorToPage(actualPage);

      if (theAdapter instanceof TableAdapter) {
        ( (TableAdapter) theAdapter).clearLockedTable();
      }

      // Only a single connection is to be shared for all pages
      if (replaceConnection) {
        // A shared context restores through the observer, which hands the paged result to this
        // adapter alone; otherwise the context restores its own model.
        theAdapter.getContext().restoreModel(request, requestObserver, 0);
      }
      else { // Shared connection
        theAdapter.getContext().restoreModel(request, 0);
      }

      Object model = request.getResult();

      if (model != null) {
        if (model instanceof PBasedTable) {
          // An empty page means the move went past the end: the total is fetched again and the
          // cursor goes to the last page, or stays on the asked page if the total is 0 or less,
          // and the model is restored again.
          if ( ( (PBasedTable) model).getRowCount() == 0) {
            totalPages = theAdapter.getContext().requestTotalPages();
            currentPage = (totalPages > 0) ? totalPages : actualPage;
            request.setCursorToPage(currentPage);

            if (replaceConnection) {
              theAdapter.getContext().restoreModel(request, requestObserver, 0);
            }
            else {
              theAdapter.getContext().restoreModel(request, 0);
            }

          }
          else {
            currentPage = actualPage;
          }
        }
        else {
          currentPage = actualPage;
        }
      }
      else {
        currentPage = actualPage;
      }
      // Controls are refreshed with the request actually used, which may be the paged copy.
      updateScrollingContext(request);

      ( (Component) theAdapter.getComponent()).invalidate();
      ( (Component) theAdapter.getComponent()).validate();
      ( (Component) theAdapter.getComponent()).repaint();
    }
    catch (Exception connectionException) {
      // Paging failures are ignored.
    }
    finally {

      if (pageToBusy) {
        pageToBusy = false;
      }

      // The paged copy lives for this one move only; its query is detached and it is cleaned up so
      // the next move starts from the context's request.
      if (replaceConnection) {
        pagedRequest.setQuery(null);
        pagedRequest.cleanup();
        pagedRequest = null;
      }
    }
    f.exit();
  }

  /**
   * Observer of the paged request; hands the paged result to the adapter.
   */
  private class PagedRequestObserver implements OperationObserver {

    /**
     * Method operationCompleted()
     *
     * @param Operation
     */
    public void operationCompleted(Operation Operation) {
      // Sets the paged result as the adapter's model and queues its update. Whatever happens, the
      // observer is detached and the busy state cleared.
      Function f = unit2.entry(entryOf.Public, "operationCompleted(Operation)");
      PBasedRequest request = (PBasedRequest) Operation;

      PBasedModel model = (PBasedModel) ( (PBasedRequest) Operation).
          getResult();
      try {
        theAdapter.setModel(model);
        theAdapter.queueUpdateAndStatus();
      }
      catch (Exception e) {
        if(f.isTracing(classOf.Error)) {
          f.print("EXCEPTION: operationCompleted for paged result has failed: " + e);
        }
      }
      finally {
        resetObserver(Operation);
      }
      f.exit();
    }

    /**
     * Method operationFailed()
     *
     * @param Operation
     *
     */
    public void operationFailed(Operation Operation) {
      Function f = unit2.entry(entryOf.Public, "operationFailed(Operation)");
      resetObserver(Operation);
      f.exit();
    }

    /**
     * Method operationCanceled()
     *
     * @param Operation
     *
     */
    public void operationCanceled(Operation Operation) {
      Function f = unit2.entry(entryOf.Public, "operationCanceled(Operation)");
      resetObserver(Operation);
      f.exit();
    }

    /**
     * Method operationStatus()
     *
     * @param Operation
     *
     */
    public void operationStatus(Operation Operation) {
      Function f = unit2.entry(entryOf.Public, "operationStatus(Operation)");
      resetObserver(Operation);
      f.exit();
    }

    /**
     * Method resetObserver()
     *
     *
     * @param Operation
     */
    private void resetObserver(Operation Operation) {
      Function f = unit2.entry(entryOf.Private, "resetObserver(Operation)");
      // Every callback ends here, so the observer is detached after its first notification and the
      // adapter's busy state is turned off.
      Operation.removeOperationObserver();
      UIFeedbackMgr.setForegroundBusy( (Component) theAdapter.getComponent(), false, true,
                                      false);
      f.exit();
    }
  }

  private void updateScrollingContext() {
    // Convenience form that reads the request from the adapter's context and does nothing without
    // a context.
    Function f = unit.entry(entryOf.Public, "updateScrollingContext()");
    Context context = theAdapter.getContext();
    if (context != null) {
      updateScrollingContext(context.getModelRequest());
    }
    f.exit();
  }

  /**
   * Handles all GUI managed by the state of the model bound
   * to the adapter that this helper is bound to.
   */
  private void updateScrollingContext(PBasedRequest request) {
    // Brings the page component, scroll position and page buttons in line with the request.
    // Nothing happens in preview mode.
    Function f = unit.entry(entryOf.Public, "updateScrollingContext(PBasedRequest)");
    if (!inPreviewMode) {
      if (nOFmComponent != null) {
        Context context = theAdapter.getContext();
        if (context != null) {
          totalPages = context.requestTotalPages();
          // This local shadows the field, so currentPage on the helper is not changed here. It
          // stays 0 when there is no request.
          int currentPage = 0;
          if (request != null) {
            currentPage = request.getCurrentPage();
          }
          if (currentPage > highestPage) {
            highestPage = currentPage;
          }
          // Example: total 8 gives maximum 8; total 0 with highestPage 3 gives -3. The component
          // is hidden only when the total is exactly 1.
          nOFmComponent.setMaximumObjectIndex(totalPages > 0 ? totalPages :
                                              -highestPage);
          nOFmComponent.setCurrentObjectIndex(currentPage);
          nOFmComponent.setVisible(totalPages != 1);

          Component tb = (Component) toolBar.getComponent();
          tb.invalidate();
          tb.validate();
          tb.repaint();
        }
      }

      // Scrolls back to the top, then queues updateScrollBarContext on the event thread.
      if(vertScrollBar != null) {
        vertScrollBar.setValue(vertScrollBar.getMinimum());
        MyRunnable mr = new MyRunnable(this);
        try {
          SwingUtilities.invokeLater(mr);
        } catch (Exception e) {
        }
      }

      // Each button is enabled only when the request has data in its direction.
      if (forwardButton != null) {
        forwardButton.setEnabled(request.hasDataForward());
      }

      if (backButton != null) {
        backButton.setEnabled(request.hasDataBackward());
      }
    }
    f.exit();
  }

  /**
   * Runs updateScrollBarContext() of the helper on the event thread.
   */
  private class MyRunnable implements Runnable {

    private RequestHelper theHelper;

    public MyRunnable(RequestHelper theHelper) {
      this.theHelper = theHelper;
    }

    /**
     * Exceptions from the update are dropped so the event thread keeps running.
     */
    public void run() {
      try {
        theHelper.updateScrollBarContext();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Intentionally does nothing.
   */
  private void updateScrollBarContext() {
  }

  /**
   * actionPerformed - callback used when the user presses the query button.
   * Opens up the time span dialog.
   *
   * @param evt ActionAdapterEvent
   */
  public void actionPerformed(ActionAdapterEvent evt) {
    // Only TIMESTAMP_QUERY is handled: the button is disabled, or a new action is made if that
    // fails, and then the time span dialog is opened from the pressed button.
    Function f = unit.entry(entryOf.Public,"actionPerformed(ActionAdapterEvent)");

    switch (evt.getAction()) {
      case Action.TIMESTAMP_QUERY:
      try {
        historyQueryActionAdapter.setEnabled(false);
      }
      catch(Exception eX) {
        historyQueryActionAdapter = createHistoryActionAdapter();
        historyQueryActionAdapter.setEnabled(false);
      }
        getTimeSpanForQuery( (JButton) evt.getActionEvent().getSource());
        break;
    }
    f.exit();
  }

  /**
   * Iterate on the adapterTools array and add each item to the toolbar
   * for this adapter.
   */
  private void addAdapterTools() {
    // Before each tool is added, all its property change listeners are removed, so repeated
    // toolbar rebuilds do not pile them up.
    Function f = unit.entry(entryOf.Private,"addAdapterTools");
    for (int i = 0; i < adapterTools.size(); i++) {
      ActionAdapter ra = (ActionAdapter) adapterTools.at(i);
      // remove property listeners as we reconstruct the tool bar
      // to prevent the accumulation of the listeners
      PropertyChangeListener[] listeners = ra.getPropertyChangeListeners();
      for (int j = 0; j < listeners.length; j++) {
        ra.removePropertyChangeListener(listeners[j]);
      }
      toolBar.addAction(ra);
    }
    f.exit();
  }

  /**
   * Method getTimeSpanForQuery()
   *
   * @param queryButton JButton
   *
   */
  private void getTimeSpanForQuery(JButton queryButton) {
    // Opens the time span dialog filled from the current TIMESPAN constraint. On OK it builds a
    // new constraint and applies it either as the global navigation constraint or to the model
    // requests; on Cancel it only re-enables the query button.
    Function f = unit.entry(entryOf.Public,"getTimeSpanForQuery(JButton)");
    CNPAppContext obj = theAdapter.getAppContext();
    if (obj == null) {
      if(f.isTracing(classOf.Detail)) {
        f.print("Error: Adapter " + theAdapter.adapterID +
            " not bound to CNPAppContext");
      }
    }
    else {
      if(f.isTracing(classOf.Detail)) {
        f.print("Adapter " + theAdapter.adapterID +
            " bound to " + obj.getWindowName());
      }
    }

    // Bring up the Time Span Dialog.
    String defatributeName = null;

    Context context = theAdapter.getContext();
    if (context != null) {
      // The original model request is read here, so the dialog starts from the constraint as first
      // set rather than a paged copy.
      PBasedRequest request =
          context.getOriginalModelRequest();
      if (request != null) {
        // SHIFT and VACATION default to "-1" here, unlike the other parsers.
        String vValues[] = {"", "", "", DETAILED, DETAILED, DETAILED, "-1", "-1", DETAILED};
        boolean timeSpanIsCurrent = true;
        // Value used when there is no constraint: START and END empty, DELTA, DATASOURCE, AGGTABLE
        // and hub time "0", SHIFT and VACATION "-1". The dialog then opens in current mode.
        vValues[VALUE] = new String(",,0,0,0,-1,-1,0");

        Sequence formula = (Sequence) request.getConstraint("-17007");
        // Fields of the request's own constraint, kept to see later whether the dialog changed
        // anything.
        String values[] = getConstraintValue(formula);

        // A chart showing history and real-time data without its own constraint falls back to the
        // chart's timespan sequence.
        if(formula == null && theAdapter instanceof JCChartAdapter &&
           ((JCChartAdapter)theAdapter).isHistoricalAndRealtime()) {
          formula = ((JCChartAdapter)theAdapter).getTimespanSeq();
        }
        if (formula != null) {
          ExpressionDefinition eDef = ExpressionHelper.decomposeFormula(
              formula, false);

          // grab the first list in the expression (total of 1 list should exist)
          ArrayIterator vIter =
              (ArrayIterator) eDef.elements();
          if (vIter != null) {
            vIter = (ArrayIterator)
                ( (ExpressionList) ( (vIter).get())).elements();
            if (vIter != null) {
              ExpressionPredicate thePred = (ExpressionPredicate) vIter.get();
              vValues[0] = thePred.value();

              // Any constraint means the dialog opens on historical rather than current data.
              timeSpanIsCurrent = false;  // Default current to false.

              Attribute attr = ExpressionHelper.getAttribute(thePred.attribute());
              if (attr != null) {
                // Display name of the constrained column: -16009 first, else -1022.
                defatributeName = (String) attr.getProperty("-16009");
                if(defatributeName == null) {
                  defatributeName = (String) attr.getProperty("-1022");
                }
              }
            }
          }
        }

        // Same comma parsing as getConstraintValue, filling slots 1 to 8 of vValues.
        StringTokenizer st = new StringTokenizer(vValues[0], ",", true);
        int index = START;
        while (st.hasMoreTokens() && index <= vValues.length - 1) {
          String v = st.nextToken();
          if (v.equals(",")) {
            ++index;
          }
          else {
            vValues[index] = v;
          }
        }

        // Format value
        Integer theDTime = null;
        // A delta that is not an integer, e.g. an empty field, becomes ONE_HOUR (3600).
        try {
          theDTime = new Integer(vValues[DELTA]);
        }
        catch (Exception e) {
          theDTime = new Integer(ONE_HOUR); // default to 1 hour.
        }
        if (defatributeName == null) {
          defatributeName = DEFAULT_COLUMN_NAME;
        }

        PBasedPanelDataPool pPool = new PBasedPanelDataPool();
        pPool.setInitialValue("TIME_SPAN_START_TIME", vValues[START]);
        pPool.setInitialValue("TIME_SPAN_END_TIME", vValues[END]);
        pPool.setInitialValue("TIME_SPAN_DELTA_TIME", theDTime);
        pPool.setInitialValue("TIME_SPAN_ALL_VIEWS", Boolean.FALSE);
        pPool.setInitialValue("TIME_SPAN_DATA_SOURCE", new Integer(vValues[DATASOURCE]));
        pPool.setInitialValue("TIME_SPAN_AGGREGATE", new Integer(vValues[AGGTABLE]));
        pPool.setInitialValue("TIME_SPAN_SHIFT", vValues[SHIFT]);
        pPool.setInitialValue("TIME_SPAN_VACATION", vValues[VACATION]);
        pPool.setInitialValue("TIME_SPAN_HUB_TIME", vValues[USE_HUBTIME]);

        // Tells the dialog whether historical navigation mode is already active.
        pPool.setInitialValue("TIME_SPAN_HIST_NAV",
                              (SystemStateMgr.inHistoricalNavigationMode() ?
                               Boolean.TRUE : Boolean.FALSE));

        String histAggregateOnly = null;
        if (tableModel != null) {
          histAggregateOnly = (String) tableModel.getProperty("-2510");
        }
        // Without a -2510 column name, the dialog offers the current and column choices. With one,
        // it is fixed to that column as aggregate-only.
        if (histAggregateOnly == null) {
          pPool.setInitialValue("TIME_SPAN_CURRENT",
                                (timeSpanIsCurrent ? Boolean.TRUE : Boolean.FALSE));
          pPool.setInitialValue("TIME_SPAN_COLUMN_NAME",
                                defatributeName);
          if (theAdapter instanceof JCChartAdapter && ((JCChartAdapter)theAdapter).isHistoricalAndRealtimeSupported()) {
            pPool.setInitialValue("TIME_SPAN_CURRENT_AND_LAST",
                                  ((JCChartAdapter) theAdapter).isHistoricalAndRealtime());
          }
        }
        else {
          if(f.isTracing(classOf.Detail)) {
            f.print("This is a Historical Aggregate Only Report - histAggregateOnly column: " +
                    histAggregateOnly);
          }
          pPool.setInitialValue("TIME_SPAN_HISTORICAL_AGGREGATE_ONLY", Boolean.TRUE);
          pPool.setInitialValue("TIME_SPAN_COLUMN_NAME", histAggregateOnly);
        }

        Array timeColumns = new Array();
        Array attributes = new Array();
        Boolean histOptions = null;
        if (tableModel != null) {
          histOptions = (Boolean)tableModel.getProperty("-2503");
        }
        boolean histOptionsforceDefault = false;
        if(histOptions != null) {
          histOptionsforceDefault = histOptions.booleanValue();
        }
        // When -2503 is true, the default column comes first in the list, so attributes[i] later
        // pairs with timeColumns[i + 1].
        if(histOptionsforceDefault) {
          timeColumns.add(new TimeSpanTimeColumn(DEFAULT_COLUMN_NAME,
            DEFAULT_COLUMN_ATTRIBUTE));
          pPool.setInitialValue("HISTORY_OPTIONS", Boolean.TRUE);
        }
        PBasedTable pBasedTable = (PBasedTable)theAdapter.getModel();
        if(pBasedTable != null) {
          Sequence colSeq = pBasedTable.getColumns();
          if (colSeq != null) {
            Enumeration e = colSeq.elements();
            if (e != null) {
              while(e.hasMoreElements()) {
                PBased o = (PBased)e.nextElement();
                if (o instanceof Attribute) {
                  Attribute a = (Attribute)o;
                  // With the default column forced, secondary columns are left out.
                  Boolean isSecondaryCol = (Boolean)a.getProperty("-16021", Boolean.FALSE);
                  if(histOptionsforceDefault && isSecondaryCol.booleanValue()) {
                    continue;
                  }
                  // A column is listed when it is a historical timestamp, or when the default is
                  // forced and it is a time column.
                  if (!a.isHistoricalTimestamp() && (!histOptionsforceDefault || !a.isTimeColumn())) {
                    continue;
                  }
                  String tabName = (String)a.getProperty("-16009");
                  if (tabName == null) {
                    tabName = (String)a.getProperty("-1022");
                  }
                  // The attribute name is "-16002.-16003" and the display name is -16009 or -1022.
                  // A column already in the list is not added twice.
                  String itemName = new String((String)a.getProperty("-16002") + "." +
                    (String)a.getProperty("-16003"));
                  TimeSpanTimeColumn tstc = new TimeSpanTimeColumn(tabName, itemName);
                  if(!timeColumns.contains(tstc)) {
                    timeColumns.add(tstc);
                  }
                  attributes.add(new Attribute(a));
                }
              }
            }
          }
        }
        pPool.setInitialValue("TIME_SPAN_COLUMNS", timeColumns);

//////////////////////////////////////////// Display the timespan dialog
        TimeSpanDialog tsd = new TimeSpanDialog( (java.awt.Container)
                                                SwingUtilities.getRoot(
                                                    (Component) theAdapter.
                                                    getComponent()),
                                                queryButton, pPool);

        CNPAppContext tsdObj = tsd.getAppContext();
        if (tsdObj == null) {
          if(f.isTracing(classOf.Detail)) {
            f.print("Error: TimeSpanDialog not bound to CNPAppContext");
          }
        }
        else {
          if(f.isTracing(classOf.Detail)) {
            f.print("TimeSpanDialog bound to CNP Window " + tsdObj.getWindowName());
          }
        }

        if (tsd != null) {
          tsd.setVisible(true);
////////////////////////////////////////////////////////////////////////////
          if (tsd.okPressed()) {
            Object result = null;
            result = pPool.getCurrentValue("TIME_SPAN_START_TIME");
            String newStartTime = (String) result;
            result = pPool.getCurrentValue("TIME_SPAN_END_TIME");
            String newEndTime = (String) result;
            Integer deltaTime = (Integer) pPool.getCurrentValue("TIME_SPAN_DELTA_TIME");
            String newDeltaTime = "";
            if (deltaTime != null) {
              newDeltaTime = deltaTime.toString();
            }
            Integer dataSource = (Integer) pPool.getCurrentValue("TIME_SPAN_DATA_SOURCE");
            String newHubTime = (String) pPool.getCurrentValue("TIME_SPAN_HUB_TIME");
            String newDataSource = "";
            boolean summarizeData = true;
            boolean currentData = false;
            if (dataSource != null) {
              summarizeData = (dataSource.intValue() == 0);
            }
            result = pPool.getCurrentValue("TIME_SPAN_CURRENT");
            if (result != null) {
              currentData = ( (Boolean) result).booleanValue();
            }
            if (dataSource != null) {
              newDataSource = dataSource.toString();
            }
            Integer newAggregateTable = (Integer) pPool.getCurrentValue("TIME_SPAN_AGGREGATE");
            result = pPool.getCurrentValue("TIME_SPAN_SHIFT");
            String newShift = (String) result;
            result = pPool.getCurrentValue("TIME_SPAN_VACATION");
            String newVacation = (String) result;
            if (newShift == null) {
              newShift = new String("");
            }
            if (newVacation == null) {
              newVacation = new String("");
            }

            result = pPool.getCurrentValue("TIME_SPAN_COLUMN_NAME");
            String columnName = null;
            if (result != null) {
              columnName = result.toString();
              // Match the selected column with its display name.
              Attribute tsAtt = null;
              String nextD = null;
              // Finds the attribute whose display name matches the chosen column, ignoring case.
              for(int i = 0; i < attributes.size(); i++) {
                tsAtt = (Attribute)attributes.at(i);
                TimeSpanTimeColumn tstc = null;
                if(histOptionsforceDefault) {
                  tstc = (TimeSpanTimeColumn)timeColumns.at(i + 1);
                }
                else {
                  tstc = (TimeSpanTimeColumn)timeColumns.at(i);
                }
                if(tstc != null) {
                  nextD = tstc.displayName();
                }

                if(nextD != null) {
                  if(columnName.compareToIgnoreCase(nextD) == 0) {
                    break;
                  }
                }
              }
              // Historical-only data applies when history options are on and the chosen attribute
              // is not a historical timestamp.
              ishistorical = false;
              if(histOptions != null) {
                if(histOptions.booleanValue() && tsAtt != null) {
                  if(!tsAtt.isHistoricalTimestamp()) {
                    ishistorical = true;
                  }
                }
              }
            }

            // Cleared below when a chart in current-and-last mode keeps the same span and column,
            // so the models need not be restored.
            boolean start2refresh = true;
            Boolean currentAndLast = (Boolean)pPool.getCurrentValue("TIME_SPAN_CURRENT_AND_LAST_MODE");
            // Current-and-last mode on a chart moves the adapter to a context of its own with the
            // maximum pull size, so context and request are read again afterwards.
            if (currentAndLast != null && currentAndLast.booleanValue() && theAdapter instanceof JCChartAdapter) {
              // Need to force this request separate from the workspace request.
              JCChartAdapter chartAdapter = (JCChartAdapter) theAdapter;
              int oldTimespan = -1;
              try {
                oldTimespan = Integer.parseInt(newDeltaTime);
              }
              catch(NumberFormatException nfx) {
                oldTimespan = -1;
              }
              // Example: span 3600 on column C, chart already historical-and-realtime with 3600 on
              // C, so no restore.
              if(chartAdapter.isHistoricalAndRealtime() &&
                 oldTimespan > 0 && oldTimespan == chartAdapter.getTimespan() &&
                 columnName != null &&
                 columnName.equals(chartAdapter.getTimespanColumnId())) {
                start2refresh = false;
              }

              Context.spawnNewContext(theAdapter, ChartConstants.MAX_PULL_SIZE);
              context = theAdapter.getContext();
              if (context != null) {
                request = context.getModelRequest();
              }
              theAdapter.getState().putProperty("-4250B", currentAndLast);
              theAdapter.getState().putProperty("-2508", ChartConstants.MAX_PULL_SIZE);
              request.setPullSize(ChartConstants.MAX_PULL_SIZE);
            }
            else {
              theAdapter.getState().putProperty("-4250B", Boolean.FALSE);
            }

            // No chosen column means the default column name.
            if(columnName == null) {
              columnName = DEFAULT_COLUMN_NAME;
            }

            // Map the display name of the column to its attribute name.
            String curAtt = columnName;
            // Maps the display name to its attribute name, e.g. "*DEFAULT" becomes
            // "#*DEFAULT.*DEFAULT". A name with no match is used as it is.
            Enumeration e = timeColumns.elements();
            while(e.hasMoreElements()) {
              TimeSpanTimeColumn tstc = (TimeSpanTimeColumn)e.nextElement();
              if(tstc.displayName().equals(curAtt)) {
                curAtt = tstc.attributeName();
                break;
              }
            }

            Sequence newFormula = null;
            ExpressionDefinition expressionDef = null;
            ExpressionPredicate thePred = null;

            // Check to see if we are to build a time column.
            if (!currentData) {
              // Built only for historical data; current data leaves newFormula null, which removes
              // the constraints. The order of the fields matches the parsers.
              StringBuffer sb = new StringBuffer(newStartTime + "," + newEndTime + "," +
                  newDeltaTime + "," + newDataSource + "," + newAggregateTable
                  + "," + newShift + "," + newVacation + "," + newHubTime);
              String value = sb.toString();

              if (f.isTracing(classOf.Detail)) {
                f.print("Expression predicate value string = " +
                        sb.toString());
              }

              expressionDef = new ExpressionDefinition(
                  "TimeSpan Constraint");
              ExpressionList el = new ExpressionList();

              thePred = new ExpressionPredicate(
                  "TIMESPAN",
                  curAtt, "EQ",
                  value, "AND");

              thePred.setTableName(ExpressionHelper.convertToTableName(
                  curAtt));
              thePred.setCaptionName(curAtt);
              el.addPredicate(thePred);

              // Add the list to the definition.
              expressionDef.addExpression(el,
                                          "AND");
              newFormula = ExpressionHelper.createExpressionSet(expressionDef,
                  true, true);
            }
            // Only a null context group is checked.
            ContextGroup cg = context.getContextGroup();
            if (cg == null) {
              throw new NullPointerException("getContextGroup() returned null");
            }

            Boolean inTimeSeriesNav = (Boolean)pPool.getCurrentValue("TIME_SPAN_HIST_NAV");
            boolean historicalNavigationMode = (inTimeSeriesNav != null &&
                                                inTimeSeriesNav.booleanValue()) ? true : false;

            boolean fixCache = true;
            boolean invalidateHistoricalModel = true;
            // In navigation mode the constraint is stored globally and the requests are left
            // untouched, so the workspace is not marked changed.
            if (historicalNavigationMode) {
              SystemStateMgr.setHistoricalNavigationConstraint(newFormula);
              historyQueryActionAdapter.setEnabled(true);
              invalidateHistoricalModel = false;
            }
            else {
              // Let's clear the historical constraint to help reduce confusion of old historical queries.
              SystemStateMgr.setHistoricalNavigationConstraint(null);

              // All nine fields of the old and new constraint are compared; any difference, or a
              // different column, marks the model for invalidation. Example: only END differs, so
              // the model is invalidated.
              String theNewValues[] = getConstraintValue(newFormula);
              if( values == null && theNewValues == null && defatributeName.equals(curAtt)) {
                // Nothing to change, do not invalidate the cache.
                invalidateHistoricalModel = false;
              }
              else
              if(values != null && theNewValues != null) {
                invalidateHistoricalModel = false;
                for(int i = 0; i < values.length; i++) {
                  if(!values[i].equals(theNewValues[i])) {
                    invalidateHistoricalModel = true;
                    break;
                  }
                }
                if(!invalidateHistoricalModel) {
                  invalidateHistoricalModel = !defatributeName.equals(curAtt);
                }
              }
              Boolean allViewsTmp = (Boolean)pPool.getCurrentValue("TIME_SPAN_ALL_VIEWS");
              boolean allViews = (allViewsTmp != null) ? allViewsTmp.booleanValue() : false;
              // start2refresh becomes truechange, so the models are restored only when the chart
              // did not keep its span and column.
              fixCache = resetTimeQuery(newFormula, currentData, allViews , histOptionsforceDefault,
                ishistorical, start2refresh, 1);
            }

            // A null model sends updateComponentFromModel down its teardown path.
            if (!start2refresh) {
              this.updateComponentFromModel(null);
            }

            // The workspace is marked changed only when resetTimeQuery reported a change and the
            // model needs invalidating outside navigation mode. Otherwise the query button is
            // enabled again here.
            if (fixCache && invalidateHistoricalModel && !historicalNavigationMode) {
              Workspace workspace = theAdapter.getWorkspace();
              if(workspace != null) {
                workspace.setWorkspaceChanged(true);
              }
            }
            else {
              historyQueryActionAdapter.setEnabled(true);
            }
          }
          else { ////////////////////////// CANCEL PRESSED
            // Cancel leaves the constraints alone and only re-enables the query button.
            historyQueryActionAdapter.setEnabled(true);
          }
        }

        timeColumns.clear();
        timeColumns = null;
      }
    }
    f.exit();
  }
  
  /**
   * Describes a TIMESPAN constraint as text: a start-to-end date range when a start is set,
   * otherwise a relative period. A null formula gives an empty string.
   */
  public static String getSpanConstraintText(Sequence formula) {
    Function f = unit.entry(entryOf.Public,"getSpanConstraintText(Sequence)");
    StringBuffer constraint = new StringBuffer();

    if (formula != null) {
      // SHIFT and VACATION default to "-1" here, but parsing stops after SHIFT, so VACATION and
      // hub time are not read.
      String[] values = {"", "", "", DETAILED, DETAILED,
          DETAILED, "-1", "-1", DETAILED};
      ExpressionDefinition eDef = ExpressionHelper.decomposeFormula(
          formula, false);

      // grab the first list in the expression (total of 1 list should exist)
      ArrayIterator vIter =
          (ArrayIterator) eDef.elements();
      if (vIter != null) {
        vIter = (ArrayIterator)
            ( (ExpressionList) ( (vIter).get())).elements();
        if (vIter != null) {
          ExpressionPredicate thePred = (ExpressionPredicate) vIter.get();
          StringTokenizer st = new StringTokenizer(thePred.value(), ",", true);
          int index = START;
          while (st.hasMoreTokens() && index <= SHIFT) {
            String v = st.nextToken();
            if (v.equals(",")) {
              ++index;
            }
            else {
              values[index] = v.trim();
              // A field in single quotes has its first and last characters dropped, e.g. "'123'"
              // becomes "123".
              if (values[index].charAt(0) == '\'') {
                values[index] = values[index].substring(1,
                    values[index].length() - 1);
              }
            }
          }
        }
      }

      // A start time gives "start - end", both converted with dateStringFromCTTime.
      if (values[START].length() > 0) { // a start time is set
        constraint.append(FW_Utility.dateStringFromCTTime(values[START],0));
        constraint.append(" - ");
        constraint.append(FW_Utility.dateStringFromCTTime(values[END],0));
      }
      else {
        // Show the relative period
        int delT = 0;
        // Defaults are kept if parsing fails. DELTA is read before AGGTABLE, so a bad delta leaves
        // delT 0 and last 1.
        int last = 1;
        try {
          delT = (new Integer(values[DELTA]).intValue());
          last = (new Integer(values[AGGTABLE]).intValue());
        }
        catch (Exception e) {
        }
        // Example: DELTA 172800 and AGGTABLE 1 give 172800 / 86400 = 2 with the day unit string.
        int lastPeriod = delT / lastUnits[last];
        String[] msgArgs0 = {String.valueOf(lastPeriod), strUnits[last]};
        constraint.append(FixMessageFormat.format(bundle.getString(
            "TEXT_HIST_STATUS"), msgArgs0));
      }
    }
    return (String)f.exitFunction(constraint.toString());
  }


  /**
   * Short form: keeps the current ishistorical flag, always restores the models and passes 1 as
   * contextOPs.
   */
  boolean resetTimeQuery(Sequence formula, boolean currentData, boolean allViews,
                         boolean histOptions) {
    return resetTimeQuery(formula, currentData, allViews, histOptions, ishistorical, true, 1);
  }

  /**
   * Method resetTimeQuery() - puts the time span constraint on the model request(s),
   * or removes it for current data, and restores the models when truechange is set.
   *
   * @param formula Sequence
   * @param currentData boolean
   * @param allViews boolean
   * @param histOptions boolean
   * @param ishistorical boolean
   * @param truechange boolean
   * @param contextOPs int
   */
  boolean resetTimeQuery(Sequence formula, boolean currentData, boolean allViews,
                         boolean histOptions, boolean ishistorical, boolean truechange, int contextOPs) {

    // Puts the TIMESPAN and -2029 constraints on the requests, or removes them for current data,
    // persists the requests and restores the models when truechange is set. The result is always
    // true.
    Function f = unit.entry(entryOf.Public,"resetTimeQuery(Sequence,boolean,boolean,boolean,boolean,boolean,int)");
    CNPAppContext obj = theAdapter.getAppContext();
    Context context = theAdapter.getContext();
    ContextGroup cg = context.getContextGroup();
    PBasedRequest theModelRequest = context.getModelRequest();

    boolean queryChanged = true;

    // All views: every context in the group whose original request is similar to this adapter's
    // request gets the same treatment.
    if(allViews) {
      Enumeration e = cg.contexts();
      while(e.hasMoreElements()) {
        Context nextC = (Context)e.nextElement();
        PBasedRequest theOriginalModelRequest = nextC.getOriginalModelRequest();
        if (theOriginalModelRequest != null && theModelRequest.isSimilar(theOriginalModelRequest) ) {
          int nextACount = nextC.getAdapterListSize();
          // With history options, the time column of every adapter in the matching context is
          // shown for historical data and hidden for current data.
          if (histOptions && nextACount > 0) {
            for (int index = 0; index < nextACount; index++) {
              manageRTvisibility(nextC.getAdapter(index),!currentData);
            }
          }

          if (currentData) {
             theOriginalModelRequest.removeConstraint("-17007");
             theOriginalModelRequest.removeConstraint("-2029");
          }
          else {
             theOriginalModelRequest.putConstraintElement(new PropertyElement("-17007", formula, PERSISTED));
             theOriginalModelRequest.putConstraintElement(new PropertyElement("-2029",
                (ishistorical) ? Boolean.TRUE : Boolean.FALSE, PERSISTED));
          }
  
          // The cursor goes back to the first page and the cached result is dropped, so the next
          // restore runs the query again.
          theOriginalModelRequest.setCursor(false,false,1,0);
          theOriginalModelRequest.setResult(null);
          theOriginalModelRequest.reset();
  
          nextC.persistModelRequest();
          // Restores with the workspace's model context only when the change is real.
          if(truechange) {
            nextC.restoreModel(theAdapter.getWorkspace().getModelContext(),contextOPs);
          }
        }
      }
    }
    else {
      // Give this adapter its own context when the context is shared.
      if (context.getAdapterListSize() > 1 && theModelRequest != null) {
        // A shared context gets split: this adapter leaves it, is bound to the app context and
        // gets a new context on the same request, so only its own view changes.
        context.removeAdapter(theAdapter);
        if (obj != null) {
          obj.bindObject(theAdapter);
        }
  
        Context newContext = new Context(cg, theAdapter, theModelRequest);
        newContext.setOverridingProperties(context.getOverridingProperties());
        theAdapter.setContext(newContext);
        context = newContext;

        theModelRequest = context.getModelRequest();
        // The new context's request is detached from the old query, which also skips the reset
        // below.
        theModelRequest.setQuery(null);
      }

      if(histOptions) {
        manageRTvisibility(theAdapter,!currentData);
      }

      if(theModelRequest != null) {
        if (currentData) {
          theModelRequest.removeConstraint("-17007");
          theModelRequest.removeConstraint("-2029");
        }
        else {
          theModelRequest.putConstraintElement(new PropertyElement("-17007", formula, PERSISTED));
          theModelRequest.putConstraintElement(new PropertyElement("-2029",
         (ishistorical) ? Boolean.TRUE : Boolean.FALSE, PERSISTED));
        }
        theModelRequest.setCursor(false,false,1,0);
        theModelRequest.setResult(null);

        // Only a request that still has a query is reset.
        if (theModelRequest.getQuery() != null) {
          theModelRequest.reset();
        }

        context.persistModelRequest();
        // Unlike the all-views path, the model is restored only while the server is available.
        if(truechange && SystemStateMgr.isServerAvailable()) {
          context.restoreModel(theAdapter.getWorkspace().getModelContext(),contextOPs);
        }
      }
    }

    // A new query starts paging from page 1 with a fresh total. The page component is hidden only
    // when the total is 0.
    if (nOFmComponent != null) {
      currentPage = 1;
      // Start over with the totalpages
      totalPages = theAdapter.getContext().requestTotalPages();
      nOFmComponent.setMaximumObjectIndex(totalPages > 0 ? totalPages : -highestPage);
      nOFmComponent.setCurrentObjectIndex(1);
      nOFmComponent.setVisible(totalPages != 0);
    }
    return f.exitFunction(queryChanged);
  }

  /**
   * Method testNewTimeQuery()
   *
   * @param originalRequest PBasedRequest
   * @param columns Sequence
   *
   */
  private boolean testNewTimeQuery(PBasedRequest originalRequest,
                                   Sequence columns) {
    // Runs the request once with the new constraint and a pull size of 1 to check it, showing the
    // server's message in an error dialog and returning false if it fails. The busy state is
    // always cleared.
    Function f = unit.entry(entryOf.Public,"testNewTimeQuery(PBasedRequest,Sequence)");
    boolean success = true;
    // Issue a query to get the meta data with the new constraint specified.
    PBasedRequest testModelRequest = new PBasedRequest(originalRequest);
    testModelRequest.setPullSize(1);
    testModelRequest.putConstraintElement(new PropertyElement(
        "-17007", columns, PERSISTED));

    PropertyElement hco = null;
    // An existing -2029 element is carried over; otherwise it is built from ishistorical.
    if (originalRequest.getConstraints().containsProperty("-2029")) {
      hco = originalRequest.getConstraintElement("-2029");
    }
    if (hco != null) {
      testModelRequest.putConstraintElement(hco);
    }
    else {
      Boolean b = (ishistorical) ? Boolean.TRUE : Boolean.FALSE;
      testModelRequest.putConstraintElement(new PropertyElement("-2029", b));
    }

    // Get the context foreground component.
    Component c = (Component)theAdapter.getComponent();

    // Set the canvas busy.
    UIFeedbackMgr.setForegroundBusy(c, true, true, false);

    // Try to validate the query.
    try {
      // Runs synchronously while the adapter's component shows busy.
      testModelRequest.execute(0);    // Validate results
    }
    catch (Exception e) {
      // A trailing newline is cut from the server message before it is formatted into the dialog.
      success = false;
      Container nlC = (Container)theAdapter.getLayoutComponent();
      if(nlC != null) {
        // Strip the trailing newline of the server message
        StringBuffer t = new StringBuffer(e.getMessage());
        int newLen = t.length() - 1;
        if (t.charAt(newLen) == '\n') {
          // Remove the NL character
          t.setLength(newLen);
        }
        String message = FixMessageFormat.format(msgBundle.getString("TIME_SPAN_INVALID"), new String[]{t.toString()});
        JOptionPane.showMessageDialog(WindowAdapter.getFrame((Container) theAdapter.getComponent()), message,
                                      bundle.getString("TIME_SPAN_INVALID"), JOptionPane.ERROR_MESSAGE);
      }
    }
    finally {
      // Remove the canvas busy.
      UIFeedbackMgr.setForegroundBusy(c, false, true, false);
    }
    return f.exitFunction(success);
  }

  /**
   * Method manageRTvisibility() - adds or removes the time column of the
   * first attribute's table in the user selected columns of the adapter state.
   *
   * @param adapter Adapter
   *
   * @param visibility boolean attribute visibility
   */
  public static void manageRTvisibility(Adapter adapter,boolean visibility) {
    // Adds or removes the time column of the first column's table in the adapter's selected
    // columns (-4057 under -4050).
    Function f = unit.entry(entryOf.Public,"manageRTvisibility(Adapter,boolean)");

    // A null adapter is ignored.
    if(adapter == null) {
      f.exit();
      return;
    }
    PBased pbased = adapter.getState();

    // Make sure time is the leftmost column (of course, it won't be listed in the properties)
    // so let's put it first unless it is not.
    if (pbased != null) {
      PBasedTable ptab = (PBasedTable) adapter.getModel();
      if (ptab != null) {
        if (ptab.getColumnCount() > 0) {
          Object attr = ptab.getColumn(0);
          if (attr instanceof Attribute) {
            // Tag built as "<-16002 of column 0>.WRITETIME", e.g. "X.WRITETIME".
            StringBuffer timeTag = new StringBuffer( (String) ( (Attribute) attr).
                getProperty("-16002"));
            timeTag.append(".").append(getDefaultColumnItem());
            String dtimeTag = timeTag.toString();

            // Let's find the selection properties for the state.
            MutablePBased p = (MutablePBased) pbased.getProperty("-4050");
            if (p != null) {
              String tempAtt[] = (String[]) (p.getProperty("-4057"));
              String validatedTypes[] = (String[]) (p.getProperty("-17500"));

              boolean validatee = true;
              if (validatedTypes != null) {
                Attribute ai = (Attribute) attr;
                validatee = ai.isSupportedType(validatedTypes);
              }

              // Changes are made only when the first column passes the -17500 type check (if any
              // types are listed) and the selection is non-empty with a non-blank first entry.
              if (validatee && tempAtt != null && tempAtt.length > 0 && tempAtt[0].trim().length() > 0) {
                int index = 0;
                boolean existsAlready = false;
                for (index = 0; index < tempAtt.length; index++) {
                  if (tempAtt[index].equals(dtimeTag)) {
                    existsAlready = true;
                    break;
                  }
                }

                String tempAttVal[] = null;
                // Showing puts the tag first: ["X.A","X.B"] becomes ["X.WRITETIME","X.A","X.B"].
                // Hiding removes it, and a list already in the wanted state is left as it is.
                if (visibility && !existsAlready) {
                  tempAttVal = new String[tempAtt.length + 1];
                  tempAttVal[0] = dtimeTag;

                  // Now add the old stuff on
                  for (index = 0; index < tempAtt.length; index++) {
                    tempAttVal[index + 1] = tempAtt[index];
                  }
                }
                else if (!visibility && existsAlready) {
                  int nextPtr = 0;
                  tempAttVal = new String[tempAtt.length - 1];
                  for (index = 0; index < tempAtt.length; index++) {
                    if (!tempAtt[index].equals(dtimeTag)) {
                      tempAttVal[nextPtr++] = tempAtt[index];
                    }
                  }
                }

                // The selection is written back only when it changed.
                if (tempAttVal != null) {
                  p.putProperty("-4057",
                                tempAttVal);
                }
              }
            }
          }
        }
      }
    }

    f.exit();
  }

  /**
   * Method cleanup() - releases listeners and references.
   *
   */
  public void cleanup() {
    // Detaches every listener and reference the helper set up. theAdapter is cleared last because
    // the steps before reach through it, so the helper cannot be used after this.
    Function f = unit.entry(entryOf.Public,"cleanup()");

    // Stops the state events first, so none arrives while the rest is taken apart.
    SystemStateMgr.removeStateListener(this);
    if (backButton != null) {
      backButton.removeActionListener(pageButtonListener);
      backButton = null;
    }
    if (forwardButton != null) {
      forwardButton.removeActionListener(pageButtonListener);
      forwardButton = null;
    }
    if (myComponentListener != null) {
      ( (Component) theAdapter.getLayoutComponent()).
          removeComponentListener(myComponentListener);
      myComponentListener = null;
    }
    if (toolBar != null) {
      toolBar.cleanup();
      toolBar = null;
    }
    if (historyQueryActionAdapter != null) {
      historyQueryActionAdapter.cleanup();
    }
    if (queryIcon != null) {
      queryIcon = null;
    }
    // Both wrapped scroll bars are taken out of the pane, then stripped of their children and UI.
    if (scrollPane != null) {
      scrollPane.remove(vertScrollBar);
      scrollPane.remove(horizScrollBar);
      scrollPane = null;
    }
    if (vertScrollBar != null) {
      vertScrollBar.removeAll();
      vertScrollBar.setUI(null);
    }
    if (horizScrollBar != null) {
      horizScrollBar.removeAll();
      horizScrollBar.setUI(null);
    }
    if (pageKeyListener != null) {
      ( (Component) theAdapter.getComponent()).removeKeyListener(
          pageKeyListener);
    }
    // The page component loses its key and index listeners before it is dropped.
    if (nOFmComponent != null) {
      nOFmComponent.removeKeyListener(pageKeyListener);
      nOFmComponent.removeComponentListener(myObjectIndexListener);
      myObjectIndexListener = null;
      nOFmComponent = null;
    }

    theAdapter = null;
    tableModel = null;
    vertScrollBar = null;
    horizScrollBar = null;
    backButtonPanel = null;
    forwardButtonPanel = null;
    historyQueryActionAdapter = null;
    adapterTools = null;
    pageKeyListener = null;
    pagedRequest = null;
    requestObserver = null;
    f.exit();
  }

  /**
   * Read-only access to the default column name, item and attribute for other classes.
   */
  public static  String getDefaultColumnName() {
    return DEFAULT_COLUMN_NAME;
  }

  public static String getDefaultColumnItem() {
    return DEFAULT_COLUMN_ITEM;
  }

  public static String getDefaultColumnAttribute() {
    return DEFAULT_COLUMN_ATTRIBUTE;
  }

  static {
    // Runs before any static method uses unit, which Java guarantees on class initialization.
    unit = new Unit("RequestHelper",
        "candle.fw.pres.adapters",
        "1.82");
     unit2 = new Unit("RequestHelper.PagedRequestObserver",
        "candle.fw.pres.adapters",
        "1.82");
    // The one bit of the flag set passed with persisted constraint elements.
    PERSISTED = new BitSet();
    PERSISTED.set(6);
  }

  /**
   * Action id of the custom timespan history query action.
   */
  public interface Action {
    /**
     * Id compared in actionPerformed; it is the only action this helper handles.
     */
    final int TIMESTAMP_QUERY = 1000;
  }
}
