package candle.fw.pres;
import candle.fw.model.FactoryBased;
import candle.fw.model.MutablePBased;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.ListenerEvent;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.ObjectContainer;
import candle.fw.util.Timed;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;
import com.objectspace.jgl.Sequence;
import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.ResourceBundle;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The Workspace object is the central Model object of a portal application.
 * It holds the workspace properties and manages the container Adapter objects
 * of the workspace. Internally the Workspace uses a <code>ContextGroup</code>
 * object to perform this management.
 */
public class Workspace extends PBasedModel implements FactoryBased, WorkspaceLayoutNotifier,
							ActionAdapterListener, PBasedModel.Listener, Timed, WorkplacePeer,
							LinkSourcePeer, ObjectContainer, AppContextBindable
							{

	/*
	 * Used to delay Adapter Tree Activation
	 */
	private static int       workspacePostRenderDelay = -1;
	
	private static final Integer WORKSPACE_LEVEL_EXPECTED = new Integer(1);

	static Unit unit;
	static Unit unit3;
	
	private static Bundle bundle;

	private transient PresentationAdapter parentContainer;													
	//----------------- Workspace Variables --------------------
	// the Workspace frame
	private transient WorkspaceFrame wsF = null;

    // Workspace AppContext
    private transient CNPAppContext appContext;

	// The Navigator for this Workspace for Applet Workspaces
	private transient Navigator navigator;

	private static ResourceBundle msgBundle;
	
	private transient AdapterLayoutMgr layoutMgr;
	private transient Adapter oldRootAdapter;
	private transient ContextGroup ctxGroup;
	private PropertyContextPool propertyPool;
	// the request Definition PBased which defined this Workspace
	private PBased requestDef;
	private transient boolean skiprender;
	private transient boolean skiprestore;

	//Workspace Switch
	private transient int wsSwitchCompleted = 0;
	private transient int wsSwitchExpectedVotes = 0;
	
	private transient ActionDispatcher actionDispatcher;
	private transient PBasedList links = null;
	private transient boolean firstTime = true;
	private transient boolean forcerender = false;
	
	//-----------------------------------------------------------------
	private void renderWorkspace() 
	{
		Function f = unit.entry(entryOf.Public, "renderWorkspace()");
	
		if (f.isTracing(classOf.Detail))
			f.print("Render Workspace for CNP Applet "+appContext.getAppletID());	
			
		skiprender = false;	
		if(CNPGlobalAppContext.isBrowserClient()){
			String wstargeturl =  appContext.getSearchableURL().trim();
						
			if (wstargeturl == null || wstargeturl.length() == 0){
				skiprender = true;
				if (f.isTracing(classOf.Detail))
					f.print("Target URL is null or empty. Skip rendering");
			}else{
				String wscurrenturl = createSearchableURL(requestDef).trim();
	
				if (wscurrenturl == null || wscurrenturl.length() == 0 ) {
					skiprender = true;
					if (f.isTracing(classOf.Detail))
						f.print("Current URL is null or empty. Skip rendering");					
				}else{
					//
					// Check if current user selection (Workspace currently in screen)
					// matches the request to render (Target)
					//
					if(wstargeturl.equals(wscurrenturl) || forcerender){
						if (f.isTracing(classOf.Detail))  {
							f.print("Target  URL: '" + wstargeturl + "'");
							f.print("Current URL: '" + wscurrenturl + "'");
							f.print("Current URL matches Target URL. Enable rendering");
						}
					}else{
						skiprender = true;
						if (f.isTracing(classOf.Detail))  {
							f.print("Target  URL: '" + wstargeturl + "'");
							f.print("Current URL: '" + wscurrenturl + "'");
							f.print("Current URL does not match Target URL. Skip rendering");
						}
					}
				}
			}
			firstTime = false;
			forcerender = false;
		}			
		
		if ((parentContainer == null) || (layoutMgr == null) ){
			if (f.isTracing(classOf.Detail))
				f.print("Parent container or AdapterLayoutMgr is null. Skip rendering");
		}else{
			if (skiprender == true){
				if ( oldRootAdapter != null &&  !((PresentationAdapter)oldRootAdapter).isNavigator() ) {
					((PresentationAdapter) oldRootAdapter).removeAndEndAllAdapters();
					// unconfigure the component of the parent
					parentContainer.removeAdapter(oldRootAdapter);
					oldRootAdapter.end();
					oldRootAdapter = null;
				
					if (f.isTracing(classOf.Detail))
						f.print("Completed Workspace oldRootAdapter tree clean-up");					
				}else{
					if (f.isTracing(classOf.Detail))
						f.print("Null RootAdapter or RootAdapter is Navigator. Workspace adapter tree clean-up skipped");				
				}		
				createAndPublishSearchableURL(requestDef);
		
				if (ctxGroup != null){
					ctxGroup.initializeWorkspaceSwitchVoting(requestDef);
					ctxGroup.restoreModels(requestDef, propertyPool, 1);				
				}
				skiprestore = true;
				
			}else{					
			// Shield all exceptions
				try {
					// Workspace adapter tree clean-up
					UIFeedbackMgr.setForegroundBusy(
						(Component) parentContainer.getComponent(), true, false,
						 false );
					if ( oldRootAdapter != null &&  !((PresentationAdapter)oldRootAdapter).isNavigator() ) {
						((PresentationAdapter) oldRootAdapter).removeAndEndAllAdapters();
						// unconfigure the component of the parent
						parentContainer.removeAdapter(oldRootAdapter);
						oldRootAdapter.end();
						oldRootAdapter = null;
						if (f.isTracing(classOf.Detail))
							f.print("Completed Workspace oldRootAdapter tree clean-up");
					}else{
						if (f.isTracing(classOf.Detail))
							f.print("Null RootAdapter or RootAdapter is Navigator. Workspace adapter tree clean-up skipped");
					}			
					
					//
					// Re-attach the Navigator LayoutAdapter to its parent in the component tree
					//
					PropertySet searchprops = new PropertySet();
					PBasedTree graph = layoutMgr.getGraph();
					if (f.isTracing(classOf.Error) && graph  == null ) f.print("Layout graph not found");
					searchprops.putProperty("-1020", "-5000");
					PresentationAdapter navadapter = (PresentationAdapter) graph.findFirstNode (searchprops);
					if (navadapter == null ){
						if (f.isTracing(classOf.Error))
							f.print("Navigator Adapter not found. Not adding Navigator LayoutAdapter back into component tree");
					}else{	
						PresentationAdapter nav_parent = (PresentationAdapter)graph.getParentNode(navadapter);											
						if ( nav_parent == null && f.isTracing(classOf.Error))
							f.print("Navigator parent Adapter not found. Not adding Navigator LayoutAdapter back into component tree");												
						if (nav_parent != null){
							nav_parent.addAdapter(navadapter);
							if (f.isTracing(classOf.Detail))
								f.print("Added Navigator LayoutAdapter back into component tree");
						}
					}
					
					// Refresh component tree connectivity
					parentContainer.addAdapter(layoutMgr.rootAdapter());
					layoutMgr.rootAdapter().layout(true);
					
					// component tree render/refresh
					Component p = (Component) parentContainer.getContainerComponent();
					p.doLayout();
					p.invalidate();
					p.validate();
					p.repaint();
					if (f.isTracing(classOf.Detail))
						f.print("Component tree layout completed");
	
					ActionAdapter action = actionDispatcher
							.getAction(365);
					if (action != null && !action.isEnabled()) {
					}
					
					action.setEnabled(true);
					
					if (containsProperty("-10111")) {
						hideNavigator();
					} else {
						if (navigator.getLayoutAdapter().containsProperty(
								"-10111"))
							restoreNavigator();
						if (action != null && !action.isSelected())
							action.setSelected(true);
					}
					updateRestoreButtonArea();
						
		            // check if we need to set maximize at creation.
					Object maximizedAdapter = isMaximized();
					if (maximizedAdapter != null) {
						maximize(maximizedAdapter);
					}
					
					updateMenu();
					setWorkspaceChanged(false);  // reset the status
			
				} catch (Exception e1) {
					if (f.isTracing(classOf.Error)) {
						f.print("EXCEPTION: Rendering workspace: ");
						f.print(e1, true);
					}
				} finally {
					// make sure that in any case we can get
					// focus back in the gui
					KeyboardFocusManager kfm = KeyboardFocusManager
							.getCurrentKeyboardFocusManager();
	
					if (kfm != null) {
						kfm.upFocusCycle();
					}
					renderWorkspaceComplete();
					// clear busy feedback
					UIFeedbackMgr.setForegroundBusy(
							(Component) parentContainer.getComponent(), false,
							false, false);
				}
			}
		}
		f.exit();
	}
	
	// First time Workspace rendered in a CNP Applet
	public boolean isFirstTimeRendering(){
		return this.firstTime;		
	}
	
	// Set Workspace Render force flag
	public void forceWorkspaceRender( boolean forcerender){
			this.forcerender = forcerender;		
	}
	
	/**
	 * Shows or removes the restore button area of the workspace frame
	 * depending on the globally minimized property.
	 */
	private void updateRestoreButtonArea() {
		Function f = unit.entry(entryOf.Public, "updateRestoreButtonArea()");

		try {
			if (containsProperty("-10111") ) {
				if (wsF != null && !wsF.isRestoreButtonVisible()) {
					wsF.createRestoreButtonArea();
				}
			} else {
				if (wsF != null && wsF.isRestoreButtonVisible()) {
					wsF.removeRestoreButtonArea();
				}
			}
		} catch (Exception e) {
		}
		f.exit();
	}
	
	private void renderWorkspaceComplete() {
		Function f = unit.entry(entryOf.Public, "renderWorkspaceComplete()");
			if (CNPGlobalAppContext.systemOutEnabled) {
				System.out.println("WorkspaceRender Complete "+appContext.getAppletID());
			}
			final Workspace thisWS = this;
			final CNPAppContext appCtx = appContext;
			final Unit unitThread = unit;
			
			if (CNPGlobalAppContext.isBrowserClient()) {
				CNPClientMgr.switchContentPane(appContext);
			}
			
			final Runnable ActivateWS = new Runnable() {
					public void run(){
						activateWorkspace(thisWS, appCtx);						
				    }
				};	
			
			if (f.isTracing(classOf.Detail)) 
				f.print("WorkspacePostRender AdapterRefreshAndActivate delay: "+workspacePostRenderDelay+" ms");
			
            new Thread(){
                public void run() {
					Function f = unitThread.entry(entryOf.Public, "renderWorkspaceComplete.run()");					
                    try { 
                    	Thread.sleep(workspacePostRenderDelay);
                    } catch (Exception ie){
						if (f.isTracing(classOf.Error))
							f.print("Warning: WorkspacePostRenderDelay interrupted: "+ie.toString());
                    }
               SwingUtilities.invokeLater(ActivateWS);
			   f.exit();
               }
          }.start();
          f.exit();		
	 } 	
	
	private void activateWorkspace(final Workspace ws, CNPAppContext a){
		ContextGroup ctxGroup = null;
		Function	 f2 = unit3.entry(entryOf.Public, "activateWorkspace()");
		
		ctxGroup = ws.getContextGroup();
		
		if (ctxGroup == null){
			if (f2.isTracing(classOf.Error))
				f2.print("Workspace ContextGroup is null for CNP Applet "+a.getAppletID());						
			wsSwitchCompleted = 0;
			CNPClientMgr.setWorkspaceSwitchInProgress(a, false);
		}else{
			if (f2.isTracing(classOf.Detail)){
				if (skiprestore)
					f2.print("ContextGroup ModelRestore skipped");					
				else
					f2.print("ContextGroup ModelRestore will be done");
			}
			try{			
				if (ctxGroup != null){
					if (! skiprestore)
						ctxGroup.initializeWorkspaceSwitchVoting(requestDef);				
					ctxGroup.refreshAndActivateAdapters();
					if (! skiprestore){
						final PBased def = requestDef;
						final PropertyContextPool pool = propertyPool;
						final ContextGroup grp = ws.getContextGroup();
						final Workspace theThis = ws;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								grp.restoreModels(def, pool, 1);
								// Generate Workspace Layout Rendered Action
								WorkspaceLayoutDispatcher dispatcher2 = ws.getLayoutDispatcher();
								if (dispatcher2 != null && (dispatcher2.listenerCount() > 0)) {
									dispatcher2.workspaceLayoutRendered(new ListenerEvent(theThis));
								}
								voteWorkspaceSwitchCompleted(theThis);
							}
						});
					}else{
						// Generate Workspace Layout Rendered Action
						WorkspaceLayoutDispatcher dispatcher2 = getLayoutDispatcher();
						if (dispatcher2 != null && (dispatcher2.listenerCount() > 0)) {
							dispatcher2.workspaceLayoutRendered(new ListenerEvent(ws));
						}
						voteWorkspaceSwitchCompleted(ws);
					}
				}
			} catch (Exception e) {
				if (f2.isTracing(classOf.Error))
					f2.print("EXCEPTION. During ContextGroup processing: "+e.toString());
				ctxGroup.voteContextGroupRealized(null);
			}			
		}
		skiprestore = false;		
		f2.exit();
	}
	
	/**
	 * Vote on the completion of the workspace render process
	 */
	public synchronized void voteWorkspaceSwitchCompleted(Object voter){
		Function f = unit.entry(entryOf.Public, "voteWorkspaceSwitchCompleted()");
		
		if (voter == null){
			if (f.isTracing(classOf.Detail))
				f.print("Input voter object is null. Vote skipped");			
			f.exit();
			return;
		}
		if (f.isTracing(classOf.Detail))
			f.print("Vote received from "+voter.getClass().getName());

		boolean matched = false;
		if (voter instanceof ContextGroup){
			if (((ContextGroup)voter) == getContextGroup() )
				matched = true;
		}else if(voter instanceof Workspace){
			if (((Workspace)voter) == this)
				matched = true;
		}else if(voter instanceof Navigator){
			Navigator nav = (Navigator)voter;
			if (this.navigator == nav)
				matched = true;
		}

		if (matched) {
			wsSwitchCompleted++;
			if (f.isTracing(classOf.Detail))
				f.print("New WorkspaceSwitchCompleted count: "+wsSwitchCompleted+" Expected count: "+wsSwitchExpectedVotes);
			if (wsSwitchCompleted == wsSwitchExpectedVotes){
				if (f.isTracing(classOf.Detail))
					f.print("Queueing WorkspaceSwitchCompleted on EventDispatch");				
				Runnable wsSwitchCompleted = new Runnable() {
					public void run() {
						workspaceSwitchCompleted();
					}
				};
				try {
					SwingUtilities.invokeLater(wsSwitchCompleted);
				} catch (Exception e) {
					if (f.isTracing(classOf.Error))
						f.print("EXCEPTION: Scheduling WorkspaceSwitchCompleted: "+e.toString());
				}
			} 
		}
		f.exit();
	}

	/**
	 * Workspace switch completion clean-up
	 */
	public void workspaceSwitchCompleted() {
		Function f = unit.entry(entryOf.Public, "workspaceSwitchCompleted()");
		wsSwitchCompleted=0;
		CNPClientMgr.setWorkspaceSwitchInProgress(appContext, false);
		
		if (f.isTracing(classOf.Detail)) f.print("*** WORKSPACE SWITCH ENDING **** "+ NamedAttributeHelper.getNAME(this));
		// Re-enable the navigator views
			CNPClientMgr.getNavigator(this.appContext).enableNonSelectedViews(true);

		startStopAutoRefresh();
		
		propertyPool.setTepKeepSymbols(false);
		f.exit();
	}

	/**
		Starts or stops the workspace auto refresh depending on the
		workspace refresh interval property.
	*/
	public void startStopAutoRefresh() {
		Function f = unit.entry(entryOf.Public, "startStopAutoRefresh()");

		// Identify workspace refresh interval
		Number autoInterval = (Number) getProperty("-2021");

		if (autoInterval != null && autoInterval.longValue() > 0) startAutoRefresh(autoInterval.longValue());
		else stopAutoRefresh();

		f.exit();
	}

	/**
	 * Sets the number of votes this Workspace instance requires
	 * to consider the workspace switch completed.
	 * @param wsSwitchExpectedVotes
	 */
	public synchronized void setWorkspaceSwitchExpectedVotes(int wsSwitchExpectedVotes){
		Function f = unit.entry(entryOf.Public, "setWorkspaceSwitchExpectedVotes()");
		if (f.isTracing(classOf.Detail))
			f.print("Expected number of votes to end WorkspaceSwitch: "+wsSwitchExpectedVotes);
		this.wsSwitchExpectedVotes = wsSwitchExpectedVotes;
		f.exit();
	}
	
	/** Loads a Workspace definition object from the server. When no OperationObserver
	is given the load is synchronous and the <code>ObjectDef</code> of the result is returned.

	@param ws request definition of the Workspace to be loaded
	@param oo OperationObserver for asynchronous loading, or null
	@param RefreshMode refresh mode used to execute the request
	@param constraints additional constraints for the request, or null
	@param collectLinks whether the links of the result are stored with this Workspace
	@return Objectdef for Workspace, or null for an asynchronous load

	@exception FailedOperationException if the operation did not complete successfully.
	*/
	private MutablePBased loadWorkspace(PBased ws, OperationObserver oo, int RefreshMode, PBased constraints, boolean collectLinks) 
																			throws FailedOperationException {
		Object objectdef = null;
		PBasedRequest req = null;
		MutablePBased objectdef_result = null;
		Function f = 	unit.entry(entryOf.Public, "loadWorkspace(PBased,OperationObserver,int)");
		if (f.isTracing(classOf.Detail))
			f.print("RequestDef: "+ws.toString());		
		try {
			// Client busy feedback
			UIFeedbackMgr.setBackgroundBusy( (Component)parentContainer.getComponent(), true);
			
			req = RequestFactory.makeRequest("WORKSPACE", 0, (String) ws.getProperty("-2002", ws.getProperty(
					"-1021")), ws.getProperty("-1020"));

            PBased wstemplate = (PBased) ws.getProperty("-2006");
            if (wstemplate != null)
              req.addConstraints( wstemplate );
              
			if (constraints != null)
			    req.addConstraints(constraints);			

			synchronized (this) {
				if (oo != null) {
					// Async Workspace Load
					req.execute(oo, RefreshMode);
				} else {
					// synchronized  Workspace Load
					req.execute(RefreshMode);
					objectdef = req.getResult();
					
					checkWSVersion((PBased) objectdef);
					
					objectdef_result = (MutablePBased) ((PBased) objectdef)
							.getProperty("-2051");
					if (collectLinks) {
						// Store a copy of the links of the result
						PBasedList workspaceLinks = new PBasedList();
						Sequence links = (Sequence) ((PBased) objectdef)
								.getProperty("-10103");
						if (links != null) {
							for (int i = 0; i < links.size(); i++) {
								workspaceLinks.add(links.at(i));
							}
						}
						this.links = workspaceLinks;
					}
				}
			} 
		} catch (Exception e) {

			if (f.isTracing(classOf.Error)) {
				f.print("EXCEPTION: Loading Workspace: "+e.toString());				
				if (req != null)
					f.print("PBasedRequest used: "+req.toString());
			}
			UIFeedbackMgr.setBackgroundBusy( (Component)parentContainer.getComponent(), false);						
			throw new FailedOperationException();
		}
		return (MutablePBased) f.exitFunction(objectdef_result);
	}
	
	/**
	 * Checks if the workspace version is valid
	 * @param ObjDef : objDef for the Workspace.
	 * @return : Version OK yes/no
	 */
	public boolean checkWSVersion( PBased ObjDef){

		Function f = unit.entry(entryOf.Public, "checkWSVersion(PBased)");
		boolean versionOK = false;
		Number version = new Integer(-1);
		
		String versionErrorMessageKey = "";
		String dialogTitle = bundle.getString("KFWy0009e");
		String wsName="";
		Object obj  = null;
		int messageType = JOptionPane.WARNING_MESSAGE;
		
		if (ObjDef != null){
			version = (Number) ObjDef.getProperty("-2069", new Integer(-1));
			obj = ObjDef.getProperty("-2051");			
			if (version.intValue() >= Workspace.WORKSPACE_LEVEL_EXPECTED.intValue() || version.intValue() ==-2){				
				if (obj == null) {
					preparePreDWL_WS(ObjDef);
					messageType = JOptionPane.ERROR_MESSAGE;
					versionErrorMessageKey = "WORKSPACE_BACKLEVEL_OBJECTID";
					if (f.isTracing(classOf.Error))
						f.print("Workspace is back-leveled. No ObjectDef found");
				} else {
					versionOK = true;
				}
			}else{
				if (obj == null) preparePreDWL_WS(ObjDef);
				messageType = JOptionPane.WARNING_MESSAGE;
				versionErrorMessageKey = "WORKSPACE_BACKLEVEL_VERSION";
				
				if (f.isTracing(classOf.Error))
					f.print("Workspace version is back-level, version found: "+version+", expected: "+Workspace.WORKSPACE_LEVEL_EXPECTED);
			}
		}
		if (versionOK == false){
			String wsNamekey;
			if( obj == null)
				wsNamekey =  (String) ObjDef.getProperty("-1022");
			else
				wsNamekey =  (String) ((PBased) obj).getProperty("-1022");

			wsName 		= NamedAttributeHelper.resolveText(wsNamekey);
			String versionErrorMessageText = versionErrorMessageKey.length() == 0 ? "" : msgBundle.getString(versionErrorMessageKey);
			
			String formattedMessageText = FixMessageFormat.format(
    										versionErrorMessageText, 
											new String[] { wsName , version.toString(), Workspace.WORKSPACE_LEVEL_EXPECTED.toString() });			
			JOptionPane.showMessageDialog((Component)parentContainer.getComponent(),formattedMessageText,dialogTitle, messageType);

		}
		// Update Loading Messages
		if (wsF != null){
			if (versionOK){
				wsF.setStatus(KfwBundle.getBundle().getString("Ready_TEXT")); // ready
				wsF.setStatusColor(Color.BLACK);
			}else{
				wsF.setStatus(dialogTitle);
				wsF.setStatusColor(Color.RED);				
			}
		}
		return (boolean)f.exitFunction(versionOK);
	}
}
