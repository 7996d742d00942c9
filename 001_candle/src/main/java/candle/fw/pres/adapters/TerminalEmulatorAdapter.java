/*
 * Hosts a terminal emulator bean inside a workspace view. Host, port, terminal type and display
 * settings come from the view's state properties, and can be overridden from global application
 * properties, context-pool symbols or the first row of a query result. The emulator, keypad and
 * key-remap objects are kept in a static session cache, so that leaving and returning to a view
 * can reuse a live connection; cleanup hands the applied settings back to that cache. Connecting
 * runs on background threads that wait for the session to be ready, then play a startup script
 * followed by a workspace entry script. Scripts are recorded and played through one TerminalScript
 * engine and stored either in a workplace-wide set or in the view's own state, with local names
 * written with a leading space. For query-linked sessions a dialog collects a user ID and password
 * before connecting, and the user can choose to have them remembered in a static map shared by all
 * instances.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.Context;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.TerminalEmulatorDialog;
import candle.fw.pres.dialogs.TerminalEmulatorUserPassDialog;
import candle.fw.pres.dialogs.TerminalScriptPrompt;
import candle.fw.pres.dialogs.TerminalScriptsDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.EGG1;

import com.ibm.eNetwork.ECL.ECLSession;
import com.ibm.eNetwork.HOD.common.HODVersion;
import com.ibm.eNetwork.beans.HOD.KeyPad;
import com.ibm.eNetwork.beans.HOD.KeyRemap;
import com.ibm.eNetwork.beans.HOD.Terminal;
import com.ibm.eNetwork.beans.HOD.event.CommEvent;
import com.ibm.eNetwork.beans.HOD.event.CommListener;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * Presentation adapter to display terminal emulator data.
 */

public class TerminalEmulatorAdapter extends PresentationAdapter
                                  implements FocusListener, TerminalScriptMgr,
                                             TerminalScriptMonitor,
                                             TerminalScript.RuntimeListener,
                                             CommListener,
                                             ActionAdapterListener
{
   /**
    * Trace unit shared by every instance. Each method opens a Function from it with entry and
    * closes it with exit or exitFunction. The isTracing guards keep the long trace strings from
    * being built when detail tracing is off.
    */
   static Unit unit = new Unit("TerminalEmulatorAdapter", "candle.fw.pres.adapters", "1.41.1.1");
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   /**
    * The text bundle supplies tooltips, dialog texts and the names of the global override
    * properties, looked up by key. The image bundle supplies the toolbar icons.
    */
   static Bundle resBundle = KfwBundle.getBundle();
   static Bundle imageBundle = KfwImageBundle.getBundle();
   /**
    * Message texts for the error dialogs shown by issueErrorMessage. The bundle is loaded once,
    * during class initialization, so a missing bundle makes the class itself fail to initialize.
    */
   private static ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
   static final int DEFAULT_TIMEOUT = 60000;
   static final String DEFAULT_FONT = "Monospaced";
   static final int DEFAULT_FONT_SIZE = 12;
   private static final String LOCAL_SCRIPT = "Local";
   private static final String GLOBAL_SCRIPT = "GLOBAL";
   /**
    * The emulator library's version string is read once at class load and is only printed, to the
    * constructor's trace.
    */
   private static final String HOD_VERSION = HODVersion.getHODVersion();

   /**
    * The session panel's print is forwarded to the emulator, so printing the view draws the
    * terminal's own screen rather than the Swing children. mTerminal is read at the moment print
    * is called.
    */
   public class TerminalPanel extends JPanel {
      public TerminalPanel(LayoutManager layout) {
          super(layout);
      }

      public void print(Graphics g) {
          mTerminal.print(g);
      }
  }

   /**
    * Action ids sent through the ActionDispatcher. actionPerformed handles the keypad, connection,
    * script manager, stop and clear-credentials ids itself; every other id, including the
    * edit-script, recorder, script manager and screen trace ids listed here, falls through to the
    * superclass.
    */
   public interface Action {
      public static final int EMULATOR_KEYPAD        = 6000;
      public static final int EMULATOR_EDITSCRIPT    = 6005;
      public static final int EMULATOR_RECORDER      = 6010;
      public static final int EMULATOR_SCRIPTMGR     = 6015;
      public static final int EMULATOR_SCREENTRACE   = 6020;
      public static final int EMULATOR_CONNECTION    = 6025;
      public static final int TOOL_SCRIPT_MGR        = 6030;
      public static final int TOOL_STOP              = 6035;
      public static final int EMULATOR_CLEAR_CREDENTIALS   = 6040;
   }

   /**
    * Top-level component returned by getComponent. It holds the scroll pane with the terminal in
    * CENTER, the toolbar in NORTH and, while shown, the keypad in SOUTH. cleanup sets it to null,
    * and getComponent, deregisterComponentListeners, stateChanged and buildPopup all treat null as
    * a sign that the adapter has been torn down.
    */
   private TerminalPanel sessionPanel = null;
   private JScrollPane scrollPane = null;
   /**
    * Toolbar controls built by buildToolBar and refreshed by updateToolbar. They stay null until
    * the toolbar is built, and updateToolbar only touches them while tbConnection is non-null.
    */
   private JToggleButton           tbKeyPad = null;
   private JToggleButton           tbConnection = null;
   private JToggleButton           tbRecorder = null;
   private ActionAdapter              tbStop = null;
   private ActionAdapter              tbScriptMgr = null;
   private JTextField              tbHostName = null;
   private JTextField              tbScriptName = null;
   private ToolBarAdapter          tbA = null;

   /**
    * The emulator objects are borrowed from the cached TerminalSessionEntry in
    * createTerminalPanel; they are not created here. cleanup drops these references, but the entry
    * keeps the objects so that a later adapter for the same view can pick them up again.
    */
   private Terminal mTerminal = null;
   private KeyPad mKeyPad = null;
   private KeyRemap mKeyRemap = null;
   private JMenuBar mMenuBar = null;
   private javax.swing.JMenu mFileMenu = null;
   private java.awt.Dialog mDialog = null;

   /**
    * Requested settings, read from state in updateComponentFromState and possibly overridden. The
    * active fields further down record what was last applied to the terminal, and comparing the
    * two sets decides what gets reapplied or reconnected.
    */
   private String host = "";           // host name or ip
   private Integer port = new Integer(23);
   /**
    * Set from the query's LUGROUP column or from the credentials dialog, and may end up null.
    * connectToHost calls setLUName only when the value is non-blank.
    */
   private String luGroup = "";    //group  of LU names (LU or pool name)
   private String terminalType = "IBM 3270 (24x80)";
   private String fontName = "";          // font name.
   private Integer fontSize = new Integer(12);          // font size.
   private Font font = null;
   private Boolean keyPadVisibility = Boolean.FALSE;    // false == un-docked,  true == docked
   private Boolean blockCursor = Boolean.FALSE;         // false == no, true == yes
   private Boolean ruler = Boolean.FALSE;               // false == no, true == yes
   private Boolean autoConnect = Boolean.TRUE;          // false == manual, true == automatic
   /**
    * TerminalSessionManager acts on these codes when a cached entry goes dormant at cleanup. Code
    * 2 disposes the entry right away, code 3 disposes it once its dormant minutes reach
    * autoDisconnectTimeoutMinutes, and code 1 disposes it only when the workspace's parent
    * container has changed.
    */
   private Integer autoDisconnect = new Integer(1);     // 1 = never, 2 = immediate, 3 = timeout
   private Long autoDisconnectTimeoutMinutes = new Long(15);

   /**
    * True until the first updateComponentFromState call has tried to build the emulator panel.
    * Later calls only reapply changed settings to the panel that already exists.
    */
   private boolean firstTime = true;
   /**
    * Result of the last connect attempt made by deferredConnect. cleanup stores it as the entry's
    * connected flag, and createTerminalPanel restores it from a revisited entry.
    */
   private boolean running = false;

   /**
    * Settings last applied to the terminal. An empty activeHost never matches a real host, which
    * forces updateComponentFromState to reconnect. createTerminalPanel relies on this for new
    * sessions, for cached sessions that are not communicating, and whenever the terminalReconnect
    * symbol exists.
    */
   private String  activeHost = "";
   private Integer activePort = new Integer(23);
   private String  activeTerminalType = "";
   private boolean activeFetchValuesFromQuery = false;
   private String activeFontName = "";
   private Integer activeFontSize = new Integer(12);
   private boolean activeKeyPadVisibility = false;
   private boolean activeBlockCursor = false;
   private boolean activeRuler = false;
   private boolean activeAutoConnect = false;
   private Integer activeAutoDisconnect = new Integer(1);     // 1 = never, 2 = immediate, 3 = timeout
   private Long activeAutoDisconnectTimeoutMinutes = new Long(15);

   /**
    * View state cached by updateComponentFromState. processDataFromModel and promptForCredentials
    * read and write this field directly, so they depend on that method having run first.
    */
   private MutablePBased state = null;
   /**
    * View identifier taken from the definition's -1020 property, or the current time in
    * milliseconds when that read fails. Together with the workspace, the parent container and the
    * host, it selects the cached session entry.
    */
   private Long myViewId;

   /**
    * Script manager dialog that is currently open, or null. doActionScriptMgr opens a new dialog
    * only while this is null, and the dialog's window listener resets it to null when the window
    * closes.
    */
   private TerminalScriptsDialog scriptsDlg = null;
   /**
    * Workplace-wide script set, read in updateComponentFromState. It is written back through
    * putGlobalScripts at the end of that method, in updateStateFromComponent and after
    * doActionStop.
    */
   private PropertySet terminalScripts = null;
   /**
    * Scripts run around the session. The startup script runs after a connect, the entry script
    * runs after it and again on a revisit, and the exit script runs from cleanup. When the state
    * has no entry or exit script, the names fall back to the terminal.workspaceEntryScript and
    * terminal.workspaceExitScript system properties.
    */
   private String startupScriptName = "";
   private String workspaceEntryScriptName = "";
   private String workspaceExitScriptName = "";

   /**
    * Set by startPlayer and cleared by stopPlayer or by a STATE_STOPPED script event. checkAbort
    * returns the negation of this flag, so clearing it is how a running script is told to stop.
    */
   private boolean scriptActive = false;
   private String activeScriptName = "";

   /**
    * startPlayer refuses to start while this is true, and startRecorder refuses while it is
    * already true, so playback never starts during a recording.
    */
   private boolean recorderActive = false;
   private String recorderScriptName = "";

   /**
    * Wait timeout given to each new script engine. updateComponentFromState reads it from -5206
    * with a default of 60000, so 0 holds only until state has been read.
    */
   private Integer defaultWaitTimeout = new Integer(0);

   private PropertySet scriptDef = null;

   /**
    * The single script engine, bound to mTerminal. It is created after each connect in
    * deferredConnect, or when a cached session is revisited. Recording, playback and stop all go
    * through it, so it must exist before startRecorder, startPlayer or stopPlayer is called.
    */
   private TerminalScript mTerminalScript = null;
   private TerminalInterface mTerminalInterface = null;

   /**
    * Added to the state in registerComponentListeners and removed in deregisterComponentListeners.
    * It routes every property add, remove and change to stateChanged.
    */
   private StateListener stateListener;

   /**
    * 1-based number taken from the static instanceCount in initialize. It is used only to tag
    * trace output.
    */
   private int instanceID = 0;
   private Workspace myWorkspace = null;
   private MutablePBased myDef = null;
   private PresentationAdapter.AdapterMouseListener myMouseListener = null;
   private TerminalSessionEntry myTerminalSessionEntry = null;

   /**
    * Shared by all adapters. instanceCount numbers the instances. The single
    * TerminalSessionManager is created lazily by the first createTerminalPanel call and owns the
    * cache of reusable terminal sessions.
    */
   public static int instanceCount = 0;
   public static TerminalSessionManager myTerminalSessionManager = null;

   /**
    * True when host, port and terminal type come from a query result rather than the view's
    * settings. It enables processDataFromModel, the credentials prompt before connecting, and the
    * model request reported by isModelRequestSupported.
    */
   private boolean fetchValuesFromQuery = false;

   private static final String DEFAULT_TERM_TYPE = "IBM 3270 (24x80)";

   /**
    * Column names that createColumnMap looks for in the first query row. The host, port and LU
    * group columns must all be present; the terminal type and agent columns are optional.
    */
   private static final String QUERY_COLUMN_HOST_NAME = "HOSTIPADDR";
   private static final String QUERY_COLUMN_PORT_NUMBER = "TN3270PORT";
   private static final String QUERY_COLUMN_TERM_TYPE_NAME = "EMU_TRMTY";
   private static final String QUERY_COLUMN_LU_GROUP = "LUGROUP";
   private static final String QUERY_COLUMN_AGENT_APPLID = "CICS_AGTAP";
   //remember the user name and password for linked terminal emulator sessions

   private static final Map credentialsMap = new HashMap();
   /**
    * Credential offered to every linked session after the user chose to use it for all. When set,
    * promptForCredentials prefers it over the per-host entry in credentialsMap. Both are static,
    * so they outlive individual views until clearStoredCredentials empties them.
    */
   private static UserCredentials universalCredentials = null;

   // password of the linked session, held in memory only
   private String scriptPassword = null;

   /**
    * Remembered login for a linked session. User ID and password are kept only in scrambled form
    * and unscrambled with the same key 1 on every read. The five-argument form also keeps host,
    * port and LU group overrides, which promptForCredentials feeds back into the dialog.
    */
   private class UserCredentials {
      private final String userID;
      private final String password;
      private final String host;
      private final Integer port;
      private final String lugroup;
      private final boolean queryValuesOverriden;

      UserCredentials(String userID, String password, String host, Integer port, String lugroup){
         // Marks that host values were captured, which is the signal promptForCredentials uses to
         // prefill them.
         queryValuesOverriden = true;
         this.userID = EGG1.scramble(userID, 1);
         this.password = EGG1.scramble(new String(password), 1);
         this.host = host;
         this.port = port;
         // A blank LU group is stored as null, so the dialog receives no LU group override.
         if ((lugroup!=null) && (lugroup.length()>0))
            this.lugroup = lugroup;
         else
            this.lugroup = null;
      }

      /**
       * Credentials only. Host, port and LU group stay null and isQueryValuesOverriden returns
       * false, so the dialog keeps the values from the query.
       */
      UserCredentials(String userID, String password){
         queryValuesOverriden = false;
         this.userID = EGG1.scramble(userID, 1);
         this.password = EGG1.scramble(new String(password), 1);
         this.host = null;
         this.port = null;
         this.lugroup = null;
      }

      /**
       * Each read unscrambles the stored value again; the plain value is not cached.
       */
      String getUserID() {
         return EGG1.unScramble(userID, 1);
      }

      String getPassword() {
         return EGG1.unScramble(password, 1);
      }

      /**
       * @return Returns the host.
       */
      String getHost() {
         return host;
      }

      /**
       * @return Returns the lugroup.
       */
      String getLUGroup() {
         return lugroup;
      }

      /**
       * @return Returns the port.
       */
      Integer getPort() {
         return port;
      }

      boolean isQueryValuesOverriden() {
         return queryValuesOverriden;
      }
   }

   /**
    * Last model data handed to updateComponentFromModel. It is stored even when the view is not
    * linked to a query.
    */
   private PBasedModel modelDataForLink; //used to cache model data for linked session
   /*
    * Column offset in query data
    */
   private static final int QUERY_OFFSET_HOST = 0;
   /**
    * Positions in the three-element array that connectToHost builds and promptForCredentials
    * updates: host at 0, port at 1 and LU group at 2.
    */
   private static final int QUERY_OFFSET_PORT = 1;
   private static final int QUERY_OFFSET_LUGROUP = 2;


   // Initialization

   /**
    * Construct terminal emulator adapter.
    */
   public TerminalEmulatorAdapter() {

      // Only the session panel is built here. The terminal is attached later by
      // createTerminalPanel, once the settings are known.
      Function method = unit.entry(entryOf.Public, "TerminalEmulatorAdapter");

      // Create the main panel in it's geometrical layout.

      sessionPanel = new TerminalPanel(new BorderLayout());
      sessionPanel.setBackground(java.awt.Color.black);

      if( method.isTracing(classOf.Detail) ) {
         method.print("***** Terminal Emulator *****: " + HOD_VERSION);
      }

      method.exit();

   }

   /**
    * The instance number is taken from the shared counter first, so every trace line carries a
    * distinct id.
    */
   public Object initialize(MutablePBased def) throws InvalidObjException {

      Function method = unit.entry(entryOf.Public, "initialize");
      instanceCount++;
      instanceID = instanceCount;

      if (method.isTracing(classOf.Detail)) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      // A null definition skips superclass initialization and leaves myDef null.
      // updateComponentFromState then falls back to a time-based view id.
      if (def != null) {
         if (method.isTracing(classOf.Detail)) {
            method.print("(B) (def:" + def + ")");
         }
         myDef = def;
         super.initialize(def);
      }

      return method.exitFunction(this);

   }

   /** {@inheritDoc} */
   public boolean isPrintable() {
      return false;
   }

   // Component interface

   /**
    * Returns the terminal panel component.
    */
   public Object getComponent() {

      Function method = unit.entry(entryOf.Public, "getComponent");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      // cleanup uses a non-null result as the sign that the toolbar, scripts and dialogs still
      // need tearing down.
      if( sessionPanel == null ) {
         if( method.isTracing(classOf.Detail) ) {
            return method.exitFunction(null);
         }
         return null;
      } else {
         return method.exitFunction(sessionPanel);
      }

   }

   /**
    * Returns the layout component.
    */
   public Object getLayoutComponent() {

      Function method = unit.entry(entryOf.Public, "getLayoutComponent");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      if( sessionPanel == null ) {
         if( method.isTracing(classOf.Detail) ) {
            return method.exitFunction(null);
         }
         return null;
      } else {
         return method.exitFunction(sessionPanel);
      }

   }

   /**
    * Register component listeners.
    */
   public void registerComponentListeners() {

      // Must run after createTerminalPanel has filled mTerminal, mKeyPad and mKeyRemap, because
      // all three are dereferenced.
      Function method = unit.entry(entryOf.Public, "registerComponentListeners");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      myMouseListener = new PresentationAdapter.AdapterMouseListener();

      // Register component listeners.

      mTerminal.addMouseListener(myMouseListener);
      // Key events flow from the terminal to the key remapper. Both the remapper and the keypad
      // then send keys back to the terminal.
      mTerminal.addKeyListener(mKeyRemap);

      mTerminal.addCommListener(this);

      mKeyRemap.addSendKeyListener(mTerminal);
      mKeyPad.addSendKeyListener(mTerminal);

      // When the keypad gains focus, focusGained hands focus back to the terminal, so clicking a
      // keypad button leaves typing focus on the emulator.
      mKeyPad.addFocusListener(this);

      // This local variable shadows the state field; the listener is attached to whatever getState
      // returns at this moment.
      MutablePBased state = getState();
      if( state != null ) {
         addPropertyListener((PBasedModel)state);
      }

      method.exit();

   }

   /**
    * Deregister component listeners.
    */
   public void deregisterComponentListeners() {

      // Unhooks the listeners that registerComponentListeners added, but only while sessionPanel
      // exists, because cleanup nulls the emulator fields in the same step.
      Function method = unit.entry(entryOf.Public, "deregisterComponentListeners");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      super.deregisterComponentListeners();

      // A keypad, remapper or terminal that is null at this point would fail here; after cleanup
      // the panel check skips the whole block.
      if( sessionPanel != null ) {

         mKeyPad.removeFocusListener(this);

         mKeyPad.removeSendKeyListener(mTerminal);
         mKeyRemap.removeSendKeyListener(mTerminal);

         mTerminal.removeMouseListener(myMouseListener);
         myMouseListener = null;

         mTerminal.removeCommListener(this);
         mTerminal.removeKeyListener(mKeyRemap);

         MutablePBased state = getState();
         if( state != null ) {
            removePropertyListener((PBasedModel)state);
         }

      }

      method.exit();

   }

   /**
    * Implemented this to update the components themselves based on the
    * state of the object. State in this case is the set of properties associated
    * with the object.
    */
   public void updateComponentFromState() {

      Function method = unit.entry(entryOf.Public, "updateComponentFromState");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      // The state is re-read on every call. When it is null, all property reads are skipped and
      // the fields keep their previous values.
      this.state = getState();

      if( this.state != null ) {
         // Query mode is read first, because the dialog branch below can replace host and type
         // with placeholders in that mode.
         fetchValuesFromQuery = (Boolean)state.getProperty("-5221", Boolean.FALSE);
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B3) getProperty (fetchValuesFromQuery:" + fetchValuesFromQuery + ")");
         }
         try {
            // A missing or unreadable view id, including a null myDef, falls back to the current
            // time. That gives the view a new id and therefore a new cache entry.
            myViewId = (Long)myDef.getProperty("-1020");
         } catch (Exception e1 ) {
            myViewId = new Long(new Date().getTime());
         }
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) state is not null (state:" + this.state + ")");
         }
         host = (String)state.getProperty("-5200", "");
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B1) getProperty (host:" + host + ")");
         }
         port = (Integer)state.getProperty("-5201", new Integer(23));
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B2) getProperty (port:" + port + ")");
         }
         terminalType = (String)state.getProperty("-5203", "IBM 3270 (24x80)");
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B3) getProperty (terminalType:" + terminalType + ")");
         }
         // Short type values are normalized and written back. For example, a state holding 3270
         // becomes DEFAULT_TERM_TYPE, which connectToHost and createTerminalPanel can then map to
         // a screen size.
         if (terminalType.equals("3270")) {
            terminalType = "IBM 3270 (24x80)";
            state.putProperty("-5203", terminalType);
         } else if (terminalType.equals("5250")) {
            terminalType = "IBM 5250 (24x80)";
            state.putProperty("-5203", terminalType);
         }

         // Global overrides apply only when a host is already set and the workspace lacks property
         // -1013. The trace calls this the product-provided or admin-authored case, and the other
         // case user-authored.
         if( !host.equals("") ) {
            myWorkspace = getWorkspace();

            if( myWorkspace != null ) {
               // product provided or admin authored workspace
               if( !myWorkspace.containsProperty("-1013") ) {
                  if( method.isTracing(classOf.Detail) ) {
                     method.print("(B4) workspace is product provided or admin authored");
                  }
                  String temp;
                  // The override property names are looked up in the text bundle. Each value found
                  // replaces the field and is also written into the state, so it persists with the
                  // view.
                  temp = CNPGlobalAppContext.getProperty(resBundle.getString("-5216"));
                  if( temp != null ) {
                     if( method.isTracing(classOf.Detail) ) {
                        method.print("(B5) detected (/d:cnp.terminal.host=" + temp + ")");
                     }
                     host = temp;
                     state.putProperty("-5200", host);
                  }
                  temp = CNPGlobalAppContext.getProperty(resBundle.getString("-5217"));
                  if( temp != null ) {
                     try {
                        if( method.isTracing(classOf.Detail) ) {
                           method.print("(B6) detected (/d:cnp.terminal.port=" + temp + ")");
                        }
                        // A port that does not parse is skipped, and the state's port is kept.
                        port = new Integer(temp);
                        state.putProperty("-5201", port);
                     } catch( Exception e ) {
                        if( method.isTracing(classOf.Detail) ) {
                           method.print("(B7) ignoring invalid (/d:cnp.terminal.port=" + temp + ")");
                        }
                     }
                  }
                  temp = CNPGlobalAppContext.getProperty(resBundle.getString("-5218"));
                  if( temp != null ) {
                     if( method.isTracing(classOf.Detail) ) {
                        method.print("(B8) detected (/d:cnp.terminal.type=" + temp + ")");
                     }

                     // indexOf lets the override contain extra text around one of the seven known
                     // type names. The first match in this order wins, and a value matching none
                     // of them is ignored.
                     if( temp.indexOf("IBM 3270 (24x80)") >= 0 ) {
                        terminalType = "IBM 3270 (24x80)";
                        state.putProperty("-5203", terminalType);
                     } else if( temp.indexOf("IBM 3270 (32x80)") >= 0 ) {
                        terminalType = "IBM 3270 (32x80)";
                        state.putProperty("-5203", terminalType);
                     } else if( temp.indexOf("IBM 3270 (43x80)") >= 0 ) {
                        terminalType = "IBM 3270 (43x80)";
                        state.putProperty("-5203", terminalType);
                     } else if( temp.indexOf("IBM 3270 (27x132)") >= 0 ) {
                        terminalType = "IBM 3270 (27x132)";
                        state.putProperty("-5203", terminalType);
                     } else if (temp.indexOf("IBM 5250 (24x80)") >= 0 ) {
                        terminalType = "IBM 5250 (24x80)";
                        state.putProperty("-5203", terminalType);
                     } else if (temp.indexOf("IBM 5250 (27x132)") >= 0 ) {
                        terminalType = "IBM 5250 (27x132)";
                        state.putProperty("-5203", terminalType);
                     } else if (temp.indexOf("IBM VT100 (24x80)") >= 0 ) {
                        terminalType = "IBM VT100 (24x80)";
                        state.putProperty("-5203", terminalType);
                     } else {
                        if( method.isTracing(classOf.Detail) ) {
                           method.print("(B9) ignoring invalid (/d:cnp.terminal.type=" + temp + ")");
                        }
                     }
                  }
               } else {
                  if( method.isTracing(classOf.Detail) ) {
                     method.print("(B10) workspace is user authored");
                  }
               }
            }
         }
         // if variables exist in the properties pool, then use them instead

         String newHost = (String)getSymbolValue("terminalHost");
         // Symbols from the context pool, or else from the state (see getSymbolValue), override
         // host, port and type for this run only. Unlike the global overrides above, these values
         // are not written into the state.
         if( newHost != null ) {
            host = newHost;
            if( method.isTracing(classOf.Detail) ) {
               method.print("host name found in context property pool");
            }
         }
         String newPort = (String)getSymbolValue("terminalPort");
         if( newPort != null ) {
            // parseInt throws on a non-numeric terminalPort symbol, and this method does not catch
            // that exception.
            port = new Integer(Integer.parseInt(newPort));
            if( method.isTracing(classOf.Detail) ) {
               method.print("port number found in context property pool");
            }
         }
         String newTerminalType = (String)getSymbolValue("terminalType");
         if( newTerminalType != null ) {
            terminalType = newTerminalType;
            if( method.isTracing(classOf.Detail) ) {
               method.print("terminal type found in context property pool");
            }
         }

         // Display and script settings. The defaults here apply only when the view was saved
         // without them, for example a 12 point Monospaced font and a 60000 wait timeout.
         fontName = (String)state.getProperty("-5400", "Monospaced");
         fontSize = (Integer)state.getProperty("-5401", new Integer(12));
         keyPadVisibility = (Boolean)state.getProperty("-5207", Boolean.FALSE);
         defaultWaitTimeout = (Integer)state.getProperty("-5206", new Integer(60000));
         blockCursor = (Boolean)state.getProperty("-5208", Boolean.FALSE);
         ruler = (Boolean)state.getProperty("-5209", Boolean.FALSE);
         autoConnect = (Boolean)state.getProperty("-5210", Boolean.TRUE);
         autoDisconnect = (Integer)state.getProperty("-5211", new Integer(1));
         autoDisconnectTimeoutMinutes = (Long)state.getProperty("-5213", new Long(15));
         // The global script set comes from the workplace, not from this view's state.
         terminalScripts = getGlobalScripts();
         startupScriptName = (String)state.getProperty("-5204", "");
         workspaceEntryScriptName = (String)state.getProperty("-5219", "");
         workspaceExitScriptName = (String)state.getProperty("-5220", "");

         // The fallback is applied on every call, so a value saved later in the state takes over
         // from the system property.
         if (workspaceEntryScriptName.equals("")) {
            workspaceEntryScriptName = System.getProperty("terminal.workspaceEntryScript", "");
         }
         if (workspaceExitScriptName.equals("")) {
            workspaceExitScriptName = System.getProperty("terminal.workspaceExitScript", "");
         }

         if( method.isTracing(classOf.Detail) ) {
            method.print("(C) Retrieved from existing state (host:" + host + ")" + 
                         "(port:" + port + ")" + "(terminalType:" + terminalType + ")" +
                         "(fetchValuesFromQuery:" + fetchValuesFromQuery +")" +
                         "(fontName,fontSize:" + fontName + "," + fontSize + ")" + 
                         "(keyPadVisibility:" + keyPadVisibility + ")" +
                         "(defaultWaitTimeout:" + defaultWaitTimeout + ")" +
                         "(blockCursor:" + blockCursor + ")" +
                         "(ruler:" + ruler + ")" +
                         "(autoConnect:" + autoConnect + ")" +
                         "(autoDisconnect:" + autoDisconnect + ")" +
                         "(autoDisconnectTimeoutMinutes:" + autoDisconnectTimeoutMinutes + ")" +
                         "(startupScriptName:" + startupScriptName + ")" +
                         "(workspaceEntryScriptName:" + workspaceEntryScriptName + ")" +
                         "(workspaceExitScriptName:" + workspaceExitScriptName + ")"
            );
         }

      } else if( method.isTracing(classOf.Detail) ) {
         method.print("(D) No saved state");
      }
      // No host after all the overrides means a new, unconfigured view. The configuration dialog
      // is shown, and cancelling it throws FailedOperationException, which ends this method.
      if( host.equals("") ) {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(E) Host is null");
         }

         Applet applet = null;
         // The dialog gets a parent applet only in a browser client; otherwise the applet is null.
         if (CNPGlobalAppContext.isBrowserClient()) {
            if (appContext != null) {
               applet = appContext.getApplet();
            } else {
               applet = CNPAppContextMgr.getSafeApplet();
            }
         }
         TerminalEmulatorDialog dialog = new TerminalEmulatorDialog(applet);
         dialog.run();

         // The dialog's result is checked before anything is written, so a cancel changes no
         // state.
         if( dialog.getReturnCode() == false ) {
            // User cancelled the dialog

            throw new FailedOperationException();
         }

         fetchValuesFromQuery = dialog.isFetchValuesFromQuery();
         // In query mode, host and type become single spaces. The empty-host checks then pass on
         // later calls and createEmulatorObject builds the panel; the real values arrive later
         // through processDataFromModel.
         if (fetchValuesFromQuery) {
            // placeholders until the query supplies the values
            host = " ";
            terminalType = " ";
         } else {
            host = dialog.getHost();
            port = dialog.getPort();
            terminalType = dialog.getTerminalType();
         }
         // All four values are written back, so the next call finds a host and does not show the
         // dialog again.
         state.putProperty("-5200", host);

         state.putProperty("-5201", port);

         state.putProperty("-5203", terminalType);

         state.putProperty("-5221", new Boolean(fetchValuesFromQuery));

         if( method.isTracing(classOf.Detail) ) {
            method.print("(F) New terminal emulator view (host:" + host + ")" +
                         "(port:" + port + ")" + "(terminalType:" + terminalType + ")" + 
                         "(fetchValuesFromQuery:" + fetchValuesFromQuery + ")" +  
                         "(fontName,fontSize:" + fontName + "," + fontSize + ")" + 
                         "(keyPadVisibility:" + keyPadVisibility + ")" +
                         "(blockCursor:" + blockCursor + ")" +
                         "(ruler:" + ruler + ")" +
                         "(autoConnect:" + autoConnect + ")" +
                         "(autoDisconnect:" + autoDisconnect + ")" +
                         "(autoDisconnectTimeoutMinutes:" + autoDisconnectTimeoutMinutes + ")" +
                         "(defaultWaitTimeout:" + defaultWaitTimeout + ")" +
                         "(startupScriptName:" + startupScriptName + ")" +
                         "(workspaceEntryScriptName:" + workspaceEntryScriptName + ")" +
                         "(workspaceExitScriptName:" + workspaceExitScriptName + ")"
            );
         }
      }
      if( method.isTracing(classOf.Detail) ) {
         method.print("(G) (firstTime:" + firstTime + ")");
      }
      // The panel is built once per adapter. createEmulatorObject builds nothing while host is
      // still empty.
      if( firstTime ) {
         createEmulatorObject();
         firstTime = false;
      }
      // Each setting is pushed to the terminal only when it differs from its active copy. For
      // example, changing the font size from 12 to 14 builds a new font, while an unchanged ruler
      // is not reapplied.
      if( mTerminal != null ) {
         try {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(H) (activeFontName:" + activeFontName + ")" + 
                            "(fontName:" + fontName + ")" + "(activeFontSize:" +
                            activeFontSize + ")" + "(fontSize:" + fontSize + ")" + 
                            "(mTerminal:" + mTerminal + ")");
            }
            // Font name and size are compared together, and either one changing rebuilds the plain
            // font.
            if( activeFontName.equals(fontName) && activeFontSize.equals(fontSize) ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(I) fontName and fontSize did not change");
               }
            } else {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(I) fontName or fontSize changed");
               }

               font = new Font(fontName, Font.PLAIN, fontSize.intValue());
               mTerminal.setFont(font);
               activeFontName = fontName;
               activeFontSize = fontSize;
            }
            // doActionKeyPad toggles the keypad and flips activeKeyPadVisibility itself, so the
            // assignment after it only confirms the toggled value.
            if( activeKeyPadVisibility != keyPadVisibility.booleanValue() ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(J) keyPadVisibility changed");
               }
               doActionKeyPad();
               activeKeyPadVisibility = keyPadVisibility.booleanValue();
            } else if( method.isTracing(classOf.Detail) ) {
               method.print("(J) keyPadVisibility did not change");
            }
            // The active value is set before the call because doActionBlockCursor and
            // doActionRuler read the active fields, not the requested ones.
            if( activeBlockCursor != blockCursor.booleanValue() ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(K) blockCursor changed");
               }
               activeBlockCursor = blockCursor.booleanValue();
               doActionBlockCursor();
            } else if( method.isTracing(classOf.Detail) ) {
               method.print("(K) blockCursor did not change");
            }
            if( activeRuler != ruler.booleanValue() ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(L) ruler changed");
               }
               activeRuler = ruler.booleanValue();
               doActionRuler();
            } else if( method.isTracing(classOf.Detail) ) {
               method.print("(L) ruler did not change");
            }
            // Auto-connect and auto-disconnect are only recorded here. They take effect later:
            // auto-connect when the host changes, auto-disconnect through the session cache.
            if( activeAutoConnect != autoConnect.booleanValue() ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(M) autoConnect changed");
               }
               activeAutoConnect = autoConnect.booleanValue();
            } else if( method.isTracing(classOf.Detail) ) {
               method.print("(M) autoConnect did not change");
            }
            if( activeAutoDisconnect.equals(autoDisconnect) ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(N) autoDisconnect did not change");
               }
            } else {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(N) autoDisconnect changed");
               }
               activeAutoDisconnect = autoDisconnect;
            }
         } catch( Exception ex ) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(O) updateComponentFromState() Exception e:" + ex);
            }
         }
      }
      // Update the script manager dialog

      if( scriptsDlg != null ) {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(P) scriptsDlg is not null");
         }
         // The open script manager dialog is refreshed too, so it reflects the state just read.
         scriptsDlg.updateComponentFromState();
      }

      // see if any relevant terminal emulator view-specific properties have
      // changed from what we expect to see

      if (activeFetchValuesFromQuery != fetchValuesFromQuery ||
          (activeFetchValuesFromQuery == fetchValuesFromQuery &&
           !(fetchValuesFromQuery ||
             (activeHost.equals(host) &&
              activePort.equals(port) && activeTerminalType.equals(terminalType)
             ))) ) {
         // Reached when query mode was switched on or off, or when query mode is off and host,
         // port or type differ from the applied values. With query mode unchanged and on, nothing
         // reconnects here, because processDataFromModel handles connection.
         try {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(Q) Host, port, or terminal type changed (activeHost:" + 
                            activeHost + ")" + "(host:" + host + ")" + "(activePort:" +
                            activePort + ")" + "(port:" + port + ")" + "(activeTerminalType: " +
                            activeTerminalType + ")" + "(terminalType: " + terminalType + ")" +
                            "(activeFetchValuesFromQuery: " + activeFetchValuesFromQuery + ")" +
                            "(fetchValuesFromQuery: " + fetchValuesFromQuery + ")");
            }
            activeHost = host;
            activePort = port;
            // In query mode, a blank or VT100 type is recorded as DEFAULT_TERM_TYPE. For example,
            // the single-space placeholder type is recorded as the default.
            if (fetchValuesFromQuery && 
                (terminalType == null ||
                 terminalType.trim().length() == 0 || 
                 terminalType.indexOf("VT100") >= 0))
               activeTerminalType = DEFAULT_TERM_TYPE;
            else
               activeTerminalType = terminalType;
            activeFetchValuesFromQuery = fetchValuesFromQuery;
            // autoConnect is unboxed here. When it is false, the new values are recorded but the
            // old connection stays as it is.
            if( mTerminal != null && autoConnect ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(R) stopping communication");
               }
               // The old connection is stopped before any reconnect, and cursor and ruler are
               // reapplied to the same terminal.
               mTerminal.stopCommunication();
               // reapply the cursor and ruler settings
               doActionBlockCursor();
               doActionRuler();
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(S) updating toolbar");
               }
               // update tool bar to reflect new host setting
               updateToolbar();
               // In query mode the reconnect waits for the next query result, where
               // processDataFromModel calls deferredConnect.
               if (!fetchValuesFromQuery){
                  if( method.isTracing(classOf.Detail) ) {
                     method.print("(T) calling deferredConnect");
                  }
                  // automatically reconnect to the new host setting
                  deferredConnect();
                  if( method.isTracing(classOf.Detail) ) {
                     method.print("(U) returned from deferredconnect");
                  }
               }
            }
         } catch( Exception ex ) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(V) updateComponentFromState() Exception (ex:" + ex + ")");
            }
         }
      } else {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(W) host, port, and terminal type did not change");
         }

         // Unchanged settings on a revisited cached session mean the live connection is reused.
         // Only the workspace entry script is replayed, on its own thread, and the flag is cleared
         // so the script runs once per visit. myTerminalSessionEntry is set only once
         // createTerminalPanel has run.
         if (myTerminalSessionEntry.getRevisiting()) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(X) launching (workspaceEntrySriptName:" + workspaceEntryScriptName +")");
            }
            // The script runs on a separate thread, so the caller does not wait for playback.
            Thread playThread = new Thread() {
               public void run() {
                  startPlayer(workspaceEntryScriptName);
               }
            };
            playThread.start();
            myTerminalSessionEntry.setRevisiting(false);
         }

         updateToolbar();
      }

      // Make sure any changes are saved to the state....

      putGlobalScripts(terminalScripts);

      method.exit();
   }

   /**
    * The model data is cached every time, but acted on only in query mode.
    */
   public void updateComponentFromModel(PBasedModel modelDataForLink) {
      this.modelDataForLink = modelDataForLink;
      if (fetchValuesFromQuery)
         processDataFromModel(this.modelDataForLink);

   }

   private void processDataFromModel(PBasedModel data) {

      Function method = unit.entry(entryOf.Private, "processDataFromModel");

      //only proceed further if it is a linkable session

      if (! fetchValuesFromQuery) {
         if( method.isTracing(classOf.Detail) ) {
            method.print("This is not a linkable session.");
         }
         return;
      }

      // Only a table result is used. For anything else an error dialog reports a failed query when
      // a query is defined, or a missing query when none is; the missing-query error is suppressed
      // in the preview panel.
      if( (data != null) && (data instanceof PBasedTable ) ) {
         PBasedTable table = (PBasedTable)data;

         // Read the host values from the first row of the query result
         Map hostValuesFromQuery = createColumnMap(table);
         // createColumnMap has already shown its own error dialog when it returns null, so the
         // method simply stops here.
         if (hostValuesFromQuery == null) {
            method.exit();
            return;
         }

         // The new values start from the current port and type, so a column that matches leaves
         // them unchanged. newHost starts as null and is set only by the host check below.
         boolean atLeastOneAttributeChanged = false;
         String newHost = null;
         Integer newPort = port;
         String newTerminalType = terminalType;

         String hostFromQuery = (String)hostValuesFromQuery.get(QUERY_COLUMN_HOST_NAME);
         Integer portFromQuery = (Integer)hostValuesFromQuery.get(QUERY_COLUMN_PORT_NUMBER);
         String terminalTypeFromQuery = (String)hostValuesFromQuery.get(QUERY_COLUMN_TERM_TYPE_NAME);
         if( method.isTracing(classOf.Detail) ) {
            method.print("Linked terminal emulator. Query values are: host: " + 
                         hostFromQuery + " port: " + portFromQuery + " " +
                         "terminal type: " + terminalTypeFromQuery);
         }

         if (hostFromQuery != host) {
            atLeastOneAttributeChanged = true;
            newHost = hostFromQuery;
            if( method.isTracing(classOf.Detail) ) {
               method.print("Linked terminal emulator. Updated host value");
            }
         }
         // createColumnMap guarantees the port entry is a non-null Integer between 0 and 65535, so
         // it is never null here.
         if (!portFromQuery.equals(port)) {
            atLeastOneAttributeChanged = true;
            newPort = portFromQuery;
            if( method.isTracing(classOf.Detail) ) {
               method.print("Linked terminal emulator. Updated port value");
            }
         }
         // Any value that starts with the 3270 or 5250 27x132 prefix is cut back to the exact
         // known 27x132 name, so extra text after the size does not defeat the matching done
         // later.
         if (terminalTypeFromQuery != null){
            if (terminalTypeFromQuery.startsWith("IBM 3270 (27x132")) {
               terminalTypeFromQuery = "IBM 3270 (27x132)";
            } else if (terminalTypeFromQuery.startsWith("IBM 5250 (27x132")) {
               terminalTypeFromQuery = "IBM 5250 (27x132)";
            }
         }
         // A non-blank query type that differs is taken as the new type. A missing or blank one
         // resets the type to DEFAULT_TERM_TYPE, unless it already is that.
         if ((terminalTypeFromQuery != null) &&
             (terminalTypeFromQuery.trim().length()>0) &&
             (! terminalTypeFromQuery.equals(terminalType))) {
            atLeastOneAttributeChanged = true;
            newTerminalType = terminalTypeFromQuery;
            if( method.isTracing(classOf.Detail) ) {
               method.print("Linked terminal emulator. Updated terminal type value");
            }
         } else if ((terminalTypeFromQuery == null || terminalTypeFromQuery.trim().length() == 0) &&
                    !DEFAULT_TERM_TYPE.equals(terminalType)) {
            atLeastOneAttributeChanged = true;
            newTerminalType = DEFAULT_TERM_TYPE;
            if( method.isTracing(classOf.Detail) ) {
               method.print("Linked terminal emulator. Using default terminal type value");
            }
         }

         String aid = null;
         Object libAgentApplid = hostValuesFromQuery.get(QUERY_COLUMN_AGENT_APPLID);
         if (libAgentApplid == null || !(libAgentApplid instanceof String))
            aid = null;
         else
            aid = (String)libAgentApplid;

         // The LU group is assigned directly to the field, not through validation, so the next
         // connectToHost uses it even if the host values below are rejected.
         Object libluGroup = hostValuesFromQuery.get(QUERY_COLUMN_LU_GROUP);
         if (libluGroup!=null && libluGroup instanceof String)
            luGroup = (String)libluGroup;
         else
            luGroup = "";

         // Every query column is copied into the state under TRM_QUERY plus the column name.
         // stateChanged skips those names, so the copies do not start another update.
         Set keys = hostValuesFromQuery.keySet();
         Iterator iter = keys.iterator();
         while(iter.hasNext()) {
            Object column = iter.next();
            Object value = hostValuesFromQuery.get(column);
            String name = "TRM_QUERY" + column;
            state.putProperty(name, value);
            state.putProperty("TRM_QUERY" + column, value);
         }
         //set the Terminal Emulator user id
         String propertyKey = "TEPUSRID";
         // The -12000 symbol is copied under TEPUSRID, so getSymbolValue can later return it under
         // that name.
         state.putProperty(propertyKey, getSymbolValue("-12000"));

         // A connection is made only when the new values pass validateHostAttributes and the view
         // belongs to a workspace. A null newHost, left when the host check did not fire, fails
         // validation, so no connect follows.
         boolean validate = validateHostAttributes(newHost, newPort, newTerminalType);
         boolean hasWorkspace = getWorkspace() != null;
         if(validate && hasWorkspace) {
            host = newHost;
            port = newPort;
            terminalType = newTerminalType;

            deferredConnect();
         }
      } else {
         // Without table data, the error shown depends on whether the context carries a query at
         // all.
         if (isQueryDefined()) {
            issueErrorMessage("TERMINAL_FAILED_QUERY", 
               "EXCEPTION: TerminalEmulatorAdapter - No query results returned. " ,
               null);
            if( method.isTracing(classOf.Detail) ) {
               method.print("(not a PBasedTable:" + data + ")");
            }
         }
         else if (!inPreviewPanel()) {
            issueErrorMessage("TERMINAL_NO_QUERY", "EXCEPTION: TerminalEmulatorAdapter - No query defined. ", null);
         }
      }
      method.exit();
   }


   /**
    * Create an terminal emulator session object
    * in revisit mode.
    */ 
   public void createEmulatorObject() {

      Function method = unit.entry(entryOf.Public, "createEmulatorObject");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      // running is reset before any panel is built. deferredConnect sets it again after
      // connecting, or createTerminalPanel restores it from a revisited entry.
      running = false;

      // With no host, no panel is built. updateComponentFromState still clears firstTime, so it
      // will not try to build the panel again.
      if( host.equals("") ) {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) (host:missing)");
         }
      } else {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(C) (host:" + host + ")");
         }

         createTerminalPanel();
      }

      method.exit();

   }

   /**
    * Deferred connecting to the terminal display.
    */
   private void deferredConnect() {

      Function method = unit.entry(entryOf.Public, "deferredConnect");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      // Connecting waits in a loop until the session is ready, so each call runs the connect on a
      // new thread and the caller returns at once.
      Thread connectThread = new Thread() {
         public void run() {
            Function method1 = unit.entry(entryOf.Public, "deferredConnect.run");
            if( method1.isTracing(classOf.Detail) ) {
               method1.print("(A) (instanceID:" + instanceID + ")");
            }

            // Delay briefly, to let things get up and running.

            try {
               // A fixed 500 ms pause comes before the connect attempt. An interrupt only ends the
               // pause early.
               Thread.sleep(500);
            } catch( Exception ex ) {
            }
            try {
               if( method1.isTracing(classOf.Detail) ) {
                  method1.print("(C) application mode");
               }

               // Launch the host emulator session

               running = connectToHost(host, port, terminalType);

               // A new script engine is bound after every connect attempt, replacing the earlier
               // one, and this adapter listens for its events. The engine is given the requested
               // terminal type, not the active one.
               if( mTerminal != null ) {
                  if( method1.isTracing(classOf.Detail) ) {
                     method1.print("(D) adding mTerminal script runtime listener");
                  }

                  mTerminalScript = new TerminalScriptHOD(mTerminal, TerminalEmulatorAdapter.this); 
                  mTerminalScript.setDefaultTimeout(defaultWaitTimeout.intValue());
                  mTerminalScript.setScriptTerminalType(terminalType);

                  mTerminalScript.addRuntimeListener(TerminalEmulatorAdapter.this);
               }
               // Launch scripts if a workspace

               if( running && myWorkspace != null ) {
                  // Scripts run only after a successful connect inside a workspace. A
                  // terminalScript symbol takes the place of the startup script. startPlayer
                  // returns at once for an empty name, so a view with no startup script goes
                  // straight on to the entry script.
                  String launchScript = null;
                  launchScript = (String)getSymbolValue("terminalScript");
                  if( launchScript != null ) {
                     if( method1.isTracing(classOf.Detail) ) {
                        method1.print("(E) launching script from property pool: <" + launchScript + ">");
                     }
                     startPlayer(launchScript);
                  } else {
                     if( method1.isTracing(classOf.Detail) ) {
                        method1.print("(E) launching startup script: <" + startupScriptName + ">");
                     }
                     startPlayer(startupScriptName);
                  }

                  // Wait for player to terminate...

                  while( isPlayerActive() == true ) {
                     // Polls every 100 ms until scriptActive clears, for example when a
                     // STATE_STOPPED event arrives. Only then does the entry script start, because
                     // startPlayer refuses while another script is playing.
                     Thread.sleep(100);
                  }

                  if( method1.isTracing(classOf.Detail) ) {
                     method1.print("(E) launching (workspaceEntrySriptName:" + workspaceEntryScriptName +")");
                  }
                  // Runs even when the startup script did not start, for example because it was
                  // not found.
                  startPlayer(workspaceEntryScriptName);
               } else if( method1.isTracing(classOf.Detail) ) {
                  method1.print("(F) failed to connect to (host:" + host + ")(" + port + ")");
               }
            } catch( Exception ex ) {
               // Any failure, including an interrupt while polling, skips the remaining scripts
               // but still reaches the toolbar refresh below.
               if( method1.isTracing(classOf.Detail) ) {
                  method1.print("(G) deferredConnect.run Exception (e:" + ex.toString() + ")");
               }
            }

            // Update toolbar to reflect the current state.

            if( method1.isTracing(classOf.Detail) ) {
               method1.print("(H) before call to updateToolbar");
            }
            // updateToolbar moves itself onto the event dispatch thread, so it can be called from
            // this worker thread.
            updateToolbar();

            method1.exit();

         }
      };

      connectThread.start();

      method.exit();
   }

   /**
    * Implemented this to update the state itself based on the
    * state of the components. State in this case is the set of properties associated
    * with the object.
    */
   public void updateStateFromComponent() {

      Function method = unit.entry(entryOf.Public, "updateStateFromComponent");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      // The local variable shadows the state field; host, port and type are not written here.
      MutablePBased state = getState();
      if( state != null ) {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) UpdateStateFromComponent Variables (startupScriptName:" + startupScriptName + ")" + 
                         "(fontName,fontSize:" + fontName + "," + fontSize + ")" +
                         "(keyPadVisibility:" + keyPadVisibility + ")" + 
                         "(blockCursor:" + blockCursor + ")" +
                         "(ruler:" + ruler + ")" +
                         "(autoConnect:" + autoConnect + ")" +
                         "(autoDisconnect:" + autoDisconnect + ")" +
                         "(autoDisconnectTimeoutMinutes:" + autoDisconnectTimeoutMinutes + ")" +
                         "(defaultWaitTimeout:" + defaultWaitTimeout + ")");
         }

         // Only display and script settings are stored. Host, port and type are written by
         // updateComponentFromState and promptForCredentials.
         state.putProperty("-5204", startupScriptName);

         state.putProperty("-5400", fontName);

         state.putProperty("-5401", fontSize);

         state.putProperty("-5207", keyPadVisibility);

         state.putProperty("-5208", blockCursor);

         state.putProperty("-5209", ruler);

         state.putProperty("-5210", autoConnect);

         state.putProperty("-5211", autoDisconnect);

         state.putProperty("-5213", autoDisconnectTimeoutMinutes);

         state.putProperty("-5206", defaultWaitTimeout);

         // save as a global property across workspaces

         putGlobalScripts(terminalScripts);

         // update cache to reflect the current state.
         {
            // The cached entry is updated to follow the view's workspace if its parent container,
            // object, id or name changed. The manager and entry exist only once
            // createTerminalPanel has run.
            Workspace workspacePtr = getWorkspace();
            myTerminalSessionManager.updateTerminalSessionEntry(myTerminalSessionEntry, workspacePtr);
         }
      } else if( method.isTracing(classOf.Detail) ) {
         method.print("(C) state was null");
      }

      method.exit();

   }

   public String getActiveTerminalType() {
      Function method = unit.entry(entryOf.Public, "getActiveTerminalType");
      // Returns the type last applied. In query mode that can be DEFAULT_TERM_TYPE standing in for
      // a blank or VT100 requested type.
      return (String)method.exitFunction(activeTerminalType);
   }

   public ToolBarAdapter buildToolBar() {

      Function method = unit.entry(entryOf.Public, "buildToolBar");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      // The toggle buttons call the doAction methods directly, while the script manager and stop
      // entries are ActionAdapters that reach actionPerformed with TOOL_SCRIPT_MGR and TOOL_STOP.
      tbA = new ToolBarAdapter(getAppContext());

      ImageIcon iconKeyPad = new ImageIcon(imageBundle.getImage("TRM106"));
      tbKeyPad = new JToggleButton(iconKeyPad);
      tbKeyPad.setToolTipText(resBundle.getString("TRM105"));
      setAccessibilityInfo(tbKeyPad, resBundle.getString("TRM105"), resBundle.getString("TRM105a"));
      tbKeyPad.setMargin(new java.awt.Insets(0, 0, 0, 0));
      tbKeyPad.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent evt ) {
            doActionKeyPad();
         }
      } );

      ImageIcon iconConnection = new ImageIcon(imageBundle.getImage("TRM114"));
      tbConnection = new JToggleButton(iconConnection);
      tbConnection.setToolTipText(resBundle.getString("TRM113"));
      setAccessibilityInfo(tbConnection, resBundle.getString("TRM113"), resBundle.getString("TRM113a"));
      tbConnection.setMargin(new java.awt.Insets(0, 0, 0, 0));
      tbConnection.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent evt ) {
            doActionConnection();
         }
      } );

      // The host field is read-only. It is sized to its initial text plus 10 pixels wide, at the
      // height of the connect button; updateToolbar resizes it whenever the host changes.
      tbHostName = new JTextField(host);
      tbHostName.setToolTipText(resBundle.getString("TRM119"));
      setAccessibilityInfo(tbHostName, resBundle.getString("TRM119"), resBundle.getString("TRM119a"));
      tbHostName.setEditable(false);
      tbHostName.setBackground(java.awt.SystemColor.menu);
      tbHostName.setForeground(java.awt.Color.blue);
      tbHostName.setHorizontalAlignment(javax.swing.JTextField.CENTER);
      java.awt.Dimension actDim = tbHostName.getPreferredSize();
      actDim.width += 10;
      actDim.height = tbConnection.getPreferredSize().height;
      tbHostName.setPreferredSize(actDim);
      tbHostName.setMinimumSize(actDim);
      // The same Dimension object is reused. Since the preferred and minimum sizes were already
      // handed over, only the maximum width is capped here at 70 pixels.
      actDim.width = 70;
      tbHostName.setMaximumSize(actDim);

      ImageIcon iconScriptMgr = new ImageIcon(imageBundle.getImage("TRM112"));
      // The label gets a trailing ellipsis because this entry opens a dialog.
      tbScriptMgr = new ActionAdapter(TerminalEmulatorAdapter.this, Action.TOOL_SCRIPT_MGR, resBundle.getString("TRM111") + "...", iconScriptMgr);

      ImageIcon iconRecorder = new ImageIcon(imageBundle.getImage("TRM110"));
      tbRecorder = new JToggleButton(iconRecorder);
      tbRecorder.setToolTipText(resBundle.getString("TRM109"));
      setAccessibilityInfo(tbRecorder, resBundle.getString("TRM109"), resBundle.getString("TRM109a"));
      tbRecorder.setMargin(new java.awt.Insets(0, 0, 0, 0));
      tbRecorder.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent evt ) {
            doActionRecorder();
         }
      } );

      ImageIcon iconStop = new ImageIcon(imageBundle.getImage("TRM118"));
      tbStop = new ActionAdapter(TerminalEmulatorAdapter.this, Action.TOOL_STOP, resBundle.getString("TRM117"), iconStop);

      // Shows the name of the script being recorded or played. updateToolbar hides the field while
      // it is empty.
      tbScriptName = new JTextField(" ");
      tbScriptName.setHorizontalAlignment(javax.swing.JTextField.CENTER);
      tbScriptName.setBackground(java.awt.SystemColor.menu);
      tbScriptName.setEditable(false);
      tbScriptName.setVisible(true);

      tbA.addComponent(tbKeyPad);
      tbA.addComponent(tbConnection);
      tbA.addComponent(tbHostName);
      tbA.addSeparator();
      tbA.addAction(tbScriptMgr);
      tbA.addComponent(tbRecorder);
      tbA.addAction(tbStop);
      tbA.addSeparator();
      tbA.addComponent(tbScriptName);

      // Brings the new controls in line with the current connection and script state before the
      // toolbar is returned.
      updateToolbar();

      return (ToolBarAdapter)method.exitFunction(tbA);

   }

   public void updateToolbar() {

      Function method = unit.entry(entryOf.Public, "updateToolbar");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      // Called off the event dispatch thread, the method reruns itself there through
      // invokeAndWait, so worker threads block until the update is done. An exception from the
      // wait is printed, and execution continues to the focus request at the end.
      if(!SwingUtilities.isEventDispatchThread()) {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) isEventDispatchThread() is true");
         }
         // Run the update on the event dispatch thread
         Runnable updateComponentEvent = new Runnable() {
            public void run() {
               Function method = unit.entry(entryOf.Public, "updateToolbar.run");
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(A) before call to updateToolbar");
               }

               updateToolbar();
               method.exit();
            }
         };

         if( method.isTracing(classOf.Detail) ) {
            method.print("(D) about to call invokeLater");
         }

         try {
            // invokeAndWait, not invokeLater, is used here, even though the trace texts mention
            // invokeLater.
            javax.swing.SwingUtilities.invokeAndWait(updateComponentEvent);
         } catch (Exception e ) {
            method.print(e, true);
         }

         if( method.isTracing(classOf.Detail) ) {
            method.print("(E) returned from invokeLater call");
         }
      } else {
         // The toolbar controls exist only after buildToolBar, so before that only the focus
         // request below runs.
         if( tbConnection != null ) {
            // The connection toggle, the host field and the recorder all follow isCommStarted, so
            // mTerminal must be set whenever the toolbar exists.
            boolean commReadyToggle = mTerminal.isCommStarted();

            if( method.isTracing(classOf.Detail) ) {
               method.print("(F) tbConnection is not null (commReady:" + commReadyToggle + ")" + 
                            "(activeKeyPadVisibility:" + activeKeyPadVisibility + ")"
               );
            }

            tbConnection.setSelected(commReadyToggle);
            tbKeyPad.setSelected(activeKeyPadVisibility);
            tbHostName.setEnabled(commReadyToggle);
            // On a host change the field is resized to the text width plus 10 pixels, with a
            // maximum 10 pixels wider. For example, a 60 pixel wide name gives a preferred width
            // of 70 and a maximum of 80. The field's grandparent is then laid out again.
            if( host.equals(tbHostName.getText()) == false ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(G) host name changed (tbHostName:" + tbHostName.getText() + ")" + 
                               "(host:" + host + ")");
               }
               tbHostName.setText(host);
               java.awt.FontMetrics itemMetrics = tbHostName.getFontMetrics(tbHostName.getFont());
               int htmlWidth = itemMetrics.stringWidth(host);
               java.awt.Dimension itemDim = new java.awt.Dimension(htmlWidth + 10, tbHostName.getPreferredSize().height);
               tbHostName.setPreferredSize(itemDim);
               tbHostName.setMinimumSize(itemDim);
               itemDim.width += 10;
               tbHostName.setMaximumSize(itemDim);
               tbHostName.getParent().getParent().doLayout();
               tbHostName.setToolTipText(host);
            }
            if( method.isTracing(classOf.Detail) ) {
               method.print("(H) scripting controls (recorderActive:" + recorderActive + ")" + 
                            "(scriptActive:" + scriptActive + ")" + "(commReady:" + commReadyToggle + ")");
            }
            // Defaults are set first, then the active mode narrows them. Recording shows the
            // recording text and disables the script manager; playback also disables the recorder.
            // Stop is enabled while either one runs.
            tbRecorder.setSelected(recorderActive);
            tbStop.setEnabled(recorderActive || scriptActive);
            tbScriptMgr.setEnabled(true);
            tbRecorder.setEnabled(commReadyToggle);
            tbScriptName.setText("");
            if( recorderActive ) {
               tbScriptName.setText(resBundle.getString("TRM115", mTerminalScript.getName()));
               tbScriptMgr.setEnabled(false);
            } else if( scriptActive ) {
               String name = "";
               try {
                  // If reading the engine's name throws, the playing label is shown with an empty
                  // name.
                  name = mTerminalScript.getName();
               } catch( Exception ex ) {
                  name = "";
               }
               tbScriptName.setText(resBundle.getString("TRM116", name));
               tbScriptMgr.setEnabled(false);
               tbRecorder.setEnabled(false);
            }

            try {
               // A non-empty script name sets the field's preferred, minimum and maximum widths to
               // the text plus 20 pixels; an empty one hides the field.
               if( tbScriptName.getText().length() > 0 ) {
                  java.awt.FontMetrics scriptMetrics = tbScriptName.getFontMetrics(tbScriptName.getFont());
                  int scriptWidth = scriptMetrics.stringWidth(tbScriptName.getText());
                  java.awt.Dimension scriptDim = new java.awt.Dimension(scriptWidth + 20, tbScriptName.getPreferredSize().height);
                  tbScriptName.setPreferredSize(scriptDim);
                  tbScriptName.setMinimumSize(scriptDim);
                  tbScriptName.setMaximumSize(scriptDim);
                  tbScriptName.getParent().doLayout();
                  tbScriptName.setVisible(true);
               } else {
                  tbScriptName.setVisible(false);
               }
            } catch( Exception ex ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(I) updateToolbar() script area Exception exp:" + ex);
               }
            }
            // Outside query mode, a VT100 type hides the recorder, stop and script manager
            // controls; every other case shows them.
            if (!fetchValuesFromQuery && terminalType.indexOf("VT100") >=0) {
               tbRecorder.setVisible(false);
               tbStop.getComponent().setVisible(false);
               tbScriptMgr.getComponent().setVisible(false);
            } else {
               tbRecorder.setVisible(true);
               tbStop.getComponent().setVisible(true);
               tbScriptMgr.getComponent().setVisible(true);
            }

            // Recording is disabled when the current user lacks the terminal script modify
            // permission. This check comes last, so it overrides the settings above.
            if (!UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/MODIFY")) {
               tbRecorder.setEnabled(false);
            }
         }

      }

      // Focus returns to the emulator after every toolbar update, on both paths.
      if( mTerminal != null ) {
         mTerminal.requestFocus();
      }

      method.exit();

   }

   // FocusListener

   public void focusGained(java.awt.event.FocusEvent evt) {
      Function method = unit.entry(entryOf.Public, "focusGained");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) focusGained (instanceID:" + instanceID + ")");
      }
      // Hands focus from the keypad back to the terminal (see registerComponentListeners).
      mTerminal.requestFocus();
      method.exit();
   }

   public void focusLost(java.awt.event.FocusEvent evt) {
      Function method = unit.entry(entryOf.Public, "focusLost");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) focusLost (instanceID:" + instanceID + ")");
      }
      method.exit();
   }

   // Action interface

   public void doActionKeyPad() {
      Function method = unit.entry(entryOf.Public, "doActionKeyPad");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
         method.print("(B) (activeKeyPadVisibility:" + activeKeyPadVisibility + ")");
      }
      // Toggles by the active flag, not the requested one, and flips the flag here.
      // updateComponentFromState calls this only when the two flags differ, so one call brings
      // them back in step.
      if( activeKeyPadVisibility == true ) {
         sessionPanel.remove(mKeyPad);
         activeKeyPadVisibility = false;
         sessionPanel.doLayout();
         sessionPanel.revalidate();
      } else {
         sessionPanel.add(mKeyPad, java.awt.BorderLayout.SOUTH);
         activeKeyPadVisibility = true;
         sessionPanel.doLayout();
         sessionPanel.revalidate();
      }

      updateToolbar();

      method.exit();

   }

   public void doActionBlockCursor() {
      Function method = unit.entry(entryOf.Public, "doActionBlockCursor");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
         method.print("(B) (activeBlockCursor:" + activeBlockCursor + ")");
      }
      // Applies activeBlockCursor, which callers set before calling. Emulator errors are ignored,
      // and the flag keeps its new value.
      if( mTerminal != null ) {
         try {
            mTerminal.setBlockCursor(activeBlockCursor);
         } catch( Exception ex ) {
            // ignore errors from the emulator
         }
      }

      method.exit();

   }

   public void doActionRuler() {
      Function method = unit.entry(entryOf.Public, "doActionRuler");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
         method.print("(B) (activeRuler:" + activeRuler + ")");
      }
      if( mTerminal != null ) {
         try {
            // Applies activeRuler in the same way, also ignoring emulator errors.
            mTerminal.setRule(activeRuler);
         } catch( Exception ex ) {
            // ignore errors from the emulator
         }
      }

      method.exit();

   }

   public void doActionConnection() {
      Function method = unit.entry(entryOf.Public, "doActionConnection");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }
      // Acts as a toggle on isCommStarted. When connected, it stops recording and playback before
      // stopping communication. Otherwise it connects on a new thread and plays only the startup
      // script, without the entry script that deferredConnect also runs.
      if( mTerminal != null && mTerminal.isCommStarted() ) {
         try {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(B) disconnecting host session");
            }
            if( recorderActive ) {
               stopRecorder();
            }
            if( scriptActive ) {
               stopPlayer();
            }
            mTerminal.stopCommunication();
         } catch( Exception e ) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(C) doActionConnection Exception (e:" + e + ")");
            }
         }
      } else {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(F) application mode");
         }

         // The thread does not replace mTerminalScript, so the startup script plays on the engine
         // bound by the last deferredConnect or revisit.
         Thread connectThread = new Thread() {
            public void run() {
               connectToHost(host, port, terminalType);
               startPlayer(startupScriptName);
               updateToolbar();
            }
         };
         connectThread.start();
      }

      // This refresh runs before the thread has connected, so the thread refreshes the toolbar
      // again when it is done.
      updateToolbar();

      method.exit();

   }

   public void doActionScriptMgr() {
      Function method = unit.entry(entryOf.Public, "doActionScriptMgr");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
         method.print("(B) (scriptsDlg:" + scriptsDlg + ")");
      }
      // Only one dialog is opened at a time. The workplace scripts are deep-copied first and
      // handed to the close handler.
      if( scriptsDlg == null ) {
         // Keep a copy of the current global terminal emulator scripts.

         PropertySet myWorkspacesProperties = null;
         PropertySet myWorkspacesTerminalScripts = null;
         PropertySet myWorkspaceProperties = (PropertySet)Workplace.getWorkplace().getProperty("-10104");
         if (myWorkspaceProperties != null) {
            myWorkspacesTerminalScripts = (PropertySet)myWorkspaceProperties.getProperty("-5205");
            if (myWorkspacesTerminalScripts != null) {
               // Without a workplace script set, the copy stays null.
               myWorkspacesProperties = (PropertySet)ObjectCloneHelper.cloneDeep(myWorkspacesTerminalScripts);
            }
         }

         final PropertySet savedScripts = myWorkspacesProperties;

         // Create (and run) the terminal emulator script manager dialog.

         scriptsDlg = new TerminalScriptsDialog(sessionPanel, TerminalEmulatorAdapter.this);
         scriptsDlg.run();

         // See if we can add a window listener....

         java.awt.Window scriptsDlgWnd = scriptsDlg.getWindow();
         // instanceof is false for a null window. In that case no close listener is added, and
         // scriptsDlg is not reset by this code.
         if( scriptsDlgWnd instanceof java.awt.Window ) {
            scriptsDlgWnd.addWindowListener(new java.awt.event.WindowAdapter() {
               // Both the closing and the closed events run the handler, so one close can save the
               // scripts twice. The closed handler also removes this listener.
               public void windowClosing(java.awt.event.WindowEvent e) {
                  handleScriptsDlgClosing(savedScripts);
                  scriptsDlg = null;
                  updateToolbar();
               }
               public void windowClosed(java.awt.event.WindowEvent e) {
                  handleScriptsDlgClosing(savedScripts);
                  scriptsDlg = null;
                  e.getWindow().removeWindowListener(this);
                  updateToolbar();
               }
            });
         }
      }

      method.exit();

   }


   // Terminal Script Script Manager Dialog operations

   public void handleScriptsDlgClosing(PropertySet myWorkspacesTerminalScripts) {
      Function method = unit.entry(entryOf.Public, "handleScriptsDlgClosing (PropertySet)");

      // Save the current global terminal emulator scripts

      PropertySet myWorkspacesTerminalScriptsCurrent = null;
      // Writes the workplace's current script set back through putGlobalScripts, which also saves
      // the whole workplace.
      PropertySet myWorkspaceCurrentProperties = (PropertySet)Workplace.getWorkplace().getProperty("-10104");
      if (myWorkspaceCurrentProperties != null) {
         myWorkspacesTerminalScriptsCurrent = (PropertySet)myWorkspaceCurrentProperties.getProperty("-5205");
      }

      putGlobalScripts(myWorkspacesTerminalScriptsCurrent);

      method.exit();

   }

   public void doActionRecorder() {

      Function method = unit.entry(entryOf.Public, "doActionRecorder");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
         method.print("(B) (isRecorderActive:" + isRecorderActive() + ")");
      }
      // Works as a toggle. A running recorder is stopped and its script saved. Otherwise a prompt
      // asks for the name, timeout, local or global storage, and the no-edit choice.
      if( isRecorderActive() == true ) {
         stopRecorder();
      } else {
         Applet applet = null;
         if (CNPGlobalAppContext.isBrowserClient()) {
            if (appContext != null) {
               applet = appContext.getApplet();
            } else {
               applet = CNPAppContextMgr.getSafeApplet();
            }
         }
         TerminalScriptPrompt dialog = new TerminalScriptPrompt(applet, this, resBundle.getString("TRM300"));
         dialog.run();
         recorderScriptName = dialog.getScriptName();
         int autoTimeout = dialog.getTimeout();
         boolean localScript = dialog.getLocalScript();
         boolean noEdit = dialog.getNoEdit();

         // A null or blank name, for example after the prompt is dismissed, starts nothing, but
         // the toolbar is still refreshed.
         if( (recorderScriptName != null) && (recorderScriptName.equals("") == false) ) {
            startRecorder(recorderScriptName, autoTimeout, localScript, noEdit);

            if( method.isTracing(classOf.Detail) ) {
               method.print("(C) Started Recorder (recorderScriptName:" + recorderScriptName + ")" + 
                            "(timeout:" + autoTimeout + "Local script:" + localScript + ")");
            }
         }
      }

      updateToolbar();

      method.exit();

   }

   public void doActionStop() {

      Function method = unit.entry(entryOf.Public, "doActionStop");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
         method.print("(B) (isRecorderActive:" + isRecorderActive() + ")");
      }
      // Stop applies to the recorder when it is running, and otherwise to playback; stopPlayer
      // does nothing when no script is playing.
      if( isRecorderActive() == true ) {
         stopRecorder();
      } else {
         stopPlayer();
      }

      // Saves the workplace script set after either kind of stop.
      putGlobalScripts(terminalScripts);

      method.exit();

   }

   public void doActionClearCredentials() {

      // Clears only after a yes answer. The credentials are static, so every view loses them.
      if( JOptionPane.showConfirmDialog(null, resBundle.getString("TRM040"), resBundle.getString("TRM041"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
         clearStoredCredentials();
      }
   }

   // ModelRequestSupport interface

   public boolean isModelRequestSupported() {
      // Asks for model data only in query mode, because that is the only mode in which
      // processDataFromModel acts on it.
      return fetchValuesFromQuery;
   }

   // Clean up

   /**
    * Cleanup any resources.
    */
   public void cleanup() {

      Function method = unit.entry(entryOf.Public, "cleanup");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      // Teardown runs only while the panel exists. The exit script is started before the engine is
      // stopped below, and startPlayer does nothing when the name is empty or a script or
      // recording is already active.
      if( getComponent() != null ) {

         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) getComponent is not null");
         }

         if (method.isTracing(classOf.Detail)) {
            method.print("(B.2) running (workspaceExitScript:" + workspaceExitScriptName);
         }

         startPlayer(workspaceExitScriptName);

         tbConnection = null;
         tbKeyPad = null;
         tbRecorder = null;
         tbStop = null;
         tbHostName = null;
         tbScriptName = null;
         tbScriptMgr = null;

         try {

            if( mTerminalScript != null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(C) mTerminalScript is not null");
               }
               // Stopping and unhooking the engine keeps it from calling back into this adapter
               // after teardown.
               mTerminalScript.stop();
               mTerminalScript.removeRuntimeListener(this);
               mTerminalScript = null;
            }
            if( mTerminal != null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(D) mTerminal is not null");
               }
               if( mDialog != null ) {
                  if( method.isTracing(classOf.Detail) ) {
                     method.print("(E) mDialog is not null");
                  }
                  mDialog.dispose();
                  mDialog = null;
               }
            }

            if( scriptsDlg != null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(F) scriptsDlg is not null");
               }
               scriptsDlg.close();
               scriptsDlg = null;
            }

            // The toolbar is cleaned up last, after its button references have already been
            // dropped above.
            if( tbA != null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(G) tbA is not null");
               }
               tbA.cleanup();
            }
         } catch( Exception ex ) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(H) cleanup Exception (e:" + ex + ")");
            }
         }
      }

      // The superclass cleanup runs between the two halves: after script and dialog teardown, and
      // before the cache handover.
      super.cleanup();

      // Clean up instance data.

      if( sessionPanel != null ) {

         // remove scrollPane and it's children (mTerminal) from the container sessionPanel
         // so that the mTerminal instance may be cached and re-used.

         sessionPanel.remove(scrollPane);

         // store the current settings in the cached session entry
         {
            // The applied settings, not the requested ones, go back into the cache entry together
            // with running. The manager disposes a temporary entry instead; for auto-disconnect
            // code 2 it disposes the objects at once.
            myTerminalSessionManager.setTerminalSessionEntry(myTerminalSessionEntry,
                                                             activeHost, activePort,
                                                             activeTerminalType,
                                                             activeFetchValuesFromQuery,
                                                             activeFontName, activeFontSize,
                                                             activeKeyPadVisibility ? Boolean.TRUE : Boolean.FALSE,
                                                             activeBlockCursor ? Boolean.TRUE : Boolean.FALSE,
                                                             activeRuler ? Boolean.TRUE : Boolean.FALSE,
                                                             activeAutoConnect ? Boolean.TRUE : Boolean.FALSE,
                                                             activeAutoDisconnect,
                                                             activeAutoDisconnectTimeoutMinutes,
                                                             running);
            if( method.isTracing(classOf.Detail) ) {
               method.print("(I) returned from setTerminalSessionEntry");
            }
         }

         // Dropping these references leaves the terminal objects owned by the cache entry. host
         // becomes null, so methods that compare host must not run after cleanup.
         scrollPane = null;
         sessionPanel = null;
         mMenuBar = null;
         host = null;
         font = null;
         mTerminal = null;
         mKeyPad = null;
         mKeyRemap = null;

      }

      method.exit();

   }

   public void createTerminalPanel() {

      Function method = unit.entry(entryOf.Public, "createTerminalPanel");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      try {
         // allocate Session array if it hasn't yet been set up
         if( myTerminalSessionManager == null ) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(B) initialize users session array only once"); 
            }
            // Created on first use and then kept for all later adapters through the static field.
            myTerminalSessionManager = new TerminalSessionManager();
         }

         // Get the current workspace

         myWorkspace = getWorkspace();

         // Looks up a cached entry for this workspace, view id and host, or gets a new one. The
         // values passed in are used only to seed a new entry.
         myTerminalSessionEntry = myTerminalSessionManager.getTerminalSessionEntry(myWorkspace, myViewId, host, port,
                                 terminalType, fetchValuesFromQuery,
                                 fontName, fontSize,
                                 keyPadVisibility,
                                 blockCursor,
                                 ruler,
                                 autoConnect,
                                 autoDisconnect,
                                 autoDisconnectTimeoutMinutes,
                                 running);
         if (method.isTracing(classOf.Detail)) {
            method.print("(C) returned from getTerminalSessionEntry call");
         }
         mTerminal = myTerminalSessionEntry.getTerminalObject();
         mKeyPad = myTerminalSessionEntry.getKeyPad();
         mKeyRemap = myTerminalSessionEntry.getKeyRemap();

         // A new entry clears activeHost, so the reconnect check in updateComponentFromState
         // connects. A revisited entry instead restores its cached settings over the ones read
         // from state.
         if(myTerminalSessionEntry.getFirstTime())
         {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(D) new terminal emulator session");
            }
            activeHost = "";
         } else {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(E) existing terminal emulator session");
            }

            // Cached settings win over the state. For example, a view saved with font size 12 but
            // last shown at 14 comes back at 14.
            port = myTerminalSessionEntry.getPort();
            host = myTerminalSessionEntry.getHost();
            terminalType = myTerminalSessionEntry.getTerminalType();
            fetchValuesFromQuery = myTerminalSessionEntry.getFetchValuesFromQuery();
            fontName = myTerminalSessionEntry.getFontName();
            fontSize = myTerminalSessionEntry.getFontSize();
            keyPadVisibility = myTerminalSessionEntry.getKeyPadVisibility()?Boolean.TRUE:Boolean.FALSE;
            blockCursor = myTerminalSessionEntry.getBlockCursor()?Boolean.TRUE:Boolean.FALSE;
            ruler = myTerminalSessionEntry.getRuler()?Boolean.TRUE:Boolean.FALSE;
            autoConnect = myTerminalSessionEntry.getAutoConnect()?Boolean.TRUE:Boolean.FALSE;
            autoDisconnect = myTerminalSessionEntry.getAutoDisconnect();
            autoDisconnectTimeoutMinutes = myTerminalSessionEntry.getAutoDisconnectTimeoutMinutes();
            running = myTerminalSessionEntry.getConnectedToHost();

            // When the cached terminal is still communicating, activeHost equals host, so no
            // reconnect happens. When it is not, activeHost stays empty, which forces one.
            if (mTerminal.isCommStarted())
               activeHost = host;
            else
               activeHost = "";

            // deferredConnect is not reached for a live revisited session, so the script engine is
            // rebound here.
            mTerminalScript = new TerminalScriptHOD(mTerminal, TerminalEmulatorAdapter.this); 
            mTerminalScript.setDefaultTimeout(defaultWaitTimeout.intValue());
            mTerminalScript.setScriptTerminalType(terminalType);             
            mTerminalScript.addRuntimeListener(TerminalEmulatorAdapter.this);

            //reconnect if the new session property exists
            String reconnectString = (String)getSymbolValue("terminalReconnect");
            // The terminalReconnect symbol forces a reconnect even for a session that is still
            // live.
            if (reconnectString != null) {
               activeHost = "";   //forces the reconnect!
               if( method.isTracing(classOf.Detail) ) {
                  method.print("terminalReconnect symbol defined in property pool");
               }
            }
         }

         // The active copies now match what the terminal has or is about to get, so
         // updateComponentFromState only acts on activeHost.
         activePort = port;
         activeTerminalType = terminalType;
         activeFontName = fontName;
         activeFontSize = fontSize;
         activeKeyPadVisibility = keyPadVisibility.booleanValue();
         activeBlockCursor = blockCursor.booleanValue();
         activeRuler = ruler.booleanValue();
         activeAutoConnect = autoConnect.booleanValue();
         activeAutoDisconnect = autoDisconnect;
         activeAutoDisconnectTimeoutMinutes = autoDisconnectTimeoutMinutes;

         Properties propSrc = new Properties();
         propSrc.put("C67","[copy]");  //copy
         propSrc.put("C86","[paste]"); //paste
         mKeyRemap.setProperties(propSrc);

         if( method.isTracing(classOf.Detail) ) {
            method.print("(F) createTerminalPanel (host:" + host + ")" +
                         "(port:" + port + ")" + "(terminalType:" + terminalType + ")" + 
                         "(fetchValuesFromQuery:" + fetchValuesFromQuery + ")" +  
                         "(fontName,fontSize:" + fontName + "," + fontSize + ")" + 
                         "(keyPadVisibility:" + keyPadVisibility + ")" +
                         "(blockCursor:" + blockCursor + ")" +
                         "(ruler:" + ruler + ")" +
                         "(autoConnect:" + autoConnect + ")" +
                         "(autoDisconnect:" + autoDisconnect + ")" +
                         "(autoDisconnectTimeoutMinutes:" + autoDisconnectTimeoutMinutes + ")"
                        );
         }

         // These fixed layout flags are applied every time, to new and revisited terminals alike.
         mTerminal.setAutoFontSize(false);
         mTerminal.setOIAVisible(true);
         mTerminal.setFontSizeBounded(false);
         mTerminal.setAutoPack(false);
         mTerminal.set3D(false);
         mTerminal.setCentered(false);
         mTerminal.setNegotiateCResolution(false);

         // Session type and screen size are set only on a new terminal; a revisited one keeps its
         // own. 3270 types map to session type 1, 5250 to 2 and VT100 to 3, and a type matching
         // none is left unset.
         if(myTerminalSessionEntry.getFirstTime()) {

            if (terminalType.indexOf("3270") >= 0)
               mTerminal.setSessionType("1");
            else
               if (terminalType.indexOf("5250") >= 0)
                  mTerminal.setSessionType("2");
               else
                  if (terminalType.indexOf("VT100") >= 0) {
                     mTerminal.setSessionType("3");
                     mTerminal.setVTTerminalType("3");
                     mTerminal.setVTID("VT100");
                  }

            // The first matching name selects the screen size code. An unknown type leaves the
            // terminal's default.
            if (terminalType.indexOf("IBM 3270 (24x80)") >= 0)
               mTerminal.setScreenSize("2");
            else
               if (terminalType.indexOf("IBM 3270 (32x80)") >= 0)
                  mTerminal.setScreenSize("3");
               else
                  if (terminalType.indexOf("IBM 3270 (43x80)") >= 0)
                     mTerminal.setScreenSize("4");
                  else if (terminalType.indexOf("IBM 3270 (27x132)") >= 0)
                     mTerminal.setScreenSize("5");
                  else if (terminalType.indexOf("IBM 5250 (24x80)") >= 0)
                     mTerminal.setScreenSize("2");
                  else if (terminalType.indexOf("IBM 5250 (27x132)") >= 0)
                     mTerminal.setScreenSize("5");
                  else if (terminalType.indexOf("IBM VT100 (24x80)") >= 0)
                     mTerminal.setScreenSize("2");
         }

         // The font is rebuilt from the possibly restored name and size, so a revisited view shows
         // its cached font.
         font = new Font(fontName, Font.PLAIN, fontSize.intValue());

         mTerminal.setFont(font);

         // The terminal goes into a new scroll pane each time. cleanup removes only this pane,
         // which lets the next adapter wrap the same terminal again.
         scrollPane = new JScrollPane(mTerminal);
         setAccessibilityInfoForScrollBar(scrollPane.getVerticalScrollBar());
         setAccessibilityInfoForScrollBar(scrollPane.getHorizontalScrollBar());

         sessionPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
         sessionPanel.add((java.awt.Component)getToolBarAdapter().getComponent(), java.awt.BorderLayout.NORTH);
         // Preferred size is pinned to the panel's minimum size at this point.
         sessionPanel.setPreferredSize( new java.awt.Dimension(sessionPanel.getMinimumSize().width, sessionPanel.getMinimumSize().height) );

         // keyPadVisibility is unboxed here. activeKeyPadVisibility was set from the same value
         // above, which keeps the toggle in step.
         if( keyPadVisibility == true ) {

            sessionPanel.add(mKeyPad, java.awt.BorderLayout.SOUTH);

         }

         sessionPanel.doLayout();
         sessionPanel.revalidate();

      } catch (Exception e) {
         // Any failure is printed and swallowed, leaving whatever part of the panel had been built
         // by then.
         method.print("(G) Exception (e:" + e + ")");
      }

      method.exit();

   }

   public boolean connectToHost(String _host, Integer _port, String _termType) {

      Function method = unit.entry(entryOf.Public, "connectToHost");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")" + 
                      "(_host:" + _host + ")" + "(_port:" + _port + ")" + "(_termType:" + _termType + ")");
      }

      boolean result = false;

      try {
         // check to see if the Terminal object is already connected to the host

         boolean commStarted = mTerminal.isCommStarted();
         // Credentials are requested only for a query-linked session that is not already
         // communicating, and never in the preview panel. The dialog may change host, port and LU
         // group, and the changes come back through the array.
         if (! inPreviewPanel() && !commStarted && fetchValuesFromQuery){ // no credentials prompt in the preview panel
            // For example, host h1, port 23 and LU group G start the array as h1, 23, G. If the
            // user changes the port to 992, the array comes back as h1, 992, G and those values
            // are used. A cancelled dialog leaves the array unchanged.
            Object[] queryValues = {_host, _port, luGroup};
            promptForCredentials(queryValues);
            _host = (String) queryValues[QUERY_OFFSET_HOST];
            _port = (Integer) queryValues[QUERY_OFFSET_PORT];
            luGroup = (String) queryValues[QUERY_OFFSET_LUGROUP];
         }
         // Setup terminal object (mTerminal)

         mTerminal.setHost(_host);
         mTerminal.setPort(_port);
         // A null or blank LU group, including one the dialog turned into null, leaves the
         // terminal's LU name unchanged.
         if ((luGroup !=null) && (luGroup.trim().length()>0))
            mTerminal.setLUName(luGroup);

         // The same type mapping as createTerminalPanel, applied on every connect here so that a
         // changed type takes effect.
         if (_termType.indexOf("3270") >= 0)
            mTerminal.setSessionType("1");
         else if (_termType.indexOf("5250") >= 0)
            mTerminal.setSessionType("2");
         else if (_termType.indexOf("VT100") >= 0) {
            mTerminal.setSessionType("3");
            mTerminal.setVTTerminalType("3");

            mTerminal.setVTID("VT100");
         }
         mTerminal.getSession().setPort(_port);

         if (_termType.indexOf("IBM 3270 (24x80)") >= 0)
            mTerminal.setScreenSize("2");
         else if (_termType.indexOf("IBM 3270 (32x80)") >= 0)
            mTerminal.setScreenSize("3");
         else if (_termType.indexOf("IBM 3270 (43x80)") >= 0)
            mTerminal.setScreenSize("4");
         else if (_termType.indexOf("IBM 3270 (27x132)") >= 0)
            mTerminal.setScreenSize("5");
         else if (_termType.indexOf("IBM 5250 (24x80)") >= 0)
            mTerminal.setScreenSize("2");
         else if (_termType.indexOf("IBM 5250 (27x132)") >= 0)
            mTerminal.setScreenSize("5");
         else if (_termType.indexOf("IBM VT100 (24x80)") >= 0)
            mTerminal.setScreenSize("2");

         // Perform actual connection attempt

         mTerminal.startCommunication();

         // After starting, the layout is revalidated on the event dispatch thread; a worker thread
         // waits for that to finish.
         mTerminal.setAutoPack(false);
         mTerminal.invalidate();
         if (SwingUtilities.isEventDispatchThread())
            scrollPane.validate();
         else {
            Runnable doScrollPaneValidate = new Runnable() {
               public void run() {
                  scrollPane.validate();
               }
            };
            javax.swing.SwingUtilities.invokeAndWait(doScrollPaneValidate);
         }

         ECLSession eclSession = mTerminal.getECLSession();
         eclSession.GetPS();
         eclSession.GetOIA();
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) startCommunication issued" + "(TerminalCommStarted:" +
                         mTerminal.isCommStarted() + ")" + "(ECLSessionCommReady:" +
                         eclSession.IsCommReady() + ")" + "(ECLSessionCommStatus:" + 
                         eclSession.GetCommStatus() + ")" + "(Session CommReady:" + 
                         mTerminal.getSession().isCommReady() + ")");
         }

         // Once communication has started, this thread polls every 500 ms, with no time limit,
         // until the session reports ready, and only then returns true. A failed start returns
         // false at once.
         if( mTerminal.isCommStarted() == true ) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(C) (isCommStarted:" + mTerminal.isCommStarted() + ")");
            }

            // Wait for comm ready (session ready) to be true

            while( mTerminal.getSession().isCommReady() == false ) {
               try {
                  Thread.sleep(500);
               } catch( Exception ex ) {
               }
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(D) Waiting for CommReady to go true" + 
                               "(TerminalCommStarted:" + mTerminal.isCommStarted() + ")" +
                               "(ECLSessionCommReady:" + eclSession.IsCommReady() + ")" +
                               "(ECLSessionCommStatus:" + eclSession.GetCommStatus() + ")" + 
                               "(Session CommReady:" + mTerminal.getSession().isCommReady() + ")");
               }
            }

            // true means only that the session reported ready; a failure before this point leaves
            // the result false.
            result = true;
            if( method.isTracing(classOf.Detail) ) {
               method.print("(E) CommReady went true" + "(TerminalCommStarted:" +
                            mTerminal.isCommStarted() + ")" + "(ECLSessionCommReady:" +
                            eclSession.IsCommReady() + ")" + "(ECLSessionCommStatus:" +
                            eclSession.GetCommStatus() + ")" + "(Session CommReady:" +
                            mTerminal.getSession().isCommReady() + ")");
            }
         } else if( method.isTracing(classOf.Detail) ) {
            method.print("(F) mTerminal.startCommunication failed(_host:" + _host + ")" +
                         "(_port:" + _port + ")" + "(_termType:" + _termType + ")" + 
                         "(TerminalCommStarted:" + mTerminal.isCommStarted() + ")" +
                         "(ECLSessionCommReady:" + eclSession.IsCommReady() + ")" + 
                         "(ECLSessionCommStatus:" + eclSession.GetCommStatus() + ")" +
                         "(Session CommReady:" + mTerminal.getSession().isCommReady() + ")");
         }
      } catch( Exception ex ) {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(G) connectToHost Exception (e:" + ex + ")" + "(_host:" + _host + 
                         ")" + "(_port:" + _port + ")" + "(_termType:" + _termType + ")");
         }
      } finally {
         // reset UI wait feedback
         if( method.isTracing(classOf.Detail) ) {
            method.print("(H) resetting UI wait feedback");
         }
         // Busy feedback is cleared on every exit path, including exceptions.
         UIFeedbackMgr.setForegroundBusy((java.awt.Component)getComponent(), false, true, false);
      }
      method.exitFunction(result);
      return result;
   }

   //
   // Get the list of font names to be used on this system.
   //
   public String [] getFontList() {

      Function method = unit.entry(entryOf.Public, "getFontList");

      String [] fontList = null;
      int arraySize = 0;

      // Returns null when there is no terminal or the listing fails. Otherwise it returns the font
      // names for the terminal's code page, in enumeration order.
      if( mTerminal != null ) {
         Vector vector = new Vector();
         try {
            Enumeration fontEnum = Terminal.listFontNames(mTerminal.getCodePage());
            for( ; fontEnum.hasMoreElements(); ) {
               String item = (String)fontEnum.nextElement();
               vector.addElement(item);
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(Font:" + item + ")");
               }
            }
            arraySize = vector.size();
            fontList = new String[arraySize];
            for( int i = 0; i < arraySize; i++ )
               fontList[i] = (String)vector.elementAt(i);
         } catch( Exception e ) { }
      }

      method.exitFunction(fontList);
      return fontList;

   }

   public void CommEvent(CommEvent commEvent) {
      Function method = unit.entry(entryOf.Public, "CommEvent");
      if( method.isTracing(classOf.Detail) ) {
         // Communication events are traced only; the toolbar gets its connection status from
         // isCommStarted.
         method.print("(A) (instanceID:" + instanceID + ")" + "(getCommStatus:" + commEvent.getCommStatus() + ")");
      }
      method.exit();

   }

   // Terminal scripting interface

   /**
    * Start the terminal emulator recorder. Only one script is recorded at a time.
    *
    * @param name the name of the script to record
    * @param autoTimeout the default wait timeout of the script
    * @param localScript true to store the script in the workspace, false to store it globally
    * @param noEdit true to mark the script as not editable
    * @return true if the script recorder was started, false otherwise
    */
   public boolean startRecorder(String name, int autoTimeout, boolean localScript, boolean noEdit ) {
      Function method = unit.entry(entryOf.Public, "startRecorder");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")" + "(recorderActive:" + recorderActive + ")");
      }
      boolean result = false;
      // Refuses while already recording or when the name is null or empty, and returns false.
      // Otherwise the shared engine is given the name, timeout, local flag and no-edit flag before
      // recording starts; the toolbar is refreshed in both cases.
      if( (recorderActive == false) && (name != null) && (name.equals("") == false) ) {
         recorderScriptName = name;
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) start recording (recorderScriptName:" + recorderScriptName + ")");
         }
         mTerminalScript.setName(name);
         mTerminalScript.setDefaultTimeout(autoTimeout);
         mTerminalScript.setLocal(localScript);
         mTerminalScript.setNoEdit(noEdit);
         mTerminalScript.record();
         recorderActive = true;
         result = recorderActive;
      }
      updateToolbar();
      return method.exitFunction(result);
   }

   /**
    * Stop the terminal emulator recorder and save the script.
    *
    * @return true if we stop the recorder, false if the recorder is not currently running
    */
   public boolean stopRecorder() {
      Function method = unit.entry(entryOf.Public, "stopRecorder");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")" + "(recorderActive:" + recorderActive + ")");
      }
      boolean result = false;
      // Recording stops only when it is active; the 500 ms pause gives the engine time before the
      // script is saved.
      if( recorderActive == true ) {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) stop recorder (recorderScriptName:" + recorderScriptName + ")");
         }
         mTerminalScript.stop();
         recorderActive = false;

         // Delay briefly to let the recorder stop.

         try {
            Thread.sleep(500);
         } catch( Exception ex ) {
         }

         // The script is saved only when the view has state. putScript picks local or global
         // storage from the engine's local flag.
         if (getState() != null)
            putScript(mTerminalScript);

         result = true;
      }

      updateToolbar();

      return method.exitFunction(result);

   } 


   /**
    * Start executing a terminal emulator script, if no script is currently
    * playing or being recorded.
    *
    * @param _activeScriptName identifies the name of the script to execute
    * @return true if we launched a script, else false
    */
   public boolean startPlayer(String _activeScriptName) {
      Function method = unit.entry(entryOf.Public, "startPlayer");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")" + "(scriptActive:" + scriptActive + 
                      ")" + "(recorderActive:" + recorderActive + ")");
      }

      boolean result = false;

      // Does nothing while a script plays or records, or for a null or empty name. The name
      // follows getScript's convention: " logon" plays the local script logon, and "logon" plays
      // the global one.
      if( (scriptActive == false) &&
          recorderActive == false && (_activeScriptName != null) && (_activeScriptName.equals("") == false) ) {
         activeScriptName = _activeScriptName;
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) start player (activeScriptName:" + activeScriptName + ")");
         }

         // Get the script from the scripts repository

         TerminalScript pss = getScript(activeScriptName);

         if( pss != null ) {
            // Text and timeout come from the stored script, and the name is given exactly as
            // passed, leading space included. Terminal type and no-edit keep the engine's earlier
            // settings.
            mTerminalScript.setText(pss.getText());
            mTerminalScript.setName(activeScriptName);
            mTerminalScript.setDefaultTimeout(pss.getDefaultTimeout());

            // start the terminal emulator player script

            scriptActive = true;
            result = true;

            updateToolbar();

            mTerminalScript.play();
         }
      }

      // A second refresh runs after play returns; it is the only refresh when nothing started.
      updateToolbar();

      return method.exitFunction(result);

   }

   /**
    * Stop terminal emulator player
    *
    * @return true if stopped a script, false if the emulator player was not running anything
    */
   public boolean stopPlayer() {
      Function method = unit.entry(entryOf.Public, "stopPlayer");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")" + "(scriptActive:" + scriptActive + ")");
      }
      boolean result = false;
      // Returns false when nothing is playing. Otherwise the engine is stopped, the flag and name
      // are cleared, and the method pauses 500 ms.
      if( scriptActive == true ) {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) stop player (activeScriptName:" + activeScriptName + ")");
         }
         mTerminalScript.stop();
         scriptActive = false;
         activeScriptName = "";
         // give the player time to stop
         try {
            Thread.sleep(500);
         } catch( Exception e ) {
         }
         result = true;
      }

      updateToolbar();

      return method.exitFunction(result);

   }

   //
   // Add a listener to track changes to the state properties.
   //
   private void addPropertyListener(PBasedModel state) {
      Function method = unit.entry(entryOf.Public, "addPropertyListener");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }
      // Each call makes a new listener and overwrites the field, so only the last one added can
      // later be removed.
      stateListener = new StateListener();
      state.addPBasedListener(stateListener);

      method.exit();

   }

   //
   // Event handler for changes to the state properties
   //
   private void stateChanged(PBasedEvent event) {
      Function method = unit.entry(entryOf.Public, "stateChanged");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      if( event != null ) {

         // Events that arrive after cleanup are ignored.
         if( sessionPanel == null ) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(B) sessionPanel is null");
            }
            method.exit();
            return;
         }

         // The changed property's name is read from the event's -15030 property.
         String propertyName = (String)event.getProperty("-15030");
         if( method.isTracing(classOf.Detail) ) {
            method.print("(C) (PropertyName:" + propertyName + ")" + "(Event:" + event.toString() + ")");
         }

         // Connection properties, credentials and copied query columns are skipped, because this
         // adapter writes them itself during updates, connects and query handling; reacting to
         // them would rerun updateComponentFromState from inside those writes. A keypad change is
         // applied directly, and any other property reruns updateComponentFromState.
         if( !propertyName.equals("-5200") &&
             !propertyName.equals("-5201") &&
             !propertyName.equals("-5203") &&
             !propertyName.equals("-5221") &&
             !propertyName.equals("SCRIPT_USERID") &&
             !propertyName.equals("SCRIPT_PASSWORD") &&
             !propertyName.startsWith("TRM_QUERY")) {
            if( propertyName.equals("-5207") ) {
               keyPadVisibility = (Boolean)getState().getProperty("-5207", Boolean.FALSE);
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(E) Retrieved (keyPadVisibility:" + keyPadVisibility + ")");
               }
               // This path adds or removes the keypad without changing activeKeyPadVisibility.
               if( keyPadVisibility == false ) {
                  if( method.isTracing(classOf.Detail) ) {
                     method.print("(F) Removing keypad");
                  }
                  sessionPanel.remove(mKeyPad);
                  sessionPanel.doLayout();
                  sessionPanel.revalidate();
               } else {
                  if( method.isTracing(classOf.Detail) ) {
                     method.print("(G) Adding keypad");
                  }
                  sessionPanel.add(mKeyPad, java.awt.BorderLayout.SOUTH);
                  sessionPanel.doLayout();
                  sessionPanel.revalidate();
               }
            } else {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(H) All others call updateComponentFromState");
               }
               updateComponentFromState();
            }
         } else if( method.isTracing(classOf.Detail) ) {
            method.print("(D) (Skipping property:" + propertyName + ")");
         }
      }

      method.exit();

   }

   /**
    * Adds terminal emulator-specific menu actions to the workspace menu for
    * presentation adapters.
    */
   public void buildPopup(MenuDefinition menu, ActionDispatcher dispatcher, AdapterInputEvent evt) {
      Function method = unit.entry(entryOf.Public, "buildPopup");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }
      if( sessionPanel != null ) {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) building popup");
         }
         ActionAdapter actAdapter = new ActionAdapter(dispatcher, Action.EMULATOR_KEYPAD, resBundle.getString("TRM105"));
         menu.addAction(Action.EMULATOR_KEYPAD);
         dispatcher.addAction(actAdapter);
         // The clear-credentials entry appears only while some credentials are stored. Both
         // entries come back through actionPerformed.
         if (areCredentialsStored()) {
            actAdapter = new ActionAdapter(dispatcher, Action.EMULATOR_CLEAR_CREDENTIALS, resBundle.getString("TRM042"));
            menu.addAction(Action.EMULATOR_CLEAR_CREDENTIALS);
            dispatcher.addAction(actAdapter);
         }

         super.buildPopup(menu, dispatcher, evt);
      } else {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(C) ignoring buildPopup");
         }
      }

      method.exit();

   }

   /**
    * Adapter subclasses must provide a method which handles the action events
    * for each of the menu actions and has a switch on the menu id.
    */
   public void actionPerformed(ActionAdapterEvent evt) {
      Function method = unit.entry(entryOf.Public, "actionPerformed");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")" + 
                      "(evt.getAction:" + evt.getAction() + ")");
      }
      // Ids not listed here go to the superclass handler.
      switch( evt.getAction() ) {
         case Action.EMULATOR_KEYPAD:
            doActionKeyPad();
            break;
         case Action.EMULATOR_CONNECTION:
            doActionConnection();
            break;
         case Action.TOOL_SCRIPT_MGR:
            doActionScriptMgr();
            break;
         case Action.TOOL_STOP:
            doActionStop();
            break;
         case Action.EMULATOR_CLEAR_CREDENTIALS:
            doActionClearCredentials();
            break;
         default:
            super.actionPerformed(evt);
            break;
      }

      method.exit();

   }

   /**
    * Register the terminal emulator adapter type with the framework.
    */
   public static void registerAdapterType() {
      Function method = unit.entry(entryOf.Public, "registerAdapterType()");

      // Create an PBasedModel 

      PBasedModel myDef = new PBasedModel("TERMINALEMULATOR", "candle.fw.pres.AdapterType", "TERMINALEMULATOR");

      // The adapter type names this class, so the framework can instantiate it for views of this
      // type.
      myDef.putProperty("-4000", "candle.fw.pres.adapters.TerminalEmulatorAdapter");
      myDef.putProperty("-1021A", "kfw.TerminalEmulatorAdapter");

      //Add the following adapter type help system id to the adapter type
      //which will then be added to all adapter instances of this type

      PropertySet myHelpSysIds = new PropertySet();
      myHelpSysIds.putProperty("-1020", "TERMINALEMULATOR");
      myHelpSysIds.putProperty("-1028", "FW");
      myDef.putProperty("-1031", myHelpSysIds);

      // PBasedTable is the data type for this adapter, matching the table result that
      // processDataFromModel expects.
      myDef.putProperty("-1010","PBasedTable");

      myDef.putProperty("-4011", true);

      // These configuration tab panels are listed in the order they are given here.
      String [] tabPanels = {"candle.fw.pres.dialogs.TerminalConfigPanel",
                             "candle.fw.pres.dialogs.StylePanel",
                             "candle.fw.pres.dialogs.QueryPanel" };

      myDef.putProperty("-4010", tabPanels);

      PropertySet myStyleTabStyles = new PropertySet();
      myStyleTabStyles.putProperty("Plot", "TerminalStylePanel");

      myDef.putProperty("-4245", myStyleTabStyles);
      myDef.putProperty("-4244", "TerminalImageMapPanel");
      myDef.putProperty("-4246", "Plot");

      //Create the state and add this to the PBasedModel
      //All adapter types have a state associated with them

      PBasedModel myDefState = new PBasedModel(TerminalEmulatorAdapter.class.getName());
      // The default state names the type with a resolved display text and carries the nested
      // terminal property set under -1029.
      myDefState.putProperty("-1022", NamedAttributeHelper.resolveText("kfw:TERMINALEMULATOR_TEXT"));
      myDefState.putProperty("-1021A", "kfw.TerminalEmulatorAdapter");

      //Create a new PropertySet

      PBasedModel TerminalEmulatorState = new PBasedModel();

      //Set up emulatorDef

      TerminalEmulatorState.putProperty("-5200", "");  // host name or IP address
      // The initial type 3270 is rewritten to DEFAULT_TERM_TYPE the first time
      // updateComponentFromState reads it; the empty host triggers the configuration dialog.
      TerminalEmulatorState.putProperty("-5201", 23);            // port to connect to
      TerminalEmulatorState.putProperty("-5202", "");  //group of LU names ("LU" or "POOL")
      TerminalEmulatorState.putProperty("-5203", "3270");           // type of terminal

      // startup script
      TerminalEmulatorState.putProperty("-5204", "");

      TerminalEmulatorState.putProperty("-5221", Boolean.FALSE);
      myDefState.putProperty("-1029", TerminalEmulatorState);

      //Add the state which defines this to the PBasedModel

      myDef.putProperty("-4060", myDefState);

      try{

         // Add the description of the TERMINALEMULATOR to the adapter types list

         AdapterType adapterType = (AdapterType) ObjectFactory.make(myDef);
         // A failure to build or add the type is only traced at error level, leaving the type
         // unregistered.
         AdapterTypeTable.addAdapterType(adapterType);

      } 
      catch (Exception e)
      {
         // TERMINALEMULATOR Adapter could not be created

         if( method.isTracing(classOf.Error) ) {
            method.print("EXCEPTION: TerminalEmulatorAdapter could not be registered");
            method.print(e, false);
         }
      }

      method.exit();

   }

   public PropertySet getGlobalScripts() {
      Function method = unit.entry(entryOf.Public, "getGlobalScripts");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      PropertySet localScripts = null;
      PropertySet myWorkspaceProperties = null;

      // Reads the script set stored under -5205 inside the workplace's -10104 property set. The
      // result is null when either is missing, and callers then skip global lookups.
      myWorkspaceProperties = (PropertySet)Workplace.getWorkplace().getProperty("-10104");
      if (myWorkspaceProperties != null) {
         localScripts = ((PropertySet)myWorkspaceProperties.getProperty("-5205"));
      }

      return (PropertySet)method.exitFunction(localScripts);

   }

   public void putGlobalScripts( PropertySet globalScripts) {
      Function method = unit.entry(entryOf.Public, "putGlobalScripts (PropertySet)");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      Workplace globalWorkplace = Workplace.getWorkplace();
      PropertySet globalWorkplacesWorkspaceProperties = (PropertySet)globalWorkplace.getProperty("-10104");
      // The outer property set is created when missing. The given set is stored even when it is
      // null, and the whole workplace is saved on every call.
      if (globalWorkplacesWorkspaceProperties == null) {
         globalWorkplacesWorkspaceProperties = new PropertySet();
      }

      globalWorkplacesWorkspaceProperties.putProperty("-5205", globalScripts);
      globalWorkplace.putProperty("-10104", globalWorkplacesWorkspaceProperties);

      // save the workplace
      globalWorkplace.saveWorkplace(1, null);

      method.exit();

   }

   public PropertySet getLocalScripts() {
      Function method = unit.entry(entryOf.Public, "getLocalScripts");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      // With no state, this empty set is returned but not stored anywhere.
      PropertySet scripts = new PropertySet();
      MutablePBased workspaceState = getState();

      if( workspaceState != null ) {

         scripts = (PropertySet)workspaceState.getProperty("-5205");

         // On first use the state is seeded with a single script whose name is the empty string,
         // whose text is one space, with timeout 1000 and type *. The set is then read back from
         // the state.
         if( scripts == null ) {

            // Create simple default script:
            PropertySet local = new PropertySet();
            PropertySet def = new PropertySet();
            int defTimeout = 1000;
            def.putProperty("-3008", " ");
            def.putProperty("-5206", defTimeout);
            def.putProperty("-5214", "*");
            local.putProperty("", def);
            workspaceState.putProperty("-5205", local);
            scripts = (PropertySet)workspaceState.getProperty("-5205");
         }

      }

      return (PropertySet)method.exitFunction(scripts);

   }

   public void putLocalScripts(PropertySet localScripts) {
      Function method = unit.entry(entryOf.Public, "putLocalScripts");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      MutablePBased workspaceState = getState();
      if( workspaceState != null ) {
         // Does nothing without state, and the workspace is not marked changed here.
         workspaceState.putProperty("-5205", localScripts);
      }
      method.exit();
   }

   private static boolean areCredentialsStored(){
      // True when any per-host credential or the universal one is stored.
      return (!credentialsMap.isEmpty() || (universalCredentials!=null) );
   }

   private static void clearStoredCredentials() {
      credentialsMap.clear();
      universalCredentials = null;
   }

   private void issueErrorMessage(String messageKey, String logMessage, String badValue) {
      Function method = unit.entry(entryOf.Private, "issueErrorMessage");

      // Shows a modal error dialog with the message for the key, with the bad value appended when
      // one is given, and passes logMessage to the trace.
      String message = msgBundle.getString(messageKey);
      String title = resBundle.getString("TRM043");

      if (badValue!=null) {
         message += badValue;
      }

      JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
      method.print(logMessage);

      method.exit();
   }

   // Terminal scripting interface

   /**
    * Get the terminal emulator script with the given name. 
    *
    * @param name a string indentifying the name of the script to access
    * @return the script with the given name if found or null if not
    */
   public TerminalScript getScript( String name ) {
      Function method = unit.entry(entryOf.Public, "getScript");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }
      TerminalScript script = null;
      // A leading space marks a local script: " logon" looks up logon in the view's set and marks
      // the result local, while "logon" looks in the workplace set. The name must be non-empty,
      // because the first character is taken with substring(0, 1).
      if( name != null ) {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) script name (name:" + name + ")");
         }
         // Get the script from the repository (properties)
         boolean local = false;
         PropertySet scripts = null;
         // Determine if the script is local or global and adjust the name accordingly
         if( ((name.substring(0, 1)).equals(" ")) == false ) {
            // Global
            scripts = getGlobalScripts();
         } else {
            // Local, trim the leading space from the name
            name = name.substring(1);
            scripts = getLocalScripts();
            local = true;
         }
         if( scripts != null ) {
            PropertySet def = (PropertySet)scripts.getProperty(name);
            if( def != null ) {
               // Missing fields fall back to empty text, a timeout of 60000 and DEFAULT_TERM_TYPE.
               script = new TerminalScript();
               script.setName(name);
               script.setText((String)def.getProperty("-3008", ""));
               script.setDefaultTimeout(((Integer)def.getProperty("-5206", new Integer(60000))).intValue());
               script.setScriptTerminalType((String)def.getProperty("-5214", DEFAULT_TERM_TYPE));

               script.setLocal(local);
               // The no-edit flag is applied only when stored. The immutable flag is read from its
               // own property and likewise left at the engine's default when absent.
               Boolean immStr = (Boolean)def.getProperty("-1012");
               if(immStr != null )
               {
                  if (immStr.booleanValue() == true )
                     script.setNoEdit(true);
                  else
                     script.setNoEdit(false);
               }

               Boolean immTbl = (Boolean)def.getProperty("TERMINAL_SCRIPT_IMMUTABLE");
               if( immTbl != null )
                  script.setImmutable(immTbl.booleanValue());
            }
         }
      }
      return ((TerminalScript)method.exitFunction(script));
   }

   /**
    * Store a terminal emulator script in the repository (properties).
    *
    * @param script the script to be stored
    * @return true if the script could be stored, false otherwise
    */
   public boolean putScript(TerminalScript script) {
      Function method = unit.entry(entryOf.Public, "putScript");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
         method.print("putScript script=" + script);
         method.print("putScript script name=" + script.getName());
         method.print("putScript script get Terminal type=" + script.getScriptTerminalType());
      }

      boolean result = false;

      // Nothing is stored for a null script or a null or empty name, and the result stays false.
      if( (script != null) && (script.getName() != null) && ((script.getName()).equals("") == false) ) {

         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) script name (script:" + script.getName() + ")");
         }

         // Set the script definition values

         PropertySet def = new PropertySet();
         def.putProperty("-3008", script.getText());
         def.putProperty("-5206", script.getDefaultTimeout());

         if( script.getScriptTerminalType() == null)
            def.putProperty("-5214", DEFAULT_TERM_TYPE);
         else
            def.putProperty("-5214", script.getScriptTerminalType());

         // The no-edit flag is stored as true only when the script asks for it and the
         // CNPGlobalAppContext mode check passes; otherwise it is stored as false.
         if (script.getNoEdit() && CNPGlobalAppContext.isCandleModeEnabled()){
            def.putProperty("-1012", Boolean.TRUE);
         }else{
            def.putProperty("-1012", Boolean.FALSE);
         }

         // Global scripts go to the workplace set. When that set does not exist, nothing is
         // stored.
         if( script.getLocal() == false ) {
            // Global
            PropertySet scripts = getGlobalScripts();
            if( scripts != null ) {
               PropertySet currentValue = (PropertySet)scripts.getProperty(script.getName());

               if( currentValue == null ) {
                  scripts.putProperty(script.getName(), def);
                  putGlobalScripts(scripts);

                  result = true;
               } else {
                  Boolean immStr = (Boolean)currentValue.getProperty("-1012");
                  // An existing no-edit script is overwritten only when the CNPGlobalAppContext
                  // mode check passes. Otherwise a popup names the script and false is returned;
                  // the local branch below follows the same rule.
                  if(immStr != null && immStr.booleanValue() == true && !  CNPGlobalAppContext.isCandleModeEnabled()){
                     noEditPopUp(script.getName(), "GLOBAL");
                  } else {
                     scripts.putProperty(script.getName(), def);
                     putGlobalScripts(scripts);

                     result = true;
                  }
               }
            }
         } else {
            // Local
            PropertySet scripts = getLocalScripts();
            if( scripts != null ) {
               PropertySet currentValue = (PropertySet)scripts.getProperty(script.getName());

               if( currentValue == null ) {
                  scripts.putProperty(script.getName(), def);
                  putLocalScripts(scripts);
                  result = true;
               } else {
                  Boolean immStr = (Boolean)currentValue.getProperty("-1012");
                  if(immStr != null && immStr.booleanValue() == true && !  CNPGlobalAppContext.isCandleModeEnabled()){
                     noEditPopUp(script.getName(), "Local");
                  }else {
                     scripts.putProperty(script.getName(), def);
                     putLocalScripts(scripts);
                     result = true;
                  }
               }
            }
         }
      }

      // See if we can mark the workspace as property changed...

      if( result && script.getLocal() ){

         // We add or update a local script, so we must save the result in the workspace

         try {
            // Only local changes mark the workspace changed, because local scripts live in the
            // view state; global ones were already saved with the workplace.
            Workspace wrk = getWorkspace();
            if( wrk != null ) {
               wrk.setWorkspaceChanged(true);
            }
         } 
         catch( Exception ex ) {
            if( method.isTracing(classOf.Error) ) {
               method.print("(D) putScript Exception (e:" + ex + ")");
            }
         }

      }

      return method.exitFunction(result);
   }

   public void noEditPopUp(String name, String location) {
      Function method = unit.entry(entryOf.Public, "noEditPopUp");
      if( method.isTracing(classOf.Detail) ){
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      try{
         // Modal dialog with a single button naming the location and the script.
         String title = resBundle.getString("TRM221");
         String message = resBundle.getString("TRM222",location, name);
         String[] options = new String[1];
         options[0] = new String(resBundle.getString("TRM218"));
         JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
      }catch(Exception e){
         method.print(" (E1) Exception e: " + e);
         e.printStackTrace();
      }
   }

   public boolean removeScript(String name) {
      Function method = unit.entry(entryOf.Public, "removeScript");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }
      boolean result = false;
      String location ="";

      // Uses the same leading-space convention as getScript. For example, " logon" removes logon
      // from the view's set.
      if( (name != null) && (name.equals("") == false) ) {
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) remove (name:" + name + ")");
         }

         // Determine if the script is local or global and adjust the name accordingly
         PropertySet scripts = null;
         // The name must be non-empty for this substring test.
         if( ((name.substring(0, 1)).equals(" ")) == false )  {
            // Global
            scripts = getGlobalScripts();
            location = "GLOBAL";
         } else {
            // Local
            scripts = getLocalScripts();
            name = name.substring(1);
            location = "Local";
         }

         if( scripts != null ) {
            PropertySet def = (PropertySet)scripts.getProperty(name);
            // A script is removed only when its stored no-edit flag is present and false, or when
            // the CNPGlobalAppContext mode check passes; a definition without the flag counts as
            // protected. The named definition must exist in the chosen set.
            Boolean immStr = (Boolean)def.getProperty("-1012");
            if( (immStr != null && immStr.booleanValue() == false) || CNPGlobalAppContext.isCandleModeEnabled() ) {
               scripts.removeProperty(name);
               if (location == "Local") {
                  putLocalScripts(scripts);
               }else{
                  putGlobalScripts(scripts);
               }
               result = true;
            } else {
               noEditPopUp(name, location);
            }
         }
      }
      //Mark the workspace changed if need 
      if( result && location == "Local" ){
         // We delete a local script, so we must save the result in the workspace
         try {
            Workspace wrk = getWorkspace();
            if( wrk != null ) {
               wrk.setWorkspaceChanged(true);
            }
         } 
         catch( Exception ex ) {
            if( method.isTracing(classOf.Error) ) {
               method.print("(D) putScript Exception (e:" + ex + ")");
            }
         }
      }      
      return method.exitFunction(result);
   }

   public Enumeration scripts() {
      PropertySet globalScripts  = getGlobalScripts();
      PropertySet localScripts = getLocalScripts();

      //Since two PropertySets are getting combined to make use of them as
      //one, so using Vector

      Vector set = new Vector();

      // Global names are listed as stored and come first.
      if( globalScripts != null ) {
         for( Enumeration e = globalScripts.propertyNames(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            set.add(key);
         }
      }

      // Local names get a leading space, so each name in the list can be passed straight to
      // getScript or removeScript. The seeded empty-named local script therefore appears as a
      // single space.
      if( localScripts != null ) {
         for( Enumeration f = localScripts.propertyNames(); f.hasMoreElements(); ) {
            String key = (String)f.nextElement();
            //Prepend a space so that the local scripts start with a space
            set.add(" " + key);
         }
      }

      return set.elements();

   }

   public String getStartupScript() {
      Function method = unit.entry(entryOf.Public, "getStartupScript");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      String result = "";
      MutablePBased workspaceState = getState();
      if( workspaceState != null ) {
         // Reads the state directly rather than startupScriptName. Without state, the result is
         // empty.
         result = (String)workspaceState.getProperty("-5204");
      }

      return (String)method.exitFunction(result);

   }

   public boolean setStartupScript(String script) {
      Function method = unit.entry(entryOf.Public, "setStartupScript");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      boolean result = false;
      String name = "";

      // A null name is treated as empty: it clears the property and succeeds.
      if( script == null ) {
         name = "";
      } else {
         name = script;
         if( method.isTracing(classOf.Detail) ) {
            method.print("(B) (name:" + script + ")");
         }
      }

      MutablePBased workspaceState = getState();

      if( name.equals("") ) {

         // Make sure the property gets cleared...
         if( workspaceState != null ) {
            workspaceState.putProperty("-5204", "");
         }

         result = true;
      } else {

         // Make sure the script exists before restoring it to the state.

         if( getScript(name) != null ) {
            // A named script is stored in the state only when getScript finds it.
            if( workspaceState != null ) {
               workspaceState.putProperty("-5204", name);
            }
            result = true;
         }

      }

      // The field takes the name even when the script was not found, so the next connect tries
      // that name.
      startupScriptName = name;

      return method.exitFunction(result);
   }

   /**
    * Is emulator script player active?
    *
    * @return true if there is a player script active, false otherwise
    */
   public boolean isPlayerActive() {
      Function method = unit.entry(entryOf.Public, "isPlayerActive");
      // deferredConnect polls this every 100 ms to wait for the startup script to finish.
      return method.exitFunction(scriptActive);
   }

   /**
    * Is emulator script recorder active?
    *
    * @return true if there is a recorder script active, false otherwise
    */
   public boolean isRecorderActive() {
      Function method = unit.entry(entryOf.Public, "isRecorderActive");
      // doActionRecorder and doActionStop use this to choose between the recorder and the player.
      return method.exitFunction(recorderActive);
   }

   /**
    * Add a TerminalScript Runtime Listener
    *
    */
   public void addScriptListener(TerminalScript.RuntimeListener listener) {
      Function method = unit.entry(entryOf.Public, "addScriptListener");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }
      // Listeners attach to the current engine only. A later connect creates a new engine, and
      // listeners added earlier are not carried over to it.
      if( mTerminalScript != null )
         mTerminalScript.addRuntimeListener(listener);

      method.exit();

   }

   /**
    * Remove a TerminalScript Runtime Listener
    *
    */
   public void removeScriptListener(TerminalScript.RuntimeListener listener) {
      Function method = unit.entry(entryOf.Public, "removeScriptListener");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }
      if( mTerminalScript != null )
         mTerminalScript.removeRuntimeListener(listener);

      method.exit();

   }

   // TerminalSessionMonitor interface to the script runtime

   private boolean _abortScript = false;

   /**
    * Check to see if the currently executing script should be aborted. This is used by
    * TerminalScript and should not be called directly by the scripts.
    *
    * @return true if the script should stop executing, false otherwise
    */

   public boolean checkAbort() {
      Function method = unit.entry(entryOf.Public, "TerminalSessionMonitor:checkAbort");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      // Polled by the script engine. stopPlayer and a STATE_STOPPED event both make it return
      // true.
      method.exitFunction(!scriptActive);
      return (!scriptActive);
   }

   /**
    * Return a handle to the terminal script interface. This is used by TerminalScript and
    * should not be called directly by the scripts.
    *
    * @return the terminal script interface handle
    */
   public TerminalInterface getTerminalAdapter() {
      Function method = unit.entry(entryOf.Public, "TerminalSessionMonitor:getTerminalAdapter");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      // The value returned is the script engine, which is null until the first connect or revisit.
      method.exitFunction( mTerminal);
      return( mTerminalScript);

   }

   /**
    * Get a value from the properties pool
    *
    * @param arg the symbol name
    * @return the value or null
    */
   public Object getSymbolValue(String arg) {
      Function method = unit.entry(entryOf.Public, "getSymbolValue");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      Object _ret = null;

      try {

         // see if we can retrieve the symbol from the property pool

         Workspace _workspace = getWorkspace();

         // Lookup order is the workspace context pool, then the view state, then the in-memory
         // password for SCRIPT_PASSWORD. Without a workspace or a context pool the result is null,
         // even if the state holds the value, and any exception also yields null.
         if( _workspace != null ) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(B) _workspace is not null");
            }
            PropertyContextPool tempCP = _workspace.getModelContext();
            if( tempCP != null ) {
               _ret = tempCP.getProperty(arg);
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(C) (arg:" + arg + ")" + "(_ret:" + _ret + ")");
               }
               // The state fallback lets values written by putSymbolValue or promptForCredentials
               // be found when the pool lacks them.
               if (_ret == null){

                  MutablePBased state = getState();

                  if( state != null) {
                     _ret = state.getProperty(arg);
                  }
               }
               // The password is kept only in this field and never written into the state, unlike
               // SCRIPT_USERID.
               if (_ret == null && "SCRIPT_PASSWORD".equals(arg)) {
                  _ret = scriptPassword;
               }
            }
         }
      } catch( Exception ex ) {
         if( method.isTracing(classOf.Error) ) {
            method.print("(D) getSymbolValue Exception (e:" + ex + ")");
         }
      }

      method.exitFunction(_ret);

      return(_ret);
   }

   /**
    * Put a value into the state
    *
    * @param name the property name
    * @param value the property value
    * @return true if everything went ok
    */
   public boolean putSymbolValue(String name, String value) {
      Function method = unit.entry(entryOf.Public, "putSymbolValue");

      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      boolean ret = false;

      try {

         // store the value in the state

         MutablePBased state = getState();

         // Stores into the view state only, never into the context pool. Null names or values are
         // skipped and return false.
         if( state != null && name != null && value != null) {
            state.putProperty(name,value);
            ret = true;
         }

      } catch( Exception ex ) {
         if( method.isTracing(classOf.Error) ) {
            method.print("(D) putSymbolValue Exception (e:" + ex + ")");
         }
      }

      // The workspace is marked changed even when nothing was stored; the result reports only the
      // store.
      try{
         // mark the workspace as changed

         Workspace wrk = getWorkspace();

         if( wrk != null ) {
            wrk.setWorkspaceChanged(true);
         }
      } 
      catch( Exception ex ) {
         if( method.isTracing(classOf.Error) ) {
            method.print("(D) putSymbolValue Exception (e:" + ex + ")");
         }
      }
      method.exitFunction(ret);

      return(ret);
   }

   public java.awt.Container contentPane() {

      Applet app = null;

      // Returns the applet in a browser client, and null elsewhere.
      if (CNPGlobalAppContext.isBrowserClient()) {
         if (appContext != null) {
            app = appContext.getApplet();
         } else {
            app = CNPAppContextMgr.getSafeApplet();
         }
      }

      return( app);
   }

   public void hide() {
      // mTerminal must be set; after cleanup it is null.
      mTerminal.setVisible(false);

   }

   public void show() {
      mTerminal.setVisible(true);

   }

   //
   //  prompt() - prompt a message 
   //
   public int prompt( Properties props )
   {

      // Returns 0 without showing anything.
      return 0;
   }


   //
   // msg() - echo a message 
   //
   public int msg( Properties props )
   {

      return( 0 );
   }



   // TerminalScript RuntimeListener interface

   public void scriptStateEvent(TerminalScript.StateEvent event) {
      Function method = unit.entry(entryOf.Public, "scriptStateEvent");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }
      // Only the stopped state is acted on. Clearing scriptActive ends deferredConnect's wait and
      // allows the next startPlayer call.
      int state = event.getState();
      if( method.isTracing(classOf.Detail) ) {
         method.print("(B) (_state:" + state + ")");
      }

      // We keep track of state change only on script termination.

      if( state == TerminalScript.STATE_STOPPED ) {
         // the script is no longer running
         scriptActive = false;
      }
      updateToolbar();
      method.exit();
   }

   public void scriptPromptEvent(TerminalScript.StateEvent event) {
      Function method = unit.entry(entryOf.Public, "scriptPromptEvent");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }

      method.exit();

   }

   public void scriptMsgEvent(TerminalScript.StateEvent event) {
      Function method = unit.entry(entryOf.Public, "scriptMsgEvent");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }
      method.exit();

   }

   // Terminal scripting state listener

   private class StateListener implements PBasedModel.Listener { 

      /**
       * All three kinds of change go through stateChanged, which chooses the action by property
       * name.
       */
      public void propertyAdded( PBasedEvent event ) {
         Function method = unit.entry(entryOf.Public, "StateListener.propertyAdded");
         if( method.isTracing(classOf.Detail) ) {
            method.print("(A) (instanceID:" + instanceID + ")");
         }
         stateChanged(event);
         method.exit();

      }

      public void propertyRemoved( PBasedEvent event ) {
         Function method = unit.entry(entryOf.Public, "StateListener.propertyRemoved");
         if( method.isTracing(classOf.Detail) ) {
            method.print("(A) (instanceID:" + instanceID + ")");
         }
         stateChanged(event);
         method.exit();

      }

      public void propertyChanged( PBasedEvent event ) {
         Function method = unit.entry(entryOf.Public, "StateListener.propertyChanged");
         if( method.isTracing(classOf.Detail) ) {
            method.print("(A) (instanceID:" + instanceID + ")");
         }
         stateChanged(event);
         method.exit();

      }

   }

   /**
    * Builds a map of column names to values from the first row of the query result.
    * Returns null if the host, LU group or port columns are missing or invalid.
    * 
    * @param table
    * @return column map
    */
   private Map createColumnMap(PBasedTable table) {
      Map valueMap = null; 

      // Only row 0 is read. An empty table or a table with no columns leaves the map null, which
      // leads to the missing-values error below and a null result.
      if ((table.getRowCount() > 0))
      {  //only the first row is processed since only one row is expected with this feature
         int columnCount = table.getColumnCount();

         if (columnCount > 0){                  

            boolean HOST = false;
            boolean LUGROUP = false;
            boolean PORT = false;
            // Starts at -1, but the port branch always replaces it or returns, so the range test
            // never sees -1.
            Integer _port = -1;
            valueMap = new HashMap();

            for (int column = 0; column <columnCount; column++) {
               Object obj = table.getCell(0,column);
               Attribute attr = (Attribute)table.getColumn(column);
               String columnName = attr.getProperty("-16003").toString();
               // The host value is put into the map before it is checked, but any failure discards
               // the whole map, so callers never see a partial one.
               if (columnName.equals(QUERY_COLUMN_HOST_NAME)){
                  HOST=true;
                  valueMap.put(columnName, obj);
                  if (obj==null || !(obj instanceof String)) {
                     issueErrorMessage("TERMINAL_INVALID_QUERY", 
                        "Error: TerminalEmulatorAdapter - Invalid query invoked - incorrect type for host. ",
                        null);
                     valueMap = null;
                     return valueMap;
                  }
                  else {
                     String hostValue = (String)obj;
                     // A blank host, for example three spaces, is rejected just like a missing
                     // one.
                     if (hostValue.trim().length()==0) {
                        issueErrorMessage("TERMINAL_QUERY_NO_HOST", 
                           "Error: TerminalEmulatorAdapter - Query failed - No host name returned. ",
                           null);
                        valueMap = null;
                        return valueMap;
                     }
                  }
               } else if (columnName.equals(QUERY_COLUMN_LU_GROUP)) {
                  LUGROUP=true;
                  valueMap.put(columnName, obj);
                  if (obj==null || !(obj instanceof String)) {
                     issueErrorMessage("TERMINAL_INVALID_QUERY", 
                        "Error: TerminalEmulatorAdapter - Invalid query invoked - incorrect type for LUGroup. ",
                        null);
                     valueMap = null;
                     return valueMap;
                  }
               } else if (columnName.equals(QUERY_COLUMN_PORT_NUMBER)) {
                  PORT=true;
                  // A null port is rejected before its type is tested.
                  if (obj==null) {
                     issueErrorMessage("TERMINAL_INVALID_QUERY", 
                        "Error: TerminalEmulatorAdapter - Invalid query invoked - incorrect type for port.",
                        null);
                     valueMap = null;
                     return valueMap;
                  }
                  else
                     if (obj instanceof Integer){
                        // The port may arrive as an Integer or as a numeric string; either way an
                        // Integer is stored, so processDataFromModel can cast it.
                        _port = (Integer)obj;
                        valueMap.put(columnName, obj);
                     } else {
                        if (obj instanceof String) {
                           try {
                              // The string is trimmed first, so " 992 " becomes the Integer 992.
                              _port = Integer.valueOf(((String)obj).trim());
                              valueMap.put(columnName, _port);
                           } catch (NumberFormatException e){
                              issueErrorMessage("TERMINAL_INVALID_QUERY", 
                                 "Error: TerminalEmulatorAdapter - Invalid query invoked - port column not a numeric string.",
                                 null);
                              valueMap = null;
                              return valueMap;
                           }
                        } else {
                           issueErrorMessage("TERMINAL_INVALID_QUERY", 
                              "Error: TerminalEmulatorAdapter - Invalid query invoked - port column not an integer or a numeric string.",
                              null);
                           valueMap = null;
                           return valueMap;
                        }
                     }
                  // The range test is inclusive: 0 and 65535 pass, while 65536 fails and its value
                  // is appended to the error text.
                  if (_port!=null && (_port < 0 || _port > 65535)) {
                     String portString = Integer.toString(_port.intValue());
                     issueErrorMessage("TERMINAL_QUERY_INV_PORT", 
                        "Error: TerminalEmulatorAdapter - Port number returned by query is invalid. Returned value is: "+portString, 
                        portString);
                     valueMap = null;
                     return valueMap;
                  }
               } else {
                  // Other columns are copied as they are, nulls included; processDataFromModel
                  // later copies all of them into the state.
                  valueMap.put(columnName, obj);
               }
            }
            // All three required columns must have been seen, in any order in the query.
            if (! (HOST && LUGROUP && PORT)){
               issueErrorMessage("TERMINAL_QUERY_INV_PORT", 
                  "Error: TerminalEmulatorAdapter - Invalid port number returned by query.", 
                  null);
               valueMap = null;
               return valueMap;
            }
         }
      }

      // The map is empty or null only when it was never built; a map that survived the checks
      // holds at least the three required columns.
      if ((valueMap==null) || (valueMap.isEmpty())) {
         issueErrorMessage("TERMINAL_INVALID_QUERY", 
            "EXCEPTION: TerminalEmulatorAdapter - Invalid query invoked - Missing all required values.",
            null);
         valueMap = null;
      }

      return valueMap;
   }

   private boolean validateHostAttributes(String _host, Integer _port, String _terminalType) {
      // Repeats createColumnMap's rules: host and type must be non-blank and the port within 0 to
      // 65535. For example, host h1 with port 70000 and a valid type returns false.
      if ((_host==null) || (_host.trim().length()==0))
         return false;
      else if ((_terminalType==null) || (_terminalType.trim().length()==0))
         return false;
      else if ((_port==null) || (_port < 0) || (_port >65535))
         return false;
      else
         return true;
   }


   private void promptForCredentials(Object[] queryValues){

      Function method = unit.entry(entryOf.Private, "promptForCredentials");

      if  (!inPreviewPanel() && (state.getProperty("-5204") != null)) {
      }

      String luGroup = null, password = null;
      String user = null;
      // Stored credentials are keyed by the current host field and the state's -5202 value,
      // computed before the dialog can change the host.
      String theApplid = (String) state.getProperty("-5202");
      LinkedToSessionIdentifier identifier = new LinkedToSessionIdentifier(host, theApplid);
      UserCredentials currentCredentials, matchingCredentials = null;
      boolean fromUniversal=false;
      // A universal credential takes precedence over the per-key entry, and the dialog is told
      // which one it received.
      if (universalCredentials != null){
         fromUniversal=true;
         matchingCredentials =  universalCredentials;
      }
      else
         matchingCredentials = (UserCredentials) credentialsMap.get(identifier);

      Applet applet = null;
      if (CNPGlobalAppContext.isBrowserClient()) {
         if (appContext != null) {
            applet = appContext.getApplet();
         } else {
            applet = CNPAppContextMgr.getSafeApplet();
         }
      }
      TerminalEmulatorUserPassDialog dialog = new TerminalEmulatorUserPassDialog(applet);
      dialog.setQueryHost((String)queryValues[QUERY_OFFSET_HOST]);
      dialog.setQueryPort((Integer)queryValues[QUERY_OFFSET_PORT]);
      dialog.setQueryLUGroup((String)queryValues[QUERY_OFFSET_LUGROUP]);
      // Stored values prefill the dialog; host overrides are included only when the stored
      // credential carries them.
      if (matchingCredentials != null) {
         dialog.setStoredCredentials
            (matchingCredentials.getUserID(),
             matchingCredentials.getPassword(), fromUniversal);
         if (matchingCredentials.isQueryValuesOverriden()) {
            dialog.setStoredHostValues(matchingCredentials.getHost(),
                                       matchingCredentials.getPort(),
                                       matchingCredentials.getLUGroup());
         }
      }
      // Blocks until the dialog closes. A cancel returns with the fields and the array unchanged.
      dialog.renderAndBlock(); 

      if( dialog.getReturnCode() == false ) {
         // User cancelled the dialog
         method.exit();
         return;
      }

      user = dialog.getUserID();
      password = new String(dialog.getPassword());

      // The dialog's host and port replace the fields and are written into the state, so the next
      // prompt starts from them.
      host = dialog.getHost();
      port = dialog.getPort();
      luGroup = dialog.getLUGroup();
      // This local luGroup shadows the field. Its blank value becomes null, and the caller copies
      // it from the array back into the field.
      if ((luGroup!=null) && (luGroup.length()==0)) // treat a blank LU group as none
         luGroup=null;

      // The user ID goes into the state as SCRIPT_USERID, while the password stays in
      // scriptPassword; getSymbolValue returns both.
      state.putProperty("SCRIPT_USERID", user);
      scriptPassword = password;

      state.putProperty("-5201", port);

      state.putProperty("-5200", host);

      queryValues[QUERY_OFFSET_HOST] = host;
      queryValues[QUERY_OFFSET_PORT] = port;
      queryValues[QUERY_OFFSET_LUGROUP] = luGroup;

      // When the user chooses to remember, the credential is stored under the key computed before
      // the dialog, with host overrides if they were changed. Choosing to use it for all also
      // makes it universal; otherwise the universal credential is cleared.
      if (dialog.isStoreValues()) {
         if (dialog.isChangeHostValues()) {
            currentCredentials = new UserCredentials(user, password, host, port, luGroup);
         } else {
            currentCredentials = new UserCredentials(user, password);
         }
         credentialsMap.put(identifier, currentCredentials);
         if (dialog.isUseCredentialsForAll()) {
            universalCredentials = currentCredentials;
         } else {
            universalCredentials = null;
         }
      }

      else  { // do not remember creds
         // Declining removes this key's entry and also clears the universal credential, so one
         // refusal forgets the shared credential for every view.
         if (identifier != null) {
            credentialsMap.remove(identifier);
         }
         universalCredentials = null;
      }

      method.exit();
   }

   private boolean inPreviewPanel() {
      // The -4064 property marks the preview panel and defaults to false.
      return (((Boolean)getProperty("-4064",Boolean.FALSE)).booleanValue());
   }

   private boolean isQueryDefined() {
      // True only when the context has a model request that carries a query.
      Context context = getContext();
      PBasedRequest modelRequest;
      if (context != null) {
         modelRequest = context.getModelRequest();
         if (modelRequest!=null)
            return (modelRequest.getQuery()!=null);
      }
      return false;
   }

   /**
    * Removes property listener
    */
   private void removePropertyListener(PBasedModel state) {
      Function method = unit.entry(entryOf.Public, "removePropertyListener");
      if( method.isTracing(classOf.Detail) ) {
         method.print("(A) (instanceID:" + instanceID + ")");
      }
      state.removePBasedListener(stateListener);
      method.exit();
   }

   public java.awt.Dimension getPreferredSize() {
      // Always reports 400 by 400, whatever the terminal's size.
      return( new java.awt.Dimension(400,400));
   }

   class TerminalSessionEntry {
      /**
       * Workspace, parent container, workspace name, view id and host together identify the entry
       * when getTerminalSessionEntry looks for a match; the workspace id is stored but not used
       * for matching.
       */
      private Workspace cacheWorkspace;
      private PBased cacheParentContainer;
      private String cacheWorkspaceId;
      private String cacheWorkspaceName;
      /**
       * The view id is compared with equals when matching, so a time-based fallback id never
       * matches an entry saved earlier.
       */
      private Long cacheViewId;
      private Terminal cacheTerminalObject = null;
      private KeyPad cacheKeyPad;
      private KeyRemap cacheKeyRemap;
      private boolean cacheFetchValuesFromQuery;
      private String cacheHost;         // host name or ip
      private Integer cachePort;
      private String cacheTerminalType;
      private String cacheFontName;     // font name.
      private Integer cacheFontSize;
      private boolean cacheKeyPadVisibility;
      private boolean cacheBlockCursor;
      private boolean cacheRuler;
      private boolean cacheAutoConnect;
      private Integer cacheAutoDisconnect;
      private Long cacheAutoDisconnectTimeoutMinutes;
      /**
       * True for a newly created entry and false for a reused one; createTerminalPanel restores
       * cached settings only when it is false.
       */
      private boolean cacheFirstTime;
      private boolean cacheConnectedToHost;
      /**
       * Temporary entries are not in the cache array and are disposed at cleanup instead of being
       * kept.
       */
      private boolean cacheTemporaryConnection;
      private String cacheSessionId;
      /**
       * Milliseconds since the epoch at which the entry went dormant at cleanup; the timeout check
       * subtracts it from the current time.
       */
      private long cacheDormantStartTime;
      private boolean cacheDormant;
      /**
       * Set when getTerminalSessionEntry returns a cached entry; updateComponentFromState clears
       * it after starting the entry script.
       */
      private boolean cacheRevisiting;

      // Create a new TerminalSessionEntry

      public TerminalSessionEntry() {

      }

      public void setWorkspace(Workspace _workspace) {

         cacheWorkspace = _workspace;

      }

      public Workspace getWorkspace() {

         return(cacheWorkspace);

      }

      public void setParentContainer(PBased _parentContainer) {

         cacheParentContainer = _parentContainer;

      }

      public PBased getParentContainer() {

         return(cacheParentContainer);

      }

      public void setWorkspaceId(String _workspaceId) {

         cacheWorkspaceId = _workspaceId;

      }

      public String getWorkspaceId() {

         return(cacheWorkspaceId);

      }

      public void setWorkspaceName(String _workspaceName) {

         cacheWorkspaceName = _workspaceName;

      }

      public String getWorkspaceName() {

         return(cacheWorkspaceName);

      }

      public void setViewId(Long _viewId) {

         cacheViewId = _viewId;

      }

      public Long getViewId() {

         return(cacheViewId);

      }

      public void setTerminalObject(Terminal _terminal) {

         cacheTerminalObject = _terminal;

      }

      public Terminal getTerminalObject() {

         return(cacheTerminalObject);

      }

      public void setKeyPad(KeyPad _keypad) {

         cacheKeyPad = _keypad;

      }

      public KeyPad getKeyPad() {

         return(cacheKeyPad);

      }

      public void setKeyRemap(KeyRemap _keyremap) {

         cacheKeyRemap = _keyremap;

      }

      public KeyRemap getKeyRemap() {

         return(cacheKeyRemap);

      }

      public void setFetchValuesFromQuery(boolean _fetchValuesFromQuery) {

         cacheFetchValuesFromQuery = _fetchValuesFromQuery;

      }

      public boolean getFetchValuesFromQuery() {

         return(cacheFetchValuesFromQuery);

      }

      public void setHost(String _host) {

         cacheHost = _host;

      }

      public String getHost() {

         return(cacheHost);

      }

      public void setPort(Integer _port) {

         cachePort = _port;

      }

      public Integer getPort() {

         return(cachePort);

      }

      public void setTerminalType(String _terminalType) {

         cacheTerminalType = _terminalType;

      }

      public String getTerminalType() {
         // fetchValuesFromQuery and terminalType here are fields of the enclosing adapter
         // instance, which for entries built by the shared manager is the adapter that created the
         // manager. When those fields show query mode with a blank or VT100 type,
         // DEFAULT_TERM_TYPE is returned instead of the cached type.
         if (fetchValuesFromQuery && 
             (terminalType == null ||
              terminalType.trim().length() == 0 || 
              terminalType.indexOf("VT100") >= 0))
            return DEFAULT_TERM_TYPE;
         else
            return(cacheTerminalType);

      }

      public void setFontName(String _fontName) {

         cacheFontName = _fontName;

      }

      public String getFontName() {

         return(cacheFontName);

      }

      public void setFontSize(Integer _fontSize) {

         cacheFontSize = _fontSize;

      }

      public Integer getFontSize() {

         return(cacheFontSize);

      }

      public void setKeyPadVisibility(boolean _keyPadVisibility) {

         cacheKeyPadVisibility = _keyPadVisibility;

      }

      public boolean getKeyPadVisibility() {

         return(cacheKeyPadVisibility);

      }

      public void setBlockCursor(boolean _blockCursor) {

         cacheBlockCursor = _blockCursor;

      }

      public boolean getBlockCursor() {

         return(cacheBlockCursor);

      }

      public void setRuler(boolean _ruler) {

         cacheRuler = _ruler;

      }

      public boolean getRuler() {

         return(cacheRuler);

      }

      public void setAutoConnect(boolean _autoConnect) {

         cacheAutoConnect = _autoConnect;

      }

      public boolean getAutoConnect() {

         return(cacheAutoConnect);

      }

      public void setAutoDisconnect(Integer _autoDisconnect) {

         cacheAutoDisconnect = _autoDisconnect;

      }

      public Integer getAutoDisconnect() {

         return(cacheAutoDisconnect);

      }

      public void setAutoDisconnectTimeoutMinutes(Long _autoDisconnectTimeoutMinutes) {

         cacheAutoDisconnectTimeoutMinutes = _autoDisconnectTimeoutMinutes;

      }

      public Long getAutoDisconnectTimeoutMinutes() {

         return(cacheAutoDisconnectTimeoutMinutes);

      }

      public void setFirstTime(boolean _firstTime) {

         cacheFirstTime = _firstTime;

      }

      public boolean getFirstTime() {

         return(cacheFirstTime);

      }

      public void setConnectedToHost(boolean _connectedToHost) {

         cacheConnectedToHost = _connectedToHost;

      }

      public boolean getConnectedToHost() {

         return(cacheConnectedToHost);

      }

      public void setTemporaryConnection(boolean _temporaryConnection) {

         cacheTemporaryConnection = _temporaryConnection;

      }

      public boolean getTemporaryConnection() {

         return(cacheTemporaryConnection);

      }

      public void setSessionId(String _sessionId) {

         cacheSessionId = _sessionId;

      }

      public String getSessionId() {

         return(cacheSessionId);

      }

      public void setDormantStartTime(long _dormantStartTime) {

         cacheDormantStartTime = _dormantStartTime;

      }

      public long getDormantStartTime() {

         return(cacheDormantStartTime);

      }

      public void setDormant(boolean _dormant) {

         cacheDormant = _dormant;

      }

      public boolean getDormant() {

         return(cacheDormant);

      }

      public void setRevisiting(boolean _revisiting) {

         cacheRevisiting = _revisiting;

      }

      public boolean getRevisiting() {

         return(cacheRevisiting);

      }

   }

   class TerminalSessionManager {
      /**
       * Capacity defaults to 50 and is replaced by the property named under -5212 when its value
       * parses as an integer.
       */
      private int sessionArrayMaximumCount = 50;
      private Object[] sessionArray;
      private int sessionArrayCurrentCount;
      /**
       * Working count during a scan. It drops once per freed slot and becomes the new count after
       * compaction.
       */
      private int tempSessionArrayCurrentCount;
      /**
       * Increments once per cached entry, giving ids 1, 2, 3 and so on. Temporary entries get NC,
       * and those made without a workspace get P.
       */
      private int sessionIdCount;
      private boolean sessionArrayInitialized = false;

      // Construct TerminalSessionManager.

      public TerminalSessionManager() {

         Function method = unit.entry(entryOf.Public, "TerminalSessionManager");

         // allocate Session array (once only)

         if( sessionArrayInitialized == false ) {
            // sessionArrayInitialized starts false in each new manager, so this block runs in
            // every constructor call.
            String temp = CNPGlobalAppContext.getProperty(resBundle.getString("-5212"));
            if( temp != null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(A) detected (/d:cnp.terminal.cache.entries=" + temp + ")");
               }
               try {
                  sessionArrayMaximumCount = new Integer(temp).intValue();
               } catch( Exception e ) {
                  if( method.isTracing(classOf.Detail) ) {
                     method.print("(B) ignoring invalid (/d:cnp.terminal.cache.entries=" + temp + ")");
                  }
               }
            }
            if( method.isTracing(classOf.Detail) ) {
               method.print("(C) allocating (sessionArrayMaximumCount:" + sessionArrayMaximumCount + ")");
            }
            sessionArray = new Object[sessionArrayMaximumCount];
            for( int index = 0; index < sessionArray.length; index++ )
               sessionArray[index] = null;
            sessionArrayInitialized = true;
            sessionArrayCurrentCount = 0;
            sessionIdCount = 0;
         }

         method.exit();

      }

      public int getUnusedSessionEntryCount() {

         // Free slots left; for example, a capacity of 50 with 3 cached entries gives 47.
         return(sessionArrayMaximumCount - sessionArrayCurrentCount);

      }

      public TerminalSessionEntry getTerminalSessionEntry(Workspace _workspace, Long _viewId, 
            String _host, Integer _port, String _terminalType, boolean _fetchValuesFromQuery, String _fontName, Integer _fontSize,
            Boolean _keyPadVisibility, Boolean _blockCursor, Boolean _ruler,
            Boolean _autoConnect, Integer _autoDisconnect, Long _autoDisconnectTimeoutMinutes, boolean _connectedToHost) {

         Function method = unit.entry(entryOf.Public, "getTerminalSessionEntry");

         if( method.isTracing(classOf.Detail) ) {
            method.print("(A) input parameters (host:" + _host + ")" + "(port:" + _port + ")" +
                  "(terminalType:" + _terminalType + 
                  ")" + "(fetchValuesFromQuery:" + _fetchValuesFromQuery + ")" +
                  "(fontName,fontSize:" + _fontName + "," + _fontSize + ")" + "(keyPadVisibility:" + _keyPadVisibility + ")" +
                  "(blockCursor:" + _blockCursor + ")" + "(ruler:" + _ruler + ")" + "(autoConnect:" + _autoConnect + ")" +
                  "(autoDisconnect:" + _autoDisconnect + ")" + "(autoDisconnectTimeoutMinutes:" + _autoDisconnectTimeoutMinutes + ")" +
                  "(connectedToHost:" + _connectedToHost + ")");
         }

         // The same variable serves as the scan cursor and as the result, so it is reassigned
         // before every use below.
         TerminalSessionEntry returnTerminalSessionEntry = null;

         // Scan the session array and dispose any sessions that were moved to
         // another container, or whose immediate or timed-out disconnect is due

         Long currentTime = new Long(new Date().getTime());
         // The first pass frees expired entries. A never-disconnect entry whose workspace now has
         // another parent container is stopped and disposed. A dormant immediate-disconnect entry
         // only loses its slot, because setTerminalSessionEntry already disposed its objects. A
         // dormant timed entry is disposed once its dormant minutes reach the timeout.
         tempSessionArrayCurrentCount = sessionArrayCurrentCount;

         int sessionPtr1 = 0;
         for( ; sessionPtr1 < sessionArrayCurrentCount; sessionPtr1++ ) {
            returnTerminalSessionEntry = (TerminalSessionEntry)sessionArray[sessionPtr1];

            if( method.isTracing(classOf.Detail) ) {
               method.print("(B) scan session array (sessionArrayCurrentCount:" + sessionArrayCurrentCount + ")" + "(sessionPtr1:" +
                     sessionPtr1 +
                     ")" + "(workspaceId:" + returnTerminalSessionEntry.getWorkspaceId() + ")" +
                     "(workspaceName:" + returnTerminalSessionEntry.getWorkspaceName() + ")" + "(viewId:" + 
                     returnTerminalSessionEntry.getViewId() + ")");
            }

            // Dispose a never-disconnect session whose workspace changed container
            if( returnTerminalSessionEntry.getAutoDisconnect().intValue() == 1 ) {
               // Parent containers are compared by identity; an entry whose workspace is null is
               // kept.
               Workspace workspacePtr = (Workspace)returnTerminalSessionEntry.getWorkspace();
               if( workspacePtr != null ) {
                  if( workspacePtr.getParentContainer() != returnTerminalSessionEntry.getParentContainer() ) {
                     if( method.isTracing(classOf.Detail) ) {
                        method.print("(C) auto-disconnect no (sessionPtr1:" + sessionPtr1 + ")" + 
                              "(workspaceId:" + returnTerminalSessionEntry.getWorkspaceId() + ")" + "(workspaceName:" + 
                              returnTerminalSessionEntry.getWorkspaceName() + ")" + "(viewId:" + returnTerminalSessionEntry.getViewId() + ")");
                     }
                     if( returnTerminalSessionEntry.getTerminalObject().isCommStarted() )
                        returnTerminalSessionEntry.getTerminalObject().stopCommunication();
                     returnTerminalSessionEntry.getTerminalObject().dispose();
                     returnTerminalSessionEntry.getKeyPad().dispose();
                     returnTerminalSessionEntry.getKeyRemap().dispose();
                     sessionArray[sessionPtr1] = null;
                     returnTerminalSessionEntry = null;
                     tempSessionArrayCurrentCount--;
                  }
               }
            }

            // Scan to see if immediate auto-disconnect

            if( (returnTerminalSessionEntry != null) && (returnTerminalSessionEntry.getDormant() == true) ) {
               // Only dormant entries, those handed back by cleanup, can expire through codes 2
               // and 3.
               if( returnTerminalSessionEntry.getAutoDisconnect().intValue() == 2 ) {
                  if( method.isTracing(classOf.Detail) ) {
                     method.print("(D) auto-disconnect yes (sessionPtr1:" + sessionPtr1 + ")" + "(workspaceId:" +
                           returnTerminalSessionEntry.getWorkspaceId() + ")" + "(workspaceName:" +
                           returnTerminalSessionEntry.getWorkspaceName() + ")" + "(viewId:" + returnTerminalSessionEntry.getViewId() + ")");
                  }
                  sessionArray[sessionPtr1] = null;
                  returnTerminalSessionEntry = null;
                  tempSessionArrayCurrentCount--;
               }
               // Scan to see if timed-out auto-disconnect
               else if( returnTerminalSessionEntry.getAutoDisconnect().intValue() == 3 ) {
                  // Minutes are truncated by integer division. With a 15 minute timeout, 899
                  // seconds dormant gives 14 and keeps the entry, while 900 seconds gives 15 and
                  // disposes it.
                  if( ((currentTime.longValue() - returnTerminalSessionEntry.getDormantStartTime()) / 1000 / 60) >= returnTerminalSessionEntry.getAutoDisconnectTimeoutMinutes().longValue() ) {
                     if( method.isTracing(classOf.Detail) ) {
                        method.print("(E) auto-disconnect timeout (sessionPtr1:" + sessionPtr1 + ")" + 
                              "(workspaceId:" + returnTerminalSessionEntry.getWorkspaceId() + ")" + "(workspaceName:" +
                              returnTerminalSessionEntry.getWorkspaceName() + ")" + "(viewId:" + returnTerminalSessionEntry.getViewId() + ")");
                     }
                     // ignore errors while stopping communication
                     try {
                        if( returnTerminalSessionEntry.getTerminalObject().isCommStarted() )
                           returnTerminalSessionEntry.getTerminalObject().stopCommunication();
                     } catch (Exception e) {

                     }
                     returnTerminalSessionEntry.getTerminalObject().dispose();
                     returnTerminalSessionEntry.getKeyPad().dispose();
                     returnTerminalSessionEntry.getKeyRemap().dispose();
                     sessionArray[sessionPtr1] = null;
                     returnTerminalSessionEntry = null;
                     tempSessionArrayCurrentCount--;
                  }
               }
            }
         }

         // Compaction closes the gaps left by nulled slots, shifting later slots down one place
         // and checking the same index again after a shift. For example, with slots A, null, B and
         // count 3, slot 1 takes B, the count drops to 2, and slot 1 is checked again; the old
         // copy of B in slot 2 lies past the count and is never read.
         if( tempSessionArrayCurrentCount != sessionArrayCurrentCount ) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(F) scan for re-usable session array entries (tempSessionArrayCurrentCount:" + tempSessionArrayCurrentCount + ")" +
                     "(sessionArrayCurrentCount:" + sessionArrayCurrentCount + ")");
            }
            // shift the session array to remove the freed entries
            sessionPtr1 = 0;
            int from = 0, to = 0;
            boolean recycled = false;
            while( sessionPtr1 < sessionArrayCurrentCount ) {
               recycled = false;
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(G) scan for re-usable entries (sessionArrayCurrentCount:" + sessionArrayCurrentCount + ")" + "(sessionPtr1:" + 
                        sessionPtr1 + ")");
               }
               returnTerminalSessionEntry = (TerminalSessionEntry)sessionArray[sessionPtr1];
               if( returnTerminalSessionEntry == null ) {
                  if( method.isTracing(classOf.Detail) ) {
                     method.print("(H) found re-usable session array entry (sessionArrayCurrentCount:" + sessionArrayCurrentCount + ")" + 
                           "(sessionPtr1:" + sessionPtr1 + ")");
                  }

                  // found a "recycled" session entry, shift the
                  // remainder of the session array into this free entry
                  from = to = sessionPtr1;
                  // Each null found shifts every later slot down by one and lowers the count by
                  // one.
                  for( from++; from < sessionArrayCurrentCount; from++ ) {
                     if( method.isTracing(classOf.Detail) ) {
                        method.print("(I) shifting session array (sessionPtrFrom:" + from + ")" + " to " + "(sessionPtrTo:" + to + ")");
                     }
                     sessionArray[to] = sessionArray[from];
                     recycled = true;
                     to++;
                  }
                  sessionArrayCurrentCount--;
               }
               sessionPtr1++;
               if( recycled == true )
                  sessionPtr1--;
            }
            if( method.isTracing(classOf.Detail) ) {
               method.print("(J) adjusting current session array count (tempSessionArrayCurrentCount:" + tempSessionArrayCurrentCount + ")" + 
                     "(sessionArrayCurrentCount:" + sessionArrayCurrentCount + ")");
            }
            // The count from the first pass replaces the one lowered during compaction; both equal
            // the old count minus the freed slots.
            sessionArrayCurrentCount = tempSessionArrayCurrentCount;
         }

         // Scan now to see if this request matches the workspace
         // context, view id and host
         Adapter parentContainer = null;
         String workspaceId, workspaceName;
         // A match needs the same parent container object, workspace name, view id and host. The
         // workspace id is collected and stored but not compared.
         if( _workspace != null ) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(K) workspace is not null");
            }
            parentContainer = _workspace.getParentContainer();
            if( parentContainer == null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(L) * parentContainer is null");
               }
            }
            workspaceId = (String)_workspace.getId();
            if( workspaceId == null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(M) workspaceId is null");
               }
               workspaceId = "";
            }
            workspaceName = _workspace.getName();
            if( workspaceName == null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(N) * workspaceName is null");
               }
               workspaceName = "";
            }
            if( method.isTracing(classOf.Detail) ) {
               method.print("(O) search for (workspaceId:" + workspaceId + ")" + 
                     "(workspaceName:" + workspaceName + ")" + "(viewId:" + _viewId + ")");
            }
            int sessionPtr = 0;
            for( ; sessionPtr < sessionArrayCurrentCount; sessionPtr++ ) {
               returnTerminalSessionEntry = (TerminalSessionEntry)sessionArray[sessionPtr];
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(P) examine (cacheWorkspaceId:" + returnTerminalSessionEntry.getWorkspaceId() + ")" + 
                        "(cacheWorkspaceName:" + returnTerminalSessionEntry.getWorkspaceName() + ")");
               }
               // The parent container is compared by identity, so an entry from the same workspace
               // under a different container object is not reused.
               if( returnTerminalSessionEntry.getParentContainer() == parentContainer ) {
                  if( method.isTracing(classOf.Detail) ) {
                     method.print("(Q) found matching parentContainer");
                  }
                  if( returnTerminalSessionEntry.getWorkspaceName().equals(workspaceName) ) {
                     if( method.isTracing(classOf.Detail) ) {
                        method.print("(R) found matching workspaceName");
                        method.print("(S) examine (cacheViewId:" + returnTerminalSessionEntry.getViewId() + ")");
                     }
                     // The entry's view id must be non-null here, since equals is called on it.
                     if( returnTerminalSessionEntry.getViewId().equals(_viewId) ) {
                        if( method.isTracing(classOf.Detail) ) {
                           method.print("(T) found matching viewId");
                        }
                        // The host must match as well. A view reopened with a different host gets
                        // a new entry, while the old one stays cached until a scan frees it.
                        if (returnTerminalSessionEntry.getHost().equals(_host)) {
                           if( method.isTracing(classOf.Detail) ) {
                              method.print("(T.2) found matching host");
                           }
                           break;
                        }
                     }
                  }
               }
            }

            if( method.isTracing(classOf.Detail) ) {
               method.print("(U) (sessionPtr:" + sessionPtr + ")" + "(sessionArrayCurrentCount:" + sessionArrayCurrentCount + ")");
            }

            // if we didn't find any matches, add a new entry if there is room

            if( sessionPtr >= sessionArrayCurrentCount ) {
               // No match: a new entry with fresh emulator objects is created. It is cached when a
               // slot is free and otherwise made temporary with id NC; either way it starts with
               // firstTime true and not dormant.
               returnTerminalSessionEntry = new TerminalSessionEntry();
               // With the array full, new views still get a working terminal, but it is disposed
               // at cleanup instead of being cached.
               if( sessionArrayCurrentCount < sessionArrayMaximumCount ) {
                  sessionArray[sessionArrayCurrentCount] = returnTerminalSessionEntry;
                  returnTerminalSessionEntry.setTemporaryConnection(false);
                  sessionArrayCurrentCount++;
                  sessionIdCount++;
                  returnTerminalSessionEntry.setSessionId(String.valueOf(sessionIdCount));
               } 
               else { // create a "temporary" new session and don't add this 
                  // entry to the session array
                  returnTerminalSessionEntry.setTemporaryConnection(true);
                  returnTerminalSessionEntry.setSessionId("NC");
               }
               returnTerminalSessionEntry.setWorkspace(_workspace);
               returnTerminalSessionEntry.setParentContainer(parentContainer);
               returnTerminalSessionEntry.setWorkspaceId(workspaceId);
               returnTerminalSessionEntry.setWorkspaceName(workspaceName);
               returnTerminalSessionEntry.setViewId(_viewId);
               returnTerminalSessionEntry.setTerminalObject(new Terminal());
               returnTerminalSessionEntry.setKeyPad(new KeyPad());
               returnTerminalSessionEntry.setKeyRemap(new KeyRemap());
               returnTerminalSessionEntry.setHost(_host);
               returnTerminalSessionEntry.setPort(_port);
               returnTerminalSessionEntry.setTerminalType(_terminalType);
               returnTerminalSessionEntry.setFetchValuesFromQuery(_fetchValuesFromQuery);
               returnTerminalSessionEntry.setFontName(_fontName);
               returnTerminalSessionEntry.setFontSize(_fontSize);
               returnTerminalSessionEntry.setKeyPadVisibility(_keyPadVisibility);
               returnTerminalSessionEntry.setBlockCursor(_blockCursor);
               returnTerminalSessionEntry.setRuler(_ruler);
               returnTerminalSessionEntry.setAutoConnect(_autoConnect);
               returnTerminalSessionEntry.setAutoDisconnect(_autoDisconnect);
               returnTerminalSessionEntry.setAutoDisconnectTimeoutMinutes(_autoDisconnectTimeoutMinutes);
               returnTerminalSessionEntry.setConnectedToHost(_connectedToHost);
               returnTerminalSessionEntry.setFirstTime(true);
               returnTerminalSessionEntry.setDormantStartTime(new Long(new Date().getTime()));
               returnTerminalSessionEntry.setDormant(false);

               if( method.isTracing(classOf.Detail) ) {
                  method.print("(V) matching session not found, created new terminal session (ID:" +
                        returnTerminalSessionEntry.getSessionId() + ")");
               }
            }
            else {
               // we found a  match, return this session entry to be
               // used in the revisit mode

               if( method.isTracing(classOf.Detail) ) {
                  method.print("(W) found session, revisiting terminal session (ID:" +
                        returnTerminalSessionEntry.getSessionId() + ")");
               }

               // A match is reused as it is. firstTime false tells createTerminalPanel to restore
               // the cached settings, and revisiting tells updateComponentFromState to replay the
               // entry script.
               returnTerminalSessionEntry.setFirstTime(false);
               returnTerminalSessionEntry.setRevisiting(true);
            }
         } 
         else {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(X) workspace was null, this must be properties update");
            }

            // workspace was null, create a temporary session that is not
            // added to the session array
            returnTerminalSessionEntry = new TerminalSessionEntry();
            returnTerminalSessionEntry.setWorkspace(null);
            returnTerminalSessionEntry.setParentContainer(null);
            returnTerminalSessionEntry.setWorkspaceId("");
            returnTerminalSessionEntry.setWorkspaceName("");
            returnTerminalSessionEntry.setViewId(_viewId);
            returnTerminalSessionEntry.setTerminalObject(new Terminal());
            returnTerminalSessionEntry.setKeyPad(new KeyPad());
            returnTerminalSessionEntry.setKeyRemap(new KeyRemap());
            returnTerminalSessionEntry.setHost(_host);
            returnTerminalSessionEntry.setPort(_port);
            returnTerminalSessionEntry.setTerminalType(_terminalType);
            returnTerminalSessionEntry.setFetchValuesFromQuery(_fetchValuesFromQuery);
            returnTerminalSessionEntry.setFontName(_fontName);
            returnTerminalSessionEntry.setFontSize(_fontSize);
            returnTerminalSessionEntry.setKeyPadVisibility(_keyPadVisibility);
            returnTerminalSessionEntry.setBlockCursor(_blockCursor);
            returnTerminalSessionEntry.setRuler(_ruler);
            returnTerminalSessionEntry.setAutoConnect(_autoConnect);
            returnTerminalSessionEntry.setAutoDisconnect(_autoDisconnect);
            returnTerminalSessionEntry.setAutoDisconnectTimeoutMinutes(_autoDisconnectTimeoutMinutes);
            returnTerminalSessionEntry.setConnectedToHost(_connectedToHost);
            returnTerminalSessionEntry.setFirstTime(true);
            returnTerminalSessionEntry.setDormantStartTime(new Long(new Date().getTime()));
            returnTerminalSessionEntry.setDormant(false);
            returnTerminalSessionEntry.setTemporaryConnection(true);

            returnTerminalSessionEntry.setSessionId("P");
         }

         method.exitFunction(returnTerminalSessionEntry);
         return returnTerminalSessionEntry;

      }

      public void setTerminalSessionEntry(TerminalSessionEntry terminalSessionEntry, 
            String _host, Integer _port, String _terminalType, boolean _fetchValuesFromQuery, String _fontName, Integer _fontSize,
            Boolean _keyPadVisibility, Boolean _blockCursor, Boolean _ruler,
            Boolean _autoConnect, Integer _autoDisconnect, Long _autoDisconnectTimeoutMinutes, boolean _connectedToHost) {

         Function method = unit.entry(entryOf.Public, "setTerminalSessionEntry");

         if( method.isTracing(classOf.Detail) ) {
            method.print("(A) setTerminalSessionEntry (ID:" + terminalSessionEntry.getSessionId() + ")");
            method.print("(B) input parameters (host:" + _host + ")" + "(port:" + _port + ")" +
                  "(terminalType:" + _terminalType + ")" + 
                  "(fetchValuesFromQuery:" + _fetchValuesFromQuery + ")" +
                  "(fontName,fontSize:" + _fontName + "," + _fontSize + ")" + "(keyPadVisibility:" + _keyPadVisibility + ")" +
                  "(blockCursor:" + _blockCursor + ")" + "(ruler:" + _ruler + ")" + "(autoConnect:" + _autoConnect + ")" +
                  "(autoDisconnect:" + _autoDisconnect + ")" + "(autoDisconnectTimeoutMinutes:" + _autoDisconnectTimeoutMinutes + ")" + 
                  "(connectedToHost:" + _connectedToHost + ")");
         }

         // Temporary entries are stopped and disposed outright. Cached entries take the values
         // passed in from cleanup and become dormant from now on.
         if( (terminalSessionEntry).getTemporaryConnection() == true ) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(C) disposing temporary terminalSessionEntry");
            }
            if( (terminalSessionEntry).getTerminalObject().isCommStarted() )
               (terminalSessionEntry).getTerminalObject().stopCommunication();
            (terminalSessionEntry).getTerminalObject().dispose();
            (terminalSessionEntry).getKeyPad().dispose();
            (terminalSessionEntry).getKeyRemap().dispose();
         }
         else {
            // update cache to reflect the current state.

            if( method.isTracing(classOf.Detail) ) {
               method.print("(D) setting cached terminalSessionEntry");
            }

            // keep the following, they may have changed as a result of
            // connecting.

            (terminalSessionEntry).setHost(_host);
            (terminalSessionEntry).setPort(_port);
            (terminalSessionEntry).setTerminalType(_terminalType);

            (terminalSessionEntry).setFetchValuesFromQuery(_fetchValuesFromQuery);

            (terminalSessionEntry).setFontName(_fontName);
            (terminalSessionEntry).setFontSize(_fontSize);
            (terminalSessionEntry).setKeyPadVisibility(_keyPadVisibility);
            (terminalSessionEntry).setBlockCursor(_blockCursor);
            (terminalSessionEntry).setRuler(_ruler);
            (terminalSessionEntry).setAutoConnect(_autoConnect);
            (terminalSessionEntry).setAutoDisconnect(_autoDisconnect);
            (terminalSessionEntry).setAutoDisconnectTimeoutMinutes(_autoDisconnectTimeoutMinutes);
            (terminalSessionEntry).setConnectedToHost(_connectedToHost);
            (terminalSessionEntry).setDormantStartTime(new Long(new Date().getTime()));
            (terminalSessionEntry).setDormant(true);

            // The workspace is dereferenced here; cached entries are created only when a workspace
            // exists. Its id and name are only traced.
            Workspace workspacePtr = (Workspace)(terminalSessionEntry).getWorkspace();
            if( method.isTracing(classOf.Detail) ) {
               method.print("(E) retrieve the workspaceId");
            }
            String workspaceId = (String)workspacePtr.getId();
            if( workspaceId == null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(F) * workspaceId is null");
               }
            }
            else {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(G) (workspaceId:" + workspaceId + ")");
               }
            }
            String workspaceName = workspacePtr.getName();
            if( workspaceName == null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(H) * workspaceName is null");
               }
            }
            else {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(I) (workspaceName:" + workspaceName + ")");
               }
            }

            // See if this entry should be disposed immediately

            if( (terminalSessionEntry).getAutoDisconnect().intValue() == 2 ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(J) immediate auto-disconnect requested (workspaceId:" + 
                        (terminalSessionEntry).getWorkspaceId() + ")" + "(workspaceName:" + 
                        (terminalSessionEntry).getWorkspaceName() + ")" + "(viewId:" + (terminalSessionEntry).getViewId() + ")");
               }
               // Code 2 disposes the objects at once, but the slot stays until the next
               // getTerminalSessionEntry scan frees it.
               if( (terminalSessionEntry).getTerminalObject().isCommStarted() )
                  (terminalSessionEntry).getTerminalObject().stopCommunication();
               (terminalSessionEntry).getTerminalObject().dispose();
               (terminalSessionEntry).getKeyPad().dispose();
               (terminalSessionEntry).getKeyRemap().dispose();
            }
         }

         method.exit();

      }

      public void updateTerminalSessionEntry(TerminalSessionEntry myTerminalSessionEntry, Workspace workspacePtr) {

         Function method = unit.entry(entryOf.Public, "updateTerminalSessionEntry");

         if( method.isTracing(classOf.Detail) ) {
            method.print("(A) updateTerminalSessionEntry (ID:" + myTerminalSessionEntry.getSessionId() + ")");
         }

         // Temporary entries are not cached, so keeping them in step with the workspace is
         // skipped.
         if( myTerminalSessionEntry.getTemporaryConnection() == true ) {
            if( method.isTracing(classOf.Detail) ) {
               method.print("(B) skip update of temporary TerminalSessionEntry");
            }
         } 
         else {

            // retrieve workspace parentage

            PBased old = (PBased)myTerminalSessionEntry.getParentContainer();
            // For cached entries, the workspace's current parent container, object, id and name
            // are copied into the entry, so later lookups still match after a move or rename. A
            // null new parent container is not copied.
            PBased newParentContainer = (PBased)workspacePtr.getParentContainer();
            if( newParentContainer == null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(C) * newParentContainer is null");
               }
            } else if (old == newParentContainer) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(D) parentContainer matches");
               }
            }
            else {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(E) * parentContainer changed");
               }
               myTerminalSessionEntry.setParentContainer(newParentContainer);
            }

            // The workspace object is compared by identity and replaced when it differs.
            if( myTerminalSessionEntry.getWorkspace() == workspacePtr ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(F) workspace matches");
               }
            }else{

               if( method.isTracing(classOf.Detail) ) {
                  method.print("(G) * workspace changed");
               }

               myTerminalSessionEntry.setWorkspace(workspacePtr);
            }
            // retrieve workspace id
            String oldWorkspaceId = myTerminalSessionEntry.getWorkspaceId();
            String newWorkspaceId = (String)workspacePtr.getId();
            if( newWorkspaceId == null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(H) * newWorkspaceId is null");
               }
               newWorkspaceId = "";
            }
            else
            {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(I) newWorkspaceId:" + newWorkspaceId + ")");
               }
            }
            if( oldWorkspaceId.equals(newWorkspaceId) ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(J) workspaceId match (WorkspaceId:" + newWorkspaceId + ")");
               }
            }
            else
            {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(K) workspaceId changed (oldWorkspaceId:" + oldWorkspaceId + ")" + "(newWorkspaceId:" + 
                        newWorkspaceId + ")");
               }

               myTerminalSessionEntry.setWorkspaceId(newWorkspaceId);
            }
            String oldWorkspaceName = myTerminalSessionEntry.getWorkspaceName();
            String newWorkspaceName = workspacePtr.getName();
            if( newWorkspaceName == null ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(L) * newWorkspaceName is null");
               }
               newWorkspaceName = "";
            }
            else {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(M) newWorkspaceName:" + newWorkspaceName + ")");
               }
            }
            if( oldWorkspaceName.equals(newWorkspaceName) ) {
               if( method.isTracing(classOf.Detail) ) {
                  method.print("(N) workspaceName match (WorkspaceName:" + newWorkspaceName + ")");
               }
            }else{

               if( method.isTracing(classOf.Detail) ) {
                  method.print("(O) workspaceName changed (oldWorkspaceName:" + 
                        oldWorkspaceName + ")" + "(newWorkspaceName:" + newWorkspaceName + ")");
               }

               myTerminalSessionEntry.setWorkspaceName(newWorkspaceName);
            }

         }

         method.exit();

      }

   }

   private class LinkedToSessionIdentifier {
      private final String host, applid;
      LinkedToSessionIdentifier(String host, String applid){
         // Key for credentialsMap. Nulls become empty strings, so a null applid and an empty one
         // produce equal keys.
         this.host = host == null ? "" : host;
         this.applid = applid == null ? "" : applid;
      }

      public int hashCode(){
         // Adding the two string hashes keeps equal keys hashing alike, as the map requires.
         return host.hashCode() + applid.hashCode();
      }

      public boolean equals(Object obj){
         if ((obj==null) || (! (obj instanceof LinkedToSessionIdentifier)))
            return false;
         LinkedToSessionIdentifier other = (LinkedToSessionIdentifier) obj;
         // Two keys are equal only when both host and applid match exactly, with case counted.
         return host.equals(other.host) && applid.equals(other.applid);
      }

      String getHost() {
         return host;
      }

      String getApplid() {
         return applid;
      }
   }

}
