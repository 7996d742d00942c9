/*
 * Handles the user administration panel that lists objects assigned to a user, building on
 * AssignmentPanelHandler's assigned and available lists. setData locks the dialog's user table
 * and, for a PBasedPanelDataPool, reloads the data and takes the modify permission from "-1036".
 * It then installs fresh ordered models, reactivates the panel, clears IS_ACTIVATED and unlocks
 * the table. removeFromAvailableModel also removes the selected user from the available objects.
 * Busy state is passed to the dialog, while addObjects and modelModified add no behaviour of their
 * own.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

public class UserAssignedObjectsPanelHandler extends AssignmentPanelHandler implements UserPanelHandler
{	
    private static final String IBMCopyright = FW_Globals.IBMCopyright;
    private static Unit unit = null;
    
    static {
        unit = new Unit("UserAssignedObjectsPanelHandler", "candle.fw.pres.dialogs", "1.0");
    }
    
    public void setData(Object data)
    {
        Function func = null;
        func = unit.entry(entryOf.Public, "setData(Object)");
        
        ((UserAdministrationDialog)dialog).lockUserTable();
	    // Data of any other type is ignored, but the user table is still locked and unlocked
	    // around the call.
	    if( data instanceof PBasedPanelDataPool)
	    {
	        super.setData(data);
	        Boolean modifyPermitted = (Boolean)dataPool.getInitialValue("-1036");
            setModifyPermitted(modifyPermitted);
            
            populated = false;
            
            // New empty models replace the previous ones, and any list widget that already exists
            // is rebound to them.
            omAssigned = new OrderedModel(new ObjectPredicate(), true);
            if (listAssigned != null)
                listAssigned.setModel(omAssigned);
            
            omAvailable = new OrderedModel(new ObjectPredicate(), true);
            if (listAvailable != null)
                listAvailable.setModel(omAvailable);
		    
            // The panel is activated again on each data change, and IS_ACTIVATED is then removed
            // from the data pool.
            panelActivated();
            dataPool.removeProperty("IS_ACTIVATED");
	    }
	    ((UserAdministrationDialog)dialog).unlockUserTable();
	    func.exit();
    }
    
    public void removeFromAvailableModel()
    {
        super.removeFromAvailableModel();
        // Removes the first entry whose "-1020" id equals SELECTED_USERID, taking it from the tree
        // when one exists and otherwise from the ordered model; the loop stops after one match.
        String selectedUserId = (String) dataPool.getInitialValue("SELECTED_USERID");
        if (treeAvailable != null)
		{
            for(Enumeration e=treeAvailable.nodes(); e.hasMoreElements();)
	        {
		        PBased node =(PBased)e.nextElement();
		        String tempId = (String) node.getProperty("-1020");
		        if (tempId.equals(selectedUserId))
		        {
		            treeAvailable.removeNode(node);
		            break;
		        }
	        }
		}
		else if (omAvailable != null)
		{ 
			for ( Enumeration e = omAvailable.elements(); e.hasMoreElements(); ) 
			{
	        	PBased node = (PBased) e.nextElement();
				String tempId = (String)node.getProperty("-1020");
				if (tempId.equals(selectedUserId))
				{
					omAvailable.remove(node);
					break;
				}
			}
		}
    }
    
    public void panelActivated()
    {
        super.panelActivated();
        
        // On each activation, the status value "-1058" is reset to the bundle's Ready_TEXT.
        dataPool.setCurrentValue("-1058",
                  								 bundle.getString("Ready_TEXT"));
    }

    public void panelDeactivated()
    {
        // On leaving the panel, the dialog applies temporary membership through
        // doTemporaryMembership.
        super.panelDeactivated(); 
        ((UserAdministrationDialog)dialog).doTemporaryMembership();
    }

	/**
	 * Empty override, so the inherited object-adding step adds nothing for this panel.
	 */
	protected void addObjects(OrderedModel oModel,
                              boolean sorted,
                              TreeAdapter treeAdapter,
                              PBasedTree initialTree,
                              Array treeComponents,
                              String type,
                              String moSignature,
			                  String itmObjClass,
			                  boolean targetUser,
                              MutablePBased targetUserOrGroup,
			                  String targetUserOrGroupName)
    {
    }

	public void setBusy(boolean isBusy)
	{
	    Function func = null;
        func = unit.entry(entryOf.Public, "setBusy(boolean)");
        
		((UserAdministrationDialog)dialog).setBusy(isBusy);
        
		func.exit();
    }
	
	/**
	 * Only opens and closes a trace entry; a model change triggers nothing here.
	 */
	protected void modelModified(boolean paramBoolean1)
	{
	    Function func = null;
        func = unit.entry(entryOf.Public, "modelModified(boolean)");
        
        func.exit();
	}
}
