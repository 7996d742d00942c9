package candle.fw.pres;
import candle.fw.model.FactoryBased;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.dialogs.NavigatorItemPropertiesDialog;
import candle.fw.pres.dialogs.WorkspacePropertiesDialog;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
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
import candle.kjr.util.Latin1DocumentFilter;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class Workspace extends PBasedModel implements FactoryBased, WorkspaceLayoutNotifier, ActionAdapterListener,
    PBasedModel.Listener, Timed, WorkplacePeer, LinkSourcePeer, ObjectContainer, AppContextBindable
{
	static          Unit   unit;
	private static Bundle  bundle;
	//-------------------------------------------------------------------------
	/**
	 * Presentation Adapter -
	 *
	 *  -- transient data --
	 */
	private transient PresentationAdapter parentContainer;
	//-------------------------------------------------------------------------
	/**
	 * Application Context -
	 *
	 *  -- transient data --
	 */
	private transient CNPAppContext appContext;
	//-------------------------------------------------------------------------
	private transient Navigator navigator;
	//-------------------------------------------------------------------------
	private transient ContextGroup ctxGroup;

	//-------------------------------------------------------------------------
	private PBased requestDef;

	private transient boolean workspaceChanged = false;
	private transient boolean restoreAdapterInProgress = false;

	//-----------------------------------------------------------------------------
	private void preparePreDWL_WS(PBased pbased){
	Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "preparePreDWL_WS(PBased)");

		PropertySet ps = new PropertySet ();
		ps.addProperties(pbased);

		((MutablePBased)pbased).putProperty("-2051", ps);
		
		f.exit();
	}
	
	//-----------------------------------------------------------------------------
	private void createAndPublishSearchableURL(PBased details){
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "createAndPublishSearchableURL(PBased)");

		String url = createSearchableURL (details);
		createAndPublishURL(url, appContext);

		f.exit();
	}
	//-----------------------------------------------------------------------------
	public static void createAndPublishSearchableURL(PBased reqDef, CNPAppContext appContext, Context context, PBasedModel model, String nodeID, String bookmarkId,
																								   boolean setNewTab, boolean setReuseTab){
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "createAndPublishSearchableURL(PBased,CNPAppContext,Context,PBasedModel,String,String,boolean,boolean)");

		PropertySet details = getWorkspaceDetails (reqDef,context,model,nodeID, bookmarkId);
		String url = createSearchableURL (details);
		if (setNewTab){
			appContext.setOpenInNewTab(true);
			appContext.setReuseTab(setReuseTab);
		}
		createAndPublishURL(url, appContext);

		f.exit();
	}
	//-----------------------------------------------------------------------------
	public static void createAndPublishURL(String url, CNPAppContext appContext){
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "createAndPublishSearchableURL(String,CNPAppContext)");

		try
		{
			if ((url != null) && !(url.length()==0))
			{
				if (f.isTracing(classOf.Detail))
				{
					f.print ("Searchable URL: " + url);
				}

				URL codebaseDoc = new URL(CNPGlobalAppContext.getCodeBase() + "");
				String delim = "/";
				if (codebaseDoc.toString().indexOf("//cnp/") >= 0){
					if (codebaseDoc.toString().indexOf("///cnp/") >= 0){
						delim = "///";
					} else {
						delim = "//";
					}
				}
				// rebuild the code base up to its last path segment
				StringTokenizer st = new StringTokenizer(codebaseDoc.toString(), "/");
				int i = 0;
				String mod = "";
				while (st.hasMoreTokens()) {
					String tok = st.nextToken();
					if (st.hasMoreTokens() && i == 0) {
						mod = mod + tok + "//";
					} else if (st.hasMoreElements() && i == 1){
						mod = mod + tok + delim;
					} else {
						if (st.hasMoreTokens()) {
							mod = mod + tok + "/";
						}
					}
					i++;
				}
	
				URL tmpURL = new URL(mod + "cnp.html" + url);
	
				if (f.isTracing(classOf.Detail))
				{
					f.print ("Publishing URL: " + tmpURL.toString());
				}

				CNPClientMgr.publishURL (tmpURL,appContext);
			} else if(f.isTracing(classOf.Error)){
				f.print ("Error: SearchableURL not defined. URL not published");
			}
		} catch (Exception e){
			if (f.isTracing(classOf.Detail))
			{
				f.print ("Exception during creation or publishing of Workspace URL");
			}
		}

		f.exit();
	}
	//-----------------------------------------------------------------------------
	private PropertySet getWorkspaceDetails(PBased reqDef){
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "getWorkspaceDetails(PBased)");

			PropertySet ps = new PropertySet();
			if (navigator == null){
				if (f.isTracing(classOf.Error))
				{
					f.print ("Error: Workspace not bound to Navigator. Details not generated");
				}
			} else {
				ps = getWorkspaceDetails(reqDef, navigator.getCurrentContext(), navigator.getSelectedModel(), null, navigator.getCurrentBookmarkId());
			}

		return (PropertySet) f.exitFunction(ps);
	}
	//-----------------------------------------------------------------------------
	private static PropertySet getWorkspaceDetails(PBased reqDef, Context context, PBasedModel selectedModel, String parentID, String bookmarkId){
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "getWorkspaceDetails(PBased,Context,PBasedModel,String)");

		PropertySet ps = new PropertySet();
		String userId = null;
		boolean encyUserID = false;
		String userName = null;
		// a set that already holds workspace details is returned as it is
		if(reqDef != null && reqDef.getProperty("-10105") != null){
			return (PropertySet)reqDef;
		} else {
			if (CNPGlobalAppContext.isBrowserClient()){
				if (CNPGlobalAppContext.getProperty("cnp.publishurl.encryptuid").equalsIgnoreCase("true")){
					encyUserID = true;
				}
			}

			try
			{
				User user = UserManager.getCurrentUser();

				if (reqDef == null){
					if (f.isTracing(classOf.Error))
					{
						f.print ("Error: Workspace request definition not defined. Details not generated");
					}
				} else if (user == null){
					if (f.isTracing(classOf.Error))
					{
						f.print ("Error: Current user not defined. Details not generated");
					}
				} else if (context == null){
					if (f.isTracing(classOf.Error))
					{
						f.print ("Error: Navigator current context not defined. Details not generated");
					}
				} else if (selectedModel == null){
					if (f.isTracing(classOf.Error))
					{
						f.print ("Error: Navigator selected model not defined. Details not generated");
					}
				} else {

					PBasedModel currModel = context.getModel ();
					if (currModel == null){
						if (f.isTracing(classOf.Error))
						{
							f.print ("Error: Navigator current context model not defined. Details not generated");
						}
					} else {

						if (encyUserID){
							userId = user.getEncryptedUserId();
						} else {
							userId = user.getUserId();
						}
							userName = user.getName();

						String navPanelWidth;
						if (parentID != null){
							navPanelWidth = parentID;
						} else {
							navPanelWidth = (String) context.getProperty("-1020");
						}
						String reqStgy = (String) reqDef.getProperty("-2002", reqDef.getProperty("-1021"));
						String heirID = (String) selectedModel.getProperty("-1020");
						String treeParentID = "<>";
						if (parentID == null){
							PBased parentNode = (PBased) ((PBasedTree)currModel).getParentNode(selectedModel);
							if (parentNode != null) {
								treeParentID = (String) parentNode.getProperty("-1020", "<>");
							}
						}
						String nodeID = (String) reqDef.getProperty("-1020", heirID);
						String title = (String) reqDef.getProperty("-1022");

						if (title == null) {
							title = (String) selectedModel.getProperty("-1022");
						}

						// Translate Resource ID to localized text
						if (NamedAttributeHelper.containsID( title )) {
							String text = NamedAttributeHelper.resolveText(title);
							if (text.equals(title)) {
								f.print("Could not convert resource id:  " + title);
							}
							else {
								title = text;
							}
						}

						// encode the entire title when it holds non Latin-1 characters
						if (Latin1DocumentFilter.containsNonLatin1Chars( title ) > -1) {
							title = URLEncoder.encode( title.replaceAll(" ", "<NBSP>") , "UTF-8");
							title = title.replaceAll("%23", "#");
							title = title.replaceAll("%3A", ":");
							title = title.replaceAll("%3B", ";");
							title = title.replaceAll("%2F", "/");
						}

						ps.putProperty ("-12000", userId);
						if (userName != null && userName.trim().length() > 0){
							ps.putProperty ("-12006", userName);
						}
						ps.putProperty ("-5001", navPanelWidth);
						ps.putProperty ("-1021A", reqStgy);
						ps.putProperty ("-1020", heirID);
						ps.putProperty ("-2400", treeParentID);
						ps.putProperty ("-10105", nodeID);
						ps.putProperty ("-1022", title);

						if (bookmarkId != null){
							String fade = bookmarkId;
							ps.putProperty ("-10114", fade );
						}
					}
				}
			} catch (Exception e){
				if (f.isTracing(classOf.Error))
				{
					f.print ("Exception creating Workspace Details");
					f.print (e,true);
				}
			}
		}
		return (PropertySet) f.exitFunction(ps);
	}
	//-----------------------------------------------------------------------------
	private String createSearchableURL(PBased details){
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "createSearchableURL()");

		String url = createSearchableURL(getWorkspaceDetails(details));

		return (String) f.exitFunction(url);
	}
	//-----------------------------------------------------------------------------
	private static String createSearchableURL(PropertySet ps){
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "createSearchableURL()");
		StringBuffer url = new StringBuffer ( "?" );

		String prop = null;
		Enumeration e = ps.propertyNames();
		while(e.hasMoreElements()){
			prop = (String)e.nextElement();
			Object value = ps.getProperty(prop);
				url.append ( prop );
				url.append ( "=" );
				url.append ( value );
				url.append ( "&" );
		}
		// remove last ampersand
		url.deleteCharAt( url.length() - 1 );

		if (f.isTracing(classOf.Error))
		{
			if (url.length() == 0){
				f.print ("SearchableURL is empty stringBuffer");
			} else if (f.isTracing(classOf.Detail))
			{
				f.print ("SearchableURL: " + url.toString());
			}
		}

		return (String) f.exitFunction(url.toString());
	}
	//-----------------------------------------------------------------------------
	private void updateHomeWorkspace(PBased reqDefinition, boolean updateHomeWorkspace){
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "updateHomeWorkspace(PBased, boolean)");

		Workplace workplace = Workplace.getWorkplace();
		PropertySet preferences = workplace.getPreferences();
		String id = (String)reqDefinition.getProperty("-1020");

		// update home workspace based on whether adding or removing.
		if(updateHomeWorkspace){
			if (f.isTracing(classOf.Detail))
			{
				f.print ("Setting home workspace, id: " + id);
			}
			PropertySet hwDefinition = getWorkspaceDetails(reqDefinition);
			preferences.putProperty("-10106", hwDefinition);
			workplace.setPreferences(preferences);
		} else {
			if(isHomeWorkspace(reqDefinition)){
				if (f.isTracing(classOf.Detail))
				{
					f.print ("Removing home workspace, id: " + id);
				}
				preferences.removeProperty("-10106");
				workplace.setPreferences(preferences);
			}
		}

		f.exit();
	}
	//-----------------------------------------------------------------------------
	public boolean isHomeWorkspace(PBased reqDefinition){
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "isHomeWorkspace(PBased)");

		boolean isHomeWS = false;

		PropertySet homeWSDefinition = getHomeWorkspaceDefinition();
		PropertySet newDetails = getWorkspaceDetails(reqDefinition);

		String homeWSFrag = "";
		if (homeWSDefinition != null) {
			homeWSFrag = (String)homeWSDefinition.getProperty("-10105");
		}
		String newWSFrag = (String)newDetails.getProperty("-10105");

		String homeWSNode = "";
		if ( homeWSDefinition != null ) {
			homeWSNode = (String)homeWSDefinition.getProperty("-5001");
		}
		String newWSNode = (String)newDetails.getProperty("-5001");

		if(homeWSFrag != null && newWSFrag != null && newWSNode != null){
			String homeId = WorkspaceLinkHelper.removeWsIdVersion(homeWSFrag);
			String newId = WorkspaceLinkHelper.removeWsIdVersion(newWSFrag);
			if(homeId.equals(newId) && homeWSNode.equals(newWSNode)){
				isHomeWS = true;
			}
		}

		return (boolean) f.exitFunction(isHomeWS);
	}
	//-----------------------------------------------------------------------------
	public boolean isHomeWorkspace(){
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "isHomeWorkspace()");

		boolean result = isHomeWorkspace(getProperties());

		return (boolean) f.exitFunction(result);
	}
	//-----------------------------------------------------------------------------
	public void validateHomeWorkspace(){
		PBased homeWSDefinition = getHomeWorkspaceDefinition();
		boolean valid = true;

		// request the home workspace's topology to check that it is still valid
		try
		{
			if ( homeWSDefinition != null ) {
				String reqStrategyId = (String)homeWSDefinition.getProperty("-5001");
				PBased modelStrItem = Navigator.locateNavigatorViewDef(reqStrategyId);

				if ( modelStrItem != null )
				{
					PBasedRequest req = RequestFactory.makeRequest("TOPOLOGY", 0, "STATEFUL",
																 reqStrategyId);
					req.putConstraint("NODE", (String)homeWSDefinition.getProperty("-1020"));
					req.putConstraint("-2009", new Integer(1));
					req.putConstraint("-1049", new Integer(1));
					req.execute();
				} else {
					valid = false;
				}
			}
		} catch (RequestException e) {
			valid = false;
		} catch (Exception e) {
			// do nothing
		}
		if (!valid){
			updateHomeWorkspace(homeWSDefinition, false);
			updateMenu();
		}
	}
	//-----------------------------------------------------------------------------
	private PropertySet getHomeWorkspaceDefinition(){
		Workplace workplace = Workplace.getWorkplace();
		PropertySet preferences = workplace.getPreferences();
		PropertySet ps = (PropertySet)preferences.getProperty("-10106");
		return ps;
	}
	/**
	 * @param mode 0 shows the foreground busy state while the models are restored
	 */
	public void refreshModels(int mode)
		throws FailedOperationException {
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "refreshModels(int)");

		if(ctxGroup != null){
			if (ctxGroup.isExpectedRequestsComplete()){
				if (ctxGroup.isRefreshAllowed()){

					if (mode == 0) {
						UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), true, false, false);
					}

					clearCurrentSelection(null);

					if (!SystemStateMgr.inHistoricalNavigationMode()) {
					    if (isAutoRefreshStarted()) {
					        ctxGroup.pauseAllRefresh();
					    }
					    enableRefreshOptions(false);
					}

					try {
						ctxGroup.resetAllRequests();

	 					JR_Utility.gc();

						ctxGroup.initializeWorkspaceSwitchVoting(requestDef);

	 					ctxGroup.restoreModels(this.getModelContext(), mode);

					} catch(Exception e) {
				    		if (mode == 0) {
				            UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, false);
			    	 	}

					    	if(f.isTracing(classOf.Error))
					    	{
					    	    	f.print("EXCEPTION: Refreshing Workspace Models: " + e.toString());
					    	}
					} finally {
						if (mode == 0) {
			                	   UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(), false, false);
			            		}

						 if (!SystemStateMgr.inHistoricalNavigationMode()) {
					       	    enableRefreshOptions(true);
					       	    if (isAutoRefreshActive() ) {
					       	            ctxGroup.resumeAllRefresh();
					       	    }
					       	}
					}
				} else {
					if(f.isTracing(classOf.Detail)){
						f.print ("Refresh model(s) request not allowed at this time");
					}
				}
			} else {
				if(f.isTracing(classOf.Detail)){
					f.print ("At least one outstanding model request is still active");
					f.print ("Refresh model(s) request could not be performed at this time");
				}
			}
		} else {
			if(f.isTracing(classOf.Error)){
				f.print ("ERROR: No model contexts associated with workspace");
				f.print ("ERROR: Refresh model(s) request could not be performed");
			}
		}

		f.exit();
	}
	//-----------------------------------------------------------------------------
	/**
	 *
	 * @param evt ActionAdapterEvent
	 */
	private void processPropertiesAction(ActionAdapterEvent evt){
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "processPropertiesAction(ActionAdapterEvent)");

		WorkspacePropertiesDialog propsDlg = null;
		NavigatorItemPropertiesDialog navItemProps = null;

		Object objSource = evt.getObjSource();
		if(objSource != null && objSource instanceof PresentationAdapter){
			PresentationAdapter objAdapter = (PresentationAdapter)objSource;
			if(objAdapter.isNavigator()){
				// check listener's input event to see if it is a mouse event
				AdapterInputEvent ieSource = ((ActionAdapter)evt.getSource()).getInputEvent();
				if(ieSource != null){
					if(ieSource.getEvent() != null && ieSource.getEvent() instanceof MouseEvent){
						Object obj = ((PresentationAdapter)objAdapter).getObjectUnderMouse(((MouseEvent)ieSource.getEvent()).getX(), ((MouseEvent)ieSource.getEvent()).getY());
						Context ctx = CNPClientMgr.getNavigator(appContext).getCurrentContext();
						Object id = (String) ctx.getProperty("-1020");
						PBased navigatorViewDef = Navigator.locateNavigatorViewDef((String)id);
						String rptTitle = bundle.getString("KFWz0103a");
						boolean readOnly = true;
						if (UserManager.getCurrentUser().isPermitted("KFW/FEATURE/DE/ENABLE") == true &&
								UserManager.getCurrentUser().isPermitted("KFW/USER_DEFINED_TOPOLOGY/*/MODIFY") == true) {

							readOnly = false;

						}
						boolean isMemberNode = (Boolean)((PBased)obj).getProperty("PNODE", Boolean.FALSE);
						boolean isParentNode = (Boolean)((PBased)obj).getProperty("-1100", Boolean.FALSE);
						navItemProps = NavigatorItemPropertiesDialog.make(WindowAdapter.getFrame((Container)parentContainer.getComponent()), rptTitle, (PBased)obj, navigatorViewDef, (readOnly ? true : (readOnly ? false : isParentNode)), (isMemberNode ? true : isParentNode));
					} else {
						propsDlg = WorkspacePropertiesDialog.make(this);
					}
				} else {
					propsDlg = WorkspacePropertiesDialog.make(this);
				}
			} else {
				propsDlg = WorkspacePropertiesDialog.make(this, objAdapter);
			}
 		} else {
			propsDlg = WorkspacePropertiesDialog.make(this);
		}

		if(propsDlg != null){
			propsDlg.init();
			propsDlg.run();
		} else if(navItemProps != null){
			navItemProps.run();
			navItemProps.end();
		}

		JR_Utility.gc();
		f.exit();
	}
	//-----------------------------------------------------------------------------
	public boolean isRestoreAdapterInProgress() {
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "isRestoreAdapterInProgress ()");
		return (boolean) f.exitFunction( restoreAdapterInProgress );
	}
	//-----------------------------------------------------------------------------
	public void setRestoreAdapterInProgress( boolean restoreAdapterInProgress ) {
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "setRestoreAdapterInProgress ( boolean )");
		this.restoreAdapterInProgress = restoreAdapterInProgress;
		f.exit();
	}
	//-----------------------------------------------------------------------------
	public boolean hasWorkspaceChanged()
	{
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "hasWorkspaceChanged()");

		return (boolean) f.exitFunction( workspaceChanged );
	}
	//-----------------------------------------------------------------------------
	public void setWorkspaceChanged( boolean changed )
	{
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "setWorkspaceChanged( boolean )");

		workspaceChanged = changed;

		f.exit();
	}
	//-----------------------------------------------------------------------------
	public int handleSwitchWorkspace()
	{
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "handleSwitchWorkspace ()");

		int retValue = 1;

		if( hasWorkspaceChanged() && CNPGlobalAppContext.isAuthorModeEnabled() && !SystemStateMgr.inHistoricalNavigationMode() )
		{
			// Admin mode or editable workspace: prompt to save it
			if( isIBMAdminMode() || isEditable() )
			{
				retValue = promptToSaveWorkspace( NamedAttributeHelper.getNAME(this) );

				// Save switched workspace
				if( retValue == 0)
				{
					saveWorkspace( true );
				}
			}
			// Editing workspace not allowed
			else
			{
				retValue = checkReadOnlyWorkspaceSave();
			}
		}

		updateMenu();

		// Reset the changed flag unless the result is 2
		if( retValue != 2) {
			setWorkspaceChanged( false );
		}

		return (int) f.exitFunction(retValue);
	}
	//-----------------------------------------------------------------------------
	public void saveWorkspaceProperties( boolean savePrefs)
	{
		Unit helpText   = null;
		Function f = unit.entry(entryOf.Public, "saveWorkspaceProperties ()");

		if( savePrefs )
		{
			savePreferences();
		}
		else if( CNPGlobalAppContext.isAuthorModeEnabled() )
		{
			if( !isIBMAdminMode() && !isEditable() )
			{
				checkReadOnlyWorkspaceSave();
			}
			else
			{
				// Save changed workspace
				saveWorkspace( true );
			}
		}

		updateMenu();

		f.exit();
	}
}
