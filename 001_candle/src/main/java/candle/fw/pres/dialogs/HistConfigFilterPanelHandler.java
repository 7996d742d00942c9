/*
 * Builds a dialog panel where the user edits a table's filter formula as a grid of attribute
 * predicates, reads help for the selected attribute, and sees how much of the free space the
 * compacted formula uses. setData reads the formula stored on the selected node, expands and
 * compiles it into a model for the predicate table adapter, and queues a capacity check. Table and
 * pool events re-run that check through CapacityUpdater on the Swing event thread. getData
 * compacts and validates the edited formula and writes it, or the saved copy, back to the node.
 * afterPanelBuilt must run before setData, which uses the components it creates.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.SituationAttribute;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.AttributeSelectionEvent;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.GridCellComposite;
import candle.fw.pres.adapters.PredicateCellEditor;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.AbstractFormula;
import candle.fw.util.HistConfigParseException;
import candle.fw.util.SituationFormula;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.ui.TivoliSplitPane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.Colors;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicProgressBarUI;
import javax.swing.table.TableCellEditor;

/**
 * This class sets up the panel handler to create and edit the filters
 * (attribute predicate formulas)
 */
public class HistConfigFilterPanelHandler
		extends CPanelBaseHandler
		implements KfwIds, ActionListener,
			PBasedTable.Listener, PBasedModel.Listener,
			AttributeSelectionListener
{	
	private final static String IBMCopyright = FW_Globals.IBMCopyright;
/*
 * Unit declaration.
 */
        private	static Unit		unit;

        /**
         * Creates the trace unit that every method here uses for entry, exit and detail logging;
         * it is assigned once when the class loads.
         */
        static
        {
        	unit = null;
        	unit = new Unit("HistConfigFilterPanelHandler", "candle.fw.pres.dialogs", "1.15");
        }
        /**
         * Shared resource bundle for the capacity caption, the too-large text and the error dialog
         * messages.
         */
        static final Bundle bundle = KfwBundle.getBundle();
        
// Variables
	protected JPanel basePane = null;
	/**
	 * Set only by setData; getData, setFilterAffinity, setDistributionAffinity, getFormulaSize and
	 * CapacityUpdater read it without a null check, so they must run after setData.
	 */
	protected PBasedPanelDataPool thePool = null;

	private CPanel cPanel = null;
	private HistProgressBar progressBar = null;

	private JButton addAttributeButton = null;
	private BrowserAdapter attrDesc = null;
	
	/**
	 * Node whose formula is edited; it receives the FORMULA_IS_VALID and FORMULA_IS_TOO_LONG flags
	 * and, from getData, the resulting formula.
	 */
	private PBasedModel selectedNode = null;
	private String tableName = null;
	private String tableDisplayName = null;
	/**
	 * Holds an empty string when the lookup in setData fails; setData checks for that to pick the
	 * default help page, and setDistributionAffinity parses it.
	 */
	private String affinity = null;
	
	private GridCellComposite predicateGrid = null;
	/**
	 * Adapter behind the predicate grid; setData replaces its model, and the listener methods
	 * register on that model.
	 */
	private PredicateTableAdapter pta = null;
	
	/**
	 * Model built from the compiled formula and handed to pta; getData, setDistributionAffinity
	 * and CapacityUpdater read its "-17007a" formula and write its affinity properties.
	 */
	private PBasedModel model = new PBasedModel();
		
	/**
	 * Space limits read from the selected node in setData (0 when absent); getFormulaSize chooses
	 * one of them by the selected collection location.
	 */
	private int freePDT_TEMA = 0;
	private int freePDT_TEMS = 0;
	
	/**
	 * Formula and location of the last capacity check; CapacityUpdater skips the work when both
	 * are unchanged, and setData resets them to null to force a fresh check.
	 */
	private String lastFormulaChecked = null;
	private String lastCollectionLocation = null;

	public HistConfigFilterPanelHandler()
	{
		Function functionPublic = unit.entry(entryOf.Public,
			"HistConfigFilterPanelHandler()");
		functionPublic.exit();
	}
	
	public void beforePanelBuilt(CPanelDialog arg0)
	{
		Function functionPublic = unit.entry(entryOf.Public,
			"beforePanelBuilt(CPanelDialog)");
		super.beforePanelBuilt(arg0);
		functionPublic.exit();
	}

	/**
	 * Builds the filter area: a split pane with the predicate grid on one side and the attribute
	 * help browser on the other, above a row holding the capacity bar and the Add Attribute
	 * button.
	 */
	@Override
	public void afterPanelBuilt()
	{
		JPanel filterPanel,bottomPan;
		Font font;

		Function functionPublic = unit.entry(entryOf.Public,"afterPanelBuilt");
		super.afterPanelBuilt();
		cPanel = tPanel();
		basePane = (JPanel)cPanel.getComponent("BASE_PANE");
		
		filterPanel = new JPanel();
		font = new Font("Dialog", Font.PLAIN, 12);
		filterPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), 
				ResString.getString("SITCONDITION"),
				TitledBorder.LEFT,
				TitledBorder.DEFAULT_POSITION,
				font,
				Colors.borderTextForeground()));
		
		pta = new PredicateTableAdapter();
		pta.setHistorical(true);
		pta.setReorderingAllowed(true);
		predicateGrid = new GridCellComposite(pta, "SITCONDITION", font, false);
		predicateGrid.setPreferredSize(new Dimension(500,150));
		predicateGrid.setMinimumSize(new Dimension(500,150));
		// Starts with a numbered row header; setData switches to no header when the loaded formula
		// is empty, and columnAdded switches back.
		predicateGrid.setGridRowHeader(GridCellComposite.NUMBERED_AFTER_FIRST, true);		
		predicateGrid.setShowFormulaEnabled(true);
		predicateGrid.setButtons(false);
		
		JScrollPane predicateScrollPane = new JScrollPane(predicateGrid);
		
		// Help browser for attribute descriptions; an exception from initialize is swallowed so
		// the panel is still built, and it opens on the default attribute page.
		attrDesc = new BrowserAdapter(HelpManager.idToURL("kfw.dialog.attributedefault"));
			try{
				attrDesc.initialize(null);
			}catch(Exception e){}
			attrDesc.registerComponentListeners();
			attrDesc.gotoLocation(HelpManager.idToURL("kfw.dialog.attributedefault"), HelpManager.idToURL("kfw.dialog.situationmsgsitednohelp"));
		
		JPanel attributeDescriptionPanel = new JPanel(new BorderLayout());
		attributeDescriptionPanel.add((JComponent)(attrDesc.getComponent()), BorderLayout.CENTER);
		attributeDescriptionPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		bottomPan = new JPanel();
		bottomPan.setLayout(new FlowLayout(FlowLayout.LEFT,20, 20));
		JLabel progBarLabel = new JLabel(bundle.getString("HC2_F_FORM_CAP"));
		bottomPan.add(progBarLabel);
		
		// The range 0 to 1020 matches the scale getFormulaSize returns, so the bar is exactly full
		// when the formula uses all of the free space.
		progressBar = new HistProgressBar(0,1020);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		bottomPan.add(progressBar);
		addAttributeButton = new JButton(ResString.getString("ADDATTR"));
		addAttributeButton.addActionListener(this);
		
		bottomPan.add(addAttributeButton);
		JScrollPane bottomPanScrollPane = new JScrollPane(bottomPan);

		filterPanel.setLayout(new BorderLayout(15, 5));
		TivoliSplitPane splitPane = new TivoliSplitPane(0, true);
		splitPane.setRightComponent(attributeDescriptionPanel);
		splitPane.setLeftComponent(predicateScrollPane);

		filterPanel.add(splitPane, BorderLayout.CENTER);	
		filterPanel.add(bottomPanScrollPane, BorderLayout.SOUTH);
		cPanel.add(filterPanel);
		// Selecting a grid column reaches attributeSelected, which moves the help browser to that
		// attribute's page.
		pta.addAttributeSelectionListener(this);
		pta.enableColumnSelection();
		functionPublic.exit();
	}
	/*
	 * Register and deregister listeners
	 */
	protected void registerComponentListeners()
	{		
		// Removing first keeps repeated calls, one for each setData, from adding this listener
		// twice; a model that is not a PBasedTable gets no listener.
		deregisterComponentListeners();
		if (pta != null)
		{
			PBasedModel model = pta.getModel();
			if (model instanceof PBasedTable)
				((PBasedTable) model).addPBasedTableListener(this);
		}
	}
	
	protected void deregisterComponentListeners()
	{
		if (pta != null)
		{
			PBasedModel model = pta.getModel();
			if (model instanceof PBasedTable)
				((PBasedTable) model).removePBasedTableListener(this);
		}
	}
	/*
	 * Called to set the panel data pool
	 */
	public void setData(Object arg0)
	{	
		Function functionPublic = unit.entry(entryOf.Public,
				"setData(Object)");
		// Only a PBasedPanelDataPool argument does anything; any other object is ignored apart
		// from tracing.
		if (arg0 instanceof PBasedPanelDataPool){
			
			String	origFormula;
			String	expandedFormula = "";

			thePool = (PBasedPanelDataPool) arg0;
			// After this line pool events reach propertyAdded, propertyChanged and
			// propertyRemoved, which watch for location changes.
			super.setData(arg0);
			thePool.addPBasedListener(this);
			
			// Get the formulas, and any additional attributes
			String situationName = (String)thePool.getProperty("-1022");
			// Assumes the pool holds the selected node; the table name and display name come from
			// it.
			selectedNode = (PBasedModel) thePool.getProperty("-4007");
			tableName = (String)selectedNode.getProperty("-16808");
			tableDisplayName = (String)selectedNode.getProperty("-16002");
			
			try
			{
				// A failed lookup leaves the affinity empty and is only logged, so the panel still
				// opens.
				affinity = HistConfigHelper.getAffinity(tableName);
			} catch (IllegalArgumentException e1)
			{
				affinity = "";
				functionPublic
						.print("Could not get the affinity for: " + tableName);
				functionPublic.print(e1, true);
			}			
			// Both free-space values default to 0 when the node lacks them.
			freePDT_TEMA = ((Integer)selectedNode.getProperty("-16855",new Integer(0))).intValue();
			freePDT_TEMS = ((Integer)selectedNode.getProperty("-16854",new Integer(0))).intValue();
			origFormula = (String)selectedNode.getProperty("-17007a","");
			// Record the formula from the PDTs for later use if necessary
			selectedNode.putProperty("-17007d", origFormula);
			if (functionPublic.isTracing(classOf.Detail)){
				functionPublic.print("Formula received from the TEPS is: " + origFormula);
				functionPublic.print("Space left in the PDT values received from the TEPS are: " + freePDT_TEMA + " for the TEMA and " +
						freePDT_TEMS + " and for the TEMS.");
			}
			
			// Get the expanded formula for the formula
			// check that it is ok syntactically etc
			try
			{
				// On a parse failure the expanded formula stays empty, and the handler shows an
				// error dialog and marks the node invalid.
				expandedFormula = HistConfigHelper.getExpandedSyntax(
						tableName, origFormula);
				selectedNode.putProperty("FORMULA_IS_VALID",
						Boolean.valueOf(true));
			} catch (HistConfigParseException hfe)
			{
				handleHistConfigParseException(hfe, "Formula received from the TEPS cannot be parsed." + origFormula);
			}	
			
			if (functionPublic.isTracing(classOf.Detail)){
				functionPublic.print("Formula received from the TEPS after expansion is: " + expandedFormula);
			}
			
			SituationFormula formula = new SituationFormula(situationName, expandedFormula);

			// A fresh model on each call, so nothing from an earlier load stays in the grid.
			model = new PBasedModel();
			try
			{
				// Only a formula that passes checkFormula is compiled and gets the full property
				// set; otherwise "-1036" is set false, and any exception is only traced, which can
				// leave the model partly filled.
				if (formula.checkFormula())
				{
					formula.compileFormula();

					model.putProperty("-17007a", formula.formula());
					model.putProperty("-1032", (Object) affinity);

					model.putProperty("-1029", Boolean.valueOf(true));
					model.putProperty("-17007b", formula);
					model.putProperty("-17007c", Boolean.valueOf(true));
					model.putProperty("-1036", Boolean.valueOf(true));
					model.putProperty("-17020", formula
							.untilSIT());
					model.putProperty("-17021", formula
							.untilTTL());
					model.putProperty("-17029", formula.isCorrelated());
					model.putProperty("-17037", Boolean.valueOf(false));
					model.putProperty("-17007d", expandedFormula);
					model.putProperty("-17046", Boolean.valueOf(true));

					Pair pair_disp_tab = new Pair(tableName,
							tableDisplayName);
					Array alt_disp_tab = new Array();
					alt_disp_tab.add(pair_disp_tab);

					model.putProperty("-16079", alt_disp_tab);
				} else
				{
					if (functionPublic.isTracing(classOf.Error))
					{
						functionPublic
								.print("Syntax Error parsing formula for historical configuration: "
										+ situationName);
						functionPublic
								.print(formula.lastParserError());
					}
					model.putProperty("-1036", Boolean
							.valueOf(false));
				}
			} catch (Exception e)
			{
				if (functionPublic.isTracing(classOf.Error))
				{
					functionPublic
							.print("Exception parsing formula for situation: "
									+ situationName
									+ ", exception: "
									+ e);
				}
			}
			
			// The model is also stored under "-1001" of the adapter's model; CapacityUpdater reads
			// "-1001" from the event's table to find the formula to measure.
			pta.setModel(model);
			 PBasedModel m = pta.getModel();
			 if(m!=null)
				 m.putProperty("-1001",model);
			// An empty expanded formula, for example after a parse failure, gives a grid without
			// row header.
			if (expandedFormula.length() > 0)
			{
				predicateGrid.setGridRowHeader(GridCellComposite.NUMBERED_AFTER_FIRST, true);
			} else
			{
				predicateGrid.setGridRowHeader(GridCellComposite.NO_HEADER, true);
			}
			
			pta.setSitState(new Threshold(ResString.getString("TRUE"), Color.green, Color.black, 0, null));
			// With a known affinity the help browser opens the table's attribute page; otherwise
			// it shows the default page.
			if(!affinity.equals("")){
				attrDesc.gotoLocation(HelpManager.attributeURL(affinity,tableName+".42"), HelpManager.idToURL("kfw.dialog.situationmsgsitednohelp"));
			}else{
				attrDesc.gotoLocation(HelpManager.idToURL("kfw.dialog.attributedefault"), HelpManager.idToURL("kfw.dialog.situationmsgsitednohelp"));
			}			
			// Listeners go on the new model, then the cache is cleared so the queued capacity
			// check cannot be skipped.
			registerComponentListeners();
			lastFormulaChecked = null;
			lastCollectionLocation = null;
			updateCapacity();
		}
		functionPublic.exit();
	}
	
	/**
	 * Starts from valid and clears it on any of three checks: compaction failure (which also shows
	 * a dialog), a grid validation exception, or a capacity value over 1020.
	 */
	public void getData()
	{
		Function functionPublic = unit.entry(entryOf.Public,
			"getData");
		super.getData();
		
		String situationName = (String)thePool.getProperty("-1022");
			
		Boolean isFormulaValid = Boolean.valueOf(true);
		
		// Reads the formula from the model field that setData built, not from the grid directly.
		String newFormula = (String)model.getProperty("-17007a","");
		try{
			// Get the compact version of the formula and push it out to the TEPS
			newFormula = HistConfigHelper.getCompactSyntax(situationName,newFormula);
		}catch (HistConfigParseException e){
			isFormulaValid = Boolean.valueOf(false);
			handleHistConfigParseException(e);
		}
		
		// Invoke all validation on the table
		try
		{			
			if(pta != null){
				pta.validate();				
				pta.validateEmptyColumns(basePane);
			}
		}catch (InvalidObjException ioe)
		{
			isFormulaValid = Boolean.valueOf(false);
		}
		
		// Also check that the formula fits in the available capacity
		if (progressBar.getUnboundedValue() > 1020){
			isFormulaValid = Boolean.valueOf(false);
		}
		
		selectedNode.putProperty("FORMULA_IS_VALID", isFormulaValid);
		// A valid result stores the compacted formula; otherwise the copy saved by setData goes
		// back, so the node never carries a formula that failed these checks.
		if (isFormulaValid.booleanValue()){			
			selectedNode.putProperty("-17007a", newFormula);
		} else {
			// Adjust the properties on the selected node to avoid sending bad data
			selectedNode.putProperty("-17007a", selectedNode.getProperty("-17007d",""));
		}
		
		if (functionPublic.isTracing(classOf.Detail)){
			functionPublic.print("Formula sent to TEPS is: " + newFormula);
		}
		functionPublic.exit();	
	}
	
	public void actionPerformed(ActionEvent arg0)
	{
		Function functionPublic = unit.entry(entryOf.Public,
			"actionPerformed(ActionEvent)");
		// Only the Add Attribute button is handled; the grid is reset and any cell edit in
		// progress is stopped before a column is added.
		if (arg0.getSource() == addAttributeButton){
			if (predicateGrid != null){
				predicateGrid.reset();
				TableCellEditor editor = pta.getTableComponent().getCellEditor();
				if (editor instanceof PredicateCellEditor){
					if (editor != null){
						((PredicateCellEditor)editor).stopCellEditing();
					}
				}
			}
			
			// The busy state is cleared in finally, so it is undone even when addAttribute throws;
			// such exceptions are only traced.
			UIFeedbackMgr.setForegroundBusy(basePane, true, true, true);
			try
			{
				addAttribute();
				addAttributeButton.requestFocus();
			}catch (Exception e){
				if (functionPublic.isTracing(classOf.Error))
				{
					functionPublic
							.print("Exception adding attribute to formula: "
									+ e);
				}
			}finally
			{
				UIFeedbackMgr.setForegroundBusy(basePane, false, true, true);
			}
		}
		functionPublic.exit();
	}

	
	@Override
	public void  cleanup(){
		Function functionPublic = unit.entry(entryOf.Public,
			"cleanup");
		deregisterComponentListeners();
		super.cleanup();
		if (addAttributeButton != null){
			addAttributeButton.removeActionListener(this);
			addAttributeButton = null;
		}
		if (cPanel != null){
			cPanel.cleanup();
			cPanel = null;
		}
		if (thePool != null){
			thePool.removePBasedListener(this);
			thePool = null;
		}		
		if(pta!=null)
		{
			pta.removeAttributeSelectionListener(this);
			pta = null;
		}
		
		functionPublic.exit();
	}

	/**
	 * Derives the filter affinity from the last checked formula and the table name and publishes
	 * it on the pool; CapacityUpdater calls it after each check.
	 */
	public void setFilterAffinity()
	{		
		Affinity fAffinity = HistConfigHelper.getFilterAffinity(lastFormulaChecked, tableName);
		thePool.putProperty("HIST_FORMULA_AFFINITY", fAffinity);
	}
	
	/**
	 * Recomputes the table affinity from the pool's assigned list (an empty Array when none) and
	 * application nodes, and stores it on the model as a string under "-1032" and as an Affinity
	 * under "-17053"; a null result or an AffinityException falls back to the base affinity.
	 */
	public void setDistributionAffinity()
	{
		Function functionPublic = unit.entry(entryOf.Public, "setVersionedAffinity");
		
		Array current_assigned = (Array)thePool.getCurrentValue("ASSIGNED_LIST");
		Array application_nodes = (Array)thePool.getProperty("APPLICATION_NODES");
		Affinity base_affin = null;
		Affinity versionedAffin = null;
		
		if(current_assigned ==null)
			current_assigned = new Array();
		try{
			// Recompute the affinity for the table based on the application nodes and the assigned list
			base_affin = new Affinity(this.affinity);			
			versionedAffin= HistConfigHelper.getDistributionAffinity(base_affin,current_assigned,application_nodes);
			if(model!=null){
				if(versionedAffin!=null)
				{
					model.putProperty("-1032", versionedAffin.toString());
					model.putProperty("-17053", versionedAffin);
				}else{
					model.putProperty("-1032", this.affinity);
					model.putProperty("-17053", base_affin);
				}
			}
		}catch (AffinityException e){
			model.putProperty("-1032", this.affinity);
			model.putProperty("-17053", base_affin);
			functionPublic.print(e,true);
		}
		functionPublic.exit();
	}

	/**
	 * Called by <code>actionPerformed</code> when the user clicks the <i>Add
	 * Attribute</i> button to add an attribute column to the formula.
	 */
	private void addAttribute()
	{
		int cols = 0;
		Function functionPrivate = unit.entry(entryOf.Public, "addAttribute");
		addAttributeButton.setEnabled(false);
		
		pta.stopCellEditing();
		setDistributionAffinity();
		pta.insertTableCol(false,true);
		cols = pta.getMainTable().getColumnCount(); 
		addAttributeButton.setEnabled(cols < 50);
		
		functionPrivate.exit();
	}
	
	/**
	 * Progress bar that remembers the value it was given, since the superclass clamps it to the
	 * maximum, and recolors itself and flags the node by that value.
	 */
	private class HistProgressBar extends JProgressBar{
		private static final long	serialVersionUID = 1L;
		private HistProgressBarUI myUI = new HistProgressBarUI();
		private int unboundedValue = 0;
		
		public HistProgressBar(int arg0, int arg1) {
			super(arg0, arg1);
			this.setUI(myUI);
		}

		public void setValue(int arg0){
			super.setValue(arg0);
			setUnboundedValue(arg0);
			// Above the maximum the bar shows the too-large text and flags the node; a null string
			// returns the bar to its default percentage text.
			if (arg0 > this.getMaximum()){
				setString(bundle.getString("SITFORMTOOLARGE"));
				if (selectedNode != null){
					selectedNode.putProperty("FORMULA_IS_TOO_LONG",Boolean.valueOf(true));
				}
			}else{
				setString(null);
				if (selectedNode != null){
					selectedNode.putProperty("FORMULA_IS_TOO_LONG",Boolean.valueOf(false));
				}
			}
			// Red above the maximum, yellow from 80 percent (816 of 1020 is 0.8), green below;
			// getPercentComplete works on the clamped value.
			if (arg0 > this.getMaximum()){
				this.setForeground(Color.RED);
				myUI.setSelectionForeground(Color.WHITE);
				myUI.setSelectionBackground(Color.BLACK);
			}else if (this.getPercentComplete() >= 0.8){
				this.setForeground(Color.YELLOW);
				myUI.setSelectionForeground(Color.BLACK);
				myUI.setSelectionBackground(Color.BLACK);
			}else{
				this.setForeground(Color.GREEN);
				myUI.setSelectionForeground(Color.BLACK);
				myUI.setSelectionBackground(Color.BLACK);
			}
		}

		public int getUnboundedValue() {
			return unboundedValue;
		}

		public void setUnboundedValue(int unboundedValue) {
			this.unboundedValue = unboundedValue;
		}
	}
	
	/**
	 * Progress bar UI whose selection colors can be set, so HistProgressBar can keep the painted
	 * text readable against each bar color.
	 */
	private class HistProgressBarUI extends BasicProgressBarUI{
		private Color selectionForeground = Color.BLACK;
		private Color selectionBackground = Color.BLACK;
		
		public HistProgressBarUI(){
			super();
		}
	
		protected Color getSelectionForeground(){
			return selectionForeground;
		}
		
		protected Color getSelectionBackground(){
			return selectionBackground;
		}
		
		protected void setSelectionForeground(Color arg0){
			selectionForeground = arg0;
		}
		
		protected void setSelectionBackground(Color arg0){
			selectionBackground = arg0;
		}
	
	}

	/**
	 * Each table change queues a capacity check for the table that raised the event.
	 */
	public void cellReplaced(PBasedEvent arg0)
	{
		updateCapacity(arg0);
	}

	public void columnAdded(PBasedEvent arg0)
	{
		updateCapacity(arg0);
		// The numbered header returns here because setData hides it when the loaded formula is
		// empty.
		predicateGrid.setGridRowHeader(GridCellComposite.NUMBERED_AFTER_FIRST, true);
	}

	public void columnRemoved(PBasedEvent arg0)
	{
		updateCapacity(arg0);
	}

	public void elementAdded(PBasedEvent arg0)
	{
		updateCapacity(arg0);
	}

	public void elementRemoved(PBasedEvent arg0)
	{
		updateCapacity(arg0);
	}

	public void elementReplaced(PBasedEvent arg0)
	{
		updateCapacity(arg0);
	}

	public void elementsAdded(PBasedEvent arg0)
	{
		updateCapacity(arg0);
	}

	public void elementsRemoved(PBasedEvent arg0)
	{
		updateCapacity(arg0);
	}

	public void elementsReplaced(PBasedEvent arg0)
	{
		updateCapacity(arg0);
	}

	/**
	 * Of the pool's property events only LOCATION_SELECTED matters, since the location decides
	 * which space limit applies.
	 */
	public void propertyAdded(PBasedEvent arg0)
	{
		String prop = (String)arg0.getProperty("-15030", "");
		if (prop.equals("LOCATION_SELECTED"))
		{
			updateCapacity();
		}
	}

	public void propertyChanged(PBasedEvent arg0)
	{
		String prop = (String)arg0.getProperty("-15030", "");
		if (prop.equals("LOCATION_SELECTED"))
		{
			updateCapacity();
		}
	}

	public void propertyRemoved(PBasedEvent arg0)
	{
		String prop = (String)arg0.getProperty("-15030", "");
		if (prop.equals("LOCATION_SELECTED"))
		{
			updateCapacity();
		}
	}

	/**
	 * Turns the grid into a logic array and a formula graph (an empty graph when the array is
	 * empty), checks it and compacts it; returns an empty string when the array is null or the
	 * check fails, and marks the node valid or invalid to match.
	 */
	public String getNewFormula(String situationName) throws HistConfigParseException
	{
		String newFormula = "";
		
		Function functionPublic = unit.entry(entryOf.Public, "getNewFormula");
		AbstractFormula fm = null;
		PBasedGraph pg = null;
		Array array = null;
		
		fm = new SituationFormula();
		
		try
		{			
			array = pta.convertTableToLogicArray(0, 0);
			if(array!=null)
			{
				if(array.size()>0){
					pg = fm.formGraphFromLogicArray(array);
				}else{
					pg = new PBasedGraph();
				}
				fm.setFormula(pg);
				if ( fm.checkFormula() )
				{
					newFormula = HistConfigHelper.getCompactSyntax(situationName,fm.formula());
					selectedNode.putProperty("FORMULA_IS_VALID", Boolean.valueOf(true));
				}else{
					selectedNode.putProperty("FORMULA_IS_VALID", Boolean.valueOf(false));
				}						
			}
		} catch (HistConfigParseException hfe)
		{
			// Other exceptions are wrapped as a parse exception with code -3 and "Unknown" token
			// and context, so callers handle a single type and the handler shows its generic
			// message.
			throw hfe;
		} catch (Exception e){
			functionPublic.print(e, true);
			HistConfigParseException hfe = new HistConfigParseException("Unknown Exception",e);
			hfe.setErrorCode(-3);
			hfe.setTokenValue("Unknown");
			hfe.setContext("Unknown");
			throw hfe;
		}
		return (String)functionPublic.exitFunction(newFormula);
	}

	/**
	 * Measures the formula in UTF-8 bytes against the limit for the selected location
	 * (freePDT_TEMS for HC2_C_CMS, else freePDT_TEMA) and maps it so that reaching the limit gives
	 * 1020; with a limit of 300, 250 bytes give 970 and 350 bytes give 1070.
	 */
	public int getFormulaSize(String compactFormula){
		int formulaSize = 0;
		int adjustedFormulaSize = 0;
		int formulaSizeLimit = 0;
		
		formulaSize = FW_Utility.getUTF8ByteLength(compactFormula);
		
		String currLocation = (String)thePool.getProperty("LOCATION_SELECTED","");
		if (currLocation.equals("HC2_C_CMS")){
			formulaSizeLimit = freePDT_TEMS;
		}else{ 
			formulaSizeLimit = freePDT_TEMA;
		}
		
		if (formulaSize > formulaSizeLimit){
			adjustedFormulaSize = 1020 + (formulaSize - formulaSizeLimit);
		}else{ 
			adjustedFormulaSize = 1020 - (formulaSizeLimit - formulaSize);
		}
		
		return adjustedFormulaSize;
	}

	/**
	 * A table-sourced event passes that table so the updater measures the table's stored formula;
	 * any other or null event measures the model field instead.
	 */
	public void updateCapacity(PBasedEvent arg0){
		PBasedTable eventTable = null;
		Function functionPublic = unit.entry(entryOf.Public,"updateCapacity(PBasedEvent)");
		CapacityUpdater updater = null;
		Object eventSource = null;
		if (arg0 != null){
			eventSource = arg0.getSource();
		}
		
		if (eventSource instanceof PBasedTable){		
			if (eventSource != null){
				eventTable = (PBasedTable)eventSource;
				updater = new CapacityUpdater(eventTable);
			}	
		}else{
			updater = new CapacityUpdater(null);
		}
		
		// invokeLater runs the updater's run method later on the Swing event thread; the updater
		// is never started as its own thread.
		SwingUtilities.invokeLater(updater);

		functionPublic.exit();

	}
	
	public void updateCapacity(){
		Function functionPublic = unit.entry(entryOf.Public,"updateCapacity");
		updateCapacity(null);
		functionPublic.exit();
	}
	
	/**
	 * Capacity check queued by updateCapacity; it reads the pool's situation name and location
	 * when it runs, not when it is queued.
	 */
	public class CapacityUpdater extends Thread{
		private PBasedTable formulaTable = null;
		
		CapacityUpdater(PBasedTable formulaTable){
			super();
			this.formulaTable = formulaTable;
		}
		
		public void run(){
			String compactFormula = null;
			
			PBasedModel tempModel = null;
			
			String situationName = (String)thePool.getProperty("-1022","");
			String currLocation = (String)thePool.getProperty("LOCATION_SELECTED","");
			String expandedFormula = null;
			if (formulaTable != null){
				tempModel = (PBasedModel)formulaTable.getProperty("-1001", new PBasedModel());
				expandedFormula = (String)tempModel.getProperty("-17007a","");
			}else{
				expandedFormula = (String)model.getProperty("-17007a","");
			}
			
			// Work is done only when the formula or the location changed since the last check.
			if (!expandedFormula.equals(lastFormulaChecked) || !currLocation.equals(lastCollectionLocation)){
				try
				{
					// Update the compact formula
					if (formulaTable != null){
						// A table event compacts the expanded formula stored on that table's
						// model, while a general update rebuilds the formula from the grid through
						// getNewFormula.
						compactFormula = HistConfigHelper.getCompactSyntax(situationName,expandedFormula);						
					}else{
						compactFormula = getNewFormula(situationName);
					}
					
					// Update the progress bar
					progressBar.setValue(getFormulaSize(compactFormula));
				} catch (HistConfigParseException hfe)
				{
					handleHistConfigParseException(hfe);
				} finally{
					// Recording the formula and location in finally means a formula that failed to
					// parse does not raise the dialog again until it or the location changes.
					lastFormulaChecked = expandedFormula;
					lastCollectionLocation = currLocation;
					setFilterAffinity();
				}
			}
		}
	}


	public void attributeSelected(AttributeSelectionEvent arg0)
	{
		Function functionPublic = unit.entry(entryOf.Public,"attributeSelected");
		Attribute attr = arg0.getAttribute();
		// A plain attribute moves the help browser to the page for its own affinity and table; a
		// null or situation attribute sends it home.
		if(attr!=null && !(attr instanceof SituationAttribute)){
			String tableName = ((String)attr.getProperty("-1020"));
			String affinity = (String)attr.getProperty("-16004");
			attrDesc.gotoLocation(HelpManager.attributeURL(affinity, tableName), HelpManager.idToURL("kfw.dialog.situationmsgsitednohelp"));
			if (functionPublic.isTracing(classOf.Detail))
			{
				StringBuffer sb = new StringBuffer();
				sb.append("\nTable: ").append(tableName);
				int type = ((Number)attr.getProperty("-16005")).intValue();
				int justification = ((Number)attr.getProperty("-16011")).intValue();
				// Attribute types: 1 default, 2 integer, 4 string, 8 timestamp
				switch (type)
				{
					case 1:
						sb.append(", type: Default");
						break;
					case 4:
						int length = ((Number)attr.getProperty("-16006")).intValue();
						sb.append(", type: String, Length: ").append(length);
						break;
					case 8:
						sb.append(", type: Timestamp");
						break;
					case 2:
						double minimum = ((Number)attr.getProperty("-16013")).doubleValue();
						double maximum = ((Number)attr.getProperty("-16014")).doubleValue();
						int scale = ((Number)attr.getProperty("-16016")).intValue();
						int radix = ((Number)attr.getProperty("-16010")).intValue();
						int precision = ((Number)attr.getProperty("-16012")).intValue();
						sb.append(", Type: Integer, Radix:").append(radix).append(", Scale: ").append(scale).append("\n");
						sb.append("Minimum: ").append(minimum).append(", Maximum: ").append(maximum).append("\n");
						sb.append("Precision: ").append(precision);
						break;
					default:
						sb.append(", type: Unknown");
						break;
				}
				sb.append("\nJustification: ");
				switch (justification)
				{
					case 0:
						sb.append("Left");
						break;
					case 1:
						sb.append("Right");
						break;
					case 2:
						sb.append("Center");
						break;
					default:
						sb.append("Unknown");
						break;
				}
				sb.append("\nAffinity: ").append(affinity);
				functionPublic.print("Attribute column selected, info:" + sb.toString());
			}
		}else{
			attrDesc.goHome();
		}
		
		functionPublic.exit();
	}
	
	public void handleHistConfigParseException(HistConfigParseException hfe)
	{
		// Same handling without an extra log line.
		handleHistConfigParseException(hfe,null);
	}
	
	/**
	 * Logs the exception, shows a modal error dialog chosen by the error code and marks the node
	 * invalid; it also runs inside queued capacity checks, so a bad formula can raise the dialog
	 * while the user edits.
	 */
	public void handleHistConfigParseException(HistConfigParseException hfe, String errMsg)
	{
		String message = null;
		Function functionPublic = unit.entry(entryOf.Public,"handleHistConfigParseException(HistConfigParseException, String)");
		if (errMsg != null){
			functionPublic.print(errMsg);
		}
		functionPublic.print(hfe,true);
		// Error code -2 marks an invalid integer value
		switch (hfe.getErrorCode())
		{			
			// The message for an invalid integer adds the offending token in parentheses; every
			// other code gets the generic invalid filter message.
			case -2:
				message = bundle.getString("HC2_F_FILTER_INVALID_INT_MSG") +
					" ("+hfe.getTokenValue()+")";
				break;
			default: 
				message = bundle.getString("HC2_F_TEPS_FILTER_INVALID_MSG");
				break;
		}
		JOptionPane.showMessageDialog(null,
				message,
				ResString.getString("PANEL_HC2_SAVECOL_ERR_TITLE"),
				JOptionPane.ERROR_MESSAGE);
		selectedNode.putProperty("FORMULA_IS_VALID", Boolean.valueOf(false));
		functionPublic.exit();
	}
}
