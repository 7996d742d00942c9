package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * Makes the PBasedRequests of the client. They are carried out by the
 * registered RequestEvaluator; when none is registered the DataBus
 * (candle.fw.corba.CTDataBus.DataBus.make()) is taken.
 */
public final class RequestFactory {

  static Unit unit = new Unit("RequestFactory", "candle.fw.model", "1.1");

  static final String DATABUS_CLASS = "candle.fw.corba.CTDataBus.DataBus";

  private static RequestExemplar exemplar;

  private RequestFactory() {
  }

  /** Makes requests carried out by the evaluator from now on (null: the DataBus again). */
  public static synchronized void setRequestEvaluator(RequestEvaluator evaluator) {
    exemplar = evaluator == null ? null : new RequestExemplar(evaluator);
  }

  /** The exemplar of the requests, made on the DataBus when no evaluator is registered. */
  public static synchronized RequestExemplar getRequestExemplar() throws RequestNotSupportedException {
    if (exemplar == null) {
      Function function = unit.entry(entryOf.Restricted, "getRequestExemplar()");
      try {
        Object dataBus = Class.forName(DATABUS_CLASS).getMethod("make").invoke(null);
        exemplar = new RequestExemplar((RequestEvaluator) dataBus);
      } catch (Exception e) {
        if (function.isTracing(classOf.Error)) function.print("EXCEPTION: no DataBus: " + e);
        function.exit();
        throw (RequestNotSupportedException) new RequestNotSupportedException("No request evaluator: " + e).initCause(e);
      }
      function.exit();
    }
    return exemplar;
  }

  public static PBasedRequest makeRequest(String requestType, int operationType,
                                          String objectType, Object objectId) throws RequestNotSupportedException {
    return new PBasedRequest(requestType, operationType, objectType, objectId, getRequestExemplar());
  }

  /** Makes a request with the constraints (when not null). */
  public static PBasedRequest makeRequest(String requestType, int operationType, String objectType,
                                          Object objectId, PBased constraints) throws RequestNotSupportedException {
    PBasedRequest request = makeRequest(requestType, operationType, objectType, objectId);
    if (constraints != null) request.putConstraints(constraints);
    return request;
  }

  /**
   * Makes a request (with the constraints and the object when not null),
   * carries it out and answers its result; the request is cleaned up.
   */
  public static Object executeRequest(String requestType, int operationType, String objectType, Object objectId,
                                      PBased constraints, Object object) throws Exception {
    PBasedRequest request = makeRequest(requestType, operationType, objectType, objectId, constraints);
    try {
      if (object != null) request.setObject(object);
      request.execute();
      return request.getResult();
    } finally {
      request.cleanup();
    }
  }

  /** Forgets the exemplar (at client shutdown). */
  public static synchronized void shutDownRequestFactory() {
    exemplar = null;
  }
}
