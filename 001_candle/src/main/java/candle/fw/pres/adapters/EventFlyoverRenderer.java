package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.MenuBarAdapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.Navigator;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.SGraphContext;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.resources.KfwTimeFormatsBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.StringUtility;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * Formats the event flyover text of a tree node and shows it in a custom
 * tooltip which lists the events of the node under the cursor.
 */
public class EventFlyoverRenderer extends javax.swing.JLabel {
  private static final String IBMCopyright = FW_Globals.IBMCopyright;

  static Unit rendererUnit = new Unit("EventFlyoverRenderer", "candle.fw.pres.adapters", "1.28.2.4");
  static Unit toolTipUnit = new Unit("EventFlyoverRenderer.EventFlyoverToolTip", "candle.fw.pres.adapters", "1.28.2.4");
  static Unit mouseListenerUnit = new Unit("EventFlyoverRenderer.ToolTipMouseListner", "candle.fw.pres.adapters", "1.28.2.4");
  static Unit cellRendererUnit = new Unit("EventFlyoverRenderer.ToolTipCellRenderer", "candle.fw.pres.adapters", "1.28.2.4");

  private static final Bundle bundle = KfwBundle.getBundle();
  private static final java.util.ResourceBundle msgBundle = java.util.ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
  private static final Bundle imageBundle = KfwImageBundle.getBundle();
  private static final Bundle timeBundle = KfwTimeFormatsBundle.getBundle();
  private static final java.text.SimpleDateFormat dFormatShort = new java.text.SimpleDateFormat(timeBundle.getString("KFW0092"));

  // This array is used to compute max field widths for non-filtered display
  // items based on their actual length.
  static int[] maxFieldSizes = null;

  static final int VISIBLE_FIELD_COUNT = 4;

  // Fixed number of fields of an event line.
  static final int TOTAL_FIELD_COUNT = 12;

  // The tooltip border width (in pixels).
  static final int TOOLTIP_BORDER_WIDTH = 10;

  static final boolean JAVA1_4_1 = false;

  // Order of the fields of an event line.
  static final int EVENT_DISPLAYNAME = 0;
  static final int EVENT_SOURCE = 1;
  static final int EVENT_TIME = 2;
  static final int EVENT_TYPE = 3;
  static final int EVENT_GBLSTMP = 4;
  static final int EVENT_LCLSTMP = 5;
  static final int EVENT_ORIGIN = 6;
  static final int EVENT_NODE = 7;
  static final int EVENT_NODEID = 8;
  static final int EVENT_TEXT = 9;
  static final int EVENT_ID = 10;
  static final int EVENT_TEXT_NON_TRUNCATED = 11; 

  // Visibility of each field in the array defined above.
  static final boolean[] FIELD_IS_VISIBLE = {
    true,   // EVENT_DISPLAYNAME
    true,   // EVENT_SOURCE
    true,   // EVENT_TIME
    false,  // EVENT_TYPE
    false,  // EVENT_GBLSTMP
    false,  // EVENT_LCLSTMP
    false,  // EVENT_ORIGIN
    false,  // EVENT_NODE
    false,  // EVENT_NODEID
    true,    // EVENT_TEXT
    false,   // EVENT_ID
    false    // EVENT_TEXT_NON_TRUNCATED
  };

  /**
   * Defines the number of pixels of margin on each side of event tooltip buffer text.
   */
  static final int TOP_BORDER = 10;
  static final int BOTTOM_BORDER = 10;
  static final int LEFT_BORDER = 10;
  static final int RIGHT_BORDER = 10;

  // Define constant used to detect lines of text which identify an event entry.
  static final char MARKER_EVENT_DETAIL = 1;
  static final char MARKER_EVENT_NONSELECT = 2;
  // Define constant used to detect event source when displaying events in flyover
  static final char MARKER_EVENT_USERINFO = 3;
  static final char MARKER_EVENT_SEVERITY = 4;
  // Define string used to detect central time timestamp in flyover cell
  static final String MARKER_EVENT_CTTIME = "\u0005";
  static final String MARKER_EOL = "\n";
  static final String MARKER_EOF = "\t";
  static final String EMPTY_TOKEN = "<*|*>";

  /**
   * Defines the maximum number of rows to show in the tooltip child component.
   * If an event buffer contains more items than this constant, the component is
   * made scrollable.
   */
  private static final int MAX_LIST_ROWS = 20;

  /***/
  private static EventFlyoverToolTip toolTip = null;

  /**
   ** Lightweight JToolTip implementation used with the EventFlyoverRenderer.
   ** It serves as the visual UI component of the event flyover.  The event
   ** flyover consists of two basic parts: a buffer/list of strings that are
   ** either "state" elements (things like "Warning", "Normal", etc.) or
   ** "event" elements which correspond to a fully formatted event buffer string.
   ** 
   * @see MappedEvent
   ** 
   ***/
  private static final class EventFlyoverToolTip extends javax.swing.JToolTip {
    static Unit toolTipUnit = new Unit("EventFlyoverRenderer.EventFlyoverToolTip", "candle.fw.pres.adapters", "1.4");

    private static Font tipTextStateFont = new Font("Monospaced", Font.PLAIN, 14);
    private static Font tipTextEventFont = new Font("Monospaced", Font.PLAIN, 14);

    private static java.awt.Color tipTextBackground = new java.awt.Color(255, 255, 255);
    private EventFlyoverRenderer eventFlyoverRenderer = null;
    private String nodePath;

    // Buffer which identifies all of the list items displayed in the tooltip.
    private Vector elementList = new Vector();

    // Child component of this tooltip element.
    private JList tipComponent;

    // List element model for tooltip child component.
    private DefaultListModel listModel;

    // Mouse listener for all tooltip events.
    private ToolTipMouseListener mouseListener;

    // Container for child component.
    private JPanel tipPanel;

    private JScrollPane jsPane;

    // Panel showing the re-select message
    private JPanel msgPanel;
    private JLabel msgLabel;
    private String eventMsg;
    private String noeventMsg;
    private boolean bypassMsgSet = false;
    
    // Padding in front of each event item displayed in the tooltip.
    private static String EVENT_INDENT_PADDING = new String(" ");

    private static int eventIndentPadWidth = -1;

    // Indicates whether mouse motions and button clicks should have any effect
    // on the tooltip or the components which make it up.
    private static boolean mouseIsTracking = false;

    private int currentTrackedCell = -1;

    private java.awt.Rectangle currentTrackedCellBox;

    // Custom list cell renderer.
    private ToolTipCellRenderer toolTipCellRenderer = null;

    @Override
    public void setTipText(String tip) {
      Function function = toolTipUnit.entry(entryOf.Public, "setTipText(String)");

      listModel.removeAllElements();
      elementList.removeAllElements();

      if (tip != null && tip.length() > 0) {
        // Used to track longest elemental item in the tip list.
        String childElement;
        String longestElement = null;
        StringTokenizer tok = new StringTokenizer(tip, MARKER_EOL);
        nodePath = tok.nextToken(); // first row is node path
        StringBuffer elementBuffer;
        StringTokenizer fields;
        char fieldPadding[];
        String nextField;

        while (tok.hasMoreTokens()) {
          // Buffer all of the visible list elements for future lookup.
          childElement = tok.nextToken();
          elementList.addElement(childElement);
          // Lay out the visible fields of an event line in padded columns.
          if (childElement.charAt(0) == MARKER_EVENT_DETAIL) {
            elementBuffer = new StringBuffer(EVENT_INDENT_PADDING);
            fields = new StringTokenizer(childElement.substring(1), MARKER_EOF);
            fields.nextToken(); // skip the markers and the central time stamp
            for (int i = 0; fields.hasMoreTokens(); i++) {
              nextField = fields.nextToken();
              if (FIELD_IS_VISIBLE[i])
              {
                if(nextField.equals(EMPTY_TOKEN))
                  nextField = " ";
                elementBuffer.append(nextField);
                if (nextField.length() < maxFieldSizes[i]) {
                  // Buffer the formatted appropriate amount of padding between fields.
                  fieldPadding = new char[maxFieldSizes[i] - nextField.length()];
                  for (int x = 0; x < fieldPadding.length; x++)
                    fieldPadding[x] = ' ';
                  elementBuffer.append(fieldPadding);
                }
                elementBuffer.append("  "); // all tokens are padded by extra spaces
              }
            }
            childElement = elementBuffer.toString();
          }
          listModel.addElement(childElement);
          // Must determine the longest rendered element so that we compute the correct width for the component.
          if (longestElement != null) {
            if (childElement.length() > longestElement.length()) {
              longestElement = childElement;
            }
          } else
            longestElement = childElement;
        } // while
        FontMetrics fontMetrics = getFontMetrics(tipTextEventFont);

        tipComponent.setFixedCellWidth(fontMetrics.stringWidth(longestElement + 1000000));
        if (eventIndentPadWidth == -1)
          eventIndentPadWidth = fontMetrics.stringWidth(EVENT_INDENT_PADDING);;

        int listElements = listModel.size();

        // Show the scroll bars as needed.
        jsPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jsPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Set the visible rows for this component (if applicable).
        tipComponent.setVisibleRowCount(
                listElements <= MAX_LIST_ROWS + 1 ?
                listElements :
                MAX_LIST_ROWS);
        tipComponent.ensureIndexIsVisible(0);
      }
      function.exit();
    }

    public void selectEvent(int selectedIndex, boolean augmentation) {
      Function function =
              toolTipUnit.entry(entryOf.Public,
              "selectEvent(int,boolean)");

      if (selectedIndex >= 0) {
        String currListItem = (String) tipComponent.getModel().getElementAt(selectedIndex);
        if (currListItem != null && currListItem.startsWith(" ")) {
          String currElementItem = (String) elementList.elementAt(selectedIndex);
          if (currElementItem.indexOf(MARKER_EVENT_NONSELECT) == -1) {

            if (eventFlyoverManager != null)
              eventFlyoverManager.setEventFlyoverEnabled(false);
            else if (function.isTracing(classOf.Error))
              function.print("Error: eventFlyoverManager not defined");

            if (function.isTracing(classOf.Detail))
              function.print("Event item selected: " + currListItem.trim());

            UIFeedbackMgr.setForegroundBusyCursor(null);
            if (eventFlyoverRenderer != null) {
              eventFlyoverRenderer.eventSelected(nodePath, currElementItem, augmentation);
            }

            if (eventFlyoverManager != null)
              eventFlyoverManager.setEventFlyoverEnabled(true);
            else if (function.isTracing(classOf.Error))
              function.print("Error: eventFlyoverManager not defined");
          }
        }
      }
      function.exit();
    }

    // Sets the mouseIsTracking flag.
    public void setMouseTracking(boolean trackingState) {
      Function function = toolTipUnit.entry(entryOf.Public,
              "setMouseTracking(boolean)");

      if (trackingState == mouseIsTracking) // no-op
        return;

      mouseIsTracking = trackingState;

      // Whenever tracking stops we remove our mouse listeners and hide the tooltip.
      if (!trackingState && eventFlyoverRenderer != null) {
        removeMouseListeners();
        // Null causes the tooltip to disappear.
        eventFlyoverRenderer.setToolTipText(null);
      }
      function.exit();
    }

    // Applies event tooltip specific initialization.  The child components are
    // built on the first call; any mouse listeners left installed are removed.
    void initialize(EventFlyoverRenderer renderer) {
      Function function = toolTipUnit.entry(entryOf.Public, "initialize(EventFlyoverRenderer)");

      this.eventFlyoverRenderer = renderer;

      if (tipComponent == null) {
        listModel = new DefaultListModel();
        tipComponent = new JList(listModel);

        tipComponent.setBackground(tipTextBackground);
        tipComponent.setForeground(Color.black);

        tipComponent.setSelectionForeground(Color.blue);
        tipComponent.setSelectionBackground(tipTextBackground);

        FontMetrics fontMetrics = getFontMetrics(tipTextStateFont);
        tipComponent.setFixedCellHeight(fontMetrics.getHeight());

        toolTipCellRenderer = new ToolTipCellRenderer();

        tipComponent.setCellRenderer(toolTipCellRenderer);
        tipComponent.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        tipComponent.setBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.lightGray, TOOLTIP_BORDER_WIDTH),
                BorderFactory.createEmptyBorder(
                TOP_BORDER,
                LEFT_BORDER,
                BOTTOM_BORDER,
                RIGHT_BORDER)));

        tipPanel = new JPanel(new BorderLayout());
        tipPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        tipPanel.setBackground(Color.lightGray);

        jsPane = new JScrollPane(tipComponent);
        jsPane.setBackground(Color.white);

        // construct re-select message JPanel
        msgPanel = new JPanel();
        msgPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 1), BorderFactory.createEmptyBorder(4, 12, 4, 12)));
        msgPanel.setBackground(new Color(254, 254, 230));
        msgPanel.setLayout(new BorderLayout());
        msgPanel.setOpaque(true);

        noeventMsg = msgBundle.getString("MSG_FLYOVER_NOEVENT_MESSAGE");
        eventMsg = msgBundle.getString("MSG_FLYOVER_EVENT_MESSAGE");
        msgLabel = new JLabel(noeventMsg);

        msgPanel.add(msgLabel, BorderLayout.WEST);

        // Add containing JPanel.
        tipPanel.add(jsPane, BorderLayout.CENTER);
        // add re-select message JPanel
        tipPanel.add(msgPanel, BorderLayout.SOUTH);
        setLayout(new BorderLayout(TOOLTIP_BORDER_WIDTH, TOOLTIP_BORDER_WIDTH));
        add(tipPanel, BorderLayout.CENTER);
      }

      // set the message to 'no event selected' initially
      toolTip.msgLabel.setText(toolTip.noeventMsg);

      // Listeners are added again on the next paint.
      removeMouseListeners();
      function.exit();
    }

    private void addMouseListeners() {
      Function function = toolTipUnit.entry(entryOf.Public, "addMouseListeners()");
      mouseListener = new ToolTipMouseListener(this);
      tipComponent.addMouseListener(mouseListener);
      tipComponent.addMouseMotionListener(mouseListener);
      function.exit();
    }

    private void removeMouseListeners() {
      Function function = toolTipUnit.entry(entryOf.Public, "removeMouseListeners()");
      if (mouseListener != null) {
        tipComponent.removeMouseListener(mouseListener);
        tipComponent.removeMouseMotionListener(mouseListener);
        mouseListener = null;
      }
      function.exit();
    }

    // Paints the panel and the frame around the tracked event cell.
    @Override
    public void paint(java.awt.Graphics g) {
      if (mouseListener == null)
        addMouseListeners();
      paintChildren(g);
      if (currentTrackedCell != -1) {
        java.awt.Graphics linGraphics = tipComponent.getGraphics();
        linGraphics.setColor(Colors.treeInactiveText());
        linGraphics.setPaintMode();
        linGraphics.drawRect(currentTrackedCellBox.x, currentTrackedCellBox.y, currentTrackedCellBox.width, currentTrackedCellBox.height);
        linGraphics.dispose();
      }
    }

    public java.awt.Dimension getPreferredSize() {
      Function function = toolTipUnit.entry(entryOf.Public, "getPreferredSize()");
      tipPanel.doLayout();

      java.awt.Dimension d = tipPanel.getPreferredSize();
      javax.swing.JScrollBar jsBar = jsPane.getVerticalScrollBar();
      javax.swing.JScrollBar jsHbar = jsPane.getHorizontalScrollBar();

      if (jsBar != null)
        d.width += jsBar.getPreferredSize().width;

      if (jsHbar != null)
        d.height += jsHbar.getPreferredSize().height;

      return (java.awt.Dimension) function.exitFunction(d);
    }

    public static boolean isMouseTracking() {
      Function function = toolTipUnit.entry(entryOf.Public, "isMouseTracking()");
      return function.exitFunction(mouseIsTracking);
    }
    

    //--------------------------------------------------------------------------------
    /**
     * The cell renderer that provides the custom list cell rendering for 
     * JList elements defined by this tooltip child component.
     **/
    private class ToolTipCellRenderer extends javax.swing.JPanel implements ListCellRenderer {
      private JLabel labelPart;
      private ImageIcon buttonIcon;
      private JButton buttonPart;
      private JPanel buttonPanel;
      //Constructor      
      public ToolTipCellRenderer() {
        Function function = cellRendererUnit.entry(entryOf.Private, "ToolTipCellRenderer()");
        buttonIcon = new ImageIcon(ResImage.getImage("KFWd042"));
        labelPart = new JLabel();
        buttonPart = new JButton(buttonIcon);
        buttonPanel = new JPanel();
        // Keep only a small margin around the button icon.
        buttonPart.setMargin(new java.awt.Insets(2, 2, 0, 0));
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));  
        buttonPanel.add(buttonPart, BorderLayout.WEST);
        this.setLayout(new BorderLayout());
        this.add(buttonPanel, BorderLayout.WEST);
        this.add(labelPart, BorderLayout.CENTER);
        function.exit();
      }       
     
     public Rectangle getIconBoxRectangle()
     {
       return buttonPart.getBounds(null);
     }

      // Configures the label and button of this renderer for a state line or an event line.
      public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
      {
        Function function = cellRendererUnit.entry(entryOf.Private, "getListCellRendererComponent");
    
        remove(labelPart);
        labelPart = new JLabel();
     
        add(labelPart, BorderLayout.CENTER);

        String text = value.toString();
        boolean isEventDetail = true;
        if (text.equals(" ") || text.charAt(0) != ' ')
          isEventDetail = false;

        if (isEventDetail && isSelected)
        {
          setForeground(Colors.tableSelectedText());
          setBackground(Colors.tableSelectedBackground());
        } // fall back to defaults of parent container.
        else
        {
          setForeground(list.getForeground());
          setBackground(list.getBackground());
        }
        labelPart.setIcon(null);
        buttonPanel.setVisible(false);
        buttonPanel.setBackground(list.getBackground());

        if (!text.startsWith(" "))//event status strings
    {
      labelPart.setFont(tipTextStateFont);
      // only look up state object if we have one to work with.
      Threshold state = ThresholdMap.getThreshold(text);
      if (state != null)
      {
        Color col = Colors.tableText();
        labelPart.setForeground(col);
        labelPart.setIcon(new ImageIcon(state.image()));
        labelPart.setVerticalAlignment(JLabel.BOTTOM);
        labelPart.setHorizontalTextPosition(JLabel.RIGHT);
      } else {
        labelPart.setIcon(new ImageIcon(ResImage.getImage("UserDefined")));
        labelPart.setVerticalAlignment(JLabel.BOTTOM);
        labelPart.setHorizontalTextPosition(JLabel.RIGHT);
      }
    } else //event string
    {
      labelPart.setFont(tipTextEventFont);
      if (text.startsWith(EVENT_INDENT_PADDING))
      {
        labelPart.setHorizontalTextPosition(JLabel.LEFT);
        String userInfoCode = null;
        String currElementItem = (String) elementList.elementAt(index);

        //Set Severity icons
        int sevIndex = currElementItem.indexOf(MARKER_EVENT_USERINFO);
        if (sevIndex != -1)
          userInfoCode = currElementItem.substring(sevIndex+1,sevIndex+2);
        if (userInfoCode != null)
        {
          String sevIcon = (ResString.getString(userInfoCode));
          if (sevIcon != null && sevIcon.length() > 0)
          {
              labelPart.setIcon( new ImageIcon(imageBundle.getImage(userInfoCode)));
              labelPart.setName(userInfoCode);
          }
          else
              labelPart.setName(null);  
        }

        if (isSelected)
        {
          if (currElementItem.indexOf(MARKER_EVENT_NONSELECT) == -1)
            labelPart.setForeground(tipComponent.getBackground().brighter());
        }

        if (text.trim().length() > 0)
        {
          buttonPanel.setVisible(true);           
          if (currElementItem.indexOf(MARKER_EVENT_NONSELECT) == -1)
          {
            buttonPart.setEnabled(true);           
          }
          else
          {
            buttonPart.setEnabled(false);           
          }
        }
      }
    }
    labelPart.setText(text);

    return (java.awt.Component) function.exitFunction(this);
      }
    }

    //--------------------------------------------------------------------------------
    /**
     * The mouse listener that listens for tooltip mouse events.
     **/
    private class ToolTipMouseListener
            extends java.awt.event.MouseAdapter
            implements java.awt.event.MouseMotionListener, ActionAdapterListener {
      Point lastEnter = new Point(-1, -1);
      Point lastExit = new Point(-1, -1);
      Point lastMove = new Point(-1, -1);
      private EventFlyoverToolTip toolTip = null;

      public ToolTipMouseListener(EventFlyoverToolTip objEventFlyoverToolTip) {
        this.toolTip = objEventFlyoverToolTip;
      }

      public void mouseMoved(MouseEvent me) {
        Function function = mouseListenerUnit.entry(entryOf.Private, "mouseMoved(MouseEvent)");
        Object source = me.getSource();
        if (source instanceof JList) {
          JList jl = (JList) source;
          // Obtain index of relevant list item that we are currently over.
          int index = jl.locationToIndex(me.getPoint());

          if (index > -1 && index != currentTrackedCell) {
            java.awt.Graphics jgraph = jl.getGraphics();

            if (jgraph != null) {
              if (currentTrackedCell != -1) {
                jgraph.setPaintMode();
                jgraph.setColor(jl.getBackground());
                jgraph.drawRect(currentTrackedCellBox.x, currentTrackedCellBox.y, currentTrackedCellBox.width, currentTrackedCellBox.height);
              }

              String _currListItem = (String) jl.getModel().getElementAt(index);
              String currListItem = _currListItem.trim();
              if (!_currListItem.startsWith(" ") || currListItem.length() == 0 || ((String) elementList.elementAt(index)).indexOf(MARKER_EVENT_NONSELECT) != -1) {
                currentTrackedCell = -1;
                // reset message panel to no event message
                if (!bypassMsgSet)
                  msgLabel.setText(noeventMsg);
                else
                  bypassMsgSet = false;
              } // else fall through;
              else {
                currentTrackedCell = index;

                // Pick up size of event entry.
                int eventEntryLen = jl.getFontMetrics(tipTextEventFont).stringWidth(currListItem);
                java.awt.Rectangle rBounds = jl.getCellBounds(currentTrackedCell, currentTrackedCell);
                rBounds.x = rBounds.x + eventIndentPadWidth + 11;
                rBounds.y -= 1;
                rBounds.width = eventEntryLen + 50;
                rBounds.height = rBounds.height + 0;

                jgraph.setPaintMode();
                jgraph.setColor(Colors.treeInactiveText());
                jgraph.drawRect(rBounds.x, rBounds.y, rBounds.width, rBounds.height);
                currentTrackedCellBox = rBounds;
                // update re-select message JLabel
                String eventName = ((String) jl.getModel().getElementAt(index)).substring(EVENT_INDENT_PADDING.length(),maxFieldSizes[0] + 1);
                String fmtArgs[] = new String[1];
                fmtArgs[0] = eventName;
    
                if (!bypassMsgSet) {
                  msgLabel.setText(FixMessageFormat.format(eventMsg, fmtArgs));
                } else {
                  bypassMsgSet = false;
                }
              } // else
              jgraph.dispose();
            } // if jg != null
          } // if
        }//jl
        function.exit();
      }

      public void mouseEntered(MouseEvent e) {
        // Entering the base component ends tracking; entering the tooltip starts it
        // and listens on the base component for the way back.

        Function function = mouseListenerUnit.entry(entryOf.Private, "MouseEvent");

        Object source = e.getSource();

        if (e.getComponent() == baseComponent) {
          baseComponent.removeMouseListener(this);
          // Kill all tracking immediately.
          toolTip.setMouseTracking(false);
          if (eventFlyoverManager != null) {
            eventFlyoverManager.setEventFlyoverEnabled(false);
            eventFlyoverManager.setEventFlyoverEnabled(true);
          }
        } // Else User enters one of the tooltip's elements
        else {
          toolTip.setMouseTracking(true);
          baseComponent.addMouseListener(this);

          if (source instanceof JList) {
            UIFeedbackMgr.setForegroundBusyCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            UIFeedbackMgr.setForegroundBusy(e.getComponent(), true, false, false);
          }
        }

        function.exit();
      }

      public void mouseExited(MouseEvent e) {
        Function function = mouseListenerUnit.entry(entryOf.Private, "mouseExited(MouseEvent)");
        Object source = e.getSource();

        // Leave everything in place while a context pop-up menu is showing.
        if (popupMenu != null) {
          return;
        }

        UIFeedbackMgr.setForegroundBusy(e.getComponent(), false, false, false);
        UIFeedbackMgr.setForegroundBusyCursor(null);

        // Erase any possible tracking frame we may have painted.
        if (source != null && source instanceof JList && currentTrackedCell != -1) {
          currentTrackedCell = -1;

          JList _jl = (JList) source;
          java.awt.Graphics jgraph = _jl.getGraphics();
          jgraph.setColor(_jl.getBackground());
          jgraph.setPaintMode();
          jgraph.drawRect(currentTrackedCellBox.x, currentTrackedCellBox.y, currentTrackedCellBox.width, currentTrackedCellBox.height);
          jgraph.dispose();
        }

        // Obtain the visible portion of our tooltip.
        Rectangle rBounds = getVisibleRect();
        jsPane.getVerticalScrollBar();

        // Shift the cursor location by the scrolled view position.
        java.awt.Point cursorloc = e.getPoint();
        java.awt.Point current = jsPane.getViewport().getViewPosition();

        if (cursorloc.y > current.y) {
          cursorloc.y -= current.y;
        }

        // Stop tracking once the cursor has left the area inside the tooltip border.
        if (cursorloc.x < rBounds.x + TOOLTIP_BORDER_WIDTH ||
                cursorloc.x > rBounds.width - TOOLTIP_BORDER_WIDTH ||
                cursorloc.y < rBounds.y + TOOLTIP_BORDER_WIDTH ||
                cursorloc.y > rBounds.height - TOOLTIP_BORDER_WIDTH) {
          e.getComponent().removeMouseListener(this);
          // Kill all tracking immediately.
          toolTip.setMouseTracking(false);
          if (eventFlyoverManager != null) {
            eventFlyoverManager.setEventFlyoverEnabled(false);
            eventFlyoverManager.setEventFlyoverEnabled(true);
          }

          if (popupMenu != null) {
            popupMenu.setVisible(false);
            popupDispatcher.removeListener();
    if (actionContext!=null){
      actionContext.clear();
      actionContext = null;
    }
            popupDispatcher = null;
            popupMenu = null;
          }
        }

        function.exit();
      }

      public void mouseDragged(MouseEvent e) {
      }

      public void mousePressed(MouseEvent me) {
        Function function = mouseListenerUnit.entry(entryOf.Private, "mouseReleased(MouseEvent)");

        if (me.isPopupTrigger()) {
          // The user pressed the popup key on one of our list entries.
          showContextMenu(me);
        }
        function.exit();
      }

      public void mouseReleased(MouseEvent me) {
        Function function = mouseListenerUnit.entry(entryOf.Private, "mouseReleased(MouseEvent)");
        // Figure out where the user's mouse cursor was when this event occurred.
        Point currPoint = me.getPoint();
        Object source = me.getSource();

        if (source instanceof JList) {
          JList jl = (JList) source;

          // Obtain index of relevant list item that we are currently over.
          int index = jl.locationToIndex(currPoint);
          // Return if the user is trying to select something outside of the
      // items in our list.
      if (index < 0){
        return;
      } else {
        String _currListItem = (String) jl.getModel().getElementAt(index);
        if (_currListItem.equals(" ") || _currListItem.charAt(0) != ' ') {
          // Ignore state lines and blank lines.
          return;
        }
      }

          if (me.isPopupTrigger()) {
            // The user pressed the popup key on one of our list entries.
            showContextMenu(me);
          } else {
            boolean augmentation = me.isShiftDown() && me.isControlDown();
            if (augmentation || !me.isControlDown()) {

              Rectangle rBounds = toolTipCellRenderer.getIconBoxRectangle();
              double originalPad = (double) rBounds.x + (double) TOOLTIP_BORDER_WIDTH + (double) LEFT_BORDER;
              double xLowerBound = originalPad;
              double xUpperBound = xLowerBound + (double) rBounds.width;
              double xPos = currPoint.getX();

              if (xPos >= xLowerBound && xPos <= xUpperBound)
                // The release happened on the button of an event item.
                if (index >= 0)
                  selectEvent(index, augmentation);
            }
          }
        }
        function.exit();
      }

      private void showContextMenu(java.awt.event.MouseEvent _me) {
        Function function = mouseListenerUnit.entry(entryOf.Public, "showContextMenu(MouseEvent)");

        Object source = _me.getSource();
        if (source != null && source instanceof JList) {
          JList jl = (JList) source;

          java.awt.Point currPoint = _me.getPoint();
          int objIndex = jl.locationToIndex(currPoint);
          int[] selectedIndices = jl.getSelectedIndices();
          int selectedLength = selectedIndices.length;
          boolean found = false;
          for (int i = 0; i < selectedLength; i++) {
            if (objIndex == selectedIndices[i]) {
              found = true;
              break;
            }
          }

          if (!found)
            selectedLength = 0;

          if (selectedLength == 0 && objIndex >= 0) {
            selectedIndices = new int[1];
            selectedLength = 1;
            selectedIndices[0] = objIndex;
          }

          Array array = new Array();
          int targetIndex;
          int targetLength = selectedLength;

          // Build the array of data objects that will be treated as the targets
          // of the action.
          for (int i = 0; i < targetLength; i++) {
            targetIndex = selectedIndices[i];
            String _currListItem = (String) jl.getModel().getElementAt(targetIndex);
            String currListItem = _currListItem.trim();
            if (currListItem.length() == 0) {
              targetIndex = jl.locationToIndex(_me.getPoint());
              currListItem = ((String) jl.getModel().getElementAt(targetIndex)).trim();
            }

            // Guard against an index outside the element list.
            if (targetIndex >= 0 && targetIndex < elementList.size()) {
              String childElement = (String) elementList.elementAt(targetIndex);
          if (function.isTracing(classOf.Detail))
             function.print("Event Element=" + childElement);

              // Continue processing only if the user right clicked on an event item.
              if (childElement.charAt(0) == MARKER_EVENT_DETAIL) {
                array.add(createFlyoverRow(childElement));
              }
            }
          }

          int numTargets = array.size();

          if (numTargets > 0) {
            targets = new EventFlyoverRow[numTargets];
            for (int i = 0; i < numTargets; i++)
              targets[i] = (EventFlyoverRow) array.at(i);
          } else
            targets = null;

          if (targets != null && targets.length > 0) {
            popupDispatcher = new ActionDispatcher();
            popupDispatcher.addListener(this);
            MenuDefinition popupDef = new MenuDefinition();
            ObjectTypeMgr.addObjectActions(getActionContext(), popupDef, popupDispatcher, targets, false);

            if (popupDef.size() > 0) {
              popupMenu = makePopupMenu(popupDef);
              MenuBarAdapter.updateSubMenu(popupMenu, popupDef, popupDispatcher);
              popupMenu.setInvoker(toolTip);

              Point pt = toolTip.getLocation();
              javax.swing.SwingUtilities.convertPointToScreen(pt, toolTip);

              Point current = jsPane.getViewport().getViewPosition();
              int temp = (int) (_me.getY() - current.y);

              popupMenu.setLocation(pt.x + _me.getX(), pt.y + temp);
              popupMenu.setLightWeightPopupEnabled(false);
              popupMenu.setVisible(true);
            }
          }
          array.clear();
          array = null;
        }
        function.exit();
      }

      private EventFlyoverRow createFlyoverRow(String element) {
        Function function = mouseListenerUnit.entry(entryOf.Private, "createFlyoverRow(String)");
        EventFlyoverRow row = new EventFlyoverRow();

        String categoryName = null;

        int criteriaIndex = element.indexOf(MARKER_EVENT_CTTIME);
        java.util.StringTokenizer ctEvent = new java.util.StringTokenizer(element.substring(criteriaIndex + 1), MARKER_EOF);
        java.util.Vector temp = new java.util.Vector();

        while (ctEvent.hasMoreTokens()) {
          temp.addElement(ctEvent.nextToken());
        }
        // fields are read by their fixed index
        categoryName = (String) temp.elementAt(0);
        String textType = (String) temp.elementAt(11);
        String timeStamp = (String) temp.elementAt(2);
        String severityValue = (String) temp.elementAt(3);
        Integer typeValue = new Integer((String) temp.elementAt(4));
        String gblTimestampValue = (String) temp.elementAt(5);
        String lclTimestampValue = (String) temp.elementAt(6);
        String originNode = (String) temp.elementAt(7);
        String eventValue = (String) temp.elementAt(9);
        String nodeName = (String) temp.elementAt(8);
        String systembjid = (String) temp.elementAt(1);
        String formattedText = "";
        if (temp.size()>= 13)
           formattedText = (String) temp.elementAt(12); 
        if (formattedText.equals(EMPTY_TOKEN))
          formattedText = "";
    if (function.isTracing(classOf.Detail))
       function.print("Event Text=" + formattedText);
        if (originNode.equals(EMPTY_TOKEN))
          originNode = "";
        if (eventValue.equals(EMPTY_TOKEN))
          eventValue = "";

        StringBuffer uniqueObjectName = new StringBuffer(textType);

        uniqueObjectName.append('@').append(originNode).append('@').append(eventValue);
        if (formattedText != null && formattedText.length()>0)
            uniqueObjectName.append('@').append(formattedText);
        
        PBasedModel newObject = new PBasedModel(uniqueObjectName.toString(), "SITUATION", systembjid);

        newObject.putProperty("-1036", Boolean.TRUE);
        newObject.putProperty("NAV_CTX_UNKNOWN", Boolean.TRUE);
        newObject.putProperty("ISITSTSH.SITNAME", textType);

        PBasedModel parentModel = null;
        PBasedModel originalNodeModel = null;
        Object temp2;

     if(nodePathArray != null)
    {
    parentModel = (PBasedModel)nodePathArray[nodePathArray.length-1];
    if(parentModel.getProperty("-1021").equals("EVENT")){
      originalNodeModel = parentModel;
      parentModel = (PBasedModel)nodePathArray[nodePathArray.length-2];
    }
          newObject.putProperty("-5007", (String) parentModel.getProperty("-1020"));
          newObject.putProperty("-1046", ((String) parentModel.getProperty("-1022")));
          newObject.putProperty("NAV_CTX_UNKNOWN", Boolean.TRUE);
          if((temp2 = parentModel.getProperty("-1032")) != null)
            newObject.putProperty("-1032", temp2);
    }
        
        row.putProperty("-1020", textType);
        row.putProperty("-16502",
                timeStamp);
        row.putProperty("-16503",
                formattedText);
        row.putProperty("-16500",
                severityValue);
        row.putProperty("ISITSTSH.TYPE", typeValue);
        row.putProperty("ISITSTSH.GBLTMSTMP", gblTimestampValue);
        row.putProperty("ISITSTSH.LCLTMSTMP", lclTimestampValue);
        row.putProperty("ISITSTSH.NODE", nodeName);
        row.putProperty("ISITSTSH.ORIGINNODE", originNode);
        row.putProperty("ISITSTSH.SITNAME", textType);
        row.putProperty("ISITSTSH.FULLNAME", systembjid);
    if(originalNodeModel!=null)
      row.putProperty("NODE", originalNodeModel);

        //build object which defines the severity icon
        String userInfoCode = "";
        int sevIndex = element.indexOf(MARKER_EVENT_USERINFO);
        if (sevIndex != -1)
          userInfoCode = element.substring(sevIndex+1,sevIndex+2);

        row.putProperty("-16506", userInfoCode);
        row.putProperty("-13029", newObject);
        row.putProperty("NAV_CTX_UNKNOWN", Boolean.TRUE);

        return (EventFlyoverRow) function.exitFunction(row);
      }

      private JPopupMenu makePopupMenu(final MenuDefinition popupDef) {
        Function function = mouseListenerUnit.entry(entryOf.Private, "makePopupMenu()");
        final JPopupMenu popup = new JPopupMenu();

        popup.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {

          public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
            if (popup != null)
              popup.removePopupMenuListener(this);
            if (popupDef != null)
              popupDef.clear();
          }

          public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
            if (popup != null) {
              popup.removePopupMenuListener(this);
              UIFeedbackMgr.setForegroundBusy(popup, false, false, false);
            }
            if (popupDef != null)
              popupDef.clear();
          }

          public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
            if (popup != null)
              UIFeedbackMgr.setForegroundBusy(popup, false, false, false);
          }
        });

        return (JPopupMenu) function.exitFunction(popup);
      }

      public java.util.Hashtable getActionContext() {
        Function function = mouseListenerUnit.entry(entryOf.Public, "getActionContext()");

        actionContext = new java.util.Hashtable();

        // We always add the adapter of the current navigator to the context.
        actionContext.put("-4301", navigatorAdapter);

        // Put the Workspace into the context.
        Workspace workspace = navigatorAdapter.getWorkspace();
        actionContext.put("WORKSPACE", workspace);

        // Put the EventFlyoverToolTip into the context.
        actionContext.put("-3009",
                toolTip);

        // Put the User into the context.
        actionContext.put("USER",
                UserManager.getCurrentUser());

        // Put the Frame we're in into the context.
    java.awt.Component component = javax.swing.SwingUtilities.getRoot(toolTip);
        if (component != null){
          actionContext.put("-18007",
                  component);
        }
        return (java.util.Hashtable) function.exitFunction(actionContext);
      }

      public void actionPerformed(ActionAdapterEvent e) {
        Function function = mouseListenerUnit.entry(entryOf.Private, "actionPerformed(ActionAdapterEvent)");

        Object obj = e.getObjSource();

        if (obj instanceof Pair) {
          Pair pair = (Pair) obj;
          PropertySet actionProperties = (PropertySet) pair.first;
          UIFeedbackMgr.setForegroundBusy(tipComponent, true, false, false);
          ObjectTypeMgr.executeAction(getActionContext(), actionProperties, targets);
          UIFeedbackMgr.setForegroundBusy(tipComponent, false, false, false);

    if(actionContext!=null){
      String notice = (String)actionContext.get("-2102");
      if(notice!=null && notice.trim().length()>0){
        // Show the notice in the flyover message line.
        toolTip.msgLabel.setText(notice);
        toolTip.bypassMsgSet = true;
        actionContext.put("-2102", "");
      }
    }
        }

        function.exit();
      }

      private JPopupMenu popupMenu = null;
      private ActionDispatcher popupDispatcher = null;
      private java.util.Hashtable actionContext = null;
      EventFlyoverRow[] targets = null;
    } // innerclass ToolTipMouseListener
  }// innerclass EventFlyoverToolTip

  // Used by this class in determining tooltip context.
  private static Object currentObject;

  private static Navigator navigator = null;

  private static Adapter navigatorAdapter = null;
  private static Component baseComponent = null;

  private static Manager eventFlyoverManager = null;

  private static ActionDispatcher actionDispatcher;

  private static Object[] nodePathArray = null;

  public static interface Manager { 
    void setEventFlyoverEnabled(boolean args);    
  }

  // Default constructor.
  public EventFlyoverRenderer() {
    Function function = rendererUnit.entry(entryOf.Public, "EventFlyoverRenderer()");
    function.exit();
  }

  public EventFlyoverRenderer(Navigator nav) {
    Function function = rendererUnit.entry(entryOf.Public, "EventFlyoverRenderer(Navigator)");
    setNavigator(nav);
    function.exit();
  }

  public void setNavigator(Navigator nav) {
    Function function = rendererUnit.entry(entryOf.Public, "setNavigator()");
    navigator = nav;
    navigatorAdapter = nav.getCurrentContext().getAdapter(0);
  
    function.exit();
  }

  public void setComponent(Component component) {
    Function function = rendererUnit.entry(entryOf.Public, "setComponent(Component))");
    baseComponent = component;
    function.exit();
  }

  public void setEventFlyoverManager(Manager mgr) {
    Function function = rendererUnit.entry(entryOf.Public, "setEventFlyoverManager()");
    eventFlyoverManager = mgr;
    function.exit();
  }

  /**
   * Returns the shared event flyover tooltip, initialized for this renderer.
   */
  public JToolTip makeToolTip() {
    Function function = rendererUnit.entry(entryOf.Public, "makeTooltip()");

    if (toolTip == null) {
      toolTip = new EventFlyoverToolTip();
      SingletonManager.add(toolTip);
    }
    toolTip.initialize(this);
    return (JToolTip) function.exitFunction(toolTip);
  }

  /**
   * Builds the flyover text of the given node: the node path on the first
   * line, followed by the states and events of the node.
   */
  public String getToolTipText(Object obj) {
    Function function = rendererUnit.entry(entryOf.Public, "getToolTipText(Object)");

    String text = getToolTipText();

    if (toolTip != null && EventFlyoverToolTip.isMouseTracking()) {
      if (obj != null && obj.equals(currentObject) && text != null) {
        setToolTipText(text);
        return text;
      }
      toolTip.setMouseTracking(false);
    }

    String result = null;

    // Pick up the event flyover list if you have a non-null PBased.
    if (obj instanceof PBased) {
      PBased pbased = (PBased) obj;

      String tipText = null;

      // Get the event list of this pbased.  If we have one and it's not empty, buffer the text for it.
      Object obj_elist = pbased.getProperty("-1029");
      if (obj_elist != null && obj_elist instanceof OrderedMap && ((OrderedMap) obj_elist).size() > 0) {
        StringBuffer stringBuf = new StringBuffer(createToolTipText((OrderedMap) obj_elist));
        // Put the node path on this list.
        nodePathArray = ((PBasedTree) ((SGraphContext) navigator.getCurrentContext()).getModel()).getPathForNode(obj);

        StringBuffer nodePath = new StringBuffer();
        for (int i = 0; i < nodePathArray.length; i++) {
          if (nodePathArray[i] instanceof PBased) {
            nodePath.append((String) ((PBased) nodePathArray[i]).getProperty("-1020"));
          } else {
            nodePath.append("");
          }
          // Path elements are separated by '~'.
          nodePath.append('~');
        }
        nodePath.setCharAt(nodePath.length() - 1, MARKER_EOL.charAt(0));
       
        stringBuf.insert(0, nodePath);
        tipText = stringBuf.toString();
      }
      result = tipText;
    } else {
      result = null;
    }

    setToolTipText(result);
    return (String) function.exitFunction(result);
  }

  // Called from EventFlyoverToolTip when an event is selected; hands the event
  // to the navigator adapter.
  void eventSelected(String nodePath, String eventDetail, boolean augmentation) {
    Function function = rendererUnit.entry(entryOf.Public, "eventSelected(String,String,boolean)");

    if (function.isTracing(classOf.Input))
    {
      function.print("Event selected for node path: " + nodePath);
      function.print("Selected event detail: " + eventDetail);
      function.print("Augmentation key pressed: " + augmentation);
    }

    //convert nodePath into a set of token which can be used with PBasedTree.getPathForPropertyPath()
    PBasedArray tokenSetForTree = new PBasedArray();
    StringTokenizer st = new StringTokenizer(nodePath, "~");
    while (st.hasMoreTokens())
    {
      PropertySet element = new PropertySet(1);
      element.putProperty("-1020", st.nextToken());
      tokenSetForTree.add(element);
    }

    //now get the object path by calling on getPathForPropertyPath with tokens
    Object[] elements = ((PBasedTree) ((SGraphContext) navigator.getCurrentContext()).getModel()).getPathForPropertyPath(tokenSetForTree);

    PBased node = null;
    if (elements.length>0)
    {
      node = (PBased) elements[elements.length-1];
      if (function.isTracing(classOf.Detail))
          function.print("Node associated with selected event: "+ node.toString());
    }
    else
    if (function.isTracing(classOf.Error))
    {
       function.print("Error: Unable to locate tree node associated with selected event");
       function.print("Error: Input arguments --> nodePath: "+ nodePath);
       function.print("                       --> event:    "+ eventDetail);
    }

    if (node != null)
    {
      PropertySet event = new PropertySet();

      //convert event detail string into tokens which can be used to reconstruct event
      StringTokenizer stEvent = null;
      int criteriaIndex = 0;
      criteriaIndex = eventDetail.indexOf(MARKER_EVENT_SEVERITY);
      stEvent = new StringTokenizer(eventDetail.substring(criteriaIndex + 1), MARKER_EVENT_CTTIME);
      event.putProperty("-16505", stEvent.nextToken());

      criteriaIndex = eventDetail.indexOf(MARKER_EVENT_CTTIME);
      stEvent = new StringTokenizer(eventDetail.substring(criteriaIndex + 1), MARKER_EOF);
      java.util.Vector evtTokens = new java.util.Vector();
      while (stEvent.hasMoreTokens())
        evtTokens.addElement(stEvent.nextToken());

      for (int i=0; i<evtTokens.size(); i++)
      {
        switch (i)
        {
          case 0:
            event.putProperty("-16500", evtTokens.elementAt(i));
            break;
          case 2:
            event.putProperty("-16502", evtTokens.elementAt(i));
            break;
          case 4:
            event.putProperty("ISITSTSH.TYPE", evtTokens.elementAt(i));
            break;
          case 5:
            event.putProperty("ISITSTSH.GBLTMSTMP", evtTokens.elementAt(i));
            break;
          case 6:
            event.putProperty("ISITSTSH.LCLTMSTMP", evtTokens.elementAt(i));
            break;
          case 7:
            event.putProperty("ISITSTSH.ORIGINNODE", evtTokens.elementAt(i));
            break;
          case 8:
            event.putProperty("ISITSTSH.NODE", evtTokens.elementAt(i));
            break;
          case 11:
            event.putProperty("-1020",evtTokens.elementAt(i));
            break;
        }
      }

      toolTip.setMouseTracking(false);
      //indicate that tracking cell is no longer valid, so previously drawn frame will not be
      //shown later.
      toolTip.currentTrackedCell=-1;
      //reset the message to the 'no event selected' text.
      toolTip.msgLabel.setText(toolTip.noeventMsg);

      navigator.setPreserveLinkContext(true);
      if (augmentation)
          ((MutablePBased)node).putProperty("-2069a",Boolean.TRUE);
      // Pass it to the navAdapter.
      navigatorAdapter.eventSelected(node, event);
    }

    function.exit();
  }

  private String createToolTipText(OrderedMap eventMap) {
    Function function = rendererUnit.entry(entryOf.Public, "createToolTipText(OrderedMap)");

    StringBuffer buffer = new StringBuffer("");
    Container eventList;

    // Longest length of each field, used to pad the fields into columns.
    maxFieldSizes = new int[EventFlyoverRenderer.TOTAL_FIELD_COUNT];

    Pair property = null;
    PBasedTable pTable = null;
    OrderedMapIterator omi = (OrderedMapIterator) eventMap.elements();

    String currState = null;
    String displayName = null;
    String sitFullname = null;

    String textType = null;
    String nodeName = null;
    String nodeId = null;
    String originNode = null;
    String formattedText = null;
    String compText = null;
    String timeStamp = null;

    Enumeration e = null;
    MappedEvent event = null;

    String severityValue = "0";        // NORMAL
    String gblTimestampValue = "0000000000000000";
    String lclTimestampValue = "0000000000000000";

    if (omi != null) {
      while (omi.hasMoreElements()) {
        property = (Pair) omi.value();
        currState = (String) property.first;
        if (!omi.atBegin())
            buffer.append(" " + MARKER_EOL);
        // Buffer the current state (i.e. Warning, Normal, etc...)
        buffer.append(currState.trim()).append(MARKER_EOL);
        eventList = (Container) property.second;
        e = eventList.elements();
        while (e.hasMoreElements()) {
          event = (MappedEvent) e.nextElement();
          displayName = event.id.trim();// item name or id
          sitFullname = event.sourceId.trim();
          if (sitFullname.trim().length()==0)
            sitFullname = EMPTY_TOKEN;
          nodeId = EMPTY_TOKEN;
          pTable = event.mapDataToTable();
          if (pTable != null && pTable.getRowCount() > 0)
          {
        nodeId = (String)pTable.getCell(0,2);
          }
          
          severityValue = "0";        // NORMAL
          gblTimestampValue = "0000000000000000";
          lclTimestampValue = "0000000000000000";
          originNode = EMPTY_TOKEN;
          nodeName = EMPTY_TOKEN;
          pTable = event.mapExtraToTable();
          if (pTable != null)
          {
        if ((property = pTable.locateColumn("ISITSTSH.TYPE")) != null)
        {
          Number n = (Number) pTable.getCell(0,((Number)property.second).intValue());
          severityValue = n.toString();
        }
        if ((property = pTable.locateColumn("ISITSTSH.GBLTMSTMP")) != null)
        {
          gblTimestampValue = (String) pTable.getCell(0,((Number)property.second).intValue());
        }
        if ((property = pTable.locateColumn("ISITSTSH.LCLTMSTMP")) != null)
        {
          lclTimestampValue = (String) pTable.getCell(0,((Number)property.second).intValue());
        }
        if ((property =pTable.locateColumn("ISITSTSH.ORIGINNODE")) != null)
        {
          originNode = (String) pTable.getCell(0,((Number)property.second).intValue());
        }
        if (originNode.trim().length() == 0)
          originNode = EMPTY_TOKEN;
        if ((property =pTable.locateColumn("ISITSTSH.NODE")) != null)
        {
          nodeName = (String) pTable.getCell(0,((Number)property.second).intValue());
        }
        if (nodeName.trim().length() == 0)
          nodeName = EMPTY_TOKEN;
          }
           // use the time stamp date object in the short format, else the central time string
      try{
          String t_stime = dFormatShort.format(event.timeStamp);
          timeStamp = t_stime;
     } 
     catch (Exception ne) {
          String t_stime = event.CTtimeStamp.trim();
          timeStamp = t_stime;
     }


          // add formatted text using formatter
          formattedText = event.text.trim();
          if (formattedText.trim().length()==0)
          {
        formattedText = EMPTY_TOKEN;
        compText = EMPTY_TOKEN;
          }
          else
          {
        compText = formattedText;
        if (function.isTracing(classOf.Detail))
           function.print("Event text before formatting: " + formattedText);
        formattedText = SituationHelper.getFormattedValue(displayName, formattedText);
        if (function.isTracing(classOf.Detail))
           function.print("Event text after formatting and before truncation: " + formattedText);
        formattedText = truncate(formattedText);
        if (function.isTracing(classOf.Detail))
           function.print("Event text after truncation: " + formattedText);
          }

          // the display name comes from the event's extra data when present
          textType = displayName; // item name or id
          if (event.extra != null && 11 < event.extra.size())
          {
        textType = (String)event.extra.at(11);
        if (textType == null || textType.length() == 0)
          textType = displayName;
          }
                    
          if (displayName.length() > maxFieldSizes[EVENT_ID])
            maxFieldSizes[EVENT_ID] = displayName.length();

          if (sitFullname.length() > maxFieldSizes[EVENT_SOURCE])
            maxFieldSizes[EVENT_SOURCE] = sitFullname.length();

          if (timeStamp.length() > maxFieldSizes[EVENT_TIME])
            maxFieldSizes[EVENT_TIME] = timeStamp.length();

          if (formattedText.length() > maxFieldSizes[EVENT_TEXT])
            maxFieldSizes[EVENT_TEXT] = formattedText.length();
      
      if (severityValue.length() > maxFieldSizes[EVENT_TYPE])
            maxFieldSizes[EVENT_TYPE] = severityValue.length();
      if (gblTimestampValue.length() > maxFieldSizes[EVENT_GBLSTMP])
            maxFieldSizes[EVENT_GBLSTMP] = gblTimestampValue.length();
      if (lclTimestampValue.length() > maxFieldSizes[EVENT_LCLSTMP])
            maxFieldSizes[EVENT_LCLSTMP] = lclTimestampValue.length();
      if (originNode.length() > maxFieldSizes[EVENT_ORIGIN])
            maxFieldSizes[EVENT_ORIGIN] = originNode.length();
      if (nodeId.length() > maxFieldSizes[EVENT_NODEID])
            maxFieldSizes[EVENT_NODEID] = nodeId.length();
          if (nodeName.length() > maxFieldSizes[EVENT_NODE])
            maxFieldSizes[EVENT_NODE] = nodeName.length();
          if (textType.length() > maxFieldSizes[EVENT_DISPLAYNAME])
            maxFieldSizes[EVENT_DISPLAYNAME] = textType.length();

          if (compText.length() > maxFieldSizes[EVENT_TEXT_NON_TRUNCATED])
            maxFieldSizes[EVENT_TEXT_NON_TRUNCATED] = compText.length();

          // Create the event line.
          buffer.append(MARKER_EVENT_DETAIL);
          int numProps = 0;
          if (event.extraMap != null) numProps = event.extraMap.size();
          if (numProps == 0) {
              buffer.append(MARKER_EVENT_NONSELECT);
          }
          
          if (event.userArea != null)
            buffer.append(MARKER_EVENT_USERINFO).append(event.userArea.toString());
          buffer.append(MARKER_EVENT_SEVERITY).append(new Integer(event.severity).toString());
          buffer.append(MARKER_EVENT_CTTIME).append(event.CTtimeStamp.trim());

          buffer.append(MARKER_EOF).append(textType);    // 0 display name
          buffer.append(MARKER_EOF).append(sitFullname); // 1 sitFullname
          buffer.append(MARKER_EOF).append(timeStamp);   // 2 time stamp
          buffer.append(MARKER_EOF).append(severityValue);
          buffer.append(MARKER_EOF).append(gblTimestampValue);
          buffer.append(MARKER_EOF).append(lclTimestampValue);
          buffer.append(MARKER_EOF).append(originNode);
          buffer.append(MARKER_EOF).append(nodeName);
          buffer.append(MARKER_EOF).append(nodeId);
          // formatted event text
          buffer.append(MARKER_EOF).append(formattedText);
          // then the event id
          buffer.append(MARKER_EOF).append(displayName);
           // then the non truncated (compText) event text
          buffer.append(MARKER_EOF).append(compText);
          buffer.append(MARKER_EOF);
    buffer.append(MARKER_EOL);
        }
        omi.advance();
      }
      // A trailing dummy line ends the buffer.
      buffer.append(" ").append(MARKER_EOL); 
    }
    return (String) function.exitFunction(buffer.toString());
  }

  private String truncate(String origLabel) {

    Function truncateMethod = toolTipUnit.entry(entryOf.Private, "truncate( String )");
    // truncation mode: 0 = trailing, 1 = leading, 2 = middle
    int opt1 = 0;
    int opt2 = 48;//default

    //initial max length from global property
    String maxLength = CNPGlobalAppContext.getProperty("cnp.eventflyover.maxlength");
    if (maxLength != null)
    {
      try
      {
        int maxLenFromPro = new Integer(maxLength).intValue();
        if (maxLenFromPro >= 0)
        {
          opt2 = maxLenFromPro;
          if (truncateMethod.isTracing(classOf.Detail))
             truncateMethod.print("Maximum length of display item is: "+opt2);
        }
        else
        {
          opt2 = 48; //DEFAULT_LABEL_LENGTH;
          if (truncateMethod.isTracing(classOf.Error))
          {
             truncateMethod.print("Maximum length of display item : "+maxLenFromPro+" must be >= 0. ");
             truncateMethod.print("DEFAULT_LABEL_LENGTH "+opt2+" will be used.");
          }
        }
      }
      catch(NumberFormatException nfe)
      {
        opt2 = 48; //DEFAULT_LABEL_LENGTH;
        if (truncateMethod.isTracing(classOf.Error))
        {
           truncateMethod.print("Maximum length of display item is invalid. It must be numeric and >= 0.");
           truncateMethod.print("DEFAULT_LABEL_LENGTH "+opt2+" will be used.");
        }
      }
    }

    //initial truncate algorithm from global property
    String truncate = CNPGlobalAppContext.getProperty("cnp.eventflyover.truncate");
    if (truncate != null && truncate.trim().length()>0)
    {
      truncate = truncate.toLowerCase().trim();
      if (truncate.equals("trailing") || truncate.equals("t"))
        opt1 = 0;
      else
      if (truncate.equals("leading") || truncate.equals("l"))
        opt1 = 1;
      else
      if (truncate.equals("middle") || truncate.equals("m"))
        opt1 = 2;
      else
      {
        opt1 = 0;
        if (truncateMethod.isTracing(classOf.Error))
        {
             truncateMethod.print("Truncation algorithm for display item "+truncate+" is invalid.");
             truncateMethod.print("Default TRAILING mode will be used.");
        }
      }

    }

    origLabel = FW_Utility.removeControlCharacters(origLabel);
    return (String)truncateMethod.exitFunction(StringUtility.truncate(opt1, origLabel, opt2));
  }

}
