package candle.fw.corba.CTDataBus;

import candle.fw.FW_Globals;
import candle.fw.corba.Decoder;
import candle.fw.model.EventConsumer;
import candle.fw.model.EventObserver;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedRequest;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.omg.CORBA.Any;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;

/**
 * The event feed of an event request (operation 5): the consumer of its
 * observer while the feed is open. It pulls the server's events from the
 * query of the request every PULL_INTERVAL milliseconds and hands each, as the
 * result of the request (the table of the MappedEvent), to the observer. The
 * request's close (operation 6), or a pull failing, closes the feed and
 * removes its query.
 */
final class EventFeed implements EventConsumer, Runnable
{
  public static final String IBMCopyright = FW_Globals.IBMCopyright;

  static Unit unit = new Unit("EventFeed", "candle.fw.corba.CTDataBus", "1.1");

  /** Milliseconds between two pulls. */
  static final int PULL_INTERVAL = 1000;

  private static final Map feeds = Collections.synchronizedMap(new IdentityHashMap());   // request -> its open feed

  private final PBasedRequest request;
  private final EventObserver observer;
  private final Query query;
  private volatile boolean connected = true;

  private EventFeed(PBasedRequest request, EventObserver observer, Query query)
  {
    this.request = request;
    this.observer = observer;
    this.query = query;
  }

  /** Opens the feed of the request on its query; one without an event observer gets none. */
  static void open(PBasedRequest request, Query query)
  {
    Function f = unit.entry(entryOf.Public, "open(PBasedRequest,Query)");
    if (query != null && request.getOperationObserver() instanceof EventObserver) {
      EventFeed feed = new EventFeed(request, (EventObserver)request.getOperationObserver(), query);
      close(request);
      feeds.put(request, feed);
      feed.observer.setConsumer(feed);
      Thread thread = new Thread(feed, "EventFeed " + request.requestID);
      thread.setDaemon(true);
      thread.start();
      if (f.isTracing(classOf.Detail)) f.print("Event feed opened for request <" + request.requestID + ">");
    }
    f.exit();
  }

  /** Closes the feed of the request, if it has one. */
  static void close(PBasedRequest request)
  {
    Function f = unit.entry(entryOf.Public, "close(PBasedRequest)");
    EventFeed feed = (EventFeed)feeds.remove(request);
    if (feed != null) {
      feed.connected = false;
      if (f.isTracing(classOf.Detail)) f.print("Event feed closed for request <" + request.requestID + ">");
    }
    f.exit();
  }

  public boolean isConnected()
  {
    return connected;
  }

  public void run()
  {
    Function f = unit.entry(entryOf.Public, "run()");
    while (connected) {
      try {
        Any[] events = query.pullSequence(-1, -1, new IntHolder(), new BooleanHolder());
        for (int i = 0; connected && i < events.length; i++) {
          Object event = Decoder.anyToObject(events[i]);
          if (event instanceof MappedEvent) {
            synchronized (request) {
              request.setResult(((MappedEvent)event).mapDataToTable());
            }
            observer.operationCompleted(request);
          }
        }
        Thread.sleep(PULL_INTERVAL);
      } catch (Exception e) {
        if (f.isTracing(classOf.Error)) f.print("EXCEPTION: event feed of request <" + request.requestID + "> ends: " + e);
        feeds.remove(request, this);
        connected = false;
      }
    }
    try {
      query.remove();
    } catch (Exception e) {
      if (f.isTracing(classOf.Detail)) f.print("EXCEPTION: event feed query not removed: " + e);
    }
    f.exit();
  }
}
