package candle.fw.pres;

import candle.fw.model.PBased;
import candle.fw.model.SerializablePropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * The thumbnail of a workspace in its gallery: the workspace's id (-1020) and
 * name (-1022) and, once the workspace was shown, a small picture of it (kept
 * as PNG bytes so that it travels with the gallery). A thumbnail without a
 * picture is the default one.
 */
public class ThumbNail extends SerializablePropertySet
{
   static Unit unit = new Unit( "ThumbNail", "candle.fw.pres", "1.1" );

   private static final long serialVersionUID = 0x40000L;

   /** The property holding the picture (PNG bytes). */
   public static final String IMAGE = "THUMBNAIL_IMAGE";

   /** The largest width and height of a picture. */
   public static final int MAX_SIZE = 160;

   private static final String[] NAMES = { "-1020", "-1021", "-1022" };

   /** The default thumbnail of the workspace definition. */
   public ThumbNail( PBased workspaceDef )
   {
      copyNames( workspaceDef );
   }

   /** The thumbnail of the workspace showing in the component. */
   public ThumbNail( JComponent component, PBased workspaceProperties )
   {
      Function function = unit.entry( entryOf.Public, "ThumbNail(JComponent,PBased)" );

      copyNames( workspaceProperties );

      try
      {
         byte[] png = picture( component );
         if( png != null ) putProperty( IMAGE, png );
      }
      catch( Exception e )
      {
         if( function.isTracing( classOf.Error ) ) function.print( "EXCEPTION: No picture of the workspace: " + e );
      }

      function.exit();
   }

   private void copyNames( PBased source )
   {
      if( source == null ) return;

      for( int i = 0; i < NAMES.length; i++ )
      {
         Object value = source.getProperty( NAMES[i] );
         if( value != null ) putProperty( NAMES[i], value );
      }
   }

   /** The PNG picture of the component, at most MAX_SIZE wide and high; null if it has no size. */
   private static byte[] picture( JComponent component ) throws java.io.IOException
   {
      if( component == null || component.getWidth() <= 0 || component.getHeight() <= 0 ) return null;

      int w = component.getWidth(), h = component.getHeight();
      double scale = Math.min( 1.0, (double)MAX_SIZE / Math.max( w, h ) );

      BufferedImage full = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
      Graphics2D g = full.createGraphics();
      component.paint( g );
      g.dispose();

      int tw = Math.max( 1, (int)( w * scale ) ), th = Math.max( 1, (int)( h * scale ) );
      BufferedImage small = new BufferedImage( tw, th, BufferedImage.TYPE_INT_RGB );
      g = small.createGraphics();
      g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
      g.drawImage( full, 0, 0, tw, th, null );
      g.dispose();

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write( small, "png", out );
      return out.toByteArray();
   }

   /** Whether this is a default thumbnail (no picture). */
   public boolean isDefaultThumb()
   {
      return !( getProperty( IMAGE ) instanceof byte[] );
   }

   /** The picture; null for a default thumbnail. */
   public Image getImage()
   {
      if( isDefaultThumb() ) return null;
      try
      {
         return ImageIO.read( new ByteArrayInputStream( (byte[])getProperty( IMAGE ) ) );
      }
      catch( java.io.IOException e )
      {
         return null;
      }
   }
}
