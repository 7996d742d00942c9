package candle.fw.pres.dialogs;

import candle.fw.pres.DialogAdapter;
import candle.fw.resources.KfwBundle;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Asks how many of the children of a tree node to show at a time (the page
 * size), the node having count children. Modal: setVisible(true) returns when
 * it ends; okPressed and getPageSize tell the answer.
 */
public class TreeMoreDialog extends DialogAdapter
{
   private final JSpinner pageSize;

   public TreeMoreDialog( Component tree, String title, int count, int pageSize )
   {
      super( tree instanceof Container ? (Container)tree : null, true, OK | CANCEL, false );

      setTitle( title );
      this.pageSize = new JSpinner( new SpinnerNumberModel( Math.max( 1, Math.min( pageSize, Math.max( count, 1 ) ) ), 1, Math.max( count, 1 ), 1 ) );

      JPanel form = createFormPane();
      addFormRow( form, KfwBundle.getBundle().getString( "TREE_MORE_COUNT" ), new JLabel( String.valueOf( count ) ) );
      addFormRow( form, KfwBundle.getBundle().getString( "TREE_MORE_PAGE_SIZE" ), this.pageSize );
      getClientPane().add( form );
      getWindow().pack();
   }

   /** The number of children to show at a time. */
   public int getPageSize()
   {
      return ((Number)pageSize.getValue()).intValue();
   }
}
