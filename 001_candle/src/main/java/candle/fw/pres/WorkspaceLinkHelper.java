package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.Link;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Map;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
* Framework helper class.  This helper class can be used to:<pre>
* -  locate an event which exists within the current navigator's event map
* - to locate and switch to the workspace of a desired navigator</pre>
*
*/
public class WorkspaceLinkHelper
{
   public static final String IBMCopyright =
   FW_Globals.IBMCopyright;



    /**
     * Class which identifies source unit for trace entries
     */
   static Unit unit =
        new Unit ("WorkspaceLinkHelper","candle.fw.pres", "1.60.2.2");

	/**
	 * the key string for obtaining the navigator ID
	 *
	 */
	public static final String NAVIGATOR_ID = "navigator_id";

	/**
	 * the key string for obtaining the MSN
	 *
	 */
	public static final String MANAGED_SYSTEM_NAME = "managed_system_name";

	/**
	 * the key string for obtaining the host name
	 *
	 */
	public static final String HOSTNAME = "hostname";

	/**
	 * the key string for obtaining the IP address
	 *
	 */
	public static final String IP_ADDRESS = "ip_address";

	/**
	 * the key string for obtaining the product code
	 *
	 */
	public static final String PRODUCT_CODE = "product_code";

	/**
	 * the key string for obtaining the affinity
	 *
	 */
	public static final String AFFINITY = "affinity";

	/**
	 * the key string for obtaining the smfid
	 *
	 */
	public static final String SMFID = "smfid";

	/**
	 * the key string for obtaining the workspace ID
	 *
	 */
	public static final String WORKSPACE_ID = "workspace_id";

	/**
	 * the key string for obtaining the workspace type
	 *
	 */
	public static final String WORKSPACE_TYPE = "workspace_type";

	/**
	 * the key string for obtaining the GROUP ID
	 *
	 */
	public static final String WORKSPACE_GROUP_ID = "workspace_group_id";

	/**
	 * the key string for obtaining the object id
	 *
	 */
	public static final String OBJECT_ID = "object_id";

    /**
	*  Return Code - success
	*/
	public static final int RC_OK = 0;
    /**
	*  Return Code - request cancelled
	*/
	public static final int RC_CANCELLED = 1;
    /**
	*  Return Code - request failed
	*/
	public static final int RC_FAILED = 2;


	//map user property to server property
	private static final String[][] KEY_MAP = {
											{ MANAGED_SYSTEM_NAME, "NODE" },
											{ HOSTNAME, "-1071" },
											{ IP_ADDRESS, "-1070" },
											{ SMFID, "-1076" },
											{ AFFINITY, "-1032" },
											{ PRODUCT_CODE, "-1077" },
											{ WORKSPACE_GROUP_ID, "-2063" },
											{ OBJECT_ID, "-1020" },
											{ "-2084", "-2084" }
										};

	/**
	 * Timeout for Object.wait in milliseconds, so each wait for a navigator switch is bounded to
	 * 10 seconds.
	 */
	private static final int MAXWAIT = 10 * 1000;
	private static final Bundle bundle = KfwBundle.getBundle();
  private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
  /**
   * Set for each LocateWorkspace request. It is read by IsLaunchInContext, switchWorkspace and
   * informNotFound, and cleared by informNotFound and by the deferred reset at the end of
   * LocateWorkspace.
   */
  private static boolean launchInContext = false;

   public WorkspaceLinkHelper()
   {
		    super();
   }
    /**
    * This public method receives the mapped event id/sourceId from another built-in application.
    * It will cycle through the navigator's event map to resolve the event.<P>
    *
    * @return  MappedEvent - the resolved target event if found: otherwise null
	* @param tgtEventId String -  the target event id
	* @param tgtEventSourceId String - the target event source id
    * @param tgtEventDisplayName String - the target event display name (text)
    */
	public static MappedEvent LookupEventFor(String tgtEventId, String tgtEventSourceId, String tgtEventDisplayName)
	{
		MappedEvent rvalue=null;
		Navigator navigator;

		Function f = unit.entry(entryOf.Public,"LookupEventFor(String, String, String)");
		try
		{
			// A null anywhere in this chain throws, and the catch below turns it into a null
			// result.
			navigator = Workplace.getWorkplace().getNavigator();
			PBasedTree tree = (PBasedTree)navigator.getCurrentContext().getModel();
			PBased rootgroup = (PBased)tree.getRootNode();
			Map map= (Map)rootgroup.getProperty("-1029");
			rvalue = lookupEventIn(map, tgtEventId, tgtEventSourceId, tgtEventDisplayName);
		}
		catch (Exception ex)
		{
			if (f.isTracing(classOf.Error))
			{
				f.print("Error trying to resolve event");
				f.print(ex,true);
			}
		}
		return (MappedEvent)f.exitFunction(rvalue);
	}

	/*
	 * Searches the given event map for the event with the given id, source id and text.
	 */
	private static MappedEvent lookupEventIn(Map map, String tgtEventId, String tgtEventSourceId, String tgtEventDisplayName)
	{
		// Map values are Sequences of MappedEvent. The first match in enumeration order is
		// returned. Any exception ends the search with null.
		try
		{
			Enumeration e = map.elements();
			while (e!=null && e.hasMoreElements())
			{
				Pair p = (Pair)e.nextElement();
				Sequence s = (p!=null) ? (Sequence)p.second : null;
				for (int i=0; s!=null && i<s.size(); i++)
				{
					MappedEvent m = (MappedEvent)s.at(i);
					// A null tgtEventId or tgtEventSourceId throws here, and the catch below turns
					// that into null. A null display name matches only an event whose text is null
					// or empty.
					if (tgtEventId.equals(m.id) && tgtEventSourceId.equals(m.sourceId) &&
						(tgtEventDisplayName!=null ? tgtEventDisplayName.equals(m.text) : (m.text==null || m.text.length()==0)))
						return m;
				}
			}
		}
		catch (Exception ex)
		{
		}
		return null;
	}
    /**
    * This public method receives the mapped event id/sourceId from another built-in application.
    * It will cycle through the navigator's event map to resolve the event.
    * The event request is sent to the user's current navigator.<P>
    *
    * @return  int - the completion code signifying success (RC_OK int value = 0), RC_CANCELLED (int value = 1) or
    *                fail (RC_FAILED int value = 2).
	* @param tgtEventId String -  the target event id
	* @param tgtEventSourceId String - the target event source id
    * @param tgtEventDisplayName String - the target event display name (text)
    */
   public static int LocateEventResultsWorkspace(String tgtEventId, String tgtEventSourceId, String tgtEventDisplayName)
   {

		Navigator navigator;

		navigator = Workplace.getWorkplace().getNavigator();  //get the current navigator
		return LocateEventResultsWorkspace(tgtEventId,tgtEventSourceId,tgtEventDisplayName,navigator,false);

   }
    /**
    * This public method receives the mapped event id/sourceId from another built-in application.
    * It will cycle through the navigator's event map to resolve the event.<P>
    *
    * @return  int - the completion code signifying success (RC_OK int value = 0), RC_CANCELLED (int value = 1) or
    *                fail (RC_FAILED int value = 2).
	* @param tgtEventId String -  the target event id
	* @param tgtEventSourceId String - the target event source id
    * @param tgtEventDisplayName String - the target event display name (text)
    * @param nav Navigator - the navigator in scope
    */
   public static int LocateEventResultsWorkspace(String tgtEventId, String tgtEventSourceId, String tgtEventDisplayName,
   												Navigator nav)
   {
		return LocateEventResultsWorkspace(tgtEventId,tgtEventSourceId,tgtEventDisplayName,nav,false);

   }
    /**
    * This public method receives the mapped event id/sourceId from another built-in application.
    * It will cycle through the navigator's event map to resolve the event.<P>
    *
    * @return  int - the completion code signifying success (RC_OK int value = 0), RC_CANCELLED (int value = 1) or
    *                fail (RC_FAILED int value = 2).
	* @param tgtEventId String -  the target event id
	* @param tgtEventSourceId String - the target event source id
    * @param tgtEventDisplayName String - the target event display name (text)
    * @param navigator Navigator - the navigator in scope
    * @param tgtOpenInNewWin boolean - indicates to use new window if need be
    */
   public static int LocateEventResultsWorkspace(String tgtEventId, String tgtEventSourceId, String tgtEventDisplayName,
   														Navigator navigator,boolean tgtOpenInNewWin)
   {
		MappedEvent eligibleEvent=null;
		int rc=RC_OK;
		boolean notFound = false;

		Function f = unit.entry(entryOf.Public,"LocateEventResultsWorkspace(String, String, String, Navigator, Boolean)");

		if (f.isTracing(classOf.Input))
		{
			f.print("tgtEventId: "+tgtEventId);
			f.print("tgtEventSourceId: "+tgtEventSourceId);
			f.print("tgtEventDisplayName: "+tgtEventDisplayName);
			f.print("tgtOpenInNewWin: "+tgtOpenInNewWin);
		}
		// Each check runs only while rc is still RC_OK, so the first failure found is the one
		// traced. notFound selects the dialog text.
		if (rc==RC_OK && (tgtEventId==null || tgtEventSourceId == null))
		{
			if (f.isTracing(classOf.Error)) f.print("Minimum required input was not met");
			rc = RC_FAILED;
		}
		if (rc==RC_OK && (navigator==null))
		{
			if (f.isTracing(classOf.Error)) f.print("Current navigator is null");
			rc = RC_FAILED;
		}
		SGraphContext context = null;
		if (rc==RC_OK)
		{
			context = (SGraphContext)navigator.getCurrentContext();
			if (context==null)
			{
				if (f.isTracing(classOf.Error)) f.print("Navigator context is null");
				rc = RC_FAILED;
			}
		}
		PBasedTree tree=null;
		if (rc==RC_OK)
		{
			tree = (PBasedTree)context.getModel();
			if (tree==null)
			{
				if (f.isTracing(classOf.Error)) f.print("Navigator tree model is null");
				rc = RC_FAILED;
			}
		}
		PBased rootgroup=null;
		if (rc==RC_OK)
		{
			rootgroup = (PBased)tree.getRootNode();
			if (rootgroup==null)
			{
				if (f.isTracing(classOf.Error)) f.print("Navigator root is null");
				rc = RC_FAILED;
			}
		}
		Map map = null;
		if (rc==RC_OK)
		{
			map= (Map)rootgroup.getProperty("-1029");
			if (map==null)
			{
				if (f.isTracing(classOf.Error)) f.print("Event map is null");
				rc = RC_FAILED;
			}
		}
		if (rc==RC_OK)
		{
			eligibleEvent = lookupEventIn(map,tgtEventId,tgtEventSourceId,tgtEventDisplayName);
			if (eligibleEvent==null)
			{
				if (f.isTracing(classOf.Error)) f.print("No target event was found in the navigator");
				rc = RC_FAILED;
				notFound=true;
			}
		}

   		//at this point, we have a handle to the event
		if (rc==RC_OK)
		{
			//pass the event to the navigator adapter
			Adapter adapter = context.getAdapter(0);
			if (adapter==null)
			{
				if (f.isTracing(classOf.Error)) f.print("Navigator adapter is null");
				rc = RC_FAILED;
			}

			if (rc==RC_OK)
			{
				PropertySet parms = new PropertySet();
				parms.putProperty("-1020",eligibleEvent.id);
				parms.putProperty("-16502",eligibleEvent.sourceId);
				parms.putProperty("-16500",eligibleEvent.CTtimeStamp);
				parms.putProperty("-16505",Integer.toString(eligibleEvent.severity));

				// The new-window flag is set on the root group only when requested. This method
				// never sets it back to FALSE.
				if (tgtOpenInNewWin)
					((MutablePBased)rootgroup).putProperty("-2069a",Boolean.TRUE);
				adapter.eventSelected(rootgroup,parms);
			}
		}
		// This method returns only RC_OK or RC_FAILED, never RC_CANCELLED. Every failure also
		// shows a modal error dialog.
		if (rc!=RC_OK)
		{
			String errmsg;
			String title = bundle.getString("KFWa0001");
			//Error encountered
			if (notFound)
			{
				errmsg = msgBundle.getString("EVENT_NOT_FOUND");
			}
			else
			{
				errmsg = msgBundle.getString("ERROR_OCCURED");
			}
			JOptionPane.showMessageDialog(
											SwingUtilities.getRoot((Component)WorkspaceFrame.getWorkspaceFrame(navigator.getAppContext()).getComponent()),
											errmsg,
											title,
											JOptionPane.ERROR_MESSAGE);
		}

		return (int)f.exitFunction(rc);
   }
    /**<p>
    * Searches for and switches to the workspace of a target navigator based
    * upon the information provided in the filterParms propertyset.  <P></p>
    *
    * <p>This version of LocateWorkspace calls the three-parameter version with
    * launch in context turned off and the application context of the workplace.</p>
    *
    * @param filterParms PropertySet
    * @return  An integer with the completion code
    * @see WorkspaceLinkHelper#RC_CANCELLED
    * @see WorkspaceLinkHelper#RC_FAILED
    * @see WorkspaceLinkHelper#RC_OK
    */
	public static int LocateWorkspace(PropertySet filterParms)
	{
		return LocateWorkspace(filterParms, false, Workplace.getWorkplace().getAppContext());
	}

    /**<p>
    * Searches for and switches to the workspace of a target navigator based
    * upon the information provided in the filterParms propertyset.  <P></p>
    *
    * <p>The method waits on the navigator while navigators are switched.</p>
    *
    * <p>When launchInContext is set, the target node is searched directly via the
    * target navigator instead of first trying the current navigator.</p>
    *
    * @param filterParms PropertySet
    * @param launchInContext boolean - search via the target navigator only
    * @param clientAppContext CNPAppContext - the application context of the navigator
    * @return  An integer with the completion code
    * @see WorkspaceLinkHelper#RC_CANCELLED
    * @see WorkspaceLinkHelper#RC_FAILED
    * @see WorkspaceLinkHelper#RC_OK
    */
   public static int LocateWorkspace(
           PropertySet filterParms,
           boolean launchInContext,
           CNPAppContext clientAppContext)
   {
		Navigator navigator = null;
		Pair targetnode=null;
		// 2 is RC_FAILED. It stays so unless a later branch sets another code.
		int rc=2;

		Function f = unit.entry(entryOf.Public,"LocateWorkspace(PropertySet, boolean)");

		navigator = (Navigator)CNPClientMgr.getNavigator(clientAppContext);
        
		if (navigator!=null)
		{
            // Remember the launch in context flag for this request.
            WorkspaceLinkHelper.launchInContext = launchInContext;


			if (f.isTracing(classOf.Detail))
			{
				f.print("filterParms: " + filterParms);
			}

			//check the property set to see if it is empty; if so the caller is linking to home
			if (filterParms.isEmpty() == true)
			{
				if (f.isTracing(classOf.Detail))
				{
					f.print("Filter parameters list is empty, opening home workspace.");
				}

				//open home workspace
				Workplace workplace = Workplace.getWorkplace();
				workplace.openHomeWorkspace(navigator);
				return ((int)f.exitFunction(RC_OK));
			}
			else
			{
				// The workspace's parent container is the frame. It is null until the frame has
				// been initialized for the first time.
				WorkspaceFrame wsf = (WorkspaceFrame)navigator.getCurrentWorkspace().getParentContainer();
				//it is possible the frame has not been initialized
				if (wsf==null)
				{
					if (f.isTracing(classOf.Detail))
					{
						f.print("Navigator not initilaized, letting Workplace open the default Home Workspace");
					}
					// The browser client just opens the home workspace. Otherwise the frame is
					// initialized, read again, and its busy cursor is cleared.
					if (CNPGlobalAppContext.isBrowserClient())
					{
                        CNPClientMgr.getWorkplace().openHomeWorkspace(navigator);
					} else {
                        CNPClientMgr.getWorkplace().initializeWorkspaceFrame(wsf, navigator);
                        wsf = (WorkspaceFrame)navigator.getCurrentWorkspace().getParentContainer();
                        if (wsf != null)
                            UIFeedbackMgr.setForegroundBusy((Component)wsf.getComponent(), false, true, false);
					}

					// Re-get the current navigator
					navigator = (Navigator)CNPClientMgr.getNavigator(clientAppContext);
				}

                SGraphContext currentContext
                    = (SGraphContext)navigator.getCurrentContext();

                if (currentContext != null &&
				    currentContext instanceof SGraphContext)
				{
					PBasedTree model =
                        (PBasedTree)currentContext.getModel();
					// This is null when a workspace group could not be resolved from the type and
					// id.
					PropertySet filterSet = (PropertySet)createFilters(filterParms);

					if (filterSet!=null)
					{
						int openInNewWin=0;
                        String sourceNavigatorID =
                            (String) currentContext.getProperty("-1020");
                        // "MOPHYSICAL" is used when no NAVIGATOR_ID is given. This keeps
                        // targetNavigatorID non-null for the equals test in the fallback branch.
                        String targetNavigatorID =
                            (String) filterParms.getProperty(NAVIGATOR_ID, "MOPHYSICAL");
                        PBased curNavigatorWSDef =
                            navigator.getCurrentWorkspaceDef();
                        // This is null when the home workspace is showing. switchToSourceWorkspace
                        // relies on that to reopen home.
                        PBased sourceNode = (PBased)
                            ((TreeAdapter)currentContext.getAdapter(0)).getSelectedObject();
                        Boolean ireqNewWin =
                            (Boolean)filterParms.getProperty("-2069a");
                        if (ireqNewWin!=null && ireqNewWin.booleanValue())
                        openInNewWin=1;

                        // Saved before any navigator switch. Both the state and the source id are
                        // written into the caller's filterParms, so switchWorkspace and
                        // restoreSourceNavState can read them later. The caller's set comes back
                        // with these two extra keys.
                        PropertySet sourceNavState = navigator.saveStateBeforeNavigatorSwitch();
                        filterParms.putProperty("SOURCE_NAVIGATOR_STATE",sourceNavState);
                        filterParms.putProperty("SOURCE_NAVIGATOR_ID",sourceNavigatorID);

						/*
						 * Try on current navigator
						 * The targetnode is a pair: the first is the cancelled flag, the second is a
						 * pair of the node and its context
						 */
						if (!WorkspaceLinkHelper.launchInContext)
						{
                            // A null navigator id searches the current navigator without
                            // switching. A miss here falls over to the target navigator below.
                            targetnode = getTargetNode(navigator,null,(SGraphContext)currentContext,model,filterSet);
							if (f.isTracing(classOf.Detail))
							{
								f.print("Target node search via Current Navigator[" + sourceNavigatorID + "] " +
										((targetnode == null) ? "has failed, fall-over to target navigator." : "was successful."));
							}
						}
						else
						{
							// Launch in context searches only the target navigator, which switches
							// the navigator first. There is no fallback on a miss.
							targetnode = getTargetNode(navigator, targetNavigatorID,(SGraphContext)currentContext, model, filterSet);
							if (f.isTracing(classOf.Detail))
							{
								f.print("Target node search via Navigator[" + targetNavigatorID + "] " +
										((targetnode == null) ? "has failed." : "was successful."));
							}
						}
						if (targetnode!=null)
						{
							Pair target = targetnode;
							// The first value of the pair is the cancel flag. The second is a
							// (node, context) pair for switchWorkspace.
							if (!(boolean)((Boolean)target.first).booleanValue())
							{
								if (switchWorkspace(navigator, (Pair)target.second, filterSet, filterParms))
								{
									rc = RC_OK;
								}
								else
								{
									/*
									 * Failed to switch to the target node, inform user
									 */
                                    informNotFound(clientAppContext);
								}
							}
							else
							{
								rc = RC_CANCELLED;
								if (f.isTracing(classOf.Detail))
									f.print("Switch (multiple targets) was canceled by user.");
								// When the user cancels in the same window, the source workspace
								// is reselected only for the browser client or when the source was
								// the home workspace.
								if (openInNewWin==0)
								{
									if (CNPGlobalAppContext.isBrowserClient() || sourceNode==null)
										// switch back to the original frame
										switchToSourceWorkspace(
										                    navigator,
										                    sourceNavigatorID,
										                    sourceNode,
										                    curNavigatorWSDef);
								}
								else
								{
									//have to restore navigator state back to the original
									restoreSourceNavState(filterParms, navigator, (Context)currentContext, sourceNavState);
								}
							}

						}
						//failed to resolve a node on the current navigator; fall-over to target navigator
						else if (!targetNavigatorID.equals(sourceNavigatorID) && !WorkspaceLinkHelper.launchInContext)
						{
							// This call switches the navigator to the target. Every path below
							// must therefore restore the source navigator or its state.
							targetnode = getTargetNode(navigator, targetNavigatorID, (SGraphContext)currentContext, model, filterSet);
							if (f.isTracing(classOf.Detail))
							{
								f.print("Target node search via target Navigator[" + targetNavigatorID + "] " +
										((targetnode == null) ? "has failed, fall-over to target navigator." : "was successful."));
							}
							if (targetnode!=null)
							{
								//at this point we've actually done a
								// SwitchNavigator request to the server
								//so now just resolve which node
								Pair target = targetnode;
								if (!(boolean)((Boolean)target.first).booleanValue())
								{
									if (switchWorkspace(navigator, (Pair)target.second, filterSet, filterParms))
									{
										rc = RC_OK;
									}
									else
									{
										/*
										 * Failed to switch to the target node, inform user
										 */
                                        informNotFound(clientAppContext);
									}
								}
								else
								{
									rc = RC_CANCELLED;
									if (f.isTracing(classOf.Detail))
										f.print("Switch (multiple targets) was canceled by user.");
									// The requesting Navigator has not been restored, so explicitly
									// request the switch back to it.
									try
									{
										// Any exception from the switch back is only traced. The
										// restore steps below run regardless.
										currentContext = (SGraphContext)navigator.switchNavigator(sourceNavigatorID,false);
										navigator.wait(MAXWAIT);
									}
									catch (Exception e)
									{
										if (f.isTracing(classOf.Error))
										{
											f.print("Warning:  exception caught during Navigator switch to original Navigator");
											f.print(e,true);
										}
									}
									if (openInNewWin==0)
									{
										// switch back to the original frame
										switchToSourceWorkspace(navigator, sourceNavigatorID, sourceNode, curNavigatorWSDef);
									}
									else
									{
										/*
										 * Set the navigator state back to the original
										 */
										if (currentContext!=null)
											restoreSourceNavState(filterParms, navigator, (Context)currentContext, sourceNavState);
									}
								}
							}
							else
							{
								//failed to find a target on the target navigator either;
								//switch back to the original Navigator
								if (f.isTracing(classOf.Detail))
									f.print("Target Navigator was the current Navigator -- no fail-over");
								try
								{
									// wait() needs the navigator's monitor. Calling
									// switchNavigator inside the same block means a notify on the
									// navigator from another thread cannot land before the wait
									// begins. The wait ends on that notify or after MAXWAIT,
									// whichever comes first.
									synchronized (navigator)
									{
										currentContext = (SGraphContext)navigator.switchNavigator(sourceNavigatorID,false);
										navigator.wait(MAXWAIT);
									}
								}
								catch (Exception e)
								{
									if (f.isTracing(classOf.Error))
									{
										f.print("Warning:  exception caught during Navigator switch to original Navigator");
										f.print(e,true);
									}
								}
								informNotFound(clientAppContext);
								if (openInNewWin==0)
								{
									// switch back to the original frame
									switchToSourceWorkspace(navigator, sourceNavigatorID, sourceNode, curNavigatorWSDef);
									//clear the last entry as it was not valid
									if (sourceNode!=null)
										navigator.removeFromBackHistory((String)sourceNode.getProperty("-1020"));
								}
								else
								{
									/*
									 * Set the navigator state back to the original
									 */
									restoreSourceNavState(filterParms, navigator, (Context)currentContext, sourceNavState);
								}
								rc = RC_FAILED;
							}
						}
						else //target navigator is the source navigator or launch in context... report fail
						{
                            // Reached when the target navigator equals the source navigator, or
                            // when a launch-in-context search found nothing.
                            informNotFound(clientAppContext);
							if (openInNewWin==0)
							{
								if (CNPGlobalAppContext.isBrowserClient() || sourceNode==null)
									// switch back to the original frame
									switchToSourceWorkspace(navigator, sourceNavigatorID, sourceNode, curNavigatorWSDef);
							}
							else
							{
								//have to restore navigator state back to the original
								restoreSourceNavState(filterParms, navigator, (Context)currentContext, sourceNavState);
							}
							rc = RC_FAILED;
						}
					}
					else //filterSet (PropertySet) was null, already traced, report failure
					{
						if (f.isTracing(classOf.Error))
						{
							f.print("At least one invalid parameter found, request has failed.");
						}
						rc = RC_FAILED;
					}
				}
				else //the current navigator did not have an SGraphContext
				{
					if (f.isTracing(classOf.Error))
						f.print("The Navigators' SGraphContext was not found, request has failed.");
					rc = RC_FAILED;
				}
			}
		}
		else //navigator was null, bad request
		{
			if (f.isTracing(classOf.Error))
				f.print("The Navigator was not found, request has failed.");
			rc = RC_FAILED;
		}

        // Clearing the flag through invokeLater leaves it set until the events already queued on
        // the Swing event thread have run. informNotFound may already have cleared it during this
        // call.
        if (WorkspaceLinkHelper.launchInContext) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    WorkspaceLinkHelper.launchInContext = false;
                }
            });
        }

		return (int)f.exitFunction(rc);
   }


   public static boolean IsLaunchInContext()
   {
       return launchInContext;
   }

   private static final void switchToSourceWorkspace(Navigator navigator, String sourceNavigatorID,
                   Object sourceNodeArg, Object curNavigatorWSDefArg)
   {
   		/*
   		 * If no source node was found, then we were on the Home Workspace,
   		 * so just call openHomeWorkspace to set the frame correctly.
   		 */
        PBased sourceNode = (PBased)sourceNodeArg;
        PBased curNavigatorWSDef = (PBased)curNavigatorWSDefArg;
   		// No source node means the home workspace was showing, so home is reopened instead of
   		// reselecting a node.
   		if (sourceNode==null)
   		{
   			Workplace workplace = CNPClientMgr.getWorkplace();
			workplace.openHomeWorkspace(navigator);
   		}
   		else
   		{
			/*
			 * Set the workspace back to the source node.
			 */
			navigator.getPropertyPool().popFrame();
			navigator.switchNavigator(sourceNavigatorID,false);
			navigator.setSelectedModel((PBasedModel)sourceNode);

			// The slots must match selectWorkspace: 0 is the navigator id, 1 is the node, 2 is the
			// workspace definition.
			Array params = new Array(3);
			params.put(0, sourceNavigatorID);
			params.put(1, sourceNode);
			params.put(2, curNavigatorWSDef);
			selectWorkspace(navigator, params);
   		}
   }

    /**
     * Informs user when target workspace is not found.
     */
    private static final void informNotFound(CNPAppContext appContext)
    {
        Function f = unit.entry(entryOf.Public,"informNotFound(CNPAppContext)");
        final Component root = SwingUtilities.getRoot((Component)WorkspaceFrame.getWorkspaceFrame(appContext).getComponent());
        String ok = ResString.getString("OK");
        String help = ResString.getString("HELP");
        // showOptionDialog returns the index of the chosen option, so 1 is Help. Closing the
        // dialog returns -1 and falls to default.
        Object[] options = {ok, help};
       String message =null;
       if (launchInContext)
       {
         message=msgBundle.getString("MSG_LIC_TARGET_NOT_FOUND_TEXT");
       }
       else message=msgBundle.getString("MSG_LINK_TARGET_NOT_FOUND_TEXT");
      
        switch (JOptionPane.showOptionDialog(root,
                              message,
                              bundle.getString("KFWa0012"),
                              JOptionPane.YES_NO_OPTION,
                              JOptionPane.ERROR_MESSAGE,
                              null,
                              options,
                              null))
        {
            case 1: // Help
               // The flag is passed in before it is cleared below, so the matching help topic
               // opens.
               displayHelp(launchInContext);
                break;
            default:
                break;
        }
       
        // The flag is cleared after every not-found dialog, ahead of the deferred reset in
        // LocateWorkspace.
        launchInContext = false;
        if (f.isTracing(classOf.Error)) f.print("No matching target(s) found.");
        f.exit();
    }

    private static final void displayHelp(boolean launchInContext)
    {
        Function f = unit.entry(entryOf.Public, "displayHelp()");

    // This parameter hides the static field of the same name.
    if (launchInContext)
    {
      HelpManager.loadTopic("kfw.dialog.link.notarget", null);
    }
    else
    {
        HelpManager.loadTopic("kfw.dialog.link.nolinktarget", null);
    }
    f.exit();
    }

    /**
     * Switches to the new workspace context.
     */
	private static final boolean switchWorkspace(Navigator navigator,
												Pair target,
												PropertySet filterSet,
												PropertySet filterParms)
	{
		boolean rc = true;

		Function f = unit.entry(entryOf.Public,"switchWorkspace(Navigator,Pair,PropertySet,PropertySet)");

		String filterWorkspaceType = (String)filterParms.getProperty(WORKSPACE_TYPE);
		String filterWorkspaceID = (String)filterParms.getProperty(WORKSPACE_ID);
        Boolean ireqNewWin = (Boolean)filterParms.getProperty("-2069a");
        Boolean reuseExistingWin = (Boolean)filterParms.getProperty("REUSE_WINDOW");

		PBased targetnode = (PBased)target.first;
		SGraphContext targetcontext = (SGraphContext)target.second;
		if (targetnode!=null && targetcontext!=null)
		{
			Array arg = new Array(3);
			arg.put(0, targetcontext.getProperty("-1020"));
			arg.put(1, targetnode);

			PBased workspacedef = getWorkspaceDefToSwitchTo(navigator, (PBasedModel)targetnode, filterWorkspaceType, filterWorkspaceID);
			if (workspacedef!=null)
			{
				boolean openInNewWin=false;
				//only check for new window if we were hoping to navigate
				if(!launchInContext)
				{
				if (ireqNewWin!=null && ireqNewWin.booleanValue())
					openInNewWin = true;
                    if (!openInNewWin)
                    {
                        //see if the workspace definition itself isn't marked for new window
                        Boolean imarkedNW= (Boolean)workspacedef.getProperty("-2069a");
                        if (imarkedNW!=null && imarkedNW.booleanValue())
                            openInNewWin=true;
                    }
				}

				if (openInNewWin==true)
				{
                    // The link context is pushed only while the new window's pool is built from
                    // contextPool, then popped. The original pool is left as it was.
                    Link lcoporate = (Link)filterParms.getProperty("LINK");
                    PropertyContextPool contextPool = (PropertyContextPool)filterParms.getProperty("LINK_CONTEXT");

                    if (lcoporate!=null)
                        lcoporate.pushLinkContext(contextPool,true);
					PropertyContextPool linkPool = new PropertyContextPool(contextPool, false);
                    if (lcoporate!=null)
                        lcoporate.popLinkContext(contextPool);


                    // When the request came from history, the back entry that led here is removed
                    // before the new window opens.
                    if (filterParms.getProperty("HISTORY_ELEMENT_ID")!=null)
                    {
                        /* Reverse out the link that took us there */
                        navigator.removeTopFromBackHistory();
                        navigator.syncHistoryActions();
                    }

					navigator.openWorkspaceInNewWindow(workspacedef, (PBasedModel)targetnode,null,linkPool, reuseExistingWin);

					/*
					 * Restore the navigator state that we were on, as we
					 * just cloned this navigator data in the new window.
					 */
					String sourceNavID = (String)filterParms.getProperty("SOURCE_NAVIGATOR_ID", "");
					String curNavID = (String)((Context)navigator.getCurrentContext()).getProperty("-1020", "");

					// Opening a new window can leave this navigator switched away from its source.
					// In that case it is switched back, and the saved state is reapplied only if
					// the switch returned a context.
					if (!sourceNavID.equals(curNavID)) {
						//
						// Switch back to restore this navigator
						//
						Context context = null;

						synchronized (navigator) {
							try {
								context = navigator.switchNavigator(sourceNavID,false);
								navigator.wait(MAXWAIT);
							}
							catch (Exception e) {
								if (f.isTracing(classOf.Error)) {
									f.print("Navigator restore in original window failed.");
								}
							}
						}

						//
						// Now 'pop' our saved state that was carefully saved.
						//
						if (context!=null) {
							navigator.restoreStateAfterNavigatorSwitch((PropertySet)filterParms.getProperty("SOURCE_NAVIGATOR_STATE"));
						}
					}

				}
				else
				{
					arg.put(2,workspacedef);
					selectWorkspace(navigator,arg);
				}
			}
			else
			{
				rc=false;
				if (f.isTracing(classOf.Error))
				{
					f.print("No workspace found for:");
					f.print("targetNode: " + targetnode);
					f.print("targetWorkspaceDef: " + workspacedef);
				}
			}
		}
		else
			rc=false;

		return (boolean)f.exitFunction(rc);
	}



    private static final void selectWorkspace(Navigator navigatorArg, Array args)
    {
        Function f = unit.entry(entryOf.Public,"selectWorkspace");
	Navigator navigator = navigatorArg;

        if (args != null)
        {
            navigator.selectWorkspace(args.at(0).toString(),
                         (PBasedModel)args.at(1),
                         (PBased)args.at(2),
                         true,
                         true);
        }
        f.exit();
    }

    /** Locates the target node for the given filters and returns a Pair.<br>
     * If a navigator id is given, the navigator is switched first.<br>
     * If the filters carry an object id, that node is used directly; otherwise the
     * subtree matching the filters is expanded and its leaf nodes are the candidates.
     * When more than one candidate is found, the user chooses one in a dialog.
     *
     * @param navigatorArg the navigator in scope
     * @param navigatorID the navigator to switch to, or null to use the current one
     * @param sGraphContext the given sGraphContext
     * @param model the tree model currently in scope
     * @param nodeFilterSet the set of constraints used to match nodes
     * @return null if no node was found; otherwise a pair whose first value is a Boolean and whose
     *   second is a pair<br>
     *   the second pair's first value is the located node; its second value is the sgraph context,
     *   which can be used for subsequent calls to selectWorkspace.<br>
     *   The Boolean value is true when the user cancelled the choice between multiple target nodes.
     */
    private static final Pair getTargetNode(Navigator navigatorArg,
									String navigatorID,
									SGraphContext sGraphContext,
									PBasedTree model,
									PBased nodeFilterSet)
    {
        Function f = unit.entry(entryOf.Public,
                                 "getTargetNode" +
                                 "(Navigator,String,SGraphContext,PBased,PBased)");

	Navigator navigator = navigatorArg;
	SGraphContext context = sGraphContext;
	Pair rvalue = null;
	PBased node = null;

    /*
     * Turn on busy/wait cursor for the root of the workspace that is
     * currently active (before the call to switch navigator is made!).
     */
	boolean notifyBusy=false;
	// The busy cursor is set on the current workspace root before any navigator switch.
	Component wsRoot = SwingUtilities.getRoot((Component)WorkspaceFrame.getWorkspaceFrame(sGraphContext.getAppContext()).getComponent());
	UIFeedbackMgr.setForegroundBusy(wsRoot,true,false,false);
	PBased rootgroup = (PBased)model.getRootNode();
	PropertySet parms = new PropertySet();
	// The node filters travel under "-4050" in the request for the subtree expansion.
	parms.putProperty("-4050",nodeFilterSet);

    	// Holding the navigator's monitor across switchNavigator and wait means the switch's
    	// notify cannot be missed. When the wait times out, the search continues with whatever
    	// context switchNavigator returned.
    	synchronized (navigator)
    	{

		if (navigatorID!=null)
		{
			try
			{
				context = (SGraphContext) navigator.switchNavigator(navigatorID,false);
				navigator.wait(MAXWAIT);
			}
			catch (Exception e)
			{
				if (f.isTracing(classOf.Error))
				{
					f.print("Warning:  exception caught during Navigator switch, using old navigator");
					f.print(e,true);
				}
			}
		}
    	}

		if (context != null)
		{
			// After a successful switch, the model and root come from the new navigator's context.
			// The caller's model is used only when no context is available.
			model = (PBasedTree)context.getModel();
			rootgroup = (PBased)model.getRootNode();
		}

		String objectId = null;
		if (nodeFilterSet != null)
		{
			// "-1020" is the server key that OBJECT_ID maps to in KEY_MAP.
			objectId = (String) nodeFilterSet.getProperty("-1020");
		}

		if (objectId != null)
		{
			/*
			 * An object id was given, locate the node directly
			 */
			node = (PBased)navigator.getNode(objectId,true,true);
			//expand ancestors so node is fully visible
			context.expandNode((MutablePBased)node,true);
			rvalue = new Pair(Boolean.FALSE, new Pair(node, context));
		}
		else
		{
    		PBasedTree subtree = context.expandSubtree(rootgroup,parms,null,false);

    		if (subtree!=null)
    		{
				/*
				 * Cycle through to determine if it is single match or multiple match
				 */
    			Array leafNodes = new Array();
    			Enumeration leafEnum = subtree.leafNodes();
    			while (leafEnum!=null && leafEnum.hasMoreElements())
    			{
    				leafNodes.add(leafEnum.nextElement());
    			}
	            // More than one leaf lets the user choose in a dialog. Exactly one leaf is taken
	            // directly. No leaves leaves rvalue null, which the caller treats as "not found".
	            if (leafNodes.size()>1)
	            {
                    /*
                     * Check if navigator workspace to manipulate is
                     * the first time rendering, if so, force it to render.
                     */
                    Workspace currentwkspace=(Workspace)navigator.getCurrentWorkspace();
                    // Check to see if this workspace needs to get forced to display
                    if (currentwkspace.isFirstTimeRendering())
                    {
                        currentwkspace.forceWorkspaceRender(true);
                    }

                    //turn off wait cursor before the selection dialog is shown
                    UIFeedbackMgr.setForegroundBusy(wsRoot,false,false,false);

            		// Choose only if more than one result
                    notifyBusy=true;
            		rvalue = ChooseTargetNode(leafNodes,model,context,context.getAppContext());
	            }
	            else if (leafNodes.size()==1)
	            {
	            	//only one match from this navigator
	            	node = (PBased)leafNodes.at(0);
					rvalue = new Pair(Boolean.FALSE, new Pair(node, context));
	            }
	            //else it remains null
   		}
   		}


		/*
		 * Now turn off busy, unless it was already turned off before the selection dialog.
		 */
		if (!notifyBusy)
			UIFeedbackMgr.setForegroundBusy(wsRoot,false,false,false);

		return (Pair)f.exitFunction(rvalue);
   }

   /**
    * Convenience method to create a PropertySet of server keys to be used as the
    * set of node constraints.
    *
    * @param properties The set of properties and their values to be converted into filters
    * @return The PropertySet to be added as constraints, null if error
    */
    private static final PropertySet createFilters(
                            PropertySet properties)
   {
   	          PropertySet rvalue=null;
        Function f = unit.entry(entryOf.Public,
                                 "createFilters(PropertySet)");

		/*
		 * Assemble a new criteria propertyset from those names and values set.
		 */
		Enumeration props = (Enumeration)properties.propertyElements();

		if (f.isTracing(classOf.Input)) f.print("LocateWorkspace filter parameters:");

		rvalue = new PropertySet();
		boolean error=false;
		// Keys with no entry in KEY_MAP are dropped, so NAVIGATOR_ID, WORKSPACE_TYPE, WORKSPACE_ID
		// and the new-window flag never become node filters. "-2084" passes through under the same
		// name.
		while(props.hasMoreElements() && error==false)
		{
			PropertyElement element = (PropertyElement)props.nextElement();
			String key = (String)element.getName();
			Object tValue = (Object)element.getValue();
			String serverKey = getServerKey(key);
			if (f.isTracing(classOf.Input)) f.print("   Key: " + key + ", Value: " + tValue.toString() + ", ServerKey: " + serverKey);
			if (serverKey!=null)
			{
				/*
				 * This key matches one we know about, so use it.
				 *
				 * Also -- in case of HOSTNAME and PRODUCT_CODE, always make the value
				 * lowercase
				 */
				if (serverKey.equals("-1071") ||
					serverKey.equals("-1077"))
				{
					// Host name and product code are lower-cased before matching, so "HostA" is
					// sent as "hosta".
					tValue = tValue.toString().toLowerCase();
				}
				rvalue.putProperty(serverKey,tValue);
			}
		}

		//if workspace_group_id was not passed, use wstype/wsid to determine the group
		if (properties.containsProperty(WORKSPACE_TYPE) && properties.containsProperty(WORKSPACE_ID) &&
			!properties.containsProperty(WORKSPACE_GROUP_ID))
		{
			String gid = lookupWorkspaceGroup((String)properties.getProperty(WORKSPACE_TYPE),
												(String)properties.getProperty(WORKSPACE_ID));
			if (gid!=null)
			{
				rvalue.putProperty("-2063",gid);
			}
			else
			{
				if (f.isTracing(classOf.Error)) f.print("No workspace group was found for the given workspace type and id");
				error=true;
			}
		}

		if (error)
			rvalue = null;

		return (PropertySet)f.exitFunction(rvalue);

   }


   private static final String lookupWorkspaceGroup(String wstype, String wsid)
   {
        Function f = unit.entry(entryOf.Private,
                                 "getWSGroupFromWSId(String, String)");
        String rvalue = null;

        if (f.isTracing(classOf.Detail)) f.print("Locating workspace record for: " + wstype + ", " + wsid);
        try
        {
			PBasedRequest xresult = RequestFactory.makeRequest("WORKSPACE",
								   0,
								   "WORKSPACEREPORT",
								   "");
			PropertySet transitParms = new PropertySet();

			transitParms.putProperty("-1021",wstype);
			transitParms.putProperty("-1020",wsid);

			xresult.addConstraints(transitParms);
			xresult.execute();
            PBased node = (PBased)xresult.getResult();
            if (node == null)
            {
            	if (f.isTracing(classOf.Error)) f.print("No result workspace record was found for: " + wstype + ", " + wsid);
            }
            else
            {
                // "-2082" holds rows of sequences. The group is the first value of the first row.
                // An empty result throws, which the catch below turns into a null return.
                Sequence groupIds = (Sequence) node.getProperty("-2082");
            	rvalue = (String)((Sequence)groupIds.at(0)).at(0);
                if (rvalue == null) {
                	if (f.isTracing(classOf.Error)) f.print("The group in workspace (" + wstype + ", " + wsid + ") record was null");
                } else {
                	if (f.isTracing(classOf.Detail)) f.print("The group in workspace (" + wstype + ", " + wsid + ") record was: " + rvalue);
			    }
            }
        }
        catch (Exception e)
        {
            if (f.isTracing(classOf.Error))
            {
                f.print("An error occurred requesting the workspace record for: " + wstype + ", " + wsid);
                f.print(e,true);
            }
        }
        return (String)f.exitFunction(rvalue);
   }

   private static final String getServerKey(String key)
   {
   	// This is a linear scan where the first match wins. An unknown or null key returns null; for
   	// example, "hostname" returns "-1071".
   	int l = KEY_MAP.length;
   	for (int i=0; i<l; i++)
   	{
   		if (KEY_MAP[i][0].equals(key))
   			return KEY_MAP[i][1];
   	}
    return null;
   }

	/*
	 * Allow a LinkTargetSelectionDialog to be brought up to allow the user to select from
	 * the list of target node candidates.
	 *
	 * @return Pair - the first value is a Boolean, the second is a Pair<br>
	 *   -- if the Boolean is true then the user has cancelled<br>
	 *   -- the second value is a Pair<br>
     *   --- First value of second pair is the PBased node selected<br>
     *   --- Second value of second pair is the SGraphContext, which can be used for subsequent
     *       calls to selectWorkspace
	 */
	protected static Pair ChooseTargetNode(Array leafNodes, PBasedTree tree, SGraphContext context, CNPAppContext appContext)
	{
        Function f = unit.entry(entryOf.Private,
                                 "chooseTargetNode(Array)");
		Boolean cancelled = Boolean.FALSE;
		PBased node=null;

		PBasedTree subTree = new PBasedTree();

        // Builds one tree from the union of the root-to-leaf paths. A shared ancestor is added
        // only once. For example, leaves on the paths R/A/B and R/A/C give the edges R-A, A-B and
        // A-C.
        Enumeration leafEnum = leafNodes.elements();
        while(leafEnum.hasMoreElements()){
            Object elemToSearch = leafEnum.nextElement();
            Object[] pathtohere = tree.getPathForNode(elemToSearch);

            Object lastobj = pathtohere[0];
            for(int e = 1; e < pathtohere.length; e++){
                if(!subTree.containsNode(pathtohere[e])){
                    subTree.addEdge(lastobj, pathtohere[e], null);
                }
                lastobj = pathtohere[e];
            }

        }

        TreeAdapter adapter = TreeAdapter.make(appContext);
        adapter.setModel(subTree);
		adapter.expandAll();
		adapter.registerComponentListeners();

		// Turn off popups for the tree
		adapter.setPopupEnabled(false);

		final LinkTargetSelectionDialog dialog;

        // Get the root frame
        Container contentPane = null;
        // The browser client parents the dialog on the applet's root. Otherwise it uses the frame
        // that holds the workspace.
        if (CNPGlobalAppContext.isBrowserClient()) {
            JApplet applet = (JApplet) appContext.getApplet();
            contentPane = (Container)SwingUtilities.getRoot(applet);
        } else {
            WorkspaceFrame wsf = WorkspaceFrame.getWorkspaceFrame(appContext);
            contentPane = (Container)SwingUtilities.getRoot((Component)wsf.getComponent());
            contentPane = WindowAdapter.getFrame(contentPane);
		}

        dialog = new LinkTargetSelectionDialog(contentPane, adapter);
		// The selection is read right after run returns.
		dialog.run();
		node = (PBased)dialog.getSelectedNode();
		// A null node means the dialog was cancelled or closed without OK, because getSelectedNode
		// returns a node only after OK. It is reported as a cancel, never as "not found".
		if (node==null)
			cancelled = Boolean.TRUE;
		Pair rvalue = new Pair(cancelled,new Pair(node, context));
	    return (Pair)f.exitFunction(rvalue);
	}

/********
* the below methods used in getting the workspace to display a found node
*******/
    public static PBased getWorkspaceDefToSwitchTo(Navigator navigator, PBasedModel tnode,
    												String filterWorkspaceType, String filterWorkspaceID)
    {
        Function f = unit.entry(entryOf.Private,
                 "getWorkspaceDefToSwitchTo(Navigator, PBasedModel, String, String)");
        PBased targetWorkspaceDef=null;
        /*
         * get all the ws node's workspaces
         */
        PBasedSequence wsGroupCol = navigator.getWorkspaceGroup(tnode, true);

        /*
         * If none found, then use the default workspace of the node
         */
        if ((wsGroupCol==null) || wsGroupCol.isEmpty())
        {
            targetWorkspaceDef = navigator.getDefaultWorkspaceDef(tnode);
        }
        else
        {
                /* if workspace type and ID was set on request - then we check for matching ws_type/ws_id */
                if (targetWorkspaceDef==null)
                        for (int j=0; j<wsGroupCol.size() && targetWorkspaceDef==null; j++)
                {
                        PBased workspaceDef = (PBased)wsGroupCol.at(j);

            if (filterWorkspaceType!=null && filterWorkspaceID!=null)
                {
                    /*
                     * Workspace type and ID was set: try an exact match, then try removing
                     * the version string and test for only workspace id
                     */
                    String tWorkspaceID = removeWsIdVersion(filterWorkspaceID);

                    String tid = (String)workspaceDef.getProperty("-1021");
                    String wid = (String)workspaceDef.getProperty("-1020");

                    // The first def that matches wins. An exact type and id match is tried first.
                    // Otherwise both ids are compared with their version suffix removed, so
                    // "ws1:2" matches a requested "ws1:3" when the types are equal.
                    if (filterWorkspaceType.equals(tid) && filterWorkspaceID.equals(wid))
                    {
                        targetWorkspaceDef = workspaceDef;
                    }//if
                    else
                    {
                        if (targetWorkspaceDef==null)
                        {
                            String twid = removeWsIdVersion(wid);
                            if (filterWorkspaceType.equals(tid) && tWorkspaceID.equals(twid))
                            {
                                targetWorkspaceDef = workspaceDef;
                            }//if
                        }//if
                    }//if else

                }//if
            else
            {
                    /*
                     * no type and id - check for @default
                     */
                        Object obj = workspaceDef.getProperty("-10101");
                        if (obj!=null && ((Boolean)obj).booleanValue())
                        {
                            targetWorkspaceDef = workspaceDef;
                        }//if
            }//if else
        }//for
        /*
         * go with the tree's default workspace
         */
                if (filterWorkspaceType==null || (filterWorkspaceID==null && targetWorkspaceDef==null))
                {
                        targetWorkspaceDef = navigator.getDefaultWorkspaceDef(tnode);
                }//if
    }//else

        if (f.isTracing(classOf.Detail)) f.print(("Target workspace definition: " + targetWorkspaceDef));
        return (PBased) f.exitFunction(targetWorkspaceDef);
    }

    protected static String removeWsIdVersion(String wsID)
    {
        String wsIDNoVersion = wsID;
        // The suffix is cut from the first ':', so "abc:1.0" gives "abc". A leading ':' is kept. A
        // null id is returned as null, because valueOf yields a string without ':'.
        int separator = String.valueOf(wsIDNoVersion).indexOf(":");
        if (separator > 0)
        {
            wsIDNoVersion = wsIDNoVersion.substring(0, separator);
        }//if
        return wsIDNoVersion;
    }

	/*
	 * Pass through call to do cleanup and navigator restore operations
	 */
	private static final void restoreSourceNavState(PropertySet filterParms,
													Navigator navigator,
													Context context,
													PropertySet sourceNavState)
	{
		Function f = unit.entry(entryOf.Private,"restoreSourceNavState(PropertySet,Navigator,Context,PropertySet)");

        // When the request came from history, the back entry for this link is removed.
        if (filterParms.getProperty("HISTORY_ELEMENT_ID")!=null)
        {
            /* Reverse out the link that took us there */
            navigator.removeTopFromBackHistory();
            navigator.syncHistoryActions();
        }

        if (context!=null)
        	navigator.restoreStateAfterNavigatorSwitch(sourceNavState);

        f.exit();

	}

/** Internal class representing the Target Node Selection dialog box */
	private static class LinkTargetSelectionDialog extends DialogAdapter
	{
		JButton okButton = null;
		TreeAdapter nodeTree = null;
		boolean okPressed = false;
		boolean cancelPressed = false;
		Container frame = null;

		/**
		 * Creates the modal selection dialog for the given tree.
		 */
		public LinkTargetSelectionDialog(Container frame, TreeAdapter adapter)
		{
            super(frame, true, 3, false);
            Function f = unit.entry(entryOf.Public,"LinkTargetSelectionDialog(Container,TreeAdapter");

            this.nodeTree = adapter;
            this.frame = frame;

            // OK stays disabled until a leaf is clicked.
            okButton = getButtonPanel().getButton(1);
            okButton.setEnabled(false);

            // Set resizeable
            setResizable(true);

            // Set dialog title
            dialog.setTitle(bundle.getString("KFWa0010"));

            layoutClientPane();

            getWindow().pack();
            f.exit();
        }

        /** Return the selected node within the tree or null if none selected */
        private PBased getSelectedNode()
        {
            Function f = unit.entry(entryOf.Public,"getSelectedNode");
            PBased rvalue=null;

            // Only OK yields a node. Cancel and closing the dialog both yield null.
            if (okPressed)
            	rvalue = (PBased)nodeTree.getSelectedObject();

			return (PBased)f.exitFunction(rvalue);
        }

		/**
		 * Build the client pane layout
		 */
		private void layoutClientPane()
		{
            Function f = unit.entry(entryOf.Public,"layoutClientPane");

			JComponent contentPane = getClientPane();
			JPanel pgmgr;

			pgmgr = new JPanel(new BorderLayout());
			pgmgr.setPreferredSize( new Dimension(300,350));

			// The dialog is placed relative to the frame, offset by an eighth of the spare screen
			// space. For example, a 1280x1024 screen with a 400x300 dialog gives (110, 90).
			Point pt = frame.getLocation();
			Dimension screenSize = dialog.getToolkit().getScreenSize();
			Dimension dialogSize = getWindow().getSize();
			int xloc = (screenSize.width - dialogSize.width)/8;
			int yloc = (screenSize.height - dialogSize.height)/8;
				pt.x = pt.x + xloc;
				pt.y = pt.y + yloc;
			setPosition(pt);

		    final JTree treeComp = (JTree) nodeTree.getComponent();
		    final PBasedTree pbt = (PBasedTree)nodeTree.getModel();
 		    treeComp.addMouseListener(new MouseAdapter()
 		    {
                 /**
                  * If someone clicks on a node, enable the OK button only when the
                  * node is a leaf.
                  */
                public void mousePressed(MouseEvent event) {
                    // A press that is not on a node leaves the OK button unchanged.
                    TreePath path = treeComp.getPathForLocation(event.getX(), event.getY());
                    if (path!=null)
                    {
                        PBased clickedItem = (PBased) path.getLastPathComponent();
                        /*
                         * Test -- if selected node is a valid node to activate, then enable
                         * the OK button.
                         */
         				okButton.setEnabled(pbt.isLeafNode(clickedItem));
                    }
                }//mousePressed
            });

            JScrollPane scroller = new JScrollPane(treeComp);
            scroller.setHorizontalScrollBarPolicy(
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
            scroller.setVerticalScrollBarPolicy(
                        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            scroller.setAutoscrolls(true);
            scroller.setDoubleBuffered(true);
			pgmgr.add(scroller, BorderLayout.CENTER);
		    contentPane.add(pgmgr);

            f.exit();
		}

        /**
         * Handles the OK button pressed event.
         * @param event EditEvent
         */
        public void editOK(EditEvent event)
        {
            Function f = unit.entry(entryOf.Public,"editOK(EditEvent)");
        	okPressed = true;
        	cancelPressed =false;
            end();
            f.exit();
        }
        /**
         * Handles the Cancel button pressed event.
         * @param event EditEvent
         */
         public void editCancel(EditEvent event)
         {
            Function f = unit.entry(entryOf.Public,"editCancel(EditEvent)");
        	okPressed = false;
        	cancelPressed=true;
            end();
            f.exit();
         }
         //cleanup
		public void cleanup()
		{
			if (getComponent() != null)
			{
				setVisible(false);
				close();
			}
			super.cleanup();
		}
	}
}
