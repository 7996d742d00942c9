package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The properties of a navigator item: its name (-1022), object type (-1021)
 * and id (-1020), and the navigator view it belongs to. The name can be
 * changed unless the dialog is read only. make, then run, then end.
 */
public class NavigatorItemPropertiesDialog extends DialogAdapter
{
   private static final Bundle bundle = KfwBundle.getBundle();

   private final PBased item;
   private final boolean readOnly;
   private final JTextField name = new JTextField( 30 );

   private NavigatorItemPropertiesDialog( Frame parent, String title, PBased item, PBased navigatorViewDef, boolean readOnly, boolean isParent )
   {
      super( parent, true, readOnly ? CLOSE : OK | CANCEL, false );

      this.item = item;
      this.readOnly = readOnly || !( item instanceof MutablePBased );
      setTitle( title );

      name.setText( String.valueOf( item.getProperty( "-1022", "" ) ) );
      name.setEditable( !this.readOnly );

      JPanel form = createFormPane();
      addFormRow( form, bundle.getString( "NAVIGATOR_ITEM_NAME" ), name );
      addFormRow( form, bundle.getString( "NAVIGATOR_ITEM_TYPE" ), new JLabel( String.valueOf( item.getProperty( "-1021", "" ) ) ) );
      addFormRow( form, bundle.getString( "NAVIGATOR_ITEM_ID" ), new JLabel( String.valueOf( item.getProperty( "-1020", "" ) ) ) );
      if( navigatorViewDef != null ) addFormRow( form, bundle.getString( "NAVIGATOR_VIEW" ), new JLabel( String.valueOf( navigatorViewDef.getProperty( "-1022", "" ) ) ) );
      getClientPane().add( form );
      getWindow().pack();
   }

   public static NavigatorItemPropertiesDialog make( Frame parent, String title, PBased item, PBased navigatorViewDef, boolean readOnly, boolean isParent )
   {
      return new NavigatorItemPropertiesDialog( parent, title, item, navigatorViewDef, readOnly, isParent );
   }

   public void editOK( EditEvent e )
   {
      String text = name.getText().trim();
      if( !readOnly && text.length() > 0 ) ((MutablePBased)item).putProperty( "-1022", text );
      end();
   }
}
