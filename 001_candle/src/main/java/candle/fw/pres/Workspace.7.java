package candle.fw.pres;
import candle.fw.model.Attribute;
import candle.fw.model.FactoryBased;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.HistConfigDialog;
import candle.fw.pres.dialogs.ManagedSystemListDialog;
import candle.fw.pres.dialogs.ObjectGroupDialog;
import candle.fw.pres.dialogs.QuerySelectionDialog;
import candle.fw.pres.dialogs.SituationPropertiesDialog;
import candle.fw.pres.dialogs.UserAdministrationDialog;
import candle.fw.pres.dialogs.WorkspaceGalleryDialog;
import candle.fw.pres.dialogs.WorkspaceSwitchingDialog;
import candle.fw.pres.dialogs.workflow.WorkflowEditorDialog;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.ObjectContainer;
import candle.fw.util.Timed;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.TraceOptionsDialog;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SoundManager;
import com.objectspace.jgl.Pair;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ResourceBundle;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class Workspace extends PBasedModel
  implements FactoryBased, WorkspaceLayoutNotifier, ActionAdapterListener,
  PBasedModel.Listener, Timed,WorkplacePeer, LinkSourcePeer, ObjectContainer, AppContextBindable
{

    static Unit unit;
    private static Bundle bundle;
 /**
   * Holds the parent container.
   */
    private transient PresentationAdapter parentContainer;

    private transient WorkspaceFrame wsF = null;
    private transient CNPAppContext appContext;  
    private transient Navigator navigator;
    private static ResourceBundle msgBundle;
    private transient Workplace wkplace;
    private transient AdapterLayoutMgr layoutMgr;
    private transient ContextGroup ctxGroup;
    private PBased requestDef;
   
    private transient boolean workspaceChanged = false;
    private transient ActionDispatcher actionDispatcher;
    private transient WorkspaceGlassPane wsGlassPane;
    private transient Component glassPaneHolder;

   
    private transient AdapterType selectAndPlaceAdapterType;

    private transient PBasedList links = null;

    public void actionPerformed(ActionAdapterEvent actionadapterevent)
	{
        Object obj = null;
        Function function = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");
        wkplace = Workplace.getWorkplace();
        if(actionadapterevent.getAction() <= -2000)
        {
            int historyFlag = 0;
            boolean notAugmented = true;
            boolean augmented = false;
            Object source = actionadapterevent.getSource();
            if(source instanceof ActionAdapter)
                augmented = ((ActionAdapter)source).augmentationKeyPressed();
            if(augmented)
            {
                historyFlag = 1;
                notAugmented = false;
            }
            if(handleSwitchWorkspace() != 2)
            {
                PresentationContext currentContext = navigator.getCurrentContext();
                String currentId = (String)currentContext.getProperty("-1020");
                if(actionadapterevent.getAction() <= -4000)
                {
                    String objSource = (String)actionadapterevent.getObjSource();
                    Pair wsDefAndSelModel = navigator.getWsDefAndSelModelForNavigator(objSource);
                    PBased wsDef = (PBased) wsDefAndSelModel.first;
                    PBasedModel selModel = (PBasedModel)wsDefAndSelModel.second;
                    if( historyFlag == 0 ) {
                        Boolean bool = (Boolean)wsDef.getProperty("-2069a");
                        if( (bool != null) && bool.booleanValue() )
                        	historyFlag = 1;
		    }
                    if(historyFlag != 0)
                        navigator.openWorkspaceInNewWindow(wsDef, selModel, objSource, null, notAugmented);
                    else if(currentId.equals(objSource) &&
                            navigator.getLayoutAdapter().containsProperty("-10111"))
                        restoreNavigator();
                    else
                        navigator.switchNavigator(objSource, true);
                }
                else
                {
                    PBased wsDef = (PBased)actionadapterevent.getObjSource();
                    if( historyFlag == 0 ) {
                        Boolean bool = (Boolean)wsDef.getProperty("-2069a");
                        if( (bool != null) && bool.booleanValue() )
                        	historyFlag = 1;
                    }
                    if(historyFlag != 0)
                        navigator.openWorkspaceInNewWindow(wsDef, navigator.getSelectedModel(), null, null, notAugmented);
                    else
                        navigator.selectWorkspace(currentId, navigator.getSelectedModel(), wsDef);
                }
            }
            if(!navigator.isNavigatingByHistory())
                resetPropertyPool(navigator.getLayoutAdapter());
        }
        else
            switch(actionadapterevent.getAction())
            {
            case 0:
                if(function.isTracing(classOf.Detail))
                    function.print("NEW_WINDOW action performed");
                CNPClientMgr.openCNPWindow(this);
                JR_Utility.gc();
                break;

            case 25:
                if(SwitchThrottler.SwitchTooSoon())
                {
                    function.exit();
                    return;
                }
                if(function.isTracing(classOf.Detail))
                        function.print("BACKWARD action performed");
                navigator.goBack();
                break;

            case 51:
                if(function.isTracing(classOf.Detail))
                        function.print("FORWARD_LIST action performed");
                Component component = (Component)actionadapterevent.getActionEvent().getSource();
                navigator.showForwardHistory((Component)actionadapterevent.getActionEvent().getSource(), new Point(0 - component.getParent().getSize().height, component.getSize().height));
                break;
       
            case 50:
                if(SwitchThrottler.SwitchTooSoon())
                {
                        function.exit();
                        return;
                }
                if(function.isTracing(classOf.Detail))
                        function.print("FORWARD action performed");
                navigator.goForward();
                break;
         
            case 26:
                if(function.isTracing(classOf.Detail))
                        function.print("BACKWARD_LIST action performed");
		Component backSource = (Component)actionadapterevent.getActionEvent().getSource();
                navigator.showBackHistory((Component)actionadapterevent.getActionEvent().getSource(), new Point(0 - backSource.getParent().getSize().height, backSource.getSize().height));
                break;
    

            case 52:
                try
                {
                int currentConstraint = SystemStateMgr.getHistoricalNavigationConstraint();
                int constraint = getHistoricalNavigationConstraint(currentConstraint);
                SystemStateMgr.setHistoricalNavigationConstraint(constraint);
                }
                catch(Exception exception)
                {           

                }
                break;
           case 105:
                    if(function.isTracing(classOf.Detail))
                        function.print("SAVE_WORKSPACE action performed");
                    boolean ibmAdminMode = isIBMAdminMode();
                    if(!ibmAdminMode)
                    {
                        int status = checkReadOnlyWorkspaceSave();
                        if(status != 0)
                        {

                            break;
                        }
                    }

                    boolean adminPermitted = false;
                    adminPermitted = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");

                    boolean duplicate = false;
                    String name = (String)requestDef.getProperty("-1022");
                        name = NamedAttributeHelper.resolveText(name);
                    if(name != null)
                    {
                        duplicate = getNavigator().getNameDuplicate(name);
                    }
                    
                    
                    if(!adminPermitted)
                    {

                        saveWorkspace(true);
                    } else
                    if(duplicate)
                    {
                        saveWorkspace(true);
                       
                        if(links != null) {
                            String kind = (String)requestDef.getProperty("-1021");
                            String id = (String)requestDef.getProperty("-1020");
                            saveWorkspaceLinks((MutablePBased)requestDef, kind, id);
                        }
                    } else
                    {

                        saveAsNewWorkspace(getProperties() , false);
                    }
                updateMenu();
                break;
                                

            case 110:
            if(function.isTracing(classOf.Detail))
                    function.print("SAVE_WORKSPACE_AS action performed");
             //if the newly created workspace is saved successfully then
                if(saveNewWorkspace())
                {
                if(CNPGlobalAppContext.isBrowserClient())
                    {

                    if(ctxGroup != null)
                        ctxGroup.deactivateAdapters();
                    createAndPublishSearchableURL(requestDef);
                }
        }
            break;

           case 113:
                    if(function.isTracing(classOf.Detail))
                        function.print("RESTORE_ORIGINAL_WORKSPACE action performed");
                    int restoreChoice = JOptionPane.showOptionDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), msgBundle.getString("WORKSPACE_RESTORE_CONFIRM_TEXT"), bundle.getString("KFWy0008"), 0, 3, null, null, null);
                    switch(restoreChoice)
                    {
                    case 0:
                        deleteWorkspace(false);
                        break;

                    default:
                        break;
                    }
                break;

            case 114:
                    if(function.isTracing(classOf.Detail))
                        function.print("DELETE_WORKSPACE action performed");
                    int deleteChoice = JOptionPane.showOptionDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), msgBundle.getString("WORKSPACE_DELETE_CONFIRM_TEXT"), bundle.getString("KFWy0006"), 0, 3, null, null, null);
                    switch(deleteChoice)
                    {
                    case 0:
                        deleteWorkspace(true);
                        break;

                    default:
                        break;
                    }
                break;

            case 116:
                    if(function.isTracing(classOf.Detail))
                        function.print("PRINT_PREVIEW action performed");
                    final Component comp = (Component)layoutMgr.rootAdapter().getComponent();
                    SwingUtilities.invokeLater(new Runnable() {

                            public void run()
                            {
                                layoutMgr.rootAdapter().print(comp, true);
                            }

                    });
                break;

            case 117:
                    if(function.isTracing(classOf.Detail))
                        function.print("PRINT_WORKSPACE action performed");
                    final Component parent = (Component)layoutMgr.rootAdapter().getComponent();
                    SwingUtilities.invokeLater(new Runnable() {

                            public void run()
                            {
                                layoutMgr.rootAdapter().print(parent, false);
                            }

                    });
                break;

            case 120:
                if(function.isTracing(classOf.Detail))
                        function.print("CLOSE_WINDOW action performed");
                if(handleSwitchWorkspace() != 2 && CNPClientMgr.detachCNPWindow(appContext) )

                {
                ((WindowAdapter)parentContainer).close();
                ((WindowAdapter)parentContainer).end();
                }
                break;

             case 125:
                    if(function.isTracing(classOf.Detail))
                        function.print("EXIT_CNP action performed");
                    if(handleSwitchWorkspace() != 2)
                        CNPClientMgr.terminate(appContext);
                break;

            case 126:
                    if(function.isTracing(classOf.Detail))
                        function.print("TRACE_OPTIONS action performed");
                    TraceOptionsDialog traceoptionsdialog = new TraceOptionsDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), false);
                    traceoptionsdialog.show();
                break;

            case 128:
                    if(function.isTracing(classOf.Detail))
                        function.print("WORKSPACE_SWITCHING action performed");
                    WorkspaceSwitchingDialog workspaceswitchingdialog = new WorkspaceSwitchingDialog((Container)parentContainer.getComponent());
                    workspaceswitchingdialog.setVisible(true);
                break;

            // SHOW_NAVIGATOR
          case 365:

                    if(function.isTracing(classOf.Detail))
                        function.print("SHOW_NAVIGATOR action performed");
                    ActionAdapter navigatorAction = (ActionAdapter)actionadapterevent.getSource();
                    if(navigatorAction != null)
                    {
                        boolean showNavigator = !navigatorAction.isSelected();
                        navigatorAction.setSelected(showNavigator);
                        if(showNavigator)
                            restoreNavigator();
                        else
                            hideNavigator();
                    }
                break;

            // TOOLBAR
           case 296:

                    if(function.isTracing(classOf.Detail))
                        function.print("TOOLBAR action performed");
                    ActionAdapter toolBarAction = (ActionAdapter)actionadapterevent.getSource();
                    if(toolBarAction != null)
                    {
                        boolean showToolBar = !toolBarAction.isSelected();
                        toolBarAction.setSelected(showToolBar);
                        wsF.showToolBar(showToolBar);
                        wkplace.putProperty("-19000", showToolBar ? Boolean.TRUE : Boolean.FALSE);
                    }
                    wkplace.saveWorkplace(1, null);
                break;
    

            case 310:
            
                    if(function.isTracing(classOf.Detail))
                        function.print("STATUS_BAR action performed");
                    ActionAdapter statusBarAction = (ActionAdapter)actionadapterevent.getSource();
                    if(statusBarAction != null)
                    {
                        boolean showStatusBar = !statusBarAction.isSelected();
                        statusBarAction.setSelected(showStatusBar);
                        wsF.showStatusBar(showStatusBar);
                        wkplace.putProperty("-19001", showStatusBar ? Boolean.TRUE : Boolean.FALSE);
                    }
                    wkplace.saveWorkplace(1, null);
                break;
    
            case 360:
                    if(function.isTracing(classOf.Detail))
                        function.print("MUTE_SOUND action performed");
                    ActionAdapter muteAction = (ActionAdapter)actionadapterevent.getSource();
                    if(muteAction != null)
                    {
                        boolean mute = !muteAction.isSelected();
                        muteAction.setSelected(mute);
                        SoundManager.setMuteSound(mute);
                        updateMuteOptions(mute);
                        wkplace.putProperty("-19004", mute ? Boolean.TRUE : Boolean.FALSE);
                    }
                    wkplace.saveWorkplace(1, null);
                break;

            case 370:
            Attribute.clearAttributeCache();
                    if(function.isTracing(classOf.Detail))
                        function.print("RESOLVE_TEXT action performed");
                    ActionAdapter resolveTextAction = (ActionAdapter)actionadapterevent.getSource();
                    if(resolveTextAction != null)
                    {
                        boolean resolve = !resolveTextAction.isSelected();
                        resolveTextAction.setSelected(resolve);
                        Bundle.setResolveText(resolve);
                    }
                break;
    
            case 505:
                    if(function.isTracing(classOf.Detail))
                        function.print("PRESENTATION_ACTION action performed");
                    Cursor cursor = Cursor.getPredefinedCursor(12);
                    try
                    {
                        if(System.getProperty("os.name","").indexOf("Windows") != -1)
                        {
                            Component sourceComponent = (Component)actionadapterevent.getActionEvent().getSource();

                            BufferedImage image = new BufferedImage(sourceComponent.getWidth(), sourceComponent.getHeight(), 1);
                            sourceComponent.paint(image.createGraphics());
                            cursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(8, 8), "adapterCursor");
                        }
                        JRootPane rootPane = SwingUtilities.getRootPane((Component)parentContainer.getComponent());
                        glassPaneHolder = rootPane.getGlassPane();
                        rootPane.setGlassPane(wsGlassPane);
                        wsGlassPane.setVisible(true);
                    }
                    catch(Exception ignored) { }
                    UIFeedbackMgr.setForegroundBusyCursor(cursor);
                    UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);
                    selectAndPlaceAdapterType = (AdapterType)actionadapterevent.getObjSource();
                    if(function.isTracing(classOf.Detail))
                    {
                        String adapterName = (String)selectAndPlaceAdapterType.getProperty("-1020");
                        String adapterKind = (String)selectAndPlaceAdapterType.getProperty("-1021A");
                        function.print("Will be placing AdapterType: " + adapterName + " Type: " + adapterKind);
                    }
                break;
    
            case 305: 
                    if(function.isTracing(classOf.Detail))
                        function.print("SPLIT_PANE_TOOLBAR action performed");
                    ActionAdapter splitPaneAction = (ActionAdapter)actionadapterevent.getSource();
                    if(splitPaneAction != null)
                    {
                        boolean showSplitPaneToolBar = !splitPaneAction.isSelected();
                        splitPaneAction.setSelected(showSplitPaneToolBar);
                        updateSplitPaneToolbarOptions(showSplitPaneToolBar);
                    }
                break;

        // QUERY_MANAGEMENT
        
            case 270: 
                    if(function.isTracing(classOf.Detail))
                        function.print("QUERY_MANAGEMENT action performed");
                    try {
                        QuerySelectionDialog qsd = new QuerySelectionDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()),ctxGroup,null,null,
                                (Window) SwingUtilities.getAncestorOfClass(Class.forName("java.awt.Window"), (Container)parentContainer.getComponent()    ),false, true);
                        qsd.run();
                        
                    } catch (Exception e)
                    {
                        if(function.isTracing(classOf.Error))
                            function.print(new StringBuffer().append("EXCEPTION:").append("initializing Queries Dialog: ").append(e.toString()).toString());
                    }
                    finally
                    {
                    UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, false);
                    }
                break;
    
        // OBJECT_GROUP
        
            case 620:
                    if(function.isTracing(classOf.Detail))
                        function.print("ADMINISTER_GROUPS action performed");
                    boolean groupsSupported = CNPGlobalAppContext.isFeatureSupported("-17060"); 
                    if(groupsSupported)
                        new ObjectGroupDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent())).run();
                    else
                        new ObjectGroupDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), "MANAGED_SYSTEM", null, null); 
                    break;
    
        // SITUATION_EDITOR
        
            case 250: 
                    if(function.isTracing(classOf.Detail))
                        function.print("SITUATION_EDITOR action performed");
                    CNPClientMgr.getNavigator(appContext);
                    PBasedModel situationModel = new PBasedModel();
                    SituationPropertiesDialog sepd = SituationPropertiesDialog.make((Container)parentContainer.getComponent(), situationModel,this,true);
                    sepd.init();
                    sepd.run();
                    break;

        // ADMINISTER_USERS
        case 260:
	            if(function.isTracing(classOf.Detail))
                        function.print("ADMINISTER_USERS action performed");

                    UserAdministrationDialog.make(WindowAdapter.getFrame((Container)parentContainer.getComponent()));
		break;

           case 200:
 
            if(function.isTracing(classOf.Detail))
                function.print("PROPERTIES action performed");

            UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);

                ActionAdapter pPropAA =
                    actionDispatcher.getAction(200);

                if( pPropAA != null )
                    pPropAA.setEnabled(false);

                ActionAdapter pHConfigAA =
                    actionDispatcher.getAction(230);
                
                if( pHConfigAA != null )
                     pHConfigAA.setEnabled(false);
            if(ctxGroup != null)
                ctxGroup.pauseAutoRefresh();
                enableRefreshOptions(false);
                processPropertiesAction(actionadapterevent);
                pPropAA = actionDispatcher.getAction(200);
                if( pPropAA != null )
                    pPropAA.setEnabled(true);
                if( pHConfigAA != null )
                     pHConfigAA.setEnabled(true);
                UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, true, false);
                enableRefreshOptions(true);
            if(isAutoRefreshActive())
                {
                    if(ctxGroup != null)
                        ctxGroup.resumeAutoRefresh();
                }
            break;

            case 230:
                if(function.isTracing(classOf.Detail))
                    function.print("HISTORY_CONFIG action performed");

                UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);

                ActionAdapter pPropAA2 =
                    actionDispatcher.getAction(230);

                if( pPropAA2 != null )
                    pPropAA2.setEnabled(false);

                ActionAdapter pHConfigAA2 =
                    actionDispatcher.getAction(200);
                
                if( pHConfigAA2 != null )
                     pHConfigAA2.setEnabled(false);

            if(ctxGroup != null)
                ctxGroup.pauseAutoRefresh();


            enableRefreshOptions(false);

                Container container = (Container)parentContainer.getComponent();
                HistConfigDialog histconfigdialog = new HistConfigDialog(WindowAdapter.getFrame(container), null, this);
                histconfigdialog.setVisible(true);

                JR_Utility.gc();

            pPropAA2 = actionDispatcher.getAction(230);
            if( pPropAA2 != null )
                pPropAA2.setEnabled(true);

            pHConfigAA2 = actionDispatcher.getAction(200);
            if( pHConfigAA2 != null )
                pHConfigAA2.setEnabled(true);

                UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, true, false);
            enableRefreshOptions(true);
            if(isAutoRefreshActive())
                {
                    if(ctxGroup != null)
                        ctxGroup.resumeAutoRefresh();
                }
                break;

            case 240:
                    if(function.isTracing(classOf.Detail))
                        function.print("WORKFLOW_EDITOR action performed");

                    WorkflowEditorDialog workfloweditordialog = new WorkflowEditorDialog(WindowAdapter.getFrame((Container)parentContainer.getComponent()), null, null, this);
                break;

            case 285:
                    if(function.isTracing(classOf.Detail))
                        function.print("MSL_EDITOR action performed");
                    ManagedSystemListDialog msld = ManagedSystemListDialog.make((Container)parentContainer.getComponent(),this);
                    msld.init();
                    msld.run();
                break;
   

            case 315:

                    if(function.isTracing(classOf.Detail))
                        function.print("REFRESH_MODEL action performed");
                    refreshModels(1);
                break;

            case 355:

                    if(function.isTracing(classOf.Detail))
                        function.print("STOP_REQUEST action performed");
                    if(ctxGroup != null)
                        ctxGroup.cancelAllRequests();
                break;

           // 325 switches auto refresh off; the other codes are the refresh interval
           case 30:
           case 60:
           case 300: 
           case 900:
           case 3600:
           case 325:
                    if(function.isTracing(classOf.Detail))
                        function.print("SECSnnn or ON_DEMAND action performed");
                    long l = 0L;
                    if((l=actionadapterevent.getAction()) == 325) {
                        removeProperty("-2021");
                        stopAutoRefresh();
                        setWorkspaceChanged(true);
                    } else {
                        putProperty("-2021", l);
                        startAutoRefresh(l);
                        setWorkspaceChanged(true);
                    }
    
                    break;

            case 335:
                    if(function.isTracing(classOf.Detail))
                        function.print("PAUSE_RESUME_AUTO_REFRESH action performed");
                    ActionAdapter pauseResumeAction = actionDispatcher.getAction(335);
                    if(pauseResumeAction != null)
                        if(pauseResumeAction.getResourceGroup() == actionDispatcher.getAction(345).getResourceGroup())
                            resumeAutoRefresh();
                        else
                            pauseAutoRefresh();
                break;

            case 350:
                    if(function.isTracing(classOf.Detail))
                        function.print("RELOAD_WORKSPACE action performed");
                break;
        
            case 375: 
                    if(function.isTracing(classOf.Detail))
                        function.print("WORKSPACE_GALLERY action performed");
                    if(!workspaceChanged)
                        if(!isThumbNailFound())
                           saveThumbNail();

                    WorkspaceGalleryDialog workspacegallerydialog = new WorkspaceGalleryDialog((Container)parentContainer.getComponent(), this);
                    workspacegallerydialog.run();
                break;

            case 380:
                    if(function.isTracing(classOf.Detail))
                        function.print("HOME_WORKSPACE action performed");


  
                    wkplace.openHomeWorkspace(navigator);


                break;
    

           // HELP
           case 420:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_CNP_USERS action performed");
                    HelpManager.loadTopic("kfw.menu.cnpusers", null);
                break;

            case 421:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_DM_USERS action performed");
                    HelpManager.loadTopic("kfw.menu.dmusers", null);
                break;
     
            case 400:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_INDEX action performed");
                    HelpManager.loadTopic("kfw.menu.index", null);
                    break;
           case 401:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_CONTENTS action performed");
                        String port = CNPGlobalAppContext.getProperty("-1083");
                        String location = System.getProperty("cnp.http.url.host");
                        if( location == null ) {
                           try {
                                URL baseURL = CNPGlobalAppContext.getResourceBaseURL();

                                if(baseURL != null) {
                                    String url = baseURL.toString();
                                    int pos = url.indexOf("//");
                                    if(pos > 0) {
                                        url = url.substring(pos+2);
                                        pos = url.indexOf(":");
                                        if(pos < 0)
                                            pos = url.indexOf("/");
                                        if(pos < 0)
                                            pos = url.indexOf("\\");
                                        if(pos > 0) {
                                            location = url.substring(0, pos);
                                        }
                                    }
                                }
                           } catch(Exception exception) {
                               if(function.isTracing(classOf.Detail))
                                   function.print(exception, false);
                           }
                        }
			if(function.isTracing(classOf.Detail)) {
			    function.print("port = '"+port+"'");
			    function.print("location = '"+location+"'");
			}
                        if( port == null || location == null ) {
                    	    HelpManager.loadTopic("kfw.menu.contents", null);
                        } else {
                    	    HelpManager.loadEclipseTopic("help/index.jsp",location,port);
                        }
                    break;
           case 402:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_WELCOME action performed");
                    HelpManager.loadTopic("kfw.menu.welcome", null);
                    break;
           case 403:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_PROBLEM_DETERMINATION action performed");
                    HelpManager.loadTopic("kfw.menu.problemdetermination", null);
                    break;
           case 410:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_PRODUCT_TOUR action performed");
                    HelpManager.loadTopic("kfw.menu.tour", null);
                    break;
           case 411:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_FAQ action performed");
                    HelpManager.loadTopic("kfw.menu.faq", null);
                    break;
           case 430:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_ONLINE_SUPPORT action performed");
                    HelpManager.loadTopic("kfw.menu.support", null);
                    break;
           case 431:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_IBM_INFO_CENTER action performed");
                    HelpManager.loadTopic("kfw.menu.infocenter", null);
                    break;
           case 432:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_CONTACTING_IBM_SW_SUPPORT action performed");
                    HelpManager.loadTopic("kfw.menu.contactingsupport", null);
                    break;
           case 433:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_TROUBLESHOOTING action performed");
                    HelpManager.loadTopic("kfw.menu.troubleshooting", null);
                    break;
           case 435:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_OBTAINING_FIXES action performed");
                    HelpManager.loadTopic("kfw.menu.obtaining_fixes", null);
                    break;
           case 440:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_ABOUT_CNP action performed");
                    CNPClientMgr.showSplash(0);
                    break;
           case 451:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_BP_OPAL action performed");
                    HelpManager.loadTopic("kfw.menu.best_practices_opal", null);
                    break;
           case 452:
                    if(function.isTracing(classOf.Detail))
                        function.print("HELP_ITM_WIKI action performed");
                    HelpManager.loadTopic("kfw.menu.itm_wiki", null);
                    break;

           default:
                    break;

        } //end switch
        function.exit();
    }

}
