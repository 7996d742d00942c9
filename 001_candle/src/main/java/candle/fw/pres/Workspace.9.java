package candle.fw.pres;
import candle.fw.model.FactoryBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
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
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Class that represents the Workspace concept of the
 *  application architecture framework.
 */
public class Workspace extends PBasedModel
implements FactoryBased, WorkspaceLayoutNotifier,
		   ActionAdapterListener,
		   PBasedModel.Listener,
		   Timed,
	       WorkplacePeer,
	       LinkSourcePeer,
	       ObjectContainer,
	       AppContextBindable
{
	static Unit	unit;
	private static Bundle bundle;
	private transient PresentationAdapter	parentContainer;
	private transient CNPAppContext			appContext;
	private transient Navigator                  navigator;
   private static ResourceBundle msgBundle;
	private transient PresentationAdapter	cursoredAdapter;
	private transient AdapterLayoutMgr layoutMgr;
	private transient ContextGroup			ctxGroup;//the ContextGroup associated with this Workspace
	private PropertyContextPool propertyPool;
	private transient WorkspaceGlassPane wsGlassPane;
	private transient java.awt.Component glassPaneHolder;
	private transient AdapterType selectAndPlaceAdapterType;
	public transient int workspaceID=0;// Indicates which Workspace this is in the app


	// Transient fields for implementing Save/Restore Current Selection logic
		private transient Object			savedCursoredObject;
		private transient PresentationAdapter	savedCursoredAdapter;
	    private transient Sequence				savedCurrentSelection;

	public final void setPropertyPool(PropertyContextPool propertyPool)
	{
		this.propertyPool = propertyPool;
	}

	public final Adapter getParentContainer()
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "getParentContainer");

		if (function.isTracing(classOf.Detail))
		{
			if (this.parentContainer == null)
			{
				function.print("Workspace returning null parentContainer");
			}
			else
			{
				function.print("Workspace returning parentContainer Adapter " + this.parentContainer.adapterID);
			}
		}
		return (Adapter) function.exitFunction(this.parentContainer);
	}

	public void clearCurrentSelection(PresentationAdapter adapter)
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "clearCurrentSelection(PresentationAdapter)");

		PropertyContextPool modelContext = getModelContext();
		if (modelContext != null)
		{
			synchronized (modelContext)
			{
				modelContext.popContexts("kfw.CurrentSelection");
				modelContext.pushBookmark("kfw.CurrentSelection");
			}
		}
		if (function.isTracing(classOf.Detail))
		{
			if (this.cursoredAdapter != null)
			{
				function.print("Workspace " + this.workspaceID + " Cursored Adapter is "
					+ this.cursoredAdapter.getClass().getName() + " " + this.cursoredAdapter.adapterID);
			}
			else
			{
				function.print("Workspace " + this.workspaceID + " Cursored Adapter is null");
			}
		}
		if (adapter != this.cursoredAdapter && this.cursoredAdapter != null)
		{
			this.cursoredAdapter.setCursoredObject(null);
		}
		else if (adapter != null)
		{
			adapter.setCursoredObject(null);
		}
		this.cursoredAdapter = null;

		function.exit();
	}

	public void saveAndClearCurrentSelection(PresentationAdapter adapter)
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "saveAndClearCurrentSelection(PresentationAdapter)");

		PropertyContextPool modelContext = getModelContext();
		if (modelContext != null)
		{
			synchronized (modelContext)
			{
				this.savedCurrentSelection = modelContext.popContexts(null, "kfw.CurrentSelection");
				modelContext.pushBookmark("kfw.CurrentSelection");
			}
		}
		if (function.isTracing(classOf.Detail))
		{
			if (this.cursoredAdapter != null)
			{
				function.print("Workspace " + this.workspaceID + " Cursored Adapter is "
					+ this.cursoredAdapter.getClass().getName() + " " + this.cursoredAdapter.adapterID);
			}
			else
			{
				function.print("Workspace " + this.workspaceID + " Cursored Adapter is null");
			}
		}
		if (adapter != this.cursoredAdapter && this.cursoredAdapter != null)
		{
			this.savedCursoredObject = this.cursoredAdapter.getCursoredObject();
			this.cursoredAdapter.setCursoredObject(null);
		}
		else if (adapter != null)
		{
			this.savedCursoredObject = adapter.getCursoredObject();
			adapter.setCursoredObject(null);
		}
		this.savedCursoredAdapter = this.cursoredAdapter;
		this.cursoredAdapter = null;

		function.exit();
	}

	public void restoreCurrentSelection(PresentationAdapter adapter)
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "restoreCurrentSelection(PresentationAdapter)");

		PropertyContextPool modelContext = getModelContext();
		if (modelContext != null)
		{
			synchronized (modelContext)
			{
				modelContext.popContext();
				modelContext.pushContexts(this.savedCurrentSelection, null);
			}
		}
		if (function.isTracing(classOf.Detail))
		{
			if (this.cursoredAdapter != null)
			{
				function.print("Workspace " + this.workspaceID + " Cursored Adapter is "
					+ this.cursoredAdapter.getClass().getName() + " " + this.cursoredAdapter.adapterID);
			}
			else
			{
				function.print("Workspace " + this.workspaceID + " Cursored Adapter is null");
			}
		}
		this.cursoredAdapter = this.savedCursoredAdapter;
		if (adapter != this.cursoredAdapter && this.cursoredAdapter != null)
		{
			this.cursoredAdapter.setCursoredObject(this.savedCursoredObject);
		}
		else if (adapter != null)
		{
			adapter.setCursoredObject(this.savedCursoredObject);
		}
		this.savedCursoredObject = null;
		this.savedCursoredAdapter = null;
		if (this.savedCurrentSelection != null)
		{
			this.savedCurrentSelection.clear();
			this.savedCurrentSelection = null;
		}

		function.exit();
	}

	public void resetPropertyPool(PresentationAdapter adapter)
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "resetPropertyPool(PresentationAdapter)");

		PropertyContextPool modelContext = getModelContext();
		if (modelContext != null)
		{
			synchronized (modelContext)
			{
				modelContext.popContexts("kfw.EndNavigatorContext");
				modelContext.pushBookmark("kfw.EndNavigatorContext");
				modelContext.pushBookmark("kfw.CurrentSelection");
			}
		}
		if (adapter != null)
		{
			adapter.setCursoredObject(null);
		}

		function.exit();
	}

	    /**
	     * Implements <code>AdapterLifeCycleListener</code> interface. Sets Workspace
	     * in <code>Adapter</code> instances received....
	     *
	     */
	    private class ContextAdapterListener
		implements AdapterLifecycleListener
	    {
	    	private Workspace workspace;

	    	/**
	    	 * Constructs a <code>ContextAdapterListener</code>.
	    	 *
	    	 * @param newWorkspace <code>Workspace</code> to be set in created Adapters
	    	 */
	    	public ContextAdapterListener(Workspace newWorkspace)
	    	{
	    		workspace = newWorkspace;
	    	}

		    /* (non-Javadoc)
		     * Implements <code>AdapterLifecycleListener</code> interface. Sets Workspace
		     * in the <code>PresentationAdapter</code> received.
		     */
		    public void adapterCreated(AdapterEvent event)
		    {
		        ActionTrace __trace = null;
		        Function function = unit.entry(entryOf.Public, "adapterCreated(AdapterEvent)");

		        Adapter adapter = event.getAdapter();
		        if (adapter != null && adapter instanceof PresentationAdapter)
		        {
		         ((PresentationAdapter) adapter).setWorkspace(workspace);
				 }

		        function.exit();
		    }

		    /* (non-Javadoc)
		     * Implements <code>AdapterLifecycleListener</code> interface. Clears the
		     * Workspace in the <code>PresentationAdapter</code> received.
		     */
		    public void adapterDestroyed(AdapterEvent event)
		    {
		        ActionTrace __trace = null;
		        Function function = unit.entry(entryOf.Public, "adapterDestroyed(AdapterEvent)");

		        Adapter adapter = event.getAdapter();
		        if (adapter != null && adapter instanceof PresentationAdapter)
		        {
		         ((PresentationAdapter) adapter).setWorkspace(null);
				 }

		        function.exit();
		    }

	    }
	    private class WorkspaceGlassPane
	    extends JComponent
	    implements MouseListener
	    {
	    	private boolean	placeInProgress;

	    	public WorkspaceGlassPane()
	    	{
	    		addMouseListener(this);
	    		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "CANCEL");
	    		getActionMap().put("CANCEL", new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						if (Workspace.this.selectAndPlaceAdapterType != null && !WorkspaceGlassPane.this.placeInProgress)
						{
							WorkspaceGlassPane.this.complete();
						}
					}
	    		});
	    	}

			public void mouseClicked(MouseEvent ev) {
		        ActionTrace __trace = null;
		        Function function = unit.entry(entryOf.Public, "mouseClick(MouseEvent)");

		        if(SwingUtilities.isLeftMouseButton(ev) && Workspace.this.selectAndPlaceAdapterType!=null
		           && !placeInProgress)
		        {
					PresentationAdapter adapter = findAdapterAtPoint(ev.getPoint());
					if (adapter != null)
					{
						if (!adapter.isNavigator())
						{
							placeInProgress = true;

							UIFeedbackMgr.setForegroundBusyCursor(null);
							UIFeedbackMgr.setForegroundBusy(
								(Component) Workspace.this.parentContainer.getComponent(), true, true);
							try
							{
								Workspace.this.placeAdapter(Workspace.this.selectAndPlaceAdapterType, adapter);
							}
							catch(Throwable t)
							{
								function.print(t, true);
							}
							complete();
							JR_Utility.gc();
						}
					}
					else {
						complete();
					}
		        }

		        function.exit();
			}

			public void mousePressed(MouseEvent ev) {
				// Do nothing
			}

			public void mouseReleased(MouseEvent ev) {
				// Do nothing
			}

			public void mouseEntered(MouseEvent ev) {
				// Do nothing
			}

			public void mouseExited(MouseEvent ev) {
				// Do nothing
			}

			private void complete()
			{
				UIFeedbackMgr.setForegroundBusyCursor(null);
				UIFeedbackMgr.setForegroundBusy(
					(Component) Workspace.this.parentContainer.getComponent(), false, false, false);
				Workspace.this.selectAndPlaceAdapterType = null;
				placeInProgress = false;
				Workspace.this.wsGlassPane.setVisible(false);
				Workspace.this.wsGlassPane.getRootPane().setGlassPane(Workspace.this.glassPaneHolder);
			}

			private PresentationAdapter findAdapterAtPoint(Point origPoint)
			{
		        ActionTrace __trace = null;
		        Function function = unit.entry(entryOf.Public, "findAdapterAtPoint(Point)");

				PresentationAdapter result = null;
				PresentationAdapter root = Workspace.this.layoutMgr.rootAdapter();

				try
				{

					Point point = SwingUtilities.convertPoint(
						Workspace.this.wsGlassPane, // source
						origPoint, // point
						(Component) root.getComponent()); // destination
					Component comp = SwingUtilities.getDeepestComponentAt(
						(Component) root.getComponent(), point.x, point.y);
					result = Workspace.this.getAdapter(comp);
				}
				catch(Exception e)
				{
					complete();
					function.print(e, true);
				}
				return (PresentationAdapter) function.exitFunction(result);
			}
	    }
		private void placeAdapter(
			AdapterType atype, PresentationAdapter pAdapter)
	    {
			ActionTrace __trace = null;
			Function function = unit.entry(entryOf.Public, "placeAdapter");

			if (atype != null && pAdapter != null)
			{
		        String warningText = msgBundle.getString("VIEW_CHANGE_WARNING_TEXT"); //$NON-NLS-1$
				if (PresentationAdapter.OkToChangeOriginalAdapter(pAdapter, bundle.getString("KFWx1001"), warningText, true, true, false))
				{
					if (function.isTracing(classOf.Detail))
					{
						function.print("Placing AdapterType " + atype.getAdapterType());
						function.print("Replacing " + pAdapter.getClass().getName() + " " + pAdapter.adapterID);
					}

					PresentationAdapter newAdapter = null;
					boolean contextRemoved = false;
					Context context = pAdapter.getContext();
					try
					{
						UIFeedbackMgr.setForegroundBusy((Component) this.parentContainer.getComponent(),
														 true,
														 false,
														 false);
						// Ask the original Adapter's Context for a default Adapter
						PresentationAdapter defAdapter = (PresentationAdapter) context.findDefaultAdapter(atype.getAdapterType());
						if (defAdapter == null)
						{
							if (function.isTracing(classOf.Detail))
							{
								function.print("No default Adapter. New placement Adapter being created");
							}
							newAdapter = (PresentationAdapter) atype.createAdapter(this.appContext);
						}
						else
						{
							if (function.isTracing(classOf.Detail))
							{
								function.print("New placement Adapter being cloned from default Adapter");
							}
							newAdapter = (PresentationAdapter) defAdapter.cloneDeep();
						}

						if (newAdapter != null)
						{
							String name = context.generateNewAdapterName(newAdapter);
							Object instanceId = context.generateNewAdapterID(newAdapter);

							newAdapter.putProperty("-1022", name);
							newAdapter.putProperty("-1020", instanceId);
							// Notify the new Adapter of the Workspace
							newAdapter.setWorkspace(this);

							if (newAdapter.isCompatibleWithContext(pAdapter))
							{
								if (function.isTracing(classOf.Detail))
								{
									function.print("Original Context " + context.instanceID + " being reused for placed Adapter");
								}
								this.appContext.bindObject(context);
								// Apply the reference object to the view
								newAdapter.setModel(pAdapter.getModel());
								// Replace the Context in the new view
								newAdapter.setContext(context);
							}
							else
							{
								// Find the ContextGroup of the old Adapter's Context
								ContextGroup cg = context.getContextGroup();
								Context newCtx = (Context) newAdapter.makeContext(cg);
								if (function.isTracing(classOf.Detail))
								{
									function.print("New " + newCtx.getClass().getName() + " " + newCtx.instanceID
										+ " " + "created for placed " + newAdapter.getClass().getName() + " " + newAdapter.adapterID);
								}
								this.appContext.bindObject(newCtx);
								// Replace the Context in the new view
								newCtx.setContextGroup(cg);
								newAdapter.setContext(newCtx);
								// If custom Context, check if it had only 1 Adapter
								if (context.getAdapterListSize() <= 1)
								{
									if (function.isTracing(classOf.Detail))
									{
										function.print("Original Context " + context.instanceID + " being removed from ContextGroup and reset");
									}
									context.reset();
									cg.removeContext(context);
									contextRemoved = true;
								}
							}

							// Now get the parent Adapter of the view we are replacing,
							// so we can do coordinate mapping from the old view to the new view
							PresentationAdapter parentAdapter = (PresentationAdapter) pAdapter.getParent();
							if (newAdapter.justDroppedOnWorkspace(parentAdapter))
							{
								// Get the new visual component created by the Adapter
								newAdapter.updateComponentFromState();
								newAdapter.registerComponentListeners();
								// Initialize view with semantic object and context
								newAdapter.updateComponentFromModel();
								// If there was a parent Adapter, use it to get coordinate mapping
								if (parentAdapter != null)
								{
									Object coordsMapping = pAdapter.getLayoutConstraints();
									// Remove original Adapter from the view of the parent
									parentAdapter.removeAdapter(pAdapter);
									// Place the visual component in the view of the parent
									newAdapter.setLayoutConstraints(coordsMapping);
									// Add new Adapter to the view of the parent
									parentAdapter.addAdapter(newAdapter);
									// Relayout the parent AWT Container
									parentAdapter.layout(true);
									newAdapter.getContext().addAdapter(newAdapter);
									// Remove the old Adapter from the layout manager
									this.layoutMgr.removeAdapter(pAdapter);
									// Add the new Adapter to the layout manager
									this.layoutMgr.addAdapter(newAdapter, parentAdapter);
								}

								// Unregister the old Adapter
								pAdapter.end();
								// Remove the old Adapter from the old Context
								context.removeAdapter(pAdapter);
								// Notify the original Context that the new Adapter is active
								context.adapterActivated(newAdapter);

								// Mark the Workspace as changed
								this.setWorkspaceChanged(true);
							}
							else
							{
								if (function.isTracing(classOf.Detail))
								{
									function.print("Place adapter attempt was suspended: " + newAdapter);
								}
								cleanUpFailedDrop(newAdapter, context, contextRemoved);
								function.exit();
								return;
							}
						}
					}
					catch(FailedOperationException foe)
					{
						if (function.isTracing(classOf.Detail))
						{
							function.print("FailedOperationException generated. Operation terminated by user");
						}
						cleanUpFailedDrop(newAdapter, context, contextRemoved);
						newAdapter = null;
					}
					catch(Exception e)
					{
						if (function.isTracing(classOf.Error))
						{
							e.printStackTrace();
							function.print("EXCEPTION: Place adapter attempt failed for adapter: " + newAdapter);
							function.print("EXCEPTION: " + e.toString());
						}
						cleanUpFailedDrop(newAdapter, context, contextRemoved);
						newAdapter = null;
					}
					finally
					{
						if (function.isTracing(classOf.Detail))
						{
							function.print("New Adapter placement completed. Repainting");
						}

						UIFeedbackMgr.setForegroundBusy(
							(Component) this.parentContainer.getComponent(), false, false, false);
						Component comp = (Component) this.parentContainer.getContainerComponent();

						comp.doLayout();
						comp.invalidate();
						comp.validate();
						comp.repaint();

						if (newAdapter != null && newAdapter.getComponent() != null)
						{
							((Component) newAdapter.getComponent()).requestFocus();
						}
					}
				}
			}
			else {
				throw new NullPointerException();
			}
			function.exit();
		}

	private void cleanUpFailedDrop(Adapter newAdapter, Context context, boolean contextRemoved) {
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "cleanUpFailedDrop(Adapter)");

		try
		{
			Context newCtx = newAdapter.getContext();
			if (newCtx != null)
			{
				this.appContext.detachObject(newCtx);
			}
			if (contextRemoved)
			{
				context.getContextGroup().addContext(context);
			}
			// Unregister the adapter in case it was queries for the view and got registered
			newAdapter.end();
			context.removeAdapter(newAdapter);
		}
		catch (Exception e)
		{
		}

		function.exit();
	}

   /**
     * Builds a new request definition from the given one.
     */
	static PBased buildRequestDef(PBased reqDef)
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Private, "buildRequestDef(PBased)");

		PBased newRequestDef = new PropertySet();

		String tempReqID = (String) reqDef.getProperty("-2001");
		if (tempReqID != null) {
			newRequestDef.putProperty("-2001", tempReqID);
		}
		newRequestDef.putProperty("-1021", reqDef.getProperty("-1021"));
		tempReqID = (String) reqDef.getProperty("-2002");
		if (tempReqID != null) {
			newRequestDef.putProperty("-2002", tempReqID);
		}
		Object tempInstID = reqDef.getProperty("-2003");
		if (tempInstID != null) {
			newRequestDef.putProperty("-1020", tempInstID);
		}
		else {
			newRequestDef.putProperty("-1020", reqDef.getProperty("-1020"));
		}

		Array pbasedIds = (Array) reqDef.getProperty("-1027");
		if (pbasedIds != null) {
			newRequestDef.putProperty("-1027", pbasedIds);
		}

		return (PBased) function.exitFunction(newRequestDef);
	}

	/**
	 * Called on the Workspace to find all Adapters of a given class owned by the Workspace.
	 * Returns an Enumeration of Adapter instances
	 */
	public Enumeration findAdapters(String clsName)
	{
		ActionTrace __trace = null;
		Function function = unit.entry(entryOf.Public, "findAdapters(String)");

		if (clsName == null)
			throw new java.lang.NullPointerException();

		Enumeration adapters = null;
		if (this.ctxGroup != null)
		{
		   adapters = this.ctxGroup.findAdapters(clsName);
		}
		return (Enumeration) function.exitFunction(adapters);
	}

	public PBasedModel getModel() {
		if (this.navigator != null) {
			return this.navigator.getSelectedModel();
		}
		return null;
	}

	/**
	 * Returns the property pool associated with this Workspace.
	 * @see PropertyContextPool
	 */
	public final PropertyContextPool getModelContext() {
	   return propertyPool;
   }

	/**
	 * Returns the application tag.
	 */
	public String getApplicationTag(Affinity affinity) {
	   String tag = null;
		boolean adminMode = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");
		String candleModeAppTag = CNPGlobalAppContext.getCandleModeAppTag();
		if(CNPGlobalAppContext.isCandleModeEnabled() && adminMode
				&& candleModeAppTag != null && candleModeAppTag.length() > 0) {
			return candleModeAppTag;
		}

	   tag = (String) getProperty("-2061");
	   if (tag != null) {
		  return tag;
	   }
	   
	   // Find the application ID from other sources
	   
	   if (affinity != null) {
		   try {
			   Affinity af = new Affinity(affinity);
			   tag = af .getApplicationId();
			   if (tag.equals("???")) //$NON-NLS-1$
			   {
				   tag = null;
			   }
		   } catch (Exception e) {
		   }
	   }
	   else if (CNPGlobalAppContext.isCandleModeEnabled() &&
				adminMode) {
		   tag = JOptionPane.showInputDialog(bundle.getString("KFWy0009c"), tag);
	   }
	   
	   return tag;
   }
}
