package candle.fw.model;

/**
 * The model of who works with the client: the properties of a user (or of
 * a user group), typed by the kind of context ("USER").
 */
public class UserContext extends PBasedModel {

  private static final long serialVersionUID = 0x40000L;

  public UserContext() {
  }

  public UserContext(String contextType) {
    super(contextType);
  }
}
