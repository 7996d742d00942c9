package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.HistConfigParseException;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The historical collection configuration of the products. It opens on the
 * product given (null: the first).
 * The Configuration tab (panels/HistConfigAppConfigPanel.ser) lists the
 * attribute groups of the product with their summarization and pruning, the
 * Filter tab (panels/HistConfigFilterPanel.ser) edits the filter of the one
 * group selected; the configuration controls set the collection interval,
 * location and warehouse interval of the groups selected and configure,
 * unconfigure, start and stop their collection. The server keeps the
 * collection by product and group (HISTCONFIG requests: get 0, configure 1,
 * unconfigure 2, START or STOP 3, the groups in the "-16803" of the object
 * sent); every answer is the product's configured groups ("-16803").
 */
public class HistConfigDialog extends DialogAdapter implements ActionListener, ListSelectionListener
{
   public static final String IBMCopyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit( "HistConfigDialog", "candle.fw.pres.dialogs", "1.2" );

   private static final Bundle bundle = KfwBundle.getBundle();

   /** A change of the distribution of a collection group, posted in the panel's pool (-16813). */
   public static class HistDistributionChange
   {
      public String product;
      public String group;
      public boolean isRunning;
      public Array distr;

      public HistDistributionChange( String product, String group, boolean isRunning, Array distr )
      {
         this.product = product;
         this.group = group;
         this.isRunning = isRunning;
         this.distr = distr;
      }
   }

   /** The collection intervals (minutes), locations and warehouse intervals offered; their texts are keyed "HIST_CONFIG_" + id. */
   private static final String[] INTERVALS = { HistConfigAppConfigPanelHandler.ONE_MINUTE, HistConfigAppConfigPanelHandler.FIVE_MINUTES,
      HistConfigAppConfigPanelHandler.FIFTEEN_MINUTES, HistConfigAppConfigPanelHandler.THIRTY_MINUTES,
      HistConfigAppConfigPanelHandler.SIXTY_MINUTES, HistConfigAppConfigPanelHandler.TWENTY_FOUR_HOURS };
   private static final String[] LOCATIONS = { "HC2_C_TEMA", "HC2_C_CMS" };
   private static final String[] WAREHOUSE_INTERVALS = { "0", HistConfigAppConfigPanelHandler.SIXTY_MINUTES,
      HistConfigAppConfigPanelHandler.TWENTY_FOUR_HOURS };

   private static final int GET = 0, CONFIGURE = 1, UNCONFIGURE = 2, EXECUTE = 3;

   private final String product;
   private final Workspace workspace;

   /** Product name -> application id, product name -> affinity. */
   private final Hashtable productIds = new Hashtable();
   private final Hashtable productAffinities = new Hashtable();

   private JComboBox productBox;
   private JTabbedPane tabs;
   private CPanel appPanel;
   private CPanel filterPanel;
   private JTable groupTable;
   private JTable lockedTable;
   private JComboBox intervalBox;
   private JComboBox locationBox;
   private JComboBox warehouseBox;
   private JLabel stateLabel;
   private JButton configureButton;
   private JButton unconfigureButton;
   private JButton startButton;
   private JButton stopButton;
   private JButton refreshButton;

   private PBasedPanelDataPool pool;
   private PBasedPanelDataPool filterPool;
   private Array items = new Array();
   private boolean dataLoaded = false;
   private String filterGroup = null;

   public HistConfigDialog( Frame parent, String product, Workspace workspace )
   {
      super( parent, true, CLOSE | HELP, true );
      Function function = unit.entry( entryOf.Public, "HistConfigDialog(Frame,String,Workspace)" );

      this.product = product;
      this.workspace = workspace;
      setTitle( bundle.getString( "HIST_CONFIG_TITLE" ) );

      productBox = new JComboBox();
      try
      {
         Hashtable names = AffinityHelper.createAffinityDataDict();
         AffinityHelper.createAffinityMapDict();
         for( Enumeration e = names.keys(); e.hasMoreElements(); )
         {
            String id = (String)e.nextElement();
            productIds.put( names.get( id ), id );
         }
         Array map = AffinityHelper.getInstalledApplicationMap();
         for( int i = 0; i < map.size(); i++ )
            productAffinities.put( ((Pair)map.at( i )).first, ((Pair)map.at( i )).second );
         Object[] sorted = productIds.keySet().toArray();
         java.util.Arrays.sort( sorted );
         for( int i = 0; i < sorted.length; i++ )
            productBox.addItem( sorted[i] );
      }
      catch( Exception e )
      {
         if( function.isTracing( classOf.Error ) ) function.print( "EXCEPTION: the products: " + e );
      }
      if( product != null ) productBox.setSelectedItem( product );

      JPanel north = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
      north.add( new JLabel( bundle.getString( "HIST_CONFIG_PRODUCT" ) ) );
      north.add( productBox );

      appPanel = bundle.getPanel( "panels/HistConfigAppConfigPanel.ser", false );
      filterPanel = bundle.getPanel( "panels/HistConfigFilterPanel.ser", false );
      ((HistConfigAppConfigPanelHandler)appPanel.getClassHandler()).setDialog( this );
      JScrollPane scroller = (JScrollPane)appPanel.getComponent( "APPLICATION_TABLE_SCROLLER" );
      groupTable = (JTable)appPanel.getComponent( "APPLICATION_TABLE" );
      lockedTable = (JTable)scroller.getRowHeader().getView();
      groupTable.getSelectionModel().addListSelectionListener( this );

      tabs = new JTabbedPane();
      tabs.addTab( bundle.getString( "HIST_CONFIG_TAB_CONFIG" ), appPanel );
      tabs.addTab( bundle.getString( "HIST_CONFIG_TAB_FILTER" ), filterPanel );
      tabs.setEnabledAt( 1, false );

      getClientPane().add( north, BorderLayout.NORTH );
      getClientPane().add( tabs, BorderLayout.CENTER );
      getClientPane().add( controls(), BorderLayout.EAST );

      productBox.addActionListener( this );
      load( GET, null, new Array() );
      getWindow().pack();
      function.exit();
   }

   public String getProduct()
   {
      return product;
   }

   // the configuration controls: the settings of the selected groups and the buttons acting on them
   private JPanel controls()
   {
      intervalBox = choices( INTERVALS );
      locationBox = choices( LOCATIONS );
      warehouseBox = choices( WAREHOUSE_INTERVALS );
      locationBox.addActionListener( this );
      stateLabel = new JLabel( " " );
      configureButton = button( "HIST_CONFIG_CONFIGURE" );
      unconfigureButton = button( "HIST_CONFIG_UNCONFIGURE" );
      startButton = button( "HIST_CONFIG_START" );
      stopButton = button( "HIST_CONFIG_STOP" );
      refreshButton = button( "HIST_CONFIG_REFRESH" );

      JPanel pane = new JPanel( new GridBagLayout() );
      pane.setBorder( BorderFactory.createTitledBorder( bundle.getString( "HIST_CONFIG_CONTROLS" ) ) );
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets( 2, 4, 2, 4 );
      pane.add( new JLabel( bundle.getString( "HIST_CONFIG_INTERVAL" ) ), c );
      pane.add( intervalBox, c );
      pane.add( new JLabel( bundle.getString( "HIST_CONFIG_LOCATION" ) ), c );
      pane.add( locationBox, c );
      pane.add( new JLabel( bundle.getString( "HIST_CONFIG_WAREHOUSE" ) ), c );
      pane.add( warehouseBox, c );
      pane.add( new JLabel( bundle.getString( "HIST_CONFIG_STATUS" ) ), c );
      pane.add( stateLabel, c );
      c.insets = new Insets( 8, 4, 2, 4 );
      pane.add( configureButton, c );
      c.insets = new Insets( 2, 4, 2, 4 );
      pane.add( unconfigureButton, c );
      pane.add( startButton, c );
      pane.add( stopButton, c );
      pane.add( refreshButton, c );
      c.weighty = 1.0;
      pane.add( new JLabel(), c );
      return pane;
   }

   private JButton button( String key )
   {
      JButton button = new JButton( bundle.getString( key ) );
      button.addActionListener( this );
      return button;
   }

   // a combo box of the ids, showing their texts
   private static JComboBox choices( String[] ids )
   {
      JComboBox box = new JComboBox();
      for( int i = 0; i < ids.length; i++ )
         box.addItem( new Choice( ids[i] ) );
      return box;
   }

   private static void select( JComboBox box, Object id )
   {
      for( int i = 0; id != null && i < box.getItemCount(); i++ )
         if( ((Choice)box.getItemAt( i )).id.equals( id ) ) box.setSelectedIndex( i );
   }

   private static String selected( JComboBox box )
   {
      return ((Choice)box.getSelectedItem()).id;
   }

   private static class Choice
   {
      final String id;

      Choice( String id )
      {
         this.id = id;
      }

      public String toString()
      {
         return bundle.getString( "HIST_CONFIG_" + id );
      }
   }

   private String productName()
   {
      return (String)productBox.getSelectedItem();
   }

   /**
    * Sends the request for the groups of the product shown (GET: none) and
    * shows the product's groups with the collection the server keeps,
    * selecting the groups again.
    */
   private void load( int operation, String objectType, Array groups )
   {
      Function function = unit.entry( entryOf.Private, "load(int,String,Array)" );
      String name = productName();
      if( name == null )
      {
         function.exit();
         return;
      }
      PBased answer;
      try
      {
         if( operation != GET ) send( operation, objectType, groups, null );
         answer = send( GET, null, groups, null );
      }
      catch( Exception e )
      {
         if( function.isTracing( classOf.Error ) ) function.print( "EXCEPTION: " + e );
         setStatus( bundle.getString( "HIST_CONFIG_FAILED" ) + " " + e.getMessage() );
         function.exit();
         return;
      }

      // the attribute groups of the product, with what the server keeps of them
      items = new Array();
      Array configured = (Array)answer.getProperty( "-16803", new Array() );
      LinkedList running = new LinkedList();
      Hashtable appToProd = new Hashtable();
      Array names = Attribute.getAttributeGroupNamesWithConstraints( (String)productAffinities.get( name ), null, false );
      for( int i = 0; names != null && i < names.size(); i++ )
      {
         String group = (String)names.at( i );
         PBasedModel item = new PBasedModel();
         item.putProperty( "-16816", group );
         item.putProperty( "-16808", group );
         item.putProperty( "-16002", group );
         item.putProperty( "-16817", "N" );
         item.putProperty( "-16854", answer.getProperty( "-16854" ) );
         item.putProperty( "-16855", answer.getProperty( "-16855" ) );
         for( int k = 0; k < configured.size(); k++ )
         {
            PBased kept = (PBased)configured.at( k );
            if( group.equals( kept.getProperty( "-16816" ) ) ) item.addProperties( kept );
         }
         if( Boolean.TRUE.equals( item.getProperty( "-16810" ) ) ) running.add( group );
         appToProd.put( group, name );
         items.add( item );
      }

      if( pool == null ) pool = new PBasedPanelDataPool();
      Hashtable warehouse = new Hashtable();
      warehouse.put( name, "true" );
      pool.setInitialValue( "Product_WH_EN_Hash", warehouse );
      pool.putProperty( "-1077", name );
      pool.putProperty( "APP_TO_PROD", appToProd );
      pool.putProperty( "RUNNING_LIST", running );
      pool.setInitialValue( "ConfigTables_Table", items );
      appPanel.setData( pool );
      if( !dataLoaded )
      {
         appPanel.afterDataLoaded();
         dataLoaded = true;
      }
      for( int r = 0; r < lockedTable.getRowCount(); r++ )
         if( groups.contains( groupOf( r ) ) ) lockedTable.addRowSelectionInterval( r, r );
      showSelection();
      function.exit();
   }

   /** Sends a HISTCONFIG request for the groups of the product shown; answers the product's configured groups. */
   private PBased send( int operation, String objectType, Array groups, PBased settings ) throws Exception
   {
      PropertySet object = new PropertySet();
      if( settings != null ) object.addProperties( settings );
      object.putProperty( "-16803", groups );
      Object answer = RequestFactory.executeRequest( "HISTCONFIG", operation, objectType == null ? "-16805" : objectType,
                                                     productIds.get( productName() ), null, object );
      return (PBased)answer;
   }

   // the group of a row of the tables
   private String groupOf( int row )
   {
      return ((Properties)lockedTable.getValueAt( row, 0 )).getProperty( "-16816" );
   }

   private Array selectedGroups()
   {
      Array groups = new Array();
      int[] rows = lockedTable.getSelectedRows();
      for( int i = 0; i < rows.length; i++ )
         groups.add( groupOf( rows[i] ) );
      return groups;
   }

   private PBasedModel itemOf( String group )
   {
      for( int i = 0; i < items.size(); i++ )
         if( group.equals( ((PBased)items.at( i )).getProperty( "-16816" ) ) ) return (PBasedModel)items.at( i );
      return null;
   }

   public void valueChanged( ListSelectionEvent e )
   {
      if( !e.getValueIsAdjusting() ) showSelection();
   }

   /**
    * Shows the collection of the selected groups: the settings and state of
    * the first in the controls; the filter of a single one in the Filter tab.
    */
   private void showSelection()
   {
      Function function = unit.entry( entryOf.Private, "showSelection()" );
      Array groups = selectedGroups();
      boolean any = groups.size() > 0;
      configureButton.setEnabled( any );
      unconfigureButton.setEnabled( any );
      startButton.setEnabled( any );
      stopButton.setEnabled( any );
      PBasedModel item = any ? itemOf( (String)groups.at( 0 ) ) : null;
      if( item == null )
      {
         stateLabel.setText( " " );
         tabs.setEnabledAt( 1, false );
         filterGroup = null;
         function.exit();
         return;
      }
      select( intervalBox, item.getProperty( "-16806", HistConfigAppConfigPanelHandler.FIFTEEN_MINUTES ) );
      select( locationBox, item.getProperty( "-16807", LOCATIONS[0] ) );
      select( warehouseBox, item.getProperty( "-16809", "0" ) );
      stateLabel.setText( state( item ) );

      tabs.setEnabledAt( 1, groups.size() == 1 );
      if( groups.size() == 1 && !groups.at( 0 ).equals( filterGroup ) )
      {
         filterGroup = (String)groups.at( 0 );
         PBasedModel node = new PBasedModel();
         node.putProperty( "-16808", filterGroup );
         node.putProperty( "-16002", item.getProperty( "-16002" ) );
         node.putProperty( "-17007a", item.getProperty( "-17007a", "" ) );
         node.putProperty( "-16854", item.getProperty( "-16854", new Integer( 0 ) ) );
         node.putProperty( "-16855", item.getProperty( "-16855", new Integer( 0 ) ) );
         filterPool = new PBasedPanelDataPool();
         filterPool.putProperty( "-1022", filterGroup );
         filterPool.putProperty( "-4007", node );
         filterPool.putProperty( "LOCATION_SELECTED", selected( locationBox ) );
         filterPanel.setData( filterPool );
      }
      else if( groups.size() != 1 )
      {
         filterGroup = null;
      }
      function.exit();
   }

   // the text of the collection state of a group
   private static String state( PBased item )
   {
      if( item.getProperty( "-16806" ) == null ) return bundle.getString( "HIST_CONFIG_NOT_CONFIGURED" );
      Array distribution = (Array)item.getProperty( "-16801", new Array() );
      StringBuffer systems = new StringBuffer();
      for( int i = 0; i < distribution.size(); i++ )
         systems.append( i > 0 ? ", " : "" ).append( distribution.at( i ) );
      String text = Boolean.TRUE.equals( item.getProperty( "-16810" ) )
         ? bundle.getString( "HIST_CONFIG_STARTED", systems.toString() ) : bundle.getString( "HIST_CONFIG_STOPPED" );
      String filter = (String)item.getProperty( "-17007a", "" );
      if( filter.length() > 0 ) text = text + "<br>" + bundle.getString( "HIST_CONFIG_FILTERED", filter );
      return "<html><body style='width: 150px'>" + text + "</body></html>";
   }

   public void actionPerformed( ActionEvent e )
   {
      Function function = unit.entry( entryOf.Public, "actionPerformed(ActionEvent)" );
      Object source = e.getSource();
      UIFeedbackMgr.setForegroundBusy( getClientPane(), true, false, false );
      try
      {
         if( source == productBox )
         {
            filterGroup = null;
            load( GET, null, new Array() );
         }
         else if( source == locationBox && filterPool != null )
            filterPool.putProperty( "LOCATION_SELECTED", selected( locationBox ) );
         else if( source == configureButton )
            configure();
         else if( source == unconfigureButton )
            act( UNCONFIGURE, null, "HIST_CONFIG_UNCONFIGURED" );
         else if( source == startButton )
            act( EXECUTE, "START", "HIST_CONFIG_STARTED_MSG" );
         else if( source == stopButton )
            act( EXECUTE, "STOP", "HIST_CONFIG_STOPPED_MSG" );
         else if( source == refreshButton )
            load( GET, null, selectedGroups() );
      }
      finally
      {
         UIFeedbackMgr.setForegroundBusy( getClientPane(), false, true, false );
      }
      function.exit();
   }

   /**
    * Configures the selected groups with the settings of the controls, their
    * summarization and pruning and, for a single group, its filter; a filter
    * that does not convert or parse is refused with the parser's message.
    */
   private void configure()
   {
      Function function = unit.entry( entryOf.Private, "configure()" );
      Array groups = selectedGroups();
      PropertySet settings = new PropertySet();
      settings.putProperty( "-16806", selected( intervalBox ) );
      settings.putProperty( "-16807", selected( locationBox ) );
      settings.putProperty( "-16809", selected( warehouseBox ) );

      appPanel.getData();
      PBased config = (PBased)pool.getCurrentValue( HistConfigAppConfigPanelHandler.CONFIGURATION );
      if( config != null && config.getProperty( "-16803" ) != null )
      {
         settings.putProperty( "-16821", config.getProperty( "-16821" ) );
         settings.putProperty( "-16824", config.getProperty( "-16824" ) );
      }

      if( groups.size() == 1 && groups.at( 0 ).equals( filterGroup ) )
      {
         HistConfigFilterPanelHandler filter = (HistConfigFilterPanelHandler)filterPanel.getClassHandler();
         PBased node = (PBased)filterPool.getProperty( "-4007" );
         try
         {
            String formula = filter.getNewFormula( filterGroup );
            if( !Boolean.TRUE.equals( node.getProperty( "FORMULA_IS_VALID" ) )
                || Boolean.TRUE.equals( node.getProperty( "FORMULA_IS_TOO_LONG" ) ) )
               throw new HistConfigParseException( bundle.getString( "HC2_F_TEPS_FILTER_INVALID_MSG" ) );
            // the server is sent only what the parser reads back
            HistConfigHelper.getExpandedSyntax( filterGroup, formula );
            settings.putProperty( "-17007a", formula );
         }
         catch( HistConfigParseException e )
         {
            if( function.isTracing( classOf.Error ) ) function.print( "filter refused: " + e.getMessage() + " (" + e.getContext() + ")" );
            setStatus( bundle.getString( "HIST_CONFIG_FILTER_REFUSED" ) );
            JOptionPane.showMessageDialog( getDialog(), e.getMessage(), bundle.getString( "PANEL_HC2_SAVECOL_ERR_TITLE" ),
                                           JOptionPane.ERROR_MESSAGE );
            function.exit();
            return;
         }
      }
      filterGroup = null;
      configureGroups( groups, settings );
      function.exit();
   }

   private void configureGroups( Array groups, PBased settings )
   {
      try
      {
         send( CONFIGURE, "-16803", groups, settings );
         load( GET, null, groups );
         setStatus( bundle.getString( "HIST_CONFIG_CONFIGURED" ) );
      }
      catch( Exception e )
      {
         setStatus( bundle.getString( "HIST_CONFIG_FAILED" ) + " " + e.getMessage() );
      }
   }

   /**
    * Unconfigures, starts or stops the collection of the selected groups; a
    * start or stop is posted to the panel as the change of the groups'
    * distribution.
    */
   private void act( int operation, String objectType, String doneKey )
   {
      Function function = unit.entry( entryOf.Private, "act(int,String,String)" );
      Array groups = selectedGroups();
      if( operation == UNCONFIGURE )
      {
         filterGroup = null;
         try
         {
            send( UNCONFIGURE, "-16803", groups, null );
            load( GET, null, groups );
            setStatus( bundle.getString( doneKey ) );
         }
         catch( Exception e )
         {
            if( function.isTracing( classOf.Error ) ) function.print( "EXCEPTION: " + e );
            setStatus( bundle.getString( "HIST_CONFIG_FAILED" ) + " " + e.getMessage() );
         }
         function.exit();
         return;
      }
      try
      {
         Array configured = (Array)send( operation, objectType, groups, null ).getProperty( "-16803", new Array() );
         for( int i = 0; i < configured.size(); i++ )
         {
            PBased kept = (PBased)configured.at( i );
            PBasedModel item = itemOf( (String)kept.getProperty( "-16816" ) );
            if( item == null || !groups.contains( kept.getProperty( "-16816" ) ) ) continue;
            item.addProperties( kept );
            boolean isRunning = Boolean.TRUE.equals( kept.getProperty( "-16810" ) );
            LinkedList running = (LinkedList)pool.getProperty( "RUNNING_LIST" );
            running.remove( kept.getProperty( "-16816" ) );
            if( isRunning ) running.add( kept.getProperty( "-16816" ) );
            pool.putProperty( "-16813", new HistDistributionChange( productName(),
               (String)item.getProperty( "-16002" ), isRunning, (Array)kept.getProperty( "-16801" ) ) );
         }
         showSelection();
         setStatus( bundle.getString( doneKey ) );
      }
      catch( Exception e )
      {
         if( function.isTracing( classOf.Error ) ) function.print( "EXCEPTION: " + e );
         setStatus( bundle.getString( "HIST_CONFIG_FAILED" ) + " " + e.getMessage() );
      }
      function.exit();
   }

   public void editClose( EditEvent e )
   {
      super.editClose( e );
      if( appPanel != null ) appPanel.cleanup();
      if( filterPanel != null ) filterPanel.cleanup();
   }
}
