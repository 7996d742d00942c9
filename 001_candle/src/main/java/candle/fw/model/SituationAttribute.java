package candle.fw.model;

/**
 * The attribute that stands for a situation in a formula: *SIT*name is
 * true while the situation is raised. A name "sit@node" is correlated:
 * it is the situation as raised on that node.
 */
public class SituationAttribute extends Attribute {

  private static final long serialVersionUID = 0x40000L;

  private final String situation;
  private final String node;

  public SituationAttribute(String name) {
    int at = name.indexOf('@');
    situation = at < 0 ? name : name.substring(0, at);
    node = at < 0 ? null : name.substring(at + 1);
    putProperty("-1020", fullyQualifiedName());
    putProperty("-1022", situation);
    putProperty("-16000", SIT_ATTRIBUTE_PREFIX);
    putProperty("-16005", new Long(4L));
  }

  public String sitName() {
    return situation;
  }

  /** The situation's display name (see SituationHelper), else its name. */
  public String sitDisplayName() {
    String displayName = SituationHelper.getSituationDisplayName(situation);
    return displayName == null ? situation : displayName;
  }

  public String atNode() {
    return node;
  }

  public boolean isCorrelated() {
    return node != null;
  }

  /** *SIT*name, with @node when correlated. */
  public String fullyQualifiedName() {
    return SIT_ATTRIBUTE_PREFIX + situation + (node == null ? "" : "@" + node);
  }
}
