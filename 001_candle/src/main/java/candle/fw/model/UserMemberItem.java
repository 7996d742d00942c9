package candle.fw.model;

import java.io.Serializable;

/**
 * A member (a user or a user group) of a user group, as listed for a user:
 * its id, name and description.
 */
public class UserMemberItem implements Serializable {

  private static final long serialVersionUID = 0x40000L;

  private final String id;
  private final String name;
  private final String description;

  public UserMemberItem(String id, String name, String description) {
    this.id = id;
    this.name = name;
    this.description = description;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public boolean equals(Object obj) {
    return obj instanceof UserMemberItem && id != null && id.equals(((UserMemberItem) obj).id);
  }

  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }

  public String toString() {
    return name == null || name.length() == 0 ? id : name;
  }
}
