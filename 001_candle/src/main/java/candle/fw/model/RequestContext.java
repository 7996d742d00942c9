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

  /** The HTTP port of the TEP server when cnp.http.url.port does not name one. */
  static final String DEFAULT_PORT = "1920";

  /**
   * The default context: the DataBus URL of the client's settings
   * (cnp.http.url.DataBus), else the IOR's place on the TEP server's host
   * (cnp.http.url.host, cnp.http.url.port), under /cnp/client/ior/; the
   * current user.
   */
  public RequestContext() {
    this(defaultDataBusURL(), null);
  }

  private static String defaultDataBusURL() {
    String url = CNPGlobalAppContext.getProperty("cnp.http.url.DataBus");
    String host = CNPGlobalAppContext.getProperty("cnp.http.url.host");
    if (url != null || host == null) return url;
    String port = CNPGlobalAppContext.getProperty("cnp.http.url.port");
    return "http://" + host + ":" + (port == null ? DEFAULT_PORT : port) + "/cnp/client/ior/cnps.ior";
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
