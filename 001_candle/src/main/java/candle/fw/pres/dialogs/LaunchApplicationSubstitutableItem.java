package candle.fw.pres.dialogs;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An item that a launch application definition can put in its arguments: the
 * name of the property substituted (the key), the text shown for it (its
 * display name or tool tip), the group it belongs to (the view's node type
 * or attribute group) and the icon of the view it comes from. Two items
 * are equal when their names and groups are.
 */
public class LaunchApplicationSubstitutableItem
{
   private final String name;
   private final String displayText;
   private final String group;
   private final Icon icon;

   public LaunchApplicationSubstitutableItem( String name, String displayText, String group )
   {
      this( name, displayText, group, null );
   }

   /** @param image the icon of the view: an Icon or an Image, or null */
   public LaunchApplicationSubstitutableItem( String name, String displayText, String group, Object image )
   {
      this.name = name;
      this.displayText = displayText;
      this.group = group;
      this.icon = image instanceof Icon ? (Icon)image : image instanceof Image ? new ImageIcon( (Image)image ) : null;
   }

   public String getName()
   {
      return name;
   }

   public String getDisplayText()
   {
      return displayText;
   }

   public String getGroup()
   {
      return group;
   }

   public Icon getIcon()
   {
      return icon;
   }

   /** The text put in the arguments: the name between dollar signs. */
   public String getSubstitutionText()
   {
      return "$" + name + "$";
   }

   public boolean equals( Object o )
   {
      return o instanceof LaunchApplicationSubstitutableItem
         && String.valueOf( name ).equals( String.valueOf( ((LaunchApplicationSubstitutableItem)o).name ) )
         && String.valueOf( group ).equals( String.valueOf( ((LaunchApplicationSubstitutableItem)o).group ) );
   }

   public int hashCode()
   {
      return String.valueOf( name ).hashCode();
   }

   public String toString()
   {
      return displayText != null ? displayText : name;
   }
}
