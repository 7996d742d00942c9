package candle.kjr.model;

/** The object a link starts from (a workspace).
 */
public interface LinkSourcePeer extends Identifiable, Named {
}
