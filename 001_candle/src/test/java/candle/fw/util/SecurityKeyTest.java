package candle.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SecurityKeyTest
{
  @Test
  public void protectsAndUnprotects()
  {
    String p = SecurityKey.protectString("sysadmin");
    assertFalse(p.contains("sysadmin"));
    assertFalse(p.equals(SecurityKey.protectString("sysadmin")));   // a new nonce each time
    assertEquals("sysadmin", SecurityKey.unprotectString(p));
    assertEquals("sysadmin", SecurityKey.unprotectString("sysadmin"));   // clear text, as typed at logon
  }

  @Test(expected = IllegalArgumentException.class)
  public void rejectsAnAlteredString()
  {
    char[] p = SecurityKey.protectString("sysadmin").toCharArray();
    p[20] = p[20] == 'A' ? 'B' : 'A';
    SecurityKey.unprotectString(new String(p));
  }

  @Test
  public void logonKeyKeepsUserAndPasswordProtected()
  {
    SecurityKeyMgr.setLogonSecurityKey(new SecurityKey("sysadmin", "secret"));
    SecurityKey key = SecurityKeyMgr.getLogonSecurityKey(false);
    assertEquals("sysadmin", key.getUserId(SecurityKey.CLEAR));
    assertEquals("secret", SecurityKey.unprotectString(key.getPassword(SecurityKey.PROTECTED)));
    assertNull(SecurityKeyMgr.getLogonSecurityKey(true).getUserId(SecurityKey.CLEAR));
  }
}
