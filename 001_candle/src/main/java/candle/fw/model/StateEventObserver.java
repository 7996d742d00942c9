package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Interpreter;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.lang.reflect.Method;

/**
 * State specific event observer class.
 * 
 * <table border="1" width="100%">
 *   <tr><th>Event Type</th></tr>
 *   <tr><td>"STATEEVENT"</td></tr>
 * </table>
 */
public class StateEventObserver extends EventObserver
{

   //////////////////////////////////////////////////////////////////////////
   //
   // Class constants 
   //
   //////////////////////////////////////////////////////////////////////////

   private static final String IBMCopyright =  FW_Globals.IBMCopyright;

   //////////////////////////////////////////////////////////////////////////
   //
   // Class members
   //
   //////////////////////////////////////////////////////////////////////////

   //
   // User manager class and accessor, looked up reflectively at class load.
   //
   public  static Class  classUserManager	 	= null;
   public  static Method methodGetCurrentUser 	= null;
   
   // Presentation context classes, looked up reflectively at class load and
   // used to locate the navigator model when checking the event's path.
   public  static Class  classSGraphContext		 = null;
   public  static Class  classPushKeyedContext   = null;
   
   private static boolean isIgnoreEventsFromMissingSourceEnabled = false;
   private static String ignoreEventsFromMissingSourceOption;
   static {
  	 ignoreEventsFromMissingSourceOption = CNPGlobalAppContext.getProperty("tep.ignore.event.from.missing.source"); 
  	 if (ignoreEventsFromMissingSourceOption != null) {
  		if (ignoreEventsFromMissingSourceOption.equalsIgnoreCase("true"))
  			isIgnoreEventsFromMissingSourceEnabled = true;
  	 }
   }


   //////////////////////////////////////////////////////////////////////////
   //
   // Instance members
   //
   //////////////////////////////////////////////////////////////////////////



   /**
    * The object id to scope event values. The scoping logic compares the
    * filter value against the object id column of each state event row.
    * The filter value is strict simple matching, no wildcarding (... or * or %)
    */
   private Object   dispatchScopingFilterId = null;

   /**
    * The event severity that will limit which events will be dispatched to the registered event handler agent.
    * Events with severity greater than this limit will be ignored.
    * This variable is designed to keep less severe events from being sent to certain event processing agents.
    * NOTE: A value of -1 (or negative) will bypass this logic.
    */
   private int dispatchSeverityFilter = -1;


   static Unit unit = null;
   static 
   {
	   unit       = new Unit("StateEventObserver", "candle.fw.model", "1.14.1.4");
	   try
	   {
		   classUserManager     = Class.forName("candle.fw.model.UserManager");
		   methodGetCurrentUser = classUserManager.getMethod("getCurrentUser", (Class[]) null);
		   classSGraphContext   = Class.forName("candle.fw.pres.SGraphContext");
		   classPushKeyedContext = Class.forName("candle.fw.pres.PushKeyedContext");
	   }
	   catch (Exception e)
	   {
		   // Classes not available; the related checks are skipped
	   }
   }


   //////////////////////////////////////////////////////////////////////////
   //
   // Instance constructors
   //
   //////////////////////////////////////////////////////////////////////////

   public StateEventObserver()
   {
	  Function      f = unit.entry(entryOf.Public, "StateEventObserver()");
      if (f.isTracing(classOf.Detail)) {
    	  f.print("TEP startup ignoreEventsFromMissingSourceOption = " + ignoreEventsFromMissingSourceOption);
      }

      f.exit();
   }

   /**
    * Constructor with client based event handler.
    */
   public StateEventObserver(EventHandler pHandler)
   {
      this(pHandler, true);
      Function  f = unit.entry(entryOf.Public, "StateEventObserver(EventHandler)");
      f.exit();
   }

   /**
    * StateEventObserver constructor with client based event handler and
    * in-line flag, both passed on to the superclass.
    */
   public StateEventObserver(EventHandler pHandler, boolean pInline)
   {
      super(pHandler, pInline);

      Function  f = unit.entry(entryOf.Public, "StateEventObserver(EventHandler,boolean)");
      f.exit();
   }


   //////////////////////////////////////////////////////////////////////////
   //
   // Instance methods
   //
   //////////////////////////////////////////////////////////////////////////

   /**
    * Overriden to enforce security
    */
   public Object initialize (MutablePBased pParent)
   {
      Function  f = unit.entry(entryOf.Public, "initialize(MutablePBased)");
      User u = getCurrentUser();

      // Disallow initialize if the current user can't view events
      if (u != null && !u.isPermitted("KFW/EVENT/*/VIEW"))
         throw new SecurityException("User not authorized for Status Display / View");

      super.initialize(pParent);

      return f.exitFunction(this);
   }


   /**
    * Set the object id to which event dispatch will be scoped.
    */
   public void setDispatchScopingFilterId(String pObjectId)
   {
      Function  f = unit.entry(entryOf.Public, "setDispatchScopingFilterId(String)");

      //
      // Save/reset object id for scope filtering
      //
      if (pObjectId != null && pObjectId.length() != 0)
      {
         dispatchScopingFilterId = pObjectId;
      }
      else
      {
         resetDispatchScopingFilterId();
      }

      if (f.isTracing(classOf.Detail) && dispatchScopingFilterId != null)
      {
         f.print ("State event dispatch scoping filter set to object id: " + dispatchScopingFilterId);
      }

      f.exit();
      return ;
   }


   /**
    * Reset the object id scope.
    */
   public void resetDispatchScopingFilterId()
   {
      Function  f = unit.entry(entryOf.Public, "resetDispatchScopingFilterId(String)");

      //
      // Reset object id for scope filtering
      //
      dispatchScopingFilterId = null;

      if (f.isTracing(classOf.Detail))
      {
         f.print ("State event dispatch scoping filter has been reset");
      }

      f.exit();
      return ;
   }


   /**
    * Set the limiting severity with which events will be dispatched.
    * This variable is designed to keep less severe events from being sent to certain event processing agents.
    *
    * NOTE: A value of -1 (or negative) will bypass this logic.
    */
   public void setDispatchSeverityFilter(int pLimitingSeverity)
   {
      Function  f = unit.entry(entryOf.Public, "setDispatchSeverityFilter(int)");

      if (pLimitingSeverity < 0)
      {
         //
         // Reset dispatch severity limit.
         //
         resetDispatchSeverityFilter();
      }
      else
      {
         //
         // Save dispatch severity limit
         //
         dispatchSeverityFilter = pLimitingSeverity;
      }

      if (f.isTracing(classOf.Detail) && dispatchSeverityFilter > -1)
      {
         f.print ("State event dispatch severity limit has been set to: " + dispatchSeverityFilter);
      }

      f.exit();
      return ;
   }


   /**
    * Reset the limiting severity with which events will be dispatched.
    * Events dispatched will not be scoped to this filter unless explicitly set with the
    * <code>setDispatchSeverityFilter(int)</code> method.
    */
   public void resetDispatchSeverityFilter()
   {
      Function  f = unit.entry(entryOf.Public, "resetDispatchSeverityFilter()");

      dispatchSeverityFilter = -1;

      if (f.isTracing(classOf.Detail))
      {
         f.print ("State event dispatch severity filter has been reset");
      }

      f.exit();
      return ;
   }




   /**
    * Determine whether the event set carries a state event ("STATEEVENT")
    * and, if ignoring events from a missing source is enabled, whether
    * the event's path allows it to be processed.
    */
   public boolean willProcess(PBasedTable pEventSet)
   {
      Function     f = unit.entry(entryOf.Private, "willProcess(PBasedTable)");

      //
      // Reject processing of events as default
      //
      boolean   willProcess = false;

      //
      // Retrieve specific event property
      //
      MappedEvent me = (MappedEvent) pEventSet.getProperty("-1025");

      //
      // Verify that this is a state event == "STATEEVENT"
      //
      if( me != null && me.type.equals("STATEEVENT") )
      {
         willProcess = true;
      }
      
      // Check if we should do the check to ignore the event.
      if (f.isTracing(classOf.Detail)) {
      	f.print("isIgnoreEventsFromMissingSourceEnabled = " + isIgnoreEventsFromMissingSourceEnabled);
      }
      if (willProcess && isIgnoreEventsFromMissingSourceEnabled) {
      	try {
      		if (f.isTracing(classOf.Detail)) {
      			f.print("IZ97984 - checking path for event id = " + me.id);
      		}
    	 	willProcess = shouldPathEventBeProcessed(pEventSet);
          } catch (Exception e) {
          	if (f.isTracing(classOf.Error)) {
          		f.print("Exception ignored during path check, willProcess = " + willProcess + 
          				", exception: " + e);
          	}
          }
      	  if (f.isTracing(classOf.Detail)) {
      		  f.print("IZ97984 - event id " + me.id + (willProcess? " WILL " : " WILL NOT ") + "be processed");
      	  }
      }
      return f.exitFunction(willProcess);

   } // willProcess(PBasedTable)
   
   // Checks whether the event needs to be filtered out. The event's object
   // is looked up in the navigator model; it is processed only if the node
   // is found and its filter attribute is absent or contains the model's
   // current expanded value.
   protected boolean shouldPathEventBeProcessed(PBasedTable pEventSet) {
   		Function  f = unit.entry(entryOf.Restricted, "shouldPathEventBeProcessed(PBasedTable)");
   		boolean isAllowed = false;
   		
   		if (pEventSet != null && pEventSet.getRowCount() > 0) {
   			// get an instance of the navigator to see if we can find the object id 
   			Object sgraphContext = null;
   			
   			Object context = this.eventHandler.getContext();
   			if (context != null) {
   				if (context.getClass().equals(classSGraphContext)) {
   					sgraphContext = context;
   				} else if (context.getClass().equals(classPushKeyedContext)) {
   					// extract the navigator context behind the push keyed context
   					sgraphContext = Interpreter.invokeMethod("candle.fw.pres.PushKeyedContext", "getNavigatorContext", 
   							null, (Class[])null, context);
   				}
   			} else {
               sgraphContext = getNavigatorContext();
   			}
            if (sgraphContext != null) {
            	// we have the navigator; expand the tree down to the
				// object ids in the table, then look up the first one
				// in the model.
				int rowCount = pEventSet.getRowCount();
		     	String[] ids = new String[rowCount];
		     	for (int i = 0 ; i < rowCount ; i++) {
		     		ids[i] = (String)pEventSet.getCell(i, 2);
		     	}
		     	
		     	Interpreter.invokeMethod("candle.fw.pres.SGraphContext", "expandBranchToNode", 
		     			new Object[] {ids, new Boolean(false)}, 
		     			new Class[] {StringArrayClass(), boolean.class}, 
		     			sgraphContext);
		     	
		     	// find the id in the model.
		     	String eventObjectId = (String)pEventSet.getCell(0, 2);
		     	
		     	PropertySet propSet = new PropertySet();
		     	propSet.putProperty("-1020", eventObjectId);
		     	Object sourceModel = null;
		     	sourceModel = Interpreter.invokeMethod("candle.fw.pres.SGraphContext", "getModel", sgraphContext);
		     	PBased pBased = ((PBasedGraph)sourceModel).findFirst(propSet);
		     	
		     	if (pBased != null) {
		     		// we found the node; check its filter values against
		     		// the model's current expanded value
		     		Integer expanded = (Integer) ((PBased) Interpreter.invokeMethod("candle.fw.pres.SGraphContext", "getModel", sgraphContext)).getProperty("-5008");
		     		
		     		Array xfilters = (Array) pBased.getProperty("-5009");
		     		if (xfilters == null) {
		     			isAllowed = true;
		     		} else {
		     			if (xfilters.contains(expanded)) {
		     				isAllowed = true;
		     			}
		     		}
		     		
		     	}
            }
   		}
   		
   		return f.exitFunction(isAllowed);
   	}
   
   
   public Object getNavigatorContext() {
       Function  f = unit.entry(entryOf.Public, "getNavigatorContext()");
       Object navigatorContext = null;

       Object workplace = Interpreter.invokeMethod("candle.fw.pres.Workplace", "getWorkplace", null, (Class[])null, null);
       Object navigator = null;
       navigator = Interpreter.invokeMethod("candle.fw.pres.Workplace", "getNavigator", null, (Class[])null, workplace );
       if (f.isTracing(classOf.Detail))
    	   f.print("Found Navigator is Workplace Navigator");
       
       if (navigator == null) {
           if (f.isTracing(classOf.Error))
        	   f.print("Warning. Navigator not found");
       } else {
           Object nctx = Interpreter.invokeMethod("candle.fw.pres.Navigator", "getCurrentContext", navigator);        	   
           if (nctx == null) {
               if (f.isTracing(classOf.Error))
            	   f.print("Warning. Navigator context not found");           	   
           } else {
               if (nctx.getClass().equals(classSGraphContext)) {
                   if (f.isTracing(classOf.Detail))
                	   f.print("Navigator context found");
                   navigatorContext = nctx;
               } else {
                   if (f.isTracing(classOf.Error))
                	   f.print("Warning. Navigator context not SGraphContext: " + nctx.getClass().getName());
               }
           }
       }  	   
       
       return f.exitFunction(navigatorContext);
   }

   /**
    * Process <code>pEventSet</code> as a shared event table.
    * <p>
    * Each row in the event table is forwarded to the registered
    * event handler agent, followed by a summary event.
    * <p>
    */
   public void dispatchEvents(PBasedTable pEventSet)
   {
      Function     f = unit.entry(entryOf.Private, "dispatchEvents(PBasedTable)");

      if( willProcess(pEventSet) )
      {
         //
         // Get the mapped event information
         //
         MappedEvent  me = (MappedEvent) pEventSet.getProperty("-1025");
         PBasedTable  md = me.mapDataToTable();
         PBasedTable  xd = me.mapExtraToTable();

         if (f.isTracing(classOf.Detail))
         {
            f.print("Mapped Event being processed: ");
            f.print(me.toString());
         }

         //
         // For each row (state event), create a simple state event object
         //
         StateEvent se;
         Sequence   row;
         int       objectSeqno;
         String    tmpVal;
         String    typeVal;
         String    affVal;

         //
         // Hold values from the first object to help create composite event.
         //
         String    stateVal	 = "";
         Integer   severityVal = new Integer(-1);
         int       operationVal = StateEvent.NO_ACTION;
         int       acknowledgedVal = StateEvent.NOT_ACKNOWLEDGED;

         objectSeqno = 0;

         //
         // The state change type of the extra data applies to every row.
         //
         boolean deltaF = false;
         boolean deltaE = false;
         boolean deltaD = false;

         for(int rowNo=0; rowNo < pEventSet.size(); rowNo++)
         {
            //
            // Get the next state event row
            //
            row = pEventSet.getRow(rowNo);

            //
            // Immediately return if scoping filter is set and matches this event
            //
            if( dispatchScopingFilterId != null && dispatchScopingFilterId.equals((String) row.at(StateEvent.STATE_OBJECT_ID)) )
            {
               if (f.isTracing(classOf.Detail))
               {
                  f.print ("State event sequence iteration terminated due to scoping filter match: " + dispatchScopingFilterId);
               }
               f.exit();
               return ;
            }

            //
            // State event object severity filter test.
            //
            if(dispatchSeverityFilter > -1)
            {
               //
               // Check the object's severity, bypass object if the object severity is greater
               // than the dispatch severity limit set AND the event's severity is greater
               // than the dispatch severity limit.
               //
               int objectSeverity = ((Number) row.at(StateEvent.STATE_STATE_SEVERITY)).intValue();
               if( objectSeverity > dispatchSeverityFilter )
               {
                  int eventSeverity = ((Number) row.at(StateEvent.STATE_SEVERITY)).intValue();
  
                  if( eventSeverity > dispatchSeverityFilter )
                  {
                     if (f.isTracing(classOf.Detail))
                     {
                        f.print("State event bypassed due to object severity or event severity being > than severity filter");
                        f.print("Object severity <" + objectSeverity + ">, event severity <" + eventSeverity + ">, filter severity <" + dispatchSeverityFilter + ">");
                     }
                     continue;
                  }
                  else
                  {
                     //
                     // Move the event severity into the object severity slot
                     //
                     row.put(StateEvent.STATE_STATE_SEVERITY , row.at(StateEvent.STATE_SEVERITY));
                  }
               }
            }

            //
            // For the first row, pick up the mapped event information
            // carried by the row and evaluate the extra data.
            //
            if( rowNo == 0  && row instanceof  PBasedSequence )
            {
               // Extract the bag event from the first row and assign to me.
               MappedEvent tme = (MappedEvent) ((PBasedSequence) row).getProperty("-1025");

               if (tme != null) {
                  // take the new mapped event information, and set it up
                  // across the boards
                  me = tme;
                  md = me.mapDataToTable();
                  xd = me.mapExtraToTable();
               }

               if (xd != null)
               {
                  Pair atp = xd.locateColumn("ISITSTSH.AFFINITY");
                  if (atp != null)
                  {
                     affVal = (String) xd.getCell(0, ((Number) atp.second).intValue());
                     Affinity affinity = null;
                     try {
                     	affinity = new Affinity(affVal);
                     } catch (Exception e) {
                    	 if (f.isTracing(classOf.Error))
                    		 f.print("Error creating affinity object for: " + affVal);
                     }
                     User u = getCurrentUser();
                     if (u != null && !u.isApplicationAllowed(affVal) && affinity != null && !affinity.systems().equals(Affinity.globalAffinity().systems())) {
                        if (f.isTracing(classOf.Detail))
                        {
                           f.print("Event with " + affVal + " affinity is not allowed to be seen by this userId");
                        }
                        f.exit();
                        return ;
                     }
                  }

                  Pair dtp = xd.locateColumn("ISITSTSH.DELTASTAT");
                  if (dtp != null)
                  {
                     //
                     // State change type value
                     //
                     me.userArea = xd.getCell(0, ((Number) dtp.second).intValue());
                     if (me.userArea instanceof String)
                     {
                     	deltaF = ((String) me.userArea).equalsIgnoreCase("F");
                     	deltaE = ((String) me.userArea).equalsIgnoreCase("E");
                     	deltaD = ((String) me.userArea).equalsIgnoreCase("D");
                     }
                  }
                  xd = null;		// remainder of the extra data is purged
               }
            }


            //
            // Process the current event which has been converted to a table row
            //
            int rowOperation = ((Number) row.at(StateEvent.STATE_ACTION)).intValue();
            
            if (deltaD)
            	rowOperation = StateEvent.EVENT_DELETED;
            
            if( rowOperation != StateEvent.NO_ACTION)
            {
               //
               // Only send state events where action isn't NO_ACTION
               //
               // Create a new object position with current state information.
               //
               // But only create if object id and object type are present
               //
               tmpVal = (String)row.at(StateEvent.STATE_OBJECT_ID);
               typeVal = (String)row.at(StateEvent.STATE_OBJECT_TYPE);
               if (tmpVal.length() > 0 && typeVal.length() > 0)
               {
            	   se   = new StateEvent();
                   se.objectSeqno     = objectSeqno++;
                   se.objectId        = (String)row.at(StateEvent.STATE_OBJECT_ID);
                   se.objectType      = (String)row.at(StateEvent.STATE_OBJECT_TYPE);
                   se.objectName      = (String)row.at(StateEvent.STATE_OBJECT_NAME);

                   //
                   // Get state info for this instruction
                   // State name for the object
                   //
                   se.stateName       = (String) row.at(StateEvent.STATE_STATE_NAME);
                   se.severity        = new Integer(((Number) row.at(StateEvent.STATE_SEVERITY)).intValue());
                   se.operation       = rowOperation;
                   se.acknowledged    = ((Number) row.at(StateEvent.STATE_ACKNOWLEDGED)).intValue();
                   if (deltaF)
                	   se.acknowledged = StateEvent.IS_EXPIRED;
                   else
                   if (deltaE)
                	   se.acknowledged = StateEvent.IS_RESURFACED;
                   
                   se.stateAcknowledged = ((Number) row.at(StateEvent.STATE_STATE_ACKNOWLEDGED)).intValue();
                   if (deltaF)
                	   se.stateAcknowledged = StateEvent.IS_EXPIRED;
                   else
                   if (deltaE)
                	   se.stateAcknowledged = StateEvent.IS_RESURFACED;

                   se.objectSeverity  = new Integer(((Number) row.at(StateEvent.STATE_STATE_SEVERITY)).intValue());
                   se.eventInfo       = me;

                   //
                   // Remember state info for first state in event...
                   //
                   if( rowNo == 0 )
                   {
                      stateVal	 = se.stateName;
                      severityVal   = se.severity;
                      operationVal  = se.operation;
                      acknowledgedVal = se.acknowledged;
                   }
                   forwardEvent(se);

               }
               else
               {
                  if (f.isTracing(classOf.Detail))
                  {
                     f.print("State Event received has no Object Id and/or Object Type; event being ignored: ");
                     f.print("--> Object Id    = " + row.at(StateEvent.STATE_OBJECT_ID));
                     f.print("--> Object Type  = " + row.at(StateEvent.STATE_OBJECT_TYPE));
                     f.print("--> Object Name  = " + row.at(StateEvent.STATE_OBJECT_NAME));
                     f.print("--> State Name   = " + row.at(StateEvent.STATE_STATE_NAME));
                     f.print("--> Severity     = " + row.at(StateEvent.STATE_SEVERITY));
                     f.print("--> Operation    = " + row.at(StateEvent.STATE_ACTION));
                     f.print("--> Acknowledged = " + row.at(StateEvent.STATE_ACKNOWLEDGED));
                     f.print("--> State Ack    = " + row.at(StateEvent.STATE_STATE_ACKNOWLEDGED));
                     f.print("--> Object State = " + row.at(StateEvent.STATE_STATE_SEVERITY));
                  }
               }
            }

         } // for

         //
         // Create a summary state event which represents all of
         // the input state events. The last event posted is the
         // summary state event.
         //

         se = new StateEvent();
         StringBuffer   eidb = new StringBuffer();
         String         atsh = null;

         if( md != null && md.getRowCount() > 0 )
         {
            atsh = (String) md.getCell(0, 2);
         }

         eidb.append(me.id).append('@').append(me.sourceId);
         eidb.append('@').append(atsh);

         if( me.text != null && me.text.length() > 0 )
         {
            eidb.append('@');
            eidb.append(me.text);
         }

         se.objectId = eidb.toString();
         se.objectType = "EVENT";
         se.objectName = me.id;
         se.objectSeqno  = objectSeqno++;
         se.stateName    = stateVal;
         se.objectSeverity = severityVal;
         se.severity     = severityVal;
         se.operation    = operationVal;
         se.acknowledged = acknowledgedVal;
         se.stateAcknowledged = acknowledgedVal;
         se.eventInfo    = me;

         if (f.isTracing(classOf.Detail))
         {
            f.print("Event ID: " + eidb.toString() + " HashCode: " + se.hashCode());
         }
         forwardEvent(se);

      }
      else
      {
         if (f.isTracing(classOf.Detail))
         {
            f.print("Error: Received event has no corresponding event information or is of wrong type; event being ignored");
            f.print("Error: Received event: " + pEventSet.toString());
         }
      }

      f.exit();
      return ;
   }


   /**
    * Forward a State Event to the client EventHandler for processing.
    * <p> 
    */
   private void forwardEvent(StateEvent pEvent)
   {
      Function  f = unit.entry(entryOf.Private, "forwardEvent(StateEvent)");

      //
      // Forward the state event to the EventHandler
      //
      try
      {
         if(eventHandler!=null){
            eventHandler.processEvent(pEvent);
         }
      }
      catch(Exception x)
      {
         if (f.isTracing(classOf.Error))
         {
            f.print("EXCEPTION: Error occurred while processing state event in handler");
            f.print("EXCEPTION: " + x.toString());
            f.print("EXCEPTION: State event being processed: ");
            f.print("           --> Object Id    = " + pEvent.objectId);
            f.print("           --> Object Type  = " + pEvent.objectType);
            f.print("           --> Object Name  = " + pEvent.objectName);
            f.print("           --> State Name   = " + pEvent.stateName);
            f.print("           --> Severity     = " + pEvent.severity);
            f.print("           --> Operation    = " + pEvent.operation);
            f.print("           --> Acknowledged = " + pEvent.acknowledged);
            f.print("           --> State Ack    = " + pEvent.stateAcknowledged);
            f.print("           --> Event info   = " + pEvent.eventInfo);
         }
      }
      
      f.exit();
      return ;

   } // forwardEvent()
   
   // Get current user from the user manager if present
   private User getCurrentUser() {
	  Function  f = unit.entry(entryOf.Private, "getCurrentUser()");
      User      u = null;
      if (methodGetCurrentUser != null) {
    	  try {
    		  u = (User)methodGetCurrentUser.invoke(null, (Object[])null);
    	  } catch (Exception e) {
			if (f.isTracing(classOf.Error))
    		 f.print(e, true);
    		  // throw security exception if we can't get the current user
    		  throw new SecurityException("User authority could not be determined");
    	  }
      }
      return (User) f.exitFunction(u);
   }
   
   static Class classForName(String obj)
   {
      try
      {
         return Class.forName(obj);
      }
      catch(ClassNotFoundException x)
      {
         NoClassDefFoundError e = new NoClassDefFoundError();
         e.initCause(x);
         throw e;
      }
   }
   
   static Class stringArrayClass;
   
   Class StringArrayClass() {
	   if (stringArrayClass == null) {
		   stringArrayClass = classForName("[Ljava.lang.String;");
	   }
	   return stringArrayClass;
   }
   

   //---------------------------------------------------------------------
   /**
    * An interface useful for creating user defined StateEvent tables.
    * 
    */
   public interface StateEventMap
   {
      /**
       * The StateEvent column symbolic name for the name of the state event.
       */
      public static final int STATENAME = 0;
      
      /**
       * The StateEvent column symbolic name for the severity of the state event.
       */
      public static final int SEVERITY = 1;
      
      /**
       * The StateEvent column symbolic name for the object ID of the state event.
       */
      public static final int OBJECTID = 2;
      
      /**
       * The StateEvent column symbolic name for the object type of the state event.
       */
      public static final int OBJECTTYPE = 3;
      
      /**
       * The StateEvent column symbolic name for the object name of the state event.
       */
      public static final int OBJECTNAME = 4;
      
      /**
       * The StateEvent column symbolic name for the action of the state event.
       */
      public static final int ACTION = 5;
      
      /**
       * The StateEvent column symbolic name for the object acknowledged of the state event.
       */
      public static final int ACKNOWLEDGED = 6;
      
      /** 
       * The StateEvent column symbolic name for the state acknowledged of the 
       * state event.
       */
      public static final int STATE_ACKNOWLEDGED = 7;
      
      /**
       * The StateEvent column symbolic name for the object's severity of the
       * state event.
       */
      public static final int OBJECT_SEVERITY = 8;
   }
   //---------------------------------------------------------------------

} // StateEventObserver
