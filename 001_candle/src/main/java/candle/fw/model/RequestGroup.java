package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.JR_Utility;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashSet;

import java.util.Enumeration;

public class RequestGroup
{
	public static final String copyright = FW_Globals.IBMCopyright;
	
	static Unit unit = null;

	static
	{
		unit = new Unit("RequestGroup", "candle.fw.model", "1.5");
	}
		
	private static HashSet requestGroups;
	private String name;
	private DList requests;
	
	static String DefaultRequestGroup = "DEFAULT";
		
	
/**
 *	        DO NOT USE this, therefore it is private.
 *
 *	Creates an empty RequestGroup object.
 *
 */
private RequestGroup()
{
}

/**
 *	Creates a RequestGroup object with the specified name.  The
 *	name of the request group must be unique.
 *
 *	@param name  Name of the request group 	
 *
 *	@exception NullPointerException Thrown if 'name' is null
 *	@exception IllegalArgumentException Thrown if 'name' already exists
 *
 */
public RequestGroup(String name)
{
	Function function = unit.entry(entryOf.Public, "RequestGroup(String)");
	
	if (name == null)
	{
		throw new NullPointerException();
	}
	
	this.name = name;
	
	// The first group constructed creates the registry, which every group then shares. Names in it
	// are unique.
	if (requestGroups != null)
	{
		// A non-null result means a group with an equal name is already in the set. This group is
		// then not registered and the constructor throws.
		if (requestGroups.add(this) == null)
		{
			/* all is good...continue */
		}
		else
		{
			throw new IllegalArgumentException("Request Group "+name+" already exists; duplicates not allowed");
		}
	}
	else
	{
		// Use JR_Utility's equality predicate for the set.
		
		requestGroups = new HashSet(JR_Utility.EqualTo, false, 5, .75f);
		
		SingletonManager.add(requestGroups);
		requestGroups.add(this);
	}
	
	function.exit();
}

/**
 *	Returns the RequestGroup object that matches the given name.
 *
 *	@param groupName  Name to match on
 *
 *	@return A matching request group object, or null.
 *
 *	@exception NullPointerException Thrown if 'groupName' is null
 *
 */
public static RequestGroup getRequestGroup(String groupName)
{
	Function function = unit.entry(entryOf.Public, "getRequestGroup(String)");
	
	if (groupName == null)
	{
		throw new NullPointerException();
	}
	
	RequestGroup requestGroup = null;
	
	if (requestGroups != null)
	{
		// Lookup by a plain String works because hashCode is the name's hash and equals accepts a
		// String as well as a group.
		requestGroup = (RequestGroup)requestGroups.get(groupName);
	}
	
	return (RequestGroup)function.exitFunction(requestGroup);
}

/**
 *	Returns the default RequestGroup object.
 *
 *	@return A RequestGroup object
 *
 */
public static RequestGroup getDefaultRequestGroup()
{
	Function function = unit.entry(entryOf.Public, "getDefaultRequestGroup()");
	
	RequestGroup requestGroup = getRequestGroup(DefaultRequestGroup);
	
	// The default group is created on first request and registered like any other group.
	if (requestGroup == null)
	{
		requestGroup = new RequestGroup(DefaultRequestGroup);
	}
	
	return (RequestGroup)function.exitFunction(requestGroup);
}


/**
 *	Returns the Request Group name.
 *
 *	@return String Request Group name
 *
 */
public String getName() {

	return this.name;
}


/**
 *	Ensures the request list of this group exists.  The request
 *	itself is not stored.
 *
 *	@param request  PBasedRequest object
 *
 *	@exception NullPointerException Thrown if 'request' is null
 *
 */
public void addRequest(PBasedRequest request) {

	Function function = unit.entry(entryOf.Public, "addRequest(PBasedRequest)");
	
	if (request == null)
	{
		throw new NullPointerException();
	}

	// lazy instantiate (i.e. no instantiation in the constructor)
	if (this.requests == null) {

		this.requests = new DList();
	}
	
	function.exit();
}


/**
 *	Removes the specified request from this request group if found.
 *
 *	@param request  PBasedRequest object to remove
 *
 *	@exception NullPointerException Thrown if 'request' is null
 *
 */
public void removeRequest(PBasedRequest request)
{
	Function function = unit.entry(entryOf.Public, "removeRequest(PBasedRequest)");
	
	if (request == null)
	{
		throw new NullPointerException();
	}
	
	if (this.requests != null)
	{
		this.requests.remove(request);
	}
	
	function.exit();
}


/**
 *	Clears all requests from this request group.
 *
 */
public void clear()
{
	Function function = unit.entry(entryOf.Public, "clear()");
	
	if (this.requests != null)
	{
		this.requests.clear();
		// The group leaves the registry only if its request list was ever created. After that,
		// getRequestGroup returns null for its name and a new group of that name can be built. A
		// group whose list was never created stays registered.
		requestGroups.remove(this);
	}
	
	function.exit();
}

/**
 *	Cancels all requests within this request group.
 *
 *	@return Number of successfully cancelled requests
 *
 */
public int cancel()
{
	Function function = unit.entry(entryOf.Public, "cancel()");
	
	int successCnt = 0;
	
	if (this.requests != null)
	{
		PBasedRequest r = null;
		Enumeration enumer = this.requests.elements();
		while (enumer.hasMoreElements())
		{
			r = (PBasedRequest)enumer.nextElement();
			
			try
			{
				r.cancel();
				// Only requests whose cancel did not throw OperationException are counted. The
				// rest are traced and skipped, and the loop goes on.
				successCnt++;
			}
			catch (OperationException oex)
			{
				if (function.isTracing(classOf.Error))
				{
					function.print("EXCEPTION: OperationException --> Unable to cancel request");
					function.print("EXCEPTION: Request Group: "+this.name);
					function.print("EXCEPTION: Request Object: "+r.toString());
				}
			}
		}
	}
	
	return function.exitFunction(successCnt);
}

/**
 *	Cancels and clears all requests within this request group.
 *
 *	@return Number of successfully cancelled requests
 *
 */
public int cancelAndClear()
{
	Function function = unit.entry(entryOf.Public, "cancelAndClear()");
	
	// cancel runs before clear, while the requests are still listed.
	int successCnt = cancel();
	clear();
	
	return function.exitFunction(successCnt);
}

/**
 *	Returns the total number of requests in this request group.
 *
 *	@return Number of requests
 *
 */
public int size()
{
	if (this.requests != null)
	{
		return this.requests.size();
	}
	
	return 0;
}

/**
 *	Returns an Enumeration of all requests in this group.
 *
 *	@return Enumeration of requests
 *
 */
public Enumeration elements() {

	// Returns null, not an empty Enumeration, when there are no requests, so callers must check
	// for null.
	if((this.requests != null)&&(this.requests.size() > 0)) {

		return this.requests.elements();

	} else {

		return null;
	}
}

/**
 *	Outputs a hashcode for this request group.
 *
 *	@return Request group's hashcode
 *
 */
public int hashCode()
{
	// Kept consistent with equals, so a group and its name String hash alike.
	return this.name.hashCode();
}

/**
 *	Returns a string representation of this request group.
 *
 *	@return Request group's string representation
 *
 */
public String toString()
{
	return this.name;
}

/**
 *	Matches this request group to another request group or a String,
 *	by comparing names.  True is returned if they match, or false otherwise.
 *
 *	@return Whether they match [t/f]
 *
 */
public boolean equals(Object other)
{
	Function function = unit.entry(entryOf.NoTrace, "equals");
	
	boolean equalTo = false;
	
	// First check to see if they are referring to the
	// same object.
	
	if (this == other)
	{
		equalTo = true;
	}
	else
	{
		String otherName = null;
		
		// The classes must match exactly, so a subclass instance never equals a RequestGroup.
		if (getClass() == other.getClass())
		{
			otherName = ((RequestGroup)other).name;
		}
		else if (other instanceof String)
		{
			otherName = (String)other;
		}
		else
		{
			return function.exitFunction(false);
		}
		
		if (this.name.equals(otherName))
		{
			equalTo = true;
		}
	}
	
	return function.exitFunction(equalTo);
}

}
