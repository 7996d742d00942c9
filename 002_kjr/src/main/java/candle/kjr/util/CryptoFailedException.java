package candle.kjr.util;

/**
 * A value that CRYPTO could not encrypt or decrypt.
 */
public class CryptoFailedException extends Exception {

   public CryptoFailedException(String message) {
      super(message);
   }

   public CryptoFailedException(String message, Throwable cause) {
      super(message, cause);
   }
}
