package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import candle.fw.model.PropertySet;

import org.junit.Test;

/** The gallery keeps the order of its workspaces and does not lose a picture to a default thumbnail. */
public class WorkspaceGalleryTest
{
   private static ThumbNail thumb( String id, String name, boolean picture )
   {
      PropertySet def = new PropertySet();
      def.putProperty( "-1020", id );
      def.putProperty( "-1022", name );
      ThumbNail thumb = new ThumbNail( def );
      if( picture ) thumb.putProperty( ThumbNail.IMAGE, new byte[] { 1 } );
      return thumb;
   }

   @Test
   public void keepsOrderAndPictures()
   {
      WorkspaceGallery gallery = new WorkspaceGallery();
      gallery.addThumbNail( thumb( "a", "A", true ) );
      gallery.addThumbNail( thumb( "b", "B", false ) );
      gallery.addThumbNail( thumb( "a", "A2", false ) );   // default thumb of a listed workspace

      assertEquals( 0, gallery.indexOf( "a" ) );
      assertEquals( 1, gallery.indexOf( "b" ) );
      assertFalse( gallery.getThumbNail( "a" ).isDefaultThumb() );
      assertEquals( "A2", gallery.getThumbNail( "a" ).getProperty( "-1022" ) );

      gallery.addThumbNail( thumb( "b", "B", true ) );      // a picture replaces the default one in place
      assertFalse( gallery.getThumbNail( "b" ).isDefaultThumb() );
      assertEquals( 1, gallery.indexOf( "b" ) );

      gallery.removeThumbNail( "a" );
      assertEquals( 0, gallery.indexOf( "b" ) );
      assertEquals( -1, gallery.indexOf( "a" ) );
   }
}
