package candle.fw.pres;
import candle.fw.model.FactoryBased;
import candle.fw.model.MutablePBased;
import candle.fw.model.Operation;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.util.AffinityHelper;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.ObjectContainer;
import candle.fw.util.Timed;
import candle.fw.util.Tree;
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
import candle.kjr.util.SegmentedString;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.ResourceBundle;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Workspace extends PBasedModel implements
  FactoryBased, WorkspaceLayoutNotifier,
  ActionAdapterListener, PBasedModel.Listener, Timed, 
  WorkplacePeer, LinkSourcePeer, ObjectContainer, AppContextBindable {

    //
    // Static Fields
    //
    static                      Unit        unit;
    static  private             Bundle      bundle;
    static  private             ResourceBundle          msgBundle;

    //-------------------------------------------------------------
    // Private Fields
    //-------------------------------------------------------------
    private   transient PresentationAdapter     parentContainer;

    private   transient Adapter             oldRootAdapter;

    private   transient CNPAppContext       appContext;

    private             PBased              requestDef;
    private   transient ContextGroup        ctxGroup;

    // Handles the Transient Properties in the Context Hierarchy; those explicitly set on the UI
    private             PropertyContextPool         propertyPool;

    // When set, no thumbnail is saved on the next workspace switch
    private   transient boolean         workspaceChanged = false;

    // Workspace specific 
    private   transient Navigator       navigator;
    private   transient AdapterLayoutMgr layoutMgr;
    private   transient WorkspaceLayoutDispatcher workspaceLayoutDispatcher;
    private   transient ActionDispatcher actionDispatcher;    
    private   transient PBasedList links = null;
    private   transient boolean deletedWS = false;

    // Maintain setProperty state
    private SegmentedString setPropertyTargetName;
    private Typed setPropertyTargetInstance;


    private Object isMaximized() {
        Function function = unit.entry( entryOf.Public, "isMaximized()"); 
        Object aResult = null;
        try {
            if (containsProperty("-10110")) {
               aResult = getProperty("-10110");
            }

            // Else ask the AdapterLayoutMgr to check our Layout
            SplitterAdapter sp = (SplitterAdapter)layoutMgr.getGraph().getRootNode();
            if (aResult == null && sp.containsProperty("-4065")) {
                 aResult = sp.getProperty("MaxAdapterId");
            }
        } catch (Exception e) {
        }
        return function.exitFunction( aResult);
    }

    private void maximize(Object maximizedId) {
        Function function = unit.entry( entryOf.Public, "maximize(Object)"); 
        
        if (maximizedId != null) {
            MutablePBased wsDef = (MutablePBased)navigator.getCurrentWorkspaceDef();
            boolean resolved = false;
            Adapter maxAdapter = null;
            if (ctxGroup != null) {
                Enumeration e = ctxGroup.findAdapters( null); 
                while (e.hasMoreElements()) {
                    maxAdapter = (Adapter)e.nextElement();
                    Object temp = maxAdapter.getProperty("-1020");
                    if (temp.equals( maximizedId)) {
                        resolved = true;
                        break;
                    }
                }
            }

            if (resolved && maxAdapter != null) {
                if (maxAdapter instanceof PresentationAdapter) {
                    maximizeAdapter((PresentationAdapter)maxAdapter);
                }
            }
        }

        function.exit();
    }

    public Workspace openWorkspace( Navigator navigator) {
        Function function = unit.entry( entryOf.Public, "openWorkspace(Navigator)"); 
        if (navigator == null) {
            throw new NullPointerException();
        }

        if (CNPClientMgr.isWorkspaceSwitchInProgress( appContext) || CNPClientMgr.setWorkspaceSwitchInProgress( appContext, true)) { 

            decorateFrame( ResString.getString( "CNP"), ResImage.getImage( "CNP_ICON"));
            setNavigator( navigator);

            PBasedTree pageInfo = new PBasedTree();

            // Go Home Page, Initially Invalid
            PropertySet ps = new PropertySet();
            ps.putProperty( "-1020", "-5000");
            pageInfo.addNode( ps);

            // Initial request
            ps = new PropertySet();
            ps.putProperty( "-4001", pageInfo);

            switchWorkspace( ps);

        } else {
            if (function.isTracing(classOf.Error))
                function.print( "Workspace switch not done. Server Unavailable"); 

            CNPClientMgr.recoverWorkspaceSwitch( appContext); 
            return (Workspace)function.exitFunction( null); 
        }

        layoutNavigator();
        return (Workspace)function.exitFunction( this); 
    }

    public Workspace switchWorkspace( PBased requestDef,
                                      boolean encodeRequestDef) {
        Function function = unit.entry( entryOf.Public, "switchWorkspace(PBased,boolean)"); 
        if (requestDef == null) {
            throw new NullPointerException();
        }

        if (CNPClientMgr.isWorkspaceSwitchInProgress( appContext) || CNPClientMgr.setWorkspaceSwitchInProgress( appContext, true)) { 
            // Save a thumbnail of the current workspace unless it was changed
            // explicitly, deleted, or already has one
            if (!workspaceChanged && !deletedWS && !isThumbNailFound()) {
                saveThumbNail();
            }
            deletedWS = false;

            if (encodeRequestDef) {
                this.requestDef = buildRequestDef( requestDef);
            } else {
                this.requestDef = requestDef;
            }

            // Clean-up Everything
            cleanup( false);

            PBased reqDef = this.requestDef;

            PropertySet hints = new PropertySet();

            // Check and propogate an affinity parameter if one is present
            Affinity affinity = AffinityHelper.getCombinedAffinityForInstalledProducts();

            // fold in user preferences
            User user = UserManager.getCurrentUser();
            if (user != null ) {
                Object obj = user.getProperty( "-1032");
                if (obj != null) {
                    try {
                        Affinity userAffinity = new Affinity( "");
                        if (obj instanceof String) {
                            userAffinity = new Affinity(obj.toString());
                        } else if (obj instanceof Array) {
                            userAffinity = new Affinity( (Array)obj);
                        }
                        affinity.and( userAffinity);
                    } catch (AffinityException ae) {
                        if (function.isTracing(classOf.Error))
                            function.print( "Unable to parse user affinity: " + obj.toString());
                    }
                }
            }

            affinity.setAllVersions();
            affinity.setAllFeatures();

            Array results = null;
            if ( Affinity.isCombined( affinity) ) {
                Array affArray = Affinity.getAffinities( affinity);
                Array resultAffinities = new Array();
                for (Enumeration e = affArray.elements(); e.hasMoreElements();) {
                    Object tmpA = e.nextElement();
                    resultAffinities.add( Affinity.stringAsKey(tmpA.toString()));
                }
                results = resultAffinities;
            }

            if (results != null) {
                hints.putProperty( "-2083", results);
            } else {
                hints.putProperty( "-2083", affinity.toString());
            }

            // Load the workspace; SwitchObserver handles the result
            SwitchObserver observer = new SwitchObserver();
            loadWorkspace( reqDef,
                           observer,
                           1,
                           hints, true);

            // Make Related Actions active
            ActionAdapter action = actionDispatcher.getAction( 355);
            if (action != null) {
                action.setEnabled( true);
            }
                        
            return (Workspace)function.exitFunction( this); 


        } else {
            if (function.isTracing(classOf.Error))
                function.print( "Workspace switch not done. Server Unavailable"); 

            CNPClientMgr.recoverWorkspaceSwitch( appContext); 
            return (Workspace)function.exitFunction( null); 
        }

    }

    private Workspace switchWorkspace( MutablePBased workspaceDef) {
        Function function = unit.entry( entryOf.Private, "switchWorkspace(MutablePBased)"); 
        Workspace workspace = null;

        if (CNPClientMgr.isWorkspaceSwitchInProgress( appContext) || CNPClientMgr.setWorkspaceSwitchInProgress( appContext, true)) { 
            try {
                workspace = (Workspace)initialize( workspaceDef);
            } catch( Exception ex) {
                if (function.isTracing(classOf.Error)) {
                    function.print( "EXCEPTION: Initializing Workspace: " + ex.toString());
                    if (workspaceDef != null) 
                        function.print( "WorkspaceDef: " + workspaceDef.toString()); 
                }
            } 

            return (Workspace)function.exitFunction( workspace);
        } else {
            if (function.isTracing(classOf.Error))
                function.print( "Workspace switch not done. Server Unavailable"); 

            CNPClientMgr.recoverWorkspaceSwitch( appContext); 
            return (Workspace)function.exitFunction( workspace); 
        }
    }    

     private void performPropertyAssigns() {
        Function function = unit.entry( entryOf.Public, "performPropertyAssigns()"); 
        
        // Apply the assignments held in the PROPERTY_ASSIGNS context, if any
        if (propertyPool != null) {
            SList list = new SList();
            propertyPool.peekFrame( list);
            
            if (!list.isEmpty()) {
                PBasedList propertyList = null;
                for (Enumeration i = list.elements(); i.hasMoreElements(); ) {
                    PropertyContextPool.PropertyContext ctx = (PropertyContextPool.PropertyContext)i.nextElement();
                    if (ctx.getName().equals( "PROPERTY_ASSIGNS")) {
                        propertyList = (PBasedList)ctx.getProperties();
                        break;
                    }
                }

                if (propertyList != null) {
                    // iterate over property list ( of Pair objects)
                    for (PBasedContainer.Iterator itor = propertyList.begin(); itor.hasMoreElements(); ) {
                        Pair e = (Pair)itor.nextElement();
                        String propName = (String)e.first;
                        String propValue = (String)e.second;

                        propValue = NamedAttributeHelper.resolveText( propValue);
                        
                        setProperty( propName, propValue);        
                    }
                }
            }
        }
        function.exit();
    }
    
    public void setProperty( String name, String value) {
        Function function = unit.entry( entryOf.Public, "setProperty()"); 

        if (name != null && value != null) {
            // Handle CTX target
            Object obj = (Object)value;
            SegmentedString idSeg = new SegmentedString(name);      
            String newName = idSeg.popBack();

            // re-initialize target we are manipulating,
            // reusing the previous one while the id is unchanged
            if (!idSeg.equals( setPropertyTargetName)) {
                setPropertyTargetInstance = (Typed)getObject( idSeg);
                setPropertyTargetName = null;

                if (setPropertyTargetInstance != null) {
                    setPropertyTargetName = idSeg;
                }
            }

            if (setPropertyTargetInstance != null) {            
                if (propertyPool != null) {
                    try {
                        Object result = propertyPool.evaluate( (String)value);
                        if (result != null)
                            obj = result;
                    } catch (Exception ignore) {}
                }

                // support '<type>:' in front of property
                int separator = newName.indexOf(':');
                if (separator != -1) {
                    newName = newName.substring( separator + 1);
                }

                // if we find a property with name on this instance, set it
                ObjectTypeMgr.setProperty( setPropertyTargetInstance, newName, obj);
            }
        }
        function.exit();
    }

    public Tree getObjects() {
        Function function = unit.entry( entryOf.Public, "getObjects()"); 
        PBasedTree tree = new PBasedTree();
        PropertySet propertySet = new PropertySet();

        propertySet.putProperty( "-1021", propertySet.getClass().getName());
        propertySet.putProperty( "-1021A", "kfw.CtxPoolRoot");
        getObjects( tree, propertySet);

        return (Tree)function.exitFunction( tree);
    }

    public void getObjects( Tree tree, Object treeloc) {
        Function function = unit.entry( entryOf.Public, "getObjects(Tree,Object)"); 
        function.exit();
    }

    public Object getObject( Object id) {
        Function function = unit.entry( entryOf.Public, "getObject(Object)"); 
        Object obj = null;
        
        if (ctxGroup != null) {
            SegmentedString idSeg = null;
            if (id instanceof SegmentedString) {
                idSeg = (SegmentedString)id;
            } else if (id instanceof String) {
                idSeg = new SegmentedString( (String)id);
            }
            if (idSeg == null) {
                throw new NullPointerException( "Object id is of unsupported type: " + id.getClass().toString());
            }

            String type = idSeg.popFront();
            if (type.equals("-13010")) {
                String name = idSeg.popFront();
                obj = ctxGroup.getContext( name);
            } else if (type.equals("-13021")) {
                String name = idSeg.popFront();
                Adapter adapter = null;
                if (ctxGroup != null) {
                    Enumeration e = ctxGroup.findAdapters( null); 
                    while (e.hasMoreElements()) {
                        adapter = (Adapter)e.nextElement();
                        String temp = adapter.getProperty("-1020").toString();
                        if (temp.equals( name)) {
                            obj = adapter;
                            break;
                        }
                    }
                }
            }
        }
        return function.exitFunction( obj);
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    //          Listener Management
    //
    /**
     * Add a workspace layout listener.
     *
     * @param listener The listener to add
     */
    public void addWorkspaceLayoutListener( WorkspaceLayoutListener listener) {
        if (workspaceLayoutDispatcher == null) {
            workspaceLayoutDispatcher = new WorkspaceLayoutDispatcher();
        }
        workspaceLayoutDispatcher.addListener( listener);
    }

    /**
     * Remove a workspace layout listener.
     *
     * @param listener The listener to remove
     */
    public void removeWorkspaceLayoutListener( WorkspaceLayoutListener listener) {
        if (workspaceLayoutDispatcher != null) {
            workspaceLayoutDispatcher.removeListener( listener);
        }
    }        

    public void suspendListenerNotification() {
        if (workspaceLayoutDispatcher != null) {
            workspaceLayoutDispatcher.suspend();
        }
    }

    public void resumeListenerNotification() {
        if (workspaceLayoutDispatcher != null) {
            workspaceLayoutDispatcher.resume();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //
    //      Inner Classes
    //
    ///////////////////////////////////////////////////////////////////////////////////
    private class SwitchObserver implements OperationObserver {
        public void operationCompleted( Operation oper) {
            Function function = unit.entry( entryOf.Public, "SwitchObserver.operationCompleted(Operation)"); 
            
            oper.removeOperationObserver();

            //
            //  If it is not the first time
            //
            if (layoutMgr != null) {
                oldRootAdapter = layoutMgr.rootAdapter();
            }

            final Object result = ((PBasedRequest)oper).getResult(); 

                SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            try {
                                synchronized( Workspace.this) {
                                    PBased obj = (PBased)result;
                                    checkWSVersion( obj);

                                    MutablePBased mutablePBased = (MutablePBased)obj.getProperty( "-2051");
                                    PBasedList links = new PBasedList();
                                    Sequence linkResult = (Sequence)obj.getProperty( "-10103");
                                    if (function.isTracing(classOf.Detail)) {
                                        function.print( "Link list : " + linkResult);
                                    }

                                    if ( linkResult != null) {
                                        for (int i = 0; i < linkResult.size(); i++) {
                                            links.add( linkResult.at(i));
                                        }
                                    }
                                    Workspace.this.links = links;

                                    switchWorkspace( mutablePBased);

                                    performPropertyAssigns();
                                    layoutNavigator();

                                // Record Activity on Script Recorder.
                                    WorkspaceSwitchingManager manager = WorkspaceSwitchingManager.getManager();
                                    if (manager != null) {
                                        if (manager.isWorkspaceSwitchingScriptRecording()) {
                                            PropertySet workspaceDetails = getWorkspaceDetails(requestDef);
                                            manager.saveWorkspaceRecord(workspaceDetails);
                                        }
                                    }

                                    UIFeedbackMgr.setBackgroundBusy( (Component)parentContainer.getComponent(), false);
                                    Workspace.this.notifyAll(); 
                                }
                                
                                if (ctxGroup != null) {
                                    ctxGroup.setRequiredVoteCountForRefresh( true);
                                }

                                render( 0);
                            } catch( Exception e) {
                                if (function.isTracing(classOf.Error))
                                    function.print( "EXCEPTION: Switching Workspace: " + e.toString()); 
    
                                UIFeedbackMgr.setBackgroundBusy( (Component)parentContainer.getComponent(), false);
    
                            } finally {
                                if (oper != null) {
                                    ((PBasedRequest)oper).cleanup();
                                }

                                JR_Utility.gc();
                            }
                        } 
                    }
                );
            function.exit();
        }

        public void operationCanceled( Operation oper) {
            postRequestProcessing( oper);
        }

        public void operationFailed( Operation oper) {
            postRequestProcessing( oper);
        }

        public void operationStatus( Operation oper) {
        }
        private void postRequestProcessing( Operation oper) {
            Function function = unit.entry( entryOf.Public, "SwitchObserver.postRequestProcessing(Operation)"); 
            Object opStatus = null;
            Exception ex = null;

            if (oper instanceof PBasedRequest) {
                opStatus = ((PBasedRequest)oper).getOperationStatus();
                ex = ((PBasedRequest)oper).getRequestException();
                ((PBasedRequest)oper).cleanup();
            }
            final Object finalStatus = opStatus;
            final Exception finalException = ex;

            SwingUtilities.invokeLater(
                new Runnable() {
                        public void run() {
                            UIFeedbackMgr.setBackgroundBusy( (Component)parentContainer.getComponent(), false); 

                            // report, if any, any exception that occured
                            if (finalStatus == null && finalException != null) {
                                if (function.isTracing(classOf.Error))
                                    function.print( "EXCEPTION: Switching Workspace: " + finalException); 

                                int selected = JOptionPane.showOptionDialog( WindowAdapter.getFrame((Container)parentContainer.getComponent()), 
                                                                                msgBundle.getString("WORKSPACE_LOAD_FAIL_CONFIRM_TEXT"), 
                                                                                bundle.getString("KFWy0006"),
                                                                                JOptionPane.YES_NO_OPTION, 
                                                                                JOptionPane.QUESTION_MESSAGE,
                                                                                null, null, null);
                                // 0=>Yes, 1=>No
                                switch (selected) {
                                case 0:
                                    // DELETE WorkSpace
                                    deleteWorkspace( true);
                                    break;
                                default:
                                    break;
                                }
                            }
                            synchronized( Workspace.this) {
                                Workspace.this.notifyAll();
                            }
                    } 
                }
            );

            function.exit();
        }
    }

    public void render( int options) {
        Function function = unit.entry( entryOf.Public, "render(int)"); 
        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable renderTask = new Runnable() {
                public void run() {
                    renderWorkspace();
                }
            };
            // 0 renders synchronously on the event queue, anything else asynchronously
            if (options == 0) {
                try {
                    if (function.isTracing(classOf.Detail))
                        function.print( "Scheduling synchronous WorkspaceRender on EventQueue"); 
                    SwingUtilities.invokeAndWait( renderTask);
                } catch (java.lang.Exception e) { 
                    if (function.isTracing(classOf.Error)) {
                        function.print( "Error: Synchronous scheduling failed: " + e.toString()); 
                        function.print( "Scheduling asynchronous WorkspaceRender on EventQueue");
                    }
                    SwingUtilities.invokeLater( renderTask);
                }
            } else {
                if (function.isTracing(classOf.Detail))
                    function.print( "Scheduling asynchronous WorkspaceRender on EventQueue"); 
                SwingUtilities.invokeLater( renderTask);
            }
        } else {
            if (function.isTracing(classOf.Detail))
                function.print( "EventDispatch is current thread. Calling WorkspaceRender directly"); 
            renderWorkspace();
        }
        function.exit();
    }
}
