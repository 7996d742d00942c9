package candle.fw.pres;
import candle.fw.model.FactoryBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PropertyElement;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.ObjectContainer;
import candle.fw.util.Timed;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLineToolTipJLabel;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Typed;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.ResourceBundle;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 A workspace model with its frame, title and menus.
  */
public class Workspace extends PBasedModel implements FactoryBased, WorkspaceLayoutNotifier, ActionAdapterListener, PBasedModel.Listener, Timed, WorkplacePeer, LinkSourcePeer, ObjectContainer, AppContextBindable {

  static Unit unit;
  private static ImageIcon workspaceIcon;
  private static Bundle bundle;
  private static final ResourceGroup historicalNavResourceGroup;
  private static final ResourceGroup nonHistoricalNavResourceGroup;

  /**
   The swing parent container object
   */
  private transient PresentationAdapter parentContainer;

  /**
   * The application context
   */
  private transient CNPAppContext appContext;

  /**
   * The navigator instance
   */
  private transient Navigator navigator;

  /**
   * A tool bar definition
   */
  private transient ActionListDefinition toolBarDefinition;

  /**
   * A menu bar definition
   */
  private transient MenuDefinition menuBarDefinition;

  /**
   * A menu definition for the workspace menu bar item
   */
  private transient MenuDefinition workspaceMenuDef;

  /**
   * A menu definition for the navigator menu bar item
   */
  private transient MenuDefinition navigatorMenuDef;

  /**
   * The overflow submenu of the workspace menu, if any
   */
  private transient MenuDefinition workspaceSubmenuDef = null;
  private static ResourceBundle msgBundle; 

  /**
   * The workspace group of the selected model
   */
  private transient PBasedSequence workspaces;

  private PBased requestDef;

  private transient ActionDispatcher actionDispatcher;

  /**
   * The slot in the workspace window status bar for the title label
   */
  private transient Object slot;

  /**
   * The label for the workspace title in the status bar
   */

  private transient MultiLineToolTipJLabel title;

  /**
   * Records whether this workspace is the home workspace and clears the temporary flag.
   */
  private void savePreferences() {
    Boolean isHome = (Boolean)getProperty("-10106", (isHomeWorkspace() ? Boolean.TRUE : Boolean.FALSE));
    updateHomeWorkspace(getProperties(), isHome);
    removeProperty("-10106");
  }

  /**
   Determine whether or not the workspace is currently in the Administration mode.
   */
  private boolean isIBMAdminMode() {
    return (CNPGlobalAppContext.isCandleModeEnabled() && UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE"));
  }

  /** Indicates that the workspace can be modified by user actions */
  private boolean isEditable() {

    Function function = unit.entry(entryOf.Public, "isEditable()");

    PropertyElement editableProperty = getPropertyElement("-1036");

    boolean isEditable = true;
    if (editableProperty != null) {
      isEditable = ((Boolean)editableProperty.getValue()).booleanValue();
      if (!isEditable && editableProperty.hasAttribute(7)) {
        isEditable = true;
        editableProperty.removeAttribute(7);
      }
    }

    return function.exitFunction(isEditable);
  }

  /**
   Asks whether to save the workspace and returns the chosen JOptionPane option.
   */
  private int promptToSaveWorkspace(String workspaceName) {

    Function function = unit.entry(entryOf.Public, "promptToSaveWorkspace( String )");

    int usersChoice = JOptionPane.NO_OPTION;

    if (SystemStateMgr.getServerState() == 0) {
      String messageText = msgBundle.getString("WORKSPACE_SAVE_PROMPT_TEXT");

      boolean exitNavigation = false;
      if (getNavigator().isNavigatingByHistory() || CNPClientMgr.isWorkspaceSwitchInProgress())
        exitNavigation = true;

      usersChoice = JOptionPane.CANCEL_OPTION;
      if (exitNavigation) {
        usersChoice = JOptionPane.NO_OPTION;
      }

      messageText = FixMessageFormat.format(messageText, new String[] { workspaceName });

      Toolkit.getDefaultToolkit().beep();

      JOptionPane pane;
      if (exitNavigation) {
        pane = new JOptionPane(messageText, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
      } else {
        pane = new JOptionPane(messageText, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
      }
      Container component = (Container) parentContainer.getComponent();
      JDialog dialog = pane.createDialog(WindowAdapter.getFrame(component), bundle.getString("KFWy0009b"));
      dialog.setModal(true);
 
      if (exitNavigation) {
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      } else {
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      }
      dialog.setVisible(true);

      Object answer = pane.getValue();
      if (answer instanceof Integer) {
        usersChoice = ((Integer)answer).intValue();
      } else if (answer != null) {
        function.print("Type is a " + answer.getClass().getName());
      } else {
        function.print("usersChoice is null");
      }


      if (function.isTracing(classOf.Detail)) { // trace only
        if (usersChoice == JOptionPane.YES_OPTION)
          function.print("Yes selected");
        if (usersChoice == JOptionPane.NO_OPTION)
          function.print("No selected");
        if (usersChoice == JOptionPane.CANCEL_OPTION)
          function.print("Cancel selected");
      }
    }

    return function.exitFunction(usersChoice);
  }

  /**
   * Creates the workspace WorkspaceFrame with its menu bar and tool bar definitions.
   * @return A WorkspaceFrame
   */
  private WorkspaceFrame createFrame() {

    Function function = unit.entry(entryOf.Public, "createFrame()");

    initActions();

    // Init menu definition
    menuBarDefinition = WorkspaceActions.getBaseMenuDefinition();
    toolBarDefinition = WorkspaceActions.getBaseToolBarDefinition();
    initAdapterTools();

    ResourceGroup resourceGroup;
    if (SystemStateMgr.inHistoricalNavigationMode()) {
      resourceGroup = historicalNavResourceGroup;
    } else {
      resourceGroup = nonHistoricalNavResourceGroup;
    }

    ActionAdapter adapter = new ActionAdapter(actionDispatcher, 52, resourceGroup);
    actionDispatcher.addAction(adapter);

    if (CNPGlobalAppContext.isAuthorModeEnabled())
      toolBarDefinition.addSeparator();

    toolBarDefinition.addLayoutConstraint();
    toolBarDefinition.addAction(52);

    WorkspaceFrame workspaceFrame = WorkspaceFrame.make(this);
    parentContainer = workspaceFrame;

    workspaceMenuDef = menuBarDefinition.getMenu("KFW014");
    navigatorMenuDef = menuBarDefinition.getMenu("KFW013");

    return (WorkspaceFrame) function.exitFunction(workspaceFrame);
  }

  public void decorateFrame() {
    Function function = unit.entry(entryOf.Public, "decorateFrame()");
    StringBuffer titleString = new StringBuffer("  ");
    String nameString = NamedAttributeHelper.getNAME(this);
    if (nameString != null)
      titleString.append(nameString);
    if (titleString == null || titleString.toString().equals("  ")) { // The workspace doesn't have a
      // NAME, use selected navigator name
      PBased selectedModel = navigator.getSelectedModel();

      if (selectedModel != null) {
        titleString.append((String)selectedModel.getProperty("-1022"));
        putProperty("-1022", titleString.toString().trim());
      }
      if (titleString == null || titleString.toString().equals("  ")) {
        titleString.append(ResString.getString("CNP"));
        titleString.toString().trim();
      }
    }

    User user = UserManager.getCurrentUser();
    String userName = user.getName();

    if (userName == null || userName.trim().length() == 0) {
      userName = user.getUserId();
    }
    titleString.append(" - ");
    titleString.append(appContext.getProperty("cnp.http.url.host"));
    titleString.append(" - ");
    titleString.append(userName);
    if (user.isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
      titleString.append("   ");
      titleString.append(bundle.getString("ADMIN_MODE"));
    }
    if (WorkspaceSwitchingManager.getManager() != null) {
      if (WorkspaceSwitchingManager.isWorkspaceSwitchingScriptRunning()) {
        titleString.append("   ");
        titleString.append(bundle.getString("KFWz002028"));
      } else if (WorkspaceSwitchingManager.isWorkspaceSwitchingScriptRecording()) {
        titleString.append("   ");
        titleString.append(bundle.getString("KFWz002034"));
      }
    }
    decorateFrame(titleString.toString());

    if (CNPGlobalAppContext.isDesktopClient()) {

      Image theCandleLogo = ResImage.getImage("CNP_ICON");

      // Use the workspace icon, else the selected model's icon, else the default logo
      Object iconSource = getProperty("-3000");
      if (iconSource == null) {
        PBased selected = navigator.getSelectedModel();
        if (selected != null) {
          iconSource = ObjectTypeMgr.getProperty((Typed)selected, "-3000");
          if (iconSource == null) {
            iconSource = selected.getProperty("-3000", ResImage.getImage("CNP_ICON"));
          }
        } else {
          iconSource = ResImage.getImage("CNP_ICON");
        }
      }
      if (iconSource == null) {
        iconSource = theCandleLogo;
      } else if (iconSource instanceof String) {
        try {
          iconSource = ResImage.getImage((String)iconSource);
        } catch (Exception exception) {
          iconSource = theCandleLogo;
        }
      }
      decorateFrame((Image)iconSource);
    }
    function.exit();
  }

  void decorateFrame(PBased pBased) {
    Function function = unit.entry(entryOf.Private, "decorateFrame(PBased)");
    Object nameProperty;
    if ((nameProperty = pBased.getProperty("-1022")) != null) {
      decorateFrame((String) nameProperty);
    } else {
      decorateFrame(ResString.getString("CNP"));
    }

    Image theCandleLogo = ResImage.getImage("CNP_ICON");

    Image agentLogo = null;
    Object icon = pBased.getProperty("-3000");
    if (icon != null) {
      if (icon instanceof String) {
        try {
          agentLogo = ResImage.getImage((String) icon);
        } catch (Exception exception) {
        }

      } else if (icon instanceof Image) {
        agentLogo = (Image) icon;

      }
    }

    if (agentLogo == null) {
      agentLogo = theCandleLogo;
    }

    decorateFrame(agentLogo);
    function.exit();
  }

  void decorateFrame(String title) {
    Function function = unit.entry(entryOf.Private, "decorateFrame(String)");
    if (CNPGlobalAppContext.isDesktopClient()) {
      WorkspaceFrame workspaceFrame = (WorkspaceFrame) parentContainer;
      workspaceFrame.setTitle(title);
    }
    setTitleStatus(title);
    function.exit();
  }

  /**
   Set title status in status bar
   */
  private void setTitleStatus(String text) {

    Function function = unit.entry(entryOf.Private, "setTitleStatus(String)");

    // Add to status bar if it exists.

    Adapter uiSpec = getParentContainer();

    if (uiSpec != null && uiSpec instanceof WorkspaceFrame) {

      WorkspaceFrame workspaceFrame = (WorkspaceFrame) uiSpec;

      StatusBar sb = workspaceFrame.statusBar();

      if (sb != null) {

        if (title != null) {
          sb.removeComponent(title, 0);
        } else {
          title = new MultiLineToolTipJLabel("");
        }

        if (slot != null) {
          sb.removeComponent(slot);
        }

        title.setFont(sb.getFont());

        title.setText(text + " ");
        title.setToolTipText(text);

        slot = sb.addComponent(title, 0);

        sb.setSlotSize(slot, title.getPreferredSize(), 1);
      }
    }

    function.exit();
  }

  void decorateFrame(Image image) {
    Function function = unit.entry(entryOf.Private, "decorateFrame(Image)");
    WorkspaceFrame workspaceFrame = (WorkspaceFrame) parentContainer;
    workspaceFrame.setImage(image);
    function.exit();
  }

  void decorateFrame(String title, Image image) {
    Function function = unit.entry(entryOf.Private, "decorateFrame(String,Image)");
    WorkspaceFrame workspaceFrame = (WorkspaceFrame) parentContainer;
    workspaceFrame.setTitle(title);
    workspaceFrame.setImage(image);
    function.exit();
  }

  /**
   Update the menu bar definition.

   @see candle.fw.pres.MenuDefinition
   @see candle.fw.pres.ActionAdapter
   */
  private void updateMenu() {

    //
    // Update the ActionAdapter views here
    //

    Function function = unit.entry(entryOf.Private, "updateMenu()");

    updateAuthorModeOptions();
    updateDeleteOptions();
    updateMenuOptions();

    updateNavigatorViewsMenu();

    ActionAdapter action;

    action = actionDispatcher.getAction(0);
    if (action != null)
      action.setEnabled(true);

    action = actionDispatcher.getAction(380);
    if (action != null) {
      action.setEnabled(getHomeWorkspaceDefinition() != null);
    }

    // Clear both the workspaceMenuDefinition and workspaceSubmenuDef
    workspaceMenuDef.clear();
    if (workspaceSubmenuDef != null) {
      workspaceSubmenuDef.clear();
      workspaceSubmenuDef = null;
    }

    // Add the alternate workspace menu options of the selected model
    PBasedModel selectedModel = navigator.getSelectedModel();
    if (selectedModel != null) {
      // workspaces is a PBasedSequence object for workspace gallery
      workspaces = navigator.getWorkspaceGroup(selectedModel);
      //
      // Create a default workspace group bound to the model when
      // there is no alternate workspace group for that model.
      //
      if (workspaces == null || workspaces.size() == 0) {
        WorkspaceGallery gallery = new WorkspaceGallery();
        PBased defaultWorkspaceDef = Navigator.createDefaultWorkspaceDef(selectedModel);

        workspaces = new PBasedList(selectedModel.getProperty("-2003", selectedModel.getProperty("-1020")),
            (String) selectedModel.getProperty("-2002", selectedModel.getProperty("-1021")));
        gallery.addThumbNail(new ThumbNail(defaultWorkspaceDef));
        workspaces.add(defaultWorkspaceDef);

        // Store the gallery on the group and the group on the model
        workspaces.putProperty("WSGALLERY", gallery);
        selectedModel.putProperty("WSGROUP", workspaces);
        
      }

      int menuIndex = 1;
      // NOTE: workspaces is a PBasedSequence object
      Enumeration elements = workspaces.elements();
      // If the menu options fill the screen height, the further items go
      // into a submenu. To determine that we find the menu item height then
      // determine how many can be on the screen.

      int inColumnNumber = 1;
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

      JLabel jl = new JLabel("A");
      Font font = jl.getFont();
      if (font == null) {
        font = new Font("SansSerif", Font.PLAIN, 20);
      }
      int height = 24; // Reasonable MenuItem height in pixels
      FontMetrics fontMetrics = jl.getFontMetrics(font);
      if (fontMetrics != null)
        height = fontMetrics.getHeight() + 5;

      // Leave room for one line
      int maxMenuItemsInColumn = screenSize.height / height - 1;
     
      while (elements.hasMoreElements()) {
        PBased objectDef = (PBased) elements.nextElement();

        if (inColumnNumber > maxMenuItemsInColumn) {
          // Screen is full - add a submenu item.

          if (isWorkspaceAllowedMenuItem(objectDef)) {
            buildSubmenuAction(null, 0);
            inColumnNumber = 1;
          }
        }
        if (isWorkspaceAllowedMenuItem(objectDef)) {
          ActionAdapter subMenuAction = buildSubmenuAction(objectDef, menuIndex);
          if (subMenuAction != null)
            actionDispatcher.addAction(subMenuAction);

          menuIndex++;
          inColumnNumber++;
        }
      } // end of while loop
    } // end of if
    ((WorkspaceFrame) parentContainer).getMenuBar().updateMenu(workspaceMenuDef);

    function.exit();
  }

  /**
   Decides whether a workspace may appear in the workspace menu.
   */
  boolean isWorkspaceAllowedMenuItem(PBased objectDef) {
    Function function = unit.entry(entryOf.Private, "isWorkspaceAllowedMenuItem( PBased)");

    boolean result = true;

    // If the user does not have admin mode and the workspace hidden property is true
    // don't add the workspace menu item

    if (!UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
       Boolean hiddenBoolean = (Boolean) objectDef.getProperty("-10107");
      
      if (hiddenBoolean != null && hiddenBoolean.booleanValue()) {
        // ADMINMODE is false, so we need to check if the current selected workspace is the one in the menu item
        Object workspaceID = objectDef.getProperty("-1020");
        Object wsid = this.getProperty("-1020");

        if (!workspaceID.equals(wsid))
          result = false;
      }

    }

    return function.exitFunction(result);
  }

  /**
   Adds a workspace item to the workspace menu, or opens a further submenu when subModelDef is null.
   
   @param subModelDef the workspace definition, or null to start a submenu
   @return the action adapter for the workspace item, or null when a submenu was started
   */
  protected ActionAdapter buildSubmenuAction(PBased subModelDef, final int menuIndex) {
    boolean selectedMarker = false;
    ActionAdapter action = null;
    // Add to the current submenu if there is one, else to the workspace menu
    MenuDefinition menu = (workspaceSubmenuDef != null) ? workspaceSubmenuDef : workspaceMenuDef;
    // If subModelDef is not null, then create a menu item for it
    if (subModelDef == null) {
      workspaceSubmenuDef = menu.addMenu("MORE");
    } else {
      Object currwsid = getProperty("-1020");
      // The user may have switched to a new workspace but not as yet invoked the menu update routine
      Object newwsid = requestDef.getProperty("-1020");

      ResourceGroup nameActionGroup = new ResourceGroup("KFW014");
      nameActionGroup.setText(NamedAttributeHelper.getNAME(subModelDef));
      nameActionGroup.setIcon(workspaceIcon);
      menu.addSelectableAction(-2000 - menuIndex);
      action = new ActionAdapter(actionDispatcher, -2000 - menuIndex, nameActionGroup);
      
      if (selectedMarker == false) {
        if (workspaces.size() == 1) {
          action.setSelected(true);
          selectedMarker = true; // The only workspace is always selected
        } else {
          // Check whether its id matches current workspace id or the new one
          Object wsid = subModelDef.getProperty("-1020");
          
          if (wsid.equals(currwsid) || (newwsid != null && wsid.equals(newwsid))) {
            action.setSelected(true);
            selectedMarker = true;
          }
        }
      }
      action.setObject(subModelDef);
    }
    return action;
  }

  /**
   Returns the workspace group of the selected model.
   @return null or PBasedSequence object: the selected model's alternate workspace list
   */
  public PBasedSequence getWorkspaceGroupElements() {
    return workspaces;
  }
  
  /**
   Update those ActionAdapter objects that deal with deleting funtions.
  
   @see candle.fw.pres.ActionAdapter
   */
  private void updateDeleteOptions() {

    Function function = unit.entry(entryOf.Private, "updateDeleteOptions()");

    ActionAdapter action = actionDispatcher.getAction(114);
    if (action != null)
      action.setEnabled(false);
    action = actionDispatcher.getAction(113);
    if (action != null)
      action.setEnabled(false);

           
      // Can't delete a non-editable workspace
 
    if (!((Boolean) getProperty("-1036", Boolean.TRUE)).booleanValue()) {
      function.exit();
      return;
    }

    boolean isIBMAdminMode = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");

    if (containsProperty("-1013")) {
      if ((!isIBMAdminMode && containsProperty("-1014")) || containsProperty("-1012")) {
        action = actionDispatcher.getAction(113);
        if (action != null)
          action.setEnabled(true);

      } else {
        action = actionDispatcher.getAction(114);
        if (action != null)
          action.setEnabled(true);
      }

    } else {
    
      if (containsProperty("-1012")) {
        if (CNPGlobalAppContext.isCandleModeEnabled() && isIBMAdminMode) {
          action = actionDispatcher.getAction(114);
          if (action != null)
            action.setEnabled(true);
        }        
      } else if (containsProperty("-1014")) {
        
        if (isIBMAdminMode) {
          action = actionDispatcher.getAction(114);
          if (action != null)
            action.setEnabled(true);
        }
      }
    }
    function.exit();
  }

  /**
   Let AUTHOR mode add additional ActionAdapter objects that deal with managing the workspace.
  
   @see candle.fw.pres.ActionList
   @see candle.fw.pres.ActionAdapter
   */
  private void updateAuthorModeOptions() {

    Function function = unit.entry(entryOf.Private, "updateAuthorModeOptions()");

    ActionAdapter action;

    boolean inHistoryMode = SystemStateMgr.inHistoricalNavigationMode();

    if (CNPGlobalAppContext.isAuthorModeEnabled()) {
      action = actionDispatcher.getAction(110);
      if (action != null) {
        action.setEnabled(!inHistoryMode);
      }

      action = actionDispatcher.getAction(105);
      if (action != null) {
        action.setEnabled(!inHistoryMode);
      }

    } else {

      // Turn off all the options

      action = actionDispatcher.getAction(105);
      if (action != null)
        action.setEnabled(false);

      action = actionDispatcher.getAction(110);
      if (action != null)
        action.setEnabled(false);

      action = actionDispatcher.getAction(114);
      if (action != null)
        action.setEnabled(false);

      action = actionDispatcher.getAction(113);
      if (action != null)
        action.setEnabled(false);
    }

    function.exit();
  }

}
