package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedSequence;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.Navigator;
import candle.fw.pres.ThumbNail;
import candle.fw.pres.Workspace;
import candle.fw.pres.WorkspaceGallery;
import candle.fw.resources.KfwBundle;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * The gallery of the workspaces of the navigator item shown: a button per
 * workspace, with its thumbnail picture (when it has one) and name. Pressing
 * one opens that workspace and ends the dialog.
 */
public class WorkspaceGalleryDialog extends DialogAdapter
{
   private final Workspace workspace;

   public WorkspaceGalleryDialog( Container parent, Workspace workspace )
   {
      super( parent, true, CLOSE, false );

      this.workspace = workspace;
      setTitle( KfwBundle.getBundle().getString( "WORKSPACE_GALLERY_TITLE" ) );

      PBasedSequence group = workspace.getWorkspaceGroupElements();
      Object gallery = group == null ? null : group.getProperty( "WSGALLERY" );
      Vector thumbs = gallery instanceof WorkspaceGallery ? ((WorkspaceGallery)gallery).getThumbNails() : new Vector();

      JPanel pane = new JPanel( new GridLayout( 0, 4, 8, 8 ) );
      for( int i = 0; i < thumbs.size(); i++ ) pane.add( button( (ThumbNail)thumbs.elementAt( i ) ) );
      getClientPane().add( new JScrollPane( pane ) );
      getWindow().pack();
   }

   private JButton button( final ThumbNail thumb )
   {
      Image image = thumb.getImage();
      JButton button = new JButton( String.valueOf( thumb.getProperty( "-1022", thumb.getProperty( "-1020", "" ) ) ) );
      if( image != null ) button.setIcon( new ImageIcon( image ) );
      button.setVerticalTextPosition( SwingConstants.BOTTOM );
      button.setHorizontalTextPosition( SwingConstants.CENTER );
      button.addActionListener( new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            open( String.valueOf( thumb.getProperty( "-1020" ) ) );
         }
      } );
      return button;
   }

   /** Opens the workspace of the id (from the workspace group) and ends the dialog. */
   private void open( String id )
   {
      PBasedSequence group = workspace.getWorkspaceGroupElements();
      Navigator navigator = workspace.getNavigator();

      for( int i = 0; group != null && navigator != null && i < group.size(); i++ )
      {
         PBased def = (PBased)group.at( i );
         if( id.equals( String.valueOf( def.getProperty( "-1020" ) ) ) )
         {
            end();
            navigator.selectWorkspace( (String)navigator.getCurrentContext().getProperty( "-1020" ), navigator.getSelectedModel(), def );
            return;
         }
      }
   }
}
