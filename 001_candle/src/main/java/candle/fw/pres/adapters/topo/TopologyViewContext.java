package candle.fw.pres.adapters.topo;

import candle.fw.model.PropertySet;

import java.util.Date;

/**
 * What a topology view shows: kept in the adapter's state and in the navigation history.
 * Its name and date are those of the last population; a default context lets the product choose.
 */
public class TopologyViewContext extends PropertySet {

  private transient boolean navigationInitiated_;

  public final boolean isDefault() { return Boolean.TRUE.equals(getProperty("tvcDefault")); }
  public final void setDefault(boolean b) { putProperty("tvcDefault", Boolean.valueOf(b)); }

  public final String getName() { return (String) getProperty("tvcName"); }
  public final void setName(String name) { putProperty("tvcName", name); }

  public final Date getDate() { return (Date) getProperty("tvcDate"); }
  public final void setDate(Date date) { putProperty("tvcDate", date); }

  /** <code>true</code> while the population was started by the history tools. */
  public final boolean wasNavigationInitiated() { return navigationInitiated_; }
  public final void setNavigationInitiated(boolean b) { navigationInitiated_ = b; }
}
