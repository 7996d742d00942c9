package candle.fw.corba;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.applet.Applet;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

/**
 * Holds the client's ORB (JacORB), through which DataBus reaches the TEP
 * server, and the string by which the server knows this client
 * (DataBus sets it; it goes with each request and with the release).
 */
public final class ORBHolder
{
	public static final String copyright	= FW_Globals.IBMCopyright;

	// tracing...
	static Unit unit = new Unit("ORBHolder","candle.fw.corba","1.1");

	/** the client's ORB; null until initORB starts it */
	public static ORB orb = null;

	/** the string by which the TEP server knows this client */
	public static String pingableObjectIORString = null;


	//////////////////////////////////////////////////////////////////////////
	//
	//	initORB:
	//	
	//	Start the ORB unless it runs already: for the applet of a browser
	//	client, or with no arguments (null) for the desktop client.
	//
	//////////////////////////////////////////////////////////////////////////
	public static synchronized void initORB(Applet applet)
	{
		Function func = unit.entry(entryOf.Public, "initORB(Applet)");

		if (orb == null)
		{
			Properties props = new Properties();
			props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");

			orb = (applet == null) ? ORB.init(new String[0], props)
								   : ORB.init(applet, props);

			if (func.isTracing(classOf.Detail) == true)
			{
				func.print("ORB started: " + orb);
			}
		}

		func.exit();
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	isBound:
	//	
	//	Whether the object's server can be reached and holds the object
	//	(what VisiBroker's _is_bound told): false when the call fails.
	//
	//////////////////////////////////////////////////////////////////////////
	public static boolean isBound(org.omg.CORBA.Object obj)
	{
		Function func = unit.entry(entryOf.Public, "isBound(Object)");
		boolean bound = false;

		try
		{
			bound = !obj._non_existent();
		}
		catch (SystemException e)
		{
			if (func.isTracing(classOf.Detail) == true)
			{
				func.print("Object not reachable: " + e);
			}
		}

		return func.exitFunction(bound);
	}
}
