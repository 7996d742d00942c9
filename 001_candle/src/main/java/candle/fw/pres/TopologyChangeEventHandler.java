/*
 * Keeps a graph context in step with topology changes. processEvent turns each TopologyChangeEvent
 * into a node locator, and into a parent locator when both parent fields are set, and passes them
 * with the event to the SGraphContext. eventQueueUpdated switches adapter refresh on while events
 * are queued. Once the queue reports zero or less, it schedules removal of the apply action on the
 * Swing event thread. willProcess screens a table row by row against nodes already in the
 * context's graph. setContext accepts any Context, but the event paths cast it to SGraphContext
 * and the screening casts its model to PBasedGraph.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.TopologyChangeEvent;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import javax.swing.SwingUtilities;

public class TopologyChangeEventHandler implements EventHandler
{
   public static final String IBMCopyright = FW_Globals.IBMCopyright;
   
   static Unit unit = new Unit ("TopologyChangeEventHandler", "candle.fw.pres", "1.5.2.1");

   private transient Context myContext;
   public transient int handlerID;

   /**
    * Shared counter; the constructor pre-increments it, so handler numbers start at 1 and appear
    * only in trace output.
    */
   private static int handlerIDCounter = 0;


   public TopologyChangeEventHandler ()
   {
      Function ftn = unit.entry(entryOf.Public, "TopologyChangeEventHandler()");
      handlerID = ++handlerIDCounter;

      if (ftn.isTracing(classOf.Detail))
         ftn.print ("Constructing TopologyChangeEventHandler " + handlerID);
      ftn.exit();
   }


   public void eventQueueUpdated (int queueDepth)
   {
      Function ftn = unit.entry(entryOf.Public, "eventQueueUpdated()");
      if (ftn.isTracing(classOf.Detail))
         ftn.print ("Input QueueDepth: " + queueDepth);

      // Without a context the depth is only traced. Example: a depth of 3 gives refreshing true
      // and no removal, while a depth of 0 gives refreshing false, passes 0 along and queues
      // removeApplyAction.
      if (myContext != null)
      {
         boolean refreshing;

         refreshing = (queueDepth > 0);

         myContext.enableAdapterRefresh (refreshing, queueDepth);

         if (!refreshing)
         {
            // The removal runs later on the Swing event dispatch thread and reads myContext at
            // that time, so it acts on whatever context is set when it runs.
            SwingUtilities.invokeLater (
               new Runnable ()
               {
                  public void run()
                  {
                     ((SGraphContext) myContext).removeApplyAction();
                  }
               }
            );
         }
      }
      ftn.exit();
   }

   public void setContext (Object o)
   {
      Function ftn = unit.entry(entryOf.Public, "setContext()");
      if (o == null)
         throw new IllegalArgumentException ("Input Context is null");

      if (!(o instanceof Context))
         throw new IllegalArgumentException ("Input Object is not Context: " +
                                             o.getClass().getName());

      myContext = (Context) o;
      if (ftn.isTracing(classOf.Detail))
         ftn.print ("Input Context is " + o.getClass().getName()
                    + "  " + myContext.instanceID);
      ftn.exit();
   }

   public Object getContext()
   {
      unit.entry(entryOf.Public, "getContext()").exitFunction(myContext);
      return myContext;
   }

   public void processEvent (AbstractEvent ave)
   {
      Function ftn = unit.entry(entryOf.Private, "processEvent(TopologyChangeEvent)");

      // Null events are traced and dropped; other event types are dropped without a trace.
      if (ave == null)
      {
         if (ftn.isTracing(classOf.Detail))
            ftn.print ("TopologyChangeEventHandler " + handlerID +
                       " received a null event. Ignored");
      }
      else if (ave instanceof TopologyChangeEvent)
      {
         TopologyChangeEvent event = (TopologyChangeEvent) ave;

         if (ftn.isTracing(classOf.Detail))
         {
            ftn.print ("Topology Event being processed: ");
            ftn.print (event.toString());
         }

         PBasedModel locator = new PBasedModel (event.nodeId, event.nodeType);
         PBasedModel parentLoc = null;

         // A parent locator is built only when both parent id and parent type are non-null;
         // otherwise null is passed as the parent.
         if (event.parentId != null && event.parentType != null)
            parentLoc = new PBasedModel (event.parentId, event.parentType);

         if (ftn.isTracing(classOf.Detail))
         {
            ftn.print ("TopologyChangeEventHandler " + handlerID +
                       " Hash value of locator argument:        " +
                       locator.hashCode());

            if (parentLoc != null)
            {
               ftn.print ("TopologyChangeEventHandler " + handlerID +
                          " Hash value of parent locator argument: " +
                          parentLoc.hashCode());
            }
            else
               ftn.print ("TopologyChangeEventHandler " + handlerID +
                          " No parent node locator constructed");
         }

         /*
          * Pass the node, its parent (if any) and the event on to the
          * graph context.
          */
         ((SGraphContext) myContext).setModelObjectTopologyChange (locator,
                                                                   parentLoc,
                                                                   event);
      }
      ftn.exit();
   }

   public boolean willProcess (PBasedTable pBasedTable)
   {
      Function ftn = unit.entry(entryOf.Public, "willProcess(PBasedTable)");
      boolean rc = true;
      /*
       * The real handling is done in processEvent()
       */
      if (pBasedTable != null && pBasedTable.size() > 0)
      {
         /*
          * Check whether any row refers to nodes that are present in the
          * current graph; stop at the first row that is of interest.
          */
         Number   operNumber;
         String   targName;
         String   targType;
         String   destName;
         String   destType;

         operNumber = null;
         targName = null;
         targType = null;
         destName = null;
         destType = null;

         PBasedModel targLoc;
         PBasedModel destLoc;
         Object firstTargChild;
         // A null or empty table skips the loop and returns true. The model must be a PBasedGraph;
         // it is read once here, while the checks below fetch it from the context again.
         PBasedGraph tree = (PBasedGraph) myContext.getModel();

         for (int n = 0; n < pBasedTable.size(); n++)
         {
             Sequence row = pBasedTable.getRow (n);
             // Columns are read by position: 6 holds the operation number, 2 and 3 the target name
             // and type, and 4 and 5 the destination name and type. Column 6 must hold a non-null
             // Number because intValue() is called on it below.
             operNumber = (Number) row.at (6);
             targName = (String) row.at (2);
             targType = (String) row.at (3);
             destName = (String) row.at (4);
             destType = (String) row.at (5);
             // Reset on every row so that a locator or child from an earlier row never carries
             // over into this one.
             targLoc = null;
             destLoc = null;
             firstTargChild = null;

            // A locator is built only when both name and type are non-empty, so an empty string
            // counts the same as null.
            if (targName != null && targName.length() > 0 &&
                targType != null && targType.length() > 0)
            {
               targLoc = new PBasedModel (targName, targType);
            }

            if (destName != null && destName.length() > 0 &&
                destType != null && destType.length() > 0)
            {
               destLoc = new PBasedModel (destName, destType);
            }

            switch (operNumber.intValue())
            {
               // Operations 1 and 2 share the destination check; operation 2 adds a target check
               // after it.
               case 1:
               case 2:
               {
                  /*
                   * The destination must be present and must not hold only a
                   * dummy child. For operation 2 the target must be present
                   * as well.
                   */
                  boolean best = false;

                  // No destination passes this step, while a destination that is not in the graph
                  // fails the row. A destination in the graph with exactly one child passes unless
                  // that child is a dummy node, and a null child passes. Any other child count,
                  // zero included, passes.
                  if (destLoc != null)
                  {
                     if (((PBasedGraph) myContext.getModel()).containsNode (destLoc))
                     {
                        if (tree.childNodeCount (destLoc) == 1)
                        {
                           firstTargChild = tree.childNodeAt (destLoc, 0);

                           best = firstTargChild == null || !TreeAdapter.isDummyNode (firstTargChild);
                        }
                        else
                           best = true;
                     }
                  }
                  else
                     best = true;

                  // Operation 2 also needs a target locator that is already in the graph, and a
                  // missing target fails the row. Example: no destination given, with a target
                  // given but not in the graph, gives false.
                  if (operNumber.intValue() == 2 && best)
                  {
                     if (targLoc != null)
                     {
                        if (((PBasedGraph) myContext.getModel()).containsNode (targLoc))
                        {
                           best = true;
                        }
                        else
                           best = false;
                     }
                     else
                        best = false;
                  }
                  rc = best;
                  break;
               }
               // Operations 4 and 5 pass only when the target is given and is already in the
               // graph.
               case 4:
               case 5:
                  if (targLoc != null)
                  {
                     if (((PBasedGraph) myContext.getModel()).containsNode (targLoc))
                        rc = true;
                     else
                        rc = false;
                  }
                  else
                     rc = false;
               break;
               // Any other operation number, 3 for instance, accepts the row outright.
               default:
                  rc = true;
               break;
            }
            // Stops at the first accepted row, so the result is true if any row is of interest and
            // false only when every row was rejected. Example: row 0 is operation 4 with an
            // unknown target (false) and row 1 is operation 3 (true), so the loop ends at row 1
            // and returns true.
            if (rc == true)
               break;
         }
      }
      return ftn.exitFunction(rc);
   }
}
