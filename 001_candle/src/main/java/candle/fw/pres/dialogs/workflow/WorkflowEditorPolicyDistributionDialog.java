package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Edits the managed systems a policy is distributed to (pool "ASSIGNED_LIST");
 * a name typed in the field is added to the list. OK leaves the selected
 * systems in "ASSIGNED_LIST" as pairs (system, system).
 */
public class WorkflowEditorPolicyDistributionDialog extends PoolListDialog implements ActionListener
{
   private final JTextField _newSystem = new JTextField();

   public WorkflowEditorPolicyDistributionDialog( Frame parent, Object context, PBasedPanelDataPool pool )
   {
      super( parent, "Policy Distribution", pool, (Array)pool.getInitialValue( "ASSIGNED_LIST" ), null, "ASSIGNED_LIST" );
      _newSystem.addActionListener( this );
      getClientPane().add( _newSystem, BorderLayout.SOUTH );
      getWindow().pack();
   }

   public void actionPerformed( ActionEvent e )
   {
      if ( e.getSource() != _newSystem ) {
         super.actionPerformed( e );
      } else if ( _newSystem.getText().trim().length() > 0 && !items.contains( _newSystem.getText().trim() ) ) {
         addItem( _newSystem.getText().trim(), true );
         _newSystem.setText( "" );
      }
   }

   protected Object toResult( Object item )
   {
      return new Pair( item, item );
   }
}
