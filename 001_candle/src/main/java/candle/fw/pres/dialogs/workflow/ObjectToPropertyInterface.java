package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertySet;

/**
 * A value of the policy details table that writes itself into the property
 * set of a policy being saved.
 */
public interface ObjectToPropertyInterface
{
   /** Puts the value under key into props; false when the value is not valid. */
   public boolean ObjToProp( PropertySet props, String key );

   /** Called once the value has been written and saved. */
   public void ResetAfterSave();
}
