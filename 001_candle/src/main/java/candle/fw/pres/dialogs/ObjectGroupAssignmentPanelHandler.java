/*
 * Connects an assignment panel to an ObjectGroupDialog, passing model updates, object loading and
 * busy state to that dialog. When the model changes, it pushes client edits into the data model
 * and then sets the button panel from the data pool's dirty flag. When the available side is
 * rebuilt, every assigned entry and one ObjectGroup built from data pool values are removed from
 * the available tree, or from the available list when there is no tree. Assign and unassign stay
 * disabled while the pool's object type starts with "*". Each method is wrapped in an entry and
 * exit call on a trace unit shared by the class.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBasedTree;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Interpreter;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

public class ObjectGroupAssignmentPanelHandler extends AssignmentPanelHandler {

    private static final String IBMCopyright = FW_Globals.IBMCopyright;
    /**
     *
     *  The following variable identifies the trace object associated with this
     *  class.
     */
    private static Unit unit = null;
    
    static {
        // Created once when the class loads, so all handler instances log through the same trace
        // unit.
        unit = new Unit( "ObjectGroupAssignmentPanelHandler", "candle.fw.pres.dialogs", "1.43" );
    }
    
    /**
     * Sets the object type assoicated with this assignment panel handler.
     */
    
    @Override
	public void setObjectType( String value ) {
        // The value is resolved through the Interpreter with a null second argument, and the
        // result must be a String or the cast throws ClassCastException.
        objectType = (String) Interpreter.getValue( value, null );
    }
    
    /**
     * Sets the property name.
     */
    
    @Override
	public void setPropertyName( String value ) {
        // Resolved the same way as the object type.
        propertyName = (String) Interpreter.getValue( value, null );
    }
    
    @Override
	protected void modelModified( boolean main ) {
        Object token = null;
        
        // Pushing client data into the model first matters because the dirty check below must see
        // the latest edits.
        Function function = unit.entry( entryOf.Public, "modelModified(boolean)" );
        
        /*
         *  Set the client DataModel so that it is complete and contains all changes.
         */
        
        if (main) {
            ((ObjectGroupDialog) dialog).updateModelFromClient();
        }
        
        //
        //  Update the buttons
        //
        
        if ((dataPool != null) && (dataPool.isDirty())) {
            ((ObjectGroupDialog) dialog).updateButtonPanel( true );
        } else {
            ((ObjectGroupDialog) dialog).updateButtonPanel( false );
        }
        
        function.exit();
    }
    
    @Override
	protected void addObjects( OrderedModel model, boolean recurse, TreeAdapter adapter, PBasedTree tree, Array objects, String type, String subType, String menuGroup, boolean allAllowed, MutablePBased parent, String name ) {
        Object token = null;
        
        // The caller's model, objects and allAllowed arguments are not used; the dialog receives
        // the assigned model, a null object array and true instead.
        Function function = unit.entry( entryOf.Public,
                "addObjects(OrderedModel,boolean,TreeAdapter,PBasedTree,Array,String,String,String,boolean,MutablePBased,String)" );
        
        /*
         *  Call the dialog to get the objects registered with the AssignmentDataPool.
         */
        
        ((ObjectGroupDialog) dialog).addObjects( omAssigned, recurse, adapter, tree, null, type, subType, menuGroup, true, parent, name );
        
        function.exit();
    }
    
    /**
     *  Set the busy cursor.
     */
    
    @Override
	public void setBusy( boolean busy ) {
        Object token = null;
        
        Function function = unit.entry( entryOf.Public, "setBusy(boolean)" );
        
        // Busy and main-enabled are opposites here: setBusy(true) disables the main dialog, and
        // setBusy(false) enables it again.
        setBusy( busy, ! busy );
        
        function.exit();
    }
    
    /**
     *  Set the busy cursor and set the main dialog to enabled.
     */
    
    public void setBusy( boolean busy, boolean main ) {
        Object token = null;
        
        Function function = unit.entry( entryOf.Public, "setBusy(boolean,boolean)" );
        
        ((ObjectGroupDialog) dialog).setBusy( busy, main );
        
        function.exit();
    }
    
    /**
     * Remove the members of the assigned list from the available list.
     */
    
    @Override
	public void removeFromAvailableModel() {
        Object token = null;
        
        Function function = unit.entry( entryOf.Public, "removeFromAvailableModel()" );
        
        int size;
        Enumeration enumNodes;
        
        // These three values build the ObjectGroup that is also taken off the available side after
        // the assigned entries.
        String objectType = (String) dataPool.getProperty( "-1020" );
        String groupType = (String) dataPool.getInitialValue( "OBJECT_GROUP_TYPE" );
        String nodeID = (String) dataPool.getInitialValue( "-1022" );
        
        ObjectGroup genericMember = new ObjectGroup( objectType, groupType, nodeID );
        
        size = omAssigned.getSize();
        
        // The tree takes precedence over the list, and if neither exists nothing is removed. For
        // each assigned entry, only the first matching tree node is removed.
        for ( int i = 0; i < size; i++ ) {
            if (treeAvailable != null) {
                enumNodes = treeAvailable.findNode( (Object) omAssigned.getElementAt( i ) );
                if (enumNodes != null) {
                    if (enumNodes.hasMoreElements()) {
                        treeAvailable.removeNode( (Object) enumNodes.nextElement() );
                    }
                }
            } else if (omAvailable != null) {
                omAvailable.remove( omAssigned.getElementAt( i ) );
            }
        }
        
        // The ObjectGroup built above is removed in the same way, whether or not it is also in the
        // assigned list.
        if (treeAvailable != null) {
            enumNodes = treeAvailable.findNode( genericMember );
            if (enumNodes != null) {
                if (enumNodes.hasMoreElements()) {
                    treeAvailable.removeNode( (Object) enumNodes.nextElement() );
                }
            }
        } else if (omAvailable != null) {
            omAvailable.remove( genericMember );
        }
        
        function.exit();
    }

    /**
     * Disable the assignment buttons when the object type is a wildcard.
     */

    @Override
    public void setAssignmentButtons() {
        Object token = null;

        Function function = unit.entry( entryOf.Public, "setAssignmentButtons()" );

        // The superclass sets the base button state first; the lines below can only turn a button
        // off, never on.
        super.setAssignmentButtons();

        String objectType = (String) dataPool.getProperty( "-1020" );
        // The property must not be null, or startsWith throws. For example, "*X" gives enable
        // false, which disables both buttons, while "X" keeps the state the superclass set.
        boolean enable = ! objectType.startsWith( "*" );

        // With neither a list nor a tree, the assign button keeps the superclass state.
        if (listAvailable != null) {
            buttonAssign.setEnabled( buttonAssign.isEnabled() && enable );
        } else if (treeAvailable != null) {
            buttonAssign.setEnabled( buttonAssign.isEnabled() && enable );
        }

        buttonUnassign.setEnabled( buttonUnassign.isEnabled() && enable );

        function.exit();
    }
}
