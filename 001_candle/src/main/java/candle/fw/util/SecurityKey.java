package candle.fw.util;

import candle.fw.model.RequestContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Protects the user ids, passwords and tokens the client keeps and sends: AES in GCM mode
 * under a key made for this run of the client, written in Base64 (the 12 byte nonce, then
 * the cipher text and tag), so a protected string cannot be read or altered unnoticed.
 * A SecurityKey holds one logon's user id and password, protected (see SecurityKeyMgr).
 */
public class SecurityKey
{
  static Unit unit = new Unit("SecurityKey", "candle.fw.util", "1.1");

  /** Forms of getUserId and getPassword: as typed, or protected. */
  public static final int CLEAR = 0, PROTECTED = 1;

  private static final String CIPHER = "AES/GCM/NoPadding";
  private static final int NONCE = 12, TAG_BITS = 128;
  /** Marks a protected string; text without it is clear text, such as the user id typed at logon. */
  private static final String PROTECTED_MARK = "{AES}";
  private static final SecureRandom random = new SecureRandom();
  private static final SecretKey key = makeKey();
  private static final Hashtable certificates = new Hashtable();   // url -> accepted X509Certificate

  private final String userId, password;   // protected

  public SecurityKey(String userId, String password)
  {
    this.userId = protectString(userId);
    this.password = protectString(password);
  }

  /** The user id in the form asked (CLEAR or PROTECTED), null if the key has none. */
  public String getUserId(int form)
  {
    return inForm(userId, form);
  }

  /** The password in the form asked (CLEAR or PROTECTED), null if the key has none. */
  public String getPassword(int form)
  {
    return inForm(password, form);
  }

  private static String inForm(String protectedText, int form)
  {
    if (form != CLEAR && form != PROTECTED)
      throw new IllegalArgumentException("Unknown form " + form);
    return form == CLEAR ? unprotectString(protectedText) : protectedText;
  }

  //--------------------------------------------------------------
  /** The protected form of the text; null for null. */
  public static String protectString(String text)
  {
    if (text == null)
      return null;
    try
    {
      byte[] nonce = new byte[NONCE];
      random.nextBytes(nonce);
      Cipher cipher = Cipher.getInstance(CIPHER);
      cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, nonce));
      byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
      byte[] out = new byte[NONCE + sealed.length];
      System.arraycopy(nonce, 0, out, 0, NONCE);
      System.arraycopy(sealed, 0, out, NONCE, sealed.length);
      return PROTECTED_MARK + Base64.getEncoder().encodeToString(out);
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException("Cannot protect: " + e);
    }
  }

  /** Protects the text of a request; the request context does not change the protection. */
  public static String protectString(String text, RequestContext rc)
  {
    return protectString(text);
  }

  /**
   * The text of a protected string; clear text as it is; null for null.
   * @exception IllegalArgumentException the string was not protected by this client, or was altered
   */
  public static String unprotectString(String protectedText)
  {
    Function function = unit.entry(entryOf.Public, "unprotectString(String)");
    if (protectedText == null || !protectedText.startsWith(PROTECTED_MARK))
      return (String) function.exitFunction(protectedText);
    try
    {
      byte[] in = Base64.getDecoder().decode(protectedText.substring(PROTECTED_MARK.length()));
      if (in.length < NONCE)
        throw new IllegalArgumentException("Not a protected string");
      Cipher cipher = Cipher.getInstance(CIPHER);
      cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, NONCE));
      String text = new String(cipher.doFinal(in, NONCE, in.length - NONCE), StandardCharsets.UTF_8);
      return (String) function.exitFunction(text);
    }
    catch (GeneralSecurityException e)
    {
      if (function.isTracing(classOf.Error))
        function.print("Protected string rejected: " + e);
      function.exit();
      throw new IllegalArgumentException("Not a protected string: " + e);
    }
  }

  public static String unprotectString(String protectedText, RequestContext rc)
  {
    return unprotectString(protectedText);
  }

  //--------------------------------------------------------------
  /**
   * Accepts the certificate chain a server presents for the url, its own certificate first: it
   * must be valid now, trusted by the platform's trust store, name the url's host and, once a
   * certificate was accepted for the url, be the same one for the rest of the run.
   */
  public static void acceptCertificate(X509Certificate[] chain, java.net.URL url) throws CertificateException
  {
    Function function = unit.entry(entryOf.Public, "acceptCertificate(X509Certificate[],URL)");
    X509Certificate certificate = chain[0];
    certificate.checkValidity();
    try
    {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, "UNKNOWN");
    }
    catch (GeneralSecurityException e)
    {
      throw e instanceof CertificateException ? (CertificateException) e : new CertificateException(e);
    }
    if (!namesHost(certificate, url.getHost()))
      throw new CertificateException("The certificate of " + url + " does not name its host: " + certificate.getSubjectX500Principal());
    synchronized (certificates)
    {
      X509Certificate accepted = (X509Certificate) certificates.get(url.toString());
      if (accepted != null && !accepted.equals(certificate))
        throw new CertificateException("The certificate of " + url + " changed: " + certificate.getSubjectX500Principal());
      certificates.put(url.toString(), certificate);
    }
    if (function.isTracing(classOf.Detail))
      function.print("Accepted the certificate of " + url + ": " + certificate.getSubjectX500Principal());
    function.exit();
  }

  /** Whether a DNS or IP address subject alternative name of the certificate is the host ("*." standing for one label). */
  private static boolean namesHost(X509Certificate certificate, String host) throws CertificateException
  {
    Collection names = certificate.getSubjectAlternativeNames();
    for (Iterator i = names == null ? Collections.EMPTY_LIST.iterator() : names.iterator(); i.hasNext();)
    {
      List name = (List) i.next();
      int type = ((Integer) name.get(0)).intValue();
      String value = String.valueOf(name.get(1));
      if ((type == 2 || type == 7) && value.equalsIgnoreCase(host))
        return true;
      if (type == 2 && value.startsWith("*.") && host.indexOf('.') > 0 && host.substring(host.indexOf('.')).equalsIgnoreCase(value.substring(1)))
        return true;
    }
    return false;
  }

  private static SecretKey makeKey()
  {
    try
    {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      generator.init(128, random);
      return generator.generateKey();
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException("No AES: " + e);
    }
  }
}
