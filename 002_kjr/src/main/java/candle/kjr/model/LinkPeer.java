package candle.kjr.model;

/** A link from a source to a target (a workspace link).
 */
public interface LinkPeer {
}
