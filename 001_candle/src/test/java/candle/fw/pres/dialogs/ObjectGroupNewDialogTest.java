package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The names the new object group dialog refuses, with the message shown. */
public class ObjectGroupNewDialogTest
{
   @Test
   public void refusesEmptyNameAndUnchangedNameOfCopy()
   {
      assertEquals("Enter a name for the group.", ObjectGroupNewDialog.nameMistake("", false, null));
      assertEquals("Enter a name other than the name of the group it is created from.",
                   ObjectGroupNewDialog.nameMistake("web servers", true, " Web Servers "));
      assertNull(ObjectGroupNewDialog.nameMistake("Web Servers 2", true, "Web Servers"));
      // only a copy must differ from the group it starts from
      assertNull(ObjectGroupNewDialog.nameMistake("Web Servers", false, "Web Servers"));
   }
}
