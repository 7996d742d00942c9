/*
 * Drives a Swing panel with two sides: objects on the "available" side can be moved to the
 * "assigned" list and back, and two side trees show the contents of whichever group is selected on
 * each side. afterPanelBuilt binds the named components, setData captures the panel data pool, and
 * panelActivated builds the models once through populateComponentModels. That method fills the
 * available side through ObjectGroupManager, then, on the event thread, loads the pool's initial
 * value into the assigned list and strips those objects from the available side. Moves run on
 * worker threads with listeners detached; finish reattaches them and setAssignmentButtons
 * refreshes the buttons on the event thread. getData writes the assigned set back to the pool, and
 * subclasses supply busy state, change notice and lazy loading of affinity nodes.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroup;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.adapters.AssignmentTreeAdapter;
import candle.fw.pres.adapters.AssignmentTreeAdapterRenderer;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.TreeCellRendererAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.predicates.LessCollator;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

// This class is the primary control flow logic for the 
// Assignment Panels.
// Subclasses implement specific behavioral defaults
public abstract class AssignmentPanelHandler
	extends AssignmentPanelBaseHandler  
	implements KfwIds, 
		ActionListener, 
		ListSelectionListener, 
		TreeSelectionListener, 
		MouseListener, 
		CollapseExpandEventListener  {

	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Trace unit created once in the static initializer; every traced method opens an entry on it
	 * and must call exit on that entry before returning.
	 */
	private static Unit unit = null;
	
	protected CPanel cPanel = null;
	protected Bundle bundle = null;
	protected Bundle imageBundle = KfwImageBundle.getBundle();

	protected JButton buttonAssign = null;
	protected JButton buttonUnassign = null;

	protected JPanel panelAvailable = null;
	protected JScrollPane scrollAvailable = null;
	protected JList listAvailable = null;
	/**
	 * Sorted by ObjectPredicate, that is by DISPLAY_NAME, and backs listAvailable in list mode; in
	 * tree mode it stays allocated but is no longer shown, because listAvailable is set to null.
	 */
	protected OrderedModel omAvailable = null;
	/**
	 * Built only by populateComponentModels when addObjectsComplex holds; whether it is non-null
	 * decides the tree branches in removeFromAvailableModel and moveToAvailable.
	 */
	protected PBasedTree treeAvailable = null;
	protected AssignmentTreeAdapter treeAdapterAvailable = null;
	protected PBasedModel rootAvailable = null;
	/**
	 * Child of rootAvailable holding the object groups; moveToAvailable also uses it as the
	 * fallback parent for items it cannot place elsewhere.
	 */
	protected PBasedModel rootGroupsAvailable = null;
	protected PBasedModel rootObjectsAvailable = null;
	protected JPanel panelAvailableSC = null;
	protected PBasedTree treeAvailableSC = null;
	protected AssignmentTreeAdapter treeAdapterAvailableSC = null;

	protected JPanel panelAssigned = null;
	protected JScrollPane scrollAssigned = null;
	protected JList listAssigned = null;
	protected OrderedModel omAssigned = null;
	/**
	 * Assigned items whose -1130 flag is true; this model is not attached to any list, so these
	 * items are hidden behind one placeholder entry, and getData merges them back in.
	 */
	protected OrderedModel omAssignedInvisible = null;
	protected JPanel panelAssignedSC = null;
	protected PBasedTree treeAssignedSC = null;
	protected AssignmentTreeAdapter treeAdapterAssignedSC = null;

	protected AssignmentTreeAdapterRenderer treeRenderer = new AssignmentTreeAdapterRenderer(imageBundle);
	protected ListRenderer listRenderer = new ListRenderer();

	/**
	 * Set only by setData when it receives a PBasedPanelDataPool; until then panelActivated and
	 * getData do nothing with the models.
	 */
	protected PBasedPanelDataPool dataPool = null;
	
	/**
	 * Set before population starts, so the models are built at most once per handler; getData also
	 * writes to the pool only after this is true.
	 */
	protected boolean populated = false;
	
	/**
	 * Case-insensitive comparator handed to every addEdge call so that child nodes are ordered by
	 * DISPLAY_NAME regardless of case.
	 */
	protected LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());

	// Define this panel's method of updating the gui
	abstract protected void modelModified(boolean modified);
	
	// Define to allow subclasses to add retreive objects from persistent datastore
	abstract protected void addObjects(
							OrderedModel om, 
							boolean visible, 
							TreeAdapter treeAdapter, 
							PBasedTree tree, 
							Array members, 
							String modelHelperClass, 
							String objectGroupClass, 
							String objectType, 
							boolean first,
							MutablePBased treeRoot, 
							String nodeType) ;
	
	// Define to allow subclasses to set busy state for gui validation (synchronization, etc)
	abstract protected void setBusy(boolean value) ;


	static {
		unit = new Unit("AssignmentPanelHandler", "candle.fw.pres.dialogs", "1.9.1.1");
	}
	

	
/**
 * Only loads the text bundle; the components stay null until afterPanelBuilt runs, and cleanup
 * sets the bundle back to null.
 */
public AssignmentPanelHandler() {
	Function entry = unit.entry(entryOf.Public, "AssignmentPanelHandler()");
	bundle = KfwBundle.getBundle();	
	entry.exit();
}
	
/**
 * Must run before setData, enableTabComponents or any move, because those methods dereference the
 * components looked up here by name; both buttons start disabled until setAssignmentButtons sees a
 * valid selection.
 */
public void afterPanelBuilt() {

	Function entry = unit.entry(entryOf.Public, "afterPanelBuilt");

	super.afterPanelBuilt();

	cPanel = tPanel();
	
	buttonAssign = (JButton) cPanel.getComponent("BUTTON_ASSIGN");
	buttonAssign.addActionListener(this);
	buttonAssign.setEnabled(false);
	
	buttonUnassign = (JButton) cPanel.getComponent("BUTTON_UNASSIGN");
	buttonUnassign.addActionListener(this);
	buttonUnassign.setEnabled(false);
	
	panelAvailable = (JPanel) cPanel.getComponent("PANEL_AVAILABLE");

	scrollAvailable = (JScrollPane) cPanel.getComponent("SCROLL_AVAILABLE");

	listAvailable = (JList) cPanel.getComponent("LIST_AVAILABLE");
	omAvailable = new OrderedModel(new ObjectPredicate(), true);
	listAvailable.setModel(omAvailable);
	// Setting a prototype value makes JList size every cell from this one string instead of
	// measuring each entry; the height it derives is then raised by two pixels.
	listAvailable.setPrototypeCellValue("0123456789WWWWWWWWWWWWWWWWWWgjbf");
	listAvailable.setCellRenderer(listRenderer);
	listAvailable.setFixedCellHeight(listAvailable.getFixedCellHeight()+2);

	// Side tree for the selected available group; the mouse listener enables double-click editing
	// in mouseClicked, and the expand listener lets willExpand load group members on demand.
	treeAdapterAvailableSC = new AssignmentTreeAdapter(treeRenderer, dialog);
	treeAdapterAvailableSC.setLargeModel();
	treeAdapterAvailableSC.setPopupEnabled(false);
	((JTree)(treeAdapterAvailableSC.getComponent())).addMouseListener(this);
	treeAdapterAvailableSC.addCollapseExpandEventListener(this);
	panelAvailableSC = (JPanel) cPanel.getComponent("PANEL_AVAILABLE_SELECTED_CONTENTS");
	panelAvailableSC.add((JPanel)(treeAdapterAvailableSC.getLayoutComponent()));

	panelAssigned = (JPanel) cPanel.getComponent("PANEL_ASSIGNED");

	scrollAssigned = (JScrollPane) cPanel.getComponent("SCROLL_ASSIGNED");

	listAssigned = (JList) cPanel.getComponent("LIST_ASSIGNED");
	omAssigned = new OrderedModel(new ObjectPredicate(), true);
	listAssigned.setModel(omAssigned);
	listAssigned.setPrototypeCellValue("0123456789WWWWWWWWWWWWWWWWWWgjbf");
	listAssigned.setCellRenderer(listRenderer);
	listAssigned.setFixedCellHeight(listAssigned.getFixedCellHeight()+2);
	// Created with the same ordering as omAssigned but never set on a list, so its entries stay
	// invisible.
	omAssignedInvisible = new OrderedModel(new ObjectPredicate(), true);

	treeAdapterAssignedSC = new AssignmentTreeAdapter(treeRenderer, dialog);
	treeAdapterAssignedSC.setLargeModel();
	treeAdapterAssignedSC.setPopupEnabled(false);
	((JTree)(treeAdapterAssignedSC.getComponent())).addMouseListener(this);
	treeAdapterAssignedSC.addCollapseExpandEventListener(this);
	panelAssignedSC = (JPanel) cPanel.getComponent("PANEL_ASSIGNED_SELECTED_CONTENTS");
	panelAssignedSC.add((JPanel)(treeAdapterAssignedSC.getLayoutComponent()));

	entry.exit();

}

/*
 * We link to the panel dataPool and pass the data up the chain.
 * We'll build the model when panelActivated() is called as this is when we have the
 * latest property values and we're about to show the panel to the user.
 */
public void setData(Object data) {

	Function entry = unit.entry(entryOf.Public, "setData(Object)");
	
	// Any other data type is ignored and is not passed to the superclass, yet enableTabComponents
	// still runs, so the components must already exist.
	if (data instanceof PBasedPanelDataPool) {
		dataPool =  (PBasedPanelDataPool) data;

		super.setData(data);
	}

	enableTabComponents();

	entry.exit();

}


/**
 * Requires treeAvailable and rootAvailable to exist; ALLOW_NODE_ASSIGNMENT false keeps the assign
 * button disabled while this structural node is part of the selection.
 */
public void createRootGroupsAvailable() {
	rootGroupsAvailable = new PBasedModel("OBJECT_GROUP", "ROOT_NODE", bundle.getString("OBJECT_GROUPS"));
	rootGroupsAvailable.putProperty("DISPLAY_NAME", bundle.getString("OBJECT_GROUPS"));
	rootGroupsAvailable.putProperty("-3000", "OBJECT_GROUPS");
	rootGroupsAvailable.putProperty("ALLOW_NODE_ASSIGNMENT", Boolean.FALSE);
	treeAvailable.addEdge(rootAvailable, rootGroupsAvailable, null, ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");
}

/**
 * The node id wraps objectType, so a type "T" gives "_T_GROUP"; the label comes from the bundle
 * entry keyed by the type itself.
 */
public void createRootObjectsAvailable() {
	rootObjectsAvailable = new PBasedModel("_"+objectType+"_GROUP", objectType, bundle.getString(objectType));
	rootObjectsAvailable.putProperty("DISPLAY_NAME", bundle.getString(objectType));
	rootObjectsAvailable.putProperty("ALLOW_NODE_ASSIGNMENT", Boolean.FALSE);
	treeAvailable.addEdge(rootAvailable, rootObjectsAvailable, null, ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");
}


/**
 * Runs on the caller's thread up to the invokeLater call, which panelActivated moves off the event
 * thread; the final wiring, unlocking and clearing of busy state happen later on the event thread.
 */
protected void populateComponentModels(String initialFilter, String objectGroupId) {

	Function entry = unit.entry(entryOf.Private, "populateComponentModels(String,String)");

	// show the user we're busy
	setBusy(true);
	
	if (dialog instanceof ObjectGroupDialog)
		((ObjectGroupDialog)dialog).lockNavigator();
	
	if (dialog instanceof UserAdministrationDialog)
		((UserAdministrationDialog)dialog).lockUserTable();

	// Remove any active listeners from the two results list box components
	// because we will be repopulating one of them momentarily and we dont want
	// events fired when that happens
	if (listAvailable != null) {
		listAvailable.removeListSelectionListener(this);
		listAvailable.removeMouseListener(this);
	}
			
	if (listAssigned != null) {
		listAssigned.removeListSelectionListener(this);
		listAssigned.removeMouseListener(this);
	}
		
	// The available side becomes a tree when affinity nodes exist or when both groups and single
	// objects can be assigned; for example, groups only and no affinity nodes keeps the flat list.
	boolean addObjectGroupsAsNode = getAllowsGroupAssignment();
	boolean addInstancesAsNode = getAllowsObjectAssignment();
	boolean addAffinityNodes = getHasAffinityNodes();
	boolean addObjectsComplex = false;
	if (addAffinityNodes || (addObjectGroupsAsNode && addInstancesAsNode))
		addObjectsComplex = true;
	
			
	// The tree gets a hidden "Available" root with one child for groups and one for objects; these
	// children are the parents that the ObjectGroupManager calls below receive.
	if (addObjectsComplex) {
		treeAvailable = new PBasedTree();
		rootAvailable = new PBasedModel("Available", "ROOT_NODE", "Available");
		rootAvailable.putProperty("DISPLAY_NAME", "Available");
		rootAvailable.putProperty("ALLOW_NODE_ASSIGNMENT", Boolean.FALSE);
		treeAvailable.addNode(rootAvailable);
		createRootGroupsAvailable();
		createRootObjectsAvailable();
	}
	
	// If we're working with specific objects, load them
	if (objectType != null) {
	
		if (getAllowsGroupAssignment()) {
	
			if (getAllowsObjectAssignment()) {
				// GroupPBased and their members
				if (entry.isTracing(classOf.Detail)) entry.print("Allows group and object assignments");
				// With both kinds assignable, addObjectsComplex holds, so groups go under
				// rootGroupsAvailable and objects under rootObjectsAvailable; the null targets
				// would apply only if it did not.
				ObjectGroupManager.addObjectGroupsForType(null, modelHelper, objectType, initialFilter, (initialFilter == null), (addObjectsComplex ? treeAvailable : null), (addObjectsComplex ? rootGroupsAvailable : null));
				ObjectGroupManager.addObjectsForType(null, modelHelper, objectGroupId, initialFilter, (initialFilter == null), (addObjectsComplex ? treeAvailable : null), (addObjectsComplex ? rootObjectsAvailable : null));

			
			}
			else {
				// GroupPBased only
				if (entry.isTracing(classOf.Detail)) entry.print("Only allows group assignments");
				// The target switches between the tree and the flat omAvailable list, and the root
				// is passed only in tree mode.
				ObjectGroupManager.addObjectGroupsForType(null, modelHelper, objectType, initialFilter, (initialFilter == null), (addObjectsComplex ? treeAvailable : omAvailable), (addObjectsComplex ? rootGroupsAvailable : null));
			}
				
		}	
		else {
			// Instances only
			if (entry.isTracing(classOf.Detail)) entry.print("Only allows object assignments");
			ObjectGroupManager.addObjectsForType(null, modelHelper, objectGroupId, initialFilter, (initialFilter == null), (addObjectsComplex ? treeAvailable : omAvailable), (addObjectsComplex ? rootObjectsAvailable : null));
		}

	}

	try {

		// Copied into a final local so the anonymous Runnable can read the flag.
		final boolean myAddObjectsAsNode = addObjectsComplex;

		// Everything in run executes later on the event thread, so an exception thrown there does
		// not reach the catch block below, which only covers scheduling.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				
				// Load up the datapool that was assigned before this was built
				// as this the initial data we need to add to the
				// assigned list box
				Container ps = (Container)dataPool.getInitialValue(propertyName);
				if (ps != null) {
					// Converts the pool's initial value into display models and fills omAssigned
					// and omAssignedInvisible; the converted set then becomes the initial value,
					// so it holds the same kind of objects that getData later writes as the
					// current value.
					OrderedSet os = setAssignedData(ps);
					
					// Reflect the objects now in the assigned list
					// as the datapool's initial value
					dataPool.setInitialValue(propertyName, os);
					
					if (omAssigned != null)
						omAssigned.setChanged();
				}
	
				// Remove those objects from the available
				// list box that were just loaded into the assigned list box
				// so they cant be reselected
				removeFromAvailableModel();
	
	
				if (myAddObjectsAsNode) {
	
					// Done only once: listAvailable is set to null, which switches later list-mode
					// code to the tree branches, and the scroll pane is replaced by the tree's
					// layout component in the same grid cell, four rows high and filling both
					// ways.
					if (treeAdapterAvailable == null) {
						treeAdapterAvailable = new AssignmentTreeAdapter(treeRenderer, dialog);
						treeAdapterAvailable.setLargeModel();
						((JTree)(treeAdapterAvailable.getComponent())).setRootVisible(false);
						treeAdapterAvailable.setPopupEnabled(false);
						treeAdapterAvailable.addCollapseExpandEventListener(AssignmentPanelHandler.this);
						listAvailable = null;
						panelAvailable.remove(scrollAvailable);
						GridBagConstraints gbc = new GridBagConstraints();
						gbc.gridx = 0;
						gbc.gridy = 0;
						gbc.gridwidth = 1;
						gbc.gridheight = 4;
						gbc.weightx = 1.0;
						gbc.weighty = 1.0;
						gbc.anchor = GridBagConstraints.CENTER;
						gbc.fill = GridBagConstraints.BOTH;
						panelAvailable.add((JPanel)(treeAdapterAvailable.getLayoutComponent()), gbc);
	
					}
					
					// Re-lays out the panel after its child component was swapped.
					panelAvailable.invalidate();
					panelAvailable.validate();
	
				}
	
				if (omAvailable != null)
					omAvailable.setChanged();
	
				// Finish initializing the list/tree components
				finish();
	
				// Provide the correct enable/disable state in the
				// AssignmentPanel up to tabComponents
				enableTabComponents();
	
				if (dialog instanceof UserAdministrationDialog)
					((UserAdministrationDialog)dialog).unlockUserTable();
	
				if (dialog instanceof ObjectGroupDialog)
					((ObjectGroupDialog)dialog).unlockNavigator();
	
				// Update the user to show we're no longer busy
				setBusy(false);

			}
		});
	}
	catch (Exception z) {
		
		if (entry.isTracing(classOf.Error)) entry.print("EXCEPTION: populateComponentModels couldnt populate either assigned/available list/tree");
		if (entry.isTracing(classOf.Error)) entry.print(z, true);

		// Since an exception was thrown, unlock our gui, reset busy state
		if (dialog instanceof UserAdministrationDialog)
			((UserAdministrationDialog)dialog).unlockUserTable();

		if (dialog instanceof ObjectGroupDialog)
			((ObjectGroupDialog)dialog).unlockNavigator();

		// Update the user to show we're no longer busy
		setBusy(false);

	}
	
	entry.exit();
	
	return;	
	
}


	
/**
 * For each assigned entry, removes the first node that findNode returns from the available tree,
 * or in list mode removes the entry from omAvailable; it reads omAssigned, so it must run after
 * the assigned side is filled.
 */
public void removeFromAvailableModel() {
	
	Function entry = unit.entry(entryOf.Public, "removeFromAvailableModel()");

	int i = 0;
	int s = 0;
	
	Object o = null;
	Enumeration e = null;
	Object item = null;
	
	s = omAssigned.getSize();
	for (i = 0; i < s; i++) {
		o = omAssigned.getElementAt(i);
		if (entry.isTracing(classOf.Detail)) entry.print("Going to remove node from available: "+o);
		if (treeAvailable != null) {
			e = treeAvailable.findNode(o);
			if ((e != null) && (e.hasMoreElements())) {
				item = e.nextElement();
				treeAvailable.removeNode(item);
			}
		}
		else if (omAvailable != null) {
			omAvailable.remove(o);
		}
	}

	entry.exit();

}

// Moves the selected available objects to the assigned list on a separate thread
public void moveToAssigned() {

	Function entry = unit.entry(entryOf.Public, "moveToAssigned()");

	// Lock all of the input fields on the gui, update our busy state
	setBusy(true);

	// Remove any active listeners from the two results list box components
	// because we will be repopulating one of them momentarily and we dont want
	// events fired when that happens
	if (listAssigned != null) {
		listAssigned.removeListSelectionListener(this);
		listAssigned.removeMouseListener(this);
	}
			
	Thread moveEm = new Thread(){
		
		public void run() {
			
			Function entry = unit.entry(entryOf.Public, "moveToAssigned().moveEm.run()");

			// Gives other threads, such as the event thread that started this one, a chance to run
			// before the move begins.
			Thread.currentThread().yield();

			// List mode: each selected entry moves from omAvailable to omAssigned, and both models
			// sort by display name.
			if (listAvailable != null) {

				if (listAvailable != null) {
					listAvailable.removeListSelectionListener(AssignmentPanelHandler.this);
					listAvailable.removeMouseListener(AssignmentPanelHandler.this);
				}

				if (listAssigned != null) {
					listAssigned.removeListSelectionListener(AssignmentPanelHandler.this);
					listAssigned.removeMouseListener(AssignmentPanelHandler.this);
				}

				Object[] targets = listAvailable.getSelectedValues();
	
				if (entry.isTracing(classOf.Detail)) entry.print("Going to add "+targets.length+" selections to the assigned list");
	
				if (targets != null && targets.length > 0) {
					for (int ii = (targets.length - 1); ii >= 0; ii--) {
						Object item = targets[ii];
						if (omAssigned != null)
							omAssigned.add(item);
						if (omAvailable != null)
							omAvailable.remove(item);
						if (entry.isTracing(classOf.Detail)) entry.print("Removed from available to assigned: "+item);
					}
				}
	
			}
			else if (treeAvailable != null) {
	
				if (treeAdapterAvailable != null && ((JTree)treeAdapterAvailable.getComponent()) != null) {
					((JTree)treeAdapterAvailable.getComponent()).removeTreeSelectionListener(AssignmentPanelHandler.this);
					((JTree)treeAdapterAvailable.getComponent()).removeMouseListener(AssignmentPanelHandler.this);
				}

				if (treeAdapterAvailable != null && ((JTree)treeAdapterAvailable.getComponent()) != null) {
					TreePath[] targets = ((JTree)treeAdapterAvailable.getComponent()).getSelectionPaths();
	
					if (targets != null && targets.length > 0) {
						TreePath parentPath = null;
						PBasedModel parentNode = null;
						PBasedModel item = null;
						if (entry.isTracing(classOf.Detail)) entry.print("Going to add "+targets.length+" selections to the tree");
						for (int ii = (targets.length - 1); ii >= 0; ii--) {
							// The parent at the time of assignment is stored as PARENT_NODE on the
							// item, so moveToAvailable can put it back under the same node.
							parentPath = targets[ii].getParentPath();
							parentNode = (PBasedModel)parentPath.getLastPathComponent();
							item = (PBasedModel)targets[ii].getLastPathComponent();
							if (item != null && (item instanceof PBasedModel)) {
								(item).putProperty("PARENT_NODE", parentNode);
								if (omAssigned != null)
									omAssigned.add(item);
								if (entry.isTracing(classOf.Detail)) entry.print("           Added selection to tree: "+item);
								if (treeAvailable != null)
									treeAvailable.removeNode(item, true);
							}
						}
					}
				}
	
			}

			// Refresh the models and the buttons on the event thread
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if (omAssigned != null)
						omAssigned.setChanged();
					if (omAvailable != null)
						omAvailable.setChanged();
					finish();
					setAssignmentButtons();
					modelModified(true);
					setBusy(false);
				}
			});			

			entry.exit();
		
		}
		
	};
	
	moveEm.start();

	entry.exit();

}

// Moves the selected assigned objects back to the available list/tree on a separate thread
public void moveToAvailable() {

	Function entry = unit.entry(entryOf.Public, "moveToAvailable()");

	// Lock all of the input fields on the gui, update our busy state
	setBusy(true);

	// Capturing the current list references in finals makes the worker detach listeners from these
	// lists even if the fields change, for example when listAvailable is set to null on the switch
	// to tree mode.
	final JList listAssignedCopy = (listAssigned != null ? listAssigned : null); 
	final JList listAvailableCopy = (listAvailable != null ? listAvailable : null);
	
	// Without an assigned list no worker starts, so nothing clears the busy state set above.
	if (listAssigned != null) {

		Thread moveEm = new Thread() {

			public void run() {
				
				Function entry = unit.entry(entryOf.Public, "moveToAvailable.moveEm.run()");

				Thread.currentThread().yield();
	
				if (listAvailableCopy != null) {
					listAvailableCopy.removeListSelectionListener(AssignmentPanelHandler.this);
					listAvailableCopy.removeMouseListener(AssignmentPanelHandler.this);
				}
	
				if (listAssignedCopy != null) {
					listAssignedCopy.removeListSelectionListener(AssignmentPanelHandler.this);
					listAssignedCopy.removeMouseListener(AssignmentPanelHandler.this);
				}
	
				Object[] targets = listAssigned.getSelectedValues();
	
				if (targets != null && targets.length > 0) {
					// List mode simply swaps each selected entry between the two sorted models.
					if (listAvailable != null) {
	
						listAvailableCopy.removeListSelectionListener(AssignmentPanelHandler.this);
						listAvailableCopy.removeMouseListener(AssignmentPanelHandler.this);

						if (entry.isTracing(classOf.Detail)) entry.print("Going to add "+targets.length+" selections to the available list");
	
						for (int ii = (targets.length - 1); ii >= 0; ii--) {
							Object item = targets[ii];
							if (omAssigned != null)
								omAssigned.remove(item);
							if (omAvailable != null)
								omAvailable.add(item);
							if (entry.isTracing(classOf.Detail)) entry.print("Removed from assigned to available: "+item);
						}
	
					}
					else if (treeAvailable != null) {
	
						((JTree)treeAdapterAvailable.getComponent()).removeTreeSelectionListener(AssignmentPanelHandler.this);
						((JTree)treeAdapterAvailable.getComponent()).removeMouseListener(AssignmentPanelHandler.this);
	
						PBasedModel parentNode = null;
						Object item = null;
						for (int ii = (targets.length - 1); ii >= 0; ii--) {
							item = targets[ii];
							if (item instanceof PBasedModel) {
								parentNode = (PBasedModel)((PBasedModel)item).getProperty("PARENT_NODE");
								if (parentNode != null) {
									// Make sure parentsubtreeCount was not manually set to negative
									// preserving the fact that this node still has nodes that havent
									// been loaded
									Object em = ((PBased)parentNode).getProperty("-1048");
									// A parent whose -1048 is negative has not loaded its children
									// yet, so no edge is added; for example, with -1048 = -1 the
									// item leaves the assigned list and reappears only when that
									// parent is expanded and loaded.
									if (em==null || (em != null && ((Number)em).intValue() >= 0 )) {
										treeAvailable.addEdge(parentNode, item, null, ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");
									}
								}
								else {
									// No parent node recorded, find or create one from the affinity
									String af = (String)((PBasedModel)item).getProperty("-1032");
									if (af != null) {
										Affinity aff = null;
										String pn = null;
										try {
											aff = new Affinity(af);
											pn = aff.getApplicationName();
											PBasedModel d = null;
											if (item instanceof ObjectGroup)
												d = new PBasedModel(pn+"_GROUP", "AFFINITY_TYPE_NODE", pn);
											else
												d = new PBasedModel(pn+"_OBJECT", "AFFINITY_TYPE_NODE", pn);
											d = (PBasedModel)treeAvailable.findFirstNode(d);
											if (d != null) {
												// Make sure parentsubtreeCount was not manually set to negative
												// preserving the fact that this node still has nodes that havent
												// been loaded
												Object em = d.getProperty("-1048");
												if (em==null || (em != null && ((Number)em).intValue() >= 0 )) {
													treeAvailable.addEdge(d, item, null, ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");
												}
											}
											else {
												// When no affinity node matches, the item goes under
												// the groups root, which is created first if needed.
												if (rootGroupsAvailable == null) {
													createRootGroupsAvailable();
												}
												treeAvailable.addEdge(rootGroupsAvailable, item, null, ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");
											}
										}
										catch (Exception z) {}
									}
									else if (item instanceof ObjectGroup) {
										// Make sure parentsubtreeCount was not manually set to negative
										// preserving the fact that this node still has nodes that havent
										// been loaded
										Object em = rootGroupsAvailable.getProperty("-1048");
										if (em==null || (em != null && ((Number)em).intValue() >= 0 )) {
											treeAvailable.addEdge(rootGroupsAvailable, item, null, ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");
										}
									}
									else {
										// Make sure parentsubtreeCount was not manually set to negative
										// preserving the fact that this node still has nodes that havent
										// been loaded
										Object em = rootObjectsAvailable.getProperty("-1048");
										if (em==null || (em != null && ((Number)em).intValue() >= 0 )) {
											treeAvailable.addEdge(rootObjectsAvailable, item, null, ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");
										}
									}
								}
							}
							// Runs for every target, including entries that are not PBasedModel
							// and items that were not re-added to the tree.
							if (omAssigned != null)
								omAssigned.remove(item);
						}
	
					}

					// Reset the dataadapter to show the results
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							if (omAssigned != null)
								omAssigned.setChanged();
							if (omAvailable != null)
								omAvailable.setChanged();
							finish();
							setAssignmentButtons();
							modelModified(true);
							setBusy(false);
						}
					});			

				}

				entry.exit();
			
			}
			
		};
	
		moveEm.start();

	}

	entry.exit();

}


// Fills the assigned list from the given container; protected members are kept
// invisible behind a single placeholder entry
public OrderedSet setAssignedData(Container ps) {

	Function	entry = unit.entry(entryOf.Public, "setAssignedData(Container)");
	
	OrderedSet os = new OrderedSet( new ObjectPredicate() );
	if (ps != null) {
		
		Enumeration e = ps.elements();
		PBasedModel item = null;
		boolean foundProtected = false;
		while (e.hasMoreElements()) {
			
			item = createObject(e.nextElement(), false);
			if (item != null) {
				os.add(item);
				// createObject sets -1130 on every model it returns, so this cast never meets a
				// missing value.
				if ( ((Boolean)item.getProperty("-1130")).booleanValue() == true) {
					omAssignedInvisible.add(item);
					if (!foundProtected) {
						foundProtected=true;
						// The placeholder is created only for the first protected item;
						// ALLOW_NODE_ASSIGNMENT false blocks unassigning it, and -1034 false makes
						// ListRenderer draw it disabled.
						item = new PBasedModel("___PROTECTED_MEMBERS___", getObjectType());
						item.putProperty("DISPLAY_NAME", bundle.getString("PROTECTED_MEMBERS"));
						item.putProperty("ALLOW_NODE_ASSIGNMENT", Boolean.FALSE);
						item.putProperty("-1034", Boolean.FALSE);
						omAssigned.add(item);
					}
				}
				else
					omAssigned.add(item);
			}
		}

	}
	
	return (OrderedSet)entry.exitFunction(os);
}


/**
 * Called on the event thread after every repopulation or move; it reattaches the selection and
 * mouse listeners that were detached earlier, selects the first entry of each list and refreshes
 * the side trees.
 */
public void finish() {

	PBasedModel item = null;

	Function entry = unit.entry(entryOf.Public, "finish()");

	if (listAssigned != null) {
		listAssigned.addListSelectionListener(this);
		listAssigned.addMouseListener(this);

		// With an empty assigned list the selection is cleared and the side tree shows the "not a
		// group" placeholder.
		if (listAssigned != null && omAssigned.getSize() > 0) {
			listAssigned.setSelectedIndex(0);
			item = (PBasedModel)listAssigned.getSelectedValue();
			showSelectedContents(false, item);
		}
		else {
			listAssigned.clearSelection();
			showSelectedContents(false, null);
		}
	}

	if (listAvailable != null) {
		listAvailable.addListSelectionListener(this);
		listAvailable.addMouseListener(this);

		if (listAvailable != null && omAvailable.getSize() > 0) {
			listAvailable.setSelectedIndex(0);
			item = (PBasedModel)listAvailable.getSelectedValue();
			showSelectedContents(true, item);
		}
		else {
			listAvailable.clearSelection();
			showSelectedContents(true, null);
		}
	}
	else if (treeAdapterAvailable != null) {

		// Set model & listeners
		treeAdapterAvailable.setModel(treeAvailable, true);

		// Keep expanded paths if returning, or expand only initial groups node
		if (treeAdapterAvailable.getExpandedNodePaths().size() <= 0) {
			if (rootGroupsAvailable != null)
				treeAdapterAvailable.expandObject(rootGroupsAvailable);
			if (rootObjectsAvailable != null)
				treeAdapterAvailable.expandObject(rootObjectsAvailable);
		}

		((JTree)treeAdapterAvailable.getComponent()).addTreeSelectionListener(this);
		((JTree)treeAdapterAvailable.getComponent()).addMouseListener(this);

		// Populate Selected Object contents pane
		showSelectedContents(true, null);

	}

	entry.exit();

}

/**
 * Pushes the assigned objects, including the invisible protected members,
 * into the dataPool's current value, or null when nothing is assigned.
 */
public void getData() {

	Function entry = unit.entry(entryOf.Public, "getData()");

	super.getData();
	
	// Before the panel is populated the pool's current value is left untouched.
	if (dataPool != null && populated) {
		
		PBased cmn = null;
		
		OrderedSet os = new OrderedSet( new ObjectPredicate() );
	
		for (int i = 0; i < omAssigned.getSet().size(); i++) {
			cmn = (PBased)omAssigned.getElementAt(i);
			// Drops the placeholder, identified by its -1020 value being the string given to it in
			// setAssignedData, and keeps every real entry.
			if (!( ((String)cmn.getProperty("-1020")).equals("___PROTECTED_MEMBERS___") ))
				os.add(cmn);
		}
		for (int i = 0; i < omAssignedInvisible.getSet().size(); i++) {
			os.add(omAssignedInvisible.getElementAt(i));
		}
		
		// An empty assignment is written as null rather than as an empty set.
		if (os.size() <= 0)
			dataPool.setCurrentValue(propertyName, null);
		else
			dataPool.setCurrentValue(propertyName, os);
	
	}
	
	entry.exit();
	
}


public void actionPerformed( ActionEvent e ) {

	Function entry = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
	
	// Only the two buttons register this listener, so the cast holds; other sources reaching this
	// method would throw ClassCastException.
	JButton buttonSource = (JButton) e.getSource();

	if ( buttonSource == buttonAssign ) {
		moveToAssigned();
	} 
	else if ( buttonSource == buttonUnassign ) {
		moveToAvailable(); 
	}

	entry.exit();
	
}


/**
 * Releases references; afterwards any method that uses these fields would fail with
 * NullPointerException, so it must run only after the panel is no longer used.
 */
public void cleanup() {

	Function entry = unit.entry(entryOf.Public, "cleanup()");

	super.cleanup();
	
	cPanel = null;
	bundle = null;
	imageBundle = null;

	buttonAssign = null;
	buttonUnassign = null;

	panelAvailable = null;
	scrollAvailable = null;
	listAvailable = null;
	omAvailable = null;
	treeAvailable = null;
	treeAdapterAvailable = null;
	rootAvailable = null;
	rootGroupsAvailable = null;
	rootObjectsAvailable = null;
	panelAvailableSC = null;
	treeAvailableSC = null;
	treeAdapterAvailableSC = null;

	panelAssigned = null;
	scrollAssigned = null;
	listAssigned = null;
	omAssigned = null;
	panelAssignedSC = null;
	
	treeAssignedSC  = null;
	treeAdapterAssignedSC  = null;
	
	treeRenderer = null;
	listRenderer = null;

	dataPool = null;

	ignoreCase = null;
	
	entry.exit();
	
}



public void panelActivated() {

	Function entry = unit.entry(entryOf.Public, "panelActivated()");

	// Lock all of the input fields on the gui, update our busy state
	setBusy(true);

	if (dialog instanceof UserAdministrationDialog)
		((UserAdministrationDialog)dialog).lockUserTable();
	if (dialog instanceof ObjectGroupDialog)
		((ObjectGroupDialog)dialog).lockNavigator();

	// The flag is set before population starts, so a second activation only unlocks the dialog and
	// clears busy.
	if (dataPool != null && !populated) {
			
		populated = true;

		updateTitles(bundle.getString("AVAILABLE_".concat(propertyName)), bundle.getString("ASSIGNED_".concat(propertyName)));

		String af = (String)dataPool.getInitialValue("AVAILABLE_FILTER");
		// The pool's -1020 value is passed to populateComponentModels as the group id used when
		// loading objects.
		String gi = (String)dataPool.getProperty("-1020");

		// Loading is moved off the event thread so that the dialog can still paint while data is
		// fetched.
		if (SwingUtilities.isEventDispatchThread()) {
		
			// If we're called on the event dispatch thread, populate on another thread
			final String filter = af;
			// The filter and id are copied into finals for use by the worker thread.
			final String oi = (gi instanceof String ? (String)gi : null); 
			
			Thread populateModels = new Thread(){
				
				public void run() {
					populateComponentModels(filter, oi);
		
					// Make the user aware that we are done
					if (dialog instanceof ObjectGroupDialog)
						((ObjectGroupDialog)dialog).unlockNavigator();
					if (dialog instanceof UserAdministrationDialog)
						((UserAdministrationDialog)dialog).unlockUserTable();
					// This runs once populateComponentModels returns, which can be before its
					// posted event-thread work has finished; that work unlocks and clears busy
					// again.
					setBusy(false);
				}	
				
			};
	
			populateModels.start();
			
		}
		else {			
			populateComponentModels(af,gi);

			// Make the user aware that we are done
			if (dialog instanceof ObjectGroupDialog)
				((ObjectGroupDialog)dialog).unlockNavigator();
			if (dialog instanceof UserAdministrationDialog)
				((UserAdministrationDialog)dialog).unlockUserTable();
			setBusy(false);
		}
		
	}
	else {
		// Make the user aware that we are done
		if (dialog instanceof ObjectGroupDialog)
			((ObjectGroupDialog)dialog).unlockNavigator();
		if (dialog instanceof UserAdministrationDialog)
			((UserAdministrationDialog)dialog).unlockUserTable();
		setBusy(false);
	}

	entry.exit();

}


/**
 * Needs afterPanelBuilt to have run; when listAvailable is null it assumes the available tree
 * adapter exists, which holds only after tree mode was set up.
 */
public void enableTabComponents() {

	Function entry = unit.entry(entryOf.Public, "enableTabComponents()");

		listAssigned.setEnabled(modifyPermitted);
		
		if (listAvailable != null)
			listAvailable.setEnabled(modifyPermitted);
		else
			treeAdapterAvailable.setEnabled(modifyPermitted);
		
		treeAdapterAssignedSC.setEnabled(modifyPermitted);
		
		treeAdapterAvailableSC.setEnabled(modifyPermitted);
	
	entry.exit();

}



/**
 * Update the selected contents pane and the buttons when a list selection changes
 */
public void valueChanged( ListSelectionEvent e ) {

	Function entry = unit.entry(entryOf.Public, "valueChanged(ListSelectionEvent)");

	final Object source = e.getSource();

	// The contents lookup runs on a worker thread; exactly one selected entry shows its contents,
	// and zero or several show the placeholder.
	Thread thread = new Thread() {

		public void run() {
			
			int[] targets = ((JList)source).getSelectedIndices();

			// The first argument is true only for the available list, which picks the side tree to
			// update.
			if (targets.length == 1 && ((JList)source) == listAvailable) {
				showSelectedContents((((JList)source) == listAvailable), (PBasedModel)listAvailable.getSelectedValue());
			}
			else if (targets.length == 1 && ((JList)source) == listAssigned) {
				showSelectedContents((((JList)source) == listAvailable), (PBasedModel)listAssigned.getSelectedValue());
			}
			else
				showSelectedContents((((JList)source) == listAvailable), null);

			// Button state reads Swing selection state, so it is updated on the event thread.
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					setAssignmentButtons();
				}
			});			
								
		}

	};

	thread.start();

	entry.exit();

} 



/**
 * Update the selected contents pane and the buttons when a tree selection changes
 */
public void valueChanged( TreeSelectionEvent e ) {

	Function entry = unit.entry(entryOf.Public, "valueChanged(TreeSelectionEvent)");

	final Object source = e.getSource();
	final TreePath[] targets = ((JTree)source).getSelectionPaths();
	final TreePath path = e.getPath();
	
	// Ignore selection events from the selected contents trees
	if (source != treeAdapterAvailableSC.getComponent() && source != treeAdapterAssignedSC.getComponent()) {
		
		Thread upSelection = new Thread() {
			
			public void run() {
				
				// Contents change only for a single selection; button state is refreshed in every
				// case.
				if (targets != null && targets.length == 1 ) {
			
					// Only activate a specific path, dont want drilling to affect rendering
					if (path != null) {
						// Marks the selected path in the renderer so that other rows are not drawn
						// as active.
						TreeCellRendererAdapter renderer = ((TreeCellRendererAdapter)((JTree)source).getCellRenderer());
						if (renderer != null)			
							renderer.setActivePath(path);
					}
					
					// We only want to show contents for the available tree
					if (treeAdapterAvailable != null && source == treeAdapterAvailable.getComponent())
						showSelectedContents(true, (PBasedModel)path.getLastPathComponent());
					else
						showSelectedContents(true, null);
				
				}
				
				SwingUtilities.invokeLater(new Runnable() {				
					public void run() {
						setAssignmentButtons() ;
					}
				});
				
			}
			
		};
	
		upSelection.start();
		
	}	

	entry.exit();

} 


/**
 * Both buttons stay off unless modification is permitted; otherwise assign needs a non-empty
 * available selection and unassign a non-empty assigned selection, with every selected node
 * allowing assignment.
 */
public void setAssignmentButtons() {

	Function entry = unit.entry(entryOf.Public, "setAssignmentButtons()");
	
	if (modifyPermitted == false) {
		buttonAssign.setEnabled(modifyPermitted);
		buttonUnassign.setEnabled(modifyPermitted);
	}
	else {

		boolean isAssignable = true;
		
		if (treeAdapterAvailable != null) {
			Object[] objs = (Object[])treeAdapterAvailable.getSelectedObjects();
			if (objs != null) {
				for (int i = 0; i < objs.length; i++) {
					Object x = objs[i];
					if (x instanceof PBasedModel) {
						Boolean y = (Boolean)((PBasedModel)x).getProperty("ALLOW_NODE_ASSIGNMENT");
						// One selected node with ALLOW_NODE_ASSIGNMENT false disables the button;
						// for example, the groups root plus a real group leaves assign disabled.
						if (y != null && y == false ) {
							isAssignable = false;
							break;
						}
					}
				}
			}
		}
		
		if (listAvailable != null)
			buttonAssign.setEnabled( !(listAvailable.isSelectionEmpty()) && isAssignable);
		else if (treeAvailable != null)
			buttonAssign.setEnabled( !(((JTree)(treeAdapterAvailable.getComponent())).isSelectionEmpty()) && isAssignable);	
	
		if (listAssigned != null) {
			
			// Reset so that the assigned side is judged on its own selection; the
			// protected-members placeholder disables unassign this way.
			isAssignable = true;
			
			Object[] objs = (Object[])listAssigned.getSelectedValues();
			if (objs != null) {
				for (int i = 0; i < objs.length; i++) {
					Object x = objs[i];
					if (x instanceof PBasedModel) {
						Boolean y = (Boolean)((PBasedModel)x).getProperty("ALLOW_NODE_ASSIGNMENT");
						if (y != null && y == false ) {
							isAssignable = false;
							break;
						}
					}
				}
			}
			
			buttonUnassign.setEnabled( !(listAssigned.isSelectionEmpty()) && isAssignable );
		}
	}

	entry.exit();
	
}
	


/**
 * Builds a new two-level tree on each call and sets it on the chosen side tree through the event
 * thread.
 */
public void showSelectedContents(boolean availableTree, PBasedModel item) {

	Function entry = unit.entry(entryOf.Public, "showSelectedContents(boolean,PBasedModel)");

	TreeAdapter treeAdapter = null;
	boolean showRoot = false;

	if (availableTree)
		treeAdapter = treeAdapterAvailableSC;
	else
		treeAdapter = treeAdapterAssignedSC;

	final PBasedTree tree = new PBasedTree();

	PBasedModel root = new PBasedModel("OBJECT_GROUP", "ROOT_NODE", bundle.getString("OBJECT_GROUPS"));
	root.putProperty("DISPLAY_NAME", bundle.getString("OBJECT_GROUPS"));
	root.putProperty("-3000", "OBJECT_GROUPS");
	// Positive so that expanding the root never triggers loading in willExpand.
	root.putProperty("-1048", 1);
	tree.add(root);

	final TreeAdapter t = treeAdapter;

	PBasedModel dummy = null;
		
	if ( item != null && item instanceof ObjectGroup) {
		// PBased ID
		String instanceID = (String)item.getProperty("-1020");
		// Object type
		String calName = (String)item.getProperty("-1021");
		// Group Name
		String name  = (String)item.getProperty("DISPLAY_NAME");
		// Group type
		String typeName = (String)item.getProperty("OBJECT_GROUP_TYPE");
		
		// A negative subtree count lets the group be drilled into and loaded
		dummy = new ObjectGroup(instanceID, typeName);
		dummy.putProperty("DISPLAY_NAME", name);
		// -1 marks the copy as not loaded, so the first expansion makes willExpand fetch the
		// group's members.
		dummy.putProperty("-1048", -1);
		dummy.putProperty("OBJECT_GROUP_TYPE", typeName);

		showRoot = true;
	}
	else {
		// Placeholder node for a selection that is not a group
		dummy = new PBasedModel("OBJECT_NOT_GROUP", "OBJECT_GROUP");
		dummy.putProperty("DISPLAY_NAME", bundle.getString("OBJECT_NOT_GROUP"));
		// Zero means nothing to load, and with the root hidden only this message row is visible.
		dummy.putProperty("-1048", 0);
	}

	((JTree)treeAdapter.getComponent()).setRootVisible(showRoot);
	
	tree.addEdge(root, dummy, null, ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");

	SwingUtilities.invokeLater( new Runnable(){
  		public void run() {
			if (t != null)
  				t.setModel(tree);
  		}
	});

	entry.exit();
		
}


/**
 * Both panel borders must be TitledBorder instances, or the casts throw.
 */
protected void updateTitles(String available, String assigned) {

	((TitledBorder)(panelAvailable.getBorder())).setTitle(available);
	((TitledBorder)(panelAssigned.getBorder())).setTitle(assigned);

}

public void mouseExited(MouseEvent e) {}
public void mouseEntered(MouseEvent e) {}
/**
 * A left double-click on a list entry or on a tree node, including nodes in the side trees, opens
 * the entry's editor; group entries, recognised by having OBJECT_GROUP_TYPE, are skipped.
 */
public void mouseClicked(MouseEvent e) {

	Function entry = unit.entry(entryOf.Public, "mouseClicked(MouseEvent)");

	Object source = e.getSource();

	if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
		PBasedModel target = null;
		if (source instanceof JList) {
			target = (PBasedModel)((JList)source).getSelectedValue();
		}
		else if (source instanceof JTree) {
			TreePath path = ((JTree)source).getSelectionPath();
			if (path != null) {
				target = (PBasedModel)path.getLastPathComponent();		
			}
		}
		if (target != null) {
			
			String otGroup = (String)target.getProperty("OBJECT_GROUP_TYPE");
			String otId = (String)target.getProperty("-1021");
			
			// Groups are not opened in an editor
			if (otGroup == null) {
			
				PropertySet pSet = ObjectTypeMgr.getObjectType(otId);
				if (pSet != null) {
					// The editor class name comes from the object type's GROUPABLE_OBJECT settings
					// under EDITOR_HELPER; types without these settings do nothing.
					PropertySet myGroupable = (PropertySet)pSet.getProperty("GROUPABLE_OBJECT");
					if (myGroupable != null) {
					
						String className = (String)myGroupable.getProperty("EDITOR_HELPER");
						
						try {
							Class handler = Class.forName(className);
							if (handler != null) {
				
								Class[] parmTypes = {PBasedModel.class};
								
								PBasedModel[] inObjs = new PBasedModel[]{target};
								Object[] parms = inObjs;
								
								// Looks up a public runEditor(PBasedModel) method; invoke with a
								// null target works only for a static method.
								Method runMeth = handler.getMethod("runEditor", parmTypes);
								if (runMeth != null) {
									runMeth.invoke(null, parms);			
								}			
								
							}
						}
						catch (ClassNotFoundException z) {
							if (entry.isTracing(classOf.Detail)) entry.print("EXCEPTION: --> ClassNotFoundException: Could not load editorhelper class '"+className+"'");
							if (entry.isTracing(classOf.Detail)) entry.print(z, true);
						}
						catch (Exception z) {
							if (entry.isTracing(classOf.Detail)) entry.print("EXCEPTION: --> Exception: Could not invoke method from editor helper class to lookup object '"+className+"'");
							if (entry.isTracing(classOf.Detail)) entry.print(z, true);
						}
				
					}
				}
			}
		}
	}

	entry.exit();

}
public void mousePressed(MouseEvent e) {}
public void mouseReleased(MouseEvent e) {}



/**
 * Returns a new model holding copies of selected properties of any PBased input, or null for other
 * input. Groups become ObjectGroup; other objects get DISPLAY_NAME through NamedAttributeHelper,
 * and a missing name falls back to the id.
 */
public PBasedModel createObject(Object orig, boolean setTreeAttributes) {
		
	Function entry = unit.entry(entryOf.Public, "createObject(Object,boolean)");

	PBasedModel assign = null;
	
	if ((orig instanceof PBased) && orig != null) {
	
		String aId = (String)((PBased)orig).getProperty("-1020");
		String aName = (String)((PBased)orig).getProperty("-1022");
		String aType = (String)((PBased)orig).getProperty("-1021");
		String af = (String)((PBased)orig).getProperty("-1032");
		boolean pr = ((Boolean)((PBased)orig).getProperty("-1130", Boolean.FALSE)).booleanValue();
		
		if ( aType.equals("OBJECT_GROUP") ) {
			String ogt = (String)((PBased)orig).getProperty("OBJECT_GROUP_TYPE");
			if (aName == null )
				assign = new ObjectGroup(aId, ogt, aId);
			else
				assign = new ObjectGroup(aId, ogt, aName);
		}
		else {
			if (aName == null ) {
				assign = new PBasedModel(aId, aType);
				assign.putProperty("DISPLAY_NAME", NamedAttributeHelper.resolveText(aId));
			}
			else {
				assign = new PBasedModel(aId, aType, aName);
				assign.putProperty("DISPLAY_NAME", NamedAttributeHelper.resolveText(aName));
			}
		}

		if (af != null) {
			assign.putProperty("-1032", af);
		}
		
		// The tree properties are copied, each defaulting to 0, only when the caller will add the
		// node to a tree.
		if (setTreeAttributes) {
			assign.putProperty("-1048", ((PBased)orig).getProperty("-1048", new Integer(0)));
			assign.putProperty("-1059", ((PBased)orig).getProperty("-1059", new Integer(0)));
		}
		
		// Always written, so readers such as setAssignedData can cast it without a null check.
		assign.putProperty("-1130", (pr ? Boolean.TRUE : Boolean.FALSE));
		
	}
	
	return (PBasedModel)entry.exitFunction(assign);
}
	


/**
 * Loads children on demand: a node whose -1048 is negative gets its property removed first, so the
 * load happens once, then side-tree groups fetch their members and affinity nodes in the available
 * tree are handed to the subclass.
 */
public void willExpand(CollapseExpandEvent event) throws ExpandVetoException {

	Function entry = unit.entry(entryOf.Private, "willExpand(CollapseExpandEvent)");

	final TreeAdapter adapter = (TreeAdapter)(event.getSource());
	final PBasedTree tree = (PBasedTree)adapter.getModel();
	Object target = event.getTarget();

	if (target instanceof TreePath) {
		final PBasedModel obj = (PBasedModel)((TreePath)target).getLastPathComponent();
		Object subtreeCount = obj.getProperty("-1048");
		if (entry.isTracing(classOf.Detail)) entry.print("Going to expand node: id=<"+obj.getProperty("-1020")+">, name=<"+obj.getProperty("-1022")+">, type=<"+ obj.getProperty("-1021")+">");
		// A negative subtree count marks a node whose children have not been loaded yet
		if (subtreeCount !=null && ((Number)subtreeCount).intValue() < 0) {
			setBusy(true);
			obj.removeProperty("-1048");
			if (adapter == treeAdapterAvailableSC || adapter == treeAdapterAssignedSC) {
			
				Thread populateObjects = new Thread() {
					
					public void run() {
						
						// Retrieve the members of the group
						Array members = (Array)ObjectGroupManager.getObjectGroup(modelHelper, (ObjectGroup)obj, true).getProperty("MEMBERS");
	
						PBasedModel ii = null;
						if (members != null) {
							for (int i = 0; i < members.size(); i++) {
		
								// Add a node for each member below the expanded group
								ii = createObject(members.at(i), true);
								if ( ((String)ii.getProperty("-1021")).equals("OBJECT_GROUP"))
									ii.putProperty("-1048", -1);
								tree.addEdge(obj, ii, null);
								
							}
		
						}
						else {
							// An empty membership still gets one child, so the expanded node does
							// not look unloaded.
							ii = new PBasedModel("NO_MEMBERS", "OBJECT_GROUP");
							ii.putProperty("DISPLAY_NAME", bundle.getString("OBJECT_GROUP_NO_MEMBERS"));
							tree.addEdge(obj, ii, null);
						}
		
						// The tree model changed off the event thread, so it is set again and the
						// node expanded on the event thread before busy is cleared.
						SwingUtilities.invokeLater( new Runnable(){
							public void run() {
								adapter.setModel(tree, true);
								adapter.expandObject(obj);
								setBusy(false);
							}
						});
		
					}
					
				};
	
				populateObjects.start();
			
			}
			else {
				
				String objectType = (String)obj.getProperty("-1021");
				String objectGroupType = (String)obj.getProperty("OBJECT_GROUP_TYPE");
				// Only affinity nodes load here; ids ending in "_OBJECT" pass true as the visible
				// flag and those ending in "_GROUP" pass false, matching the ids moveToAvailable
				// looks for.
				if (objectType.equals("AFFINITY_TYPE_NODE")) {
					String doQuery = (String)obj.getProperty("-1020");
					String af = (String)obj.getProperty("-1032");
					addObjects(omAssigned,  
						(doQuery.endsWith("_"+"OBJECT") ? true : false), 
						adapter, 
						tree, 
						null, 
						modelHelper, 
						objectGroupType, 
						af,
						true, 
						obj, 
						objectType);
				}
				else
					setBusy(false);
				
			}
		}
	}
	
	entry.exit();

}

/**
 * Only willExpand acts on tree events; the other handlers are no-ops.
 */
public void willCollapse(CollapseExpandEvent event) {}
public void hasExpanded(CollapseExpandEvent event) {}
public void hasCollapsed(CollapseExpandEvent event) {}

public void moreSelected(CollapseExpandEvent event) {
}

public void pageSelected(CollapseExpandEvent event) {
}



/**
 * No paging in this handler; the method does nothing.
 */
public void setPagingControls(String totalItems, int pageSize) {
}

/**
 * Shows DISPLAY_NAME instead of toString; entries whose -1021 is "OBJECT_GROUP" or null get the
 * group icon, and others get the icon keyed by their type.
 */
class ListRenderer extends DefaultListCellRenderer {	
	public Component getListCellRendererComponent( JList list, 
												   Object value,
												   int index,
												   boolean isSelected,
												   boolean cellHasFocus ) {
		
		Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if (comp instanceof JLabel && value instanceof PBasedModel) {
			
			PBasedModel ti = (PBasedModel)value;
			((JLabel)comp).setText( (String) ((PBased)ti).getProperty("DISPLAY_NAME") );
			
			String otype = (String)((PBased)ti).getProperty("-1021");
			String grptype = (String)((PBased)ti).getProperty("-1021");
			if ( otype != null && !"OBJECT_GROUP".equals(grptype) )
				((JLabel)comp).setIcon( new ImageIcon( imageBundle.getImage( otype ) ));
			else
				((JLabel)comp).setIcon( new ImageIcon( imageBundle.getImage( "OBJECT_GROUPS" ) ));

			// -1034 defaults to true, so only entries explicitly marked false, such as the
			// protected-members placeholder, are drawn disabled.
			if (((Boolean)ti.getProperty("-1034", Boolean.TRUE)).booleanValue())
				comp.setEnabled(true);
			else
				comp.setEnabled(false);
			
		}
		
		return comp;
	}

}

// -------------------- inner classes ---------------------

public static class ObjectPredicate implements BinaryPredicate {

	/** Return true if PBased a is less than PBased b
	 */
	public boolean execute(Object a, Object b) {
		// Orders by DISPLAY_NAME using String.compareTo, which is case-sensitive; pairs that are
		// not both PBasedModel never count as less, so such values and entries with equal names
		// are equivalent under this ordering.
		if ( (a instanceof PBasedModel) && (b instanceof PBasedModel) ) {
			PBasedModel aa = (PBasedModel)a;
			PBasedModel bb = (PBasedModel)b;
			return ( ((String)aa.getProperty("DISPLAY_NAME")).compareTo( (String) bb.getProperty("DISPLAY_NAME") ) < 0 );
		}
		return false;
	}
}


}
