package candle.fw.util;

import java.util.EventObject;

/**
 * An event sent to the listeners of a source (a workspace whose layout was rendered).
 */
public class ListenerEvent extends EventObject
{
  public ListenerEvent(Object source)
  {
    super(source);
  }
}
