package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;

import com.objectspace.jgl.Array;

import java.awt.Frame;

/**
 * Chooses the attributes (pool "SelectedAttrs", an Object[]) an emitter
 * activity passes on; OK leaves those selected in "SelectedAttrs". Not
 * editable: OK is off.
 */
public class WorkflowEditorAttributeSelectionDialog extends PoolListDialog
{
   public WorkflowEditorAttributeSelectionDialog( Frame parent, Object context, PBasedPanelDataPool pool, boolean editable )
   {
      super( parent, "Attribute Selection", pool, toArray( (Object[])pool.getInitialValue( "SelectedAttrs" ) ), null, "SelectedAttrs" );
      getOKButton().setEnabled( editable );
   }

   private static Array toArray( Object[] attributes )
   {
      return attributes == null ? new Array() : new Array( attributes );
   }

   protected Object toResult( Array chosen )
   {
      Object[] attributes = new Object[chosen.size()];
      chosen.copyTo( attributes );
      return attributes;
   }
}
