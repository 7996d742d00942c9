package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Vector;

/**
 * The maker of the client's event requests (one per client): a RequestExemplar
 * on the request evaluator of the RequestFactory. It keeps the EventConsumers
 * that deliver the server's events for the user logged on; a new logon
 * removes them (removeConsumers).
 */
public class EventModelMgr extends RequestExemplar
{
   public static final String copyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit("EventModelMgr", "candle.fw.model", "1.1");

   private static EventModelMgr manager;

   private final Vector consumers = new Vector();

   protected EventModelMgr(RequestEvaluator evaluator)
   {
      super(evaluator);
   }

   /** The manager, made on the first call. */
   public static synchronized EventModelMgr make() throws InstantiationException
   {
      if (manager == null)
      {
         Function function = unit.entry(entryOf.Public, "make()");
         manager = new EventModelMgr(RequestFactory.getRequestExemplar().getEvaluator());
         function.exit();
      }
      return manager;
   }

   /** The manager, null when not made yet. */
   public static synchronized EventModelMgr getManager()
   {
      return manager;
   }

   public void addConsumer(EventConsumer consumer)
   {
      if (!consumers.contains(consumer))
         consumers.addElement(consumer);
   }

   /** Forgets the consumers registered so far. */
   public void removeConsumers()
   {
      Function function = unit.entry(entryOf.Public, "removeConsumers()");
      if (function.isTracing(classOf.Detail))
         function.print("Removing " + consumers.size() + " event consumers");
      consumers.removeAllElements();
      function.exit();
   }

   /** Removes the consumers and forgets the manager (at client shutdown). */
   public static synchronized void shutDownEventModelMgr()
   {
      if (manager != null)
         manager.removeConsumers();
      manager = null;
   }
}
