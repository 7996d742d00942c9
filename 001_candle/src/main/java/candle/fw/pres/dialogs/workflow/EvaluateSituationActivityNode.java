package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;

/**
 * The Evaluate a Situation Now activity: it evaluates its situation once and goes on along
 * the "true" or the "false" links; its situation's attribute groups are available along the
 * "true" links.
 */
class EvaluateSituationActivityNode extends SituationActivityNodeBase {
   static PropertySet EC2Cond = new PropertySet();
   static PropertySet Cond2EC = new PropertySet();

   static {
      _addCondition(EC2Cond, Cond2EC, WorkflowPolicyModel.bundle.getString("KFWwfl002"),  // Situation is true
                    new String[]{ WorkflowPolicyModel.EC_TRUE, WorkflowPolicyModel.EC_SUCCESS, WorkflowPolicyModel.EC_ALWAYS });
      _addCondition(EC2Cond, Cond2EC, WorkflowPolicyModel.bundle.getString("KFWwfl003"),  // Situation is false
                    new String[]{ WorkflowPolicyModel.EC_FALSE });
      _addCondition(EC2Cond, Cond2EC, WorkflowPolicyModel.bundle.getString("KFWwfl007"),  // WFA encounters an error
                    new String[]{ WorkflowPolicyModel.EC_OTHERS, WorkflowPolicyModel.EC_PROBLEM, WorkflowPolicyModel.EC_FAILURE });
   }

   public EvaluateSituationActivityNode(String name, PropertySet properties, PropertyElement activityRule) {
      super(name, properties);
      _initRules(activityRule);
   }

   protected String _getLabelKey() {
      return "KFWwf022ae";
   }

   protected PropertySet _getEC2Cond() {
      return EC2Cond;
   }

   protected PropertySet _getCond2EC() {
      return Cond2EC;
   }
} // End: EvaluateSituationActivityNode
