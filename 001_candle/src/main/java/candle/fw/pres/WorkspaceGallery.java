package candle.fw.pres;

import candle.fw.model.SerializablePropertySet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The gallery of the workspaces of a navigator item: their thumbnails by
 * workspace id (-1020), in the order the workspaces are listed. The server
 * keeps it (WSGALLERY requests).
 */
public class WorkspaceGallery extends SerializablePropertySet
{
   private static final long serialVersionUID = 0x40000L;

   public WorkspaceGallery()
   {
   }

   private static String idOf( ThumbNail thumb )
   {
      return String.valueOf( thumb.getProperty( "-1020", "" ) );
   }

   /**
    * Adds the thumbnail at the end, or in the place of the one with its id.
    * A default thumbnail does not replace a picture: it only renames it.
    */
   public void addThumbNail( ThumbNail thumb )
   {
      if( thumb == null ) return;

      String id = idOf( thumb );
      ThumbNail old = getThumbNail( id );

      if( old != null && thumb.isDefaultThumb() && !old.isDefaultThumb() )
      {
         Object name = thumb.getProperty( "-1022" );
         if( name != null ) old.putProperty( "-1022", name );
      }
      else putProperty( id, thumb );
   }

   public void removeThumbNail( String id )
   {
      if( id != null ) removeProperty( id );
   }

   public ThumbNail getThumbNail( String id )
   {
      Object thumb = id == null ? null : getProperty( id );
      return thumb instanceof ThumbNail ? (ThumbNail)thumb : null;
   }

   /** The place of the workspace's thumbnail in the gallery; -1 if it has none. */
   public int indexOf( String id )
   {
      int index = 0;
      for( Enumeration names = propertyNames(); names.hasMoreElements(); index++ )
      {
         if( names.nextElement().equals( id ) ) return index;
      }
      return -1;
   }

   /** The thumbnails in their order. */
   public Vector getThumbNails()
   {
      Vector thumbs = new Vector();
      for( Enumeration names = propertyNames(); names.hasMoreElements(); )
      {
         ThumbNail thumb = getThumbNail( (String)names.nextElement() );
         if( thumb != null ) thumbs.addElement( thumb );
      }
      return thumbs;
   }
}
