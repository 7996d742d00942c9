package candle.kjr.model;

/** An object shown to the user by its name.
 */
public interface Named {

  String getName();
}
