package candle.fw.model;

import candle.fw.util.CNPGlobalAppContext;

import java.io.Serializable;

/**
 * Where and as whom a request is carried out: the DataBus URL of the TEP
 * server and the user. A request holds one under the property
 * "candle.fw.model.RequestContext"; without one the defaults apply.
 */
public class RequestContext implements Serializable {

  private static final long serialVersionUID = 0x40000L;

  private final String dataBusURL;
  private final User user;

  /** The default context: the DataBus URL of the client's settings, the current user. */
  public RequestContext() {
    this(CNPGlobalAppContext.getProperty("cnp.http.url.DataBus"), null);
  }

  public RequestContext(String dataBusURL, User user) {
    this.dataBusURL = dataBusURL;
    this.user = user;
  }

  public String getDataBusURL() {
    return dataBusURL;
  }

  /** The user, else the current user of the UserManager. */
  public User getUser() {
    return user != null ? user : UserManager.getCurrentUser();
  }

  public String getUserId() {
    User u = getUser();
    return u == null ? null : u.getUserId();
  }
}
