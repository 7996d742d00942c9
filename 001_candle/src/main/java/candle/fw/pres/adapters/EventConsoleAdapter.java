/*
 * Shows situation events from a push keyed context in a Swing table with a filter toolbar. Model
 * updates are moved onto the event dispatch thread, filtered by the state's filter expression and
 * the navigator item, and merged into cacheMap, keyed by unique id and global time stamp. In that
 * map an expanded event is held as a time-ordered map of its rows. cacheModel is rebuilt from
 * cacheMap, threshold-filtered and handed to the table superclass. Toolbar toggles add or remove
 * quick filter predicates in the state and then reload. A pause, set by the button or by scrolling
 * away from the top, holds pushed updates until resume reloads everything.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorEditor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.FilterSequencer;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.KeyedContext;
import candle.fw.pres.LinearCell;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.Navigator;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.PushKeyedContext;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.SGraphContext;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.LaunchApplicationSubstitutableItem;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.ThresholdDefinition;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Threshold;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
This Adapter class displays situation events in the Alert Console.
*/
public class EventConsoleAdapter extends PushKeyedTableAdapter
                                 implements ChangeListener,
                                            AdjustmentListener, CellEditorListener {
public static final String IBMCopyright = FW_Globals.IBMCopyright;

/**
 * Trace unit shared by all instances. Every method opens a Function from it with entry and closes
 * it with exit or exitFunction; exitFunction also hands back the value it is given, which is why
 * results are returned through it and cast.
 */
static Unit unit;

static {
  // Created once when the class loads, so it exists before any constructor or static method
  // traces.
  unit = new Unit("EventConsoleAdapter", "candle.fw.pres.adapters", "1.76.2.3");
}

/**
Defines the set of unique id numbers used to identify actions in this class.
*/
public interface Action {
  /** Id number for action. */
  public final static int FILTER_SEVERITY      = 7000;

  /** Id number for action. */
  public final static int FILTER_OPEN          = 7015;

  /** Id number for action. */
  public final static int FILTER_STOPPED       = 7021;

  /** Id number for action. */
  public final static int FILTER_PROBLEM       = 7022;

  /** Id number for action. */
  public final static int FILTER_ACK           = 7025;

  /** Id number for action. */
  public final static int FILTER_EXPIRED       = 7030;

  /** Id number for action. This action does nothing. */
  public final static int FILTER_NONE          = 7040;

  /** Id number for action. */
  public final static int CONSOLE_PAUSE_RESUME = 7045;

  /** Id number for action. */
  public final static int CONSOLE_PAUSE        = 7050;

  /** Id number for action. */
  public final static int CONSOLE_RESUME       = 7055;
}

/** Framework resource bundle. */
private Bundle        bundle        = KfwBundle.getBundle();

/** Resource bundle for message texts. */
private ResourceBundle msgBundle    = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

/** Framework image bundle. */
private Bundle        imageBundle   = KfwImageBundle.getBundle();

/** This menu id is returned by this adapter to request an Expand action. */
private final static int EXPAND_EVENT_MENU_ID = 602;

/** This menu id is returned by this adapter to request a Collapse action. */
private final static int COLLAPSE_EVENT_MENU_ID = 603;

/** This is a region defined by this adapter to identify a displayed row. */
private final static String REGION_TABLE_ROW = "TBLROW";

/**
This is a string used to uniquely identify this viewport.
@see #getCurrentViewportId
*/
private String        viewportId = "candleEventConsole";

/** Toolbar of the console. */
private ToolBarContainer toolBarContainer;

/**
This class defines the state of the visible toolbar and provides consistent handling
of button toggle states and image &amp; text values.
*/
private class ToolBarContainer extends JPanel {

  /**
   * Built by the constructor. buildToolBar hands it out and cleanup releases it.
   */
  ToolBarAdapter toolBar;

  /**
   * Each action is created in the constructor with the outer adapter as its first argument, so its
   * id reaches the outer actionPerformed switch. setObject binds it to this container.
   */
  ActionAdapter filterOpen;
  ActionAdapter filterExpired;
  ActionAdapter filterStopped;
  ActionAdapter filterProblem;
  ActionAdapter filterAck;
  /**
   * The only visible pause/resume button. Its resource group is swapped between the groups of
   * consolePause and consoleResume, and actionPerformed compares that group by identity to decide
   * which way a click goes.
   */
  ActionAdapter consolePauseResume;
  /**
   * consolePause and consoleResume are never added to the toolbar. They only carry the two
   * resource groups that consolePauseResume switches between and the texts for them.
   */
  ActionAdapter consolePause;
  ActionAdapter consoleResume;
  /**
   * Made with the literal id 1050 rather than an Action constant. In actionPerformed it matches no
   * case and, being below 2000, goes straight to the superclass.
   */
  ActionAdapter findTool;

  /**
   * Shows the active or paused text. consolePause and _consoleResume rewrite it.
   */
  JLabel labelPauseResume;
  /**
   * Filled by updateFilteredCount: the plain label says whether all events or a filtered subset
   * are shown, and the bold value label holds the shown count, followed by the total when some
   * events are hidden.
   */
  JLabel labelFilteredCount;
  JLabel labelFilteredCountValue;

  /**
   * Item filter caption and name, drawn in blue. updateFilteredCount fills them, or blanks both
   * when no item filter name is set.
   */
  JLabel labelFilteredName;
  JLabel labelFilteredNameValue;

  ActionListener actionListener;

  /**
   * Toggle buttons returned by toolBar.addAction with true. initialize reselects them from a
   * restored filter through toggleFilter, and actionPerformed reads their selection after a click
   * to decide whether a filter is added or removed.
   */
  JToggleButton buttonOpen;
  JToggleButton buttonExpired;
  JToggleButton buttonStopped;
  JToggleButton buttonProblem;
  JToggleButton buttonAck;
  /**
   * A plain button rather than a toggle: the pause state lives in consolePaused and in the
   * button's resource group, not in a selection.
   */
  JButton       buttonPauseResume;

  // Severity threshold buttons are mapped to severity levels.
  //  key is the button returned by toolBar.addAction.
  //  value is the severity level as a string.
  Hashtable severityFilterIds = null;
  // Maps the upper case threshold id to the button
  Hashtable severityFilterButtons = null;

 /**
  * Lays out the toolbar in a fixed order: one toggle per threshold, then the open, acknowledged,
  * stopped, problem and expired toggles, then find, then pause/resume and its status label, then
  * the count labels and the item filter labels, with separators between groups. When the outer
  * adapter has no app context yet, the safe app context is used to build the toolbar.
  */
 public ToolBarContainer() {
    Function function = unit.entry(entryOf.Public,"ToolBarContainer()");
    CNPAppContext ctx = EventConsoleAdapter.this.getAppContext();
    if (null == ctx) {
      ctx = CNPAppContextMgr.getSafeAppContext();
    }
    setName(EventConsoleAdapter.this.getCurrentViewportId());
    toolBar  = new ToolBarAdapter(ctx);

    // One toggle per threshold in THRESHOLDS_SET. Each button is recorded twice: button to
    // severity level as a decimal string, which actionPerformed passes as the FILTER_SEVERITY
    // value, and upper case threshold id to button, which initialize uses to reselect buttons. For
    // example, a threshold with severity level 5 stores its button under the value "5".
    if (null == severityFilterIds) {
      severityFilterIds = new Hashtable();
      severityFilterButtons = new Hashtable();
      Enumeration enmr = ThresholdMap.thresholdElements(Threshold.THRESHOLDS_SET);
      while (enmr.hasMoreElements()) {
        Threshold t = (Threshold)enmr.nextElement();
        ActionAdapter aa = new ActionAdapter(
          EventConsoleAdapter.this,
          Action.FILTER_SEVERITY,
          t.name(),
          t.filterImage()
          );
        aa.setObject(this);
        JToggleButton button = toolBar.addAction(aa, true);
        // save it in the button->severity level hashtable
        severityFilterIds.put(
          button,
          java.lang.Integer.toString(t.severityLevel().intValue())
        );
        // map to button
        severityFilterButtons.put(t.id().toUpperCase(), button);
      } // iterate thresholds
    } // not yet initialized

    // Add a separator
    toolBar.addSeparator(null);

    // add a new action adapter and hook up listener
    if (null == filterOpen) {
      // Each status toggle stands for a one-letter status code in actionPerformed: open Y,
      // acknowledged A, stopped P, problem X and expired F.
      filterOpen = new ActionAdapter(
        EventConsoleAdapter.this,
        Action.FILTER_OPEN,
        ResString.getString("FILTER_OPEN"),
        new ImageIcon(ResImage.getImage("FILTER_OPEN_ICON_S"))
      );
    }
    filterOpen.setObject(this);
    buttonOpen = toolBar.addAction(filterOpen, true);

    // add a new action adapter and hook up listener
    if (null == filterAck) {
      filterAck = new ActionAdapter(
        EventConsoleAdapter.this,
        Action.FILTER_ACK,
        ResString.getString("FILTER_ACK"),
        new ImageIcon(ResImage.getImage("FILTER_ACK_ICON_S"))
        );
    }
    filterAck.setObject(this);
    buttonAck = toolBar.addAction(filterAck, true);

    // add a new action adapter and hook up listener
    if (null == filterStopped) {
      filterStopped = new ActionAdapter(
        EventConsoleAdapter.this,
        Action.FILTER_STOPPED,
        ResString.getString("FILTER_STOPPED"),
        new ImageIcon(ResImage.getImage("FILTER_STOPPED_ICON_S"))
      );
    }
    filterStopped.setObject(this);
    buttonStopped = toolBar.addAction(filterStopped, true);

    // add a new action adapter and hook up listener
    if (null == filterProblem) {
      filterProblem = new ActionAdapter(
        EventConsoleAdapter.this,
        Action.FILTER_PROBLEM,
        ResString.getString("FILTER_PROBLEM"),
        new ImageIcon(ResImage.getImage("FILTER_PROBLEM_ICON_S"))
        );
    }
    filterProblem.setObject(this);
    buttonProblem = toolBar.addAction(filterProblem, true);

    // add a new action adapter and hook up listener
    if (null == filterExpired) {
      filterExpired = new ActionAdapter(
        EventConsoleAdapter.this,
        Action.FILTER_EXPIRED,
        ResString.getString("FILTER_EXPIRED"),
        new ImageIcon(ResImage.getImage("FILTER_EXPIRED_ICON_S"))
        );
    }
    filterExpired.setObject(this);
    buttonExpired = toolBar.addAction(filterExpired, true);

    // Add a separator
    toolBar.addSeparator(null);

    if (null == findTool) {
      findTool = new ActionAdapter(
        EventConsoleAdapter.this,
        1050,
        ResString.getString("FIND"),
        new ImageIcon(ResImage.getImage("FIND")));
    }
    findTool.setObject(this);
    toolBar.addAction(findTool);

    // Add a separator
    toolBar.addSeparator(null);

    if (null == consolePauseResume) {
      // Starts with its own CONSOLE_PAUSE group and pause text. Once consolePause exists, that
      // action's group object replaces this one.
      consolePauseResume = new ActionAdapter(
        EventConsoleAdapter.this,
        Action.CONSOLE_PAUSE_RESUME,
        new ResourceGroup("CONSOLE_PAUSE")
      );
    }
    consolePauseResume.setObject(this);
    consolePauseResume.setText(ResString.getString("CONSOLE_PAUSE"));
    buttonPauseResume = toolBar.addAction(consolePauseResume);

    if (null == consolePause) {
      consolePause = new ActionAdapter(
        EventConsoleAdapter.this,
        Action.CONSOLE_PAUSE,
        new ResourceGroup("CONSOLE_PAUSE")
      );
    }
    consolePause.setObject(this);
    // Sharing the very same group object is what makes the identity comparison in actionPerformed
    // and the swaps in consolePause and _consoleResume work.
    consolePauseResume.setResourceGroup(consolePause.getResourceGroup());
    consolePause.setText(ResString.getString("CONSOLE_PAUSE"));

    if (null == consoleResume) {
      consoleResume = new ActionAdapter(
        EventConsoleAdapter.this,
        Action.CONSOLE_RESUME,
        new ResourceGroup("CONSOLE_RESUME")
      );
    }
    consoleResume.setObject(this);
    consoleResume.setText(ResString.getString("CONSOLE_RESUME"));

    if (null == labelPauseResume) {
      final String fontName = bundle.getString("SansSerif");
      labelPauseResume = new JLabel(
        ResString.getString("TOOLBAR_CONSOLE_ACTIVE")
      );
      labelPauseResume.setFont(new Font(fontName, Font.PLAIN, 12));
      labelPauseResume.setForeground(Color.darkGray);
    }
    toolBar.addComponent(labelPauseResume);

    // Add a separator
    toolBar.addSeparator(null);

    // Looked up again because the fontName above is scoped to the if block.
    final String fontName = bundle.getString("SansSerif");

    // Active Filtered Count
    if (null == labelFilteredCount) {
      labelFilteredCount = new JLabel("");
      labelFilteredCount.setFont(new Font(fontName, Font.PLAIN, 12));
      labelFilteredCount.setForeground(Color.darkGray);
    }
    toolBar.addComponent(labelFilteredCount);

    // Active Filtered Count Value
    if (null == labelFilteredCountValue) {
      labelFilteredCountValue = new JLabel("");
      labelFilteredCountValue.setFont(new Font(fontName, Font.BOLD, 12));
      labelFilteredCountValue.setForeground(Color.darkGray);
    }
    toolBar.addComponent(labelFilteredCountValue);

    // Add a separator
    toolBar.addSeparator(null);

    // Active Filtered Name
    if (null == labelFilteredName) {
      labelFilteredName = new JLabel("");
      labelFilteredName.setFont(new Font(fontName, Font.PLAIN, 12));
      labelFilteredName.setForeground(Color.blue);
    }
    toolBar.addComponent(labelFilteredName);

    // Active Filtered Name Value
    if (null == labelFilteredNameValue) {
      labelFilteredNameValue = new JLabel("");
      labelFilteredNameValue.setFont(new Font(fontName, Font.BOLD, 12));
      labelFilteredNameValue.setForeground(Color.blue);
    }
    toolBar.addComponent(labelFilteredNameValue);

    function.exit();
  } // ctor

  public ToolBarAdapter getToolBar() {
    return toolBar;
  }

  public void setToolBarAdapter(ToolBarAdapter adapter) {
    this.toolBar = adapter;
  }

  /** Maps each severity button to its severity level. */
  public Hashtable getSeverityFilterIds() {
    // Null after cleanup.
    return this.severityFilterIds;
  }

  /** Maps each upper case threshold id to its button. */
  public Hashtable getSeverityFilterButtons() {
    // Null after cleanup.
    return this.severityFilterButtons;
  }

  public ActionAdapter getFilterOpen() {
    return this.filterOpen;
  }

  public ActionAdapter getFilterStopped() {
    return this.filterStopped;
  }

  public ActionAdapter getFilterProblem() {
    return this.filterProblem;
  }

  public ActionAdapter getFilterAck() {
    return this.filterAck;
  }

  public ActionAdapter getConsolePauseResume() {
    return this.consolePauseResume;
  }

  public ActionAdapter getConsolePause() {
    return this.consolePause;
  }

  public ActionAdapter getConsoleResume() {
    return this.consoleResume;
  }

  public JLabel getlabelPauseResume() {
    return this.labelPauseResume;
  }

  /** Filter status label. */
  public JLabel getLabelFilteredCount() {
    return this.labelFilteredCount;
  }

  public JLabel getLabelFilteredCountValue() {
    return this.labelFilteredCountValue;
  }

  public JLabel getLabelFilteredName() {
    return this.labelFilteredName;
  }

  public JLabel getLabelFilteredNameValue() {
    return this.labelFilteredNameValue;
  }

  public JToggleButton getOpenButton() {
    return this.buttonOpen;
  }

  public JToggleButton getStoppedButton() {
    return this.buttonStopped;
  }

  public JToggleButton getProblemButton() {
    return this.buttonProblem;
  }

  public JToggleButton getAckButton() {
    return this.buttonAck;
  }

  public JButton getPauseResumeButton() {
    return this.buttonPauseResume;
  }

  /**
   * Releases the toolbar and empties and drops both severity maps, so their getters return null
   * afterwards.
   */
  public void cleanup() {
    Function function = unit.entry(entryOf.Public,"cleanup()");
    if (null != toolBar) {
      toolBar.cleanup();
    }

    if (null != severityFilterIds) {
      severityFilterIds.clear(); severityFilterIds = null;
    }

    if (null != severityFilterButtons) {
      severityFilterButtons.clear(); severityFilterButtons = null;
    }
    function.exit();
  } // cleanup

} // class ToolBarContainer

/**
 * Flyover row handed to action handlers for an event console row.
 * @see  EventFlyoverRow
 */
private class EventConsoleRow extends EventFlyoverRow {

  /** Returns the Type property &quot;EventConsoleRow&quot;.
      @return &quot;EventConsoleRow&quot; */
  public String getType() {
    return "EventConsoleRow";
  }
} // class EventConsoleRow


////////////////////////////////
// Class Member Methods
////////////////////////////////

/** Returns true if the input object is a &quot;EventConsoleRow&quot;. */
public static boolean isEventConsoleRow(Object input) {
  // Takes the type from a PBasedModel or from an EventConsoleRow and compares it with
  // EventConsoleRow. Any other input, including null, leaves the type null and yields false.
  Function function = unit.entry(entryOf.Public,"isEventConsoleRow(Object)");
  boolean ret = false;
  String type = null;

  if (input instanceof PBasedModel) {
    PBasedModel model = (PBasedModel)input;
    type = model.getType();
  } else if (input instanceof EventConsoleRow) {
    EventFlyoverRow row = (EventFlyoverRow)input;
    type = row.getType();
  }

  if (null != type && type.equals("EventConsoleRow")) {
    ret = true;
  }
  return function.exitFunction(ret);
}

/////////////////////////////////////////
// Member Data
/////////////////////////////////////////

/** Flag indicates if EventConsoleAdapter is in paused state. */
private boolean       consolePaused = false;

/** Indicates if the event console was paused by the button rather than by scrolling. */
private boolean       consolePausedByButton = false;

/** Expand actions act upon the current selected row.  We need to store the selected
PBasedModel since selected row may have changed by the time the action is processed. */
private PBasedModel pureEventRow = null;

/** Item filter id. */
private String      navFilterId = "";

/** Item filter name. */
private String      navFilterName = "";

/** Item filter type. */
private String      navFilterType = "";

/** Set when the mouse is released on a row header; quick links are only
followed while this flag is true.
@see #tryLinkFromLinkAnchor */
private boolean readyForQuickLink = false;

/** Saves the row that the mouse was pressed on. */
private int mousePressedRow = -1;

/** Model index of the Impact column. */
private transient int impactIndex = -1;

/** Cell editor for the event tree in the impact column. */
private transient EventConsoleImpactCellEditor impactCellEditor = null;

private JButton buttonCornerResume = null;

/** Cached event rows keyed by unique id and time stamp.  Expanded events map to
an OrderedMap of their rows. */
private OrderedMap cacheMap = new OrderedMap(new EventPredicateUID(), true);

private int eventPushSize = 0;

/** Set to true when update occurs while paused. */
private boolean updatesWhilePaused = false;

/** Set to true to ignore setContext requests when already processing a setContext. */
private boolean bypassRecursion = false;

/** Timer that resumes the console after scrolling. */
private Timer autoResumeTimer = null;

/**
 * Created lazily by createAutoResumeTimer; it calls consoleResume when the timer fires.
 * removeAutoResumeTimer detaches it and clears it.
 */
private ActionListener autoResumeActionListener = null;

/** Auto-resume delay in seconds. */
private int autoResumeDelay = 60;

/** Title without the paused marker, as last read by setTitleOverride. */
private String titleBeforeOverride = null;

////////////////////////////////////
// Member Methods
////////////////////////////////////

public EventConsoleAdapter() {
  // The mouse listener is installed here so that registerComponentListeners can attach it; if it
  // were null, that method would only trace and skip it.
  Function function = unit.entry(entryOf.Public,"EventConsoleAdapter()");

  this.mouseListener = new CursoredObjectMouseListener(); //init mouse listener
  setColumnLockingSupported(false);

  setReorderingAllowed(true);
  function.exit();
}

/** Prevents new contexts from being created. */
public boolean adapterAllowsNewContext() {
  // Always false. setContext does its own choice between reusing a context and making one.
  Function function = unit.entry(entryOf.Public,"adapterAllowsNewContext()");
  return function.exitFunction(false);
}

/** Overloaded to restore the item filter and the filter buttons from the state. */
public Object initialize(MutablePBased dataModel) throws InvalidObjException {
  // Runs the superclass initialization, then restores the item filter and the toolbar toggles from
  // the saved state. The item filter id comes from the state's EVENTCONSOLE_ITEMFILTER model, and
  // its name and type are looked up again on the navigator node. When there is no saved filter, or
  // its node is not found, the navigator's selected item is used. Any exception is traced and
  // swallowed, and the adapter is returned either way.
  Function function = unit.entry(entryOf.Public,"initialize(MutablePBased)");
  try {
    if (null != dataModel) {
      dataModel.putProperty("-2103a", true);

      super.initialize(dataModel);

      // add a PBased change listener to provide dynamic handling of title attribute changes
      registerTitleListener();

      putProperty("SR1-23739307", "$kfw.EventConsoleAdapter:-1021A$ == $kfw.LinkSymbolsGroup:PBASED.SOURCE_CONTEXT.1.-1021A$");

      putProperty("-2103b",Boolean.FALSE);

      // Create DnD helper for table rows
      this.dndHelper = new EventConsoleAdapterDnDHelper(this, false,
          0, true, 1073741824) ;

      // Restore EventConsole's toolbar item filter from saved
      // state if available
      final MutablePBased state = getState();
      if (null != state) {
        state.putProperty("-4059F", Boolean.TRUE);
        // get filter from state and get item type
        PBasedModel filter = (PBasedModel)state.getProperty("EVENTCONSOLE_ITEMFILTER");
        Navigator navigator = CNPClientMgr.getNavigator(appContext);
        if (navigator != null) {
          if (filter == null) {
            // Get the selected item in the navigator
            PBasedModel model = navigator.getSelectedModel();
            if (model != null) {
              navFilterId = (String)model.getProperty("-1020");
              navFilterName = (String)model.getProperty("-1022");
              navFilterType = (String)model.getProperty("-1021");
            }
          } else {
            navFilterId = (String)filter.getProperty("-1020");
            MutablePBased navItem = navigator.getNode(navFilterId, true, false);
            if (null != navItem) {
              navFilterName = (String)navItem.getProperty("-1022");
              navFilterType = (String)navItem.getProperty("-1021");
            } else {
              // can't find node in tree view, use the selected item
              PBasedModel model = navigator.getSelectedModel();
              if (model != null) {
                navFilterId = (String)model.getProperty("-1020");
                navFilterName = (String)model.getProperty("-1022");
                navFilterType = (String)model.getProperty("-1021");
                navigator.getNode(model, true, false);
              }
            }
          }
        }

        // Get cached selections to re-select buttons
        if (null == toolBarContainer) {
          // explicitly initialize tool bar
          toolBarContainer = new ToolBarContainer();
        }

        // The toolbar may not exist yet when initialize runs, so it is built just above.
        // buildToolBar later returns this same container because it builds one only when the field
        // is null, so the toggles reselected here are the ones shown.
        Enumeration enmr = null;
        ExpressionDefinition exprDef = null;
        ExpressionList exprList = null;
        ExpressionPredicate atom = null;
        // Walks every predicate of every list in the saved filter expression and matches its raw
        // value, ignoring case. A threshold id reselects its severity toggle. OPEN, REOPENED or
        // EXPIRED reselect the open toggle. STOPPED, PROBLEM and ACKNOWLEDGED reselect their own
        // toggles. Any other value is ignored, and nothing is ever deselected.
        MutablePBased filterProp = (MutablePBased)state.getProperty("-4050");
        if (null != filterProp) {
          exprDef = (ExpressionDefinition)filterProp.getProperty("-4051A");
          if (null != exprDef) {
            enmr = exprDef.elements();
            if (null != enmr) {
              Hashtable severityFilterButtons = toolBarContainer.getSeverityFilterButtons();
              // Iterate restored filter list
              while (enmr.hasMoreElements()) {
                exprList = (ExpressionList)enmr.nextElement();
                if (null != exprList) {
                  Enumeration enmr2 = exprList.elements();
                  if (null != enmr2) {
                    // Iterate list of item predicates
                    while (enmr2.hasMoreElements()) {
                      atom = (ExpressionPredicate)enmr2.nextElement();
                      // case: filtered by severity
                      String name = atom.rawValue().toUpperCase();
                      // The value is upper-cased to match the keys of severityFilterButtons, which
                      // the toolbar stores as upper case threshold ids.
                      if (severityFilterButtons.containsKey(name)) {
                        this.toggleFilter(
                          (JToggleButton)severityFilterButtons.get(name),
                          true // check
                        ); // toggle
                      } else if (
                        atom.rawValue().equalsIgnoreCase("OPEN") ||
                          atom.rawValue().equalsIgnoreCase("REOPENED") ||
                          atom.rawValue().equalsIgnoreCase("EXPIRED")
                      ) {
                        // case: filtered by open
                        this.toggleFilter(toolBarContainer.getOpenButton(), true);
                      } else if (atom.rawValue().equalsIgnoreCase("STOPPED")) {
                        // case: filtered by stopped status
                        this.toggleFilter(toolBarContainer.getStoppedButton(), true);
                      } else if (atom.rawValue().equalsIgnoreCase("PROBLEM")) {
                        // case: filtered by problem status
                        this.toggleFilter(toolBarContainer.getProblemButton(), true);
                      } else if (atom.rawValue().equalsIgnoreCase("ACKNOWLEDGED")) {
                        // case: filtered by ack status
                        this.toggleFilter(toolBarContainer.getAckButton(), true);
                      }
                    } // inner loop on predicates
                  } // non null expression list
                }
              } // iterate expression lists
            } // non null list of lists
          } // non null filter expression
        } // non null filter property
      }
    }
  } catch (Exception ex) {
    if (function.isTracing(classOf.Error)) {
      function.print("Exception initializing EventConsoleAdapter state: "+ex.toString());
    }
  }
  return function.exitFunction(this);
}

/** Sets the selected state for a button. */
private void toggleFilter(JToggleButton b, boolean select) {
  // Selection and border change together, so a selected filter toggle is drawn with a border, just
  // as actionPerformed draws it after a click. A call that asks for the current state changes
  // nothing. b must not be null.
  Function function = unit.entry(entryOf.Public,"toggleFilter()");
  final boolean selected = b.isSelected();
  if (selected && !select) {
    b.setSelected(false);
    b.setBorderPainted(false);
  } else if (!selected && select) {
    b.setSelected(true);
    b.setBorderPainted(true);
  }
  function.exit();
}

/**
 * Applies the threshold definition of the state, if any, to the model.
 */
private PBasedModel applyThresholds(PBasedModel pbased) {
  // Calls the superclass filterModel directly, skipping this class's expression filtering, and
  // only when the state's filter property holds a threshold definition; otherwise the model comes
  // back unchanged. Expects a state to be present.
  MutablePBased ip = (MutablePBased)getState().getProperty("-4050");
  PBasedModel ret = pbased;
  if (null != ip && ((ThresholdDefinition)ip.getProperty("-4055")) != null) {
    ret = super.filterModel(pbased);
  }
  return ret;
}

/** Overloaded to filter event rows with the console filter expression. */
public PBasedModel filterModel(PBasedModel pbased) throws FailedOperationException {

  // When the state has a filter property with an expression definition, that expression is passed
  // to FilterSequencer in a fresh environment under -4051, and the result replaces the input. The
  // superclass filter then runs on the result in every case. A missing state, property or
  // expression leaves only the superclass filter.
  Function function = unit.entry(entryOf.Public,"filterModel(PBasedModel)");

  MutablePBased state = getState();
  if (null != state) {
    MutablePBased ip = (MutablePBased)state.getProperty("-4050");
    if (null != ip) {
      final ExpressionDefinition expDef = (ExpressionDefinition)ip.getProperty("-4051A");
      if (null != expDef) {
        PropertySet env = new PropertySet();
        env.putProperty(
          "-4051",
          expDef
        );
        pbased = FilterSequencer.filter(pbased, env);
      }
    }
  }
  return (PBasedModel)function.exitFunction(super.filterModel(pbased));
}

/**
Update the EventConsole from the cache.
*/
public void updateComponentFromModel() {
  // Null tells the worker to rebuild from the context's rows instead of merging a pushed model.
  Function function = unit.entry(entryOf.Public,"updateComponentFromModel()");
  updateComponentFromModel(null);
  function.exit();
}

/** Updates table from model on the EventDispatchThread. */
public void updateComponentFromModel(PBasedModel pbased) {
  // Swing components may only be touched on the event dispatch thread. Calls from other threads
  // are queued with invokeLater and run later in arrival order, while calls already on that thread
  // run at once. pbased is copied to a final local so the anonymous Runnable can capture it.
  Function function = unit.entry(entryOf.Public,"updateComponentFromModel(PBased)");
  final PBasedModel finalPBased = pbased;
  if ( SwingUtilities.isEventDispatchThread() ) {
    runUpdateComponentFromModel(finalPBased);
  } else {
    SwingUtilities.invokeLater( new Runnable() { public void run() { runUpdateComponentFromModel(finalPBased); } } );
  }
  function.exit();
}

/**
 * Replaces cacheModel with an empty table that keeps tbl's id, type and columns, then clears and
 * refills cacheMap from tbl's rows. The rows themselves only reach cacheModel again in
 * populateCacheModelFromCacheMap. Rows are read from last to first, but cacheMap orders them with
 * its own predicate, so the read order does not decide the display order. A null tbl changes
 * nothing.
 */
public void populateCacheMap(PBasedTable tbl) {
  Function function = unit.entry(entryOf.Public,"populateCacheMap(PBased)");
  if (null != tbl) {
    cacheModel = new PBasedTable(
      tbl.getProperty("-1020"),
      (String)tbl.getProperty("-1021"),
      tbl.getColumns(),
      new DList());
    if (null != cacheMap) {
      cacheMap.clear();
      for (int i = tbl.getRowCount()-1; i >= 0; i--) {
        PBasedArray pb = (PBasedArray)tbl.getRow(i);
        // key each row by unique id and time stamp
        final Pair p = new Pair();
        // The key is the pair of unique id and global time stamp. runUpdateComponentFromModel,
        // doExpand and doCollapse build the same pair, so entries can be found and replaced across
        // calls.
        p.first = (Integer)pb.getProperty("-13026");
        p.second = (String)pb.getProperty("ISITSTSH.GBLTMSTMP");
        cacheMap.put(p, pb);
      }
    }
  }
  function.exit();
}

/** Must be run on EventDispatchThread. */
private void runUpdateComponentFromModel(PBasedModel pbased) {
  // Takes one of three paths. Without the event view permission, the table shows a single message
  // row and nothing is cached. While paused with rows already flowing, a pushed model is not
  // applied; it only sets updatesWhilePaused so that _consoleResume reloads. Otherwise the cache
  // is rebuilt or merged, cacheModel is rebuilt from cacheMap, threshold-filtered and displayed,
  // and the impact column editor is installed.
  Function function = unit.entry(entryOf.Public,"runUpdateComponentFromModel(PBased)");

  // Without the view permission only an error row is shown
  if (!UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/VIEW")) {
    PBasedList lst = new PBasedList();
    PBasedModel model = new PBasedModel();
    String infoText = msgBundle.getString("HOTLOG_REQUIRED_AUTH");
    model.putProperty("-16009", infoText);
    model.putProperty("-1020", infoText);
    lst.add(model);
    PBasedTable tbl = new PBasedTable(lst);


    tbl.putProperty("-2103", Boolean.valueOf(true));
    final PBasedArray row = new PBasedArray();
    row.add(msgBundle.getString("HOTLOG_MISSING_REQUIRED_AUTH"));
    tbl.addRow(row);

    // Update the table
    super.updateComponentFromModel(tbl);

    // Account for adding the blank link icon
    TableColumn tc = getTableComponent().getColumnModel().getColumn(0);
    ImageIcon icon = getImageIcon("BLANK");
    tc.setWidth(tc.getWidth() + icon.getIconWidth());
    resizeColumns(
      0,
      -1,
      0,
      -1);

    JComponent comp = (JComponent)getComponent();
    comp.invalidate();
    comp.validate();
    comp.repaint();
    getWorkspace().setWorkspaceChanged(false);

  } else {
    // eventFlowRows is set true at the end of each permitted pass. The filter, expand, collapse
    // and header-click paths clear it, so their reloads still apply while paused; only regular
    // updates are held back. A null input while paused changes nothing.
    if (consolePaused && eventFlowRows) {
      if (null != pbased) {
        updatesWhilePaused = true;
      }
    } else {
      KeyedContext ctx = (KeyedContext)getContext();
      if (null == pbased) {
        // A null input rebuilds only after the cache has been cleared. While cacheModel exists,
        // the existing cacheMap is simply redisplayed below.
        if (null == cacheModel && (null != ctx)) {
          final PBasedTable tbl = keyedContext.getAllRows();
          // Filters in this order: the state expression and the superclass filter, then the
          // navigator item, then caching. A rebuilt cacheMap holds every event as a plain row, so
          // setEventsExpanded(false) then re-expands each event listed in expandedEvents without
          // triggering a reload for each one.
          if (null != tbl) {
            // cache the events
            populateCacheMap(filterByNavItem(filterModel(tbl)));
            // make sure any expanded events that have been
            // re-pushed are collapsed again
            setEventsExpanded(false);
          }
        }
      } else {
        // Pushed rows pass only the navigator item filter before they are merged.
        final PBasedTable tbl = filterByNavItem(pbased);
        if (null == cacheModel) {
          populateCacheMap(tbl);
        } else {
          // Update the cache map with any new entries
          for (int i=0; i<tbl.getRowCount(); i++) {
            PBasedArray row = (PBasedArray)tbl.getRow(i);
            // each row should be added to the hash map,
            // but check if it is deleted or not
            boolean deleted = ((Boolean)row.getProperty("-1017", Boolean.valueOf(false))).booleanValue();
            final Pair p = new Pair();
            p.first = (Integer)row.getProperty("-13026");
            p.second = (String)row.getProperty("ISITSTSH.GBLTMSTMP");
            final Object o = cacheMap.get(p);
            if (deleted) {
              cacheMap.remove(p);
            } else {
              // An existing key is removed before the put, so only the new row stays under it. If
              // the event was expanded, the fresh row is expanded again without a reload, which
              // puts it back into a child map.
              if (null != o) {
                cacheMap.remove(p);
                // put/replace the value
                cacheMap.put(p, row);
                // re-expand the event if it was expanded
                if (expandedEvents.contains(p)) {
                  expandEvent(p, false);
                }
              } else { // this is a new entry
                cacheMap.put(p, row);
              }
            }
          }
        }
      }

      // Create a new cache model from the cacheMap
      // to reflect any UID changes, new entries, removed entries.
      populateCacheModelFromCacheMap();

      // Apply threshold filtering
      cacheModel = applyThresholds(cacheModel);

      // cacheModel may be replaced here by the result of the threshold filter, and the superclass
      // then shows whichever object applyThresholds returned.
      super.updateComponentFromModel(cacheModel);

      // Set up the cell editor of the Impact column
      if (null != cacheModel) {
        // Needs the displayed columns, so it runs after the superclass update and only on the
        // non-paused path.
        setupImpactColumn();
      }

    }
    // Runs on both the paused and the live path, so the count labels follow the context's total
    // even while the table is held.
    updateFilteredCount();

    eventFlowRows = true;
  }

  function.exit();
}

/** Build PBasedModel based on cached map. */
public void populateCacheModelFromCacheMap() {
  // Empties cacheModel and refills it in cacheMap's order, which EventPredicateUID sets as newest
  // time stamp first. An expanded event adds every PBasedArray of its child map, including the
  // parent row stored there under its own time stamp. A plain entry adds its single row. With
  // cacheMap null the table stays empty. cacheModel is expected to exist whenever cacheMap has
  // entries.
  Function function = unit.entry(entryOf.Public,"populateCacheModelFromCacheMap()");
  if (null != cacheModel && ((PBasedTable)cacheModel).getRowCount() > 0) {
    ((PBasedTable)cacheModel).clear();
  }
  if (null != cacheMap) {
    // rebuild the PBasedTable
    if (null != cacheModel) {
      ((PBasedTable)cacheModel).ensureRowCapacity(cacheMap.size());
    }
    // Expanded events are stored as OrderedMaps of their rows
    Enumeration enmr = cacheMap.elements();
    while (enmr.hasMoreElements()) {
      final Object o = enmr.nextElement();
      if (o instanceof OrderedMap) {
        Enumeration enmr2 = ((OrderedMap)o).elements();
        while (enmr2.hasMoreElements()) {
          final Object o2 = enmr2.nextElement();
          if (o2 instanceof PBasedArray) {
            ((PBasedTable)cacheModel).addRow((PBasedArray)o2);
          }
        }
      } else if (o instanceof PBasedArray) {
        ((PBasedTable)cacheModel).addRow((PBasedArray)o);
      }
    }
  }
  function.exit();
}

/**
 * Creates the impact cell editor once and registers this adapter as its listener. It then installs
 * the editor on whichever split table holds the EVENTCONSOLE.IMPACT column, makes that table's
 * model editable and records the column's model index for isCellEditable. When the column is not
 * displayed, getSplitTableColumn throws IllegalArgumentException and impactIndex keeps its
 * previous value.
 */
public void setupImpactColumn() {
  Function function = unit.entry(entryOf.Public,"setupImpactColumn()");

  if (null == impactCellEditor) {
    impactCellEditor = new EventConsoleImpactCellEditor(this);
    impactCellEditor.addCellEditorListener(this);
  }
  // Impact Column
  try {
    Pair p = this.getSplitTableColumn("EVENTCONSOLE.IMPACT");
    JTable tbl = (JTable)p.first;
    TableColumn tc = (TableColumn)p.second;
    tc.setCellEditor(impactCellEditor);

    if (null != tbl) {
      TableModel mdl = tbl.getModel();
      // mdl could be a TableModelSorter
      if (mdl instanceof TableModelAdapter) {
        TableModelAdapter tma = (TableModelAdapter)mdl;
        tma.setEditable(true);
        this.impactIndex = tma.getColumnIndexUsingName(bundle.getString("KFWz001511"));
      }
    }
  } catch (IllegalArgumentException ex) {
    // Impact column has been removed from console, swallow the exception
  }
  function.exit();
}

/**
Overloaded to allow editing of a table cell containing an Impact tree model.
@param x The row index of the cell.
@param y The view column index of the cell.
@return false If the property -4064 (tree view cell editing disabled) is true.
@return false If the cell is not in the impact column or its tree has no children.
*/
public boolean isCellEditable(int x, int y) {
  // Only the column whose model index equals impactIndex can be edited, and only when the cell
  // holds an impact tree whose root has children. The view index is converted to a model index
  // because the constructor allows column reordering. While impactIndex is -1, no column matches.
  Function function = unit.entry(entryOf.Public,"isCellEditable(int,int)");
  boolean ret = false;
  if (!(Boolean)getProperty("-4064",Boolean.FALSE)) {
    final JTable tbl = getTableComponent();
    final TableModelAdapter mdl = (TableModelAdapter)tbl.getModel();
    int realIndex = tbl.convertColumnIndexToModel(y);
    // only the impact column can be edited
    if (realIndex == this.impactIndex) {
      final Object o = mdl.getValueAt(x, impactIndex);
      // Check if this Impact TreeModel has children or not
      if (o instanceof EventConsoleImpactTreeModel) {
        final EventConsoleImpactTreeNode n = (EventConsoleImpactTreeNode)((EventConsoleImpactTreeModel)o).getRoot();
        if (null != n) {
          ret = n.hasChildren();
        }
      }
    }
  }
  return function.exitFunction(ret);
}

/** Filter table by navigator item selection. */
public PBasedTable filterByNavItem(PBasedModel input) {
  // Removes every row whose mapped event has no result set entry whose object id, the third
  // column, equals navFilterId ignoring case. Rows that are not PBased or have no mapped event are
  // removed as well. Nothing is filtered when the item filter is null, empty or the navigator
  // root. The input table is changed in place and returned. For example, with navFilterId NODE1, a
  // row whose entries carry NODE2 and node1 is kept.
  Function function = unit.entry(entryOf.Public,"filterByNavItem(PBased)");

  PBasedTable tbl = (PBasedTable)input;

  // Only filter if an item filter is defined and it is not the root
  if (!isRootFilter() && navFilterId != null && navFilterId.length() > 0 && null != tbl) {
    for (int i = tbl.getRowCount()-1; i >= 0; i--) {
      final Sequence row = tbl.getRow(i);
      // True means the row will be removed. It turns false as soon as one result set entry belongs
      // to the filter item.
      boolean rowInFilterItem = true;
      if (row instanceof PBased) {
        final PBased entry = (PBased)row;
        final MappedEvent env = (MappedEvent)entry.getProperty("-1025");
        if (null != env) {
          final Array rs = (Array)env.data;
          for (int k=0; k<rs.size(); k++) {
            // the object id is the third column of each result set entry
            final Array singleResultSet = (Array)rs.at(k);
            final String objectId = (String)singleResultSet.at(2);
            if (objectId.equalsIgnoreCase(navFilterId)) {
              // at least one result comes from our filter item, keep the row
              rowInFilterItem = false;
              break;
            }
          }
        }
      }
      if (rowInFilterItem) {
        // remove from table - walking table backwards
        ((PBasedSequence)tbl).remove(i, i, row);
      }
    }
  }
  return (PBasedTable)function.exitFunction(tbl);
}

/**
* Returns true if the item filter is the root item of the navigator,
* which means show all rows.
*/
public boolean isRootFilter() {
  // Compares navFilterId with the id of the root node of the navigator's current tree. The match
  // is exact and case-sensitive. Without a navigator it returns false, so item filtering stays on.
  // The navigator's current context is expected to be an SGraphContext holding a PBasedTree.
  Function function = unit.entry(entryOf.Public,"isRootFilter()");
  boolean ret = false;
  final Navigator navigator = CNPClientMgr.getNavigator(getAppContext());
  if (null != navigator) {
    final SGraphContext sgc = (SGraphContext)navigator.getCurrentContext();
    final PBasedTree data = (PBasedTree)sgc.getModel();
    final Object root = data.getRootNode();
    if (root instanceof PBased) {
      if (((String)((PBased)root).getProperty("-1020")).equals(navFilterId)) {
        ret = true;
      }
    }
  }
  return function.exitFunction(ret);
}

/** @return Item filter id. */
public String getNavFilterId() {
  return navFilterId;
}

/**
* Not implemented for this adapter.
*/
public void updateStateFromComponent() {
  Function function = unit.entry(entryOf.Public,"updateStateFromComponent()");
  if (function.isTracing(classOf.Detail)) {
   function.print("This method not implemented for " + getClass().getName());
  }
  function.exit();
}

/** Stores the item filter in the state. */
private void saveItemFilterToState() {
  // Saves the id and name but not the type; initialize looks the type up again from the navigator
  // node. The state is written back with setState and the workspace is marked changed, so the
  // filter is saved with it.
  Function function = unit.entry(entryOf.Public,"saveItemFilterToState()");
  final MutablePBased state = getState();
  if (null != state) {
    final PBasedModel model = new PBasedModel();
    model.putProperty("-1020", navFilterId);
    model.putProperty("-1022", navFilterName);
    state.putProperty("EVENTCONSOLE_ITEMFILTER", model);
  }
  setState(state);

  Workspace workspace = getWorkspace();
  if (null != workspace) {
    workspace.setWorkspaceChanged(true);
  }
  function.exit();
}

public Object getLayoutComponent() {
  Function function = unit.entry(entryOf.Public,"getLayoutComponent()");
  Object ret = super.getLayoutComponent();

  if (function.isTracing(classOf.Detail)) {
    function.print("EventConsoleAdapter "+adapterID+" LayoutComponent is "+ret.getClass().getName());
  }
  return function.exitFunction(ret);
}

/**
 * After the superclass, attaches the mouse and key listeners to the table and this adapter to both
 * scroll bars. The scroll bar hook drives pausing and auto-resume in adjustmentValueChanged.
 * deregisterComponentListeners removes exactly this set, so the two methods must stay in step.
 */
public void registerComponentListeners() {
  Function function = unit.entry(entryOf.Public,"registerComponentListeners()");
  super.registerComponentListeners();

  Component comp = (Component)super.getComponent();

  if (comp instanceof JTable) { //JTable subclasses are also JTables
    if (mouseListener == null) {
      if (function.isTracing(classOf.Detail)) {
        function.print("EventConsoleAdapter "+adapterID+" MouseListener not defined. Skipping");
      }
    } else {
      comp.addMouseListener(mouseListener);
    }

    if (keyListener == null) {
      if (function.isTracing(classOf.Detail)) {
        function.print("EventConsoleAdapter "+adapterID+" KeyListener not defined. Skipping");
      }
    } else {
      comp.addKeyListener(keyListener);
    }

    if (getScrollPane() != null) {
      // Add listener for auto-resume functionality
      getScrollPane().getVerticalScrollBar().addAdjustmentListener(this);
      getScrollPane().getHorizontalScrollBar().addAdjustmentListener(this);
    }
  } else {
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+" TableAdapter getComponent() returned: "+comp.getClass().getName());
    }
  }
  function.exit();
}

/**
 * Mirror of registerComponentListeners. Anything added there has to be removed here, or it keeps
 * firing after the adapter is detached.
 */
public void deregisterComponentListeners() {
  Function function = unit.entry(entryOf.Public,"deregisterComponentListeners()");
  super.deregisterComponentListeners();

  Component comp = (Component)super.getComponent();
  if (comp instanceof JTable) { //JTable subclasses are also JTables
    // remove mouse, key, and adjustment events listeners
    if (mouseListener == null) {
      if (function.isTracing(classOf.Detail)) {
        function.print("EventConsoleAdapter "+adapterID+" MouseListener not defined. Skipping");
      }
    } else {
      comp.removeMouseListener(mouseListener);
    }
    if (keyListener == null) {
      if (function.isTracing(classOf.Detail)) {
        function.print("EventConsoleAdapter "+adapterID+" KeyListener not defined. Skipping");
      }
    } else {
      comp.removeKeyListener(keyListener);
    }
    if (getScrollPane() != null) {
      //Remove listener for auto-resume functionality
      getScrollPane().getVerticalScrollBar().removeAdjustmentListener(this);
      getScrollPane().getHorizontalScrollBar().removeAdjustmentListener(this);
    }
  } else {
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+" TableAdapter getComponent() returned: "+comp.getClass().getName());
    }
  }
  function.exit();
}

/**
Checks authorization to determine if the request may be sent.
@return True If authorized.
@see UserManager#getCurrentUser
*/
public boolean requestIsAuthorized() {
  // Either the view or the modify permission allows the request. Showing rows in
  // runUpdateComponentFromModel needs the view permission, so a user with only modify permission
  // has the request sent but sees the message row.
  Function function = unit.entry(entryOf.Public,"requestIsAuthorized()");
  boolean ret = false;
  // If user has auth for ANY of the ranges listed, consider the situation event request authorized
  if (UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/VIEW") ||
      UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/MODIFY")) {
    ret = true;
  }
  if (function.isTracing(classOf.Detail)) {
   if (ret) {
    function.print("EventConsoleAdapter "+adapterID+" Request is authorized");
   } else {
    function.print("EventConsoleAdapter "+adapterID+" Request is not authorized");
   }
  }
  return function.exitFunction(ret);
}

/** Creates the situation event report request. */
public PBasedRequest createModelRequest() {
  // Builds a REPORT request whose query name gets a suffix when long situation names are enabled.
  // The pull size is Integer.MAX_VALUE-1. Any failure is traced and null is returned.
  Function function = unit.entry(entryOf.Public,"createModelRequest()");
  PBasedRequest ret = null;
  try {
    ret = RequestFactory.makeRequest(
      "REPORT",
      0,
      "REPORT",
      ( (SituationHelper.isSituationLongNameEnabled) ?
        "zkfw.ISITSTSH_EMPTY:621"
      : "zkfw.ISITSTSH_EMPTY"
      )
    );
    ret.setPullSize(Integer.MAX_VALUE-1);
  } catch (Exception ex) {
    if (function.isTracing(classOf.Error)) {
      function.print("EXCEPTION: Creating ModelRequest: "+ex.toString());
    }
  }
  return (PBasedRequest)function.exitFunction(ret);
}

/**
Create and return new Context for adapter based on Adapter's ContextGroup.
*/
public Context makeContext(ContextGroup cgroup) {
  Function function = unit.entry(entryOf.Public,"makeContext");
  if (function.isTracing(classOf.Detail)) {
    function.print("EventConsoleAdapter "+adapterID+" making new PushKeyedContext");
  }

  return (Context)function.exitFunction(super.makeContext(cgroup));
}

/**
Overloaded to add Expand and Collapse actions to row header popup menus.
*/
public void buildPopup(MenuDefinition def, ActionDispatcher ad, AdapterInputEvent aie) {
  // Handles three cases of mouse event. With more than one row selected, the superclass menu is
  // built for event console rows made from all selected rows. A row header click adds Expand or
  // Collapse ahead of the link menu. Any other click gets the superclass menu plus the object
  // actions of the entry under the mouse. An input event that is not a mouse event adds nothing.
  Function function = unit.entry(entryOf.Public,"buildPopup");
  if (aie.getEvent() instanceof MouseEvent) {
    final MouseEvent me = (MouseEvent)aie.getEvent();

    // Are multiple rows selected?
    int[] rows = null;
    Object o = me.getSource();
    if (o instanceof JTable) {
      rows = ((JTable)me.getSource()).getSelectedRows();
    }

    boolean multirowsSelected = ( (rows != null) ? ( (rows.length > 1) ? true : false ) : false );

    if (multirowsSelected && rows != null) {
      // multiple events selected
      super.buildPopup(def, ad, aie, getSelections(rows));
    } else {
      // Is this is a row header click?
      if (isRowHeaderClick(me)) {
        final PBasedModel m = (PBasedModel)getObjectUnderMouse(me.getX(), me.getY());
        this.pureEventRow = m;

        if (null != m) {
          final PBased p = (PBased)m.getProperty("-1029");
          if (null != p) {
            final Object o2 = p.getProperty("EVENTCONSOLE_EXPANDABLE");
            final Object o3 = p.getProperty("EVENTCONSOLE_ISEXPANDED");
            // A child row of an expanded event carries its parent in EVENTCONSOLE_EXPANDPARENT,
            // and such a row never gets an Expand item.
            final Integer uid = (Integer)p.getProperty("EVENTCONSOLE_EXPANDPARENT");
            boolean expandable = false;
            boolean expanded = false;
            boolean thereIsALink = false;

            // defend against misbehaving clients
            if (null != o2 && o2 instanceof Boolean) {
              expandable = ((Boolean)o2).booleanValue();
            }
            if (null != o3 && o3 instanceof Boolean) {
              expanded = ((Boolean)o3).booleanValue();
            }
            PBased region = getLinkAnchor(REGION_TABLE_ROW);
            if (null != region && ((Boolean)region.getProperty("-3010")).booleanValue()) {
              thereIsALink = true;
            }

            // Without a link the mouse release expands or collapses directly
            if (expandable && thereIsALink) {
              if (expanded) {
                // Add Collapse Action
                final ImageIcon icon = new ImageIcon(imageBundle.getImage("KFWz001501"));
                final ActionAdapter act = new ActionAdapter(
                  ad, COLLAPSE_EVENT_MENU_ID,
                  bundle.getString("KFWz001504"), icon
                );
                def.addSelectableAction(COLLAPSE_EVENT_MENU_ID);
                ad.addAction(act);
              } else {
                // Only display Expand if this is not an expanded child row.
                if (null == uid) {
                    final ImageIcon icon = new ImageIcon(imageBundle.getImage("KFWz001500"));
                    final ActionAdapter act = new ActionAdapter(
                      ad, EXPAND_EVENT_MENU_ID,
                      bundle.getString("KFWz001503"), icon
                    );
                    def.addSelectableAction(EXPAND_EVENT_MENU_ID);
                    ad.addAction(act);
                }
              }

              // End previous sections with separator
              def.addSeparator();
            }

            // Without a link, a row header click adds nothing to the menu: neither Expand/Collapse
            // above nor the superclass items.
            if (thereIsALink) {
              super.buildPopup(def, ad, aie);
            }
          }
        }
      } else {
        super.buildPopup(def, ad, aie);
        // the actions of the type of the event under the mouse: offered for its entry,
        // carried out on its event console row
        final Object entry = getObjectUnderMouse(me.getX(), me.getY());
        if (entry instanceof Typed) {
          final Hashtable context = getActionContext();
          // The target row is taken from the clicked point rather than from the selection and is
          // captured once, and the listener runs the chosen action's definition against it. The
          // event source is expected to be a JTable here.
          final EventConsoleRow target = createEventConsoleRow(getRow(((JTable)o).rowAtPoint(me.getPoint())));
          final ActionDispatcher objectActions = new ActionDispatcher();
          objectActions.addListener(new ActionAdapterListener() {
            public void actionPerformed(ActionAdapterEvent chosen) {
              ObjectTypeMgr.executeAction(context, (PropertySet)((Pair)chosen.getObjSource()).first, target);
            }
          });
          // Object actions are first collected in a private dispatcher so their listener carries
          // the target. Each is then copied into the menu's dispatcher under its own action id.
          ObjectTypeMgr.addObjectActions(context, def, objectActions, new Typed[] {(Typed)entry}, true);
          for (Enumeration actions = objectActions.getActions(); actions.hasMoreElements();) {
            final ActionAdapter action = (ActionAdapter)actions.nextElement();
            ad.addAction(action.getAction(), action);
          }
        }
      }
    }
  }
  function.exit();
}

/**
 * Adds the workspace and the current user to the action context.
 */
public Hashtable getActionContext() {
  // Starts from the superclass context, or from an empty table when that is null, and adds
  // WORKSPACE and USER so action handlers find both keys.
  Function function = unit.entry(entryOf.Public,"getActionContext()");
  Hashtable ret = super.getActionContext();
  if (null == ret) {
    ret = new Hashtable();
  }
  ret.put( "WORKSPACE", getWorkspace() );
  ret.put( "USER", UserManager.getCurrentUser() );
  return (Hashtable)function.exitFunction(ret);
}

/**
@return The icon of the Severity cell of the given row, or null.
*/
public ImageIcon getSeverityIcon(int rowIndex) {
  // Looks up the column named exactly Severity in the table model and expects a LinearCell there.
  // When the column does not exist, or the cell is empty, it returns null.
  Function function = unit.entry(entryOf.Public,"getSeverityIcon()");

  final String attrName= "Severity";
  ImageIcon ret = null;

  // Get the table model
  final JTable tableComponent = getTableComponent();
  TableModelAdapter model = (TableModelAdapter)tableComponent.getModel();

  int colValue = model.getColumnIndexUsingName(attrName);
  if (colValue == -1) {
    if (function.isTracing(classOf.Detail)) {
      function.print("Column with name "+attrName+" not found");
    }
  } else {
    final LinearCell lc = (LinearCell)model.getValueAt(rowIndex, colValue);
    if (null != lc) {
      ret = lc.getCellIcon();
    }
  }
  return (ImageIcon)function.exitFunction(ret);
}

public Object getObjectUnderMouse(int xLoc, int yLoc) {
  // Maps the point to a view row and wraps that row with createEventEntry, so the entry's index is
  // the view row. Returns null when there is no table or no row at the point.
  Function function = unit.entry(entryOf.Public,"getObjectUnderMouse()");

  PBasedModel ret = null;
  JTable table = getTableComponent();

  if (table == null) {
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+" TableAdapter table is null");
    }
  } else {
    int row = table.rowAtPoint(new Point(xLoc, yLoc));
    if (row == -1) {
      if (function.isTracing(classOf.Detail)) {
        function.print("EventConsoleAdapter "+adapterID+" no row defined at point "+xLoc+" "+yLoc);
      }
    } else {
      PBasedArray pb = (PBasedArray)((TableModelAdapter)table.getModel()).getRow(row, false);
      ret = createEventEntry(pb, row);
    }
  }

  if (function.isTracing(classOf.Detail)) {
    if (null == ret) {
      function.print("EventConsoleAdapter "+adapterID+" returning null CursoredObject");
    } else {
      function.print("EventConsoleAdapter "+adapterID+" returning "+ret.getClass().getName());
      function.print("EventConsoleAdapter "+adapterID+" CursoredObject: "+ret.toString());
    }
  }
  return function.exitFunction(ret);
}

/** Builds event console rows for the given table rows. */
private Typed[] getSelections(int[] rows) {
  // Makes one event console row per selected index. An index that getRow cannot resolve falls back
  // to the row last pressed with the mouse.
  final Typed[] selection = new Typed[rows.length];
  for (int i=0; i<rows.length; i++) {
    selection[i] = createEventConsoleRow(getRow(rows[i]));
  }
  return selection;
}

/** Handles toolbar, menu and row actions. */
public void actionPerformed(ActionAdapterEvent e) {
  // When more than one row is selected and the source is a Pair, the object action runs on all
  // selected rows and the selection is cleared. Otherwise a context and a state are required. The
  // firing toggle's border is synced to its selection, and the action id is dispatched: expand and
  // collapse act on pureEventRow, filter buttons add or remove predicates, pause/resume flips the
  // state, and ids from 2000 up are prepared as object actions before the superclass handles them.
  Function function = unit.entry(entryOf.Public,"actionPerformed");

  if (function.isTracing(classOf.Detail)) {
    dumpCurrencies();
  }

  Object o = e.getObjSource();

  int[] rows = ( (JTable) getComponent() ).getSelectedRows();

  if (rows.length > 1 && o instanceof Pair) {
    // get the action definition
    final PropertySet actionDefinition = (PropertySet)((Pair)o).first;
    ObjectTypeMgr.executeAction(getActionContext(), actionDefinition, getSelections(rows));
    // unselect the rows
    ( (JTable) getComponent() ).clearSelection();
  } else {
    final PushKeyedContext ctx = (PushKeyedContext)getContext();
    if (null == ctx) {
      if (function.isTracing(classOf.Error)) {
        function.print("Error EventConsoleAdapter "+adapterID+" Context is null. Action not performed");
      }
      function.exit();
      return;
    }

    if (null == getState()) {
      if (function.isTracing(classOf.Error)) {
       function.print("EventConsoleAdapter "+adapterID+" STATE property not defined. No action");
      }
      function.exit();
      return;
    }

    int action = e.getAction();
    // Toggle state of the button that fired the action, if any
    boolean border = false;
    JToggleButton toggle = null;
    Object source = e.getActionEvent().getSource();
    if (source instanceof JToggleButton) {
      toggle = (JToggleButton)source;
      // Read after Swing has already flipped the toggle, so true means the button was just turned
      // on and the filter is to be added.
      border = toggle.isSelected();
      // Filter indicator
      toggle.setBorderPainted(border);
    }

    switch (action) {
      case EXPAND_EVENT_MENU_ID:
        if (function.isTracing(classOf.Detail)) {
          function.print("EventConsoleAdapter "+adapterID+": Expand Event is selected");
        }
        doExpand(pureEventRow, true);
        break;
      case COLLAPSE_EVENT_MENU_ID:
        if (function.isTracing(classOf.Detail)) {
          function.print("EventConsoleAdapter "+adapterID+": Collapse Event is selected");
        }
        doCollapse(pureEventRow, true);
        break;
      case Action.FILTER_SEVERITY: {
        // Severity toggles filter on the state-name column, using the button's severity level
        // string from the toolbar map as the value.
        filterConsole(
          this.getFilterAttribute(true),
          (String)this.toolBarContainer.getSeverityFilterIds().get(toggle),
          border
          );
      } break;
      // Status toggles filter on the status column with one-letter codes. For Y, filterConsole
      // also adds or removes E and F.
      case Action.FILTER_OPEN: {
        filterConsole(
            this.getFilterAttribute(false),
            "Y",
            border
            );
      } break;
      case Action.FILTER_STOPPED: {
        filterConsole(
          this.getFilterAttribute(false),
          "P",
          border
          );
      } break;
      case Action.FILTER_PROBLEM: {
        filterConsole(
          this.getFilterAttribute(false),
          "X",
          border
          );
      } break;
      case Action.FILTER_ACK: {
        filterConsole(
          this.getFilterAttribute(false),
          "A",
          border
          );
      } break;
      case Action.FILTER_EXPIRED: {
        filterConsole(
          this.getFilterAttribute(false),
          "F",
          border
          );
      } break;
      case Action.FILTER_NONE:
        break;
      case Action.CONSOLE_PAUSE_RESUME: {
        // Compares by identity. If the visible button carries the resume group, the console is
        // paused and this click resumes it. Otherwise the click pauses and marks the pause as made
        // by the button, so scrolling back to the top will not end it.
        if (
          toolBarContainer.getConsolePauseResume().getResourceGroup() ==
            toolBarContainer.getConsoleResume().getResourceGroup()
        ) {
          this.consoleResume();
        } else {
          this.consolePausedByButton = true;
          this.consolePause();
        }
      } break;
      case Action.CONSOLE_RESUME: {
        this.consoleResume();
      } break;
      default:
        // An id from 2000 up with a Pair source is an object action. Its source is replaced by the
        // action definition paired with an EventConsoleRow of the selected row, and an expanded
        // parent or a child row is collapsed before the superclass runs the action.
        if (action >= 2000) {
          Object target = null;
          if (o instanceof Pair) {
            final PropertySet actionDefinition = (PropertySet) ((Pair) o).first;
            target = ( (Pair) o).second;

            String handler = (String) actionDefinition.getProperty("-18005");
            // Print Target, Action, and ActionHandler for debug
            if (function.isTracing(classOf.Detail)) {
              if (null != handler) {
                function.print("ActionHandler:    " + handler.toString());
              }
              else {
                function.print("ActionHandler: is null");
              }

              if (null != actionDefinition) {
                function.print("ActionDefinition: " + actionDefinition.toString());
              }
              else {
                function.print("ActionDefinition: is null");
              }

              if (null != target) {
                function.print("Target:           " + target.toString());
              }
              else {
                function.print("Target: is null");
              }
            }

            // Replaces the original target, so the handler receives the event console row rather
            // than the cursored entry.
            EventConsoleRow ecType = createEventConsoleRow();
            Pair p = new Pair(actionDefinition, ecType);
            e.setObjSource(p);
          }

          // Determine if we need to Collapse the Event
          if (null != target) {

            // A target made by createEventEntry holds its table row under -1029; the expand flags
            // are read from that row.
            PBased row = (PBased)((PBased)target).getProperty("-1029");
            if (null != row) {
              Boolean eventExpanded = (Boolean) row.getProperty("EVENTCONSOLE_ISEXPANDED");
              Integer rowUniqueId = (Integer) row.getProperty("EVENTCONSOLE_EXPANDPARENT");
              boolean collapseNow = false;

              if (null != eventExpanded) {
                if (eventExpanded.booleanValue()) {
                  // This row is Expanded, collapse it
                  collapseNow = true;
                }
              }

              if (null != rowUniqueId) {
                // This is a child row that is expanded
                collapseNow = true;
              }

              if (collapseNow) {
                doCollapse((PBasedModel)target, true);
              }
            }
          }
        }
        if (function.isTracing(classOf.Detail)) {
          function.print("EventConsoleAdapter " + adapterID + ": UNCLAIMED_ACTION: " + action + " Passing to TableAdapter");
        }
        super.actionPerformed(e);
        // After action 2002 the console is redrawn from the cache.
        if (action == 2002) {
          updateComponentFromModel(null);
        }
        break;
    } // switch on action
  }
  function.exit();
}

/** Returns an &quot;EventConsoleRow&quot; based on the selected row. */
private EventConsoleRow createEventConsoleRow() {
  PBasedArray parm = getSelectedRow();
  return createEventConsoleRow(parm);
}

/** Returns an &quot;EventConsoleRow&quot; based on the given row. */
private EventConsoleRow createEventConsoleRow(PBasedArray parm) {

  // Copies the situation fields of a table row into a new EventConsoleRow and attaches a situation
  // model built from them. A null row falls back to the row last pressed with the mouse. If that
  // fails too, the result is an empty row, never null. The situation's name is the full name when
  // long names are enabled, else the short name, and a missing full name defaults to the short
  // name.
  final EventConsoleRow eventFlyoverRow = new EventConsoleRow();

  if (null == parm) {
    // fall back to the row the mouse was pressed on
    parm = getRow(mousePressedRow);
  }

  if (null != parm) {
    final String situationNmOld = (String)parm.getProperty("ISITSTSH.SITNAME","");
    final String situationName  = (String)parm.getProperty("ISITSTSH.FULLNAME",situationNmOld);
    final String originNode     = (String)parm.getProperty("ISITSTSH.ORIGINNODE","");
    final String node           = (String)parm.getProperty("ISITSTSH.NODE","");
    final String localTy        = (String)parm.getProperty("ISITSTSH.LCLTMSTMP","");
    final String deletedStatus  = (String)parm.getProperty("ISITSTSH.DELTASTAT","");
    final String atomize        = (String)parm.getProperty("ISITSTSH.ATOMIZE","");
    final Integer Type          = (Integer)parm.getProperty("ISITSTSH.TYPE");
    final String globalTy       = (String)parm.getProperty("ISITSTSH.GBLTMSTMP","");
    final String currentTy      = (String)parm.getProperty("ISITSTSH.LCLTMSTMP","");
    final Integer expandParent  = (Integer) parm.getProperty("EVENTCONSOLE_EXPANDPARENT");
    final String environment    = (String)parm.getProperty("-13027",situationNmOld);
    final Object uniqueId       = parm.getProperty("-13026",situationNmOld);
    // Set internal situational object properties
    final PBasedModel situation = new PBasedModel(
      environment,
      "SITUATION",
      ((SituationHelper.isSituationLongNameEnabled) ? situationName : situationNmOld)
    );
    situation.putProperty("-1036", true);
    situation.putProperty("NAV_CTX_UNKNOWN", true);
    eventFlyoverRow.putProperty("-1020", situationNmOld);
    eventFlyoverRow.putProperty("-16502", originNode);
    eventFlyoverRow.putProperty("-16500", localTy);
    eventFlyoverRow.putProperty("-16506", deletedStatus);
    eventFlyoverRow.putProperty("ISITSTSH.SITNAME", situationNmOld);
    eventFlyoverRow.putProperty("ISITSTSH.FULLNAME", situationName);
    eventFlyoverRow.putProperty("ISITSTSH.TYPE", Type);
    eventFlyoverRow.putProperty("ISITSTSH.GBLTMSTMP", globalTy);
    eventFlyoverRow.putProperty("ISITSTSH.LCLTMSTMP", currentTy);
    eventFlyoverRow.putProperty("ISITSTSH.ORIGINNODE", originNode);
    eventFlyoverRow.putProperty("ISITSTSH.NODE", node);
    eventFlyoverRow.putProperty("-13026", uniqueId);
    if (null != atomize && atomize.length() > 0) {
      eventFlyoverRow.putProperty("-16503", atomize);
    } else {
      eventFlyoverRow.putProperty("-16503", "");
    }
    if (null != expandParent) {
      eventFlyoverRow.putProperty("EVENTCONSOLE_EXPANDPARENT", expandParent);
    }

    eventFlyoverRow.putProperty("-13029", situation);
  }

  return eventFlyoverRow;
}

public PBasedModel getTargetLocator(PBased input) {
  // Reads the object id and type from the third and fourth columns of the first row of the mapped
  // event table, found under -1025 in the input's -1029 state, and wraps them in a locator model.
  // Returns null when the state or the mapped event is missing.
  Function function = unit.entry(entryOf.Public,"getTargetLocator()");
  PBasedModel ret = null;

  MutablePBased state = (MutablePBased)input.getProperty("-1029");
  if (null == state) {
    if (function.isTracing(classOf.Detail)) {
      function.print("STATE property missing from Target");
    }
  } else {
    final MappedEvent env = (MappedEvent)state.getProperty("-1025");
    if (null == env) {
      if (function.isTracing(classOf.Detail)) {
        function.print("ENVIRONMENT property missing from Target STATE");
      }
    } else {
      final PBasedTable table = env.dataTable;
      final String objectId = (String)table.getCell(0, 2);
      final String objectType = (String)table.getCell(0, 3);

      if (function.isTracing(classOf.Detail)) {
        function.print("ObjectID: "+objectId+"  ObjectType: "+objectType);
      }
      ret = new PBasedModel(objectId, objectType);
    }
  }

  if (function.isTracing(classOf.Detail)) {
    if (null == ret) {
      function.print("NodeLocator not found");
    } else {
      function.print("NodeLocator: "+ret.toString());
    }
  }

  return (PBasedModel)function.exitFunction(ret);
}

public PBasedModel getTargetNode(PBased input) {
  // Resolves the locator through the navigator. Returns null when the locator or the navigator is
  // missing, or when the navigator finds no node.
  Function function = unit.entry(entryOf.Public,"getTargetNode()");
  PBasedModel ret = null;

  PBasedModel ti = getTargetLocator(input);
  if (null == ti) {
    if (function.isTracing(classOf.Detail)) {
      function.print("Error: Could not get Locator for Target node. Skipping");
    }
  } else {
    Navigator navigator = CNPClientMgr.getNavigator(appContext);
    if (null == navigator) {
      if (function.isTracing(classOf.Error)) {
        function.print("Error: Could not get Navigator. Skipping");
      }
    } else {
      ret = (PBasedModel) navigator.getNode(ti, true);
    }
  }

  if (function.isTracing(classOf.Detail)) {
    if (null == ret) {
      function.print("Node not found");
    } else {
      function.print("Node: "+ret.toString());
    }
  }
  return (PBasedModel)function.exitFunction(ret);

} // getTargetNode

/**
Return the cache model row at the given index.
*/
public PBasedArray getCacheModelRow(int rowIndex) {
  // Reads under the context lock, so the bounds check and the read see the same rows. An index
  // outside 0 to rowCount-1, a missing cache, or a row that is not a PBasedArray gives null.
  Function function = unit.entry(entryOf.Public,"getCacheModelRow()");

  PBasedArray row = null;

  int rowCount = 0;

  if (null != cacheModel) {
    synchronized (keyedContext.getContextLock()) {
      rowCount = ((PBasedTable)cacheModel).getRowCount();
      if (rowIndex >= 0 && rowIndex < rowCount) {
        Sequence s = ((PBasedTable)cacheModel).getRow(rowIndex);
        if (null != s) {
          if (s instanceof PBasedArray) {
            row = (PBasedArray)s;
          }
        }
      } else {
        if (function.isTracing(classOf.Detail)) {
          function.print("Index out of range. Input index: "+rowIndex+" Number of rows: "+rowCount);
        }
      }
    }
  }
  return (PBasedArray)function.exitFunction(row);
}

/**
 * True when the row's delta status is N. It is also true when the row cannot be read, because ret
 * starts as true. For example, status Y gives false.
 */
public boolean isEventClosed(int rowIndex) {
  Function function = unit.entry(entryOf.Public,"isEventClosed()");

  boolean ret = true;
  final PBasedArray row = getCacheModelRow(rowIndex);
  if (null == row) {
    if (function.isTracing(classOf.Detail)) {
      function.print("Row "+rowIndex+" not retrievable");
    }
  } else {
    final String status = (String)row.getProperty("ISITSTSH.DELTASTAT");
    if (function.isTracing(classOf.Detail)) {
      function.print("Row "+rowIndex+" status: "+status);
    }
    if (!status.equals("N")) {
      ret = false;
    }
  }
  return function.exitFunction(ret);
}

/**
 * True when the delta status is D, and also when the row cannot be read.
 */
public boolean isEventDeleted(int rowIndex) {
  Function function = unit.entry(entryOf.Public,"isEventDeleted()");

  boolean ret = true;
  final PBasedArray row = getCacheModelRow(rowIndex);
  if (null == row) {
    if (function.isTracing(classOf.Detail)) {
      function.print("Row "+rowIndex+" not retrievable");
    }
  } else {
    final String status = (String)row.getProperty("ISITSTSH.DELTASTAT");
    if (function.isTracing(classOf.Detail)) {
      function.print("Row "+rowIndex+" status: "+status);
    }
    if (!status.equals("D")) {
      ret = false;
    }
  }
  return function.exitFunction(ret);
}

/**
 * True when the delta status is P, and also when the row cannot be read.
 */
public boolean isEventStopped(int rowIndex) {
  Function function = unit.entry(entryOf.Public,"isEventStopped()");

  boolean ret = true;
  final PBasedArray row = getCacheModelRow(rowIndex);
  if (null == row) {
    if (function.isTracing(classOf.Detail)) {
      function.print("Row "+rowIndex+" not retrievable");
    }
  } else {
    final String status = (String)row.getProperty("ISITSTSH.DELTASTAT");
    if (function.isTracing(classOf.Detail)) {
      function.print("Row "+rowIndex+" status: "+status);
    }
    if (!status.equals("P")) {
      ret = false;
    }
  }
  return function.exitFunction(ret);
}


/** Overloaded to call TableAdapter.layout. */
public void layout(boolean lq) {
  Function function = unit.entry(entryOf.Public,"layout()");
  super.layout(lq);
  function.exit();
}

/** Overloaded to return the cache model. */
final public PBasedModel getModel() {
  // Returns the displayed cache rather than the context's model. It is final, so subclasses cannot
  // redirect it.
  Function function = unit.entry(entryOf.Public,"getModel()");
  return (PBasedModel)function.exitFunction(cacheModel);
}

/**
 * selectedRow is kept by the superclass. A value of -1 means nothing is selected and gives null.
 */
public PBasedArray getSelectedRow() {
  Function function = unit.entry(entryOf.Public,"getSelectedRow()");

  if (function.isTracing(classOf.Detail)) {
    function.print("EventConsoleAdapter "+adapterID+" SelectedRow: "+selectedRow+" SelectedColumn: "+selectedColumn);
  }

  PBasedArray ret = null;

  if (selectedRow == -1) {
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+" Row not selected. Skipping");
    }
  } else {
    ret = getRow(selectedRow);
  }
  return (PBasedArray)function.exitFunction(ret);
}

/**
 * Returns null for a negative or too large index, or when there is no table. A valid row object,
 * as returned by the model, is tagged with type EventConsoleRow under -1021A before it is
 * returned.
 */
public PBasedArray getRow(int row) {
  Function function = unit.entry(entryOf.Public,"getRow()");

  PBasedArray ret = null;

  if (row >= 0) {
    JTable tbl = getTableComponent();
    if (null != tbl) {
      TableModelAdapter tma = (TableModelAdapter)tbl.getModel();

      // check that the row is valid
      int ct = tma.getRowCount();
      if (row >= ct) {
        if (function.isTracing(classOf.Detail)) {
          function.print("EventConsoleAdapter "+adapterID+" input row number "+row+" invalid for row count "+ct);
        }
      } else {
        ret = (PBasedArray) tma.getRow(row, false);
        if (null != ret) {
          ret.putProperty("-1021A", "EventConsoleRow");
        }
      }
    }
  }
  return (PBasedArray)function.exitFunction(ret);
}

/**
 * Returns the result of calling getRow.
 */
public PBased getPBasedRow(int row) {
  return getRow(row);
}

/**
 * Returns the navigator's adapter only when the navigator's current context is an SGraphContext
 * bound to exactly one adapter and that adapter is a TreeAdapter; every other case gives null. For
 * example, a context with two adapters is traced as a warning and gives null.
 */
public Adapter getAdapterForEventResults() {
  Function function = unit.entry(entryOf.Public,"getAdapterForEventResults()");
  Adapter ret = null;
  Navigator nav = CNPClientMgr.getNavigator(getAppContext());
  if (nav == null) {
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+" Navigator not found. Skipping");
    }
  } else {
    Context ctx = nav.getCurrentContext();
    if (function.isTracing(classOf.Detail)) {
      function.print("Navigator Context is "+ctx.getClass().getName());
    }
    if (!(ctx instanceof SGraphContext)) {
      if (function.isTracing(classOf.Detail)) {
       function.print("Navigator Context is not SGraphContext. Skipping");
      }
    } else {
      SGraphContext sgc = (SGraphContext)ctx;
      int list = sgc.getAdapterListSize();
      if (list != 1) {
        if (function.isTracing(classOf.Detail)) {
          function.print("Warning: Navigator context associated with "+list+" active Adapters");
        }
      } else {
        Adapter adapter = sgc.getAdapter(0);
        if (function.isTracing(classOf.Detail)) {
          function.print("SGraphContext Adapter is "+adapter.getClass().getName()+" "+adapter.adapterID);
        }
        if (!(adapter instanceof TreeAdapter)) {
          if (function.isTracing(classOf.Detail)) {
           function.print("SGrahpContext is not TreeAdapter. Skipping");
          }
        } else {
          ret = adapter;
        }
      }
    }
  }

  return (Adapter)function.exitFunction(ret);
}

/**
Releases the cell editor and the auto-resume timer.
*/
public void cleanup() {
  // Runs the superclass cleanup first, then drops the saved row and the bundle, detaches from the
  // impact editor, and stops and removes the auto-resume timer. Methods that read bundle must not
  // run after this.
  Function function = unit.entry(entryOf.Public,"cleanup()");
  super.cleanup();

  this.pureEventRow = null;
  this.bundle = null;

  if (null != impactCellEditor) {
    impactCellEditor.removeCellEditorListener(this);
    impactCellEditor = null;
  }
  if (autoResumeTimer != null)  {
    removeAutoResumeTimer();
  }
  function.exit();
}

/**
Returns the console toolbar, creating it if needed.
*/
public ToolBarAdapter buildToolBar() {
  // Returns the container built by initialize when that ran first, so the toggles reselected there
  // are the ones shown.
  Function function = unit.entry(entryOf.Public,"buildToolBar()");
  if (null == toolBarContainer) {
    toolBarContainer = new ToolBarContainer();
  }
  return (ToolBarAdapter)function.exitFunction(toolBarContainer.getToolBar());
}

/**
 * Builds the adapter type description as nested property models and registers it in
 * AdapterTypeTable. It sets the class name and type id, a permission list, the extra panel classes
 * in moreTabs, header and footer groups, and a default table configuration with its column list.
 * ObjectFactory turns the description into an AdapterType. Any failure is traced and the type
 * stays unregistered.
 */
public static void registerAdapterType() {
  Function function = unit.entry(entryOf.Public,"registerAdapterType()");

  PBasedModel dataTypeAdapterType = new PBasedModel("EVENTCONSOLE", "candle.fw.pres.AdapterType", "EVENTCONSOLE");

  dataTypeAdapterType.putProperty("-4000", "candle.fw.pres.adapters.EventConsoleAdapter");
  dataTypeAdapterType.putProperty("-1021A", "kfw.EventConsoleAdapter");
  dataTypeAdapterType.putProperty("-1010", "PropertySet");
  final PBasedModel genericHandler = new PBasedModel();

  genericHandler.putProperty("-1650", false);

  genericHandler.putProperty("-1652", true);

  genericHandler.putProperty("-1651", 1073741824);

  dataTypeAdapterType.putProperty("-1029", genericHandler);

  // Lists the event view permission and a feature permission for this type.
  final Array additionalPermissions = new Array();

  additionalPermissions.add("KFW/EVENT/*/VIEW");
  additionalPermissions.add("KFW/FEATURE/DE/ENABLE");
  dataTypeAdapterType.putProperty("-2012", additionalPermissions);

  final PropertySet attrAdded = new PropertySet();

  attrAdded.putProperty("-1020", "EVENTCONSOLE");
  attrAdded.putProperty("-1028", "FW");
  dataTypeAdapterType.putProperty("-1031", attrAdded);

  String[] moreTabs = {
    "candle.fw.pres.dialogs.FilterPanel",
    "candle.fw.pres.dialogs.ThresholdPanel",
    "candle.fw.pres.dialogs.StylePanel"
  };

  dataTypeAdapterType.putProperty("-4010", moreTabs);

  PropertySet groupNames = new PropertySet();

  groupNames.putProperty("Header", "ChartTitlePanel");
  groupNames.putProperty("Footer", "ChartTitlePanel");

  dataTypeAdapterType.putProperty("-4245", groupNames);
  dataTypeAdapterType.putProperty("-4244", "EventConsoleImageMapPanel");
  dataTypeAdapterType.putProperty("-4246", "Header");

  // EventConsole-specific adapter properties

  PBasedModel eventConsoleAdapterType = new PBasedModel("candle.fw.pres.adapters.EventConsoleAdapter");
  eventConsoleAdapterType.putProperty("-1022", NamedAttributeHelper.resolveText("kfw:EVENTCONSOLE_TEXT"));

  eventConsoleAdapterType.putProperty("-1021A", "kfw.EventConsoleAdapter");

  eventConsoleAdapterType.putProperty("-4067", "candle.fw.pres.PushKeyedContext");

  eventConsoleAdapterType.putProperty("-2103", true);
  eventConsoleAdapterType.putProperty("-2103a", true);

  PBasedModel baseTableConfiguration = new PBasedModel();

  baseTableConfiguration.putProperty("-4201", 7);
  baseTableConfiguration.putProperty("-4203a", false);
  baseTableConfiguration.putProperty("-4204", false);
  baseTableConfiguration.putProperty("-4206", "Serif");
  baseTableConfiguration.putProperty("-4208", 1);
  baseTableConfiguration.putProperty("-4207", 16);
  baseTableConfiguration.putProperty("-4209", false);
  baseTableConfiguration.putProperty("-4211", "Serif");
  baseTableConfiguration.putProperty("-4213", 0);
  baseTableConfiguration.putProperty("-4212", 14);
  baseTableConfiguration.putProperty("-2508", Integer.MAX_VALUE-1);

  // Default columns of the console
  PropertySet tableD = new PropertySet();

  // Default column order of a new console. agingTimerFired and setupImpactColumn look up the age,
  // impact and global time stamp columns by the names used here, so renaming them here breaks
  // those lookups.
  tableD.putProperty("-4057", new String[] {
    "EVENTCONSOLE.STATENAME", "EVENTCONSOLE.STATUS", "EVENTCONSOLE.OWNER", "ISITSTSH.FULLNAME",
    "ISITSTSH.ATOMIZE", "EVENTCONSOLE.SOURCE", "EVENTCONSOLE.IMPACT", "ISITSTSH.GBLTMSTMP",
    "EVENTCONSOLE.AGE", "ISITSTSH.LCLTMSTMP", "ISITSTSH.TYPE", "ISITSTSH.SITNAME"
  });
  baseTableConfiguration.putProperty("-4050", tableD);

  eventConsoleAdapterType.putProperty("-1029", baseTableConfiguration);
  dataTypeAdapterType.putProperty("-4060", eventConsoleAdapterType);

  AdapterType adapterType = null;
  try {
    adapterType = (AdapterType) ObjectFactory.make(dataTypeAdapterType);
    AdapterTypeTable.addAdapterType(adapterType);
  } catch (Exception ex) {
    final String msg = "EXCEPTION: EventConsoleAdapter could not be registered";
    if (function.isTracing(classOf.Error)) {
      function.print(msg);
      function.print(ex, false);
    }
  }
  function.exit();
}

/**
 * Sets paused, shows the paused label and title, and gives the pause/resume button the resume
 * group, which tells actionPerformed that the next click resumes. The toolbar must exist. The
 * timer is not touched here; adjustmentValueChanged starts it.
 */
public final void consolePause() {
  Function function = unit.entry(entryOf.Public,"consolePause()");
  consolePaused = true;
  toolBarContainer.getlabelPauseResume().setText(ResString.getString("TOOLBAR_CONSOLE_PAUSED"));
  setTitleOverride(consolePaused);
  toolBarContainer.getConsolePauseResume().setResourceGroup(toolBarContainer.getConsoleResume().getResourceGroup());
  function.exit();
}

/** Resumes the console on the EventDispatchThread. */
public final void consoleResume() {
  // Can be called from any thread. When needed, the work is queued onto the event dispatch thread.
  Function function = unit.entry(entryOf.Public,"consoleResume()");
  if ( SwingUtilities.isEventDispatchThread() ) {
    _consoleResume();
  } else {
    SwingUtilities.invokeLater( new Runnable() { public void run() { _consoleResume(); } } );
  }
  function.exit();
}

/**
 * Scrolls to the top, clears both pause flags, stops the timer and restores the active label and
 * title. When updates arrived while paused, it clears the cache and reloads, so held-back pushes
 * are not replayed one by one but replaced by the context's full row set. Finally the button gets
 * the pause group again.
 */
private final void _consoleResume() {
  Function function = unit.entry(entryOf.Public,"_consoleResume()");
  JTable tbl = getTableComponent();
  Rectangle top = new Rectangle(0, 0, 0, 0);
  if (null != tbl) {
    tbl.scrollRectToVisible(top);
  }
  consolePaused = false;
  consolePausedByButton = false;
  if (autoResumeTimer != null && autoResumeTimer.isRunning()) {
    autoResumeTimer.stop();
  }
  toolBarContainer.getlabelPauseResume().setText(ResString.getString("TOOLBAR_CONSOLE_ACTIVE"));
  setTitleOverride(consolePaused);
  // reload everything that arrived while paused
  if (updatesWhilePaused) {
    updatesWhilePaused = false;
    clearCache();
    updateComponentFromModel(null);
  }
  toolBarContainer.getConsolePauseResume().setResourceGroup(toolBarContainer.getConsolePause().getResourceGroup());
  function.exit();
}

/**
 * The delay comes from the cnp.eventcon.autoresume.delay global property, in seconds. When that is
 * missing or not a number, the last value is kept, 60 by default. The Swing timer takes
 * milliseconds, so 90 becomes 90000. The start is queued on the event dispatch thread, and each
 * firing calls consoleResume.
 */
private void createAutoResumeTimer() {
  Function function = unit.entry(entryOf.Private,"createAutoResumeTimer()");
  if (autoResumeActionListener == null) {
    autoResumeActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        consoleResume();
      }
    };
  }
  String delay = CNPGlobalAppContext.getProperty("cnp.eventcon.autoresume.delay");
  if (delay != null) {
    try {
      autoResumeDelay = Integer.parseInt(delay);
    } catch (NumberFormatException ex) {
      // keep the default delay
    }
  }
  if (function.isTracing(classOf.Detail)) {
    function.print("Creating auto-resume timer with delay of "+autoResumeDelay+" secs");
  }
  autoResumeTimer = new Timer(autoResumeDelay * 1000, autoResumeActionListener);
  final Timer timer = autoResumeTimer;
  SwingUtilities.invokeLater( new Runnable() { public void run() { timer.start(); } } );
  function.exit();
}

/**
 * Expects autoResumeTimer to be non-null; cleanup checks that before calling. Stops the timer,
 * detaches the listener and drops both, so the next scroll away from the top creates a fresh
 * timer.
 */
private void removeAutoResumeTimer() {
  Function function = unit.entry(entryOf.Private,"removeAutoResumeTimer()");
  if (autoResumeTimer.isRunning()) {
    autoResumeTimer.stop();
  }
  if (autoResumeActionListener != null) {
    autoResumeTimer.removeActionListener(autoResumeActionListener);
    autoResumeActionListener = null;
  }
  autoResumeTimer = null;
  function.exit();
}

/** Expands every event on the expanded events list. */
public void setEventsExpanded(boolean update) {
  // Re-expands each remembered event and passes the update flag on. False skips the reload, busy
  // cursor and scroll of each expansion. Events that are no longer in cacheMap are skipped by
  // expandEvent.
  Function function = unit.entry(entryOf.Public,"setEventsExpanded()");
  if (null != expandedEvents) {
    for (int i=0; i<expandedEvents.size(); i++) {
      expandEvent((Pair)expandedEvents.elementAt(i), update);
    }
  }
  function.exit();
}

/** Expands the cached event with the given unique id and time stamp. */
public void expandEvent(Pair uT, boolean update) {
  // Rebuilds a cursored entry from the cached row and expands it. When the key holds a child map,
  // the first element of that map is used as the row. A key missing from cacheMap does nothing.
  Function function = unit.entry(entryOf.Public,"expandEvent(Pair,boolean)");
  Object cached = cacheMap.get(uT);
  PBasedModel entry = null;
  if (null != cached) {
    if (cached instanceof OrderedMap) {
      Object first = ((OrderedMap)cached).elements().nextElement();
      if (first instanceof PBasedArray) {
        entry = createEventEntry((PBasedArray)first, (Integer)uT.first);
      }
    } else if (cached instanceof PBasedArray) {
      entry = createEventEntry((PBasedArray)cached, (Integer)uT.first);
    }
  }
  if (null != entry) {
    doExpand(entry, update);
  }
  function.exit();
}

/** Creates the cursored object for an event row. */
public PBasedModel createEventEntry(PBasedArray row, int rowIndex) {
  // Wraps a table row in a model typed EventConsoleRow. The label is -13022, else the short
  // situation name, else UNNAMED; severity -4275 defaults to -1. The row goes under -1029, where
  // buildPopup, mouseReleased and doExpand read it back. The row is also tagged in place. A null
  // row gives null.
  Function function = unit.entry(entryOf.Public,"createEventEntry(pbased)");
  PBasedModel ret = null;
  if (null != row) {
    row.putProperty("-1021A", "EventConsoleRow");
    String label = (String)row.getProperty("-13022");
    if (label == null || label.length() == 0) {
      label = (String)row.getProperty("ISITSTSH.SITNAME");
    }
    if (label == null || label.length() == 0) {
      label = "UNNAMED";
    }
    int severity = -1;
    Integer severityProp = (Integer)row.getProperty("-4275");
    if (null != severityProp) {
      severity = severityProp;
    }
    ret = new PBasedModel("EventConsoleRow");
    ret.putProperty("-1020", new Integer(rowIndex));
    ret.putProperty("-1021", "EventConsoleRow");
    ret.putProperty("-1022", label);
    ret.putProperty("-1029", row);
    ret.putProperty("-2003", row.getProperty("-2003", ""));
    ret.putProperty("-1036", Boolean.valueOf(true));
    ret.putProperty("-4275", new Integer(severity));
    ret.putProperty("ISITSTSH.SITNAME", row.getProperty("ISITSTSH.SITNAME", ""));
    ret.putProperty("ISITSTSH.ORIGINNODE", row.getProperty("ISITSTSH.ORIGINNODE", ""));
    ret.putProperty("ISITSTSH.ATOMIZE", row.getProperty("ISITSTSH.ATOMIZE", ""));
    ret.putProperty("ISITSTSH.NODE", row.getProperty("ISITSTSH.NODE", ""));
  }
  return (PBasedModel)function.exitFunction(ret);
}

/** Adds a quick filter predicate for the attribute and value to the state. */
public void addConsoleFilter(Attribute attr, String value) {
  // Adds an equality predicate for the attribute's formatted value to the state's quick filter,
  // then regroups all quick predicates with sortExpressions and saves the state. Only the first
  // quick list is searched for a predicate of this attribute. The new or reused predicate goes
  // there, or into a new quick list OR-ed into the definition when no list was found. Attribute
  // type 8 gets a DATE function, all others VALUE.
  Function function = unit.entry(entryOf.Public,"addConsoleFilter()");
  if (function.isTracing(classOf.Detail)) {
    function.print("EventConsoleAdapter "+adapterID+" Displaying event table entries with value ResId: "+value);
  }
  String columnName = (String)attr.getProperty("-1022");
  String attrName = (String)attr.getProperty("-1020");
  Number attrType = (Number)attr.getProperty("-16005");
  String predValue = attr.format(value, false);
  if (function.isTracing(classOf.Detail)) {
    function.print("EventConsoleAdapter "+adapterID+" ColumnName: "+columnName+" AttributeName: "+attrName);
  }
  MutablePBased state = getState();
  MutablePBased filterProp = (MutablePBased)state.getProperty("-4050");
  ExpressionDefinition exprDef = null;
  if (null == filterProp) {
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+": STATE.FILTERS property is null");
    }
  } else {
    exprDef = (ExpressionDefinition)filterProp.getProperty("-4051A");
  }
  if (null == exprDef) {
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+": STATE.EVENTCONSOLE_FILTER property is null");
    }
    exprDef = new ExpressionDefinition("FilterExpression");
  }
  ExpressionList exprList = null;
  ExpressionPredicate atom = null;
  // A predicate id is the attribute name prefixed with #, so ABC becomes #ABC. sortExpressions and
  // removeConsoleFilter match on this token, ignoring case.
  String attrToken = "#" + attrName;
  Enumeration enmr = exprDef.elements();
  if (null != enmr) {
    // The loop stops at the first quick list, whether or not that list holds a matching predicate,
    // and leaves exprList pointing at it. Non-quick lists are skipped.
    int ixExpList = 0;
    // Look for a predicate of this attribute in the first quick list
    while (enmr.hasMoreElements()) {
      exprList = (ExpressionList)enmr.nextElement();
      if (null == exprList || !exprList.isQuick()) {
        continue;
      }
      ixExpList++;
      Enumeration enmr2 = exprList.elements();
      if (null != enmr2) {
        atom = null;
        while (enmr2.hasMoreElements()) {
          ExpressionPredicate candidate = (ExpressionPredicate)enmr2.nextElement();
          if (candidate.id().equalsIgnoreCase(attrToken)) {
            atom = candidate;
            break;
          }
        }
        if (function.isTracing(classOf.Detail)) {
          if (null == atom) {
            function.print("EventConsoleAdapter "+adapterID+": attribute token "+attrToken+" not found in QuickExpressionList ");
          } else {
            function.print("EventConsoleAdapter "+adapterID+": attribute token "+attrToken+" found in QuickExpressionList ");
          }
        }
        break;
      }
      if (function.isTracing(classOf.Detail)) {
        function.print("KeyedTableAdapter "+adapterID+": QuickFilter ExpressionList "+ixExpList+" is empty (no inner expressions)");
      }
      break;
    }
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+": Number of ExpressionLists processed: "+ixExpList);
    }
  } else if (function.isTracing(classOf.Detail)) {
    function.print("EventConsoleAdapter "+adapterID+": STATE.EVENTCONSOLE_FILTER ExpressionDefinition is empty");
  }
  String functionType = "VALUE";
  if (null != attrType && attrType.longValue() == 8L) {
    functionType = "DATE";
  }
  if (function.isTracing(classOf.Detail)) {
    function.print("EventConsoleAdapter "+adapterID+": QuickFilter function type: "+functionType);
  }
  if (null == atom) {
    // A new predicate compares with EQ and joins with AND. Its SQL text comes from the functor's
    // predicate mapper after an enumeration label is converted to its stored value, and stays null
    // when there is no mapper.
    atom = new ExpressionPredicate(functionType, attrToken, "EQ", predValue, "AND");
    atom.setFormatter("{1} {2} {3}");
    String sql = null;
    AbstractFunctor functor;
    try {
      functor = (AbstractFunctor)FunctorMgr.getManager().getFunctor(atom.function());
    } catch (Exception ex) {
      functor = (AbstractFunctor)FunctorMgr.getManager().getFunctor(atom.function());
    }
    FunctorEditor.PredicateMapper mapper = ((FunctorEditor)functor).getPredicateMapper();
    if (null == mapper) {
      if (function.isTracing(classOf.Detail)) {
        function.print("EventConsoleAdapter "+adapterID+": FunctorEditor.PredicateMapper is null");
      }
    } else {
      String mappedValue = ExpressionHelper.tryToConvertEnumerationToValue(atom.attribute(), atom.value());
      sql = mapper.mapPredicateToSQL(functor, atom.tableName(), atom.visualOperator(), mappedValue);
    }
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+": QuickFilter expression SQL: "+sql);
    }
    atom.setSQL(sql);
    atom.setTableName(atom.attribute());
    ExpressionHelper.setCaptionNameFromTableName(atom);
    if (null != exprList) {
      exprList.addPredicate(atom);
    }
  } else {
    // An existing predicate takes the new function and value and is passed to addPredicate of the
    // same list.
    atom.setFunction(functionType);
    atom.setValue(predValue);
    if (null != exprList) {
      exprList.addPredicate(atom);
    }
  }
  if (null == exprList) {
    ExpressionList quickList = new ExpressionList();
    quickList.setQuick(true);
    quickList.addPredicate(atom);
    exprDef.addExpression(quickList, "OR");
  }
  // Regrouping happens on every add, so the saved definition always has the two-list shape that
  // sortExpressions builds.
  ExpressionDefinition sortedDef = sortExpressions(exprDef, attrToken);
  if (null != filterProp) {
    filterProp.putProperty("-4051A", sortedDef);
    state.putProperty("-4050", filterProp);
  } else {
    MutablePBased newFilterProp = new PropertySet();
    newFilterProp.putProperty("-4051A", sortedDef);
    state.putProperty("-4050", newFilterProp);
  }
  // Cleared so the reload that follows in filterConsole applies even while the console is paused.
  eventFlowRows = false;
  setState(state);
  Workspace workspace = getWorkspace();
  if (null != workspace) {
    workspace.setWorkspaceChanged(true);
  }
  function.exit();
}

/** Regroups the quick filter predicates: predicates whose id matches the given id
are OR-ed in one list, all others in another, and both lists are AND-ed. */
public ExpressionDefinition sortExpressions(ExpressionDefinition exprDef, String id) {
  // Collects the predicates of every quick list and drops non-quick lists entirely. Every
  // predicate's connector becomes OR, and the other list is placed before the matching list.
  // Example: quick predicates #A=1, #B=2 and #A=3 sorted for #A give (#B=2) AND (#A=1 OR #A=3).
  // The predicate objects are reused, so their connectors also change in the input definition.
  // Both lists are added even when empty.
  Function function = unit.entry(entryOf.Public,"sortExpressions()");
  Vector matching = new Vector();
  Vector others = new Vector();
  Enumeration enmr = exprDef.elements();
  if (null == enmr) {
    if (function.isTracing(classOf.Detail)) {
      function.print("no expressions from filter");
    }
  } else {
    while (enmr.hasMoreElements()) {
      ExpressionList exprList = (ExpressionList)enmr.nextElement();
      if (null != exprList && exprList.isQuick()) {
        Enumeration enmr2 = exprList.elements();
        if (null != enmr2) {
          while (enmr2.hasMoreElements()) {
            ExpressionPredicate atom = (ExpressionPredicate)enmr2.nextElement();
            if (atom.id().equalsIgnoreCase(id)) {
              matching.add(atom);
            } else {
              others.add(atom);
            }
          }
        }
      }
    }
  }
  ExpressionList matchingList = new ExpressionList();
  matchingList.setQuick(true);
  for (int i=0; i<matching.size(); i++) {
    ExpressionPredicate atom = (ExpressionPredicate)matching.elementAt(i);
    atom.setConnector("OR");
    matchingList.addPredicate(atom);
  }
  ExpressionList otherList = new ExpressionList();
  otherList.setQuick(true);
  for (int i=0; i<others.size(); i++) {
    ExpressionPredicate atom = (ExpressionPredicate)others.elementAt(i);
    atom.setConnector("OR");
    otherList.addPredicate(atom);
  }
  ExpressionDefinition ret = new ExpressionDefinition("ExpressionDefinition");
  ret.addExpression(otherList, "AND");
  ret.addExpression(matchingList, "AND");
  return (ExpressionDefinition)function.exitFunction(ret);
}

/** Removes the quick filter predicate for the attribute and value from the state. */
public void removeConsoleFilter(Attribute attr, String value) {
  // Removes, from each quick list, at most one predicate whose id and value both match, ignoring
  // case, and drops lists that end up empty. The state is then saved without regrouping. With no
  // expression definition it returns without touching the state.
  Function function = unit.entry(entryOf.Public,"removeConsoleFilter()");
  MutablePBased state = getState();
  MutablePBased filterProp = (MutablePBased)state.getProperty("-4050");
  ExpressionDefinition exprDef = null;
  if (null == filterProp) {
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+" STATE FILTERS definition is null");
    }
  } else {
    exprDef = (ExpressionDefinition)filterProp.getProperty("-4051A");
  }
  if (null == exprDef) {
    if (function.isTracing(classOf.Error)) {
      function.print("EventConsoleAdapter "+adapterID+" STATE FilterSelection property is null. No action");
    }
    function.exit();
    return;
  }
  // The lists are enumerated from a clone of the definition, while empty lists are removed from
  // exprDef itself.
  Enumeration enmr = ((ExpressionDefinition)exprDef.clone()).elements();
  if (null == enmr) {
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+" FilterSelection Definition is empty");
    }
  } else {
    String attrName = (String)attr.getProperty("-1020");
    String predValue = attr.format(value, false);
    String attrToken = "#" + attrName;
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+" PredAttributeToken "+attrToken+"  PredValue: "+predValue);
    }
    int ixExpList = 0;
    boolean found = false;
    while (enmr.hasMoreElements()) {
      ExpressionList exprList = (ExpressionList)enmr.nextElement();
      if (null != exprList && exprList.isQuick()) {
        ixExpList++;
        Enumeration enmr2 = exprList.elements();
        if (null == enmr2) {
          if (function.isTracing(classOf.Detail)) {
            function.print("EventConsoleAdapter "+adapterID+" QuickFilter ExpressionList "+ixExpList+" is empty (no inner expressions)");
          }
          continue;
        }
        while (enmr2.hasMoreElements()) {
          ExpressionPredicate atom = (ExpressionPredicate)enmr2.nextElement();
          if (function.isTracing(classOf.Detail)) {
            function.print("EventConsoleAdapter "+adapterID+" PredicateID: "+atom.id()+"  PredicateValue: "+atom.value());
          }
          if (!atom.id().equalsIgnoreCase(attrToken) || !atom.value().equalsIgnoreCase(predValue)) {
            continue;
          }
          if (function.isTracing(classOf.Detail)) {
            function.print("EventConsoleAdapter "+adapterID+" Removing QuickFilter predicate "+value);
          }
          exprList.remove(atom);
          found = true;
          break;
        }
        if (function.isTracing(classOf.Detail)) {
          if (found) {
            function.print("EventConsoleAdapter "+adapterID+": attribute token "+attrToken+" found in QuickExpressionList ");
          } else {
            function.print("EventConsoleAdapter "+adapterID+": attribute token "+attrToken+" not found in QuickExpressionList ");
          }
        }
        if (exprList.size() == 0) {
          exprDef.removeExpression(exprList);
        }
      }
    }
    if (null != filterProp) {
      filterProp.putProperty("-4051A", exprDef);
      state.putProperty("-4050", filterProp);
    } else {
      MutablePBased newFilterProp = new PropertySet();
      newFilterProp.putProperty("-4051A", exprDef);
      state.putProperty("-4050", newFilterProp);
    }
    eventFlowRows = false;
    setState(state);
    Workspace workspace = getWorkspace();
    if (null != workspace) {
      workspace.setWorkspaceChanged(true);
    }
  }
  function.exit();
}

/** Adds or removes a console filter and reloads the console.  The open filter "Y"
also covers "E" and "F". */
public void filterConsole(Attribute attr, String value, boolean add) {
  // Every call, whether adding or removing, ends by clearing the cache and reloading from the
  // context, so the change applies to all rows. Because each add regroups by the attribute just
  // added, with the state-name and status attributes both in use the filter becomes (state-name
  // predicates OR-ed) AND (status predicates OR-ed). For example, a severity toggle plus the open
  // toggle keep rows of that severity whose status is Y, E or F. A null attr does nothing.
  Function function = unit.entry(entryOf.Public,"filterConsole()");
  if (null != attr) {
    if (add) {
      if (function.isTracing(classOf.Detail)) {
        function.print("add filter:"+value);
      }
      addConsoleFilter(attr, value);
      if (value.equals("Y")) {
        addConsoleFilter(attr, "E");
        addConsoleFilter(attr, "F");
      }
    } else {
      if (function.isTracing(classOf.Detail)) {
        function.print("remove filter:"+value);
      }
      removeConsoleFilter(attr, value);
      if (value.equals("Y")) {
        removeConsoleFilter(attr, "E");
        removeConsoleFilter(attr, "F");
      }
    }
    clearCache();
    updateComponentFromModel(null);
  }
  function.exit();
}

/** Returns the state name column attribute if stateName is true, else the status column attribute. */
public Attribute getFilterAttribute(boolean stateName) {
  // Reads the column attribute from the context's full row table at the index the context keeps
  // for the state-name or status column. Returns null without a context or rows, and filterConsole
  // then does nothing.
  Function function = unit.entry(entryOf.Public,"getFilterAttribute()");
  KeyedContext ctx = (KeyedContext)getContext();
  Attribute ret = null;
  if (null != ctx) {
    PBasedTable tbl = ctx.getAllRows();
    if (null != tbl) {
      if (stateName) {
        ret = (Attribute)tbl.getColumn(ctx.ixColStateName);
      } else {
        ret = (Attribute)tbl.getColumn(ctx.ixColStatus);
      }
    }
  }
  return (Attribute)function.exitFunction(ret);
}

public String getCurrentViewportId() {
  return viewportId;
}

/** Updates the toolbar labels showing the event count and the item filter. */
public void updateFilteredCount() {
  // Compares the context's total event count with the cached event count. A total less than or
  // equal to the shown count gives the all-shown text in gray. A larger total gives the filtered
  // text in blue and the value "shown, SHOWING_OF text, total"; for example, 40 shown of 120 gives
  // 40, that text, then 120. The item filter name is resolved as text, and root and systems items
  // are looked up with a kfw: prefix.
  Function function = unit.entry(entryOf.Public,"updateFilteredCount()");
  KeyedContext ctx = (KeyedContext)getContext();
  if (null == ctx) {
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+" context is null");
    }
  } else if (null != toolBarContainer) {
    JLabel countLabel = toolBarContainer.getLabelFilteredCount();
    JLabel countValueLabel = toolBarContainer.getLabelFilteredCountValue();
    String ofText = ResString.getString("SHOWING_OF");
    int totalCount = ctx.getTotalEventCount();
    int shownCount = getCacheEventCount();
    if (totalCount <= shownCount) {
      countLabel.setText(ResString.getString("SHOWING_ALL"));
    } else {
      countLabel.setText(ResString.getString("SHOWING_FILTERED"));
    }
    StringBuffer sb = new StringBuffer(Integer.toString(shownCount));
    if (totalCount > shownCount) {
      countLabel.setForeground(Color.blue);
      countValueLabel.setForeground(Color.blue);
      sb.append(ofText);
      sb.append(Integer.toString(totalCount));
    } else {
      countLabel.setForeground(Color.darkGray);
      countValueLabel.setForeground(Color.darkGray);
    }
    countValueLabel.setText(sb.toString());
  }
  if (null != toolBarContainer) {
    JLabel nameLabel = toolBarContainer.getLabelFilteredName();
    JLabel nameValueLabel = toolBarContainer.getLabelFilteredNameValue();
    if (navFilterName != null && navFilterName.length() > 0) {
      if (navFilterType != null && navFilterType.length() > 0
          && (navFilterType.equals("ROOT") || navFilterType.equals("SYSTEMS"))) {
        navFilterName = NamedAttributeHelper.resolveText("kfw:" + navFilterName);
        if (navFilterName.indexOf("kfw:") != -1) {
          // A result that still contains kfw: was not found in the bundle. The first four
          // characters are cut off, so kfw:ABC becomes ABC.
          navFilterName = navFilterName.substring(4);
          if (function.isTracing(classOf.Detail)) {
            function.print("Name <"+navFilterName+"> could not be resolved from bundle.");
          }
        }
      } else {
        navFilterName = NamedAttributeHelper.resolveText(navFilterName);
      }
      nameLabel.setText(ResString.getString("ITEM_FILTER"));
      nameValueLabel.setText(navFilterName);
    } else {
      nameLabel.setText("");
      nameValueLabel.setText("");
    }
  }
  if (null != toolBarContainer) {
    toolBarContainer.repaint();
  }
  function.exit();
}

/**
 * Order matters here. reInitialize clears the cache and replays the context's initial events with
 * the new filter fields already set, the reload then filters them, and only afterwards is the
 * filter saved in the state.
 */
public void setNavFilter(String navFilterId, String navFilterName, String navFilterType) {
  Function function = unit.entry(entryOf.Public,"setNavFilter(String, String, String)");
  this.navFilterId = navFilterId;
  this.navFilterName = navFilterName;
  this.navFilterType = navFilterType;
  reInitialize();
  updateComponentFromModel(null);
  saveItemFilterToState();
  Workspace workspace = getWorkspace();
  if (null != workspace) {
    workspace.setWorkspaceChanged(true);
  }
  function.exit();
}

/** Clears the cache and reprocesses the initial event state of the context. */
public void reInitialize() {
  // Shows the busy cursor while the cache is cleared and the push context processes its initial
  // event state again. Without a context, only the cache is cleared.
  Function function = unit.entry(entryOf.Public,"reInitialize()");
  UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, false);
  clearCache();
  PushKeyedContext ctx = (PushKeyedContext)getContext();
  if (null != ctx) {
    ctx.processInitialEventState();
  }
  UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true, false);
  function.exit();
}

/**
 * Tags every non-null model as EventConsoleRow before the superclass stores it. A null model is
 * passed through unchanged.
 */
public void setModel(PBasedModel model) {
  Function function = unit.entry(entryOf.Public,"setModel(PBasedModel)");
  if (null != model) {
    if (function.isTracing(classOf.Detail)) {
      function.print("Model for "+getClass().getName()+" "+adapterID+": "+model.toString());
    }
    model.putProperty("-1021A", "EventConsoleRow");
  }
  super.setModel(model);
  function.exit();
}

/**
 * Expands the event whose table row sits under -1029 of the input. The child rows come from the
 * context's expand rows filtered by filterModel, and they are used only while the event is still
 * in cacheMap. The children and the parent go into a map ordered by time stamp, that map replaces
 * the parent in cacheMap, and the key joins expandedEvents. The parent is marked expanded in every
 * case. With update set, the console reloads, scrolls to the parent and clears the busy cursor.
 */
public void doExpand(PBasedModel input, boolean update) {
  Function function = unit.entry(entryOf.Public, "doExpand(PBasedModel)");
  if ( update ) UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true);
  if (null != input) {
    final PBasedArray row = (PBasedArray)input.getProperty("-1029");
    final String timeStamp = (String)row.getProperty("ISITSTSH.GBLTMSTMP");
    final Pair uT = new Pair();
    uT.first = (Integer)row.getProperty("-13026");
    uT.second = timeStamp;

    // get the child rows, filtered consistently with the rest of the view
    final PBasedTable expandTable = (PBasedTable)filterModel(((KeyedContext)getContext()).getExpandRows(input));
    OrderedMap children = null;
    // The count stays 0, and no child map is installed, when there are no children or the key is
    // not in the cache.
    int eventCount = 0;
    // first make sure that this uid/time stamp is valid before modifying anything
    if (expandTable != null && (findCacheRow(uT) != null)) {
      final int rowCount = expandTable.getRowCount();
      if (rowCount > 0) {
        // sort the children events by time stamp
        children = new OrderedMap(new EventPredicateTime(), false);
        for (int i=0; i<rowCount; i++) {
          PBasedArray childEvent = (PBasedArray)expandTable.getRow(i);
          String currentTimeStamp = (String)childEvent.getProperty("ISITSTSH.GBLTMSTMP");
          // Header setup and insertion run under the context lock that getCacheModelRow and
          // agingTimerFired also take.
          synchronized (keyedContext.getContextLock()) {
            setupRowHeaderProperties(childEvent);
            children.put(currentTimeStamp, childEvent);
            eventCount++;
          }
        }
      }
    }

    // show that this is expanded and set the row count
    row.putProperty("EVENTCONSOLE_ISEXPANDED", Boolean.valueOf(true));
    row.putProperty("EVENTCONSOLE_EXPANDEDCOUNT", eventCount);
    setupRowHeaderProperties(row);

    // The parent is stored among its children under its own time stamp, so
    // populateCacheModelFromCacheMap emits it in time order together with them.
    if (null != children) {
      // put the children rows into the cache map
      children.put(timeStamp, row);
      cacheMap.remove(uT);
      cacheMap.put(uT, children);
      if (!expandedEvents.contains(uT)) {
        expandedEvents.addElement(uT);
      }
    }
    if ( update ) {
      // Cleared so the reload applies even while the console is paused.
      eventFlowRows = false;
      updateComponentFromModel(null);
      scrollToRow(row);
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true, false);
    }
  }
  function.exit();
}
  
/**
 * Accepts either the table row itself or an entry that holds it under -1029. Puts the bare parent
 * row back into cacheMap in place of its child map, clears the expanded flag and count, refreshes
 * the row header and drops the key from expandedEvents. Every call in this class passes update as
 * true.
 */
public void doCollapse(PBased event, boolean update) {
  Function function = unit.entry(entryOf.Public, "doCollapse(PBased)");
  UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true);
  PBasedArray parentRow = null;
  if (event instanceof PBasedArray) {
    parentRow = (PBasedArray)event;
  } else {
    parentRow = (PBasedArray)event.getProperty("-1029");
  }
  if (null != parentRow) {
    final Pair uT = new Pair();
    uT.first = (Integer)parentRow.getProperty("-13026");
    uT.second = (String)parentRow.getProperty("ISITSTSH.GBLTMSTMP");
    parentRow.putProperty("EVENTCONSOLE_ISEXPANDED", Boolean.valueOf(false));
    parentRow.removeProperty("EVENTCONSOLE_EXPANDEDCOUNT");
    setupRowHeaderProperties(parentRow);
    // replace the children map by the parent row
    cacheMap.remove(uT);
    cacheMap.put(uT, parentRow);

    expandedEvents.removeElement(uT);

    if ( update ) {
      eventFlowRows = false;
      updateComponentFromModel(null);
      scrollToRow(parentRow);
      UIFeedbackMgr.setForegroundBusy( (Component) getComponent(), false, true, false );
    }
  }
  function.exit();
}

/**
 * Finds the first cacheModel row with the same unique id, scrolls so that row's first cell starts
 * at the top of a viewport-sized rectangle, and selects it.
 */
public void scrollToRow(PBasedArray row) {
  Function function = unit.entry(entryOf.Public, "scrollToRow(PBasedArray)");
  final Integer uid = (Integer)row.getProperty("-13026");
  int row2Scroll = findRowIndex(uid);
  if (function.isTracing(classOf.Detail)) {
    function.print("Scrolling to index "+row2Scroll);
  }

  JViewport vp = getScrollPane().getViewport();
  if (vp != null) {
    // translate the coordinates
    JTable table = getTableComponent();
    Rectangle cellRect = table.getCellRect(row2Scroll, 0, true);
    Point cellLoc = cellRect.getLocation();
    Point viewLoc = vp.toViewCoordinates(cellLoc);
    int width = vp.getSize().width;
    int height = vp.getSize().height;

    table.scrollRectToVisible(new Rectangle(0, viewLoc.y, width, height));
    table.setRowSelectionInterval(row2Scroll, row2Scroll);
  }
  function.exit();
}

public boolean isReadyForQuickLink() {
  return readyForQuickLink;
}

public void setReadyForQuickLink(boolean ready) {
  readyForQuickLink = ready;
}

/**
Overloaded to only follow quick links when the adapter is ready for them.
@see #isReadyForQuickLink
@see #setReadyForQuickLink
*/
public void tryLinkFromLinkAnchor(MouseEvent evt) {
  Function function = unit.entry(entryOf.Public,"tryLinkFromLinkAnchor(MouseEvent)");
  // readyForQuickLink is set on a row header mouse release and cleared by
  // showPopupBeforeQuickLink, so a link is followed only while it is set.
  if (isReadyForQuickLink()) {
    super.tryLinkFromLinkAnchor(evt);
  }
  function.exit();
}

/**
 * Link anchors are never removed.
 */
public boolean isReadyForLinkAnchorRemoval() {
  return false;
}

/**
 * The flag is cleared before the popup is requested, so the link is offered through the menu
 * rather than followed by this release.
 */
public void showPopupBeforeQuickLink(MouseEvent evt) {
  Function function = unit.entry(entryOf.Public,"showPopupBeforeQuickLink(MouseEvent)");
  setReadyForQuickLink(false);
  // post popup menu
  popupRequested(new AdapterInputEvent(this, evt));
  function.exit();
}

public boolean isConsolePaused() {
  Function function = unit.entry(entryOf.Public,"isConsolePaused()");
  return function.exitFunction(this.consolePaused);
}

/**
 * Returns an iterator positioned at the key, or null when the key is absent or cacheMap is null.
 * doExpand uses it only as a presence test.
 */
public OrderedMapIterator findCacheRow(Pair uT) {
  Function function = unit.entry(entryOf.Public,"findCacheRow(Pair)");
  OrderedMapIterator poo = null;
  if (null != cacheMap) {
    poo = cacheMap.find(uT);
    if (poo.atEnd()) {
      poo = null;
    }
  }
  return (OrderedMapIterator)function.exitFunction(poo);
}

/**
Recalculates the age in minutes of each cached event.
*/
public void agingTimerFired() {
  // For every cached row with a status, writes the age in whole minutes into the age column.
  // Closed events, with status N, get Integer.MIN_VALUE. Other rows get now minus (global time
  // stamp plus the hub delta), floored at 0. The time stamp may be a String, a Date or a Calendar
  // and is turned into a Calendar through the time stamp string form. Runs under the context lock
  // and redisplays cacheModel once at the end.
  Function function = unit.entry(entryOf.Public,"agingTimerFired()");

  final KeyedContext ctx = (KeyedContext)getContext();

  Object statusStrg;
  Calendar mCal;
  int rowCount = 0;
  if (null != cacheModel) {
    synchronized (keyedContext.getContextLock())
    {
      rowCount = ((PBasedTable)cacheModel).getRowCount();
      for (int i=0; i<rowCount; i++) {
        statusStrg = ((PBasedTable)cacheModel).getCell(i, ctx.ixColStatus);
        if (null != statusStrg && statusStrg.toString().length() != 0) {

          mCal = null;
          int ageIndex = -1, gblIndex = -1;
          JTable ageTbl = null, gblTbl = null;
          try {
            // Both column positions are looked up again for each row. A missing column throws, is
            // traced, and leaves its index at -1, which skips the age write or the age
            // computation.
            Pair p = this.getSplitTableColumn("EVENTCONSOLE.AGE");
            ageTbl = (JTable)p.first;
            TableColumn tc = (TableColumn)p.second;
            ageIndex = ageTbl.getColumnModel().getColumnIndex(tc.getIdentifier());
          } catch (Exception ex) {
            if (function.isTracing(classOf.Detail)) {
              function.print("Exception accessing splt table column: EVENTCONSOLE.AGE");
            }
          }
          try {
            Pair p = this.getSplitTableColumn("ISITSTSH.GBLTMSTMP");
            gblTbl = (JTable)p.first;
            TableColumn tc = (TableColumn)p.second;
            gblIndex = gblTbl.getColumnModel().getColumnIndex(tc.getIdentifier());
          } catch (Exception ex) {
            if (function.isTracing(classOf.Detail)) {
              function.print("Exception accessing splt table column: ISITSTSH.GBLTMSTMP");
            }
          }
          // When a locked table with more than one column exists, an index found in the main table
          // is shifted by the locked column count minus one. For example, 3 locked columns and
          // main-table index 2 give 4.
          if (null != getLockedTable() && getLockedTable().getColumnModel().getColumnCount() > 1) {
            // columns of the unlocked table follow the locked ones
            if (ageTbl == getTableComponent()) {
              ageIndex = getLockedTable().getColumnCount() + ageIndex - 1;
            }
            if (gblTbl == getTableComponent()) {
              gblIndex = getLockedTable().getColumnCount() + gblIndex - 1;
            }
          }

          if (statusStrg.equals("N")) {
            // this event has been closed, it does not age
            if (ageIndex != -1) {
              ((PBasedTable)cacheModel).setCell(i, ageIndex, 
                  new Integer(java.lang.Integer.MIN_VALUE)
              );
            }
          } else if (gblIndex > -1) {
            Object o = ((PBasedTable)cacheModel).getCell(i, gblIndex);
            if (o instanceof String) {
              String s = (String)o;
              mCal = FW_Utility.calendarFromCTTimeStamp(s, false);
            } else if (o instanceof java.util.Date) {
              Date d = (Date)o;
              String s = FW_Utility.ctTimeStampFromDate(d, false);
              mCal = FW_Utility.calendarFromCTTimeStamp(s, false);
            } else if (o instanceof Calendar) {
              Calendar c1 = (Calendar)o;
              String s = FW_Utility.ctTimeStampFromCalendar(c1, false);
              mCal = FW_Utility.calendarFromCTTimeStamp(s, false);
            }
            // calculate the age(minutes)
            int delta = 0;
            try {
              delta = CNPGlobalAppContext.getHUBDelta() * 1000;
            } catch (IllegalStateException ise) {
              // without a known HUB delta the age is set to the maximum
              delta = Integer.MAX_VALUE;
            }
              int curDelta = 0;
              try {
                if (delta == Integer.MAX_VALUE) {
                  curDelta = Integer.MAX_VALUE;
                }
                else {
                  final java.util.Date now = Calendar.getInstance().getTime();
                  final java.util.Date ti = mCal.getTime();
                  // getHUBDelta is multiplied by 1000, so it counts as seconds added to the event
                  // time in milliseconds. Example: a delta of 30, an event at 10:00:00 and now at
                  // 10:05:00 give (300000 - 30000) / 60000 = 4 minutes after integer division.
                  curDelta = (int)((now.getTime() - (ti.getTime() + delta)) / 60000);
                  if (curDelta < 0) {
                    curDelta = 0;
                  }
                }
                if (ageIndex != -1) {
                  ((PBasedTable)cacheModel).setCell(i, ageIndex, 
                      new Integer(curDelta)
                      );
                }
              } catch (Exception ex) {
                if (function.isTracing(classOf.Error)) {
                  function.print("Exception calculating age time: "+ex);
                }
              }
          }
        } else {
          if (function.isTracing(classOf.Detail)) {
            function.print("Null or empty Status encountered. Skipping");
          }
        }
      }
    }
    // Redisplays through the superclass directly, skipping the cache merge in
    // runUpdateComponentFromModel, and it does so even while paused.
    super.updateComponentFromModel(cacheModel);
  }
  function.exit();
}

//////////////////////////////////////////////////////////////
// *******  AdjustmentListener interface methods
//////////////////////////////////////////////////////////////

/** Pauses the console while scrolled away from the top and resumes it at the top
or after the auto-resume delay. */
public void adjustmentValueChanged(AdjustmentEvent evt)
{
  // At view position (0,0), a pause caused by scrolling ends, but a pause made with the button
  // stays. At any other position the console pauses if it is not paused already. While the thumb
  // is being dragged the auto-resume timer is stopped. Once the scroll settles, and the pause was
  // not made with the button, the timer is created if needed and started, so the console resumes
  // after the delay unless the user scrolls again.
  Function function = unit.entry(entryOf.Public,"adjustmentValueChanged()");

  // If the viewport location is (0, 0) then re-enable console
  Point vpLoc = getScrollPane().getViewport().getViewPosition();

  if ( (vpLoc.x == 0) && (vpLoc.y == 0) )
  {
    if (consolePaused && !consolePausedByButton) {
      consoleResume();
    }
    function.exit();
    return;
  }

  if (!consolePaused) {
    consolePause();
  }

  if (evt.getValueIsAdjusting()) //scrollbar being moved by mouse
  {
    if (autoResumeTimer != null && autoResumeTimer.isRunning()) {
      autoResumeTimer.stop();
    }
  } else
  if (!consolePausedByButton) {
    if (autoResumeTimer == null) {
      createAutoResumeTimer();
    }
    autoResumeTimer.start();
  }

  function.exit();
}

/** Implements CellEditorListener; nothing to do. */
public void editingStopped(ChangeEvent e) {
  unit.entry(entryOf.Public, "editingStopped").exit();
}

/** Implements CellEditorListener; nothing to do. */
public void editingCanceled(ChangeEvent e) {
  unit.entry(entryOf.Public, "editingCanceled").exit();
}

/**
Stops editing of the cell being edited, if any.
*/
public void stopCellEditing() {
  // getEditingColumn returns a view index, which is what getColumnModel().getColumn expects, so
  // the editor found is the one on the column being edited. When row or column is -1, nothing is
  // being edited and nothing happens.
  Function function = unit.entry(entryOf.Public, "stopCellEditing");
  JTable tbl = getTableComponent();
  final int r = tbl.getEditingRow();
  final int c = tbl.getEditingColumn();
  TableCellEditor cEditor = null;
  if (c >= 0 && r >= 0) {
    TableColumn tc = tbl.getColumnModel().getColumn(c);
    if (null != tc) {
      // for this column get the cell editor
      cEditor = tc.getCellEditor();
      if (null != cEditor) {
        cEditor.stopCellEditing();
      }
    }
  }
  function.exit();
}

/**
 * Only clicks on the main table's header are passed on, and they first clear eventFlowRows so the
 * next update from the model applies even while paused. Clicks from any other header are dropped.
 */
protected void tableHeader_mouseClicked(MouseEvent e) {
  Function function = unit.entry(entryOf.Public,"tableHeader_mouseClicked(MouseEvent)");
  boolean requestEventFlowRestore = ( e.getSource() == getTableComponent().getTableHeader() ? true : false );
  if ( requestEventFlowRestore ) {
   eventFlowRows = false;
    super.tableHeader_mouseClicked(e);
  } 
  function.exit();
}

/** Resolve the row index of the event with the given unique id. */
public int findRowIndex(Integer uid) {
  // Scans cacheModel linearly for the first row whose -13026 equals uid, using Objects.equals so a
  // null uid matches a row without one. Returns -1 when nothing matches or there is no cache.
  Function function = unit.entry(entryOf.Public,"findRowIndex(String)");
  int rowCount = 0, ret = -1;
  if (null != cacheModel) {
    rowCount = ((PBasedTable)cacheModel).getRowCount();
    for (int i=0; i<rowCount; i++) {
      PBasedArray pb = (PBasedArray)((PBasedTable)cacheModel).getRow(i);
      if (java.util.Objects.equals(uid, pb.getProperty("-13026"))) {
        ret = i;
        break;
      }
    }
  }
  return function.exitFunction(ret);
}

/**
Overridden to set the row header icon, tooltip and enabled state for
expandable, expanded, child and linked rows.
*/
public void setupRowHeaderProperties(PBasedArray row) {
  // First keeps the shared TBLROW link anchor in step with this row: it is created when missing
  // and needed, and removed when present and not needed. Then the header icon and tooltip are
  // chosen by row kind: expandable (right or down arrow), plain, or child of an expanded event.
  // Each kind has a link variant whose tooltip adds the link menu text. Expandable and child rows,
  // and plain rows with a link, are enabled. Nothing is set while -4064 is true.
  Function function = unit.entry(entryOf.Public,"setupRowHeaderProperties(PBasedArray)");

  String tip = "";

  final Boolean canExpand = (Boolean)row.getProperty("EVENTCONSOLE_EXPANDABLE", Boolean.valueOf(false));
  final Boolean isExpanded = (Boolean)row.getProperty("EVENTCONSOLE_ISEXPANDED", Boolean.valueOf(false));
  final Integer isChild = (Integer)row.getProperty("EVENTCONSOLE_EXPANDPARENT");

  boolean haveLink = false;
  boolean childRow = false;
  boolean isEnabled = false;
  ImageIcon icon = null;

  // Determine whether link anchor display is wanted.
  PBased anchor = getLinkAnchor( REGION_TABLE_ROW );
  boolean ttlIsOv = ((Boolean)getProperty("-4064", Boolean.FALSE)).booleanValue();

  if (!ttlIsOv)    {
    if (anchor == null && isDefaultLinkAnchorNeeded(row)) {
      createLinkAnchor( getContextPoolCopy(), REGION_TABLE_ROW );
      anchor = getLinkAnchor( REGION_TABLE_ROW );
      if (function.isTracing(classOf.Detail)) {
        function.print("Creating default link anchor for TBLROW");
      }
    } else if ( anchor != null && !isDefaultLinkAnchorNeeded(row) ){
      removeLinkAnchor( REGION_TABLE_ROW );
      anchor = getLinkAnchor( REGION_TABLE_ROW );
      if (function.isTracing(classOf.Detail)) {
        function.print("No links found.  Removing link anchor for TBLROW");
      }
    }

    // anchor may be null if no links are defined
    String menuTxt = null;
    // The menu text names the link when its link data is found; otherwise a generic text is used.
    if (anchor != null && ((Boolean)anchor.getProperty("-3010")).booleanValue()) {
      final PBased p = getLinkData(anchor.getProperty("-10108"));
      if (null != p) {
        String linkName = NamedAttributeHelper.resolveText((String)p.getProperty("-2078"));
        menuTxt = bundle.getString("KFWn0011", linkName);
      } else {
        menuTxt = bundle.getString("KFWn0012");
      }
      haveLink = true;
    }

    if (canExpand.booleanValue()) {
      if (isExpanded.booleanValue()) {
        // Arrow Down - Expanded
        if (haveLink) {
          // For example, an expanded row with a link shows the collapse text, a slash, then the
          // link menu text.
          icon = getImageIcon("KFWz001506");
          tip = bundle.getString("KFWz001504") + "/" + menuTxt;
        } else {
          icon = getImageIcon("KFWz001501");
          tip = bundle.getString("KFWz001504");
        }
      } else {
        // Arrow Right - Not Expanded
        if (haveLink) {
          icon = getImageIcon("KFWz001505");
          tip = bundle.getString("KFWz001503") + "/" + menuTxt;
        } else {
          icon = getImageIcon("KFWz001500");
          tip = bundle.getString("KFWz001503");
        }
      }
    } else if (isChild == null) {
      // not expandable and not a child
      if (haveLink) {
        icon = getImageIcon("KFWd042");
        tip = menuTxt;
      } else {
        icon = getImageIcon("BLANK");
      }
    } else {
      // not expandable and a child row
      childRow = true;
      if (haveLink) {
        icon = getImageIcon("KFWz001507");
        tip = menuTxt;
      } else {
        icon = getImageIcon("KFWz001502");
      }
    }

    if (canExpand.booleanValue() || childRow) {
      isEnabled = true;
    } else {
      if (haveLink) {
        isEnabled = true;
      } else {
        isEnabled = false;
      }
    }

    if (icon != null) {
      row.putProperty("ROW_HEADER_ICON", icon);
    }
    row.putProperty("ROW_HEADER_ENABLED", isEnabled);
    if (tip != null && tip != "") {
      row.putProperty("ROW_HEADER_TOOLTIP", tip);
    }
  }
  function.exit();
}

/**
Overloaded to use the given context only if it is a PushKeyedContext already used by
this adapter or by an adapter with property -4064 set; otherwise a new context
is created for this adapter.
*/
public void setContext(Context context) {
  // Reuses the offered context when the first adapter on it that is this adapter, or is marked
  // -4064 true, is found and the context is a PushKeyedContext. When adapters exist but this check
  // fails, a new context is made from the context group, bound to the app context, and set up with
  // a fresh request, state, listeners and data. A null context, or one without adapters, goes
  // straight to the superclass.
  Function function = unit.entry(entryOf.Public,"setContext(Context)");
  if (bypassRecursion) {
    if (function.isTracing(classOf.Detail)) {
      function.print("setContext ignoring setContext request - already in progress");
    }
    super.setContext(context);
    function.exit();
    return;
  }
  if (null == context) {
    super.setContext(context);
    if (function.isTracing(classOf.Detail)) {
      function.print("EventConsoleAdapter "+adapterID+" input Context is null.");
    }
  } else {
    if (context.getAdapterListSize() > 0) {
      boolean createNew = true;
      Enumeration adapters = context.getAdapters();
      while (adapters.hasMoreElements()) {
        Adapter adapter = (Adapter)adapters.nextElement();
        Boolean shared = (Boolean)adapter.getProperty("-4064");
        if (adapter != this && (shared == null || !shared)) {
          continue;
        }
        if (!(context instanceof PushKeyedContext)) {
          if (function.isTracing(classOf.Detail)) {
            function.print("Context "+context.instanceID+" for adapter "+adapterID
                +", not a PushKeyedContext - creating a new context");
          }
        } else {
          if (function.isTracing(classOf.Detail)) {
            function.print("Using same context "+context.instanceID+" for adapter "+adapterID);
          }
          createNew = false;
          super.setContext(context);
        }
        break;
      }
      if (createNew) {
        if (function.isTracing(classOf.Detail)) {
          function.print("Creating new context for adapter "+adapterID);
        }
        ContextGroup group = context.getContextGroup();
        bypassRecursion = true;
        // While bypassRecursion is set, any setContext call made during makeContext just hands its
        // context to the superclass.
        PushKeyedContext newContext = (PushKeyedContext)makeContext(group);
        bypassRecursion = false;
        appContext.bindObject(newContext);
        super.setContext(newContext);
        resetModelRequest();
        updateComponentFromState();
        registerComponentListeners();
        updateComponentFromModel();
      }
      return;
    }
    super.setContext(context);
  }
}

/**
 * This is the same property that supplies the first element of every cacheMap key.
 */
public String getUniqueIdProperty() {
  return "-13026";
}

public boolean isExportable() {
  return false;
}

/** Appends the paused marker to the title while paused.
@see #registerTitleListener */
private void setTitleOverride(boolean pausedState) {
  // Keeps the plain title in titleBeforeOverride, so repeated pauses never stack markers. The
  // title is always rebuilt from that saved text, resolved, and wrapped with the TITLE_PLUS_PAUSED
  // pattern only while paused. A title that is not a String is left alone.
  final Function function = unit.entry(entryOf.Public, "setTitleOverride(boolean)");
  Object o = (null != titleBeforeOverride) ? titleBeforeOverride : getProperty("-1022");
  if ( (null != o) && o instanceof String) {
    titleBeforeOverride = (String)o;
    String input = NamedAttributeHelper.resolveText((String)o);
    String newTitle = (String)input;
    if (pausedState) {
      String tmp = ResString.getString("TITLE_PLUS_PAUSED");
      newTitle = FixMessageFormat.format(tmp, new String[]{(String)input});
    }
    putProperty("-1022", newTitle, true);
  }
  function.exit();
}

/** Reapplies the title override when the title changes.
@see #setTitleOverride */
private void registerTitleListener()
{
  // The listener is reached only by events whose -15030 is the title property id and whose -15045
  // flag is absent or false.
  Function function = unit.entry(entryOf.Public, "registerTitleListener()");

  // The predicate selects title changes that were not flagged as internal
  addPBasedListener(
    new TitlePropertyListener(),
    new UnaryPredicate() {
        public boolean execute(Object x) {
          boolean matches = false;
          String propId = (String)((PBasedEvent)x).getProperty("-15030");
          if (propId != null && propId.equals("-1022")) {
            Boolean isInternal = (Boolean)((PBasedEvent)x).getProperty("-15045");
            if ( isInternal == null || !isInternal ) {
              matches = true;
            }
          }
          return matches;
        }
      }
    );
  function.exit();
}

private class TitlePropertyListener implements PBasedModel.Listener {
  public void propertyAdded(PBasedEvent ev) {}
  public void propertyRemoved(PBasedEvent ev) {}
  public void propertyChanged(PBasedEvent ev) {
    Function function = unit.entry(entryOf.Public,"propertyChanged(PBasedEvent)");
    // A title change from outside discards the saved plain title so the new title becomes the
    // base, then the paused marker is reapplied if the console is paused.
    if (null != ev && ((String)ev.getProperty("-15030")).equals("-1022")) {
      titleBeforeOverride = null;
      setTitleOverride(consolePaused);
    }
    function.exit();
  }
}

/**
Mouse listener which records the pressed row, stops impact cell editing and
handles row header clicks.
*/
class CursoredObjectMouseListener extends PresentationAdapter.AdapterMouseListener {

  /** Creates new mouse listener enclosed in adapter. */
  CursoredObjectMouseListener() { super(); }

  /**
   * Records the pressed row for the fallback in createEventConsoleRow. On a press outside any row,
   * or with the right button, it stops impact editing before the superclass handles the press.
   */
  public void mousePressed( MouseEvent e ) {
    JTable tbl = getTableComponent();
    Point p = e.getPoint();
    mousePressedRow = tbl.rowAtPoint(p);
    if (
      (mousePressedRow == -1 || SwingUtilities.isRightMouseButton(e)) &&
         null != impactCellEditor
    ) {
      // let go of the current editor, in this case the tree.
      impactCellEditor.stopCellEditing();
    }

    super.mousePressed( e );
  }

  /**
  A row header click expands or collapses the row, or posts the popup menu before
  following a quick link.
  @see PresentationAdapter.AdapterMouseListener#mouseReleased
  */
  public void mouseReleased(MouseEvent evt) {
    // An event from a split table component is moved into the locked table's coordinates. On a row
    // header click the quick link flag is set. An expandable row with a link shows the popup; an
    // expandable row without a link collapses, or expands unless it is a child row; a
    // non-expandable row with a link goes to the superclass. Other clicks go straight to the
    // superclass.
    Function function = unit.entry(entryOf.Public, "mouseReleased(MouseEvent)");

    // Remap the event to the locked table when it occurs there
    Component comp = (Component)evt.getSource();
    if ( comp instanceof AdapterExtender ) {
      Point positionInScreen = comp.getLocationOnScreen();
     
      Adapter a = ( (AdapterExtender)comp).getAdapter();

      if ( a instanceof TableAdapter ) {
        TableAdapter ta = (TableAdapter)a;
        Component cc = ta.getLockedTable();
        if ( cc != null ) {
          Point lPositionInScreen = cc.getLocationOnScreen();
          // The offset is the locked table's screen position minus the source's. For example, a
          // source at screen x 300 and a locked table at x 100 give -200, so x 10 becomes 210.
          int xSelOffset = (int)(lPositionInScreen.getX() - positionInScreen.getX());
          int ySelOffset = (int)(lPositionInScreen.getY() - positionInScreen.getY());
          evt = new MouseEvent(cc, evt.getID(), evt.getWhen(), evt.getModifiers(), evt.getX() - xSelOffset, evt.getY() - ySelOffset, evt.getClickCount(), evt.isPopupTrigger());
        }
      }
    }

    if (EventConsoleAdapter.this.isRowHeaderClick(evt)) {
      EventConsoleAdapter.this.setReadyForQuickLink(true);
      final PBasedModel m = (PBasedModel)EventConsoleAdapter.this.getObjectUnderMouse(evt.getX(), evt.getY());
      if (null != m) {
        final PBased p = (PBased)m.getProperty("-1029");
        if (null != p) {
          final Object o2 = p.getProperty("EVENTCONSOLE_EXPANDABLE");
          final Object o3 = p.getProperty("EVENTCONSOLE_ISEXPANDED");
          final Integer uid = (Integer)p.getProperty("EVENTCONSOLE_EXPANDPARENT");
          boolean expandable = false;
          boolean expanded = false;
          if (null != o2 && o2 instanceof Boolean) {
            expandable = ((Boolean)o2).booleanValue();
          }
          if (null != o3 && o3 instanceof Boolean) {
            expanded = ((Boolean)o3).booleanValue();
          }
          boolean thereIsALink = false;
          PBased region = EventConsoleAdapter.this.getLinkAnchor(REGION_TABLE_ROW);
          if (null != region && ((Boolean)region.getProperty("-3010")).booleanValue()) {
            thereIsALink = true;
          }
          if (expandable) {
            if (thereIsALink) {
              // The flag is still set while the superclass handles the release, and
              // showPopupBeforeQuickLink clears it only afterwards.
              super.mouseReleased(evt);
              EventConsoleAdapter.this.showPopupBeforeQuickLink(evt);
            } else if (expanded) {
              EventConsoleAdapter.this.doCollapse(m, true);
            } else if (null == uid) {
              EventConsoleAdapter.this.doExpand(m, true);
            }
          } else if (thereIsALink) {
            super.mouseReleased(evt);
          }
        }
      }
    } else {
      super.mouseReleased(evt);
    }
    function.exit();
  }
}

  /**
  Orders unique id/time stamp pairs by time stamp, then by unique id.
  */
  private class EventPredicateUID implements BinaryPredicate {
    /**
     * Returns true when o1 goes before o2: its time stamp string is greater, or, for equal stamps,
     * its unique id is greater. The newest events therefore come first. For example, (7, B)
     * precedes (9, A) because B is greater than A, and (9, A) precedes (7, A). Keys must be Pairs
     * of an Integer and a non-null String.
     */
    public boolean execute(Object o1, Object o2) {
      // first compare the time stamps
      final int c = ((String)((Pair)o1).second).compareTo(((String)((Pair)o2).second));
      // if same stamp, check the uids
      if (0 == c) {
        return ((Integer)((Pair)o1).first).compareTo((Integer)((Pair)o2).first) > 0;
      } else {
        return c > 0;
      }
    }
  }

  /**
  Compares two time stamp strings.
  @return true if the first time is greater than the second.
  */
  private class EventPredicateTime implements BinaryPredicate {
    /**
     * Orders the child maps of doExpand with larger, later time stamp strings first. The
     * comparison is on strings, so stamps must share one fixed-width format to sort by time.
     */
    public boolean execute(Object o1, Object o2) {
      return ((String) o1).compareTo(((String) o2)) > 0;
    }
  }

  /**
  Returns the substitutable items for the columns of the context model.
  */
  public Vector getSubstitutableItems() {

    // Builds one item per column of the context's model from the column's name, tooltip and
    // resource group, skipping an item equal to one already added. Returns null, not an empty
    // vector, when the model has no columns.
    Function function = unit.entry(entryOf.Public, "getSubstitutableItems()");

    Vector aVector = null;

    final PBasedTable table = (PBasedTable)getContext().getModel();

    final int cc = table.getColumnCount();
    if (cc > 0) {
      Attribute tmpAttr = null;
      String name = null;
      String tooltip = null;
      String resGroup = null;

      aVector = new Vector();

      for (int i = 0; i < cc; i++) {
        tmpAttr = (Attribute)table.getColumn(i);
        name = (String)tmpAttr.getProperty("-16002");
        tooltip = (String)tmpAttr.getProperty("-16003");
        resGroup = (String)tmpAttr.getProperty("-16009");
        LaunchApplicationSubstitutableItem item = new LaunchApplicationSubstitutableItem(name, tooltip, resGroup, getAdapterImage());
        if (!aVector.contains(item)) {
          aVector.addElement(item);
        }
      }
    }
    return (Vector) function.exitFunction(aVector);
  }

  public boolean isCursoredObject(Object obj) {
    // obj must be an Integer row index. The result is true only when that index is the table's
    // selected row and obj also equals cursoredObject.
    if (cursoredObject != null && getTableComponent().getSelectedRow() == ( (Integer) obj).intValue() ) {
      if ( cursoredObject.equals(obj) ) {
        return true;
      }
    }
    return false;
  }
}
