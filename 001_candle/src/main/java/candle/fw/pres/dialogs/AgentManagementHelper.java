package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.OperationException;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.pres.CNPClientMgr;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Utility;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.AgentConfigParserException;
import com.ibm.tivoli.monitoring.deployment.config.ConfigParser;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.AgentFactory;
import com.ibm.tivoli.monitoring.deployment.config.metadata.DeploymentDescriptorException;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class AgentManagementHelper {

    private static final String IBMCopyright = FW_Globals.IBMCopyright;

	private static Unit unit = null;

	// Initialize unit
	static {
		unit = new Unit("AgentManagementHelper",
	                    "candle.fw.pres.dialogs",
	                    "1.21.1.2");
	}

	private static ResourceBundle _kdyMsgBundle = null;
	/**
	 * Loaded when the class initializes, so a missing KfwMessageBundle fails class loading rather
	 * than a later call.
	 */
	private static ResourceBundle _msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");


	/**
	 * Return value from a call to loadSystemInventory()
	 */
	public static class InventorySet
	{
	    /**
	     * The system inventory
		 */
		private Array _inventory;

		/**
		 * Rows whose VERSION failed validateVersion, kept apart from the supported inventory.
		 */
		private Array _back_level;

	    /**
	     * Constructor
	     *
		 * @param inventory system inventory with supported version
		 * @param back_level system inventory with non-supported version
	     */
		public InventorySet(Array inventory, Array back_level)
		{
			this._inventory = inventory;
			this._back_level = back_level;
		}

		/**
		 * @returns the system inventory
		 */
		final Array inventory() { return _inventory; }

		/**
		 * @returns the list of back level products
		 */
		final Array back_level() { return _back_level; }
	}


	/**
	 * Retrieve a collection of property sets (per monitoring agent in the enterprise)
	 * representing the system inventory. The following properties are included in
	 * each property set:
	 *	CANDLEHOME, PRODUCT, VERSION, RELEASE, HOSTTYPE, HOSTPC, PLATFORM, PRODDESC
	 *
	 * @param thruNode the thru node to use for the query, if any
	 * @param originNode the origin node to use for the query, if any
	 * @exception RequestNotSupportedException thrown by the request framework
	 * @exception OperationException thrown by the request framework
	 * @return returns an InventorySet holding the agents with a valid version and the
	 *      back level agents (each represented as a PropertySet)
	 */
	public static InventorySet loadSystemInventory(String thruNode, String originNode) throws RequestNotSupportedException, OperationException
	{
		Array        inv_array   = null;
		Array        back_inv_array = null;
		Sequence     results     = null;
		PBasedRequest req        = null;
		PropertySet  con         = null;

		Function entry_function = unit.entry(entryOf.Public, "loadSystemInventory(String, String)");

		try
		{
			// Initialize the request object
			req = RequestFactory.makeRequest("REPORT",
                                             0,
                                             "REPORT",
                                             "AgentInventoryQuery");
			req.setPullSize(Integer.MAX_VALUE - 1);

			// Initialize the constraints
			con = new PropertySet();
			con.putProperty("THRUNODE",   thruNode);
			con.putProperty("ORIGINNODE", originNode);

			// Get agent expire timeout value
			Integer integ = AgentManagementActionHandler.GetTimeoutValue();
			if (integ.intValue() > 0)
			{
				// Added only for a positive timeout. Zero or a negative value leaves the
				// constraint out.
				con.putProperty("-2032", integ);
			}

			// Add the constraints to the request
			req.addConstraints(con);

			// Print the query constraints if Detail tracing is enabled
			if (entry_function.isTracing(classOf.Detail)) {
				entry_function.print("constraints: " + con);
			}

			// Execute the request
			req.execute();

			// Retreive the results
			results = (Sequence)req.getResult();

			inv_array = new Array();
			back_inv_array = new Array();

			// Insert all the results into the Array
			for (int i = 0; i < results.size(); i++)
			{
				PBasedArray temp = (PBasedArray)results.at(i);

				PropertySet pset = new PropertySet();

				// Result columns are fixed by position: 0 CANDLEHOME, 1 PRODUCT, 2 VERSION, 3
				// RELEASE, 4 HOSTTYPE, 5 HOSTPC, 6 PLATFORM, 7 PRODDESC. A null version throws at
				// the endsWith check.
				String product = (String) temp.at(1);
				String version = (String) temp.at(2);

				if (version.endsWith("0")){

					if (entry_function.isTracing(classOf.Detail)) {
						entry_function.print("Agent version before fixup:" + version);
					}
				    // Expands an eight-character version ending in "0" to nine characters by
				    // inserting a "0" at index 6, so "06230010" becomes "062300010" and can pass
				    // validateVersion. Only the first eight characters are kept. A shorter version
				    // throws StringIndexOutOfBoundsException, which is not caught here.
				    version = version.substring(0,6) + "0" + version.substring(6,8);

				    if (entry_function.isTracing(classOf.Detail)) {
						entry_function.print("Agent version after fixup:" + version);
					}
				}

				pset.putProperty("CANDLEHOME", temp.at(0));
				pset.putProperty("PRODUCT",    product);
				pset.putProperty("VERSION",    version);
				pset.putProperty("RELEASE",    temp.at(3));
				pset.putProperty("HOSTTYPE",   temp.at(4));
				pset.putProperty("HOSTPC",     temp.at(5));
				pset.putProperty("PLATFORM",   temp.at(6));
				pset.putProperty("PRODDESC",   temp.at(7));

				// Rows with an invalid version are kept as back level rather than dropped, so the
				// caller still sees them. loadDepot rejects its whole result instead.
				if (!AgentManagementHelper.validateVersion(version)) {
					// Invalid version was found in system inventory;
					// Add to backLevel array and continue
					back_inv_array.add(pset);
					if (entry_function.isTracing(classOf.Error)) {
						entry_function.print("Invalid version in system inventory: "
								+ "Product(" + product + "), version: " + version);
					}
				}
				else {
					inv_array.add(pset);
				}
			}

			// Print the query results if Detail tracing is enabled
			if (entry_function.isTracing(classOf.Detail)) {
				entry_function.print("inventory.size(): " + inv_array.size());
				entry_function.print("inventory: " + inv_array);
				entry_function.print("back-level inventory.size(): " + back_inv_array.size());
				entry_function.print("backInventory: " + back_inv_array);
			}

			return new InventorySet(inv_array, back_inv_array);
		}
		catch (RequestNotSupportedException rnse) {
			if (entry_function.isTracing(classOf.Error)) {
				entry_function.print("An error occurred loading system inventory. (thruNode:" 
						+ thruNode + ", originNode:" + originNode + ")");
				entry_function.print(rnse, true);
			}
			// Rethrown after tracing so the caller still handles the failure. The trace records
			// both nodes for diagnosis.
			throw rnse;
		}
		catch (OperationException oe) {
			if (entry_function.isTracing(classOf.Error)) {
				entry_function.print("An error occurred loading system inventory "
						+ "(thruNode:" + thruNode + ", originNode:" + originNode + ")");
				entry_function.print(oe, true);
			}
			throw oe;
		}
		finally {
			// Closes the trace entry on every path, including the rethrown exceptions.
			entry_function.exit();
		}
	}

	/**
	 * Retrieve a collection of property sets as a representation of the depot (per
	 * monitoring agent) as associated with the specified host version of the evaluation table. 
	 * The following properties are included in each property set:
	 *	PRODUCT, VERSION, HOSTTYPE, HOSTVERS, DESC, PREREQ, CFGVERS, FRNDVERS
	 *
	 * @param thruNode node to use for the query
	 * @param hostVersion host version the depot will be filtered by
	 * @exception RequestNotSupportedException thrown by the request framework
	 * @exception OperationException thrown by the request framework
	 * @return returns an Array containing an element for all monitoring agent packages (represented as a PropertySet)
	 *      found in the depot as associated with the specified host version of the evaluation table
	 */
	public static Array loadDepot(String thruNode, String hostVersion) throws RequestNotSupportedException, OperationException
	{
		Array        array  = null;
		Sequence     result = null;
		PBasedRequest req   = null;
		PropertySet  con    = null;

		Function entry_function = unit.entry(entryOf.Public, "loadDepot(String, String)");

		try
		{
			// Initialize the request object
			req = RequestFactory.makeRequest("REPORT",
                                             0,
                                             "REPORT",
                                             "AgentDeployDepotQuery");
			req.setPullSize(Integer.MAX_VALUE - 1);

			// Initialize the constraints
			con = new PropertySet();
			con.putProperty("THRUNODE", thruNode);
			// Always use pattern matching for HOSTVERS
			con.putProperty("HOSTVERS", "*" + hostVersion + "*");

			// Get agent expire timeout value
			Integer integ = AgentManagementActionHandler.GetTimeoutValue();
			if (integ.intValue() > 0)
			{
				con.putProperty("-2032", integ);
			}

			// Add the constraints to the request
			req.addConstraints(con);

			// Print the query constraints if Detail tracing is enabled
			if (entry_function.isTracing(classOf.Detail)) {
				entry_function.print("constraints: " + con);
			}

			// Execute the request
			req.execute();

			// Retreive the results
			result = (Sequence)req.getResult();

			array = new Array();

			// Insert all the results into the Array
			for (int i = 0; i < result.size(); i++)
			{
				PBasedArray temp = (PBasedArray)result.at(i);

				PropertySet pset = new PropertySet();
				pset.putProperty("PRODUCT",  temp.at(0));
				pset.putProperty("VERSION",  temp.at(1));
				pset.putProperty("HOSTTYPE", temp.at(2));
				pset.putProperty("HOSTVERS", temp.at(3));
				pset.putProperty("DESC",     temp.at(4));
				pset.putProperty("PREREQ",   temp.at(5));
				pset.putProperty("CFGVERS",  temp.at(6));
				pset.putProperty("FRNDVERS", temp.at(7));

				String hostType = (String) pset.getProperty("HOSTTYPE");
				// Host types beginning with "WI" in any case count as Windows. A null HOSTTYPE
				// throws NullPointerException.
				if (!hostType.toUpperCase().startsWith("WI")) {
					// For non-windows platforms, append 32/64-bit
					// information to an agent description
					String desc = (String) pset.getProperty("HOSTVERS");
		            // Delimiters are comma and space, so "li6243, li6263" gives two tokens. Each
		            // token sets exactly one flag. An empty HOSTVERS sets neither, and EXTDESC
		            // falls back to the plain description.
		            StringTokenizer tokenizer = new StringTokenizer(desc, ", ");
		            boolean bit32 = false;
		            boolean bit64 = false;

		            String arch;
					while (tokenizer.hasMoreTokens()) {
		                arch = tokenizer.nextToken();
		                if (is64BitArch(arch)) {
		                	bit64 = true;
		                }
		                else {
		                	bit32 = true;
		                }
		            }

		            desc = (String) pset.getProperty("DESC");
					if (bit32 && bit64) {
		            	pset.putProperty("EXTDESC", desc + " (32/64 bit)");
		            }
		            else if (bit32) {
		            	pset.putProperty("EXTDESC", desc + " (32 bit)");
		            }
		            else if (bit64) {
		            	pset.putProperty("EXTDESC", desc + " (64 bit)");
		            }
		            else {
		            	pset.putProperty("EXTDESC", desc);
		            }
				}
				else {
					// For windows platforms, just use the agent description
					pset.putProperty("EXTDESC", pset.getProperty("DESC"));
				}

				// Insert the PropertySet into the Array
				array.add(pset);
			}

			// Print the query results if Detail tracing is enabled
			if (entry_function.isTracing(classOf.Detail)) {
				entry_function.print("depot.size(): " + array.size());
				entry_function.print("depot: " + array);
			}

			// Verify all returned packages have a
			// valid version string.
			for (int i = 0; i < array.size(); i++) {
				PropertySet p = (PropertySet) array.at(i);
				String version = (String)p.getProperty("VERSION");
				if (!AgentManagementHelper.validateVersion(version)) {
					if (entry_function.isTracing(classOf.Error)) {
						entry_function.print("Invalid version in depot: " + p.getProperty("VERSION"));
					}
					throw new IllegalStateException("Invalid version: " + p.getProperty("VERSION"));
				}
			}

			// Return the array of propertysets
			return array;
		}
		catch (RequestNotSupportedException rnse) {
			if (entry_function.isTracing(classOf.Error)) {
				entry_function.print("An error occurred loading the depot (thruNode:" + thruNode + ")");
				entry_function.print(rnse, true);
			}
			throw rnse;
		}
		catch (OperationException oe) {
			if (entry_function.isTracing(classOf.Error)) {
				entry_function.print("An error occurred loading the depot (thruNode:" + thruNode + ")");
				entry_function.print(oe, true);
			}
			throw oe;
		}
		finally {
			entry_function.exit();
		}
	}

	/**
	 * Returns an AgentConfig object as retrieved from the managed system
	 *
	 * @param targetMsn the node to use as the target
	 * @exception OperationException thrown by the request framework
	 * @exception RequestNotSupportedException thrown by the request framework
	 * @exception com.ibm.tivoli.monitoring.deployment.config.AgentConfigParserException
	 */
	public static AgentConfig loadManagedSystemConfig(String targetMsn) throws RequestNotSupportedException, OperationException, com.ibm.tivoli.monitoring.deployment.config.AgentConfigParserException, AgentCommandException
	{
		AgentConfig agentConfig = null;
		PBasedRequest req = null;
		PBasedArray result = null;
		Sequence sequence = null;
		PropertySet con = null;
		String context = null;

		Function entry_function = unit.entry(entryOf.Public, "loadManagedSystemConfig(String)");

		try
		{
			// Record the inputs to the function
			if (entry_function.isTracing(classOf.Detail)) {
				entry_function.print("targetMsn: " + targetMsn);
			}

			req = RequestFactory.makeRequest("REPORT",
                                             0,
                                             "REPORT",
                                             "AgentDeployGetConfigCommandQuery");
			req.setPullSize(Integer.MAX_VALUE - 1);

            // Initialize the constraints
            con = new PropertySet();
            con.putProperty("COMMAND",   "GETCONFIG");
            con.putProperty("TARGETMSN", targetMsn);

			// Get agent expire timeout value
			Integer integ = AgentManagementActionHandler.GetTimeoutValue();
			if (integ.intValue() > 0)
			{
				con.putProperty("-2032", integ);
			}

            // Add the constraints to the request
            req.addConstraints(con);

            // Execute the request
            req.execute();

            // Parse the result into an AgentConfig object
            sequence = (Sequence)req.getResult();

			// Only the first row is read. An empty result is reported as IllegalStateException
			// rather than returned as a null config.
			if (sequence.size() == 0)
			{
				throw new IllegalStateException("Empty result for getconfig command");
			}

			// Get the context from the 5th column
			result = (PBasedArray)sequence.at(0);

			if (entry_function.isTracing(classOf.Detail)) {
				entry_function.print("Return value: " + result.at(0));
				entry_function.print("Message ID: " + result.at(1));
				entry_function.print("Message parms: " + result.at(2));
				entry_function.print("Context: " + result.at(4));
			}

			// Column 0 holds the return code and is compared as text, so only "0" means success.
			// Otherwise the message id in column 1 and the comma-separated parameters in column 2
			// become the AgentCommandException text.
			if (!result.at(0).toString().equals("0")) {

                if (entry_function.isTracing(classOf.Error)) {
				    entry_function.print("getcontext return non-zero return code: "+result.at(0));
				    entry_function.print("Message ID: " + result.at(1));
				    entry_function.print("Message parms: " + result.at(2));
                }

                String message = AgentManagementHelper.lookupResultMessage((String) result.at(1), (String) result.at(2));
				throw new AgentCommandException(message);
			}

			context = (String) result.at(4);

			// Check context
			if (context == null) {
				if (entry_function.isTracing(classOf.Error)) {
					entry_function.print("Context is null");
				}
				// A missing context column is reported as NullPointerException before it reaches
				// the parser.
				throw new NullPointerException("Context is null");
			}

			// Context SHOULD be ready to use.  Call the parser.
			agentConfig = new AgentConfig();
			// The parser fills agentConfig in place. Parse errors reach the caller, since this
			// method has no catch.
			new ConfigParser().parseConfigString(context, agentConfig);

			return agentConfig;
		}
		finally {
			entry_function.exit();
		}
	}

	/**
	 * Retrieve the schema for the agent with the specified product ID.
	 *
	 * @param productId product ID for the agent of interest
	 * @param version version of the agent to deploy
	 * @exception MalformedURLException
	 * @exception IOException
	 * @exception DeploymentDescriptorException
	 * @exception SchemaNotFoundException
	 * @return returns the agent schema representation of the agent schema
	 */
	public static Agent loadAgentSchema(String productId, String version) throws SchemaNotFoundException, MalformedURLException, IOException, DeploymentDescriptorException
	{
		Agent agentSchema = null;
		Array fileArray          = null;
		Object[] array            = null;
		String   filePattern      = null;
		String[] filePatterns     = null;
		String   filePath         = null;
		StringBuffer schemaName   = new StringBuffer();
		InputStream inputStream   = null;
		URL url                   = null;
		HttpURLConnection connect = null;
		String schemaVersion      = null;
		String latest_version     = null;

		Function entry_function = unit.entry(entryOf.Public, "loadAgentSchema(String, String)");

		try {

			try {
				// Log input parameters, if Detail tracing is enabled
				productId = productId.toLowerCase();

				if (entry_function.isTracing(classOf.Detail)) {
					entry_function.print("productId: " + productId);
					entry_function.print("version: " + version);
				}

				// Generate the schema file pattern based on the product ID
				schemaName.append(productId);
				schemaName.append("_dd");
				schemaName.append("_*");
				schemaName.append(".xml");

				// Format the schema file pattern
				filePattern = schemaName.toString();
				filePatterns = new String[1];
				filePatterns[0] = filePattern;

				// Get the array of file names
				filePath = "classes/candle/" + "k" + productId + "/resources/config";
				fileArray = ResourceFileManager.getFileList(filePatterns, filePath, false);
				// Log the file pattern, path and retrieved file names, if Detail tracing is enabled
				if (entry_function.isTracing(classOf.Detail)){
					entry_function.print("filePattern: " + filePattern);
					entry_function.print("filePath: " +  filePath);
					entry_function.print("filenames:");
					entry_function.print(fileArray.toString());
				}

				// Find the closest schema version
				for (int i = 0; i < fileArray.size(); i++) {
					schemaVersion = (String) fileArray.at(i);
					// Extract the schema version from the file name
				    schemaVersion = schemaVersion.substring(6, 15);
				    // Keeps the highest schema that shares the first four digits with the package
				    // version and is not newer than it. For version "062300010" and schemas
				    // 062200000, 062300000 and 062300020, only 062300000 qualifies. String
				    // comparison matches numeric order only while both are digit strings of equal
				    // length.
				    if ((schemaVersion.substring(0,4)).equals(version.substring(0,4)) && // check if the same major version
				    		(schemaVersion.compareTo(version) <= 0) &&  // check if schema version is less than or equal to package version
				    		(latest_version == null || schemaVersion.compareTo(latest_version) > 0) // check if there is no latest version or if this one is latest
				    		) {
				    	latest_version = schemaVersion;
				    }
				}

				// Throw a SchemaNotFoundException if no matching schema could be found
				if (latest_version == null) {
					if (entry_function.isTracing(classOf.Detail)) {
						entry_function.print("No schema was found");
					}
					throw new SchemaNotFoundException();
				}

				// Resolved against the resource base URL and names the chosen file, e.g.
				// "candle/kux/resources/config/ux_dd_062300000.xml" for product "ux".
				url = new URL(CNPClientMgr.getResourceBaseURL(), "candle/" + "k" + productId + "/resources/config/" + productId + "_dd_" + latest_version + ".xml");

				// Log the generated URL string for the schema file found, if Detail tracing is enabled
				if (entry_function.isTracing(classOf.Detail)){
					entry_function.print("Attempting to load schema at URL: " + url.toString());
				}

				// try to load the deployment descriptor XML document
				connect = (HttpURLConnection)url.openConnection();
			    connect.connect();

			    // Any other status leaves agentSchema null, which becomes SchemaNotFoundException
			    // after the disconnect.
			    if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
			    	inputStream = connect.getInputStream();
			    	agentSchema = AgentFactory.getAgent(inputStream);
			    	inputStream.close();

					// log
			    	if (entry_function.isTracing(classOf.Detail)){
						entry_function.print("Successfully retrieved schema");
					}
			    }
				else {
					// Log the error, if Error tracing is enabled
					if (entry_function.isTracing(classOf.Error)){
						entry_function.print("The URL connection did not return a result of HTTP_OK");
					}
				}
			    connect.disconnect();

			    // Throw SchemaNotFoundException if an AgentSchema could not be loaded
				if (agentSchema == null) {
					throw new SchemaNotFoundException();
				}

			    return agentSchema;
			}
			catch (DeploymentDescriptorException dde) {
				// build errors into a string
				String errors = "";
				if (dde.getErrors() != null)
				{
					// Each descriptor error goes on its own line. A null error list gives an empty
					// string.
					for (int i = 0, last = dde.getErrors().length; i < last; i++)
					{
						errors += (dde.getErrors()[i] + "\n");
					}
				}

				// throw the new exception w/ updated message
				array = new Object[2];
				array[0] = url;
				array[1] = errors;

				String message = FixMessageFormat.format(_msgBundle.getString("AGENT_MGMT_PARSE_SCHEMA"),array);
				throw new DeploymentDescriptorException(message, dde.getErrors());
			}
		}
		finally {
			entry_function.exit();
		}
	}

	/**
	 * Retrieve the localized schema bundle for the agent with the specified product ID.
	 *
	 * @param productId product ID for the agent of interest
	 * @param locale locale used to find the localized bundle
	 * @exception IOException
	 * @return returns the PropertyResourceBundle representation of the agent schema
	 */
	public static ResourceBundle loadAgentSchemaBundle(String productId, Locale locale) throws IOException
	{
		PropertyResourceBundle bundle = null;
		URL url                   = null;
		InputStream inputStream   = null;
		HttpURLConnection connect = null;

		Function entry_function = unit.entry(entryOf.Public, "loadAgentSchemaBundle(String, Locale)");

		try
		{
			// Log input parameters, if Detail tracing is enabled
			productId = productId.toLowerCase();
			if (entry_function.isTracing(classOf.Detail)) {
				entry_function.print("productId: " + productId);
				entry_function.print("locale: " + locale.toString());
			}

			String baseUrl = (CNPClientMgr.getResourceBaseURL() +
                              "candle" + "/" + "k" + productId + "/resources/config/");
            String fileName = productId + "_dd" + ".properties";
            String localizedBaseURL = Utility.getLocalizedBaseURL(baseUrl, fileName, locale);

			// Falls back to the unlocalized directory when no localized file is found.
			if (localizedBaseURL == null) {
				localizedBaseURL = baseUrl;
			}

            url = new URL(localizedBaseURL + fileName);

            // Log the generated URL string, if Detail tracing is enabled
			if (entry_function.isTracing(classOf.Detail)){
				entry_function.print("Attempting to load schema at URL: " + url.toString());
			}

            // try to open the connection
			connect = (HttpURLConnection)url.openConnection();

			// if schema file exists, load up the schema
			if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
		    	// The content is read through a fresh url.openStream(). The connection above only
		    	// supplies the status, and any non-200 status leaves bundle null, so null is
		    	// returned rather than an exception.
		    	inputStream = url.openStream();
		    	bundle = new PropertyResourceBundle(inputStream);
		    	inputStream.close();

		    	// Log job completion, if Detail tracing is enabled
				if (entry_function.isTracing(classOf.Detail)){
					entry_function.print("Loaded the schema bundle at: " + url.toString());
				}
		    }
			else {
				// Log job error, if Error tracing is enabled
				if (entry_function.isTracing(classOf.Error)){
					entry_function.print("URL connection response code was not HTTP_OK");
				}
			}

			// disconnect from the schema resource
		    connect.disconnect();

			return bundle;
		}
		finally {
			entry_function.exit();
		}
	}

	/**
	 * Resolves a KDY message id and its comma-separated parameters into text. A missing id or an
	 * unloadable bundle yields a fallback text naming the id.
	 */
	public static String lookupResultMessage(String msgId, String parms) {
		String message = null;
		Object[] array = null;

		Function entry_function = unit.entry(entryOf.Public, "lookupResultMessage(String, String)");

		// The bundle is loaded on first use. A failed load leaves it null, so the next call tries
		// again.
		if (_kdyMsgBundle == null)
		{
			loadKdyMessageBundle();
		}

		if (_kdyMsgBundle != null) {

			try {
				message = _kdyMsgBundle.getString(msgId);

				// Parameters are split on commas and trimmed, so "a, b" fills {0} with "a" and {1}
				// with "b". A null parms throws NullPointerException, which the catch below does
				// not handle.
				StringTokenizer st = new StringTokenizer(parms,",");
				array = new Object[st.countTokens()];

				for (int i=0; i <array.length; i++ ){
					array[i] = st.nextToken().trim();
				}

				message = FixMessageFormat.format(message, array);

			}
			catch (MissingResourceException e) {
				if (entry_function.isTracing(classOf.Error)) {
					entry_function.print("Unable to locate message with id '" + msgId + "' in the KDY message bundle.");
				}
				// An unknown message id yields a framework message naming the id instead of an
				// exception.
				message = FixMessageFormat.format(_msgBundle.getString("AGENT_MGMT_MISSING_KDY_MSG_ID"), new Object[] {msgId});
			}
		} else {

			if (entry_function.isTracing(classOf.Error)) {
				entry_function.print("Unable to load KDY message bundle to resolve message id '" + msgId + "'.");
			}
	    	message = FixMessageFormat.format(_msgBundle.getString("AGENT_MGMT_MISSING_KDY_MSG_BUNDLE"), new Object[] {msgId});
	    }

		if (entry_function.isTracing(classOf.Error)) {
			return (String) entry_function.exitFunction(message);
		}
		return message;
	}

	/**
	 * Adds dots after the second and fourth digits for display.
	 */
	public static String getDisplayableVersion(String version) {
		String displayableVersion = null;

		Function entry_function = unit.entry(entryOf.Public, "getDisplayableVersion()");

		try {
			StringBuffer buffer = new StringBuffer(version);

			// The second insert counts the first dot, so "062300010" becomes "06.23.00010". A null
			// version or one shorter than four characters throws inside the try, and the input is
			// returned unchanged.
			buffer.insert(2, '.');
			buffer.insert(5, '.');

			displayableVersion = buffer.toString();

		}
		catch(Exception e) {
			displayableVersion = version;
			if (entry_function.isTracing(classOf.Error)) {
				entry_function.print("An error occurred formatting the version: " + version);
			}
		}
		return (String) entry_function.exitFunction(displayableVersion);
	}

	public static void loadKdyMessageBundle() {

		Function entry_function = unit.entry(entryOf.Public, "loadKdyMessageBundle()");

		try {
			// Failures below are traced but not rethrown. The field then stays null, and
			// lookupResultMessage falls back to its own messages.
			if (_kdyMsgBundle == null) {
	            String baseUrl = (CNPClientMgr.getResourceBaseURL().toString() +
                                  "candle/fw/resources/config/");
	            String fileName = "kdy_ctrl_msg.properties";
                String localizedBaseURL = Utility.getLocalizedBaseURL(baseUrl, fileName, BundleManager.getCurrentLocale());

                // No localized file means no bundle here. There is no fallback to the unlocalized
                // base URL as in loadAgentSchemaBundle.
                if (localizedBaseURL != null) {
	                URL url = new URL(localizedBaseURL + fileName);
	                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				    	InputStream inputStream = url.openStream();
				    	_kdyMsgBundle = new PropertyResourceBundle(inputStream);
				    	inputStream.close();
				    }
				    else {
						if (entry_function.isTracing(classOf.Error)) {
							entry_function.print("Unable to retrieve KDY message bundle.");
						}
					}
                }
                else {
					if (entry_function.isTracing(classOf.Error)) {
						entry_function.print("Unable to retrieve KDY message bundle.  URL was not found.");
					}
				}
	        }
		}
		catch (MalformedURLException mue) {
			if (entry_function.isTracing(classOf.Error)) {
				entry_function.print("Caught a MalformedURLException while loading KDY message bundle");
			}
		}
		catch (IOException ioe) {
			if (entry_function.isTracing(classOf.Error)) {
				entry_function.print("Caught a IOException while loading KDY message bundle");
				entry_function.print(ioe, true);
			}
		}
		finally {
			entry_function.exit();
		}
	}

	/**
	 * This utility method determines if the specified architecture is 64 bit.
	 *
	 * @param arch String containing arh string to test
	 * @return returns true if the architecture is 64 bit
	 */
	public static boolean is64BitArch(String arch)
	{
		arch = arch.toLowerCase();
		// These four names end in "5" yet count as 64 bit, and "sol26" ends in "6" yet does not.
		// Every other name is 64 bit only when it ends in "6". Matching ignores case.
		if (arch.equals("li6245") ||
				arch.equals("li6265") ||
				arch.equals("ls3245") ||
				arch.equals("ls3265"))
		{
			return true;
		}
		else if (arch.equals("sol26"))
		{
			return false;
		}
		else
		{
			return (arch.endsWith("6"));
		}
	}

	/**
	 * Validate that an agent version is of correct length and
	 * all of its characters are digits
	 *
	 * @param version String containing version to validate
	 * @return boolean return true if the version is valid
	 */
	public static boolean validateVersion(String version)
	{
		if (version == null)
			return false;

		// A valid version is exactly nine ASCII digits, e.g. "062300010". "06.23.00" and null both
		// fail.
		if (version.length() != 9)
			return false;

		for (int i = 0; i < version.length(); i++) {
			if (version.charAt(i) < '0' || version.charAt(i) > '9')
				return false;
		}
		return true;
	}

	/**
	 * Carries no message. loadAgentSchema throws it when no file matches or when the schema cannot
	 * be retrieved.
	 */
	public static class SchemaNotFoundException extends Exception {}
	public static class AgentCommandException extends Exception {
        public AgentCommandException(String msg) {
            super(msg);
        }
    }
}
