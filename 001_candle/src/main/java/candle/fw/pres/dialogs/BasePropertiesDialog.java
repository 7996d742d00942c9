package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

/**
 * The base of the client's property dialogs (situations, queries, object
 * groups, expression overrides): a navigator (a tree of the objects, slot 0)
 * on the left and, on the right (slot 1), the place where the selected
 * object is edited: a helper text, a please-wait message, or an edit adapter
 * (an EditAdapter, often a tabbed set of them). Under them the status line
 * and the buttons; a button's press is passed on to the edit adapter shown
 * (Apply and Test take and check its values, an invalid value shows in the
 * status line and keeps the dialog open on OK). The subclass hears the
 * objects selected in the navigator through modelSelected.
 */
public class BasePropertiesDialog extends DialogAdapter implements ModelSelectListener
{
   public static final String copyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit( "BasePropertiesDialog", "candle.fw.pres.dialogs", "1.1" );

   /** The slots of the dialog: the navigator and the edit place. */
   public static final int NAVIGATOR = 0;
   public static final int EDITOR = 1;

   private static final String HELPER_TEXT = "BasePropertiesDialog.helperText";

   /** The pane under the dialog's title holding the navigator and the edit place. */
   protected JPanel contentPane;

   private SplitterAdapter splitter;
   private PresentationAdapter navigatorAdapter;

   public BasePropertiesDialog( Container parent, boolean modal, int buttons, boolean withStatus )
   {
      this( parent, modal, buttons, withStatus, null );
   }

   /**
    * @param navigator the navigator view (a tree of the objects); null for a plain TreeAdapter
    */
   public BasePropertiesDialog( Container parent, boolean modal, int buttons, boolean withStatus, TreeAdapter navigator )
   {
      super( parent, modal, buttons, withStatus );
      Function function = unit.entry( entryOf.Public, "BasePropertiesDialog(Container,boolean,int,boolean,TreeAdapter)" );

      contentPane = new JPanel( new BorderLayout() );
      contentPane.setPreferredSize( new Dimension( 820, 560 ) );
      getClientPane().add( contentPane, BorderLayout.CENTER );

      splitter = new SplitterAdapter();
      JSplitPane pane = (JSplitPane)splitter.getComponent();
      pane.setDividerLocation( 260 );
      pane.setResizeWeight( 0.3 );
      addAdapter( splitter );

      if( navigator != null ) setNavigatorAdapter( navigator );

      function.exit();
   }

   /** The pane that holds the splitter of the slots. */
   public Object getContainerComponent()
   {
      return contentPane;
   }

   // Navigator ---------------------------------------------------------------

   /** The navigator view; a plain TreeAdapter is made when none was set. */
   public PresentationAdapter getNavigatorAdapter()
   {
      if( navigatorAdapter == null ) setNavigatorAdapter( new TreeAdapter( getAppContext() ) );
      return navigatorAdapter;
   }

   /**
    * Puts the view in the navigator slot (the former one is ended); the
    * dialog hears the objects selected and opened in it.
    */
   public void setNavigatorAdapter( PresentationAdapter navigator )
   {
      Function function = unit.entry( entryOf.Public, "setNavigatorAdapter(PresentationAdapter)" );

      PresentationAdapter former = navigatorAdapter;
      navigatorAdapter = navigator;
      if( former != null && former != navigator )
      {
         former.removeModelSelectListener( this );
         splitter.removeAdapter( former );
         former.end();
      }
      if( navigator != null )
      {
         addToolBar( navigator );
         splitter.addAdapter( navigator, Integer.valueOf( NAVIGATOR ) );
         navigator.registerComponentListeners();
         navigator.addModelSelectListener( this );
      }
      function.exit();
   }

   // puts the tool bar of the navigator above it, unless the navigator holds one there already
   private static void addToolBar( PresentationAdapter navigator )
   {
      Object pane = navigator.getLayoutComponent();
      if( !( pane instanceof JPanel ) || !( ((JPanel)pane).getLayout() instanceof BorderLayout ) ) return;
      if( ((BorderLayout)((JPanel)pane).getLayout()).getLayoutComponent( BorderLayout.NORTH ) != null ) return;
      ToolBarAdapter bar = navigator.getToolBarAdapter();
      if( bar != null ) ((JPanel)pane).add( bar.getToolBar(), BorderLayout.NORTH );
   }

   public PBasedModel getNavigatorModel()
   {
      return navigatorAdapter == null ? null : navigatorAdapter.getModel();
   }

   /** Shows the model (a tree of the objects) in the navigator. */
   public void setNavigatorModel( PBasedModel model )
   {
      getNavigatorAdapter().setModel( model );
   }

   // Slots ----------------------------------------------------------------

   /** The view in the slot (NAVIGATOR or EDITOR); null when it holds none. */
   public PresentationAdapter getPresentationAdapter( int slot )
   {
      return (PresentationAdapter)splitter.getAdapter( slot );
   }

   /** Puts the view in the slot, in place of what was there (a replaced view is not ended). */
   public void setPresentationAdapter( PresentationAdapter adapter, int slot )
   {
      Function function = unit.entry( entryOf.Public, "setPresentationAdapter(PresentationAdapter,int)" );

      if( function.isTracing( classOf.Detail ) ) function.print( "Adapter " + ( adapter == null ? 0 : adapter.adapterID ) + " in slot " + slot );
      if( slot == NAVIGATOR )
      {
         setNavigatorAdapter( adapter );
      }
      else if( adapter == null )
      {
         removePresentationAdapter( getPresentationAdapter( slot ) );
      }
      else
      {
         splitter.addAdapter( adapter, Integer.valueOf( slot ) );
      }
      function.exit();
   }

   /** Takes the view out of its slot (it is not ended: it may be shown again). */
   public void removePresentationAdapter( PresentationAdapter adapter )
   {
      if( adapter == null ) return;
      if( adapter == navigatorAdapter ) navigatorAdapter = null;
      splitter.removeAdapter( adapter );
   }

   /** Shows the text, centered, in the slot until a view is put there. */
   public void setPleaseWaitPanel( String text, int slot )
   {
      removePresentationAdapter( getPresentationAdapter( slot ) );
      JPanel wait = new JPanel( new BorderLayout() );
      wait.add( new JLabel( text, SwingConstants.CENTER ), BorderLayout.CENTER );
      splitter.addComponent( wait, slot );
   }

   /** Whether the user may move the split between the navigator and the edit place. */
   public void setSplittable( boolean splittable )
   {
      ((JSplitPane)splitter.getComponent()).setEnabled( splittable );
   }

   // Edit place ----------------------------------------------------------

   /** The edit adapter shown in the edit place (of the dialog's application context); null if none is shown. */
   public PresentationAdapter getEditAdapter( CNPAppContext context )
   {
      PresentationAdapter adapter = getPresentationAdapter( EDITOR );
      if( !( adapter instanceof EditAdapter ) ) return null;
      CNPAppContext own = adapter.getAppContext();
      return context == null || own == null || own == context ? adapter : null;
   }

   /** Shows the edit adapter in the edit place (null: empties it). */
   public void setEditAdapter( EditAdapter editAdapter )
   {
      removeEditAdapter();
      if( editAdapter != null ) setPresentationAdapter( editAdapter, EDITOR );
   }

   /** Empties the edit place. */
   public void removeEditAdapter()
   {
      removePresentationAdapter( getPresentationAdapter( EDITOR ) );
   }

   /**
    * A helper panel for the edit place: the title (with the icon, if any) over
    * the text (see setHelperText).
    */
   public PanelAdapter createHelperPanel( String title, String text, Icon icon )
   {
      JPanel panel = new JPanel( new BorderLayout() );
      JLabel label = new JLabel( title, icon, SwingConstants.LEADING );
      label.setBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ) );
      panel.add( label, BorderLayout.NORTH );

      JEditorPane textPane = new JEditorPane();
      textPane.setEditable( false );
      panel.add( new JScrollPane( textPane ), BorderLayout.CENTER );
      panel.putClientProperty( HELPER_TEXT, textPane );

      PanelAdapter helper = new PanelAdapter( panel );
      setHelperText( helper, text );
      return helper;
   }

   public PanelAdapter createHelperPanel( String title, String text )
   {
      return createHelperPanel( title, text, null );
   }

   /**
    * Shows the text in the helper panel: the page it names when it is a URL,
    * else the text itself (HTML when it starts with "<html").
    */
   public void setHelperText( PanelAdapter helper, String text )
   {
      Function function = unit.entry( entryOf.Public, "setHelperText(PanelAdapter,String)" );

      JEditorPane textPane = (JEditorPane)((JPanel)helper.getComponent()).getClientProperty( HELPER_TEXT );
      if( text == null ) text = "";
      try
      {
         textPane.setPage( new URL( text ) );
      }
      catch( Exception e )   // not a URL, or no page there: the text is shown as it is
      {
         if( function.isTracing( classOf.Detail ) && !( e instanceof MalformedURLException ) ) function.print( "No page " + text + ": " + e );
         textPane.setContentType( text.regionMatches( true, 0, "<html", 0, 5 ) ? "text/html" : "text/plain" );
         textPane.setText( text );
      }
      textPane.setCaretPosition( 0 );
      function.exit();
   }

   /** Renders the dialog and shows it (a subclass fills its navigator, then calls this). */
   public void renderComponent()
   {
      super.renderComponent();
      super.run();
   }

   public void run()
   {
      renderComponent();
   }

   // Selection in the navigator ---------------------------------------------

   /** An object selected in the navigator; the subclass shows its editor. */
   public void modelSelected( ModelEvent event )
   {
   }

   /** An object opened in the navigator is edited as a selected one. */
   public void modelOpened( ModelEvent event )
   {
      modelSelected( event );
   }

   // Buttons -----------------------------------------------------------------

   /**
    * Passes the press of the button (APPLY, TEST, CANCEL, HELP) on to the
    * edit adapter shown; false when it found a value invalid (its message is
    * then in the status line).
    */
   protected boolean passToEditAdapter( int button, EditEvent e )
   {
      Function function = unit.entry( entryOf.Restricted, "passToEditAdapter(int,EditEvent)" );

      EditAdapter editor = (EditAdapter)getEditAdapter( getAppContext() );
      try
      {
         if( editor != null )
         {
            switch( button )
            {
               case APPLY:  editor.editApply( e );  break;
               case TEST:   editor.editTest( e );   break;
               case CANCEL: editor.editCancel( e ); break;
               case HELP:   editor.editHelp( e );   break;
            }
         }
         return function.exitFunction( true );
      }
      catch( IllegalStateException x )
      {
         setStatus( x.getMessage() );
         return function.exitFunction( false );
      }
   }

   /** OK: Apply, then the dialog ends unless a value was invalid. */
   public void editOK( EditEvent e )
   {
      if( passToEditAdapter( APPLY, e ) ) end();
   }

   public void editApply( EditEvent e )
   {
      passToEditAdapter( APPLY, e );
   }

   public void editTest( EditEvent e )
   {
      passToEditAdapter( TEST, e );
   }

   public void editCancel( EditEvent e )
   {
      passToEditAdapter( CANCEL, e );
      end();
   }

   public void editHelp( EditEvent e )
   {
      passToEditAdapter( HELP, e );
   }

   /** Group: puts the selected objects together; the base has no groups. */
   public void editGroup( EditEvent e )
   {
   }

   /** The dialog stops hearing its navigator; the subclass cleans up the views it made. */
   public void cleanup()
   {
      if( navigatorAdapter != null ) navigatorAdapter.removeModelSelectListener( this );
      navigatorAdapter = null;
      super.cleanup();
   }
}
