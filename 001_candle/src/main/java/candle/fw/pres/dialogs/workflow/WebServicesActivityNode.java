package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;

/**
 * A Web Services activity: it calls a web service. Its definition has the type SOAP; its own
 * type (the rule it comes from) and the parameters of the call are kept in ACTIVITY_ACTINFO,
 * a WorkflowEditorWebServicesPanelHandler.HashtableFormatted, under ACTIVITY_TYPESTR_KEY.
 */
class WebServicesActivityNode extends ActivityNodeBase {
   static PropertySet EC2Cond = new PropertySet();
   static PropertySet Cond2EC = new PropertySet();

   static {
      _addCondition(EC2Cond, Cond2EC, WorkflowPolicyModel.bundle.getString("KFWwfl012"),  // Web service call succeeded
                    new String[]{ WorkflowPolicyModel.EC_SUCCESS, WorkflowPolicyModel.EC_ALWAYS });
      _addCondition(EC2Cond, Cond2EC, WorkflowPolicyModel.bundle.getString("KFWwfl007"),  // WFA encounters an error
                    new String[]{ WorkflowPolicyModel.EC_OTHERS, WorkflowPolicyModel.EC_PROBLEM, WorkflowPolicyModel.EC_FAILURE });
   }

   public WebServicesActivityNode(String name, PropertySet properties, PropertyElement activityRule) {
      super(name, properties);
      _initRules(activityRule);
   }

   protected PropertySet _getEC2Cond() {
      return EC2Cond;
   }

   protected PropertySet _getCond2EC() {
      return Cond2EC;
   }

   /** The definition has type SOAP; the activity's type goes into its web service properties */
   public PropertySet getDefFromProperties() {
      PropertySet props = super.getDefFromProperties();
      WorkflowEditorWebServicesPanelHandler.HashtableFormatted webServices = new WorkflowEditorWebServicesPanelHandler.HashtableFormatted();
      String webServiceStr = (String) props.getProperty(WorkflowPolicyModel.ACTIVITY_ACTINFO);
      if (webServiceStr != null && webServiceStr.length() > 0)
         webServices.fromString(webServiceStr);
      String type = (String) props.getProperty(WorkflowPolicyModel.ACTIVITY_TYPESTR);
      if (type != null && !type.equals(WorkflowPolicyModel.SOAP_ACTIVITY_TYPE))
         webServices.put(WorkflowPolicyModel.ACTIVITY_TYPESTR_KEY, type);
      props.putProperty(WorkflowPolicyModel.ACTIVITY_ACTINFO, webServices.toString());
      props.putProperty(WorkflowPolicyModel.ACTIVITY_TYPESTR, WorkflowPolicyModel.SOAP_ACTIVITY_TYPE);
      return props;
   }
} // End: WebServicesActivityNode
