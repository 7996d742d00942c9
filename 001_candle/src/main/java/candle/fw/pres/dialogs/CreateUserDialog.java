package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;

import java.awt.Component;
import java.awt.Frame;

/**
 * Asks the id, name, distinguished name (users only) and description of a
 * user (mode true) or user group (mode false) into the data pool given
 * (USER_ID, USER_NAME, USER_UID, USER_DESCRIPTION), starting from the pool's
 * current values. The id may not be left empty.
 */
public class CreateUserDialog extends PoolFieldsDialog
{
   static final int ID_LENGTH = 32;
   static final int NAME_LENGTH = 32;
   static final int UID_LENGTH = 256;
   static final int DESCRIPTION_LENGTH = 64;

   protected final boolean userMode;

   public CreateUserDialog(Frame frame, Component near, String title, PBasedPanelDataPool pool, boolean mode)
   {
      super(frame, title, pool);
      userMode = mode;
      addField("USER_ID", bundle.getString(mode ? "KFWc0108" : "PANEL_UADM_GROUPCOL_TITLE"), ID_LENGTH);
      addField("USER_NAME", bundle.getString(mode ? "KFWc0109" : "PANEL_UADM_GROUPNAME_TITLE"), NAME_LENGTH);
      if (mode)
         addField("USER_UID", bundle.getString("KFWc0109a"), UID_LENGTH);
      addField("USER_DESCRIPTION", bundle.getString("KFWc0110"), DESCRIPTION_LENGTH);
      finishLayout(near != null ? near : frame);
   }

   /** The id of the user or group may not be empty. */
   protected String findMistake()
   {
      return requireText("USER_ID", userMode ? "USER_ID_REQUIRED" : "GROUP_ID_REQUIRED");
   }
}
