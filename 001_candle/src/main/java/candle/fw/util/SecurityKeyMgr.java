package candle.fw.util;

/**
 * Keeps the SecurityKey of the user logged on.
 */
public class SecurityKeyMgr
{
  private static SecurityKey logonKey = null;

  /**
   * The logon key; an empty one (no user id nor password) when none was set.
   * @param renew drop the current key and answer a new empty one
   */
  public static synchronized SecurityKey getLogonSecurityKey(boolean renew)
  {
    if (renew || logonKey == null)
      logonKey = new SecurityKey(null, null);
    return logonKey;
  }

  /** Sets the key of the user who logged on. */
  public static synchronized void setLogonSecurityKey(SecurityKey key)
  {
    logonKey = key;
  }
}
