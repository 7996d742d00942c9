package candle.fw.pres;
import candle.fw.model.FactoryBased;
import candle.fw.model.MutablePBased;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SerializablePropertySet;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.WorkspaceSaveDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.AppContextBindable;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.ObjectContainer;
import candle.fw.util.Timed;
import candle.kjr.JR_Utility;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;
import java.awt.Component;
import java.awt.Container;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 *  The Workspace is the in memory representation of the adapters on the navigator
 *  and how they are related and arranged on the screen.
 */
public class Workspace extends PBasedModel
        implements FactoryBased, WorkspaceLayoutNotifier, ActionAdapterListener, PBasedModel.Listener,
        Timed, WorkplacePeer, LinkSourcePeer, ObjectContainer, AppContextBindable {

    static Unit unit;
    private static ImageIcon navigatorIcon;
    private static Bundle bundle;

    private transient PresentationAdapter parentContainer;
    private transient Navigator navigator;
    private transient MenuDefinition navigatorMenuDef;
    private transient AdapterLayoutMgr layoutMgr;

    private transient ContextGroup ctxGroup;

    private PBased requestDef;

    private transient ActionDispatcher actionDispatcher;

    private transient PBasedList links = null;

    private transient boolean deletedWS = false;

    private void updateNavigatorViewsMenu() {
        Function fx = unit.entry(entryOf.Private, "updateNavigatorViewsMenu()");
        int i = 1;
        Sequence views = UserManager.getCurrentUser().getAssignedViews();
        Object currentView = getNavigator().getCurrentContext().getProperty("-1020");
        navigatorMenuDef.clear();
        // walk through the list of Views and create actions for them
        // and register the actions with the action dispatcher
        for (Enumeration e = views.elements(); e.hasMoreElements();) {
            PBased viewProps = (PBased) e.nextElement();
            ResourceGroup text = new ResourceGroup("KFW013");
            Object id = viewProps.getProperty("-1020");
            text.setText(NamedAttributeHelper.getNAME(viewProps));
            text.setIcon(navigatorIcon);
            navigatorMenuDef.addSelectableAction(-4000 - i);

            ActionAdapter action = new ActionAdapter(actionDispatcher, -4000 - i, text);
            action.setObject(id);
            action.setSelected(id.equals(currentView));
            if (action != null) {
                actionDispatcher.addAction(action);
            }
            i++;
        }
        ((WorkspaceFrame) parentContainer).getMenuBar().updateMenu(navigatorMenuDef);
        fx.exit();
    }

    public JPopupMenu getPopup() {
        JPopupMenu popup = new JPopupMenu();
        updateNavigatorViewsMenu();
        MenuBarAdapter.updateSubMenu(popup, navigatorMenuDef, actionDispatcher);
        return popup;
    }

    /**
     *  Display the save workspace dialog.
     *
     *@return    boolean indicating whether or not the user selected the OK button
     */
    private boolean saveNewWorkspace() {
        Function fx = unit.entry(entryOf.Public, "saveNewWorkspace()");
        boolean result = true;
        WorkspaceSaveDialog saveWSFrame = new WorkspaceSaveDialog(WindowAdapter.getFrame((Container) parentContainer.getComponent()), bundle.getString("KFWy0002"), this);
        saveWSFrame.setVisible(true);
        if (!saveWSFrame.isOKPressed()) {
            result = false;
        }
        UIFeedbackMgr.setForegroundBusy((Component) parentContainer.getComponent(), false, true, false);
        return fx.exitFunction(result);
    }

    /**
     *  Perform a save of an existing workspace.  This method will construct the request to perform
     *  a save and then execute it.
     *
     */
    void saveWorkspace(boolean performFullSave) {
        Function fx = unit.entry(entryOf.Public, "saveWorkspace(boolean)");
        SplitterAdapter wsRoot = (SplitterAdapter) layoutMgr.getGraph().getRootNode();
        PresentationAdapter currentMaxAdapter = null;
        // a maximized adapter and a maximized navigator are restored before the layout is saved
        // and maximized again once the save request has been sent
        if (wsRoot.containsProperty("-4065")) {
            putProperty("-10110", wsRoot.getProperty("MaxAdapterId"));
            currentMaxAdapter = (PresentationAdapter) wsRoot.getAdapter(1);

            restoreAdapter(currentMaxAdapter, false);
        } else if (containsProperty("-10110")) {
            removeProperty("-10110");
        }

        if (navigator.getLayoutAdapter().containsProperty("-10111")) {
            putProperty("-10111", true);
            this.restoreNavigator();
        } else {
            removeProperty("-10111");
        }

        PBasedTree layout = layoutMgr.saveGraph();
        if (layout != null) {
            putProperty("-4001", layout);
            if (fx.isTracing(classOf.State)) {
                layoutMgr.dumpGraph((PBasedTree) layout, (PBased) ((PBasedTree) layout).getRootNode());
            }
        }

        if (ctxGroup != null) {
            Sequence saveContexts = ctxGroup.saveContexts();
            if (saveContexts != null) {
                putProperty("-13010", saveContexts);
            }
        }
        PBasedRequest request = null;
        try {
            request = RequestFactory.makeRequest("WORKSPACE", 1, (String) requestDef.getProperty("-2002", requestDef.getProperty("-1021")), requestDef.getProperty("-1020"));
            String userid = UserManager.getCurrentUser().getUserId();
            putProperty("-1020", requestDef.getProperty("-1020"));
            putProperty("-1041", userid);
            putProperty("-1040", new Date().getTime());
            if (UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
                putProperty("-1014", userid);
                removeProperty("-1013");
            } else {
                putProperty("-1013", userid);
            }

            removeProperty("-10101");

            PBasedSequence wsGroupDef = (PBasedSequence) navigator.getSelectedModel().getProperty("WSGROUP");
            putProperty("-2063", (String) wsGroupDef.getProperty("-1020"));

            UserManager.getCurrentUser();
            User currentUser = UserManager.getCurrentUser();
            PBased props = getProperties();
            savePreferences();

            PropertySet requestProps = new SerializablePropertySet();
            requestProps.putProperty("-2051", props);
            requestProps.putProperty("-2064", getProperty("-1022")); // workspacename
            requestProps.putProperty("-2062", currentUser.getUserId());
            requestProps.putProperty("-2063", (String) wsGroupDef.getProperty("-1020")); // groupid
            Boolean isHome = (Boolean) getRequestDef().getProperty("-10101"); // ishome
            if (isHome != null && isHome.booleanValue()) {
                requestProps.putProperty("-10101", true);
            } else {
                requestProps.putProperty("-10101", false);
            }

            String appCtx = null;
            Object uAff = getProperty("-4012"); // User Application Context
            Affinity saveAff = null;
            try {
                if (uAff != null && uAff instanceof String && ((String) uAff).length() > 0) {
                    saveAff = new Affinity((String) uAff);
                } else {
                    saveAff = null;
                }
            } catch (AffinityException e) {
                saveAff = null;
            }

            if (saveAff != null) {
                Affinity as = Affinity.globalAffinity();
                if (as != null) {
                    if (saveAff.systems().equals(as.systems())) {
                        saveAff = null;
                    } else {
                        Affinity navAffinity = navigator.calculateCurrentWorkspaceAffinity(navigator.getSelectedModel());
                        appCtx = getApplicationTag(navAffinity);
                        if (appCtx == null ||
                                (navAffinity != null && navAffinity.isDynamic()) ||
                                (navAffinity != null && navAffinity.systems().equals(saveAff.systems()))) {
                            saveAff = null;
                        }
                    }
                }
            }
            // fall back to the affinity of the current workspace
            if (saveAff == null) {
                saveAff = navigator.calculateCurrentWorkspaceAffinity(navigator.getSelectedModel());
                appCtx = getApplicationTag(saveAff);
            }

            if (appCtx != null) {
                requestProps.putProperty("-2061", appCtx); // application context tag
            } else {
                requestProps.putProperty("-2061", ""); // empty string as we are here only for maps which don't have an application tag defined
            }

            if (saveAff != null) {
                Array procs = null;
                if (Affinity.isCombined(saveAff)) {
                    procs = Affinity.getAffinities(saveAff);
                }
                if (procs != null) {
                    requestProps.putProperty("-2065", procs); // product code
                } else {
                    requestProps.putProperty("-2065", saveAff.toString()); // product code
                }
            }
            Object tmp = getProperty("-10107");
            if (tmp != null && ((Boolean) tmp).booleanValue() == true) {
                requestProps.putProperty("-10107", true);
            } else {
                requestProps.putProperty("-10107", false);
            }

            Boolean homeFlag = (Boolean) getProperty("-2069a");
            if (homeFlag != null && homeFlag.booleanValue() == true) {
                requestProps.putProperty("-2069a", true);
            } else {
                requestProps.putProperty("-2069a", false);
            }

            Boolean homeFlag2 = (Boolean) getProperty("-1012");
            if (homeFlag2 != null && homeFlag2 == true) {
                requestProps.putProperty("-1012", true);
            } else {
                requestProps.putProperty("-1012", false);
            }

            request.setObject(requestProps);

            if (saveAff != null) {
                Array procs2 = null;
                if (Affinity.isCombined(saveAff)) {
                    procs2 = Affinity.getAffinities(saveAff);
                }
                if (procs2 != null) {
                    request.putConstraint("-1032", procs2);
                } else {
                    request.putConstraint("-1032", saveAff.toString());
                }
            }
            OperationObserver observer = new OperationObserver() {
                public void operationCompleted(candle.fw.model.Operation operation) {

                }

                public void operationCanceled(candle.fw.model.Operation operation) {

                }

                public void operationFailed(candle.fw.model.Operation operation) {

                }

                public void operationStatus(candle.fw.model.Operation operation) {

                }
            };
            if (ctxGroup != null) {
                ctxGroup.pauseAutoRefresh();
            }
            enableRefreshOptions(false);
            UIFeedbackMgr.setForegroundBusy((Component) parentContainer.getComponent(), true);
            request.execute(observer);

            if (containsProperty("-10111")) {
                hideNavigator();
            }

            if (currentMaxAdapter != null) {
                maximizeAdapter(currentMaxAdapter);
            }

            if (performFullSave) {
                MutablePBased ws = (MutablePBased) navigator.getCurrentWorkspaceDef(); // instance of workspace definition

                ws.putProperty("-1022", getProperty("-1022"));
                ws.putProperty("-1023", getProperty("-1023", ""));
                User user2 = UserManager.getCurrentUser();
                if (user2.isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
                    ws.putProperty("-1014", user2.getUserId());
                    ws.removeProperty("-1013");
                } else {
                    ws.putProperty("-1013", user2.getUserId());
                }
                Boolean homeWs = (Boolean) ws.getProperty("-10101");
                if (homeWs != null && homeWs.booleanValue()) {
                    removeWorkspaceGroupProperty("-10101");
                    ws.putProperty("-10101", true);
                } else {
                    ws.removeProperty("-10101");
                }

                Object tmp2 = getProperty("-10107");
                if (tmp2 != null && ((Boolean) tmp2).booleanValue() == true) {
                    ws.putProperty("-10107", true);
                } else {
                    ws.removeProperty("-10107");
                }

                Boolean homeFlag3 = (Boolean) getProperty("-2069a");
                if (homeFlag3 != null && homeFlag3.booleanValue() == true) {
                    ws.putProperty("-2069a", true);
                } else {
                    ws.removeProperty("-2069a");
                }
                uAff = getProperty("-4012"); // User Application Context
                if (uAff != null) {
                    if (uAff instanceof String && ((String) uAff).length() > 0) {
                        ws.putProperty("-4012", (String) uAff);
                    } else {
                        ws.removeProperty("-4012");
                    }
                }
            }
            JComponent component = (JComponent) wsRoot.getComponent();
            updateWorkspaceGallery(new ThumbNail(component, getProperties()), false);

            Workplace.getWorkplace().saveWorkplace(1, null);
            setWorkspaceChanged(false);
        } catch (Exception requestError) {
            if (fx.isTracing(classOf.Error)) {
                fx.print("EXCEPTION: " + requestError.toString());
                if (request != null) {
                    fx.print("Request: " + request.toString());
                }
            }
        } finally {
            if (request != null) {
                request.cleanup();
            }
            JR_Utility.gc();
            UIFeedbackMgr.setForegroundBusy((Component) parentContainer.getComponent(), false, true, false);
            enableRefreshOptions(true);
            if (isAutoRefreshActive() && ctxGroup != null) {
                ctxGroup.resumeAutoRefresh();
            }
        }
        fx.exit();
    }

    /*
     *  Physically delete a workspace definition.  The workspace group is removed as well once it
     *  holds no more workspace definitions.
     */
    private void deleteWorkspace(boolean deleteFullGroup ) {
        Function fx = unit.entry(entryOf.Private, "deleteWorkspace(boolean)");
        UIFeedbackMgr.setForegroundBusy((Component) parentContainer.getComponent(), true);
        MutablePBased ws = (MutablePBased) navigator.getCurrentWorkspaceDef();
        if (containsProperty("-10110")) {
            removeProperty("-10110");
        }
        if (containsProperty("-10111")) {
            removeProperty("-10111");
        }
        if (navigator.getLayoutAdapter().containsProperty("-10111")) {
            navigator.getLayoutAdapter().removeProperty("-10111");
        }
        updateHomeWorkspace(ws, false);
        try {
            if (!deleteFullGroup) {
                navigator.getSelectedModel().removeProperty("WSGROUP");
            }
            try {
                updateMenu();
                updateWorkspaceGallery(new ThumbNail(requestDef), true);
            } catch (Exception e) {
                if (fx.isTracing(classOf.Error)) {
                    fx.print("EXCEPTION: Menu / Gallery update has failed for workspace named: (" + getProperty("-1022") + ")");
                    fx.print("EXCEPTION: " + e.toString());
                }
            }
            boolean changed = hasWorkspaceChanged();
            setWorkspaceChanged(false);
            // remove the definitions
            if (!removeWorkspaceDef(requestDef)) {
                JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("WORKSPACE_DELETE_ERROR_MESSAGE"), KfwBundle.getBundle().getString("KFWy0009f"), JOptionPane.ERROR_MESSAGE);
                if(changed)
                setWorkspaceChanged(true);
                deleteFullGroup = changed;

            }
            deletedWS = true;

            if (deleteFullGroup) {
                Object wsId = requestDef.getProperty("-1020");
                navigator.removeFromBackHistory(wsId);
                navigator.removeFromForwardHistory(wsId);

                int noOfDefs = navigator.removeWorkspaceDef(wsId);
                if (noOfDefs <= 0) {
                    PBasedSequence wsGroup = (PBasedSequence) navigator.getSelectedModel().getProperty("WSGROUP");
                    Navigator.removeWorkspaceGroup(wsGroup);
                }
                navigator.selectWorkspace((String) navigator.getCurrentContext().getProperty("-1020"), navigator.getSelectedModel(), navigator.getDefaultWorkspaceDef(navigator.getSelectedModel()), false, false);

            } else {
                navigator.selectWorkspace((String) navigator.getCurrentContext().getProperty("-1020"), navigator.getSelectedModel(), navigator.getCurrentWorkspaceDef(), false, false);
            }
        } catch (Exception deleteException) {
            if (fx.isTracing(classOf.Error)) {
                fx.print("EXCEPTION: Workspace deletion has failed for workspace named: (" + getProperty("-1022") + ")");
                fx.print("EXCEPTION: " + deleteException.toString());
            }
        } finally {
            JR_Utility.gc();
            UIFeedbackMgr.setForegroundBusy((Component) parentContainer.getComponent(), false, true, false);
        }
        fx.exit();
    }

    private static boolean removeWorkspaceDef(PBased wsDef) {
        Function fx = unit.entry(entryOf.Private, "removeWorkspaceDef(PBased)");
        boolean result = true;
        PBasedRequest request = null;
        try {
            request = RequestFactory.makeRequest("WORKSPACE", 2, (String) wsDef.getProperty("-2002", wsDef.getProperty("-1021")), wsDef.getProperty("-1020"));
            request.execute();
        } catch (Exception deleteDefException) {
            if (fx.isTracing(classOf.Error)) {
                fx.print("EXCEPTION: Removal of workspace definition failed for id: (" + wsDef.getProperty("-1020") + ")");
                fx.print("EXCEPTION: " + deleteDefException.toString());
            }
            PBased properties = ((RequestException) deleteDefException).getProperties();

            // only error id 99 is reported back as an unsuccessful removal, any other error fails the operation
            if (properties.containsProperty("-2101a")) {
                int errorId = ((Number) properties.getProperty("-2101a")).intValue();
                if (errorId == 99) {
                    result = false;
                } else {
                    throw new FailedOperationException();
                }
            } else {
                throw new FailedOperationException();
            }
        }
        return fx.exitFunction(result);
    }

    /**
     *  This method will remove a property from every workspace definition of the
     *  workspace group of the selected model
     *
     *@param  key  property key to remove
     *
     */
    private void removeWorkspaceGroupProperty(String key) {
        PBasedSequence groupList = navigator.getWorkspaceGroup(navigator.getSelectedModel());
        if (groupList == null)
            return;
        for (Enumeration e = groupList.elements(); e.hasMoreElements(); ) {
            MutablePBased workspace = (MutablePBased) e.nextElement();
            workspace.removeProperty(key);
        }
        return;
    }

    /**
     *  A callback method defined via the Timed interface.  This is invoked by the
     *  timer service when the appropriate interval expires.
     *
     *@param  timerID  a unique identifier that is returned to the provided timed listener
     *@param  duration  the interval of the timer
     *@param  context  arbitrary context information that helps identify this interval expiration
     */
    public void timerExpired(long timerID, long duration, Object context) {
        Function fx = unit.entry(entryOf.Public, "timerExpired(long,long,Object)");

        if (fx.isTracing(classOf.Detail)) {
            fx.print("Timer fired: " + timerID + "," + duration + "," + context.toString());
        }
        if (ctxGroup != null) {
            if (ctxGroup.isExpectedRequestsComplete()) {
                refreshModels(1);
            }
        }
        fx.exit();
    }
    
    public PBasedList getLinks() {
        return links;
    }
    
    public void removeLinks() {
        links = null;
    }
    
    public void reloadLinks() {
        PBased wsprop = getNavigator().getCurrentWorkspaceDef();
        String nsid = (String)wsprop.getProperty("-1021");
        if (nsid.startsWith("-")) {
            nsid = (String)wsprop.getProperty("-2002");
        }
        String wsid = (String)wsprop.getProperty("-1020");
        links = reloadLinks(nsid, wsid, false);
    }

    public PBasedList reloadLinks(String nsId, String wsId, boolean getAll) {
        Function fx = unit.entry(entryOf.Public, "reloadLinks()");

        PBasedList result=null;
        PropertySet properties = new PropertySet();
        Affinity pbFilter;
        if (getAll) {
            pbFilter = new Affinity();
            pbFilter.setAll();
        } else {
            pbFilter = AffinityHelper.getCombinedAffinityForInstalledProducts();
        }
        User cUser = UserManager.getCurrentUser();
        if (getAll == false && cUser != null) {
            Object uAff = cUser.getProperty("-1032");
            if (uAff != null) {
                try {
                    Affinity userAff = new Affinity("");
                    if (uAff instanceof String) {
                        userAff = new Affinity(uAff.toString());
                    } else if (uAff instanceof Array) {
                        userAff = new Affinity((Array) uAff);
                    }
                    pbFilter.and(userAff);
                } catch (AffinityException affe) {
                    if (fx.isTracing(classOf.Error)) {
                        fx.print("Unable to parse user affinity: " + uAff.toString());
                    }
                } 
            }
        }
        pbFilter.setAllVersions();
        pbFilter.setAllFeatures();
       
        Array pbFilterList = null;
        if (Affinity.isCombined(pbFilter)) {
            pbFilterList = Affinity.getAffinities(pbFilter);
        }
        if (pbFilterList != null) {
            properties.putProperty("-2083", pbFilterList);
        } else {
            properties.putProperty("-2083", pbFilter.toString());
        }
        try {
            PBasedRequest request = RequestFactory.makeRequest("LINK", 0, nsId, wsId);
            request.addConstraints(properties);
            request.execute();

            PBased results = (PBased)request.getResult();
            PBasedList reloadedLinks = new PBasedList();
            if (results != null) {
                Sequence linklist = (Sequence)results.getProperty("-10103");
                if (linklist != null) {
                    for (int i=0;i < linklist.size();i++) {
                        reloadedLinks.add(linklist.at(i));
                    }
                }
            }
            result=reloadedLinks;
        } catch (Exception e) {
            if (fx.isTracing(classOf.Error)) {
                fx.print("EXCEPTION: Reload of links for workspace definition failed.  Type: " + nsId + "  ID: " + wsId);
                fx.print(e, true);
            }
        } 
        return (PBasedList)fx.exitFunction(result);
    }

}
