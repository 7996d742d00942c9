package candle.kjr.model;

/** An attribute of a link target, which link expressions name.
 */
public interface AttributePeer extends Named {
}
