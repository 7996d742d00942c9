package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.WindowAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.AffinityHelper;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class builds a dialog containing a pair of JList boxes,
 * <br>&nbsp;An "Allowed" JList box on the left
 * <br>&nbsp;An "Available" JList box on the right
 * <p id="text">
 * The user may move selections between the Allowed box and the Available
 *  box using the two buttons between them.
 * 
 * <p id="use">
 * Attach this to a CPanel containing:
 * <br>&nbsp;"Add" pushbutton
 * <br>&nbsp;"Remove" pushbutton
 * <br>&nbsp;JScrollPane object, containing the left (allowed) JList
 * <br>&nbsp;JScrollPane object, containing the right (available) JList
 * <br>&nbsp;JList object, the left (allowed) JList
 * <br>&nbsp;JList object, the right (available) JList
 * 
*/
public class AllowedAppsPanelHandler extends CPanelBaseHandler
                                     implements KfwIds, ActionListener,
                                     ListSelectionListener, UserPanelHandler
{

	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private static Unit unit = null;
	static
	{
		unit = new Unit("AllowedAppsPanelHandler", "candle.fw.pres.dialogs", "1.15");
	}

	// Get an instance of the bundles

	private static final Bundle bundle = KfwBundle.getBundle();
	private static final ResourceBundle msgBundle =
		ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

	// get the text strings

	private static final String READY_TEXT = bundle.getString("Ready_TEXT");
	private static final String NONE_ASSIGNED = msgBundle.getString("ALLOWED_APPS_EMPTY");


	// Define the lists

	public static final String ASSIGNED_LIST = "ASSIGNED_LIST";
	public static final String AVAIL_LIST = "AVAIL_LIST";

	/**
	 * The global entry is recognised by this mask string when entries are moved, and by both name
	 * and mask in getData.
	 */
	private static final String ALL_APPLICATIONS_MASK = Affinity.globalAffinity().toString();
	private static final String ALL_APPLICATIONS_STRING = new StringBuffer("<").append(bundle.getString("KFWq1002")).append(">").toString();

	// Visual objects

	CPanel cPanel;
	JList allowedApps;
	JList availableApps;
	JButton addButton;
	JButton removeButton;
	JScrollPane allowedScroller;
	JScrollPane availableScroller;
	DefaultListModel allowedModel;
	DefaultListModel availableModel;
	boolean noMoveToAllowed = false;
	
	boolean editAllowed = false;
	
	PBasedPanelDataPool thePool;
	
	boolean			   haveApplicationFromGroup = false;
	
	private class AppEntry extends Pair 
	{
		private boolean isUserApp = true;
		private boolean isGroupApp = false;
		
		public AppEntry(Pair p) 
		{
			super (p.first, p.second);

		}
		public AppEntry(String s, String t) 
		{
			super (s, t);
		}
		
		/**
		 * Equality compares only the display name in first. Two entries with the same name but
		 * different masks are equal.
		 */
		public boolean equals(Object obj)
		{
			if (obj == this)
				return true;

			if (obj instanceof AppEntry) 
			{
				return first.equals (((AppEntry)obj).first);
			}
			return false;
		}
		
		/**
		 * The list's default renderer displays the name through this method.
		 */
		public String toString()
		{
			return (String) first;
		}
		
		public void setIsUserApp(boolean flag) 
		{
			isUserApp = flag;
		}
		
		public boolean isUserApp() 
		{
			return isUserApp;
		}

		public void setIsGroupApp(boolean flag) 
		{
			isGroupApp = flag;
		}
		
		public boolean isGroupApp() 
		{
			return isGroupApp;
		}
	}
	

/**
 *  Ask the user to confirm saving a definition that has no applications assigned.
 *
 * @see KfwIds
 */


	public void setDataValidity()
 	{
		final Function function = unit.entry(entryOf.Public, "setDataValidity()" );
		
		boolean confirmNoApplications = false;
		String confirmMessage = null;
		String confirmTitle = null;
		Array  allowedApplicationValue = null;
		Integer dialogType = null;
		
		allowedApplicationValue = (Array)thePool.getCurrentValue("-1032");

		if ( allowedApplicationValue != null)
		{
			if ( allowedApplicationValue.isEmpty() )
			{
				confirmNoApplications = true;
			}
			else if ( allowedApplicationValue.size() == 1 )
			{
				// There is only one entry.  Check to see if it is
				// all zeros, which indicates "none assigned".
				
				Object oneEntry = allowedApplicationValue.at(0);
				// Both the Affinity form and its string form are accepted, since getData stores
				// masks as strings.
				if ( ((oneEntry instanceof Affinity) && 
					    ((Affinity)oneEntry).allClear())                                   ||
					 ((oneEntry instanceof String) &&
					    (((String)oneEntry).equals("0000000000000000000000000000000000000000000"))) )
				{
					confirmNoApplications = true;
				}
				else
				{
					confirmNoApplications = false;
				}
			}	
			else
			{
				confirmNoApplications = false;
			}
			
		}
		else
		{
			confirmNoApplications = true;
		}
		
		
		// An application contributed by the group makes the definition valid even when the user's
		// own list is empty.
		if ( haveApplicationFromGroup )
		{
			// This user has an application assigned from his group.
			
			confirmNoApplications = false;
		}
		
		if (confirmNoApplications)
		{
			if (thePool != null)
			{
				dialogType = (Integer)thePool.getCurrentValue("USER_DIALOG_TABLE_TYPE");
			}
			
			if (dialogType == null)
			{
				dialogType = new Integer(0);
			}
			
			// Only types 0 and 1 set a message and title. Any other value leaves both null.
			switch (dialogType.intValue())
			{
				case 0:
					confirmMessage = msgBundle.getString("USER_AND_GROUP_INVALID_APPLICATION_COUNT");
					confirmTitle   = bundle.getString("USER_INVALID_DEFINITION");
					break;
					
				case 1:
					confirmMessage = msgBundle.getString("GROUP_APPLICATION_COUNT");
					confirmTitle   = bundle.getString("GROUP_INVALID_DEFINITION");
					break;
					
			}

			// OK stores true and Cancel stores false in "-1057". Closing the dialog any other way
			// falls to the default branch and leaves "-1057" unchanged.
			switch (JOptionPane.showConfirmDialog(WindowAdapter.getFrame(cPanel),
        	                         			  confirmMessage,             // message,
                	                 			  confirmTitle,               // title,
                                             	   JOptionPane.OK_CANCEL_OPTION ))
			{
				case  JOptionPane.OK_OPTION:  // save user with no applications
					if ( function.isTracing(classOf.Detail))
					{
						function.print( "OK to save user with no applications" );
					}
					thePool.setCurrentValue("-1057", new Boolean(true));
					break;

				case  JOptionPane.CANCEL_OPTION: // do not save user with no applications
					if ( function.isTracing(classOf.Detail))
					{
						function.print( "DO NOT save user with no applications" );
					}
					thePool.setCurrentValue("-1057", new Boolean(false));
					break;

				default:
					break;
			}
		}
		else
		{
			thePool.setCurrentValue("-1057", new Boolean(true));	
		}
		
		function.exit();
		return;

	}


/**
 *   We are leaving this panel; current information to be saved.
 *
 */

public void panelDeactivated()
{
	getData();
	// getData has just refreshed "-1032" and haveApplicationFromGroup, which setDataValidity
	// reads. A false "-1057" means the user already cancelled during this visit, so the prompt is
	// not repeated.
	Boolean removeChanges = (Boolean)thePool.getCurrentValue("-1057");
	
	if (removeChanges == null)
	{
		setDataValidity();
	}
	else if (removeChanges.booleanValue())
	{
		setDataValidity();
	}
}

/**
 *   We are entering this panel; current information set.
 *
 */

public void panelActivated()
{
	setStatus();
	// Removing "-1057" makes the next deactivation prompt again.
	thePool.removeProperty("-1057");
}

/**
 *   Setting the status line
 *
 */

public void setStatus()
{

	if ( thePool != null )
	{
		String status = READY_TEXT;
		if ( allowedModel.size() == 0 )
		{
			status = NONE_ASSIGNED;
		}
		// "-1058" receives the status text: the none-assigned message while the Allowed list is
		// empty, otherwise the ready text.
		thePool.setCurrentValue("-1058", status );
	}
}

/**
 * Passes the parent dialog on to the base handler.
 *
 * @param toDialog Parent dialog to this object
 */

public void beforePanelBuilt( CPanelDialog toDialog )
{
	final Function function = unit.entry (entryOf.Public, "beforePanelBuilt(CPanelDialog)"  );


	super.beforePanelBuilt( toDialog );
		
	function.exit();
		
}


/**
 *  After the panel has been built, get its components, set up the lists and
 *  add ourself as the listener for the lists and buttons.
 */

public void afterPanelBuilt()
{
	final Function function = unit.entry (entryOf.Public, "afterPanelBuilt" );

	super.afterPanelBuilt();

	cPanel = (CPanel) tPanel();
	// 000 is an octal literal for zero, so the minimum and preferred height is 0 and only the
	// width of 240 is fixed.
	Dimension listDimension = new Dimension(240,000);
	
	// Get the objects from the parent CPanel

	allowedApps = (JList) cPanel.getComponent("ALLOWED_APPLICATIONS");
	allowedApps.setCellRenderer(new AppEntryRenderer());
	
	availableApps = (JList) cPanel.getComponent("AVAILABLE_APPLICATIONS");
	allowedScroller = (JScrollPane) cPanel.getComponent("ALLOWED_SCROLLPANE");
	availableScroller = (JScrollPane) cPanel.getComponent("AVAILABLE_SCROLLPANE");
	addButton = (JButton) cPanel.getComponent("ADD_BUTTON");
	removeButton = (JButton) cPanel.getComponent("REMOVE_BUTTON");


	// Define the scrollers and the lists
	
	allowedScroller.setMinimumSize(listDimension);
	allowedScroller.setPreferredSize(listDimension);
	
	allowedScroller.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED  );
	allowedScroller.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED  );

	availableScroller.setMinimumSize(listDimension);
	availableScroller.setPreferredSize(listDimension);
	
	availableScroller.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED  );
	availableScroller.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED  );

	allowedModel = new DefaultListModel();
	allowedApps.setModel(allowedModel);
	allowedApps.addListSelectionListener(this);

	availableModel = new DefaultListModel();
	availableApps.setModel(availableModel);
	availableApps.addListSelectionListener(this);

	// Hook the buttons to the handler
	
	addButton.addActionListener(this);
	removeButton.addActionListener(this);

	// These start out disabled
	
	addButton.setEnabled(false);
	removeButton.setEnabled(false);

	function.exit();

}  // End of afterPanelBuilt()



/**
 * Save a reference to the pool and fill the lists from the user and group
 * application masks in it.
 *
 * @param o Object containing the pool
 */

public void setData( Object o )
{
	final Function function = unit.entry(entryOf.Public, "setData(Object)"  );

	if ( o instanceof PBasedPanelDataPool )
  	{
    	thePool = (PBasedPanelDataPool)o;
    	super.setData( o );
    	
    	// "-1036" must hold a Boolean, because a missing value fails the cast and unboxing.
    	editAllowed = ((Boolean)thePool.getInitialValue("-1036")).booleanValue();
    	
    	// Clear the current lists
    	
    	allowedModel.clear();
    	availableModel.clear();

		
		Array allowedAffinityMask  = (Array) thePool.getInitialValue("-1032");
		Array groupAffinityMask    = (Array) thePool.getInitialValue("-1032a");
		
		if ( function.isTracing( classOf.Detail))
		{
			function.print( "User Affinity Mask=<" + allowedAffinityMask+ ">"   );
			function.print( "Group Affinity Mask=<" + groupAffinityMask+ ">"   );
		}
		
		// getMask never returns null, so the allSet and superSetOf calls below need no null check.
		Affinity	       userMask = getMask(allowedAffinityMask);
		Affinity           groupMask = getMask(groupAffinityMask);
		

		AppEntry app = new AppEntry(ALL_APPLICATIONS_STRING, ALL_APPLICATIONS_MASK);

		// Either mask being all set places the global entry on the Allowed side, flagged by which
		// mask granted it. noMoveToAllowed must be set before populateLists, which reads it.
		if (userMask.allSet() || groupMask.allSet())
		{
			if ( function.isTracing( classOf.Detail))
			{
				function.print("Adding <" + (String)app.second+ "> to allowed.");
			}
				
			// put global mask on Allowed box.
			
			app.setIsUserApp(userMask.allSet());
			app.setIsGroupApp(groupMask.allSet());
			allowedModel.addElement( app );
			noMoveToAllowed = true;
		}
		else
		{
			if ( function.isTracing( classOf.Detail))
			{
				function.print("Adding <" + (String)app.second+ "> to available.");
			}
				
			availableModel.addElement(app);
			noMoveToAllowed = false;
		}
		
		populateLists(userMask, groupMask, true);
		
	}
		
		
	
  	function.exit();

}


/**
 * Piece back together the allowed applications list from the "Allowed" JList
 * on the left.
 */

public void getData()
{

	final Function function = unit.entry(entryOf.Public, "getData" );


	if ( thePool != null )
	{
		super.getData();
		
		Array applications = new Array();
		Affinity someApplications = new Affinity(false);
	
		boolean globalMask = false;
		haveApplicationFromGroup = false;
		
		// A lone global entry that came from the group saves the user's initial "-1032" unchanged,
		// so the group's global grant is never written as the user's own.
		if ( allowedModel.size() == 1 )
		{
			AppEntry aE = (AppEntry)allowedModel.elementAt(0);
			if ( aE.first.equals( ALL_APPLICATIONS_STRING ) &&
				 aE.second.equals( ALL_APPLICATIONS_MASK ) &&
				 (aE.isGroupApp()) )
			{
				// global mask from the group: keep the user's initial masks.
				
				applications = (Array) thePool.getInitialValue("-1032" );
				globalMask = true;
				haveApplicationFromGroup = true;
			}
		}
		
		if ( globalMask == false )
		{
	
			if ( allowedModel.size() > 0 )
			{
				
				// Determine whether all of the user applications being saved are STATIC.
				// If so, they are combined into one mask; otherwise each one is saved
				// on its own.
				
				boolean anyStaticApplications = true;

				// First pass decides whether every user-contributed entry is static. It stops at
				// the first non-static one, and an entry whose mask fails to parse leaves the flag
				// as it was.
				for (Enumeration numerator = allowedModel.elements(); (anyStaticApplications) && (numerator.hasMoreElements());)
				{
					AppEntry nextApplicationIdentifier = (AppEntry) numerator.nextElement();
					
					if (nextApplicationIdentifier.isUserApp())
					{
					
						try
						{
							Affinity affinity = new Affinity((String) nextApplicationIdentifier.second);
							
							anyStaticApplications = affinity.isStatic();
						}
						catch (Exception e)
						{
						
							// we do nothing here.
						
						}
				
					}   // application came from user or user group, not just group
					
				}  // looping on applications to see if all are static
				
				
				for (Enumeration numerator = allowedModel.elements();numerator.hasMoreElements();)
				{
				AppEntry nextApplicationIdentifier = (AppEntry) numerator.nextElement();

				if (nextApplicationIdentifier != null)
				{
					if (nextApplicationIdentifier.isUserApp())
					{
					
						try
						{
							Affinity affinity = new Affinity((String) nextApplicationIdentifier.second);
							
							// When all user entries are static they are ORed into one combined
							// mask. If any one is not static, every entry, static or not, is saved
							// as its own string. For example, static X with static Y saves one
							// string for X|Y, while static X with non-static Y saves two strings,
							// X and Y.
							if ((anyStaticApplications) && (affinity.isStatic()))
							{
								
								someApplications.or(affinity);
								
							}
							else
							{
								// This is an independent application.
							
								applications.add(affinity.toString());
							}
						}
						catch (Exception e)
						{
							if ( function.isTracing( classOf.Detail))
							{
								function.print("Could not add <" + nextApplicationIdentifier.second + "> to allowed or available." );
							}
						}
						finally
						{
							if ( function.isTracing( classOf.Detail))
							{
								function.print("Application <" + nextApplicationIdentifier.second + "> came from user or user group, not from group membership. Including in save!" );
							}
						}
					}   // application came from user or user group, not just group
					else
					{  // application came from group membership
						// Group-only entries are left out of the save. They still count as an
						// assignment, so setDataValidity will not ask for confirmation.
						haveApplicationFromGroup = true;
						if ( function.isTracing( classOf.Detail))
						{
							function.print("Application <" + nextApplicationIdentifier.second + "> came from group membership. Not including in save!" );
						}
					}
				}   // end of non-null app identifier
				
				}
				
					
				// If we have collected any STATIC applications, these are now stored in a 
				// string of ones and zeros.  We must add those strings to the array of
				// applications.
				
				if (!someApplications.allClear(0))
				{
	
 						applications.add(someApplications.toString());           
					
				}        
			}

		}	

		// Here, we are saving away nothing.  We are saying that no
		// applications, static or user-defined, are allowed, so a mask
		// with all bits clear is saved.
		
		if (applications.isEmpty())
		{
			someApplications.clearAll();
			applications.add(someApplications.toString());           
		}

		thePool.setCurrentValue("-1032", applications );
		setStatus();
	}

	function.exit();
}

/**
 * Sets the buttons for the two lists based on the selections in the lists.
 *
 * @param e List selection event
 */

private void setListButtons( ListSelectionEvent e )
{
	final Function function = unit.entry(entryOf.Public, "setListButtons()"  );


	boolean enableAdd = ! availableApps.isSelectionEmpty() && !noMoveToAllowed;
	// A selection containing any group-contributed entry disables Remove for the whole selection.
	boolean enableRemove = !allowedApps.isSelectionEmpty() && allowRemoval();

	removeButton.setEnabled( editAllowed & enableRemove );
	addButton.setEnabled( editAllowed & enableAdd );
	setStatus();

	function.exit();
}


/**
 * Check if the set of applications to be removed from the allowed set is
 * removable. AppEntries that came from groups are not removable.
 *
 */
 
public boolean allowRemoval()
{

   boolean flag = true;
   
   Object [] objs = allowedApps.getSelectedValues();
   
   loop:
   for (int i=0; i<objs.length ; i++)
   {
      Object val = objs[i];
      if (val instanceof AppEntry)
      {
      	if (val == null)
      	{
      		continue;
      	}
      	
			  
			  // One group-contributed entry blocks removal of the entire selection, so the loop
			  // stops at the first one found.
			  if ( ((AppEntry)val).isGroupApp())
              {  
                 flag = false;
                 break loop;
              }
	   }
   }
       
   return flag;
}


/**
 * Moves selected entries from the "Available" list to the "Allowed" list.
 *
 */

private void moveToAllowed()
{

	final Function function = unit.entry(entryOf.Public, "moveToAllowed()"  );
	
	int [] selected = availableApps.getSelectedIndices();

	if (selected.length > 0)
	{
		 boolean normalMove = true;
		loop:

		for ( int i = 0 ; i < selected.length; i++ )
		{	
			AppEntry aE = (AppEntry)availableModel.getElementAt(selected[i]);

			// If the global entry is among the selection, only it moves. The other selected
			// entries stay on the Available side, and everything already allowed goes back there
			// with its flags intact.
			if ( aE.second.equals( ALL_APPLICATIONS_MASK ) )
			{
				
				if ( function.isTracing( classOf.Detail))
				{
					function.print("Move to allowed <" + (String)aE.second+ ">");
				}
				
				// The global application has been selected.  First, move
				// this to the Allowed side and then move everything else
				// to the Available side.
				
				
				availableModel.removeElementAt( selected[i] );
			
				for (Enumeration numerator = allowedModel.elements();numerator.hasMoreElements();)
				{
					availableModel.addElement((AppEntry) numerator.nextElement());
				}
				allowedModel.clear();
				// The new global entry has default flags, user app but not group app, so it counts
				// as the user's own choice.
				allowedModel.addElement( new AppEntry(ALL_APPLICATIONS_STRING, ALL_APPLICATIONS_MASK ) );
				
				normalMove = false;
				// While the global entry is on the Allowed side, the Add button stays disabled.
				noMoveToAllowed = true;
				
       	sortList(availableModel);
       	
				allowedApps.repaint();
				availableApps.repaint();

				break loop;
			}
		}	
		
		if ( normalMove )
		{
			for ( int i = 0 ; i < selected.length; i++ )
			{	
				AppEntry aE = (AppEntry)availableModel.getElementAt(selected[i]);
				
				if ( function.isTracing( classOf.Detail))
				{
					function.print("Move to allowed <" + (String)aE.second+ ">");
				}
				
				allowedModel.addElement(aE );
			}
			// Removal runs from the highest index down so earlier indices stay valid. This relies
			// on getSelectedIndices returning indices in ascending order.
			for ( int i = selected.length-1; i >=0 ; i-- )
			{
				availableModel.removeElementAt(selected[i]);
			
			}
			availableApps.repaint();

          	sortList(allowedModel);
			allowedApps.repaint();
    	}
 		
     }

	function.exit();
}

/**
 * Moves selected entries from the "Allowed" list to the "Available" list.
 * Flag to remember that global application is back in the list
 *
 */

private void removeFromAllowed()
{

	final Function function = unit.entry(entryOf.Public, "removeFromAllowed()"  );
	int [] selected;
	
	boolean normalMove = true;

	selected = allowedApps.getSelectedIndices();
	
	// Check if the global application is the one being removed.  
	// If so, the lists are rebuilt from the initial group
	// affinity masks.
	
	if (selected.length == 1 )
	{
		AppEntry aE = (AppEntry)allowedModel.getElementAt(selected[0]);
		if ( aE.second.equals( ALL_APPLICATIONS_MASK ) )
		{
			// global mask selected for removal.
			
			if ( function.isTracing( classOf.Detail))
			{
				function.print("Remove from allowed <" + (String)aE.second+ ">");
			}
			
			// Fetch group applications from pool
			
			Array applications = (Array) thePool.getInitialValue("-1032a" );
			Affinity someApplications;
			if (applications != null)
			{
				try
				{
					someApplications = new Affinity(applications);
				}
				catch (Exception e)
				{
					someApplications = new Affinity();
				}
			}
			else
			{
				someApplications = new Affinity();
			}

			// Remove the contents of both lists
			
			normalMove = false;
			// This must be cleared before populateLists, or entries covered by the group mask
			// would be placed on the Available side.
			noMoveToAllowed = false;
			allowedModel.clear();
			availableModel.clear();
			
			// An empty user mask means only group-covered entries return to Allowed. The Allowed
			// list is left in installed-map order, while the Available list is sorted after the
			// global entry is added.
			populateLists(new Affinity(), someApplications, false);
			
			AppEntry app = new AppEntry(ALL_APPLICATIONS_STRING, ALL_APPLICATIONS_MASK);
			availableModel.addElement( app);
			  sortList(availableModel);
		
		}				
	}
	if (normalMove)
	{
		if ( selected.length > 0 )
		{
			for ( int i = 0 ; i < selected.length; i++ )
			{
				AppEntry aE = (AppEntry)allowedModel.getElementAt(selected[i]);
			
				if ( function.isTracing( classOf.Detail))
				{
					function.print("Remove from allowed <" + (String)aE.second+ ">");
				}
				availableModel.addElement(aE );
			}
			for ( int i = selected.length-1; i >=0; i-- )
			{
				allowedModel.removeElementAt(selected[i]);
			}
	       	sortList(availableModel);
        }
	}	

	availableApps.repaint();
	allowedApps.repaint();
	function.exit();
}

/**
 * Sorts the contents of the list
 *
 */

private void sortList( DefaultListModel toSort )
{
	final Function function = unit.entry(entryOf.Public, "sortList(DefaultListModel)"  );
	

	Array dynArray = new Array();
	
	if ( toSort != null )
	{
		for ( Enumeration numerator = toSort.elements(); numerator.hasMoreElements();)
		{
			dynArray.add( numerator.nextElement() );
		}
		// Entries are sorted by comparing their string forms, which for AppEntry is the display
		// name.
		Sorting.sort( dynArray, new LessString() );
		Enumeration anAlgoSortedList = dynArray.elements();
	
		// The model is emptied and refilled in sorted order, so any selection in that list is
		// lost.
		toSort.removeAllElements();
		while ( anAlgoSortedList.hasMoreElements() )
		{
			toSort.addElement( anAlgoSortedList.nextElement() );
		}
	}

	function.exit();
}


/**
 * Handles the two buttons on the panel.
 *
 * @param e Event to be handled.
 */

public void actionPerformed( ActionEvent e )
{
	final Function function = unit.entry(entryOf.Public, "actionmPerformed(ActionEvent)"  );


	JButton who = (JButton) e.getSource();

	if ( who == addButton )
    {
		moveToAllowed();
    }

	else if ( who == removeButton )
	{
		removeFromAllowed();
	}

	// The list contents have just changed, so button states and the status line are recomputed.
	// The event argument is not used.
	setListButtons( null );

	function.exit();

}

/**
 * Handles a selection on one of the lists.
 *
 * @param e Event to be handled.
 */


public void valueChanged( ListSelectionEvent e )
{
	final Function function = unit.entry(entryOf.Public, "valueChanged(ListSelectionEvent)"  );


	setListButtons( e );

	function.exit();
}


/** cleanup
 */

public void cleanup()
{
	final Function function = unit.entry(entryOf.Public, "cleanup()"  );

	super.cleanup();

	if (cPanel != null)
    {
		cPanel.cleanup();
		cPanel = null;
    }
	if (allowedScroller != null)
  	{
		allowedScroller.removeAll();
		allowedScroller = null;
	}
	if (availableScroller != null)
	{
		availableScroller.removeAll();
		availableScroller = null;
  	}
	// This must follow afterPanelBuilt, and cleanup can run only once, because the models and
	// lists are used here without null checks.
	allowedModel.removeAllElements();
	availableModel.removeAllElements();

	allowedModel = null;
	availableModel = null;
	allowedApps.removeListSelectionListener(this);
	availableApps.removeListSelectionListener(this);

	addButton.removeActionListener(this);
	removeButton.removeActionListener(this);

	thePool = null;

  	function.exit();

}

public class AppEntryRenderer extends DefaultListCellRenderer 
{
public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus)
	{
		// The base call resets text, icon and colours for every cell, so a reused renderer does
		// not carry the group icon onto other entries.
		super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
		if (value instanceof AppEntry && ((AppEntry)value).isGroupApp())
		{
			// Group-contributed entries show the text before the group icon and appear grey unless
			// selected.
			setHorizontalTextPosition(javax.swing.JLabel.LEADING);
			setIcon(groupIcon);
			setToolTipText(textGroupContribution);
			if (isSelected)
			  setForeground(java.awt.Color.black);
			else
			  setForeground(Color.lightGray);
		}
		return this;
	}
}

public void populateLists(Affinity userMask, Affinity groupMask, boolean doSort)
{
	final Function function = unit.entry(entryOf.Public, " populateLists(Affinity, Affinity, boolean)"  );
	
	Array installedApplicationMap = AffinityHelper.getInstalledApplicationMap();

	for ( Enumeration numerator = installedApplicationMap.elements(); numerator.hasMoreElements();)
		{
			AppEntry app = new AppEntry((Pair) numerator.nextElement());
			
			try
			{
				Affinity application = new Affinity((String) app.second);
				
				// Installed entries that are all clear or all set are skipped, so the global entry
				// is never listed twice.
				if ((application.allClear() || application.allSet()))
				{
					// Ignore
				}
				else
				{
					   
					    
						// With the global entry already allowed, covered entries are not put on
						// the Allowed side. They drop to Available unless they are dynamic-class.
						// An entry can be flagged as both a user app and a group app.
						if (!noMoveToAllowed &&
							(userMask.superSetOf(application) ||
							 groupMask.superSetOf(application)))
						{
							
							if ( function.isTracing( classOf.Detail))
							{
								function.print("Adding <" + (String)app.second+ "> to allowed.");
							}
							app.setIsUserApp(userMask.superSetOf(application));
							app.setIsGroupApp(groupMask.superSetOf(application));
							allowedModel.addElement( app );
						}
						else if (!Affinity.isDynamicClass(application.toString()))
						{
						
							if ( function.isTracing( classOf.Detail))
							{
								function.print("Adding <" + (String)app.second+ "> to available.");
							}
				
							availableModel.addElement(app);
					
						}
				}		
			}
			catch (Exception e)
			{
				if ( function.isTracing(classOf.Detail))
				{
					function.print("Could not add <" + (String) app.second + "> to allowed or available." );
				}
			}
		}
	installedApplicationMap.clear();
	installedApplicationMap = null;
	
	if (doSort)
	{
		sortList(allowedModel);
		sortList(availableModel);
	}
	
	function.exit();
}
	

public Affinity getMask(Array maskArray)
{

	Affinity affinity;
	// A null or unparseable array falls back to a default-constructed Affinity.
	if (maskArray != null)
	{
		try
		{
			affinity = new Affinity(maskArray);
		}
		catch (Exception e)
		{
			affinity = new Affinity();
		}
	}
	else
	{
		affinity = new Affinity();
	}

	return affinity;
}

	static final ImageIcon groupIcon     = new ImageIcon(KfwImageBundle.getBundle().getImage("USERGROUP_SMALL"));

	static final ImageIcon blankIcon     = new ImageIcon(KfwImageBundle.getBundle().getImage("BLANK"));

	static final String textGroupContribution = bundle.getString("GROUP_CONTRIBUTION");
}
