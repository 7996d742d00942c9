/*
 * Decides whether each situation action (start, stop, select, new, delete, create another, assign,
 * unassign, unassign all and the three override actions) is enabled for the selected objects, and
 * carries the action out. The action name is always read from params[0]. The multi-target
 * isEnabled checks each target in turn through the single-target form. The single-target execute
 * forwards every action except select, new and another to the array form. Enablement depends on
 * the target's properties, the navigation context, the dialog stored in the context under
 * "SituationPropertiesDialog", and two static values fixed at class load: the hub affinity key and
 * the override feature flag.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.SituationHelper;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.ObjectWrapper;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.util.Hashtable;

/**
 * Situation sub handler.  
 * Must have interface methods (see ActionHandler)...
 * 
 */

public class SituationActionHandler extends ActionHandlerAdapter 
{

    /**
     * Set once by the static block below. Only the three override actions read it; when false,
     * isEnabled refuses them whatever else holds.
     */
    private static boolean adaptiveAllowed = false;


    /**
     * Copyright statement to be include by interested parties.
     */
    public final static String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Name of this class.
     */
    public static final String CLASSNAME = SituationActionHandler.class.getName();

    /**
     * Trace context for this class.
     */
    static Unit unit = new Unit(CLASSNAME, "candle.fw.pres.dialogs", "1.38");  //$NON-NLS-1$//$NON-NLS-2$

    /**
     * Action names, compared with equals against params[0] in both isEnabled and execute, so they
     * must match exactly.
     */
    static final String ACTION_START = "START"; //$NON-NLS-1$

    static final String ACTION_STOP = "STOP"; //$NON-NLS-1$

    static final String ACTION_SELECT = "SELECT"; //$NON-NLS-1$

    static final String ACTION_NEW = "NEW"; //$NON-NLS-1$

    static final String ACTION_DELETE = "DELETE"; //$NON-NLS-1$

    static final String ACTION_ANOTHER = "ANOTHER"; //$NON-NLS-1$

    static final String ACTION_ASSIGN = "ASSIGN"; //$NON-NLS-1$

    static final String ACTION_UNASSIGN = "UNASSIGN"; //$NON-NLS-1$
    
    static final String ACTION_UNASSIGNALL = "UNASSIGNALL"; //$NON-NLS-1$
    
    static final String ACTION_ENABLE_OVERRIDES = "ENABLE_OVERRIDES"; //$NON-NLS-1$
    
    static final String ACTION_DISABLE_OVERRIDES = "DISABLE_OVERRIDES"; //$NON-NLS-1$
    
    static final String ACTION_REMOVE_OVERRIDES = "REMOVE_OVERRIDES"; //$NON-NLS-1$
    
    /**
     * Key of the CMS affinity, computed once at class load. For a node with a single affinity
     * string, assign and unassign stay enabled only when that string's key equals this one.
     */
    private static String HUB_AFF = Affinity.keyFromString(Affinity.getCMSAffinity().toString());

    /**
     * Runs once, after the HUB_AFF initializer above because static initializers run in textual
     * order. Feature "-17046" decides whether override actions can ever be enabled.
     */
    static 
    {
    	adaptiveAllowed = CNPGlobalAppContext.isFeatureSupported("-17046"); //$NON-NLS-1$

    }   
    /******************************************************************************
     * testing public methods                                                     *
     *                                                                            *
     ******************************************************************************/

    public boolean isEnabled(Hashtable context, Object targets[], Object[] params, int eventNumber)
    {
        Function fn = unit.entry(entryOf.Public, "isEnabled(Hashtable, Object[], Object[], int)"); //$NON-NLS-1$

        boolean ret = true;
        // An empty targets array skips both branches, so an empty selection reports enabled.
        if (targets.length == 1)
        {
            ret = isEnabled(context, targets[0], params);
        }
        else if (targets.length > 1)
        {
            // multiple selection
            String action = (String) params[0];
            // These three actions are refused for any selection of two or more targets, without
            // checking the targets themselves.
            if (action.equals(ACTION_NEW) || action.equals(ACTION_ANOTHER) || action.equals(ACTION_SELECT))
            {
                ret = false;
            }
            else
            {
                int i = 0;
                // Stops at the first refusal. For example, with three targets where the second is
                // refused, only two are checked and the result is false.
                while (ret && i < targets.length)
                {
                    // Each target is stored in the context under "-13029" before its own check.
                    // After the loop the entry holds the last target examined, not the first.
                    context.put("-13029", targets[i]); //$NON-NLS-1$
                    ret = isEnabled(context, targets[i], params);
                    i++;
                }
            }
        }
        // The result passes through the trace exit, which hands the boolean back, as the
        // single-target form also relies on.
        return fn.exitFunction(ret);
    }

    /**
     * Determines if the action named in {@code params[0]} is enabled for the given target.
     * 
     * @param context
     *                navigation context
     * @param target
     *                the selected object, a PBased
     * @param params
     *                {@code params[0]} is one of the action strings of this class
     * @return true if the action is enabled
     */
    public boolean isEnabled(Hashtable context, Object target, Object[] params)
    {
        Function fn = unit.entry(entryOf.Public, "isEnabled(Hashtable, Object, Object[])"); //$NON-NLS-1$

        boolean ret = true;
        String action = (String) params[0];
        
        PBased pbCurrent = (PBased) target;
        // The read-only flag defaults to FALSE when the target has no "-17015" property. It later
        // disables start, stop, another, the overrides, assign and unassign.
        boolean bReadOnly = ((Boolean) pbCurrent.getProperty("-17015", Boolean.FALSE)).booleanValue(); //$NON-NLS-1$
        
        // A status already in the context wins. Only when it is absent is a status derived from
        // the target below.
        String deltaStatus = (String) context.get("-16506");//can be null //$NON-NLS-1$

        
        // Fallback order for the status: a model uses its parent's ISITSTSH.DELTASTAT, a common
        // event row uses STATUS, and any other table row uses KFWTSIT.EA_DELTASTAT. The common
        // event test must stay before the generic row test, or common event rows would read the
        // wrong column.
        if (deltaStatus == null)//for event support
        {
	        if (target instanceof PBasedModel)
			{
				Object parent = ((PBased) target).getProperty("-1029"); //$NON-NLS-1$
		        if (parent instanceof PBased)
		        {
		            PBased pParent = (PBased)parent;
	        		if (pParent != null)
	        			deltaStatus = (String)pParent.getProperty("ISITSTSH.DELTASTAT"); //$NON-NLS-1$
		        }
			}
			else if (CommonEventUtil.isCommonEventRow(target))
				deltaStatus = (String) ((PBasedTable.Row)target).getProperty("STATUS"); //$NON-NLS-1$
			else if (target instanceof PBasedTable.Row)
				deltaStatus = (String) ((PBasedTable.Row)target).getProperty("KFWTSIT.EA_DELTASTAT"); //$NON-NLS-1$
        }

        // This early return comes before every other rule, so nothing later can re-enable Stop
        // when the status is "P".
        if (deltaStatus != null && deltaStatus.equals("P") && action.equals(ACTION_STOP)) //$NON-NLS-1$
        {
            return false;
        }

        boolean isReadOnly;
        PBased pEntry;
        
        if (target instanceof PBased)
            pEntry = (PBased)target;
        else
        	pEntry = (PBased)context.get("-13029"); //$NON-NLS-1$

        // Defaults to false when the entry lacks "NAV_CTX_UNKNOWN". When it is true, both assign
        // and unassign are refused.
        Boolean blnSituationUnknown = new Boolean (false);
        if (pEntry != null)
            blnSituationUnknown = (Boolean) pEntry.getProperty("NAV_CTX_UNKNOWN", new Boolean(false)); //$NON-NLS-1$

        // Read-only only ever lowers ret here. Actions not named keep their current value and may
        // still be refused by their own checks below.
        if (bReadOnly)
        {
            if (action.equals(ACTION_ANOTHER) || action.equals(ACTION_START) || action.equals(ACTION_STOP))
                ret = false;

            if (action.equals(ACTION_ENABLE_OVERRIDES) || action.equals(ACTION_DISABLE_OVERRIDES) || action.equals(ACTION_REMOVE_OVERRIDES))
                ret = false;
        }
        // Assign needs, in order: a known context, a root model in the dialog, passing the version
        // test, a writable target, node affinity or manual assignability, and the target not being
        // assigned yet.
        if (action.equals(ACTION_ASSIGN))
        {

            if (blnSituationUnknown)
            {
            	ret = false;
            }
            else
            {
            	// The context must hold the dialog for Assign, because it is dereferenced without
            	// a null check.
            	SituationPropertiesDialog dlg = (SituationPropertiesDialog) (context.get("SituationPropertiesDialog")); //$NON-NLS-1$
				
				PBased situation = dlg.rootModel();
				if (situation != null)
					ret = true;
				else
					ret = false;
				
				if (ret)
				{
					// Any exception while reading or parsing the affinities is swallowed, leaving
					// ret as it was set just above.
					try
					{
						// The version test applies only when the root model's "PNODE" flag is
						// true.
						isReadOnly = ((Boolean) situation.getProperty("PNODE", Boolean.FALSE)).booleanValue(); //$NON-NLS-1$
						if (isReadOnly)
						{
							String strSystemAffinity = (String) situation.getProperty("-1032"); //$NON-NLS-1$
							String strNavContextAffinity = (String) pbCurrent.getProperty("-1032"); //$NON-NLS-1$

							if (strSystemAffinity != null && strNavContextAffinity != null)
							{
								Affinity jSystemAffinity = new Affinity(strSystemAffinity);
								Affinity jNavContextAffinity = new Affinity(strNavContextAffinity);
								String strPsAff = jSystemAffinity.systems().toString();
								String strNavAff = jNavContextAffinity.systems().toString();
								
								// version component of the affinities
								int nPSVersion = jSystemAffinity.getVersion();
								int nNavVersion = jNavContextAffinity.getVersion();
								
								// The test refuses only when both affinities name the same systems
								// and the situation's version is older. For example, equal systems
								// with versions 2 and 3 refuses, while versions 3 and 3 leave ret
								// unchanged.
								if (strPsAff.equals(strNavAff) && nPSVersion < nNavVersion)
								{
									ret = false;
								}
							}
						}
					}
					catch (Exception e)
					{
					}

					//disable 'Assign' if target is read-only
					if (bReadOnly)
					{
						ret = false;
					}

					//disable 'Assign' if NavContext is Global node
					String sNavContextItmPropJSL = (String) pbCurrent.getProperty("-17007a"); //$NON-NLS-1$
					// When "-17007a" contains "*HSITNAME", the node affinities decide. Otherwise
					// the manual-assign flag in the else branch decides.
					if (sNavContextItmPropJSL != null && sNavContextItmPropJSL.indexOf("*HSITNAME") >= 0) //$NON-NLS-1$
					{
						PBased pNodes = ((PBased) pbCurrent.getProperty("-1000")); //$NON-NLS-1$
						if (pNodes != null)
						{
							Object oNodeAffinities = pNodes.getProperty("-1032"); //$NON-NLS-1$
							String sNodeAffinity = null;
							Array aNodeAffinities = null;
							Affinity agentAffinity = null;

							// A single affinity string must produce the same key as HUB_AFF.
							if (oNodeAffinities instanceof String)
							{
								sNodeAffinity = (String) oNodeAffinities;
								if (fn.isTracing(classOf.Detail))
									fn.print("Situation assign node affinity=" + sNodeAffinity); //$NON-NLS-1$
								if (sNodeAffinity != null && !Affinity.keyFromString(sNodeAffinity).equals(HUB_AFF))
									ret = false;
							}
							else
							{
								if (oNodeAffinities instanceof Array)
									aNodeAffinities = (Array) oNodeAffinities;
								// With two or more affinities, assign starts refused and is
								// re-enabled by the first entry that intersects the CMS affinity.
								// The loop then breaks.
								if (aNodeAffinities != null && aNodeAffinities.size() > 1)
								{
									ret = false;

									// If an entry fails to parse, agentAffinity keeps the previous
									// entry's value, so that older value is tested again on this
									// pass.
									for (int i = 0; i < aNodeAffinities.size(); i++)
									{
										try
										{
											sNodeAffinity = (String) aNodeAffinities.at(i);
											agentAffinity = new Affinity(sNodeAffinity);
										}
										catch (Exception ex)
										{
											if (fn.isTracing(classOf.Error))
											{
												fn.print("Exception creating affinty:" + ex); //$NON-NLS-1$
											}
										}
										if (fn.isTracing(classOf.Detail))
											fn.print("Situation assign node affinity array strings=" + agentAffinity); //$NON-NLS-1$
										if (agentAffinity != null && agentAffinity.intersectsWith(Affinity.getCMSAffinity()))
										{
											ret = true;
											break;
										}
									}
								}
								else
								{
									// With at most one entry, only entry 0 is used. Assign is
									// refused only when that entry parses and does not intersect
									// the CMS affinity; a parse failure leaves ret unchanged.
									try
									{
										sNodeAffinity = (String) aNodeAffinities.at(0);
										agentAffinity = new Affinity(sNodeAffinity);
									}

									catch (Exception ex)
									{
										if (fn.isTracing(classOf.Error))
										{
											fn.print("Exception creating affinty:" + ex); //$NON-NLS-1$
										}
									}
									if (fn.isTracing(classOf.Detail))
										fn.print("Situation assign node affinity array string=" + agentAffinity); //$NON-NLS-1$
									if (agentAffinity != null && !agentAffinity.intersectsWith(Affinity.getCMSAffinity()))
										ret = false;
								}
							}
						}
					}

					//disable 'Assign' if target is not manually assignable
					else
					{
						// A missing "-1084" property counts as not manually assignable.
						Boolean bManuallyAssignable = ((Boolean) pbCurrent.getProperty("-1084", //$NON-NLS-1$
								Boolean.FALSE));
						if (!bManuallyAssignable)
							ret = false;
					}
					
					//disable 'Assign' if target is already assigned to current situation
					if (ret)
					{
						// "-17030" is the assigned flag that execute sets on tree nodes. Here true
						// refuses assign, and a missing flag leaves ret unchanged.
						Boolean isAssigned = (Boolean) pbCurrent.getProperty("-17030"); //$NON-NLS-1$
						if (isAssigned != null)
							ret = !isAssigned.booleanValue();
					}
				}
            }
		}
		
        if (action.equals(ACTION_UNASSIGN))
        {
            PBased situation = null;
        	// The dialog is read before the unknown-context test, so Unassign needs it in the
        	// context even when the context is unknown.
        	SituationPropertiesDialog dlg = (SituationPropertiesDialog) (context.get("SituationPropertiesDialog")); //$NON-NLS-1$
			situation = dlg.rootModel();

			if (blnSituationUnknown)
			{
				ret = false;
			}
			else
			{
				if (situation != null)
					ret = true;
				else
					ret = false;

				if (ret)
				{
					
					try
					{
						String strSystemAffinity = (String) situation.getProperty("-1032"); //$NON-NLS-1$
						String strNavContextAffinity = (String) pbCurrent.getProperty("-1032"); //$NON-NLS-1$
						
						if (strSystemAffinity != null && strNavContextAffinity != null)
						{
							Affinity jSystemAffinity = new Affinity(strSystemAffinity);
							Affinity jNavContextAffinity = new Affinity(strNavContextAffinity);
							
							// version component of the affinities
							int nPSVersion = jSystemAffinity.getVersion();
							int nNavVersion = jNavContextAffinity.getVersion();
							
							// Unlike Assign, this version test does not compare systems and is not
							// gated by "PNODE". Any older situation version refuses, for example 1
							// against 2.
							if (nPSVersion < nNavVersion)
							{
								ret = false;
							}
						}
					}
					catch (Exception exc)
					{}
					
            		//disable 'UnAssign' if target is not assigned to current situation
    				Boolean isAssigned = (Boolean)pbCurrent.getProperty("-17030"); //$NON-NLS-1$
    				// Combined with AND, so an assigned flag can only keep or lower ret. A missing
    				// flag leaves ret unchanged.
    				if (isAssigned != null)
    					ret = ret && isAssigned.booleanValue();
            		
            		// The read-only and node-affinity checks run only while Unassign is still
            		// enabled. They follow the same rules as Assign.
            		if (ret)
            		{
						//disable 'UnAssign' if target is read-only
						if (bReadOnly)
						{
							ret = false;
						}
	
						//disable 'Unassign' if NavContext is Global node
						String sNavContextItmPropJSL = (String) pbCurrent.getProperty("-17007a"); //$NON-NLS-1$
						if (sNavContextItmPropJSL != null && sNavContextItmPropJSL.indexOf("*HSITNAME") >= 0) //$NON-NLS-1$
						{
							PBased pNodes = ((PBased) pbCurrent.getProperty("-1000")); //$NON-NLS-1$
							if (pNodes != null)
							{
								Object oNodeAffinities = pNodes.getProperty("-1032"); //$NON-NLS-1$
								String sNodeAffinity = null;
								Array aNodeAffinities = null;
								Affinity agentAffinity = null;
	
								if (oNodeAffinities instanceof String)
								{
									sNodeAffinity = (String) oNodeAffinities;
									if (fn.isTracing(classOf.Detail))
										fn.print("Situation unassign node affinity string=" + sNodeAffinity); //$NON-NLS-1$
									if (sNodeAffinity != null && !Affinity.keyFromString(sNodeAffinity).equals(HUB_AFF))
										ret = false;
								}
								else
								{
									if (oNodeAffinities instanceof Array)
										aNodeAffinities = (Array) oNodeAffinities;
									if (aNodeAffinities != null && aNodeAffinities.size() > 1)
									{
										ret = false;
	
										for (int i = 0; i < aNodeAffinities.size(); i++)
										{
											try
											{
												sNodeAffinity = (String) aNodeAffinities.at(i);
												agentAffinity = new Affinity(sNodeAffinity);
											}
											catch (Exception ex)
											{
												if (fn.isTracing(classOf.Error))
												{
													fn.print("Exception creating affinty:" + ex); //$NON-NLS-1$
												}
											}
											if (fn.isTracing(classOf.Detail))
												fn.print("Situation un assign node affinity array strings=" + agentAffinity); //$NON-NLS-1$
											if (agentAffinity != null && agentAffinity.intersectsWith(Affinity.getCMSAffinity()))
											{
												ret = true;
												break;
											}
	
										}
									}
	
									else
									{
										try
										{
											sNodeAffinity = (String) aNodeAffinities.at(0);
											agentAffinity = new Affinity(sNodeAffinity);
										}
	
										catch (Exception ex)
										{
											if (fn.isTracing(classOf.Error))
											{
												fn.print("Exception creating affinty:" + ex); //$NON-NLS-1$
											}
										}
										if (fn.isTracing(classOf.Detail))
											fn.print("Situation un assign node affinity array string=" + agentAffinity); //$NON-NLS-1$
										if (agentAffinity != null && !agentAffinity.intersectsWith(Affinity.getCMSAffinity()))
											ret = false;
									}
								}
							}
						}
					}   
				}
			}
        }
        
        if (action.equals(ACTION_UNASSIGNALL))
        {
        	// Disable UnAssignAll if target is SessionNode
        	String sNavContextItmPropJSL = (String) pbCurrent.getProperty("-17007a"); //$NON-NLS-1$
			// The same "*HSITNAME" marker as assign and unassign, but here it refuses outright.
			if (sNavContextItmPropJSL != null && sNavContextItmPropJSL.indexOf("*HSITNAME") >= 0) { //$NON-NLS-1$
				ret = false;
			}
			else {
				//disable 'UnAssign All' if target is not assigned to current situation
        		Number assignCount = (Number) pbCurrent.getProperty("-17031"); //$NON-NLS-1$
        		int iAssignCount = 0;
        		if (assignCount != null)
        			iAssignCount = assignCount.intValue();
        		
        		Boolean bAttNode = (Boolean) pbCurrent.getProperty("-17030"); //$NON-NLS-1$
        		boolean bAttached = false;
        		if (bAttNode != null)
        			bAttached = bAttNode.booleanValue();
        		
        		// When this target is itself assigned, one of the counted assignments is its own,
        		// so more than one is needed. For example, a count of 1 on an assigned target
        		// gives false, and on an unassigned target gives true.
        		if (bAttached)
        			ret = iAssignCount > 1;
        		else
        			ret = iAssignCount > 0;
			}
        }
        
        // Read-only may already have refused these actions. The feature flag can only refuse them
        // further, never re-enable them.
        if (action.equals(ACTION_ENABLE_OVERRIDES) || action.equals(ACTION_DISABLE_OVERRIDES) || action.equals(ACTION_REMOVE_OVERRIDES))
        {
        	if (!adaptiveAllowed)
        	{
        		ret = false;
        	}
        }

        // Every path except the Stop refusal above leaves through this trace exit.
        ret = fn.exitFunction(ret);
        return ret;
    }

    public void execute(Hashtable context, Object[] targets, Object[] params, int eventNumber)
    {
        Function fn = unit.entry(entryOf.Public, "execute(Hashtable,Object[],Object[],int"); //$NON-NLS-1$
        // May be null here. The delete branch uses it without a check, while the other actions
        // fall back to the static action method.
        SituationPropertiesDialog dlg = (SituationPropertiesDialog) context.get("SituationPropertiesDialog"); //$NON-NLS-1$

        // Despite its name, this holds the action name from params[0], not a selected object.
        String target = (String) params[0];
        if (target.equals(ACTION_DELETE))
        {
            // Every target must be an ObjectWrapper that wraps a PBasedModel; otherwise the cast
            // throws.
            PBasedModel[] val = new PBasedModel[targets.length];
            for (int i = 0; i < targets.length; i++)
            {
                val[i] = (PBasedModel) ((ObjectWrapper) targets[i]).getObject();
            }
            dlg.deleteSituationFromTree(val);
        }
        else if (target.equals(ACTION_START) || target.equals(ACTION_STOP) || 
        		 target.equals(ACTION_ASSIGN) || target.equals(ACTION_UNASSIGN) ||
        		 target.equals(ACTION_UNASSIGNALL) || target.equals(ACTION_ENABLE_OVERRIDES) || 
        		 target.equals(ACTION_DISABLE_OVERRIDES) || target.equals(ACTION_REMOVE_OVERRIDES))
        {
            // Parallel to targets, index for index. Full names exist only when long names are
            // enabled; otherwise null is passed on.
            String[] situationName = new String[targets.length];
            String[] situationFullName = null;

            if (SituationHelper.isSituationLongNameEnabled)
            	situationFullName = new String[targets.length];
            // Declared once outside the loop. A flyover row without a PBased situation, or a
            // target of none of the listed kinds, reuses the previous target's model for its name
            // slot. After the loop it holds the last model, which is the one passed to
            // DoSituationAction.
            PBasedModel model = null;
            for (int i = 0; i < targets.length; i++)
            {
                // Flyover rows carry the situation model itself under "-13029". With long names
                // enabled, the row's names are written onto that shared model, falling back to the
                // model's own values.
                if (targets[i] instanceof EventFlyoverRow)
                {
                    EventFlyoverRow row = (EventFlyoverRow) targets[i];
                    Object objSitution = row.getProperty("-13029"); //$NON-NLS-1$
                    // instanceof already excludes null. The cast to PBasedModel assumes the PBased
                    // is a model.
                    if (objSitution != null && objSitution instanceof PBased)
                    {
                        model = (PBasedModel) objSitution;
                        
                        if (SituationHelper.isSituationLongNameEnabled)
                        {
	                        String shortName = (String)model.getProperty("-1020"); //$NON-NLS-1$
	                        String fullName = (String)model.getProperty("-1022", shortName); //$NON-NLS-1$
	
	                        model.putProperty("-1020", row.getProperty("ISITSTSH.SITNAME", shortName)); //$NON-NLS-1$ //$NON-NLS-2$
	                        model.putProperty("-1022", row.getProperty("ISITSTSH.FULLNAME", fullName)); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                }
                else if (CommonEventUtil.isCommonEventRow(targets[i]))
                {
                	// A fresh model is built from the common event columns, mapped onto the
                	// ISITSTSH property names.
                	PBasedTable.Row row = (PBasedTable.Row) targets[i];
                	model = new PBasedModel();
                	
                	if (SituationHelper.isSituationLongNameEnabled)
                	{
	                	String shortName= (String)row.getProperty("SHORTNAME",""); //$NON-NLS-1$ //$NON-NLS-2$
	                	String fullName = (String)row.getProperty("NAME",shortName); //$NON-NLS-1$
	                	
	                	model.putProperty("ISITSTSH.SITNAME", shortName);
	                	model.putProperty("ISITSTSH.FULLNAME", fullName);
	                	model.putProperty("-1020", shortName); //$NON-NLS-1$
	                	model.putProperty("-1022", fullName); //$NON-NLS-1$
                	}
                	else
                	{
	                	// Without long names, "-1020" is never set on this model, so this row's
	                	// situationName entry is null.
	                	String name= (String)row.getProperty("NAME",""); //$NON-NLS-1$ //$NON-NLS-2$
	                	
	                	model.putProperty("ISITSTSH.SITNAME", name);
	                	model.putProperty("-1022", name); //$NON-NLS-1$
                	}
 
                  	// These copies default to an empty string when a column is absent.
                  	model.putProperty("ISITSTSH.NODE",row.getProperty("COMMONEVENT_ITMNODE",""));
                   	model.putProperty("ISITSTSH.ORIGINNODE",row.getProperty("SOURCE",""));
                   	model.putProperty("ISITSTSH.ATOMIZE",row.getProperty("DISPLAYITEM",""));
                   	model.putProperty("ISITSTSH.DELTASTAT",row.getProperty("STATUS",""));
                   	model.putProperty("ISITSTSH.TYPE",row.getProperty("EVENTTYPE",""));
                   	model.putProperty("ISITSTSH.GBLTMSTMP",row.getProperty("TIMECREATED",""));
                   	model.putProperty("ISITSTSH.LCLTMSTMP",row.getProperty("TIMEMODIFIED",""));               	
                }
                else if (targets[i] instanceof PBasedTable.Row)
                {
                    // Generic rows map their KFWTSIT.EA_ columns one to one onto the ISITSTSH
                    // names.
                    PBasedTable.Row row = (PBasedTable.Row) targets[i];
                    model = new PBasedModel();
                    
                	model.putProperty("ISITSTSH.SITNAME", row.getProperty("KFWTSIT.EA_SITNAME",""));
                   	model.putProperty("ISITSTSH.NODE",row.getProperty("KFWTSIT.EA_NODE",""));
                   	model.putProperty("ISITSTSH.ORIGINNODE",row.getProperty("KFWTSIT.EA_ORIGINNODE",""));
                   	model.putProperty("ISITSTSH.ATOMIZE",row.getProperty("KFWTSIT.EA_ATOMIZE",""));
                   	model.putProperty("ISITSTSH.DELTASTAT",row.getProperty("KFWTSIT.EA_DELTASTAT",""));
                   	model.putProperty("ISITSTSH.TYPE",row.getProperty("KFWTSIT.EA_TYPE",""));
                   	model.putProperty("ISITSTSH.GBLTMSTMP",row.getProperty("KFWTSIT.EA_GBLTMSTMP",""));
                   	model.putProperty("ISITSTSH.LCLTMSTMP",row.getProperty("KFWTSIT.EA_LCLTMSTMP",""));
                   	
                   	// Without long names, only "-1022" gets the situation name, so situationName
                   	// for this row is null.
                   	if (SituationHelper.isSituationLongNameEnabled)
                   	{
	    	           	model.putProperty("ISITSTSH.FULLNAME", row.getProperty("KFWTSIT.EA_FULLNAME",""));//full name
	    	           	model.putProperty("-1020", row.getProperty("KFWTSIT.EA_SITNAME","")); //$NON-NLS-1$
	    	           	model.putProperty("-1022", row.getProperty("KFWTSIT.EA_FULLNAME","")); //$NON-NLS-1$
                   	}
                   	else
    	           		model.putProperty("-1022", row.getProperty("KFWTSIT.EA_SITNAME","")); //$NON-NLS-1$

                   	
                }
                else if (targets[i] instanceof PBased)
                {
                    // A PBased target must also be an ObjectWrapper around a PBasedModel.
                    model = (PBasedModel) ((ObjectWrapper) targets[i]).getObject();
                }

                // Slots for targets that gave no model stay null.
                if (model != null)
                {
                   	situationName[i] = (String) model.getProperty("-1020"); //$NON-NLS-1$
                    if (situationFullName != null)
                    	situationFullName[i] = (String) model.getProperty("-1022"); //$NON-NLS-1$
                }
            }

            // With a dialog, the dialog runs the action. Otherwise the static method is called
            // with a null dialog and its result is stored under "-2102".
            if (dlg != null)
            {
                dlg.actOnSituation(target, situationName, situationFullName);
            }
            else
            {
                // No dialog: run the action directly and return its result in the context.
                context.put("-2102", SituationPropertiesDialog.DoSituationAction(dlg, target, situationName, situationFullName, model)); //$NON-NLS-1$
            }

            // update PBased, Situation selection.
            for (int i = 0; i < targets.length; i++)
            {
                // Only tree nodes are updated. Setting "-17030" is what makes isEnabled refuse
                // Assign and allow Unassign for the node afterwards.
                if (targets[i] instanceof SituationPropertiesDialog.SelectedTreeNode)
                {
                    SituationPropertiesDialog.SelectedTreeNode selectedAction = (SituationPropertiesDialog.SelectedTreeNode) targets[i];
                    
                    // assign/unassign the selection to the model for knowing how to describe attachement elsewhere.
                    if (target.equals(ACTION_ASSIGN))
                       ((MutablePBased) selectedAction.getObject()).putProperty("-17030", true); //$NON-NLS-1$
                    else if (target.equals(ACTION_UNASSIGN))
                        ((MutablePBased) selectedAction.getObject()).putProperty("-17030", false); //$NON-NLS-1$
                }
            }
        }

        fn.exit();
    }

    public void execute(Hashtable context, Object target, Object[] params)
    {
        Function fn = unit.entry(entryOf.Public, "execute(Hashtable,Object,Object[]"); //$NON-NLS-1$
        Component comp = null;
        // The busy cursor goes on the dialog's component, or else on the component stored in the
        // context under "-3009".
        SituationPropertiesDialog dlg = (SituationPropertiesDialog) context.get("SituationPropertiesDialog"); //$NON-NLS-1$

        String action = (String) params[0];
        if (dlg != null)
        {
            comp = (Component) dlg.getComponent();
        }
        else
        {
            comp = (Component) context.get("-3009"); //$NON-NLS-1$
        }
        
        // Select needs the dialog in the context and a target that is both a PBased and an
        // ObjectWrapper.
        if (action.equals(ACTION_SELECT))
        {
            boolean hasSituationRights = false;
            boolean hasActionRights = false;
            
            hasSituationRights = ObjectTypeMgr.actionIsPermitted(context, target, "SITUATION.MODIFY"); //$NON-NLS-1$
            hasActionRights = ObjectTypeMgr.actionIsPermitted(context, target, "ACTION.MODIFY"); //$NON-NLS-1$
            
            // The read-only flag here comes from "-17034", a different property from the one
            // isEnabled reads.
            Boolean bReadOnly = (Boolean) ((PBased) target).getProperty("-17034", Boolean.FALSE); //$NON-NLS-1$
            PBasedModel pbase = (PBasedModel) ((ObjectWrapper) target).getObject();
            
            if (SituationHelper.isSituationLongNameEnabled)
            {
	            // For situation tree nodes only, a name containing '@' is cut to the part before
	            // it, changing the model in place. For example, "abc@x" becomes "abc". A name
	            // starting with '@' or lacking one is left unchanged.
	            if (target instanceof SituationPropertiesDialog.SelectedTreeNode && "SITUATION".equals((String)pbase.getProperty("-1021"))) //$NON-NLS-1$ //$NON-NLS-2$
	            {
	            	String situation = (String)pbase.getProperty("-1020"); //$NON-NLS-1$
	            	
	            	// the situation ID is the part before the '@'
	            	int pos = situation != null ? situation.indexOf('@') : -1;
	            	if (0 < pos && pos < situation.length())
	            	{
	            		String situationId = situation.substring(0, pos);
	            		
	            		pbase.putProperty("-1020", situationId); //$NON-NLS-1$
	            		if (fn.isTracing(classOf.Detail))
	            			fn.print("looking up situation using ID:" + situationId //$NON-NLS-1$
	            					+",  instead of "+situation); //$NON-NLS-1$
	            		
	            	}
	            }
            }
            dlg.selectSituation(pbase, hasSituationRights, hasActionRights, bReadOnly);
        }
        else if (action.equals(ACTION_NEW))
        {
            // The busy cursor is set before the name check and cleared after creation.
            if (comp != null)
            {
                UIFeedbackMgr.setForegroundBusy(comp, true, false, false);
            }
            SituationPropertiesDialog.SitInfo sitInfo = null;

            Object sitAffinity = ((PBased) target).getProperty("-1032"); //$NON-NLS-1$
            
            // Passing a null name lets the dialog choose it. A null SitInfo means nothing is
            // created.
            sitInfo = dlg.checkSituationName(null, sitAffinity, (PBased) target);
            
            if (sitInfo != null)
            {
                dlg.createSituation(sitInfo, null);
            }
            
            if (comp != null)
            {
                UIFeedbackMgr.setForegroundBusy(comp, false, false, false);
            }
        }
        else if (action.equals(ACTION_ANOTHER))
        {
            // Creates a new situation based on the selected one.
            String sitName = (String) ((PBased) target).getProperty("-1020"); //$NON-NLS-1$
            Object sitAffinity = ((PBased) target).getProperty("-1032"); //$NON-NLS-1$
            
            SituationPropertiesDialog.SitInfo sitInfo = null;
            ((SituationPropertiesDialog) dlg).setCreateAnotherInProgress(true);
            
            PBased pSelectedItem;
            // A tree node is unwrapped so the name check sees the underlying object rather than
            // the node.
            if (target instanceof SituationPropertiesDialog.SelectedTreeNode)
            	pSelectedItem = (PBased)((SituationPropertiesDialog.SelectedTreeNode) target).getObject();
            else
            	pSelectedItem = (PBased) target;

            sitInfo = dlg.checkSituationName(null, sitAffinity, pSelectedItem);

            // Also requires a display name. The source affinity is copied into the SitInfo, and
            // the source name is passed so the new situation is based on it.
            if (sitInfo != null  && sitInfo.displayName != null)
            {
                sitInfo.sitAffinity = sitAffinity;
                dlg.createSituation(sitInfo, sitName);
            }
        }
        else
        {
            // Every other action, including DELETE, goes to the array form as a one-element
            // selection with event number 0.
            execute(context, new Object[]
            { target }, params, 0);
        }
        fn.exit();
    }
}
