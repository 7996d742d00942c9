package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBased;
import candle.fw.model.RequestFactory;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * The workflow editor's way to the portal server: every policy operation
 * (list, get, save, delete, start, stop, distribute) is a request on the
 * type "POLICY" whose object type is the request id (the object id is empty)
 * and whose constraints are the arguments given.
 */
public class WorkflowEditor
{
   static Unit unit = new Unit("WorkflowEditor", "candle.fw.pres.dialogs.workflow", "1.1");

   /**
    * Carries out request id of requestType with operation (0: get, 1: update)
    * and the arguments (may be null); answers the server's result.
    */
   public static Object makeRequest( String requestType, int operation, String requestId, PBased arguments )
      throws Exception
   {
      Function function = unit.entry(entryOf.Public, "makeRequest(String,int,String,PBased)");
      if (function.isTracing(classOf.Detail))
         function.print(requestType + " request " + requestId + " (operation " + operation + ")");
      return function.exitFunction(RequestFactory.executeRequest(requestType, operation, requestId, "", arguments, null));
   }
}
