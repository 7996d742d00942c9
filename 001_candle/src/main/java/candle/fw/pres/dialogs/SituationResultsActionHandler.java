/*
 * Decides whether the event-results action applies to a selection and, when run, opens the event
 * results workspace for the selected row's situation, source and display item. The action is
 * enabled only for a single common event row or event console row. Common event rows, and console
 * rows without an expand-parent marker, go through doExecute, which checks the name and source and
 * asks WorkspaceLinkHelper to locate the workspace. Console rows with the marker instead rebuild
 * the looked-up parent event using the row's name, origin node and timestamps, and pass it to the
 * navigator context. adjustAction sets the menu icon from the row's severity threshold.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.SituationHelper;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.Navigator;
import candle.fw.pres.PushKeyedContext;
import candle.fw.pres.SGraphContext;
import candle.fw.pres.SeverityCell;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.WorkspaceLinkHelper;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Hashtable;

import javax.swing.ImageIcon;

/** 
 * This ActionHandler implements the capability to display the event results for a common event.
  */
public class SituationResultsActionHandler extends ActionHandlerAdapter {

    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    public static final String CLASSNAME = SituationResultsActionHandler.class.getName();

    static Unit unit = null;

    static {
	unit = new Unit(CLASSNAME,"candle.fw.pres.dialogs","1.9.1.3");
    }

    /**
     * Zero or several selected entities always give false; exactly one is passed to the
     * single-entity check.
     */
    public boolean isEnabled(Hashtable adapterProperties, Object[] selectedEntities, Object[] selectedContexts, int source) {
	/* check the length of 'selectedEntities' first */
	boolean isEnabled = false;
	if (selectedEntities.length == 1)
	    isEnabled = isEnabled(adapterProperties, selectedEntities[0], selectedContexts);
	return isEnabled;
    }
    
    public boolean isEnabled(Hashtable adapterProperties, Object selectedEntity, Object[] selectedContexts) {
	boolean isEnabled = false;
	
	if (CommonEventUtil.isCommonEventRow(selectedEntity) || EventConsoleAdapter.isEventConsoleRow(selectedEntity) ) {
	    isEnabled = true;
	}
	return isEnabled;
    }
    
    public void execute(Hashtable adapterProperties, Object selectedEntity, Object[] selectedContexts) {
	Function f = unit.entry(entryOf.Public, "execute(Hashtable,Object,Object[]");

        String displayItem = null;
        String situationName = null;
        String source = null;
        MappedEvent mappedEvent = null;

        // get the adapter so it can get the correct context so it can get the correct navigator
	Adapter aa = (Adapter)adapterProperties.get("-4301");
	Context context = (Context)aa.getContext();
	
	boolean isTakeAction = false;
	// A one-shot flag: any non-null value marks a take-action launch, and removing it keeps it
	// from carrying into later executions.
	Object obj =adapterProperties.get("-2069a");	
	if (obj != null){
	    isTakeAction = true;
	    adapterProperties.remove("-2069a");
	}


	if (CommonEventUtil.isCommonEventRow(selectedEntity)) {
	    PBasedTable.Row r = (PBasedTable.Row) selectedEntity;
            // The column read for the name depends on the long-name setting: SHORTNAME when it is
            // enabled, NAME otherwise.
            if (SituationHelper.isSituationLongNameEnabled)  {
	        situationName = (String)r.getProperty("SHORTNAME");
            } else {
	        situationName = (String)r.getProperty("NAME");
            }
	    source = (String)r.getProperty("SOURCE");
	    displayItem = (String)r.getProperty("DISPLAYITEM");
	    doExecute(situationName, source, displayItem, context.getNavigator(), isTakeAction);
	}

        // Event Console
	else if(EventConsoleAdapter.isEventConsoleRow(selectedEntity))  {
	    EventFlyoverRow r = (EventFlyoverRow)selectedEntity;
	    situationName = (String)r.getProperty("-1020");
	    source = (String)r.getProperty("ISITSTSH.ORIGINNODE");
	    displayItem = (String)r.getProperty("-16503");
	    Integer expandParentInt = (Integer) r.getProperty("EVENTCONSOLE_EXPANDPARENT");	
	        // retrieve the parent event to be passed into the workspace locator to add system parameters to the event results workspace
	    if (expandParentInt == null) {
	        doExecute(situationName, source, displayItem, context.getNavigator(), isTakeAction);
	    }
	    else { // expandParentInt != null
	        // Fetch the mapped parent event
	        mappedEvent = WorkspaceLinkHelper.LookupEventFor(situationName, source, displayItem);
	 
	        if (mappedEvent != null) {
	            Sequence mappedEventExtra = mappedEvent.extra; // extra parameters for mapped event
	            	
	            // Make a temp event substituting in the row's event name and origin node
	            MappedEvent evt = new MappedEvent();
	            evt.id = situationName; // situation name
	            evt.CTtimeStamp = (String)r.getProperty("ISITSTSH.LCLTMSTMP");
	            // The local timestamp is trimmed before being parsed into a calendar time.
	            evt.timeStamp = FW_Utility.calendarFromCTTimeStamp(evt.CTtimeStamp.trim(), true).getTime();
	            evt.type = mappedEvent.type;
	            evt.supplierId = mappedEvent.supplierId;
	            evt.sourceId = source; // origin node
	            evt.text = mappedEvent.text;
	            evt.stateName = mappedEvent.stateName;
	            evt.severity = mappedEvent.severity;
	            evt.extraType = mappedEvent.extraType;
	            evt.extraMap = mappedEvent.extraMap;
	            evt.data = mappedEvent.data;
	            	
	                // get absolute timestamps and set them in the evt object
	            Object globalTimestamp = r.getProperty("ISITSTSH.GBLTMSTMP"); 
	            Object localTimestamp = r.getProperty("ISITSTSH.LCLTMSTMP");
	            // Nine-entry extra list: slots 0 to 3 and 6 to 8 come from the parent's list, and
	            // slots 4 and 5 hold the row's global and local timestamps. The parent's list must
	            // therefore hold at least nine entries.
	            Array newExtra = new Array();
	            for(int i = 0; i < 4; i++)
	                newExtra.add(mappedEventExtra.at(i));
	            newExtra.add(globalTimestamp);
	            newExtra.add(localTimestamp);
	            newExtra.add(mappedEventExtra.at(6));
	            newExtra.add(mappedEventExtra.at(7));
	            newExtra.add(mappedEventExtra.at(8));
	            evt.extra = newExtra;
	            // Assumes the context here is a PushKeyedContext; another context type would fail
	            // this cast.
	            PushKeyedContext pushcontext = (PushKeyedContext)context;	    
	            SGraphContext sgraphcontext = pushcontext.getNavigatorContext();
	
	            if (f.isTracing(classOf.Detail)) f.print("Launching event results workspace with situation name = "+situationName+"; source = "+source+"; display item = "+displayItem+"; global timestamp = "+newExtra.at(4)+"; local timestamp = "+newExtra.at(5));
	            
	            // The take-action flag, already removed from the properties, is moved onto the row
	            // so it travels with the selected event.
	            if (isTakeAction){
	                r.putProperty("-2069a", Boolean.TRUE);
	            }
	            sgraphcontext.eventSelected(r, evt);	
	        } else {
	            if (f.isTracing(classOf.Error)) f.print("Unable to find parent event; cannot launch event results workspace.");
	        }
	    }	
	}

	f.exit();
	
    }

    /**
     * A null situation name or source is traced and ends the call without launching, while a null
     * display item is passed on. A nonzero locate result is only traced.
     */
    private void doExecute(String situationName, String source, String displayItem, Navigator navigator, boolean isTakeAction) {
	Function f = unit.entry(entryOf.Private, "doExecute(String, String, String, Navigator, boolean)");

	if (situationName == null) {
	    if (f.isTracing(classOf.Error)) f.print("Situation name is null; cannot launch event results workspace.");
	    f.exit();
	    return;
	}
	if (source == null) {
	    if (f.isTracing(classOf.Error)) f.print("Situation source is null; cannot launch event results workspace.");
	    f.exit();
	    return;
	}

	if (f.isTracing(classOf.Detail)) f.print("Launching event results workspace with situation name = "+situationName+"; source = "+source+"; display item = "+displayItem);	
	if (WorkspaceLinkHelper.LocateEventResultsWorkspace(situationName, source, displayItem, navigator, isTakeAction) != 0) {
	    if (f.isTracing(classOf.Error)) f.print("Unable to launch event results workspace.");
	}
	f.exit();
    }

    /** 
     * The ActionAdapter can be overridden for specific context menu items.
     */
    public ActionAdapter adjustAction(Hashtable adapterProperties, Object selectedEntity, Object[] selectedContexts, ActionAdapter aa) {
	Function f= unit.entry(entryOf.Public, "adjustAction(Hashtable,object,object,ActionAdapter)");
	
	SeverityCell severityCell = null;
	Threshold threshold = null;
	ImageIcon imageIcon = null;
	if (CommonEventUtil.isCommonEventRow(selectedEntity)) {
	    PBasedTable.Row r = (PBasedTable.Row)selectedEntity;
	    Object severity = r.getProperty("SEVERITY");
	    if (severity instanceof SeverityCell) {
	        severityCell = (SeverityCell)severity;
	        threshold = severityCell.getThreshold();
	    }
	} else if (EventConsoleAdapter.isEventConsoleRow(selectedEntity)) {
	    int iValue = -1;
	    PBasedModel row = (PBasedModel)selectedEntity;
	    Integer severity = (Integer) row.getProperty("-4275");
	    if (severity != null) {
	        iValue = severity.intValue();
            if (iValue >= 0) 
                threshold = ThresholdMap.getThreshold(iValue);
	    }
	}
	imageIcon = (threshold!=null) ? threshold.filterImage() : null;
	if(imageIcon != null) {
	    aa.setIcon(imageIcon);
	}
	return (ActionAdapter)f.exitFunction(aa);
    }
}
