package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import java.security.InvalidParameterException;

import javax.swing.JOptionPane;

/**
 * This class implements behavior dependent on the Wait for Situation Reset.
 * It holds the Wait For Situation Reset-specific properties and implements the logic
 * used by WorkflowPolicyModel to move or link an activity which is a Wait For Situation Reset.
 *  
 */
class WaitForSitResetActivityNode extends SituationActivityNodeBase {
   static Unit unit = new Unit("WaitForSitResetActivityNode", "candle.fw.pres.dialogs.workflow", "1.4");
   /**
    * EC2Cond maps several definition codes onto two conditions, but Cond2EC maps each condition
    * back to one code, so *ALWAYS is read as has-reset and written back as *SUCCESS, while
    * *PROBLEM and *FAILURE are written back as *OTHERS.
    */
   static PropertySet EC2Cond = new PropertySet();
   static PropertySet Cond2EC = new PropertySet();
   final static String COND_SIT_HAS_RESET = WorkflowPolicyModel.bundle.getString("KFWwfl009"); // Situation has reset
   final static String COND_ERROR = WorkflowPolicyModel.bundle.getString("KFWwfl007"); // WFA encounters an error

   static PropertyElement _activityRules = null;
   static boolean _supportedByCMS = false;

   static {
      EC2Cond.putProperty("*SUCCESS", COND_SIT_HAS_RESET);
      EC2Cond.putProperty("*ALWAYS", COND_SIT_HAS_RESET);
      EC2Cond.putProperty("*PROBLEM", COND_ERROR);
      EC2Cond.putProperty("*FAILURE", COND_ERROR);
      EC2Cond.putProperty("*OTHERS", COND_ERROR);
      Cond2EC.putProperty(COND_SIT_HAS_RESET, "*SUCCESS");
      Cond2EC.putProperty(COND_ERROR, "*OTHERS");
   }

   /** Create Wait for Situation Reset from passed-in name &amp; properties */
   public WaitForSitResetActivityNode(String name, PropertySet properties, PropertyElement activityRules) {
      super(name, properties);
      // Rules and CMS support come from the first instance only; activityRules passed to later
      // constructors are ignored.
      if (_activityRules == null) {
         // All instances have the same ruleset, so only do this once
         _activityRules = activityRules;
         _supportedByCMS = _isSupportedByCMS();
      }
      if (!_supportedByCMS) {
         // Show the activity as unsupported when the CMS does not support it
         _showAsUnsupported();
      }
      _setIconsFromRules(_activityRules);
   }


   public String getSituationName() {
      return (String) getProperty("SituationName");
   }

   /** Set new Situation Name behavior */
   private void _setSituationName(String key, WorkflowPolicyModel aModel) {
      String takenKey = key;
      String uid = key;
      // With long names enabled, the key may be replaced by another situation name, and that is
      // what gets stored; uid is the label text, taken from the display name or else the
      // definition's "-1022" property.
      if (SituationHelper.isSituationLongNameEnabled && key != null && key.length() > 0) {
         String altKey = SituationHelper.getSituationName(key);
         if (altKey != null)
            takenKey = altKey;
         uid = SituationHelper.getSituationDisplayName(takenKey);
         if (uid == null) {
            PBased situationDef = SituationHelper.GetSituationDefinition(takenKey);
            if (situationDef != null)
               uid = (String) situationDef.getProperty("-1022");
         }
      }
      // Without a model the properties are set directly and cannot be undone; the reset and
      // definition-loading paths take this route.
      if (aModel == null) {
         setProperty("SituationName", takenKey);
         String label = null;
         // The label falls back to the stored name when no non-empty uid was found.
         if ((uid != null) && (uid.length() > 0)) {
            label = FixMessageFormat.format(WorkflowPolicyModel.bundle.getString("KFWwf022ab"), new String[]{ uid });
         }
         else {
            label = FixMessageFormat.format(WorkflowPolicyModel.bundle.getString("KFWwf022ab"), new String[]{ takenKey });
         }
         setProperty("name", label);
      }
      else {
         // Undoable
         if (!((String) getProperty("SituationName")).equals(takenKey)) {
            aModel.setUndoableObjectProperty(this, "SituationName", takenKey);
            String label = WorkflowPolicyModel.bundle.getString("KFWwf022aab");
            if ((uid != null) && (uid.length() > 0)) {
               label = FixMessageFormat.format(WorkflowPolicyModel.bundle.getString("KFWwf022ab"), new String[]{ uid });
            }
            else {
               label = FixMessageFormat.format(WorkflowPolicyModel.bundle.getString("KFWwf022ab"), new String[]{ takenKey });
            }
            aModel.setUndoableObjectProperty(this, "name", label);
         }
      }
   }
   
   /** Prompt user for activity-specific parameters, like Situation Name */
   public boolean promptForActivityParameters(WorkflowPolicyModel policyModel, boolean saveUndoState) throws Exception {
      // An unsupported activity shows an information message and reports no change without opening
      // the dialog.
      if (!_supportedByCMS) {
         JOptionPane.showMessageDialog(null,
               WorkflowPolicyModel._getUnsupportedFeatureMsg(super.getActivityVersion()),
               WorkflowPolicyModel.bundle.getString("KFWwfdt00r"),
               JOptionPane.INFORMATION_MESSAGE);
         return false;
      }
      boolean wasChanged = false;
      PBasedPanelDataPool paramProperties = new PBasedPanelDataPool();
      paramProperties.setInitialValue("SituationName", getSituationName());
      WorkflowEditorSituationListDialog dlg = new WorkflowEditorSituationListDialog(
            null,
            null,
            paramProperties,        // props
            policyModel.isEditable());
      dlg.setVisible(true);
      if (dlg.okPressed()) {
         // The model is passed only when undo state is saved, so only then is the change recorded
         // as undoable.
         _setSituationName(
               (String) paramProperties.getCurrentValue("SituationName"),
               ((saveUndoState) ? policyModel : null));  // WPM if UNDO, else null
         // Adjusting is cleared only after OK with saveUndoState; a cancelled dialog leaves it as
         // the caller set it.
         if (saveUndoState)
            policyModel.setUndoModelAdjusting(false);
         wasChanged = true;
      }
      // True whenever OK was pressed, even if the same situation was chosen again.
      return wasChanged;
   }

   /** Returns the (condition) link type to be used for the link from this activity to the passed in target */
   public String promptForLinkType(String defaultLinkType, boolean doSuppressPrompt)
         throws Exception {
      boolean wasDefaultizedType = false;
      // Was passed-in value null?
      if (defaultLinkType == null || defaultLinkType.length() < 1) {
         // yes, so use the default condition.
         defaultLinkType = COND_SIT_HAS_RESET;
         wasDefaultizedType = true;
      }
      // The flag tells the shared prompt whether the default condition was substituted for a
      // missing caller value.
      return _promptForLinkType(defaultLinkType, Cond2EC, doSuppressPrompt, wasDefaultizedType);
   }

   /** Translate -- convert condition from EC to conditionName */
   public String translateConditionFromDef(String propertyFromDef) {
      return (String) EC2Cond.getProperty(propertyFromDef);
   }
   /** Translate -- convert condition from conditionName to EC */
   public String translateConditionToDef(String propertyName) {
      return (String) Cond2EC.getProperty(propertyName);
   }

   /** Reset fields to base prototype defaults */
   public void resetPrototypeDefaults() {
      _setSituationName("", null);
   }

   /** Set activity-specific properties from an activity definition message */
   protected void _setPropertiesFromDef(PropertySet properties) {
      // Key "16950" is the same one getDefFromProperties writes, so the situation name survives a
      // save and reload.
      String situationName = (String) properties.getProperty("16950");
      if ((situationName != null) && (situationName.length() != 0)) {
         _setSituationName(situationName, null);
      }
      else {
         // A definition without a situation name is rejected rather than loaded with an empty
         // name.
         throw new InvalidParameterException("Situation name is missing");
      }
   }

   /** Flatten method -- create a property set that can go in a collection */
   public PropertySet getDefFromProperties() {
      final Object nullResult = null;   // debug
      final Function function = unit.entry(entryOf.Public, "getDefFromProperties()");
      PropertySet props = super.getDefFromProperties();
      props.putProperty("16950", getSituationName());
      // Uses the rules shared by all instances, which the first constructor set.
      props.putProperty("16956", _activityRules.getName());
      props.putProperty("16957", "*NO"); // force NO
      return (PropertySet) function.exitFunction(props);
   }

   public PropertyElement getRulesPE() {
      return _activityRules;
   }

} // End: WaitForSitResetActivityNode
