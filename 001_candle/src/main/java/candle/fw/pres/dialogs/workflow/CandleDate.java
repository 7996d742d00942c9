package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertySet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Candle timestamp (CYYMMDDHHMMSSmmm, C = 1 for the years 2000 on) shown as
 * a date; it is written as the time of the save.
 */
public class CandleDate implements ObjectToPropertyInterface
{
   private static final String FORMAT = "yyMMddHHmmssSSS";
   private String _stamp;

   public CandleDate( String stamp )
   {
      _stamp = stamp == null ? "" : stamp;
   }

   public boolean ObjToProp( PropertySet props, String key )
   {
      _stamp = "1" + new SimpleDateFormat( FORMAT ).format( new Date() );
      props.putProperty( key, _stamp );
      return true;
   }

   public void ResetAfterSave()
   {
   }

   public String toString()
   {
      if ( _stamp.length() != FORMAT.length() + 1 )
         return _stamp;
      try {
         return DateFormat.getDateTimeInstance().format( new SimpleDateFormat( FORMAT ).parse( _stamp.substring( 1 ) ) );
      } catch ( Exception e ) {
         return _stamp;
      }
   }
}
