package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ObjectGroup;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Puts objects into a group of their class ("SITUATION" ...): either into an
 * existing group, chosen from the groups of the class, or into a new group
 * named here. The objects come as a Pair of the group property that holds
 * them ("MEMBERS") and an Array of their PropertySets ("-1020" id, "-1021"
 * type, "-1022" name); an object already in the group is not added twice.
 * Modal: setVisible(true) returns when it ends; changesWereMade tells whether
 * a group was created or changed on the server.
 */
public class ObjectGroupOptionsDialog extends DialogAdapter implements ActionListener
{
   public static final String IBMCopyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit( "ObjectGroupOptionsDialog", "candle.fw.pres.dialogs", "1.1" );

   private final String groupClass;
   private final Pair objects;
   private final Array groups;
   private final JRadioButton existing = new JRadioButton( ResString.getString( "OGRP_ADD_EXISTING" ) );
   private final JRadioButton create = new JRadioButton( ResString.getString( "OGRP_ADD_NEW" ) );
   private final JComboBox groupChoice = new JComboBox();
   private final JTextField groupName = new JTextField( 30 );
   private boolean changed = false;

   /**
    * @param parent the window it is opened from
    * @param groupClass the class of the groups (the type of the objects)
    * @param objects the group property and the objects to put in (see above)
    */
   public ObjectGroupOptionsDialog( Container parent, String groupClass, Pair objects )
   {
      super( parent, true, OK | CANCEL, false );

      this.groupClass = groupClass;
      this.objects = objects;
      setTitle( ResString.getString( "OGRP_ADD_TITLE" ) );

      Array found = ObjectGroupManager.getObjectGroupsForType( null, groupClass );
      groups = found == null ? new Array() : found;
      for( int i = 0; i < groups.size(); i++ )
      {
         PBased group = (PBased)groups.at( i );
         groupChoice.addItem( String.valueOf( group.getProperty( "-1022", group.getProperty( "-1020" ) ) ) );
      }

      ButtonGroup choice = new ButtonGroup();
      choice.add( existing );
      choice.add( create );
      existing.addActionListener( this );
      create.addActionListener( this );
      existing.setEnabled( groups.size() > 0 );
      ( groups.size() > 0 ? existing : create ).setSelected( true );
      actionPerformed( (ActionEvent)null );

      JPanel form = createFormPane();
      addFormRow( form, "", existing );
      addFormRow( form, ResString.getString( "OGRP_GROUP_LABEL" ), groupChoice );
      addFormRow( form, "", create );
      addFormRow( form, ResString.getString( "OGRP_NAME_LABEL" ), groupName );
      getClientPane().add( form );
      getWindow().pack();
   }

   /** Whether a group was created or changed. */
   public boolean changesWereMade()
   {
      return changed;
   }

   /** A choice between an existing and a new group enables its field; else a button of the dialog. */
   public void actionPerformed( ActionEvent e )
   {
      if( e != null && e.getSource() != existing && e.getSource() != create )
      {
         super.actionPerformed( e );
         return;
      }
      groupChoice.setEnabled( existing.isSelected() );
      groupName.setEnabled( create.isSelected() );
   }

   public void editOK( EditEvent e )
   {
      Function function = unit.entry( entryOf.Public, "editOK(EditEvent)" );

      String key = (String)objects.first;
      ObjectGroup group;
      if( create.isSelected() )
      {
         String name = groupName.getText().trim();
         if( name.length() == 0 )
         {
            JOptionPane.showMessageDialog( dialog, ResString.getString( "OGRP_NAME_MISSING" ), getTitle(), JOptionPane.ERROR_MESSAGE );
            function.exit();
            return;
         }
         group = new ObjectGroup( name, groupClass, name );
         group.putProperty( key, objects.second );
         changed = ObjectGroupManager.addObjectGroup( new String[] { key }, group ) != null;
      }
      else
      {
         PBased chosen = (PBased)groups.at( groupChoice.getSelectedIndex() );
         group = ObjectGroupManager.getObjectGroup( new String[] { key }, new ObjectGroup( chosen.getProperty( "-1020" ), groupClass ), false );
         if( group != null )
         {
            group.putProperty( key, merge( (Array)group.getProperty( key ), (Array)objects.second ) );
            changed = ObjectGroupManager.updateObjectGroup( new String[] { key }, group );
         }
      }

      if( function.isTracing( classOf.Detail ) )
         function.print( "Objects " + objects.second + " put in group " + ( group == null ? null : group.getId() ) + ": " + changed );
      if( !changed )
      {
         PropertySet error = ObjectGroupManager.getErrorProps();
         JOptionPane.showMessageDialog( dialog, String.valueOf( error.getProperty( "-2102", ResString.getString( "OGRP_SAVE_FAILED" ) ) ),
                                        getTitle(), JOptionPane.ERROR_MESSAGE );
      }
      end();
      function.exit();
   }

   /** The members with the objects whose id ("-1020") none of them has. */
   static Array merge( Array members, Array additions )
   {
      Array merged = members == null ? new Array() : new Array( members );
      Array ids = new Array();
      for( int i = 0; i < merged.size(); i++ )
         ids.add( idOf( merged.at( i ) ) );
      for( int i = 0; i < additions.size(); i++ )
      {
         Object id = idOf( additions.at( i ) );
         if( !ids.contains( id ) )
         {
            merged.add( additions.at( i ) );
            ids.add( id );
         }
      }
      return merged;
   }

   private static Object idOf( Object member )
   {
      return member instanceof PBased ? ( (PBased)member ).getProperty( "-1020" ) : member;
   }
}
