package candle.fw.corba.CTEvent;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

/**
 * The client end of the TEP server's event bus, written beside the types
 * generated from CTEvent.idl (as DataBus is beside CTDataBus's).
 * 
 * This client takes its events as the results of DataBus requests: an
 * EVENT request with operation 5 opens an event feed on the server and
 * operation 6 closes it; Decoder maps each Event into a MappedEvent. So the
 * client opens no event channel of its own, and at its shutdown (before
 * DataBus's, which releases the client on the server and drops the ORB)
 * there is nothing of the event bus left to close.
 */
public final class EventBus
{
	public static final String copyright	= FW_Globals.IBMCopyright;

	// tracing...
	static Unit unit = new Unit("EventBus","candle.fw.corba.CTEvent","1.1");

	private EventBus()
	{
	}

	public static void shutDownEventBus()
	{
		Function func = unit.entry(entryOf.Public, "shutDownEventBus()");

		func.exit();
	}
}
