package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertySet;

/**
 * The "save results" flag: the first character of the policy options string
 * (e.g. "YN3"), whose other characters belong to other columns.
 */
public class SaveResultsBoolean extends YesNoBoolean
{
   private final String _options;

   public SaveResultsBoolean( String options )
   {
      super( options == null || options.length() == 0 ? "N" : options.substring( 0, 1 ) );
      _options = options == null ? "" : options;
   }

   public YesNoBoolean withValue( boolean value )
   {
      SaveResultsBoolean copy = new SaveResultsBoolean( _options );
      copy.setValue( value );
      return copy;
   }

   /** Replaces the first character of the options already in props (or of our own). */
   public boolean ObjToProp( PropertySet props, String key )
   {
      Object current = props.getProperty( key );
      String options = current instanceof String && ((String)current).length() > 0 ? (String)current : _options;
      props.putProperty( key, (isTrue() ? "Y" : "N") + (options.length() > 1 ? options.substring( 1 ) : "") );
      return true;
   }
}
