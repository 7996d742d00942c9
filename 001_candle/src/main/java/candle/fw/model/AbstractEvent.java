package candle.fw.model;

import java.io.Serializable;

/**
 * An event of the TEP server (a state, situation, availability or topology
 * event) as the client's event handlers receive it.
 */
public interface AbstractEvent extends Serializable {
}
