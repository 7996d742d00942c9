package candle.kjr.util;

/** An object that stands for another one, which getObject() answers.
 */
public interface ObjectWrapper {

  Object getObject();
}
