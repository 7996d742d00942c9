package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertySet;

/**
 * A yes/no policy attribute held as "*YES"/"*NO" or "Y"/"N" (the form it
 * came in is the form it is written back in).
 */
public class YesNoBoolean implements ObjectToPropertyInterface
{
   private boolean _value;
   private final boolean _longForm;

   public YesNoBoolean( String value )
   {
      _value = value != null && (value.equals( "*YES" ) || value.startsWith( "Y" ));
      _longForm = value != null && value.startsWith( "*" );
   }

   public boolean isTrue()
   {
      return _value;
   }

   public void setValue( boolean value )
   {
      _value = value;
   }

   /** A new value of the same kind holding value. */
   public YesNoBoolean withValue( boolean value )
   {
      YesNoBoolean copy = new YesNoBoolean( _longForm ? "*NO" : "N" );
      copy.setValue( value );
      return copy;
   }

   public boolean ObjToProp( PropertySet props, String key )
   {
      props.putProperty( key, _longForm ? (_value ? "*YES" : "*NO") : (_value ? "Y" : "N") );
      return true;
   }

   public void ResetAfterSave()
   {
   }

   public String toString()
   {
      return _value ? "Yes" : "No";
   }
}
