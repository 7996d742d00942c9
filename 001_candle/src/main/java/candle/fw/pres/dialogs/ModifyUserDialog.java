package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;

import java.awt.Component;
import java.awt.Frame;

/**
 * Changes the id, name, distinguished name and description of a user or user
 * group, shown from the pool's values; the id can be locked (the default user
 * and groups keep theirs).
 */
public class ModifyUserDialog extends CreateUserDialog
{
   public ModifyUserDialog(Frame frame, Component near, String title, PBasedPanelDataPool pool, boolean mode)
   {
      super(frame, near, title, pool, mode);
   }

   /** Lets the user change the id (true) or shows it only (false). */
   public void setIdFieldEnabled(boolean enabled)
   {
      getField("USER_ID").setEditable(enabled);
      getField("USER_ID").setFocusable(enabled);
   }
}
