package candle.fw.pres;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.FactoryBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.TimeSpanDialog;
import candle.fw.pres.dialogs.TimeSpanTimeColumn;
import candle.fw.util.AppContextBindable;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.ObjectContainer;
import candle.fw.util.Timed;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.swing.ui.TivoliSplitPane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;
import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;

public class Workspace extends PBasedModel
		implements FactoryBased,
		WorkspaceLayoutNotifier, ActionAdapterListener, PBasedModel.Listener,
		Timed, WorkplacePeer, LinkSourcePeer, ObjectContainer,
		AppContextBindable

{
	static Unit unit;

	private transient PresentationAdapter parentContainer;
	private transient WorkspaceFrame wsF = null;
	private transient Navigator navigator;
	private transient Workplace wkplace;
	private transient AdapterLayoutMgr layoutMgr;
	private transient ContextGroup ctxGroup;
	private PropertyContextPool propertyPool;
	private transient WorkspaceLayoutDispatcher workspaceLayoutDispatcher;
	private transient ActionDispatcher actionDispatcher;
	
	private Sequence getHistoricalNavigationConstraint(Sequence defaultConstraint) throws IllegalStateException {
		Function f = unit.entry(entryOf.Public,
				"getHistoricalNavigationConstraint(Sequence)");
		
		String startTime = null;
		String endTime = null;
		Integer deltaTime = null;
		String columnName = null;
		boolean isAll = false;
		boolean isCurrent = false;
		Integer aggregate = null;
		String shift = null;
		String vacation = null;
		String[] values = {"","","","0","0","0","-1","-1","0"};

		Sequence results = null;

		values[0] = new String(",,0,0,0,-1,-1,0");

		if (defaultConstraint != null) {
			values = RequestHelper.getConstraintValue(defaultConstraint);
			isCurrent = false;
		} else {
			isCurrent = true;
		}

		startTime = values[1];
		endTime = values[2];
		try {
			deltaTime = Integer.valueOf(values[3]);
		} catch (Exception e) {
			deltaTime =new Integer(3600);
		}
		isAll = false;
		if( columnName == null ) {
			columnName = "*DEFAULT";
		}

		PBasedPanelDataPool pool = new PBasedPanelDataPool();
		pool.setInitialValue("TIME_SPAN_START_TIME",startTime);
		pool.setInitialValue("TIME_SPAN_END_TIME",endTime);
		pool.setInitialValue("TIME_SPAN_DELTA_TIME",deltaTime);
		pool.setInitialValue("TIME_SPAN_AGGREGATE",new Integer(values[5]));
		pool.setInitialValue("TIME_SPAN_ALL_VIEWS", isAll? Boolean.TRUE : Boolean.FALSE);
		pool.setInitialValue("TIME_SPAN_CURRENT",   isCurrent? Boolean.TRUE : Boolean.FALSE);
		pool.setInitialValue("TIME_SPAN_COLUMN_NAME",columnName);
		pool.setInitialValue("TIME_SPAN_HIST_NAV", Boolean.TRUE);
		pool.setInitialValue("HISTORICAL_NAVIGATION_MODE", Boolean.TRUE);
		pool.setInitialValue("TIME_SPAN_HUB_TIME", values[8]);

		Array timeCol = new Array();
		timeCol.add(new TimeSpanTimeColumn("*DEFAULT", "#*DEFAULT.*DEFAULT"));
		pool.setInitialValue("TIME_SPAN_COLUMNS", timeCol);

		TimeSpanDialog tsd = new TimeSpanDialog(WindowAdapter.getFrame((Container) this.parentContainer.getComponent()), null, pool);
		
		if (tsd != null) {
			tsd.setVisible(true);
			isCurrent = false;
		if (tsd.okPressed()) {
				startTime = (String) pool.getCurrentValue("TIME_SPAN_START_TIME");
				endTime = (String) pool.getCurrentValue("TIME_SPAN_END_TIME");
				deltaTime = (Integer) pool.getCurrentValue("TIME_SPAN_DELTA_TIME");
				String hubTime = (String) pool.getCurrentValue("TIME_SPAN_HUB_TIME");
				String sDeltaTime = (deltaTime != null) ? deltaTime.toString() : "";
				Boolean currentIsSelected = (Boolean) pool.getCurrentValue("TIME_SPAN_CURRENT");
				Integer aTemporary = (Integer) pool.getCurrentValue("TIME_SPAN_DATA_SOURCE");
				isAll = true;
				if (aTemporary != null) {
					if (aTemporary.intValue() == 0) {
						isAll = true;
					} else {
						isAll = false;
					}
				}
				isCurrent = true;
				if (currentIsSelected != null) {
					isCurrent = currentIsSelected.booleanValue();
				}
				String sAllIsSelected = (aTemporary != null) ? aTemporary.toString()
						: "";
				aggregate= (Integer) pool.getCurrentValue("TIME_SPAN_AGGREGATE");
				shift = (String) pool.getCurrentValue("TIME_SPAN_SHIFT");
				vacation = (String) pool.getCurrentValue("TIME_SPAN_VACATION");
				if (shift == null)
					shift = new String("");
				if (vacation == null)
					vacation = new String("");

				pool.getCurrentValue("TIME_SPAN_COLUMN_NAME");

				boolean thisSelected = false;
				if (currentIsSelected != null) {
				  thisSelected = currentIsSelected.booleanValue();
				}

				results = null;

				if (thisSelected == false) {
					StringBuffer exprStr;
					String expressionStr;

					exprStr = new StringBuffer(startTime + "," + endTime + ","
							+ sDeltaTime + "," + sAllIsSelected + "," + aggregate + "," + shift + ","
							+ vacation + "," + hubTime);
					expressionStr = exprStr.toString();
					if (f.isTracing(classOf.Detail)) {
						f.print("Expression predicate value string = " + exprStr.toString());
					}
					ExpressionDefinition expressions = new ExpressionDefinition(
							"TimeSpan Constraint");
					ExpressionList predicateList = new ExpressionList();

					ExpressionPredicate thisPredicate = new ExpressionPredicate(
							"TIMESPAN", columnName,
							"EQ", expressionStr,
							"AND");
					thisPredicate.setTableName(ExpressionHelper
							.convertToTableName(columnName));
					thisPredicate.setCaptionName(columnName);
					predicateList.addPredicate(thisPredicate);
					expressions.addExpression(predicateList,
							"AND");
					results = ExpressionHelper.createExpressionSet(expressions,
							true, true);
				}
			} else {
				throw new IllegalStateException("User Canceled Time Span Dialog");
			}
		}
		return((Sequence)f.exitFunction(results));
	}

	public void updateMuteOptions(boolean isMuting) {
		Function f = unit.entry(entryOf.Public, "updateMuteOptions(boolean)");
		String shortMsg = null;

		if (isMuting) {
			shortMsg = "SOUND_MUTED";
		} else {
			shortMsg = "MUTE_SOUND";
		}

		ActionAdapter aa = actionDispatcher.getAction(360);
		aa.setResourceGroup(new ResourceGroup(shortMsg));
		f.exit();
	}

	public void updateSplitPaneToolbarOptions(boolean showToolBar) {
		Function f = unit.entry(entryOf.Public,
				"updateSplitPaneToolbarOptions(boolean)");

		wkplace = Workplace.getWorkplace();
		wkplace.putProperty("-19002",
				showToolBar ? Boolean.TRUE : Boolean.FALSE);
		if (null != layoutMgr) {
			PBasedTree graph = layoutMgr.getGraph();
			if (null != graph) {
				for (Enumeration e = graph.elements(); e.hasMoreElements();) {
					Object obj = e.nextElement();
					if (obj instanceof PresentationAdapter) {
						((PresentationAdapter) obj).showToolBar(showToolBar);
					}
				}
			}
		}

		// save workplace
		int saveDetail = 1;
		wkplace.saveWorkplace(saveDetail, null);
		f.exit();
	}

	public void updateSplitOptionsForAuthorMode()
	{
		Function f = unit.entry(entryOf.Public,
				"updateSplitOptionsForAuthorMode ()");
		wkplace = Workplace.getWorkplace();
		if (null != layoutMgr) { 
			PBasedTree graph = layoutMgr.getGraph(); 
			if (null != graph) { 
				for (Enumeration e = graph.elements(); e.hasMoreElements(); ) { 
					Object obj = e.nextElement(); 
					if (obj instanceof SplitterAdapter) { 
						((SplitterAdapter)obj).updateToolBarOptions(); 
					} 
				} 		
			} 
		}
		f.exit();
	}

	public final WorkspaceLayoutDispatcher getLayoutDispatcher()
	{
		Function f = unit.entry(entryOf.Public,
				"getLayoutDispatcher()");

		if (f.isTracing(classOf.Detail)) 
		{
			if (workspaceLayoutDispatcher == null)
				f.print("LayoutDispatcher is null");
			else
				f.print("LayoutDispatcher is defined");
		}

		return((WorkspaceLayoutDispatcher)f.exitFunction(workspaceLayoutDispatcher));
	}

	public final ActionDispatcher getActionDispatcher()
	{
		Function f = unit.entry(entryOf.Public,
				"getActionDispatcher()");

		if (f.isTracing(classOf.Detail)) 
		{
			if (actionDispatcher == null)
				f.print("ActionDispatcher is null");
			else
				f.print("ActionDispatcher is defined");
		}

		return((ActionDispatcher)f.exitFunction(actionDispatcher));
	}

	public PresentationAdapter getAdapter(Component aComponent)
			throws Exception
	{
		Function f = unit.entry(entryOf.Public,
				"getAdapter(Component)");

		PresentationAdapter adapter = null;
		Container cComp = (Container) aComponent;


		while (cComp != null) {
			if (cComp.getParent() instanceof TivoliSplitPane)
				break;
			cComp = cComp.getParent();
		}
		if (cComp != null) {
			Adapter navAdapter = getNavigator().getLayoutAdapter();

			Component compFound = cComp.getComponent(0);
			if (compFound == navAdapter.getComponent()
					|| compFound == navAdapter.getLayoutComponent()) {
				adapter = (PresentationAdapter) navAdapter;
			} else {
				Enumeration myAdapters = ctxGroup.findAllAdapters();

				while (myAdapters.hasMoreElements() && adapter == null) {
					Adapter anAdapter = (Adapter) myAdapters.nextElement();
					if (compFound == anAdapter.getComponent()
							|| compFound == anAdapter.getLayoutComponent()) {
						adapter = (PresentationAdapter) anAdapter;
					}
				}
			}
		}

		return((PresentationAdapter)f.exitFunction(adapter));
	}

	public void maximizeAdapter(PresentationAdapter adapter)
	{
		Function f = unit.entry(entryOf.Public,
				"maximizeAdapter(PresentationAdapter)");

		if (adapter != null) {
			SplitterAdapter myMaxSA = new SplitterAdapter();

			myMaxSA.setOrientation(0);
			myMaxSA.setDividerSize(0);
			myMaxSA.putProperty("-4065", layoutMgr
					.getGraph());
			PresentationAdapter tmpParent = (PresentationAdapter) adapter
					.getParent();
			Object anyLayoutConst = adapter.getLayoutConstraints();
			myMaxSA.putProperty("MaxAdapterLayout", anyLayoutConst);
			myMaxSA.putProperty("MaxAdapterParent", tmpParent);
			myMaxSA.putProperty("MaxAdapterId", adapter
					.getProperty("-1020"));
			tmpParent.removeAdapter(adapter);
			myMaxSA.addAdapter(adapter, new Integer(1));
			myMaxSA.addComponent(null, 0);
			myMaxSA.layout(false);
			parentContainer.removeAdapter(layoutMgr.rootAdapter());
			parentContainer.addAdapter(myMaxSA);

			PBasedTree myTree = new PBasedTree();
			layoutMgr.setGraph(myTree);
			myTree.addEdge(myMaxSA, adapter, null, null, null, null);

			// remember the menu states so restoreAdapter can put them back
			ActionAdapter aAdapter;
			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(0);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuNW", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(105);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuSave", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(110);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuSaveAs", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(114);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuDelete", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(50);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuFwd", aAdapter.isEnabled());
			}
			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(51);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuFwdL", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(25);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuBack", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(26);
			if( null != aAdapter) {
			  myMaxSA.putProperty("MaxAdapterMenuBackL", aAdapter.isEnabled());
			}

			aAdapter = (ActionAdapter) actionDispatcher
			      .getAction(365);
			if( null != aAdapter) {
				if( aAdapter.isSelected() ){
					aAdapter.setEnabled(false);
				}
			}

			Component anyComp = (Component)parentContainer.getContainerComponent();
			anyComp.doLayout();
			anyComp.invalidate();
			anyComp.validate();
			anyComp.repaint();
		}
		f.exit();
	}

	private void removeNavigator(SplitterAdapter tSA)
	{
		Function f = unit.entry(entryOf.Public,
				"removeNavigator(SplitterAdapter)");
		
		PresentationAdapter leftAdapter = (PresentationAdapter) tSA.getAdapter(0);

		if (null != leftAdapter && leftAdapter.isNavigator()) {
			if (ctxGroup != null) {

				TivoliSplitPane pane = (TivoliSplitPane) tSA.getComponent();
				pane.collapseOneTouchPane();
				Adapter navAdapter = navigator.getLayoutAdapter();
				navAdapter.putProperty("-10111",
						true);
			}
		}
		else {
			if (leftAdapter instanceof SplitterAdapter) {
				removeNavigator((SplitterAdapter) leftAdapter);
			}
		}
		f.exit();
	}

	public void hideNavigator()
	{
		Function f = unit.entry(entryOf.Public,
				"hideNavigator()");

		Adapter anyAdapter = (Adapter)layoutMgr.getGraph().getRootNode();

		if( anyAdapter != null &&
		    anyAdapter instanceof SplitterAdapter) {

			if( null != wsF &&
			    wsF.isRestoreButtonVisible() == false) {
				wsF.createRestoreButtonArea();
			}

			removeNavigator((SplitterAdapter)anyAdapter);
		}

		ActionAdapter action = (ActionAdapter)actionDispatcher.getAction(365);
		if( null != action) {
			action.setSelected(false);
		}
		f.exit();
	}

	private void addNavigator(SplitterAdapter tSA)
	{
		Function f = unit.entry(entryOf.Public,
				"addNavigator(SplitterAdapter)");
		
		Adapter leftAdapter = tSA.getAdapter(0);

		if (leftAdapter.containsProperty("-10111")) {
			TivoliSplitPane pane = (TivoliSplitPane) tSA.getComponent();
			pane.expandOneTouchPane();
			Adapter navAdapter = navigator.getLayoutAdapter();
			navAdapter.removeProperty("-10111");
		}
		else {
			if (leftAdapter instanceof SplitterAdapter) {
				addNavigator((SplitterAdapter) leftAdapter);
			}
		}
		f.exit();
	}

	public void restoreNavigator()
	{
		Function f = unit.entry(entryOf.Public,
		"restoreNavigator()");

		Adapter anyAdapter = (Adapter)layoutMgr.getGraph().getRootNode();

		if( anyAdapter != null &&
		    anyAdapter instanceof SplitterAdapter) {
			if( anyAdapter.containsProperty("-4065") ) {
				restoreAdapter((PresentationAdapter)((SplitterAdapter)anyAdapter).
						getAdapter(1),true);
			}

			if( null != wsF &&
				    wsF.isRestoreButtonVisible() == true) {
				wsF.removeRestoreButtonArea();
			}

			addNavigator((SplitterAdapter)((SplitterAdapter)layoutMgr.
				      getGraph().getRootNode()));
		}

		ActionAdapter action = (ActionAdapter)actionDispatcher.getAction(365);
		if( null != action) {
			action.setSelected(true);
		}
		f.exit();
	}

	public void restoreAdapter(PresentationAdapter adapter,boolean doLayout)
	{
		Function f = unit.entry(entryOf.Public,
		"restoreAdapter(PresentationAdapter)");

		UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(),true,false,false);
		setRestoreAdapterInProgress(true);
		PBasedTree myMaxSA = null;
		PBasedTree myDelTree = layoutMgr.getGraph();
		Adapter delTreeRoot = (Adapter)myDelTree.getRootNode();
		myDelTree.removeAllNodes();
		myMaxSA = (PBasedTree)delTreeRoot.getProperty("-4065");		
		if (myMaxSA != null) {
			PresentationAdapter tmpParent =
			(PresentationAdapter) delTreeRoot.getProperty("MaxAdapterParent");
			layoutMgr.setGraph(myMaxSA);			
			PresentationAdapter tmpRoot = layoutMgr.rootAdapter();
			parentContainer.removeAdapter(delTreeRoot);
			parentContainer.addAdapter(tmpRoot);
			Object anyLayoutConst = delTreeRoot.getProperty("MaxAdapterLayout");
			adapter.putProperty("-1020",
					delTreeRoot.getProperty("MaxAdapterId"));
			adapter.putProperty("-4003", anyLayoutConst);
			PresentationAdapter anyParent = (PresentationAdapter) adapter.getParent();
			anyParent.removeAdapter(adapter);
			tmpParent.addAdapter(adapter, anyLayoutConst);
			layoutMgr.setAdapter(adapter);
			boolean menuNW = ((Boolean) delTreeRoot.getProperty("MaxAdapterMenuNW"))
			.booleanValue();
			boolean menuSave = ((Boolean) delTreeRoot
					.getProperty("MaxAdapterMenuSave")).booleanValue();
			boolean menuSaveAs = ((Boolean) delTreeRoot
					.getProperty("MaxAdapterMenuSaveAs")).booleanValue();
			boolean menuDelete = ((Boolean) delTreeRoot
					.getProperty("MaxAdapterMenuDelete")).booleanValue();
			boolean menuFwd = ((Boolean) delTreeRoot.getProperty("MaxAdapterMenuFwd"))
			.booleanValue();
			boolean menuFwdL = ((Boolean) delTreeRoot
					.getProperty("MaxAdapterMenuFwdL")).booleanValue();
			boolean menuBack = ((Boolean) delTreeRoot
					.getProperty("MaxAdapterMenuBack")).booleanValue();
			boolean menuBackL = ((Boolean) delTreeRoot
					.getProperty("MaxAdapterMenuBackL")).booleanValue();
			ActionAdapter aAdapter = (ActionAdapter) actionDispatcher
			.getAction(0);
			if( null != aAdapter) {
			  aAdapter.setEnabled(menuNW);
			}

			aAdapter = (ActionAdapter) actionDispatcher.getAction(105);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuSave);
			}

			aAdapter = (ActionAdapter) actionDispatcher.getAction(110);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuSaveAs);
			}

			aAdapter = (ActionAdapter) actionDispatcher.getAction(114);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuDelete);
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(50);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuFwd);
			}

			aAdapter = (ActionAdapter) actionDispatcher
					.getAction(51);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuFwdL);
			}

			aAdapter = (ActionAdapter) actionDispatcher.getAction(25);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuBack);
			}

			aAdapter = (ActionAdapter) actionDispatcher.getAction(26);
			if( null != aAdapter) {
			 aAdapter.setEnabled(menuBackL);
			}
			aAdapter = (ActionAdapter) actionDispatcher
			      .getAction(365);
			if( null != aAdapter) {
				if( !aAdapter.isEnabled() ){
					aAdapter.setEnabled(true);
				}
			}

			if( doLayout == true) {
				tmpParent.layout(true);
				Component anyComp = (Component)parentContainer.getContainerComponent();
				anyComp.doLayout();
				anyComp.invalidate();
				anyComp.validate();
				anyComp.repaint();
			}
		}
		setRestoreAdapterInProgress(false);
		UIFeedbackMgr.setForegroundBusy((Component)parentContainer.getComponent(),false,false,false);
		f.exit();
	}

	public final ContextGroup getContextGroup()
	{
		return ctxGroup;
	}

	public final PropertyContextPool getPropertyPool()
	{
		return propertyPool;
	}
}
