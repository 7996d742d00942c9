package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.SituationHelper;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks the name, description, monitored application and correlation of a new
 * situation. The data pool brings the initial values and takes the answers:
 * "SIT_NAME", "SIT_DESCRIPTION", "SIT_CORRELATED" (Boolean), "-1032" (the
 * affinity: its initial value a text or an Array of texts, its answer the
 * text of the chosen application), "ALLOWED_APPS" (the applications offered:
 * Pairs of a name and an affinity text) and "CreateAnother" (Boolean: a copy
 * of the selected situation is made). Modal: setVisible(true) returns when
 * it ends, okPressed tells whether the answers were taken.
 */
public class CreateSitDialog extends DialogAdapter
{
   public static final String IBMCopyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit( "CreateSitDialog", "candle.fw.pres.dialogs", "1.1" );

   private final PBasedPanelDataPool pool;
   private final Array applications;
   private final JTextField name = new JTextField( 30 );
   private final JTextField description = new JTextField( 30 );
   private final JComboBox application = new JComboBox();
   private final JCheckBox correlated = new JCheckBox( ResString.getString( "SIT_CORRELATED_LABEL" ) );
   private int initialApplication = -1;

   /**
    * @param parent the dialog it is opened over
    * @param invoker the component that opens it (its window owns the dialog), or null
    * @param pool the initial values and the answers (see above)
    */
   public CreateSitDialog( Container parent, Component invoker, PBasedPanelDataPool pool )
   {
      super( invoker instanceof Container ? (Container)invoker : parent, true, OK | CANCEL, false );

      this.pool = pool;
      Object apps = pool.getInitialValue( "ALLOWED_APPS" );
      applications = apps instanceof Array ? (Array)apps : new Array();

      boolean another = Boolean.TRUE.equals( pool.getInitialValue( "CreateAnother" ) );
      setTitle( ResString.getString( another ? "SITANOTHERTITLE" : "SITNEWTITLE" ) );

      Object text = pool.getInitialValue( "SIT_DESCRIPTION" );
      description.setText( text == null ? "" : text.toString() );
      correlated.setSelected( Boolean.TRUE.equals( pool.getInitialValue( "SIT_CORRELATED" ) ) );

      String applicationId = applicationIdOf( pool.getInitialValue( "-1032" ) );
      for( int i = 0; i < applications.size(); i++ )
      {
         Pair app = (Pair)applications.at( i );
         application.addItem( String.valueOf( app.first ) );
         if( applicationId != null && applicationId.equals( applicationIdOf( app.second ) ) ) initialApplication = i;
      }
      application.setSelectedIndex( initialApplication );

      JPanel form = createFormPane();
      addFormRow( form, ResString.getString( "SIT_NAME_LABEL" ), name );
      addFormRow( form, ResString.getString( "SIT_DESCRIPTION_LABEL" ), description );
      if( applications.size() > 0 ) addFormRow( form, ResString.getString( "SIT_APPLICATION_LABEL" ), application );
      addFormRow( form, "", correlated );
      getClientPane().add( form );
      getWindow().pack();
   }

   /** The id of the one application of the affinity (a text or an Array of texts); null if none. */
   private static String applicationIdOf( Object affinity )
   {
      try
      {
         if( affinity instanceof String ) return new Affinity( (String)affinity ).getApplicationId();
         if( affinity instanceof Array ) return new Affinity( (Array)affinity ).getApplicationId();
      }
      catch( Exception e )
      {
         // no application to preselect
      }
      return null;
   }

   protected Component getInitialFocusComponent()
   {
      return name;
   }

   /** Takes the answers into the pool when the name is given and not too long. */
   public void editOK( EditEvent e )
   {
      Function function = unit.entry( entryOf.Public, "editOK(EditEvent)" );

      String sitName = name.getText().trim();
      String problem = null;
      if( sitName.length() == 0 )
         problem = "SIT_NAME_MISSING";
      else if( sitName.getBytes( StandardCharsets.UTF_8 ).length > SituationHelper.maxSitNameByteLength )
         problem = "SIT_NAME_TOO_LONG";
      if( problem != null )
      {
         JOptionPane.showMessageDialog( dialog, ResString.getString( problem ), getTitle(), JOptionPane.ERROR_MESSAGE );
         function.exit();
         return;
      }

      pool.setCurrentValue( "SIT_NAME", sitName );
      pool.setCurrentValue( "SIT_DESCRIPTION", description.getText().trim() );
      pool.setCurrentValue( "SIT_CORRELATED", Boolean.valueOf( correlated.isSelected() ) );

      // a changed application gives its affinity; else the initial one stays (as a text)
      int chosen = application.getSelectedIndex();
      Object affinity = pool.getInitialValue( "-1032" );
      if( chosen >= 0 && chosen != initialApplication )
         affinity = ( (Pair)applications.at( chosen ) ).second;
      else if( affinity instanceof Array )
      {
         try
         {
            affinity = new Affinity( (Array)affinity ).toString();
         }
         catch( Exception x )
         {
            affinity = null;
         }
      }
      pool.setCurrentValue( "-1032", affinity );

      if( function.isTracing( classOf.Detail ) )
         function.print( "New situation " + sitName + ", affinity " + affinity + ", correlated " + correlated.isSelected() );
      end();
      function.exit();
   }
}
