package candle.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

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

  // a self-signed certificate of localhost, valid until 2126
  private static final String LOCALHOST = ""
      + "MIIBuTCCAV+gAwIBAgIUbaeigFESEhdG+IRDkEP4cfE5iREwCgYIKoZIzj0EAwIw"
      + "FDESMBAGA1UEAwwJbG9jYWxob3N0MCAXDTI2MTIxODAwMzMyOFoYDzIxMjYxMTI0"
      + "MDAzMzI4WjAUMRIwEAYDVQQDDAlsb2NhbGhvc3QwWTATBgcqhkjOPQIBBggqhkjO"
      + "PQMBBwNCAAQyArsexKq8mV5DOQlnOsOd23qEm6RsDb7VVxQcC4czjFMsMUFybRRT"
      + "GzsIW91c6tuThOBd83xUIHegVC9/H9Kfo4GMMIGJMB0GA1UdDgQWBBS/xBken8xi"
      + "/5Wh8fJIrNZ8jcCBxjAfBgNVHSMEGDAWgBS/xBken8xi/5Wh8fJIrNZ8jcCBxjAP"
      + "BgNVHRMBAf8EBTADAQH/MBQGA1UdEQQNMAuCCWxvY2FsaG9zdDALBgNVHQ8EBAMC"
      + "B4AwEwYDVR0lBAwwCgYIKwYBBQUHAwEwCgYIKoZIzj0EAwIDSAAwRQIgPGqED64G"
      + "17PYPYZ7S+KkRV/14bzmuRTh2sTrsMjUKmgCIQDI43z46ffhNp1wsi2BttMXbGqs"
      + "OpxBzPMl8HQWHlw4hw==";

  /** A server's certificate is accepted only when the trust store trusts it and it names the server's host. */
  @Test
  public void acceptsOnlyATrustedCertificateOfTheHost() throws Exception
  {
    X509Certificate[] chain = { (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(LOCALHOST))) };
    try
    {
      SecurityKey.acceptCertificate(chain, new URL("http://localhost:1920/"));
      fail("accepted a certificate that no trusted authority issued");
    }
    catch (CertificateException expected)
    {
    }
    KeyStore trusted = KeyStore.getInstance("PKCS12");
    trusted.load(null, null);
    trusted.setCertificateEntry("localhost", chain[0]);
    File store = File.createTempFile("trusted", ".p12");
    try (FileOutputStream out = new FileOutputStream(store))
    {
      trusted.store(out, "changeit".toCharArray());
    }
    System.setProperty("javax.net.ssl.trustStore", store.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    try
    {
      SecurityKey.acceptCertificate(chain, new URL("http://localhost:1920/"));
      try
      {
        SecurityKey.acceptCertificate(chain, new URL("http://other.example.com:1920/"));
        fail("accepted the certificate of localhost for another host");
      }
      catch (CertificateException expected)
      {
      }
    }
    finally
    {
      System.clearProperty("javax.net.ssl.trustStore");
      System.clearProperty("javax.net.ssl.trustStorePassword");
    }
  }
}
