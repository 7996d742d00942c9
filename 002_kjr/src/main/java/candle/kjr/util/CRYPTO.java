package candle.kjr.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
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
 * cipher text. The 256-bit key is the content of the key file keyname.key in the key folder
 * (setting kjr.keyfiles, by default .kjr/keyfiles in the user's home), made at random (on a POSIX
 * file system readable by its owner only) when a value is first encrypted under that name: only a
 * holder of the key file reads the value back.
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
      byte[] sealed = run(Cipher.ENCRYPT_MODE, key(keyName, true), iv, data, 0);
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
      return function.exitFunction(run(Cipher.DECRYPT_MODE, key(keyName, false), all, all, 16));
   }

   /** The key of the key file of the name, made first if asked; a name is letters, digits and '_' only. */
   private static synchronized byte[] key(String keyName, boolean make) throws CryptoFailedException {
      if (!keyName.matches("\\w+"))
         throw new CryptoFailedException("Bad key name: " + keyName);
      File folder = new File(System.getProperty("kjr.keyfiles", System.getProperty("user.home") + "/.kjr/keyfiles"));
      File file = new File(folder, keyName + ".key");
      try {
         if (make && !file.exists()) {
            byte[] key = new byte[32];
            RANDOM.nextBytes(key);
            folder.mkdirs();
            if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix"))
               Files.createFile(file.toPath(), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
            else
               Files.createFile(file.toPath());
            Files.write(file.toPath(), key);
         }
         return Files.readAllBytes(file.toPath());
      } catch (IOException e) {
         throw new CryptoFailedException("No key " + keyName + ": " + e, e);
      }
   }

   private static byte[] run(int mode, byte[] key, byte[] iv, byte[] data, int offset) throws CryptoFailedException {
      try {
         Cipher cipher = Cipher.getInstance(TRANSFORM);
         cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
         return cipher.doFinal(data, offset, data.length - offset);
      } catch (GeneralSecurityException e) {
         throw new CryptoFailedException("Cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + ": " + e, e);
      }
   }
}
