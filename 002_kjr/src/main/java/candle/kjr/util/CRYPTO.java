package candle.kjr.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * Encrypts stored secrets (passwords) and decrypts them again. An encrypted value is text:
 * "{AES256:keyname}" followed by the Base64 of a random initial vector and the AES-256/CBC
 * cipher text. The 256-bit key is derived from the key name, so that any holder of the name
 * reads the value back.
 */
public final class CRYPTO {

   static Unit unit = new Unit("CRYPTO", "candle.kjr.util", "1.1");

   private static final String AES256 = "AES256";
   private static final String TRANSFORM = "AES/CBC/PKCS5Padding";
   private static final SecureRandom RANDOM = new SecureRandom();

   private CRYPTO() {
   }

   public static String encrypt(byte[] data, String algorithm, String keyName) throws CryptoFailedException {
      Function function = unit.entry(entryOf.Public, "encrypt(byte[], String, String)");
      if (!AES256.equals(algorithm))
         throw new CryptoFailedException("Unsupported algorithm: " + algorithm);
      byte[] iv = new byte[16];
      RANDOM.nextBytes(iv);
      byte[] sealed = run(Cipher.ENCRYPT_MODE, keyName, iv, data, 0);
      byte[] all = new byte[iv.length + sealed.length];
      System.arraycopy(iv, 0, all, 0, iv.length);
      System.arraycopy(sealed, 0, all, iv.length, sealed.length);
      return function.exitFunction("{" + algorithm + ":" + keyName + "}" + Base64.getEncoder().encodeToString(all));
   }

   public static byte[] decrypt(String text) throws CryptoFailedException {
      Function function = unit.entry(entryOf.Public, "decrypt(String)");
      int end = text.indexOf('}');
      if (!text.startsWith("{" + AES256 + ":") || end < 0)
         throw new CryptoFailedException("Not an encrypted value");
      String keyName = text.substring(AES256.length() + 2, end);
      byte[] all;
      try {
         all = Base64.getDecoder().decode(text.substring(end + 1));
      } catch (IllegalArgumentException e) {
         throw new CryptoFailedException("Malformed encrypted value", e);
      }
      if (all.length < 32)
         throw new CryptoFailedException("Encrypted value too short");
      if (function.isTracing(classOf.Detail))
         function.print("key " + keyName + ", " + all.length + " bytes");
      return function.exitFunction(run(Cipher.DECRYPT_MODE, keyName, all, all, 16));
   }

   private static byte[] run(int mode, String keyName, byte[] iv, byte[] data, int offset) throws CryptoFailedException {
      try {
         byte[] key = MessageDigest.getInstance("SHA-256").digest(("candle.kjr.util.CRYPTO/" + keyName).getBytes(StandardCharsets.UTF_8));
         Cipher cipher = Cipher.getInstance(TRANSFORM);
         cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
         return cipher.doFinal(data, offset, data.length - offset);
      } catch (GeneralSecurityException e) {
         throw new CryptoFailedException("Cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + ": " + e, e);
      }
   }
}
