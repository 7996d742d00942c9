package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import java.security.InvalidParameterException;

import javax.swing.JOptionPane;

/**
 * The base of the activities that act on a situation: they hold its name ("SituationName";
 * ACTIVITY_ACTINFO in the definition), are labelled with its display name, prompt for it
 * with WorkflowEditorSituationListDialog, and provide the situation's attribute groups to the
 * activities that follow them when the situation is true.
 */
abstract class SituationActivityNodeBase extends ActivityNodeBase {
   public final static String SITUATION_NAME = "SituationName";

   protected SituationActivityNodeBase(String name, PropertySet properties) {
      super(name, properties);
   }

   public String getSituationName() {
      return (String) getProperty(SITUATION_NAME);
   }

   /** The bundle key of the label, with the situation's display name as argument */
   protected String _getLabelKey() {
      return "KFWwf022ab";
   }

   /** Set the situation (by name or display name) and the label; undoably when a model is given */
   protected void _applySituationName(String key, WorkflowPolicyModel aModel) {
      String takenKey = key;
      String uid = key;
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
      String label = FixMessageFormat.format(WorkflowPolicyModel.bundle.getString(_getLabelKey()),
            new String[]{ (uid != null && uid.length() > 0) ? uid : takenKey });
      _setParameter(SITUATION_NAME, takenKey, aModel);
      _setParameter(WorkflowPolicyModel.CSS_PROPERTY_NAME, label, aModel);
   }

   /** Prompt for the situation */
   public boolean promptForActivityParameters(WorkflowPolicyModel policyModel, boolean saveUndoState) throws Exception {
      if (!_isSupportedByCMS()) {
         JOptionPane.showMessageDialog(null,
               WorkflowPolicyModel._getUnsupportedFeatureMsg(getActivityVersion()),
               WorkflowPolicyModel.bundle.getString("KFWwfdt00r"),
               JOptionPane.INFORMATION_MESSAGE);
         return false;
      }
      PBasedPanelDataPool paramProperties = new PBasedPanelDataPool();
      paramProperties.setInitialValue(SITUATION_NAME, getSituationName());
      WorkflowEditorSituationListDialog dlg = new WorkflowEditorSituationListDialog(null, null, paramProperties,
            policyModel.isEditable());
      dlg.setVisible(true);
      if (!dlg.okPressed())
         return false;
      _applySituationName((String) paramProperties.getCurrentValue(SITUATION_NAME), saveUndoState ? policyModel : null);
      if (saveUndoState)
         policyModel.setUndoModelAdjusting(false);
      return true;
   }

   /** The situation's attribute groups along a "situation is true" link; none along the others */
   public Array getProvidedAttrGroups(String condition) {
      String endcode = translateConditionToDef(condition);
      if (WorkflowPolicyModel.EC_SUCCESS.equals(endcode) || WorkflowPolicyModel.EC_TRUE.equals(endcode)) {
         try {
            return SituationHelper.GetSituationGroupNames(getSituationName());
         }
         catch (Exception e) {
            // the situation is gone: it provides nothing
         }
      }
      return new Array();
   }

   public void resetPrototypeDefaults() {
      _applySituationName("", null);
   }

   protected void _setPropertiesFromDef(PropertySet properties) {
      String situationName = (String) properties.getProperty(WorkflowPolicyModel.ACTIVITY_ACTINFO);
      if ((situationName == null) || (situationName.length() == 0))
         throw new InvalidParameterException("Situation name is missing");
      _applySituationName(situationName, null);
   }

   public PropertySet getDefFromProperties() {
      PropertySet props = super.getDefFromProperties();
      props.putProperty(WorkflowPolicyModel.ACTIVITY_ACTINFO, getSituationName());
      return props;
   }
} // End: SituationActivityNodeBase
