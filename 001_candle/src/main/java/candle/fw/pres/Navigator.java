package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.corba.ORBHolder;
import candle.fw.model.MappedEvent;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.TabbedAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.NavigatorViewEditorDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.SecurityKey;
import candle.fw.util.SecurityKeyMgr;
import candle.fw.util.Tree;
import candle.kjr.JR_Utility;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.swing.ScrollablePopupMenu;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.EGG1;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BidirectionalIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.Stack;
import com.objectspace.jgl.UnaryPredicate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Navigator owns the contexts of the user's navigator views and a layout adapter that presents
 * them. It keeps the selected model, the current workspace definition, per-view bookmarks and back
 * and forward history stacks of workspace bookmarks.
 */
public class Navigator extends PBasedModel implements AppContextBindable, candle.fw.pres.ActionAdapterListener {
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	private static final int DEFAULT_HISTORY_DEPTH = 20;
	private static final int DEFAULT_LIC_DELAY = 1000;
	private static int maxHistoryDepth;
	private static int configuredMaxHistoryDepth;
	private static final ImageIcon workspaceIcon = new ImageIcon(candle.fw.resources.KfwImageBundle.getBundle().getImage("KFWi014"));
	/**
	 * Upper-case hex of 64 random bits, fixed for the life of the class. Long.toHexString drops
	 * leading zeros, so the length can be under 16.
	 */
	private static final String sessionId = Long.toHexString(UUID.randomUUID().getMostSignificantBits()).toUpperCase();
	static Unit unit = null;
	static Unit unit2 = null;

	static final long MAXWAIT = 10000; /* 10 seconds in milliseconds */

	static {
		unit = new Unit("Navigator", "candle.fw.pres", "1.91.5.1");
		unit2 = new Unit("Navigator.NavigatorModelSelectListener", "candle.fw.pres", "1.91.5.1");
		configuredMaxHistoryDepth = DEFAULT_HISTORY_DEPTH;
		// Values that are not numbers, or are negative, leave the default of 20. A value of 0
		// turns history off.
		String depthValue = candle.fw.util.CNPGlobalAppContext.getProperty("cnp.history.depth");
		if (depthValue != null) {
			try {
				int value = (Integer) new Integer(depthValue);
				if (value >= 0) {
					configuredMaxHistoryDepth = value;
				}
			}
			catch (NumberFormatException exc) {
			}
		}

		maxHistoryDepth = configuredMaxHistoryDepth;
	}

	static public final int getConfiguredMaximumHistoryDepth() {
		return configuredMaxHistoryDepth;
	}

	static public final int getDefaultMaximumHistoryDepth() {
		return DEFAULT_HISTORY_DEPTH;
	}

	// =========================================================
	// Constructors
	//

	public Navigator(
		MutablePBased copy, 
		CNPAppContext owningAppContext) 
	{
		super();

		final Function Navigator_f = unit.entry(entryOf.Public,
				"Navigator(MutablePBased,CNPAppContext)");

		initialize(
			copy, 
			owningAppContext, 
			null, 
			null, 
			null);

		Navigator_f.exit();
		return;
	} /* end Navigator constructor */

	public Navigator(
		Navigator copy, 
		CNPAppContext owningAppContext) 
	{
		super();

		final Function Navigator_f = unit.entry(entryOf.Public,
				"Navigator(Navigator,CNPAppContext)");
		copy(copy, 
			owningAppContext);
		Navigator_f.exit();
		return;
	} /* end Navigator constructor */

	// =========================================================
	// Initialization
	//

	protected Navigator initialize(
		MutablePBased copy, 
		CNPAppContext owningAppContext, 
		ContextGroup sourcePieces, 
		PresentationAdapter layoutState, 
		String selectedContextId) 
	{
		final Function initialize_f = unit.entry(entryOf.Private,
				"initialize(MutablePBased,CNPAppContext,ContextGroup,PresentationAdapter,String)");

		// appContext, which only bindAppContext assigns, is read below for the window name.
		owningAppContext.bindObject(this);
		// History stacks exist only when a history depth is configured. Stacks that copy() has
		// already set are kept.
		if (getConfiguredMaximumHistoryDepth() > 0) {
			if (backHistory == null) {
				backHistory = new Stack(new DList());
			}
			if (forwardHistory == null) {
				forwardHistory = new Stack(new DList());
			}
		}

		if (contextBookmarks == null) {
			contextBookmarks = new PropertySet();
		}

		// Confirm every user assigned at least one Navigator view. Should
		// normally never happen, but in case all views were deleted inadvertantly
		// throw Navigator initialization error
		Sequence assignedViews = UserManager.getCurrentUser().getAssignedViews();
		// Without assigned views, an error dialog is shown and FailedOperationException is thrown.
		if ((assignedViews != null) && (assignedViews.size() > 0)) {

			if (initialize_f.isTracing(classOf.Detail)) {
				Enumeration viewEnum = assignedViews.elements();
				while (viewEnum != null && viewEnum.hasMoreElements()) {
					PBased currentView = (PBased) viewEnum.nextElement();
					initialize_f.print("\nAssigned Navigator View element follows:");
					initialize_f.print(currentView.toString());
				}
			}
			// Establish basic Navigator properties
			// DDF Header node property value (-5002)
			// Assigned Views property value (-5005)
			putProperty("-5002", copy.getProperty("-5002"));
			putProperty("-5005", copy.getProperty("-5005"));
			if (copy.containsProperty("-13010")) {
				// Context Group ID property (-13010), if specified
				putProperty("-13010", copy.getProperty("-13010"));
			}

			// Create group of Contexts for Navigator views. Context
			// group object is responsible for handling Context creation
			// and deserialization or cloning processing
			contextGroup = new ContextGroup(owningAppContext);

			// Initialize layout object and related UI framework. All Navigator
			// related UI specifications are defaulted and/or referenced via
			// the Navigator DDF header node.
			//
			// Create Layout Adapter based on Navigator's layout specification
			// property.
			try {

				MutablePBased headerNode = (MutablePBased) getProperty("-5002");
				// The layout is built from the DDF header node, and the navigator title is forced
				// onto it.
				headerNode.putProperty("-1022", "Kfw:NAVIGATOR_TITLE");
				MutablePBased uiSpecs = (MutablePBased) headerNode
						.getProperty("-1029");
				if (uiSpecs == null) {
					uiSpecs = new PropertySet();
					headerNode.putProperty("-1029", uiSpecs);
				}

				// Establish workspace name linked to firelet
				uiSpecs.putProperty("-20002", appContext.getWindowName());
				layoutAdapter = (PresentationAdapter) ObjectFactory
						.make(headerNode);
				// A tabbed layout gets NavigatorTabbedPane for its Ctrl+Shift-click handling.
				if (layoutAdapter instanceof TabbedAdapter) {
					((TabbedAdapter) layoutAdapter)
							.setComponent(new NavigatorTabbedPane());
				}
				// Realize both Layout Adapter and constructed Component
				layoutAdapter.updateComponentFromState();
				layoutAdapter.registerComponentListeners();
			} catch (Exception exc) {
				if (initialize_f.isTracing(classOf.Error)) {
					initialize_f
							.print("EXCEPTION: Navigator Layout Adapter initialization failed");
					initialize_f.print("EXCEPTION: " + exc.toString());
				}
				throw new FailedOperationException();
			}

			// Realize Navigator processing based on initialization type.
			//
			// Navigator initialized for cloning purposes. Current object
			// state attributes are established using state specified by
			// cloning attributes
			if (sourcePieces != null) {
				initializeCopy(sourcePieces, layoutState, selectedContextId);
			}

			// Initialization is for new Navigator object. Create Context
			// used for current processing and add Adapter to Layout Adapter
			else {
				initializeNew(copy);
			}

			// Register Component event listeners and general listeners
			registerComponentListeners();
			registerContextModelListener(currentContext);
			addSystemListener();
			return (Navigator) initialize_f.exitFunction(this);
		}
		else {
			if (initialize_f.isTracing(classOf.Error)) {
				initialize_f
						.print("Error: User has no Navigator views assigned; Navigator initialization has failed");
			}
			KfwBundle.getBundle();
			ResourceBundle keyedMsgs = ResourceBundle
					.getBundle("candle.fw.resources.KfwMessageBundle");
			Frame owner = null;
			// Outside the browser client the dialog has no owner frame.
			if (CNPGlobalAppContext.isBrowserClient() == true) {
				owner = WindowAdapter.getFrame(CNPAppContextMgr
						.getSafeApplet());
			}
			JOptionPane.showMessageDialog(
					owner,
					keyedMsgs.getString("NO_NAVIGATOR_VIEWS_ASSIGNED_ERROR_TEXT")
							+ keyedMsgs.getString("CONTACT_ADMINISTRATOR_TEXT"),
					keyedMsgs.getString("WORKPLACE_INITIALIZATION_FAILURE_TEXT"),
					JOptionPane.ERROR_MESSAGE);
		}
		throw new FailedOperationException();
	} /* end initialize method */

	// Additional initialization for new Navigator object
	//
	private Navigator initializeNew(MutablePBased copy) {

		final Function initializeNew_f = unit.entry(entryOf.Private,
				"initializeNew()");

		// Locate Navigator view definition for current Navigator object. Current
		// view identified using Selected Navigator View ID (-5001) attribute
		// of Navigator view. If not specified or not found, select (and assign)
		// first available Navigator view
		PBased currentView = null;
		String assignedViewId = (String) copy.getProperty("-5001");
		if (assignedViewId != null) {
			currentView = locateNavigatorViewDef(assignedViewId);
		}
		// Without -5001, or when it names no assigned view, the first assigned view is used.
		// initialize has made sure the list is not empty.
		if (currentView == null) {
			currentView = (PBased) UserManager.getCurrentUser().getAssignedViews().front();
		}
		// Establish Context based on Navigator view definition. Make Adapter
		// associated with Context Layout Adapter visible
		currentContext = establishViewContext(currentView);
		Adapter adapterState = (Adapter) currentContext.getAdapters().nextElement();
		// The adapter carries its context id in -5001. initializeCopy and NavigatorTabbedPane use
		// it to find the context again.
		adapterState.putProperty("-5001", currentContext.getProperty("-1020"));
		adapterState.putProperty("-1022", currentContext.getProperty("-1022"));
		adapterState.putProperty("-1023", currentContext.getProperty("-1023"));
		layoutAdapter.addAdapter(adapterState);
		return (Navigator) initializeNew_f.exitFunction(this);
	} /* end initializeNew method */

	// Additional initialization for Navigator object being established by
	// cloning
	//
	private Navigator initializeCopy(
		ContextGroup sourcePieces, 
		PresentationAdapter layoutState, 
		String selectedContextId) 
	{
		final Function initializeCopy_f = unit.entry(entryOf.Private,
				"initializeCopy(ContextGroup,PresentationAdapter,String)");

		// Clone retained Context objects and store in newly created
		// context group. For clone attempts with errors, simply log exception
		// and proceed
		Context context = null;
		Enumeration contextEnum = sourcePieces.contexts();
		if (contextEnum != null) {
			while (contextEnum.hasMoreElements()) {
				context = (Context) contextEnum.nextElement();
				// The window name is set on the source so the clone carries it. The finally
				// removes it from the source whether or not the clone succeeded.
				context.putProperty("-20002", appContext.getWindowName());
				try {
					contextGroup.addContext((Context) context.cloneDeep());
				} catch (Exception exc) {
					if (initializeCopy_f.isTracing(classOf.Error)) {
						initializeCopy_f
								.print("EXCEPTION: Source Context clone attempt has failed: "
										+ exc.toString());
						initializeCopy_f
								.print("EXCEPTION: Navigator initialization may be incomplete.");
					}
				}
				// Context may have been in use in the source workspace, make sure
				// we clean this up.
				finally {
					context.removeProperty("-20002");
				}
			}
		}
		// Locate current selected Context using its identifier
		currentContext = (Context) locateContext(selectedContextId);

		// Clone Adapters associated with source Layout Adapter, using ID
		// retained within clone Adapter object for correlation purposes.
		// Proceed if clone operations are in error
		Enumeration adapterEnum = layoutState.getAdapters();
		if (adapterEnum != null) {
			while (adapterEnum.hasMoreElements()) {

				// Retrieve Context associated with current Layout Adapter Adapter
				PresentationAdapter layoutAdapterAdapter = (PresentationAdapter) adapterEnum
						.nextElement();
				String contextId = (String) layoutAdapterAdapter
						.getProperty("-5001");
				// Adapters are matched to the cloned contexts by id. An adapter whose context
				// failed to clone is skipped, and the clone's own first adapter is added.
				context = locateContext(contextId);
				if (context != null) {

					// First Adapter in context is tree adapter
					layoutAdapterAdapter = (PresentationAdapter) context
							.getAdapters().nextElement();
					layoutAdapterAdapter.putProperty("-5001",
							context.getProperty("-1020"));
					layoutAdapterAdapter.putProperty("-1022",
							context.getProperty("-1022"));
					layoutAdapterAdapter.putProperty("-1023",
							context.getProperty("-1023"));

					// Clone completed; add Adapter clone to layout object
					layoutAdapter.addAdapter(layoutAdapterAdapter);
				}
			}
			// Select Adapter associated with current Context clone
			layoutAdapter
					.selectAdapter((Adapter) currentContext.getAdapters()
							.nextElement());
		}
		return (Navigator) initializeCopy_f.exitFunction(this);
	} /* end initializeCopy method */

	// =========================================================
	// Cloning
	//

	// Shallow copy on Navigator does not make sense
	public Object cloneShallow() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public Object cloneDeep() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public Object clone() {
		final Function clone_f = unit.entry(entryOf.Public, "clone");

		Navigator target = null;

		try {
			// Any failure in the copy constructor makes clone() return null.
			target = new Navigator(this, appContext);
		} catch (Exception exc) {}

		return clone_f.exitFunction(target);
	} /* end clone method */

	public void copy(Navigator source, CNPAppContext owningAppContext) {

		final Function copy_f = unit.entry(entryOf.Restricted,
				"copy(Navigator)");

		PropertySet workingSpecs;

		// Verify non-null object passed
		if (source == null) {
			throw new IllegalArgumentException();
		}

		// Establish object properties from source Navigator. Result will
		// be used to clone key pieces of a Navigator object and reinitiate
		// processing as if Navigator was being reconstructed.
		//
		// Retrieve source attribute specification used to establish key
		// pieces of cloned object. Construct working set of specifications
		// to be used during object initialization.
		MutablePBased sourceSpecs = (MutablePBased) source.saveNavigator();
		workingSpecs = new PropertySet();
		// The layout properties are deep-cloned into a new header node; -5005 is passed on as it
		// is.
		workingSpecs.putProperty("-5002",
				ObjectCloneHelper.cloneDeep(source.getLayoutAdapter()
						.getProperties()));
		workingSpecs.putProperty("-13010", ObjectCloneHelper.cloneDeep(sourceSpecs.getProperty("-13010")));
		workingSpecs.putProperty("-5005", sourceSpecs.getProperty("-5005"));

		// Clone context history information from source. Clone object state
		// specifics
		if ((source.backHistory != null) && (source.backHistory.size() > 0)) {
			this.backHistory = new Stack(source.backHistory);
		}
		if ((source.forwardHistory != null) && (source.forwardHistory.size() > 0)) {
			this.forwardHistory = new Stack(source.forwardHistory);
			// Copied forward history keeps the next selectWorkspace from clearing it.
			this.navigatingByHistory = true;
		}

		// Clone context workspace information from source. Clone object state
		// specifics.
		if ((source.contextBookmarks != null)
				&& (source.contextBookmarks.size() > 0)) {
			this.contextBookmarks = new PropertySet();
			Enumeration contextEnum = source.contextBookmarks
					.propertyElements();
			while (contextEnum.hasMoreElements()) {
				PropertyElement currentWorkspace = (PropertyElement) contextEnum
						.nextElement();
				this.contextBookmarks.putProperty(currentWorkspace.getName(),
						ObjectCloneHelper.cloneShallow(currentWorkspace
								.getValue()));
			}
		}
		// Complete object initialization. Pass source of clone pieces to enable
		// complete object and user interface design object clone. Additional
		// initialization steps are performed for the clone as if instance
		// object was being newly constructed.
		initialize(workingSpecs, owningAppContext, source.contextGroup,
				source.layoutAdapter, (String) source.currentContext
						.getProperty("-1020"));

		copy_f.exit();
		return;
	} /* end copy method */

	// =========================================================
	// History Management
	//

	void goBack() {
		final Function goBack_f = unit.entry(entryOf.Private, "goBack()");

		selectHistory(backHistory, forwardHistory);
		goBack_f.exit();
	} /* end goBack method */

	void showBackHistory(Component owningComponent, Point showPoint) {
		final Function showBackHistory_f = unit.entry(entryOf.Private,
				"showBackHistory(Component,Point)");

		showHistory(backHistory, owningComponent, showPoint);
		showBackHistory_f.exit();
	} /* end showBackHistory method */

	void goForward() {
		final Function goForward_f = unit.entry(entryOf.Private,
				"goForward()");

		selectHistory(forwardHistory, backHistory);
		goForward_f.exit();
	} /* end goForward method */

	void showForwardHistory(Component owningComponent, Point showPoint) {
		final Function showForwardHistory_f = unit.entry(entryOf.Private,
				"showForwardHistory(Component,Point)");

		showHistory(forwardHistory, owningComponent, showPoint);
		showForwardHistory_f.exit();
	} /* end showForwardHistory method */

	/**
	 * The current state goes onto pushStack before the pop. popStack must not be empty; the
	 * history actions are enabled only when it has entries.
	 */
	private void selectHistory(Stack popStack, Stack pushStack) {
		final Function selectHistory_f = unit.entry(entryOf.Private,
				"selectHistory(Stack,Stack)");

		if (pushStack != null) {
			pushHistory(bookmarkWorkspace(), pushStack);
		}
		selectHistory((PBased) popStack.pop());
		selectHistory_f.exit();
	} /* end selectHistory method */

	/**
	 * Sets navigatingByHistory first, so the switch below neither pushes history nor clears
	 * forward history, and it keeps this entry's bookmark id.
	 */
	private void selectHistory(PBased historyItem) {
		final Function selectHistory_f = unit.entry(entryOf.Private,
				"selectHistory(PBased)");

		String currentContextId = (String) currentContext.getProperty("-1020");

		navigatingByHistory = true;
		putProperty("-10114", historyItem.getProperty("-10114"));
		String itemContextId = (String) historyItem.getProperty("-5001");

		// The link contexts saved with the entry are pushed into a fresh pool before switching.
		// setPropertyPool must come first because it replaces the field.
		setPropertyPool(new PropertyContextPool());
		Sequence linkSpaceContexts = (Sequence) historyItem.getProperty("SOURCE_CONTEXT");
		if (linkSpaceContexts != null) {
			propertyPool.pushContexts(linkSpaceContexts, null, false);
		}
		// Another view is reached through a view switch; within the same view the workspace is
		// selected directly, with no history push.
		if (currentContextId.equals(itemContextId) == false) {
			switchNavigator(itemContextId, true);
		}
		else {
			selectWorkspace(currentContextId,
					(PBasedModel) historyItem.getProperty("-1000"),
					(PBased) historyItem.getProperty("-2000"), true, false);
		}
		syncHistoryActions();
		selectHistory_f.exit();
	} /* end selectHistory method */

	private void showHistory(
		Stack menuStack, 
		Component owningComponent, 
		Point showPoint) 
	{
		final Function showHistory_f = unit.entry(entryOf.Private,
				"showHistory(Stack,Component,Point)");

		if (historyPopup != null) {
			historyPopup.removeAll();
		}
		else {
			// Create scrolling menu owned by the frame of the navigator
			Component component = (Component) layoutAdapter.getComponent();
			Frame parent = null;
			try {
				parent = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);
			} catch (Exception exc) {}
			historyPopup = new ScrollablePopupMenu(parent);
			historyListener = new HistorySelectionListener();
		}

		// Populate menu in reverse history stack order
		int historyDepth = menuStack.size();
		// Only up to 20 rows are shown at once even when cnp.history.depth is larger; longer lists
		// scroll.
		if (historyDepth > DEFAULT_HISTORY_DEPTH) {
			historyPopup.setVisibleElementCount(DEFAULT_HISTORY_DEPTH);
		}
		else {
			historyPopup.setVisibleElementCount(historyDepth);
		}
		// Walks from the top of the stack down, so the newest entry is listed first. Each item
		// gets its position counted from the bottom: with 3 entries the items carry indices 2, 1,
		// 0. Callers must pass a non-empty stack, because the loop reads one entry before it
		// checks the count.
		BidirectionalIterator historyIter = (BidirectionalIterator) menuStack.finish();
		while (true) {
			historyIter.retreat();
			PBased popupItemRequest = (PBased) ((PBased) historyIter
					.get()).getProperty("-2000");
			String itemLabel = NamedAttributeHelper
					.resolveText((String) popupItemRequest.getProperty("-1022"));
			historyPopup.add(new HistoryPopupItem(itemLabel, historyDepth - 1,
					menuStack, menuStack == backHistory ? forwardHistory
							: backHistory, historyListener));
			if (--historyDepth <= 0) {
				break;
			}
		}
		historyPopup.show(owningComponent, showPoint.x, showPoint.y);
		showHistory_f.exit();
	} /* end showHistory method */

	public String addToBackHistory() {
		final Function addToBackHistory_f = unit.entry(entryOf.Public, "addToBackHistory()");

		// Returns the workspace id when a bookmark was pushed, and null otherwise.
		return (String) addToBackHistory_f.exitFunction(pushHistory(bookmarkWorkspace(), backHistory));
	} /* end addToBackHistory method */

	public void removeFromBackHistory(Object workspaceID) {
		final Function removeFromBackHistory_f = unit.entry(entryOf.Public,
				"removeFromBackHistory(Object)");

		backHistory = removeFromHistory(workspaceID, backHistory);
		removeFromBackHistory_f.exit();
	} /* end removeFromBackHistory method */

	public void removeFromForwardHistory(Object workspaceID) {
		final Function removeFromForwardHistory_f = unit.entry(entryOf.Public,
				"removeFromForwardHistory(Object)");

		forwardHistory = removeFromHistory(workspaceID, forwardHistory);
		removeFromForwardHistory_f.exit();
	} /* end removeFromForwardHistory method */

	public void removeTopFromBackHistory() {
		final Function removeTopFromBackHistory_f = unit.entry(entryOf.Public, 
				"removeTopFromBackHistory()");

		if (backHistory != null && backHistory.size() > 0) {
			backHistory.pop();
		}
		removeTopFromBackHistory_f.exit();
	} /* end removeTopFromBackHistory method */

	private Stack removeFromHistory(
		Object workspaceID, 
		Stack historyStack) 
	{
		final Function removeFromHistory_f = unit.entry(entryOf.Public, 
				"removeFromHistory(Object,Stack)");

		// A null or empty stack is returned as it is. Otherwise a new stack holds the entries
		// whose workspace -1020 differs from workspaceID, so callers must keep the returned stack.
		Stack revisedStack = historyStack;

		Enumeration historyEnum = null;
		if (historyStack != null) {
			if (historyStack.size() > 0) {
				revisedStack = new Stack(new DList());
				historyEnum = historyStack.elements();
				while (historyEnum.hasMoreElements()) {
					PBased historyItem = (PBased) historyEnum.nextElement();
					if (((PBased) historyItem.getProperty("-2000"))
							.getProperty("-1020").equals(workspaceID) == false) {
						revisedStack.push(historyItem);
					}
				}
			}
		}
		return (Stack) removeFromHistory_f.exitFunction(revisedStack);
	} /* end removeFromHistory method */

	// =========================================================
	// Object Accessors
	//

	public PBased saveNavigator() {

		final Function saveNavigator_f = unit.entry(entryOf.Public,
				"saveNavigator()");

		// Update Context Group ID (-13010) to show persisted Context state info
		putProperty("-13010", contextGroup
				.saveContexts());

		return (PBased) saveNavigator_f.exitFunction(getProperties());
	}

	public Context getCurrentContext() {

		final Function getCurrentContext_f = unit.entry(entryOf.Public,
				"getCurrentContext()");

		if (getCurrentContext_f.isTracing(classOf.Detail)) {
			if (currentContext == null)
				getCurrentContext_f
						.print("Current Navigator context is null");
			else
				getCurrentContext_f
						.print("Current Navigator context is Context "
								+ currentContext.instanceID);
		}

		return (Context) getCurrentContext_f
				.exitFunction(currentContext);
	} /* end getCurrentContext method */

	public Enumeration getContexts() {
		return ((Enumeration) contextGroup.contexts());
	} /* end getContexts method */

	public Workspace getCurrentWorkspace() {
		if (layoutAdapter != null) {
			return (layoutAdapter.getWorkspace());
		} else {
			return (null);
		}
	} /* end getCurrentWorkspace method */

	public void setCurrentWorkspace(Workspace currentWorkspace) {
		if (layoutAdapter != null) {
			layoutAdapter.setWorkspace(currentWorkspace);
		}
	} /* end setCurrentWorkspace method */

	public PBased getCurrentWorkspaceDef() {
		return currentWorkspaceDef;
	} /* end getCurrentWorkspaceDef method */

	void setCurrentWorkspaceDef(PBased workspaceDef) {
		currentWorkspaceDef = workspaceDef;
		return;
	} /* end setCurrentWorkspaceDef method */
	
	public PBased getWorkspaceDef(Object workspaceID) {
		PBased workspaceDef = null;
		PBasedSequence workspaceGroup = (PBasedSequence) selectedModel
				.getProperty("WSGROUP");
		if (workspaceGroup != null) {
			workspaceDef = getWorkspaceDef(workspaceGroup, workspaceID);
		}
		return (workspaceDef);
	} /* end getWorkspaceDef method */

	public PBased getWorkspaceDef(PBasedSequence workspaceGroup,
			Object workspaceID) {
		PBased workspaceDef = null;

		if (workspaceGroup != null) {
			Enumeration workspaceGroupItems = workspaceGroup.elements();
			while (workspaceGroupItems.hasMoreElements()) {
				PBased currentItem = (PBased) workspaceGroupItems
						.nextElement();
				if (currentItem.getProperty("-1020").equals(workspaceID)) {
					workspaceDef = currentItem;
					break;
				}
			}
		}
		return (workspaceDef);
	} /* end getWorkspaceDef method */

	private WorkspaceGallery getWorkspaceGallery(PBasedModel selectedModel) {
		final Function getWorkspaceGallery_f = unit.entry(entryOf.Private,
				"getWorkspaceGallery(PBasedModel)");

		WorkspaceGallery gallery = null;
		// Type and id use -2002 and -2003 when present and fall back to -1021 and -1020. A failed
		// request yields an empty gallery, never null.
		String workspaceObjectType = (String) selectedModel.getProperty(
				"-2002", selectedModel.getProperty("-1021"));
		String workspaceObjectID = (String) selectedModel.getProperty("-2003",
				selectedModel.getProperty("-1020"));
		try {
			PBasedRequest request = RequestFactory.makeRequest("WSGALLERY",
					0, workspaceObjectType,
					workspaceObjectID);
			request.execute();
			gallery = (WorkspaceGallery) request.getResult();
		} catch (Exception exc) {
			if (getWorkspaceGallery_f.isTracing(classOf.Error)) {
				getWorkspaceGallery_f
						.print("Exception occurred loading gallery: type: "
								+ workspaceObjectType + ",ID: "
								+ workspaceObjectID);
				getWorkspaceGallery_f.print(exc, true);
			}
		}
		if (gallery == null) {
			gallery = new WorkspaceGallery();
		}
		return (WorkspaceGallery) getWorkspaceGallery_f
				.exitFunction(gallery);
	} /* end getWorkspaceGallery method */

	public MutablePBased getNode(PBasedModel model, boolean expandBranch) 
	{
		final Function getNode_f = unit.entry(entryOf.Public, "getNode(PBasedModel, boolean)");

		boolean deepExpand = true	;
		return (MutablePBased) getNode_f.exitFunction(getNode(model, expandBranch, deepExpand));
	} /* end getNode method */

	/**
	 * Returns the node of the current context for the passed model.
	 * @param expandBranch Expand the branch of the model before looking up the node
	 * @param expandLeaf Deeply expand the branch
	 */
	public MutablePBased getNode(PBasedModel model, boolean expandBranch, boolean expandLeaf) 
	{
		final Function getNode_f = unit.entry(entryOf.Public, "getNode()");

		MutablePBased node = null;
		Context currentContext = getCurrentContext();
		if (currentContext == null) {
			if (getNode_f.isTracing(classOf.Error)) {
				getNode_f
						.print("Current Context not defined. Node for Locator not found");
			}
		} else if (currentContext instanceof SGraphContext) {
			// Only SGraphContext views can look up nodes; all others return null.
			SGraphContext graphContext = (SGraphContext) currentContext;
			node = graphContext.getNode(model);
			if (expandBranch == true) {
				String modelId = (String) model.getProperty("-1020");
				// With a model, the branch is expanded and looked up again even when the node was
				// already found.
				graphContext.expandBranch(new String[] {modelId}, expandLeaf);
				node = graphContext.getNode(model);
			}
		} else {
			if (getNode_f.isTracing(classOf.Error)) {
				getNode_f.print("Current "
						+ currentContext.getClass().getName()
						+ " invalid type. Node for Locator not found");
			}
		}
		if (getNode_f.isTracing(classOf.Detail)) {
			if (node == null) {
				getNode_f.print("Node not found");
			} else {
				getNode_f.print("Node found: " + node.toString());
			}
		}

		return (MutablePBased) getNode_f.exitFunction(node);
	} /* end getNode method */

	/**
	 * Returns the node of the current context with the passed identifier.
	 * @param expandBranch Expand the branch if the node is not found
	 * @param expandLeaf Deeply expand the branch
	 */
	public MutablePBased getNode(String modelId, boolean expandBranch, boolean expandLeaf) 
	{
		final Function getNode_f = unit.entry(entryOf.Public, 
				"getNode()");

		MutablePBased node = null;
		Context currentContext = getCurrentContext();
		if (currentContext == null) {
			if (getNode_f.isTracing(classOf.Error)) {
				getNode_f.print("Current Context not defined. Node for Locator not found");
			}
		} else if (currentContext instanceof SGraphContext) {
			SGraphContext graphContext = (SGraphContext) currentContext;
			node = graphContext.getNode(modelId);
			// By id, the branch is expanded only when the node was not found.
			if (node == null && expandBranch == true) {

				graphContext.expandBranch(new String[] {modelId}, expandLeaf);
				node = graphContext.getNode(modelId);
			}
		} 
		else {
			if (getNode_f.isTracing(classOf.Error)) {
				getNode_f.print("Current "
						+ currentContext.getClass().getName()
						+ " invalid type. Node for Locator not found");
			}
		}
		if (getNode_f.isTracing(classOf.Detail)) {
			if (node == null) {
				getNode_f.print("Node not found");
			} else {
				getNode_f.print("Node found: " + node.toString());
			}
		}

		return (MutablePBased) getNode_f.exitFunction(node);
	} /* end getNode method */

	public int removeWorkspaceDef(Object workspaceID) {
		final Function removeWorkspaceDef_f = unit.entry(entryOf.Public,
				"removeWorkspaceDef(Object)");

		// Returns -1 without a group. Otherwise it returns the group size after removing the first
		// match, if any.
		int workspaceGroupSize = -1;
		PBasedSequence workspaceGroup = (PBasedSequence) selectedModel
				.getProperty("WSGROUP");
		if (workspaceGroup != null) {
			ForwardIterator iterator = workspaceGroup.begin();
			boolean found = false;
			while (!iterator.atEnd()) {
				PBased curWs = (PBased) iterator.get();
				if (curWs.getProperty("-1020").equals(workspaceID)) {
					found = true;
					break;
				}
				iterator.advance();
			}//while

			if (found)
				workspaceGroup.remove(iterator);
			workspaceGroupSize = workspaceGroup.size();
		}
		return (removeWorkspaceDef_f.exitFunction(workspaceGroupSize));
	} /* end removeWorkspaceDef method */

	public void removeNavigatorView(String navigatorViewId,
			boolean deleteNavigatorViewDef) {
		final Function removeNavigatorView_f = unit.entry(entryOf.Public,
				"removeNavigatorView(String,boolean)");

		//Check if we need to remove view from the user.
		if (deleteNavigatorViewDef) {
			PBased navigatorViewDef = locateNavigatorViewDef(navigatorViewId);
			if (navigatorViewDef != null) {
				UserManager.getCurrentUser().getAssignedViews().remove(navigatorViewDef);
			}
		}

		//We should get current context always. If the tab has to be
		//closed this call has to be made even before the deregister listeners
		//code is executed.
		final Context _context = locateContext(navigatorViewId);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The context was located before the deferred run. The tab is closed only if that
				// view is still current then.
				if (_context == currentContext)
					layoutAdapter.closeAdapter();
				Thread this_one = Thread.currentThread();
				this_one.yield();

				populateAssignedViewLists();
				if (navViewLists != null)
					syncNavigatorViewList((JComboBox) navViewLists.get(currentContext.getProperty("-1020")),
								currentContext);

			}//run
		});
		removeNavigatorView_f.exit();
	} /* end removeNavigatorView method */

	public void updateNavigatorView(String navigatorViewId) {
		final Function updateNavigatorView_f = unit.entry(entryOf.Public,
				"updateNavigatorView(String)");

		//Get Navigator View that had been edited
		final MutablePBased userProps =
			(MutablePBased) locateNavigatorViewDef(navigatorViewId);
		final Context _context = locateContext(navigatorViewId);

		if ((userProps != null) && (_context != null))  {
			// The old label is read first because the tab is found by its title. A missing tab
			// (index -1) is skipped.
			String oldLabel = (String) (userProps.getProperty("-1022"));
			String label = (String) (_context.getProperty("-1022"));
			String toolTipText = (String)(_context.getProperty("-1023", ""));
			userProps.putProperty("-1022", label);
			userProps.putProperty("-1023", toolTipText);

			//Update description in the navigator view object
			JTabbedPane pane = (JTabbedPane) layoutAdapter.getComponent();

			//In the event that the view has been deleted.
			int index = pane.indexOfTab(oldLabel);
			if (index > -1) {
				pane.setTitleAt(index, label);
				layoutAdapter.setAccessibilityInfo(pane, label, toolTipText);
				pane.setToolTipTextAt(index, toolTipText);
			}
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				populateAssignedViewLists();
				if ((navViewLists != null) && (_context == currentContext)
							&& (_context != null)) {
					syncNavigatorViewList((JComboBox) navViewLists.get(_context.getProperty("-1020")),
								currentContext);
				}
			}//run
		});

		updateNavigatorView_f.exit();
	} /* end updateNavigatorView method */

	public void closeNavigatorView(String viewId) {
		final Function closeNavigatorView_f = unit.entry(entryOf.Public, 
				"closeNavigatorView(String)");

		//Mark this object as unavailable
		SystemStateMgr.setObjectIsAvailable(this, false); 

		//Get Navigator View that has to closed
		final Context _context = locateContext(viewId);

		if (_context != null)  {
			contextGroup.removeContext(_context);
			_context.cleanup();
		}

		closeNavigatorView_f.exit();
	} /* end closeNavigatorView method */

	public PropertyContextPool getPropertyPool() {
		return (propertyPool);
	} /* end getPropertyPool method */

	public void setPropertyPool(PropertyContextPool propertyPool) {
		// When the old pool keeps symbols, the new pool inherits the setting. If the old pool has
		// no SYMBOL_PROPERTIES context, its symbol contexts are inserted after SYMBOL_ASSIGNS in
		// the new one.
		if (this.propertyPool != null && this.propertyPool.getTepKeepSymbols()) {
			propertyPool.setTepKeepSymbols(this.propertyPool
					.getTepKeepSymbols());
			if (this.propertyPool
					.getContext("SYMBOL_PROPERTIES") == null) {
				propertyPool.insertContextListAfterSpecificPropertyContext(
						this.propertyPool.getSymbolPropertyContexts(),
						"SYMBOL_ASSIGNS");
			}
		}
		this.propertyPool = propertyPool;
	} /* end setPropertyPool method */

	public PBasedModel getSelectedModel() {
		final Function getSelectedModel_f = unit.entry(entryOf.Public,
				"getSelectedModel()");

		if (getSelectedModel_f.isTracing(classOf.Detail)) {
			if (selectedModel == null) {
				getSelectedModel_f.print("selectedModel is null");
			}
		}
		return (PBasedModel) getSelectedModel_f.exitFunction(selectedModel);
	} /* end getSelectedModel method */

	void setSelectedModel(PBasedModel selectedModel) {
		this.selectedModel = selectedModel;
		return;
	} /* end setSelectedModel method */

	protected String getCurrentBookmarkId() {
		return ((String) getProperty("-10114"));
	}

	protected String establishCurrentBookmarkId() {
		// Ids have the form "<random hex>:<sessionId>", for example
		// "1A2B3C4D5E6F7081:0F1E2D3C4B5A6978". The suffix is what bookmarkWorkspace and the
		// six-argument selectWorkspace test with endsWith.
		StringBuffer buffer = new StringBuffer(Long.toHexString(UUID.randomUUID().getMostSignificantBits()).toUpperCase());
		buffer.append(":");
		buffer.append(sessionId);
		putProperty("-10114", buffer.toString());
		return buffer.toString();
	}

	public boolean isPreserveLinkContext() {
		return preserveLinkContext;
	} /* end isPreserveLinkContext method */

	public void setPreserveLinkContext(boolean active) {
		this.preserveLinkContext = active;
		return;
	} /* end setPreserveLinkContext method */

	public PresentationAdapter getLayoutAdapter() {

		final Function getLayoutAdapter_f = unit.entry(entryOf.Public, "getLayoutAdapter()");

		return (PresentationAdapter) getLayoutAdapter_f.exitFunction(layoutAdapter);
	} /* end getLayoutAdapter method */

	public Array getActions(Context modificationContext) {

		final Function getActions_f = unit.entry(entryOf.Public, "getActions(Context)");

		Array actionArray = new Array();
		Bundle translations = KfwBundle.getBundle();
		Bundle images = KfwImageBundle.getBundle();

		//First check if user has the authority to edit Navigator views
		if (UserManager.getCurrentUser().isPermitted("KFW/FEATURE/DE/ENABLE")
				&& UserManager.getCurrentUser().isPermitted("KFW/USER_DEFINED_TOPOLOGY/*/MODIFY")) {
			// Offered only with both permissions; created once and then reused.
			if (editNavigatorViewsAction == null) {

				editNavigatorViewsAction = new ActionAdapter(this, Action.EDIT, "", 
						new ImageIcon(images.getImage("KFWe050")),
						translations.getString("KFWc0500"),
						translations.getString("KFWc0500"));
			}
			actionArray.add(editNavigatorViewsAction);
		}

		JComponent component = getViewListComponent(translations, modificationContext);
		actionArray.add(component);

		Adapter tree = ((Adapter) modificationContext.getAdapters().nextElement());
		if (tree instanceof TreeAdapter) {
			TreeAdapter treeAdapter = (TreeAdapter) tree;
			// Created once and pointed at the tree adapter of each context in turn.
			if (findToolAction == null) {
				findToolAction = new ActionAdapter(treeAdapter, 
						1050, ResString.getString("FIND"),
						new ImageIcon(ResImage.getImage("FIND")));
			}
			findToolAction.setObject(treeAdapter);
			actionArray.add(findToolAction);
			treeAdapter.overrideFindableInContext();
		}

		return (Array) getActions_f.exitFunction(actionArray);
	}

	private JComponent getViewListComponent(Bundle translations,
			Context modificationContext) {

		final Function getViewListComponent_f = unit.entry(entryOf.Public, 
				"getViewListComponent(Bundle,Context)");

		Box component = Box.createHorizontalBox();
		// One combo box per view id. Listeners are attached only when a box is first created; each
		// call reloads its items and selection.
		if (navViewLists == null)
		navViewLists = new HashMap(JR_Utility.EqualTo,
				false, 39, 0.75F);

		JComboBox compoBoxNavigatorViews = (JComboBox) navViewLists.get(
				modificationContext.getProperty("-1020"));

		if (compoBoxNavigatorViews == null) {
			compoBoxNavigatorViews = new JComboBox();

			compoBoxNavigatorViews.setToolTipText(translations
					.getString("KFWc0501"));

			compoBoxNavigatorViews.setEditable(false);
			navViewKeyListener = new NavigatorViewKeyListener();
			compoBoxNavigatorViews.addKeyListener(navViewKeyListener);

			// The mouse listener goes on the popup's list to see shift-clicks. It relies on the
			// combo box UI exposing its popup as accessible child 0, as the basic look and feel
			// does.
			navViewMouseListener = new NavigatorViewMouseListener();
			((ComboPopup) SwingUtilities.getAccessibleChild(compoBoxNavigatorViews, 0))
				.getList().addMouseListener(navViewMouseListener);

			navViewPopupMenuListener = new NavigatorViewPopupMenuListener();
			compoBoxNavigatorViews.addPopupMenuListener(navViewPopupMenuListener);

			navViewLists.add(modificationContext.getProperty("-1020"),
					compoBoxNavigatorViews);
		}//If
		
		populateAssignedViewList(compoBoxNavigatorViews);
		syncNavigatorViewList(compoBoxNavigatorViews, modificationContext);

		JLabel jlabel = new JLabel(translations.getString("KFWc0509"));
		jlabel.setForeground(Color.black);

		component.add(Box.createHorizontalGlue());
		component.add(jlabel);

		component.add(Box.createHorizontalStrut(3));
		component.add(compoBoxNavigatorViews);

		return (JComponent) getViewListComponent_f.exitFunction(component);
	} 

	public void actionPerformed(ActionAdapterEvent event) {
		final Function actionPerformed_f = unit.entry(entryOf.Public, 
				"actionPerformed(ActionAdapterEvent)");

		Bundle _translations = KfwBundle.getBundle();

		switch (event.getAction()) {
		case Action.EDIT :
			NavigatorViewEditorDialog editorDialog = new NavigatorViewEditorDialog(
					WindowAdapter.getFrame((Container) layoutAdapter
							.getComponent()), _translations
							.getString("KFWz0102"), this);

			editorDialog.run();

			//Redisplay the navigator view
			populateAssignedViewLists();

			if (navViewLists != null)
				syncNavigatorViewList((JComboBox) navViewLists
						.get(currentContext.getProperty("-1020")), currentContext);

			if (getCurrentWorkspace() != null)
				getCurrentWorkspace().validateHomeWorkspace();

			break;

		default :
		}

		actionPerformed_f.exit();
	}

	/**
	 * The method passes back a default workspace definition for the workspace
	 * model passed in to the request.
	 * 
	 * When launched in context in the browser client, the selection is delayed.
	 * If there are no WorkspaceDefs at all, a default WorkspaceDef is generated
	 * and added to the WorkspaceGroup.
	 */
	public PBased getDefaultWorkspaceDef(PBasedModel selectedModel) 
	{
		final Function getDefaultWorkspaceDef_f = unit.entry(entryOf.Public, "getDefaultWorkspaceDef(PBasedModel)");

		// Launch in context in the browser sleeps on the calling thread. The delay comes from
		// cnp.launchincontext.delay; only positive values replace the 1000 ms default.
		if (CNPGlobalAppContext.isBrowserClient() && WorkspaceLinkHelper.IsLaunchInContext()) {
			int delay = DEFAULT_LIC_DELAY;
			String delayValue = CNPGlobalAppContext.getProperty("cnp.launchincontext.delay");
			if (delayValue != null) {
				try {
					int value = (Integer) new Integer(delayValue);
					if (value > 0) {
						delay = value;
					}
				}
				catch (NumberFormatException exc) {
					if (getDefaultWorkspaceDef_f.isTracing(classOf.Error)) {
						getDefaultWorkspaceDef_f.print("EXCEPTION: NumberFormatException attempting to convert LIC delay value");
						getDefaultWorkspaceDef_f.print("EXCEPTION: Value specified --> " + delayValue);
					}
				}
			}

			// Delay selection when launched in context
			try {Thread.sleep(delay);} catch (Exception e) {}
		}

		// The model is the selected Tree Node

		MutablePBased defaultWorkspaceDef = null;

		PBasedSequence workspaceGroup = getWorkspaceGroup(selectedModel);
		if (workspaceGroup == null || workspaceGroup.size() == 0) {
			if (getDefaultWorkspaceDef_f.isTracing(classOf.Detail)) {
				getDefaultWorkspaceDef_f.print("Null WorkspaceGroup for model: "
								+ selectedModel.toString());
			}

			// See if there is a predefined list of workspaces. If one exists
			// retain the list
			if (workspaceGroup == null) {
				workspaceGroup = new PBasedList(selectedModel.getProperty("-2003", 
						selectedModel.getProperty("-1020")),
						(String) selectedModel.getProperty("-2002", 
						selectedModel.getProperty("-1021")));

				//If we do not return a node as the result then it is assumed that it
				//would be a default implementation. In this case, the workspacegroup will
				//need to be attached to the current model.
				if (workspaceGroup.getProperty("-1020").equals("ENTERPRISE"))
					workspaceGroup.putProperty("-1020", selectedModel.getProperty("-1020"));
				selectedModel.putProperty("WSGROUP", workspaceGroup);
			}
			if (getDefaultWorkspaceDef_f.isTracing(classOf.Detail)) {
				getDefaultWorkspaceDef_f.print("Creating default WorkspaceDef ");
			}

			defaultWorkspaceDef = (MutablePBased) createDefaultWorkspaceDef(selectedModel);
			workspaceGroup.add(defaultWorkspaceDef);
		} else {
			if (getDefaultWorkspaceDef_f.isTracing(classOf.Detail)) {
				getDefaultWorkspaceDef_f.print("WorkspaceGroup defined for model: "
								+ selectedModel.toString());
			}

			// Workspace group exists. Scan existing workspace definitions
			// looking for the preferred default definition. Establish first
			// workspace definition associated with specified object type/ID
			// pair if no preferred default can be located
			boolean defaultLocated = false;
			int firstDefaultIndex = -1;
			int index = 0;
			Enumeration workspaceDefs = workspaceGroup.elements();
			while (workspaceDefs.hasMoreElements()) {
				defaultWorkspaceDef = (MutablePBased) workspaceDefs.nextElement();
				Boolean isDefault = (Boolean) defaultWorkspaceDef.getProperty("-10101");
							
				if (isDefault != null && isDefault.booleanValue()) {
					defaultLocated = true;
					break;
				} else if (firstDefaultIndex == -1) {
					// Remember the first workspace that is not hidden (-10107)
					Boolean hidden = (Boolean) defaultWorkspaceDef
							.getProperty("-10107");
					if (hidden == null || hidden.booleanValue() == false) {
						firstDefaultIndex = index;
					}
				}
				++index;
			}

			if (defaultLocated == false) {
				if (getDefaultWorkspaceDef_f.isTracing(classOf.Detail)) {
					getDefaultWorkspaceDef_f
							.print("Error: No default workspace definition found for workspace group item");
					getDefaultWorkspaceDef_f
							.print("Error: Workspace group item: "
									+ selectedModel.toString());
				}

				if (firstDefaultIndex != -1) {
					//Only consider it if the default workspace index is not -1
					defaultWorkspaceDef = (MutablePBased) 
							workspaceGroup.at(firstDefaultIndex);
					defaultWorkspaceDef.putProperty("-10101",
							Boolean.TRUE);
				}
			}
		}
		return (PBased) getDefaultWorkspaceDef_f.exitFunction(defaultWorkspaceDef);
	} /* end getDefaultWorkspaceDef method */

	/**
	 * Return boolean value indicating whether Workspace Definition with passed
	 * in name exists in the Workspace Group enclosed within the selectedModel
	 */
	public boolean getNameDuplicate(String name) {

		final Function getNameDuplicate_f = unit.entry(entryOf.Public, "getNameDuplicate(String)");

		boolean dup = false; // assume non-duplicate

		PBasedSequence workspaceGroup = getWorkspaceGroup(selectedModel);
		if (workspaceGroup != null) {
			Enumeration wsg = workspaceGroup.elements();
			while (wsg.hasMoreElements()) {
				PBased currentItem = (PBased) wsg.nextElement();
				String wsName = NamedAttributeHelper
						.resolveText((String) currentItem.getProperty("-1022"));
				// Names are compared after text resolution, ignoring case.
				if (wsName.compareToIgnoreCase(name) == 0) {
					dup = true;
					break;
				}
			}
		}
		return getNameDuplicate_f.exitFunction(dup);
	} /* end getNameDuplicate method */

	/*
	 * Retrieves the full workspace definition for the passed workspace,
	 * requested on behalf of the workspace owner.
	 */
	static PBased getwsDefinition(MutablePBased wsdef)
	{
		final Function getwsDefinition_f = unit.entry(entryOf.Public, "getwsDefinition(MutablePBased)");
		PropertySet wsval = null;
		Component  appl  = (Component)
		    		(WorkspaceFrame.getFirstWorkspaceFrame()).getComponent();
		Component rootcomponent =(Component) SwingUtilities.getRoot(appl);
		UIFeedbackMgr.setForegroundBusy(rootcomponent, true, false, false);
		// Retrieve the full workspaceDef to run the analysis.

		try {
			// Missing type, id and owner default to "". The request runs on behalf of the owner in
			// -12000. Any failure returns null.
			String objecttype = (String) wsdef.getProperty("-1021","");
			String objectid   = (String) wsdef.getProperty("-1020","");
			String userid     = (String) wsdef.getProperty("-12000","");
			PBasedRequest request = new PBasedRequest("WORKSPACE",
							0, objecttype, objectid, QueryModelMgr.make());

			User requester = new User(userid);
			if ( requester != null )
				request.setUser(requester);
			request.execute();
		        PBased workspaceDef = (PBased) request.getResult();

	    		if ( workspaceDef != null )
				wsval = (PropertySet) workspaceDef.getProperty("-2051");
		}
		catch (Exception exc) {}
		return (MutablePBased) getwsDefinition_f.exitFunction(wsval);
	}


	/**
	 * Decides which of two default definitions stays default and clears -10101 on the other; it
	 * returns the winner. Both definitions need a non-null -12000 owner, which is empty for shared
	 * ones. In admin mode the user id is taken as "", so shared definitions count as the admin's
	 * own.
	 */
	static  MutablePBased findDefault(MutablePBased wsdef1, MutablePBased wsdef2, boolean admin)
	{

		final Function findDefault_f = unit.entry(entryOf.Public, "findDefault(MutablePBased, MutablePBased, boolean )");

		MutablePBased selected  = wsdef1;

		// These are personal user info...
		String userid      = UserManager.getCurrentUser().getUserId();
		if ( admin ) 
			userid = new String("");
		// That have been packaged in the workspace
		String objecttype2  = (String) wsdef1.getProperty("-12000");
		String objecttype1  = (String) wsdef2.getProperty("-12000");
		// If you have administrator mode, then you need to see the shared wokspace first
		if ( admin && objecttype1.compareTo("") != 0 )  
			return selected;

		// At least one is user owned. The one owned by the current user wins. Example: user "u1",
		// wsdef1 shared and wsdef2 owned by "u1": wsdef1 is cleared and wsdef2 returned. If
		// neither belongs to the user, nothing changes and wsdef1 is returned.
		if (!(objecttype1.compareTo(objecttype2) == 0 && objecttype2.compareTo("") == 0)) {

			if ( objecttype2.compareTo(userid) == 0 )
				wsdef2.putProperty("-10101",
						   Boolean.FALSE);
			if (objecttype1.compareTo(userid) == 0 ) {
				wsdef1.putProperty("-10101",
						   Boolean.FALSE);
				selected = wsdef2;
			}
			
		}
		else {
			// Both workspaces are shared. Get the workspace definition and check property -1012.
			MutablePBased wsDefinition = (MutablePBased) getwsDefinition(wsdef2);

			if ( wsDefinition != null ) {
				if (  wsDefinition.containsProperty("-1012") )
					wsdef2.putProperty("-10101",
						   Boolean.FALSE); // default is false 
				else {
					wsdef1.putProperty("-10101",
						   Boolean.FALSE); // default is false 
					selected = wsdef2;
				}
			} 
		}
		if (findDefault_f.isTracing(classOf.Detail)) {
			findDefault_f.print("\nParsing the WS list...The default workspace is: ");
			findDefault_f.print(selected.getProperty("-1022").toString() + " and its id is " + selected.getProperty("-1020").toString());	
			
		}
		return (MutablePBased) findDefault_f.exitFunction(selected);

	}// findDefault

	/**
	 * doubleexist
	 * @param workspaceArray - The collection that will be searched for duplicates
	 * @param index - Index into the array to check for duplicates.
	 */
	private static boolean doubleexist(Array workspaceArray, int index ) {
		// Returns true when the entry at index is superseded by another entry with the same base
		// id and should be dropped. The base id is the part before ":" compared ignoring case, and
		// the version is the integer after it (-1 when absent). Example: shared "WS1:2" next to
		// shared "WS1:3" drops "WS1:2"; "WS1" next to "WS1:0" drops "WS1".
		final Function doubleexist_f = unit.entry(
			entryOf.NoTrace, "doubleexist(Array, int)");		    

		boolean enforce = false;

		// What do I need to compare.
		//admin mode
		boolean isAdminMode = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");
		String userId       = null;
		String wsId         = null;
		int curVersion      = -1;
		
		MutablePBased value = (MutablePBased) workspaceArray.at(index);
		
		userId        = (String) value.getProperty("-12000");
		String curId  = (String) value.getProperty("-1020");

		/*
		 * See if there is a version present behind ":".  Pull extension off
		 * (and save version info) before comparing ids.
		 */
		int colon = curId.indexOf(":");
		curVersion = -1;
		wsId  = new String(curId); 
		if (colon != -1) {
			// The text after the colon must be a decimal integer, or Integer parsing throws.
			curVersion = (new Integer(curId.substring(colon + 1, curId.length()))).intValue();
			wsId = wsId.substring(0, colon);
		}
		if (doubleexist_f.isTracing(classOf.State)) {
			doubleexist_f.print("userid="+userId);
			doubleexist_f.print("isAdminMode="+isAdminMode);
			doubleexist_f.print("searchid="+wsId);
			doubleexist_f.print("curVersion="+curVersion);
			doubleexist_f.print("curIndex="+index);
		}
		
		// Now the comparisons:
		
		for (int k =0; k < workspaceArray.size(); k++) {
			if (doubleexist_f.isTracing(classOf.State)) {
				doubleexist_f.print("k="+k);
			}
			if (k != index)	{
				MutablePBased tmp = (MutablePBased) workspaceArray.at(k);

				// get ws comparison edata
				String otherId  = (String) tmp.getProperty("-1020");
				if (otherId == null || otherId.length() == 0) continue;
				colon = otherId.indexOf(":");
				String wsid = otherId; 
				// strip version id from id string
				int wsversion = -1;
				if (colon != -1) {
					wsversion = (new Integer(otherId.substring(colon + 1, otherId.length()))).intValue();
					wsid = otherId.substring(0, colon);
				}
				if (doubleexist_f.isTracing(classOf.State)) {
					doubleexist_f.print("wsid="+wsid);
					doubleexist_f.print("wsVersion="+wsversion);
				}
							

				// see if it matches
				if (wsid.compareToIgnoreCase(wsId) == 0) {
					// Another WS with the same ID exists.
					// compare the userids:
					String wsuserid = (String) tmp.getProperty("-12000");
					if (doubleexist_f.isTracing(classOf.State)) {
						doubleexist_f.print("wsuserid="+wsuserid);
					}
					// Outside admin mode, an entry is dropped when the other copy is user owned
					// and this one is shared, or when both belong to the same user (ignoring case)
					// or are both shared and the other has a higher version. A user's own copy is
					// never dropped in favour of a shared one.
					if (!isAdminMode)  {
						//A user owned workspace overrides a shared one
						if (wsuserid != null && wsuserid.length()  > 0 &&
							(userId == null || userId.length()  == 0)) {
							enforce = true;
							break;
						}
						//If this is your own validate if there is an item with a higher version
						if (wsuserid != null && wsuserid.length() > 0 && 
							(wsversion > curVersion) && userId != null &&
							 userId.compareToIgnoreCase(wsuserid) == 0) {
							enforce = true;
							break;
						}
						//If both are shared validate that there is no item with a higher version
						if ((wsuserid == null || wsuserid.length() == 0) && 
							 	wsversion > curVersion && 
							 	(userId == null || userId.length() == 0)) {
							enforce = true;
							break;
						}
					}
					else 	{
						//Just check if there is another version 
						if (wsversion > curVersion)	{
							enforce = true;
							break;
						}
					}
				}							// ids are equal
			}
		}//For each workspace

		if (doubleexist_f.isTracing(classOf.Detail)) {
			String workspaceName  = (String) value.getProperty("-1022");
			doubleexist_f.print("For workspace id="+curId+" name="+workspaceName+", resolved as:" + BundleManager.getString(workspaceName)+ ", duplicate exists="+enforce);
		}

		return doubleexist_f.exitFunction(enforce);
	}

	/**
	 * This is a convenience method for comparing the versions of affinities 
	 * @param newAffinity
	 * @param currentAffinity
	 * @return if the version of the  newAffinity is greater than currentAffinity
	 */ 

	private static boolean compareAffinityVersions(Affinity newAffinity, Affinity currentAffinity) {
		final Function compareAffinityVersions_f = unit.entry(
			entryOf.Public, "compareAffinityVersions(Affinity, Affinity)");

		return compareAffinityVersions_f.exitFunction(Affinity.isVersionGreaterThan(newAffinity, currentAffinity));
	}

	/**
	 * This method will be used for setting default workspace list
	 * @param origWSGroup - the retrieved workspace group holding the workspace definitions and gallery
	 * @param model - the container model supplying object type and object ID
	 * @param filter - Use currentAffinity for the current location for which need to filter the Workspace list 
	 * @param includeHidden - flag to indicate hidden workspaces 
	 * @param matchClientEnvironment - filter out workspaces whose systems do not match the filter
	 * @return WorkspaceGroup object containing the all the included workspaces based on the input arguments.  
	 */ 
	public static PBasedSequence createWorkspaceGroupList(PBasedModel origWSGroup, 
		PBasedModel model, Affinity filter, boolean includeHidden, boolean matchClientEnvironment) {
		final Function createWorkspaceGroupList_f = unit.entry(
			entryOf.Public, "createWorkspaceGroupList(PBasedModel,PBasedModel,Affinity,boolean,boolean)");

		return (PBasedSequence) createWorkspaceGroupList_f.exitFunction(createWorkspaceGroupList(origWSGroup, model, filter, includeHidden, matchClientEnvironment, true));
	}

        
	/**
	 * This method will be used for setting default workspace list
	 * @param origWSGroup - the retrieved workspace group holding the workspace definitions and gallery
	 * @param model - the container model supplying object type and object ID
	 * @param filter - Use currentAffinity for the current location for which need to filter the Workspace list 
	 * @param includeHidden - flag to indicate hidden workspaces 
	 * @param matchClientEnvironment - filter out workspaces whose systems do not match the filter
	 * @param doFilter - apply affinity filtering and duplicate removal
	 * @return WorkspaceGroup object containing the all the included workspaces based on the input arguments.  
	 */ 
	public static PBasedSequence createWorkspaceGroupList(PBasedModel origWSGroup, 
		PBasedModel model, Affinity filter, boolean includeHidden, boolean matchClientEnvironment, boolean doFilter) {
		final Function createWorkspaceGroupList_f = unit.entry(
			entryOf.Public, "createWorkspaceGroupList(PBasedModel,PBasedModel,Affinity,boolean,boolean,boolean)");

		if (createWorkspaceGroupList_f.isTracing(classOf.Detail)) {
			createWorkspaceGroupList_f.print("createWorkspaceGroupList passed in model="+model);
		}
		PBasedList workspaceGroup = new PBasedList(model.getProperty("-2003", 
				model.getProperty("-1020")),
				(String) model.getProperty("-2002", 
				model.getProperty("-1021")));

		workspaceGroup.putProperty("-1022","WSGROUP");

		Object pdefs = origWSGroup.getProperty("WSGROUP");
		
		workspaceGroup.putProperty("-12000", (String) origWSGroup.getProperty("-12000")); 
		
		WorkspaceGallery gallery = (WorkspaceGallery)origWSGroup.getProperty("WSGALLERY");

		workspaceGroup.putProperty("WSGALLERY", gallery);

		MutablePBased wsdefToAdd;
		int defaultindex = -1;
		Boolean isDefault = Boolean.FALSE;
		MutablePBased curDefault = null;

		if (pdefs instanceof Array) {

			Array wsslist   = (Array) pdefs ;
			Array input     = wsslist;
		        Array filtered  = new Array();
			Array newwsslist = new Array();

			// With doFilter false, newwsslist stays empty and the fallback below passes the whole
			// input through unfiltered.
			if (doFilter) {
				// Exclude all workspaces that either do not match the affinity
				// filter or have a newer version than the filter.
				for (int i = 0; i < input.size(); i++) {
					MutablePBased tmp  = (MutablePBased) input.at(i);
					try {
						// Get the affinity for the workspace
						Object affinityProp = tmp.getProperty("-2065");
						Affinity affinitywsTmp = null;
						if (affinityProp instanceof String && 
							((String)affinityProp).length() > 0) { 
							affinitywsTmp = new Affinity((String)affinityProp);
						}
						else if (affinityProp instanceof Array) { 
							affinitywsTmp = new Affinity((Array)affinityProp);
						}
						// Systems and node objects are never filtered, nor are
						// workspaces when either affinity is missing.
						String objecttype = (String) model.getProperty("-1021");
						// Precedence groups this as (systems differ and not a proper set, when
						// matchClientEnvironment) or (workspace version newer than the filter).
						// SYSTEMS and NODE objects are never dropped, and neither is a workspace
						// when either affinity is missing.
						if (objecttype.compareToIgnoreCase("SYSTEMS") != 0 && objecttype.compareToIgnoreCase("NODE") != 0
							&& filter != null && affinitywsTmp != null
							&& (matchClientEnvironment && !filter.systems().equals(affinitywsTmp.systems())
									&& !filter.properSetOf(affinitywsTmp, 0) // the affinity ws does not match because a system is set outside
								|| compareAffinityVersions(affinitywsTmp, filter))) { // or its version is newer that the system'affinity
							continue;
						}
					} catch (Exception exc) {
						if (createWorkspaceGroupList_f.isTracing(classOf.Detail)) {
							createWorkspaceGroupList_f.print("\nException happend during affinity filtering for workspace: ");
							createWorkspaceGroupList_f.print(tmp.getProperty("-1022").toString() + " and its id is " + tmp.getProperty("-1020").toString());	
							createWorkspaceGroupList_f.print(exc.toString());
						}
					}
					// If the workspace acceptable then add it to the list
					filtered.add(tmp);
				}
				// Drop older versions of workspaces that exist more than once

				for (int i = 0; i < filtered.size(); i++) {
					MutablePBased tmp  = (MutablePBased) filtered.at(i);

					if (!doubleexist(filtered, i)) {newwsslist.add(tmp);
					}
					else if (createWorkspaceGroupList_f.isTracing(classOf.Detail)) {
						createWorkspaceGroupList_f.print("\nThe duplicate older version workspace is removed from list:");
						createWorkspaceGroupList_f.print(tmp.getProperty("-1022").toString() + " and its id is " + tmp.getProperty("-1020").toString());	
					}
				}
			}

			if (createWorkspaceGroupList_f.isTracing(classOf.Detail)) {
				createWorkspaceGroupList_f.print("Workspace filtered array size="+newwsslist.size());
			}
			//If no workspaces are retained, use the original list
			if (newwsslist.size() == 0) {
				for (int i =0 ; i < input.size(); i++) 
					newwsslist.add((MutablePBased)input.at(i));
			}

			// Order the workspaces according to the gallery


			Array wslistorder = new Array(newwsslist.size()); 
			
			for (int i = 0; i < newwsslist.size(); i++)	{
				MutablePBased tmp  = (MutablePBased) newwsslist.at(i);

			    String id = (String)tmp.getProperty("-1020", "");
				if (id.length() > 0)
				{
					int index = gallery.indexOf(id); 
					if ( index >= 0 && index < wslistorder.size() )
						wslistorder.put(index, tmp);
					else
						wslistorder.add(tmp);

					// Add to the gallery
					gallery.addThumbNail(new ThumbNail(tmp));

				}					
			}
	
		       boolean isAdminMode = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");
			// Take the list in the right order and filter it.
		       for (int k =0; k < wslistorder.size(); k++) {
			       wsdefToAdd = (MutablePBased) wslistorder.at(k);

			       if ( wsdefToAdd != null )
			       {
				       try {
					       String wsID = (String)wsdefToAdd.getProperty("-1020");

					       
					       // If not requesting hidden workspaces and
					       // the workspace is hidden and we are not in admin
					       // mode then remove it from the list.
					       if ( ((Boolean)wsdefToAdd.getProperty("-10107")).booleanValue() == true && !isAdminMode && !includeHidden) {
							gallery.removeThumbNail(wsID);
							continue;
					       }
					       

					       // The default list should be the only one, within the scope of the user:
					       isDefault = (Boolean)wsdefToAdd.getProperty("-10101");


					       // Look for the default item:
					       if ( isDefault.booleanValue() ) {
						       // If there was another default, decide which one stays
						       // the default.
						       if (defaultindex != -1){
							       // Two definitions both claim to be default. findDefault clears
							       // -10101 on the loser, so the new one stays default only if its
							       // flag survives, and then the earlier one's flag is cleared.
							       curDefault = 
								    findDefault(curDefault,
											    wsdefToAdd, isAdminMode); 
							       isDefault = (Boolean)wsdefToAdd.getProperty("-10101");
							       if ( isDefault.booleanValue() ) {
								       // determine which one is the default
								       ((MutablePBased) wslistorder.at(defaultindex)).
									   putProperty("-10101",Boolean.FALSE);
								       defaultindex = k;
							       }
						       }// if first default
						       else {
							       defaultindex = k;
							       curDefault = wsdefToAdd;
						       }

					       }  // is Default
				       }
				       catch (Exception exc) {
					       createWorkspaceGroupList_f.print("\nException thrown during setting the default workspace group");
					       createWorkspaceGroupList_f.print(exc.toString());
				       }

				       workspaceGroup.add((PropertySet) wsdefToAdd);
				       if (createWorkspaceGroupList_f.isTracing(classOf.Detail)) {
                                           createWorkspaceGroupList_f.print("\nThe workspace added to list is: ");
                                           createWorkspaceGroupList_f.print(wsdefToAdd.getProperty("-1022").toString() + " and its id is " + wsdefToAdd.getProperty("-1020").toString());
                                       }
			       }
		       }
		}
		
		return (PBasedSequence) createWorkspaceGroupList_f.exitFunction(workspaceGroup);
	}

	public static PBased createDefaultWorkspaceDef(PBasedModel model) {
		final Function createDefaultWorkspaceDef_f = unit.entry(
			entryOf.Public, "createDefaultWorkspaceDef(PBasedModel)");

		/* Create the basic elements of a WorkspaceDef:
		 * 	name
		 * 	description
		 * 	isDefaultWS
		 */
		MutablePBased retVal = (MutablePBased) Workspace
				.buildRequestDef(model);
		retVal.putProperty("-1022",
				NamedAttributeHelper.getNAME(model, 
						model.getProperty("-1020").toString()));
		retVal.putProperty("-1023",
				NamedAttributeHelper.getDESCRIPTION(model, ResString.getString("DEFAULT")));
		// The new definition is marked default; its name falls back to the model id.
		retVal.putProperty("-10101", Boolean.TRUE);

		return (PBased) createDefaultWorkspaceDef_f.exitFunction(retVal);
	} /* end createDefaultWorkspaceDef method */
	
	public PBasedSequence getWorkspaceGroup(PBasedModel selectedModel) {
		final Function getWorkspaceGroup_f = unit.entry(
				entryOf.Public, "getWorkspaceGroup(PBasedModel)");

		PBasedSequence workspaceGroup = null;

		workspaceGroup =
			(PBasedSequence) selectedModel.getProperty("WSGROUP");

		// A refetch excludes hidden workspaces, and only a non-empty result replaces the cached
		// WSGROUP.
		if ( workspaceGroup == null || workspaceGroup.size() == 0 )
			workspaceGroup = getWorkspaceGroup(selectedModel,  false);
		else { 
			// A cached group is reused only when its owner (-12000, " " when absent) equals the
			// current user id, or "" in admin mode. Example: a group owned by "" is kept for an
			// admin but fetched again for user "u1". A group with no owner is always fetched
			// again.
			String usr1 = (String)workspaceGroup.getProperty("-12000"," ");
			String usr2 = (String) UserManager.getCurrentUser().getUserId();

			if ( ((Boolean)UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE")).booleanValue() )
				usr2 = new String("");

			// Cached group belongs to another user; retrieve it again
			if ( usr2.compareTo(usr1) != 0 )
				workspaceGroup = getWorkspaceGroup(selectedModel,
							   false);
		}
		return (PBasedSequence) getWorkspaceGroup_f.exitFunction(workspaceGroup);
	}
	/**
	 * Retrieves the workspace group for the passed model, filtered by the
	 * model's affinity, and stores it in the model. Returns null if the
	 * group cannot be retrieved.
	 * 
	 * @param selectedModel - The model with which the workspaces are associated.
	 * @param includeHidden - Include hidden workspaces.
	 */
	public PBasedSequence getWorkspaceGroup(PBasedModel selectedModel, 
				boolean includeHidden) 
	{
		final Function getWorkspaceGroup_f = unit.entry(
			entryOf.Public, "getWorkspaceGroup(PBasedModel, boolean)");

	 	PBasedSequence workspaceGroup = null;
	 	try {
			 // Create the request.
			 PBasedRequest request = RequestFactory.makeRequest("WSGROUP",
					 0, 
					 (String) selectedModel.getProperty(
					 "-2002", 
					 selectedModel.getProperty("-1021")),
					 selectedModel.getProperty(
					 "-2003", 
					 selectedModel.getProperty("-1020")));

			Affinity filter = calculateCurrentWorkspaceAffinity(selectedModel);

			if (filter != null) {
				request.putConstraint("-1032", filter);
			}

			 // Execute the request
			 if ( getWorkspaceGroup_f.isTracing(classOf.Detail) )
				getWorkspaceGroup_f.print("Executing request to retrieve workspace group ");
					
		// If an exception is not thrown, its possible to get null results.
			 request.execute(); 
			 
			 MutablePBased wsResults = (MutablePBased) request.getResult();

			 if (wsResults != null) {
		         boolean ignoreClientFilter = false;

				 // Ignore client environment filtering for the physical navigator
				 // view when no affinity was calculated and the selected item is
				 // the root node of the view.
				Context currentContext = getCurrentContext();
				String contextId = null;
				if (currentContext != null) {
					contextId = (String) currentContext
							.getProperty("-1020");
				}

				// Special case for the MOPHYSICAL view's root node when no affinity could be
				// calculated. The filter is built from the node's own -1032 and client-environment
				// matching is turned off. If that affinity cannot be built, both are reset.
				if ("MOPHYSICAL".equals(contextId)
					&& filter == null && 
					((String)((PBased)((PBasedTree)currentContext.getModel()).getRootNode()).getProperty("-1020")).equals(
					((String)
					(selectedModel.getProperty("-1020"))))) {
					ignoreClientFilter = true;
					Object location = selectedModel.getProperty("-1032");
					try {
						if( location instanceof String) {
							filter = new Affinity( (String) location );
						}
						else if( location instanceof Array ) {
							filter = new Affinity( (Array) location );
						}
						if (getWorkspaceGroup_f.isTracing(classOf.Detail)) {
							getWorkspaceGroup_f.print("Creating affinity object for Enterprise node:"+filter);
						}
					} catch (Exception exc) {
						if (getWorkspaceGroup_f.isTracing(classOf.Error)) {
							getWorkspaceGroup_f.print(
									"EXCEPTION: Creating affinity object for Enterprise node: "
											+ location);
							getWorkspaceGroup_f.print("EXCEPTION: "
									+ exc.toString());
						}
						filter = null;
						ignoreClientFilter = false;
					}
				}

				 // Get the gallery
				 WorkspaceGallery gallery = getWorkspaceGallery(selectedModel);
				 wsResults.putProperty("WSGALLERY", gallery);

				 // Affinity filtering and duplicate removal apply only to items carrying PNODE. If
				 // the check itself fails, filtering stays on.
				 boolean containsPDATAModel = true;
				 PBasedModel freshModel = null;
				 try {
					if (selectedModel != null) {
						containsPDATAModel = selectedModel.containsProperty("PNODE");
					}
				 } catch (Exception e) {
					if (getWorkspaceGroup_f.isTracing(classOf.Error)) {
						getWorkspaceGroup_f.print(
						"EXCEPTION while trying to determine if navigator item is from the physical tree.");
						getWorkspaceGroup_f.print("EXCEPTION: "+e.toString());
					}
				 }
				 if (getWorkspaceGroup_f.isTracing(classOf.Detail)) {
					getWorkspaceGroup_f.print("Currently selected navigator item contains physical PNODE node property: "+containsPDATAModel);
					getWorkspaceGroup_f.print("Selected navigator node model: "+freshModel);
				 }

				 PBasedSequence tempWSGroup = createWorkspaceGroupList((PBasedModel) wsResults, 
					 selectedModel, filter, includeHidden, !ignoreClientFilter, containsPDATAModel);
				 // Only a non-empty PBasedList result is stored in the model and returned. Every
				 // other outcome, including exceptions, returns null.
				 if ( tempWSGroup != null && tempWSGroup instanceof PBasedList && tempWSGroup.size() > 0 ) {
					 workspaceGroup = (PBasedList) tempWSGroup;
					 if (getWorkspaceGroup_f.isTracing(classOf.Detail) ) 
						 getWorkspaceGroup_f.print("workspace group request result is defined "); 
				     
					 // A group returned for the enterprise is attached to the selected model
					 if ( workspaceGroup.getProperty("-1020").equals(
							"ENTERPRISE"))
					 {
						 workspaceGroup.putProperty("-1020",
						 selectedModel.getProperty(
						 "-1020"));				     
					 }

					 selectedModel.putProperty("WSGROUP", workspaceGroup);
				 }
				 else 
					 if (getWorkspaceGroup_f.isTracing(classOf.Detail) ) 					  
						 getWorkspaceGroup_f.print("workspace group create failed "); 
			 }
			 else 
			 	if (getWorkspaceGroup_f.isTracing(classOf.Detail) ) 
						getWorkspaceGroup_f.print("workspace group request result is null "); 
		 } catch (Exception exc) {
			 if (getWorkspaceGroup_f.isTracing(classOf.Error)) {
				 getWorkspaceGroup_f.print(
				 "EXCEPTION: Retrieving workspace group for model: ("
				 + selectedModel.getProperty("-1020") + ")");
				 getWorkspaceGroup_f.print("EXCEPTION: " + exc.toString());
			 }
	 	 }					
		 	return (PBasedSequence) getWorkspaceGroup_f.exitFunction(workspaceGroup);
	 }  /* end getWorkspaceGroup method */
	
	public Affinity calculateCurrentWorkspaceAffinity(PBasedModel selectedModel) {
		final Function calculateCurrentWorkspaceAffinity_f = unit.entry(
				entryOf.Public, "calculateCurrentWorkspaceAffinity");

		//Get Affinity of object passed in....
		Object objectAffinity = selectedModel.getProperty("-1032");

		Affinity currentAgentAffinity = null;
		try {
			if (objectAffinity instanceof String) {
				if (((String) objectAffinity).length() > 0) {
					currentAgentAffinity = new Affinity((String) objectAffinity );					
				} 
				else {
					currentAgentAffinity = new Affinity( "" );
				}					
			} else if (objectAffinity instanceof Array) {
				currentAgentAffinity = new Affinity((Array) objectAffinity );
			}
			//Filter out all affinities where the platform is unknown.
			if (objectAffinity != null) {
				// An affinity with no application id, or "???", is discarded. No constraint is
				// then sent and no affinity filtering is applied.
				String platform = currentAgentAffinity.getApplicationId();
				if ((platform == null) || (platform.equals("???"))) {
					currentAgentAffinity = null;
				}
			}
		} catch (Exception exc) {
			if (calculateCurrentWorkspaceAffinity_f.isTracing(classOf.Error)) {
				calculateCurrentWorkspaceAffinity_f.print("EXCEPTION: Creating affinity object for: " + 
							objectAffinity);
				calculateCurrentWorkspaceAffinity_f.print("EXCEPTION: " + exc.toString());
				currentAgentAffinity = null;
			}
		}

		return (Affinity) calculateCurrentWorkspaceAffinity_f.exitFunction(currentAgentAffinity);		
	} /* end calculateCurrentWorkspaceAffinity method */

	/**
	 * This method removes the entire workspace group from the 
	 * container model that had requested for it.
	 * No meaningful checking is made to see if the default WSGROUP
	 * is being removed which might cause some problems further down
	 * the flow.
	 *
	 */
	public static void removeWorkspaceGroup(PBasedSequence wsg) throws FailedOperationException
	{
		final Function removeWorkspaceGroup_f = unit.entry(
				entryOf.Public, "removeWorkspaceGroup(PBasedSequence)");

		if (wsg != null) {
			try {
				// A null group does nothing; any failure becomes FailedOperationException.
				RequestFactory.makeRequest("WSGROUP", 
						2, 
						(String) wsg
						.getProperty("-1021"), 
						wsg.getProperty("-1020")).execute();
			}
			catch (Exception exc) {
				if (removeWorkspaceGroup_f.isTracing(classOf.Error)) {
					removeWorkspaceGroup_f.print("EXCEPTION: Remove of workspace group failed for group: (" + wsg.getProperty("-1020") + ")");
					removeWorkspaceGroup_f.print("EXCEPTION: " + exc.toString());
				}
				throw new FailedOperationException(); 
			}
		}
		removeWorkspaceGroup_f.exit();
	} /* end removeWorkspaceGroup method */

	public void selectWorkspace(
		String contextId, 
		PBasedModel targetModel, 
		PBased workspaceDef, 
		boolean propertyPoolState, 
		boolean backHistoryState) 
	{
		final Function selectWorkspace_f = unit.entry(entryOf.Public,
				"selectWorkspace(String,PBasedModel,PBased,boolean,boolean)");

		if (getCurrentWorkspace().handleSwitchWorkspace() != 2) {

			if(CNPClientMgr.isWorkspaceSwitchInProgress(appContext) ||
				CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true)) {		
				if (targetModel == null || workspaceDef == null) {
					throw new IllegalArgumentException(
							"At least one specified argument is null");
				}

				// A selection made outside history navigation invalidates forward history.
				if (!navigatingByHistory) {
					resetForwardHistoryStack();
				}

				// The current state is pushed to back history before the fields below are
				// replaced, and it is pushed under the view it was made in.
				if (backHistoryState && (this.selectedModel != null)) {
					//When the user switches the navigator tree and then switches
					//the workspace the previous context id has to be used.
					pushHistory(bookmarkWorkspace(previousContext == null ? (String) currentContext.getProperty("-1020") :
							(String) previousContext.getProperty("-1020"), this.selectedModel, this.currentWorkspaceDef,
					  		  getCurrentLinkContext()), backHistory);
				}

				previousContext = currentContext;
				this.selectedModel = targetModel;
				currentContext = locateContext(contextId);
				// If contextId is not found, the previous context is kept.
				if (currentContext == null) {
					currentContext = previousContext;
				}

				PBasedTree tree = (PBasedTree) currentContext.getModel();

				PropertySet selectedModelProps = new PropertySet();
				selectedModelProps.putProperty("-1020",
						((PBased) this.selectedModel).getProperty("-1020"));

				// The target is looked up again in the current tree by its -1020 id, so the node
				// stored belongs to this tree.
				this.selectedModel = (PBasedModel) tree
						.findFirstNode(selectedModelProps);

				Workspace currentWorkspace = getCurrentWorkspace();
				
				// reuseBookmarkId is one-shot. It keeps the bookmark id set by the caller, or
				// adopts the app context's id when none is set. Otherwise a fresh id is created,
				// except during history navigation, where selectHistory has already set the
				// entry's id.
				if (reuseBookmarkId) {
					// Take over the bookmark id of the application context if none is set
					if (getCurrentBookmarkId() == null) {
						String appBookmarkId = appContext.getProperty("-10114");
						if (appBookmarkId != null) {
							putProperty("-10114", appBookmarkId);
						}
					}
					reuseBookmarkId = false;
				}
				else if(!navigatingByHistory)
					establishCurrentBookmarkId();
				
				if (propertyPoolState) {
					PropertyContextPool propertyPool = createPropertyPool(
							this.selectedModel, (Tree) currentContext.getModel());
					// During history navigation, the contexts pushed under "Links" are popped from
					// the new pool.
					if (navigatingByHistory) {
						propertyPool.popContexts("Links");
					}
					// setPropertyPool replaces the field, so the workspace gets the pool that
					// setPropertyPool stored, carried symbols included.
					setPropertyPool(propertyPool);
					currentWorkspace.setPropertyPool(this.propertyPool);
				}

				currentWorkspace.cleanup(false);

				Adapter adapterState = null;
				Enumeration contextAdapters = currentContext.getAdapters();
				if ((contextAdapters != null)
						&& contextAdapters.hasMoreElements()) {
					adapterState = (Adapter) contextAdapters.nextElement();
				}

				// Select target model in the navigator view
				if (currentContext instanceof SGraphContext) {
					((SGraphContext) currentContext).selectTargetedModel(this.selectedModel);
				}
				else {
					adapterState.selectObject(this.selectedModel, true);
				}

				this.currentWorkspaceDef = workspaceDef;

				currentWorkspace.switchWorkspace(currentWorkspaceDef, false);

				navigatingByHistory = false;
			}
			else {
				if(selectWorkspace_f.isTracing(classOf.Error)) {
					selectWorkspace_f.print("Workspace switch not done. Server Unavailable");
				}

				CNPClientMgr.recoverWorkspaceSwitch(appContext);

				selectWorkspace_f.exit();
				return;
			}
		}
		selectWorkspace_f.exit();
	}

	/**
	 * 
	 * @param modelObjectType	ID of Navigator View (i.e. "AT", "MOLOGICAL")
	 * @param targetObjectType	Object Type of the actual object to be selected (i.e. "ITM")
	 * @param targetObjectId	Object Id of the actual object to be selected (i.e. "")
	 * @param parentObjectId Parent Object ID of the actual object to be selected (i.e. "")
	 * @param workspaceName  Identifier of the workspace to be opened
	 */
	public void selectWorkspace(String modelObjectType, 
			String targetObjectType, String targetObjectId, 
			String parentObjectId, String workspaceName) 
	{
		final Function selectWorkspace_f = unit.entry(entryOf.Public,
				"selectWorkspace(String,String,String,String,String)");

		if (selectWorkspace_f.isTracing(classOf.Detail)) {
			selectWorkspace_f.print("topologyId           = '" + modelObjectType 	+ "'");
			selectWorkspace_f.print("objectType           = '" + targetObjectType + "'");
			selectWorkspace_f.print("selectedItemId       = '" + targetObjectId 		+ "'");
			selectWorkspace_f.print("selectedItemParentId = '" + parentObjectId 	+ "'");
			selectWorkspace_f.print("workspaceId          = '" + workspaceName 	+ "'");
		}

		if (getCurrentWorkspace().handleSwitchWorkspace() != 2) {
			if (appContext.isRenderReady() ) {	
				if (CNPGlobalAppContext.isBrowserClient()) { 	
					if (selectWorkspace_f.isTracing(classOf.Detail)) {
						selectWorkspace_f.print("Target URL matches current Workspace URL");
					}
					int appletID = appContext.getAppletID();		
					Workspace ws = CNPClientMgr.getWorkspace(appContext);
		
					if(ws == null) {
						if(selectWorkspace_f.isTracing(classOf.Error)) {
							selectWorkspace_f.print("Bound Workspace not found for CNP Applet " +appletID);
						}
					}
					else {
						if(selectWorkspace_f.isTracing(classOf.Detail)) {
							selectWorkspace_f.print("Skipping Workspace selection. Rendering current Workspace for CNP Applet " +appletID);
						}
						appContext.setRenderReady(false);
						ws.render(0);
					} 
	
				}
				else {
					if(selectWorkspace_f.isTracing(classOf.Detail)) {
						selectWorkspace_f.print("Desktop or non-URL enabled client. Exiting");
					}
				}
				selectWorkspace_f.exit();
				return;
			}
			else{
				//We are in the first run to show the workspace. The main difference
				//now is that we do not check if the currently rendered object is not the target
				//of the render.
				if (selectWorkspace_f.isTracing(classOf.Detail)) {
					selectWorkspace_f.print("Selecting Workspace before rendering for CNP Applet " + appContext.getAppletID());
				}
				
				String currentNavigatorViewId = (String)currentContext.getProperty("-1020");
				// The view switch runs on another thread, so the yield and the one-second sleep
				// give it time before the tree is searched.
				if (currentNavigatorViewId.equals(modelObjectType) == false
					&& currentNavigatorViewId !=null)
				{
					if (targetObjectType.equals("EVENT")) {
						Context lContext = locateContext(modelObjectType);
						// For EVENT targets in a view without a loaded model, -2009 is set to 0 on
						// the model request before the switch.
						if (lContext != null && lContext.getModel() == null) {
							PBasedRequest request = lContext.getModelRequest();
							if (request != null)
								request.putConstraint("-2009", new Integer(0));
						}
					}
					
					//Switch to the required Navigator View for the Selected  object
					switchNavigator(modelObjectType, false);
					// Leave a little time for the navigator switch
					Thread this_one = Thread.currentThread();
					this_one.yield();
					try {
						Thread.sleep(1000);
					}
					catch (Exception exc) {}
				}
				
				PropertySet model = new PropertySet(1);
				model.putProperty("-1020",targetObjectId);
				PBasedModel entity = null;
				PBasedModel selectedObjectRoot = (PBasedModel)currentContext.getModel();
				if (selectedObjectRoot instanceof PBasedTree)
				{
					PBased o = 
						((PBasedTree)selectedObjectRoot).findFirstNode(model);
					if (o instanceof PBasedModel)
						entity = (PBasedModel)o;
				}
	
				if (entity == null)
				{
					//Was not able to locate the required tree object
					//Try expanding the branch
					String[] idToLookFor = new String[1];
					// For EVENT targets the parent node is searched, and the lookup id is changed
					// to the parent id.
					if (targetObjectType.equals("EVENT")) {
						idToLookFor[0] = parentObjectId;
						model.putProperty("-1020",parentObjectId);
					}
					else
						idToLookFor[0] = targetObjectId;	      			        	
					  ((SGraphContext)currentContext).expandBranch(idToLookFor, true);
					  PBasedModel  selectedObjectRoot2 = (PBasedModel)currentContext.getModel();
					  if (selectedObjectRoot2 instanceof PBasedTree)
					  {
						// Find the tree node object  
						PBased o = 
							((PBasedTree)selectedObjectRoot2).findFirstNode(model);
						if (o instanceof PBasedModel)
							entity = (PBasedModel)o;
					}
				}				
				
				if (entity == null)
				{
					//We simply could not get the required node
					//this indicates some kind of failure in expansion
					throw new FailedOperationException();
				} 
				else
				{	        	    
					if (targetObjectType.equals("EVENT"))
					{
						//Check if the Event requires to be located
						if (((String)model.getProperty("-1020")).equals(parentObjectId)!=false )
						{
							// targetObjectId must have the form "sourceNode@eventName", for
							// example "n1@ev". Without an "@", nextToken throws.
							StringTokenizer tokens = new StringTokenizer(targetObjectId,"@");
							String sourceNode = tokens.nextToken();
							String eventName  = tokens.nextToken();
	
							MappedEvent event = 
								((SGraphContext)currentContext).locateEventInNode(entity, sourceNode,eventName);
							if (event == null)
							{
								throw new FailedOperationException();
							}
							// We have the event now		        	    	
							((SGraphContext)currentContext).eventSelected(entity,event);
						}
						else 
						{
							//As we could not locate the parent of the event
							//we simply proceed to open the workspace eventhough
							//it might not the best workspace.
							//Get the workspace panel
							PBasedSequence wsgrp = getWorkspaceGroup(entity, true);
							PBased definition = null;
							if (wsgrp != null) {
								// The workspace is matched by its -1020 id, with hidden workspaces
								// included. Without a match, the model's default definition is
								// used.
								definition  = this.getWorkspaceDef(wsgrp,workspaceName);
							}								
	
							if (definition == null) {
								//Ask for the default Object Type and Object Id
								definition = getDefaultWorkspaceDef(entity);
							}
							
							if (definition == null) {
								throw new candle.fw.util.FailedOperationException();
							} else {
								selectWorkspace(modelObjectType, entity, definition);
							}
						}  
					}
					else
					{
						//Get the workspace panel
						PBasedSequence wsgrp = getWorkspaceGroup(entity, true);
						PBased definition = null;
						if (wsgrp != null) {
							definition  = this.getWorkspaceDef(wsgrp,workspaceName);
						}								
	
						if (definition == null) {
							//Ask for the default Object Type and Object Id
							definition = getDefaultWorkspaceDef(entity);
						}
						
						if (definition == null) {
							
							throw new candle.fw.util.FailedOperationException();
						} else {
							selectWorkspace(modelObjectType, entity, definition);
						}
					}  
				}
			}
		}
		selectWorkspace_f.exit();
	}

	/**
	 * This method accepts the URL and verifies if the bookmark exists in
	 * currently rendered Workspace history(previous workspace rendered).
	 * If it finds a match it pushes the link into back navigation history
	 * then selectsWorkspace for bookmark and renders it.  Otherwise it passes
	 * the URL parameters to the original selectWorkspace for rendering workspace.
	 */
	public void selectWorkspace(String modelObjectType, 
								String targetObjectType, String targetObjectId, 
								String parentObjectId, String workspaceName , String bookmarkId) {
		
		final Function selectWorkspace_f = unit.entry(entryOf.Public,
				"selectWorkspace(String,String,String,String,String,String)");

		boolean contains = false;
		PBased historyDef = null;
		
		if(bookmarkId != null) {
		
			// Only ids from this session can match back history entries.
			if(bookmarkId.length() > 0 && bookmarkId.endsWith(sessionId)) {
				if(backHistory != null) {
					Enumeration backHistoryItems = backHistory.elements();
					while(!contains && backHistoryItems.hasMoreElements()) {
						historyDef = (PBased) backHistoryItems.nextElement();
						String id = (String)historyDef.getProperty("-10114", "");
						contains = id.equals(bookmarkId);
					}
				}			
			}
		}
		else {
			//Currently rendered bookmark is from a new workspace.  Clear the URL bookmarkid.
			removeProperty("-10114");
		}
		
		// For a foreign or missing id, the next selectWorkspace keeps the id stored below (or the
		// app context's id) instead of generating a new one.
		if(bookmarkId == null || !bookmarkId.endsWith(sessionId)) {
			setReuseBookmarkId(true);
		}
		
		// A matching history entry is shown through history navigation, after the current state is
		// pushed.
		if(contains) {
			pushHistory(bookmarkWorkspace(), backHistory);
			//ensure currentBookmarkId is the same as the targetLinkId
			putProperty("-10114", bookmarkId);
			selectHistory(historyDef);
		}
		else {
			if(bookmarkId != null)
				putProperty("-10114", bookmarkId);
			//selectWorkspace using regular restful service parameters
			selectWorkspace(modelObjectType, targetObjectType, targetObjectId, parentObjectId, workspaceName);
		}
		
		selectWorkspace_f.exit();
	}
	
	public void selectWorkspace(
		String contextId, 
		PBasedModel targetModel, 
		PBased workspaceDef) 
	{
		final Function selectWorkspace_f = unit.entry(entryOf.Public,
				"selectWorkspace(String,PBasedModel,PBased)");

		// By default the pool is rebuilt and the previous state goes to back history.
		selectWorkspace(contextId, targetModel, workspaceDef, true, true);
		selectWorkspace_f.exit();
	} /* end selectWorkspace method */

	public void selectWorkspace(
		String contextId, 
		PBasedArray path, 
		PBased workspaceDef, 
		boolean propertyPoolState, 
		boolean backHistoryState) 
	{
		final Function selectWorkspace_f = unit.entry(entryOf.Public,
				"selectWorkspace(String,PBasedArray,PBased,boolean,boolean)");

		if (path == null) {
			throw new IllegalArgumentException("Path argument is null");
		}
		// The target model is the last element of the path.
		selectWorkspace(contextId, (PBasedModel) path.back(), workspaceDef,
				propertyPoolState, backHistoryState);
		selectWorkspace_f.exit();
	} /* end selectWorkspace method */

	public void selectWorkspace(
		String contextId, 
		PBasedArray path, 
		PBased workspaceDef) 
	{
		final Function selectWorkspace_f = unit.entry(entryOf.Public,
				"selectWorkspace(String,PBasedArray,PBased)");

		if (path == null) {
			throw new IllegalArgumentException("Path argument is null");
		}
		selectWorkspace(contextId, (PBasedModel) path.back(), workspaceDef,
				true, true);
		selectWorkspace_f.exit();
	} /* end selectWorkspace method */

	public void enableAllViews(boolean enable) {
		final Function enableAllViews_f = unit.entry(entryOf.Public,
				"enableAllViews(boolean)");

		// The layout adapter must be a TabbedAdapter. Only the current view's combo box is
		// changed.
		if (layoutAdapter != null) { 
			((TabbedAdapter) layoutAdapter).enableAllTabs(enable);
		}
		Context currentViewContext = getCurrentContext();
		if ((navViewLists != null) && (currentViewContext != null)) {
			JComboBox views = (JComboBox) navViewLists.get(currentViewContext.getProperty("-1020"));
			if (views != null)
				views.setEnabled(enable);
		}
		enableAllViews_f.exit();
	}

	public void enableNonSelectedViews(boolean enable) {
		final Function enableNonSelectedViews_f = unit.entry(entryOf.Public,
				"enableNonSelectedViews(boolean)");

		if (layoutAdapter != null) { 
			((TabbedAdapter) layoutAdapter).enableNonSelectedTabs(enable);
		}
		Context currentViewContext = getCurrentContext();
		if ((navViewLists != null) && (currentViewContext != null)) {
			JComboBox views = (JComboBox) navViewLists.get(currentViewContext.getProperty("-1020"));
			if (views != null)
				views.setEnabled(enable);
		}
		enableNonSelectedViews_f.exit();
	}

	public Context switchNavigator(
		String targetView, 
		boolean makeObjectSelection) 
	{
		final Function switchNavigator_f = unit.entry(entryOf.Public,
				"switchNavigator(String,boolean)");

		//If server is unavailable deny the switch
		if (!SystemStateMgr.isServerAvailable()) {

			if (switchNavigator_f.isTracing(classOf.Error)) {
				switchNavigator_f
						.print("NavigatorSwitch denied due to ServerUnavailable condition");
			}
			return (Context) switchNavigator_f.exitFunction(null);
		}

		// Validate expected object passed
		if ((targetView == null) || (targetView.length() == 0)) {
			throw new IllegalArgumentException();
		}

		Context viewContext = currentContext;
		// The view switch itself is done later by switchNavigator(PresentationAdapter), which
		// StateListener calls from layout state events. It reads this flag.
		selectToBookmarkWorkspace = makeObjectSelection;

		// Locate Context associated with passed key. If specified Navigator view
		// is unavailable attempt to establish Context
		if (((String) currentContext.getProperty("-1020"))
				.equals(targetView) == false) {
			enableAllViews(false);
			
			if (getCurrentWorkspace().handleSwitchWorkspace() != 2) {
				// An existing context is reselected. Otherwise a new context is built and shown
				// with a placeholder "loading" tree until its model is available.
				viewContext = locateContext(targetView);
				if (viewContext != null) {
					Adapter targetState = (Adapter) viewContext
							.getAdapters().nextElement();
					// Make sure Navigator / Context / Adapter
					// associations are established
					boolean contextPresent = false;
					Enumeration viewAdapteres = layoutAdapter.getAdapters();
					if (viewAdapteres != null) {
						while (viewAdapteres.hasMoreElements()) {
							if (((PresentationAdapter) viewAdapteres
									.nextElement()) == targetState) {
								contextPresent = true;
								break;
							}
						}
					}
					if (contextPresent == false) {
						layoutAdapter.addAdapter(targetState);
						layoutAdapter.selectAdapter(targetState);
					} else {
						layoutAdapter.selectAdapter(targetState);
					}
				}
				// Construct new Context for passed view key
				else {
					viewContext = establishViewContext(locateNavigatorViewDef(targetView));
					
					Adapter viewAdapter = (Adapter) viewContext.getAdapters()
							.nextElement();
					viewAdapter.putProperty("-5001",
							viewContext.getProperty("-1020"));
					viewAdapter.putProperty("-1022",
							viewContext.getProperty("-1022"));
					viewAdapter.putProperty("-1023",
							viewContext.getProperty("-1023"));
					ResourceBundle keyedMsgs = ResourceBundle
							.getBundle("candle.fw.resources.KfwMessageBundle");
					viewAdapter
							.setModel(PBasedTree.createDummyTree(keyedMsgs
									.getString("NAVIGATOR_VIEW_LOADING_TEXT"), "NAVIGATOR"));
					((MutablePBased) ((PBasedTree) viewAdapter.getModel())
							.getRootNode()).putProperty(
							"-3007",
							new ImageIcon(ResImage.getImage("NAVIGATOR")));
					layoutAdapter.addAdapter(viewAdapter);
					layoutAdapter.selectAdapter(viewAdapter);
				}
			}
			else {
				// When the workspace refuses the switch, the view list is set back to the current
				// view.
				if (navViewLists != null) {
					syncNavigatorViewList((JComboBox) navViewLists
						.get(currentContext.getProperty("-1020")), currentContext);
				}
			}
			enableAllViews(true);
		}
		return (Context) switchNavigator_f.exitFunction(viewContext);
	} /* end switchNavigator method */

	void switchNavigator(
		final PresentationAdapter selectedState) 
	{
		final Function switchNavigator_f = unit.entry(entryOf.Private,
				"switchNavigator(PresentationAdapter)");

		//If server is unavailable deny the switch
		if (!SystemStateMgr.isServerAvailable()) {

			if (switchNavigator_f.isTracing(classOf.Error)) {
				switchNavigator_f
						.print("NavigatorSwitch denied due to ServerUnavailable condition");
			}
			switchNavigator_f.exit();
			return;
		}


		final Workspace currentWorkspace = getCurrentWorkspace();

		// On the event thread the views are disabled and the same call is rerun on a new thread.
		// The model restore and the wait of up to MAXWAIT below then do not block the UI.
		if (SwingUtilities.isEventDispatchThread()) {
			// Disable others from selecting tabs and continue on another thread
			enableAllViews(false);

			if (currentWorkspace != null) {
				currentWorkspace.handleSwitchWorkspace();		
			}

			new Thread() {
				public void run() {
				    switchNavigator(selectedState);
				}
			}.start();
			
			switchNavigator_f.exit();
			return;
		}
		else {
			// Deregistering first means selection events from the old view no longer reach this
			// Navigator during the switch.
			deregisterContextModelListener(currentContext);

			String currentNavigatorViewId = (String) currentContext.getProperty("-1020");

			Sequence linkSpaceContexts = getCurrentLinkContext();
			// Save off selected tree model and associated workspace definition
			// prior to making context switch from current Navigator to selected
			// Navigator. Make sure context exists prior to bookmarking workspace
			if (this.selectedModel != null) {
				// The old view's selection is saved under its view id, so switching back to it can
				// restore it.
				MutablePBased bookmark = bookmarkWorkspace(currentNavigatorViewId, this.selectedModel, this.currentWorkspaceDef,
													   linkSpaceContexts);					
				if (bookmark != null ) {
					contextBookmarks.putProperty(currentNavigatorViewId, bookmark);
				}
			}

			previousContext = currentContext;				
			//Set the currentcontext
			currentContext = selectedState.getContext();

			if (navViewLists != null)
				syncNavigatorViewList((JComboBox) navViewLists.get(currentContext.getProperty("-1020")),
						currentContext);

			// Put previously accessed tree model and workspace definition
			// in 'history' stacks based on user selections. Tree model and
			// workspace are retained
			if ((this.currentWorkspaceDef != null) && (this.selectedModel != null)) {

				// History navigation already placed the current state on the opposite stack in
				// selectHistory.
				if (navigatingByHistory == false) {
					pushHistory(
							bookmarkWorkspace(currentNavigatorViewId, this.selectedModel, this.currentWorkspaceDef, linkSpaceContexts),
							backHistory);
				}
			}

			// Ensure selected Navigator Context has an associated object model
			// defined. Some applications will not establish the model until a
			// specific Navigator view is being accessed
			PBasedModel model = null;
			model = (PBasedModel) currentContext.getModel();
			boolean modelEnabled = true;
			if (model != null) {
				Boolean isDisabledProperty = (Boolean) model.getProperty("-1034");
				if (isDisabledProperty != null) {
					// When -1034 is present, its value is used as the enabled flag. A missing or
					// disabled model is restored here.
					modelEnabled = isDisabledProperty.booleanValue();
				}
			}
			// Reestablish connection if server was earlier inactive and then made active again
			if ((model == null) || (modelEnabled == false)) {
				currentContext.restoreModel(0); 
				model = (PBasedModel)currentContext.getModel();
				// Marks the Navigator available again, which closeNavigatorView turns off.
				SystemStateMgr.setObjectIsAvailable(this, true);
			}
			registerContextModelListener(currentContext);

			// Select the bookmarked, currently selected or first object of the view
			this.selectedModel = null;
			if (selectToBookmarkWorkspace == true) {
				MutablePBased bookmarkedSelection = (MutablePBased)contextBookmarks.getProperty((String) currentContext.getProperty("-1020"));
				Object selectedTreeObject = selectedState.getSelectedObject();
				if ((selectedTreeObject == null) || (modelEnabled == false)) {
					if (bookmarkedSelection != null) {
						selectedTreeObject = bookmarkedSelection.getProperty("-1000");
					}
					else {
						if (model instanceof PBasedContainer) {
							Enumeration children = ((PBasedContainer)model).elements();
							if (children.hasMoreElements()) {
								selectedTreeObject = children.nextElement();
							}
						}

						currentWorkspace.setNavigator(this);

						// Set tree state to selected object and open current Workspace.
						this.selectedModel = (PBasedModel) selectedTreeObject;

						establishCurrentBookmarkId();

						if(CNPClientMgr.isWorkspaceSwitchInProgress(appContext) ||
							CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true)) {		
							this.currentWorkspaceDef = getDefaultWorkspaceDef(this.selectedModel);

							synchronized(currentWorkspace) {
								if (this.currentWorkspaceDef != null) {
									currentWorkspace.openWorkspace(this.currentWorkspaceDef);
								}
								else {
									currentWorkspace.openWorkspace((PBased) selectedTreeObject);
								}

								try {
									// Waits on the workspace's monitor until notified or until
									// MAXWAIT (10 s) has passed.
									currentWorkspace.wait(MAXWAIT);
								}
								catch (InterruptedException e) {}
						 	}											
						}
						else {
							if(switchNavigator_f.isTracing(classOf.Error)) {
								switchNavigator_f.print("Workspace switch not done. Server Unavailable");
							}

							CNPClientMgr.recoverWorkspaceSwitch(appContext);

							switchNavigator_f.exit();
							return;
						}
					}
				}

				if (navigatingByHistory == false) {
					resetForwardHistoryStack();
				}
				this.preserveLinkContext = false;
				if (bookmarkedSelection != null) {
					Sequence linkSpaceContextsCopy = (Sequence) bookmarkedSelection.getProperty("SOURCE_CONTEXT");
					if (linkSpaceContextsCopy != null) {						
						setPropertyPool(new PropertyContextPool());

						propertyPool.pushContexts(linkSpaceContextsCopy, "Links", false);
						// The saved link contexts are applied once. preserveLinkContext then keeps
						// modelSelected from resetting the workspace pool.
						bookmarkedSelection.removeProperty("SOURCE_CONTEXT");

						this.preserveLinkContext = true;
					}

					
					if((CNPClientMgr.isWorkspaceSwitchInProgress(appContext) ||	
							CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true)) == false) {
						if(switchNavigator_f.isTracing(classOf.Error)) {
							switchNavigator_f.print("Workspace switch not done. Server Unavailable");
						}
		
						CNPClientMgr.recoverWorkspaceSwitch(appContext);
		
						switchNavigator_f.exit();
						return;
					}

					final String _contextId = 
						(String) currentContext.getProperty("-1020");
					final PBasedModel _bookMarkedModel = (PBasedModel) 
						bookmarkedSelection.getProperty("-1000");

					final PBased _bookMarkedRequest = 
						(PBased) bookmarkedSelection.getProperty("-2000");
					
					// Bookmarked selection available; request selection execution
					// be rendered immediately
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
					// backHistoryState is false because the previous state was already pushed
					// above.
					selectWorkspace(_contextId,
							_bookMarkedModel, _bookMarkedRequest, true, false);
							enableAllViews(true);
						}
					});
				}
				else {
					final Object finalSelection = selectedTreeObject;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
					selectedState.selectObject(finalSelection, true); 
							enableAllViews(true);
						}
					});		
				}
			}
			// This and the notifyAll are reached only when no early return was taken above.
			// selectToBookmarkWorkspace is a one-shot flag set by switchNavigator(String,boolean).
			selectToBookmarkWorkspace = true;
			synchronized (this) {
				this.notifyAll();
			}
		}
		switchNavigator_f.exit();
		return;
	} /* end switchNavigator method */
	
	Context establishViewContext(PBased viewDef) {
		final Function establishViewContext_f = unit.entry(entryOf.Private,
				"establishViewContext(PBased)");

		Context context = locateContext((String) viewDef
				.getProperty("-1020"));
		if (context == null) {

			// Retrieve first representative Context copy owned by parent app.
			MutablePBased contextDef = null;
			Sequence contextDefs = (Sequence) getProperty("-5005");
			// Without any context template in -5005, null is returned.
			if ((contextDefs != null) && (contextDefs.size() > 0)) {

				// The template is deep-cloned, so the shared -5005 definition stays unchanged.
				contextDef = (MutablePBased) ObjectCloneHelper
						.cloneDeep((MutablePBased) contextDefs.front());

				// Establish current Context identifier, title and tool tip info
				contextDef.putProperty("-1020", viewDef
						.getProperty("-1020"));
				contextDef.putProperty("-1022", viewDef
						.getProperty("-1022"));
				contextDef.putProperty("-1023", viewDef
						.getProperty("-1023"));

				//Establish firelet information for the context if specified
				contextDef.putProperty("-20002", appContext.getWindowName());

				// Construct object chaining attributes associated with Context.
				// Establish new Navigator view tree filter
				contextDef.putProperty("-5003",
								viewDef.getProperty("-5003"));

				MutablePBased contextModelRequestDef = (MutablePBased) contextDef
						.getProperty("-2000");
				// The model request is keyed by the view's filter (-5003) and the view id.
				contextModelRequestDef.putProperty("-2002", contextDef
						.getProperty("-5003"));
				contextModelRequestDef.putProperty("-2003", contextDef
						.getProperty("-1020"));

				// Update criteria associated with Context model initialization
				// request: view node (NODE), -1055 and node expansion (-1049)
				PropertySet extensions = (PropertySet) contextModelRequestDef
						.getProperty("-2006");
				if (extensions == null) {
					extensions = new PropertySet();
					contextModelRequestDef.putProperty("-2006", extensions);
				}
				extensions.putProperty("NODE",
								viewDef.getProperty("-5004"));
				extensions.putProperty("-1055", true);
				extensions.putProperty("-1049", 2);

				// Construct Context, add related object copy to enclosing
				// Navigator and make accessible via created class object
				Object postInitializedObject = null;
				try {
					postInitializedObject = ObjectFactory
							.make((MutablePBased) contextDef);
					context = (Context) postInitializedObject;
					this.contextGroup.addContext(context);
				} catch (Exception exc) {
					// A failed construction returns null, and no context is added.
					context = null;
					if (establishViewContext_f.isTracing(classOf.Error)) {
						establishViewContext_f
								.print("EXCEPTION: Context object construction failed: "
										+ exc.toString());
						establishViewContext_f
								.print("EXCEPTION: Context object definition:\n"
										+ contextDef
												.toString());
					}
				}
			}
		}
		return (Context) establishViewContext_f.exitFunction(context);
	} /* end establishViewContext method */

	public static Sequence getNavigatorViewDescriptions() {
		final Function getNavigatorViewDescriptions_f = unit.entry(
			entryOf.Public, "getNavigatorViewDescriptions()");

		Sequence viewDescriptions = null;
		PBasedRequest request = null;

		// Construct Navigator view description request, establish
		// viewDescriptions with request result
		try {
			request = RequestFactory.makeRequest("TOPOLOGY",
					0, "-1023", "");
			request.putConstraint("-5003", "STATEFUL");
			request.execute();
			viewDescriptions = (Sequence)request.getResult();
		} catch (Exception exc) {
			if (getNavigatorViewDescriptions_f.isTracing(classOf.Error)) {
				getNavigatorViewDescriptions_f
						.print("EXCEPTION: Navigator view description request unsuccessful: "
								+ exc.toString());
				getNavigatorViewDescriptions_f
						.print("EXCEPTION: Request Definition: "
								+ request.toString());
			}
		}
		return (Sequence) getNavigatorViewDescriptions_f
				.exitFunction(viewDescriptions);
	} /* end getNavigatorViewDescriptions method */

	public PropertyContextPool createPropertyPool(PBased targetModel, Tree objectTree) {
		final Function createPropertyPool_f = unit.entry(entryOf.Private,
				"createPropertyPool(PBased,Tree)");

		return (PropertyContextPool) createPropertyPool_f
				.exitFunction(createPropertyPool(targetModel, objectTree, getCurrentLinkContext()));
	} /* end createPropertyPool method */
	
	/**
	 * Builds a pool whose "Navigator" contexts run from the global symbols through each ancestor
	 * down to the target. Example: Root > Site > Host with Host selected gives GlobalSymbols,
	 * Root, Site, Host. Ancestors that are not PBased add nothing, but the walk goes on through
	 * them.
	 */
	private PropertyContextPool createPropertyPool(PBased targetModel, Tree objectTree, 
			Sequence linkSpaceContexts) 
	{
		final Function createPropertyPool_f = unit.entry(entryOf.Private,
				"createPropertyPool(PBased,Tree,Sequence)");

		PropertyContextPool propertyPool = null;
		SList pushObjects = null;

		if (targetModel != null) {
			pushObjects = new SList();

			PropertyContextPool.PropertyContext targetContext = new PropertyContextPool.PropertyContext(
					"Navigator.Model", targetModel.getProperties());
			pushObjects.pushFront(targetContext);

			// Add the properties of all ancestors of the target model
			Object item = targetModel, parent;
			while (true) {
				parent = objectTree.getParentNode(item);
				if (parent == null) {
					break;
				} else {
					if (parent instanceof PBased) {
						targetContext = new PropertyContextPool.PropertyContext(
								((PBased) parent).getProperties());
						pushObjects.pushFront(targetContext);
					}
					item = parent;
				}
			}
			parent = getGlobalSymbols();
			targetContext = new PropertyContextPool.PropertyContext(
					"kfw.GlobalSymbols", ((PBased) parent).getProperties());
			pushObjects.pushFront(targetContext);

			propertyPool = new PropertyContextPool();
			propertyPool.pushContexts(pushObjects, "Navigator");
			// Link contexts go on top under "Links". Without them, the two bookmarks are pushed
			// instead.
			if((linkSpaceContexts != null && !linkSpaceContexts.isEmpty() )) {
				propertyPool.pushContexts(linkSpaceContexts, "Links");
			}
			else {
				propertyPool.pushBookmark("kfw.EndNavigatorContext");
				propertyPool.pushBookmark("kfw.CurrentSelection");
			}
		} else {
			propertyPool = new PropertyContextPool();
		}
		return (PropertyContextPool) createPropertyPool_f
				.exitFunction(propertyPool);
	} /* end createPropertyPool method */

	/**
	 * Built anew on each call. The logon user id and password are each padded with one space on
	 * both sides, and both the scrambled and the padded forms are stored.
	 */
	private PBased getGlobalSymbols() {
		final Function getGlobalSymbol_f = unit.entry(entryOf.Private,
				"getGlobalSymbols()");

		PropertySet propertySet = new PropertySet();	
		// The Navigator global symbols object is attached to all navigation
		// state property pools, thus the name used for the ID attribute
		// is very generic. The object's class attribute (-1021) is however
		// used to determine downstream call handlers.
		propertySet.putProperty("-1020", "kfw.GlobalSymbols");
		propertySet.putProperty("-1021", propertySet.getClass().getName());
		propertySet.putProperty("-1021A", "kfw.GlobalSymbols");
		propertySet.putProperty("-12000", UserManager.getCurrentUser()
				.getUserId());	
		propertySet.putProperty("-12102", ORBHolder.pingableObjectIORString);

		// Establish logged in user id and password
		SecurityKey logonSecurityKey = SecurityKeyMgr.getLogonSecurityKey(false);
 
		String tmpId =  logonSecurityKey.getUserId(0);
		if (tmpId != null) {
			try {
				tmpId = new StringBuffer(" ").append(tmpId).append(" ").toString();
				propertySet.putProperty("-12201", EGG1.scramble(tmpId,
						1));
				propertySet.putProperty("-12002", tmpId);
			} catch (Exception e) {
				if (getGlobalSymbol_f.isTracing(classOf.Error)) {
					getGlobalSymbol_f
						.print("EXCEPTION: Failed to setup the ENCRYPTED_LOGON_USER_ID ");
				}
			}
		}

		String tmpPassword =  logonSecurityKey.getPassword(0);
		if (tmpPassword != null) {
			try {
				tmpPassword = new StringBuffer(" ").append(tmpPassword).append(" ").toString();
				propertySet.putProperty("-12202", EGG1.scramble(tmpPassword,
						1));
				propertySet.putProperty("-12100", tmpPassword);
			} catch (Exception e) {
				if (getGlobalSymbol_f.isTracing(classOf.Error)) {
					getGlobalSymbol_f
						.print("EXCEPTION: Failed to setup the ENCRYPTED_LOGON_PASSWORD ");
				}
			}
		}
		
		//Set all of groups of the currently logged in user
		String userGroups = UserManager.getAllMembersOfForCurrentUser();
		if (userGroups != null) {
			propertySet.putProperty("-12110", userGroups);
		}

		return (PropertySet) getGlobalSymbol_f.exitFunction(propertySet);
	} /* end getGlobalSymbols method */

	public boolean isContextAvailable(String contextId) {
		final Function isContextAvailable_f = unit.entry(entryOf.Public,
				"isContextAvailable(String)");

		Context targetContext = locateContext(contextId);
		boolean isContextAvailable = (targetContext != null);

		return ((Boolean) isContextAvailable_f
				.exitFunction(isContextAvailable)).booleanValue();
	} /* End isContextAvailable method */

	/**
	 * Listeners are removed before the references are cleared, because removal needs layoutAdapter
	 * and currentContext. The Navigator cannot be used afterwards.
	 */
	public void cleanup() {
		final Function cleanup_f = unit.entry(entryOf.Private, "cleanup()");

		//Cleanup component listeners
		if (listener != null) {
			deregisterComponentListeners();
		}
		if (currentContext != null) {
			deregisterContextModelListener(currentContext);
		}
		if (systemStateListener != null) {
			SystemStateMgr.getManager();
			SystemStateMgr.removeStateListener(systemStateListener);
		}
		if (contextGroup != null) {
			contextGroup.cleanup();
		}
		if (historyPopup != null) {
			historyPopup.removeAll();
		}
		
		if(propertyPoolsForLinkTargets != null) {
			propertyPoolsForLinkTargets.clear();
			propertyPoolsForLinkTargets = null;
		}
		
		//Cleanup object references
		currentContext = null;
		previousContext = null;
		contextGroup = null;
		selectedModel = null;
		propertyPool = null;
		layoutAdapter = null;
		modelSelectListener = null;
		listener = null;
		backHistory = null;
		forwardHistory = null;
		contextBookmarks = null;
		historyPopup = null;
		historyListener = null;
		navViewKeyListener = null;
		navViewMouseListener = null;
		navViewPopupMenuListener = null;
		systemStateListener = null;
		cleanup_f.exit();
		return;
	} /* end cleanup method */

	private boolean compareWorkspaceInfo(
		String contextId, 
		String objectType, 
		String selectedModelId, 
		String workspaceId) 
	{
		final Function compareWorkspaceInfo_f = unit.entry(entryOf.Public,
				"compareWorkspaceInfo()");

		boolean matches = false;
		PBased workspaceDef = getCurrentWorkspaceDef();
		if (workspaceDef != null) {
			String currentContextId = (String) getCurrentContext().getProperty("-1020", "");
			String currentObjectType = (String) workspaceDef.getProperty("-2002",
					workspaceDef.getProperty("-1021", ""));
			String currentModelId = (String) getSelectedModel().getProperty("-1020", "");
			String currentWorkspaceId = (String) workspaceDef.getProperty("-1020", "");
			matches = currentContextId.equals(contextId) && currentObjectType.equals(objectType)
					&& currentModelId.equals(selectedModelId) && currentWorkspaceId.equals(workspaceId);
		}
		return compareWorkspaceInfo_f.exitFunction(matches);
	} /* end compareWorkspaceInfo method */

	private void registerComponentListeners() {
		final Function registerComponentListeners_f = unit.entry(entryOf.Private,
				"registerComponentListeners()");

		if (layoutAdapter != null) {
			PBasedModel layoutState = (PBasedModel) layoutAdapter.getState();
			if (layoutState != null) {
				listener = new StateListener();
				layoutState.addPBasedListener(listener);
			}
		}
		registerComponentListeners_f.exit();
	} /* end registerComponentListeners method */

	private void deregisterComponentListeners() {
		final Function deregisterComponentListeners_f = unit.entry(entryOf.Private,
				"deregisterComponentListeners()");

		if (layoutAdapter != null) {
			PBasedModel layoutState = (PBasedModel) layoutAdapter.getState();
			if (layoutState != null && listener != null) {
				layoutState.removePBasedListener(listener);
			}
			listener = null;
		}
		deregisterComponentListeners_f.exit();
	} /* end deregisterComponentListeners method */

	void registerContextModelListener(Context context) {
		final Function registerContextModelListener_f = unit.entry(entryOf.Public,
				"registerContextModelListener(Context)");

		if (context != null) {
			// Only one model listener is kept. Callers that change context deregister from the old
			// context first, as switchNavigator does.
			if (modelSelectListener != null) {
				deregisterContextModelListener(context);
			}
			modelSelectListener = new NavigatorModelSelectListener();
			context.addModelSelectListener(modelSelectListener);
		}
		registerContextModelListener_f.exit();
	} /* end registerContextModelListener method */

	void deregisterContextModelListener(Context context) {
		final Function deregisterContextModelListener_f = unit.entry(entryOf.Public,
				"deregisterContextModelListener(Context)");

		if (modelSelectListener != null) {
			context.removeModelSelectListener(modelSelectListener);
			modelSelectListener = null;
		}
		deregisterContextModelListener_f.exit();
	} /* end deregisterContextModelListener method */

	private MutablePBased bookmarkWorkspace(
		String contextId, 
		Object targetModel, 
		Object workspaceDef, 
		Sequence linkSpaceContexts) 
	{
		final Function bookmarkWorkspace_f = unit.entry(entryOf.Private,
				"bookmarkWorkspace(String,Object,Object,Sequence)");

		MutablePBased bookmark = null;
		String bookmarkId = getCurrentBookmarkId();
		// Only bookmarks established during this session are retained
		if (contextId != null && contextId.length() > 0 && targetModel != null && workspaceDef != null
				&& bookmarkId != null && bookmarkId.endsWith(sessionId)) {
			bookmark = new PropertySet(7, 1.0F);
			bookmark.putProperty("-5001", contextId);
			bookmark.putProperty("-1000", targetModel);
			// The workspace definition is shallow-cloned; the model is kept by reference.
			bookmark.putProperty("-2000", ObjectCloneHelper.cloneShallow(workspaceDef));
			bookmark.putProperty("-10114", bookmarkId);
			if (linkSpaceContexts != null && linkSpaceContexts.size() > 0) {
				bookmark.putProperty("SOURCE_CONTEXT", linkSpaceContexts);
			}
		}
		return (MutablePBased) bookmarkWorkspace_f.exitFunction(bookmark);
	} /* end bookmarkWorkspace method */

	MutablePBased bookmarkWorkspace() {
		final Function bookmarkWorkspace_f = unit.entry(entryOf.Private,
				"bookmarkWorkspace()");

		return (MutablePBased) bookmarkWorkspace_f.exitFunction(bookmarkWorkspace(
				(String) currentContext.getProperty("-1020"), selectedModel,
				currentWorkspaceDef, getCurrentLinkContext()));
	} /* end bookmarkWorkspace method */

	private Sequence getCurrentLinkContext() {
		final Function getCurrentLinkContext_f = unit.entry(entryOf.Private,
				"getCurrentLinkContext()");

		SList linkSpaceContexts = null;
		if (propertyPool != null) {
			linkSpaceContexts = new SList();
			// Collects the contexts above the "kfw.EndNavigatorContext" bookmark. An empty result
			// becomes null, so callers test only for null.
			propertyPool.peekContexts(linkSpaceContexts, "kfw.EndNavigatorContext");
		}
		if (linkSpaceContexts != null && linkSpaceContexts.isEmpty()) {
			linkSpaceContexts = null;
		}
		return (Sequence) getCurrentLinkContext_f.exitFunction(linkSpaceContexts);
	} /* end getCurrentLinkContext method */

	private String pushHistory(PBased bookmark, Stack historyStack) {
		final Function pushHistory_f = unit.entry(entryOf.Private,
				"pushHistory(PBased,Stack)");

		String workspaceId = null;
		// A depth of 0 turns history off entirely; nothing is pushed.
		if (maxHistoryDepth > 0) {
			boolean addBookmark = (bookmark != null);
			// A bookmark is rejected when any entry already has the same -10114 id, or when the
			// top entry has the same workspace name (ignoring case) and the same model id.
			if (addBookmark && !historyStack.isEmpty()) {
				// Skip bookmarks already present in the stack
				Object bookmarkId = bookmark.getProperty("-10114", "");
				Enumeration historyEnum = historyStack.elements();
				while (addBookmark && historyEnum.hasMoreElements()) {
					addBookmark = !((PBased) historyEnum.nextElement())
							.getProperty("-10114", "").equals(bookmarkId);
				}
				// Skip bookmarks equal to the top of the stack
				if (addBookmark) {
					PBased topItem = (PBased) historyStack.top();
					String topName = NamedAttributeHelper.getNAME((PBased) topItem.getProperty("-2000"), "");
					String newName = NamedAttributeHelper.getNAME((PBased) bookmark.getProperty("-2000"), "");
					Object topModelId = ((PBased) topItem.getProperty("-1000")).getProperty("-1020", "");
					Object newModelId = ((PBased) bookmark.getProperty("-1000")).getProperty("-1020", "");
					addBookmark = !(topName.equalsIgnoreCase(newName) && topModelId.equals(newModelId));
				}
			}
			if (addBookmark) {
				historyStack.push(bookmark);
				PBased workspaceDef = (PBased) bookmark.getProperty("-2000");
				if (workspaceDef != null) {
					workspaceId = (String) workspaceDef.getProperty("-1020");
				}
			}
			// Drop the oldest entry when the history depth is exceeded
			if (historyStack.size() > maxHistoryDepth) {
				ForwardIterator oldest = historyStack.start();
				((Sequence) oldest.getContainer()).remove(oldest);
			}
			// Called even when nothing was added, so the history buttons always reflect the
			// stacks.
			syncHistoryActions();
		}
		return (String) pushHistory_f.exitFunction(workspaceId);
	} /* end pushHistory method */

	void syncHistoryActions() {
		final Function syncHistoryActions_f = unit.entry(entryOf.Private,
				"syncHistoryActions()");

		// History navigation is not available in the browser client
		if (CNPGlobalAppContext.isBrowserClient()) {
			getCurrentWorkspace().getActionDispatcher().getAction(25).setEnabled(false);
			getCurrentWorkspace().getActionDispatcher().getAction(26).setEnabled(false);
			getCurrentWorkspace().getActionDispatcher().getAction(50).setEnabled(false);
			getCurrentWorkspace().getActionDispatcher().getAction(51).setEnabled(false);
			syncHistoryActions_f.exit();
			return;
		}

		ResourceBundle keyedMsgs = ResourceBundle
				.getBundle("candle.fw.resources.KfwMessageBundle");
		JButton forwardButton = (JButton) getCurrentWorkspace().getActionDispatcher().getAction(51).getComponent();
		forwardButton.getAccessibleContext()
				.setAccessibleName(keyedMsgs.getString("ACC_WKSPC_HIST_FORWARD_NAME"));
		forwardButton.getAccessibleContext()
				.setAccessibleDescription(keyedMsgs.getString("ACC_WKSPC_HIST_DESC"));
		forwardButton.setToolTipText(keyedMsgs.getString("ACC_WKSPC_HIST_FORWARD_NAME"));
		JButton backButton = (JButton) getCurrentWorkspace().getActionDispatcher().getAction(26).getComponent();
		backButton.getAccessibleContext()
				.setAccessibleName(keyedMsgs.getString("ACC_WKSPC_HIST_BACK_NAME"));
		backButton.getAccessibleContext()
				.setAccessibleDescription(keyedMsgs.getString("ACC_WKSPC_HIST_DESC"));
		backButton.setToolTipText(keyedMsgs.getString("ACC_WKSPC_HIST_BACK_NAME"));

		if (backHistory != null && backHistory.size() > 0) {
			getCurrentWorkspace().getActionDispatcher().getAction(25).setEnabled(true);
			getCurrentWorkspace().getActionDispatcher().getAction(26).setEnabled(true);
		}
		else {
			getCurrentWorkspace().getActionDispatcher().getAction(25).setEnabled(false);
			getCurrentWorkspace().getActionDispatcher().getAction(26).setEnabled(false);
		}
		if (forwardHistory != null && forwardHistory.size() > 0) {
			getCurrentWorkspace().getActionDispatcher().getAction(50).setEnabled(true);
			getCurrentWorkspace().getActionDispatcher().getAction(51).setEnabled(true);
		}
		else {
			getCurrentWorkspace().getActionDispatcher().getAction(50).setEnabled(false);
			getCurrentWorkspace().getActionDispatcher().getAction(51).setEnabled(false);
		}
		syncHistoryActions_f.exit();
	} /* end syncHistoryActions method */

	private void resetForwardHistoryStack() {
		if (forwardHistory != null && forwardHistory.size() > 0) {
			forwardHistory.clear();
			syncHistoryActions();
		}
	} /* end resetForwardHistoryStack method */

	/**
	 * Syncs the actions even when both stacks were empty already.
	 */
	private void resetHistoryStacks() {
		if (forwardHistory != null && forwardHistory.size() > 0) {
			forwardHistory.clear();
		}
		if (backHistory != null && backHistory.size() > 0) {
			backHistory.clear();
		}
		syncHistoryActions();
	} /* end resetHistoryStacks method */

	// Locate Context by its identifier or name
	private Context locateContext(String contextKey) {
		Context context = null;
		Enumeration contextEnum = contextGroup.contexts();
		if (contextEnum != null) {
			while (contextEnum.hasMoreElements()) {
				Context candidate = (Context) contextEnum.nextElement();
				if (((String) candidate.getProperty("-1020")).equals(contextKey)
						|| ((String) candidate.getProperty("-1022")).equals(contextKey)) {
					return candidate;
				}
			}
		}
		return context;
	} /* end locateContext method */

	// Locate assigned Navigator view definition by its identifier or name
	public static PBased locateNavigatorViewDef(String viewKey) {
		PBased viewDef = null;
		// Definitions lacking an id or name are skipped; the first match wins.
		Enumeration viewEnum = UserManager.getCurrentUser().getAssignedViews().elements();
		if (viewEnum != null) {
			while (viewEnum.hasMoreElements()) {
				PBased currentView = (PBased) viewEnum.nextElement();
				String viewId = (String) currentView.getProperty("-1020");
				String viewName = (String) currentView.getProperty("-1022");
				if ((viewId != null && viewId.equals(viewKey))
						|| (viewName != null && viewName.equals(viewKey))) {
					viewDef = currentView;
					break;
				}
			}
		}
		return viewDef;
	} /* end locateNavigatorViewDef method */

	private int populateAssignedViewList(JComboBox views) {
		final Function populateAssignedViewList_f = unit.entry(entryOf.Private,
				"populateAssignedViewList(JComboBox)");

		Sequence assignedViews = UserManager.getCurrentUser().getAssignedViews();
		int viewCount = assignedViews.size();
		views.removeAllItems();
		Enumeration viewEnum = assignedViews.elements();
		while (viewEnum.hasMoreElements()) {
			PBased currentView = (PBased) viewEnum.nextElement();
			String viewName = NamedAttributeHelper.getNAME(currentView);
			String viewId = (String) currentView.getProperty("-1020");
			views.addItem(new NavigatorViewElement(viewId, viewName));
		}
		return populateAssignedViewList_f.exitFunction(viewCount);
	} /* end populateAssignedViewList method */

	private void populateAssignedViewLists() {
		final Function populateAssignedViewLists_f = unit.entry(entryOf.Private,
				"populateAssignedViewLists()");

		if (navViewLists != null) {
			Enumeration listEnum = navViewLists.elements();
			while (listEnum.hasMoreElements()) {
				populateAssignedViewList((JComboBox) listEnum.nextElement());
			}
		}
		populateAssignedViewLists_f.exit();
	} /* end populateAssignedViewLists method */

	private void syncNavigatorViewList(JComboBox views, Context viewContext) {
		final Function syncNavigatorViewList_f = unit.entry(entryOf.Private,
				"syncNavigatorViewList(JComboBox,Context)");

		if (views != null) {
			// Locate position of the view within the assigned views
			int index = 0;
			// The index is the view's position among the assigned views. An id that is not
			// assigned yields an index equal to the item count, and the selection is left
			// unchanged. Example: 3 views with no match give 3, and 3 < 3 is false.
			String viewId = (String) viewContext.getProperty("-1020");
			Enumeration viewEnum = UserManager.getCurrentUser().getAssignedViews().elements();
			while (viewEnum.hasMoreElements()
					&& !((String) ((PBased) viewEnum.nextElement()).getProperty("-1020")).equals(viewId)) {
				index++;
			}
			if (index < views.getItemCount()) {
				views.setSelectedIndex(index);
				views.getSelectedItem();
				Bundle translations = KfwBundle.getBundle();
				layoutAdapter.setAccessibilityInfo(views, translations.getString("KFWc0501"),
						translations.getString("KFWc0501"));
			}
		}
		syncNavigatorViewList_f.exit();
	} /* end syncNavigatorViewList method */

	private void addSystemListener() {
		if (systemStateListener == null) {
			systemStateListener = new SystemStateHandler();
			// Only state events -902 and -918 are handled
			SystemStateMgr.addStateListener(systemStateListener, new UnaryPredicate() {
				public boolean execute(Object stateEvent) {
					String stateId = (String) ((PBasedEvent) stateEvent).getProperty("-15030");
					if (stateId != null && stateId.equals("-902")) {
						return true;
					}
					if (stateId != null && stateId.equals("-918")) {
						return true;
					}
					return false;
				}
			});
		}
	} /* end addSystemListener method */

	public boolean bindAppContext(CNPAppContext appContext) {
		final Function bindAppContext_f = unit.entry(entryOf.Public, "bindAppContext()");

		this.appContext = appContext;
		if (bindAppContext_f.isTracing(classOf.Detail)) {
			bindAppContext_f.print("Navigator bound to CNP Applet: " + this.appContext.getAppletID());
		}
		return bindAppContext_f.exitFunction(true);
	} /* end bindAppContext method */

	public boolean detachAppContext(CNPAppContext detachContext) {
		final Function detachAppContext_f = unit.entry(entryOf.Public, "detachAppContext()");

		boolean detached = true;
		// Detaches only the context this Navigator is bound to.
		if (detachContext == appContext) {
			appContext = null;
			if (detachAppContext_f.isTracing(classOf.Detail)) {
				detachAppContext_f.print("Navigator detached from CNP Applet: " + detachContext.getAppletID());
			}
		}
		else {
			if (detachAppContext_f.isTracing(classOf.Error)) {
				detachAppContext_f.print("Request to detach CNPAppContext not matching Navigator CNPAppContext");
			}
			detached = false;
		}
		return detachAppContext_f.exitFunction(detached);
	} /* end detachAppContext method */

	public boolean updateAppContext(CNPAppContext updateContext) {
		final Function updateAppContext_f = unit.entry(entryOf.Public, "updateAppContext()");

		if (updateAppContext_f.isTracing(classOf.Detail)) {
			updateAppContext_f.print("Navigator requires no action");
		}
		return updateAppContext_f.exitFunction(true);
	} /* end updateAppContext method */

	public CNPAppContext getAppContext() {
		final Function getAppContext_f = unit.entry(entryOf.Public, "getAppContext()");

		if (getAppContext_f.isTracing(classOf.Detail)) {
			if (appContext == null) {
				getAppContext_f.print("Navigator has null CNPAppContext");
			}
			else {
				getAppContext_f.print("Returning Navigator CNPAppContext for CNP Applet: " + appContext.getAppletID());
			}
		}
		return (CNPAppContext) getAppContext_f.exitFunction(appContext);
	} /* end getAppContext method */

	boolean isNavigatingByHistory() {
		return navigatingByHistory;
	} /* end isNavigatingByHistory method */

	private class NavigatorViewElement {
		String viewId;
		String viewName;
		boolean openedInNewWin = false;
		
		NavigatorViewElement(String id, String name) {
			viewId = id;
			viewName = name;
		}
	  
		public String toString() { 
			return viewName; 
		}  	  
	}

	private class NavigatorViewKeyListener extends KeyAdapter {
		public void keyReleased(KeyEvent event) {
			if(event.getKeyCode() == KeyEvent.VK_ENTER) {
				JComboBox cb = (JComboBox)event.getSource();
				NavigatorViewElement item = 
					(NavigatorViewElement)cb.getSelectedItem();
				handleNavigatorViewEvent(false, item);
			}
		}
	}

	private class NavigatorViewMouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent event) {
			JList source = (JList)event.getSource();
			int i = source.getSelectedIndex();
			if (i > -1) {
				boolean shiftDown = event.isShiftDown();
				NavigatorViewElement item = 
					(NavigatorViewElement)source.getModel().getElementAt(i);
				handleNavigatorViewEvent(shiftDown, item);
			}
		}
	}
	
	private class NavigatorViewPopupMenuListener implements PopupMenuListener {
		
		Object initialSelection;
		
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			JComboBox source = (JComboBox) e.getSource();
			NavigatorViewElement selItem = (NavigatorViewElement) source.getSelectedItem();
			// A choice that opened a new window must not change the combo box. The selection from
			// before the popup opened is restored.
			if (selItem.openedInNewWin) {
				source.setSelectedItem(initialSelection);
				selItem.openedInNewWin = false;
			}
		}
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			JComboBox source = (JComboBox) e.getSource();
			initialSelection = source.getSelectedItem();
		}
		public void popupMenuCanceled(PopupMenuEvent e) {}
	}

	private void handleNavigatorViewEvent(boolean shiftDown, NavigatorViewElement item) {
		final Function handleNavigatorViewEvent_f = unit.entry(entryOf.Private,
				"handleNavigatorViewEvent(boolean,NavigatorViewElement)");

		// Shift selection opens the view in a new window
		boolean openWsInNewWindow = false;
		boolean reuseBrowserWindow = true;
		// Shift opens a new window without reusing the browser window. Otherwise the definition's
		// -2069a can still request a new window.
		if (shiftDown) {
			openWsInNewWindow = true;
			reuseBrowserWindow = false;
		}
		Pair wsDefAndSelModel = getWsDefAndSelModelForNavigator(item.viewId);
		final PBased newWsDef = (PBased) wsDefAndSelModel.first;
		final PBasedModel newSelectedModel = (PBasedModel) wsDefAndSelModel.second;
		if (!openWsInNewWindow) {
			Boolean defOpenNewWindow = (Boolean) newWsDef.getProperty("-2069a");
			if (defOpenNewWindow != null && defOpenNewWindow.booleanValue()) {
				openWsInNewWindow = true;
			}
		}
		item.openedInNewWin = openWsInNewWindow;
		final boolean fOpenWsInNewWindow = openWsInNewWindow;
		final NavigatorViewElement fItem = item;
		final boolean fReuseWindow = reuseBrowserWindow;
		// Work is moved to the event thread when called from elsewhere.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (fOpenWsInNewWindow) {
						openWorkspaceInNewWindow(newWsDef, newSelectedModel, fItem.viewId, null,
								fReuseWindow);
					}
					else {
						switchNavigator(fItem.viewId, true);
					}
				}
			});
		}
		else if (openWsInNewWindow) {
			openWorkspaceInNewWindow(newWsDef, newSelectedModel, item.viewId, null, reuseBrowserWindow);
		}
		else {
			switchNavigator(item.viewId, true);
		}
		handleNavigatorViewEvent_f.exit();
	} /* end handleNavigatorViewEvent method */

	private transient CNPAppContext appContext = null;
	
	private transient KeyListener navViewKeyListener;
	private transient MouseListener navViewMouseListener;
	private transient PopupMenuListener navViewPopupMenuListener;
	
	private transient HashMap navViewLists;
	
	private transient Context currentContext;
	private transient Context previousContext;
	private transient ContextGroup contextGroup;
	private transient PBasedModel selectedModel;
	private transient PBased currentWorkspaceDef;
	private transient PropertyContextPool propertyPool;
	private transient PresentationAdapter layoutAdapter;
	private transient ActionAdapter editNavigatorViewsAction;
	private transient ActionAdapter findToolAction;
	private transient NavigatorModelSelectListener modelSelectListener;
	private transient Listener listener;
	private transient Stack backHistory;
	private transient Stack forwardHistory;
	private transient PropertySet contextBookmarks;
	private transient boolean navigatingByHistory;
	private transient boolean reuseBookmarkId = false;
	private transient boolean preserveLinkContext;
	private transient boolean selectToBookmarkWorkspace = true;
	private transient ScrollablePopupMenu historyPopup;
	private transient HistorySelectionListener historyListener;
	private transient Listener systemStateListener;
	private transient Hashtable propertyPoolsForLinkTargets = null;


	private class NavigatorModelSelectListener implements ModelSelectListener {
		public void modelSelected(ModelEvent event) 
		{
			final Function modelSelected_f = unit2
					.entry(entryOf.Public, "modelSelected()");

			// Just throw away the click if click to fast.  No need to try and handle this.
			if (Workspace.SwitchThrottler.SwitchTooSoon()) {
				modelSelected_f.exit();
				return;
			}

			PBasedModel newlySelectedModel = (PBasedModel) event.getModel();
			if (newlySelectedModel != selectedModel) {
				if (!WorkspaceLinkHelper.IsLaunchInContext()) {
					// When the workspace refuses the switch, the tree selection is set back to the
					// current model.
					if (getCurrentWorkspace().handleSwitchWorkspace() != 2) {
						PBased definition = null;
						boolean openWsInNewWindow = false;
						boolean reuseBrowserWindow = true;

						definition = getDefaultWorkspaceDef(newlySelectedModel);
						Boolean defaultDefOpenNewWindow = (Boolean)definition.getProperty("-2069a");
						if ( defaultDefOpenNewWindow != null && defaultDefOpenNewWindow.booleanValue() ) {
							openWsInNewWindow = true;
						}
						else {
							// A -2069a on the model is used once and removed, together with its
							// REUSE_WINDOW choice. A -2069a on the default definition takes
							// precedence.
							Boolean modelOpenNewWindow = (Boolean)newlySelectedModel.getProperty("-2069a");
							if (modelOpenNewWindow != null) {
 								if (modelOpenNewWindow.booleanValue() == true) {
									openWsInNewWindow = true;
								}
								newlySelectedModel.removeProperty("-2069a");

								Boolean reuseCurrentWindow = (Boolean)newlySelectedModel.getProperty("REUSE_WINDOW");
								if (reuseCurrentWindow != null && reuseCurrentWindow.equals(Boolean.FALSE)) {
									reuseBrowserWindow = false;
								}
							}
						}

						if ( modelSelected_f.isTracing(classOf.Detail) )
							modelSelected_f.print("OpenWsInNewWindow property: "+openWsInNewWindow);

						if ( openWsInNewWindow == true ) { // new window 
							Navigator.this.openWorkspaceInNewWindow(definition,
									newlySelectedModel, null,
									null, reuseBrowserWindow);

							// Opening in a new window leaves this window unchanged, so the tree
							// selection is put back on the current model.
							Adapter targetNodeAdapter = 
								(Adapter) currentContext.getAdapters().nextElement();
							if ( targetNodeAdapter instanceof TreeAdapter ){
								((TreeAdapter)targetNodeAdapter).clearSelection();
							}
							targetNodeAdapter.selectObject(selectedModel,
												   false, false);
						} else {
							if (modelSelected_f.isTracing(classOf.Detail)) {
								Object nodeName = newlySelectedModel
										.getProperty("-1022");
								Object objID = newlySelectedModel
										.getProperty("-2003");
								Object tableName = newlySelectedModel
										.getProperty("-16002");
								modelSelected_f
										.print(
												"*** WORKSPACE SWITCH STARTING **** To Node: "
														+ nodeName
														+ " RequestObjectID: "
														+ objID + " TableName: "
														+ tableName);
							}

							if (CNPClientMgr.isWorkspaceSwitchInProgress(appContext) ||
								 CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true)) {

								// Put selection made into 'history' stacks.
								// Tree model and workspace are retained
								if (selectedModel != null) {
									// Back history records the previous state under the view it
									// was made in.
									String sourceContextID = previousContext == null 
										? (String) currentContext.getProperty("-1020") : (String)previousContext.getProperty("-1020");

									// Push selected tree node and workspace definition
									pushHistory(
										bookmarkWorkspace(sourceContextID, selectedModel,
													  currentWorkspaceDef, getCurrentLinkContext()),
										backHistory);
								}

								// Retain state of new object model selection associated
								// with workspace
								selectedModel = newlySelectedModel;
								Workspace workspace = getCurrentWorkspace();

								establishCurrentBookmarkId();

								// Adjust property pool based on new target selected
								propertyPool = createPropertyPool(selectedModel, (Tree) getCurrentContext()
										.getModel(), null);
								workspace.setPropertyPool(propertyPool);
								workspace.cleanup(false);

								// Reset forward history stack if history not being
								// processed. Going back will have been reset previously
								if (!navigatingByHistory) {
									resetForwardHistoryStack();
								}

								// Reset history enumeration state appropriately
								syncHistoryActions();
								navigatingByHistory = false;

								// Reset the workspace property pool unless the link
								// context is to be preserved
								if (preserveLinkContext != true) {
									workspace.resetPropertyPool(layoutAdapter);
								} else {
									preserveLinkContext = false;
								}		  
								currentWorkspaceDef = definition;
								workspace.switchWorkspace(currentWorkspaceDef, false);	  
								// Recording this context lets the next push use it as the source
								// view.
								previousContext = currentContext;
							} else {
								if (modelSelected_f.isTracing(classOf.Error)) {
									modelSelected_f.print("Workspace switch not done. Server Unavailable");
								}
		
								CNPClientMgr.recoverWorkspaceSwitch(appContext);
								modelSelected_f.exit();
								return;
							}
						}
					} else {
						Adapter targetNodeAdapter = 
							(Adapter) currentContext.getAdapters().nextElement();
						targetNodeAdapter.selectObject(selectedModel, true, false);
					}
				}
			}
			modelSelected_f.exit();
		}
		public void modelOpened(ModelEvent event) 
		{
			final Function modelOpened_f = unit2.entry(entryOf.Public, "modelOpened()");
			PBasedModel newlySelectedModel = (PBasedModel) event.getModel();

			// An opened node always goes to a new window without reusing the browser window.
			PBased definition = getDefaultWorkspaceDef(newlySelectedModel);

			openWorkspaceInNewWindow(definition, newlySelectedModel, null,
									null, false);
			modelOpened_f.exit();
		}
	}

	private class StateListener implements Listener {
		//If this event is received it means that a new navigator is to 
		//be displayed
		public void propertyAdded(PBasedEvent event) {
			switchNavigator(event);
		}
		
		public void propertyRemoved(PBasedEvent event) {}
		
		public void propertyChanged(PBasedEvent event) {
			switchNavigator(event);
		}
		
		private void switchNavigator(PBasedEvent event) 
		{
			final Function switchNavigator_f = unit.entry(entryOf.Public, "switchNavigator(PBasedEvent)");

			if (event != null)  {
				//Set busy on the workspace
				Component comp = (Component)layoutAdapter.getComponent();
				UIFeedbackMgr.setForegroundBusy(comp, true, false, false);
				//Disable others from selecting other windows
				enableNonSelectedViews(false);
				PBasedModel source = (PBasedModel) event.getSource();
				// The adapter to show is taken from -4301 on the layout state.
				Navigator.this.switchNavigator((PresentationAdapter)source.getProperty("-4301"));
			}
			switchNavigator_f.exit();
		}
	}
	
	private class HistorySelectionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) 
		{
			final Function actionPerformed_f = unit.entry(entryOf.Public,
					"Navigator.HistorySelectionListener.actionPerformed(ActionEvent)");

			historyPopup.removeAll();
			HistoryPopupItem history = (HistoryPopupItem) event.getSource();
			// The popup can outlive changes to the stack. An index that no longer exists is
			// ignored instead of popping a wrong entry.
			if (history.itemIndex < history.popStack.size()) {
				pushHistory(bookmarkWorkspace(), history.pushStack);
				// Moves every entry above the chosen one across to the other stack, newest first,
				// then pops the chosen entry itself. The back of the underlying DList is treated
				// as the stack top. Example: back stack A,B,C,D (bottom to top), user picks B
				// (itemIndex 1). The current state is pushed to forward, popCount = 4 - (1 + 1) =
				// 2, D then C are pushed, and B is popped. Forward now reads current,D,C with C on
				// top, the entry that follows B.
				int popCount = history.popStack.size() - (history.itemIndex + 1);
				DList tempStore = (DList) ((ForwardIterator) history.popStack.elements())
					.getContainer();
				while (popCount > 0) {
					history.pushStack.push(tempStore.popBack());
					--popCount;
				} 
				PBased historyItem = (PBased) history.popStack.pop();
				String contextID = (String)historyItem.getProperty("-5001");
				if(!contextID.equals(currentContext.getProperty("-1020"))) {
					// An entry for another view is stored as that view's bookmark. The view switch
					// that selectHistory triggers then restores this entry rather than the view's
					// previous selection.
					contextBookmarks.putProperty(contextID, historyItem);
				}
				selectHistory(historyItem);
			}
			actionPerformed_f.exit();
		}
	}

	private class HistoryPopupItem extends JMenuItem {
		int itemIndex;
		Stack popStack;
		Stack pushStack;

		public HistoryPopupItem(
			String itemLabel, 
			int itemIndex, 
			Stack popStack, 
			Stack pushStack, 
			ActionListener listener) 
		{
			super(itemLabel, workspaceIcon);
			addActionListener(listener);
			this.itemIndex = itemIndex;
			this.popStack = popStack;
			this.pushStack = pushStack;
			return;
		} /* end HistoryPopupItem constructor */
	}
	
	private class NavigatorTabbedPane extends JTabbedPane {
		public void processMouseEvent(MouseEvent event) {
			boolean consumeEvent = false;
			if(	event.getID() == MouseEvent.MOUSE_PRESSED &&
				event.isShiftDown() && event.isControlDown()) {
				JTabbedPane source = (JTabbedPane)event.getSource();
				//identify tab
				int index = source.getUI().tabForCoordinate(source, event.getX(), event.getY());
				// Ctrl+Shift press on an enabled tab other than the selected one opens that view
				// in a new window, using its selected or root node. The event is consumed so the
				// tab does not change.
				if(index >= 0 && source.isEnabledAt(index) && index != source.getSelectedIndex()) {
					Adapter adapter = ((TabbedAdapter)layoutAdapter).getAdapter(source.getComponentAt(index));
					PBasedModel model = (PBasedModel)adapter.getSelectedObject();
					if(model == null)
						model = (PBasedModel)((PBasedTree)adapter.getModel()).getRootNode(); //use root node
					if(model != null) {
						boolean openWSInNewWindow = false;
						PBased def = getDefaultWorkspaceDef(model);
						openWorkspaceInNewWindow(def, model, (String)adapter.getProperty("-5001"), null, openWSInNewWindow);
						consumeEvent = true;
					}					
				}				
			}			
			if(!consumeEvent) {
				super.processMouseEvent(event);
			}
		}		
	}

	/**
	 * Navigator related Actions. All Actions are internal
	 * and do not include destination or operation information.
	 */

	static public interface Action
	{
		public static final int EDIT = 1500;

	} /* end Action interface */

	private class SystemStateHandler implements
			PBasedModel.Listener {

		public SystemStateHandler() {
		}

		public void propertyAdded(PBasedEvent event) {
			Boolean reset = (Boolean)
				((SystemStateMgr) event.getSource()).
				getProperty("-918");
				
			// The -918 flag is handled once: lists are rebuilt and the flag is removed.
			if (reset!= null && reset.booleanValue() == true) {
					populateAssignedViewLists();
					SystemStateMgr.getManager().removeProperty("-918");
			}
		}

		public void propertyRemoved(PBasedEvent event) {
		}

		public void propertyChanged(PBasedEvent event) {

			if(event != null) {
				final Navigator self = Navigator.this;

				//Get on another thread the check if the server
				//state changed has been propagated to the navigator
				new Thread() {
					public void run() {						
						try {
							Thread.sleep(1000);
						}
						catch (InterruptedException exc) {}
						self.handleServerAvailability(SystemStateMgr.isServerAvailable());
					}
				}.start();
			}//if property is valid
		}//propertyChanged

	}//class SystemStateHandler

	private void handleServerAvailability(boolean isServerAvailable)
	{	

		final Function handleServerAvailability_f = unit.entry(entryOf.Private, "handleServerAvailability(boolean)");

		PresentationAdapter targetNodeAdapter = (PresentationAdapter) getCurrentContext().getAdapters().nextElement();

		// On reconnect the current view is reselected with its bookmarked selection, and history
		// is cleared. On loss, any switch in progress, history, selection and view bookmarks are
		// all dropped.
		if (SystemStateMgr.isServerAvailable() && SystemStateMgr.isServerConnected() ) {
			//The server has come alive. Reselect the current navigator
			//view in its default state.

			CNPClientMgr.setServerReconnectInProgress(true);

			selectToBookmarkWorkspace = true;
			switchNavigator(targetNodeAdapter);
			resetHistoryStacks();

			Component component = (Component)layoutAdapter.getComponent();
			component.setEnabled(true);
			//Enable Edit Navigator Views only if the server is up
			if (editNavigatorViewsAction != null)
				editNavigatorViewsAction.setEnabled(true);
			if (findToolAction != null)
				findToolAction.setEnabled(true);
		}
		else {
			//Set the workspace switch out of progress as the server became unavailable
			Workspace workspace = getCurrentWorkspace();
			if(workspace != null) {
				workspace.setWorkspaceChanged(false);
			}
	
			CNPClientMgr.setWorkspaceSwitchInProgress(appContext, false);

			//Clear history when server availability is turned off
			resetHistoryStacks();

			selectedModel = null;
			contextBookmarks = new PropertySet();

			Component component = (Component)layoutAdapter.getComponent();
			component.setEnabled(false);
			//Disable Edit Navigator Views while the server is not up
			if (editNavigatorViewsAction != null)
				editNavigatorViewsAction.setEnabled(false);
			if (findToolAction != null)
				findToolAction.setEnabled(false);

			//Always do this to ensure the background is painted.
			targetNodeAdapter.repaintComponent();
		}
		handleServerAvailability_f.exit();
		return;
	} /* end handleServerAvailability method */

	public void openWorkspaceInNewWindow(PBased workspaceDef, PBasedModel targetModel,
			String targetNavigatorView, PropertyContextPool propertyContextPool, boolean reuseBrowserWindow) 
	{
		final Function openWorkspaceInNewWindow_f = unit.entry(entryOf.Public, 
			"openWorkspaceInNewWindow(PBased,PBasedModel,String,PropertyContextPool,boolean)");

		// The default pool is derived from the current pool, with the target added as
		// "kfw.CurrentObject".
		if (propertyContextPool == null) {
			propertyContextPool = 
				new PropertyContextPool(propertyPool, false);
			propertyContextPool.addChildContext("kfw.CurrentObject", targetModel);
		}

		if (CNPGlobalAppContext.isBrowserClient()) {
			// In the browser client this replaces the Navigator's bookmark id. The pool is stored
			// under the new id, so the linked window can fetch it with
			// getPropertyPoolForLinkTarget.
			String bookMarkId = establishCurrentBookmarkId();
			savePropertyPoolForLinkTarget(bookMarkId, propertyContextPool);
			Workspace.createAndPublishSearchableURL(workspaceDef,
					appContext, currentContext, targetModel, targetNavigatorView,
					bookMarkId, true, reuseBrowserWindow);
		}
		else {
			CNPClientMgr.openCNPWindow(getCurrentWorkspace(),
					workspaceDef, targetModel, propertyContextPool,
					reuseBrowserWindow, targetNavigatorView);
		}
		openWorkspaceInNewWindow_f.exit();
	}

	public void savePropertyPoolForLinkTarget(String bookmarkId, PropertyContextPool ppool) {
		final Function savePropertyPoolForLinkTarget_f = unit.entry(entryOf.Private,
				"savePropertyPoolForLinkTarget(String,PropertyContextPool)");

		if(propertyPoolsForLinkTargets == null)
			propertyPoolsForLinkTargets = new Hashtable();
		// Entries stay until cleanup, and an existing id is overwritten. Hashtable rejects null
		// keys and values.
		propertyPoolsForLinkTargets.put(bookmarkId, ppool);
		savePropertyPoolForLinkTarget_f.exit();		
	}
	
	public PropertyContextPool getPropertyPoolForLinkTarget(String bookmarkId) {
		final Function getPropertyPoolForLinkTarget_f = unit.entry(entryOf.Private,
				"getPropertyPoolForLinkTarget(String)");

		PropertyContextPool ppool = null;
		if(propertyPoolsForLinkTargets != null) {
			ppool = (PropertyContextPool)propertyPoolsForLinkTargets.get(bookmarkId);
		}
		return (PropertyContextPool) getPropertyPoolForLinkTarget_f.exitFunction(ppool);
	}
	
	public Pair getWsDefAndSelModelForNavigator(String targetNavigatorView) {
		final Function getWsDefAndSelModelForNavigator_f = unit.entry(entryOf.Private,
				"getWsDefAndSelModelForNavigator(String)");

		Pair wsDefAndSelModel = null;
		PBased newWsDef = null;
		PBasedModel selectedModel = null;
		Context viewContext = locateContext(targetNavigatorView);
		if (viewContext == null) {
			// A view without a context is created and its model restored on this thread; its root
			// node becomes the selection. The context is not added to the layout.
			viewContext = establishViewContext(locateNavigatorViewDef(targetNavigatorView));
			viewContext.restoreModel(0);
			PBasedModel viewModel = (PBasedModel) viewContext.getModel();
			Adapter viewAdapter = (Adapter) viewContext.getAdapters().nextElement();
			viewAdapter.putProperty("-5001", viewContext.getProperty("-1020"));
			viewAdapter.putProperty("-1022", viewContext.getProperty("-1022"));
			viewAdapter.putProperty("-1023", viewContext.getProperty("-1023"));
			viewAdapter.setModel(viewModel);
			selectedModel = (PBasedModel)((PBasedTree)viewModel).getRootNode();
		}
		else {
			Adapter viewAdapter = (Adapter) viewContext.getAdapters().nextElement();
			selectedModel = (PBasedModel)viewAdapter.getSelectedObject();					
			if (selectedModel == null) {
				selectedModel = (PBasedModel) 
					((PBasedTree)viewAdapter.getModel()).getRootNode();						
			}
		}
		// Returns null when the view yields no model.
		if (selectedModel != null) {
			newWsDef = getDefaultWorkspaceDef(selectedModel);
			wsDefAndSelModel = new Pair();
			wsDefAndSelModel.first = newWsDef;
			wsDefAndSelModel.second = selectedModel;
		}
		
		return (Pair) getWsDefAndSelModelForNavigator_f.exitFunction(wsDefAndSelModel);
	}
	
	public PropertySet saveStateBeforeNavigatorSwitch() {
		final Function saveStateBeforeNavigatorSwitch_f = unit.entry(entryOf.Private,
				"saveStateBeforeNavigatorSwitch()");
		
		PropertySet retainState = new PropertySet();
		if (selectedModel != null) {
			retainState.putProperty("-1000", selectedModel);				
		}
		if (previousContext != null) {
			retainState.putProperty("CONTEXT", previousContext);				
		}
		if (currentWorkspaceDef != null) {
			retainState.putProperty("WORKSPACE", currentWorkspaceDef);						
		}
		String bookmarkId = getCurrentBookmarkId();
		if (bookmarkId != null) {
			retainState.putProperty("-10114", bookmarkId);
		}
		
		return (PropertySet) saveStateBeforeNavigatorSwitch_f.exitFunction(retainState);	
	}
	
	public void restoreStateAfterNavigatorSwitch(PropertySet retainState) {
		final Function restoreStateAfterNavigatorSwitch_f = unit.entry(entryOf.Private,
			"restoreStateAfterNavigatorSwitch(PropertySet)");
		
		if (retainState != null) {
			// Missing entries set these fields to null, but an absent bookmark id leaves the
			// current one in place.
			setSelectedModel((PBasedModel)retainState.getProperty("-1000"));
			previousContext = (Context) retainState.getProperty("CONTEXT");
			currentWorkspaceDef = (PBased) retainState.getProperty("WORKSPACE");
			String bookmarkId = (String) retainState.getProperty("-10114");
			if (bookmarkId != null) {
				putProperty("-10114", bookmarkId);
			}
		}
		restoreStateAfterNavigatorSwitch_f.exit();
	}

	public void setReuseBookmarkId(boolean reuse) {
		reuseBookmarkId = reuse;
	}
}
