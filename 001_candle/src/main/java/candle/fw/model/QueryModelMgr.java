package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

/**
 * The maker of the client's query requests (one per client): a RequestExemplar
 * on the request evaluator of the RequestFactory (the DataBus to the server).
 */
public class QueryModelMgr extends RequestExemplar
{
   public static final String copyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit("QueryModelMgr", "candle.fw.model", "1.1");

   private static QueryModelMgr manager;

   protected QueryModelMgr(RequestEvaluator evaluator)
   {
      super(evaluator);
   }

   /** The manager, made on the first call. */
   public static synchronized QueryModelMgr make() throws InstantiationException
   {
      if (manager == null)
      {
         Function function = unit.entry(entryOf.Public, "make()");
         manager = new QueryModelMgr(RequestFactory.getRequestExemplar().getEvaluator());
         function.exit();
      }
      return manager;
   }

   /** Forgets the manager (at client shutdown). */
   public static synchronized void shutDownQueryModelMgr()
   {
      manager = null;
   }
}
