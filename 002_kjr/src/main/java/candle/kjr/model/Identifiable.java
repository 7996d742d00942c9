package candle.kjr.model;

/** An object known by an id.
 */
public interface Identifiable {

  Object getId();
}
