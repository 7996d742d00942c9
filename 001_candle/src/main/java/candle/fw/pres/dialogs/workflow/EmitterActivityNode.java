package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import java.security.InvalidParameterException;

/**
 * An emitter activity (such as Take Action): the server's rule of its type lists its parameters
 * ("16971"), which the user sets in WorkflowEditorEmitterDialog. ACTIVITY_ACTINFO holds the
 * activity type followed by the parameter values, ACTIVITY_AUTOSOPT whether it runs once
 * (WorkflowEditorEmitterPanelHandler.ONCE_ONLY) or for each row of data, ACTIVITY_ACTINFO2 the
 * attributes it passes on (when its rule has an attribute list parameter).
 */
class EmitterActivityNode extends ActivityNodeBase {
   static Unit unit = new Unit("EmitterActivityNode", "candle.fw.pres.dialogs.workflow", "1.1");
   static PropertySet EC2Cond = new PropertySet();
   static PropertySet Cond2EC = new PropertySet();

   static {
      _addCondition(EC2Cond, Cond2EC, WorkflowPolicyModel.bundle.getString("KFWwfl004"),  // The action succeeded
                    new String[]{ WorkflowPolicyModel.EC_SUCCESS, WorkflowPolicyModel.EC_ALWAYS });
      _addCondition(EC2Cond, Cond2EC, WorkflowPolicyModel.bundle.getString("KFWwfl007"),  // WFA encounters an error
                    new String[]{ WorkflowPolicyModel.EC_OTHERS, WorkflowPolicyModel.EC_PROBLEM, WorkflowPolicyModel.EC_FAILURE });
   }

   public EmitterActivityNode(String name, PropertySet properties, PropertyElement activityRule) {
      super(name, properties);
      _initRules(activityRule);
      String parms = (String) getProperty(WorkflowPolicyModel.ACTIVITY_ACTINFO);
      if (parms != null)
         _setParms(parms, null);   // labelled now that its rule is known
      else
         resetPrototypeDefaults();
   }

   protected PropertySet _getEC2Cond() {
      return EC2Cond;
   }

   protected PropertySet _getCond2EC() {
      return Cond2EC;
   }

   /** The activity type: the name of its rule */
   private String _getType() {
      return (String) getProperty(WorkflowPolicyModel.ACTIVITY_TYPESTR);
   }

   /** The rule's display name, else the activity type */
   private String _getDisplayName() {
      PropertyElement rules = getRulesPE();
      Object displayName = (rules != null && rules.getValue() instanceof PropertySet)
            ? ((PropertySet) rules.getValue()).getProperty(RULE_DISPLAYNAME) : null;
      return (displayName != null) ? (String) displayName : _getType();
   }

   /** Set the parameters (the type followed by the values) and the label; undoably when a model is given */
   private void _setParms(String parms, WorkflowPolicyModel aModel) {
      String type = _getType();
      String values = (type != null && parms.startsWith(type)) ? parms.substring(type.length()).trim() : parms;
      _setParameter(WorkflowPolicyModel.ACTIVITY_ACTINFO, parms, aModel);
      _setParameter(WorkflowPolicyModel.CSS_PROPERTY_NAME,
            FixMessageFormat.format(WorkflowPolicyModel.bundle.getString("KFWwf022em"), new String[]{ _getDisplayName(), values }), aModel);
   }

   /** Prompt for the parameters and the operation mode in the emitter dialog */
   public boolean promptForActivityParameters(WorkflowPolicyModel policyModel, boolean saveUndoState) throws Exception {
      Function function = unit.entry(entryOf.Public, "promptForActivityParameters(WorkflowPolicyModel, boolean)");
      PBasedPanelDataPool pool = new PBasedPanelDataPool();
      pool.setInitialValue("Type", _getType());
      pool.setInitialValue("Rules", (getRulesPE() == null) ? null : getRulesPE().getValue());
      pool.setInitialValue("Icon", null);
      pool.setInitialValue("Parms", getProperty(WorkflowPolicyModel.ACTIVITY_ACTINFO));
      pool.setInitialValue("OpMode", getProperty(WorkflowPolicyModel.ACTIVITY_AUTOSOPT, WorkflowEditorEmitterPanelHandler.ONCE_ONLY));
      pool.setInitialValue("Attributes", getProperty(WorkflowPolicyModel.ACTIVITY_ACTINFO2, ""));
      pool.setInitialValue("AttrGroups", policyModel.getAttrGroupsFromModel());
      WorkflowEditorEmitterDialog dlg = new WorkflowEditorEmitterDialog(null, pool, policyModel.isEditable());
      dlg.setVisible(true);
      if (!dlg.okPressed())
         return function.exitFunction(false);
      WorkflowPolicyModel aModel = saveUndoState ? policyModel : null;
      _setParms((String) pool.getCurrentValue("Parms"), aModel);
      _setParameter(WorkflowPolicyModel.ACTIVITY_AUTOSOPT, pool.getCurrentValue("OpMode"), aModel);
      if (WorkflowEditorEmitterPanelHandler.needsAttrList((PropertySet) getRulesPE().getValue()))
         _setParameter(WorkflowPolicyModel.ACTIVITY_ACTINFO2, pool.getCurrentValue("Attributes"), aModel);
      if (saveUndoState)
         policyModel.setUndoModelAdjusting(false);
      return function.exitFunction(true);
   }

   private Object getProperty(String name, Object defaultValue) {
      Object value = getProperty(name);
      return (value == null) ? defaultValue : value;
   }

   /** A prototype has the type alone for parameters */
   public void resetPrototypeDefaults() {
      if (_getType() != null)
         _setParms(_getType(), null);
   }

   protected void _setPropertiesFromDef(PropertySet properties) {
      String parms = (String) properties.getProperty(WorkflowPolicyModel.ACTIVITY_ACTINFO);
      if (parms == null || parms.length() == 0)
         throw new InvalidParameterException("Emitter parameters are missing");
   }
} // End: EmitterActivityNode
