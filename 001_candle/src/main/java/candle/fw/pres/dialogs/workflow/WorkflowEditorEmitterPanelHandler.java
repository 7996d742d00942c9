package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.WindowAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.AffinityHelper;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.PanelDataElement;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Handler for the emitter panel. A list of parms sits on the left, and the value panel on the
 * right shows a combo box, a text field or a read-only attribute list for the selected parm.
 */
public class WorkflowEditorEmitterPanelHandler extends CPanelBaseHandler implements KfwIds {
	// Static fields/initializers
	// --------------------------
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * OpMode value meaning the emitter runs once. Any other value read from the pool selects
	 * EACH_ROW.
	 */
	static public final String ONCE_ONLY = "*NO";

	static public final String EACH_ROW = "*YES";

	/**
	 * Separates attribute IDs in the "Attributes" value, and also follows the last one.
	 */
	static public final String ATTRIBUTEDELIM = ";";

	// Class private data
	// ------------------
	private static Bundle _bundle = KfwBundle.getBundle();

	private static ResourceBundle _msgBundle = ResourceBundle
			.getBundle("candle.fw.resources.KfwMessageBundle");

	// Instance private data
	// ---------------------
	private WorkflowEditorEmitterDialog _theDialog = null;

	private PBasedPanelDataPool _thePool = null;

	/**
	 * Filled in rule-parm order. The list model and the parm string rely on this same order.
	 */
	private Vector _parameters = new Vector();

	private boolean _isEditable = true;

	private String _appId;

	// Instance JLabels
	// ----------------
	private JLabel _emitterTypeLabel;

	// Instance JLists
	// ---------------
	private JList _parameterJList;

	// Instance JPanels
	// ----------------
	private JPanel _valuePanel;

	// Instance JRadioButtons
	// ----------------------
	private JRadioButton _opModeOnceRadio, _opModeMultipleRadio;

	// Parameter item and edit component currently shown in the value panel
	// ------------------------------------------------------------------
	private ParmListItem _previousItem;

	/**
	 * Always a JComboBox or a JTextField. _saveLastValue casts anything that is not a combo box to
	 * JTextField.
	 */
	private JComponent _valueComponent;

	// True when the last mouse selection change already opened the edit
	private boolean _editedOnSelection = false;

	// Instance temp variables
	// -----------------------
	private Array _attrGroups;

	private String _emitterType;

	private PropertySet _emitterRules;

	private Array _emitterParms;

	/**
	 * Maps a target name to its affinity string. Built in _addManagedSystemParm and read by
	 * _validateNLSEmitter.
	 */
	private Map _emitterTargetAffinityMap = new HashMap();

	// Instance unit
	// -------------
	private static Unit unit = null;
	static {
		unit = new Unit(
				"WorkflowEditorEmitterPanelHandler",
				"candle.fw.pres.dialogs.workflow",
				"kcj/candle/fw/pres/dialogs/workflow/WorkflowEditorEmitterPanelHandler.java, teps, tms622fp9, initial.level 1.11 5/7/07 15:14:24");
	}
	// /////////////////////////////////////////////////////////////////////
	//
	// Public methods
	//
	// /////////////////////////////////////////////////////////////////////
	//
	// Method : beforePanelBuilt
	//
	// Input parameters :
	//
	// CPanelDialog dialog - the panel dialog during the build
	//
	// Returns :
	//
	// <none>
	//
	// Description : The panel is being built. Override this method to
	// tailor the panel dialog.
	//
	// //////////////////////////////////////////////////////////////
	public void beforePanelBuilt(CPanelDialog dialog) {
		super.beforePanelBuilt(dialog);
	}

	//
	// Method : afterPanelBuilt
	//
	// Input parameters :
	//
	// <none>
	//
	// Returns :
	//
	// <none>
	//
	// Description : The panel has been built. Perform any final actions
	// on the panel here, typically used to initialize
	// components.
	//
	// /////////////////////////////////////////////////////////////
	public void afterPanelBuilt() {
		Function function = unit.entry(entryOf.Public, "afterPanelBuilt()");
		super.afterPanelBuilt();
		// --------------------- OPERATION MODE BUTTONS ------------------
		// Get references to the components corresponding to each button
		// for easier processing in the interface events processing
		// --------------------------------------------------------------
		_opModeOnceRadio = (JRadioButton) tPanel.getComponent("OpModeOnceRadio");

		_opModeMultipleRadio = (JRadioButton) tPanel
				.getComponent("OpModeMultipleRadio");

		_valuePanel = (JPanel) tPanel.getComponent("ValuePanel");

		_parameterJList = (JList) tPanel.getComponent("ParameterList");

		_emitterTypeLabel = (JLabel) tPanel.getComponent("EmitterTypeLabel");

		// EACH_ROW is the default until setData sets the stored mode.
		_opModeMultipleRadio.doClick();

		// Add mouse and selection listeners to the JList
		_parameterJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		_parameterJList.addMouseListener(new MouseAdapter() {

			/**
			 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
			 */
			public void mousePressed(MouseEvent e) {
				// Clear the flag on every press, so a keyboard selection change made earlier does
				// not cause the next click to be skipped.
				_editedOnSelection = false;
			}

			/**
			 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
			 */
			public void mouseClicked(MouseEvent e) {
				// A mouse press that changed the selection has already run _editParm from
				// valueChanged. Skipping here stops the same parm, such as the attribute dialog,
				// from opening twice. Clicking the item that is already selected changes nothing,
				// so the edit opens here instead.
				if (_editedOnSelection) {
					_editedOnSelection = false;
					return;
				}

				int index = _parameterJList.locationToIndex(e.getPoint());

				ParmListItem item = (ParmListItem) _parameterJList.getModel()
						.getElementAt(index);

				if (item != null) {
					_editParm(item);
				}
			}
		});

		_parameterJList.addListSelectionListener(new ListSelectionListener() {

			/**
			 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
			 */
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
				JList list = (JList) e.getSource();
				ParmListItem item = (ParmListItem) list.getSelectedValue();
				_editParm(item);
				// Set after _editParm returns, so a click that follows this selection change is
				// ignored once.
				_editedOnSelection = true;
			}
		});

		function.exit();
	}

	// //////////////////////////////////////////////////////////////////////
	//
	// Method : afterDataLoaded
	//
	// Input parameters :
	//
	// <none>
	//
	// Returns :
	//
	// <none>
	//
	// Description : The panel data has been set to the panel. Override this
	// method to handle any actions required after data has been
	// set.
	//
	// The panel is still invisible at this point, so you can
	// change the state of the panel any way you want with
	// no visual side-effects. This method is intended to be
	// a common place where the setData() method on extensions
	// about to be made visible can be executed.
	//
	// ////////////////////////////////////////////////////////////////////
	public void afterDataLoaded() {
		Function function = unit.entry(entryOf.Public, "afterDataLoaded()");
		function.exit();
	}

	// //////////////////////////////////////////////////////////////////////
	//
	// Method : setData
	//
	// Input parameters :
	//
	// Object data - the panel data pool
	//
	// Returns :
	//
	// <none>
	//
	// Description : The panel data has been set to the panel. Override this
	// method to set the data on the controls in the panel.
	//
	// //////////////////////////////////////////////////////////////////////
	public void setData(Object data) {
		Function function = unit.entry(entryOf.Public, "setData");

		// Retrieve pool object, variable for emitter type, and
		// Known Parameter data for current emitter type
		// --------------------------------------------------
		if (data instanceof PBasedPanelDataPool) {
			_thePool = (PBasedPanelDataPool) data;

			_emitterType = (String) _thePool.getInitialValue("Type");

			_emitterRules = (PropertySet) _thePool
					.getInitialValue("Rules");

			// Missing rules or parms make the panel unusable, so both throw. Data that is not a
			// PBasedPanelDataPool is ignored.
			if (_emitterRules == null) {
				String errmsg = "Error: no rules found for emitter type <"
						+ _emitterType + ">";
				if (function.isTracing(classOf.Error))
					function.print(errmsg);
				throw new InvalidParameterException(errmsg);
			}

			// The parms must be fetched before _loadAppResourceBundle, which reads the first
			// parm's affinity. The bundle must be loaded before the label lookup and before any
			// ParmListItem is built, because both translate through _appId.
			_emitterParms = (Array) _emitterRules.getProperty("16971");

			// Load the application bundle for emitter ParmValue translation
			_loadAppResourceBundle();

			if (_emitterParms == null) {
				String errmsg = "Error: no parameters found for emitter type <"
						+ _emitterType + ">";
				if (function.isTracing(classOf.Error))
					function.print(errmsg);
				throw new InvalidParameterException(errmsg);
			}

			String emitterLabelKey = "ACTIVITY." + _emitterType;
			_emitterTypeLabel.setText(_lookupAppBundleString(emitterLabelKey,
					_emitterType));

			URL iconURL = (URL) _thePool
					.getInitialValue("Icon");

			if (iconURL != null) {
				_emitterTypeLabel.setIcon(new ImageIcon(iconURL));
			}

			// Populate parmList Controls
			// --------------------------
			_populateParameterControls((String) _thePool
					.getInitialValue("Parms"));

			// Init Operation Mode
			_initOperationMode((String) _thePool
					.getInitialValue("OpMode"));
		}

		function.exit();
	}

	/**
	 * Loads the application bundle based on the first parm's affinity - the
	 * target of the emitter
	 */
	private void _loadAppResourceBundle() {
		Function function = unit.entry(entryOf.Private, "_loadAppResourceBundle");

		try {
			// Get the affinity from the first parm
			if (_emitterParms != null && _emitterParms.size() > 0) {
				PropertySet firstParm = (PropertySet) _emitterParms.at(0);
				String affinityString = (String) firstParm
						.getProperty("16977");
				if (affinityString != null) {
					Affinity affinity = new Affinity(affinityString);
					_appId = affinity.getApplicationId();
					if (_appId != null) {
						// The application id is lower-cased, so bundle keys are built as
						// "doc<lowercase id>:...".
						_appId = _appId.toLowerCase();
						BundleManager.loadApplicationBundle(_appId);
					} else {
						if (function.isTracing(classOf.Error)) {
							function
									.print("Unable to retrieve app bundle.  No app for emitter affinity "
											+ affinityString);
						}
					}
				} else {
					if (function.isTracing(classOf.Error)) {
						function
								.print("Unable to retrieve app bundle.  No emitter affinity in emitter parms.");
					}
				}
			} else {
				if (function.isTracing(classOf.Error)) {
					function
							.print("Unable to retrieve app bundle.  No emitter parms.");
				}
			}
		} catch (AffinityException e) {
			if (function.isTracing(classOf.Error)) {
				function
						.print("Invalid affinity for emitter affinity");
				function.print(e, true);
			}
		}

		function.exit();
	}

	private String _lookupAppBundleString(String key,
			String default_String) {
		if (_appId == null) {
			return default_String;
		}
		// For example, id "abc" and key "ACTIVITY.T" look up "docabc:ACTIVITY.T". The default is
		// returned when there is no id or the entry is empty.
		String result = BundleManager.getString("doc" + _appId + ":" + key);

		if (result == null || result.length() == 0) {
			return default_String;
		}

		return result;

	}

	// //////////////////////////////////////////////////////////////////////
	//
	// Method : _populateParameterControls
	//
	// Input parameters :
	//
	// String parmString - the emitter type followed by the parm values
	//
	// Returns :
	//
	// <none>
	//
	// Description : initializes controls on left side, based on current
	// parms values in Emitter
	//
	// //////////////////////////////////////////////////////////////////////
	private void _populateParameterControls(String parmString) {
		Function function = unit.entry(entryOf.Public,
				"_populateParameterControls");

		StringTokenizer tokenizer = new StringTokenizer(parmString);

		// Skip over emitter type
		if (tokenizer.hasMoreTokens()) {
			tokenizer.nextToken();
		}

		// Initialize parms according to defaults and tokens in parm string
		PropertySet currentParm;
		String parmType;
		String parmCurrentValue;

		for (int i = 0; i < _emitterParms.size(); i++) {
			currentParm = (PropertySet) _emitterParms.at(i);
			parmType = (String) currentParm
					.getProperty("16978");

			// The list of contributing Attributes is kept at a wf level and is
			// unique
			// across parms -- but should be entered intermixed with the Parm
			// values
			if (parmType.equals("16975")) {
				// The attribute list comes from the pool's "Attributes" value and consumes no
				// token from the parm string.
				parmCurrentValue = (String) _thePool
						.getInitialValue("Attributes");
			} else if (tokenizer.hasMoreTokens()) {
				// Because parms may have embedded spaces in them, we
				// special-case the last token to combine any remaining ones.
				boolean last_parm_token = false;

				// The last value parm takes the rest of the string because it may hold spaces. The
				// second-to-last parm is treated the same when the last parm is the attribute list
				// ("16975"), since that parm reads its value from the pool and not from the
				// tokens.
				if (i + 1 == _emitterParms.size()) {
					// current parm is obviously the last one
					last_parm_token = true;
				} else if (i + 2 == _emitterParms.size()) {
					// If this is the second to last parm (i.e. next one is last
					// one)
					// and the last one is for the Attr groups, this is the
					// (last-1) parm token
					PropertySet nextParm = (PropertySet) _emitterParms
							.at(i + 1);
					String nextParmType = (String) nextParm
							.getProperty("16978");

					if (nextParmType.equals("16975")) {
						last_parm_token = true;
					}
				}

				if (!last_parm_token) {
					parmCurrentValue = tokenizer.nextToken();
				} else {
					// nextToken("") switches the delimiter set to empty, so it returns everything
					// left, including the single space that followed the previous token.
					// substring(1) drops that space. For "T a b c" with two value parms, the first
					// parm gets "a" and the last gets "b c".
					parmCurrentValue = tokenizer.nextToken(""); // delimiter =
					// all remaining
					// tokens
					parmCurrentValue = parmCurrentValue.substring(1);
				}
			} else {
				parmCurrentValue = ""; // default value if no more tokens
			}

			_addParmToList(currentParm, parmType, parmCurrentValue);
		}

		_parameterJList.setListData(_parameters);

		if (_parameters.size() > 0) {
			// Selecting index 0 fires the selection listener, which runs _editParm on the first
			// parm. If that parm is an attribute list, the attribute dialog opens at once.
			_parameterJList.setSelectedIndex(0);
		}

		function.exit();
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * _addParmToList - parameter list for emitter type This method is used to
	 * accumulate the parameter list from the currentData or the parmRules
	 * 
	 * @param propertySet
	 *            - property set from currentData or parmRules - this is the
	 *            property set of a single parameter
	 * @param parmType
	 *            - type of the parameter
	 * @param parmValue
	 *            - current value for the parameter (if it is in currentData)
	 */
	private void _addParmToList(PropertySet propertySet, String parmType,
			String parmValue) {
		Function function = unit.entry(entryOf.Public, "_addParmToList");

		ParmListItem parm;

		if (parmType.equals("16972")) {
			// Add Managed System Parms selectables which need to come from
			// config affinity
			parm = _addManagedSystemParm(propertySet, parmValue);
		} else if (parmType.equals("16975")) {
			parm = _addSelectionOption(propertySet, parmValue);
		} else {
			// An empty value falls back to the rule default ("16973"). A parm with no "16974"
			// options gets a text field, not a combo box.
			parm = new ParmListItem(parmType,
					(parmValue.length() > 0) ? parmValue
							: (String) propertySet
									.getProperty("16973", ""),
					(Array) propertySet.getProperty("16974"), false);
		}

		_parameters.addElement(parm);

		function.exit();
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * _addManagedSystemParm - add a ManagedSystem parm type to parameter list
	 * 
	 * @param propertySet
	 *            - property set from currentData or parmRules - this is the
	 *            property set of a single parameter
	 * @param parmValue
	 *            - current value for the parameter (if it is in currentData)
	 */
	private ParmListItem _addManagedSystemParm(PropertySet propertySet,
			String parmValue) {
		Function function = unit.entry(entryOf.Public, "_addManagedSystemParm");

		ParmListItem result;

		String emitterAffinity = (String) propertySet
				.getProperty("16977");

		// Targets cannot be listed without the parm's affinity, so the panel build is aborted.
		if (emitterAffinity == null || emitterAffinity.length() == 0) {
			// FATAL -- should have affinity here if we are to find targets for
			// emitter.
			String errmsg = "Error: missing affinity for emitter type <"
					+ _emitterTypeLabel.getText() + ">";
			if (function.isTracing(classOf.Error))
				function.print(errmsg);
			throw new InvalidParameterException(errmsg);
		}

		Array managedSystemListProps = null;

		PBased managedSystemList = ManagedSystemListHelper
				.GetManagedSystemLists("-16601",
						emitterAffinity);

		if (managedSystemList != null) {
			managedSystemListProps = (Array) managedSystemList
					.getProperty("-1043");
		}

		// _theDialog is used here, so completePanelInitialization must be called before setData.
		if (managedSystemListProps == null || managedSystemListProps.size() == 0) {
			String target_errmsg = FixMessageFormat
					.format(_msgBundle
							.getString("WORKFLOW_NO_EMITTER_TARGETS"),
							new String[] { _emitterTypeLabel.getText() });
			if (function.isTracing(classOf.Error))
				function.print(target_errmsg);
			JOptionPane.showMessageDialog(WindowAdapter
					.getFrame((Container) _theDialog.getComponent()),
					target_errmsg, _bundle
							.getString("WORKFLOW_ACTIVITY_DEF_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			throw new InvalidParameterException(target_errmsg);
		}

		Enumeration enumeration = managedSystemListProps.elements();
		Array targetNames = new Array();

		// store a map of emitter names and affinities
		_emitterTargetAffinityMap = new HashMap();

		// retrieve the targets for the emitter
		while (enumeration.hasMoreElements()) {
			final PropertySet managedSystemlistProp = (PropertySet) enumeration
					.nextElement();
			final String managedSystemName = (String) managedSystemlistProp
					.getProperty("-1020");
			final String targetAffinityStr = (String) managedSystemlistProp
					.getProperty("-1032");
			targetNames.add(managedSystemName);
			_emitterTargetAffinityMap.put(managedSystemName,
					targetAffinityStr);
		}

		result = new ParmListItem(_bundle
				.getString("KFWz003303a"),
				parmValue, targetNames, false);

		function.exitFunction(result);

		return result;
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * _addSelectionOption - add an attribute list option which is selected
	 * from but not entered into Attributes
	 * 
	 * @param propertySet
	 *            - property set from currentData or parmRules - this is the
	 *            property set of a single parameter
	 * @param parmValue
	 *            - currently set value for this parameter
	 */
	private ParmListItem _addSelectionOption(PropertySet propertySet,
			String parmValue) {
		Function function = unit.entry(entryOf.Public, "_addSelectionOption");

		String optionsType = (String) propertySet
				.getProperty("16973");

		// Only the options type "16976" is accepted. This is the same test needsAttrList uses.
		if ((optionsType == null) || (optionsType.length() == 0)
				|| !(optionsType.equals("16976"))) {
			String errmsg = "Error: invalid Selection Option requested for emitter type <"
					+ _emitterTypeLabel.getText() + ">";
			if (function.isTracing(classOf.Error))
				function.print(errmsg);
			throw new InvalidParameterException(errmsg);
		}

		Array options = new Array();

		StringTokenizer tokenizer = new StringTokenizer(parmValue, ATTRIBUTEDELIM);

		while (tokenizer.hasMoreTokens()) {
			options.pushBack(tokenizer.nextToken());
		}

		ParmListItem result = new ParmListItem(_bundle
				.getString("KFWz003303b"),
				parmValue, options, true);

		// The attribute groups are loaded only when an attribute parm exists. They are passed to
		// the selection dialog in _editParm.
		_attrGroups = (Array) _thePool.getInitialValue("AttrGroups");

		function.exitFunction(result);

		return result;
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * Initializes the radios for the Operation mode This routine initializes
	 * the operation mode choice for the selected emitter type from the current
	 * instance
	 * 
	 * @param mode
	 *            - the textual representation of the mode, either ONCE_ONLY or
	 *            EACH_ROW.
	 */
	private void _initOperationMode(String mode) {
		Function function = unit.entry(entryOf.Public, "_initOperationMode");

		if (mode.equals(ONCE_ONLY))
			_opModeOnceRadio.doClick();
		else
			_opModeMultipleRadio.doClick();

		function.exit();
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * Returns the mode of operation. This routine gets the mode
	 * of operation either once or multiple for the emitter type
	 * 
	 * @return ONCE_ONLY = once on the entire data set, or EACH_ROW = repeats
	 *         for every item in the data set
	 */
	private String _getNewOpMode() {
		Function function = unit.entry(entryOf.Public, "_getNewOpMode");

		String result = null;

		if (_opModeMultipleRadio.isSelected())
			result = EACH_ROW;
		else
			result = ONCE_ONLY;

		function.exitFunction(result);

		return result;
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * This method validates and retrieves the data of the panel. The value of
	 * the edit component currently shown may not have been saved yet, so it
	 * is saved before retrieving the data.
	 */
	public void getData() throws IllegalStateException {
		// The shown edit component is saved first, so text typed into it still counts. "OpMode" is
		// written before the parms are validated, so it stays set in the pool even when
		// _getNewParms throws.
		Function function = unit.entry(entryOf.Public, "getData");

		// Save the value of the edit component currently shown
		_saveLastValue();

		// Validate Panel for missing Parm choices and empty Attributes groups
		// contribution

		_thePool.setCurrentValue("OpMode", _getNewOpMode());

		// Retrieve all specified parms. prior to adding to the string
		_thePool.setCurrentValue("Parms", _getNewParms());
		
		// Must run after _getNewParms. It reads the current "Parms" value set just above and the
		// "Attributes" value that _getNewAttrs wrote during that call.
		if (!_validateNLSEmitter()) {
			JOptionPane.showMessageDialog(WindowAdapter.getFrame((Container)_theDialog.getComponent()), 
					_msgBundle.getString("WF_EMITTERDIALOG_ERR_MSG1_TEXT")
					, _bundle.getString("KFWwfsc008"), JOptionPane.QUESTION_MESSAGE);
			throw new IllegalStateException("The emitter target does not support NLS attributes");
		}

		function.exit();
	}

	private boolean _validateNLSEmitter() {
		Function function = unit.entry(entryOf.Public, "_validateNLSEmitter");

		boolean result = true;
		boolean targetNLSRequired = false;
		try {
			final PanelDataElement element = (PanelDataElement) _thePool
					.getProperty("Parms");
			if (element != null) {
				final String parmList = (String) element.getCurrentValue();
				if (parmList != null) {
					final StringTokenizer st = new StringTokenizer(parmList);
					// The target name is taken as the second token, right after the emitter type.
					// If the name is not in _emitterTargetAffinityMap, no NLS check is made and
					// the result stays true.
					if (st.countTokens() >= 2) {
						st.nextToken(); // skip the first token and get the second token
						final String targetAgentName = st.nextToken();
						final String targetAffinityStr = (String) _emitterTargetAffinityMap
								.get(targetAgentName);
						if (targetAffinityStr != null) {
							// The target lacks the feature when ANDing its affinity with the mask
							// from getFeatureMask(18) does not give back the whole mask. Only then
							// are the chosen attributes checked.
							final Affinity nlsFeatureMask = AffinityHelper
									.getFeatureMask(18);
							final Affinity emitterTargetAffinity = new Affinity(
									targetAffinityStr);
							final Affinity emitterTargetNLSAffinity = emitterTargetAffinity
									.and(nlsFeatureMask);
							if (!emitterTargetNLSAffinity.equals(nlsFeatureMask)) {
								targetNLSRequired = true;
							}
						}
					}
				}
			}
			if (targetNLSRequired) {
				// this emitter is for target agent that does not support NLS
				final PanelDataElement element1 = (PanelDataElement) _thePool
						.getProperty("Attributes");
				if (element1 != null) {
					final String attributeList = (String) element1
							.getCurrentValue();
					if (attributeList != null) {
						// The trailing ";" that _getNewAttrs appends yields no empty token,
						// because StringTokenizer skips empty fields.
						final StringTokenizer st = new StringTokenizer(
								attributeList, ";");
						while (st.hasMoreElements()) {
							final String attrCode = st.nextToken();
							final Attribute attrPset = ExpressionHelper
									.getAttribute(attrCode);
							if (attrPset != null) {
								final Boolean hasNLS = (Boolean) attrPset
										.getProperty("-16050");
								// A missing "-16050" property counts as no NLS. The first
								// attribute that has it fails the check.
								if (hasNLS != null && hasNLS) {
									result = false;
									break;
								}
							} 
						}
					} 
				}
			} 
		} catch (AffinityException ae) {
			// An affinity that cannot be parsed is only traced. The check then passes.
			if (function.isTracing(classOf.Error))
				function.print(ae, true);
		}

		return (boolean) function.exitFunction(result);
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * This is called from getting the Data
	 */
	private String _getNewParms() throws IllegalStateException {
		Function function = unit.entry(entryOf.Public, "_getNewParms");

		// add the emitter type to the parm string since that is expected
		String result = new String(_emitterType);

		String parmValue;

		ListModel model = _parameterJList.getModel();

		ParmListItem item;

		for (int i = 0; i < model.getSize(); i++) {

			item = (ParmListItem) model.getElementAt(i);

			// Get new parm string
			if (item.isAttrList()) {
				_getNewAttrs(item);
			} else {
				parmValue = item.getCurrentValue();

				// Make sure that each ParmValue in the ParmList is neither
				// null nor empty
				// -----------------------------------------------------------
				if ((parmValue != null) && (parmValue.length() >= 1)) {
					// An empty or null value aborts getData with a message dialog, a status line
					// and IllegalStateException. No partial parm string is stored.
					result += " " + parmValue;
				} else {
					// Throw Exception because information is not complete
					// ---------------------------------------------
					String errmsg = FixMessageFormat.format(_msgBundle
							.getString("WORKFLOW_PARAMETER_MISSING"),
							new String[] { item.toString() });

					JOptionPane.showMessageDialog(WindowAdapter
							.getFrame((Container) _theDialog.getComponent()),
							errmsg, _bundle
									.getString("WORKFLOW_INCOMPLETE_EMITTER_DEF"),
							JOptionPane.QUESTION_MESSAGE);
					_theDialog.setStatus(errmsg);
					throw new IllegalStateException(errmsg);
				}
			}
		}

		function.exitFunction(result);

		return result;
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * This is called from getting the Data
	 */
	private void _getNewAttrs(ParmListItem item) throws IllegalStateException {
		Function function = unit.entry(entryOf.Public, "_getNewAttrs");

		// At least one attribute must be selected. Otherwise the user is told, the status is set,
		// and getData is aborted.
		Object[] options = item.getParmOptions();

		// check for valid option count
		if (options.length < 1) {
			String errmsg = _bundle
					.getString("WORKFLOW_NO_ATTRS_SPECIFIED");

			JOptionPane.showMessageDialog(WindowAdapter
					.getFrame((Container) _theDialog.getComponent()), errmsg,
					_bundle.getString("WORKFLOW_INCOMPLETE_EMITTER_DEF"),
					JOptionPane.QUESTION_MESSAGE);
			_theDialog.setStatus(errmsg);
			throw new IllegalStateException(errmsg);
		}

		// Build option string
		String options_string = new String();

		// The IDs are joined with ATTRIBUTEDELIM and always end with one more. For example,
		// {"T.A", "T.B"} gives "T.A;T.B;".
		for (int i = 0; i < options.length; i++) {
			options_string += ((i > 0) ? ATTRIBUTEDELIM : "")
					+ (String) options[i];
		}
		// all selected options are added into Attributes list and separated
		// with ATTRIBUTEDELIM
		// An additional (trailing) ATTRIBUTEDELIM character is required
		// following the last
		// attribute.
		options_string += ATTRIBUTEDELIM;

		_thePool.setCurrentValue("Attributes",
				options_string);

		function.exit();
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * This method performs the basic emitter dialog handler cleanup.
	 */
	public void cleanup() {
		Function function = unit.entry(entryOf.Public, "cleanup()");

		super.cleanup();

		// Methods that show dialogs or read the pool must not run after this.
		_thePool = null;
		_theDialog = null;

		function.exit();
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * This routine completes the initialization of panel dialog handler
	 * 
	 * @param theDialog
	 *            - parent dialog
	 * @param isEditable
	 *            - is this dialog editable, or just being used as read-only
	 */
	public void completePanelInitialization(WorkflowEditorEmitterDialog theDialog,
			boolean isEditable) {
		_theDialog = theDialog;
		_isEditable = isEditable;
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * Called by dialog when dialog window is opening and setting focus to the
	 * component
	 * 
	 * @return @see java.awt.Component
	 */
	public Component getInitialFocusComponent() {
		return _parameterJList;
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * Event handler for selections. If the user has clicked or selected an item in the parameter list,
	 * this is processed to replace the value side with an appropriate edit component.
	 * 
	 * @param item ParmListItem selected to edit
	 */
	public void _editParm(ParmListItem item) {
		Function function = unit.entry(entryOf.Public, "_editParm");

		// Save the value of the component being replaced before the value panel is cleared, or the
		// user's edit is lost.
		_saveLastValue();	// saves value of edit control (if any) into parm instance

		GridBagConstraints entry_constraints = new GridBagConstraints();
		entry_constraints.fill = GridBagConstraints.HORIZONTAL;
		entry_constraints.weightx = 1;
		entry_constraints.gridwidth = GridBagConstraints.REMAINDER;

		if (item.isAttrList()) {
			// Show the attribute selection dialog
			// ---------------------------------
			PBasedPanelDataPool analysisConfDialogPool = new PBasedPanelDataPool();
			analysisConfDialogPool.setInitialValue("AttrGroups",
					_attrGroups);
			analysisConfDialogPool.setInitialValue("SelectedAttrs", item
					.getParmOptions());

			try {
				WorkflowEditorAttributeSelectionDialog attrsDialog = new WorkflowEditorAttributeSelectionDialog(
						WindowAdapter.getFrame((Container) _theDialog
								.getComponent()), null,
						analysisConfDialogPool, _isEditable);
				attrsDialog.setVisible(true);

				// Options are replaced only on OK. If the dialog fails, the error goes to the
				// status line and the old selection is kept.
				if (attrsDialog.okPressed()) {
					item.setParmOptions((Object[]) analysisConfDialogPool
							.getCurrentValue("SelectedAttrs"));
				}
			} catch (Exception e) {
				String errmsg = "Unable to display Attribute Selection Dialogue: "
						+ e.toString();
				if (function.isTracing(classOf.Error))
					function.print(errmsg);
				_theDialog.setStatus(errmsg);
			}

			// Display the result in read-only value panel
			// ===========================================
			_valuePanel.removeAll();

			// Show selected attributes as a list (read-only)
			// ----------------------------------------------
			JList valueList = new JList(item.getDisplayableParmOptions());

			_valuePanel.add(new JScrollPane(valueList), entry_constraints);
			_valuePanel.revalidate();
		} else {
			// Only non-attribute items are tracked for saving. Attribute lists are updated through
			// setParmOptions when OK is pressed in the selection dialog.
			_previousItem = item;

			// Show a combo box if the parm has options, otherwise a text field
			// ----------------------------------------------------------------
			_valuePanel.removeAll();

			if (item.getDisplayableParmOptions() != null) {
				JComboBox comboBox = new JComboBox(item
						.getDisplayableParmOptions());

				// If the current value matches no option, index 0 is selected. Saving then stores
				// the first option's value.
				comboBox.setSelectedIndex(item.getOptionIndexOfCurrentValue());
				_valueComponent = comboBox;
			} else {
				// User enters a value directly in a text field
				// --------------------------------------------
				_valueComponent = new JTextField(item.getCurrentValue());
			}

			_valuePanel.add(_valueComponent, entry_constraints);
			_valuePanel.revalidate();
		}

		function.exit();
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * If an edit control is currently being displayed on the right panel, this function saves it's current value into the parm instance, then clears the
	 * instance.
	 */
	private void _saveLastValue() {
		if (_previousItem != null) {
			// Saves by index into _parmOptions, not the display string. The display and option
			// arrays are kept index-aligned.
			if (_valueComponent instanceof JComboBox) {
				_previousItem.setOptionAtIndexAsCurrentValue(((JComboBox) _valueComponent)
						.getSelectedIndex());
			} else {
				_previousItem.setCurrentValue(((JTextField) _valueComponent)
						.getText());
			}
			_previousItem = null;
		}
	}

	// //////////////////////////////////////////////////////////////
	/**
	 * Inner class This class represents a parameter specified in the Parm element as a separate data type.
	 * Although a parameter could have just a few separate pieces of information (such as name and value),
	 * switching from one Parm item to another is much easier if all of the information about a parameter is maintained in a separate structure.
	 */
	class ParmListItem {
		private String _parmName;

		private String _nlsParmName;

		private String _parmValue;

		private Object[] _parmOptions;

		private String[] _displayableParmOptions;

		private boolean _attrList;

		/**
		 * Class constructor.
		 * 
		 * @param name
		 *            - Name of this parm.
		 * @param value
		 *            - Value of this parm.
		 * @param options
		 *            - Known options of this parm, or null.
		 * @param isAttrList
		 *            - true if this parm is a list of Attributes.
		 */
		ParmListItem(String name, String value, Array options, boolean isAttrList) {
			_parmName = name;
			_parmValue = value;
			_attrList = isAttrList;

			// Relies on the outer _emitterType and _appId, so items must be built only after
			// setData has set them. The name key is "ACTIVITY.<type>.ACTPARM.<name>", falling back
			// to the raw name.
			_nlsParmName = _lookupAppBundleString("ACTIVITY."
				+ _emitterType + ".ACTPARM." + _parmName, _parmName);

			if (_nlsParmName == null || _nlsParmName.length() == 0) {
				_nlsParmName = _parmName;
			}
			
			if (options != null) {
				_parmOptions = new Object[options.size()];
				options.copyTo(_parmOptions);
			}
			_buildDisplayableParmOptions();
		}

		/**
		 * Returns a string representation of the parameter.
		 * 
		 * @return - Returns the string form of the parm name.
		 */
		public String toString() {
			return _nlsParmName;
		}

		// /////////////////////////////////////////////////////////
		// GETTERS
		// -------

		/**
		 * Returns true if the property is a collection of Attributes, else false
		 * 
		 * @return - Returns true for an Attribute list
		 */
		public boolean isAttrList() {
			return _attrList;
		}

		/**
		 * Returns the current value of the parameter.
		 * 
		 * @return - Returns parameter value.
		 */
		public String getCurrentValue() {
			return _parmValue;
		}

		/**
		 * Returns all known options for the parameter. The object value contains the actual value.
		 * 
		 * @return - Returns the options
		 */
		public Object[] getParmOptions() {
			return _parmOptions;
		}

		/**
		 * Returns an array of the displayable options for the parameter. Returns null if no options are available.
		 * 
		 * @return - Returns the displayable options
		 */
		public String[] getDisplayableParmOptions() {
			return _displayableParmOptions;
		}

		// /////////////////////////////////////////////////////////
		// SETTERS
		// -------

		/**
		 * Sets the current value for the parameter.
		 * 
		 * @param - value String to replace parameter's current value.
		 */
		public void setCurrentValue(String value) {
			_parmValue = value;
		}

		/**
		 * Sets the parmoptions, and sets up the display
		 * 
		 * @param - value
		 */
		public void setParmOptions(Object[] value) {
			_parmOptions = value;
			_buildDisplayableParmOptions();
		}

		/**
		 * Returns the index of the option for the current value of the parameter. Returns zero if there is an error in searching for the current
		 * value, such as an invalid options list.
		 * 
		 * @return - Returns the option index.
		 */
		public int getOptionIndexOfCurrentValue() {
			// Returns 0 both when there is no match and when the options or value are missing.
			if ((_parmOptions == null) || (_parmValue == null))
				return 0;

			for (int i = 0; i < _parmOptions.length; i++) {
				if (_parmOptions[i].equals(_parmValue))
					return i;
			}

			return 0;
		}

		/**
		 * Set the current value as one of the available options. This is a convenience method for use when the options for a parameter are displayed in a
		 * JComboBox.
		 * 
		 * @param options_index
		 *            - The index of the value to set as the current value. The value is from the options array, not the custom display array.
		 */
		public void setOptionAtIndexAsCurrentValue(int options_index) {
			if (_parmOptions != null) {
				// Stores the option's toString value, not its display form. Does nothing when the
				// parm has no options.
				_parmValue = _parmOptions[options_index].toString();
			}
		}

		/**
		 * Builds the string array of displayable parm options.
		 */
		private void _buildDisplayableParmOptions() {
			if (_parmOptions == null) {
				_displayableParmOptions = null;

				return;
			}

			_displayableParmOptions = new String[_parmOptions.length];

			// Since we're iterating through the array anyway, this is where we
			// build the strings that make up the list for the displayable combo box.
			// Note that the strings are NOT saved back into the parmOptions.
			
			String lastTable = new String("");
			// lastTable and tableBundle hold the cached table lookup across loop passes.
			String tableBundle = new String("");
			
			for (int i = 0; i < _parmOptions.length; i++) {
				
				String att_string = _parmOptions[i].toString();

				if (_attrList) {
					// The ID is split at the first dot into table name and
					// attribute name.
					final int firstDot = att_string.indexOf('.');
					// The ID is split only when the dot is neither first nor last. "T1.ATTR" gives
					// table "T1" and attribute "ATTR". "ATTR", ".X" and "X." are shown raw.
					if (firstDot > 0 && firstDot < att_string.length() - 1) {
						// Get table short name
						final String tableName = att_string
								.substring(0, firstDot);

						// Get attribute name
						final String sc_attr_name = att_string
								.substring(firstDot + 1);

						Attribute attr = Attribute.getAttribute(null, tableName,
								sc_attr_name);
						if (null != attr) {
							String docId = ((String) attr.getProperty(
									"-16030", ""))
									.toLowerCase();
							// An empty doc id defaults to "kcj". "o4srv" is mapped to "kib" for
							// the bundle key.
							if (null == docId || docId.trim().length() == 0) {
								docId = "kcj";
							}
							if (docId.equals("o4srv")) {
								docId = "kib";
							}

							// See if we have to load a different DBA table
							// bundle
							String tableName_att = (String) attr.getProperty(
									"-16002", "");
							// The table label is looked up again only when the table changes.
							// Options from the same table in a row reuse the previous result,
							// including a failed lookup.
							if (!tableName_att.equals(lastTable)) {
								lastTable = tableName_att;
								tableBundle = "";

								StringBuffer key = new StringBuffer();
								key.append("doc").append(docId);
								key.append(":").append("TABLE.");
								key.append(tableName_att).append(".OBJECT");
								tableBundle = BundleManager.getString(key
										.toString());
							}

							// Shows "<table label>.<attribute name>" only when both parts are
							// non-empty. Otherwise the raw ID is shown.
							if (tableBundle != null
									&& tableBundle.length() > 0) {
								String attrName = FW_Utility
										.removeControlCharacters((String) attr
												.getProperty(
														"-16009",
														""));
								if (attrName.length() > 0) {
									_displayableParmOptions[i] = tableBundle
											+ '.' + attrName;
									continue;
								}
							}

						}

					}
					_displayableParmOptions[i] = att_string;
				} else {
					// Not an Attr group
					// we still need to look up bundles
					StringBuffer key = new StringBuffer();
					// For example, type "T", parm "P" and option "V" give the key
					// "ACTIVITY.T.ACTPARM.P.ENUM.V", falling back to "V".
					key.append("ACTIVITY.").append(_emitterType).append(".ACTPARM.").append(_parmName).append(".ENUM.").append(att_string);	

					_displayableParmOptions[i] = _lookupAppBundleString(key.toString(), att_string);
					
				}
			}
		}
	}

	/**
	 * Returns true if the emitter rules contain a parm which is an Attribute list selection option
	 * 
	 * @param propertySet
	 *            - the emitter rules
	 */
	public static boolean needsAttrList(PropertySet propertySet) {
		boolean result = false;

		// True when any parm is an attribute list ("16975") whose selection type is "16976".
		Array parms = (Array) propertySet.getProperty("16971");

		if (parms != null) {
			for (int i = 0; i < parms.size(); i++) {
				PropertySet parm = (PropertySet) parms.at(i);

				String parmType = (String) parm
						.getProperty("16978");

				if (parmType != null && parmType.equals("16975")) {
					String parmSelection = (String) parm
							.getProperty("16973");

					if (parmSelection != null && parmSelection.equals("16976")) {
						return true;
					}
				}
			}
		}

		return result;
	}
}
