package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.model.LinkPeer;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * A workspace link (kept in the workspace's "-10103" list): "-1020" its id,
 * "SOURCE_CONTEXT" the contexts of the workspace it was defined in (a
 * Sequence of PropertyContextPool.PropertyContexts, bottom first). Its own
 * properties are its symbols, seen in a pool as the context
 * "kfw.LinkSymbolsGroup" while the link is pushed on it; its substitutable
 * properties are the context it needs.
 */
public class Link extends PBasedModel implements LinkPeer
{
   public static final String copyright = FW_Globals.IBMCopyright;
   private static final long serialVersionUID = 0x40000L;

   static Unit unit = new Unit("Link", "candle.fw.model", "1.1");

   /** The bookmark of the frame a link pushes on a pool. */
   public static final String LINK_FRAME = "kfw.Link";
   public static final String SYMBOLS_CONTEXT = "kfw.LinkSymbolsGroup";

   private static int counter = 0;

   /** A new link with a new id. */
   public Link()
   {
      super(newId(), "LINK");
   }

   private static synchronized String newId()
   {
      return "LINK_" + System.currentTimeMillis() + "_" + (++counter);
   }

   public String getId()
   {
      return (String) getProperty("-1020");
   }

   /** Keeps the contexts of the pool as the link's source context. */
   public void saveSourceContext(PropertyContextPool pool)
   {
      if (pool != null)
         putProperty("SOURCE_CONTEXT", pool.peekContexts(new SList(), null));
   }

   /**
    * Pushes a frame on the pool: the link's source context (withSource and
    * when it has one), then its symbols.
    */
   public void pushLinkContext(PropertyContextPool pool, boolean withSource)
   {
      Function function = unit.entry(entryOf.Public, "pushLinkContext(PropertyContextPool,boolean)");
      pool.pushContexts(withSource ? (Sequence) getProperty("SOURCE_CONTEXT") : null, LINK_FRAME, false);
      pool.pushContext(new PropertyContextPool.PropertyContext(SYMBOLS_CONTEXT, this));
      if (function.isTracing(classOf.Detail))
         function.print("Link " + getId() + " pushed: " + pool);
      function.exit();
   }

   /** Pushes a frame on the pool holding the link's source context. */
   public void pushLinkSourceContext(PropertyContextPool pool)
   {
      pool.pushContexts((Sequence) getProperty("SOURCE_CONTEXT"), LINK_FRAME, false);
   }

   /** Pops the frame pushed by pushLinkContext or pushLinkSourceContext. */
   public void popLinkContext(PropertyContextPool pool)
   {
      pool.popContexts(LINK_FRAME);
   }

   /** Whether each substitutable property of the link has a value in the pool. */
   public boolean contextIsAvailable(PropertyContextPool pool)
   {
      Function function = unit.entry(entryOf.Public, "contextIsAvailable(PropertyContextPool)");
      boolean available = pool != null;
      for (Enumeration e = propertyNames(); available && e.hasMoreElements();)
      {
         Object value = getProperty((String) e.nextElement());
         try
         {
            available = !PropertyContextPool.isSubstitutableProperty(value) || pool.evaluate((String) value) != null;
         }
         catch (java.text.ParseException pe)
         {
            available = false;
         }
      }
      return function.exitFunction(available);
   }
}
