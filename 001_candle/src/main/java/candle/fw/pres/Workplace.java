package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.Authorizer;
import candle.fw.model.EventModelMgr;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedException;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SerializablePropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.ServerStatusDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.SecurityKey;
import candle.fw.util.SecurityKeyMgr;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.UnaryPredicate;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.net.ConnectException;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** 
 * Workplace is the framework's one-stop access point for global resources. The Workplace class 
 * maintains a singleton identity and assists the applet/application by providing global resources
 * and facilities to support several common operations, among which are user authorization, 
 * re-logon, workplace loading, saving and initialization and other global housekeeping tasks. 
 * In addition, as a PBasedModel, it holds workplace-specific information such as the default 
 * path, user preferences and the position/size of the application GUI. 
 * <p> Access to the unique instance of Workplace is accomplished using the getWorkplace() method.
 * Workplace is initialized by calling initialize() or initializeForWorkspaceApplet(). Once 
 * initialized, the application may proceed to authorize the current user including execution of 
 * application-specific authorization code. After authorization, Workplace attempts to open 
 * the user's home workspace or another suitable starting place. Resources that this class owns 
 * include a defaultNavigator and a Workspace shell object.
 * */
public class Workplace extends PBasedModel implements FactoryBased, Authorizer, AppContextBindable
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;
    static Unit unit = null;

    static {
        unit = new Unit("Workplace","candle.fw.pres","1.13.5.1");
    }
    
    private static Workplace self = null;
    private static CNPAppContext appContext = null;
    private Navigator defaultNavigator;
    private Workspace wsShell = null;
    private static ThumbNailWriter thumbNailWriter = null;
    
    // global Workplace Def
    private PBased globalWorkplaceDef = null;
    
    /**
     * Makes a workplace for the user-id passed in and loads its definition from the server.
     * 
     * @param userId the user id
     * @param reporter the status reporter
     * @return the Workplace singleton object
     *   
     * @throws InstantiationException thrown if the workplace could not be constructed or loaded
     * */
    public static Workplace make(String userId, StatusReporter reporter) throws InstantiationException {
    	
    	Function function = unit.entry(entryOf.Public, "make(String)");
    	
    	Workplace workplace = null;
    	try {
    		workplace = new Workplace();
    		workplace = workplace.loadWorkplace(
    				userId, reporter);
    	} catch ( Exception e ) {
    		// cleanup() releases the singleton registration, so a later make can construct a new
    		// Workplace.
    		if ( workplace != null ) {
    			workplace.cleanup();
    		}
    		if(function.isTracing(classOf.Error)){
    			function.print("EXCEPTION: Unable to successfully construct Workplace object for user <"+userId.toString()+">");
    			function.print("EXCEPTION: " + e.toString());
    		}
    		throw new InstantiationException();
    	}
    	return (Workplace) function.exitFunction(workplace);    	
    }
    
    /** Constructs the Workplace bound to the given context. Only one Workplace object may be instantiated */
    public Workplace( CNPAppContext appContext ) throws InstantiationException {
    	Function function = unit.entry(entryOf.Public, "Workplace(CNPAppContext)");
    	
    	// Singleton strategy - refuse to instantiate a second Workplace
    	if ( self != null ) {
    		if(function.isTracing(classOf.Error)){
        		function.print("Workplace already instantiated; object is a singleton");
        	}
            throw new InstantiationException("Workplace already instantiated");
    	} else if ( appContext == null ) {
    		if(function.isTracing(classOf.Error)){
        		function.print("Input CNPAppContext is null");
        	}
            throw new InstantiationException("Input CNPAppContext null");
    	}
        self = this;
        
        // register this object in the singleton manager
        SingletonManager.add(self);
        
        // bind this object to the CNPAppContext
        appContext.bindObject(this);
        
        // Add a listener for server state changes
        addSystemListener();
        
        function.exit();
    }
    
    /** Default constructor. Only one Workplace object may be instantiated */
    public Workplace() throws InstantiationException {
    	Function function = unit.entry(entryOf.Public, "Workplace()");
    	
    	// Singleton strategy - refuse to instantiate a second Workplace
    	if ( self != null ) {
    		if(function.isTracing(classOf.Error)){
        		function.print("Workplace already instantiated; object is a singleton");
        	}
            throw new InstantiationException("Workplace already instantiated");
    	}
        self = this;
        
        // register this object in the singleton manager
        SingletonManager.add(self);
        
        // bind this object to the safe CNPAppContext
        CNPAppContextMgr.bindSafeAppContext(this);
        
        // Add a listener for server state changes
        addSystemListener();
        
        function.exit();
    }
    
    /** 
     * Initializes the object. Sets its property bag based on the input object received 
     * from server.
     * 
     * @param based the workplace def object received.
     * 
     * @throws InvalidObjException thrown if invalid object received 
     * */
    @Override
    public Object initialize(MutablePBased based) throws InvalidObjException {
    	
    	Function function = unit.entry(entryOf.Public, "initialize(MutablePBased)");
    	
    	// Requires a current user in UserManager, so authorization must come before loading.
    	if ( based != null ) {
    		this.setProperties(based.getProperties());
    		
    		CNPGlobalAppContext.setAuthorModeEnabled(UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/AUTHORMODE"));
    		
    	} else {
    		if(function.isTracing(classOf.Error)){
        		function.print("Error: Specified Workplace definition is null");
        	}
    		throw new java.lang.IllegalArgumentException();
    	}
    	
    	// Create and start the thumbnail writer thread
		thumbNailWriter = new ThumbNailWriter();
		Thread writer = new Thread(thumbNailWriter, "ThumbNailWriter");		
		writer.setDaemon(true);
		writer.start();

    	return function.exitFunction(this);
    }
    
    /** 
     * Initializes workplace as a workplace applet: recreates an app-specific Navigator from 
     * its def and initializes a Workspace resource container.
     * @throws InvalidObjException
     * @throws Exception
     * 
     * */
    public Object initializeForWorkspaceApplet() throws InvalidObjException, Exception{
        
        Function function = unit.entry(entryOf.Public, "initializeForWorkspaceApplet()");
        
        // load affinity map
        try{
			Affinity.loadApplicationMap(AffinityHelper.createAffinityDataDict(), 
										AffinityHelper.createAffinitySymbolDict(), 
										AffinityHelper.createAffinityMapDict() );
        }catch(Exception e){
        	if(function.isTracing(classOf.Error)){
        		function.print("EXCEPTION: Unable to load affinity <--> application map: " + e.toString());
        		function.print("EXCEPTION: Proceeding without affinity <--> application map support");
        	}
        }
        
        try{
        	
			MutablePBased mutableBased = getNavigatorDef();
			// The navigator's "-5001" is taken from the "-10106" preference when one is set;
			// otherwise the definition's own value is kept.
			PBased preferences = (PBased)getPreferences().getProperty("-10106");
			if ( preferences != null)
				mutableBased.putProperty("-5001", preferences.getProperty("-5001"));
			
			// The navigator is created before the shell and then wired to it. Both use the static
			// appContext, which is null if nothing is bound.
			defaultNavigator = new Navigator(mutableBased, appContext);
			
			// create a Workspace shell now for this Navigator
			wsShell = new Workspace( appContext );
			
			// Wire-in the workspace to the layout adapter.
			defaultNavigator.getLayoutAdapter().setWorkspace(wsShell);
			
		} catch ( Exception e ) {
			if(function.isTracing(classOf.Error)){
        		function.print("EXCEPTION: Workplace initialization has failed: " + e.toString());
        	}
			throw e;
		}
		
		return (Workplace)function.exitFunction(this);
    }
    
    /** 
     * Registers a listener for server state changes.
     * @return true if the listener was added, false otherwise
     * */
    private boolean addSystemListener(){
    	Function func = unit.entry(entryOf.Public, "addSystemListener()");
    	try{
    		SystemStateMgr.getManager();
    		SystemStateMgr.addStateListener(
    		new Listener(){
	    	    public void propertyAdded(PBasedEvent anEvent) {
	    	    	
	    	    }
	    	    public void propertyRemoved(PBasedEvent anEvent){
	    	    	
	    	    }
	    	    // A server-available event triggers a silent re-logon. Otherwise the current
	    	    // server state is presented as an alert.
	    	    public void propertyChanged(PBasedEvent anEvent){
	    	    	unit.entry(entryOf.Public, "addSystemListener().PBasedListener().propertyChanged()");
	    	    	if ( anEvent != null ) {
	    	    		if(SystemStateMgr.isServerAvailable())
	    	    			Workplace.this.reLogOn();
	    	    		else
	    	    			UIFeedbackMgr.presentSystemAlert(SystemStateMgr.getServerState(), 
														   SystemStateMgr.getServerStateProperties());
	    			}
	    	    }
    		}, 
    		new UnaryPredicate(){
	    	    /**
	    	     * Filters out all events except those generated by the server state mgr 
	    	     *  which indicate that the server state has changed.
	    	     * */
		        public boolean execute(Object obj){
    		
		    		Function func = unit.entry(entryOf.Public, "addSystemListener().UnaryPredicate().execute()");
		    		// Only events whose "-15030" value equals "-902" pass. Every event must be a
		    		// PBasedEvent with a String there, because a null value throws.
		    		if ( ((String)((PBasedEvent)obj).getProperty("-15030")).equals("-902") ) {
		    			if(func.isTracing(classOf.Detail)){
		    				func.print("Object is SYSTEM_SERVER_AVAILABLE");
		    			}
		    			func.exitFunction(true);
		    			return true;
		    		} else {
		    			if(func.isTracing(classOf.Detail)){
		    				func.print("Object is not SYSTEM_SERVER_AVAILABLE");
		    			}
		    			func.exitFunction(false);
		    			return false;
		    		}
		    	}
			}
    		);
    	}catch(Exception ex){
    		if(func.isTracing(classOf.Error)){
    			func.print("EXCEPTION: Failed to add Server state listener "+ ex.toString());
    		}
    		func.exitFunction(false);
    		return false;
    	}
    	func.exitFunction(true);
    	return true;
    }
    
    /** 
     * Private method for implicitly reauthorizing the user with the logon key credentials, 
     * without a dialog box.
     * 
     * */
    private void reLogOn(){
    	Function function = unit.entry(entryOf.Public, "reLogOn()");
    	
    	/*
    	 * Reauthorize automatically using the existing user credentials (i.e. LOGON Key).
    	 * If the credentials fail or the user permissions changed, notify the user via 
    	 * a popup and terminate the client session.
    	 * */
    	SecurityKey logonKey =  SecurityKeyMgr.getLogonSecurityKey(false);
    	PropertySet propertySet = new PropertySet();
        try{
            // If the logon key lacks a userid or password, authorize is still attempted. With no
            // userid it falls back to LTPA tokens.
            propertySet.putProperty("-1020", logonKey.getUserId(1));
            propertySet.putProperty("-12100", logonKey.getPassword(1));
        }catch( Exception ex){
        	if(function.isTracing(classOf.Detail)){
        		function.print("Logon Key contains no userid or password:"+ ex);
        	}
        }
        

    	try{
			// capture properties for comparison later
			User previousUser = new User(UserManager.getCurrentUser());
			
			// Same permissions only refreshes the server alert. Changed permissions, or a
			// SecurityException, end the client session.
			authorize(propertySet);
	        
	        if(!User.arePermissionsDifferent(UserManager.getCurrentUser(), previousUser)){
	        	// still have same permissions
	        	
	        	// retrieve server status
				UIFeedbackMgr.presentSystemAlert(SystemStateMgr.getServerState(), 
							   SystemStateMgr.getServerStateProperties());
	        }else{
	        	//changed, terminate session
	        	if(function.isTracing(classOf.Error)){
	        		function.print("*** Client Session terminated after Reconnection due to change in User Permissions");
                }
	        	if(CNPGlobalAppContext.isBrowserClient()){
					CNPClientMgr.terminate(appContext, false, false, "credentialsChanged.html");
				}else{
					Runnable reauthRunnable = new Runnable(){
						public void run(){
							String title = msgBundle.getString("TITLE_RECONNECT_AUTHORIZATION");
							String message = msgBundle.getString("MSG_RECONNECT_AUTHORIZATION_CHANGED");
							StringBuffer contents = new StringBuffer(title);
							contents.append(message);
							JOptionPane.showMessageDialog(getWorkspaceFrameClientPane(),
														  contents.toString(),
														  title,
														  JOptionPane.ERROR_MESSAGE);
						}
					};
					
					// The termination is queued with invokeLater so that it runs after the dialog
					// closes. If waiting fails with an exception, the session ends without the
					// dialog.
					try{
						// Wait for popup to be dismissed
							SwingUtilities.invokeAndWait(reauthRunnable);
							
						// Terminate Client after popup is dismissed.
							Runnable termRunnable = new Runnable(){
								public void run(){
									CNPClientMgr.terminate(appContext, false, false);
								}
							};
						SwingUtilities.invokeLater(termRunnable);
					}catch (Exception ex) {
						CNPClientMgr.terminate(appContext, false, false);
					}
				}
	        }
        
	    }catch (SecurityException ex){    	    	        		        			
	        if(function.isTracing(classOf.Error)){
	    		function.print("*** Client Session terminated after Reconnection due to Credentials Validation failure");
			}
	        if(CNPGlobalAppContext.isBrowserClient()){
				CNPClientMgr.terminate(appContext, false, false, "credentialsFailed.html");
			}else{
				Runnable credentialsRunnable = new Runnable(){
					public void run(){
						String title = msgBundle.getString("TITLE_RECONNECT_AUTHORIZATION");
						String message = msgBundle.getString("MSG_RECONNECT_AUTHORIZATION_FAILED");
						String helpLine = msgBundle.getString("CONTACT_ADMINISTRATOR_TEXT");
						StringBuffer contents = new StringBuffer(title);
						contents.append(message).append(helpLine);
						JOptionPane.showMessageDialog(getWorkspaceFrameClientPane(),
													  contents.toString(),
													  title,
													  JOptionPane.ERROR_MESSAGE);
					}
				};
				
				try{
					// Wait for popup to be dismissed
						SwingUtilities.invokeAndWait(credentialsRunnable);
						
					// Terminate Client after popup is dismissed.
						Runnable termRunnable = new Runnable(){
							public void run(){
								CNPClientMgr.terminate(appContext, false, false);
							}
						};
					SwingUtilities.invokeLater(termRunnable);
				}catch (Exception e) {
					CNPClientMgr.terminate(appContext, false, false);
				}
			}
	 	} catch(Exception e){
	 		if(function.isTracing(classOf.Error)){
	    		function.print("** Client Re-authorization yielded the following exception: "+e);
	    	}
	 	}
    	function.exit();
    }
    
    private JPanel getWorkspaceFrameClientPane(){
		Function func = unit.entry(entryOf.Public, "getWorkspaceFrameClientPane");
		JPanel pane = null;
		
		WorkspaceFrame wsFrame = WorkspaceFrame.getFirstWorkspaceFrame();
		if(wsFrame != null){
			pane = (JPanel)wsFrame.getContainerComponent();
		}
				
		return (JPanel) func.exitFunction(pane);
	}
    
    /**
     *  
     * Internal strategy for returning the Workplace singleton object
     * @return the unique Workplace instance
     * */
    public static Workplace getWorkplace(){
        return self;
    }
    
    public static ThumbNailWriter getThumbNailWriter(){
    	return thumbNailWriter;
    }

    /** 
     * Load the client-specific workplace information from the server.
     * @param userId the user ID
     * @param reporter the status reporter
     * */
    public Workplace loadWorkplace(String userId, StatusReporter reporter) throws FailedOperationException {
        
    	Function function = unit.entry(entryOf.Public, "loadWorkplace(String,StatusReporter)");
    	MutablePBased reqDefaultWorkplaceDef = null;
        PBasedRequest lDBRequest = null;
            
        try {
        	// Admin users load the definition stored under an empty owner; everyone else loads
        	// their own.
        	lDBRequest = RequestFactory.makeRequest("WORKPLACE", 0, 
						"WORKPLACE", UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE") ? "" : userId);
						
        	lDBRequest.execute(); // need to know what execute mode to use
        	
        	reqDefaultWorkplaceDef = (MutablePBased)lDBRequest.getResult();
        	
        	initialize(reqDefaultWorkplaceDef);
        } catch (Exception e) {
            if(function.isTracing(classOf.Error)){
        		function.print("EXCEPTION: Workplace definition load unsuccessful: " + e.toString());
        		if(lDBRequest != null){
        			function.print("PBasedRequest used: " + lDBRequest.toString());
        		}
        	}
        	throw new FailedOperationException();
        } finally {
        	if ( lDBRequest != null ) {
        		lDBRequest.cleanup();
        		lDBRequest = null;
        	}
        }
        
        // Attempt to load Global Workplace Def
        try{
        	globalWorkplaceDef = loadGlobalWorkplace();
        }catch(Exception e){
        	if(function.isTracing(classOf.Error)){
        		function.print("EXCEPTION: Global Workplace definition load unsuccessful: " + e.toString());
        		function.print("EXCEPTION: Will attempt to continue using user-level Workplace definition");
        	}
        	// On failure the user-level definition stands in. getNavigatorDef reads from this
        	// field, so it still has a source.
        	globalWorkplaceDef = reqDefaultWorkplaceDef;
        }
        
    	// Returns the static singleton, which is this object unless cleanup has run.
    	return (Workplace) function.exitFunction(self);
    }
    
    /**
     * Retrieve the global workplace definition for this server.
     * @return Workplace Def object from the database
     * @throws FailedOperationException 
     */
    public PBased loadGlobalWorkplace() throws FailedOperationException{
    	Function function = unit.entry(entryOf.Public, "loadGlobalWorkplace()");
    	
    	PBasedRequest lDBRequest = null;
        MutablePBased workplaceDef = null;
       
		try {
	        lDBRequest = RequestFactory.makeRequest("WORKPLACE", 0, 
																"WORKPLACE", "");
			lDBRequest.execute(); // need to know what execute mode to use
	        workplaceDef = (MutablePBased)lDBRequest.getResult();
		} catch (Exception e) {
			if(function.isTracing(classOf.Error)){
        		function.print("EXCEPTION: Global Workplace definition load unsuccessful: " + e.toString());
        		if(lDBRequest != null){
        			function.print("PBasedRequest used: " + lDBRequest.toString());
        		}
        	}
			throw new FailedOperationException();	
		}finally {
        	if ( lDBRequest != null ) {
        		lDBRequest.cleanup();
        		lDBRequest = null;
        	}
        }
        return (PBased)function.exitFunction(workplaceDef);
    }
    
    /**
     * Saves the workplace definition, including the default navigator, to the server.
     * @param saveMode the execution mode for the save request
     * @param reporter the status reporter
     * @return the saved Workplace (this)
     * @throws FailedOperationException 
     * */
    public Workplace saveWorkplace( int saveMode, StatusReporter reporter ) throws FailedOperationException {
    	
    	Function function = unit.entry(entryOf.Public, "saveWorkplace(int,StatusReporter)");
    	// Object to be saved
    	PBased workplaceDef = null;

    	PBasedRequest lDBRequest = null;
    	try  {
    		// The navigator's saved state is stored under "-5000" before the property snapshot is
    		// taken, so it is part of what gets saved. A null defaultNavigator ends in
    		// FailedOperationException.
    		putProperty("-5000", defaultNavigator.saveNavigator());
        	    		
        	// The owner is chosen the same way as when loading: an empty owner for admin users,
        	// the user's id otherwise.
        	lDBRequest = RequestFactory.makeRequest("WORKPLACE", 1, "WORKPLACE",
					UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE")
					? "": 	UserManager.getCurrentUser().getUserId());
    		workplaceDef = this.getProperties();
			PropertySet propertySet = new SerializablePropertySet();
			propertySet.putProperty("-2051", workplaceDef);    		
    		lDBRequest.setObject( propertySet );
    	
        	lDBRequest.execute(saveMode);
    	} catch (Exception e) {
    		if(function.isTracing(classOf.Error)){
        		function.print("EXCEPTION: Workplace definition save unsuccessful: " + e.toString());
        		if(lDBRequest != null){
        			function.print("PBasedRequest used: " + lDBRequest.toString());
        		}
        	}
        	throw new FailedOperationException();
    	}
    	
       	return (Workplace)function.exitFunction(self);
    }
    
    /** 
     * Opens a new workspace frame, loads the default navigator context and opens the 
     * navigator's workspace.
     * 
     * @param wsFrame not used; a new frame is opened.
     * @param navigator the navigator whose workspace is opened. 
     * */
    public void initializeWorkspaceFrame(WorkspaceFrame wsFrame, Navigator navigator) {
    	
    	Function function = unit.entry(entryOf.Public, "initializeWorkspaceFrame(WorkspaceFrame, Navigator)");
    	
    	// The busy state set on the new frame is cleared by the caller's finally block, which
    	// re-reads the frame afterwards.
    	UIFeedbackMgr.setForegroundBusy( (Component)wsShell.openWorkspaceFrame().getComponent(), true );
    	loadDefaultNavigatorContext( );
    	wsShell.openWorkspace(navigator);
    	
    	function.exit();
    }
    
    /** 
     * Open Home workspace based on the navigator specified.  
     * 
     * If no navigator is available as input to this method, the defaultNavigator for this
     * Workplace will be used.
     * 
     * If no home workspace preferences are available, the default navigator object is selected
     * in the workspace frame. If the workspace frame is not available, initializes and opens 
     * a new instance of WorkspaceFrame.
     * 
     * @Param navigator the navigator to use for initialization
     * */
    public void openHomeWorkspace(Navigator navigator) {
    	
        Function function = unit.entry(entryOf.Public, "openHomeWorkspace(Navigator)");
        
        WorkspaceFrame frame = null;
        
        if(navigator == null){
        	navigator = defaultNavigator;
        	if(function.isTracing(classOf.Detail)){
        		function.print("Warning: navigator passed in is null. Using default navigator.");
        	}
        }
        
        try{
	        PBased userPrefs = (PBased)getPreferences().getProperty("-10106");
	        // With a "-10106" preference the private overload handles the frame and busy state.
	        // Its FailedOperationException is caught and traced here.
	        if (userPrefs != null) {        
	            openHomeWorkspace(navigator, userPrefs);  
	        } else {
	            frame = (WorkspaceFrame)navigator.getCurrentWorkspace().getParentContainer();
	            if (frame == null) {
	            	initializeWorkspaceFrame( frame, navigator);
	            	frame = (WorkspaceFrame)navigator.getCurrentWorkspace().getParentContainer();
	            } else {
	            	UIFeedbackMgr.setForegroundBusy( (Component)frame.getComponent(), true );
	            }
	            selectDefaultNavigatorObject( navigator );
	        }
        } catch (Exception e) {
        	if(function.isTracing(classOf.Error)){
        		function.print("EXCEPTION: Attempting to load home workspace: " + e.toString());
        	}
        } finally {
            if (frame != null){
            	UIFeedbackMgr.setForegroundBusy( (Component)frame.getComponent(), false, true, false);
            }	
            // Startup is marked finished even when opening the home workspace fails.
            SystemStateMgr.setStartupInProgress( false );
        }
        
        function.exit();
    }
    
    /** 
     * Open a workspace in the workspace frame based on the workspace context attributes passed in:
     * 	name, description, userid, workspaceFrame, workspaceDef
     * 
     * This method is a convenience for calling <code>openHomeWorkspace(Navigator, PBased)</code>
     * in which the PropertySet describing the workspace is populated from the argument values.
     * 
     * @param name the name value of the new workspace
     * @param description the description value of the new workspace
     * @param userid the userid value under which this workspace was opened
     * @param workspaceFrame the workspace frame classname value of the new workspace
     * @param workspaceDef the definition type value of the new workspace
     * */
    public void openHomeWorkspace(Navigator navigator, String name, String description, String userid, String workspaceFrame, String workspaceDef ) {
    	
    	Function function = unit.entry(entryOf.Public, "openHomeWorkspace(Navigator,String,String,String,String,String)");
    	
    	// compose workspace def object from attribute value params passed in
    	PropertySet workspaceContext = new PropertySet();
    	
    	workspaceContext.putProperty("-5001", name);
    	workspaceContext.putProperty("-1021A", description);
    	workspaceContext.putProperty("-1020",userid);
    	workspaceContext.putProperty("-2400",workspaceFrame);
    	workspaceContext.putProperty("-10105",workspaceDef);
    	
    	openHomeWorkspace(navigator, workspaceContext);

    	function.exit();
    }
    
    public Point getPosition() {
    	
    	Point point = (Point)this.getProperty("-3004");
    	// When no value is stored, the position defaults to (0,0).
    	if ( point == null )
    		point = new Point();
    	
    	return point;
    }
    
    public Dimension getSize() {
    	
    	Dimension dim = (Dimension)this.getProperty("-3005");
    	// When no value is stored, the size defaults to 800 x 800.
    	if ( dim == null )
    		dim = new Dimension(800, 800);
    	
    	return dim;
    }
    
    public void cleanup() {
       
    	Function function = unit.entry(entryOf.Public, "cleanup()");
    	
        if ( defaultNavigator != null ) {
            // Close the current contexts views.
            Context currentContext = defaultNavigator.getCurrentContext();
            // The navigator view is closed and cleaned up only when a current context exists. The
            // field is cleared either way.
            if ( currentContext != null ) {
            	defaultNavigator.closeNavigatorView( (String)currentContext.getProperty("-1020") );
            	defaultNavigator.cleanup();
            }
            
            // Release the Navigator
            defaultNavigator = null;
        }
        wsShell = null;
         
        // detach this object from the AppContext
        if (appContext != null) {
        	appContext.detachObject(this);
        }
        
        // remove the singleton registration of this Object from the singleton manager
        if (self != null) {
        	// Clearing self here is what allows a new Workplace to be constructed later.
        	SingletonManager.remove(self);
        	self = null;
        }
        
        // A null entry is handed to the writer before the static reference is dropped. The thread
        // is not joined.
        if (thumbNailWriter != null)
        	thumbNailWriter.addThumb(null);
        thumbNailWriter = null;
                                
        function.exit();  
        
    }
    
    /* 
     * Restores the model of the default navigator's current context and marks
     * the default navigator as available.
     * @throws FailedOperationException */
    public Context loadDefaultNavigatorContext() throws FailedOperationException {
    	
    	Function function = unit.entry(entryOf.Public, "loadDefaultNavigatorContext()");
        Context returnContext = null;
       
        try{
            returnContext = defaultNavigator.getCurrentContext();
            // The default navigator is marked available only after its model has been restored.
            returnContext.restoreModel( 0 );
            
            // The defaultNavigator is available now.
            SystemStateMgr.setObjectIsAvailable( defaultNavigator, true );
            
        }catch(Exception e){
        	if(function.isTracing(classOf.Error)){
        		function.print("EXCEPTION: " + e.toString());
        	}
        	throw new FailedOperationException();
        }
    	return (Context)function.exitFunction(returnContext);
    }

    public Navigator getNavigator() {
    	
    	Function function = unit.entry(entryOf.Public, "getNavigator()");
    	
    	if(function.isTracing(classOf.Detail)){
    		if ( defaultNavigator == null )
	    		function.print("Navigator is null");
	    	else
	    		function.print("Returning Navigator bound to CNP Applet " + defaultNavigator.getAppContext().getAppletID());
    	} 
    	return (Navigator)function.exitFunction(defaultNavigator);
    }
    
    private void setNavigator(Navigator navigator){
    	
    	Function function = unit.entry(entryOf.Public, "setNavigator()");
    	
    	if(function.isTracing(classOf.Detail)){
    		function.print("Setting Navigator bound to CNP Applet " + navigator.getAppContext().getAppletID());
    	}
    	
    	function.exit();
    }
    
    // Preferences Declarations
    public PropertySet getPreferences(){
    	return (PropertySet)this.getProperty("-19099", new PropertySet());
    }
    
    public void setPreferences(PropertySet preferences){
    	this.putProperty("-19099", preferences);
    	// Every preference change is saved at once with mode 1. FailedOperationException must be
    	// unchecked, since neither this method nor openHomeWorkspace declares it.
    	saveWorkplace( 1, null );
    	
    }
    
    public PBasedArray getDefaultPath() {    
        Function function = unit.entry(entryOf.Public, "getDefaultPath()");
        PBasedArray defaultPath = new PBasedArray();
        PBasedModel model = null;
        PBased obj = null;        
        PropertySet pathLevel = null; 
        
        // The path always has exactly one level: the container's first element, or the model
        // itself. Its "-1020" defaults to "".
        model = defaultNavigator.getCurrentContext().getModel();
        if ( model != null ) {
            if ( model instanceof PBasedContainer ) {
                Enumeration items = ((PBasedContainer)model).elements();
                if ( items.hasMoreElements() )
                    obj = ((PBased)(items.nextElement()));                
            } else {
                obj = (PBased)model;
            }
        } 
        
        pathLevel = new PropertySet();                
        
        pathLevel.putProperty( "-1020", obj.getProperty( "-1020", "" ) );         
        
        defaultPath.add( pathLevel );
                                    
        return (PBasedArray)function.exitFunction(defaultPath);                     

    }
    
    MutablePBased getNavigatorDef() {
        return (MutablePBased)globalWorkplaceDef.getProperty("-5000");
    }
    
    /**
     * Authorizes a user
     * @param credentials PBased object containing userid and password properties
     * @return User object fully populated with user info and populated singleton UserManager
     * @throws PBasedException if the Request returned a PBasedException
     * @throws FailedOperationException if there is any thrown exception other than a 
     * PBasedException
     * @throws ConnectException if there was a problem connecting to the server
     * @throws SecurityException if the User was authenticated but failed authorization 
     * @see PBasedException
     * */
    public Object authorize(Object credentials) throws SecurityException,
    										  FailedOperationException,
    										  ConnectException,
    										  PBasedException {
    	return authorize(credentials, (Component) null);
    }
    
    public Object authorize(Object credentials, Component parent) throws SecurityException,
    										  FailedOperationException,
    										  ConnectException,
    										  PBasedException {
    	// Force clear of consumers
    	return authorize(credentials, parent, true);
    }
    
    /** 
     * Authorize a user against the server and, if bound to an applet, run the applet-specific 
     * authorization. On success the user becomes the current user of the UserManager.
     * @param credentials pbased object with authorization credentials. This object has at a minimum 2 properties: -1020 (userId)
     *  and -12100 (user password).
     * @param parent used as parent component of message popup.
     * @param clearConsumers true if prior consumer registration should be cleared and false otherwise.
     * @return a fully-populated User object
     * @throws SecurityException
     * @throws FailedOperationException
     * @throws ConnectException
     * @throws PBasedException
     * */
    public Object authorize(Object credentials, Component parent, boolean clearConsumers) throws SecurityException,
    										  FailedOperationException,
    										  ConnectException,
    										  PBasedException {
    	
    	Function function = unit.entry(entryOf.Public, "authorize(Object,Component,boolean)");
    	
    	// NOTE: we downcast here to get at the underlying object so he can come in as either type of PBased
    	if (credentials == null || ! (credentials instanceof PBased) ) {
    		throw new java.lang.IllegalArgumentException();
    	}
    	
    	PBased pBased = (PBased)credentials;
    	
    	PBasedRequest lDBRequest = null;
    	User user = null;
    	String serverVersion = null;
    	String errorText = null;
    	PBasedException pBasedException = null;
    	Object result = null;

    	try {
    		
    		// User is NOT yet available.
    		QueryModelMgr.make(); 
    		
    		EventModelMgr eventModelMgr = EventModelMgr.getManager();
    		// Consumer registrations are dropped before the event manager is made again. Both the
    		// one- and two-argument overloads pass true.
    		if ( eventModelMgr != null ) {
    			if(clearConsumers)
    				eventModelMgr.removeConsumers();
    		}
    		EventModelMgr.make();
    		
        	String userId = (String)pBased.getProperty("-1020");
        	PropertySet properties = null;
        	
        	// Always include the password, if available
        	String password = (String)pBased.getProperty("-12100");
        	if(password != null){
        		properties = new PropertySet();
        		properties.putProperty("-12100", password);
        	}
    		
    		// If passed in user object is protected, save off a protected userid as well
    		String protectedUsr = (String)pBased.getProperty("-12103");
    		if(protectedUsr != null){
    			// create if necessary
    			if(properties ==null)
    			   properties = new PropertySet(1);
    			properties.putProperty("-12103", SecurityKey.protectString(protectedUsr));
    		}
    		
			// Only if the userid is blank - Check for browser-based LTPA tokens. 
			if(userId == null || userId.trim().length() == 0){
				String token = CNPGlobalAppContext.getProperty("LtpaToken");
				String token2 = CNPGlobalAppContext.getProperty("LtpaToken2");
				// only add the LTPA credentials if either token is set
				if(token != null || token2 != null){
					PropertySet ltpaProps = new PropertySet();
						// Add the actual LTPA Token properties - which need to be protected in any case
						if(token != null && token.trim().length() > 0)
							ltpaProps.putProperty("LtpaToken", SecurityKey.protectString(token));
						if(token2 != null && token2.trim().length() > 0)
							ltpaProps.putProperty("LtpaToken2", SecurityKey.protectString(token2));	
					// create if necessary
					if(properties == null)
						properties = new PropertySet();
					properties.putProperty("-12111", ltpaProps);
					if(function.isTracing(classOf.Detail)){
						function.print("User credentials are spesified via LTPA tokens.");
					}
				}
			}			
    		
        	lDBRequest = RequestFactory.makeRequest("USER", 0, "USER", userId, properties);
        	
        	// This local User exists only to carry the userid into the request and to restore it
        	// on the result afterwards.
        	user = new User(userId, (String)pBased.getProperty("-12103"));
        	user.putProperty("-12002", userId);
            lDBRequest.setUser( user );
            lDBRequest.execute();
                
    	} catch (InstantiationException e) { 
    		if(lDBRequest != null) {
    			lDBRequest.cleanup();
    		}
    		throw new ConnectException();
    	} catch (RequestException exception) { 
		
			// PBasedExceptions are passed through to the caller with the properties
			// of the request exception (including the user ID) copied in.
			PBasedException pbex = null;
			int errorCode = exception.getErrorCode();
			// Request error codes are mapped as follows. -107 becomes ConnectException, and -108
			// rethrows the copied PBasedException at once. -109 keeps the server's user message as
			// errorText and then decides by the exception code. Any other code falls through, and
			// authorization carries on.
			if(errorCode == -107 ){
				throw new ConnectException();
			} else if ( errorCode == -108 || errorCode == -109 ) {
				String userIDText = (String)exception.getProperty("-1020");
				Number errorTypeNo = (Number)exception.getProperty("-2101a");
				String pbasedErrorCodeStr = (String)exception.getProperty("-2102");
				String pbasedErrorDescription = (String)exception.getProperty("-2104");
				String pbasedUserMsg = (String)exception.getProperty("-2105");
				if ( errorCode == -109 )
					errorText = pbasedUserMsg;

				// create a new PBased exception and add in the properties from the exception on the request.
				pbex = new PBasedException(userIDText, errorTypeNo, pbasedErrorCodeStr);
				Number pbexType = pbex.getCode();
					
				pbex.putProperty("-2101a", errorTypeNo);
				if(pbasedErrorCodeStr != null)
					pbex.putProperty("-2102", pbasedErrorCodeStr);
				if(pbasedErrorDescription != null)
					pbex.putProperty("-2104", pbasedErrorDescription); 
				if ( pbasedUserMsg != null )
					pbex.putProperty("-2105", pbasedUserMsg);
				
				if ( errorCode == -108 )
					throw pbex;
				
				// throw pbex or save for later throw
				if ( pbexType != null ) {
					// Code "-12105" is kept rather than thrown. It only reaches the caller if the
					// request produced no result; a User result discards it.
					if( ( pbexType.toString() ).equals("-12105")){
						// Special case: Allow non-fatal message to fall through 
						pBasedException = pbex;
					}else if ( (pbexType.toString() ).equals("-12000")){
						new SecurityException();
						throw new SecurityException(pbasedUserMsg);
					}else{
						throw pbex;
					}
				}
				
			}
			if(function.isTracing(classOf.Error)){
				function.print("EXCEPTION: Unexpected Request Exception: " + exception.toString());
				function.print("EXCEPTION: User has been authorized");
			}
		
        } catch (Exception e) { 
        	if(function.isTracing(classOf.Error)){
        		function.print("EXCEPTION: Unable to authorize user: " + e.toString());
        	}
        	if(lDBRequest != null) {
        		lDBRequest.cleanup();
        	}
    		throw new FailedOperationException();
        }
        

        // A null result with a deferred "-12105" exception rethrows that exception. Any other null
        // or non-User result ends in FailedOperationException.
        if ( ( result = lDBRequest.getResult() ) == null 
        		&& pBasedException != null) {
			throw pBasedException;
		} else if (result != null && result instanceof User){
			// Perform Applet-specific authorization
			if ( appContext == null ) {
				if(function.isTracing(classOf.Detail)){
					function.print("Error: Workplace not bound to CNPAppContext. CNP Applet-specific authorization skipped"); 
				}
			} else {
				// Applet-specific checks run only when a context is bound. Any failure there is
				// turned into a plain SecurityException.
				CMWApplet workspaceApplet = (CMWApplet)appContext.getApplet();
			
				// security checks here
				try {
					workspaceApplet.authorize( (User)result );                			
				} catch (Exception e) {
					if(function.isTracing(classOf.Error)){
						function.print("Exception: CNP Applet-specific authorizations failed: " + workspaceApplet.getClass().getName()); 
						function.print("Exception: " + e.toString());
					}
					lDBRequest.cleanup();
					throw new SecurityException();
				}
				
				if(function.isTracing(classOf.Detail)){
					function.print("CNP Applet-specific authorizations passed: " + workspaceApplet.getClass().getName());
				}
			}
			
			// Check if user is part of the administrators authority
			if(((User)result).isPermitted("KFW/WORKSPACE/*/ADMINMODE")){
				((User)result).putProperty("-12104", true);
			}
			
			
			// Copy the original userid, which is not returned by the server
			if(user.containsProperty("-12002")){
				((User)result).putProperty("-12002", user.getProperty("-12002"));
			}
			
			// If this is a browser client, store the server's LTPA tokens as browser session cookies
			if(CNPGlobalAppContext.isBrowserClient()){
				// Only for browser clients, the server's tokens are unprotected and stored as
				// session cookies. The invalid-cookie flag is cleared only if at least one token
				// was stored.
				if(((User)result).containsProperty("-12111")){
					PropertySet ltpaProps = (PropertySet)((User)result).getProperty("-12111");
					if(ltpaProps != null){
						String ltpaToken = (String)ltpaProps.getProperty("LtpaToken");
						String ltpaToken2 = (String)ltpaProps.getProperty("LtpaToken2");
						try{
							boolean set = false;
							if(ltpaToken != null && ltpaToken.trim().length() > 0){
								CNPClientMgr.setBrowserSessionBasedCookie(getAppContext(), "LtpaToken", SecurityKey.unprotectString(ltpaToken));
								set = true;
							}
							if(ltpaToken2 != null && ltpaToken2.trim().length() > 0){
								CNPClientMgr.setBrowserSessionBasedCookie(getAppContext(), "LtpaToken2", SecurityKey.unprotectString(ltpaToken2));
								set = true;
							}
							if(set){
								if(CNPClientMgr.getLTPAInvalidCookie(CNPAppContextMgr.getSafeAppContext()))
									CNPClientMgr.setLTPAInvalidCookie(CNPAppContextMgr.getSafeAppContext(), false);
							}
						}catch(Exception ex){}						
					}
				}
			}
			
			// Set the userManager's static instance
			UserManager.setCurrentUser((User)result);
			
			// Print the server version reported at authorization
			serverVersion = (String)((User)result).getProperty("-1024");
			if(serverVersion != null){
				function.print("**********************************************************");
				function.print("* CNP Server connection authorization complete   ");
				function.print("* CNP Server Version reported is: " + serverVersion);
				function.print("**********************************************************");
			}
        	
        	String serverMessageText = (String)((User)result).getProperty("-12105");
        	if(serverMessageText != null){
        	
	    		if(serverMessageText.startsWith("Warning: License expires")){
		    		/*
		    		 *  Do some processing to determine what message to return 
		    		 */
	    			if(serverMessageText.startsWith("Warning: License expires after today")){
	    				serverMessageText = msgBundle.getString("BUY_LICENSE_TODAY_WARNING_TEXT");
		    		}else if(serverMessageText.startsWith("Warning: License expires in 1 day")){
		    			serverMessageText = msgBundle.getString("BUY_LICENSE_1DAY_WARNING_TEXT");
		    		}else{
		    			// the day count follows "Warning: License expires in "
		    			String days = serverMessageText.substring(28, serverMessageText.indexOf(' ', 28));
		    			String message = msgBundle.getString("BUY_LICENSE_DAYS_WARNING_TEXT");
		    			String[] daysStr = {days};
		    			serverMessageText = FixMessageFormat.format(message, daysStr);
		    		}
	    		}
        	}
        	final String reasonText = serverMessageText;
    		if(reasonText != null){
    			// On the event dispatch thread the dialog is shown directly, since invokeAndWait
    			// cannot be called from that thread. Elsewhere the call blocks until the dialog is
    			// dismissed.
    			if(SwingUtilities.isEventDispatchThread()){
    				JOptionPane.showMessageDialog(parent, reasonText, bundle.getString("KFWz0003a"), JOptionPane.WARNING_MESSAGE, null);
    			}else{
    				try{
    					// show the popup on the event dispatch thread
						SwingUtilities.invokeAndWait(new Runnable(){
							public void run(){
								JOptionPane.showMessageDialog(parent, reasonText, bundle.getString("KFWz0003a"), JOptionPane.WARNING_MESSAGE, null);
							}
						});
					}catch (Exception e) {}
    			}
    		}
            
               return function.exitFunction(result);
    	} else {
    		if ( lDBRequest != null ) {
                lDBRequest.cleanup();
        	}
    		// errorText is set only for error code -109, so in every other case the message is
    		// null.
    		throw new FailedOperationException(errorText);
    	}
    }
    
    private void selectDefaultNavigatorObject(Navigator navigator ){
    	try{
    		// The navigator's own selection is kept only when its context belongs to the user's
    		// first assigned view. Otherwise the navigator switches to that view.
    		String authorUserId = (String)((PBased)UserManager.getCurrentUser().getAssignedViews().front()).getProperty("-1020");
        	String navigatorUserId = (String)navigator.getCurrentContext().getProperty("-1020");
        	PBasedModel model = navigator.getSelectedModel();
    		if(authorUserId.equals(navigatorUserId) && model != null){
    			
        		// Need to Update the Navigator
    			navigator.selectWorkspace(authorUserId, model, navigator.getDefaultWorkspaceDef(model), false, false );   			
    		}else{
    			// switch to the first assigned view
    			navigator.switchNavigator(authorUserId, false);
    		}
    		
    		// delay time for all the switch/selects to happen 
    		Thread.sleep(1000);
    		
    		// select the default path in the workspace
    		navigator.getCurrentWorkspace().selectModel(getWorkplace().getDefaultPath());
    	}catch(Exception ex){
    		
    	}
    }
    
    private void openHomeWorkspace(Navigator navigator, PBased workspaceContext  ) {
    	
        Function function = unit.entry(entryOf.Private, "openHomeWorkspace(Navigator, PBased)");
        
        WorkspaceFrame frame = null;
        
        if(navigator == null){
        	navigator = defaultNavigator;
        	if(function.isTracing(classOf.Detail)){
        		function.print("Warning: navigator passed in is null. Using default navigator.");
        	}
        }
        try{
        	frame = (WorkspaceFrame)navigator.getCurrentWorkspace().getParentContainer();
        	if (frame == null) {
        		initializeWorkspaceFrame( frame, navigator);
        		frame = (WorkspaceFrame)navigator.getCurrentWorkspace().getParentContainer();
        	} else {
            	UIFeedbackMgr.setForegroundBusy( (Component)frame.getComponent(), true );
            }
        	
	        navigator.selectWorkspace( (String)workspaceContext.getProperty("-5001"), (String)workspaceContext.getProperty("-1021A"),
	        				(String)workspaceContext.getProperty("-1020"), (String)workspaceContext.getProperty("-2400" ), (String)workspaceContext.getProperty("-10105"));
		} catch (Exception e) {
			if(function.isTracing(classOf.Error)){
        		function.print("EXCEPTION: Attempting to load home workspace: " + workspaceContext);
        	}
			// On failure the default navigator object is selected before the failure is reported
			// to the caller.
			selectDefaultNavigatorObject( navigator );
			throw new FailedOperationException();
		} finally {
			if (frame != null){
            	UIFeedbackMgr.setForegroundBusy( (Component)frame.getComponent(), false, true, false);
            }	
        }
        function.exit();
    }
    
    /** 
     * Sets the server status and updates alerts associated with the server status. 
     * 
     * @param serverState one of the legitimate system state constants
     * @param serverStateProperties the PropertySet associated with the state change..
     * 
     * @see SystemStateMgr
     * */
    public void setServerStatus(int serverState, PBased serverStateProperties) {
    	
    	Function function = unit.entry(entryOf.Public, "setServerStatus()");
    
    	// These messages are traced at error level. The codes follow the printed texts: 0
    	// available, 1 degraded, 2 unavailable, 3 invalid login.
    	if(function.isTracing(classOf.Error)){
        		switch(serverState){
	    		case 0:
	    			function.print("SERVER IS NOW AVAILABLE");
	    			break;
	    		case 1:
	    			function.print("SERVER IS NOW DEGRADED");
	    			break;
	    		case 2:
	    			function.print("SERVER IS NOW UNAVAILABLE");
	    			break;
	    		case 3:
	    			function.print("INVALID LOGIN ATTEMPTED");
	    			break;
	    		default:
	    			function.print("INVALID STATE DETECTED: "+serverState);
    		}
    	}	
    	// set the alert flag on all "workspaces"
    	setServerStatusBars(serverState);
    	
    	// update any dialogs that are currently launched
    	ServerStatusDialog.setServerStatus(serverState, serverStateProperties);
    	
    	function.exit();
    }
    
    private void setServerStatusBars(int serverState) {
    	Function function = unit.entry(entryOf.Private, "setServerStatusBars()");
    	Enumeration frames = WorkspaceFrame.getWorkspaceFrames();
    	int frameCount = WorkspaceFrame.getWorkspaceFrameListSize();
    	if(function.isTracing(classOf.Detail)){
        	function.print("Workspace frame count: "+ frameCount);
        }
    	// Frames may be null, in which case only a trace line is written.
    	if(frames != null){
	    	while(frames.hasMoreElements()){
	    		((WorkspaceFrame)frames.nextElement()).setServerStatusArea(serverState);
	    	}
    	}else if(function.isTracing(classOf.Detail)){
    		function.print("No WorkspaceFrames defined");
    	}
    	function.exit();
    }
    
    // Begin implementation of AppContextBindable interface ---------------------------------------------------------------------
	public boolean bindAppContext(CNPAppContext cnpAppContext){

		Function function = unit.entry(entryOf.Public, "bindAppContext()");
		
		// The field is static, so this replaces the context for the whole class.
		appContext = cnpAppContext;
		if(function.isTracing(classOf.Detail)){
    		function.print("Workplace bound to CNP Applet: " + appContext.getAppletID());
    	}
		return function.exitFunction(true);
	}
	
	public boolean detachAppContext(CNPAppContext cnpAppContext){
		Function function = unit.entry(entryOf.Public, "detachAppContext()");
		if(function.isTracing(classOf.Detail)){
    		function.print("Workplace detached from CNP Applet: " + appContext.getAppletID());
    	}
		// The argument is ignored; any detach clears the static context.
		appContext = null;
		return function.exitFunction(true);
	}

	public boolean updateAppContext(CNPAppContext cnpAppContext){
		Function function = unit.entry(entryOf.Public, "updateAppContext()");
		if(function.isTracing(classOf.Detail)){
    		function.print("Workplace has no members derived from CNPAppContext. No Action");
    	}
		return function.exitFunction(true);
	}

	public CNPAppContext getAppContext(){
		return appContext;
	}
	//--------------------------------------------------------------------------------------------End AppContextBindable interface

	final private Bundle		bundle		= KfwBundle.getBundle();
	final private ResourceBundle msgBundle	= ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
}
