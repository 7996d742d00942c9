/*
 * Decides whether the situation properties action is enabled for a selected target, and when the
 * action runs, opens the situation properties dialog on that target. Both methods first turn the
 * target into a property set. A wrapped object under "-13029" is used directly, a common event row
 * or other table row is copied into a new PBasedModel, and any other PBased is used as it is.
 * Enablement reads "-1036" in ONE mode or "-1037" in MANY mode, and stays false while any
 * SituationPropertiesDialog instance exists. Execute pauses auto refresh and the workspace refresh
 * options, runs the dialog, and restores both afterwards.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.SituationHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;

public class SituationsActionHandler extends ActionHandlerAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;
    public static final String CLASSNAME = SituationsActionHandler.class.getName();
    /**
     * Trace unit shared by every method; each method opens a Function entry from it and must exit
     * through that entry.
     */
    static Unit unit = null;
    
    static {
        unit = new Unit(CLASSNAME, "candle.fw.pres.dialogs", "1.11");
    }
    
    /**
     * Only a single target can be enabled; with zero or several targets the result is false, and
     * count is not consulted.
     */
    public boolean isEnabled(Hashtable context, Object[] targets, Object[] modes, int count)
    {
        boolean retValue = false;
        if (targets.length == 1)
        {
            retValue = isEnabled(context, targets[0], modes);
        }
        return retValue;
    }
    
    /**
     * The result is returned through function.exitFunction, so every path, including the early
     * tree-node return, closes its trace entry. mode[0] is expected to be the String "ONE" or
     * "MANY"; any other value leaves the result false.
     */
    public boolean isEnabled(Hashtable contextInformation, Object target, Object[] mode)
    {
        Function function = null;
        function = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object,Object[])");
        boolean enabledStatus = false;
        
        // While any properties dialog instance exists, the whole check is skipped and the result
        // stays false.
        if (SituationPropertiesDialog.instanceCount() == 0)
        {
            String modeString = (String)mode[0];
            PBased retrievedProperties = null;
            // Tree nodes of the dialog's own SelectedTreeNode type are never enabled.
            if (target instanceof SituationPropertiesDialog.SelectedTreeNode)
                return function.exitFunction(enabledStatus);
            if (target instanceof PBased)
            {
                // A target that wraps another PBased under "-13029" is judged by that inner
                // object's flags instead of its own.
                Object localTarget = ((PBased)target).getProperty("-13029");
                if (localTarget != null && localTarget instanceof PBased)
                {
                    retrievedProperties = (PBased)localTarget;
                }
                else if (CommonEventUtil.isCommonEventRow(target))
				{
					// Common event rows use their own column names, so they are mapped onto the
					// ISITSTSH.* keys; a missing column becomes "".
					PBasedTable.Row targetRow = (PBasedTable.Row)target;
					PBasedModel modifiableModel = new PBasedModel();
				
					// With long names on, SHORTNAME becomes SITNAME and NAME becomes FULLNAME,
					// falling back to the short name; for example, SHORTNAME "a" with no NAME puts
					// "a" into SITNAME, FULLNAME and "-1022".
					if (SituationHelper.isSituationLongNameEnabled)
					{
						String shortName = (String)targetRow.getProperty("SHORTNAME", "");
						String fullName = (String) targetRow.getProperty("NAME", shortName);
						modifiableModel.putProperty("ISITSTSH.SITNAME", shortName);
						modifiableModel.putProperty("ISITSTSH.FULLNAME", fullName);						
                        modifiableModel.putProperty("-1022",fullName);						
					}
					else
					{
						modifiableModel.putProperty("ISITSTSH.SITNAME", targetRow.getProperty("NAME", ""));
					    modifiableModel.putProperty("-1022", targetRow.getProperty("NAME", ""));
					}
					
					modifiableModel.putProperty("ISITSTSH.NODE", targetRow.getProperty("COMMONEVENT_ITMNODE", ""));
					modifiableModel.putProperty("ISITSTSH.ORIGINNODE", targetRow.getProperty("SOURCE", ""));
					modifiableModel.putProperty("ISITSTSH.ATOMIZE", targetRow.getProperty("DISPLAYITEM", ""));
					modifiableModel.putProperty("ISITSTSH.DELTASTAT", targetRow.getProperty("STATUS", ""));
					modifiableModel.putProperty("ISITSTSH.TYPE", targetRow.getProperty("EVENTTYPE", ""));
					modifiableModel.putProperty("ISITSTSH.GBLTMSTMP", targetRow.getProperty("TIMECREATED", ""));
					modifiableModel.putProperty("ISITSTSH.LCLTMSTMP", targetRow.getProperty("TIMEMODIFIED", ""));
					// The wildcard modify permission is stored as "-1036" and drives ONE mode. No
					// "-1037" is set, so a row built here is never enabled in MANY mode.
					boolean userperm = UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY");
					if (modifiableModel != null)
						modifiableModel.putProperty("-1036", userperm);
					retrievedProperties = modifiableModel;
				}
				else if (target instanceof PBasedTable.Row) {
                    PBasedTable.Row targetRow = (PBasedTable.Row)target;
                    PBasedModel modifiableModel = new PBasedModel();
                    modifiableModel.putProperty("ISITSTSH.SITNAME", targetRow.getProperty("KFWTSIT.EA_SITNAME", ""));
                    if (SituationHelper.isSituationLongNameEnabled) {
                        modifiableModel.putProperty("ISITSTSH.FULLNAME", targetRow.getProperty("KFWTSIT.EA_FULLNAME", ""));
                    }
                    modifiableModel.putProperty("ISITSTSH.NODE", targetRow.getProperty("KFWTSIT.EA_NODE", ""));
                    modifiableModel.putProperty("ISITSTSH.ORIGINNODE", targetRow.getProperty("KFWTSIT.EA_ORIGINNODE", ""));
                    modifiableModel.putProperty("ISITSTSH.ATOMIZE", targetRow.getProperty("KFWTSIT.EA_ATOMIZE", ""));
                    modifiableModel.putProperty("ISITSTSH.DELTASTAT", targetRow.getProperty("KFWTSIT.EA_DELTASTAT", ""));
                    modifiableModel.putProperty("ISITSTSH.TYPE", targetRow.getProperty("KFWTSIT.EA_TYPE", ""));
                    modifiableModel.putProperty("ISITSTSH.GBLTMSTMP", targetRow.getProperty("KFWTSIT.EA_GBLTMSTMP", ""));
                    modifiableModel.putProperty("ISITSTSH.LCLTMSTMP", targetRow.getProperty("KFWTSIT.EA_LCLTMSTMP", ""));
                    modifiableModel.putProperty("-1036", UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY"));
                    retrievedProperties = modifiableModel;
                }
				else
				    retrievedProperties = (PBased)target;
                
			}

			
			if (retrievedProperties != null)
            {
                // MANY mode needs "-1037" to be Boolean true; a missing value counts as false.
                if (modeString.equals("MANY"))
                {
                    Boolean enableForMulti = (Boolean)retrievedProperties.getProperty("-1037");
                    if (enableForMulti == null || !enableForMulti)
                        enabledStatus = false;
                    else
                        enabledStatus = true;
                    
                    // A status in the context under "-16506" takes precedence; without it, the
                    // status is read from the row's STATUS or KFWTSIT.EA_DELTASTAT column.
                    String situationHistoryStatus = (String)contextInformation.get("-16506");
                    if (situationHistoryStatus == null) {
                        if (CommonEventUtil.isCommonEventRow(target))
						    situationHistoryStatus = (String)((PBasedTable.Row)target).getProperty("STATUS");
					    else if (target instanceof PBasedTable.Row) {
						    PBasedTable.Row targetRow = (PBasedTable.Row)target;
						    situationHistoryStatus = (String)targetRow.getProperty("KFWTSIT.EA_DELTASTAT");
                        }
                    }
                    
                    // A status of "D" disables MANY mode even when "-1037" is true.
                    if (situationHistoryStatus != null && situationHistoryStatus.equals("D"))
					    enabledStatus = false;
                } else if (modeString.equals("ONE"))
				{
                    // ONE mode needs "-1036" to be Boolean true; a missing value counts as false.
                    Boolean enableForOne = (Boolean)retrievedProperties.getProperty("-1036");
                    if (enableForOne == null || !enableForOne)
                        enabledStatus = false;
                    else
                        enabledStatus = true;
				}
            }

        }
        
        if (function.isTracing(classOf.Detail))
            function.print("Enabled for edit ==>" + mode[0] + "\n" + "   The result ==>" + enabledStatus);
        return function.exitFunction(enabledStatus);
    }
    
    /**
     * Builds the object the dialog opens on, using the same target rules as isEnabled, then runs
     * the dialog with refreshing held off.
     */
    public void execute(Hashtable context, Object target, Object[] modes)
    {
        Function function = null;
        function = unit.entry(entryOf.Public, "execute()");
        MutablePBased targetObject = null;
        
        boolean cevUsed = false;
        // Flyover rows and table rows mark the dialog as stand-alone through setStandAlone below.
        if(target instanceof EventFlyoverRow || target instanceof PBasedTable.Row) {
        	//CommonEvent/Tabular Situavail
        	cevUsed = true;
        }
        if (target instanceof PBased)
        {
            Object localTarget = ((PBased) target).getProperty("-13029");
            if (localTarget != null && localTarget instanceof PBased)
                targetObject = (MutablePBased)localTarget;
            else if (target instanceof PBasedTable.Row) {
            	PBasedTable.Row targetRow = (PBasedTable.Row)target;
            	// A table row without a wrapped object gets a new model that names the situation
            	// and carries the modify permission under "-1036".
            	boolean userperms = UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY");
                boolean permFlag = userperms;
            	String name = null;
                if (CommonEventUtil.isCommonEventRow(targetRow)){
                    // For common event rows, NAME is used with long names on and SHORTNAME
                    // otherwise.
                    name = SituationHelper.isSituationLongNameEnabled ? (String)targetRow.getProperty("NAME", "") : (String)targetRow.getProperty("SHORTNAME", "");
                    if (function.isTracing(classOf.Detail))
                        function.print("Siutation name from common event viewer row= "+name);
                    }
                else
                {
                    // For other rows, KFWTSIT.EA_FULLNAME is used with long names on and
                    // KFWTSIT.EA_SITNAME otherwise.
                    name = SituationHelper.isSituationLongNameEnabled ? (String)targetRow.getProperty("KFWTSIT.EA_FULLNAME", "") : (String)targetRow.getProperty("KFWTSIT.EA_SITNAME", "");
                    if (function.isTracing(classOf.Detail))
                        function.print("Siutation name from KFWTSIT.EA_FULLNAME= "+name);
                }
                targetObject = new PBasedModel();
           		targetObject.putProperty("-1021"+"A", "SITUATION");
           		targetObject.putProperty("-1036", permFlag);
           		targetObject.putProperty("NAV_CTX_UNKNOWN",true);
           		targetObject.putProperty("-1021","SITUATION");
           		targetObject.putProperty("-1022",name);
           		// With long names on, "-1022" holds the full name and "-1020" gets the short name.
           		// The inner check repeats the outer condition, so common event rows always take
           		// SHORTNAME here.
           		if(SituationHelper.isSituationLongNameEnabled){
           	    	if(CommonEventUtil.isCommonEventRow(targetRow))
           	    	{
           	    		String sitname = (String)(SituationHelper.isSituationLongNameEnabled ? ((PBasedTable.Row)target).getProperty("SHORTNAME", "") : ((PBasedTable.Row)target).getProperty("NAME", ""));
                      
           	    		targetObject.putProperty("-1020",sitname);
           	    	}
           	    	else
           	    	{
           	    		String sitname = (String)((PBasedTable.Row)target).getProperty("KFWTSIT.EA_SITNAME", "");
                        targetObject.putProperty("-1020",sitname);
           	    	}
           	       				
           		}
            }
            else
                targetObject = (MutablePBased)target;
        }

        // The context must hold a Workspace under "WORKSPACE"; the component of its parent
        // container becomes the dialog's parent.
        Workspace currentWorkspace = (Workspace)context.get("WORKSPACE");
        Component parent = (Component)currentWorkspace.getParentContainer().getComponent();
        ContextGroup group = currentWorkspace.getContextGroup();
        // Auto refresh is paused, when a context group exists, and the refresh options are
        // disabled for as long as the dialog runs.
        if (group != null)
            group.pauseAutoRefresh();
        currentWorkspace.enableRefreshOptions(false);
        if (function.isTracing(classOf.Detail))
        {
            if (targetObject == null)
                function.print("ObjectAction Target is null");
            else
                function.print("ObjectAction Target is " + targetObject.getClass().getName());
        }
        // targetObject must be a PBasedModel at this point. The dialog is then made, initialised,
        // marked stand-alone or not, and run in that order.
        SituationPropertiesDialog situationDialog = SituationPropertiesDialog.make((Container)parent, (PBasedModel)targetObject, currentWorkspace);
        situationDialog.init();
        situationDialog.setStandAlone(cevUsed);
        situationDialog.run();
        currentWorkspace.enableRefreshOptions(true);
        // Auto refresh resumes only when the workspace still reports it as active and a context
        // group exists.
        if (currentWorkspace.isAutoRefreshActive() && group != null)
        {
            group.resumeAutoRefresh();
        }
        function.exit();
    }
}
