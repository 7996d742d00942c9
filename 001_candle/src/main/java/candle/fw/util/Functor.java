package candle.fw.util;

import java.util.Hashtable;

/**
 * A function that predicates of a formula apply to an attribute.
 */
public interface Functor
{
  /**
   * Whether the function may be used where the context describes
   * ("CONTEXT": the editor or adapter that asks).
   */
  boolean isSupportedInContext(Hashtable context);
}
