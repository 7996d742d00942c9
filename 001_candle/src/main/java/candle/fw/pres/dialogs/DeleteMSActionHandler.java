/*
 * Removes offline managed systems picked either from a navigator tree node or from table rows,
 * then prunes them from the navigator view. isEnabled and executeInBackground both dispatch on the
 * first parameter: DELETEMGSYS takes the navigator path and DELETEMGSYS2 takes the table path.
 * execute stores its arguments in fields and starts a worker thread. That thread's run queues busy
 * feedback on the event thread, does the work, then queues its removal. For a selected system the
 * code resolves the name through the managed system list and asks the FindThruNode report for its
 * through node. It hands both to deleteIt, which may ask the user to confirm removing dependent
 * systems, sends the DeleteManagedSystem request and updates the navigator topology. Table
 * removals queue their topology changes and apply them as one batch after the workspace models are
 * refreshed.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.TopologyChangeEvent;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.SGraphContext;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class DeleteMSActionHandler extends ActionHandlerAdapter implements Runnable {              
	
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Printed once by isEnabled and also passed to the trace unit created in the static block.
	 */
	public static String revisionNumber = "1.20.1.6";
	
	/**
	 * Static, so the version line is printed on the first isEnabled call of any instance in the
	 * process, not once per instance.
	 */
	private static boolean revisionNumberDumped = false;
	
	
	/**
	 * Set only by setForegroundBusy. setForegroundFree hides it when it is non-null and otherwise
	 * clears the busy cursor, so the two calls must see the same value of this field.
	 */
	private JDialog pleaseWaitDialog;

	/**
	 * Reset for each target by executeNavigator and executeTable before deleteIt runs. deleteIt
	 * reads it to decide whether to show the confirmation listing dependent systems, and shows it
	 * only while this is false.
	 */
	private boolean isTEMS = false;
	
	/**
	 * Hold the arguments of the latest execute call so that run, on the worker thread, can pass
	 * them on. run reads whatever the most recent execute stored.
	 */
	private Hashtable executeContext;
	private Object[] executeTargets;
	private Object[] executeParms;
	
    private static final Bundle bundle = KfwBundle.getBundle();
    private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");                
	private static final String dialogTitle = bundle.getString("PLEASE_WAIT_TEXT");
	private static final String dialogText = bundle.getString("REMOVING_MS_TEXT");
	private static final String deleteFailedTitle = bundle.getString("REMOVING_MS_FAILED");
	private static final String continueRemoving = bundle.getString("DELETE_REMOVING");
	private static final String continueWillRemove = bundle.getString("DELETE_WILL_REMOVE");
	private static final String continueTitle = bundle.getString("DELETE_CONTINUE_TITLE");
	/**
	 * error1 to error9 are picked in deleteIt by RequestException error codes -101 to -109, in
	 * that order.
	 */
	private static final String error1 = msgBundle.getString("MGSYS_REQUEST_CREATION_FAILED");
	private static final String error2 = msgBundle.getString("MGSYS_REQUEST_INVALID");
	private static final String error3 = msgBundle.getString("MGSYS_REQUEST_EXECUTION_FAILED");
	private static final String error4 = msgBundle.getString("MGSYS_REQUEST_RESULTS_INVALID");
	private static final String error5 = msgBundle.getString("MGSYS_RESULT_NOT_YET_AVAILABLE");
	private static final String error6 = msgBundle.getString("MGSYS_REQUEST_CLEANUP_FAILED");
	private static final String error7 = msgBundle.getString("MGSYS_REQUEST_IMPLEMENTATION_UNAVAILABLE");
	private static final String error8 = msgBundle.getString("MGSYS_REQUEST_SERVER_UNAVAILABLE");
	private static final String error9 = msgBundle.getString("MGSYS_PROPERTYBASED");
	
	/**
	 * Modal, fixed-size wait dialog that ignores the window close button, so it can only be
	 * dismissed in code through setVisible(false).
	 */
	private static class PleaseWaitDialog extends JDialog {
		public PleaseWaitDialog(Frame owner) {
			super(owner, dialogTitle, true);

			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			setSize(230, 80);

			getContentPane().add(new JLabel(dialogText));
			setResizable(false);

	    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    	Dimension dlgSize = getSize();

			Point loc = new Point();
			// Centres the dialog only when the screen is larger in both directions. On a 1024 x
			// 768 screen the 230 x 80 dialog goes to (397, 344); otherwise it keeps its default
			// location.
			if ((screenSize.height > dlgSize.height) &&
			    (screenSize.width > dlgSize.width)) {
			    loc.x = (screenSize.width - dlgSize.width) / 2;
			    loc.y = (screenSize.height - dlgSize.height) / 2;
			    setLocation(loc);
			}	    	
	    }	
	}
	
	/**
	 * Trace unit shared by all instances; each method opens a Function from it on entry and closes
	 * it with exit or exitFunction before returning.
	 */
	static  Unit  unit     =  null;

	static
	{
		unit  = new  Unit("DeleteMSActionHandler", "candle.fw.pres.dialogs", revisionNumber);
	}
	
	/**
	 * Written by the confirmation runnable on the event thread and read by deleteIt on the worker
	 * thread after invokeAndWait returns. It is cleared before every confirmation, so a failed or
	 * declined dialog leaves it false.
	 */
	public boolean okToContinue;
	
	/**
	 * One navigator topology change that executeTable collects during deleteIt and applies after
	 * all rows are processed, so the navigator sees the whole removal as a single batch.
	 */
	private static class TopoUpdate {
		public SGraphContext navContext = null;
		public PBasedModel agentNode = null;
		public PBasedModel parentNode = null;
		public TopologyChangeEvent topoChangeEvent = null;
		
		public TopoUpdate(SGraphContext navContext, PBasedModel agentNode, PBasedModel parentNode, TopologyChangeEvent topoChangeEvent) {
			this.navContext = navContext;
			this.agentNode = agentNode;
			this.parentNode = parentNode;
			this.topoChangeEvent = topoChangeEvent;
		}
	}
	
	/**
	 * Null or empty parms disables the action. A first parameter other than the two known commands
	 * leaves enabled false as well.
	 */
	public boolean isEnabled(Hashtable context, Object[] targets, Object[] parms, int flags) {
		boolean enabled = false;
    	final Function      function    =  unit.entry(entryOf.Public, "isEnabled");

		if (!revisionNumberDumped) {
			revisionNumberDumped = true;
			function.print("VERSION_INFO:  DeleteMSActionHandler:  " + revisionNumber);
		}

    	if ((parms != null) && (parms.length >= 1)) {
			String cmd = parms[0].toString();	
			
			if (cmd.equals("DELETEMGSYS")) enabled = isEnabledForNavigator(context, targets, parms, flags);
			if (cmd.equals("DELETEMGSYS2")) enabled = isEnabledForTable(context, targets, parms, flags);
		} else {
			if (function.isTracing(classOf.Detail)) function.print("no parameters specified");
			function.exitFunction(false);
			return false;
				
		}
											
		function.exitFunction(enabled);
		return enabled;
	}

	/**
	 * Enables removal only for a single PBasedModel target whose property -1034 is Boolean false
	 * and whose property -1021A is the string AGENT or SUBAGENT. Any other type or a missing
	 * property disables it, with the reason traced.
	 */
	private boolean isEnabledForNavigator(Hashtable context, Object[] targets, Object[] parms, int flags) {
		boolean enabled = false;
    	final Function      function    =  unit.entry(entryOf.Public, "isEnabledForNavigator");
	
		Object theObject;
		
		// A null array or more than one target disables the action.
		if ((targets == null) || (targets.length > 1)) {
			if (function.isTracing(classOf.Detail)) function.print("too many targets so no configure option");
			function.exitFunction(false);
			return false;
		}
		
    	if (targets[0] instanceof PBasedModel) {
    		PBasedModel model = (PBasedModel)targets[0]; 
    		theObject = model.getProperty("-1034");
			
    		if (theObject instanceof Boolean) {
    			Boolean isAvail = (Boolean)theObject;
				
    			if (! isAvail.booleanValue()) {
    				theObject = model.getProperty("-1021A");

    				if (theObject instanceof String) {
    					String objType = (String)theObject;

    					if (objType.equals("AGENT") || objType.equals("SUBAGENT")) {
    						enabled = true;
    					} else {
	              			if (function.isTracing(classOf.Detail)) function.print("failed because type is not appropriate node");
    					}
	    			} else {
	              		if (function.isTracing(classOf.Detail)) {
		    				if (theObject != null) {
		    					function.print("failed because objType is a " + theObject.getClass().getName());
		    				} else {
		    					function.print("failed because objType is not a known property");
		    				}
	              		}	    			
    				}
    			} else {
              		if (function.isTracing(classOf.Detail)) function.print("failed because available = true");
    			}
    		} else {
          		if (function.isTracing(classOf.Detail)) {
    				if (theObject != null) {
    					function.print("failed because available is a " + theObject.getClass().getName());
    				} else {
    					function.print("failed because available is not a known property");
    				}
          		}	    			
    		}

    	} else {
      		if (function.isTracing(classOf.Detail)) function.print("failed because this is a " + targets[0].getClass().getName());
    	}
	
		function.exitFunction(enabled);
		return enabled;
	}

	/**
	 * Starts at true and every target must pass. Each must be a PBasedTable.Row whose
	 * INODESTS.O4ONLINE value is not Y, compared ignoring case.
	 */
	private boolean isEnabledForTable(Hashtable context, Object[] targets, Object[] parms, int flags) {
		boolean result = true;
		final Function      function    =  unit.entry(entryOf.Public, "isEnabledForTable(Hashtable, Object[], Object[],int)");
		
		if ((targets == null) || (targets.length < 1)) {
			if (function.isTracing(classOf.Detail)) function.print("No targets specified");
			result = false;
		}
		
		// The loop condition includes result, so checking stops at the first failing target. For
		// rows with O4ONLINE values N and y, the second row turns result false and the loop ends
		// there.
		for (int i = 0; (targets != null) && (i < targets.length) && result; i++) {
			if (targets[i] instanceof PBasedTable.Row) {
				PBasedTable.Row row = (PBasedTable.Row)targets[i];
				if (function.isTracing(classOf.Detail)) {
					Enumeration propNames = row.propertyNames();
					while (propNames.hasMoreElements()) {
						String propName = propNames.nextElement().toString();
						String propValue = row.getProperty(propName, "", true).toString();
	                    function.print("... " + propName + " ==> " + propValue);
					}
				}
				// The property is looked up with a default of the empty string, so a row without
				// this column counts as not online and passes.
				String oStsVal = row.getProperty("INODESTS.O4ONLINE", "", true).toString();
				if (function.isTracing(classOf.Detail)) function.print("availability = " + oStsVal);
				if (oStsVal.equalsIgnoreCase("Y")) result = false;
				
			} else {
				result = false;
				if (function.isTracing(classOf.Detail)) function.print("Wrong type:  " + targets[i].getClass().getName());
			}
		}

		function.exitFunction(result);
		return result;
	}

	/**
	 * Wraps a single target in a one-element array and forwards it with flags of 0.
	 */
	public void execute(Hashtable context, Object target, Object[] parms) {
		Object[] targets = new Object[1];
		targets[0] = target;
		
		execute(context, targets, parms, 0);
	}

	/**
	 * Returns at once: the removal itself runs later on a thread named DELETE_MS, so the caller's
	 * thread is not blocked by the requests or dialogs.
	 */
	public void execute(Hashtable context, Object[] targets, Object[] parms, int flags) {
		final Function      function    =  unit.entry(entryOf.Public, "execute");
		
		executeContext = context;
		executeTargets = targets;
		executeParms = parms;
		new Thread(this, "DELETE_MS").start();
		
		function.exit();
	}
	
	public void run() {
		final Function      function    =  unit.entry(entryOf.Public, "run");
		
		// Both feedback calls are queued with invokeLater from this thread in this order, so the
		// busy state is applied on the event thread before it is cleared.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setForegroundBusy(executeContext);
			}
		});
		
		// Runs on the worker thread, between the two queued UI updates, so the requests and the
		// confirmation wait happen off the event thread.
		executeInBackground(executeContext, executeTargets, executeParms, 0);
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setForegroundFree(executeContext);
			}
		});
		
		function.exit();
	}

	/**
	 * Null or empty parms does nothing. Otherwise the first parameter picks the navigator or table
	 * path, and an unknown command does nothing.
	 */
	public void executeInBackground(Hashtable context, Object[] targets, Object[] parms, int flags) {
		final Function      function    =  unit.entry(entryOf.Public, "executeInBackground");
		
		if ((parms == null) || (parms.length < 1)) {
			function.exit();
			return;
		}
		
		String cmd = parms[0].toString();	

		if (cmd.equals("DELETEMGSYS")) executeNavigator(context, targets, parms, flags);
		if (cmd.equals("DELETEMGSYS2")) executeTable(context, targets, parms, flags);
		
		function.exit();
		return;
	}
	
	/**
	 * Uses only the first target. Its NODE property must be a non-empty string, or nothing is
	 * requested or removed.
	 */
	public void executeNavigator(Hashtable context, Object[] targets, Object[] parms, int flags) {
		final Function      function    =  unit.entry(entryOf.Public, "executeNavigator");
		
		String nodeName = "";
		String thruNode = "";
		String cmwuid = "";
		isTEMS = false;

    	if (targets[0] instanceof PBasedModel) {
    		PBasedModel model = (PBasedModel)targets[0]; 
    		Object theObject = model.getProperty("NODE");
			
			if (theObject instanceof String) {
				nodeName = (String)theObject;
				// The user id is read only when a node name was found; it is sent as LSTUSRPRF in
				// the delete request.
				cmwuid = UserManager.getCurrentUser().getUserId();

                if (function.isTracing(classOf.Detail)) {
                	function.print("nodeName = '" + nodeName + "'");
                	function.print("user = '" + cmwuid + "'");
                }
    		}
	    } 
		
    	if ((nodeName != null) && (nodeName.length() > 0)) {
    		// Find the thru node for this node
		
			String kidNode = convertNodeList(nodeName);
			
    		try {

    			PropertySet props = new PropertySet();
    			props.putProperty("KIDNODE", kidNode);

    			PBasedRequest req = null;
    			// The FindThruNode report is given the node as KIDNODE. The through node is taken
    			// from cell (0, 0) of the result table, and stays empty when the table has no rows
    			// or the result is not a table.
    			req = RequestFactory.makeRequest("REPORT", 0, "REPORT", "FindThruNode");

    			req.addConstraints(props);
    			req.execute();
    			
    			Object resultObject = req.getResult();
    			if (resultObject instanceof PBasedTable) {
    				PBasedTable table = (PBasedTable)resultObject;
    				if (table.getRowCount() > 0) {
    					Object theObject = table.getCell(0, 0);
    					if (theObject != null) thruNode = theObject.toString();
    				}
    			} else {
                    if (function.isTracing(classOf.Detail)) {
                    	if (resultObject == null) {
                    		function.print("table was null");
                    	} else {
                    		function.print("table was a " + resultObject.getClass().getName());
                    	}
                    }
    			}
            } catch (Exception e) {
            	// A failed lookup is only traced. thruNode stays empty, which stops the delete
            	// further down.
            	if (function.isTracing(classOf.Error)) function.print(e, true);
            }
    	
        	// The object under context key -4301 must be a TreeAdapter with a popup path of at
        	// least two elements, and a through node must have been found, before anything is
        	// deleted.
        	Object obj = context.get("-4301");
			if ((obj != null) && (obj instanceof TreeAdapter)) {
				TreeAdapter navAdapter = (TreeAdapter)obj;

				Object[] popupPath = navAdapter.getLastPopupPath();
				if ((popupPath != null) && (popupPath.length >= 2) && (thruNode.length() > 0)) {
					// The last popup path element is passed as the node to remove and the one
					// before it as its parent. A null update list makes deleteIt apply the
					// navigator change at once instead of queuing it.
					deleteIt(cmwuid, kidNode, thruNode, obj, popupPath[popupPath.length-1], popupPath[popupPath.length-2], null);			
				}
			}
    	}
    	
		function.exit();
	}
	
	/**
	 * Removes each selected row in turn, then refreshes the workspace and applies all queued
	 * navigator changes.
	 */
	public void executeTable(Hashtable context, Object[] targets, Object[] parms, int flags) {
		final Function      function    =  unit.entry(entryOf.Public, "executeTable");

		Vector topoUpdates = new Vector();
		
		Adapter adapter = null;
    	// obj is passed to deleteIt even when it is not an Adapter; deleteIt then skips the
    	// navigator update for it.
    	Object obj = context.get("-4301");
		if ((obj != null) && (obj instanceof Adapter)) {
			adapter = (Adapter)obj;
		}

		String cmwuid = UserManager.getCurrentUser().getUserId();
        if (function.isTracing(classOf.Detail)) function.print("user = '" + cmwuid + "'");

        Object theObject;
        
		// Each target that is not a PBasedTable.Row is skipped without a trace.
		for (int i = 0; i < targets.length; i++) {
			String nodeName = "";
			String thruNode = "";
			String nodeList = "";

			if (targets[i] instanceof PBasedTable.Row) {
				PBasedTable.Row row = (PBasedTable.Row)targets[i];

				nodeName = row.getProperty("INODESTS.NODE", "", true).toString();
				// Reset for every row, so only rows whose INODESTS.PRODUCT is EM set isTEMS and
				// skip the confirmation in deleteIt.
				isTEMS = false;
				
            	if (row.getProperty("INODESTS.PRODUCT", "", true).toString().equals("EM")) {
            		isTEMS = true;
            	}
            	
				nodeList = convertNodeList(nodeName);

                
	            try {
                    PropertySet props = new PropertySet();
                    props.putProperty("KIDNODE", nodeList);
	        
                    PBasedRequest req = null;
                    // Same through-node lookup as the navigator path, with the name resolved by
                    // convertNodeList.
                    req = RequestFactory.makeRequest("REPORT", 0, "REPORT", "FindThruNode");

                    req.addConstraints(props);
                    try {
                        req.execute();
                    } catch (Exception e) {
                        if (function.isTracing(classOf.Error)) {
                            function.print("FindThruNode failed");
                            function.print(e, true);
                        }
                        // A failed FindThruNode execution ends the whole method at once. Later
                        // rows are not processed, and the workspace refresh and queued topology
                        // updates below do not run.
                        function.exit();
                        return;
                    }
                    
                    Object resultObject = req.getResult();
                    if (resultObject instanceof PBasedTable) {
                        PBasedTable table = (PBasedTable)resultObject;
                        if (table.getRowCount() > 0) {
                            theObject = table.getCell(0, 0);
                            if (theObject != null) {
                            	thruNode = theObject.toString();
                            	
        	                    if (function.isTracing(classOf.Detail)) {
        	                        function.print("thruNode = " + thruNode);
        	                    }
                            }
                        }
                    } else {
                        if (function.isTracing(classOf.Detail)) {
                            if (resultObject == null) {
                                function.print("table was null");
                            } else {
                                function.print("table was a " + resultObject.getClass().getName());
                            }
                        }
                    }

                } catch (Exception e) {
                    // Failures in building the request or reading its result are printed without a
                    // tracing check, and the row is then skipped because thruNode stays empty.
                    function.print(e, true);
                }
                
        		// Rows with no through node are skipped. deleteIt queues its navigator change into
        		// topoUpdates instead of applying it.
        		if ((thruNode != null) && (thruNode.length() > 0)) {
        			deleteIt(cmwuid, nodeList, thruNode, obj, null, null, topoUpdates);
        		}
			}
		}

		// The refresh runs before the queued topology changes are applied.
		if (adapter != null) {
			Workspace workspace = adapter.getWorkspace();
			if (workspace != null) workspace.refreshModels(0);
		}
		
		for (int i = 0; i < topoUpdates.size(); i++) {
			// Only the last queued change passes true as the final argument, which marks the end
			// of the batch. With three updates, the calls pass false, false and true.
			TopoUpdate update = (TopoUpdate)topoUpdates.elementAt(i);
			// setModelObjectTopologyChange(PBasedModel agentNode, PBasedModel parentNode, TopologyChangeEvent topoChangeEvent, boolean lastOfBatch)
			update.navContext.setModelObjectTopologyChange(update.agentNode, update.parentNode, update.topoChangeEvent, i == (topoUpdates.size() - 1));
		}
		
		function.exit();
	}
	
	
    /**
     * Returns false only when the user declines the confirmation; every other path, including a
     * failed delete, returns true. agentNode_param and parentNode_param may be null, and a null
     * topoUpdates applies the navigator change at once instead of queuing it.
     */
    private boolean deleteIt(String cmwuid, String nodeName, String thruNode, Object obj, Object agentNode_param, Object parentNode_param, Vector topoUpdates) {
    	final Function function = unit.entry(entryOf.Public, "deleteIt(String,String,String,Object,Vector");

        Object theObject;

        if (function.isTracing(classOf.Detail)) {
            function.print("cmwuid = " + cmwuid);
            function.print("nodeName = " + nodeName);
            function.print("thruNode = " + thruNode);
        }
        
        // For TEMS, get the list of offline agents connected to this TEMS so user can be warned
        
        Vector kidNames = new Vector();
        
        try {
            PropertySet MFprops = new PropertySet();
            MFprops.putProperty("AGENT", nodeName);

            PBasedRequest MFreq = null;
            // The INODESTS report is filtered with AGENT set to the node being removed. Its rows
            // are the systems listed in the confirmation.
            MFreq = RequestFactory.makeRequest("REPORT", 0, "REPORT", "INODESTS");
            MFreq.addConstraints(MFprops);
            // Integer.MAX_VALUE - 1 is used as the pull size so that all matching rows are
            // returned in one result.
            MFreq.setPullSize(Integer.MAX_VALUE-1); // Effectively unlimited pull size

            MFreq.execute();

            Object MFresultObject = MFreq.getResult();
            if (MFresultObject instanceof PBasedTable) {
                PBasedTable table = (PBasedTable)MFresultObject;
				int numOfRows = table.getRowCount();

				Object theLocator1 = null;
				Number theIndex = null;					
				
				for (int j = 0; j < numOfRows; j++) {			
					/*  Now that we need to select a row (offline agent), 
					 *  we need to obtain a field (i.e. node name) 
					 *  so that we can obtain more information about this
					 *  offline agent to display on the GUI.
					 */
					
	                theLocator1 = table.locateColumn("name");
	                // The column index is the Number in the second half of the Pair from
	                // locateColumn. If the name column cannot be found, each row only traces a
	                // message and adds nothing.
	                if (theLocator1 != null) {
	                    theIndex = (Number)((Pair)theLocator1).second;
	                }

	                
		            if ((theLocator1 == null) || (theIndex == null)) {
		                function.print("Unable to find sub nodes for " + thruNode);
		            } else {
		                theObject = table.getCell(j, theIndex.intValue());
		                if (theObject instanceof String) {
		                	String kidname = (String)theObject;
		                	
		                    if (function.isTracing(classOf.Detail)) {
		                        function.print("kidName = '" + kidname + "'");
		                    }

		                    // The node being removed is left out of its own list, so a result that
		                    // contains only that node shows no confirmation.
		                    if (kidname.equals(nodeName)) {
		                        if (function.isTracing(classOf.Detail)) function.print("this item will not be added");
		                    } else {
		                    	kidNames.addElement(theObject);
		                    }
		                }
		                if (function.isTracing(classOf.Detail)) function.print("Sub node " + table.getCell(j, theIndex.intValue()) + " added to remove offline entry list");
		            }
				}
			}
        } catch (Exception e) {
            // A failed INODESTS query is traced only at detail level, and the removal goes ahead
            // with an empty list and no confirmation.
            if (function.isTracing(classOf.Detail)) function.print(e, true);
        }

        // The confirmation appears only when at least one other system was listed and isTEMS is
        // false.
        if (kidNames.size() > 0) {
        	if (isTEMS == false) {
	        	// Tell the user that the TEMS kids will also be removed.  Display list of offline agents.
	            
                JLabel titleMsg = new JLabel(continueRemoving + nodeName + continueWillRemove);

                // The names are joined with newlines and no trailing one, so A, B and C give three
                // lines in the scrolling text area.
                String displayString = "";
                for (int i = 0; i < kidNames.size(); i++) {
                    if (i > 0) displayString += "\n";
                    displayString += kidNames.elementAt(i).toString();
                }
                if (function.isTracing(classOf.Detail)) function.print("kidNames = '" + displayString + "'");

                JTextArea kidWarningMsg = new JTextArea(displayString);
                JScrollPane jsp = new JScrollPane(kidWarningMsg);
                jsp.setPreferredSize(new Dimension(200, 120));
                kidWarningMsg.setBackground(Color.lightGray);

                final JPanel aPanel = new JPanel();
                aPanel.add(titleMsg);
                aPanel.add(jsp);

                // Cleared before the dialog, so it stays false if invokeAndWait throws or the
                // dialog is closed without choosing Yes.
                okToContinue = false;
				Runnable confirmRunnable = new Runnable() {
					public void run() {
					    if (JOptionPane.showConfirmDialog(
					    		(Component)null,
					    		aPanel,
					    		continueTitle,
					    		JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					    
					    	okToContinue = true;
					}
				};				

				try {
				    // invokeAndWait blocks this worker thread until the dialog on the event thread
				    // is answered. The answer is therefore in okToContinue before it is read.
				    SwingUtilities.invokeAndWait(confirmRunnable);
				} catch (Exception e) {
					if (function.isTracing(classOf.Error)) function.print(e, true);
				}

				if (!okToContinue) {
					function.exitFunction(false);
					return false;
				}
        	}
        }
        
        // The node to prune and its parent are filled only in the finally block after a successful
        // delete.
        PBasedModel removeNode = null;
        PBasedModel removeNodeParent = null;
        boolean deleteFailed = false;

		
        try {
      	    // Callers only pass a non-empty through node. If it is empty no request is sent, but
      	    // the finally block still updates the navigator.
      	    if ((thruNode != null) && (thruNode.length() > 0)) {
                if (function.isTracing(classOf.Detail)) {
                    function.print("\n**********");
                    function.print("LSTUSRPRF = '" + cmwuid + "'");
                    function.print("NODE      = '" + nodeName + "'");
                    function.print("THRUNODE  = '" + thruNode + "'");
                    function.print("**********\n");
                }

      	    	PropertySet props = new PropertySet();
            	// The delete request sets O4ONLINE to D and passes the user id, the resolved node
            	// name and the through node.
            	props.putProperty("O4ONLINE", "D");
            	props.putProperty("LSTUSRPRF", cmwuid);
            	props.putProperty("NODENM", nodeName);
            	props.putProperty("THRUNODE", thruNode);
            	
            	PBasedRequest req = null;
    			req = RequestFactory.makeRequest("REPORT", 0, "REPORT", "DeleteManagedSystem");

            	req.addConstraints(props);
            	req.execute();    			
      	    }
    	} catch (Exception e) {
            deleteFailed = true;
            String errMsg = null;
            
    	    // The error code selects a message. Code -103, for example, gives error3, while a code
    	    // outside -101 to -109 or a different exception type falls back to e.toString().
    	    if (e instanceof RequestException) {
    	        int errorNumber = ((RequestException)e).getErrorCode();
                if (function.isTracing(classOf.Detail)) function.print("errorCode = " + Integer.toString(errorNumber));
            
    	        switch (errorNumber) {
    	        	case -101: errMsg = error1; break;
    	        	case -102: errMsg = error2; break;
    	        	case -103: errMsg = error3; break;
    	        	case -104: errMsg = error4; break;
    	        	case -105: errMsg = error5; break;
    	        	case -106: errMsg = error6; break;
    	        	case -107: errMsg = error7; break;
    	        	case -108: errMsg = error8; break;
    	        	case -109: errMsg = error9; break;
    	        }
    	    }
    	    if (errMsg == null) errMsg = e.toString(); 

            // The error dialog is shown from the worker thread and blocks it until closed;
            // deleteFailed then skips all navigator changes.
            JOptionPane.showMessageDialog(
            		(Component)null,
            		errMsg,
            		deleteFailedTitle,
            		JOptionPane.ERROR_MESSAGE);

            function.print(e.toString());
    	} finally {
        	// Delete the node from the tree
            if (!deleteFailed && (obj != null) && (obj instanceof Adapter)) {
                Adapter navAdapter = (Adapter)obj;
                // The navigator context and model come from the adapter's workspace, so obj must
                // be an Adapter whose workspace has a current navigator context.
                SGraphContext navContext = (SGraphContext)navAdapter.getWorkspace().getNavigator().getCurrentContext();
                PBasedGraph navModel = (PBasedGraph)navContext.getModel();
                
            	if (agentNode_param == null){
            		// Find the agent node that needs to be removed.  This is only necessary in callback processing
                	
                	PropertySet searchParms = new PropertySet(1);
                	searchParms.putProperty("NODE", nodeName);

                	// Used when no node was passed in, as on the table path: the first
                	// breadth-first match on NODE is removed, and its parent is read from the
                	// model cast to PBasedTree.
                	Enumeration results = navModel.findNode(searchParms, PBasedGraph.BREADTH_FIRST);

                	if ((results != null) && (results.hasMoreElements())) {
                		removeNode = (PBasedModel)results.nextElement();
                		removeNodeParent = (PBasedModel)((PBasedTree)navModel).getParentNode(removeNode);
                	}
            	} else {
            		// agent and parent already designated
            		removeNode = (PBasedModel)agentNode_param;
            		removeNodeParent = (PBasedModel)parentNode_param;
            	}
            		
                // Nothing is pruned when no matching node was found. The node id and type come
                // from properties -1020 and -1021, and the parent's are set only when a parent
                // exists.
                if (removeNode != null) {
                    TopologyChangeEvent topoChangeEvent = new TopologyChangeEvent();
                    topoChangeEvent.nodeId = (String)removeNode.getProperty("-1020");
                    topoChangeEvent.nodeType = (String)removeNode.getProperty("-1021");
                    
                    if (removeNodeParent != null) {
                        topoChangeEvent.parentId = (String)removeNodeParent.getProperty("-1020");
                        topoChangeEvent.parentType = (String)removeNodeParent.getProperty("-1021");
                    }

                    // The event always carries action 2 for every removal made here.
                    topoChangeEvent.action = 2;
                    
                	if (topoUpdates == null) {
                        if (function.isTracing(classOf.Detail)) function.print("pruning navigator branch");
    	                navContext.setModelObjectTopologyChange(removeNode, removeNodeParent, topoChangeEvent);
    	                // Busy feedback is applied again through executeContext after the
    	                // immediate prune, which only happens on the navigator path.
    	                setForegroundBusy(executeContext);
                	} else {
                		// Queued changes are applied by executeTable after the workspace refresh,
                		// with the last one ending the batch.
                		topoUpdates.addElement(new TopoUpdate(navContext, removeNode, removeNodeParent, topoChangeEvent));
                	}

                    theObject = ((Adapter)obj).getProperty("-5001");
                    // The TOPOLOGY request is sent only when adapter property -5001 is set and is
                    // not MOPHYSICAL. That value also names the request built below.
                    if ((theObject != null) && (!theObject.equals("MOPHYSICAL"))) {
                        PBasedRequest topo_req = null;
                        // Only the first element, the Integer 4, is sent as constraint -2031.
                        Pair nodeChange = new Pair(new Integer(4), "REMOVE_NODE");
                        
                        try {
                            // A failure of this request is only traced. The navigator change made
                            // or queued above is kept.
                            topo_req = RequestFactory.makeRequest(
                                "TOPOLOGY",
                                2,
                                "STATEFUL",
                                ((Adapter)obj).getProperty("-5001"));

                            /* set the state */
                            topo_req.putConstraint("-2031", nodeChange.first);

                            /* set the node name */
                            topo_req.putConstraint("NODE", removeNode.getProperty("-1020"));
                            
                            /* set the name of the parent node */
                            if (removeNodeParent != null) {
                                topo_req.putConstraint("ATTACH", removeNodeParent.getProperty("-1020"));
                            }
                            topo_req.execute();
                        } catch (Exception e1) {
                            if (function.isTracing(classOf.Error)) {
                                function.print("EXCEPTION: Cant remove agent from topology");
                                if (topo_req != null) function.print("EXCEPTION: Request Definition: " + topo_req.toString());
                                function.print(e1, true);
                            }
                        }
                    }
                }
            }
	    }
	    
		// Reached on success and after a failed delete alike, so callers cannot tell the two apart
		// from the result.
		function.exitFunction(true);
	    return true;
    }
    
    /**
     * Called on the event thread from run, and again from deleteIt on the worker thread after an
     * immediate prune. It clears pleaseWaitDialog first, so setForegroundFree only uses a dialog
     * made by the latest call.
     */
    private void setForegroundBusy(Hashtable context) {
		final Function      function    =  unit.entry(entryOf.Public, "setForegroundBusy");
		
    	
	    pleaseWaitDialog = null;	
    	Component comp = null;
	    	
    	Object obj = context.get("-4301");
    	// Feedback needs the object under context key -4301 to be an Adapter with a component;
    	// otherwise nothing is shown and setForegroundFree also does nothing.
    	if (obj instanceof Adapter) comp = (Component)((Adapter)obj).getComponent();
	    	
	    if (comp != null) {
	    	Object theComponent = null;
	    	    
	    	     // theComponent is always null, so the busy cursor is used
	    	     
		    if (theComponent instanceof Frame) {
		    	pleaseWaitDialog = new PleaseWaitDialog((Frame)theComponent); 
		    	pleaseWaitDialog.setVisible(true);
		    } else {
		    	// The last three flags are passed as true, true, false, and setForegroundFree
		    	// passes false, true, false to undo the busy state on the same component.
		    	UIFeedbackMgr.setForegroundBusy(comp,true,true,false);
		    }
	    }

		function.exit();
    }
    
    /**
     * Queued by run after the background work. It hides the wait dialog when setForegroundBusy
     * made one, and otherwise clears busy feedback on the adapter component.
     */
    private void setForegroundFree(Hashtable context) {
		final Function      function    =  unit.entry(entryOf.Public, "setForegroundFree");

    	Component comp = null;
    	
    	Object obj = context.get("-4301");
    	if (obj instanceof Adapter) comp = (Component)((Adapter)obj).getComponent();
	    	
	    if (comp != null) {
		  	if (pleaseWaitDialog != null) {
		  		pleaseWaitDialog.setVisible(false);
		  	} else {
		  		UIFeedbackMgr.setForegroundBusy(comp,false,true,false);
		  	}
	    }

    	function.exit();
    }
	
    /**
     * Returns the -1020 name of the first entry in the managed system list for nodeName. The input
     * is returned unchanged when the list is missing or empty, the first entry has no string name,
     * or the lookup throws.
     */
    private String convertNodeList(String nodeName) {
    	final Function      function    =  unit.entry(entryOf.Public, "convertNodeList");
		
    	if (function.isTracing(classOf.Detail)) function.print("nodeName = '" + nodeName + "'");
    	
    	PBased pBased = null;
    	try {
    		pBased = ManagedSystemListHelper.GetManagedSystemList(nodeName);
    		if (pBased instanceof PBasedModel) {
    			PBasedModel listModel = (PBasedModel)pBased;
                Object theObject = listModel.getProperty("-1043");
                if (theObject instanceof Array) {
                    Array data = (Array)theObject;
                    
                    // With three entries only the first is used; the count is traced only at
                    // detail level.
                    if (data.size() != 1) {
                        if (function.isTracing(classOf.Detail)) {
                        	function.print("There are " + Integer.toString(data.size()) + " entries in the managed system list.");
                        	function.print("Only the first one will be used.");
                        }
                    }
                    
                    Object entry = null;
                    // An empty list leaves entry null, which fails the instanceof test and keeps
                    // the original name.
                    if (data.size() > 0) entry = data.at(0);
                    if (entry instanceof PropertySet) {
                    	Object node = ((PropertySet)entry).getProperty("-1020");
                    	if (node instanceof String) {
                    		nodeName = (String)node;
                            if (function.isTracing(classOf.Detail)) function.print("found node list entry:  '" + nodeName + "'");
                    	}
                    }
                }
                    
    		}
    	} catch (Exception e) {
            if (function.isTracing(classOf.Error)) function.print(e, true);
	    }

		function.exitFunction(nodeName);
		
      	return(nodeName);
    }
}
