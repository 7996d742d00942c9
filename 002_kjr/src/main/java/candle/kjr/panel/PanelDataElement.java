package candle.kjr.panel;

import java.io.Serializable;

/** One value of the data of a panel: the value it had when loaded (initial) and the value
 *  the user made of it (current).
 */
public class PanelDataElement implements Serializable {

  static final long serialVersionUID = 1L;

  private Object initialValue;
  private Object currentValue;

  public PanelDataElement(Object initialValue) {
    this.initialValue = initialValue;
    this.currentValue = initialValue;
  }

  public Object getInitialValue() {
    return initialValue;
  }

  public void setInitialValue(Object value) {
    initialValue = value;
  }

  public Object getCurrentValue() {
    return currentValue;
  }

  public void setCurrentValue(Object value) {
    currentValue = value;
  }

  /** Whether the current value differs from the initial one. */
  public boolean isModified() {
    return initialValue == null ? currentValue != null : !initialValue.equals(currentValue);
  }

  public String toString() {
    return String.valueOf(currentValue);
  }
}
