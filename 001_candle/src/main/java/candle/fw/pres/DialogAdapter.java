package candle.fw.pres;

import candle.fw.pres.dialogs.EditButtonPanel;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A dialog of the client: a client pane that the subclass fills, a row of
 * standard buttons under it (chosen by the sum of their ids: OK 1, CANCEL 2,
 * APPLY 4, HELP 8, CLOSE 128, TEST 256) and, if asked, a status line. A
 * button hands an EditEvent to editOK, editCancel, editApply, editHelp,
 * editClose or editTest; OK, Cancel and Close end the dialog unless the
 * subclass does otherwise. Closing the window is a Cancel (a Close when the
 * dialog has no Cancel button). run shows the dialog (a modal one returns
 * when it ends). The dialog binds to the application context of the window
 * it was opened from.
 */
public class DialogAdapter extends WindowAdapter implements ActionListener
{
   static Unit unit = new Unit( "DialogAdapter", "candle.fw.pres", "1.1" );

   public static final int OK = EditButtonPanel.OK;
   public static final int CANCEL = EditButtonPanel.CANCEL;
   public static final int APPLY = EditButtonPanel.APPLY;
   public static final int HELP = EditButtonPanel.HELP;
   public static final int CLOSE = EditButtonPanel.CLOSE;
   public static final int TEST = EditButtonPanel.TEST;

   /** The dialogs open now (for findDialogAdapter). */
   private static final Vector openDialogs = new Vector();

   protected JDialog dialog;
   private JPanel clientPane;
   private EditButtonPanel buttonPanel;
   private StatusBar statusBar;
   private int statusTextMax = 0;
   private int lastButton = 0;

   /**
    * @param parent the component the dialog is opened from (its window owns the dialog)
    * @param modal whether the dialog blocks the other windows while it shows
    * @param buttons the sum of the ids of the buttons
    * @param withStatus whether the dialog has a status line
    */
   public DialogAdapter( Container parent, boolean modal, int buttons, boolean withStatus )
   {
      Function function = unit.entry( entryOf.Public, "DialogAdapter(Container,boolean,int,boolean)" );

      Window owner = parent instanceof Window ? (Window)parent : parent == null ? null : SwingUtilities.getWindowAncestor( parent );
      if( owner == null ) owner = getFrame( parent );

      dialog = new JDialog( owner, modal ? JDialog.DEFAULT_MODALITY_TYPE : JDialog.ModalityType.MODELESS );
      window = dialog;

      clientPane = new JPanel( new BorderLayout() );
      // the buttons have their own listener: a subclass may listen to its own controls as the dialog
      buttonPanel = new EditButtonPanel( buttons, new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            DialogAdapter.this.buttonPanelActionPerformed( e );
         }
      } );

      JPanel south = new JPanel( new BorderLayout() );
      south.add( buttonPanel, BorderLayout.CENTER );
      if( withStatus )
      {
         statusBar = new StatusBar();
         south.add( statusBar, BorderLayout.SOUTH );
      }

      Container content = dialog.getContentPane();
      content.setLayout( new BorderLayout() );
      content.add( clientPane, BorderLayout.CENTER );
      content.add( south, BorderLayout.SOUTH );

      dialog.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
      dialog.addWindowListener( new java.awt.event.WindowAdapter()
      {
         public void windowClosing( WindowEvent e )
         {
            buttonPressed( buttonPanel.getButton( CANCEL ) != null || buttonPanel.getButton( CLOSE ) == null ? CANCEL : CLOSE );
         }
      } );

      CNPAppContext context = parent == null ? null : CNPClientMgr.findAppContext( parent );
      if( context == null ) context = CNPAppContextMgr.getSafeAppContext();
      if( context != null ) context.bindObject( this );

      openDialogs.addElement( this );

      function.exit();
   }

   /** The dialog whose window is the container or holds it; null if none. */
   public static DialogAdapter findDialogAdapter( Container container )
   {
      Object[] dialogs = openDialogs.toArray();
      for( int i = 0; container != null && i < dialogs.length; i++ )
      {
         Window w = ((DialogAdapter)dialogs[i]).window;
         if( w != null && ( w == container || w.isAncestorOf( container ) ) ) return (DialogAdapter)dialogs[i];
      }
      return null;
   }

   /** The pane the subclass puts its content in (border layout). */
   public JPanel getClientPane()
   {
      return clientPane;
   }

   public EditButtonPanel getButtonPanel()
   {
      return buttonPanel;
   }

   public JDialog getDialog()
   {
      return dialog;
   }

   public void setModal( boolean modal )
   {
      if( dialog != null ) dialog.setModal( modal );
   }

   /**
    * Shows the text in the status line (a dialog without one ignores it),
    * cut to the longest status text when one is set.
    */
   public void setStatus( String text )
   {
      if( statusBar == null ) return;
      if( text != null && statusTextMax > 3 && text.length() > statusTextMax ) text = text.substring( 0, statusTextMax - 3 ) + "...";
      statusBar.setMessage( text );
   }

   public String getStatus()
   {
      return statusBar == null ? null : statusBar.getMessage();
   }

   /** The status bar (for more slots beside the status text); null for a dialog without status. */
   public StatusBar statusBar()
   {
      return statusBar;
   }

   public void setStatusColor( Color color )
   {
      if( statusBar != null ) statusBar.getMessageField().setForeground( color );
   }

   public Color getStatusColor()
   {
      return statusBar == null ? null : statusBar.getMessageField().getForeground();
   }

   /** The longest status text shown (0: no limit). */
   public void setStatusTextMax( int max )
   {
      statusTextMax = max;
   }

   /** Whether the last button pressed was OK (the dialog ended by OK, for a modal one that returned). */
   public boolean okPressed()
   {
      return lastButton == OK;
   }

   public boolean isOKPressed()
   {
      return okPressed();
   }

   /** Adds a row of a form: the label and the field right of it (the pane has a GridBagLayout). */
   public static void addFormRow( JPanel pane, String label, Component field )
   {
      GridBagConstraints c = new GridBagConstraints();
      c.gridy = pane.getComponentCount() / 2;
      c.insets = new Insets( 3, 3, 3, 3 );
      c.anchor = GridBagConstraints.WEST;
      JLabel text = new JLabel( label );
      text.setLabelFor( field );
      pane.add( text, c );
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1;
      pane.add( field, c );
   }

   /** An empty form pane (see addFormRow). */
   public static JPanel createFormPane()
   {
      JPanel pane = new JPanel( new GridBagLayout() );
      pane.setBorder( BorderFactory.createEmptyBorder( 12, 12, 6, 12 ) );
      return pane;
   }

   /** The component that has the focus when the dialog shows; null for the default. */
   protected Component getInitialFocusComponent()
   {
      return null;
   }

   /**
    * The context of the actions offered in the dialog (ObjectTypeMgr):
    * this dialog (CONTEXT_DIALOG) and its application context (CONTEXT_APPCONTEXT).
    */
   public Hashtable getActionContext()
   {
      Hashtable context = new Hashtable();
      context.put( "CONTEXT_DIALOG", this );
      if( appContext != null ) context.put( "CONTEXT_APPCONTEXT", appContext );
      return context;
   }

   public void run()
   {
      Function function = unit.entry( entryOf.Public, "run()" );

      if( dialog != null )
      {
         if( dialog.getWidth() == 0 || dialog.getHeight() == 0 ) dialog.pack();
         if( !dialog.isVisible() ) dialog.setLocationRelativeTo( dialog.getOwner() );

         final Component focus = getInitialFocusComponent();
         if( focus != null )
         {
            SwingUtilities.invokeLater( new Runnable()
            {
               public void run()
               {
                  focus.requestFocusInWindow();
               }
            } );
         }
      }
      super.run();

      function.exit();
   }

   /** Shows the dialog (as run does: a modal one returns when it ends), or hides it. */
   public void setVisible( boolean visible )
   {
      if( visible ) run();
      else super.setVisible( false );
   }

   public void actionPerformed( ActionEvent e )
   {
      buttonPanelActionPerformed( e );
   }

   /** A press of a button of the button panel goes to its edit method. */
   private void buttonPanelActionPerformed( ActionEvent e )
   {
      int id = buttonPanel.idOf( e.getSource() );
      if( id != 0 ) buttonPressed( id );
   }

   /** Hands the press of the button to its edit method. */
   protected void buttonPressed( int id )
   {
      Function function = unit.entry( entryOf.Restricted, "buttonPressed(int)" );

      EditEvent event = new EditEvent( this, EditButtonPanel.commandOf( id ) );
      lastButton = id;

      if( function.isTracing( classOf.Detail ) ) function.print( "Button " + event.getCommand() );

      switch( id )
      {
         case OK:     editOK( event );     break;
         case CANCEL: editCancel( event ); break;
         case APPLY:  editApply( event );  break;
         case HELP:   editHelp( event );   break;
         case CLOSE:  editClose( event );  break;
         case TEST:   editTest( event );   break;
      }
      function.exit();
   }

   public void editOK( EditEvent e )
   {
      end();
   }

   public void editCancel( EditEvent e )
   {
      end();
   }

   public void editClose( EditEvent e )
   {
      end();
   }

   public void editApply( EditEvent e )
   {
   }

   public void editHelp( EditEvent e )
   {
   }

   /** The edit adapter the dialog holds for the application context (any when null); null if it holds none. */
   public PresentationAdapter getEditAdapter( CNPAppContext context )
   {
      for( java.util.Enumeration e = getAdapters(); e.hasMoreElements(); )
      {
         Object adapter = e.nextElement();
         if( adapter instanceof EditAdapter
             && ( context == null || ((EditAdapter)adapter).getAppContext() == context ) ) return (EditAdapter)adapter;
      }
      return null;
   }

   public void editTest( EditEvent e )
   {
   }

   public void cleanup()
   {
      openDialogs.removeElement( this );
      super.cleanup();
      dialog = null;
   }
}
