/*
 * Runs a modal administration window where an operator with modify rights can list, create, edit
 * and remove users and user groups and change their permissions, allowed applications, navigator
 * views and group memberships. A table at the top lists users or groups, chosen by the top tab.
 * Selecting one row loads that record from UserManager into a shared PBasedPanelDataPool, which
 * feeds a permission tree with checkboxes and several deserialized lower panels. collectChanges
 * reads the pool and table back into selectedUser, and updateModelFromClient saves it through
 * UserManager.putUser. A lock counter (lockUserTable/unlockUserTable) and the rowSelectionAllowed
 * flag keep selection events from reloading a record while another load, save or prompt is in
 * progress. The constructor builds the layout, then fills the table from a background thread that
 * hands the work back to the Swing event thread.
 */
package candle.fw.pres.dialogs;

import candle.WhereAmI;
import candle.fw.FW_Utility;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workplace;
import candle.fw.pres.WorkspaceActions;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.TabbedAdapter;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLineToolTip;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.predicates.LessCollator;
import com.objectspace.jgl.predicates.LessString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The dialog is its own listener for most of its parts: tree selections reach modelSelected,
 * permission checkbox clicks reach actionPerformed(ActionEvent), cell editor stop and cancel reach
 * editingStopped/editingCanceled, data pool changes reach processPBasedEvent, top tab switches
 * reach stateChanged, and lower panel activation reaches panelActivated.
 */
public class UserAdministrationDialog extends DialogAdapter 
                                      implements            KfwIds, 
                                                            ModelSelectListener, 
                                                            ActionListener, 
                                                            CellEditorListener,
                                                            PBasedModel.Listener,
                                                            UserPanelHandler,
                                                            ChangeListener              {

    /**
     * Trace units: unit is used by the dialog and most inner classes, rendererUnit only by
     * UserTableCellRenderer, so the renderer's tracing can be told apart.
     */
    static                                     Unit unit                    = new Unit("UserAdministrationDialog", "candle.fw.pres.dialogs", "1.41.5.17");
    static                                     Unit rendererUnit            = new Unit("UserAdministrationDialog.UserTableCellRenderer", "candle.fw.pres.dialogs", "1.41.5.17");

    private static final Bundle   bundle                    = KfwBundle.getBundle();
    /**
     * Message texts, mostly errors and prompts, come from this resource bundle; labels, titles and
     * column headers come from bundle.
     */
    private static final ResourceBundle msgBundle
                                                            = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    private static final Bundle     imageBundle                  = KfwImageBundle.getBundle();
    /**
     * Animated image shown in the please-wait window that updateClientFromModel opens while the
     * table loads.
     */
    private static final URL            progressURL                  = KfwImageBundle.class.getResource("images/st48_processing_anim.gif");
    private static final String READY_TEXT                            = bundle.getString("Ready_TEXT");

    /**
     * Column titles also act as column identifiers: layoutClientPane finds each column's index by
     * looking up its title, so the titles in USER_TABLE_HEADERS must be distinct.
     */
    private static final String ID_COLUMN             = bundle.getString("KFWc0108");
    private static final String ID_GROUP_COLUMN       = bundle.getString("PANEL_UADM_GROUPCOL_TITLE");
    private static final String NAME_GROUP_COLUMN     = bundle.getString("PANEL_UADM_GROUPNAME_TITLE");
    private static final String NAME_COLUMN           = bundle.getString("KFWc0109");
    private static final String UID_COLUMN            = bundle.getString("KFWc0109a");
    private static final String DESC_COLUMN           = bundle.getString("KFWc0110");
    private static final String LMODD_COLUMN          = bundle.getString("KFWc0111");
    private static final String LMODU_COLUMN          = bundle.getString("KFWc0112");
    /**
     * Shown instead of the internal id "_ USER _" wherever an id is displayed or typed, for
     * example in updateUserTable, refreshUserRow and modifyUser.
     */
    private static final String DEFAULT_USERID_TEXT   = bundle.getString("KFWc0121");
    /**
     * Posted to the "-1058" pool entry when UserIdFieldKeyListener rejects a typed character.
     */
    private static final String USERID_INVALID_MSG    = msgBundle.getString("USER_ID_AS_TYPED_INVALID_MSG");

    /**
     * Keys that getActionContext adds to the action context, so actions built for popups can reach
     * this dialog and the number of selected rows.
     */
    protected static final String CONTEXT_DIALOG = "fw.pres.dialogs.USER_ADMIN_DIALOG";
    protected static final String CONTEXT_SELECTED_COUNT = "fw.pres.dialogs.SELECTED_OBJECT_COUNT";
    /**
     * Order of the model's columns; with this order the looked-up indexes are id 0, name 1, unique
     * id 2, description 3, modification date 4 and modifying user 5.
     */
    private static final String[] USER_TABLE_HEADERS =   { ID_COLUMN,
                                                           NAME_COLUMN,
                                                           UID_COLUMN,
                                                           DESC_COLUMN,
                                                           LMODD_COLUMN,
                                                           LMODU_COLUMN   };
    

    /**
     * Joins the translated object term and permission term in each line of the dependency message
     * built by processXRef.
     */
    private static         String PARTS_SEPARATOR
                                   = " - ";

    // Internal node types for authority tree
    private static         String AUTH_NODE = "AuthNode";
    /**
     * Node types given to tree models: one ROOT_NODE per tree, REALM_NODE for branches directly
     * under the root and AUTH_NODE for deeper branches; modelSelected builds checkboxes only for
     * AUTH_NODE nodes.
     */
    private static         String REALM_NODE = "RealmNode";
    private static         String ROOT_NODE = "RootNode";

    // An application property can disable cell editing, whereby a user may edit ID, Name, and Description
    // at the table level.
    private static boolean isCellEditingEnabled = true;
    /**
     * Raw property text, kept so the constructor can trace it.
     */
    private static String cellEditingEnabledOption;
    static {
        // Read once when the class loads; only the text "false", in any letter case, turns cell
        // editing off, and a missing or different value leaves it on.
        cellEditingEnabledOption = CNPGlobalAppContext.getProperty("tep.useradmin.cell.editing.enabled");
        if ((cellEditingEnabledOption != null) && (cellEditingEnabledOption.equalsIgnoreCase("false"))) {
            isCellEditingEnabled = false;
        }
    }

    /**
     * Toolbar action ids handled by UserPanelAdapter.actionPerformed; each applies to users or
     * groups depending on the selected top tab.
     */
    public interface Action {
        static final public int USERCREATE        = 1000;
        static final         int USERCREATEANOTHER= 1001;
        static final         int USERDELETE       = 1002;
    }

    /**
     * Keeps the raw permission id apart from the translated label, so actionPerformed can build
     * the permission key and setCheckBox can find the box again.
     */
    private class MyCheckBox extends JCheckBox {
        MyCheckBox(String id, String text) {
            super(text);
            this.id=id;
        }
        public String getID() {
            return this.id;
        }
        String id;
    }

    /**
     * Typed placeholder passed by buildPopup so ObjectTypeMgr can look up the popup actions
     * registered for the "kfw.UserAdminRow" type.
     */
    private class UserAdminRow implements Typed {
        public String getType() {
            return "kfw.UserAdminRow";
        }
    }

    /**
     * Pairs a displayed id with a finished table row so updateUserTable can sort rows by id before
     * adding them; toString returns the id, which the string ordering of its OrderedSet compares,
     * and equality also uses only the id.
     */
    private class SortEntry {
        
        private SortEntry(String id, Object[] rowSet) {
            this.id = id;
            this.rowSet = rowSet;
        }
        
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (other instanceof SortEntry) {
                return id.equals(((SortEntry)other).id);
            }
            return false;
        }
        
        public String toString() {
            return id;
        }
        
        public Object[] rowSet() {
            return rowSet;
        }
        
        private String     id;
        private Object[]   rowSet;        
    }
    
    /**
     * Held in the id column of each row: the displayed id (the typed id, or the default user text)
     * plus the User it belongs to; the table shows it through toString, and the row's User is
     * reached through getUser.
     */
    private class SelectorProxy {

        public SelectorProxy( String identifier, User user ) {
            this.identifier = identifier;
            this.user       = user;
        }

        public User getUser() {
            return user;
        }
        
        /**
         * Replaces the User and returns the one it held before, which may be null.
         */
        public User setUser(User user) {
            User   previousUser = this.user;
            this.user = user;
            return previousUser;
        }

        public String getID() {
            return identifier;
        }

        public void setID(String identifier) {
            this.identifier = identifier;
        }

        public String toString() {
            return identifier;
        }

        public String dumpProxy() {
            StringBuffer buffer = new StringBuffer("SelectorProxy Object: ID=");
            buffer.append(identifier).append(", User=").append(user);
            return buffer.toString();
        }

        /**
         * Two proxies are equal when their displayed ids match, whatever User they hold.
         */
        public boolean equals(Object other) {
            if ( other == this ) {
                return true;
            }
            if ( other instanceof SelectorProxy ) {
                return identifier.equals(((SelectorProxy)other).identifier);
            }
            return false;
        }

        /**
         * Because this is an inner class, the assignments after the first two clear the enclosing
         * dialog's data pool and lower panels, not fields of the proxy.
         */
        public void cleanup() {
            user = null;
            identifier = null;
            panelDataPool = null;
            if(applicationsPane != null) {
                applicationsPane.cleanup();
                applicationsPane = null;
            }
            if(navigatorViewsPane != null) {
                navigatorViewsPane.cleanup();
                navigatorViewsPane = null;
            }
            if(membersPane != null) {
                membersPane.cleanup();
                membersPane = null;
            }
            if(membersOfPane != null) {
                membersOfPane.cleanup();
                membersOfPane = null;
            }
        }

        private User   user       = null;
        private String identifier = null;
    }

    private class UserDataTabbedAdapter extends TabbedAdapter {
        /**
         * Top tab pane with its popup menu turned off.
         */
        public boolean isPopupEnabled() {
            return false;
        }
    }

    private class UserDataTreeAdapter extends TreeAdapter {
        /**
         * Permission tree with its popup menu turned off.
         */
        public boolean isPopupEnabled() {
            return false;
        }
    }

    /**
     * Wraps either a deserialized CPanel or a bare UserPanelHandler, and forwards activate and
     * deactivate to that handler so the panel can react when its tab is shown or left.
     */
    private class UserDataPanelAdapter extends PanelAdapter {
        public UserDataPanelAdapter(CPanel thePane) {
            addComponent(thePane);
            this.thePane = thePane;
            // Only panels whose class handler implements UserPanelHandler receive activation
            // calls; for other panels theHandler stays null and activation changes nothing extra.
            CPanelHandler classHandler = thePane.getClassHandler();
            if ( classHandler instanceof UserPanelHandler ) {
                theHandler = (UserPanelHandler)classHandler;
            }
        }

        public UserDataPanelAdapter(UserPanelHandler theHandler) {
            // Adds no component; the authorities tab is built this way with the dialog as handler,
            // so showing that tab calls panelActivated and resets the status text.
            this.theHandler = theHandler;
        }

        public void activate() {
            super.activate();
            if ( theHandler != null ) {
                theHandler.panelActivated();
            }
        }

        public void deactivate() {
            super.deactivate();
            if ( theHandler != null ) {
                theHandler.panelDeactivated();
            }
        }

        /**
         * Removes the wrapped panel only when one was added; the handler reference is always
         * dropped.
         */
        public void cleanup() {
            if ( thePane != null ) {
                removeComponent(thePane);
                thePane = null;
            }
            theHandler = null;
        }

        UserPanelHandler   theHandler = null;
        CPanel             thePane    = null;
    }

    /**
     * Upper panel that holds the Users/Groups tabs and the toolbar; its toolbar actions call back
     * into the dialog with isUserTab() choosing user or group mode.
     */
    private class UserPanelAdapter extends PanelAdapter implements ActionAdapterListener {

        private UserPanelAdapter(UserAdministrationDialog uaDialog) {
            this.uaDialog = uaDialog;
            setPopupEnabled(true);
        }

        public boolean isSplittable() {
            return false;
        }

        /**
         * Returns null, so no toolbar appears, when the operator may not modify users; otherwise
         * it creates the three actions and stores them on the dialog, where the selection listener
         * later enables or disables them.
         */
        public ToolBarAdapter buildToolBar() {
            
            Object   null_object = null;
            Function function    = unit.entry(entryOf.Public, "buildToolBar()");
    
            ToolBarAdapter toolBar = null;
            // Build the toolbar and add the new user and new group buttons
            if (uaDialog.userModify) {
                toolBar = new ToolBarAdapter(getAppContext());

                ImageIcon createNewIcon     = new ImageIcon (imageBundle.getImage ("KFWd049a"));
                ImageIcon createAnotherIcon = new ImageIcon (imageBundle.getImage ("KFWd049b"));
                ImageIcon removeUserIcon    = new ImageIcon (imageBundle.getImage ("KFWd049c"));
        
                uaDialog.createNew = new ActionAdapter(this,Action.USERCREATE, bundle.getString("KFWc0105"), createNewIcon);
                createNewButton = (JButton)toolBar.addAction(uaDialog.createNew);
                uaDialog.createAnother = new ActionAdapter(this,Action.USERCREATEANOTHER, bundle.getString("KFWc0106"), createAnotherIcon);
                createAnotherButton = (JButton)toolBar.addAction(uaDialog.createAnother);
                uaDialog.removeUser = new ActionAdapter(this,Action.USERDELETE, bundle.getString("KFWc0107"), removeUserIcon);
                removeUserButton = (JButton)toolBar.addAction(uaDialog.removeUser);
            }
            return (ToolBarAdapter) function.exitFunction(toolBar);
    
        }
        
        /**
         * Swaps icons, tooltips and enabled state of the three buttons to match the tab; it does
         * nothing when the toolbar was not built, and a tab value other than USER_TAB or GROUP_TAB
         * leaves the buttons as they are.
         */
        private void updateToolBar(int tab) {

            switch (tab) {
                case USER_TAB:
                    if (createNewButton != null) {
                        createNewButton.setIcon(userNewIcon);
                        createNewButton.setToolTipText(userNewText);
                        createNewButton.setEnabled(isCreateNewInContext());
                    }
                    if (createAnotherButton != null) {
                        createAnotherButton.setIcon(userAnotherIcon);
                        createAnotherButton.setToolTipText(userAnotherText);
                        createAnotherButton.setEnabled(isCreateAnotherInContext());
                    }
                    if (removeUserButton != null) {
                        removeUserButton.setIcon(userRemoveIcon);
                        removeUserButton.setToolTipText(userRemoveText);
                        removeUserButton.setEnabled(isRemoveInContext());
                    }
                    break;
                case GROUP_TAB:
                    if (createNewButton != null) {
                        createNewButton.setIcon(groupNewIcon);
                        createNewButton.setToolTipText(groupNewText);
                        createNewButton.setEnabled(isCreateNewInContext());
                    }
                    if (createAnotherButton != null) {
                        createAnotherButton.setIcon(groupAnotherIcon);
                        createAnotherButton.setToolTipText(groupAnotherText);
                        createAnotherButton.setEnabled(isCreateAnotherInContext());
                    }
                    if (removeUserButton != null) {
                        removeUserButton.setIcon(groupRemoveIcon);
                        removeUserButton.setToolTipText(groupRemoveText);
                        removeUserButton.setEnabled(isRemoveInContext());
                    }
                    break;
            }
        }

        public void actionPerformed(ActionAdapterEvent event) {

            Object   null_object = null;
            Function function    = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
            // isUserTab() is passed as the mode: true creates, copies or removes users, false does
            // the same for groups.
            switch (event.getAction()) {
                case Action.USERCREATE:
                    uaDialog.createNewUser( isUserTab());
                    break;

                case Action.USERCREATEANOTHER:
                    uaDialog.createAnotherUser(isUserTab());
                    break;

                case Action.USERDELETE:
                    uaDialog.removeUsers(isUserTab());
                    break;
            }

            function.exit();

        }

        /**
         * Clears the dialog's action fields before the superclass cleanup; because the dialog's
         * own cleanup calls this first, its later null checks on those three fields find them
         * already cleared.
         */
        public void cleanup() {
            uaDialog.createNew        = null;
            uaDialog.createAnother    = null;
            uaDialog.removeUser       = null;

            super.cleanup();
        }

        private UserAdministrationDialog uaDialog;

        private JButton createNewButton       = null;
        private JButton createAnotherButton   = null;
        private JButton removeUserButton      = null;
    }

    /**
     * Factory that only calls the constructor.
     */
    public static UserAdministrationDialog make(Frame parent) {
        return new UserAdministrationDialog(parent);
    }

    public UserAdministrationDialog (Frame parent) {

        // Once built, the dialog becomes visible from the loader started by updateClientFromModel,
        // not from this constructor.
        super(parent, true, 15, true);

        Object   null_object = null;
        Function function    = unit.entry(entryOf.Public,"UserAdministrationDialog(Frame)");

        if (function.isTracing(classOf.Detail)) {
            function.print("TEP startup cellEditingEnabledOption = " + cellEditingEnabledOption);
        }
        theFrame = parent;

        // A single pool is shared by the dialog and every lower panel; values are seeded in
        // selectNewUser and read back in collectChanges.
        panelDataPool = new PBasedPanelDataPool();
        // Registered so pool changes reach processPBasedEvent; the next statement sets userModify
        // from a fresh copy of the current user's record, checking group grants as well, and that
        // flag decides the toolbar, the Groups tab, double-click editing, cell editing and
        // checkbox enabling.
        panelDataPool.addPBasedListener(this);

        // test for user modification allowed
        userModify = isPermitted (UserManager.getUser(UserManager.getCurrentUser().getUserId(), true, true), "KFW/USER/*/MODIFY", true);

        setTitle(bundle.getString("KFWc0100"));
        setResizable(true);
        layoutClientPane();
        dialog.setModal(true);
        // Centres the window: a 1280 by 1024 screen and a 650 by 650 dialog give the point (315,
        // 187).
        Dimension screenSize = dialog.getToolkit().getScreenSize();
        Dimension dialogSize = getWindow().getSize();
        setSuitableLocation(new Point((screenSize.width - dialogSize.width) / 2,
                                      (screenSize.height - dialogSize.height) / 2),
                            null);

        // updateClientFromModel returns as soon as its loader thread has started; the table is
        // filled later on the event thread.
        if (!updateClientFromModel()) {
            end();
        }

        // Ask to save a modified user before the window closes
        windowListener = new WindowAdapter() {
            // On closing, any active cell edit is committed and changes collected, then rows are
            // scanned for the first dirty User; only that one is selected and offered for saving,
            // and the scan stops there.
            public void windowClosing(WindowEvent e){
                // A null pool means cleanup has already run, so there is nothing left to save.
                if (UserAdministrationDialog.this.panelDataPool == null) { 
                    return;
                }
                stopCellEditing();
                collectChanges();
                int numRows = UserAdministrationDialog.this.userTableModel.getRowCount();
                for(int ii = 0; ii < numRows; ++ii) {
                    User user = ((SelectorProxy)UserAdministrationDialog.this.userTableModel.getValueAt(ii, UserAdministrationDialog.this.idColumn)).getUser();
                    if (user != null && user.isDirty()) {
                        UserAdministrationDialog.this.selectedUser = user;
                        UserAdministrationDialog.this.selectedRow = ii;
                        UserAdministrationDialog.this.requestSaveConfirmation();
                        break;
                    }
                }
            }
        };
        addWindowListener(windowListener);

        function.exit();
    }

    /**
     * The user table gets the initial keyboard focus.
     */
    protected Component getInitialFocusComponent() {
        return userTable;
    }

    // UserPanelHandler Implementation
    //
    public void panelActivated() {
        // update ready status on activation
        if ( panelDataPool != null ) {
            // Writing the ready text to "-1058" triggers processPBasedEvent, which passes it to
            // setStatus when a user is selected.
            panelDataPool.setCurrentValue("-1058",READY_TEXT);
        }
    }

    /**
     * Nothing to undo when the authorities tab is left.
     */
    public void panelDeactivated() {
    }

    /**
     * Builds a horizontal splitter with the upper panel (Users/Groups tabs over the user table)
     * and the lower tab pane (authorities, allowed applications, navigator views, members of and,
     * for groups, members), then sizes the window.
     */
    private void layoutClientPane () {

        Object   null_object = null;
        Function function    = unit.entry(entryOf.Public,"layoutClientPane");

        // Setup the dialog
        //-----------------
        JPanel pane = new JPanel(new BorderLayout());
        // Everything is placed in a border-layout panel that fills the centre of the client pane.
        getClientPane().add(pane, "Center");

        // Splitter Pane
        //---------------------
        // Create the Splitter Pane
        theSplitter = new SplitterAdapter();
        // Orientation set on the splitter adapter; the divider position is set at the end from the
        // window height.
        theSplitter.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        pane.add((Component)(theSplitter.getComponent()));

        // Upper part of the splitter: holds the toolbar and the top tab pane.
        userPanel = new UserPanelAdapter(this);
        userPanel.setLayoutConstraints(new Integer(0));
        userPanel.setSplittable(false);
        JPanel uPane = (JPanel)userPanel.getComponent();
        uPane.setLayout(new BorderLayout());

        //
        // Table
        //------
        // Create the User Table Model
        userTableModel = new UserTableModel();
        // Create the User Table
        userTable = new ToolTipTable(userTableModel);

        // The custom column model remembers hidden columns, so refreshUserRow can hide the unique
        // id column on the group tab and put it back in its old place.
        userTableColumnModel = new UserTableColumnModel();
        userTable.setColumnModel(userTableColumnModel);

        int numColumns = USER_TABLE_HEADERS.length;
        // Adding a column to the model makes JTable rebuild its columns into userTableColumnModel,
        // whose addColumn records each one in allTableColumns.
        if (userTableModel.getColumnCount() != numColumns) {
            for (int ii = 0; ii<numColumns; ++ii) {
                userTableModel.addColumn(USER_TABLE_HEADERS[ii]);
            }
        } 
        // Indexes are looked up by title; nothing is hidden yet, so these view indexes equal the
        // model indexes and are used for both from here on.
        TableColumnModel colModel = userTable.getColumnModel();
        idColumn           = colModel.getColumnIndex(ID_COLUMN);
        nameColumn         = colModel.getColumnIndex(NAME_COLUMN);
        descriptionColumn  = colModel.getColumnIndex(DESC_COLUMN);
        lastModUserColumn  = colModel.getColumnIndex(LMODU_COLUMN);
        lastModDateColumn  = colModel.getColumnIndex(LMODD_COLUMN);
        uniqueIdColumn     = colModel.getColumnIndex(UID_COLUMN);
        TableHelper.prepStdHeaderRenderer(userTable);
        TableHelper.resizeTableColumnHeaders(userTable,15);

        // NB: Table cell renderers are stored in a table on a per-class basis, so renderers are defined per column.

        // Create cell renderer to display date in CT format.
        dateCellRenderer = new CTDateCellRenderer();

        // Create cell renderer to display tootip text
        UserTableCellRenderer theUserTableCellRenderer = new UserTableCellRenderer();

        // set cell rendeer columns
        colModel.getColumn(lastModDateColumn).setCellRenderer(dateCellRenderer);
        // The date renderer only changes the modification date column; tooltip renderers follow
        // for the text columns.
        if (function.isTracing(classOf.Detail)) {
            function.print("isCellEditingEnabled = " + isCellEditingEnabled);
        }
        // With cell editing on, the id column gets its own editor that edits through the row's
        // SelectorProxy, and name and description share a plain text editor; only the plain editor
        // has the dialog as listener, so only those edits call editingStopped here.
        if (isCellEditingEnabled) {
            userTableEditor     = new UserTableEditor          ();
            userIdTableEditor   = new UserIdTableEditor        ();
            userTableEditor.addCellEditorListener              (this);
            //
            colModel.getColumn(idColumn         ).setCellEditor (this.userIdTableEditor);
            colModel.getColumn(nameColumn       ).setCellEditor (this.userTableEditor);
            colModel.getColumn(descriptionColumn).setCellEditor (this.userTableEditor);
        }

        // allow display for long columns
        colModel.getColumn(idColumn         ).setCellRenderer(theUserTableCellRenderer);
        // Each text column uses a renderer that adds a tooltip when the text is wider than its
        // column.
        colModel.getColumn(nameColumn       ).setCellRenderer(theUserTableCellRenderer);
        colModel.getColumn(descriptionColumn).setCellRenderer(theUserTableCellRenderer);
        colModel.getColumn(uniqueIdColumn   ).setCellRenderer(theUserTableCellRenderer);
        colModel.getColumn(lastModUserColumn).setCellRenderer(theUserTableCellRenderer);

        TableHelper.prepStdTable(userTable,false);

        // Selection control
        userTable.setRowSelectionAllowed(true);
        userTable.setColumnSelectionAllowed(false);

        //
        // Selection Handling
        //-------------------
        // Create the context click handler
        contextClickHandler = new MouseAdapter() {
            // Right-button release opens the context menu; a left double-click with exactly one
            // row selected opens the modify dialog when the operator may modify users.
            public void mouseReleased(MouseEvent e) {
                if ( SwingUtilities.isRightMouseButton(e) ) {
                    showContextMenu(e);
                } else if ((userModify) & (SwingUtilities.isLeftMouseButton(e)) & (e.getClickCount() == 2)) {
                    // activate the modify user handler if exactly one row is selected
                    if (userTable.getSelectedRowCount() == 1) {
                        // If the row's User is still being fetched, modifyUserAfterFetch defers
                        // the dialog until selectNewUser finishes loading.
                        int rowIndex = userTable.rowAtPoint(e.getPoint());
                        userTable.setRowSelectionInterval(rowIndex,rowIndex);
                        if (rowSelectionAllowed && selectedUser != null) {
                            modifyUser(isUserTab());
                        } else {
                            modifyUserAfterFetch = true;
                        }
                    }
                }
            }
        };

        userTable.addMouseListener(contextClickHandler);

        // Create the Selection Listener
        userTableSelectionListener = new ListSelectionListener() {
            // Ignores intermediate drag events and anything arriving while the table is locked, so
            // programmatic selection changes made under a lock do not reload a record.
            public synchronized void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting() || isUserTableLocked()) {
                    return;
                }

                // Commits any open cell edit first so the edited text is part of what the next
                // step checks for changes.
                stopCellEditing();
                int selectedCount = userTable.getSelectedRowCount();
                if (rowSelectionAllowed) {
                    if (selectedCount == 1) {

                        // rowSelectionAllowed is cleared before loading so selection changes made
                        // during the load take the restore branch below; selectNewUser sets it
                        // true again when it finishes.
                        rowSelectionAllowed = false;
                        lockUserTable();
                        showLowerPane(true);
                        selectNewUser(e, true);
                        unlockUserTable();

                    } else {
                        // With zero or several rows selected the lower panels are hidden;
                        // selectNewUser with false still offers to save the previous record but
                        // loads nothing new.
                        lockUserTable();
                        showLowerPane(false);
                        selectNewUser(e, false);
                        unlockUserTable();
                    }
                    // Copy needs exactly one loaded record and removal depends on the selection,
                    // so both actions are re-evaluated after each selection change.
                    if (createAnother != null) {
                        createAnother.setEnabled(isCreateAnotherInContext());
                    }
                    if (removeUser != null) {
                        removeUser.setEnabled(isRemoveInContext());
                    }
                } else {

                    // Restore branch: a load or removal is running, so the operator's click is
                    // undone by reselecting the previous rows.
                    int rowCount = userTable.getRowCount();
                    if (selectedRows != null) {
                        // The listener is detached while rows are reselected so these programmatic
                        // changes do not re-enter valueChanged.
                        userTable.getSelectionModel().removeListSelectionListener(userTableSelectionListener);

                        boolean firstRow = true;
                        // reselect the rows that were selected before
                        for (int ii = selectedRows.length-1; ii>=0; --ii) {
                            // Walks from the last saved index to the first; the first valid one
                            // replaces the selection and the rest are added, and entries set to -1
                            // by removeUsers are skipped, so {2, 5, -1} selects 5 and then adds 2.
                            if (selectedRows[ii] >= 0) {
                                if (firstRow) {
                                    userTable.setRowSelectionInterval(selectedRows[ii], selectedRows[ii]);
                                    firstRow = false;
                                } else {
                                    userTable.addRowSelectionInterval(selectedRows[ii], selectedRows[ii]);
                                }
                            }
                        }
                        userTable.getSelectionModel().addListSelectionListener(userTableSelectionListener);
                    } else {
                        // Clamps a stale index, for example 7 in a table of 4 rows becomes 0.
                        if (selectedRow < 0 || selectedRow >= rowCount) {
                            // Selected row is now beyond the size of the table.
                            selectedRow = 0;
                        }
                        userTable.setRowSelectionInterval(selectedRow, selectedRow);
                    }
                }

            }  // end of valueChanged
        };

        ListSelectionModel selectionModel = userTable.getSelectionModel();
        // Several rows may be selected so they can be removed together; several selected rows
        // never load a record.
        selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        selectionModel.addListSelectionListener(userTableSelectionListener);


        // create the scroll pane
        userScroller = new JScrollPane(userTable);
        // Scroll bars appear only when the table does not fit.
        userScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        userScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Top tabs: tab 0 shows the user table and tab 1 (Groups) exists only with modify rights;
        // the selected tab index is stored as the table type by setTableType, so USER_TAB and
        // GROUP_TAB must match these positions.
        tabbedAdapterTop = new UserDataTabbedAdapter();
        tabbedAdapterTop.setLayoutConstraints(new Integer(1));
        tabbedAdapterTop.setSplittable(false);
        tabbedAdapterTop.registerComponentListeners();
        ((JTabbedPane)tabbedAdapterTop.getComponent()).addTab(bundle.getString("USERS"), 
                                            new ImageIcon(imageBundle.getImage("USERS")),
                                            userScroller, bundle.getString("USERS"));
        // Without modify rights only the Users tab exists, so getTableType stays at USER_TAB.
        if (userModify) {
            ((JTabbedPane)tabbedAdapterTop.getComponent()).addTab(bundle.getString("USERGROUPS"), 
                                               new ImageIcon (imageBundle.getImage("USERGROUPS")),
                                               null, bundle.getString("USERGROUPS"));
        }
        ((JTabbedPane)tabbedAdapterTop.getComponent()).addChangeListener(this);
        uPane.add((JTabbedPane)tabbedAdapterTop.getComponent(), "Center");

        //
        // Tabbed Pane
        //-----------------
        // Create the Tabbed Pane
        tabbedAdapter = new UserDataTabbedAdapter();
        // Lower tab pane holding the panels for the selected record.
        tabbedAdapter.setLayoutConstraints(new Integer(1));
        tabbedAdapter.setSplittable(false);
        tabbedAdapter.registerComponentListeners();

        //
        // Authorities Compound Panel
        //---------------------------
        // Create the panel
        authPanel = new UserDataPanelAdapter(this);
        // The authorities tab: a tree of permission realms on the left and checkboxes for the
        // selected node on the right.
        authPanel.setLayoutConstraints(new Integer(0));
        authPanel.putProperty("-1022",bundle.getString("KFWc0104"));
        authPanel.putProperty("-3000","KFWd051");
        tabbedAdapter.addComponent(authPanel);
        JPanel authPane = (JPanel)authPanel.getComponent();
        authPane.setLayout(new GridLayout());

        objectPanel = new JPanel(new BorderLayout());

        // Objects tree panel
        authorityTree = new UserDataTreeAdapter();
        ((JTree)authorityTree.getComponent()).setModel(null);
        // The tree has no model until a record is selected; selectNewUser builds and sets one for
        // each record.
        treeScroller = new JScrollPane((Component)(authorityTree.getComponent()));
        treeScroller.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                   bundle.getString("KFWc0102"),
                                                                   TitledBorder.LEFT,
                                                                   TitledBorder.DEFAULT_POSITION,
                                                                   null,
                                                                   Colors.borderTextForeground()),
                                                                   BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        authorityTree.registerComponentListeners();
        // Tree selections are delivered to modelSelected, which rebuilds the checkbox list.
        authorityTree.addModelSelectListener(this);

        objectPanel.add(treeScroller, "Center");

        // Selected user panel
        JPanel authsPanel = new JPanel(new BorderLayout());
        // Rebuilt on each tree selection with one horizontal row panel per permission.
        authList = new JPanel();
        authsScroller = new JScrollPane();
        authsScroller.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                   bundle.getString("KFWc0104"),
                                                                   TitledBorder.LEFT,
                                                                   TitledBorder.DEFAULT_POSITION,
                                                                   null,
                                                                   Colors.borderTextForeground()),
                                                                   BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        authList.setLayout(new BoxLayout(authList, BoxLayout.Y_AXIS));
        authsPanel.add(authsScroller, BorderLayout.CENTER);

        // Add both panels to authPane
        authPane.add(objectPanel);
        authPane.add(authsPanel);

        // Allowed Applications Panel
        applicationsPane = bundle.getPanel("panels/allowedappspanel.ser", false);
        // The allowed applications panel is deserialized from a resource and reads and writes the
        // pool under "-1032" and "-1032a".
        UserDataPanelAdapter appPanel = new UserDataPanelAdapter(applicationsPane);
        appPanel.setLayoutConstraints(new Integer(1));
        appPanel.putProperty("-1022",bundle.getString("KFWc0104b"));
        appPanel.putProperty("-3000","KFWd053");
        tabbedAdapter.addAdapter(appPanel);

        // Navigator Views Panel
        navigatorViewsPane = bundle.getPanel("panels/navigatorviewspanel.ser", false);
        // The cast requires this panel's class handler to be a NavigatorViewsPanelHandler; it is
        // given the dialog so it can call back.
        if ( navigatorViewsPane != null ) ((NavigatorViewsPanelHandler)navigatorViewsPane.getClassHandler()).setDialog(this);
        UserDataPanelAdapter viewPanel = new UserDataPanelAdapter(navigatorViewsPane);
        viewPanel.setLayoutConstraints(new Integer(2));
        viewPanel.putProperty("-1022",bundle.getString("KFWc0104a"));
        viewPanel.putProperty("-3000","KFWd052");
        tabbedAdapter.addAdapter(viewPanel);

        // The same assignment panel resource is loaded twice: this copy edits "MEMBERS_OF", the
        // groups the selected record belongs to, and allows only group assignment.
        membersOfPane = bundle.getPanel("panels/AssignmentPanel.ser", false);
        if (membersOfPane != null) {
           // The handler is replaced before configuration, so every following call goes to the new
           // handler.
           membersOfPane.setClassHandler(new UserAssignedObjectsPanelHandler());
           AssignmentPanelHandler classHandler = (AssignmentPanelHandler) membersOfPane.getClassHandler();
           classHandler.setDialog(this);
           classHandler.savePanelReference(membersOfPane);
           classHandler.showAssignedButtons(Boolean.TRUE);
           classHandler.afterPanelBuilt();
           classHandler.setObjectType("USER");
           classHandler.setModelHelper("candle.fw.model.ObjectGroupHelperForUser");
           classHandler.setPropertyName("MEMBERS_OF");
           classHandler.setAllowsGroupAssignment(Boolean.TRUE);
           classHandler.setAllowsObjectAssignment(Boolean.FALSE);
           classHandler.setHasAffinityNodes(Boolean.FALSE);

           // Create the panel
           membersOfView = new UserDataPanelAdapter(membersOfPane);
           membersOfView.setLayoutConstraints(new Integer(3));
           membersOfView.putProperty("-1022",bundle.getString("PANEL_MEMBERS_OF_TITLE"));
           membersOfView.putProperty("-3000","USERGROUP");
           tabbedAdapter.addAdapter(membersOfView);
        }

        // Second copy, editing "MEMBERS", the members of a selected group; it allows both group
        // and object assignment, and it is not added to the tab pane here because showLowerPane
        // adds it only on the group tab.
        membersPane = bundle.getPanel("panels/AssignmentPanel.ser", false);
        if (membersPane != null) {
           membersPane.setClassHandler(new UserAssignedObjectsPanelHandler());
           AssignmentPanelHandler classHandler = (AssignmentPanelHandler) membersPane.getClassHandler();
           classHandler.setDialog(this);
           classHandler.savePanelReference(membersPane);
           classHandler.showAssignedButtons(Boolean.TRUE);
           classHandler.afterPanelBuilt();
           classHandler.setObjectType("USER");
           classHandler.setModelHelper("candle.fw.model.ObjectGroupHelperForUser");
           classHandler.setPropertyName("MEMBERS");

           classHandler.setAllowsGroupAssignment(Boolean.TRUE);
           classHandler.setAllowsObjectAssignment(Boolean.TRUE);
           classHandler.setHasAffinityNodes(Boolean.FALSE);

           // Create the panel
           membersView = new UserDataPanelAdapter(membersPane);
           membersView.setLayoutConstraints(new Integer(3));
           membersView.putProperty("-1022",bundle.getString("PANEL_MEMBERS_TITLE"));
           membersView.putProperty("-3000","USERGROUP");
        }

        // Added in this order so the user panel comes first in the splitter and the lower tabs
        // second.
        theSplitter.addAdapter(userPanel);
        theSplitter.addAdapter(tabbedAdapter);

        // size the dialog
        Window window = getWindow();
        // The window starts at 650 by 650; the size is read back in case the window adjusted it.
        Dimension dim = new Dimension(650,650);
        window.setSize(dim);
        dim = window.getSize();

        // Divider at half minus an eighth of the height: 650 gives 325 - 81 = 244.
        theSplitter.setDividerLocation((dim.height/2) - (dim.height/8));

        theSplitter.layout(true);
        theSplitter.render();

        function.exit();
    }

    /**
     * Shows or hides every lower panel, and keeps the members tab present only on the group tab by
     * tracking it in containsMembersView.
     */
    private void showLowerPane(boolean visible) {
        authsScroller.setVisible(visible);
        treeScroller.setVisible(visible);
        applicationsPane.setVisible(visible);
        navigatorViewsPane.setVisible(visible);
        membersOfPane.setVisible(visible);

        //if showing the user table and we have not yet added the Group Membership
        //panelAdapter, add it. Likewise, if we are showing group table and the Group
        //Membership panel has been added, remove it.
        boolean isUserSelected = isUserTab();
        // The members view is removed on the user tab and added on the group tab, each only when
        // needed, so it is never added twice.
        if (isUserSelected  && containsMembersView)
            tabbedAdapter.removeAdapter(membersView);
        else if (!isUserSelected && !containsMembersView)
            tabbedAdapter.addAdapter(membersView);
            
        // The members panel is visible only on the group tab and only when panels are shown;
        // containsMembersView then records whether the members view is in the tab pane.
        membersPane.setVisible(!isUserSelected && visible);
        containsMembersView = !isUserSelected;

        // update ui to  show/hide panels
        getClientPane().revalidate();
        getClientPane().repaint();
    }

    /**
     * Popup entries are those ObjectTypeMgr registers for the UserAdminRow type, with the context
     * from getActionContext.
     */
    protected void buildPopup(MenuDefinition menuDef, ActionDispatcher dispatcher, AdapterInputEvent event) {
        ObjectTypeMgr.addObjectActions(getActionContext(),menuDef,dispatcher, new UserAdminRow(),false);
    }

    /**
     * With one row selected and loaded, removal is allowed unless it is the default user "_ USER
     * _" or the current operator; with more than one row it is allowed and removeUserRow refuses
     * those two per row; with none it is refused.
     */
    public boolean isRemoveInContext() {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "isRemoveInContext()");

        boolean doResult = false;
        int selectedCount = userTable.getSelectedRowCount();
        if ((selectedUser != null) && (selectedCount == 1)) {
            String userId = selectedUser.getUserId();
            // Allow removal only if the selected user is neither the
            // default nor the current user.
            doResult = !userId.equals("_ USER _") &&  // not default user
                        !userId.equals(UserManager.getCurrentUser().getUserId());
        }
        else {
            // One selected row whose record has not loaded also falls here, and 1 > 1 gives false.
            doResult = selectedCount > 1;
        }

        return function.exitFunction(doResult);

    }

    /**
     * Modify needs exactly one selected row.
     */
    public boolean isModifyUserInContext() {
        Object null_object = null;
        int selectedCount = userTable.getSelectedRowCount();
        return unit.entry(entryOf.Public, "isModifyUserInContext()").exitFunction((selectedCount == 1) ? true : false);

    }

    /**
     * Creating a new record is always offered when the toolbar exists.
     */
    public boolean isCreateNewInContext() {
        return true;
    }

    /**
     * Copying needs one selected row whose User has loaded, since that User is the template.
     */
    public boolean isCreateAnotherInContext() {
        Object null_object = null;
        boolean result = ((selectedUser != null) && (userTable.getSelectedRowCount() == 1));
        return unit.entry(entryOf.Public, "isCreateAnotherInContext()").exitFunction(result);
    }

    /**
     * Adds the dialog and the current selected-row count to the superclass context for actions
     * reached through the popup.
     */
    public Hashtable getActionContext() {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "getActionContext()");

        Hashtable htable = super.getActionContext();
        htable.put(CONTEXT_DIALOG, this);

        int count = userTable.getSelectedRowCount();
        htable.put(CONTEXT_SELECTED_COUNT, new Integer(count));

        return (Hashtable)function.exitFunction(htable);
    }

    private void showContextMenu(MouseEvent e) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "showContextMenu(MouseEvent)");

        AdapterInputEvent aie = new AdapterInputEvent(userPanel,e);
        int rowNumber = userTable.rowAtPoint(e.getPoint());
        // Right-clicking an unselected row selects it first and stores the event; the popup then
        // opens at the end of selectNewUser, once that row's User has loaded.
        if ( !userTable.isRowSelected(rowNumber) ) {
            popupMenuEvent = aie;
            userTable.setRowSelectionInterval(rowNumber,rowNumber);
        } else {
            popupRequested(aie);
        }

        function.exit();
    }

    /**
     * Scans the changed range for the first selected row and loads only that one; refreshPanels is
     * used for both the refresh and the save-prompt flags, so firstIndex 2, lastIndex 6 with rows
     * 4 and 6 selected loads row 4.
     */
    private void selectNewUser(ListSelectionEvent e, boolean refreshPanels) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "selectNewUser(ListSelectionListener, boolean)");

        int firstIndex = e.getFirstIndex();
        int lastIndex = e.getLastIndex();

        for (int ii = firstIndex; ii <= lastIndex; ++ii) {
            if (userTable.isRowSelected(ii)) {
                selectNewUser(ii, refreshPanels, refreshPanels);
                break;
            }
        }
        function.exit();
    }

    /**
     * Loads the record in the given row: offers to save the previous one, fetches a fresh copy
     * from UserManager, snapshots it for restoreCurrentRow, builds the permission tree, seeds the
     * pool and pushes it into the lower panels, then runs any deferred modify or popup.
     */
    private void selectNewUser(int selectedRow, boolean refreshPanels, boolean updateCurrentRow) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "selectNewUser(int, boolean)");

        // A negative row (nothing selected) changes nothing.
        if ( selectedRow < 0 ) {
            function.exit();
            return;
        }

        // Offer to save the current user if it has been modified
        if ((selectedUser != null) && updateCurrentRow) {
            // Edits live in the panels and table until collected, so collectChanges must run
            // before isDirty can see them; updateCurrentRow is false after Apply, where the record
            // was just saved.
            collectChanges();
            cleanupPermissionList();
            if (selectedUser.isDirty()) {
                requestSaveConfirmation();
            }
        }

        // The checkbox list is cleared even when no new record is loaded, so no stale permissions
        // stay on screen.
        authList.removeAll();
        authsScroller.setViewportView(authList);

        // Don't try to read the user unless there's a row to show user info
        if (!refreshPanels || (userTableModel.getRowCount() <= 0)) {
            // Stops here when only the prompt was wanted or the table is empty.
            function.exit();
            return;
        }

        // Is the id column being shown?
        TableColumnModel columnModel = userTable.getColumnModel();
        if (idColumn < 0) {
            function.exit();
            return;
        }

        // Get the selector proxy for the selected row and the User from it.
        SelectorProxy sp = (SelectorProxy)userTableModel.getValueAt(selectedRow, idColumn);
        // The row's User supplies only the id; the full record is fetched again below.
        User user = sp.getUser();
        this.selectedRow = selectedRow;

        // set feedback for user to wait
        setUserFeedback(true);

        // Fetching by id gives the stored state; it is marked clean and cloned so a later No to
        // the save prompt can restore the table fields from the clone.
        selectedUser = UserManager.getUser(user.getUserId(), true, true);
        if (selectedUser != null) {
            selectedUser.setDirty(false);
            selectedUserBackup = cloneUser(selectedUser);
            userAuthorModeEligible = isPermitted (selectedUser, "KFW/USER/*/AUTHORMODE_ELIGIBLE");
            userAdminModeEligible = isPermitted (selectedUser, "KFW/USER/*/ADMINMODE_ELIGIBLE");

            // Setup the Authorities tree
            PBasedTree tree = createAuthoritiesTree(selectedUser, sp.getID());
            
            // The previous tree is emptied before the new one replaces it.
            PBasedModel model  = authorityTree.getModel();
            
            if (model != null && model instanceof PBasedTree) {
                ((PBasedTree)model).removeAllNodes();
            }
            
            authorityTree.setModel(tree);

            authorityTree.renderComponent();
            authorityTree.expandAll();

            // Get the User Object node and select it
            PBased sel = null;
            // Walks at most three levels, always taking the first child, and preselects the first
            // node holding permission leaves; for root, then KFW, then USER with leaves, USER is
            // selected, and if none of the three levels has leaves nothing is selected.
            PBased topLevel = (PBased)(tree.childNodes((PBased)(tree.getRootNode()))).nextElement();
            if (topLevel.getProperty("-2012") != null) {
               // topLevel contains the permissions
               sel =  topLevel;
            }
            else {
               PBased level2 = (PBased)(tree.childNodes(topLevel).nextElement());
               if (level2.getProperty("-2012") != null) {
                  // level2 contains the permissions
                  sel = level2;
               }
               else {
                  PBased level3 = (PBased)(tree.childNodes(level2).nextElement());
                  if (level3.getProperty("-2012") != null) {
                     // level3 contains the permissions
                     sel = level3;
                  }
               }
            }

            if(sel != null) authorityTree.selectObject(sel, false);

            // The lock and unlock pairs keep the table disabled during each group of pool writes;
            // because locks are counted, the table is re-enabled only when an outer lock, such as
            // the one the selection listener holds, is also released.
            panelDataPool.setInitialValue("-1036",new Boolean(userModify));

            lockUserTable();

            panelDataPool.setInitialValue("-1032",  selectedUser.getAllowedUserApplications());
            panelDataPool.setInitialValue("-1032a", selectedUser.getAllowedGroupApplications());
            
            unlockUserTable();

            lockUserTable();

            panelDataPool.setInitialValue("-12107b",  selectedUser.getAssignedUserViews());
            panelDataPool.setInitialValue("-12107",   selectedUser.getAssignedViews());
            panelDataPool.setInitialValue("-12107a",  selectedUser.getAssignedGroupViews());
            unlockUserTable();
            lockUserTable();

            // Initial and current values start out equal, so the members-of panel begins with no
            // pending change.
            panelDataPool.setInitialValue("MEMBERS_OF", selectedUser.getMembersOf(false));
            panelDataPool.setCurrentValue("MEMBERS_OF", selectedUser.getMembersOf(false));
            panelDataPool.setInitialValue("SELECTED_USERID", selectedUser.getUserId());
            panelDataPool.setInitialValue("IS_ACTIVATED", membersOfView.isActivated());
            unlockUserTable();

            // Group members are seeded only on the group tab, where the members panel is shown.
            if ( !isUserTab() ) {
                lockUserTable();
                panelDataPool.setInitialValue("MEMBERS", selectedUser.getMembers(false));
                panelDataPool.setCurrentValue("MEMBERS", selectedUser.getMembers(false));
                panelDataPool.setInitialValue("SELECTED_USERID", selectedUser.getUserId());
                panelDataPool.setInitialValue("IS_ACTIVATED", membersView.isActivated());
                unlockUserTable();
            }

            lockUserTable();
            // The panels read their values from the pool only after all of them have been seeded.
            applicationsPane.setData(panelDataPool);
            navigatorViewsPane.setData(panelDataPool);
            membersOfPane.setData(panelDataPool);
            if ( !isUserTab() ) {
                membersPane.setData(panelDataPool);
            }
            unlockUserTable();
        } else {
            // No stored record for this id: beep, report it and hide the lower panels;
            // selectedUser is null afterwards.
            Toolkit.getDefaultToolkit().beep();

            // turn off feedback to notify user
            setUserFeedback(false);

            JOptionPane.showMessageDialog( SwingUtilities.getRoot((Component)getComponent()),
                msgBundle.getString("PANEL_USER_NOTFOUND_ERROR"),
                bundle.getString("KFWc0100"),
                JOptionPane.ERROR_MESSAGE );

            showLowerPane(false);
        }
        // Rewrites the row from the fetched record; with a null User it only adjusts the unique id
        // column's visibility.
        refreshUserRow(selectedUser, this.selectedRow);  // Show who modified it last.
        rowSelectionAllowed = true;

        setUserFeedback(false);

        // Only one deferred action runs: a pending double-click modify wins over a pending context
        // menu, and both need a loaded record.
        if (modifyUserAfterFetch) {
            modifyUserAfterFetch = false;
            if (selectedUser != null) {
                modifyUser(isUserTab());
            }
        } else if (popupMenuEvent != null) {
            if ( selectedUser != null ) {
                popupRequested(popupMenuEvent);
            }
            popupMenuEvent = null;
        }

        function.exit();
    }

    /**
     * The root node is labelled with the row's displayed id, and each top-level permission element
     * becomes a branch through addBranch.
     */
    private PBasedTree createAuthoritiesTree(User user, String id) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "CreateAuthoritiesTree(User,String)");

        PBasedTree tree = new PBasedTree();

        PBasedModel rootmodel = new PBasedModel("Root", ROOT_NODE, id);
        tree.add(rootmodel);
        Enumeration pe = user.getPermissions().propertyElements();
        while(pe.hasMoreElements()) {
            PropertyElement name = (PropertyElement)pe.nextElement();
            addBranch(tree, rootmodel, name, "");
        }

        return (PBasedTree)function.exitFunction(tree);
    }

    /**
     * Recursively turns a permission PropertySet into tree nodes: a set named "*" merges into its
     * parent, any other set becomes a new node, and the non-set children of a set are stored as an
     * Array under "-2012" on that node.
     */
    private void addBranch(PBasedTree tree, MutablePBased parent, PropertyElement element, String prevLevels) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "addBranch(PBasedTree,MutablePBased,PropertyElement,String)");

        String name = element.getName();
        Object value = element.getValue();
        MutablePBased thisNode = null;
        // levels grows as a slash-joined path such as "KFW/USER"; only its emptiness is used here,
        // to tell the first level from deeper ones.
        StringBuffer levels = new StringBuffer(prevLevels);
        if(prevLevels.length() > 0) levels.append("/");
        levels.append(name);
        // A top-level element that is not a PropertySet adds nothing to the tree.
        if(value instanceof PropertySet) {
            Object null_object1 = null;
            if(name.equals("*")) {
               // add the properties to the parent
               thisNode = parent;
            }
            else {
               // add name with the translated term and continue
               String translation = UserManager.translateTerm(name);

               // A counter suffix keeps node keys distinct when the same name appears in several
               // branches, for example "USER:3"; the counter is never reset, so keys stay distinct
               // across every tree this dialog builds.
               StringBuffer childStorageKey = new StringBuffer(name);
               childStorageKey.append(":").append(uniqueID++);

               // Nodes made directly under the root are realm nodes, deeper ones authority nodes;
               // for KFW, then USER, then "*" holding VIEW and MODIFY, KFW becomes a realm node
               // and USER an authority node that holds VIEW and MODIFY.
               String nodeType = ( prevLevels.length() == 0 )? REALM_NODE: AUTH_NODE;

               // Create a new branch
               thisNode = new PBasedModel(childStorageKey.toString(), nodeType, translation);
               tree.add(thisNode);
               tree.addEdge(parent, thisNode, null, lessCollator, null, "-1022");
            }
            Enumeration pe = ((PropertySet)value).propertyElements();
            Array array = null;
            while(pe.hasMoreElements()) {
                PropertyElement next = (PropertyElement)pe.nextElement();
                // Nested sets recurse with this node as parent; other values are leaf permissions
                // collected for this node.
                if(next.getValue() instanceof PropertySet) addBranch(tree, thisNode, next, levels.toString());
                else {
                    if(array == null) {
                        array = new Array();
                    }
                    array.add(next);
                }
            }
            // Nodes without leaf permissions get no "-2012" property, which modelSelected and the
            // preselection walk use to skip them.
            if(array != null) {
                Object null_object2 = null;
                thisNode.putProperty("-2012", array);
            }
        }

        function.exit();
    }

    public void modelOpened(ModelEvent e) {
    }

    /**
     * Rebuilds the checkbox list for the selected tree node, but only while exactly one table row
     * is selected, so a stale tree cannot be edited.
     */
    public void modelSelected(ModelEvent e) {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "modelSelected(ModelEvent)");

        // update the authority panel
        if (userTable.getSelectedRowCount() != 1) {
            function.exit();
            return;
        }

        userAuthorModeEligible = isPermitted (selectedUser, "KFW/USER/*/AUTHORMODE_ELIGIBLE");
        userAdminModeEligible = isPermitted (selectedUser, "KFW/USER/*/ADMINMODE_ELIGIBLE");

        PBasedModel model = (PBasedModel)e.getModel();
        // lastAuthorityPath is reset here and set only when the node holds leaves; actionPerformed
        // builds permission keys from it.
        lastModelSelected = model;
        lastAuthorityPath = null;
        authList.removeAll();

        // If this is an authority node (a key to nested levels), check the data for the array.
        if ( model.getProperty("-1021").equals(AUTH_NODE) ) {

            // Root and realm nodes get no checkboxes, only the glue added at the end.
            boolean processingForSelf = false;
            // The part before the first colon is the node's name, for example "USER:3" gives
            // "USER".
            String typeKey = (String)model.getProperty("-1020");
            int delim = typeKey.indexOf(':');
            if (delim > 0) {
               typeKey = typeKey.substring(0, delim);
            }
            // processingForSelf is true when the operator is editing their own USER or WORKSPACE
            // permissions.
            if (typeKey.equals("USER") || typeKey.equals("WORKSPACE")) {
               processingForSelf =
                  selectedUser.getUserId().equals(UserManager.getCurrentUser().getUserId());
            }
            Array list = (Array)model.getProperty("-2012");
            if (list != null) {
              // The tree path turns into a key prefix through getKeyFromPath.
              lastAuthorityPath = ((PBasedTree)authorityTree.getModel()).getPathForNode(model);

              for(Enumeration ee=list.elements();ee.hasMoreElements();) {
                 PropertyElement sub = (PropertyElement)ee.nextElement();
                 String id = sub.getName();

                 StringBuffer permissionKey = new StringBuffer(getKeyFromPath(lastAuthorityPath));
                 permissionKey.append(id);

                 // The checkbox keeps the raw id and shows the translated term; the dialog handles
                 // its clicks in actionPerformed.
                 MyCheckBox cb =  new MyCheckBox(id, UserManager.translateTerm(id));
                 cb.addActionListener(this);
                 Object value = sub.getValue();

                 if (value instanceof java.lang.Boolean) {
                     cb.setSelected(((Boolean)value).booleanValue());
                 }

                 else if (value instanceof java.lang.String) {
                     String stringVal = ((String)value).toUpperCase();

                     // Assume true if empty
                     boolean value_enabled = true;
                     boolean value_visual = true;
                     if (stringVal.length() > 0) value_enabled = (stringVal.charAt(0) == 'T');
                     if (stringVal.length() > 1) value_visual = (stringVal.charAt(1) != 'I');
                     // Without modify rights every box with a string value is disabled.
                     value_visual &= userModify;

                     cb.setSelected(value_enabled);
                     cb.setEnabled(value_visual);
                     if (function.isTracing(classOf.Detail)) {
                         function.print(cb.getText() + " (1)--> " + value_visual);
                     }
                 }

                 // An operator's own MODIFY and VIEW boxes for USER and WORKSPACE are always
                 // disabled.
                 if (processingForSelf &&
                     (id.equals("MODIFY") || id.equals("VIEW"))) {
                       cb.setEnabled(false);
                       if (function.isTracing(classOf.Detail)) {
                           function.print(cb.getText() + " (2)--> false");
                       }
                 }
                 if (function.isTracing(classOf.Detail)) {
                     function.print("self = " + processingForSelf);
                     function.print ("id = " + id);
                     function.print ("userAuthorModeEligible = " + userAuthorModeEligible);
                     function.print ("userAdminModeEligible = " + userAdminModeEligible);
                 }
                 // Process Authormode/Adminmode settings
                 // when processing for self
                 // KFW/USER/*/AUTHORMODE is enabled only if user is eligible 
                 // KFW/USER/*/ADMINMODE is enabled only if user is eligible
                 if (processingForSelf) {
                    // On one's own record, AUTHORMODE and ADMINMODE are enabled only when the
                    // record is eligible; enabling sets okOverride, which processPBasedEvent later
                    // uses to keep buttons 1 and 4 of the button panel enabled.
                    if (id.equals("AUTHORMODE")) {
                       if (userAuthorModeEligible == true) {
                          cb.setEnabled(true);
                          if (function.isTracing(classOf.Detail)) {
                              function.print(cb.getText() + " (3)--> true");
                          }
                          okOverride = true;
                          EditButtonPanel bp = getButtonPanel();
                          bp.getButton(1).setEnabled(true);
                          bp.getButton(4).setEnabled(true);
                       } else {
                          cb.setEnabled(false);
                          if (function.isTracing(classOf.Detail)) {
                              function.print(cb.getText() + " (4)--> false");
                          }
                       }
                    }
                    if (id.equals("ADMINMODE")) {
                       if (userAdminModeEligible == true) {
                          cb.setEnabled(true);
                          if (function.isTracing(classOf.Detail)) {
                              function.print(cb.getText() + " (5)--> true");
                          }
                          okOverride = true;
                          EditButtonPanel bp1 = getButtonPanel();
                          bp1.getButton(1).setEnabled(true);
                          bp1.getButton(4).setEnabled(true);                        
                       } else {
                          cb.setEnabled(false);
                          if (function.isTracing(classOf.Detail)) {
                              function.print(cb.getText() + " (6)--> false");
                          }
                       }
                    }
                 }

                 // group privileges
                 // check if the user is in a group (one or more) that has the specified permission
                 // if so, then disable the button from being de-selected
                 boolean user_group_enabled = false;
                 // A group grant for this key, Boolean true or a string starting with T, forces
                 // the box checked and disabled and adds a group icon with a tooltip, so a group
                 // permission cannot be cleared here.
                 Object user_group_value = selectedUser.getGroupPermissionValue(permissionKey.toString());
                 if (user_group_value != null) {
                     if (user_group_value instanceof java.lang.Boolean) {
                         user_group_enabled = ((Boolean)user_group_value).booleanValue();
                     }
                     else if (user_group_value instanceof java.lang.String) {
                         String stringVal = ((String)user_group_value);
                         user_group_enabled = (stringVal.charAt(0) == 'T');
                     }               
                 }
                 // Each row is its own horizontal panel holding the checkbox, a label (group icon
                 // or empty) and glue; setCheckBox relies on finding checkboxes one level down in
                 // these rows.
                 JPanel panel = new JPanel();
                 panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

                 if(user_group_enabled) {
                     cb.setSelected(cb.isSelected() || user_group_enabled);
                     cb.setEnabled(!user_group_enabled);
                     ImageIcon[] icons = new ImageIcon[1];
                     icons[0] = new ImageIcon(imageBundle.getImage("USERGROUP_SMALL"));
                     JLabel groupLabel = new JLabel(icons[0]);
                     groupLabel.setToolTipText(bundle.getString("GROUP_CONTRIBUTION"));
                     panel.add(cb);
                     panel.add(groupLabel);
                 }
                 else {
                     panel.add(cb);
                     panel.add(new JLabel());
                 }
                 panel.add(Box.createHorizontalGlue());
                 authList.add(panel);
              }
           }
        }
        // The trailing glue keeps the rows packed at the top of the list.
        authList.add(Box.createVerticalGlue());
        authsScroller.setViewportView(authList);

        function.exit();
    }

    /**
     * True when the User holds the permission itself, with checkAnyGroup passed through, or when a
     * group value for it is Boolean true or a string starting with T; the group fallback runs even
     * when checkAnyGroup is false.
     */
    protected boolean isPermitted( User user, String actionId,
                                   boolean checkAnyGroup) {

        Object null_object = null;
        Function function = unit.entry(entryOf.Restricted, "isPermitted(User, String, boolean)");

        boolean doResult = false;
        boolean user_group_enabled = false;
        boolean user_enabled = user.isPermitted(actionId, checkAnyGroup);
        if (!user_enabled) {
           Object user_group_value = user.getGroupPermissionValue(actionId);
           if (user_group_value != null) {
                  if (user_group_value instanceof java.lang.Boolean) {
                      user_group_enabled = ((Boolean)user_group_value).booleanValue();
                  }
                  else if (user_group_value instanceof java.lang.String) {
                      String stringVal = ((String)user_group_value);
                      user_group_enabled = (stringVal.charAt(0) == 'T');
                  }
           }
        }
        doResult     = user_enabled | user_group_enabled;
        return function.exitFunction(doResult);
    }

    /**
     * Same check with checkAnyGroup set to true.
     */
    protected boolean isPermitted( User user, String actionId) {

        Object null_object = null;

        Function function = unit.entry(entryOf.Restricted, "isPermitted(User, String)");

        return function.exitFunction(isPermitted (user, actionId, true));
    }

    public void actionPerformed(ActionEvent e) {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");

        // one of the authority attribute action has been activated
        Object source = e.getSource();
        // Only permission checkboxes are handled; other action sources do nothing here.
        if (source instanceof MyCheckBox) {
           MyCheckBox cb = (MyCheckBox)source;

           String currentPath = new String(getKeyFromPath(lastAuthorityPath));
           String id = cb.getID();
           StringBuffer permissionId = new StringBuffer(currentPath);
           permissionId.append(id);

           Object null_object1 = null;
           Array xref = null;
           boolean flagSet = false;

           // If entry is newly checked, get the xref for permissionId.
           // If entry is unchecked, get the xref for dependents of permissionId.
           flagSet = cb.isSelected();  // newly checked?
           // Checking looks up the permissions this one needs; unchecking looks up the permissions
           // that depend on it; a null result means there are none.
           if (flagSet) {   // newly checked
               xref = UserManager.getPermissionXRef(permissionId.toString());
           }
           else { // newly unchecked, but may have dependent permissions
               xref = UserManager.getDependentXRef(permissionId.toString());
           }
           if (xref != null) {
               processXRef( cb, permissionId.toString(),
                            currentPath, xref, flagSet);
           }
           // Written after processXRef, which may have reverted the box on Cancel, so the User
           // gets the box's final state.
           selectedUser.setPermission(permissionId.toString(), cb.isSelected(), false);
        }

        function.exit();
    }
    /**
     * Lists the related permissions whose current value differs from the new one, asks OK/Cancel
     * only if there is at least one, and on OK (or when none differ) sets all of them to the new
     * value; on Cancel only the clicked box is reverted.
     */
    private void processXRef(MyCheckBox cb,
                             String permissionId, String currentPath,
                             Array xref, boolean flagSet) {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "processXref(MyCheckBox,String,String,Array,boolean)");

        JPanel panel = new JPanel(new BorderLayout());
        JTextArea thetext = new JTextArea();

        String parts[] = UserManager.getKeyParts(permissionId);
        // The heading line names the clicked permission as translated object term, " - ", then
        // translated permission term.
        StringBuffer data = new StringBuffer(UserManager.translateTerm(parts[UserManager.KEY_OBJECTID_INDEX]));
        data.append(PARTS_SEPARATOR).append(UserManager.translateTerm(parts[UserManager.KEY_PERMISSION_INDEX]));
        Object[] substitutions = new Object[1];
        substitutions[0] = data.toString();

        String ukey;
        if (flagSet == true) {
            ukey = "PANEL_USER_PERMISSION_DEPEND_SET_TEXT";
        }
        else {
            ukey = "PANEL_USER_PERMISSION_DEPEND_RESET_TEXT";
        }
        String formatString = msgBundle.getString(ukey);
        StringBuffer DependentsDialogString =
           new StringBuffer(FixMessageFormat.format(formatString, substitutions));

        // Stays false when every related permission already has the wanted value, and then no
        // dialog is shown.
        boolean anyTriggered = false;  // When false, we will not display message
                                       // since no action is needed.

        // Cycle through all permissionIds in the dependent list (xref)
        for(Enumeration ee=xref.elements();ee.hasMoreElements();) {
            String xrefPermissionId = (String)ee.nextElement();
            boolean triggered = true;

            String xrefParts[] = UserManager.getKeyParts(xrefPermissionId);
            data = new StringBuffer(UserManager.translateTerm(xrefParts[UserManager.KEY_OBJECTID_INDEX]));

            // Determine if the dependent permissionId must be changed from its current setting
            boolean currentSelectionStatus = isPermitted (selectedUser, xrefPermissionId, false);
            // A related permission already at flagSet is left out of the list, though it is still
            // written on OK.
            if (flagSet == currentSelectionStatus) {
                // Do not display -- already set properly.
                triggered = false;
            } else {
                data.append(PARTS_SEPARATOR).append(UserManager.translateTerm(xrefParts[UserManager.KEY_PERMISSION_INDEX]));
                DependentsDialogString.append("\n").append(data);
                anyTriggered = true;
            }
        }

        thetext.setText(DependentsDialogString.toString());
        thetext.setEditable(false);
        panel.add(thetext, BorderLayout.NORTH);
        int rc = JOptionPane.OK_OPTION;

        // Display message only when needed.
        if (anyTriggered) {
            // The message is shown in a read-only text area so every line is visible.
            rc = JOptionPane.showOptionDialog(    theFrame,
                                        panel,
                                        bundle.getString("KFWc1028"),
                                        JOptionPane.OK_CANCEL_OPTION,
                                        JOptionPane.WARNING_MESSAGE,
                                        null,
                                        null,
                                        null);
         }

        if (rc == JOptionPane.OK_OPTION) {
            for(Enumeration ee=xref.elements();ee.hasMoreElements();) {
                String xrefPermissionId = (String)ee.nextElement();
                selectedUser.setPermission(xrefPermissionId, flagSet, true);
                // Only permissions under the displayed node have visible boxes, so only keys
                // starting with the current path are ticked on screen.
                if (xrefPermissionId.startsWith(currentPath)) {
                    setCheckBox(xrefPermissionId, flagSet);
                }
            }
        } else {
            // The listener is detached while the box is reverted so the change does not run this
            // handling again.
            cb.removeActionListener(this);
            cb.setSelected(!flagSet);
            cb.addActionListener(this);
        }
        function.exit();
    }

    /**
     * Finds boxes by the permission part of the key among the row panels of the list and sets
     * every match without firing the dialog's handler.
     */
    private void setCheckBox(String xrefPermissionId, boolean value) {

        String parts[] = UserManager.getKeyParts(xrefPermissionId);
        String terminatingPermKey = parts[UserManager.KEY_PERMISSION_INDEX];
        int count = authList.getComponentCount();
        if(count<=0) return;
        JPanel jpanel;

        for(int ii=0;ii<count;ii++) {
           Component cComp = authList.getComponent(ii);
           if(cComp instanceof JPanel) {
              jpanel = (JPanel)cComp;
              int j = jpanel.getComponentCount();
              if(j <= 0) continue;
              Component jcomp;
              for (int k=0; k<j; ++k) {
                   jcomp = jpanel.getComponent(k);
                   if (jcomp instanceof MyCheckBox) {
                        MyCheckBox cb = (MyCheckBox)jcomp;
                        if (cb.getID().equals(terminatingPermKey)) {
                            cb.removeActionListener(this);
                            cb.setSelected(value);
                            cb.addActionListener(this);
                        }
                   }
              }
           }
        }
    }

    protected void createNewUser(boolean mode) {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "createNewUser");

        setUserFeedback(true);

        // A deep copy of the default user is the template, or the current user when the copy is
        // null; createUser reads the template's id and fetches that record again.
        User user = (User)ObjectCloneHelper.cloneDeep(UserManager.getDefaultUser());
        if (user == null) {
            user = UserManager.getCurrentUser();
        }

        setUserFeedback(false);

        // New records start from empty fields because fill is false.
        createUser(user, createNew, false, mode);

        function.exit();

    }

    /**
     * Opens the modify dialog prefilled from the selected User; on OK the values are applied to
     * that User and its row but are not saved until Apply, OK or a save prompt.
     */
    protected void modifyUser (boolean mode) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "modifyUser(boolean)");
        PBasedPanelDataPool  modifyUserPanelDataPool = new PBasedPanelDataPool();

        // reset userId to the userIdAsTyped, if it exists.
        String userId = selectedUser.getUserId();
        // The typed id, when present, is what the operator sees and edits, and "_ USER _" is shown
        // as the default user text.
        if (selectedUser.getUserIdAsTyped() != null && selectedUser.getUserIdAsTyped().length() > 0) {
            userId = selectedUser.getUserIdAsTyped();
        }
        if (userId.equals("_ USER _")) {  // _ USER _ displays as Default UserId
            userId = DEFAULT_USERID_TEXT;
        }

        modifyUserPanelDataPool.setInitialValue("USER_ID",userId);
        modifyUserPanelDataPool.setInitialValue("USER_NAME",selectedUser.getName());
        modifyUserPanelDataPool.setInitialValue("USER_UID",selectedUser.getUniqueId());
        modifyUserPanelDataPool.setInitialValue("USER_DESCRIPTION",selectedUser.getDescription());


        Object createResult = null;
        ModifyUserDialog mDialog;

        String title;
        if (mode) title = bundle.getString("KFWc0122");
        else title = bundle.getString("MODIFY_GROUP");

        mDialog = new ModifyUserDialog (theFrame,
                                             (Component)getComponent(),
                                             title,
                                             modifyUserPanelDataPool,
                                             mode);

        // The id field is read-only for the default user and for groups.
        if (userId.equals(DEFAULT_USERID_TEXT) || !mode) mDialog.setIdFieldEnabled(false);
        mDialog.setVisible(true);

        // When OK is pressed, apply the entered values to the user.

        if  (mDialog.okPressed()) {
            userId = (String)       modifyUserPanelDataPool.getCurrentValue("USER_ID");
            String  name           =(String)   modifyUserPanelDataPool.getCurrentValue("USER_NAME");
            String  uid            =(String)   modifyUserPanelDataPool.getCurrentValue("USER_UID");
            String  description    =(String)   modifyUserPanelDataPool.getCurrentValue("USER_DESCRIPTION");

            // Read but not used further; setLastModified stamps new values below.
            String  lastModDate = selectedUser.getLastModDate();
            String  lastModUser = selectedUser.getLastModUser();

            // Set the new values
            selectedUser.setUserIdAsTyped(userId);
            selectedUser.setName(name);
            selectedUser.setUniqueId(uid);
            selectedUser.setDescription(description);
            selectedUser.setLastModified();

            refreshUserRow(selectedUser, selectedRow);

        }
        // The modify dialog is cleaned up whether or not OK was pressed.
        mDialog.cleanup();

        function.exit();

    }
    /**
     * Writes the User's fields into the given row through the table's view indexes; the unique id
     * column is shown before writing and hidden afterwards on the group tab, because while it is
     * hidden the view indexes after it point to the wrong columns.
     */
    private void refreshUserRow(User user, int row) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "refreshUserRow(User,int)");

        // Looks the column up by model index among all columns, hidden ones included.
        TableColumn uniqueIdCol = ((UserTableColumnModel)userTable.getColumnModel()).getColumnByModelIndex(this.uniqueIdColumn);

        if (this.getTableType() == USER_TAB) {
            // make column visible in case it wasnt' already
            if (!userTableColumnModel.isColumnVisible(uniqueIdCol)) {
                userTableColumnModel.setColumnVisible(uniqueIdCol, true);
            }
        }

        if ( user != null ) {
            String userIdStr = user.getUserId();
            if (user.getUserIdAsTyped() != null && user.getUserIdAsTyped().length() > 0) {
                userIdStr = user.getUserIdAsTyped();
            }
            if (userIdStr != null) {
                if (userIdStr.equals("_ USER _")) {  // Set ID to Default UserID value
                    userIdStr = DEFAULT_USERID_TEXT;
                }

                if (!userTableColumnModel.isColumnVisible(uniqueIdCol)) {
                    userTableColumnModel.setColumnVisible(uniqueIdCol, true);
                }
                // A new proxy with the displayed id replaces the row's old one, so the row now
                // points at this User.
                userTable.setValueAt(new SelectorProxy(userIdStr, user), row, idColumn);
                userTable.setValueAt(user.getName(), row, nameColumn);
                userTable.setValueAt(user.getDescription(), row, descriptionColumn);
                userTable.setValueAt(user.getLastModDate(), row, lastModDateColumn);
                userTable.setValueAt(user.getLastModUser(), row, lastModUserColumn);
                userTable.setValueAt(user.getUniqueId(),     row, uniqueIdColumn);
            }
       }

        if (this.getTableType() != USER_TAB) {
            // hide column if visible.
            if (userTableColumnModel.isColumnVisible(uniqueIdCol)) {
                userTableColumnModel.setColumnVisible(uniqueIdCol, false);
            }
        }

        function.exit();
    }

    protected void createAnotherUser(boolean mode) {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "createAnotherUser");

        /* This is the implementation for Create Another User */
        userTable.clearSelection();
        // The selection is cleared first and the selected User is used as template with fill set,
        // so the dialog opens with its name and description.
        createUser(selectedUser, createAnother, true, mode);

        function.exit();
    }

    // Interactively ask for UserID, etc.
    // Initial data comes from an existing User.
    // Called from CreateNewUser and createAnother
    //
    private void createUser(User newUser, ActionAdapter source, boolean fill, boolean mode) {

        // Offers to save and reloads the current row, fetches a fresh copy of the template by id
        // and hands a copy of it to createTheUser with a title chosen by action and mode.
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "createUser(User,ActionAdapter.boolean)");

        selectNewUser(selectedRow, true, true);

        User user = UserManager.getUser(newUser.getUserId(), true, true);
        User cljob = new User(user);

        PBasedPanelDataPool  createUserPanelDataPool = new PBasedPanelDataPool();
        if ( fill ) {
            createUserPanelDataPool.setInitialValue("USER_NAME",cljob.getName());
            createUserPanelDataPool.setInitialValue("USER_DESCRIPTION",cljob.getDescription());
        }

        String title;
        // The title depends on which action started this: copy or new, each in a user and a group
        // form.
        if ( source == createAnother ) {
            if (mode) title = bundle.getString("KFWc0106a");
            else title = bundle.getString("ANOTHER_GROUP_TITLE");
        }
        else {
            if (mode) title = bundle.getString("KFWc0105a");
            else title = bundle.getString("NEW_GROUP_TITLE");
        }

        createTheUser (cljob, createUserPanelDataPool, source, title, mode);

        function.exit();
    }
    /**
     * Shows the create dialog and, on OK, validates the id, stamps and adds the record, and
     * inserts its row in id order; an invalid or duplicate id reopens the dialog by calling this
     * method again with the entered values kept.
     */
    void createTheUser(User cljob, PBasedPanelDataPool  createUserPanelDataPool, ActionAdapter source, String title, boolean mode) {
        


        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "createTheUser(User,PBasedPanelDataPool,ActionAdapter,String)");

        // Each call locks once and unlocks once at its end, so recursive retries keep the lock
        // count balanced.
        lockUserTable();
        rowSelectionAllowed = false;

        CreateUserDialog mDialog = new CreateUserDialog (theFrame,
                                             (Component)getComponent(),
                                             title,
                                             createUserPanelDataPool,
                                             mode);

        mDialog.setVisible(true);  // Use the data in cljob to update and init dialog.

        // When OK is pressed, create the user
        if  (mDialog.okPressed()) {
            // The id is trimmed before validation, so surrounding blanks are dropped rather than
            // rejected.
            String  userId         =((String)   createUserPanelDataPool.getCurrentValue("USER_ID")).trim();

            String  name           =(String)   createUserPanelDataPool.getCurrentValue("USER_NAME");
            String  uid            =(String)   createUserPanelDataPool.getCurrentValue("USER_UID");
            String  description    =(String)   createUserPanelDataPool.getCurrentValue("USER_DESCRIPTION");
 
            // Check validty of userId here.
            if (!validateUserID(userId)) {    // if invalid
                // Invalid id: report it, copy the entered values into initial values so the next
                // dialog shows them, and ask again.
                Toolkit.getDefaultToolkit().beep();
                setUserFeedback(false);  // turn off context wierdness, then retry call
                Object null_object1 = null;
                JOptionPane.showMessageDialog( SwingUtilities.getRoot((Component)getComponent()),
                    mode ? msgBundle.getString("PANEL_USER_ID_ERROR") : msgBundle.getString("GROUP_ID_ERROR"),
                    title,
                    JOptionPane.ERROR_MESSAGE );
                // preserve data and redo dialog-
                createUserPanelDataPool.setInitialValue("USER_NAME",createUserPanelDataPool.getCurrentValue("USER_NAME"));
                createUserPanelDataPool.setInitialValue("USER_UID", createUserPanelDataPool.getCurrentValue("USER_UID"));
                createUserPanelDataPool.setInitialValue("USER_DESCRIPTION",createUserPanelDataPool.getCurrentValue("USER_DESCRIPTION"));

                mDialog.cleanup();

                // call self recursively to get new userId entry
                createTheUser(cljob, createUserPanelDataPool, source, title, mode);
            }
            else {

                // Groups are stored with a "*" prefix, so "admins" becomes "*admins"; the unique
                // id is set only for users.
                if (mode) cljob.setUserId(userId);
                else cljob.setUserId("*" + userId);
                cljob.setName(name);
                if (mode) cljob.setUniqueId(uid);
                cljob.setDescription(description);
                cljob.setLastModified();

                User    addUser    = cljob;
                String title1 = title;
                PBasedPanelDataPool createUserPanelDataPool1 = createUserPanelDataPool;
                ActionAdapter source1 = source;

                setUserFeedback(true);

                // A false result is treated as a duplicate id.
                boolean us  = UserManager.addUser(addUser);

                if (us) { // add row to user table list
                    Object[] rowTableData = new Object[userTableModel.getColumnCount()];
                    String keyName = addUser.getUserId();
                    if (addUser.getUserIdAsTyped() != null && addUser.getUserIdAsTyped().length() > 0) {
                        keyName = addUser.getUserIdAsTyped();
                    }
                    // When the pair returned by getLastUserAdded starts with the same id, its
                    // second element is used as the displayed id instead.
                    Pair lastUserAdded = UserManager.getLastUserAdded();
                    if (lastUserAdded != null && ((String)lastUserAdded.first).equals(keyName)) {
                        keyName = (String)lastUserAdded.second;
                    }
                    rowTableData[0] = new SelectorProxy(keyName, addUser);
                    rowTableData[1] = (Object)addUser.getName();
                    rowTableData[2] = (Object)addUser.getDescription();
                    rowTableData[3] = (Object)addUser.getLastModDate();
                    rowTableData[4] = (Object)addUser.getLastModUser();
                    addUser.setDirty(false);
                    // need to insert in sorted order
                    int numRows = userTableModel.getRowCount();
                    // Rows are kept sorted: the new row goes before the first row whose id sorts
                    // after it with String.compareTo, so "bob" among "alice" and "carol" goes at
                    // row 1, and if none sorts after it the row is appended.
                    int aRow = 0;
                    int newRow = -1;
                    SelectorProxy   sp   = null;
                    for (aRow = 0; aRow < numRows; aRow++) {
                        String pk = ((SelectorProxy)userTableModel.getValueAt(aRow, idColumn)).getID();
                        if (pk.compareTo(keyName) > 0) {
                            newRow = aRow;
                            break;
                        } else {
                            continue;
                        }
                    }
                    if (newRow < 0) {
                        newRow = numRows;  // Item goes on end
                    }

                    userTableModel.insertRow(newRow, rowTableData);

                    // Cleared so selectNewUser does not offer to save the previous record again
                    // before loading the new row.
                    selectedUser = null;  // must be since we added a new row.
                    rowSelectionAllowed = true;
                    selectNewUser(newRow, true, true);
                    selectUserRow(newRow);
                } else {
                    Toolkit.getDefaultToolkit().beep();
                    Object null_object1 = null;
                    JOptionPane.showMessageDialog( SwingUtilities.getRoot((Component)getComponent()),
                        mode ? msgBundle.getString("PANEL_DUPL_USER_ERROR") : msgBundle.getString("DUPL_GROUP_ERROR"),
                        title1,
                        JOptionPane.ERROR_MESSAGE );
                    setUserFeedback(false);
                }

                mDialog.cleanup();

                // turn off context wierdness
                setUserFeedback(false);

                // After a duplicate, the dialog reopens with the entered name and description
                // kept.
                if (!us) {  // recreate create dialog after duplicate ID msg
                    // preserve data and redo dialog-
                    createUserPanelDataPool1.setInitialValue("USER_NAME",createUserPanelDataPool1.getCurrentValue("USER_NAME"));
                    createUserPanelDataPool1.setInitialValue("USER_DESCRIPTION",createUserPanelDataPool1.getCurrentValue("USER_DESCRIPTION"));
                    // call self recursively to get new userId entry
                    createTheUser(addUser, createUserPanelDataPool1, source1, title1, mode);
                }
            }
        }
        else {
            // No action needed
            // turn off context wierdness
            setUserFeedback(false);
            mDialog.cleanup();
        }
        // Re-enables row loading on every path out of this call.
        rowSelectionAllowed = true;
        unlockUserTable();
        function.exit();
    }


    /**
    * A user id needs at least one character, no blanks and no leading underscore.
    **/
    private boolean validateUserID (String userId) {

       Object null_object = null;
       Function function = unit.entry(entryOf.Public, "validateUserID(String)");

      // "bob" passes, while "", "bob smith" and "_bob" fail.
      return function.exitFunction(((userId.length() > 0)  &&  (userId.indexOf(' ') < 0)) && !userId.startsWith("_"));
    }

    /**
     * Restores the stored user id if the text of the user id field
     * differs from it (ignoring case) when the field loses focus.
     *
     * @param evt originating this action
    **/
    private void validateUserIdField (FocusEvent evt) {

        // On focus loss, if the field text differs from the stored id ignoring case, changes are
        // collected and the stored id is put back into the User and its row; "JSmith" typed as
        // "jsmith" is kept, "jsmit" is reverted.
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "validateUserIdField(FocusEvent)");

        boolean validFlag   = false;
        String  userIdStr   = selectedUser.getUserId();
        if (selectedUser.getUserIdAsTyped() != null && selectedUser.getUserIdAsTyped().length() > 0) {
            userIdStr = selectedUser.getUserIdAsTyped();
        }
        String   textString   = ((JTextField)evt.getComponent()).getText();

        // compare ignoring case, since ids are typed in mixed case
        if (!textString.toLowerCase().equals(userIdStr.toLowerCase())) {

            // collect changes, so that the current user data will be saved.
            collectChanges();

            selectedUser.setUserIdAsTyped(userIdStr);

            refreshUserRow(selectedUser, selectedRow);
        }

        function.exit();
    }

    protected void removeUsers(boolean mode) {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "removeUsers");

        String removeMessage = null;
        String removeTitle = null;
        if (mode) {
            removeMessage = bundle.getString("KFWc0107");
            removeTitle = bundle.getString("KFWc0114");
        } else {
            removeMessage = bundle.getString("REMOVE_GROUP");
            removeTitle = bundle.getString("REMOVE_GROUP_CONFIRMATION");
        }
        int answer = JOptionPane.showConfirmDialog( (Component)getComponent(),
                                                    removeMessage,
                                                    removeTitle,
                                                    JOptionPane.YES_NO_OPTION);

        // Only a Yes answer removes anything.
        if ( answer == JOptionPane.YES_OPTION ) {
            ListSelectionModel selectionModel = userTable.getSelectionModel();

            // selectedRows is saved with the listener detached; while the lock is held,
            // valueChanged restores those rows instead of loading.
            lockUserTable();
            rowSelectionAllowed = false;

            // Lock out the selection listener
            selectionModel.removeListSelectionListener(userTableSelectionListener);

            selectedRows = userTable.getSelectedRows();

            setUserFeedback(true);

            // Rows are removed from the highest index down so earlier indexes stay valid; for {1,
            // 3} row 3 goes first, and each handled entry is marked -1.
            for (int ii = selectedRows.length-1; ii >= 0; --ii) {
                removeUserRow(selectedRows[ii]);
                selectedRows[ii] = -1;
            }

            // Selection state is reset before the listener is attached again, so the next
            // selection loads a fresh record.
            rowSelectionAllowed = true;
            selectedRows = null;
            selectedUser = null;

            // Do this last -- includes using the selection change handler
            selectionModel.addListSelectionListener(userTableSelectionListener);

            Object null_object1 = null;
            showLowerPane(true);

            setUserFeedback(false);
            unlockUserTable();
            // Selecting row 0 after unlocking loads it through the listener, or hides the panels
            // when the table is now empty.
            selectUserRow(0);
        }

        function.exit();

    }

    private void removeUserRow (int selectedRow) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "removeUserRow(int)");

        SelectorProxy   sp    = (SelectorProxy)userTableModel.getValueAt(selectedRow, idColumn);
        User   user  = sp.getUser();
        // Neither the current user nor the default user may be removed

        if (user.getUserId().equals(UserManager.getCurrentUser().getUserId())) {
            // The current operator and the default user are never removed; each refusal shows its
            // own message and leaves the row in place.
            removeError(msgBundle.getString("PANEL_USER_NO_SELF_REMOVAL"));
        } else if (user.getUserId().equals(UserManager.getDefaultUser().getUserId())){
            removeError(msgBundle.getString("PANEL_USER_NO_DFLT_REMOVAL"));
        } else {
            // Removed from the stored data first, then from the table.
            UserManager.removeUser(sp.getUser().getUserId());
            userTableModel.removeRow(selectedRow);
        }

        function.exit();
    }

    /**
     * Beeps and shows an error titled with the remove-user text.
     */
    private void removeError(String msgStr) {
        // Beep & display error dialog
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog( (Component)getComponent(),
            msgStr,
            bundle.getString("KFWc0107"),
            JOptionPane.ERROR_MESSAGE );
    }


    // CellEditorListener Implementation

    public void editingCanceled(ChangeEvent e) {
        // A cancelled cell edit puts the table fields back from the snapshot taken when the row
        // loaded.
        restoreCurrentRow();
    }

    public void editingStopped(ChangeEvent e) {
        // A finished cell edit copies the row into selectedUser.
        collectChanges();
    }

    /**
     * Commits any open cell edit so the typed text reaches the model before callers collect
     * changes or switch rows; it does nothing when no cell is being edited.
     */
    public void stopCellEditing() {
        int currEditingRow = userTable.getEditingRow();
        int currEditingCol = userTable.getEditingColumn();

        Object null_object = null;
        Object null_object1 = null;

        if ((currEditingCol >= 0) && (currEditingRow >= 0)) {
            TableColumn tc = userTable.getColumnModel().getColumn(currEditingCol);
            if (tc != null) {
                TableCellEditor cellEditor = tc.getCellEditor();
                if (cellEditor != null) {
                    cellEditor.stopCellEditing();
                }
            }
        }
    }

    /**
     * Detaches the dialog from checkboxes that are direct children of the list, then empties it.
     */
    private void cleanupPermissionList() {

        int count = authList.getComponentCount();
        for (int ii=0;ii<count;ii++) {
           Component cComp = authList.getComponent(ii);
           if(cComp instanceof MyCheckBox) {
              MyCheckBox cb = (MyCheckBox)cComp;
              cb.removeActionListener(this);
           }
        }
        authList.removeAll();
    }

    // Collects any changes that have occurred in any panel of the
    // the authority task pane.

    private void collectChanges() {

        // Copies panel, pool and table values into selectedUser; it does nothing when no record is
        // loaded.
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "collectChanges()");

        if (selectedUser == null) return;

        // getData writes each panel's current values into the pool before the pool is read.
        applicationsPane.getData();
        Array aChanges = null;
        aChanges = (Array)panelDataPool.getCurrentValue("-1032");
        if(aChanges != null) {
            selectedUser.setAllowedApplications(aChanges);
        }

        navigatorViewsPane.getData();
        Array currViews = (Array)panelDataPool.getCurrentValue("-12107");
        Array assignedViews = (Array)panelDataPool.getCurrentValue("-12107");
        // Views assigned through groups that are missing from the assigned list, matched on
        // "-1020", "-1022" and "-5004", are added to a copy before the dirty check, so group views
        // do not count as removed.
        Array origViews = selectedUser.getAssignedGroupViews();

        if(origViews != null) {
            boolean mustClone = false;
            for(int i=0; i<origViews.size(); i++) {
                boolean found = false;
                PropertySet ups = (PropertySet)origViews.at(i);
                for(int j=0; assignedViews != null && j<assignedViews.size(); j++) {
                    PropertySet aps = (PropertySet)assignedViews.at(j);
                    if(ups.getProperty("-1020", "").equals(aps.getProperty("-1020", "")) &&
                       ups.getProperty("-1022", "").equals(aps.getProperty("-1022", "")) &&
                       ups.getProperty("-5004", "").equals(aps.getProperty("-5004", ""))) {
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    // The list is copied once, before the first addition, so the Array held in the
                    // pool is not changed.
                    if(!mustClone) {
                        if(assignedViews != null) {
                            assignedViews = new Array(assignedViews);
                        }
                        else {
                            assignedViews = new Array();
                        }
                        mustClone = true;
                    }
                    assignedViews.add(ups);
                }
            }
        }
        // The completed list only sets the dirty flag; the list stored as assigned views is the
        // panel's own.
        if(assignedViews != null) selectedUser.setDirtyIfViewsChanged(assignedViews);

        if(currViews != null) selectedUser.setAssignedViews(currViews);
        
        
        // first the membersOfPane
        collectMembershipChanges();
        
       // We overwrite the values, but we don't set the mod properties.
       if (selectedRow >= 0) {
          // The row's fields overwrite the User's without touching modification data; the typed id
          // is taken from the row only on the user tab.
          if (isUserTab()) {
              SelectorProxy sp = (SelectorProxy)userTableModel.getValueAt(selectedRow, idColumn);
              String userId = sp.getID();
              selectedUser.setUserIdAsTyped(userId);
          }
          String name = (String)userTableModel.getValueAt(selectedRow, nameColumn);
          String desc = (String)userTableModel.getValueAt(selectedRow, descriptionColumn);
          String uniqId = (String)userTableModel.getValueAt(selectedRow, uniqueIdColumn);
          selectedUser.setName(name);
          selectedUser.setDescription(desc);
          selectedUser.setUniqueId(uniqId);
       }

       function.exit();
    }

    private void collectMembershipChanges() {
       Object null_object = null;
        
       Function function = unit.entry(entryOf.Public, "collectMembershipChanges()");
        
        if (selectedUser == null) {
            function.exit();
            return;
        }

        // A missing members-of value becomes an empty set, which clears the memberships; a value
        // of any other type is ignored.
        membersOfPane.getData();
        Object oldValue = panelDataPool.getCurrentValue("MEMBERS_OF");
        if (oldValue == null) {
            oldValue = new OrderedSet();
        }
        if (oldValue instanceof OrderedSet)
            selectedUser.setMembersOf((OrderedSet) oldValue);

        // membership
        if ( !isUserTab() ) {
            // Group members are collected only on the group tab, where that panel is in use.
            membersPane.getData();
            Object memberValue = panelDataPool.getCurrentValue("MEMBERS");
            if (memberValue == null) {
                memberValue = new OrderedSet();
            }
            if (memberValue instanceof OrderedSet)
                selectedUser.setMembers((OrderedSet) memberValue);
        }
        function.exit();
    }

    protected String getKeyFromPath(Object[] path) {
        StringBuffer key = new StringBuffer();
        PBased pbased = null;
        String id = null;
        String tab = "/";
        int pathlength = path.length;
        for(int i=1; i<pathlength; i++) {
            pbased = (PBased)path[i];
            id = (String)pbased.getProperty("-1020");
            int firstColon = id.indexOf(':');
            if (firstColon > 0) {
                id = id.substring(0, firstColon);
            }
            key.append(id).append(tab);
        }
        if(pathlength == 3) {
           // User Rule
           key.append("*").append(tab);
        }
        else if(pathlength == 2) {
           // User Rule
           key.append("*").append(tab).append("*").append(tab);
        }
        return key.toString();
    }

    /**
     * okPressed is set first so editApply saves without reloading the record before the dialog
     * ends.
     */
    public void editOK(EditEvent e) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");

        okPressed = true;

        editApply(e);
        // turn off context wierdness after task complete.
        setUserFeedback(false);

        end();

        function.exit();
    }

    public void editApply(EditEvent e) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "editApply(EditEvent)");

        // The open cell edit is committed so the save includes it.
        stopCellEditing();

        updateModelFromClient();
        // After Apply alone the record is reloaded from storage without another save prompt.
        if (!okPressed) { // Apply only: reload the selected user
           selectNewUser(selectedRow, true, false);
        }

        function.exit();
    }

    public void editCancel(EditEvent e) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");

        // Ends the dialog without saving; closing through the window instead runs the save prompt
        // in the window listener.
        end();

        function.exit();
    }

    public void editHelp(EditEvent e) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");
        // Opens the help topic for this dialog.
        HelpManager.loadTopic("kfw.dialog.administerusers",null);

        function.exit();
    }

    public boolean okPressed() {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "okPressed");

        // True only after OK; Apply and Cancel leave it false.
        return function.exitFunction(okPressed);
    }

    public boolean updateClientFromModel() {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "updateClientFromModel");

        // create please wait dialog
        // cannot use activity pane in process of being activated.
       plsWaitDialog = new JDialog(theFrame, false);
       // A separate non-modal window shows the wait message, because the main dialog is still
       // being activated.
       JLabel plsWaitLabel = new JLabel(msgBundle.getString("PANEL_UADM_PLEASE_WAIT"));
       plsWaitLabel.setFont(new Font("SansSerif",Font.PLAIN,12));
       plsWaitLabel.setIcon(new ImageIcon(progressURL));
       JPanel plsWaitPane = new JPanel();
       plsWaitPane.setLayout(new BoxLayout(plsWaitPane, BoxLayout.Y_AXIS));
       plsWaitPane.setBorder(BorderFactory.createEmptyBorder(20, 6, 20, 6));
       plsWaitPane.add(Box.createVerticalGlue());
       plsWaitPane.add(plsWaitLabel, BorderLayout.CENTER);
       plsWaitPane.add(Box.createVerticalGlue());
       plsWaitDialog.getContentPane().add(plsWaitPane);
       plsWaitDialog.setTitle(bundle.getString("KFWc0100"));
       plsWaitDialog.pack();

       // Placed using the main dialog's size, so it appears where the centred dialog will be.
       Dimension screenSize = dialog.getToolkit().getScreenSize();
       Dimension dialogSize = getWindow().getSize();
       plsWaitDialog.setLocation(new Point((screenSize.width - dialogSize.width) / 2,
                             (screenSize.height - dialogSize.height) / 2));
       plsWaitDialog.setVisible(true);
       // Both the wait window and the parent frame show busy feedback until the table is filled.
       setUIFeedback(plsWaitDialog, true);
       setUIFeedback(theFrame, true);

       // create a thread that will load the user table after a short delay.
      Thread btThread = new Thread() {
         // The short pause lets the current activation finish before the table is filled.
         public void run() {
             // little delay to wait for current activation to finish
             // otherwise it freezes until activation is complete
             try { Thread.sleep(500); } catch (InterruptedException e) {}
             SwingUtilities.invokeLater( new Runnable()
             {
                 // This field initializer runs when the Runnable is created on the loader thread,
                 // so users are fetched off the event thread and only the table update runs on it.
                 Array users = UserManager.getUsers(getTableType()); 
                 public void run() {
                    // This code is done with activation out of the way
                    updateUserTable(users);
                    // Selecting row 0 after filling loads the first record into the lower panels.
                    selectUserRow(0);
                    // turn off wait feedback and hide dialog
                    setUIFeedback(plsWaitDialog, false);
                    setUIFeedback(theFrame, false);
                    plsWaitDialog.setVisible(false);
                    plsWaitDialog.removeAll();
                    plsWaitDialog = null;
                    // The main dialog is modal, so this call does not return until the dialog
                    // closes.
                    setVisible(true);
                  }
             });
          }
        };
        btThread.start();

        // Always returns true; the result arrives later through the loader thread.
        return (boolean)function.exitFunction(true);
    }

   /**
    * Selects a row, scrolls it into view and takes its User as the clean baseline; out-of-range
    * rows are ignored, except that row 0 of an empty table hides the lower panels.
    */
   private void selectUserRow(int selectedRow) {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "selectUserRow(int)");

        // Setting the selection fires the selection listener, which may already have loaded the
        // row before the lines below run.
        if (selectedRow < userTable.getRowCount()) {
            userTable.setRowSelectionInterval(selectedRow, selectedRow);
            Rectangle r = userTable.getCellRect (selectedRow, 0, false);
            userTable.scrollRectToVisible(r);
            userTable.revalidate();
            this.selectedRow = selectedRow;
            SelectorProxy   sp  = (SelectorProxy)userTableModel.getValueAt(selectedRow, idColumn);
            // The row's current User becomes the baseline: it is marked clean and cloned for
            // restoreCurrentRow.
            selectedUser = sp.getUser();
            selectedUser.setDirty(false);  // Establish the current state as the baseline state.
            selectedUserBackup = cloneUser(selectedUser);
            showLowerPane(true);
        }
        else if (selectedRow == 0) {
            int rowCount = userTable.getRowCount();
            if (rowCount == 0) {
                showLowerPane(false);
            } else {
                showLowerPane(true);
            }
        }

        // The toolbar is matched to the current tab on every call, even when no row could be
        // selected.
        userPanel.updateToolBar(this.getTableType());

        function.exit();
    }

    public void updateModelFromClient() {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "updateModelFromClient");

        // Saves the selected record: collects changes, stamps and shows the new modification date
        // and user, and calls UserManager.putUser; with no record loaded it does nothing.
        if (selectedUser != null) {
            lockUserTable();
            rowSelectionAllowed = false;

            collectChanges();

            // This sets the Mod Date & User fields to the current user and date (now)
            selectedUser.setLastModified();
            userTableModel.setValueAt(selectedUser.getLastModDate(), selectedRow, lastModDateColumn);
            userTableModel.setValueAt(selectedUser.getLastModUser(), selectedRow, lastModUserColumn);

            // set feedback for user to wait
            setUserFeedback(true);

            // Save the user
            String errStr = UserManager.putUser (selectedUser, true, false, Workplace.getWorkplace());

            // turn off context wierdness
            setUserFeedback(false);
            rowSelectionAllowed = true;

            if (errStr != null) {
                Toolkit.getDefaultToolkit().beep();
                JOptionPane.showMessageDialog(
                            SwingUtilities.getRoot((Component)getComponent()),
                            errStr,
                            bundle.getString("KFWc0100"),
                            JOptionPane.ERROR_MESSAGE
                        );
            }
            else {
                // On success the pool's current values become its new initial values and the User
                // is marked clean, so nothing counts as changed any more.
                panelDataPool.setInitialValuesFromCurrent();
                selectedUser.setDirty(false);
            }

            unlockUserTable();
        }

        function.exit();
    }

    /**
     * Busy feedback is always applied on the event thread; calls from other threads are queued
     * there.
     */
    private void setUserFeedback(final boolean ok) {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "setUserFeedback(boolean)");

        // freeze the interface and display the wait cursor on the event thread
        if (!SwingUtilities.isEventDispatchThread()) {
           SwingUtilities.invokeLater(
              new Runnable()
              {
                 public void run()
                 {
                     setUIFeedback(ok);
                 }
              } );
        }
        else {
             setUIFeedback(ok);
        }
     }

    private void setUIFeedback(boolean ok) {
        setUIFeedback(getWindow(), ok);
    }

    /**
     * Sets the busy state on the given window through UIFeedbackMgr.
     */
    private void setUIFeedback(Component window, boolean ok) {
        UIFeedbackMgr.setForegroundBusy(window, ok, true, false);
    }


    // This prompts the operator to save/abandon unsaved changes.
    private void requestSaveConfirmation() {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "requestSaveConfirmation()");

        // Yes saves; No restores the table fields from the snapshot; closing the prompt does
        // neither and leaves the record dirty.
        int answer = JOptionPane.showConfirmDialog(dialog,
                    msgBundle.getString("PANEL_UADM_USERMODIFIED_TEXT"),
                    bundle.getString("KFWc0100"),
                    JOptionPane.YES_NO_OPTION);

        // Action due to response
        switch (answer) {
            case JOptionPane.YES_OPTION:
                updateModelFromClient();
                break;
            case JOptionPane.NO_OPTION:
                restoreCurrentRow();
                break;
        }

        function.exit();

    }

    private void restoreCurrentRow() {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "restoreCurrentRow()");

        // Only the fields kept in the snapshot are restored: typed id, name, description,
        // modification date and user, and unique id; the User is then marked clean and its row
        // redrawn.
        String userIdAsTyped  = selectedUserBackup.getUserIdAsTyped();
        String userName =       selectedUserBackup.getName();
        String userDesc =       selectedUserBackup.getDescription();
        String userDate =       selectedUserBackup.getLastModDate();
        String modUser  =       selectedUserBackup.getLastModUser();
        String userUID  =       selectedUserBackup.getUniqueId();

        // Set the values from the backup into the selected user.
        selectedUser.setUserIdAsTyped(userIdAsTyped);
        selectedUser.setName(userName);
        selectedUser.setDescription(userDesc);
        selectedUser.setLastModDate(userDate);
        selectedUser.setLastModUser(modUser);
        selectedUser.setDirty(false);
        selectedUser.setUniqueId(userUID);

        refreshUserRow(selectedUser, selectedRow);

        function.exit();
    }

    private User cloneUser(User realUser) {

        Object null_object = null;
        Function function = unit.entry(entryOf.Private, "cloneUser(User)");

        User cUser;  // The cloned User
        // The copy constructor is followed by copy(realUser, true) to fill the snapshot.
        cUser = new User(realUser);
        cUser.copy(realUser, true);

        return (User)function.exitFunction(cUser);

    }

    /**
     * Releases listeners, editors, panels and references and closes the dialog; a null userPanel
     * means it already ran, so a second call does nothing.
     */
    public void cleanup() {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "cleanup()");

        if (userPanel == null) {
            function.exit();
            return;
        }

        setVisible(false);

        super.cleanup();

        removeWindowListener(windowListener);
        windowListener = null;

        // Clean up compound panels, etc.
        if ( tabbedAdapter != null ) {
            tabbedAdapter.deregisterComponentListeners();
            tabbedAdapter.cleanup();
            tabbedAdapter = null;
        }

        // The selection and mouse listeners are detached before the table reference is dropped.
        userTable.getSelectionModel().removeListSelectionListener(userTableSelectionListener);
        userTableSelectionListener = null;
        userTable.removeMouseListener(contextClickHandler);
        contextClickHandler = null;

        TableColumnModel colModel = userTable.getColumnModel();
        colModel.getColumn(idColumn         ).setCellEditor (null);
        colModel.getColumn(nameColumn       ).setCellEditor (null);
        colModel.getColumn(descriptionColumn).setCellEditor (null);
        colModel.getColumn(uniqueIdColumn).setCellEditor (null);

        if (userTableEditor != null) {
            userTableEditor.removeCellEditorListener(this);
            userTableEditor = null;
        }
        if (userIdTableEditor != null) {
            userIdTableEditor.removeCellEditorListener(this);
            userIdTableEditor = null;
        }
        userTableModel = null;
        if (userTable != null) {
            userTable.removeAll();
            userTable = null;
        }
        if (dateCellRenderer != null) {
            dateCellRenderer.removeAll();
            dateCellRenderer = null;
        }

        // After this the pool is null, which makes the window listener return early.
        if (panelDataPool != null) {
            panelDataPool.removePBasedListener(this);
            panelDataPool = null;
        }
        if ( theSplitter != null ) {
            theSplitter.cleanup();
            theSplitter = null;
        }
        if (authList != null) {
            cleanupPermissionList();
            authList = null;
        }
        if ( authsScroller != null ) {
            authsScroller.setViewportView(null);
            authsScroller = null;
        }
        if ( treeScroller != null ) {
            treeScroller.setViewportView(null);
            treeScroller = null;
        }
        if ( authorityTree != null ) {
            authorityTree.removeModelSelectListener(this);
            authorityTree.cleanup();
            authorityTree = null;
        }
        if ( userPanel != null ) {
            userPanel.cleanup();
            userPanel = null;
        }
        if ( createNew != null ) {
            createNew.cleanup();
            createNew = null;
        }
        if ( createAnother != null ) {
            createAnother.cleanup();
            createAnother = null;
        }
        if ( removeUser != null ) {
            removeUser.cleanup();
            removeUser = null;
        }
        if ( objectPanel != null ) {
            objectPanel.removeAll();
            objectPanel = null;
        }
        if ( applicationsPane != null ) {
            applicationsPane.cleanup();
            applicationsPane = null;
        }

        if ( navigatorViewsPane != null ) {
            navigatorViewsPane.cleanup();
            navigatorViewsPane = null;
        }
        if ( membersOfPane != null ) {
            membersOfPane.cleanup();
            membersOfPane = null;
        }
        // Record, snapshot and tree references are dropped last, before the dialog closes.
        selectedUser = null;
        selectedUserBackup = null;
        lessCollator = null;

        lastUserSelected = null;

        lastModelSelected = null;

        // close the dialog
        close();
        
        function.exit();
    }

    // PBasedModel.Listener Implementation

    public void propertyChanged(PBasedEvent e) {
        // Both changed and added pool properties go through processPBasedEvent; removals are
        // ignored.
        processPBasedEvent(e);
    }

    public void propertyAdded(PBasedEvent e) {
        processPBasedEvent(e);
    }

    public void propertyRemoved(PBasedEvent e) {
    }

    /**
     * Reacts to pool changes by key: "-1058" text goes to the status line when a record is
     * selected, and a false "-1057" value selects the previous lower tab; after any "-1057" change
     * buttons 1 and 4 are enabled when okOverride or userModify is set.
     */
    private void processPBasedEvent(PBasedEvent e) {

        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "processPBasedEvent(PBasedEvent)");

        // The event names the pool key that changed under "-15030"; both its current and initial
        // values are read for tracing.
        String protKeyName = (String)e.getProperty("-15030");

        Object currValue = panelDataPool.getCurrentValue(protKeyName);
        Object initialValue = panelDataPool.getInitialValue(protKeyName);
        if (function.isTracing(classOf.Detail)) {
            function.print("PropertyChange Event, prop name<" + protKeyName + ">, initial value<" + initialValue + ">, current value<" + currValue + ">");
        }
        if (protKeyName.equals("-1058")) {
            if (selectedUser != null) {
                setStatus((String)currValue);
            }
        } else if (protKeyName.equals("-1057")) {
           if(!(((Boolean)currValue).booleanValue())) {
              tabbedAdapter.selectPreviousAdapter();
           }
           EditButtonPanel bpanel = getButtonPanel();
           bpanel.getButton(1).setEnabled(okOverride | userModify);
           bpanel.getButton(4).setEnabled(okOverride | userModify);
        }

        function.exit();
    }

    // Registers the workspace action for this tool.

    public static void addTool() {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "addTool()");

        // Registers this tool's action with WorkspaceActions, with its mnemonic and text taken
        // from bundle.
        ActionAdapter aa = new ActionAdapter(null, 260, new ResourceGroup("KFWaa010"));
        aa.setEnabled(true);
        aa.putValue("-19007", new Boolean(true));
        aa.putValue("-19006", new Boolean(true));
        aa.putValue("-19008", new Boolean(true));
        aa.putValue("-11030", new Integer(bundle.getMnemonic("KFWs0006")));
        aa.putValue("-11040", bundle.getString("KFWs0006a"));

        WorkspaceActions.addAction(aa);

        function.exit();
    }

    /**
     * Shows stored modification times as readable dates and, on its first call only, widens the
     * date column to the rendered width plus 10 pixels, so a date 120 pixels wide gives a
     * 130-pixel column.
     */
    private class CTDateCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

        private boolean firstTime = true;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Set initial column width to fit displayed dates if there are dates in the column.
            String ctDate = FW_Utility.dateStringFromCTTime((String)value, 2);

            // The text is replaced after the default renderer has set colours and borders for
            // selection and focus.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (c instanceof JLabel) {
                ((JLabel)c).setText(ctDate);
                // Sizing runs once per renderer, since firstTime is cleared right after.
                if (firstTime) {
                    Dimension d = c.getPreferredSize();
                    TableColumn col = table.getColumnModel().getColumn(lastModDateColumn);
                    col.setWidth(d.width+10);
                    col.setPreferredWidth(d.width+10);
                    table.invalidate();
                    table.validate();
                    table.repaint();
                    JTableHeader header = table.getTableHeader();
                    header.invalidate();
                    header.validate();
                    header.repaint();
                    firstTime = false;
                }
            }
            return c;
        }
    }

    // Colors and borders used by the table cell tooltip renderer
    private Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
    /**
     * Instance fields, set before the constructor body runs, so the renderer below can use them.
     */
    private Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    private Color fgText = Colors.tableText();
    private Color fgTextSel = Colors.tableSelectedText();
    private Color bgText = Colors.tableBackground();
    private Color bgTextSel = Colors.tableSelectedBackground();

    /**
     * Returns a new label per cell that shows the value and gets a tooltip with the full text when
     * it is wider than its column; colours and border follow selection and focus.
     */
    private class UserTableCellRenderer implements TableCellRenderer {
        public UserTableCellRenderer() {
        }
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            Object null_object = null;
            Function function = rendererUnit.entry(entryOf.Private,"getTableCellRendererComponent(JTable, Object, boolean, boolean, int,int)");
            JLabel tip = null;
            String valueStr = null;
            try {
                    // A null value throws here and is caught below, where it becomes an empty
                    // label.
                    valueStr = value.toString();
                    tip = new JLabel(valueStr);
            } catch(Exception e) {
                if (valueStr == null) {
                    valueStr = "";
                    tip = new JLabel(valueStr);
                    function.print("valueStr now set to: " + valueStr);
                } else if (function.isTracing(classOf.Detail)) {
                    function.print("Exception Setting value string: " + e);
                }
            }
            try {
                TableColumn col = null;
                int width = -1;
                if(userTableColumnModel != null) col = userTableColumnModel.getColumn(column);
                if(col != null) width = col.getWidth();
                // Width is -1 when no column is found, so any text then gets a tooltip.
                if(tip.getFontMetrics(tip.getFont()).stringWidth(valueStr) > width) tip.setToolTipText(valueStr);

                tip.setOpaque(true);
                tip.setForeground(isSelected? fgTextSel : fgText);
                tip.setBackground(isSelected? bgTextSel : bgText);
                tip.setBorder((hasFocus && isSelected) ? focusBorder : noFocusBorder);
            }
            catch(Exception e) {
                if (function.isTracing(classOf.Detail)) {
                    function.print("Exception Setting tool tip text: " + e);
                    function.print("Tooltip Component= " + tip);
                }
            }
            return (Component) function.exitFunction(tip);
        }
    }

    /**
     * Editing is off when the property disabled it; otherwise name and description are editable,
     * and the id only on the user tab and not for the default user.
     */
    private class UserTableModel extends DefaultTableModel {
        public boolean isCellEditable(int rowIndex, int mColIndex) {

            Object null_object = null;
            int id;

            boolean result = false;
            try {
                // The conditional binds looser than the ORs, so this reads as "disabled ? false :
                // (id rule || name || description)"; a failure while checking, such as no selected
                // User when the id column is asked, makes the cell read-only.
                result = (isCellEditingEnabled == false) ? false : ((mColIndex == idColumn)   && (isUserTab() == true)  && (selectedUser.isDefaultUser() == false))
                        || (mColIndex == nameColumn) || (mColIndex == descriptionColumn);
            } catch (Exception e) {
                result = false; // an exception makes the cell not editable.
            } finally {
            }
            return result;
        }
    }

    /**
     * A table whose tooltips are multi-line, wrapped at MAX_TIP_LENGTH characters.
     */
    private class ToolTipTable extends JTable {
        //Implement table cell tool tips.
        private static final int MAX_TIP_LENGTH = 64;

        public ToolTipTable(TableModel tm) {
            super(tm);
        }

        public JToolTip createToolTip() {
            return new MultiLineToolTip(MAX_TIP_LENGTH);
        }
    }

    /**
     * Keeps every column in display order in allTableColumns, hidden ones included, next to the
     * visible list tableColumns from DefaultTableColumnModel, so a hidden column can be shown
     * again where it was.
     */
    private class UserTableColumnModel extends DefaultTableColumnModel {
    
        protected Vector allTableColumns = new Vector();
    
        UserTableColumnModel() {
            super();
        }
    
        /**
         * Shows or hides the given column.
         */
        public void setColumnVisible(TableColumn column, boolean visible) {
            // Hiding uses the superclass remove, so the column stays in allTableColumns.
            if (!visible) super.removeColumn(column);
            else {
                // To show a column, the loop walks all columns and counts matching visible ones in
                // j; the column is appended and moved to position j, so with all A, B, C, D and
                // visible A, B, D, showing C lands it at index 2.
                int vcount = tableColumns.size();
                int acount = allTableColumns.size();
                int j = 0;
                for (int i=0; i<acount; i++) {
                    TableColumn vcol = (j < vcount) ? (TableColumn)tableColumns.get(j) : null;
                    TableColumn acol = (TableColumn)allTableColumns.get(i);
                    if(acol == column) {
                        if(vcol != column) {
                           // Calling the superclass add and move keeps these internal steps from
                           // changing allTableColumns again.
                           super.addColumn(column);
                           super.moveColumn(tableColumns.size() -1, j);
                        }
                        return;
                    }
                    if(acol == vcol) j++;
                }
            }
        }
    
        /**
         * Show all columns
         */
        public void setAllColumnsVisible() {
            // Walks all columns in order and appends and moves any column missing from the same
            // position in the visible list.
            int acount = allTableColumns.size();
            for (int i=0; i<acount; i++) {
                TableColumn vcol = (i < tableColumns.size()) ? (TableColumn)tableColumns.get(i) : null;
                TableColumn acol = (TableColumn)allTableColumns.get(i);
                if(acol != vcol) {
                  super.addColumn(acol);
                  super.moveColumn(tableColumns.size() -1, i);
                }
            }
        }
    
        /**
         * Searches all columns, hidden ones included; null when no column has that model index.
         */
        public TableColumn getColumnByModelIndex(int index) {
            TableColumn col;
            int count = allTableColumns.size();
            for (int i=0; i<count; i++) {
                col = (TableColumn)allTableColumns.elementAt(i);
                if (col.getModelIndex()  == index) return col;
            }
            return null;
        }
        public boolean isColumnVisible(TableColumn col) {
            return (tableColumns.indexOf(col) >= 0) ? true : false;
        }
    
        /**
         * Appends '<code>aColumn</code>' to the end of the receiver's list of columns.
         */
        public void addColumn(TableColumn column) {
            // Every added column is recorded in both lists; JTable also calls this when it
            // rebuilds columns from the model.
            allTableColumns.addElement(column);
            super.addColumn(column);
        }
    
        /**
         * Remove the argument from the column map.   This method should
         * be used to remove columns from the receiver.
         */
        public void removeColumn(TableColumn column) {
            // Removes the column from both lists, unlike setColumnVisible(false), which removes it
            // from the visible list only.
            int index  = allTableColumns.indexOf(column);
            if (index != -1) allTableColumns.removeElementAt(index);
            super.removeColumn(column);
        }
    
        /**
         * Moves the column <code>startIndex</code> to <code>endIndex</code>.
         * Other columns are adjusted accordingly.
         */
        public void moveColumn(int startIndex, int endIndex) {
            // Indexes are checked against the visible count, as JTable passes view positions.
            if (startIndex < 0 || startIndex >= getColumnCount() || endIndex < 0 || endIndex >= getColumnCount()) throw new IllegalArgumentException("moveColumn() - Index out of range");
            TableColumn startCol = (TableColumn)tableColumns.get(startIndex);
            TableColumn endCol = (TableColumn)tableColumns.get(endIndex);
            // allTableColumns follows the visible move: with all A, B, C, D all visible, moving 0
            // to 2 moves A to C's position in the full list, giving B, C, A, D in both lists.
            int startIndex1 = allTableColumns.indexOf(startCol);
            int endIndex1 = allTableColumns.indexOf(endCol);
            // JTable calls this repeatedly during a drag with equal indexes; the full list is then
            // left unchanged.
            if(startIndex != endIndex) {
               allTableColumns.removeElementAt(startIndex1);
               allTableColumns.insertElementAt(startCol,endIndex1);
            }
            super.moveColumn(startIndex, endIndex);
       }
    
        /**
         * Returns the number of visible columns, or of all columns
         * including hidden ones.
         */
        public int getColumnCount(boolean visibleOnly) {
            // Count of visible columns, or of all columns when visibleOnly is false.
            return ((visibleOnly) ? tableColumns : allTableColumns).size();
        }
    
        /**
         * Returns an enumeration of the visible columns, or of all columns
         * including hidden ones.
         */
        public Enumeration getColumns(boolean visibleOnly) {
            return ((visibleOnly) ? tableColumns : allTableColumns).elements();
        }
    
        /**
         * Returns the position of the column which has an identifier
         * equal to <code>identifier</code>.  Throws an IllegalArgumentException
         * if the identifier is not found.
         */
        public int getColumnIndex(Object identifier, boolean visibleOnly) {
            // Searches visible or all columns by identifier; unlike returning -1, a missing
            // identifier throws.
            if (identifier == null) throw new IllegalArgumentException("Identifier is null");
            Vector cols = (visibleOnly) ? tableColumns : allTableColumns;
            for (int i = 0, limit = cols.size() ; i < limit; i++) {
                if (identifier.equals(((TableColumn)cols.get(i)).getIdentifier())) return i;
            }
            throw new IllegalArgumentException("Identifier not found");
        }

        /**
         * Returns the visible column at position <code>anIndex</code>.
         */
        public TableColumn getColumn(int anIndex, boolean includeAll) {
            return (TableColumn) tableColumns.elementAt(anIndex);
        }
    }

    // CellEditor Editor for editting the cells that are editable
    private class UserTableEditor implements TableCellEditor {
        /**
         * A new text field is created for each edit and read back by getCellEditorValue.
         */
        private JTextField _ctrl;
        public UserTableEditor() {

            Object null_object = null;
            Object null_object1 = null;
            Function function = unit.entry(entryOf.Public, "UserTableEditor(JTable)");

            // Listeners are kept in order of registration; the dialog registers when the table is
            // laid out and the JTable registers when an edit starts.
            _cellEditorListeners     =          new Vector  ();
            function.exit();
        }


        /**
         * Returns the value currently displayed by the various
         * visual components used in the receiver.
         */
        public Object getCellEditorValue() {

            Object null_object = null;
            Function function = unit.entry(entryOf.Public, "getCellEditorValue()");

            String textString = _ctrl.getText();
            return function.exitFunction(textString);
        }

        /**
         * Returns a visual component which is an instance of the receiver
         * subclass value.   Should never be called with a null tableView argument.
         */
        public Component getTableCellEditorComponent(
                            JTable anJTable, Object valueToEdit, boolean isSelected,
                                          int rowIndex, int columnIndex) {
            Object null_object = null;
            Object null_object1 = null;

            Function function = unit.entry(entryOf.Public,"getTableCellRendererComponent(JTable,Object,boolean,int,int)");
            // The field starts with the cell text selected, so typing replaces it.
            _ctrl = new JTextField();
            _ctrl.setText(valueToEdit.toString ());
            _ctrl.selectAll ();
            return (Component) function.exitFunction(_ctrl);
        }

        /**
         * Cells are editable only when the current user may modify users.
         */
        public boolean isCellEditable(EventObject anEvent) {
            // Editing also needs modify rights, in addition to the model's isCellEditable rules.
            return (userModify == true) ? true: false;
        }


        /*
         * Returns a boolean indicating whether or not the immediate
         * validation of the receiver's current edit is to be considered valid.
         */
        public boolean validateCell() {
            return true;
        }

        /**
         * Validates the current edit and notifies the listeners that editing stopped.
         */
        public boolean stopCellEditing() {
            Object null_object = null;
            Object null_object1 = null;
            Function function = unit.entry(entryOf.Public, "stopCellEditing()");

            // The lock keeps selection events out while listeners react to the finished edit.
            lockUserTable();
            boolean result = true;
            try {
                result =  validateCell();
            } catch (Exception ex) {
                
            } finally { 
            }

            // Each listener in the list is notified once and adjacent duplicates only once; the
            // size is re-read after each call because JTable's own editingStopped removes it from
            // this list.
            int j = _cellEditorListeners.size();
            if (j > 0) {
                CellEditorListener eachListener = null;
                int i = 0;
                while (i < j) {
                    CellEditorListener newListener = (CellEditorListener) _cellEditorListeners.elementAt (i);
                    // Seeing the same listener again means it was just called, so the loop moves
                    // on.
                    if (newListener == eachListener) {
                        i++;
                        continue;
                    }
                    eachListener = newListener;
                    eachListener.editingStopped (new ChangeEvent (this));
                    j = _cellEditorListeners.size();
                }
            }
            unlockUserTable();
            return function.exitFunction(result);
        }

        /**
         * The cell is always selected when editing starts.
         */
        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        /**
         * Notifies the listeners that editing was canceled.
         */
        public void cancelCellEditing() {
            Object null_object = null;
            Object null_object1 = null;
            Function function = unit.entry(entryOf.Public, "cancelCellEditing()");

            // Notifies listeners of the cancelled edit, with adjacent duplicates notified once;
            // the dialog responds by restoring the row from its snapshot.
            int j = _cellEditorListeners.size();
            if (j > 0) {
                CellEditorListener eachListener = null;
                int i = 0;
                while (i < j) {
                    CellEditorListener newListener = (CellEditorListener) _cellEditorListeners.elementAt (i);
                    if (newListener == eachListener) {
                        i++;
                        continue;
                    }
                    eachListener = newListener;
                    eachListener.editingCanceled (new ChangeEvent (this));
                }
            }
            function.exit();
        }

        /**
         * Appends '<code>newListener</code>' to the list
         * of listeners interested in cell editor state changes.
         */
        public void addCellEditorListener(CellEditorListener newListener) {
            // Added to the end, so listeners are notified in order of registration.
            _cellEditorListeners.addElement(newListener);
        }

        /**
         * Removes '<code>oldListener</code>' from the list
         * of listeners interested in cell editor state changes.
         */
        public void removeCellEditorListener(CellEditorListener oldListener) {
            _cellEditorListeners.removeElement(oldListener);
        }
        /**
         * Listeners notified by stopCellEditing and cancelCellEditing.
         */
        protected Vector _cellEditorListeners;
    }

    /**
     * Edits the id cell through its SelectorProxy: the field shows the proxy's id and the edited
     * text is written back into the same proxy, so the cell keeps a SelectorProxy rather than a
     * String.
     */
    private class UserIdTableEditor extends UserTableEditor {
        /**
         * This field hides the superclass's field, so this editor's text field is separate from
         * the one the parent methods read.
         */
        private JTextField _ctrl;
        private SelectorProxy _theSelector;

        public UserIdTableEditor() {
            super();
        }

        /**
         * Returns a visual component which is an instance of the receiver
         * subclass value.   Should never be called with a null tableView argument.
         */
        public Component getTableCellEditorComponent(
                            JTable anJTable, Object valueToEdit, boolean isSelected,
                                          int rowIndex, int columnIndex) {
        
            Object null_object = null;
            Object null_object1 = null;
        
            Function function = unit.entry(entryOf.Public,"getTableCellRendererComponent(JTable,Object,boolean,int,int)");
            _ctrl = new JTextField();
            // The proxy is read from the model at the edited position.
            _theSelector = (SelectorProxy)(anJTable.getModel().getValueAt(rowIndex,columnIndex));
            _ctrl.setText(_theSelector.getID ());
            _ctrl.selectAll ();

            // Add key typed listener on the user id text field
            UserIdFieldKeyListener   listener   = new  UserIdFieldKeyListener ();
            // Each edit gets a new field with its own key and focus listeners, which limit typing
            // and restore the id on focus loss.
            _ctrl.addKeyListener (listener);

            // Add focus listener
            UserIdFieldFocusListener   listener2   = new  UserIdFieldFocusListener ();
            _ctrl.addFocusListener (listener2);

            return (Component) function.exitFunction(_ctrl);
        }

        /**
         * Returns the value currently displayed by the various
         * visual components used in the receiver.
         */
        public Object getCellEditorValue() {
   
            Object null_object = null;
            Function function = unit.entry(entryOf.Public, "getCellEditorValue()");

            String textStr = _ctrl.getText();
            // The proxy's id is changed in place and the same proxy is returned.
            _theSelector.setID(textStr.toString());
            return function.exitFunction(_theSelector);
        }
    }

    // Key listener for UserIdFields
    class UserIdFieldKeyListener extends KeyAdapter{
        /**
         * Typed keys are accepted only where they match the stored id at the caret, ignoring case,
         * so only the letter case of the id can change; for "JSmith" with the caret at 0, "j" is
         * accepted and "x" is rejected.
         */
        public void keyTyped (KeyEvent evt) {

            // Only accept keys that match the stored user id at the caret position (ignoring case).

            boolean          keptFlag        = true;  // set this true (allow key) by default
            char             keyChar         = evt.getKeyChar();
            JTextField       textField       = (JTextField)evt.getComponent();
            int              caretPos        = textField.getCaretPosition ();

            // The typed id is the reference when present, otherwise the stored id.
            String generatedUserId = selectedUser.getUserId();
            if (selectedUser.getUserIdAsTyped() != null && selectedUser.getUserIdAsTyped().length() > 0) {
                generatedUserId = selectedUser.getUserIdAsTyped();
            }

            StringBuffer     userIdString    = new StringBuffer (generatedUserId);

            switch (keyChar) {
                default:
                    // Filter out strings not consistent with substring.
                    if (userIdString.length () > caretPos) {
                        // Control characters are accepted inside the id's length; any key at or
                        // past its end is rejected.
                        char substrChar = userIdString.charAt (caretPos);
                        substrChar = Character.toLowerCase(substrChar);
                        keyChar = Character.toLowerCase(keyChar);

                        // Control characters are always kept; other keys must match
                        if (Character.getType(evt.getKeyChar()) == Character.CONTROL) keptFlag = true;
                        else if (substrChar != keyChar) keptFlag = false;
                    }
                    else { // key char is outside of substring region.
                        keptFlag = false;
                    }

                    // first position input cannot be a wild card
                    if ((caretPos == 0) && (keyChar == '*')) {
                        // A "*" in the first position is always rejected.
                        keptFlag = false;
                    }

                    // A rejected key beeps, is consumed and posts the invalid-id message to the
                    // status line.
                    if (!keptFlag) { // reject...
                        ((JTextField)evt.getSource()).getToolkit().beep();  // beep to alert user that key rejected.
                        evt.consume();  // ignore char
                        if (panelDataPool != null) {
                            panelDataPool.setCurrentValue("-1058", USERID_INVALID_MSG);
                        }
                    }

                    break;
            }
        }
    }

    // Focus listener for the userId as typed fields
    private class UserIdFieldFocusListener implements FocusListener {

        public void focusLost(FocusEvent e){
            // The table stays locked while the field is checked, and any failure is swallowed so
            // the lock is always released.
            lockUserTable();
            try {
                validateUserIdField(e);
            }
            catch (Exception ex) {
            }
            finally {
                unlockUserTable();
            }
        }

        public void focusGained(FocusEvent e) { }
    }

    // Return true if the current tab selected is the User Tab.
    private static final int USER_TAB = 0;
    /**
     * Table types equal the top tab indexes: 0 for users, 1 for groups.
     */
    private static final int GROUP_TAB = 1;
    public boolean isUserTab() {
        return ((getTableType() == USER_TAB) ? true : false);
    }

    // Set the TABLE_TYPE property in the data pool according to the selected tab
    public void setTableType() {
        // The selected top tab index becomes the table type stored in the pool, or USER_TAB when
        // the top tabs do not exist.
        if (tabbedAdapterTop != null) {
            panelDataPool.setCurrentValue("USER_DIALOG_TABLE_TYPE", new Integer(((JTabbedPane)tabbedAdapterTop.getComponent()).getSelectedIndex()));
        }
        else {
            panelDataPool.setCurrentValue("USER_DIALOG_TABLE_TYPE", new Integer(USER_TAB));
        }
    }

    // Get the table type
    public int getTableType() {
        // Falls back to USER_TAB when the pool is gone or holds no type yet.
        Integer tableType = null;
        if (panelDataPool != null) {
            tableType = (Integer) panelDataPool.getCurrentValue("USER_DIALOG_TABLE_TYPE");
        }
        if (tableType == null) {
            tableType = new Integer(USER_TAB);
        }
        return tableType.intValue();
    }

    // Refresh user table panel when tabbed pane is clicked
    public synchronized void stateChanged(ChangeEvent e) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "stateChanged(ChangeEvent)");

        // Runs only for the top tab pane: saves or discards the current record, reloads the table
        // for the new tab, resets selection state and selects row 0.
        if (e.getSource() == ((JTabbedPane)tabbedAdapterTop.getComponent())) {
            lockUserTable();
            rowSelectionAllowed = false;

            setUserFeedback(true);

            stopCellEditing();

            // The current record is offered for saving before the table it came from is replaced.
            if(selectedUser != null) {
                collectChanges();
                if(selectedUser.isDirty()) requestSaveConfirmation();
            }
                    
            ListSelectionModel selectionModel = userTable.getSelectionModel();
            // The listener is detached while rows are replaced so the reload triggers no record
            // loads.
            selectionModel.removeListSelectionListener(userTableSelectionListener);

            // The lower tabs go back to authorities, since the members tab may be added or removed
            // for the new table type.
            tabbedAdapter.selectAdapter(authPanel);
            this.setTableType();
            // The type must be stored before it is read back here for the new table's data.
            this.updateUserTable(UserManager.getArrayForTable(this.getTableType()));
            
            rowSelectionAllowed = true;
            // The old selection is dropped because its row indexes and User belong to the previous
            // table.
            selectedRows = null;
            selectedUser = null;

            selectionModel.addListSelectionListener(userTableSelectionListener);

            Object null_object1 = null;
            showLowerPane(true);
            setUserFeedback(false);
            unlockUserTable();
            // Selecting row 0 after unlocking loads the first entry of the new table through the
            // listener.
            selectUserRow(0);
        }
    }

    // Update the UserTable with new users.
    private void updateUserTable(Array list) {

        // use the list that was passed in, or
        // contact usermanager for a list of users.
        if (list == null) {
            // A null list means the users for the current table type are fetched from UserManager.
            list = UserManager.getUsers(this.getTableType());
        }

        // All rows are removed from the last one down before the new rows are added.
        for (int ii = userTableModel.getRowCount()-1; ii>=0; --ii) {
            userTableModel.removeRow(ii);
        }

        // The OrderedSet sorts entries by displayed id.
        OrderedSet  orderedSet = new OrderedSet(new LessString());
        java.util.Enumeration userList = list.elements();

        while (userList.hasMoreElements ()) {
            User user = (User)userList.nextElement();
            user.setDirty(false);
            // The displayed id is the typed id when present, and the default user text for "_ USER
            // _".
            String userId = user.getUserId();
            if (user.getUserIdAsTyped() != null && user.getUserIdAsTyped().length() > 0) {
                userId = user.getUserIdAsTyped();
            }
            if (userId.equals("_ USER _")) {  // Set ID to Default UserID value
                userId = DEFAULT_USERID_TEXT;
            }
            // Cells are placed by the looked-up column indexes, so the row matches the headers.
            Object[] rowTableData = new Object[USER_TABLE_HEADERS.length];
            rowTableData[idColumn] = new SelectorProxy(userId, user);
            rowTableData[nameColumn] = (Object)user.getName();
            rowTableData[uniqueIdColumn] = (Object)user.getUniqueId();
            rowTableData[descriptionColumn] = (Object)user.getDescription();
            rowTableData[lastModDateColumn] = (Object)user.getLastModDate();
            rowTableData[lastModUserColumn] = (Object)user.getLastModUser();
            orderedSet.add(new SortEntry(userId, rowTableData));
        }
          
        // if not admin, allow only those users with the same unique id as the current user
        boolean restricted = !userModify;
        
        // Without modify rights only rows whose unique id equals the current operator's are shown,
        // so an operator whose unique id is "U1" sees only rows showing "U1".
        User user = UserManager.getCurrentUser();
        String unique_id = "";
        if(user != null) {
            unique_id = user.getUniqueId();
        }
        
        for(Enumeration en = orderedSet.elements(); en.hasMoreElements();) {
          SortEntry   se = (SortEntry)en.nextElement();
          boolean add = true;
          if (restricted) {
             if(!unique_id.equals(se.rowSet()[uniqueIdColumn])) {
                add = false;
             }
          }
          if(add) {
             userTableModel.addRow(se.rowSet());
          }
        }
        // The set is emptied once its rows are in the table.
        orderedSet.clear();

        // update the headers to "User ID" or "Group ID" depending on which tab is active
        Object null_object2 = null;
        TableColumnModel columnModel = userTable.getColumnModel();
        TableColumn column = userTable.getColumnModel().getColumn(idColumn);
        // Id and name headers switch between user and group titles to match the tab.
        if (this.getTableType() == USER_TAB) {
            column.setHeaderValue(ID_COLUMN);
        } else {
            column.setHeaderValue(ID_GROUP_COLUMN);
        }

        TableColumn column1 = userTable.getColumnModel().getColumn(nameColumn);
        if (this.getTableType() == USER_TAB) {
            column1.setHeaderValue(NAME_COLUMN);
        } else {
            column1.setHeaderValue(NAME_GROUP_COLUMN);
        }
    }

    public void setLowerSelectedAdapter(Adapter panel) {
        // Lets panel handlers bring a given lower tab to the front.
        tabbedAdapter.selectAdapter(panel);
    }

    /**
     * Checks whether membership edits alone make the record dirty: the dirty flag is cleared,
     * memberships are collected, and only if that made it dirty is the save prompt shown and the
     * record reloaded; the flag is then restored to its earlier value, or to its value after the
     * prompt.
     */
    public void doTemporaryMembership() {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "doTemporaryMembership");

        if(selectedUser != null) {
            lockUserTable();
            rowSelectionAllowed = false;
            // Remembers the flag so edits made before this call are not lost from it.
            boolean was_dirty = selectedUser.isDirty();
            selectedUser.setDirty(false);
            collectMembershipChanges();
            if(selectedUser.isDirty()) {
                stopCellEditing();
                requestSaveConfirmation();
                was_dirty = selectedUser.isDirty();
                selectNewUser(selectedRow, true, false);
            }
            else {
                stopCellEditing();
                rowSelectionAllowed = true;
            }
            // Restores the saved or post-prompt dirty state.
            selectedUser.setDirty(was_dirty);
            unlockUserTable();
        }
        function.exit();
    }

/**
 * Counts nested locks; only the first disables the table and top tabs and stops row loading, so
 * every call must be matched by unlockUserTable.
 */
public void lockUserTable() {
    synchronized(userTableLocks) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "lockUserTable()");

        // Lock, lock, unlock leaves a count of 1 and the table stays disabled.
        userTableLocks = new Integer(userTableLocks.intValue() + 1);
        if (function.isTracing(classOf.Detail)) {
            WhereAmI.now("userTableLocks=" + userTableLocks, function, 2, 1);
        }

        if (userTableLocks.intValue() == 1 && userTable != null) {
            userTable.setEnabled(false);
            ((Component)tabbedAdapterTop.getComponent()).setEnabled(false);
            rowSelectionAllowed = false;
        }

        function.exit();
    }
}

/**
 * The count falling to zero re-enables the table and top tabs, allows row loading again and
 * returns focus to the table.
 */
public void unlockUserTable() {
    synchronized(userTableLocks) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "unlockUserTable()");

        userTableLocks = new Integer(userTableLocks.intValue() - 1);
        if (function.isTracing(classOf.Detail)) {
            WhereAmI.now("userTableLocks=" + userTableLocks, function, 2, 1);
        }

        if (userTableLocks.intValue() == 0 && userTable != null) {
            rowSelectionAllowed = true;
            userTable.setEnabled(true);
            ((Component)tabbedAdapterTop.getComponent()).setEnabled(true);
            userTable.requestFocus();
        }

        function.exit();
    }
}

/**
 * True while any lock is held; the selection listener ignores events then.
 */
public boolean isUserTableLocked() {
    synchronized(userTableLocks) {
        Object null_object = null;
        Function function = unit.entry(entryOf.Public, "isUserTableLocked()");

        if (function.isTracing(classOf.Detail)) {
            WhereAmI.now("userTableLocks=" + userTableLocks, function, 2, 1);
        }
        return ((boolean)function.exitFunction(
           (userTableLocks.intValue() > 0) ? true : false));
    }
}

/**
 * Pairs a lock or unlock with busy feedback on the client pane, posted to the event thread;
 * callers must pass true and false equally often to keep the lock count balanced.
 */
public void setBusy(final boolean isBusy) {

    Object null_object = null;
    Function function = unit.entry(entryOf.Public, "setBusy(boolean)");

    if(isBusy) {
        lockUserTable();
    }
    else {
        unlockUserTable();
    }

    SwingUtilities.invokeLater(new Runnable() { public void run() {
       UIFeedbackMgr.setForegroundBusy(getClientPane(),isBusy,true,false); }
    });

    function.exit();
}

    /**
     * Set only by editOK; editApply uses it to skip reloading before the dialog ends.
     */
    private boolean okPressed = false;
    /**
     * Suffix counter for tree node keys, increased by addBranch.
     */
    private int uniqueID = 0;
    /**
     * False while a record is being loaded or saved; the selection listener then restores the old
     * selection instead of loading.
     */
    private boolean rowSelectionAllowed = true;
    /**
     * Set by a double-click made while a record is still loading; selectNewUser runs the modify
     * dialog once the load is done.
     */
    private boolean modifyUserAfterFetch = false;

    private JPanel authList;
    private JPanel objectPanel;
    private JScrollPane authsScroller;
    private JScrollPane treeScroller;
    private TreeAdapter authorityTree;

    private ToolTipTable userTable;
    private UserTableModel userTableModel;
    private UserTableColumnModel userTableColumnModel;
    private UserTableEditor userTableEditor;
    private UserIdTableEditor userIdTableEditor;
    /**
     * Passed to the tree when edges are added in addBranch.
     */
    private LessCollator lessCollator   = new LessCollator ();

    /**
     * The loaded record and its snapshot; restoreCurrentRow copies table fields from the snapshot
     * back into the record.
     */
    private User selectedUser = null;
    private User selectedUserBackup = null;
    /**
     * Row of the loaded record, -1 before any row has been loaded.
     */
    private int selectedRow = -1;
    private SelectorProxy lastUserSelected = null;

    private ActionAdapter createNew = null;
    private ActionAdapter createAnother = null;
    private ActionAdapter removeUser = null;

    private PBasedModel lastModelSelected = null;

    /**
     * Lock count shared by lockUserTable, unlockUserTable and isUserTableLocked.
     */
    private Integer userTableLocks = new Integer(0);

    private UserPanelAdapter userPanel = null;

    /**
     * View indexes resolved in layoutClientPane, equal to the model indexes at that time.
     */
    private int idColumn;
    private int nameColumn;
    private int uniqueIdColumn;
    private int descriptionColumn;
    private int lastModUserColumn;
    private int lastModDateColumn;

    private SplitterAdapter theSplitter = null;
    private TabbedAdapter tabbedAdapter = null;
    private Object[] lastAuthorityPath = null;
    /**
     * Non-null only while removeUsers runs; the selection listener's restore branch reselects
     * these rows.
     */
    private int[] selectedRows = null;

    private WindowAdapter windowListener;
    private ListSelectionListener userTableSelectionListener;
    private MouseAdapter contextClickHandler;

    private CTDateCellRenderer dateCellRenderer = null;

    /**
     * Context menu request waiting for its row's record to load.
     */
    private AdapterInputEvent popupMenuEvent = null;

    private Frame theFrame = null;
    private JDialog plsWaitDialog = null;

    private CPanel applicationsPane = null;
    private CPanel navigatorViewsPane = null;

    private PBasedPanelDataPool panelDataPool;

    /**
     * userModify comes from the operator's modify permission; okOverride is set when an operator
     * may change their own author or admin mode.
     */
    private boolean userModify = false;
    private boolean okOverride = false;
    private boolean userAuthorModeEligible = false;
    private boolean userAdminModeEligible = false;

    // for temporary/intermediate membership model
    private CPanel membersOfPane = null;
    private UserDataPanelAdapter membersOfView = null;
    private CPanel membersPane = null;
    private UserDataPanelAdapter membersView = null;
    private UserDataPanelAdapter authPanel = null;
    /**
     * True while the members view is in the lower tab pane, which showLowerPane keeps only on the
     * group tab.
     */
    private boolean containsMembersView = false;

    private UserDataTabbedAdapter tabbedAdapterTop;
    private JScrollPane userScroller;

    /**
     * Icons and tooltips that updateToolBar switches between for the user tab and the group tab.
     */
    private static final String userNewText = bundle.getString("KFWc0105");
    private static final ImageIcon userNewIcon = new ImageIcon(imageBundle.getImage("KFWd049a"));
    private static final String userAnotherText = bundle.getString("KFWc0106");
    private static final ImageIcon userAnotherIcon = new ImageIcon(imageBundle.getImage("KFWd049b"));
    private static final String userRemoveText = bundle.getString("KFWc0107");
    private static final ImageIcon userRemoveIcon = new ImageIcon(imageBundle.getImage("KFWd049c"));

    private static final String groupNewText = bundle.getString("NEW_GROUP");
    private static final ImageIcon groupNewIcon = new ImageIcon(imageBundle.getImage("NEW_GROUP"));
    private static final String groupAnotherText = bundle.getString("ANOTHER_GROUP");
    private static final ImageIcon groupAnotherIcon = new ImageIcon(imageBundle.getImage("ANOTHER_GROUP"));
    private static final String groupRemoveText = bundle.getString("REMOVE_GROUP");
    private static final ImageIcon groupRemoveIcon = new ImageIcon(imageBundle.getImage("REMOVE_GROUP"));

}
