package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;

import java.awt.Window;

/**
 * Asks the name ("-1022") and, for group types that show one, the
 * description ("-1023") of a new object group, into the data pool of the
 * group. A group created from another (copy) starts with the other's name
 * and description and needs a name of its own; a new group needs a name.
 */
public class ObjectGroupNewDialog extends PoolFieldsDialog
{
   static final int NAME_LENGTH = 32;
   static final int DESCRIPTION_LENGTH = 64;

   private final boolean copy;
   private final String originalName;

   public ObjectGroupNewDialog(Window owner, boolean copy, PBasedPanelDataPool pool, boolean showDescription)
   {
      super(owner, bundle.getString(copy ? "OBJECT_GROUP_CREATE_ANOTHER" : "OBJECT_GROUP_CREATE"), pool);
      this.copy = copy;
      this.originalName = copy ? (String) pool.getCurrentValue("-1022") : null;
      addField("-1022", bundle.getString("OBJECT_GROUP_NAME"), NAME_LENGTH);
      if (showDescription)
         addField("-1023", bundle.getString("OBJECT_GROUP_DESCRIPTION"), DESCRIPTION_LENGTH);
      finishLayout(owner);
   }

   protected String findMistake()
   {
      return nameMistake(getText("-1022"), copy, originalName);
   }

   /**
    * The message of the mistake in the (trimmed) name of a new group, null if
    * none: a group needs a name, and a copy a name other than its original's
    * (whatever the case of the letters).
    */
   static String nameMistake(String name, boolean copy, String originalName)
   {
      if (name.length() == 0)
         return bundle.getString("OBJECT_GROUP_NAME_REQUIRED");
      if (copy && originalName != null && name.equalsIgnoreCase(originalName.trim()))
         return bundle.getString("OBJECT_GROUP_NAME_NOT_CHANGED");
      return null;
   }
}
