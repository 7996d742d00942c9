package candle.kjr.model;

/** A filter of the links a link source offers.
 */
public interface FilterPeer {
}
