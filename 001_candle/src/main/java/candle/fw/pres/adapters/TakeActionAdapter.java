/*
 * Builds a Swing panel where the user picks a predefined action command, fills it with values from
 * the workspace, chooses destination systems and sends it, then shows one dialog per result row.
 * On initialize, two asynchronous requests start: one loads the command table into the shared
 * messages vector through CommandTableLoadObserver, and the other loads the system list into
 * nodeResult through NodeListLoadObserver. Both observers post panel updates with invokeLater and
 * clear the busy indicator. When the sender panel reports a chosen message, messageChosen fills
 * targets from nodeResult, filtered by affinity, and may preselect one. Pressing send runs
 * sender_actionPerformed, which issues a command request whose result table goes to processResult.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.Operation;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.Context;
import candle.fw.pres.Navigator;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.model.Named;
import candle.kjr.model.ParameterizedMessage;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.DefaultParameterizedMessage;
import candle.kjr.swing.MessageListener;
import candle.kjr.swing.MessageSenderPanel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Presentation adapter of type kfw.TakeActionAdapter that also listens to the sender panel for
 * message choices; getComponent returns the sender panel itself, while getLayoutComponent returns
 * the scroll pane that wraps it.
 */
public class TakeActionAdapter extends PresentationAdapter implements Typed, MessageListener {
  /**
   * Trace unit shared by every method; each method opens a Function from it and closes it with
   * exit or exitFunction.
   */
  static Unit unit = null;
  static {
    unit = new Unit("TakeActionAdapter", 
        "candle.fw.pres.adapters", 
        "1.34.1.2");
  }
  
  public static final String IBMCopyright = FW_Globals.IBMCopyright; 

  /**
   * Command table name for retrieving commands
   */
  public static final String CCT = "CCT-COMMAND_TABLE";
  
  /**
   * Resource bundle used for the result dialog's title and its destination, return code and
   * message lines.
   */
  private static final Bundle bundle = KfwBundle.getBundle();

  private JPanel basePanel;
  private JScrollPane scrollPane;
  /**
   * Title passed to the sender panel in initializeComponent, so setHeader only takes effect if
   * called before initialize.
   */
  private transient String header = ResString.getString("TAKEACTION");
  /**
   * Optional button handed to the sender just before its initialize call; while null,
   * setSendButton is not called on the sender.
   */
  private transient JButton sendButton;
  /**
   * Last command table loaded by CommandTableLoadObserver; its rows are copied into messages as
   * ActionMessage entries.
   */
  private transient PBasedTable cctTable;
  private MessageSenderPanel sender;
  private ActionListener actionListener;
  /**
   * Same Vector given to sender.initialize and later to setMessages; element 0 is the blank
   * placeholder added in initializeComponent, and loaded commands are appended after it.
   */
  private transient Vector messages;
  /**
   * Result of the system list request; NodeListLoadObserver reduces its -1043 list to nodes whose
   * -1034 flag is true, and messageChosen reads it.
   */
  private MutablePBased nodeResult;
  /**
   * Created by CommandTableLoadObserver if still null; messageChosen refills it only when it is
   * non-null, so a choice made before the command table arrives leaves the destinations unchanged.
   */
  private Vector targets;
  
  /**
   * Command entry offered by the sender panel: pattern holds the command text with each &symbol
   * replaced by {i}, and parms holds Pairs of symbol and value, where i is the index of the
   * matching pair.
   */
  private class ActionMessage implements ParameterizedMessage {
    String name;
    String pattern;
    Array parms;
    String affinity;
    
    public ActionMessage(String name, String pattern, Array parms, String affinity) {
      this.name = name;
      this.pattern = pattern;
      this.parms = parms;
      this.affinity = affinity;
    }
    
    public String getName() {
      // name is stored raw and resolved on every read; sender_actionPerformed reads the raw field
      // instead of calling this.
      return NamedAttributeHelper.resolveText(name);
    }

    public String getPattern() {
      return pattern;
    }

    public String getAffinity() {
      return affinity;
    }

    public Array getParameters() {
      return (parms);
    }
  }
  
  /**
   * Destination system shown in the target list; equality compares only the name, which lets
   * Vector.indexOf and contains find an entry using a freshly built instance.
   */
  private class ActionDestination implements Named {
    String name;
    
    public ActionDestination(String name) {
      this.name = name;
    }
    
    public String getName() {
      return name;
    }
    
    public boolean equals(Object o) {
      if (o == null) return false;
      if (o == this) return true;
      if (o instanceof ActionDestination) return ((ActionDestination)o).name.equals(name);
      return false;
    }
  }
  
  public String getType() {
    // Matches the -1021A id that registerAdapterType stores for this adapter.
    return "kfw.TakeActionAdapter";
  }

  public TakeActionAdapter() {
    // Builds only the widgets, and data is loaded later by initialize. The sender sits in the
    // center of a 300 by 300 panel, which is wrapped in a scroll pane whose two scroll bars get
    // accessibility info.
    Function f = unit.entry(entryOf.Public, "TakeActionAdapter()");
    sender = new MessageSenderPanel();
    if (sender != null) {
      basePanel = new JPanel(new BorderLayout());
      basePanel.setPreferredSize(new Dimension(300, 300));
      basePanel.add(sender, BorderLayout.CENTER);

      scrollPane = new JScrollPane(basePanel);
      setAccessibilityInfoForScrollBar(scrollPane.getVerticalScrollBar());
      setAccessibilityInfoForScrollBar(scrollPane.getHorizontalScrollBar());
    }
    f.exit();
  }

  public Object initialize(MutablePBased viewDef) throws InvalidObjException {
    Function f = unit.entry(entryOf.Public, "initialize(MutablePBased)");
    // super.initialize is skipped for a null view definition, but the component is still set up
    // and both loads still start.
    if (viewDef != null)
      super.initialize(viewDef);
    initializeComponent();
    return f.exitFunction(this);
  }

  public Object getComponent() {
    return unit.entry(entryOf.Public, "getComponent()")
        .exitFunction(sender);
  }

  public Object getLayoutComponent() {
    return unit.entry(entryOf.Public, "getLayoutComponent()")
        .exitFunction(scrollPane);
  }

  public void registerComponentListeners() {
    Function f = unit.entry(entryOf.Public, "registerComponentListeners()");

    super.registerComponentListeners();

    if (sender != null) {
      // The listener is kept in a field so deregisterComponentListeners and the command table
      // observer can remove this exact instance.
      actionListener = new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sender_actionPerformed(e);
        }
      };
      sender.addActionListener(actionListener);
    }
    f.exit();
  }

  public void deregisterComponentListeners() {
    Function f = unit.entry(entryOf.Public, "deregisterComponentListeners()");
    
    super.deregisterComponentListeners();
    
    if (sender != null) {
      sender.removeActionListener(actionListener);
    }
    f.exit();
  }

  private void initializeComponent() {
    // Replaces messages with a fresh Vector, so repeated calls drop earlier commands. It then
    // reads the affinity of the navigator's selected model and starts both loads with it.
    Function f = unit.entry(entryOf.Public, "initializeComponent()");

    messages = new Vector();
    Object affinity = null;
    Workspace workspace = null;
    Navigator nav = getNavigator();

    if (nav != null) {
      workspace = nav.getCurrentWorkspace();
    }
    
    if (workspace != null && nav != null) {
      PBasedModel oldModel;
      
   //----- Get fields affinity         
      oldModel = nav.getSelectedModel();
      if (oldModel != null) {
        // -1032 is tried first and ISITSTSH.AFFINITY is the fallback; affinity stays null when
        // there is no workspace or selected model, which leaves both loads unconstrained.
        affinity = oldModel.getProperty("-1032");
      }
      if (affinity == null && oldModel != null) {
        affinity = oldModel.getProperty("ISITSTSH.AFFINITY");
      }
    }

    // Removing before adding keeps this adapter registered only once, even when initialize runs
    // more than once.
    sender.removeMessageListener(this);
    if (sendButton != null) {
      sender.setSendButton(sendButton);
    }
    // Uses the header field; the local variable named header below is a different string, used
    // only for the placeholder entry.
    sender.initialize(header, ResString.getString("TA_ACTION"),
        ResString.getString("TA_DESCRIPT"), messages, new Vector());
    sender.addMessageListener(this);

    String header = ResString.getString("TA_SELACT_NAME");

    // Placeholder at index 0 with an empty command, so makeActionMessage gives pattern "" and an
    // empty parameter list, and null affinity.
    messages.addElement(makeActionMessage(header, "", null));
    // Stays disabled until a load observer enables it: NodeListLoadObserver enables it when it
    // finishes, and the command table observer enables it only if the action is permitted.
    sender.setEnabled(false);
    loadActions(affinity);
    loadTargets(affinity);
    // Without the MODIFY permission, the command text in the panel is read-only.
    boolean permsOK = UserManager.getCurrentUser().isPermitted("KFW/ACTION/*/MODIFY");
    sender.setMessageTextReadOnly(!permsOK);
    f.exit();
  }

  public boolean hasProperties() {
    return false;
  }

  public boolean isCompatibleWithContext(Adapter context) {
    // Reports false for every context.
    return ((Boolean) unit
        .entry(entryOf.Public, "isCompatibleWithContext")
        .exitFunction(false)).booleanValue();
  }

  private void loadActions(Object affinity) {
    Function f = unit.entry(entryOf.Private, "loadActions(Object)");
    // The busy flag is cleared below only when the request cannot be built or started; on success,
    // the observer's posted runnable clears it.
    UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true, true);
    
    try {
      // Queries the command table named by CCT, narrowed by the affinity when one is known;
      // execute returns at once, and CommandTableLoadObserver handles the reply.
      PBasedRequest request = RequestFactory.makeRequest("COMMAND", 0,
          "COMMAND", this.CCT);

      if (affinity != null) 
        request.putConstraint("-1032", affinity);
      request.execute(new CommandTableLoadObserver(), 1);
    } catch (Exception e) {
      UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true);
      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: Retrieving CCT definitions");
        f.print("EXCEPTION: " + e.toString());
      }
    }
    f.exit();
  }

  private void loadTargets(Object affinity) {
    Function f = unit.entry(entryOf.Private, "loadTargets(Object)");
    Object resType = null;
    UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true, true);
    
    try {
      PBasedRequest request;

      // With no affinity, an empty string is passed and no constraint is added; otherwise the
      // affinity serves both as the request object and as the -1032 constraint.
      if (affinity == null) {
        request = RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, 
            "-16601", "");
      } else {
        request = RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, 
            "-16601", affinity);
        request.putConstraint("-1032", affinity);
      }
      
      // Handled asynchronously by NodeListLoadObserver, which also clears the busy indicator.
      request.execute(new NodeListLoadObserver(), 1);
    } catch (Exception e) {
      UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true);
      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: Retrieving Nodes : " + e );
      }
    }
    f.exit();
  }

  /**
   * Called by the sender panel when a message is picked; rebuilds targets for it and returns the
   * message unchanged. A DefaultParameterizedMessage gets every loaded system, while any other
   * message gets only the systems whose affinity its own affinity covers.
   */
  public ParameterizedMessage messageChosen(ParameterizedMessage message) {
    Function f = unit.entry(entryOf.Public,
        "messageChosen(ParameterizedMessage)");
    ActionDestination destination; 
    UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true, true);

    if (targets != null) {
      targets.removeAllElements();

      if (message instanceof DefaultParameterizedMessage) {
        if (nodeResult != null) {
          Enumeration list;
          Object resType = null;
          // -1043 holds the list left by NodeListLoadObserver, and each entry's -1020 name becomes
          // a destination.
          Sequence nodes = (Sequence) nodeResult
              .getProperty("-1043");
          list = nodes.elements();
          while (list.hasMoreElements()) {
            PropertySet node = (PropertySet) list.nextElement();
            destination = new ActionDestination((String) node
                .getProperty("-1020"));
            targets.addElement(destination);
          }
        }
      } else {
        if (nodeResult != null) {
          Enumeration list;
          Object resType = null;
          Sequence nodes = (Sequence) nodeResult
              .getProperty("-1043");
          list = nodes.elements();
          while (list.hasMoreElements()) {
            PropertySet node = (PropertySet) list.nextElement();
            Affinity parm = null;
            Affinity cmd = null;

            try {
              // Both affinities are reduced with systems() before they are compared; if building
              // one throws, any affinity not yet assigned stays null.
              cmd = new Affinity(message.getAffinity());
              cmd = cmd.systems();
              Object aff = node.getProperty("-1032");
              if (aff instanceof Array) {
                parm = new Affinity((Array) aff);
              } else {
                parm = new Affinity((String) aff);
              }
              parm = parm.systems();
            } catch (Exception e) {
              if (f.isTracing(classOf.Error)) {
                f.print("EXCEPTION: Creating Affinity");
                f.print("EXCEPTION: " + e);
                UIFeedbackMgr.setForegroundBusy((Component) getComponent(),
                    false, true);
              }
            }
            // A system qualifies when the command's system part is a superset of the system's. If
            // the system's affinity could not be built, the command qualifies only if
            // cmd.allSet(Affinity.SYSTEMS) holds. If the command's affinity could not be built,
            // the system is skipped.
            if (cmd != null && (parm != null ? cmd.superSetOf(parm) : cmd.allSet(Affinity.SYSTEMS))) {
              destination = new ActionDestination((String) node
                  .getProperty("-1020"));
              targets.addElement(destination);
            }
          }
        }
      }
      sender.setTargets(targets);

      // Preselection is tried only with more than one target. The selected model's
      // ISITSTSH.ORIGINNODE is preferred, and a topology lookup is the fallback.
      if (targets.size() > 1) {
        // Let's see if we can preselect one of the targets
        Object originToSelect = null;
        Navigator nav = getNavigator();

        if (nav != null) {
          PBased origin = nav.getSelectedModel();

          if (origin != null) {
            originToSelect = origin.getProperty("ISITSTSH.ORIGINNODE");

            if (originToSelect == null) {
              originToSelect = findTargetToSelect(nav, origin, targets);
            }
          }
        }

        if (originToSelect != null) {
          // Found through name equality; a name that is not in the list leaves the selection
          // untouched.
          destination = new ActionDestination((String) originToSelect);

          int index = targets.indexOf(destination);

          if (index >= 0) {
            sender.setSelectedIndex(index);
          }
        }
      }
    }
    UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true);
    return (ParameterizedMessage) f.exitFunction(message);
  }

  private String findTargetToSelect(Navigator nav, PBased origin,
      Vector targets) {
    // Asks the topology behind the current navigator view which systems relate to the selected
    // item's node, and returns the name of the first one already in targets, or null. The request
    // carries the view definition's -5003 and -1020, the origin's -1020 as NODE, and the origin's
    // -1032 when present.
    Function f = unit.entry(entryOf.Public,
        "findTargetToSelect(PBased,Vector)");
    String targetToSelect = null;
    PBased result;
    PBased topologyDef;
    PropertySet reqDef;

    topologyDef = Navigator.locateNavigatorViewDef((String) nav.getCurrentContext()
        .getProperty("-1020"));

    if (topologyDef != null) {
      reqDef = new PropertySet();
      reqDef.putProperty("-5003", topologyDef
          .getProperty("-5003"));
      reqDef.putProperty("-1020", topologyDef
          .getProperty("-1020"));

      String node = (String) origin.getProperty("-1020");

      if (node != null) {
        reqDef.putProperty("NODE", node);
      }

      Object affinity = origin.getProperty("-1032");

      if (affinity != null) {
        reqDef.putProperty("-1032", affinity);
      }

      result = getTopologyInfoForNode(reqDef);

      if (result != null) {
        // The first match in the topology's order wins, not the first in targets.
        Array systems = (Array) result.getProperty("-1043");

        if (systems != null) {
          Enumeration list;
          Object resType = null;
          list = systems.elements();
          while (list.hasMoreElements()) {
            PBased system = (PBased) list.nextElement();
            String targetName = (String) system.getProperty("-1020");
            ActionDestination destination = new ActionDestination(targetName);

            if (targets.contains(destination)) {
              targetToSelect = targetName;
              break;
            }
          }
        }
      }
    }
    return (String) f.exitFunction(targetToSelect);
  }

  private PBased getTopologyInfoForNode(PBased reqDef) {
    // Runs the topology request synchronously on the calling thread and returns its result, or
    // null if building or running the request throws. -2017 and -1049 are both fixed at 1, and the
    // busy indicator is cleared in finally either way.
    Function f = unit.entry(entryOf.Private, "getTopologyInfoForNode(PBased)");
    PBased result = null;
    UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true, true,
        false);
    PBasedRequest request = null;
    try {
      request = RequestFactory.makeRequest("TOPOLOGY", 0,
          (String) reqDef.getProperty("-5003"), reqDef
              .getProperty("-1020"));
      request.putConstraint("NODE", reqDef.getProperty("NODE"));
      request.putConstraint("-2017", new Integer(1));
      request.putConstraint("-1049", new Integer(1));
      if (reqDef.containsProperty("-1032")) {
        request.putConstraint("-1032", reqDef
            .getProperty("-1032"));
      }
      request.execute();
      result = (PBased) request.getResult();
    } catch (Exception e) {
      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: Navigator item managed system restore "
            + "request unsuccessful: " + e.toString());
        if (request != null) {
          f.print("EXCEPTION: Request Definition: " + request.toString());
        }
      }
    } finally {
      UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true,
          false);
    }
    return (PBased) f.exitFunction(result);
  }

  /**
   *
   * @param inname
   *          String
   * @param incmd
   *          String
   * @param aff
   *          String
   * @return TakeActionAdapter.ActionMessage
   */
  protected ActionMessage makeActionMessage(String inname, String incmd,
      String aff) {
    // Turns a command string into a pattern and a parameter list. Each &symbol becomes {i}, where
    // i is the index of that symbol's first occurrence, so repeated symbols share one parameter
    // whose value is looked up once. Example: "ping &host -c &count &host" gives pattern "ping {0}
    // -c {1} {0}" with parms host then count. A null name or command throws NullPointerException.
    Function f = unit.entry(entryOf.Public,
        "makeActionMessage(String,String,String)");
    if (f.isTracing(classOf.Detail)) {
      f.print("******** name=" + inname);
      f.print("******** command=" + incmd);
      f.print("******** affinity=" + aff);
    }
    boolean endsWithAmp = false;
    if (inname == null || incmd == null) {
      throw new NullPointerException("Required argument is null");
    }
    String cmd = incmd;

    // A trailing & is removed before tokenizing and appended again at the end, so it stays literal
    // text instead of starting a symbol.
    if (cmd.endsWith("&")) {
      cmd = cmd.substring(0, cmd.length() - 1);
      if (f.isTracing(classOf.Detail)) {
        f.print("**** Comamnd after AmperSand stripped =" + cmd);
      }
      endsWithAmp = true;
    }

    if (f.isTracing(classOf.Detail)) {
      f.print("******** Cmd ends with & =" + endsWithAmp);
    }

    StringBuffer pattern = null;
    Array parms = new Array();
    // Delimiters are returned as tokens so that each & can be told apart from the text around it.
    StringTokenizer tok = new StringTokenizer(cmd, "&", true);

    pattern = new StringBuffer();

    while (tok.hasMoreTokens()) {
      String target = tok.nextToken("&");
      if (f.isTracing(classOf.Detail)) {
        f.print("******** Token=" + target);
      }
      if (target.equals("&")) {
        // The symbol ends at the first space, & or listed punctuation. The next pass resets the
        // delimiters to &, so the remaining text, beginning with that stop character, is copied
        // into the pattern unchanged.
        String linkName = tok.nextToken(" &,:;(){}[]*+<>\"'\\\t\n");

        if (f.isTracing(classOf.Detail)) {
          f.print(" Take Action symbol= " + linkName);
        }

        int i = 0;
        // Linear search for an earlier Pair with the same symbol; i ends equal to the list size
        // when there is none.
        while (i < parms.size() && !(((Pair) parms.at(i)).first).equals(linkName)) {
          i++;
        }

        if (i == parms.size()) {
          Object linkValue = getValueForSymbol(linkName);
          parms.add(new Pair(linkName, linkValue));
          if (f.isTracing(classOf.Detail)) {
            f.print(" Take Action symbol= " + linkName +
                   " with value: " + linkValue + " added to parm list. ");
          }
        }
        pattern.append("{");
        pattern.append(new Integer(i).toString());
        pattern.append("}");
      } else {
        pattern.append(target);
      }
    }
    if (endsWithAmp) {
      pattern.append("&");
    }
    if (f.isTracing(classOf.Detail)) {
      f.print("*************** Name:" + inname + " Pattern="
          + pattern.toString());
    }
    return (ActionMessage) f.exitFunction(
        new ActionMessage(inname, pattern.toString(), parms, aff));
  }

  /**
   * Convert a symbol into a display value
   * @param symbol  symbol to be mapped
   * @return  value as an Object
   */
  protected Object getValueForSymbol(String symbol) {
    // Looks the symbol up in the workspace's model context and returns a display string, or null
    // when there is no workspace, context or value. Known attributes are formatted by
    // Attribute.format; unknown ones, including symbols where getAttribute throws, fall back to
    // toString.
    Function f = unit.entry(entryOf.Public, "getValueForSymbol(String)");
    if (symbol == null) {
      throw new NullPointerException("Required argument is null");
    }

    Object val = null;
    Workspace workspace = getWorkspace();

    if (workspace != null) {
      PropertyContextPool workspaceContext = workspace.getModelContext();
      
      if (workspaceContext != null) {
        val = workspaceContext.getProperty(symbol);
        if (val != null) {
          /**
           * Converting property value to a string
           */
          Attribute attr = null;
          
          try {
            attr = Attribute.getAttribute(symbol);
          } catch (Exception e) {}

          if (attr != null) {
            val = attr.format(val, false, null, false, false, true);
            // For attributes shown in hex, a 0x or 0X prefix is dropped unless
            // tep.takeaction.hex.display.value.enabled is set to anything other than false,
            // ignoring case. Example: with the property unset, "0x1F" gives "1F"; with "true",
            // "0x1F" is kept; with "FALSE", it gives "1F".
            if (attr != null 
                && attr.doesAttributeUseHexExternalDisplayValue() 
                && (((String)val).startsWith("0x") || ((String)val).startsWith("0X"))) {
              String property = CNPGlobalAppContext.getProperty("tep.takeaction.hex.display.value.enabled");
              boolean hexEnabled = (property == null) ? false : 
                  !property.equalsIgnoreCase("false");
              if (!hexEnabled) {                            
                val = ((String)val).substring(2);
              }
            }
          } else {
            val = val.toString();
          }
        }
      }
    }
    return f.exitFunction(val);
  }

  /**
   * Must be called before initialize, because that is where the header is handed to the sender.
   */
  public void setHeader(String str) {
    header = str;
  }

  /**
   * Must be called before initialize, because that is where the button is handed to the sender.
   */
  public void setSendButton(JButton butt) {
    sendButton = butt;
  }

  /**
   * Receives the command table reply. Each row becomes an ActionMessage built from the columns
   * whose -16003 label is CMD, NAME or AFFINITIES; rows without a CMD value are skipped, and when
   * a label repeats, the rightmost column wins. Panel updates are posted to the event dispatch
   * thread, and the request is cleaned up in every outcome.
   */
  private class CommandTableLoadObserver implements OperationObserver {
    public void operationCompleted(Operation oper) {
      Function f = null;
      f = unit.entry(entryOf.Public,
                     "CommandTableLoadObserver.operationCompleted(Operation)");
      try {
        oper.removeOperationObserver();
        cctTable = (PBasedTable) ( (PBasedRequest) oper).getResult();
        if (cctTable != null) {
          int daysPerColumn = cctTable.getColumnCount();
          int daysTotal = cctTable.getRowCount();
          for (int i = 0; i < daysTotal; i++) {
            String cmdLabel = new String("");
            String cmdVal = new String("");
            String cmdAff = new String("");

            for (int j = 0; j < daysPerColumn; j++) {
              String attrLabel = (String) ((Attribute) cctTable.getColumn(j)).getProperty("-16003");
              String thisVal = (String) cctTable.getCell(i, j);
              if (attrLabel.equals("CMD")) {
                cmdVal = new String(thisVal);
              } else if (attrLabel.equals("NAME")) {
                cmdLabel = new String(thisVal);
              } else if (attrLabel.equals("AFFINITIES")) {
                cmdAff = new String(thisVal);
              }
            }
            if (!cmdVal.equals("")) {
              messages.addElement(makeActionMessage(cmdLabel, cmdVal, cmdAff));
            }
          }
        }
        // Created here so that messageChosen can fill destinations from now on.
        if (targets == null) {
          targets = new Vector();
        }
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            Function f = null;
            f = unit.entry(entryOf.Public,
                           "CommandTableLoadObserver.operationCompleted.initSender");
            try {
              sender.setMessages(messages);
              sender.setMessageTip(ResString.getString("TA_SELACT_TEXT"));

              sender.setTargets(targets);
              // The sender is enabled only if the kfw.TakeAction action is permitted in the
              // current action context; otherwise it is disabled and the send listener is removed.
              // If that action is not defined, the enabled state is left unchanged.
              PropertySet propSet = ObjectTypeMgr.getAction("kfw.TakeAction");
              if (propSet != null) {
                if (ObjectTypeMgr
                    .actionIsPermitted(getActionContext(),
                                       propSet,
                                       TakeActionAdapter.this,
                                       null)) {
                  sender.setEnabled(true);
                }
                else
                {
                  sender.setEnabled(false);
                  sender.removeActionListener(actionListener);
                }
              }
            }
            catch (Exception e) {
              if (f.isTracing(classOf.Error)) {
                f.print("EXCEPTION: initializing MessageSenderPanel");
                f.print("EXCEPTION: " + e.toString());
              }
            } finally {
              // Clears the busy indicator set by loadActions, also when the panel setup throws.
              UIFeedbackMgr.setForegroundBusy( (Component) getComponent(), false, true);
            }
          }
        });
      }
      catch (Exception e) {
        if (f.isTracing(classOf.Error)) {
          f.print("EXCEPTION: Loading command table: " + e.toString());
        }
      }finally {
          // Runs right after the runnable is posted, so the request can be cleaned up before the
          // panel update runs; the runnable uses only messages and targets.
          postRequestProcessing(oper);
      }
      f.exit();
    }

    /**
     * Cancel and failure only release the request.
     */
    public void operationCanceled(Operation oper) {
        postRequestProcessing(oper);
    }

    public void operationFailed(Operation oper) {
        postRequestProcessing(oper);
    }

    public void operationStatus(Operation oper) {}
    
    private void postRequestProcessing(Operation oper) {
        if (oper != null) {
            ((PBasedRequest) oper).cleanup();
        }
    }
  }
  
  /**
   * Receives the managed system list and keeps, under -1043, only the nodes whose -1034 flag is
   * true, with a missing flag counting as false. Any exception is traced and rethrown as
   * FailedOperationException, while cleanup still runs in finally.
   */
  private class NodeListLoadObserver implements OperationObserver {
    public void operationCompleted(Operation oper) {
      Function f = null;
      f = unit.entry(entryOf.Public,
                     "NodeListLoadObserver.operationCompleted(Operation)");
      try {
        oper.removeOperationObserver();
        nodeResult = (MutablePBased) ((PBasedRequest) oper).getResult();
        if (nodeResult != null) {
          Array nodes = (Array) nodeResult.getProperty("-1043");
          Array rawnodes = new Array();

          if (nodes != null) {
            for (Enumeration i = nodes.elements(); i.hasMoreElements(); ) {
              PBased node = (PBased) i.nextElement();
              Boolean isProxy = (Boolean) node.getProperty("-1034",
                  Boolean.FALSE);

              if (isProxy.booleanValue()) {
                rawnodes.add(node);
              }
            }
            // Replaces the list in place so that messageChosen sees only the kept nodes.
            nodeResult.putProperty("-1043", rawnodes);
          }
        }
      }
      catch (Exception e) {
        if (f.isTracing(classOf.Error)) {
          f.print("EXCEPTION: Loading node list: " + e.toString());
        }
        throw new FailedOperationException("Propagated node list load exception");
      }
      finally {
        postRequestProcessing(oper);
      }
      f.exit();
    }
    
    public void operationCanceled(Operation oper) {
      postRequestProcessing(oper);
    }
    
    public void operationFailed(Operation oper) {
      postRequestProcessing(oper);
    }
    
    public void operationStatus(Operation oper) {}

    /**
     * Shared by completion, cancel and failure: enables the sender, releases the request and
     * clears the busy indicator on the event dispatch thread.
     */
    private void postRequestProcessing(Operation oper) {
      sender.setEnabled(true);
      if (oper != null) {
        ((PBasedRequest) oper).cleanup();
      }
      
      // Clear the busy indicator on the UI thread
      
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true);
        }
      });
    }    
  }
  protected void sender_actionPerformed(ActionEvent e) {
    // Sends the command text currently in the panel, with control characters removed and trimmed,
    // to every selected destination by name under -17005. When the chosen action is an
    // ActionMessage, its raw name goes under -1022. The observer passes a PBasedTable result to
    // processResult and clears the busy flag on every outcome.
    Function f = unit.entry(entryOf.Private,
                            "sender_actionPerformed(ActionEvent)");
    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, true);
    OperationObserver observer = new OperationObserver() {
      public void operationCompleted(Operation oper) {
        UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true);
        try {
          Object result = ((PBasedRequest) oper).getResult();
  
          if (result instanceof PBasedTable) {
            processResult((PBasedTable) result);
          }
        } catch (Exception e) {
          // Any failure while reading or showing the result surfaces as FailedOperationException.
          throw new FailedOperationException();
        }
      }
      
      public void operationCanceled(Operation oper) {
        UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true);
      }
      
      public void operationFailed(Operation oper) {
        UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true);
      }
      
      public void operationStatus(Operation oper) {      
      }
    };
    try  {      
      PBasedRequest request = RequestFactory.makeRequest("COMMAND", 3, "", 
          FW_Utility.removeControlCharacters(sender.getMessage()).trim());
      Array arr = new Array();
       
      Object[] selectedTargets = sender.getSelectedDestinations();
      for (int i=0; i<selectedTargets.length; i++) {
        arr.add(((ActionDestination)selectedTargets[i]).getName());
      }
      request.putConstraint("-17005", arr);
      Object selAction = sender.getActionMessage();
      
      if (selAction instanceof ActionMessage) {
        request.putConstraint("-1022", ((ActionMessage)selAction).name);
      }

      request.execute(observer, 1);
    }
    catch (Exception ex) {
      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: Running action:  >" + sender.getMessage() + "<");
        f.print("EXCEPTION: " + ex.toString());
      }
      // Failures in building or sending the request are traced, then propagated to the caller of
      // the action event.
      throw new FailedOperationException();
    } finally {
      // Clears the busy flag once execute returns, whatever the outcome.
      UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true);
      
    }
    f.exit();
  }

  /**
   * Process results from the take action 
   * @param table result table
   */
  protected void processResult(PBasedTable table) {
    // Shows one plain message dialog per result row, listing the origin node, the return code and
    // the agent message, each resolved through NamedAttributeHelper. Columns are matched by their
    // -16003 label ORIGINNODE, RESULT or MESSAGE, and an absent column leaves an empty string.
    Function f = unit.entry(entryOf.Private, "processResult(PBasedTable)");

    if (table != null) {
      int colCount = table.getColumnCount();
      int rowCount = table.getRowCount();
      for (int i = 0; i < rowCount; i++) {
        String origin = new String("");
        String result = new String("");
        String agtmsg = new String("");
        for (int ii = 0; ii < colCount; ii++) {
          String label = (String) ((Attribute) table.getColumn(ii)).getProperty("-16003");
          String value = (String) table.getCell(i, ii);
          if (label.equals("ORIGINNODE")) {
            origin = new String(value);
          } else if (label.equals("RESULT")) {
            result = new String(value);
          } else if (label.equals("MESSAGE")) {
            agtmsg = new String(value);
          }
        }
        if (origin != null) {
          origin = NamedAttributeHelper.resolveText(origin);
        }
        if (result != null) {
          result = NamedAttributeHelper.resolveText(result);
        }
        if (agtmsg != null) {
          /**
           * Resolve the runtime variables in the message text.
           */
          StringTokenizer tok = new StringTokenizer(agtmsg, ";", true);
          int numToks = tok.countTokens();
          Object[] parms = null;

          if (numToks > 1) {
            parms = new Object[ (numToks - 1) ];
          }

          if (numToks > 1) {
            int index = 0;
            // Skip the first token
            tok.nextToken();
            while (tok.hasMoreTokens()) {
              parms[index++] = tok.nextToken();
            }
            Array finparms = new Array();
            // Rebuilds the arguments: a single ; separates them, while ;; inside an argument
            // stands for a literal ;. Example: "X;a;b" gives [a, b], and "X;a;;b" gives [a;b]. A
            // ;; before any argument is ignored.
            boolean prevwasATok = false;
            boolean nesting = false;
            StringBuffer tbuild = null;
            for (int s = 0; s < parms.length; s++) {
              if ( ((String) parms[s]).equals(";")) {
                if (prevwasATok) {
                  if (tbuild == null) {
                    continue;
                  }
                  finparms.popBack();
                  tbuild.append(";");
                  finparms.pushBack(tbuild.toString());
                  nesting = true;
                }

                prevwasATok = true;
              } else {

                if (nesting) {
                  finparms.popBack();
                  tbuild.append((String) parms[s]);
                  finparms.pushBack(tbuild.toString());
                  nesting = false;
                } else {
                  finparms.pushBack(parms[s]);
                  tbuild = new StringBuffer( (String) parms[s]);
                }
                prevwasATok = false;
              }
            }

            Object[] tparms = new Object[finparms.size()];
            for (int release = 0; release < tparms.length; release++) {
              tparms[release] = finparms.at(release);
            }
            finparms.clear();

            // The full text, first token included, is resolved with the rebuilt arguments.
            agtmsg = NamedAttributeHelper.resolveText(agtmsg, tparms);
          } else {
            agtmsg = NamedAttributeHelper.resolveText(agtmsg);
          }
        }
        // The read-only, unwrapped text area becomes the dialog body, parented to the root window
        // that holds the sender.
        JTextArea pane = new JTextArea();
        pane.setLineWrap(false);
        pane.setAutoscrolls(true);
        pane.setWrapStyleWord(true);
        pane.setEditable(false);
        pane.append(bundle.getString("TAKE_ACTION_MSG_DESTINATION", origin));
        pane.append(bundle.getString("TAKE_ACTION_MSG_RETURN_CODE", result));
        pane.append(bundle.getString("TAKE_ACTION_MSG_AGT_MESSAGE", agtmsg));
        
        JOptionPane.showMessageDialog(SwingUtilities.getRoot((Component)getComponent()),
                                      pane,
                                      bundle.getString("KFWp00003"),
                                      JOptionPane.PLAIN_MESSAGE);
      }
    }
    f.exit();
  }
  

  public boolean isModelRequestSupported() {
    return false;
  }

  /**
   * Adds property values that are required for this type of adapter to work
   * @param contextObj context
   */
  public void setContext(Context contextObj) {
    // When the context has no model request but does have a -2000 entry, that entry is made a
    // PropertySet, replaced by a new empty one if it is another type. Its -2001, -2002 and -2003
    // are then set to empty strings and -2030 to -1, overwriting any values already there.
    // Afterwards, the context goes to the superclass.
    Object subContext = contextObj.getProperty("-2000");

    // Set default values for pieces of the context
    if (contextObj.getModelRequest() == null && subContext != null) {
      PropertySet propSet;
      if (subContext instanceof PropertySet) {
        propSet = (PropertySet) subContext;
      } else {
        propSet = new PropertySet();
        contextObj.putProperty("-2000", propSet);
      }

      propSet.putProperty("-2001", "");
      propSet.putProperty("-2030", -1);
      propSet.putProperty("-2002", "");
      propSet.putProperty("-2003", "");
    }
    super.setContext(contextObj);
  }

  public void cleanup() {
    // After the superclass cleanup, releases the sender, targets and panel and nulls the listener,
    // scroll pane and node result, so getComponent and getLayoutComponent return null from then
    // on.
    Function f = unit.entry(entryOf.Public, "cleanup()");
    super.cleanup();
    if (sender != null) {
      sender.cleanup();
      sender.removeAll();
      sender = null;
    }
    if (targets != null) {
      targets.removeAllElements();
      targets = null;
    }
    if (basePanel != null) {
      basePanel.removeAll();
      basePanel = null;
    }
    nodeResult = null;
    actionListener = null;
    scrollPane = null;
    f.exit();
  }

  /**
   * Registers a new adapter type for take action panel.
   */
  public static void registerAdapterType() {
    Function f = unit.entry(entryOf.Public, "registerAdapterType()");

//   ******** Adapter Type Creation
    PBasedModel model = new PBasedModel("TAKEACTION", // objName
                                        "candle.fw.pres.AdapterType", // objClass
                                        "TAKEACTION"); // sourceTable

    model.putProperty("-4000", "candle.fw.pres.adapters." + "TakeActionAdapter");
    model.putProperty("-1021A", "kfw.TakeActionAdapter");
    model.putProperty("-1010", "PBasedTable");
    Array licensePermissions = new Array();
    licensePermissions.add(new String("KFW/ACTION/*/VIEW"));
    model.putProperty("-2012", licensePermissions);

    PropertySet nameValueSet = new PropertySet();
    nameValueSet.putProperty("-1020", "TAKEACTION");
    nameValueSet.putProperty("-1028", "FW");
    model.putProperty("-1031", nameValueSet);

    String[] propPanelsArray = {"candle.fw.pres.dialogs.StylePanel"};
    model.putProperty("-4010", propPanelsArray);

    // Model context definition
    PBasedModel defaultReq = new PBasedModel("candle.fw.pres.adapters.TakeActionAdapter");

    defaultReq.putProperty("-1022", NamedAttributeHelper.
                           resolveText("kfw:TAKEACTION_TEXT"));
    defaultReq.putProperty("-1021A", "kfw.TakeActionAdapter");
    defaultReq.putProperty("-1029", new PBasedModel());
    model.putProperty("-4060", defaultReq);

    try {
      AdapterType adaptype = (AdapterType) ObjectFactory.make(model);

      AdapterTypeTable.addAdapterType(adaptype);
    } catch (Exception pje) {
      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: TakeActionAdapter could not be registered");
        f.print(pje, false);
      }
    }
    f.exit();
  }

}
