package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.SituationAttribute;
import candle.fw.model.SituationHelper;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Container;
import java.util.Vector;

/**
 * Chooses the situations a correlated situation embeds (its conditions are
 * then "situation X is true"): all the situations but the one edited, as
 * SituationAttributes in one group. prepComponent reads them from the server.
 */
public class CorrelatedSituationSelectionDialog extends AttributeSelectionDialog
{
   public static final String copyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit( "CorrelatedSituationSelectionDialog", "candle.fw.pres.dialogs", "1.1" );

   private final String situationName;

   /** @param situationName the situation edited (not offered) */
   public CorrelatedSituationSelectionDialog( Container parent, String situationName )
   {
      super( parent, null, null );
      this.situationName = situationName;
      setTitle( KfwBundle.getBundle().getString( "CORRELATED_SITUATION_SELECTION_TITLE" ) );
   }

   public static CorrelatedSituationSelectionDialog make( Container parent, String situationName )
   {
      return new CorrelatedSituationSelectionDialog( parent, situationName );
   }

   /** Reads the situations to offer. */
   public void prepComponent()
   {
      Function function = unit.entry( entryOf.Public, "prepComponent()" );

      Array situations = SituationHelper.GetSituationNames( null, false, null );
      Array items = new Array();
      for( int i = 0; situations != null && i < situations.size(); i++ )
      {
         String name = (String)((PBased)situations.at( i )).getProperty( "-1020" );
         if( name != null && !name.equals( situationName ) ) items.add( new SituationAttribute( name ) );
      }

      Array group = new Array();
      group.add( new Pair( Attribute.SIT_ATTRIBUTE_PREFIX, KfwBundle.getBundle().getString( "CORRELATED_SITUATION_GROUP" ) ) );
      setGroupList( group, true );
      setItemList( items );

      function.exit();
   }

   /** The situations chosen (SituationAttributes); null when the dialog was canceled. */
   public Vector getSelectedSituations()
   {
      return getSelectedAttributes();
   }
}
