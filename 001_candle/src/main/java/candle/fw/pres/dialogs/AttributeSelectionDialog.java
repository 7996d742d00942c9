package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.AttributeValidator;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Chooses attributes (the columns of a formula, a query, a baseline): the
 * attribute groups on the left (Pair of id and name), the attributes of the
 * group selected on the right. The choices of each group are kept while the
 * user goes from group to group (unless the choice is restricted to a single
 * group), up to the number selectable. Attributes already chosen (the table's
 * columns, the preselects), refused by the validator, or of a second
 * multi-row group when that is not allowed, are not offered. OK ends with the
 * choice (getSelectedAttributes), Cancel with none (null).
 */
public class AttributeSelectionDialog extends DialogAdapter implements ListSelectionListener
{
   public static final String copyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit( "AttributeSelectionDialog", "candle.fw.pres.dialogs", "1.1" );

   private String affinity;
   private boolean useReport;
   private final Array groups = new Array();              // Pair (id, name)
   private final Hashtable itemsByGroup = new Hashtable();  // group id -> Array of attributes
   private final Hashtable chosenByGroup = new Hashtable(); // group id -> Object[] chosen
   private final Vector excluded = new Vector();            // ids and Pairs (group, name) not offered
   private Sequence initialChoice;
   private AttributeValidator validator;
   private boolean singleGroup;
   private int maxSelectable = -1;
   private boolean multiRowAllowed = true;
   private String multiRowGroup;
   private String restrictedGroup;
   private Vector selected;

   protected final JList groupList = new JList( new DefaultListModel() );
   protected final JList itemList = new JList( new DefaultListModel() );
   private final JLabel itemsLabel = new JLabel();

   /**
    * @param affinity the affinity whose attributes are offered
    * @param table the table of conditions the attributes are for (its columns are not offered again); may be null
    */
   public AttributeSelectionDialog( Container parent, String affinity, PBasedTable table )
   {
      this( parent, affinity, table, false );
   }

   /** @param useReport whether the attributes of reports (queries) are offered rather than those of situations */
   public AttributeSelectionDialog( Container parent, String affinity, PBasedTable table, boolean useReport )
   {
      super( parent, true, OK + CANCEL, true );
      this.affinity = affinity;
      this.useReport = useReport;
      for( int c = 0; table != null && c < table.getColumnCount(); c++ )
      {
         excluded.addElement( String.valueOf( ((PBased)table.getColumn( c )).getProperty( "-1020" ) ) );
      }
      setTitle( KfwBundle.getBundle().getString( "ATTRIBUTE_SELECTION_TITLE" ) );
      layoutLists();
   }

   /**
    * The dialog of the formula editor.
    * @param forQuery whether the attributes are for a query (report attributes)
    * @param situations whether situations may be chosen as well (from their own dialog, see CorrelatedSituationSelectionDialog)
    * @param situationName the situation edited
    */
   public static AttributeSelectionDialog make( Container parent, String affinity, PBasedTable table, boolean forQuery,
                                                boolean situations, String situationName )
   {
      Function function = unit.entry( entryOf.Public, "make(Container,String,PBasedTable,boolean,boolean,String)" );
      if( function.isTracing( classOf.Detail ) ) function.print( "Attributes of " + affinity + " for " + situationName + ", situations " + situations );
      return (AttributeSelectionDialog)function.exitFunction( new AttributeSelectionDialog( parent, affinity, table, forQuery ) );
   }

   private void layoutLists()
   {
      DefaultListCellRenderer renderer = new DefaultListCellRenderer()
      {
         public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean hasFocus )
         {
            Object text = value instanceof Pair ? ((Pair)value).second : value instanceof PBased ? ((PBased)value).getProperty( "-1022" ) : value;
            return super.getListCellRendererComponent( list, text, index, isSelected, hasFocus );
         }
      };
      groupList.setCellRenderer( renderer );
      itemList.setCellRenderer( renderer );
      groupList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      groupList.addListSelectionListener( this );
      itemList.addListSelectionListener( this );

      JPanel lists = new JPanel( new GridLayout( 1, 2, 6, 0 ) );
      lists.add( titled( KfwBundle.getBundle().getString( "ATTRIBUTE_SELECTION_GROUPS" ), groupList ) );
      lists.add( titled( null, itemList ) );
      lists.setPreferredSize( new Dimension( 560, 340 ) );
      getClientPane().add( lists, BorderLayout.CENTER );
   }

   private JPanel titled( String title, JList list )
   {
      JPanel panel = new JPanel( new BorderLayout() );
      panel.add( title == null ? itemsLabel : new JLabel( title ), BorderLayout.NORTH );
      panel.add( new JScrollPane( list ), BorderLayout.CENTER );
      return panel;
   }

   // Setting up ----------------------------------------------------------

   public void setSingleSelectionMode()
   {
      itemList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      maxSelectable = 1;
   }

   public void setAttributeValidator( AttributeValidator validator )
   {
      this.validator = validator;
   }

   /** Whether the attributes chosen must all be of one group (the one shown when OK is pressed). */
   public void setSingleGroupRestricted( boolean singleGroup )
   {
      this.singleGroup = singleGroup;
   }

   /**
    * Restricts the choice to the group: alone in the list, or (allowOthers)
    * selected first among the others.
    */
   public void setGroupRestriction( String group, boolean allowOthers )
   {
      restrictedGroup = group;
      if( !allowOthers )
      {
         Array only = new Array();
         only.add( group );
         setGroupList( only, true );
      }
   }

   /** The groups offered (Pair of id and name, or id): in place of the former ones, or added to them. */
   public void setGroupList( Array list, boolean replace )
   {
      if( replace ) groups.clear();
      for( int i = 0; list != null && i < list.size(); i++ )
      {
         Object entry = list.at( i );
         Pair group = entry instanceof Pair ? (Pair)entry
                    : entry instanceof PBased ? new Pair( ((PBased)entry).getProperty( "-16002" ), ((PBased)entry).getProperty( "-1022" ) )
                    : new Pair( entry, entry );
         if( !groups.contains( group ) ) groups.add( group );
      }
   }

   /** Adds the groups, whose attributes are those of the affinity. */
   public void addToGroupList( Array list, String affinity )
   {
      if( affinity != null ) this.affinity = affinity;
      setGroupList( list, false );
   }

   /** The groups of the affinity usable in situations. */
   public void setGroups()
   {
      setGroups( true );
   }

   /** The groups of the affinity: those usable in situations, or those of reports. */
   public void setGroups( boolean forSituations )
   {
      useReport = !forSituations;
      setGroupList( Attribute.getAttributeGroupNamesWithConstraints( affinity, null, useReport ), true );
   }

   /** The attributes offered, in one group, in place of those of the groups. */
   public void setItemList( Array items )
   {
      itemsByGroup.clear();
      for( int i = 0; i < groups.size(); i++ ) itemsByGroup.put( ((Pair)groups.at( i )).first, items );
   }

   /** The attributes chosen when the dialog opens. */
   public void setSelectedAttributes( Sequence attributes )
   {
      initialChoice = attributes;
   }

   /** Attributes already chosen elsewhere (Pair of group and name, or attributes): not offered. */
   public void setPreselects( Array preselects )
   {
      for( int i = 0; preselects != null && i < preselects.size(); i++ )
      {
         Object entry = preselects.at( i );
         excluded.addElement( entry instanceof PBased ? String.valueOf( ((PBased)entry).getProperty( "-1020" ) ) : entry );
      }
   }

   public void setNumberSelectable( int max )
   {
      maxSelectable = max;
   }

   public void setAllSelectable()
   {
      maxSelectable = -1;
   }

   /** Whether attributes of a multi-row group other than the one given may be chosen. */
   public void setMultiRowAllowed( boolean allowed, String group )
   {
      multiRowAllowed = allowed;
      multiRowGroup = group;
   }

   // Running --------------------------------------------------------------

   public void run()
   {
      DefaultListModel model = (DefaultListModel)groupList.getModel();
      model.clear();
      for( int i = 0; i < groups.size(); i++ ) model.addElement( groups.at( i ) );

      int first = 0;
      for( int i = 0; restrictedGroup != null && i < groups.size(); i++ )
      {
         if( restrictedGroup.equals( ((Pair)groups.at( i )).first ) ) first = i;
      }
      if( !groups.isEmpty() ) groupList.setSelectedIndex( first );
      super.run();
   }

   public void valueChanged( ListSelectionEvent e )
   {
      if( e.getValueIsAdjusting() ) return;
      Pair group = (Pair)groupList.getSelectedValue();
      if( e.getSource() == groupList )
      {
         showGroup( group );
      }
      else if( group != null )
      {
         Object[] chosen = itemList.getSelectedValues();
         if( maxSelectable >= 0 && chosenCount( group.first ) + chosen.length > maxSelectable )
         {
            setStatus( KfwBundle.getBundle().getString( "ATTRIBUTE_SELECTION_MAX" ) + " " + maxSelectable );
            Object[] previous = (Object[])chosenByGroup.get( group.first );
            DefaultListModel model = (DefaultListModel)itemList.getModel();
            itemList.removeListSelectionListener( this );
            itemList.clearSelection();
            for( int i = 0; i < model.size(); i++ ) if( isChosen( model.get( i ), previous ) ) itemList.addSelectionInterval( i, i );
            itemList.addListSelectionListener( this );
            return;
         }
         chosenByGroup.put( group.first, chosen );
         setStatus( " " );
      }
   }

   private void showGroup( Pair group )
   {
      DefaultListModel model = (DefaultListModel)itemList.getModel();
      itemList.removeListSelectionListener( this );
      model.clear();
      if( group != null )
      {
         if( singleGroup ) chosenByGroup.clear();
         itemsLabel.setText( String.valueOf( group.second ) );
         Array items = itemsOf( String.valueOf( group.first ) );
         Object[] chosen = (Object[])chosenByGroup.get( group.first );
         for( int i = 0; i < items.size(); i++ )
         {
            Object item = items.at( i );
            if( !offered( item ) ) continue;
            model.addElement( item );
            if( isChosen( item, chosen ) ) itemList.addSelectionInterval( model.size() - 1, model.size() - 1 );
         }
         chosenByGroup.put( group.first, itemList.getSelectedValues() );
      }
      itemList.addListSelectionListener( this );
   }

   /** The number chosen in the groups other than the one given. */
   private int chosenCount( Object except )
   {
      int count = 0;
      for( Enumeration e = chosenByGroup.keys(); e.hasMoreElements(); )
      {
         Object group = e.nextElement();
         if( !group.equals( except ) ) count += ((Object[])chosenByGroup.get( group )).length;
      }
      return count;
   }

   private boolean isChosen( Object item, Object[] chosen )
   {
      for( int i = 0; chosen != null && i < chosen.length; i++ ) if( chosen[i] == item ) return true;
      return chosen == null && initialChoice != null && initialChoice.contains( item );
   }

   /** Whether the attribute may be chosen (see the class comment). */
   protected boolean offered( Object item )
   {
      if( !( item instanceof Attribute ) ) return item != null;
      Attribute attribute = (Attribute)item;
      Object group = attribute.getProperty( "-16002" );
      return !excluded.contains( String.valueOf( attribute.getProperty( "-1020" ) ) )
          && !excluded.contains( new Pair( attribute.getProperty( "-16000" ), attribute.getProperty( "-16009" ) ) )
          && ( validator == null || validator.isValidAttribute( attribute ) )
          && ( multiRowAllowed || !attribute.isMultiRowTable() || group == null || group.equals( multiRowGroup ) );
   }

   /** The attributes of the group, read once: from the attribute cache, else from the server. */
   protected Array itemsOf( String group )
   {
      Function function = unit.entry( entryOf.Restricted, "itemsOf(String)" );

      Array items = (Array)itemsByGroup.get( group );
      if( items == null )
      {
         items = Attribute.getAttributesInGroup( affinity, group, useReport );
         if( items == null ) items = requestAttributes( group );
         itemsByGroup.put( group, items );
      }
      return (Array)function.exitFunction( items );
   }

   private Array requestAttributes( String group )
   {
      Function function = unit.entry( entryOf.Restricted, "requestAttributes(String)" );

      Array items = new Array();
      PBasedRequest request = null;
      try
      {
         request = RequestFactory.makeRequest( "ATTRIBUTE_TYPE", 0, "-16002", group );
         request.putConstraint( useReport ? "-16028" : "-16027", Boolean.TRUE );
         request.execute();
         Sequence result = (Sequence)request.getResult();
         for( int i = 0; result != null && i < result.size(); i++ )
         {
            Object item = result.at( i );
            items.add( item instanceof Attribute ? item : Attribute.make( item ) );
         }
      }
      catch( Exception e )
      {
         if( function.isTracing( classOf.Error ) ) function.print( "EXCEPTION: attributes of group " + group + ": " + e );
         setStatus( e.toString() );
      }
      finally
      {
         if( request != null ) request.cleanup();
      }
      return (Array)function.exitFunction( items );
   }

   // Ending --------------------------------------------------------------

   public void editOK( EditEvent e )
   {
      selected = new Vector();
      for( Enumeration e2 = chosenByGroup.elements(); e2.hasMoreElements(); )
      {
         Object[] chosen = (Object[])e2.nextElement();
         for( int i = 0; i < chosen.length; i++ ) selected.addElement( chosen[i] );
      }
      end();
   }

   public void editCancel( EditEvent e )
   {
      selected = null;
      end();
   }

   /** The attributes chosen; null when the dialog was canceled. */
   public Vector getSelectedAttributes()
   {
      return selected;
   }
}
