package candle.fw.corba.CTDataBus;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.corba.CTPublisherTypes.OperationType;
import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.corba.ORBHolder;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestContext;
import candle.fw.model.RequestEvaluator;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.SecurityKey;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.SingletonManager;

import com.inprise.security.CORBAsec.CurrentHelper;
import com.inprise.security.CORBAsec.X509Cert;
import com.inprise.security.ssl.Current;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.UnaryPredicate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;

/**
 * The DataBus class takes requests in the form of PBasedRequests and turns them
 * into a Request built from the request type, object ID, operation, user context
 * and constraints. The request is sent to the DataBus Manager, which returns a
 * Query object from which the result rows are pulled.
 * 
 * This class is a singleton. All references to it are obtained by calls to
 * getDataBus(), which creates it on demand.
 */

public final class DataBus implements RequestEvaluator {

	public static final String IBMCopyright = FW_Globals.IBMCopyright;

  /** Unit definition. **/
  static Unit unit = new Unit("DataBus", "candle.fw.corba.CTDataBus", "1.62.1.1");

  /**
   * Default pull size for data. Used to retrieve table data from a query.
   */

  private static int pullSize = 100;


  /**
   * Divider applied to the heartbeat interval while the server is unavailable.
   **/

  private static int UNAVAILABLE_PING_DIVIDER = 3;

  // Default value to determine how long to wait until pinging the Server again
  private static int DEFAULT_PING_INTERVAL = 30; // 30 Seconds

  // Minimum Heartbeat for Monitoring
  private static int MINIMUM_PING_INTERVAL = 30; // 30 Seconds
  
  // Default value for how often to ping the Request Pipeline
  private static int DEFAULT_PIPELINE_TEST_FACTOR = 2;   // Test the pipeline every other cycle

  // Minimum Test Pipeline Factor
  private static int MINIMUM_PIPELINE_TEST_FACTOR = 2;

  // Divider applied to the normal pipeline test factor while the server is degraded
  private static int DEGRADED_PIPELINE_FACTOR    = 2;


  // Divider applied to the heartbeat interval to get the minimum delay between pipeline tests
  private static final int PIPELINE_TEST_DELAY_FACTOR = 2; 

  // Object ID of the availability report and the column holding the hub time
  public static final String CMS_AVAILABILITY_OBJECT_ID   = "HEARTBEATSECONDS";
  public static final String HUB_TIME                     = "LOCALTIME.SYSTIME";

  public static DataBus singleton;

  /**
   * Create a DataBus object as a singleton.
   */
  public static synchronized DataBus make()
    throws InstantiationException {

    Function f = unit.entry(entryOf.Public, "make()");

    if (singleton == null) {
      try {
        singleton = new DataBus();
        SingletonManager.add(singleton);

        // Create a shutdown hook if this is not a TEP client.
        if (System.getProperty("client.version") == null) {
          if (f.isTracing(classOf.Detail)) {
            f.print("DataBus execution context servicing non-TEP client");
            f.print("JVM shutdown hook will be registered to ensure proper DataBus shutdown");
          }
          try {
            Runtime.getRuntime().addShutdownHook(
              new Thread() {
                public void run() {
                  if (DataBus.getDataBus() != null) {
                    DataBus.shutDownDataBus();
                  }
                }
              }
            );
          } catch (Exception e) {
            if (f.isTracing(classOf.Error)) {
              f.print("EXCEPTION: Unable to add JVM shutdown hook: " + e.toString());
              f.print(e, true);
            }
          }
        }
      } catch (Exception e) {
        if (f.isTracing(classOf.Error)) {
          f.print("EXCEPTION: Unable to create DataBus object: " + e.toString());
          f.print(e, true);
        }
        throw new InstantiationException();
      }
    }

    return (DataBus)f.exitFunction(singleton);

  }


  public static DataBus getDataBus() {
    Function f = unit.entry(entryOf.Public, "getDataBus()");
    if (singleton == null) {
      try {
        DataBus.make();
      } catch (Exception e) {
      }
    }
    return (DataBus)f.exitFunction(singleton);
  }



  private void forcePipelineTest() {
    synchronized ( pipelineMonitor.getLock() ) {
     pipelineMonitor.getLock().notify();
    }
  }



  /**
   * Closes the query object associated with this request and sets the value
   * of that object to null. Removal failures are not passed on.
   */

  public void killQuery(PBasedRequest req) {

    Function f = unit.entry(entryOf.Public, "killQuery(PBasedRequest)");

    synchronized (req) {
      if (req.getQuery() != null) {
        try {
            if (f.isTracing(classOf.Detail)) {
              f.print("Query being removed for request <" + req.requestID + ">");
            }
          ((Query)req.getQuery()).remove();
          req.setQuery(null);
        } catch (Exception e) {
          // Removal failures are reported in detail trace only.
          if (f.isTracing(classOf.Detail)) {
            f.print("EXCEPTION: query removal operation failed: " + e.toString());
            f.print("EXCEPTION: associated request: " + req.toString());
            f.print(e, true);
          }
        }
      }
    }
    f.exit();
  }


  /**
   * Removes the query object referenced by this request (if any).
   */
  public void requestDestroyed(PBasedRequest req) throws RequestException {
    Function f = unit.entry(entryOf.Public, "requestDestroyed(PBasedRequest)");
    killQuery(req);
    f.exit();
  }


  /**
   * Duplicates the query object reference associated with this request (if any).
   */

  public void requestCopied(PBasedRequest req) {
    Function f = unit.entry(entryOf.Public, "requestCopied(PBasedRequest)");
    if (req.getQuery() != null) ((Query)req.getQuery())._duplicate();
    f.exit();
  }


  public void executeRequest(PBasedRequest req, PBased target) throws RequestException {
    Function f = unit.entry(entryOf.Public, "executeRequest(PBasedRequest)");
    executeRequest(req, true);
    f.exit();
  }



  /**
   * Sends the request to the DataBus Manager. The returned query object is
   * stored with the request and, for query operations, the first block of
   * result rows is pulled into the request's result.
   */

  public void executeRequest(PBasedRequest req, boolean firstReq) throws RequestException {

    Function f = unit.entry(entryOf.Public, "executeRequest(PBasedRequest,boolean)");

    Query query = null;
    boolean doCleanup = false;

    try {

      if (req.isCursorValid()) {
          // Get the query object from the request object.
        query = (Query)req.getQuery();
      } else {
          // Turn the parameters into a sequence of properties. 
          // The constraints are only included when not empty and the object
          // only when not null.
        Property parms[] = buildParmSequence(req);
          // If the request has no user, use the current user of the UserManager
          // or the user from the application context. The RequestContext may
          // be null.
        User currUser = req.getUser();
        RequestContext rc = (RequestContext)req.getProperty("candle.fw.model.RequestContext");

        if (rc == null) {
          if (currUser == null) {
            currUser = UserManager.getCurrentUser();
            if (currUser == null) {
              String pwStr = CNPGlobalAppContext.getProperty("USER");
              if (pwStr != null) currUser = new User(SecurityKey.protectString(pwStr), null);
            }
            if (currUser != null) {
              if (!hubTimeSet) {
                  // Force a pipeline test to get the hub time.
                try { forcePipelineTest(); } catch(Exception e) {}
              }
              // Affinity strings must be translated to keys before they are sent.
              Object origFA = currUser.getProperty("-1032");
              if (origFA != null) {
                Object transFA = origFA;
                if (origFA instanceof String) {
                  transFA = Affinity.stringAsKey((String)origFA);
                } else if (origFA instanceof Array) {
                  Array tmpOrigFA = (Array)origFA;
                  Array tmpTransFA = new Array();
                  int faSize = tmpOrigFA.size();
                  for(int fidx=0; fidx<faSize; fidx++) {
                    tmpTransFA.add(Affinity.stringAsKey((String)tmpOrigFA.at(fidx)));
                  }
                  transFA = tmpTransFA;
                }
                currUser.putProperty("-1032", transFA);
              }
            }
          }
        } else {
          if (currUser == null) {
            currUser = rc.getUser();
            if (currUser == null) {
              String pwStr = rc.getUserId();
              if (pwStr != null) {
                try {
                  pwStr = SecurityKey.protectString(pwStr, rc);
                } catch (Exception e) {
                }
                currUser = new User(pwStr, null);
              }
            }
          }
        }

        query = execute(req, currUser, parms);
        // Save the query object with the request so it may be used on future operations.
        req.setQuery(query);
      }
      switch (req.getOperation()) {
        case 0:
        case 3:
        case 10: {
          if (query != null) {
            Object result = getResult(query, req, false, firstReq);
            if (result == null) {
              // IF a cancelation request for this request has been initiated, then
              // set the result to null.
              if (req.hasRequestBeenCanceled()) {
                req.setResult(null);
              } else {
                // No result was returned: clear any existing container result.
                Object tmpResult = req.getResult();
                if (tmpResult != null && tmpResult instanceof PBasedContainer) ((PBasedContainer)tmpResult).clear();
                else req.setResult(tmpResult);
              }
            } else {
              req.setResult(result);
            }
          } else {
            req.setResult(null);
          }
          break;
        }
        case 1: {
          doCleanup = true;
          break;
        }
        case 5: {
          // An event feed: its events are pulled from the query while it is open.
          EventFeed.open(req, query);
          break;
        }
        case 6: {
          EventFeed.close(req);
          break;
        }
        default:
          break;
      }

    } catch (RequestException rex) {
      if (f.isTracing(classOf.Detail)) {
        f.print("EXCEPTION: Request exception raised from DataBus.executeRequest()");
        f.print(rex, true);
      }
      req.setResult(null);
      doCleanup = true;

      if (rex.getErrorCode() == -109) {
        MutablePBased mtp = rex.getProperties();
        Number error_code = (Number)mtp.getProperty("-2101a");
        String error_text = (String)mtp.getProperty("-2102", "");
        String err_comp   = (String)mtp.getProperty("-2104", "");
        String diagnostic = (String)mtp.getProperty("-2105", "");

        if (err_comp.length() > 0) {
          PBased errProps = (PBased) rex.getProperty(err_comp);
          if (errProps != null)
            error_text = (String)errProps.getProperty("-2102");
        }


        if ((f.isTracing(classOf.Error)) && (!error_text.equals("No User Info - Folded ID Invalid"))) {
          f.print("EXCEPTION: PropertyBased Exception from DataBus.executeRequest()");
          f.print("EXCEPTION: error_code: " + error_code);
          f.print("EXCEPTION: error_component: " + err_comp);
          f.print("EXCEPTION: error_text: " + error_text);
          f.print("EXCEPTION: error_diagnostic: " + diagnostic);
        }

        // A severity of 2 is passed on as a server unavailable condition
        Number severity = (Number)mtp.getProperty("-2200");
        if (severity != null && severity.intValue() == 2) {
          RequestException unavailReq = new RequestException(req, -108, mtp);
          unavailReq.putProperty("-2101a", error_code);
          unavailReq.putProperty("-2102", error_text);
          unavailReq.putProperty("-2104", err_comp);
          unavailReq.putProperty("-2105", diagnostic);
          throw(unavailReq);
        }
        throw(rex);
      } else {
        throw(rex);
      }

    } catch (Exception ex) {
      if (f.isTracing(classOf.Detail)) {
        f.print("EXCEPTION: Unknown exception from DataBus.executeRequest()");
        f.print("EXCEPTION: " + ex.toString());
        f.print(ex, true);
      }
      doCleanup = true;

      throw (new RequestException(req, -103));

    } finally {

      boolean closeQueryObj = false;
      if (f.isTracing(classOf.Detail)) {
        f.print(">>> State of request <" + req.requestID + "> after executeRequest completed <<<");
        f.print("--> cleanupRequired?     " + doCleanup);
        f.print("--> isMoreDataAvailable? " + req.isMoreDataAvailable());
        f.print("--> total row count:     " + req.getTotalResultRows());
        f.print("--> total page count:    " + req.getTotalPages());
        boolean resultNull = (req.getResult() == null);
        f.print("--> result is null?      " + resultNull);
      }
          // Keep the query object only while more pages can still be pulled from it.
      if (doCleanup) {
        closeQueryObj = true;
      } else if (req.getOperation() == 5) {
        // The query of an event feed is the feed's: it removes it when closed.
        req.setQuery(null);
      } else if (req.getResult() == null || req.getTotalResultRows() == 0) { 
            // Close the query object if no result or no rows were returned.
        closeQueryObj = true;
      } else if (req.getTotalResultRows() == -1 && !req.isMoreDataAvailable()) {
        closeQueryObj = true;
      } else if (req.getTotalPages() == 1) {
        closeQueryObj = true;
      }

      if (closeQueryObj) {
          if (f.isTracing(classOf.Detail)) {
              f.print("Query will be removed for request <" + req.requestID + ">");
          }
          req.setCursor(false,false,0,0);
          killQuery(req);  
      } else {
        if (f.isTracing(classOf.Detail)) {
            f.print("Query will not be removed for request <" + req.requestID + ">");
        }
      }
      
    }

    f.exit();

  }



  /**
   * Registers a system state listener. State change events reset the hub time
   * offset when the server is unavailable; shutdown events call handleShutdown().
   */

  private void addSystemListener() {

    try {
      SystemStateMgr.addStateListener(
        new PBasedModel.Listener() {
          public void propertyRemoved(PBasedEvent event) {}
          public void propertyAdded(PBasedEvent event) {
            if (event != null) handleShutdown();
          }
          public void propertyChanged(PBasedEvent event) {
            if (event != null) handleShutdown();
          }
        },
        new UnaryPredicate() {
          public boolean execute(java.lang.Object obj) {
            PBasedEvent event = (PBasedEvent) obj;
            String eventType = (String) event.getProperty("-15030");
            // If the server has become unavailable, reset the hub delta so that
            // the hub time is obtained again.
   			if ( eventType != null && eventType.equals("-902") ) {
   				if (!SystemStateMgr.isServerAvailable()) {
   					CNPGlobalAppContext.setHUBDelta();
   					hubTimeSet = false;
   				}
   			}
            if (eventType != null && eventType.equals("-916")) {
              return true;
            } else {
              return false;
            }
          }
        }
      );
    } catch (Exception e) {
    }

  }


  private void handleShutdown() {
    Function f = unit.entry(entryOf.Public, "handleShutdown");
    f.exit();
  }


  /**
   * Returns the properties passed with the request: the constraints when they
   * are not empty and the request object when it is not null.
   */

  private Property[] buildParmSequence(PBasedRequest req)
    
    throws RequestException
     {

    Function f = unit.entry(entryOf.Private, "buildParmSequence(PBasedRequest)");

    Property[] properties = new Property[2];      // Max size will be one property for each of the two parms
    Property[] sizedProperties;

    int i = 0;

    // Add the constraints parms if they exists (may be null)

    PropertySet tss = req.getConstraints();
    if (tss != null && !tss.isEmpty()) {
      properties[i] = new Property("-2006", Encoder.objectToAny(tss));
      i++;
    }

    // Add the object if it is not null

    PBased obj = (PBased)req.getObject();
    if (obj != null) {
      properties[i] = new Property("-2004", Encoder.objectToAny(obj));
      i++;
    }
          
    sizedProperties = new Property[i];
    for (int j=0; j< i; j++) sizedProperties[j] = properties[j];

    return (Property[])f.exitFunction(sizedProperties);

  }
  


  /**
   * Sends the request to the DataBus Manager and returns the resulting query object.
   */

  private Query execute(PBasedRequest req, User currUser, Property parms[])

    throws RequestException

  {

    Function f = unit.entry(entryOf.Private, "execute(PBasedRequest,User,Property[])");

    Query query = null;

    boolean retry = false;

    RequestContext rc = (RequestContext)req.getProperty("candle.fw.model.RequestContext");

    PropertySet usrCtx = new PropertySet();
    usrCtx.putProperty("-12001", ORBHolder.pingableObjectIORString);
    if (currUser != null) {
    usrCtx.putProperty("-1021", "UserContext");
    usrCtx.putProperty("TYPE_MARKER", "PBasedModel");
    usrCtx.putProperty("-12000", currUser.getProperty("-12000"));
    usrCtx.putProperty("-12002", currUser.getProperty("-12002", 
                                                                                 (rc == null ? currUser.getUserId() : rc.getUserId())));
    // If the user is defined, add the folded affiliations list.
    if (currUser.containsProperty("-1032"))
        usrCtx.putProperty("-1032", currUser.getProperty("-1032"));

    if (currUser.isPermitted("KFW/WORKSPACE/*/ADMINMODE") || (req.isAdminMode())) {
                usrCtx.putProperty("-12104", true);
    }
    }
    try {

      Request hubRequest = new Request(req.getRequestType(),
                                       Encoder.objectToAny(req.getObjectID()),
                                       Encoder.mapPBasedToPropertySequence(usrCtx),
                                       OperationType.from_int(req.getOperation()),
                                       req.getObjectType(),
                                       parms);

      Manager server = null;
      if (rc == null) {
        server = this.server;
      } else {
        String urlKey = rc.getDataBusURL();
        synchronized (servers) {
          server = (Manager)servers.get(urlKey);
        }
      }
      if (server == null) {
        server = bindToManager(rc,true);
        retry = true;
      }

      try {
        query = server.executeRequest(hubRequest);
      } catch (SystemException cex) {
        if (f.isTracing(classOf.Detail)) f.print(cex, true);
        if (retry) {
          throw(cex);
        }
        // Rebind once and retry the request
        query = bindToManager(rc,true).executeRequest(hubRequest);
      }

        if (f.isTracing(classOf.Detail)) {
            if (query == null) {
                f.print("Null query returned");
            } else {
                f.print("Query returned: " + query.toString());
            }
        }


    } catch (PropertyBasedException ex) {
      if (f.isTracing(classOf.Error)) f.print("EXCEPTION: Property based exception from DataBus.execute()");
      if (f.isTracing(classOf.Detail)) f.print(ex, true);
      // Now add the received error properties to the Request Object
      RequestException reqex = new RequestException(req, (MutablePBased)Decoder.sequenceToPBased(ex.errorProperties));

      reqex.putProperty("-2101",Integer.valueOf(-109));

      throw(reqex);
    } catch (ConnectException cex) {

      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: ConnectException in DataBus.execute()");
        f.print(cex, true);
      }

      RequestException rex = new RequestException(req, -109);
      rex.putProperty("-2101a", Integer.valueOf(-2));
      rex.putProperty("-2105", "ERROR_ID_STARTUP");
      rex.putProperty("-2102",
                      KfwBundle.getBundle().getString("KFWp0007"));
      throw(rex);


    } catch (InvalidRequest err1) {

      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: InvalidRequest exception from DataBus.execute()");
        f.print("EXCEPTION: " + err1.toString());
        f.print(err1, true);
      }
      
      throw (new RequestException(req, -103));

    } catch (PublisherNotFound err2) {

      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: PublisherNotFound exception from DataBus.execute()");
        f.print("EXCEPTION: " + err2.toString());
        f.print(err2, true);
      }
      
      throw (new RequestException(req, -103));

    } catch (ProcessingError err3) {

      if (f.isTracing(classOf.Detail)) {
        f.print("EXCEPTION: ProcessingError exception from DataBus.execute()");
        f.print("EXCEPTION: " + err3.toString());
        f.print(err3, true);
      }
      throw (new RequestException(req, -103));
    } catch (NoMoreData nomdex) {
        if (f.isTracing(classOf.Detail)) {
            f.print("No data available from DataBus.execute()");
        }
      if (!SystemStateMgr.isServerAvailable()) {
        if (f.isTracing(classOf.Detail)) {
          f.print("Throwing exception due to server unavailable condition");
        }
        throw (new RequestException(req, -108));
      }
       
    } catch (NO_IMPLEMENT nimpl) {
      f.print("EXCEPTION: CORBA NO_IMPLEMENT exception from DataBus.execute()");
      f.print("EXCEPTION: " + nimpl.toString());
      f.print(nimpl, true);

      throw (new RequestException(req, -107));

    } catch (ServerUnavailable err4) {

      if (f.isTracing(classOf.Error)) {
          f.print("EXCEPTION: ServerUnavailable exception from DataBus::executeRequest()");
          f.print("EXCEPTION: " + err4.toString());
          f.print(err4, true);
      }
      throw (new RequestException(req, -108));

    } catch (SystemException cex) {

      if (f.isTracing(classOf.Error)) {
          f.print("EXCEPTION: CORBA SystemException from DataBus.execute()");
          f.print("EXCEPTION: " + cex.toString());
          f.print(cex, true);
      }
      throw (new RequestException(req, -103));

    } catch (Exception err5) {

      f.print("EXCEPTION: Unexpected exception from DataBus.execute()");
      f.print("EXCEPTION: " + err5.toString());
      f.print(err5, true);
      
      throw (new RequestException(req, -103));
    }
      

    return (Query)f.exitFunction(query); 

  }

  private Object getResult(Query query, PBasedRequest req)
    throws RequestException {
    return getResult(query, req, false, true);
  }

  /**
   * Pulls the next block of rows from the query object and updates the cursor
   * and paging state of the request. When fakeit is set, the remaining rows are
   * pulled and nothing is returned. When mapResults is set, the rows are mapped
   * into the request's result model; otherwise the raw rows are returned.
   * When no more data is available, the remaining rows are pulled with fakeit set.
   */

  private Object getResult(Query query, PBasedRequest req, boolean fakeit,
                           boolean mapResults)
                               throws RequestException {

    Function f   = unit.entry(entryOf.Private, "getResult(Query,PBasedRequest,boolean,boolean)");

    Object obj = null;

    boolean checkDataAvail = false;

    try {

      IntHolder count = new IntHolder();
      BooleanHolder moreData = new BooleanHolder();

      Any anyArray[] = null;

      int cursorPos = 0;         // The initial cursor position

      int thisPullSize = pullSize;

      if (req.getPullSize() >= 1) thisPullSize = req.getPullSize();

      // By default, assume we're going forward
      boolean directionForward = true;

      boolean cursorRelative = req.isCursorRelative();

      req.setPullSize(thisPullSize);

      if (req.isCursorValid()) {
        cursorPos = req.getCursorPosition();
        if (cursorRelative && req.getCursorDirection() == 1) {
          thisPullSize = -thisPullSize;
          directionForward = false;
        }
      }

      if (cursorRelative && req.hasDirectionChanged()) cursorPos += thisPullSize;

      if (cursorRelative && !directionForward && cursorPos <= thisPullSize) {
        cursorPos = thisPullSize;
      }

      if (req.hasRequestBeenCanceled() || SystemStateMgr.isShutdownInProgress()) {
        return f.exitFunction(null);
      }

      if (fakeit) {
        // Pull all remaining data; it is not returned
        anyArray = query.pullSequence(-1, -1, count, moreData);
      } else {
        anyArray = query.pullSequence(cursorPos, thisPullSize, count, moreData);
      }

      req.setTotalResultRows(count.value);
      req.setMoreDataAvailable(moreData.value);

      int localRows = anyArray.length;

      if (thisPullSize == 1) localRows--;

      if (fakeit || req.hasRequestBeenCanceled()) {
        return f.exitFunction(null);
      }

      int newCursorPos = (directionForward ? cursorPos + localRows : cursorPos - localRows);

      if (!req.isResultPrimed()) req.setResultPrimed(true);

      req.setCursorPosition(newCursorPos);

      int maxPageSize = req.getTotalPages();

        // More pages can be paged forward unless the current page is the last one.
      req.setDataForward(req.getCurrentPage() < maxPageSize || maxPageSize < 0);

      if (directionForward) {
        if (thisPullSize == 1) req.setDataBackward(newCursorPos > thisPullSize);
        else req.setDataBackward(newCursorPos > (thisPullSize + 1));
      } else {
        req.setDataBackward(newCursorPos > 1);
      }

      if (anyArray == null || anyArray.length == 0) {
        throw new NoMoreData();
      }

        // See if we are supposed to map the result into the request's result model.

      if (mapResults) {
        obj = mapResult(anyArray, (PBasedModel)req.getResult(), true);
      } else {
        obj = anyArray;
      }

      if (obj != null && obj instanceof MutablePBased) {
          // Make sure the result carries the object ID and object type of the request.
          Object tmpObj = ((MutablePBased)obj).getProperty("-1020");
          if (tmpObj == null) ((MutablePBased)obj).putProperty("-1020",req.getObjectID());

          tmpObj = ((MutablePBased)obj).getProperty("-1021");
          if (tmpObj == null) ((MutablePBased)obj).putProperty("-1021",req.getObjectType());
      }

    } catch (NoMoreData nomdex) {

      checkDataAvail = true;
      if (f.isTracing(classOf.Detail)) f.print("No more data available from query object");

    } catch (NoDataReady nrex) {

      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: NoDataReady exception from Query.pullSequence(...)");
        f.print("EXCEPTION: " + nrex.toString());
      }
      if (f.isTracing(classOf.Detail)) {
        f.print(nrex, true);
      }
      throw (new RequestException(req, -105));

    } catch (BAD_TYPECODE cex) {

      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: BAD_TYPECODE from mapResult()");
        f.print("EXCEPTION: " + cex.toString());
      }
      if (f.isTracing(classOf.Detail)) {
        f.print(cex, true);
      }
      throw(cex);

    } catch (OBJECT_NOT_EXIST nex) {
      // Server has killed the object

      if (f.isTracing(classOf.Detail)) {
        f.print("EXCEPTION: OBJECT_NOT_EXIST from pullSequence attempt; will allow heartbeat monitor to detect server offline condition.");
        f.print("EXCEPTION: " + nex.toString());
        f.print(nex, true);
      }
      throw(new RequestException(req, -103));

    } catch (SystemException cex) {

      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: SystemException from pullSequence(...), About to check the pipeline through the Server.");
        f.print("EXCEPTION: " + cex.toString());
        f.print(cex, true);
      }
      // Trigger a test the request pipeline
      asyncPipelineTest();
      throw(new RequestException(req, -103));

    } catch (PropertyBasedException ex) {

        // Package a request exception that can be returned within the request as a PBased object

      RequestException reqex = new RequestException(req, (MutablePBased)Decoder.sequenceToPBased(ex.errorProperties));
      reqex.putProperty("-2101a", reqex.getProperty("-2101a"));

      reqex.putProperty("-2101",Integer.valueOf(-109));
      if (f.isTracing(classOf.Error)) {
        f.print("DataBus.execute - PBased Exception received: " + reqex.getMessage());
      }
      if (f.isTracing(classOf.Detail)) {
        f.print(ex, true);
      }
      throw (reqex);

    } catch (Exception err5) {

      if (f.isTracing(classOf.Detail)) {
        f.print("EXCEPTION: Unknown exception occurred for Query.pullSequence(...)");
        f.print("EXCEPTION: " + err5.toString());
        f.print(err5, true);
      }

      throw(new RequestException(req, -103));

    }


    if (checkDataAvail && !fakeit) {
      obj = getResult(query, req, true, mapResults);
    }

    return f.exitFunction(obj);

  }


    /**
     * Maps the pulled rows into a result. Without an input model, the first
     * element becomes the result and the remaining elements are added to it.
     * Otherwise all elements are added to the input model, which is cleared
     * first when requested.
     */

  private Object mapResult(Any[] anys, PBasedModel inputModel, boolean clearInputModel)
    throws BAD_TYPECODE {

    Function f = unit.entry(entryOf.Private, "mapResult(Any[])");

    Object obj = null;

    PBased anyTarget;

    if (inputModel == null) {

      if (f.isTracing(classOf.Detail)) {
        f.print("Input model is null. Adding results to retval");
      }

      obj = Decoder.anyToObject(anys[0]);

      if (obj instanceof PBased) {
        anyTarget = (PBased)obj;
        Decoder.addElementsToPBased(anyTarget, anys, 1);
      }

    } else {

      if (f.isTracing(classOf.Detail)) {
        f.print("Input model is non-null. Adding results to model. Replace: " + clearInputModel);
      }

      anyTarget = (PBased)inputModel;
      obj = inputModel;

      if (clearInputModel && inputModel instanceof Container) ((Container)inputModel).clear();

      Decoder.addElementsToPBased(anyTarget, anys, 0);

    }

    return f.exitFunction(obj);

  }



  /**
   * Binds to the DataBus Manager and returns a reference to its proxy. Unless a
   * stringified reference is already known, it is read from the DataBus URL.
   * Failures are reported as a ConnectException.
   */


    Manager bindToManager(RequestContext rc, 		
                                      boolean createMonitor) throws java.net.ConnectException    {

      Function f = unit.entry(entryOf.Private, "bindToManager()");

      final String excp1  = "EXCEPTION: "; 
      final String merr1  = "http bind to DataBus failed, ";
   
      boolean defaultContext = (rc == null);
      URL url = null;
      if (defaultContext) rc = new RequestContext();  // The default context is assumed if none was specified;
      
      String urlString = rc.getDataBusURL();
      String mdRemoteOb = defaultContext ? (String)CNPGlobalAppContext.getProperty("cnp.ior.DataBus") : null;

      if(mdRemoteOb == null) {

   /*----------------------------------------------------------*/
   /* Client uses HTTP to retrieve the stringified DataBus reference */
   /*----------------------------------------------------------*/

        if (defaultContext) CNPGlobalAppContext.putProperty("cnp.http.url.DataBus",urlString); 

        try {
          url = new URL(urlString);
          if (defaultContext) CNPGlobalAppContext.putProperty("cnp.http.url.host",url.getHost());
        } catch (Exception merr) {				// can throw NullPointerException too
          String msg = "URL is bad.";
          if (f.isTracing(classOf.Error)) {
              f.print(excp1+merr1+msg);
              f.print(excp1+merr.toString());
              f.print(excp1+urlString);
          }
          throw(new java.net.ConnectException(merr1+msg));
        }

        InputStream is;

        try {
          is = url.openStream();
        } catch (Exception err1) {
          String msg = "URL open error.";
          if (f.isTracing(classOf.Error)) {
            f.print(excp1 + merr1 + msg);
            f.print(excp1 + err1.toString());
            f.print(excp1 + urlString);
          }
          throw(new java.net.ConnectException(merr1+msg));
        }
        int l;
        byte buf[] = new byte[4096];
        byte data[] = new byte[0];

        try {

          while( (l=is.read(buf))>=0 ) {

            byte[] tmp = new byte[data.length + l];
            System.arraycopy(data,0,tmp,0,data.length);
            System.arraycopy(buf,0,tmp,data.length,l);
            data = tmp;

          }

        } catch (Exception err2) {
          String msg = "URL read error.";
          if (f.isTracing(classOf.Error)) {
            f.print(excp1 + merr1 + msg);
            f.print(excp1 + err2.toString());
          }
          throw(new java.net.ConnectException(merr1+msg));
        }

        try {

          mdRemoteOb = new String(data, "UTF8");
          if (f.isTracing(classOf.Detail)) {
            f.print("DataBus = " + mdRemoteOb);
          }

        } catch (Exception err3) {

          String msg = "unable to allocate UTF8 string.";
          if (f.isTracing(classOf.Error)) {
            f.print(excp1 + merr1 + msg);
            f.print(excp1 + err3.toString());
          }
          throw(new java.net.ConnectException(merr1+msg));

        }

      } else {
          if (defaultContext) {
              CNPGlobalAppContext.putProperty("cnp.ior.DataBus",mdRemoteOb);
          }
      }

      Manager mgr_ret;
      try {
        mgr_ret = ManagerHelper.narrow(ORBHolder.orb.string_to_object(mdRemoteOb));
        if (defaultContext) {
          this.server = mgr_ret;
        } else {
          synchronized(servers) {
            servers.put(urlString, mgr_ret);
          }
        }
      } catch (Exception e) {
        String msg = "unable to narrow databus object.";
        if (f.isTracing(classOf.Error)) {
          f.print(excp1 + merr1 + msg);
          f.print(excp1 + e.toString());
        }
        throw(new java.net.ConnectException(merr1+msg));
      }        

      mgr_ret._non_existent();

      //	interrogate the certificate of the server
      try {

        if (defaultContext) {
          CNPGlobalAppContext.putProperty("cnp.ssl.active","N");

          X509Cert[] peers = 
              ((Current)CurrentHelper.narrow(ORBHolder.orb.resolve_initial_references("SecurityCurrent"))).getPeerCertificateChain(mgr_ret);
          CertificateFactory cf = CertificateFactory.getInstance("X.509");

          X509Certificate[] certChain = new X509Certificate[peers.length];
          for (int k=0; k<peers.length; k++) {
            certChain[k] = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(peers[k].getDER()));
          }

          SecurityKey.acceptCertificate(certChain,url);

          CNPGlobalAppContext.putProperty("cnp.ssl.active","Y");
        }
        
      } catch (Exception e) {
        if (f.isTracing(classOf.Detail)) {
          f.print(excp1 + "Cannot confirm the peer certificate.");
          f.print(excp1 + "Server connection SSL protection might be inactive.");
          f.print(e, true);
        }
      }

       

      if (mgr_ret != null && defaultContext && createMonitor) {
        boolean setMonitorBypass = false;                     // Create a flag that will cause this to be bypassed...
        String  heartbeatIntervalValue = (String)CNPGlobalAppContext.getProperty("cnp.heartbeat.interval");
   		    if (heartbeatIntervalValue != null) {
				try {
					Object obj = heartbeatIntervalValue;
					Integer hbeatIntValue = new Integer((String)obj);

                	if (hbeatIntValue.intValue() == 0) {
						setMonitorBypass = true;
                     	bypassPipeline = true;              // This will eliminate the PipeLine threads as well
                     	f.print("*************************************************************");
                     	f.print("*** Hearbeat Interval = 0 has been specified...           ***");
                     	f.print("*** TEPS and TEMS connection monitoring has been disabled ***");
                     	f.print("*************************************************************");

                	} 
				} catch (Exception e) {
					// If it is not an integer exceptions will be thrown in the heartbeat monitor constructor
				}
				}

        if (setMonitorBypass == false) {
            if (heartBeatMonitor != null) {
              heartBeatMonitor.stopMonitor();
              heartBeatMonitor.interrupt();
            }
            if (pipelineMonitor != null) {
              pipelineMonitor.stopMonitor();
              pipelineMonitor = null;
            }
	        	heartBeatMonitor = new HeartBeatMonitor(mgr_ret, null);
            
            heartBeatMonitor.setName("TEPS-HeartBeatMonitor");
            heartBeatMonitor.setDaemon(true);
            heartBeatMonitor.start();
        	}

        if (!systemListenerAdded) {
          addSystemListener();                                  // Add a system listener to handle server unavailable
          systemListenerAdded = true;
        }
      }


      return (Manager)f.exitFunction(mgr_ret);

    }




  private DataBus() throws java.net.ConnectException {  

    Function f = unit.entry(entryOf.Private, "DataBus()");

    String tempPgSize;

    if (CNPGlobalAppContext.isDesktopClient()) {
    	ORBHolder.initORB(null);			// Use null for args for Desktop Client.
    } else {
    	ORBHolder.initORB(CNPAppContextMgr.getSafeAppletIfBrowserClient());
    }
    
    if ( (tempPgSize = (String)CNPGlobalAppContext.getProperty("cnp.databus.pageSize")) != null ) {
      try {
        pullSize = (new Integer(tempPgSize)).intValue();
      } catch (NumberFormatException nfex) {
        if (f.isTracing(classOf.Error)) {
            f.print("EXCEPTION: NumberFormatException --> " + tempPgSize);
            f.print("EXCEPTION: " + nfex.toString());
        }
      }
    }

    try {
      ORBHolder.pingableObjectIORString = "IP:" + InetAddress.getLocalHost().getHostAddress() + ":" + System.currentTimeMillis();
    } catch (Exception err) {
      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: Cannot form Object IOR string from local host address");
      }
      if (f.isTracing(classOf.Detail)) {
        f.print(err, true);
      }
    }

    servers = Collections.synchronizedMap(new HashMap());

   	f.exit();

  }


  public static void shutDownDataBus() {

    Function f = unit.entry(entryOf.Public, "shutDownDataBus()");

    if (singleton != null) {
      if ((singleton.server != null) && (ORBHolder.isBound(singleton.server))) singleton.releaseServer();
      singleton.cleanup();
      SingletonManager.remove(singleton);
      singleton = null;
    }

    f.exit();

  }


  /**
     * Releases the registration of this client with the server.
     */


  public void releaseServer() {


    Function f = unit.entry(entryOf.Public, "releaseServer()");

    if (server != null) server.release(ORBHolder.pingableObjectIORString);

    f.exit();

  }


  public void cleanup() {

    Function f = unit.entry(entryOf.Public, "cleanup()");

    ORBHolder.orb = null;

    if (heartBeatMonitor != null) {
      heartBeatMonitor.stopMonitor();
      heartBeatMonitor.interrupt();
      heartBeatMonitor = null;
    }

    if (pipelineMonitor != null) {
    	pipelineMonitor.stopMonitor();
    	pipelineMonitor = null;
    }

    server = null;

    if (heartBeatMonitors != null) {
      synchronized (heartBeatMonitors) {
        Iterator iter = heartBeatMonitors.values().iterator();
        while (iter.hasNext()) {
          HeartBeatMonitor hbm = (HeartBeatMonitor)iter.next();
          hbm.stopMonitor();
          hbm.interrupt();
        }
        heartBeatMonitors.clear();
        heartBeatMonitors = null;
      }
    }
    if (servers != null) {
      synchronized (servers) {
        servers.clear();
        servers = null;
      }
    }
    
    f.exit();

  }

  /** Stops the heartbeat monitors when this object is garbage collected. **/

  public void finalize() {
    if (heartBeatMonitor != null) {
      heartBeatMonitor.stopMonitor();
      heartBeatMonitor = null;
    }
    if (heartBeatMonitors != null) {
      synchronized (heartBeatMonitors) {
        Iterator iter = heartBeatMonitors.values().iterator();
        while (iter.hasNext()) {
          HeartBeatMonitor hbm = (HeartBeatMonitor)iter.next();
          hbm.stopMonitor();
        }
        heartBeatMonitors.clear();
        heartBeatMonitors = null;
      }
    }
  }

  private Map servers;

  private Map heartBeatMonitors;

  private Manager server;

  private HeartBeatMonitor heartBeatMonitor;

  private PipelineMonitor pipelineMonitor;

  private boolean systemListenerAdded = false;


  /**
   * Periodically checks that the server is alive, triggers request pipeline
   * tests and rebinds when the server stops responding.
   */
  private class HeartBeatMonitor extends Thread {

    private Manager server           = null;

    private RequestContext requestContext = null;

    private boolean alive = true;

    //  Hearbeat Interval Settings
    private int heartbeatInterval = DEFAULT_PING_INTERVAL;         // heartbeat interval in seconds

    private int normalInterval;
    private int retryInterval;

      // Request Pipeline Settings

    private int pipelineCycle = DEFAULT_PIPELINE_TEST_FACTOR;                      // number of heartbeat cycles between pipeline tests

    private int normalPipelineCycle;
    private int retryPipelineCycle;
     
    private int cycleCounter = 0;

    public HeartBeatMonitor(Manager server,  RequestContext rc) {

      Function f = unit.entry(entryOf.Private, "HeartBeatMonitor()");

      this.server         = server;

      this.requestContext = rc;

        // Check to see if a heartbeat interval has been configured
        String ival = (String)CNPGlobalAppContext.getProperty("cnp.heartbeat.interval");
        if (ival != null) {
            try {
              Object obj = ival;
              Integer iObj = new Integer((String)obj);

              int ivalInt = iObj.intValue();

              if (ivalInt >= MINIMUM_PING_INTERVAL) {
                  heartbeatInterval = ivalInt;
              } else {
                  heartbeatInterval = MINIMUM_PING_INTERVAL;
                  if (f.isTracing(classOf.Error)) {
                    f.print("Databus Hearbeat Interval specified: " + ivalInt + " seconds is belown the implemetation minimum: " + MINIMUM_PING_INTERVAL + " seconds.");
                    f.print("...The implementation minimum interval will be used.");
                  }
              }
            } catch (NumberFormatException ex) {
              if (f.isTracing(classOf.Error)) {
                f.print("Databus Heartbeat interval specified: " + ival + " is invalid. It must be numeric and >= " + MINIMUM_PING_INTERVAL + ".");
                f.print("Implementation default interval: " + DEFAULT_PING_INTERVAL + " seconds will be used.");
              }
            }
   		}
        
        // Check to see if the Pipeline Test factor was specified...    
        //
        String pfactor = (String)CNPGlobalAppContext.getProperty("cnp.pipeline.factor");   
        if (pfactor != null) {
            try {
              Object obj = pfactor;
              Integer iObj = new Integer((String)obj);

              int ivalInt = iObj.intValue();
                
                // Zero is valid and bypasses the Request Pipeline Test
                if (ivalInt == 0) {                     
                    pipelineCycle  = 0;
                    bypassPipeline = true;
                } else {
                	bypassPipeline = false;
                	if (ivalInt >= MINIMUM_PIPELINE_TEST_FACTOR) {
                		pipelineCycle  = ivalInt;
                	} else {
                   		pipelineCycle  = MINIMUM_PIPELINE_TEST_FACTOR;
                    	if (f.isTracing(classOf.Error)) {
                        	f.print("Databus Pipeline Test Factor specified: " + ivalInt + " cycles is belown the implemetation minimum: " + MINIMUM_PIPELINE_TEST_FACTOR + ".");
                        	f.print("...The implementation minimum factor will be used.");
                    	} 
                	}
                }
            } catch (NumberFormatException ex) {
              if (f.isTracing(classOf.Error)) {
                f.print("Databus Pipeline Test Factor specified: " + pfactor + " is invalid. It must be numeric and >= " + MINIMUM_PIPELINE_TEST_FACTOR + ".");
                f.print("Implementation default factor: " + DEFAULT_PIPELINE_TEST_FACTOR + " cycles will be used.");
              }
            }        
         }

    	if (! bypassPipeline) {
           // Start the thread that runs pipeline tests on demand
      	  pipelineMonitor = new PipelineMonitor();
		  pipelineMonitor.start();
    	}

      // Determine both a normal ping interval and a degraded ping interval
      normalInterval   = heartbeatInterval;
      retryInterval    = heartbeatInterval / UNAVAILABLE_PING_DIVIDER;         // try more often while unavailable
 
      // Determine both a normal pipeline ping interval and a degraded pipeline ping interval
      normalPipelineCycle = pipelineCycle;
      retryPipelineCycle  = normalPipelineCycle / DEGRADED_PIPELINE_FACTOR;
      if (f.isTracing(classOf.Detail)) {
            f.print("Databus Heartbeat Interval = " + heartbeatInterval + " seconds");
            f.print("Databus Pipeline Test Factor = " + normalPipelineCycle + " cycles");
            if (bypassPipeline) {
                f.print("Databus Pipeline Test bypassed by user request (Factor = 0)");
            }
      }
      f.exit();
    }

    private int getRunCycle() {
    	return heartbeatInterval;
    }

    public void run() {
      Function f = unit.entry(entryOf.Private, "HearBeatMonitor.run()");

	  // Trigger a pipeline test right away rather than waiting for the first cycle
	  if (! bypassPipeline) asyncPipelineTest();

      while (alive) {

        try {
            if (f.isTracing(classOf.Detail)) {
                f.print("Entering Databus Heartbeat Monitor sleep interval: " + heartbeatInterval + " seconds");
            }
            Thread.sleep(heartbeatInterval * 1000);
            if (f.isTracing(classOf.Detail)) {
                f.print("Databus Heartbeat Monitor wakes up");

            }
        } catch (InterruptedException err) {
          if (f.isTracing(classOf.Detail)) f.print("Databus Heartbeat Monitor thread interrupted. Exiting");
          f.exit();
          return;
        }
        boolean isBound = true;
        cycleCounter++;                                                   // Increment the counter to Test the Pipeline on the designated cycle
        try {
          if (!server._non_existent()) {
            if (f.isTracing(classOf.Detail)) f.print("Heartbeat Monitor reports Server is bound");
            // Server state 1: degraded
            if (SystemStateMgr.getServerState() == SystemStateMgr.SERVER_UNAVAILABLE) {
              if (!bypassPipeline && cycleCounter >= retryPipelineCycle) {
              	if (f.isTracing(classOf.Detail)) f.print("Heartbeat Monitor testing request pipeline after Server Degraded indication");
              	cycleCounter = 0;
              	asyncPipelineTest(); 
              }
            } else {
              // Server state 2: unavailable
              if (SystemStateMgr.getServerState() == SystemStateMgr.SERVER_CONNECTION_LOST) {
                if (f.isTracing(classOf.Detail)) f.print("Heartbeat Monitor has come out of down-state, re-testing the pipeline");
                int isReady = testRequestPipeline();
                if (f.isTracing(classOf.Detail)) f.print("Down-state pipline test returns: " + isReady);
                if (isReady == 0) {
                    if (f.isTracing(classOf.Detail)) f.print("Down-state pipline test success -- Server Now Available.");
                    SystemStateMgr.setServerState(SystemStateMgr.SERVER_AVAILABLE);
                } else
                  if (isReady == 1) {
                      if (f.isTracing(classOf.Detail)) f.print("Down-state pipline test found Server Initializing");
                      continue;
                } 
               heartbeatInterval = normalInterval;                        // Return to normal heartbeat interval
              }
              if (!bypassPipeline && cycleCounter >= normalPipelineCycle) {				// Test request pipeline on cycle
              	if (f.isTracing(classOf.Detail)) f.print("Heartbeat Monitor testing request pipeline");
              	cycleCounter = 0;
                  asyncPipelineTest();
              }
            }
          } else {
            isBound = false;
          }
        } catch (Exception err) {
            if (f.isTracing(classOf.Detail)) {
                f.print("EXCEPTION: Heartbeat Monitor exception");
                f.print("           " + err.toString());

            }
          isBound = false;

        }
        if (!isBound) {
          if(f.isTracing(classOf.Detail)) {
            f.print("Heartbeat Monitor reports Server is Not Responding");
            f.print("Heartbeat Monitor has set Server State to Unavailable");
          }
          try {
            heartbeatInterval = retryInterval;     // Go to an interval based on an unavailable server
            SystemStateMgr.setServerState(SystemStateMgr.SERVER_CONNECTION_LOST);
            // Rebind so that we have access to the server dynamically

              server = bindToManager(requestContext, false);                   

          } catch (Exception err) {
            // Rebinding is tried again on the next cycle
          }
        }

      }

      server = null;

      f.exit();

    }

    public void stopMonitor() {

        alive = false;

    }

  }


    private boolean firstTest           	= true;			// Flag used locally to determine if this is the first "try" to test the pipeline
    private boolean reportQueryMissing  	= false;		// Set when the availability query was missing on the first test
    private boolean bypassPipeline	= false;	    	// Bypass the complete Pipeline Test if true

    private long lastAsyncTest          	= 0;			// Timestamp for async pipeline tests
    private long pipelineTestDelay;                   // The inter-test delay calculated from the heartbeat interval

    private boolean hubTimeSet          	= false;		// True once a pipeline test has obtained the hub time for a logged on user

private void asyncPipelineTest() {
    Function f = unit.entry(entryOf.Public, "asyncPipelineTest");

	pipelineTestDelay = heartBeatMonitor.getRunCycle() / PIPELINE_TEST_DELAY_FACTOR ;

	if (pipelineMonitor != null && pipelineMonitor.isReady()) {
		Calendar cal = Calendar.getInstance();             // Get a Calendar for the current Time Stamp
		long currentTime = cal.getTimeInMillis();
		if (currentTime >= (lastAsyncTest + (pipelineTestDelay * 1000))) {
                    lastAsyncTest = currentTime;
                    synchronized( pipelineMonitor.getLock() ) {
        			pipelineMonitor.getLock().notify();
          }
		}
	}

	f.exit();
}

  private class PipelineMonitor extends Thread {

	  private Object     pipeLineLock;                                         // Waiting on a Object as a Lock
	  private boolean    ready   = false;
	  private boolean    running = true;

	  /**
	   * Constructor
	   */
	  PipelineMonitor(){

		  Function f = unit.entry(entryOf.Private, "PipelineMonitor()");

		  pipeLineLock     = new Object();

		  setName("TEMS-PipelineTest Monitor Thread");
		  setDaemon(true);
		  
		  if(f.isTracing(classOf.Detail)) {
            f.print("Databus Pipeline Monitor has been started.");
          }

		  f.exit();

	  }

	  /**
	   * Returns the lock that is notified to run a pipeline test.
	   */

	  private final Object getLock() {
		  return pipeLineLock;
	  }

	  private void stopMonitor() {
          Function f = unit.entry(entryOf.Private, "PipelineMonitor.stopMonitor()");

          if (f.isTracing(classOf.Detail)) {
              f.print("StopMonitor request received at: " + Calendar.getInstance().getTime());
          }

		  // Wake the monitor so that it can exit
		  running = false;
		  synchronized(pipeLineLock) {
		  	pipeLineLock.notify();
		  }

          f.exit();
	  }

	  private synchronized boolean isReady() {
		  return ready;
	  }

	  private synchronized void setReady(boolean rdy) {
		  ready = rdy;
	  }


	  public void run() {

          Function f = unit.entry(entryOf.Private, "PipelineMonitor.run()");



		  // Prepare to enter the Monitor
		  setReady(true);
          while (running) {
            synchronized(pipeLineLock) {
                try {
                    pipeLineLock.wait();
                } catch (Exception e) {
                    if (f.isTracing(classOf.Error)) {
                       f.print("Exception caught while waiting on Pipeline lock: " + e);
                    }
                }
            }
            if (running) {
                testRequestPipeline();
            } else {
                if (f.isTracing(classOf.Detail)) {
                    f.print("StopMonitor request complete at: " + Calendar.getInstance().getTime());
                }
            }
        }

        f.exit();
    }
  }

  private int testRequestPipeline() {

    Function   f = unit.entry(entryOf.Private, "testRequestPipeline()");
    int isReady  = 0;            // If bypassed by user, return a OK status
    PBasedRequest tmpReq    = null;
    PBasedSequence ts       = null;

	if (bypassPipeline || (UserManager.getCurrentUser() == null) ) {
          if (f.isTracing(classOf.Detail)) {
             f.print("testRequestPipeline is bypassed due to user request or successful logon has not taken place, OK status returned");
          }
          return f.exitFunction(isReady);
	}

    MutablePBased rErrors = null; 
    try {
      if (f.isTracing(classOf.Detail)) {
         f.print("testRequestPipeline is initiating a pipeline request, current time: " + Calendar.getInstance().getTime());
      }
      tmpReq = RequestFactory.makeRequest("REPORT", 0, "REPORT", CMS_AVAILABILITY_OBJECT_ID);
      if (f.isTracing(classOf.Detail)) {
         f.print("...Request Factory has returned a request object. Executing that request");
      }

      tmpReq.execute();
      if (f.isTracing(classOf.Detail)) {
          f.print("...Execute Request completed, getting the result.");
      }

      ts = (PBasedSequence) tmpReq.getResult();
      if (f.isTracing(classOf.Detail)) {
          f.print("testRequestPipeline request completed at: " + Calendar.getInstance().getTime());
      }
      // Process the timestamp result from the server
      if (ts == null || ts.size() == 0) {
            CNPGlobalAppContext.setHUBDelta();
            // An empty result on the first test marks the availability query as
            // missing; otherwise it is treated as a server unavailable condition.
            if (firstTest) {
                reportQueryMissing = true;
                if (f.isTracing(classOf.Error)) {
                    f.print("CMS_AVAILABILITY Query not properly seeded.");

                }
            }
            if (! reportQueryMissing) {
            	firstTest = false;
                throw new RequestException(tmpReq, -108);
            }
      } else {
        if (ts instanceof PBasedTable) {
           PBasedTable tb     = (PBasedTable) ts;
           PBased      column = (PBased) (tb.getColumn(0));
           Object  objectID   = column.getProperty("-1020");
           if(objectID.equals(HUB_TIME) ) {
              long uiTime= Calendar.getInstance().getTime().getTime();

              // Store the offset between local time and hub time in seconds
              long hubTime = FW_Utility.calendarFromCTTimeStamp((String)(tb.getCell(0,0)), true).getTime().getTime();
              CNPGlobalAppContext.setHUBDelta((int)(uiTime - hubTime)/1000);
              CNPGlobalAppContext.setFullHubTime(hubTime);

            } else {

              CNPGlobalAppContext.setHUBDelta();
            }
        } else {

          CNPGlobalAppContext.setHUBDelta();
        }
      }

      isReady = 0;
      if (UserManager.getCurrentUser() != null) {
        hubTimeSet = true;

      }
    } catch ( RequestException rxex) {
      switch (rxex.getErrorCode()) {
          case -108: {
              Object subcode = rxex.getProperty("-2101a");
              int errorCode = (subcode != null) ? ((Number) subcode).intValue() : -1;
              if (f.isTracing(classOf.Detail)) {
                  f.print("Request Exception Error subcode: " + rxex.getProperty("-2101a"));
                  f.print("Request Exception Error text: " + rxex.getProperty("-2102"));
                  f.print("REquest Exception Error diagnostic: " + rxex.getProperty("-2105"));
              }
              isReady = errorCode;
              rErrors = rxex.getProperties();
            break;
          } case -107: {
            isReady = 3;
            break;
          } default: {
            try {
              isReady = -1;
              if (!server._non_existent()) {          // Assume everything is okay if this is false
                isReady = 0;
                break;
              }
              // Use the error subcode of the exception, if any, as the status
              if (rxex.getProperties() != null) {
                Object err = rxex.getProperty("-2101a");
                if (err != null ) {
                  isReady = ((Number) err).intValue();
                  if (f.isTracing(classOf.Detail)) {
                      f.print("Request Exception Error subcode: " + rxex.getProperty("-2101a"));
                      f.print("Request Exception Error text: " + rxex.getProperty("-2102"));
                      f.print("REquest Exception Error diagnostic: " + rxex.getProperty("-2105"));
                   }
                }
              }
              break;
            } catch (Exception ex) {
              break;
            }
          }
      }
      if (f.isTracing(classOf.Detail)) {
          f.print("request pipeline test yielded a request exception at: " + Calendar.getInstance().getTime());
          switch (rxex.getErrorCode()) {
            case -108:
                f.print("...Request Server Unavailable.");
                break;
            case -107:
                f.print("...Request Implementation Unavailable.");
              break;
            default:
                f.print("...Other Error, error code = " + rxex.getErrorCode());
              break;
          }
      }

    }  catch (Exception err) {
      if (f.isTracing(classOf.Error)) {
          f.print("EXCEPTION in Request Pipeline Test: " + err);
      }
      try {
        isReady = -1;
        if (!server._non_existent()) {          // Assume everything is okay if this is false
          isReady = 0;

        }
      } catch (Exception crx) {
      }
    }

    // Report the result of the Request Pipeline test as the server state
    try	{
      if (!server._non_existent())	{          // This test may throw an exception
        if (isReady == 0) {
    		SystemStateMgr.setServerState(SystemStateMgr.SERVER_AVAILABLE);
            
        } else {
    		SystemStateMgr.setServerState(SystemStateMgr.SERVER_UNAVAILABLE, rErrors);
        }
      }
    } catch (Exception e)	{

    }

    firstTest = false;
    return f.exitFunction(isReady);
  }

}
