package candle.fw.pres;
import candle.fw.model.FactoryBased;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SerializablePropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.dialogs.SituationPropertiesDialog;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.ObjectContainer;
import candle.fw.util.Timed;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.ResourceBundle;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A workspace: manages its presentation adapters, actions,
 * links and navigator.
 */

public class Workspace extends PBasedModel
implements FactoryBased,
    WorkspaceLayoutNotifier,
    ActionAdapterListener,
    PBasedModel.Listener,
    Timed,
    WorkplacePeer,
    LinkSourcePeer,
    ObjectContainer,
    AppContextBindable
{

    static Unit unit;
    private static Bundle bundle;

    /**
     * Parent container of the workspace
     */
    private transient PresentationAdapter parentContainer;

    /**
     * Workspace list of links
     */
    private transient PBasedList links = null;

    private transient CNPAppContext appContext;

    /**
     * Navigator of this workspace.
     */
    private transient Navigator navigator;

    /**
     * Tool bar definition
     */
    private transient ActionListDefinition toolBarDefinition;

    /**
     * Menu bar definition
     */
    private transient MenuDefinition menuBarDefinition;
    private static ResourceBundle msgBundle;

    /**
     * The adapter selected by the user
     */
    private transient PresentationAdapter cursoredAdapter;

    /**
     * Adapter layout manager
     */
    private transient AdapterLayoutMgr layoutMgr;

    private PBased requestDef;

    private transient ActionDispatcher actionDispatcher;

    private void updateMenuOptions() {
        PresentationAdapter currentContext = null;
        final Function f = unit.entry(entryOf.Private, "updateMenuOptions()");

        ActionAdapter deAction = actionDispatcher.getAction(240);
        if (deAction != null) {
            if (!UserManager.getCurrentUser().isPermitted("KFW/FEATURE/DE/ENABLE")
                || (!UserManager.getCurrentUser().isPermitted("KFW/POLICY/*/VIEW")
                && !UserManager.getCurrentUser().isPermitted("KFW/POLICY/*/MODIFY")
                && !UserManager.getCurrentUser().isPermitted("KFW/POLICY/*/START_STOP"))) {
                deAction.setEnabled(false);
            } else {
                deAction.setEnabled(true);
            }
        }

        ActionAdapter queryAction = actionDispatcher.getAction(270);
        if (queryAction != null) {
            if (!UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/VIEW")
                && !UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY")) {
                queryAction.setEnabled(false);
            } else {
                queryAction.setEnabled(true);
            }
        }

        ActionAdapter historyDetailAction = actionDispatcher.getAction(620);
        ActionAdapter historyAction = actionDispatcher.getAction(230);
        if (historyAction != null) {
            if (!UserManager.getCurrentUser().isPermitted("KFW/HISTORY/*/CONFIGURE")) {
                historyAction.setEnabled(false);
                historyDetailAction.setEnabled(false);
            } else {
                historyAction.setEnabled(true);
                historyDetailAction.setEnabled(true);
            }
        }

        ActionAdapter situationAction = actionDispatcher.getAction(250);
        if (situationAction != null) {
            if (SituationPropertiesDialog
                    .instanceCount() == 0
                    && (UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/VIEW")
                    || UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY"))) {
                situationAction.setEnabled(true);
                historyDetailAction.setEnabled(true);
            } else {
                situationAction.setEnabled(false);
                historyDetailAction.setEnabled(false);
            }
        }

        f.exit();
    }

    public void saveAsNewWorkspace(final PBased basObj, final boolean fill) {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "saveAsNewWorkspace(PBased)");

        MutablePBased requestDefCopy =
            (MutablePBased) ObjectCloneHelper.cloneDeep(requestDef);
        if(requestDefCopy == null) {
            requestDefCopy = new PropertySet();
            ((PropertySet)requestDefCopy).setProperties((PropertySet)requestDef.getProperties() );
        }

        if (fill) {
            //generate a new oid for dst wsname (timestamp)
            requestDefCopy.putProperty(
                "-1020",
                Long.toHexString(System.currentTimeMillis()));
        }
        requestDefCopy.putProperty(
            "-1022",
            basObj.getProperty("-1022", "***************"));
        this.putProperty(
            "-1022",
            requestDefCopy.getProperty("-1022"));
        requestDefCopy.putProperty(
            "-1023",
            basObj.getProperty("-1023", ""));
        this.putProperty(
            "-1023",
            requestDefCopy.getProperty("-1023"));

        String gname = (String) navigator.getSelectedModel().getProperty("-2002");
        if(gname == null || gname.startsWith("-")) {
            gname = (String) navigator.getSelectedModel().getProperty("-1021");
        }
        final String groupName = gname;
        requestDefCopy.putProperty("-2002", groupName);
        requestDefCopy.putProperty("-1021", groupName);
        requestDefCopy.removeProperty("-10101");
        requestDefCopy.removeProperty("-10106");
        requestDefCopy.removeProperty("-1036");
        requestDefCopy.removeProperty("-10107");
        requestDefCopy.removeProperty("-1012");
        requestDefCopy.removeProperty("-1014");
        requestDefCopy.removeProperty("-2069a");
        removeProperty("-1014");
        removeProperty("-1012");
        removeProperty("-1013");
        removeProperty("-2069a");

        Boolean tmp;
        if ((tmp = (Boolean) basObj.getProperty("-10101")) != null) {
            removeWorkspaceGroupProperty("-10101");
            requestDefCopy.putProperty("-10101", tmp);
        }
        if ((tmp = (Boolean) basObj.getProperty("-10106")) != null) {
            this.putProperty("-10106", tmp);
        }
        if ((tmp = (Boolean) basObj.getProperty("-1036")) != null) {
            this.putProperty("-1036", tmp);
        }
        if ((tmp = (Boolean) basObj.getProperty("-10107")) != null) {
            requestDefCopy.putProperty("-10107", tmp);
            this.putProperty("-10107", tmp);
        }
        if ((tmp = (Boolean) basObj.getProperty("-2069a")) != null) {
            requestDefCopy.putProperty("-2069a", tmp);
            this.putProperty("-2069a", tmp);
        }
        if ((tmp = (Boolean) basObj.getProperty("-1012")) != null) {
            this.putProperty("-1012", tmp);
        }
        User user = UserManager.getCurrentUser();
        if(user.isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
            requestDefCopy.putProperty("-1014", user.getUserId());
        }
        else {
            requestDefCopy.putProperty("-1013", user.getUserId());
        }
        Object dataSource = getProperty("-4012");
        if(dataSource !=null && dataSource instanceof String && ((String)dataSource).length() >0){
            requestDefCopy.putProperty("-4012", (String)dataSource);
        }
        else {
            requestDefCopy.removeProperty("-4012");
        }

        PBasedModel compareModel =
            navigator.getSelectedModel();
        PBasedSequence groupSet =
            navigator.getWorkspaceGroup(compareModel);
            
        if (groupSet == null || (groupSet.size() == 0)) {
            groupSet =
                new PBasedList(
                    compareModel.getProperty(
                        "-2003",
                        compareModel.getProperty("-1020")),
                    (String) compareModel.getProperty(
                        "-2002",
                        compareModel.getProperty("-1021")));
            groupSet.putProperty(
                "WSGALLERY",
                new WorkspaceGallery());
        }

        final WorkspaceGallery gallery =
            (WorkspaceGallery) groupSet.getProperty(
                "WSGALLERY");
        groupSet.add(requestDefCopy);
        gallery.addThumbNail(new ThumbNail(requestDefCopy));
        this.requestDef = requestDefCopy;
        decorateFrame();

        PBased currentWs = getNavigator().getCurrentWorkspaceDef();
        final String currentWsObjectType = (String) currentWs.getProperty("-1021");
        final String currentWsObjectId = (String) currentWs.getProperty("-1020");

        if (fill) {
            saveWorkspace(false);
        } else {
            saveWorkspace(true);
        }
        
        saveWorkspaceLinks(requestDefCopy,
            currentWsObjectType,
            currentWsObjectId);
        navigator.setCurrentWorkspaceDef(requestDef);

        navigator.establishCurrentBookmarkId();
        updateMenu();
        f.exit();
    }

    public void saveWorkspaceLinks(
        final MutablePBased requestDef,
        final String currentWsObjectType,
        final String currentWsObjectId) {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(
                entryOf.Public,
                "saveWorkspaceLinks(PBasedRequest,final String, final String)");
        if ((links != null) && (links.size() > 0)) {
            final Object currentOid = requestDef.getProperty("-1020");
            final String newWsObjectId = (String) requestDef.getProperty("-1020");
            final String newWsObjectType = (String) requestDef.getProperty("-1021");
            final String linkID =
                new StringBuffer(currentWsObjectType.toString())
                    .append("~")
                    .append(currentOid)
                    .toString();

            UIFeedbackMgr.setBackgroundBusy(
                (Component) parentContainer.getComponent(),
                true,
                false,
                false);
            // copies the links of the current workspace to the new one in the background
            Thread updateLinkThread = new Thread() {
                public void run() {
                    final Function f =
                        unit.entry(
                            entryOf.Public,
                            "updateLinkThread:run");
                    PBasedList links;
                    if(Workspace.this.links == null) {
                        links = reloadLinks(currentWsObjectType, currentWsObjectId, true);
                    }
                    else {
                        links = Workspace.this.links;
                    }
                    if(links != null) {
                        if(f.isTracing(classOf.Detail)) {
                            f.print(links.size() + " Workspace LINKs will be created for the new Workspace");
                        }
                        Enumeration en = links.elements();
                        while (en.hasMoreElements()) {
                            MutablePBased linkDef = (MutablePBased) en.nextElement();

                            linkDef.putProperty(
                                "-2051",
                                linkDef.getProperty("-2081"));
                            linkDef.removeProperty("-2081");

                            Object linkOID =
                                linkDef.getProperty("-2079");
                            Object wsLinkOID =
                                linkDef.getProperty("-1032");
    
                            SerializablePropertySet ps =
                                new SerializablePropertySet();
    
                            Enumeration props = linkDef.propertyElements();
    
                            while (props.hasMoreElements()) {
                                PropertyElement prop =
                                    (PropertyElement) props.nextElement();
                                ps.putProperty(prop.getName(), prop.getValue());
                            }
                                
                            ps.putProperty("-2070",
                                currentWsObjectType);
                            ps.putProperty("-2071",
                                currentOid);
                            ps.putProperty("-2075",
                                wsLinkOID);
                            ps.putProperty("-2076",
                                (UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE") && CNPGlobalAppContext.isCandleModeEnabled())? "Y": "N");
    
                            try {
                                PBasedRequest linkRequest =
                                    RequestFactory.makeRequest(
                                        "LINK",
                                        1,
                                        linkID,
                                        linkOID);
                                linkRequest.setObject(ps);
                                linkRequest.execute();
                                if (f.isTracing(classOf.Detail))
                                    f.print(
                                        "...Link copied: linkID: "
                                            + linkID
                                            + ", linkObjectID: "
                                            + linkOID);
                            } catch (Exception mlException) {
                                if (f.isTracing(classOf.Error)) {
                                    f.print(
                                        "Exception occurred modifying link");
                                    f.print(mlException, true);
                                }
                            }
                        }
                        Workspace.this.links = reloadLinks(newWsObjectType, newWsObjectId, false);
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            UIFeedbackMgr.setBackgroundBusy((Component) parentContainer.getComponent(), false, false,false);
                            navigator.setCurrentWorkspaceDef(Workspace.this.requestDef);
                            updateMenu();
                        }
                    });
                    f.exit();
                }
            };
            updateLinkThread.start();
        }
        f.exit();
    }

    /**
     * Returns the request definition of this workspace
     */
    public PBased getRequestDef() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "getRequestDef()");
        return (PBased) f.exitFunction(requestDef);
    }

    public Navigator getNavigator() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "getNavigator()");
        return (Navigator) f.exitFunction(navigator);
    }

    public void setNavigator(Navigator newNavigator) {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "setNavigator(Navigator)");
        this.navigator = newNavigator;
        f.exit();
    }

    private transient boolean skiprestore;

    public void setSkipRestoreCondition(boolean flag) {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "setSkipResoreCondition()");
        this.skiprestore = flag;
        f.exit();
    }

    private Navigator createNewNavigator() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Private, "createNewNavigator()");
        Navigator newNavigator = null;
        try {
            newNavigator = new Navigator(navigator, appContext);
        } catch (Exception e) {
            if (f.isTracing(classOf.Error)) {
                f.print("Navigator Create Failed: " + e.toString());
            }
        }
        return (Navigator) f.exitFunction(newNavigator);
    }

    private void layoutNavigator() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Private, "layoutNavigator()");
        PresentationAdapter newLayout = null;
        newLayout = navigator.getLayoutAdapter();
        newLayout.setWorkspace(this);
        newLayout.putProperty("-5000", true);
        newLayout.putProperty("-1020", "-5000");
        if (navigator != null) {
            PresentationAdapter parent =
                (PresentationAdapter) newLayout.getParent();
            if (parent != null)
                parent.removeAdapter(newLayout);

            Enumeration adapters = navigator.getCurrentContext().getAdapters();
            if (adapters != null && adapters.hasMoreElements()) {
                PresentationAdapter adapter =
                    (PresentationAdapter) adapters.nextElement();

                adapter.putProperty("-5000", true);
                adapter.putProperty("-1020", "-5000");
                adapter.setWorkspace(this);
            }
        }
        layoutMgr.setAdapter(newLayout);
        if (f.isTracing(classOf.State)) {
            f.print("Adapter layout graph AFTER adding navigator layout adapter:");
            layoutMgr.dumpGraph(
                layoutMgr.getGraph(),
                (PBased) layoutMgr.getGraph().getRootNode());
        }
        f.exit();
    }

    public void setCursoredAdapter(PresentationAdapter currentSelection) {
        this.cursoredAdapter = currentSelection;
    }

    public PresentationAdapter getCursoredAdapter() {
        return this.cursoredAdapter;
    }

    public void selectModel(Object model) {
        if (navigator != null)
            navigator.getCurrentContext().selectModel(model);
    }

    public void selectModel(PBasedArray savedSelection) {
        if (navigator != null)
            navigator.getCurrentContext().selectModel(savedSelection);
    }

    private void initActions() {
        PresentationAdapter currentContext = null;
        Function f = unit.entry(entryOf.Private, "initActions()");
        actionDispatcher = new ActionDispatcher();
        actionDispatcher.addListener(this);
        WorkspaceActions.initBaseActions(actionDispatcher);
        f.exit();
    }

    public final MenuDefinition getMenuBarDefinition() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "getMenuBarDefinition()");
        if (f.isTracing(classOf.Detail)) {
        if (menuBarDefinition == null)
            f.print("MenuBarDefinition is null");
        else
            f.print("MenuBarDefinition is: " + menuBarDefinition.toString());
        }

        return (MenuDefinition) f.exitFunction(menuBarDefinition);
    }

    public final ActionListDefinition getToolBarDefinition() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "getToolBarDefinition()");
        if (f.isTracing(classOf.Detail)) {
        if (toolBarDefinition == null)
            f.print("ToolBarDefinition is null");
        else
            f.print("ToolBarDefinition is: " + toolBarDefinition.toString());
        }

        return (ActionListDefinition) f.exitFunction(toolBarDefinition);
    }

    /** Adds a tool bar action for each permitted and visible adapter type
     */
    private void initAdapterTools() {
        PresentationAdapter currentContext = null;
        Function f =
            unit.entry(entryOf.Public, "initAdapterTools()");

        int adapterID = -1;

        toolBarDefinition.addSeparator();

        boolean hasPermission = true;
        boolean isVisible = true;
        String adapterTypeID;
        String adapterType;
        AdapterType adapterDef = null;
        Enumeration adapters = AdapterTypeTable.elements();
        ActionAdapter adapterAction;
        if (adapters != null) {
            Array perms;
            while (adapters.hasMoreElements()) {
                adapterDef = (AdapterType) adapters.nextElement();
                hasPermission = true;
                isVisible = true;
                if(f.isTracing(classOf.Detail)) {
                    adapterTypeID = (String) adapterDef.getProperty("-1020");
                    adapterType =
                        (String) adapterDef.getProperty(
                            "-1021A");
                    f.print("AdapterType ID:   " + adapterTypeID);
                    f.print("AdapterType type: " + adapterType);
                }
                perms = (Array) adapterDef.getProperty("-2012");
                if (perms != null) {
                    // every listed permission is required
                    Enumeration iter = perms.elements();
                    while (hasPermission && iter.hasMoreElements()) {
                        hasPermission = UserManager.getCurrentUser().isPermitted((String) iter.nextElement());
                    }
                }
                if(adapterDef.containsProperty("-3010")) {
                    isVisible = (Boolean) adapterDef.getProperty("-3010");
                }

                if (hasPermission && isVisible) {
                    adapterAction =
                        new ActionAdapter(
                            actionDispatcher,
                            505,
                            adapterDef);
                    if(f.isTracing(classOf.Detail))
                        f.print(
                            "Adding ActionAdapter with Hash "
                                + adapterID
                                + " to ToolBarDefinition");
                    actionDispatcher.addAction(adapterID, adapterAction);
                    showAdapterAction(adapterDef, adapterAction);
                    toolBarDefinition.addAction(adapterID--);
                }
            }
        }
        f.exit();
    }

    private void showAdapterAction(AdapterType adapterDef, ActionAdapter adapterAction) {
        boolean isAdapterExported = (Boolean) adapterDef.getProperty("-3011", Boolean.TRUE);
        adapterAction.setVisible(CNPGlobalAppContext.isAuthorModeEnabled() && isAdapterExported);
    }

    /** Updates the visibility of the adapter type actions
     */
    public void updateAdapterTools() {
        PresentationAdapter currentContext = null;
        Function f =
            unit.entry(entryOf.Public, "updateAdapterTools()");

        int adapterID = -1;

        Enumeration adapters = AdapterTypeTable.elements();
        ActionAdapter adapterAction;
        AdapterType adapterDef;
        if (adapters != null) {
            while (adapters.hasMoreElements()) {
                adapterDef = (AdapterType) adapters.nextElement();
                adapterAction = actionDispatcher.getAction(adapterID);
                if(adapterAction != null) {
                    showAdapterAction(adapterDef, adapterAction);
                }
                adapterID--;
            }
        }
        f.exit();
    }

    private int checkReadOnlyWorkspaceSave() {
        PresentationAdapter currentContext = null;
        final Function f =
            unit.entry(entryOf.Public, "checkReadOnlyWorkspaceSave");

        int selectedWorkspace = 1;

        if (SystemStateMgr.getServerState() == 0) {
            selectedWorkspace = 0;

            boolean navigating =
                getNavigator().isNavigatingByHistory()
                    || CNPClientMgr.isWorkspaceSwitchInProgress();
                
            PropertyElement tmp =
                getPropertyElement("-1036");
            if (tmp != null) {
                if ((Boolean) tmp.getValue())
                    removeProperty("-1036");
                else {
                    if (tmp.hasAttribute(7)) {
                        tmp.removeAttribute(7);
                    } else {
                        JOptionPane pane =
                            new JOptionPane(
                                msgBundle.getString("WORKSPACE_READ_ONLY_TEXT"),
                                JOptionPane.QUESTION_MESSAGE,
                                (navigating) ? JOptionPane.YES_NO_OPTION : JOptionPane.YES_NO_CANCEL_OPTION );
                        JDialog d =
                            pane.createDialog(
                                WindowAdapter.getFrame(
                                    (Container) parentContainer.getComponent()),
                                bundle.getString("KFWy0004"));
                        d.setModal(true);
                        d.setDefaultCloseOperation(
                            (navigating)
                                ? JDialog.DO_NOTHING_ON_CLOSE
                                : JDialog.DISPOSE_ON_CLOSE);
                        d.setVisible(true);
                        Object usersChoice = pane.getValue();
                        if (usersChoice instanceof Integer) {
                            selectedWorkspace = ((Integer) usersChoice).intValue();
                        } else if (usersChoice != null) {
                            f.print(
                                "Type is a "
                                    + usersChoice.getClass().getName());
                        } else {
                            f.print("usersChoice is null");
                        }

                        if (f.isTracing(classOf.Detail)) {
                            if (selectedWorkspace == JOptionPane.YES_OPTION)
                                f.print("Yes selected");
                            if (selectedWorkspace == JOptionPane.NO_OPTION)
                                f.print("No selected");
                            if (selectedWorkspace == JOptionPane.CANCEL_OPTION)
                                f.print("Cancel selected");
                        }
                        if (selectedWorkspace == JOptionPane.YES_OPTION) {
                            if (!saveNewWorkspace()) {
                                selectedWorkspace = JOptionPane.NO_OPTION;
                            }
                            updateMenu();
                        }
                    }
                }
            }
        }
        
        return f.exitFunction(selectedWorkspace);
    }
}
