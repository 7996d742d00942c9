package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertySet;

/** The name of a policy in the policy details table; an empty name is not valid. */
public class PolicyNameString implements ObjectToPropertyInterface
{
   private String _name;

   public PolicyNameString( String name )
   {
      _name = name == null ? "" : name.trim();
   }

   public void setPolicyName( String name )
   {
      _name = name == null ? "" : name.trim();
   }

   public boolean ObjToProp( PropertySet props, String key )
   {
      if ( _name.length() == 0 )
         return false;
      props.putProperty( key, _name );
      return true;
   }

   public void ResetAfterSave()
   {
   }

   public String toString()
   {
      return _name;
   }
}
