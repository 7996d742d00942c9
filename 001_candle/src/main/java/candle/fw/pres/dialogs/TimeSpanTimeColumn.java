package candle.fw.pres.dialogs;

/**
 * A time column that a time span can apply to: its display name (shown in
 * the time span dialog) and its attribute name ("table.column").
 */
public class TimeSpanTimeColumn
{
   private final String displayName;
   private final String attributeName;

   public TimeSpanTimeColumn( String displayName, String attributeName )
   {
      this.displayName = displayName;
      this.attributeName = attributeName;
   }

   public String displayName()
   {
      return displayName;
   }

   public String attributeName()
   {
      return attributeName;
   }

   public boolean equals( Object o )
   {
      return o instanceof TimeSpanTimeColumn && String.valueOf( attributeName ).equals( String.valueOf( ((TimeSpanTimeColumn)o).attributeName ) )
         && String.valueOf( displayName ).equals( String.valueOf( ((TimeSpanTimeColumn)o).displayName ) );
   }

   public int hashCode()
   {
      return String.valueOf( attributeName ).hashCode();
   }

   public String toString()
   {
      return displayName;
   }
}
