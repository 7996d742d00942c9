// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the Query of one
// request, from which the client's DataBus pulls the answer.
package tepserver;

import candle.fw.corba.CTDataBus.QueryPOA;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.corba.Encoder;
import candle.fw.model.PBasedTable;

import org.omg.CORBA.Any;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.PortableServer.POA;

/**
 * The answer as the Anys that DataBus maps into its result: the answer
 * object first (for a table its header), then the rows of a table. A pull
 * from position 0 takes the header and count rows; from position p > 0 the
 * count rows after the p Anys the client holds; -1, -1 the rest. No answer:
 * nothing to pull.
 */
final class ResultQuery extends QueryPOA {

  private final POA poa;
  private final Any[] items;
  private final int rows;
  private int pulled;

  ResultQuery(POA poa, Object answer) {
    this.poa = poa;
    if (answer == null) items = new Any[0];
    else if (answer instanceof PBasedTable) items = AnySequenceHelper.extract(Encoder.objectToAny(answer));
    else items = new Any[] {Encoder.objectToAny(answer)};
    rows = answer instanceof PBasedTable ? items.length - 1 : items.length;
  }

  public synchronized Any[] pullSequence(int position, int count, IntHolder total, BooleanHolder more) {
    int from = position < 0 ? pulled : Math.min(position, items.length);
    int to = count < 0 ? items.length : Math.min(items.length, from + count + (from == 0 ? 1 : 0));
    Any[] pull = new Any[Math.max(0, to - from)];
    System.arraycopy(items, from, pull, 0, pull.length);
    pulled = Math.max(pulled, to);
    total.value = rows;
    more.value = to < items.length;
    return pull;
  }

  public void remove() {
    try {
      poa.deactivate_object(poa.servant_to_id(this));
    } catch (Exception e) {
      System.err.println("tepserver: query not removed: " + e);
    }
  }
}
