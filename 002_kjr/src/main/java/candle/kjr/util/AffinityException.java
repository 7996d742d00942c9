package candle.kjr.util;

/** Thrown when an affinity string cannot be read.
 */
public class AffinityException extends RuntimeException {

  static final long serialVersionUID = 1L;

  public AffinityException(String message) {
    super(message);
  }
}
