package candle.fw.model;

import com.objectspace.jgl.Array;

/**
 * A group of objects (managed systems, situations, users ...) kept on the
 * server: its id ("-1020"), the type of its members ("-1021"), its name
 * ("-1022"), description ("-1023"), last modifier ("-1040") and time of
 * last modification ("-1041").
 */
public class ObjectGroup extends PBasedModel {

  private static final long serialVersionUID = 0x40000L;

  public ObjectGroup() {
  }

  public ObjectGroup(Object id, String type) {
    super(id, type);
  }

  public ObjectGroup(Object id, String type, String name) {
    super(id, type, name);
  }

  /** The keys every group has; a new Array at each call (callers add their own). */
  public static Array getGenericProperties() {
    return new Array(new Object[] {"-1020", "-1021", "-1022", "-1023", "-1040", "-1041"});
  }

  public String getId() {
    Object id = getProperty("-1020");
    return id == null ? null : id.toString();
  }

  public String getType() {
    return (String) getProperty("-1021");
  }

  /** The kind of group ("OBJECT_GROUP_TYPE"), else the type of its members. */
  public String getGroupType() {
    return (String) getProperty("OBJECT_GROUP_TYPE", getType());
  }

  public String getName() {
    return (String) getProperty("-1022");
  }

  public String getDescription() {
    return (String) getProperty("-1023");
  }

  public String getLastModifiedBy() {
    return (String) getProperty("-1040");
  }

  public String getLastModifiedOn() {
    return (String) getProperty("-1041");
  }
}
