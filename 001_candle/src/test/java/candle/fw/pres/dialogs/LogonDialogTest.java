package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import candle.fw.resources.KfwBundle;

import org.junit.Test;

/** The user ids the logon dialog refuses before asking the server. */
public class LogonDialogTest
{
   @Test
   public void refusesAnEmptyOrNonMatchingUserId()
   {
      String missing = KfwBundle.getBundle().getString( "LOGON_USERID_MISSING" );

      assertEquals( missing, LogonDialog.checkUserId( "", null ) );
      assertEquals( missing, LogonDialog.checkUserId( "   ", "[a-z]+" ) );
      assertEquals( KfwBundle.getBundle().getMessage( "LOGON_USERID_INVALID", new Object[] { "bad id" } ), LogonDialog.checkUserId( "bad id", "[A-Za-z0-9]+" ) );
      assertNull( LogonDialog.checkUserId( "sysadmin", "[A-Za-z0-9]+" ) );
      assertNull( "a setting that is no regular expression restricts nothing", LogonDialog.checkUserId( "sysadmin", "[" ) );
   }
}
