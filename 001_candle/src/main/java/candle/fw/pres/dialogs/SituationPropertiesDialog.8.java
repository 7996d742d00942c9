package candle.fw.pres.dialogs;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.SituationHelper;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.CrossReferenceHelper;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.SituationFormula;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;
import java.awt.event.WindowListener;
import java.util.Enumeration;

/**
 * Dialog that edits the properties of a situation.
 * It sends situation definitions, copies and saves a situation's property values,
 * and compares old and new property sets to detect changes.
 */
public class SituationPropertiesDialog extends BasePropertiesDialog 
													implements CollapseExpandEventListener, PBasedModel.Listener, WindowListener {

	static Unit unit;

	/**
	 * Zero interval value; a zero sampling interval is not treated as a change.
	 */
	public static final Integer INT_ZERO;

	/**
	 * This flag when set indicates that the situation being edited is assignable.
	 */
	private boolean sitIsAssignable = false;

	/*
	 * This flag indicates that the dialog runs stand-alone.
	 */
	private boolean standAlone = false;

	/**
	 * The original data as it existed so that it is possible to check for changes.
	 */
	private PropertySet originalData = null;
	
	/**  Issue the request that sends a situation definition, retrying after cross-reference conflicts. */
	private static void issueRequest(PBasedRequest request, 
											String situationName, 
											PropertySet props,
											SituationPropertiesDialog dialog) {
												
		final Function function = unit.entry(entryOf.Public, "issueRequest(PBasedREquest,String,MutablePBased,SituationPropertiesDialog");
		boolean keepTrying=true;
		do {
			try {
				// Remove the situation from the cache
				SituationHelper.RemoveFromCache((String)props.getProperty("-1020"));					
				keepTrying=true;
				UIFeedbackMgr.setForegroundBusy(dialog.getClientPane(), true, true, true);
				request.execute();
			} catch (RequestException e) {
				if (function.isTracing(classOf.Detail)) function.print(
					"Attempt to violate reference integrity while deleting situation " +
					props.getProperty("-1022"));
				
				Array xrefs = null;
				if(e.getProperties()!=null)
					xrefs=(Array)(e.getProperty("-1072"));
				
				if( (null!=xrefs)&&(0!=xrefs.size()) ) {
					// Had at least one XREF: let the operator resolve it, then retry the request.
					//
					keepTrying=false;
					
					CrossReferenceHelper xREFHelper = new CrossReferenceHelper();
					xREFHelper.processXRefIntegrityException(dialog.getClientPane(),
															 situationName,
															 xrefs);
					// Allow operator to cancel processing.
					//
					if( true == xREFHelper.getUserAction().equals("CANCEL") ) {
						function.exit();
						return;
					}
				}
			} catch (Exception e) {
				if (function.isTracing(classOf.Error)) function.print("EXCEPTION: Sending situation definition for:  >" + situationName + "<");
				if (function.isTracing(classOf.Error)) function.print("EXCEPTION: " + e.toString());				
				throw new FailedOperationException();
			} finally {
				UIFeedbackMgr.setForegroundBusy(dialog.getClientPane(), false, true, true);
			}
		} while (!keepTrying);  // End handle retrying requests
		
		function.exit();
		return;
	}
	private void saveOriginal(PBased properties) {
		final Function function = unit.entry(entryOf.Public, "saveOriginal(PBased)");
		originalData = new PropertySet();
		
		originalData.putProperty("-1022", properties.getProperty("-1022", properties.getProperty("-1020")));
		originalData.putProperty("-17007a", properties.getProperty("-17007a", ""));
		originalData.putProperty("-17007d", properties.getProperty("-17007d", ""));
		originalData.putProperty("-10600",properties.getProperty("-10600",new PBasedArray()));
		originalData.putProperty("-1036", properties.getProperty("-1036", Boolean.TRUE));
		originalData.putProperty("-1023",NamedAttributeHelper.getDESCRIPTION(properties,""));
		originalData.putProperty("-17001", properties.getProperty("-17001", Integer.valueOf(900)));
		originalData.putProperty("-17005", properties.getProperty("-17005", new Array()));
		originalData.putProperty("-17002", properties.getProperty("-17002", Boolean.valueOf(true)));
		originalData.putProperty("-17029", properties.getProperty("-17029", Boolean.FALSE));
		if (! standAlone) {
			originalData.putProperty("-17003", properties.getProperty("-17003", Integer.valueOf(90)));
		}

		Object o = properties.getProperty("-17003a");
		if (o != null)
		{
			originalData.putProperty("-17003a",o);    
		}

		originalData.putProperty("-17003d", properties.getProperty("-17003d", SituationTECPanel.TEC_FORWARDING_DEFAULT));
		originalData.putProperty("-17003b", properties.getProperty("-17003b", new Array()));		
		originalData.putProperty("-17004",  properties.getProperty("-17004", ""));
		originalData.putProperty("-17009", properties.getProperty("-17009", ""));
		originalData.putProperty("-17010",   properties.getProperty("-17010", Boolean.valueOf(false)));
		originalData.putProperty("-17011",properties.getProperty("-17011", Boolean.valueOf(false)));
		originalData.putProperty("-17012",   properties.getProperty("-17012", Boolean.valueOf(false)));

		originalData.putProperty("-17020", properties.getProperty("-17020", ""));
		originalData.putProperty("-17021", properties.getProperty("-17021", ""));

		originalData.putProperty("-17026",   properties.getProperty("-17026", Integer.valueOf(1)));
		originalData.putProperty("-17027", properties.getProperty("-17027", Integer.valueOf(1)) instanceof Object ? properties.getProperty("-17027", "") : "");
		originalData.putProperty("-17028",       properties.getProperty("-17028", ""));
		
		// The destinations may be held as an Array or a PBasedArray; a deep copy
		// is stored so that the original data holds no reference into the model.
		//
		PBasedArray destinations = new PBasedArray();
		Object destArray = properties.getProperty("-10600");
		if(destArray!=null) {
			if(destArray instanceof Array)
				destinations = toPBasedArray((Array) destArray);
			else if(destArray instanceof PBasedArray)
				destinations = (PBasedArray)destArray;
		}
		originalData.putProperty("-10600", ObjectCloneHelper.cloneDeep(destinations));

		function.exit();
	}
	
	/**  Convert an Array to a PBasedArray. */
	static PBasedArray toPBasedArray(Array array){
		PBasedArray pbasedarray = new PBasedArray();
		for(Enumeration e = array.elements();e.hasMoreElements();pbasedarray.add(e.nextElement()));
		return pbasedarray;
	}
	
	/**  Copy attributes of the situation when Copy From is selected. */
	private void copySituationDefinition(PBased source, PBasedModel properties) {
		final Function function = unit.entry(entryOf.Public, "copySituationDefinition(PBased,PBasedModel)");
		properties.putProperty("-17007c", true); 
		properties.putProperty("-17037", true); 
		properties.putProperty("-17007a",source.getProperty("-17007a",""));
		properties.putProperty("-17007b",source.getProperty("-17007b",new SituationFormula()));
		String system = (String)source.getProperty("-1032");
		if (system!= null) properties.putProperty("-1032", system);
		String product = (String)source.getProperty("-16002");
		if (product!= null) properties.putProperty("-16002", product);
		Array temsList = (Array)source.getProperty("-16079");
		if (temsList != null) properties.putProperty("-16079", temsList);	
		properties.putProperty("-1036",source.getProperty("-1036",Boolean.TRUE));
		properties.putProperty("-1023",source.getProperty("-1023",""));
		properties.putProperty("-17001",source.getProperty("-17001",Integer.valueOf(900)));
		Array displayItems = (Array)source.getProperty("-17005", new Array());
		properties.putProperty("-17005",displayItems);
		properties.putProperty("-17002", source.getProperty("-17002",Boolean.valueOf(true)));
		properties.putProperty("-17029", source.getProperty("-17029",Boolean.FALSE));

		Object tec_interval = source.getProperty("-17003");
		if (tec_interval!= null) properties.putProperty("-17003", tec_interval);	
		
		Object o_mancmd = source.getProperty("-17003a");
		if (o_mancmd != null) properties.putProperty("-17003a", o_mancmd);
		Object tec_fwd_auth = source.getProperty("-17003d");
		if (tec_fwd_auth != null) properties.putProperty("-17003d", tec_fwd_auth);
		Object tec_fwd_servers = source.getProperty("-17003b");
		if (tec_fwd_servers != null) properties.putProperty("-17003b", tec_fwd_servers);
		Object situationSpecificGroupID = source.getProperty("-17040");
		if (situationSpecificGroupID != null) properties.putProperty("-17040", situationSpecificGroupID);
		String originalDistribution = (String)source.getProperty("-17004", "");
		if ( !CNPGlobalAppContext.isCandleModeEnabled() ) {
		// Replace every built-in situation name key with the quoted source situation name
		StringBuffer originalRefBuff = new StringBuffer("\"");
		originalRefBuff.append((String)source.getProperty("-1020"));
		originalRefBuff.append("\"");
		StringBuffer refBuff=new StringBuffer();
		boolean nextKey = true;
		int strStart, keyL="$ISITSTSH.SITNAME$".length();
		while(nextKey) {
			strStart = originalDistribution.indexOf("$ISITSTSH.SITNAME$");
			if(strStart >= 0){
				refBuff.append(originalDistribution.substring(0, strStart));
				refBuff.append(originalRefBuff);
				refBuff.append(originalDistribution.substring(
											strStart + keyL));
				originalDistribution = refBuff.toString();
				refBuff.setLength(0); // clean for next append
			}
			else nextKey = false;
		}
		}
		properties.putProperty("-17004",originalDistribution);
		properties.putProperty("-17009",source.getProperty("-17009", ""));
		properties.putProperty("-17010",      source.getProperty("-17010", Boolean.valueOf(false)));
		properties.putProperty("-17011",   source.getProperty("-17011", Boolean.valueOf(false)));
		properties.putProperty("-17012",      source.getProperty("-17012", Boolean.valueOf(false)));
		properties.putProperty("-17020", source.getProperty("-17020", ""));
		properties.putProperty("-17021", source.getProperty("-17021", ""));
		properties.putProperty("-17026", source.getProperty("-17026", Integer.valueOf(1)));
		properties.putProperty("-17027", source.getProperty("-17027", ""));
		properties.putProperty("-17028", source.getProperty("-17028", ""));

		// Turn off expand checkbox in situation editor
		properties.putProperty("-17036", Boolean.FALSE);

		String originalAffinity = (String)source.getProperty("-1020");
		String newSituationAffinity = (String)properties.getProperty("-1020");
		if(originalAffinity != null && newSituationAffinity != null && !originalAffinity.equals(newSituationAffinity)){
			EIFSlotDataHelper.createAnother(originalAffinity,newSituationAffinity);
		}
	
		function.exit();
	}

	/** 
	 * Determine if the new set of properties (as a Sequence) differs from the old.
	 * 
	 * @return true if the new Sequence differs from the old one, false otherwise
	 *
	 *  The check is recursive and compares the sequences down to their leaf objects.
	 */
	private boolean checkPropertySequence(Sequence oldSequence, Sequence newSequence) {
		final Function function = unit.entry(entryOf.Private, "checkPropertySequence(Sequence,Sequence)");
		
		boolean changed = true;
		if (oldSequence.size() == newSequence.size()) {
			changed = false;
			for (Enumeration old = oldSequence.elements(), nw = newSequence.elements(); false == changed && old.hasMoreElements();) {
				Object oldElement = old.nextElement();
				Object newElement = nw.nextElement();
				if ( (oldElement instanceof PropertySet) && (newElement instanceof PropertySet) ) {
					changed = checkPropertySet((PropertySet)oldElement, (PropertySet)newElement);
					if (changed && function.isTracing(classOf.Detail) ) {
						function.print("CPSeq ... PropertySet Mismatch");
						function.print("CPSeq ......Old Element: " + oldElement);
						function.print("CPSeq ......New Element: " + newElement);
					}
				} else if ( (oldElement instanceof Sequence) && (newElement instanceof Sequence) ) {
					changed = checkPropertySequence((Sequence)oldElement, (Sequence)newElement);
					if (changed && function.isTracing(classOf.Detail) ) {
						function.print("CPSeq ... PropertySequence Mismatch");
						function.print("CPSeq ......Old Element: " + oldElement);
						function.print("CPSeq ......New Element: " + newElement);
					}
				} else {
					changed = checkObject(oldElement, newElement);
					if (changed && function.isTracing(classOf.Detail) ) function.print("CPSeq ... Object Mismatch");
				}
			}
		} else if (function.isTracing(classOf.Detail) ){
			function.print("CPSeq ... setSize mismatch, oldSetSize = " + oldSequence.size() + ", newSetSize = " + newSequence.size());
			function.print("CPSeq ...... oldSet: " + oldSequence);
			function.print("CPSeq ...... newSet: " + newSequence);				
		}
		
		return function.exitFunction(changed);
	}

	/** 
	 * Determine if the new set of properties differs from the old.
	 */
	private boolean checkPropertySet(PropertySet oldSet, PropertySet newSet) {
		final Function function = unit.entry(entryOf.Private, "checkPropertySet(PropertySet,PropertySet)");
		
		boolean changed = false;
		Enumeration nw = newSet.propertyElements();
		if (oldSet.size() != newSet.size()) {
			boolean sizeChanged = true;
			if (function.isTracing(classOf.Detail) &&  sizeChanged) function.print("Number of properties has changed. Original has " +
																			 oldSet.size() + " new set has: " +
																			 newSet.size());
			return function.exitFunction(sizeChanged);
		}
		
		for (PropertyElement newElement=null;  false == changed && nw.hasMoreElements();) {
			newElement = (PropertyElement)nw.nextElement();
			String elementName = newElement.getName();
			if (oldSet.containsProperty(elementName)) {
				PropertyElement oldElement = oldSet.getPropertyElement(elementName);
				// Skip the TEC interval unless the situation is assignable and not stand-alone,
				// and skip the sampling interval when the original value is zero.
				if (		(elementName.equals("-17003") && (!sitIsAssignable || standAlone)) || 
						(elementName.equals("-17001") && ((Number)oldElement.getValue()).intValue() == 0) ) {
					continue;
				}
				if ( (elementName.equals("-1032")) ) {
						// Only the system portion of the affinity is compared.
						String oldValue = (String)oldElement.getValue();
						String newValue = (String)newElement.getValue();
						try {
							changed = !new Affinity(oldValue).systems().equals(new Affinity(newValue).systems());
							if (changed && function.isTracing(classOf.Detail) ) function.print("Affinity System portion has changed");
						} catch (Exception e) {}
				} else {
					if (elementName.equals("-17007a")) {
						continue;
					}
					Object newValue = newElement.getValue();
					Object oldValue = oldElement.getValue();

					if (newValue instanceof Sequence && oldValue instanceof Sequence) {
						changed = checkPropertySequence((Sequence)oldValue, (Sequence)newValue);
						if (changed && function.isTracing(classOf.Detail) ) {
							function.print("CPSet ... Changed due to mismatched PropertySequence");
							function.print("CPSet ...... OldElement: " + oldElement.getName());
							function.print("CPSet ...... NewElement: " + newElement.getName());
						}
					} else if (newValue instanceof PropertySet && oldValue instanceof PropertySet) {
						changed = checkPropertySet((PropertySet)oldValue, (PropertySet)newValue);
						if (changed && function.isTracing(classOf.Detail) ) {
							function.print("CPSet ... Changed due to mismatched PropertySet");
							function.print("CPSet ...... Old Set: " + oldValue);
							function.print("CPSet ...... New set: " + newValue);
						}
					} else {
						if(elementName.equals("-17001") &&
							newValue.equals(INT_ZERO)) changed = false;
						else if(elementName.equals("-17003") && standAlone) changed = false;
						else changed = checkObject(oldElement.getValue(), newElement.getValue());
						if (changed && function.isTracing(classOf.Detail) ) function.print("CPSet ... Changed due to mismatched Object");
					}
				}
			} else {
				String pname = newElement.getName();
				if (!pname.equals("-1032") && !pname.equals("-17003"))
				{
					// A property that is in the new set but not in the old one counts as a change.
					changed = true;
					if (function.isTracing(classOf.Detail) ) function.print("CPSet ... Changed due to mismatched Property: " + newElement.getName());
				}
			}
		}
	
		return function.exitFunction(changed);
	}

	private boolean checkObject(Object oldObject, Object newObject) {
		final Function function = unit.entry(entryOf.Private, "checkObject(Object,Object)");
		
		boolean changed = false;
		if (oldObject instanceof Number && newObject instanceof Number) {
			changed = !oldObject.equals(newObject);
		} else if (oldObject.getClass().equals(newObject.getClass())) {
			changed = !oldObject.equals(newObject);
		}
		
		if (changed && function.isTracing(classOf.Detail) ) {
			function.print("CObj ... Object mismatch");
			function.print("CObj ...... Old Object: " + oldObject + ", type = " + oldObject.getClass().getName());
			function.print("CObj ...... New Object: " + newObject + ", type = " + newObject.getClass().getName());
		}
		
		
		return function.exitFunction(changed);
	}
}
