package candle.fw.model;

import com.objectspace.jgl.Array;

/**
 * A group of objects (managed systems, situations, users ...) kept on the
 * server: its id ("-1020"), its type ("-1021": OBJECT_GROUP), the kind of its members ("OBJECT_GROUP_TYPE"), its name
 * ("-1022"), description ("-1023"), last modifier ("-1041") and time of
 * last modification ("-1040").
 */
public class ObjectGroup extends PBasedModel {

  private static final long serialVersionUID = 0x40000L;

  public ObjectGroup() {
  }

  /** The group of the id of the kind given ("OBJECT_GROUP_TYPE"); its own type is OBJECT_GROUP. */
  public ObjectGroup(Object id, String type) {
    super(id, "OBJECT_GROUP");
    if (type != null) putProperty("OBJECT_GROUP_TYPE", type);
  }

  /** The group of the id, kind and name; its name is also the one shown ("DISPLAY_NAME"). */
  public ObjectGroup(Object id, String type, String name) {
    super(id, "OBJECT_GROUP", name);
    if (type != null) putProperty("OBJECT_GROUP_TYPE", type);
    putProperty("DISPLAY_NAME", name);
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
    return (String) getProperty("-1041");
  }

  public String getLastModifiedOn() {
    return (String) getProperty("-1040");
  }
}
