package candle.kjr.panel;

/** The data operations that a CPanel delegates to its handler.
 */
public interface CPanelHandler {

  void setData(Object obj);

  void getData();

  void resetData();

  void defaultData();

  void afterDataLoaded();

  boolean isValid();

  void cleanup();
}
