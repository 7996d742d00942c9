/*
 * Decides whether the acknowledgement menu actions ACK, QUICKACK, REMOVEACK and EVENTNOTES are
 * enabled for a selected event, and carries them out. isEnabled reads a delta status and owner
 * from whichever target shape arrives (flyover row, common event row, table row or model) and
 * disables the action by that status. The multi-target execute turns every target into a
 * PBasedModel, rechecking plain table rows against the Navigator or the server, and warns once if
 * some are no longer valid. QUICKACK and REMOVEACK then run doActionFromMenu on a background
 * thread, which sends each model through sendRequest and refreshes the workspace on the Swing
 * thread; any other action opens an AckDialog.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.SGraphContext;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This AtomicActionHandler handles the acknowledgement related actions chosen
 * from the context menu.
 */
public class AckActionHandler
	extends ActionHandlerAdapter  
	implements KfwIds {
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    public static final String CLASSNAME = AckActionHandler.class.getName();
  
    /**
     * Read once per handler instance when it is constructed; Boolean.valueOf yields false for null
     * or any text other than "true" (case ignored).
     */
    String strMultPureAck = CNPGlobalAppContext.getProperty("-1087");
    /**
     * When true, execute keeps the table's own status and timestamp for rows whose EA_TYPE is 1
     * instead of taking the Navigator's values.
     */
    boolean multPureAck = Boolean.valueOf(strMultPureAck).booleanValue();

    /**
     * Trace unit.
     */
    static Unit unit = null;

    static {
	// Created once when the class loads; every method opens a Function trace from this unit and
	// closes it with exit or exitFunction.
	unit = new Unit(CLASSNAME, "candle.fw.pres.dialogs", "1.20.3.1");
    }
    /** This is a convenience handler to the bundle for UI resources */
    private static final Bundle bundle = KfwBundle.getBundle();
    /**
     * Loaded during class initialisation, so a missing bundle makes the class itself fail to load
     * with MissingResourceException.
     */
    private static final ResourceBundle msgBundle = ResourceBundle.getBundle(
    	"candle.fw.resources.KfwMessageBundle");

    /**
     * Trace entry names for the two private helpers, kept as constants so each call names the
     * method the same way.
     */
    private static final String RASdoActionFromMenu = "doActionFromMenu(Hashtable,String,Object[])";
    private static final String RASsendRequest = "sendRequest(PBasedModel)";

    /**
     * This method evaluates if the action associated with this Handler should be
     * enabled or disabled.
     *
     * @param	ctx	context stuff from Toolkit/Dispatcher
     * @param	target	the model or table row that will be acted upon
     * @param	args	parameter array
     *
     * @return	the state of the enabled flag
     */
    @Override
    public boolean isEnabled( Hashtable ctx, Object target, Object[] args ) {
    // Every path below falls through to the single exitFunction at the end, so the trace is always
    // closed.
    Function trace = unit.entry(entryOf.Public, "isEnabled(Hashtable,object,object[])");
        /** enabled is initially assumed to be true */
	boolean enabled = true;
	String deltaStat = null;
	String owner = null;
	PBased pbased = null;

	// args must hold at least one element; the action name is only compared once a status has been
	// found.
	String action = (String)args[ 0 ];

	if (trace.isTracing( classOf.Detail ))
	    trace.print("action=" + action);

        // Common event rows are also PBasedTable.Row objects (they are cast to it below), so their
        // test must come before the generic row branch or their STATUS and OWNER columns would
        // never be read.
        if (target instanceof EventFlyoverRow)
       {
       deltaStat = (String) ((EventFlyoverRow)target).getProperty("-16506");
		}
       else if (CommonEventUtil.isCommonEventRow(target))
       {
       if (trace.isTracing( classOf.Detail ))
    	   trace.print("PBasedTable.Row from CEV.");
       PBasedTable.Row tableRow = (PBasedTable.Row)target;
       deltaStat = (String)tableRow.getProperty("STATUS");
       owner = (String)tableRow.getProperty("OWNER");
       if (trace.isTracing(classOf.Detail))
    	   trace.print("instanceof PBasedTable.Row: deltaStat="+deltaStat+", owner="+owner);
       }
	else if (target instanceof PBasedTable.Row)
	{
	    deltaStat = (String)((PBasedTable.Row)target).getProperty("KFWTSIT.EA_DELTASTAT");
	    owner = (String)((PBasedTable.Row)target).getProperty("KFWTSIT.EA_OWNER");
	}
	else if (target instanceof PBasedModel)
        {
           // For a model, this property is either an OrderedMap whose first value is a container
           // of MappedEvent objects, or a PBased carrying the status directly.
           Object ext = ((PBased)target).getProperty( "-1029" );
           if (ext instanceof OrderedMap)
           {
               // Only the first map entry and the first mapped event in it are examined; further
               // events are ignored.
               Object x = ((OrderedMap)ext).elements().nextElement();
               if (x != null)
               {
                   Object y = ((Pair) x).second;
                   MappedEvent mappedEvent = (MappedEvent)((Container) y).elements().nextElement();
                   if (mappedEvent != null)
                   {
                       // The mapped event's extra data is turned into a table; cellPair.second
                       // holds the column index and the status is read from row 0.
                       PBasedTable tableModel = mappedEvent.mapExtraToTable();
                       Pair cellPair = tableModel.locateColumn("ISITSTSH.DELTASTAT");
                       if (cellPair != null)
                       {
                           deltaStat = ((String)tableModel.getCell(0, ((Number)cellPair.second).intValue())).toString();
                       }
                       // No owner is available on this path, so the quick ack owner check further
                       // down can never disable the action here.
                       owner = null;
                   }
               }
           }
           else if (ext instanceof PBased)
           {
               // Kept in the outer variable so the expand-parent check after the status rules can
               // read from it.
               pbased = (PBased)ext;
               if (pbased != null)
               {
                   deltaStat = (String)pbased.getProperty("ISITSTSH.DELTASTAT");
                   owner = (String)pbased.getProperty("-16554");
               }
           }
        }
	else
	{
	    // Targets of any other type fall back to the status stored in the dispatcher context.
	    deltaStat = (String)ctx.get( "-16506" );
	    owner = null;
	}

	// Second chance for any PBased target whose type-specific branch yielded no status.
	if (deltaStat == null && target instanceof PBased) 
	{
	    deltaStat = (String)((PBased)target).getProperty( "-16506" );
	    owner = (String)((PBased)target).getProperty( "-16554" );
	}		  

	// Without a status every action is disabled, whatever its name.
	if (deltaStat == null)
	{
	    enabled = false;
	}
	else
	{
	    // Only the first matching rule runs, and each one disables: notes on status "Y", remove
	    // ack on anything but "A", ack or quick ack on "N", and any action on "P", "X" or "D".
	    // Example: REMOVEACK with status "Y" is disabled; ACK with status "A" stays enabled.
	    if (action.equals("EVENTNOTES") && "Y".equals(deltaStat))
	    {
		enabled = false;
	    }
	    else if (action.equals("REMOVEACK") && !"A".equals(deltaStat))
	    {
		enabled = false;
	    }
            else if ((action.equals("ACK") || action.equals("QUICKACK")) && deltaStat.equals("N"))
	    {
		enabled = false;
	    }
            else if (deltaStat.equals("P") ||deltaStat.equals("X") || deltaStat.equals("D"))
             {
            	enabled = false;
             }

	    // no quick ack when the current user already owns the event
	    if (action.equals("QUICKACK") && owner!=null && owner.equals(UserManager.getCurrentUser().getUserId()))
            {
                // Owner is only known for common event rows, table rows and the PBased fallbacks,
                // so this rule never fires for flyover rows or mapped-event models.
                enabled = false;
            }
	    
	}
	
	// A non-null expand-parent marker disables every action; rows take it from the context, models
	// only from the PBased extension found earlier.
	Object expandParent = null;
	if (target instanceof EventFlyoverRow || target instanceof PBasedTable.Row) 
	{
	    expandParent = ctx.get("EVENTCONSOLE_EXPANDPARENT");
	}
	else if (pbased != null) 
	{
	    expandParent = pbased.getProperty("EVENTCONSOLE_EXPANDPARENT");
	}

	if (expandParent != null) 
	{
	    enabled = false;
	}

	// exitFunction hands back the value it is given, so the boolean returned is the computed
	// enabled flag.
	return trace.exitFunction( Boolean.valueOf( enabled ).booleanValue() );
    }

    /**
     * This method represents a simple AtmicAction execution.
     *
     * @param	ctx	context stuff from Toolkit/Dispatcher
     * @param	target	the model or table that will be acted upon
     * @param	args	parameter array
     *
     * @return	nothing
     */
    @Override
    public void execute( Hashtable ctx, Object target, Object[] args ) {
    	// Wraps the single target in a one-element array and delegates to the multi-select
    	// execute.
    	Function trace = unit.entry(entryOf.Public, "execute(Hashtable,object,object[])");
	Object[] targets = new Object[1];
	targets[0] = target;
	execute(ctx, targets, args, 1);
        trace.exit();
    }

  /**
   * The multiselect version of if we accept multi-select
   *
   * @param	ctx	context stuff from Toolkit/Dispatcher
   * @param	targets	the list of models that will be acted upon
   * @param	args	parameter array
   * @param    targetsSize size of targets
   *
   * @return	nothing
   */
    @Override
    public void execute( Hashtable ctx, Object[] targets, Object[] args, int targetsSize )
    {
	Function trace = unit.entry(entryOf.Public, "execute(Hashtable,object{},object[], int)");
	// The context must hold an Adapter under this key; a missing entry fails with a
	// NullPointerException when the workspace is fetched.
	Adapter adapter = (Adapter)ctx.get( "-4301" );
	Workspace workspace = adapter.getWorkspace();
	// The permission flag is only passed on to AckDialog; the quick ack and remove ack paths do
	// not consult it.
	boolean haveACE = UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/ACKNOWLEDGE");
	boolean refreshNeeded = false;
	boolean someEventsNotValidToAck = false;

	Object targetObject = null;
	String action = (String)args[0];
	// A null action becomes "", which matches no named action, so such targets end up in an
	// AckDialog.
	if (action == null)
	{
	    action = "";
	}
        int size = targets.length;
        Array targetsArray = new Array();

	// Each target is converted to a PBasedModel and collected; targets matching none of the four
	// types are dropped without notice.
	for (int ii=0; ii<size; ++ii)
	{
	    targetObject = targets[ii];
	    if (targetObject instanceof PBasedModel)
	    {
    		targetsArray.add(targetObject);
	    }
	    else if (targetObject instanceof EventFlyoverRow)
	    {
	    	// Flyover rows copy their event fields onto the model they already hold, so that model
	    	// is changed in place rather than copied.
	    	EventFlyoverRow row = (EventFlyoverRow)targetObject;
	    	Object obj = row.getProperty("-13029");
		// A flyover row whose property is not a model contributes nothing.
		if (obj instanceof PBasedModel)
		{
		    PBasedModel pmodel = (PBasedModel)obj;
		    String sitname = (String)row.getProperty( "-1020" );
		    String atomize = (String)row.getProperty("-16503");
		    String deltaStat = (String)row.getProperty( "-16506" );
		    String node = (String)row.getProperty( "ISITSTSH.NODE");
		    String originNode = (String)row.getProperty( "ISITSTSH.ORIGINNODE");
		    Number type = (Number)row.getProperty( "ISITSTSH.TYPE" );
		    String gbltmstmp = (String)row.getProperty( "ISITSTSH.GBLTMSTMP");
		    String lcltmstmp = (String)row.getProperty( "ISITSTSH.LCLTMSTMP" );

       		    pmodel.putProperty( "ISITSTSH.SITNAME", sitname);
		    pmodel.putProperty("ISITSTSH.NODE",                       node);
		    pmodel.putProperty("ISITSTSH.ORIGINNODE",        originNode);
		    pmodel.putProperty("ISITSTSH.ATOMIZE",                atomize);
		    pmodel.putProperty("ISITSTSH.DELTASTAT",        deltaStat);
        	    pmodel.putProperty("ISITSTSH.TYPE",                     type);
		    pmodel.putProperty("ISITSTSH.GBLTMSTMP",          gbltmstmp);
        	    pmodel.putProperty("ISITSTSH.LCLTMSTMP",          lcltmstmp);

		    targetsArray.add(pmodel);
		}
	    }
	    else if (CommonEventUtil.isCommonEventRow(targetObject))
	    {
	    	// Common event rows get a fresh model whose common-event columns are mapped onto the
	    	// same ISITSTSH keys used by the other target types.
	    	PBasedTable.Row evrow = (PBasedTable.Row)targetObject;
	    	PBasedModel pmodel = new PBasedModel();

       	if (trace.isTracing( classOf.Detail )) trace.print("PBasedTable.Row from Common Event Viewer");
            
				String eventID         = (String)evrow.getProperty("NAME", "");
           String eventShortName  = (String)evrow.getProperty("SHORTNAME", eventID);
				String eventText       = (String)evrow.getProperty("DISPLAYITEM", "");
       	String eventDelta      = (String)evrow.getProperty("STATUS", "");
       	String eventNode       = (String)evrow.getProperty("COMMONEVENT_ITMNODE", "");
       	String eventOriginNode = (String)evrow.getProperty("SOURCE", "");
       	Number eventType       = (Number)evrow.getProperty("EVENTTYPE", "");
			String eventGBLTMstring = (String) evrow.getProperty("TIMECREATED", "");
			String eventLCLTMstring = (String) evrow.getProperty("TIMEMODIFIED", "");				

           if (trace.isTracing( classOf.Detail )) 
               	 trace.print("targetModel for CEV ITM event: " 
					+ " eventID="+eventID
					+ "  eventShortName=" + eventShortName
               		+ ", eventText=" + eventText
               		+ ", eventDelta=" + eventDelta
               		+ ", eventNode="  + eventNode
               		+ ", eventOriginNode=" + eventOriginNode
               		+ ", eventGBLTMstring=" + eventGBLTMstring
               		+ ", eventLCLTMstring=" + eventLCLTMstring);
       		
       		// The short name is preferred; null or empty falls back to the event ID. Example:
       		// SHORTNAME "" and NAME "E1" give SITNAME "E1".
       		pmodel.putProperty( "ISITSTSH.SITNAME",           (eventShortName != null && eventShortName.length() > 0) ? eventShortName : eventID);
       		pmodel.putProperty( "ISITSTSH.NODE",              eventNode);
       		pmodel.putProperty( "ISITSTSH.ORIGINNODE",        eventOriginNode);
		    pmodel.putProperty( "ISITSTSH.ATOMIZE",                eventText);
		    pmodel.putProperty( "ISITSTSH.DELTASTAT",        eventDelta);
        	    pmodel.putProperty( "ISITSTSH.TYPE",                     eventType);
		    pmodel.putProperty( "ISITSTSH.GBLTMSTMP",          eventGBLTMstring);
        	    pmodel.putProperty( "ISITSTSH.LCLTMSTMP",          eventLCLTMstring);
        	    targetsArray.add(pmodel);
	    }
	    else if (targetObject instanceof PBasedTable.Row)
	    {
		// Plain table rows are revalidated before use because the table view may show a stale
		// status.
		PBasedTable.Row evrow = (PBasedTable.Row)targetObject;
		PBasedModel pmodel = null;
    		String lcltmstmp = (String)evrow.getProperty("KFWTSIT.EA_LCLTMSTMP", "");
    		String deltaStat = (String)evrow.getProperty("KFWTSIT.EA_DELTASTAT", "");
                   int type = ((Integer)evrow.getProperty("KFWTSIT.EA_TYPE", "")).intValue();
    		// Rows already at status "N" skip revalidation and go straight to createTargetModel.
    		if (!deltaStat.equals("N"))
       		{
		    /**
		     *  Lookup target event info in Navigator
		     */
		    Pair eventStatus = getEventStatusFromNavigator(workspace, evrow);

		    // If the event is not in the Navigator, retrieve the entire model from the server.
		    if(eventStatus != null)
		    {
        		// This reduces to !multPureAck || type != 1: the Navigator's status and local
        		// timestamp replace the table's, except for type 1 events when multPureAck is on.
        		if(!multPureAck || (multPureAck && type != 1))
        		{
            		    deltaStat = (String)eventStatus.first;
            		    lcltmstmp = (String)eventStatus.second;
         		}
		    }
		    else
		    {	
		    	
        		// The server lookup needs a model, so one is built here from the table values and
        		// reused below instead of being created again.
        		pmodel = createTargetModel( evrow, deltaStat, lcltmstmp );
        		PBasedModel fullModel = AckEventNotesUtility.getModelFromServer(pmodel); 
        				         		
       			    // A null result forces status "N", which differs from the table unless the
       			    // table already showed "N", and so sends the row through the validity check.
       			    if(fullModel == null)
       			    {
       				    // event not found on the server
       				    deltaStat = "N";                            
       			    }
       			    else if (action.equals("QUICKACK") || action.equals("REMOVEACK"))
       			    {
       			    // keep the full model for the quick ack / remove ack
       			    pmodel.putProperty("-16550", fullModel);
       		    }

       		    }
	    	       		
		    // Only a status that changed since the table was drawn is rechecked; any such change
		    // also schedules a workspace refresh at the end.
		    if(!deltaStat.equals(evrow.getProperty("KFWTSIT.EA_DELTASTAT", "")))
		    {
        		if (trace.isTracing( classOf.Detail ))
       		    {
        		trace.print("Event's current status: " + deltaStat + " differs from status in table view: " + evrow.getProperty("KFWTSIT.EA_DELTASTAT", ""));
        		}

        		refreshNeeded = true;

        		// Starts invalid and is cleared only for allowed combinations: ack or quick ack on
        		// "Y", "A", "E" or "F", remove ack on "A", notes on anything but "Y" or "X". Any
        		// other action name stays invalid. Example: table "Y", Navigator "A", REMOVEACK is
        		// kept.
        		boolean notValidToAck = true;

		    if(action.equals("ACK") || action.equals("QUICKACK"))
		    {
			if(deltaStat.equals("Y")  || deltaStat.equals("A") || 
       			   deltaStat.equals("E") || deltaStat.equals("F"))
			{
				notValidToAck = false;
			}
		    }	    
		    else if(action.equals("REMOVEACK"))
		    {
			if(deltaStat.equals("A"))
			{
			    notValidToAck = false;
			}
			}
		    else if((action.equals("EVENTNOTES")) && (!(deltaStat.equals("Y") || deltaStat.equals("X"))))
			{
			    notValidToAck = false;
			}

		    if(notValidToAck)
			{
        		someEventsNotValidToAck = true;
        		// Skips adding this row; the warning below is shown once however many rows were
        		// skipped.
        		continue;
		    }
        	    }
              }		
		// A model built for the server lookup is reused so its stashed full model survives;
		// otherwise one is built with the possibly updated status and timestamp.
		if(pmodel == null)
                	pmodel = createTargetModel( evrow, deltaStat, lcltmstmp );
		targetsArray.add(pmodel);
	    }
	}

	// Shown on the calling thread before any action runs, using the Adapter's component to find
	// the parent frame.
	if (someEventsNotValidToAck)
	{
	    Adapter navAdapter = (Adapter)ctx.get( "-4301" );
	    JOptionPane.showMessageDialog(WindowAdapter.getFrame((java.awt.Container)navAdapter.getComponent()), msgBundle.getString("ACK_ACTION_NO_LONGER_VALID"), bundle.getString( "KFW002" ), JOptionPane.WARNING_MESSAGE);
	}

	if (targetsArray.size() > 0)
	{
	    // The array is created as PBasedModel[] and only then filled through copyTo, so the cast
	    // on the following line succeeds.
	    Object tmpObj[] = new PBasedModel[targetsArray.size()];
	    targetsArray.copyTo(tmpObj);
	    PBasedModel[] targetModel = (PBasedModel[])tmpObj;

	    // Quick ack and remove ack need no dialog; they are sent directly from a worker thread.
	    if (action.equals("QUICKACK") || action.equals("REMOVEACK"))
   	{
		/**
		 * The quick ack or remove ack runs on a separate thread, which
		 * afterwards refreshes the workspace.
		 */
		final java.awt.Container rootCont = (java.awt.Container)ctx.get( "-18007" );
		final Adapter currAdapter = (Adapter)ctx.get( "-4301" );
		// Hashtable.clone and array clone are shallow, giving the thread its own containers while
		// sharing the same models and values.
		final Hashtable currCtx = (Hashtable)ctx.clone();
		final String currAction = new String(action);
		final PBasedModel[] tm = (PBasedModel[])targetModel.clone();
		Thread pThread = new Thread()
			{
				public void run() {
			try
			{
			    // Runs off the event dispatch thread because it may wait on server lookups and
			    // requests for each target.
			    doActionFromMenu( currCtx, currAction, tm );
	
			    // Waits five seconds after the requests before refreshing; an interruption just
			    // ends the wait early.
			    try{ Thread.sleep( 5000 ); }catch(Exception e1){}
	
			    // The refresh and the busy-cursor reset are done on the event dispatch thread;
			    // both are skipped when no Adapter was in the context.
			    SwingUtilities.invokeLater(
				new Runnable()
				{
				    public void run()
				    {
		    			// Force a refresh of the workspace
					if (currAdapter != null)
					{
	   					((Adapter)currAdapter).getWorkspace().
	        							refreshModels(0);
						UIFeedbackMgr.
							setForegroundBusy( rootCont, Boolean.FALSE.booleanValue(), 
									   Boolean.TRUE.booleanValue(), Boolean.FALSE.booleanValue() );
					}
				    }
				} );
			}
			catch( final Exception e )
			{
			    // Any exception from the actions clears the busy state and reports the exception
			    // text in an error dialog, again on the event dispatch thread.
			    SwingUtilities.invokeLater(
				new Runnable()
				{
				    public void run()
				    {
					UIFeedbackMgr.
						setForegroundBusy( rootCont, Boolean.FALSE.booleanValue(), 
								   Boolean.TRUE.booleanValue(), Boolean.FALSE.booleanValue() );
					JOptionPane.showMessageDialog( rootCont, e.toString(), bundle.getString( "KFW002" ), JOptionPane.ERROR_MESSAGE );
				    }
				} );
			}
		    }
		};
	
		// Switch to busy cursor during this operation
		UIFeedbackMgr.
		setForegroundBusy( rootCont, Boolean.TRUE.booleanValue(), 
				   Boolean.TRUE.booleanValue(), Boolean.FALSE.booleanValue() );
	
		// Cleared because the worker thread refreshes the workspace itself once its requests are
		// done.
		refreshNeeded = false;
		// Started only after the busy cursor is set, so the cursor is showing before any work
		// begins.
		pThread.start();
	    }
	    else
	    {
		// Any other action, including an empty one, opens the dialog with the collected models and
		// the acknowledge permission flag.
		AckDialog theDlg = new AckDialog( (java.awt.Container)ctx.get( "-18007" ), haveACE, targetModel, action );
		theDlg.setVisible(true);
	    }
	}
  
	// Refresh for rows whose status had changed; any exception from it is ignored so execute still
	// ends its trace.
	if (refreshNeeded)
	{
	    try
	    {
		workspace.refreshModels(1);
	    }
	    catch(Exception e)
	    {
	    }
	}

	trace.exit();
    }

    /**
     * Performs the Remove Ack Quick ACK action.
     *
     *	@param	ctx	context stuff from Toolkit/Dispatcher
     *	@param	action  remove ack or quickack indicator
     *  @param  targets the Remove Ack selected event
     */
     private void doActionFromMenu( Hashtable ctx, String action, Object[] targets) {
	// Processes each target in turn; a failed request for one target does not stop the rest.
	Function trace = unit.entry(entryOf.Public, RASdoActionFromMenu);
	boolean refreshNeeded = false;
        // Replaced for each target; the initial empty model is never sent.
        PBasedModel pModel = new PBasedModel();

 	if (trace.isTracing( classOf.Detail )) trace.print("The context menu item action selected is ==> "
 					       + action + " <== for " + targets.length + " events." );
	for(int i = 0; i < targets.length; i++)
	{
	Object next = targets[i];
            if (next instanceof PBasedModel)
            {
                 pModel = (PBasedModel)next;
                 // A full model stashed by execute is preferred, and the key is then removed from
                 // the wrapper model that carried it.
                 Object q = pModel.getProperty("-16550", null);
                 if (q != null)
                 {
                     pModel = (PBasedModel)q;
                     //After retrieving the entire model, remove the old one
                     ((PBasedModel)next).removeProperty("-16550");
                 }
                 else
                 {
                     // get the latest model from the server so that the delta stat is current
                     pModel = AckEventNotesUtility.getModelFromServer(pModel);
	             // If the server lookup returns null, the model passed in is sent as it stands.
	             if (pModel == null)
                     {
                        pModel = (PBasedModel)next;
                     }
        }

		// QUICKACK sets status "A" and REMOVEACK sets "E"; the default "A" covers any other action
		// name.
		String deltastat = "A";

		if (action.equals("QUICKACK"))
		{
		  deltastat = "A";
		}
       else if (action.equals("REMOVEACK")) 
       { 
     		deltastat = "E";
 	}
	 		
	// Status, the current time as a timestamp and the flag and count values are written before the
	// note is built and the request sent.
	pModel.putProperty("ISITSTSH.DELTASTAT", deltastat);
        pModel.putProperty("-16559", FW_Utility.ctTimeStampFromCalendar(Calendar.getInstance()));
      	pModel.putProperty("-16560", new Boolean(false));
      	pModel.putProperty("-16555", new Integer(0));
     	pModel.putProperty("-16557", new Boolean(false));

	// append the action note to the existing acknowledgement text
   	StringBuffer origMessage = AckEventNotesUtility.removeEndTag(new StringBuffer((String)pModel.getProperty("-16550", "")));
        // The note is a header plus the bundle text for the action; when earlier text exists it is
        // kept first with its end tag removed and the new note appended after it.
        StringBuffer newText = new StringBuffer(AckEventNotesUtility.getNoteHeader());
	if(action.equals("QUICKACK"))
	{
           newText = newText.append(bundle.getString( "KFWea0002" ));
        }
	else if(action.equals("REMOVEACK"))
	{
           newText = newText.append(bundle.getString( "KFWea0003" ));
	}
	if(origMessage != null && origMessage.toString().trim() != "")
        {	
            newText = origMessage.append(newText);	
        }
 	// The combined note replaces the model's text property after prepareText formats it.
 	pModel.putProperty("-16550", AckEventNotesUtility.prepareText(newText).toString());


	// this is the current user doing the deed to the model
	String currentUser = (String)AckEventNotesUtility.getCurrentUser();

	// this is the former owner of the model
	String formerOwner = (String)pModel.getProperty("-16554", "");

	// Stays false when no request is sent, as for a quick ack by the user who already owns the
	// event.
	boolean requestSuccess = false;
	if (action.equals("QUICKACK"))
	{
  	  // Quick ack takes ownership for the current user and sends only when the owner changes; if
  	  // that user already owns the event nothing is sent.
  	  if(!currentUser.equals(formerOwner))		// ok to update owner
	  { 
		pModel.putProperty("-16554", currentUser);
	  	requestSuccess = sendRequest(pModel);
	  }
	} 

        else if (action.equals("REMOVEACK"))
        {
		// Remove ack clears the owner and always sends the request.
		pModel.putProperty("-16554", "");
	  	requestSuccess = sendRequest(pModel);
        }
		
	if (requestSuccess) { refreshNeeded = true; }
      }
		else 
		{
		  // Targets that are not models are only traced at error level, never reported to the
		  // user.
		  if (trace.isTracing( classOf.Error )) 
                        {
             trace.print("Do not recognize the model to be Quick Ack'd or Removed");
             trace.print("The model: " + next ); 
            }
		}      
	}	

	trace.exit();
 }

    /**
     * Sends the acknowledgement request for the model.
     *
     * @param	pModel	the model containing the necessary info
     * @return	true if the request was sent
     *
     */
	  private boolean sendRequest(PBasedModel pModel)
	  {
	    // Returns true unless building or executing the request throws; the request's own outcome
	    // is not otherwise checked.
	    Function trace = unit.entry(entryOf.Public, RASsendRequest);
	    PBasedRequest rqst = null;
	    boolean success = true;

	    try
	    {
		// The request is built from the model's "-2003" property, with "" when the model has none.
		rqst = RequestFactory.makeRequest("EVENTRESULTI",
			     1, "",
			     (String)pModel.getProperty("-2003", ""));
   		if (trace.isTracing( classOf.Detail )) 
   			{
    		         String uuid = (String)pModel.getProperty("-16564");
    		         trace.print("The UUID of the event to QuickAck is ==> " + uuid);
            	}
		// The whole model is attached as the request object, so every property set in
		// doActionFromMenu travels with it.
		rqst.setObject(pModel);
  		rqst.execute();
	    }
	    catch(Exception e)
	    {
    		// Exceptions are caught so one failed target does not abort the caller's loop; the
    		// details appear only in the error trace.
    		success = false;

    		if (trace.isTracing( classOf.Error )) 
    			{
    		        trace.print("Exception from Quick Ack put: " + e);
    		        trace.print("The rqst: " + rqst);
    		}
	    }

	    if (success)
	    {
    		if (trace.isTracing( classOf.Detail )) 
    		{
    		        trace.print("Acknowledgement (quick) data sent: ");
    		       trace.print("--> Owner                = " + (String)pModel.getProperty("-16554"));
              	  trace.print("--> DeltaStat            = " + (String)pModel.getProperty("ISITSTSH.DELTASTAT"));
    		       trace.print("--> Sitname              = " + (String)pModel.getProperty("ISITSTSH.SITNAME"));
    		       trace.print("--> Atomize              = " + (String)pModel.getProperty("ISITSTSH.ATOMIZE"));
    		       trace.print("--> Origin Node          = " + (String)pModel.getProperty("ISITSTSH.ORIGINNODE"));
    		       trace.print("--> Global time          = " + (String)pModel.getProperty("ISITSTSH.GBLTMSTMP"));
    		       trace.print("--> Local time           = " + (String)pModel.getProperty("ISITSTSH.LCLTMSTMP"));
    		       trace.print("--> Node                 = " + (String)pModel.getProperty("ISITSTSH.NODE"));
    		       trace.print("--> Event Type           = " + (Number)pModel.getProperty("ISITSTSH.TYPE"));
    		       trace.print("--> Event UUID           = " + (String)pModel.getProperty("-16564"));
    		       trace.print("--> Event Ref ID         = " + (String)pModel.getProperty("-16507"));
    		       trace.print("--> Ack Event Time       = " + (String)pModel.getProperty("-16561"));
    		       trace.print("--> Ack Event Local Time = " + (String)pModel.getProperty("-16563"));
    		       trace.print("--> Expire Delta         = " + pModel.getProperty("-16555"));
    		       trace.print("--> Expire Time          = " + (String)pModel.getProperty("-16556"));
       	  trace.print("--> Prefer Expire Time   = " + pModel.getProperty("-16560"));
		       trace.print("--> Use HUB time         = " + pModel.getProperty("-16557"));
    		       trace.print("--> Ack Text             = <" + (String)pModel.getProperty("-16550") + ">");
		 }
	    }
	    // exitFunction returns the Boolean it is given, which is unwrapped to the result.
	    return ((Boolean)trace.exitFunction( Boolean.valueOf( success ) )).booleanValue();
	}

	 /**
	  *  Looks up the target event in the Navigator and returns its delta
	  *  status and local timestamp, or null if it is not found.
	  */
    private Pair getEventStatusFromNavigator(Workspace workspace, PBasedTable.Row evrow)
	{
	    // Returns null when the event cannot be found or when any link in context, tree model or
	    // root node is null; each null is traced at error level.
	    Function trace = unit.entry(entryOf.Private, "getEventStatusFromNavigator(Workspace, PBasedTable.Row)");
	    Pair retStatus = null;
 	 
	    SGraphContext currentContext = (SGraphContext)workspace.getNavigator().getCurrentContext();
	    if (currentContext == null)
	    {
    		if (trace.isTracing( classOf.Error )) 
    		{
    		         trace.print("Navigator context is null");
    		}
	    }
	    else {
		PBasedTree model = (PBasedTree)currentContext.getModel();
		if (model == null)
		{
		    		if (trace.isTracing( classOf.Error )) 
    				{
    		         		trace.print("Navigator tree model is null");
    				} 		
		}
	    	else 
	    	{
		    	PBased rootNode = (PBased) model.getRootNode();
		    	if (rootNode == null)
		    	{
		    		if (trace.isTracing( classOf.Error )) 
    		    	{
    		        	trace.print("Navigator root is null");
    		    	}
		    	} 
		    	else 
		    	{
  		        	// The event is matched in the Navigator by situation name, origin node and
  		        	// atomize value taken from the table row.
  		        	String target_sitname = (String)evrow.getProperty( "KFWTSIT.EA_SITNAME" );
  		        	String target_originnode = (String)evrow.getProperty( "KFWTSIT.EA_ORIGINNODE" );
		        	String target_atomize = (String)evrow.getProperty( "KFWTSIT.EA_ATOMIZE" );
			
		        	if (trace.isTracing( classOf.Detail )) 
		        	{
              		trace.print("Searching navigator for event with criteria:" +
                          		" sitname="+target_sitname+
                          		", originnode="+target_originnode+
                          		", atomize="+target_atomize);
		        	}
			 
                   	MappedEvent domEvent = currentContext.locateEventInNode( rootNode, target_sitname, target_originnode, target_atomize );
		    
		        	if (domEvent != null)
		        	{
		    			// The pair holds the mapped event's extra element 0 as the delta status
		    			// and element 5 as the local timestamp, read by execute in that order.
		    			retStatus = new Pair();
		    			Sequence e = domEvent.extra;
               		retStatus.first  = (String)e.at( 0 );
               		retStatus.second = (String)e.at( 5 );

              		if (trace.isTracing( classOf.Detail )) 
              		{
              	  		trace.print("==> Found event in navigator: deltastat="+retStatus.first+", lcltmstmp="+retStatus.second);
              		}
                 	} 
                 	else 
                 	{
                  		if (trace.isTracing( classOf.Detail )) 
                		{
                  			trace.print("==> Event not found in navigator");
                		}
                 	}
		    	}
	    	}
	    }
  
	return (Pair)trace.exitFunction( retStatus );
    }
    
    /**
     * Copies the row's EA_ columns onto the matching ISITSTSH keys with "" for missing values;
     * status and local timestamp come from the arguments because execute may have refreshed them.
     */
    private PBasedModel createTargetModel( PBasedTable.Row evrow, String deltaStat, 
					  String lcltmstmp ) {
      Function trace = unit.entry(entryOf.Private, "createTargetModel(PBasedTable.Row,String,String)");
	PBasedModel pmodel = new PBasedModel();
	pmodel.putProperty("ISITSTSH.SITNAME", evrow.getProperty( "KFWTSIT.EA_SITNAME", "" ));
	pmodel.putProperty("ISITSTSH.NODE", evrow.getProperty( "KFWTSIT.EA_NODE", "" ));
	pmodel.putProperty("ISITSTSH.ORIGINNODE",  evrow.getProperty( "KFWTSIT.EA_ORIGINNODE", "" ));
        pmodel.putProperty("ISITSTSH.ATOMIZE",  evrow.getProperty( "KFWTSIT.EA_ATOMIZE", "" ));
        pmodel.putProperty("ISITSTSH.DELTASTAT",  deltaStat);
        pmodel.putProperty("ISITSTSH.TYPE",  evrow.getProperty( "KFWTSIT.EA_TYPE", "" ));
        pmodel.putProperty("ISITSTSH.GBLTMSTMP",  evrow.getProperty( "KFWTSIT.EA_GBLTMSTMP", "" ));
        pmodel.putProperty("ISITSTSH.LCLTMSTMP",  lcltmstmp);
        // UUID and reference ID are copied too; sendRequest traces them for the acknowledgement
        // request.
        pmodel.putProperty("-16564", evrow.getProperty( "KFWTSIT.EA_UUID", "" ));
        pmodel.putProperty("-16507", evrow.getProperty( "KFWTSIT.EA_REFID", "" ));

	return (PBasedModel)trace.exitFunction( pmodel );
    }

}
