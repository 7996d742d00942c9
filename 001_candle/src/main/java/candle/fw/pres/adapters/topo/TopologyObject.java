package candle.fw.pres.adapters.topo;

import candle.fw.model.PropertySet;
import candle.kjr.util.Typed;

import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.TvRes;

import java.util.Iterator;
import java.util.Map;

/**
 * A selected element of a topology view as a portal object: the element's fields, its ID
 * ("-5603", also its name "-1020"), its label ("-1022") and resource type ("-5604").
 * Acting as a topology object (as the view's product says) its type is {@link #TYPE}, else its
 * resource type, whose object actions it offers.
 */
public class TopologyObject extends PropertySet implements Typed {

  public static final String TYPE = "kfw.TopologyObject";

  private transient boolean actAsTopologyObject_ = false;

  public TopologyObject(ITvDisplayableElementInfo dei) {
    TvRes res = dei.getRes();
    for (Iterator it = res.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      if (e.getValue() != null) putProperty((String) e.getKey(), e.getValue());
    }
    putProperty("-5603", res.getTag());
    putProperty("-1020", res.getTag());
    putProperty("-1022", res.getLabel());
    putProperty("-5604", res.getResType());
  }

  public final boolean actAsTopologyObject() { return actAsTopologyObject_; }
  public final void setActAsTopologyObject(boolean b) { actAsTopologyObject_ = b; }

  public String getType() {
    return actAsTopologyObject_ ? TYPE : (String) getProperty("-5604");
  }
}
