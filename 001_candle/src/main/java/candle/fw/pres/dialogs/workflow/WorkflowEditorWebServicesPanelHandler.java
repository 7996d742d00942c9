package candle.fw.pres.dialogs.workflow;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The panel of a web services activity; its settings travel in the activity
 * definition as one string of key=value pairs (HashtableFormatted).
 */
public class WorkflowEditorWebServicesPanelHandler
{
   /**
    * The settings of a web services activity, written "key=value;key=value"
    * (a ';' or '\' in a key or value is escaped with '\').
    */
   public static class HashtableFormatted extends Hashtable
   {
      /** Adds the pairs of text (as toString writes them). */
      public void fromString( String text )
      {
         StringBuffer key = new StringBuffer();
         StringBuffer part = key;
         StringBuffer value = new StringBuffer();
         for ( int i = 0; i <= text.length(); i++ ) {
            char c = i < text.length() ? text.charAt( i ) : ';';
            if ( c == '\\' && i + 1 < text.length() ) {
               part.append( text.charAt( ++i ) );
            } else if ( c == '=' && part == key ) {
               part = value;
            } else if ( c == ';' ) {
               if ( key.length() > 0 )
                  put( key.toString(), value.toString() );
               key.setLength( 0 );
               value.setLength( 0 );
               part = key;
            } else {
               part.append( c );
            }
         }
      }

      public synchronized String toString()
      {
         StringBuffer text = new StringBuffer();
         for ( Enumeration keys = keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            if ( text.length() > 0 )
               text.append( ';' );
            text.append( escape( key ) ).append( '=' ).append( escape( get( key ) ) );
         }
         return text.toString();
      }

      private static String escape( Object text )
      {
         return String.valueOf( text ).replaceAll( "([\\\\;=])", "\\\\$1" );
      }
   }
}
