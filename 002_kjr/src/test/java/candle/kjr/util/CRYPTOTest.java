package candle.kjr.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class CRYPTOTest {

  @Test
  public void encryptedSecretReadsBack() throws Exception {
    byte[] secret = "p\u00e4ss w=rd".getBytes(StandardCharsets.UTF_8);
    String once = CRYPTO.encrypt(secret, "AES256", "default");
    String twice = CRYPTO.encrypt(secret, "AES256", "default");
    assertNotEquals(once, twice);
    assertArrayEquals(secret, CRYPTO.decrypt(once));
    assertArrayEquals(secret, CRYPTO.decrypt(twice));
  }

  @Test
  public void refusesWhatItCannotHandle() throws Exception {
    String sealed = CRYPTO.encrypt(new byte[] { 1, 2, 3 }, "AES256", "default");
    String otherKey = sealed.replace("{AES256:default}", "{AES256:other}");
    String outsideTheFolder = sealed.replace("{AES256:default}", "{AES256:../keyfiles/default}");
    String[] bad = { "plain text", otherKey, "{AES256:default}!!notbase64", outsideTheFolder };
    for (int i = 0; i < bad.length; i++) {
      try {
        CRYPTO.decrypt(bad[i]);
        fail("decrypted " + bad[i]);
      } catch (CryptoFailedException expected) {
      }
    }
    try {
      CRYPTO.encrypt(new byte[] { 1 }, "ROT13", "default");
      fail("encrypted with an unknown algorithm");
    } catch (CryptoFailedException expected) {
    }
  }

  /** The key is the key file's, not the name's: a value sealed under one key folder is not read with another. */
  @Test
  public void keyComesFromTheKeyFileNotItsName() throws Exception {
    String sealed = CRYPTO.encrypt(new byte[] { 1, 2, 3 }, "AES256", "default");
    String keyfiles = System.getProperty("kjr.keyfiles");
    System.setProperty("kjr.keyfiles", Files.createTempDirectory("keyfiles").toString());
    try {
      CRYPTO.encrypt(new byte[] { 4 }, "AES256", "default");   // a key of its own there
      CRYPTO.decrypt(sealed);
      fail("read without its key file");
    } catch (CryptoFailedException expected) {
    } finally {
      if (keyfiles == null) System.clearProperty("kjr.keyfiles"); else System.setProperty("kjr.keyfiles", keyfiles);
    }
  }
}
