// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the event feed a
// client opens (an EVENT request, operation 5), from which it pulls the
// situation events (Situations) as they come.
package tepserver;

import candle.fw.corba.CTDataBus.QueryPOA;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.Any;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.PortableServer.POA;

/**
 * The events (CTEvent.Event Anys) posted since the last pull: each pull takes
 * all of them, whatever its position and count. Removing the feed closes it.
 */
final class EventFeed extends QueryPOA {

  private final POA poa;
  private final Situations situations;
  private final List events = new ArrayList();

  EventFeed(POA poa, Situations situations) {
    this.poa = poa;
    this.situations = situations;
  }

  synchronized void post(Any event) {
    events.add(event);
  }

  public synchronized Any[] pullSequence(int position, int count, IntHolder total, BooleanHolder more) {
    Any[] pull = (Any[]) events.toArray(new Any[0]);
    events.clear();
    total.value = pull.length;
    more.value = false;
    return pull;
  }

  public void remove() {
    situations.close(this);
    try {
      poa.deactivate_object(poa.servant_to_id(this));
    } catch (Exception e) {
      System.err.println("tepserver: event feed not removed: " + e);
    }
  }
}
