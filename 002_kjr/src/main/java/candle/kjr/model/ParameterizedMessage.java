package candle.kjr.model;

import com.objectspace.jgl.Array;

/** A message that can be sent (such as a take action command): its name, its pattern
 *  with the places of its parameters, its parameters and the affinity of the
 *  applications that take it (null for any).
 */
public interface ParameterizedMessage extends Named {

  String getPattern();

  String getAffinity();

  Array getParameters();
}
