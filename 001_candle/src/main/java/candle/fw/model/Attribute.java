/*
 * Holds the metadata of one attribute in a property set and uses it to turn provider row values
 * into display text and back again. On the static side, caches map attribute ids to Attribute
 * objects, group keys to lists of member ids, and affinity keys to group names. These caches are
 * filled by issuing ATTRIBUTE_TYPE requests through RequestFactory. They are emptied by shutdown,
 * or by a state listener when the server is reported unavailable. On the instance side, initialize
 * checks the required properties, picks a Format for the data type and builds the shared default
 * property sets that getProperty falls back on. format then tries enumeration mapping, date,
 * number or text formatting, an optional reflective semantic-type formatter and numeric quoting in
 * that order, while unFormat, toNumber, applyScale, unscale and applyPrintf handle the reverse
 * conversion, scale and radix.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.Null;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.SegmentedString;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.Set;
import com.objectspace.jgl.UnaryPredicate;

import java.awt.Font;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Attribute metadata used to convert the data in a provider row to the
* presented attribute value.
*
* Contents under KEY "-16016A" that define Alternative Attribute options.
* --------------------
*  
*  The contents under this KEY can be used to modify the default behaviour of a
*  specific attribute.
*  
* Data Item                Data Subject       Possible Values 
* ------------------------------------------------------------------------
* "ALIGNLEFT"          - alignment             - property's existence
* "ALIGNRIGHT"         - alignment             - property's existence
* "ALIGNCENTER"        - alignment             - property's existence
* "EVENTSEVERITY"      - att is a severity val - property's existence
* "NORESOLVE"          - do not resolve val    - property's existence
* "HISTORICALTIMESTAMP"- att is a htimestamp   - property's existence
* "DISTR"              - for distribute only   - value
*/
public class Attribute implements PBased, Model, FactoryBased {
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Set to true once in the static initializer when the KFW_DATA system property is defined at
     * class load time.
     */
    private static boolean isServer = false;

    /**
     * Trace unit from which every method opens its Function entry. It is assigned first in the
     * static initializer, so any static code that runs afterwards can trace.
     */
    static Unit unit = null;
    /**
     * The state listener registered by addSystemListener. A null value means none is registered.
     * shutdown removes it and sets it back to null, and init registers a new one only while it is
     * null.
     */
    private static PBasedModel.Listener systemListener;

    /**
     * Attribute cache. make stores each attribute under two keys, "-16002.-16003" and
     * "-16000.-1022", and getAttributesInGroup stores it under its -1020 id. Most reads and writes
     * hold the Attribute.class lock.
     */
    private static Hashtable attributes;
    /**
     * Cache of group-name Arrays keyed by the affinity plus constraint flags, as built in
     * getAttributeGroupNamesWithConstraints. Stored and returned values are copies, so callers
     * never hold the cached instance.
     */
    private static Hashtable attributeGroups;
    /**
     * Per-group lists of attribute ids for requests that used flag -16027. The Attribute objects
     * themselves live in attributes, and the ids are resolved through it on each cache hit.
     */
    private static Hashtable situationAttributeGroups;
    /**
     * Per-group lists of attribute ids for any flag other than -16027, including a null flag,
     * filled the same way as situationAttributeGroups.
     */
    private static Hashtable reportAttributeGroups;
    /**
     * Names whose lookup returned nothing or failed. getAttribute and make return null for these
     * without issuing another request until clearAttributeCache empties the set.
     */
    private static HashSet notFound;
    /**
     * Public and not final, so it can be reassigned. getAttribute tests names against whatever
     * value it holds at call time.
     */
    public static String SIT_ATTRIBUTE_PREFIX = "*SIT*";

    /**
     * Shared calendar that format uses only to read the year of a date. format holds the lock on
     * getClass() around setTime and get, because both calls change this one shared instance.
     */
    private static Calendar calendar;

    /**
     * Built with the default locale when the class loads. decimalSep is taken from it once, so a
     * later change of the default locale does not reach toNumber, which looks for this character
     * to cut off fractions.
     */
    static DecimalFormat DECIMAL_FORMAT = new DecimalFormat();
    public static char decimalSep;
    static {
        decimalSep = DECIMAL_FORMAT.getDecimalFormatSymbols().getDecimalSeparator();
    }

    private boolean strictTypeAdherence = false;
    /**
     * Loaded by name in the static initializer and left null when the class cannot be found.
     * format, unFormat and validate then skip or ignore semantic-type handling. The two Method
     * fields are looked up lazily on first use and kept for every later call.
     */
    public static Class classObjectTypeMgr = null;
    public static Method methodGetFormattedProperty = null;
    public static Method methodGetUnFormattedProperty = null;

    /**
     * Codes compared by exact string equality against property -16029 in isPureEvent,
     * isPolledEvent and isDeltaOREvent.
     */
    static final String PURE_EVENT = "E";
    static final String POLLED_EVENT = "P";
    static final String DELTAOR_EVENT = "O";

    /**
     * Backing property store. A shallow copy shares this same object with its source, so
     * putProperty on either one, including the radix that toNumber stores, is seen by both.
     */
    private MutablePBased _set;

    /**
     * Chosen by _initFormatString. It is a default-locale NumberFormat for types 2 and 16 (or null
     * when the scale is 0), FW_Utility.dFormatShort for type 8, and null otherwise. formatNumber
     * swaps it temporarily, and applyFormat changes its settings in place.
     */
    private Format _format;

    // cached grouping separator of the default locale
    private static String numberSeparator = null;
    /**
     * Range limits of long as BigDecimal. toNumber compares 8-byte integer results against them,
     * after shifting by the scale, and throws NumberFormatException when a value falls outside.
     */
    private static BigDecimal maxDecimalLong = new BigDecimal(Long.MAX_VALUE);
    private static BigDecimal minDecimalLong =
        new BigDecimal(Long.MIN_VALUE);

    public static final String AttributeClass = "candle.fw.model.Attribute";

    /**
    * Reserved Attribute value.
    */
    public static final String AsteriskAttribute = "*";

    /**
    * Reserved Attribute value.
    */
    public static final String HiddenAttribute = "H";

    /**
    * Reserved Attribute value.
    */
    public static final String InfoAttribute = "I";

    /**
    * Reserved Attribute value.
    */
    public static final String ReservedAttribute = "R";

    /**
     * Bundle used for the aggregation modifier texts in localizeValue, the empty-enumeration text
     * in mapEnum and the style names compared in getFont.
     */
    private static final Bundle bundle = KfwBundle.getBundle();

    /**
     * strType is the empty string. It serves as the -16040 marker for non-numeric types and as the
     * empty printf pattern in the integer defaults. longType holds 0, the type used when -16005 is
     * missing. Because 0 is not 2, 8 or 16, such attributes take the text paths in format,
     * unFormat and validate.
     */
    public static final String strType = "";
    public static final Long longType = new Long(0L);

    /**
     * Default property sets shared by every instance. Both are built once by the first attribute
     * that completes _initDefaults. getProperty reads _intDefSet for type 2 and _strDefSet for
     * every other type, type 16 included, when a key is missing from _set.
     */
    private static PropertySet _intDefSet;
    private static PropertySet _strDefSet;

    static final long serialVersionUID = 1975310446712233765L;

    static {

        // The unit must exist before any traced code in this block or any method runs, so it is
        // created first.
        unit = new Unit("Attribute", "candle.fw.model", "1.104.1.4");
        Function function = unit.entry(entryOf.Public, "static()");

        // Only the existence of the system property matters here. Its value is not read.
        if (System.getProperty("KFW_DATA") != null) {
            isServer = true;
        }

        // System lifecycle methods will be invoked to init/shutdown static
        // fields
        attributes = new Hashtable();
        attributeGroups = new Hashtable();
        situationAttributeGroups = new Hashtable();
        reportAttributeGroups = new Hashtable();
        notFound = new HashSet();
        calendar = Calendar.getInstance();

        // Registering the listener here means cache clearing on server loss works from class load
        // onwards, without needing a call to init.
        addSystemListener();

        SingletonManager.add(attributes);
        SingletonManager.add(attributeGroups);
        SingletonManager.add(situationAttributeGroups);
        SingletonManager.add(reportAttributeGroups);
        SingletonManager.add(notFound);
	
	// Loaded reflectively, so the model compiles and runs without the presentation class. Any
	// failure is only traced and leaves classObjectTypeMgr null.
	try {
            classObjectTypeMgr =
                Class.forName("candle.fw.pres.ObjectTypeMgr");
        } catch (Exception e) {
	    if (function.isTracing(classOf.Detail)) 
            function.print(e, true);
        }
	function.exit();
    }

    // ////////////////////////////////////////////////////////////////////////
    // Attribute Specific Methods
    // ////////////////////////////////////////////////////////////////////////

    public void enforceTypeAdherence() {
        // Sets the flag to true. No method of this class clears it again.
        strictTypeAdherence = true;
    }

    /**
     * Re-registers the state listener after shutdown. The caches are not repopulated here; they
     * fill again on demand through getAttribute, make and getAttributesInGroup.
     */
    public static void init() {
	Function function = unit.entry(entryOf.Public, "init()");	    
	if (systemListener == null) {
	    addSystemListener();
	}
	function.exit();
    }

    /**
     * Clears the caches before removing the listener. classObjectTypeMgr, the cached Methods and
     * the shared default sets are kept, so attributes created after shutdown still find their
     * defaults.
     */
    public static void shutdown() {
	Function function = unit.entry(entryOf.Public, "shutdown()");
	clearAttributeCache();
	
        if (systemListener != null) {
            SystemStateMgr.removeStateListener(systemListener);
            systemListener = null;
        }	
	function.exit();
    }
    /**
     * Called by shutdown and by the state listener. All five caches are cleared under one lock, so
     * code that reads them inside synchronized(Attribute.class) sees either all entries or none.
     */
    public static void clearAttributeCache() {
	
	Function function = unit.entry(entryOf.Public, "clearAttributeCache()");
	
	synchronized (Attribute.class) {
	    attributes.clear();
	    attributeGroups.clear();
	    situationAttributeGroups.clear();
	    reportAttributeGroups.clear();
	    notFound.clear();
	}
	function.print("*** Attribute cache has been cleared ***");
	function.exit();
    }

    /**
    * Get an Attribute by application, group and name.
    */
    public static Attribute getAttribute(
        String application,String group,String name)
        throws FailedOperationException {
	
        // Builds a dotted id and delegates to getAttribute(String). The application and group are
        // each added with a trailing dot only when non-empty. For example, ("cfi","APPMON","CPU")
        // gives "cfi.APPMON.CPU", and (null,"","CPU") gives just "CPU".
        Function function =
            unit.entry(entryOf.Public, "getAttribute(String,String,String)");

        if ((name == null) || (name.length() == 0)) throw new IllegalArgumentException();

        Attribute message = null;

        try {
            StringBuffer sb = new StringBuffer();

            if ((application != null) && (application.length() > 0)) {
                sb.append(application + ".");
            }

            if ((group != null) && (group.length() > 0)) {
                sb.append(group + ".");
            }

            sb.append(name);

            // Any exception from the inner call, including its own FailedOperationException, is
            // traced and replaced by a new FailedOperationException. A null result, meaning not
            // found, is passed back unchanged.
            message = getAttribute(sb.toString());
        } catch (Exception e) {
            if(function.isTracing(classOf.Detail)) {
	        function.print(
	            "EXCEPTION: Retrieving attribute: " + "("
                + ((application==null) ? "" :
	            application) + "," + ((group==null) ? "" : group)
	            + "," + name + ")");
	        function.print("EXCEPTION: " + e.toString());
	    }
            throw new FailedOperationException();
        }

        return (Attribute)function.exitFunction(message);
    }

    /**
    * Get an Attribute by its id. Situation attributes and pseudo attributes
    * starting with "*" are built locally, all others are looked up in the
    * cache and requested when missing.
    * 
    * @param  name the attribute id
    * 
    * @return Attribute
    */
    public static Attribute getAttribute(String name)
        throws FailedOperationException {
	
        Function function =
            unit.entry(entryOf.Public, "getAttribute(String)");
        // An empty name is treated as a caller error and throws IllegalArgumentException rather
        // than FailedOperationException.
        if ((name == null) || (name.length() == 0)) throw new IllegalArgumentException();

        // if we are dealing with a Situation attribute
        if (name.startsWith(SIT_ATTRIBUTE_PREFIX) == true) {
            
            // the situation name follows the prefix
            String sitName = name.substring(SIT_ATTRIBUTE_PREFIX.length());
                         
            // This test must come before the asterisk branch, because "*SIT*" also starts with
            // "*". For example, "*SIT*HighCPU" yields a new SituationAttribute for "HighCPU".
            // These attributes are built on every call and never cached.
            return (Attribute)function.exitFunction(new SituationAttribute(sitName));
        } else if (name.startsWith(AsteriskAttribute) && (name.length() > 1)) {
            // Only a name that is longer than a bare "*" reaches this branch. For "*TAB.COL" the
            // text after the first dot, "COL", becomes the name. "*ABC", which has no dot, keeps
            // "*ABC" unchanged.
            int iDot = name.indexOf('.');

            if (iDot > 0) {
                name=name.substring(iDot + 1);
            }
            // Built with the no-argument constructor, so initialize never runs. There is no
            // _format, and the id, table and display name are all set explicitly to the short
            // name. Type 4, which isSupportedType maps to String, makes format treat values as
            // text. These attributes are not cached.
            Attribute pseudoAttribute = new Attribute();
            pseudoAttribute.putProperty("-1022",name);
            pseudoAttribute.putProperty("-1020",
                name + "." + name);
            pseudoAttribute.putProperty("-16002", name);
            pseudoAttribute.putProperty("-16000", name);
            pseudoAttribute.putProperty("-16003", name);
            pseudoAttribute.putProperty("-16005", new Long( 4L));
            pseudoAttribute.putProperty("-16006", new Long( 1L));
            
            return (Attribute)function.exitFunction(pseudoAttribute);
        }
        
        // Check the attribute cache first
        Attribute message = null;
        // Only the cache read holds the lock. The notFound test and the request below run outside
        // it, so two threads can both request the same missing name.
        synchronized (Attribute.class) {
            message = (Attribute)attributes.get(name);
        }

        // Request the attribute unless it is cached or known to be missing
        if ((message != null)
            || (notFound.get(name) != null)) {
          // Reached both for cache hits and for names already known to be missing. In the second
          // case message is still null and is returned without a new request or an exception.
          if(function.isTracing(classOf.Detail)) {
          function.print("Attribute: " + name + ", found in attribute cache");
          }
        } else {
            try {
                // The fetched attribute is not stored in attributes by this method; entries are
                // added by make and getAttributesInGroup. A null result marks the name as not
                // found and returns null. An exception also marks the name, and is then rethrown
                // as FailedOperationException.
                PBasedRequest r =
                    RequestFactory.makeRequest(
                        "ATTRIBUTE_TYPE",
                        0,
                        "ATTRIBUTE_TYPE",
                        name);
                r.execute();
                message = (Attribute)r.getResult();
                if (message == null) {
                    notFound.put(name);
                    if(function.isTracing(classOf.Detail)) {
                        function.print("ERROR: Retrieving attribute: (" + name + ")");
                        function.print("ERROR: Attribute has been added to the Not Found cache");
                    }
                }
            } catch (Exception e) {
                notFound.put(name);
                if(function.isTracing(classOf.Detail)) {
                function.print("EXCEPTION: Retrieving attribute: (" + name + ")");
                    function.print("EXCEPTION: Attribute has been added to the Not Found cache");
                    function.print("EXCEPTION: " + e.toString());
                }
                throw new FailedOperationException();
            }
        }

        return (Attribute)function.exitFunction(message);
    }

    /**
    * Get the attribute metadata by group.
    * 
    * @param  affinity String
    * @param  group String
    * 
    * @return 
    */
    public static Array getAttributesInGroup(
        String affinity,
        String group) {
        
        // Shortcut that calls the three-argument form with useReport false, which selects flag
        // -16027 and the situation group cache.
        Function function =
            unit.entry(entryOf.Public, "getAttributesInGroup(String,String)");

        return (Array) function.exitFunction(getAttributesInGroup(affinity, group, false));
    }
    
    public static Array getAttributesInGroup(
        String affinity,
        String group,boolean useReport) {
        
        Function function =
            unit.entry(entryOf.Public, "getAttributesInGroup(String,String,boolean)");

        // Passes no application, so the cache and request key is just the group name.
        return (Array) function.exitFunction(getAttributesInGroup(null, affinity, group, useReport));
    }

    public static Array getAttributesInGroup(
        String application,
        String affinity,
        String group,boolean useReport) {
        
        Function function =
            unit.entry(entryOf.Public, "getAttributesInGroup(String,String,String,boolean)");

        // useReport chooses the flag constraint: -16028 for reports and -16027 otherwise. The flag
        // also selects the cache, because only -16027 uses situationAttributeGroups.
        return (Array) function.exitFunction(getAttributesInGroup(
            application,
            affinity,
            group,
            useReport ? "-16028" : "-16027"));
    }

    public static Array getAttributesInGroup(
        String application,
        String affinity,
        String group,
        String flagType) {
        
        Function function =
            unit.entry(entryOf.Public, "getAttributesInGroup(String,String,String,String)");

        // The group is required. The affinity may be null or empty, but its use in the filter
        // below may then throw, and that exception is swallowed there.
        if ((group == null) || (group.length() == 0)) throw new IllegalArgumentException();
                
        // The group string sent in will be simply the attribute group name,
        // like: APPMON
        // The cache key, unique to the graph for this app, will be:
        //   cfi.APPMON
        //
        StringBuffer sb = new StringBuffer();

        if ((application != null) && (application.length() > 0)) {
            sb.append(application + ".");
        }

        sb.append(group);

        // For example, application "cfi" and group "APPMON" give "cfi.APPMON", and a null
        // application gives "APPMON".
        String attributeGroupGraphKey = sb.toString();
        
        Array attributeGroup = null;
	
        // A flag of exactly "-16027" reads the situation cache. Any other flag, including null,
        // reads the report cache.
        synchronized (Attribute.class) {
            if ("-16027".equals(flagType)) {
                attributeGroup = (Array)situationAttributeGroups.get(attributeGroupGraphKey);
            } else {
                attributeGroup = (Array)reportAttributeGroups.get(attributeGroupGraphKey);
            }
        }

        // A cached group holds only attribute ids. Each id is resolved through attributes on every
        // hit, and ids without an entry are skipped. The result is always a new Array, so callers
        // cannot change the cached id list.
        if (attributeGroup != null) {
            Array ag = new Array();
            
            for (Enumeration e = attributeGroup.elements();
                e.hasMoreElements();
                ) {
                String key = (String)e.nextElement();
                Attribute existingAttribute = (Attribute)attributes.get(key);
                
                if (existingAttribute != null) {
                    ag.add(existingAttribute);
                }
            }
            
            attributeGroup = ag;
        } else {
            Array result = null;
            try {
                // Requests all attributes whose -16002 value matches the group key. When a flag is
                // given, it is sent as a constraint set to TRUE.
                PBasedRequest r =
                    RequestFactory.makeRequest(
                        "ATTRIBUTE_TYPE",
                        0,
                        "-16002",
                        attributeGroupGraphKey);

                if (flagType != null) {
                    r.putConstraint(flagType, Boolean.TRUE);
                }
                
                r.execute();

                result = (Array)r.getResult();
                
                Hashtable hash;
                
                if ("-16027".equals(flagType)) {
                    hash = situationAttributeGroups;
                } else {
                    hash = reportAttributeGroups;
                }
                
                // Each returned attribute is cached under its -1020 id, and that id is added to
                // the group's list. All of this happens under one lock, so other threads never see
                // the group entry without its attributes. A null result makes result.elements()
                // throw, which ends in FailedOperationException.
                synchronized (Attribute.class) {
                    Array ag = new Array();
                    for (Enumeration e = result.elements(); e.hasMoreElements();){
                        Attribute a = (Attribute)e.nextElement();
                        String key = (String)a.getProperty("-1020");
                        ag.add(key);
                        attributes.put(key, a);
                    }
                    hash.put(attributeGroupGraphKey, ag);
                }

            } 
            catch (Exception e) {
                if(function.isTracing(classOf.Error)) {
                    // Groups whose names contain "(" are not traced, although the exception is
                    // still thrown.
                    if ((group.indexOf("(") < 0)) {
                        function.print("EXCEPTION: Retrieving attributes in group: (" + ((affinity==null) ? "" : affinity) + "," + group + ")");
                        function.print("EXCEPTION: " + e.toString());
                    }
                }
                throw new FailedOperationException();
            }

            // On a fresh fetch the request's own Array is passed on to the filter, not the id list
            // that was cached.
            attributeGroup = result;
        }

        // return an empty group rather than null
        if (attributeGroup == null) {
            attributeGroup = new Array();
        }

        // filter based on affinity
        Affinity cmsAffinity = AffinityHelper.getCMSAffinity();
        // Any exception in this block is caught and ignored. In that case the group is returned
        // without the affinity filter.
        try {
            Array filteredArray = new Array();
            Affinity affAtg = new Affinity(affinity );

            // Derives the application version used for filtering. allSet(1) and world mode both
            // raise it to 0xFFF, and allClear(1) forces 1. For example, an affinity with version 5
            // and neither flag set keeps 5.
            int appVer = affAtg.getVersion();               
            if (affAtg.allSet(1))
                appVer = 0xFFF;
            
            if (affAtg.allClear(1))    
               appVer = 1;
               
           // World mode means the affinity's systems equal the global or the CMS affinity. Such an
           // application accepts every attribute, because appVer becomes 0xFFF and each attVer
           // becomes 1.
           boolean world = affAtg.systems().equals(Affinity.globalAffinity()) || affAtg.systems().equals(cmsAffinity);
           if(world)
               appVer = 0xFFF;

            Enumeration e = attributeGroup.elements();
            if(function.isTracing(classOf.Detail))
                function.print("Start attribute Filter pass, App Affinity: "+ affAtg + ", version= " + appVer);

            while (e.hasMoreElements())
            {    
                Attribute a = (Attribute)e.nextElement();
                
                // Each attribute's own affinity string comes from property -16004, and its version
                // is compared against appVer.
                String affinityString = (String)a.getProperty("-16004");
                
                Affinity affAttribute = new Affinity(affinityString);                 
                int attVer = affAttribute.getVersion();
                if(function.isTracing(classOf.Detail))
                   function.print("Attribute: " + a.getProperty("-1020") + ", Affinity: " + affinityString + ", version = " + attVer);
                if(world)
                    attVer = 1;

                // An attribute is kept when any of these tests holds. For example, with appVer 5
                // and no flags set, an attribute with version 3 passes and one with version 7 is
                // dropped, unless its own affinity has allSet(0).
                if(affAttribute.allSet(0) || affAtg.allSet(0) || affAtg.allSet(1) || affAtg.allClear(1) || (appVer == 1) || appVer >= attVer)
                {   
                   if(function.isTracing(classOf.Detail))
                       function.print("Passes filter, added to available attributes");
                    filteredArray.add(a);
                }   
            }   

            // Copies the kept attributes into a new Array before clearing filteredArray, so
            // clearing does not empty the returned result.
            attributeGroup  = new Array(filteredArray);
            filteredArray.clear();
            filteredArray = null;
        }   
        catch (Exception exp) 
        {}
        return (Array)function.exitFunction(attributeGroup);
    }
    
    /**
    * Get the attribute names by group.
    * 
    * @param  suiteName String
    * @param  groupName String
    * 
    * @return 
    */
    public static Array getAttributeNames(String suiteName, String groupName) {
        
	  Function function =
	       unit.entry(entryOf.Public, "getAttributeNames(String,String)");
	  
        // Unlike getAttributesInGroup, this method caches nothing, applies no affinity filter and
        // no flag constraint, and returns a null result unchanged.
        if ((groupName == null) || (groupName.length() == 0))
        throw new IllegalArgumentException();

        Array attributes = null;

        try {
	      StringBuffer sb = new StringBuffer();
	    
	      // An optional suite prefix is joined with a dot, just as in the other lookups. For
	      // example, ("cfi","APPMON") sends "cfi.APPMON".
	      if (suiteName != null && suiteName.length() > 0 ) {
                  sb.append(suiteName + ".");
	      }    
	        
      	  sb.append(groupName);
	      PBasedRequest r = RequestFactory.makeRequest(
                                      "ATTRIBUTE_TYPE", 
                                      0, 
                                      "-16002",
                                      sb.toString());            
            r.putConstraint("-2007", new Array( 1, "-1022"));
            r.execute();
            
            attributes = (Array)r.getResult();
        } catch (Exception e) {
            if(function.isTracing(classOf.Error)) {
	        function.print("EXCEPTION: Retrieving attribute names in group: (" 
                + ((suiteName==null) ? "" : suiteName) + "," + groupName + ")");
                function.print("EXCEPTION: " + e.toString());
            }
            // Any failure, including a request or execution error, is traced at Error level and
            // rethrown as FailedOperationException.
            throw new FailedOperationException();
        }
        
        return (Array)function.exitFunction(attributes);
    }
    
    /**
    * Get the attribute group names for an affinity.
    * 
    * @param  affinity String
    * @param  constraints PropertySet -- additional request constraints
    * @param  useReport boolean
    * 
    * @return Array -- the attribute group names returned for the affinity and constraints
    */
    public static Array getAttributeGroupNamesWithConstraints(
        String affinity,
        PropertySet constraints,
        boolean useReport) {
	
	Function function =
                unit.entry(entryOf.Public, "getAttributeGroupNamesWithConstraints(String, PropertySet, boolean)");

	// A null or empty affinity is rejected with IllegalArgumentException before any request is
	// made.
	if ((affinity == null) || (affinity.length() == 0))
            throw new IllegalArgumentException();

        // The cache key is the affinity followed by the constraint settings,
        // like: FUA::FTT
	
	Array groups = null;
	
        // The key is the affinity plus three T/F flags. For example, "FUA" with -1022 TRUE, -16059
        // absent and -16023 TRUE becomes "FUA::TFT", and null constraints give just "FUA".
        // useReport is not part of the key, so calls that differ only in useReport share one
        // entry. Constraint values must be Booleans, or the casts throw.
        StringBuffer sb = new StringBuffer(affinity);
                    
        if (null != constraints)
        {
            if (((Boolean)constraints.getProperty("-1022",Boolean.FALSE)).booleanValue())
                sb.append("::T");
            else
                sb.append("::F");
            
            if (((Boolean)constraints.getProperty("-16059",Boolean.FALSE)).booleanValue())
                sb.append("T");
            else
                sb.append("F");
            
            if (((Boolean)constraints.getProperty("-16023",Boolean.FALSE)).booleanValue())
                sb.append("T");
            else
                sb.append("F");
        }
	
	// The cached Array is copied while the lock is held, so the caller's copy can be changed
	// freely.
	synchronized (Attribute.class) {
	              groups = (Array)attributeGroups.get(sb.toString());
                           if (groups!=null)
	    groups = new Array(groups);
        }

        if(function.isTracing(classOf.Detail) && groups!=null)
            function.print("Attribute Group for Application(" + affinity + "), appKey: " + sb + " found in cache");
	
	if (groups == null)
	{
		try {
		    // Asks for group names (-2007 with "-16002") for the affinity. The caller's
		    // constraints are added first, and the -2007 and use-flag constraints are added after
		    // them.
		    PBasedRequest r = RequestFactory.makeRequest(
		      "ATTRIBUTE_TYPE", 
		      0, 
		      "-16004", 
		      affinity);
		    if (null != constraints){
		          r.putConstraints(constraints);
	        }
		    r.putConstraint("-2007", new Array( 1, "-16002"));
		    if (useReport)
      	          r.putConstraint("-16028", Boolean.TRUE);
		    else
		      r.putConstraint("-16027", Boolean.TRUE);
		    r.execute();
		    
		    groups = (Array)r.getResult();
		    
		    // Only non-null results are cached, and they are stored as a copy. A null result is
		    // returned as null and requested again on the next call.
		    if (groups!= null) {
                        synchronized (Attribute.class) {
			attributeGroups.put(sb.toString(), new Array(groups));
                             }
			if(function.isTracing(classOf.Detail))
			function.print("Attribute Group for Application( " + affinity + ") appKey: " + sb + " added to cache");
		    }
		}
		catch (Exception e) {
		          if(function.isTracing(classOf.Error)) {
                function.print("EXCEPTION: Retrieving attribute group names in application: (" + affinity + ")");
	                function.print("EXCEPTION: " + e.toString());
                         }
		    throw new FailedOperationException();
		}
	}
	
    return (Array)function.exitFunction(groups);
    }
    

    /**
    * Converts an array of attributes to a set of attributes.
    * 
    * @param  attributeArray Array 
    * 
    * @return 
    */
    public static Set createAttributeSet(Array attributeArray){
	
	Function function =
                unit.entry(entryOf.Public, "createAttributeSet(Array)");
	// A null or empty array throws IllegalArgumentException. Elements that are equal, meaning they
	// have the same -1020 id, collapse into one entry of the set.
	if ((attributeArray == null) || ( attributeArray.size() == 0)) throw new IllegalArgumentException();

	Set attributes = new HashSet();
	for (Enumeration e = attributeArray.elements(); e.hasMoreElements(); ){
		attributes.add(e.nextElement());
	}
	
        return (Set)function.exitFunction(attributes);
    }    
    

    /**
     * Creates an attribute with an empty property set. Because initialize is not called, there is
     * no _format and no derived -1020, -1021 or -1022 defaults until properties are added.
     */
    public Attribute() {
        _set = new PropertySet();
    }

    /**
     * Delegates to initialize, which replaces _set with the definition's properties and throws
     * InvalidObjException when a required property is missing.
     */
    public Attribute(MutablePBased def) throws InvalidObjException {
        initialize(def);
    }

    /**
    * Produces an Attribute object from a metadata specification. The local
    *     cache is searched first; if the attribute is neither cached nor known
    *     to be missing, a new Attribute is built, localized and cached.
    * 
    * @param  Object
    * 
    * @return Attribute
    */
    public static Object make(Object obj) throws InvalidObjException {
        Function function =
            unit.entry(entryOf.Public, "make(Object)");
        Attribute message = null;
        String name = null;
        if (obj instanceof MutablePBased) {
            
            // The cache key is "-16002.-16003", for example "TAB"+"."+"COL" gives "TAB.COL". A
            // definition without -16002 makes new StringBuffer(null) throw NullPointerException
            // before initialize's own check can run. Any obj that is not a MutablePBased returns
            // null.
            StringBuffer sb = new StringBuffer((String)((MutablePBased)obj).getProperty("-16002"));
            sb.append(".").append((String)((MutablePBased)obj).getProperty("-16003"));
            name = sb.toString();
            if(function.isTracing(classOf.Detail))
              function.print("Attribute id used for cache look-up: " + name );
            // The lookup, build and store steps all happen under one lock, so two threads cannot
            // build the same attribute twice. A name in notFound returns null without building
            // anything.
            synchronized (Attribute.class) {
                message = (Attribute)attributes.get(name);
                if (message == null && notFound.get(name) == null) {
                    if(function.isTracing(classOf.Detail))
                        function.print("Attribute cache look-up failed for attribute: " + name );
                    message = new Attribute();
                    message.initialize((MutablePBased)obj);
                    // Localization runs only here and only once per cached attribute.
                    // localizeEnums replaces each enumeration value with an EnumPair, and running
                    // it again would fail when casting an EnumPair to String.
                    localizeOdiValue(message);
                    attributes.put(name, message);
                    sb.setLength(0);
                    // Adds a second key from -16000 and -1022. The -1022 part falls back to -16003
                    // when initialize found no display name. Both keys refer to the same object.
                    sb.append(message.getProperty("-16000")).append(".").append(message.getProperty("-1022"));
                    attributes.put(sb.toString(), message);
                }
            }
        }
	
        return function.exitFunction(message);
    }
    
    /**
    * Builds an Attribute without caching it or localizing its enumerations.
    */
    public static  Object makeWithoutTranslate(Object obj)
        throws InvalidObjException {
	// Builds a fresh attribute on every call, never caches it, and localizes only the display name
	// (-16009). Enumeration values stay as plain strings, so mapEnum returns their toString text
	// for these attributes.
	Function function =
            unit.entry(entryOf.Public, "make(Object)");
        Attribute message = null;
        if (obj instanceof MutablePBased) {
            message = new Attribute();
            message.initialize((MutablePBased)obj);
            message.putProperty("-16009", localizeValue(message,null));
        }
        return function.exitFunction(message);
    }
    
    public String getOriginalTableName()
    {
       Function function = unit.entry(entryOf.Public, "getOriginalTableName");
       // Reads -16057. When this property is present, localizeValue looks up text by the original
       // table and column instead of by the attribute id.
       String ret = (String) getProperty("-16057");
       return (String) function.exitFunction(ret);
    }
    
    public boolean isSummarized()
    {
       Function function = unit.entry(entryOf.Public, "isSummarized()");
       // containsProperty also checks the shared default sets. The property is therefore counted
       // as present if one of those sets holds it.
       return function.exitFunction(containsProperty("-16057"));
    }
    public String getOriginalColumnName()
    {
       Function function = unit.entry(entryOf.Public, "getOriginalColumnName()");
       String ret= (String) getProperty("-16058");
       return (String)function.exitFunction(ret);	
    }

    private static void localizeOdiValue(Attribute message) {
	Function function = unit.entry(entryOf.Public, "LocalizeOdiValue(Attribute)");
        // The display name must be localized first. localizeValue with no enumeration starts from
        // the existing -16009, or from -1022 when -16009 is absent.
        message.putProperty("-16009", localizeValue(message,null));
        if (null != message.getProperty("-16015")){
            localizeEnums(message, (PropertySet)message.getProperty("-16015"));
        }
	function.exit();
    }
    
    private static void localizeEnums(Attribute message, PropertySet enums) {
	
	Function function =
                unit.entry(entryOf.Public, "localizeEnums(Attribute, PropertySet)");
	if(function.isTracing(classOf.Detail))
            function.print("localized enums for Attribute: " + message.getProperty("-1020"));
        if (enums != null){
            // Each enumeration element's value is replaced in place by an EnumPair of the original
            // value and its localized text. mapEnum, unFormat, getEnumPairForString and
            // convertEnum all depend on finding these pairs.
            Enumeration _enumerations = enums.propertyElements();
            while (_enumerations.hasMoreElements()){
                PropertyElement _enumeration = (PropertyElement)_enumerations.nextElement();
                EnumPair enumPair = new EnumPair((String)_enumeration.getValue(),localizeValue(message, _enumeration));
		_enumeration.setValue(enumPair);
		if(function.isTracing(classOf.Detail))
		function.print("...element pair added: "+enumPair);
            }
        }
	function.exit();
    }
    
    public static String localizeValue (Attribute att, PropertyElement enumeration) {
	
	// Returns the text to display. It starts from the enumeration's raw value when one is given,
	// otherwise from -16009 or -1022. That starting value is kept whenever no non-blank resource
	// text is found.
	Function function = unit.entry(entryOf.Public, "localizeValue(Attribute,PropertyElement)");	
	   boolean hasEnum = false;
	   if (enumeration != null) 
	       hasEnum = true;
	   String localizedValue = (String)att.getProperty("-16009");
	   if ( null == localizedValue ) {
	       localizedValue = (String)att.getProperty("-1022");
	   }
	   String enu = (hasEnum) ? (String)enumeration.getValue() : localizedValue;
	   localizedValue = enu;
	   // begin enum string
	   String id = att.getProperty("-16002") + "." + att.getProperty("-16003");
           // The bundle key suffix is the attribute id, for example "TAB.COL". For enumerations it
           // becomes "TAB.COL.ENUM.<element name>", such as "TAB.COL.ENUM.3".
           StringBuffer keyBuffer = new StringBuffer(id);
           if(function.isTracing(classOf.Detail))
	    function.print("keyBuffer prefix: '" + keyBuffer.toString() + "'");
	   if (hasEnum) {
	       keyBuffer.append(".ENUM." + enumeration.getName());
	       if(function.isTracing(classOf.Detail))
	           function.print("keyBuffer with ENUM added: '" + keyBuffer.toString() + "'");
	   }
	   // Summarized attributes without an enumeration are looked up by their original table and
	   // column. An aggregation modifier is chosen from the first entry of the -16054 sequence,
	   // and an unrecognised type leaves the modifier null.
	   if ( att.isSummarized() && !hasEnum) {
	       String modifier = null;
	       // need aggregation type for modifier and look-up
	       if (att.containsProperty("-16054")) {
	           Sequence types = (Sequence)att.getProperty("-16054");
	           if (types.size() > 0) {
	               String aggType = (String)types.front();
	               if(function.isTracing(classOf.Detail))
	                    function.print("Aggregation Type Key Value for lookup: '"+ aggType +"'");
	               if (aggType.equals("MIN")) {
	                   modifier = bundle.getString("KFWab0001");
	               } else if (aggType.equals("MAX")) {
	                   modifier = bundle.getString("KFWab0002");
	               } else if (aggType.equals("AVG")) {
	                   modifier = bundle.getString("KFWab0003");
	               } else if (aggType.equals("SUM")) {
	                   modifier = bundle.getString("KFWab0004");
	               } else if (aggType.equals("TOT")) {
	                   modifier = bundle.getString("KFWab0005");
	               } else if (aggType.equals("LAT")) {
	                   modifier = bundle.getString("KFWab0006");
	               } else if (aggType.equals("HI")) {
	                   modifier = bundle.getString("KFWab0007");
	               } else if (aggType.equals("LOW")) {
	                   modifier = bundle.getString("KFWab0008");
	               } else if (aggType.equals("EAR")) {
	                   modifier = bundle.getString("KFWab0009");
	               }
	                 if(function.isTracing(classOf.Detail))
	               function.print("localized aggregation modifier: '"+ modifier +"'");
	           } else {
	                if(function.isTracing(classOf.Error)) {
		      function.print("No AGTYP property was found in the ATT_AG_TYPES sequence");
	           }
	       }
	       }
	       
	       //end modifier localization
	       StringBuffer sb = new StringBuffer(att.getOriginalTableName());
	       // The key is "doc" plus a lowercased table prefix plus ":" plus the original
	       // "table.column". An empty -16030 gives "dockcj:T.C", "O4SRV" gives "dockib:T.C", and
	       // any other value is lowercased, so "ABC" gives "docabc:T.C".
	       sb.append(".").append(att.getOriginalColumnName());
	        if(function.isTracing(classOf.Detail))
	           function.print("detailedAttribute Value for lookup: '"+ sb +"'");
	       String jdbcTable = (String)att.getProperty("-16030");
	       if ((jdbcTable==null) || (jdbcTable.trim().length() == 0))
        	   jdbcTable ="kcj";
	       else if (jdbcTable.equals("O4SRV"))
        	    jdbcTable ="kib";
        	    
	       StringBuffer keybuf = new StringBuffer();
	    keybuf.append("doc").
	                  append(jdbcTable.toLowerCase()).append(":").append(sb);
	    if(function.isTracing(classOf.Detail))
	           function.print("detailedAttribute keybuf: '"+ keybuf.toString() +"'");
	       String detailedAtt = BundleManager.getString(keybuf.toString()); 
	        if(function.isTracing(classOf.Detail))
	           function.print("localized Detailed Attribute: '"+ detailedAtt +"'");
	       // Only non-blank resource text replaces the value. A non-blank modifier is added after
	       // a space, so text "Busy" with modifier M becomes "Busy M".
	       if ((detailedAtt != null) && (detailedAtt.trim().length() > 0)) {
	           if ((modifier != null) && (modifier.trim().length() > 0))
	               localizedValue = detailedAtt+" "+modifier;
	           else localizedValue = detailedAtt;
	       }
	       if(function.isTracing(classOf.Detail))
	           function.print("Final localized Aggregated Attribute result: '"+ localizedValue +"'");
	   } else {
	       // Same table prefix rules as the summarized branch, applied to the id-based key. For
	       // example, an empty -16030 with enum 3 gives "dockcj:TAB.COL.ENUM.3".
	       String key = keyBuffer.toString();
	       String jdbcTable = (String)att.getProperty("-16030");
	       if ((jdbcTable==null) || (jdbcTable.trim().length() == 0))
        	   jdbcTable ="kcj";
	       else if (jdbcTable.equals("O4SRV"))
        	    jdbcTable ="kib";
        	    
	       StringBuffer keybuf = new StringBuffer();
	    keybuf.append("doc").
	                  append(jdbcTable.toLowerCase()).append(":").append(key);
	       if(function.isTracing(classOf.Detail))
	      function.print("final keybuf: '"+ keybuf.toString() +"'");      
	       String tmp = BundleManager.getString(keybuf.toString());
	       if ((tmp != null) && (tmp.trim().length()>0)) 
	       localizedValue = tmp; 
	    if(function.isTracing(classOf.Detail))
	       function.print("localized key: " + keybuf+", localized value: "+tmp+", returned value: "+localizedValue);
	   }
	   return (String)function.exitFunction(localizedValue);
	    }

    public Attribute(Attribute source) {
        // A shallow copy shares the source's property set and Format object.
        copy(source, false);
    }

    /**
    * 
    * @param  source Attribute
    * @param  deep boolean
    */
    public Attribute(Attribute source, boolean deep) {
        // With deep set, a new PropertySet receives each top-level entry of the source. Nested
        // values such as the enumeration and options sets, and _format, are still shared.
        copy(source, deep);
    }

    /**
     * Any exception from cloneShallow is swallowed, and null is returned in that case.
     */
    public Object clone() {
        Object result = null;
        try {
            result = cloneShallow();
        } catch (Exception e) {}

        return result;
    }

    /**
    * 
    * @return Object
    */
    public Object cloneShallow() throws CloneNotSupportedException {
        return new Attribute(this);
    }

    /**
    * 
    * @return Object
    */
    public Object cloneDeep() throws CloneNotSupportedException {
        return new Attribute(this, true);
    }
    
    /**
    * 
    * @param  source Attribute
    * @param  deep boolean
    */
    public void copy(Attribute source, boolean deep) {
        // make sure not cloning ourself, or a null...
        if (source == this || source == null) {
            // Copying from itself or from null returns before _format is touched, so the current
            // format is kept.
            return;
        } else {
            if (deep) {
                _set = new PropertySet();
                // Iterates the source's own property names only. Values the source gets from the
                // shared default sets are not copied into the new set.
                for (Enumeration e = source._set.propertyNames(); e.hasMoreElements();) {
                    String key = (String)e.nextElement();
                    _set.putProperty(key, source._set.getProperty(key));
                }
            } else {
                _set = (MutablePBased)source._set;
            }
        }
        // The same Format instance is shared. applyFormat and formatNumber change its settings in
        // place, so a change made while formatting one copy affects the others.
        _format = source._format;
    }

    /**
    * 
    * @return String
    */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Prints the class name and hash, then the raw properties. Values inherited from the
        // default sets are not shown.
        sb.append(getClass().getName() + "@" + Long.toHexString(hashCode()) + "\n");

        sb.append(_set.toString());
        if (_format != null) {
            sb.append(_format.toString());
        }

        return sb.toString();
    }

    /**
    * Two attributes are equal if they are of the same class and have the
    * same id.
    **/
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Subclasses such as SituationAttribute never equal a plain Attribute, even when they have
        // the same id.
        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        }

        // Compares -1020 ids. If obj has no -1020 value, the call throws NullPointerException.
        // _initDefaults sets -1020 to "-16002.-16003", which keeps equals consistent with hashCode
        // for initialized attributes.
        if(!((Attribute)obj).getProperty("-1020").equals
                 (this.getProperty("-1020"))) {
            return false;
        } else
        return true;
    }

    /**
    * Hash of the table id and attribute name using a multiplier of 37.
    * 
    * @return int
    */
    public int hashCode() {

        // Hashes -16002 followed directly by -16003, with no dot, as result*37+char. For example,
        // the two characters "AB" give 65*37+66 = 2471. Overflow wraps silently. A missing -16002
        // with -16003 present hashes the text "null" followed by the column.
        int result = 0;             // accumulate in hash value 
        String id = null;
        Object obj;
        if((obj=getProperty("-16002"))!=null)
        id = obj.toString();
        if((obj=getProperty("-16003"))!= null)
        id = id + obj.toString();
        
        int i, length;
        int c;

        if ((id != null) && (id.length() > 0)) {
            i = 0;
            c = 0;
            char valueChars[] = id.toCharArray();
            for (length = id.length();length > 0;length--) {
                c = valueChars[i++];
                result = result * 37 + c;
            }
        }
        return result;
    }

    public Object initialize(MutablePBased def) throws InvalidObjException {
        
        Function function =
            unit.entry(entryOf.Public, "initialize(MutablePBased)");
        // _set is replaced before the required-property check. A definition that fails the check
        // still leaves this object holding its properties.
        _set = (MutablePBased)def.getProperties();

        // the following properties are not optional, failure to insure that they
        // are filled out for a new Attribute will throw an Exception
        if (!(def.containsProperty("-16005") && def
            .containsProperty("-16002") && def
            .containsProperty("-16003"))) {
            if(function.isTracing(classOf.Error))
            function.print("def doesn't contain the needed properties!");
            throw new InvalidObjException(def);
        } // if def contains key variables

        try {
            // The format must be set up before the defaults. On the very first initialize the
            // shared default sets are still null, so getProperty returns only the attribute's own
            // values while the format is chosen.
            _initFormatString();
            _initDefaults();
        } catch (Exception e) {
            if(function.isTracing(classOf.Error)) {
	           function.print("EXCEPTION: " + e.toString());
	       }                       
            // An exception from either step, for example a printf integer or fraction value that
            // is not a number, is reported as InvalidObjException on this attribute.
            throw new InvalidObjException(this);
        }

        return function.exitFunction(this);
    } // initialize

    /**
    * Gets a property by its name.
    * 
    * @param key The name/key of the property.
    *
    * @return Returns the Object found for the property or null if none is found.    */
    public Object getProperty(String key) {
        Object obj = _set.getProperty(key);
        if (obj == null) {
            Number number = (Number)_set.getProperty("-16005");
            // With no -16005 type, or before the first initialize has built the default sets, a
            // missing key simply yields null.
            if (number == null || _intDefSet == null || _strDefSet == null) {
                return obj;
            }

            // Only type 2 uses the integer defaults. For example, a type 2 attribute with no own
            // -16016 gets scale 0 and radix 10 from _intDefSet, while a type 16 attribute gets
            // null for both from _strDefSet.
            if (number.longValue() == 2L) {
                obj = _intDefSet.getProperty(key);
            } else {
                obj = _strDefSet.getProperty(key);
            }
        }

        return obj;
    } // getProperty

    /**
    * 
    * @param  key String
    * @param  inherit boolean
    * 
    * @return Object
    */
    public Object getProperty(String key, boolean inherit) {
        // The inherit flag is ignored. The lookup always includes the shared defaults.
        return getProperty(key);
    } // getProperty

    /**
    * 
    * @param  key String
    * @param  initValue Object
    * 
    * @return Object
    */
    public Object getProperty(String key, Object initValue) {
        // initValue is returned only when neither _set nor the matching default set holds the key.
        Object obj = getProperty(key);
        if (obj == null)
            obj = initValue;

        return obj;
    } // getProperty

    /**
    * 
    * @param  key String
    * @param  initValue Object
    * @param  inherit boolean
    * 
    * @return Object
    */
    public Object getProperty(String key, Object initValue, boolean inherit) {
        Object obj = getProperty(key, initValue);

        return obj;
    } // getProperty

    /**
    * Sets a property.
    * 
    * @param  key String
    * @param  value Object
    */
    public void putProperty(String key, Object value) {
        // rely on the PropertySet to do the validation
        _set.putProperty(key, value);
    } // putProperty
    
    public boolean containsProperty(String key){
        // When the key is absent, this checks the default set chosen by type. Unlike getProperty,
        // it does not guard against the default sets being null, so it relies on at least one
        // attribute having completed initialize.
        boolean found = _set.containsProperty(key);
        if (!found){
            Number number = (Number)_set.getProperty("-16005");
            if (number != null && number.longValue() == 2L){
                found = _intDefSet.containsProperty(key);
            }else{
                found = _strDefSet.containsProperty(key);
            }
        }
        return found;
    }
    
      /**
    * Returns the DISTRIBUTE ONLY option for the attribute or null if none defined.
    * @return Returns the DISTRIBUTE ONLY option for the attribute or null if none defined.
    */
    public String getDistributeOnly(){
        String distributeOnly=null;
        // Reads the -16016A options from _set directly, without defaults, and returns the raw
        // DISTR value.
        PropertySet set = (PropertySet)_set.getProperty("-16016A");
        if (set != null){
            distributeOnly=(String)set.getProperty("DISTR");
        }
        return distributeOnly;
    }

    /**
    * Returns true if the attribute contains enumerations, false if not.
    * @return Returns true if the attribute contains enumerations, false if not.
    */
    public boolean isEnumerated(){
        boolean ret = false;
        // Reads _set directly. An enumeration set with no entries counts as not enumerated.
        PropertySet props = (PropertySet)_set.getProperty("-16015");
        if (props != null){
            if (props.propertyCount() > 0){
                ret = true;
            }
        }
        return ret;
    }
    
    /**
    * Returns the text for enumerated values or null if none exists.
    * @param key
    * @return Returns the text for enumerated values or null if none exists.
    */
    public String getEnumText(Object key){
        
        Function function = unit.entry(entryOf.Public, "getEnumText");
        String txt = null;
        PropertySet enums = (PropertySet)getProperty("-16015");
        if (enums != null){
            // The key is matched by its toString form, so a null key throws NullPointerException.
            // After localization the stored value is an EnumPair, and the returned text is then
            // EnumPair.toString's form. validate only tests whether the result is null.
            Object probe = enums.getProperty(key.toString());
            if (probe != null){
                txt = (probe.toString());
            }
        }	

        return (String)function.exitFunction(txt);
    }
    
    public boolean isPseuodoEnumerated(){
        Pair probe = (Pair)_set.getProperty("-16016E");
        boolean isPseudoEnum = false;
        
        // The -16016E value is a Pair holding a key Vector and a value Vector, as stored by
        // setPseuodoEnums. Both isPseuodoEnumerated and the getters read it from _set only.
        if( probe != null && ((Vector)probe.first).size() > 0)  {
            isPseudoEnum = true;
        }
        
        return isPseudoEnum;
    }
    
    public Vector getPseuodoEnumKeys(){
        Vector pseudoEnums = null;
        Pair probe = (Pair)_set.getProperty("-16016E");
        if (probe != null){
            pseudoEnums = (Vector)probe.first;
        }
        return pseudoEnums;
    }
    
    public Vector getPseuodoEnumValues(){
        Vector pseudoEnums = null;
        Pair probe = (Pair)_set.getProperty("-16016E");
        if (probe != null){
            pseudoEnums = (Vector)probe.second;
        }
        return pseudoEnums;        
    }
    
    public void setPseuodoEnums(Vector pKeys, Vector pValues){
        // Replaces both vectors together, so the keys and values always come from the same call.
        _set.putProperty("-16016E", new Pair(pKeys, pValues));
    }
    
    public boolean hasOptions(){
        boolean ret = false;
        PropertySet props = (PropertySet)_set.getProperty("-16016A");
        if (props != null){
            if (props.propertyCount() > 0){
                ret = true;
            }
        }
        return ret;
    }
    
    public String getOption(String option) {

        Function function = unit.entry(entryOf.Public, "getOption(String)");
        String opt = null;

        PropertySet options = (PropertySet) _set.getProperty("-16016A");

        if (options != null) {
            Enumeration optionElements = options.propertyElements();
            while (optionElements.hasMoreElements()) {
                PropertyElement element = (PropertyElement) optionElements
                        .nextElement();
                // Matches by prefix on the trimmed option name, and the first match in enumeration
                // order wins. For example, "ALIGN" returns whichever of ALIGNLEFT, ALIGNRIGHT or
                // ALIGNCENTER is enumerated first. The value is returned trimmed.
                if (element.getName().toString().trim().startsWith(option)) {
                    opt = (element.getValue().toString()).trim();
                    break;
                }
            }
        }

        return (String) function.exitFunction(opt);
    }

    public boolean hasAtomize() {
        boolean ret = false; 
        // True for any non-empty -16033 string. Its content is not inspected.
        String aString = (String)_set.getProperty("-16033");
        if (aString != null && !aString.equals("")) {
            ret = true; 
        }
        return ret; 
    }
   
    public int propertyCount() {
        return _set.propertyCount();
    }
    
    public boolean isG11NEnabled() {
        boolean isG11NEnabled = false;
        
        // The G11N flag -16050 comes through getProperty. When it is absent from both the
        // attribute and its default set, the result is false.
        Boolean g11NProperty = (Boolean)getProperty("-16050");
        if (g11NProperty != null) {
            isG11NEnabled = g11NProperty.booleanValue();
        }
        
        return isG11NEnabled;
    }

    public boolean isSingleRowTable() {
        boolean isSingleRowTable = true; // default is true
        String rowsType = (String)getProperty("-16034");
        
        if (rowsType != null) {
            // The attribute is multi-row only when -16034 is present and, after trimming, is not
            // exactly "S". For example, "M" and "s" both give false here.
            isSingleRowTable = rowsType.trim().equals("S");
        }
        
        return isSingleRowTable;
    }
    
    public boolean isMultiRowTable() {
        return !isSingleRowTable();
    }

    /**
    * Returns true if the event type is pure event.    
    * @return true if the event type is pure event.    
    */
    public boolean isPureEvent(){
        // Exact, case-sensitive comparison of -16029 with the code for this event kind. A missing
        // value gives false.
        Function function = unit.entry(entryOf.Public, "isPureEvent()");
        boolean ret = false;
        String value = (String)getProperty("-16029");
        if (value != null){
            ret =  value.equals(Attribute.PURE_EVENT);
        }
        return function.exitFunction(ret);
    }
    
    /**
    * Returns true if the event type is delta or event.    
    * @return true if the event type is delta or event.    
    */
    public boolean isDeltaOREvent(){
        Function function = unit.entry(entryOf.Public, "isDeltaOREvent()");
        boolean ret = false;
        String value = (String)getProperty("-16029");
        if (value != null){
            ret =  value.equals(Attribute.DELTAOR_EVENT);
        }
        return function.exitFunction(ret);
    }
    
    /**
    * Returns true if the event type is polled    
    * @return true if the event type is polled.
    */
    public boolean isPolledEvent(){
        Function function = unit.entry(entryOf.Public, "isPolledEvent()");
        boolean ret = false;
        String value = (String)getProperty("-16029");
        if (value != null){
            ret = value.equals(Attribute.POLLED_EVENT);
        }
        return function.exitFunction(ret);
    }
    
    public boolean isVisible() {
        Function function = unit.entry(entryOf.Public, "isVisible()");
        boolean ret = true;
        // -16026 is a hide flag: TRUE hides the attribute, while FALSE or absence leaves it
        // visible.
        Boolean bool = (Boolean)getProperty("-16026");
        if (bool != null) {
            ret = !(boolean) bool;
        }
        return function.exitFunction(ret);
    }
    
    public boolean isVisibleForSituations() {
        Function function = unit.entry(entryOf.Public, "isVisibleForSituations()");
        boolean ret = true;
        // -16025 works the same way for situation editors: TRUE hides the attribute there.
        Boolean bool = (Boolean)getProperty("-16025");
        if (bool != null) {
            ret = !(boolean) bool;
        }
        return function.exitFunction(ret);
    }
    

    /**
    * Returns true if the object represents one of the supported types.    
    * @param typeNames
    * @return Returns true if the object represents one of the supported types.    
    */
    public boolean isSupportedType(String[] typeNames){
        Function function = unit.entry(entryOf.Public, "isSupportedType()");
        boolean check = true;
        // A null or empty list accepts every attribute without reading its type.
        if (typeNames == null || typeNames.length <=0){
            check = true;
        }else{
            String type = null;
            // Requires -16005. When it is missing, getProperty returns null and intValue throws
            // NullPointerException.
            int dataType = ((Number)getProperty("-16005")).intValue();
            // Type codes with no mapping, such as 0, leave type null, and the attribute is then
            // rejected.
            switch (dataType){
                case 4:
                    type = "java.lang.String";
                    break;
                case -1:
                    type = "java.lang.Object";
                    break;
                case 2:
                case 16:
                    type = "java.lang.Number";
                    break;
                case 8:
                    type = "java.util.Date";
                    break;
            }
            if (type != null){
                // Returns true only if some entry matches, because a match breaks out with check
                // true. For example, {"java.util.Date","java.lang.Number"} on type 16 sets false
                // for the first entry and then true for the second.
                for (int i = 0; i < typeNames.length; i++){
                    if (type.equals(typeNames[i]) ){
                        check = true;
                        break;
                    }else{
                        check = false;                
                    }
                }
            }else{
                check = false;
            }
        }
        return function.exitFunction(check);
    }
    
    /**
    * 
    * @return Enumeration
    */
    public Enumeration propertyNames() {
        return _set.propertyNames();
    }

    // formatting methods

    /**
    * 
    * @param  key Object
    * @param  showEmpty boolean
    * 
    * @return String
    */
    public String mapEnum(Object key, boolean showEmpty) {
        // Returns the translated (internal) text by default.
        return mapEnum(key, showEmpty, true);
    }
    
    public String mapEnum(Object key, boolean showEmpty, boolean internal) {
	Function function =
            unit.entry(entryOf.Public, "mapEnum(Object,boolean,boolean)");
        return (String)function.exitFunction(mapEnum(key, showEmpty, null, internal));
    }

    /**
    * 
    * @param  key Object
    * @param  showEmpty boolean
    * @param  def MutablePBased
    * 
    * @return String
    */
    public String mapEnum(Object key, boolean showEmpty, MutablePBased def) {
        // Same as the two-argument form, but with a definition whose -1655 value map can turn off
        // mapping for this attribute.
        return mapEnum(key, showEmpty,def,true);
    }
    
    public String mapEnum(Object key, boolean showEmpty, MutablePBased def,boolean internal) {
	  
        Function function =
            unit.entry(entryOf.Public, "mapEnum(Object,boolean,MutablePBased,boolean");
	  
        String value = null;

        // if this is a number convert based on type
        try {
            // For type 2 with a 2-byte -16006 size, the key is narrowed to a Short, so string keys
            // such as "007" become "7" and numbers wrap to 16 bits, 65535 becoming -1. Keys that
            // Short cannot parse, such as " 7", stay unchanged because the exception is ignored.
            Number type = (Number)getProperty("-16005");
            if (type != null){
                long typeValue = type.longValue();
                if (typeValue == 2L) {
                    Number size = (Number)getProperty("-16006");
                    if (size != null && size.intValue() == 2) {
                        if (key instanceof Number) {
                            key = new Short(((Number)key).shortValue());
                        } else if (key instanceof String) {
                            key = new Short((String)key);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        if (def != null){
            String valueMapKey = (String)def.getProperty("-1655");
            if (valueMapKey != null){
                StringBuffer kBuf = new StringBuffer((String)this.getProperty("-16002"));
                kBuf.append(".").append((String)this.getProperty("-16003"));
                String attributeKey = kBuf.toString();
                // -1655 is a comma-separated list of id,name pairs. An odd token count, such as 3,
                // gives cnt 0, which fails the cnt*2 == count test and leaves the arrays null, so
                // nothing matches.
                StringTokenizer st = new StringTokenizer(valueMapKey,",",false);
                int count = st.countTokens();
                int cnt = 0;
                if ((count % 2) == 0){
                    cnt = count/2;
                }
                String[] IDs = null;
                String[] NAs = null;
                if (cnt*2 == count){
                    IDs = new String[cnt];
                    NAs = new String[cnt];
                    int i = 0;
                    while (st.hasMoreTokens()){
                        IDs[i]=st.nextToken();
                        NAs[i]=st.nextToken();
                        i++;
                    }
                }
                //are they the same id?
                boolean sameId = false;
                if (IDs != null){
                    for (int i = 0; i < cnt; i++){
                        if (IDs[i].equals(attributeKey)){
                            sameId = true;
                            break;
                        }
                    }
                }
                // If this attribute's "table.column" id is one of the listed ids, the raw key is
                // returned unmapped. For example, with "T.A,x,T.B,y" and this id "T.B", the key
                // passes through as is.
                if (sameId){
                    return (String)function.exitFunction(key.toString());
                }
            }
        }

        PropertySet enums = (PropertySet)getProperty("-16015");
        if (enums != null){
            //first check against a trimmed version
            Object probe = enums.getProperty(key.toString().trim());
            // When the trimmed key has no entry and the scale is above 0, the key is retried in
            // scaled form. For example, with scale 2, key 100 becomes "1.00", which unscale trims
            // to "1" for enumerated attributes.
            if (probe == null){
                Number scale = (Number)getProperty("-16016");
                if (scale != null && scale.intValue() > 0){
                    probe = enums.getProperty(unscale(key.toString()).toString().trim());
                }
            }
            if (probe != null){
                // Localized values are EnumPairs, where internal selects the translated text and
                // otherwise the external text. Values that were never localized, as with
                // makeWithoutTranslate, come back through toString.
                if (probe instanceof EnumPair){
                    if (internal){
                        value = ((EnumPair)probe).getTranslated();
                    }else{
                        value = ((EnumPair)probe).getExternal();
                    }
                }else{
                    value = (probe.toString());
                }
                // An entry that maps to an empty string is replaced by the bundle's KFWz001 text
                // only when showEmpty is set. Without enums or a match, the result is null, and
                // format reads null as not enumerated.
                if (value != null && value.length() == 0 && showEmpty) {
                    value = bundle.getString("KFWz001");
                }
            }
        }
	  if (function.isTracing(classOf.Detail)) {
	      if (value == null) {
	          function.print("Result string is null");
	      } else {
	          function.print("Result string: " + value);
	      }
	  }
        return (String)function.exitFunction(value);
    }
    
    public String getTranslatedEnum(String external){
        return getEnumPairForString(external,false);
    }
    
    public String getExternalEnum(String translated){
        return getEnumPairForString(translated,true);
    }
    
    private String getEnumPairForString(String searchString,boolean external){
        Function function =
            unit.entry(entryOf.Public, "getEnumPairForString(String,boolean)");        
        // A null search string throws NullPointerException. Without a match, the trimmed input is
        // returned, and entries that are not EnumPairs are skipped.
        String value = searchString.trim();
        PropertySet enums = (PropertySet)getProperty("-16015");
        if (enums != null){
            Enumeration _enumerations = enums.propertyElements();
            while (_enumerations.hasMoreElements()){
                PropertyElement _enumeration = (PropertyElement)_enumerations.nextElement();
                Object theValue = _enumeration.getValue();
                if (theValue instanceof EnumPair){
                    if (external){
                        if (value.equals(((EnumPair)theValue).getTranslated().trim())){
                            value = ((EnumPair)theValue).getExternal();
                            break;
                        }
                    }else{
                        if (value.equals(((EnumPair)theValue).getExternal().trim())){
                            value = ((EnumPair)theValue).getTranslated();
                            break;
                        }
                    }
                }
            }
        }  
        return (String)function.exitFunction(value);
    }

    // ////////////////////////////////////////////////////////////////////////
    // display and formatting utility functions
    /**
    * Formats the Object value for display based on the Attribute type.    
    * @param obj
    * @param raw
    * @return Returns the Object value for display based on the Attribute type.    
    */
    public String format(Object obj, boolean raw) {
        // Each shorter format overload fills its remaining flags with false and the decimal
        // separator with null before delegating.
        return format(obj, raw, null, false);
    }

    /**
    * Formats the Object value for display based on the Attribute type.    
    * @param obj
    * @param raw
    * @param def
    * @return Returns the Object value for display based on the Attribute type.    
    */
    public String format(Object obj, boolean raw, MutablePBased def) {
        return format(obj, raw, def, false);
    }

    /**
    * This method produces a string from the raw Object information retrieved from a Row.
    * @param obj
    * @param raw
    * @param def
    * @param showEmpty
    * @return This method produces a string from the raw Object information retrieved from a Row.       */
    public String format(Object obj, boolean raw, MutablePBased def, boolean showEmpty) {
        return format(obj, raw, def, showEmpty, false);
    }

    /**
    * Formats the Object value based on the Attribute type.    
    * @param obj
    * @param raw
    * @param def
    * @param showEmpty
    * @param tagsOnly only convert enumerations
    * @return the formatted value
    */
    public String format(Object obj, boolean raw, MutablePBased def, boolean showEmpty, boolean tagsOnly) {
        return format(obj,raw,def,showEmpty,tagsOnly,false);
    }
    
    public String format(Object obj, boolean raw, MutablePBased def, boolean showEmpty, boolean tagsOnly, boolean external) {
        return format(obj,raw,def,showEmpty,tagsOnly,external,null);
    }

    /**
    * @param obj
    * @param raw when true, dates use the short date format
    * @param def
    * @param showEmpty
    * @param tagsOnly only convert enumerations
    * @param external use the external enumeration text
    * @param expectedDecimalSeparator
    * @return the formatted value
    */
    public String format(Object obj, boolean raw, MutablePBased def, boolean showEmpty, boolean tagsOnly, boolean external, String expectedDecimalSeparator) {
	Function function =
            unit.entry(entryOf.Public, "format(Object,boolean,MutablePBased,boolean,boolean,boolean,String)");
	  
        String displayText = null;

        // A missing type falls back to longType (0). That is neither numeric nor a date, so such
        // attributes are formatted as text.
        Number number = (Number)getProperty("-16005");
        if (number == null) {
            number = longType;
        }
	long type = number.longValue();
        if (function.isTracing(classOf.Detail)) {
            String name = (String)getProperty("-1022");
            function.print("----------------------------------");
            function.print("Attribute Name = " + name);
            function.print("EnumerationOnly conversion = " + tagsOnly);
        }

        // An empty string is returned unchanged and skips enumeration mapping. A null obj skips
        // everything and returns null.
        if (obj instanceof String && ((String) obj).length() == 0) {
            displayText = (String) obj;
        } else if (obj != null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Attribute Type = " + number.toString());
            }

            // Enumeration mapping always comes first. With tagsOnly set and no enumeration match,
            // no other formatting runs, and the value ends up as obj.toString() through the
            // fallback below.
            displayText = mapEnum(obj, showEmpty, def, !external);
            if ((!tagsOnly) && (displayText == null)) {
                if (type != 2L && type != 16L) {
                    if (type == 8L) {
                        try {
			   Date date;
                            // 9999 is the year used if the calendar is never read. Failures such
                            // as an unparsable date string are caught below and leave displayText
                            // null, which the fallback then turns into obj.toString().
                            int year = 9999;
                            if (obj instanceof Date)
			         date = (Date)obj;
			   else
			         date = FW_Utility.toDate(obj.toString());
			   // The lock guards the shared static calendar while one date's year is read.
			   synchronized (getClass()) {
                                calendar.setTime(date);
				year = calendar.get(Calendar.YEAR);
			   }
                            // year 9999 marks an empty date
                            if (year >= 9999) {
                                displayText = "";
                            } else if (!raw && _format instanceof DateFormat) {
                                // Non-raw values use the attribute's DateFormat, while raw values,
                                // or a non-DateFormat _format, use FW_Utility.dFormatShort. A
                                // format failure falls back to date.toString().
                                DateFormat format = (DateFormat)_format;
			        try {
			            displayText = format.format(date);
				    if (function.isTracing(classOf.Detail)) {
                                        function.print("Formatted using format object = " + displayText);
			            }
                                } catch (Exception e) {
                                    displayText = date.toString();
				    if (function.isTracing(classOf.Detail)) {
                                        function.print("EXCEPTION (DataFormat): " + e.toString());
                                        function.print("Value = " + date + ", Format = "  + format);
                                        function.print("Formatted using toString = " + displayText);
				    }
			        }
                            } else {
			        try {
			            displayText = FW_Utility.dFormatShort.format(date);
			            if (function.isTracing(classOf.Detail)) {
                                        function.print("Formatted using format object = " + displayText);
			            }
                                } catch (Exception e) {
                                    displayText = date.toString();
				    if (function.isTracing(classOf.Detail)) {
                                        function.print("EXCEPTION (SimpleDateFormat): " + e.toString());
                                        function.print("Value = " + date.toString() + ", Format = "  + FW_Utility.dFormatShort.toString());
                                        function.print("Formatted using toString = " + displayText);
				    }
			        }
                            } 
                        } catch (Exception e) {
			   if (function.isTracing(classOf.Detail)) {
                                function.print("EXCEPTION: " + e.toString());
			   }
                        }
                    } else {
                		 boolean resolve = true;
                		 // The NORESOLVE option passes text through unchanged. Otherwise
                		 // NamedAttributeHelper.resolveText processes it.
                		 PropertySet set = (PropertySet)getProperty("-16016A");
                		 if (set != null){
                		     if (set.getProperty("NORESOLVE") != null){
                		         resolve = false;
                		     }
                		 }
                		 if (function.isTracing(classOf.Detail)) {
                		     function.print("shouldResolve = " + Boolean.toString(resolve));
                		 }
                		 if (resolve){
                		     displayText = NamedAttributeHelper.resolveText(obj.toString());
                		 }else {
                		     displayText = obj.toString();
                		 }
                		 
                		 if (function.isTracing(classOf.Detail)) {
                		     function.print("Value after being trimmed = " + displayText);
                		 }
                    }
                } else {
                        try {
                            // Types 2 and 16 go through formatNumber, with raw passed as
                            // isInteger1 and the cached locale format used. A null result, or an
                            // exception, which produces obj.toString(), keeps or replaces the text
                            // accordingly.
                            String substitute = formatNumber(obj, raw, true, true, expectedDecimalSeparator);
                            if (substitute != null) {
                                displayText = substitute;
                            }
                        } catch (Exception e) {
			   if (function.isTracing(classOf.Detail)) {
                                String name = (String)getProperty("-1022");
                                function.print("Attribute Name = " + name);
                                function.print("Attribute Type = " + number.toString());
                                function.print("EXCEPTION: " + e.toString());
			   }
                            displayText = obj.toString();
                        }
                }

                // Semantic-type formatting runs only when no enumeration matched and tagsOnly is
                // off. A non-null result from ObjectTypeMgr replaces the text built so far.
                PropertySet options =
                    (PropertySet)getProperty("-16016A");
                if (options != null){
                    String semanticType = (String)options.getProperty("TYPE");
                    if (semanticType != null){
                        if (def != null){
                            // The caller's def is changed: it receives this attribute and a Pair
                            // of the raw value and the current text under -15040, which the
                            // formatter reads by that key.
                            def.putProperty("ATTRIBUTE_TYPE", this);
                            def.putProperty("-15040", new Pair(obj, displayText));
                        }
                        try{
                            if (Attribute.classObjectTypeMgr !=  null){
			           Class[] sig =  new Class[] { String.class, String.class, Object.class };
			       // The Method is looked up once with the (String, String, Object) signature and
			       // kept in a static field. Lookup or invocation failures are only traced.
			       if (methodGetFormattedProperty == null) 
                                methodGetFormattedProperty = classObjectTypeMgr.getMethod("getFormattedProperty",sig);

			   if (methodGetFormattedProperty != null){
			       Object[] args = new Object[]{semanticType,"-15040",def};
                           
                           //The ObjectTypeMgr returns a formatted result if it has one, or it returns null.
			       String formatted = (String)methodGetFormattedProperty.invoke(null,args);
                           	if (formatted != null){ 
				       displayText = formatted;
				      if (function.isTracing(classOf.Detail)) {
                                function.print("Formatted using semantic type: "+semanticType+", result= "+displayText);
				     }
				    }
                               }
                            }
                        }catch (Exception e){
                            if (function.isTracing(classOf.Detail)) {
                                function.print(e,true);
                            }
                        }
                    }
                }
            }
            // Any path that produced nothing, such as a failed date parse or tagsOnly without a
            // match, falls back to the value's toString.
            if (displayText == null) {
                displayText = obj.toString();
                if (function.isTracing(classOf.Detail)) {
                    function.print("Last gasp toString Value = " + displayText);
                }
            }
        }
        
	// Quotes any numeric value that contains spaces.
        if ((type == 2L || type == 16L)
            && getProperty("-16016A") == null
            && displayText != null
            && displayText.indexOf(' ') > 0
            && !displayText.startsWith("'")
            && !displayText.endsWith("'")){
            // Numeric types without -16016A options have text containing a space after its first
            // character wrapped in single quotes. For example, "1 234" becomes "'1 234'". This
            // also applies to enumeration text with a space.
            StringBuffer sb = new StringBuffer("'");
            sb.append(displayText).append("'");
            displayText = sb.toString();
        }
        return (String)function.exitFunction(displayText);
    }
    
    
    /**
    * Converts a String value into the Object representation that the row would return.    
    * @param data
    * @return Converts a String value into the Object representation that the row would return.     */
    public Object unFormat(String data) {
        // The shorter unFormat overloads pass null def, false external and a null separator to the
        // full form.
        return unFormat(data,null);
    }
    
    /**
    * 
    * @param  data String
    * @param  def MutablePBased
    * 
    * @return Object
    */
    public Object unFormat(String data, MutablePBased def) {
        return unFormat(data, def, false);
    }

    /**
    * Converts a String value into the Object representation that the row would return.    
    * @param data
    * @param def
    * @param external
    * @return Returns the string converted to a Object representation.       */
    public Object unFormat(String data, MutablePBased def, boolean external) {
        return unFormat(data,def,external,null);
    }
    public Object unFormat(String data, MutablePBased def, boolean external, String expectedDecimalSeparator) {
	  Function function =
            unit.entry(entryOf.Public, "unFormat(String,MutablePBased,boolean,String)");
        Object obj = null;
        if (function.isTracing(classOf.Detail)) {
            String name = (String)getProperty("-1022");
            function.print("----------------------------------");
            function.print("Attribute Name = " + name);
        }

        // Null data returns null. Otherwise the steps are tried in order, and the first non-null
        // result wins: enumeration text, then the semantic type, then conversion by type.
        if (data != null) {
            Number type = (Number)getProperty("-16005");

            if (type == null) {
                type = longType;
            }
            if (function.isTracing(classOf.Detail)) {
                function.print("Attribute Type = " + type.toString());
            }
           // Reverse enumeration lookup. Trimmed data is compared with each entry's translated
           // text, or its external text when external is set, and the matching element name is
           // returned as the stored key.
           PropertySet enums = (PropertySet)getProperty("-16015");
            if (enums != null){
                Enumeration e = enums.propertyElements();
                while (e.hasMoreElements()){
                    PropertyElement pe = (PropertyElement)e.nextElement();
                    Object probe = null;
                    Object value = pe.getValue();
                    if (value instanceof EnumPair){
                        if (external){
                            probe = ((EnumPair)value).getExternal();
                        }else{
                            probe = ((EnumPair)value).getTranslated();
                        }
                    }else{
                        probe = value;
                    }
                    if (data.trim().equals(probe)){
                        obj = pe.getName();
                        break;
                    }
                }
            }
            
            if (obj == null){
                PropertySet options =
                    (PropertySet)getProperty("-16016A");
                if (options != null){
                    // The TYPE option hands the conversion to ObjectTypeMgr.toUnformattedProperty
                    // through reflection. Its Method is looked up once and cached statically, and
                    // any failure is traced and ignored.
                    String semanticType = (String)options.getProperty("TYPE");
                    if (semanticType != null){
                        if (def != null && data != null && obj != null){
                
                            def.putProperty("ATTRIBUTE_TYPE", this);
                            def.putProperty("-15040", new Pair(obj, data));
                        }
                        try{
                            if (Attribute.classObjectTypeMgr !=  null){
			           Class[] sig =  new Class[] { String.class, String.class, Object.class, String.class };
                                if (methodGetUnFormattedProperty == null) 
                                  {
                                    methodGetUnFormattedProperty = classObjectTypeMgr.getMethod("toUnformattedProperty", sig);
				}

                                if (methodGetUnFormattedProperty != null){
                                    Object[] args = new Object[]{semanticType,"-15040",def,data};
                                    Object formatted = methodGetUnFormattedProperty.invoke(null,args);
                                    if (formatted != null){
                                         obj = formatted;
					 if (function.isTracing(classOf.Detail)) {
                                             function.print("Unformatted using semantic type: "+semanticType+", result= "+obj);
					 }
                                    }
                                }
                            }
                        }catch (Exception e){
			   
                            if (function.isTracing(classOf.Detail)) {
                                function.print(e,true);
                            }
                        }
                    }
                }
            }
            
            if (obj == null) {
                // Only type 2 is converted to a number here. Every other type, including 16,
                // returns the data string unchanged.
                if (type.longValue() == 2L) {
                        // An empty string leaves obj null, so the method returns null for empty
                        // type 2 input.
                        if (data.length() > 0){
                            // Surrounding single quotes, as added by format, are removed first.
                            // For example, "'1 234'" becomes "1 234", which then contains a space
                            // and is returned as a string.
                            if (data.startsWith("'") && data.endsWith("'") ){
				   data = data.substring(1,data.length()-1);
			       }
                            // Values wrapped in "$", values starting with "#", and values
                            // containing spaces are returned as strings. Everything else is
                            // parsed.
                            if (data.startsWith("$") && data.endsWith("$")){
                                obj = data;
                            }else if (data.charAt(0) == '#'){
                                obj = data;
                            }else if (data.indexOf(" ") >= 0){
                                obj = data;
                            }else{
                                try {
                                    // Parsed non-raw at the attribute's scale, which defaults to
                                    // 0. A parse failure returns null rather than throwing.
                                    Number scale = (Number)getProperty("-16016");
                                    if (scale == null){
                                        scale = new Long(0);
                                    }
                                    obj = toNumber(data, false, scale, expectedDecimalSeparator);
                                } catch (Exception e) {
                                    obj = null;// pass along null
                                }
                            }
                        }
                } else {
                        obj = data;
                }
            } 
        } // if not null
	  
        return (function.exitFunction(obj));
    } 

    public  Integer getAlignmentOverride() {

        Function function = unit.entry(entryOf.Public, "getAlignmentOverride()");
        // -1: no override, 0: left, 1: right, 2: center
        Integer alignment = new Integer(-1);
        PropertySet options = (PropertySet) getProperty("-16016A");
        
        if (options != null) {
            // When several alignment options exist, RIGHT wins over LEFT, and LEFT wins over
            // CENTER.
            if (options.getProperty("ALIGNRIGHT") != null) {
                alignment = new Integer(1);
            } else if(options.getProperty("ALIGNLEFT") != null) {
                alignment = new Integer(0);
            } else if(options.getProperty("ALIGNCENTER") != null) {
                alignment = new Integer(2);
            }
        }
        
        return (Integer) function.exitFunction(alignment);

    }

    /**
    * Determines if the attribute is a HISTORICALTIMESTAMP
    * @return Returns true if the specified attribute is a HISTORICALTIMESTAMP
    */
    public boolean isHistoricalTimestamp() {
        Function function = unit.entry(entryOf.Public, "isHistoricalTimestamp()");
        boolean isHistoricalTimestamp = false;
        
        Number dataType = (Number)getProperty("-16005");
        // The HISTORICALTIMESTAMP option is honoured only on type 8 attributes.
        if (dataType != null && dataType.longValue() == 8L) {
            PropertySet options = (PropertySet)getProperty("-16016A");
            if (options != null && options.getProperty("HISTORICALTIMESTAMP") != null) {
                isHistoricalTimestamp = true;
            }
        }
        
        return function.exitFunction(isHistoricalTimestamp);
    }
    
    
    /**
    * Determines if the attribute is a EVENTSEVERITY
    * @return Returns true if the specified attribute is a EVENTSEVERITY
    */
    public boolean isEventSeverity() {
        Function function = unit.entry(entryOf.Public, "isEventSeverity()");
        boolean isEventSeverity = false;
        
        Number dataType = (Number)getProperty("-16005");
        // The EVENTSEVERITY option is honoured only on type 2 attributes.
        if (dataType != null && dataType.longValue() == 2L) {
            PropertySet options = (PropertySet)getProperty("-16016A");
            if (options != null && options.getProperty("EVENTSEVERITY") != null) {
                isEventSeverity = true;
            }
        }
        
        return function.exitFunction(isEventSeverity);
    }
 
    /**
    * Determines if the attribute is a time column.
    * @return Returns true if the specified attribute is a time column.
    */
    public boolean isTimeColumn() {
        Function function = unit.entry(entryOf.Public, "isTimeColumn()");
        boolean isTimeColumn = false;
        
        Number dataType = (Number)getProperty("-16005");
        // True exactly for type 8, the type that _initFormatString gives a date format.
        if (dataType != null && dataType.longValue() == 8L) {
           isTimeColumn = true;
        }
        return function.exitFunction(isTimeColumn);
    }
    
    
    /**
    * Returns the font to be used for the attribute or null if none is returned.
    * @return Returns the font to be used for the attribute or null if none is returned.
    */
    public Font getFont(){
        Function function = unit.entry(entryOf.Public, "getFont()");
        
        Font font = null;
        PropertySet options = (PropertySet)getProperty("-16016A");
        if (options != null){
            // The FONT option has the form "face,styles,size", with styles joined by "+", for
            // example "Serif,<bold>+<italic>,12", where the style words must match the bundle's
            // FONT_BOLD, FONT_ITALIC and FONT_PLAIN texts ignoring case. Each match adds its Font
            // constant to the style.
            String fontDescription = (String)options.getProperty("FONT");
            if (fontDescription != null){
                SegmentedString pieces = new SegmentedString(fontDescription,',');
                String face = pieces.popFront().trim();
                SegmentedString styles = new SegmentedString(pieces.popFront(),'+');
                int style = 0;
                for (Enumeration e = styles.elements(); e.hasMoreElements();){
                    String s = ((String)e.nextElement()).trim();
                    if (s.equalsIgnoreCase(bundle.getString("FONT_BOLD"))){
                        style  += Font.BOLD;
                    }else if (s.equalsIgnoreCase(bundle.getString("FONT_ITALIC"))){
                        style  += Font.ITALIC;
                    }else if (s.equalsIgnoreCase(bundle.getString("FONT_PLAIN"))){
                        style  += Font.PLAIN;
                    }
                }
                // A size that is not an integer throws NumberFormatException out of this method.
                Integer size = Integer.valueOf(pieces.popFront().trim());
                font = new Font(face, style, size.intValue());
            }
        }
        return (Font)function.exitFunction(font);
    }
    
    /**
    * Returns the scale of the attribute.
    * @return int
    */
    public int getScale(){
        Function function = unit.entry(entryOf.Public,"getScale()");
        Number scaleProperty  = (Number)getProperty("-16016");
        
        // Type 2 attributes get 0 from the integer defaults. Other types, including 16, use the
        // explicit 0 here when -16016 is absent.
        if (scaleProperty == null)
             scaleProperty = new Long(0L);
        
        int scale = scaleProperty.intValue();
        if (function.isTracing(classOf.Detail))
            function.print("scale = "+scaleProperty);
        return function.exitFunction(scale);
    }
    
    /**
    * Returns the precision of the attribute.
    *
    * @return Returns the precision of the attribute.    */
    public int getPrecision() {
        // -16012 comes from the attribute or the integer defaults, where it is 0. A missing value
        // also yields 0.
        Function function = unit.entry(entryOf.Public, "getPrecision()");
        Number precisionProperty = (Number)getProperty("-16012");

        if (precisionProperty == null)
            precisionProperty = new Long(0L);

        int precision = precisionProperty.intValue();
        if (function.isTracing(classOf.Detail)) {
            function.print("precision = " + precisionProperty);
        }

        return function.exitFunction(precision);
    }
    
    /**
    * Returns the flyover for the cell or null if none is defined.
    * @param key
    * @return Returns the flyover for the cell or null if none is defined.
    */
    public String getCellFlyover(Object key){
        
        Function function = unit.entry(entryOf.Public, "getCellFlyover()");
        String resid = null;
        PropertySet options = (PropertySet)getProperty("-16016A");
        if (options != null){
            String id = (String)options.getProperty("CELLFLYOVERRESID");
            if (id != null){
                StringBuffer sb = new StringBuffer();
                // The resource id is "<table>:<id>". An empty -16030 or "KCJ" maps to "kfw",
                // "O4SRV" to "kib", and other tables are lowercased.
                String table = (String)getProperty("-16030");
		  if ((table==null) || (table.trim().length() == 0))
		     table="KFW";
		  else if (table.equals("KCJ"))
        	         table="KFW";
	         else if (table.equals("O4SRV"))
        	        table="KIB";

	         sb.append(table.toLowerCase()).append(":");
                
                // For enumerated attributes the cell key is added. For example, id "FLY" with key
                // 3 gives "kfw:FLY.3". An id that is empty or "TRUE" leaves only "kfw:".
                if (id.length() > 0 && !id.equals("TRUE")){
                    if (getProperty("-16015") != null){
                        sb.append(id).append(".");
                        if (key != null){
                            sb.append(key.toString());
                        }
                    }else{
                        sb.append(id);
                    }
                } 
                resid = sb.toString();
            }
        }
        String flyover = null;
        if (resid != null){
           flyover = NamedAttributeHelper.resolveText(resid);
           // Resolved text that is empty is reported as no flyover, that is, null.
           if (flyover != null && flyover.length() == 0){
               flyover = null;
           }
        }
        if (function.isTracing(classOf.Detail)) {
            function.print("Cell flyover resid = '"+resid+"'; text = '"+flyover+"'.");
        }

        return (String)function.exitFunction(flyover);
        
    }
    
    /**
    * Converts the number to a string value for display.
    * @param obj
    * @param isInteger1
    * @param formatIt
    * @param cachedFormat when false, English number formatting is used
    * @return Converts the number to a string value for display.    */
    public String formatNumber(Object obj, boolean isInteger1, boolean formatIt, boolean cachedFormat){
        // The short form passes a null decimal separator, so toNumber falls back to the locale's
        // grouping separator.
        return formatNumber(obj, isInteger1, formatIt, cachedFormat, null);
    }
    
    public String formatNumber(Object obj, boolean isInteger1, boolean formatIt, boolean cachedFormat, String decimalSeparator) {

        Function function = unit.entry(entryOf.Public, "formatNumber(Object,boolean, boolean, boolean, String)");
        // Null and the Null marker both give null, and format treats null as no numeric text.
        if (obj == null || obj instanceof Null) {
            return (String)function.exitFunction(null);
        }

        Number number = (Number)getProperty("-16005");
        Number scaledValue = null;
        String displayText = obj.toString();

        if (number != null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Attribute Type = " + number.toString());
                function.print("value: " + obj.toString());
            }
        }

        // Type 16 without its own -16008 printf set takes this branch. Type 16 with printf, and
        // every type 2 value, take the branch below.
        if (number != null
            && number.longValue() == 16L
            && !_set.containsProperty("-16008")) {
            if (obj instanceof String){
                obj = ((String) obj).trim();
                if (((String) obj).indexOf(" ") >= 0) {
                    return (String)function.exitFunction((String)obj);
                }
            }
            int scale = getScale();

            // if obj is NUMBER
            Number value = null;
            // A Number value in this branch keeps obj.toString() as its display text, because
            // formatting below runs only for values parsed from strings.
            if (obj instanceof Number) {
                value = (Number) obj;
            } else // OBJ is not NUMBER
            {
                try {
                    // Strings with "#" or "$" are shown as they are. Other strings are parsed raw
                    // at the attribute scale and then formatted by applyFormat.
                    if (obj.toString().indexOf("#") >= 0
                        || obj.toString().indexOf("$") >= 0) {
                        displayText = obj.toString();
                    } else {
                        
                        Number scales = (Number)getProperty("-16016");
                        if (scales == null){
                            scales = new Long(0);
                        }
                        
                        value = (Number)toNumber(obj.toString(),true,scales, decimalSeparator);
                    }
                } catch (Exception e) {
                    if (function.isTracing(classOf.Detail)) {
                        function.print("EXCEPTION: Failed to convert to number for type " + number.toString() + " value " + obj);
                        function.print(e,true);
                    }
                }
                try {
                    if (_set.containsProperty("-16008")) {
                        displayText = applyPrintf(value, isInteger1, cachedFormat);
                    } else {
                        if ((scale == 0)) {
                            displayText = applyFormat(value, true, false, 0);
                        } else {
                            displayText = applyFormat(value, false, false, scale);
                        }
                    }
                } catch (Exception e) {
                    if (function.isTracing(classOf.Detail)) {
                        function.print("EXCEPTION: Failed to apply format: " + e.toString());
                    }
                }
            } // if 'not a NUMBER' if

            if (function.isTracing(classOf.Detail)) {
                function.print("before formatting float (Object): " + value.toString());
            }

        } else if (number != null
                && (number.longValue() == 2L || number.longValue() == 16L)) {
                if (obj instanceof String){
                    obj = ((String) obj).trim();
                    if (((String) obj).indexOf(" ") >= 0) {
                        return (String)function.exitFunction((String)obj);
                    }
                }
                // Strings with inner spaces are returned trimmed, before any parsing.
                int scale = getScale();
                Number value = null;

                if (obj instanceof Number) {
                    // Numbers with a 2-byte -16006 size are narrowed to Short, so for example
                    // 65535 is shown as -1.
                    Number type = (Number)getProperty("-16006");
                    if (type != null && type.intValue() == 2) {
                        value = new Short(((Number)obj).shortValue());
                    } else {
                        value = (Number) obj;
                    }
                } else {
                    try {
                            if (obj.toString().indexOf("#") >=0
                                || obj.toString().indexOf("$") >=0) {
                                displayText = obj.toString();
                            } else {
                                
                                Number scales = (Number)getProperty("-16016");
                                if (scales == null){
                                    scales = new Long(0);
                                }
                                value = (Number)toNumber(obj.toString(),true,scales, decimalSeparator);
                            }
                    } catch (Exception e) {
                        if (function.isTracing(classOf.Detail)) {
                            function.print("EXCEPTION: Failed to convert to number for type " + number.toString() + " value " + obj);
                            function.print(e,true);
                        }
                    }

                } // end has false type
                
                if (value != null){
                    // At scale 0 the radix comes from -16010, which the integer defaults set to
                    // 10. When that is missing, a "0x" prefix means 16. Radix 10 goes on to locale
                    // formatting, while other radixes are rendered by applyRadix and laid out by
                    // applyPrintf, which skips the number formatting below.
                    if (scale == 0) {
                        Number radix = (Number)getProperty("-16010");
                        if (radix==null) {
                            if (obj.toString().startsWith("0x")
                                 || obj.toString().startsWith("0X")) {
                                 radix= new Long(16L);
                            } else
                            radix = new Long(10);
                        }
                        if (radix.intValue()==10L)
                            scaledValue = value;
                        else displayText = applyPrintf(applyRadix(value, false));
                    } else {
                        // A positive scale shifts the point left. For example, Long 12345 with
                        // scale 2 becomes 123.45. A failure leaves scaledValue null, so the text
                        // stays obj.toString().
                        try {
                            scaledValue = applyScale(value, false);
                        } catch (Exception e) {
                            if (function.isTracing(classOf.Detail)) {
                                function.print("EXCEPTION: Failed to apply scale: " + e.toString());
                            }
                        }
                    }
                    
                    if (scaledValue != null){
                        Format saveFormat = null;
                        try {
                            if (function.isTracing(classOf.Detail)) {
                                function.print("Before formatting int (Object): " + scaledValue.toString());
                            }
                            
                            // use English number formatting when the locale is not to be used
                            if (!cachedFormat) {
				    // Without cachedFormat, English formatting is used for this one call, for
				    // example "1,234.5" in any locale.
				    if (function.isTracing(classOf.Detail)) {
                                    function.print("useLocale was false");
				    }
                                saveFormat = _format;
                                _format = NumberFormat.getNumberInstance(Locale.ENGLISH);
                            } else if (_format == null 
                                && number != null 
                                && number.longValue() == 2L) {
                                
                                // A type 2 attribute with no format, as _initFormatString leaves
                                // for scale 0, gets a default-locale NumberFormat. The finally
                                // block does not restore it, because saveFormat is null and
                                // cachedFormat is true, so later calls keep using this instance.
                                saveFormat = _format;
                                _format = NumberFormat.getNumberInstance();
                            }
                            // An own -16008 printf set drives the fraction digits, with grouping
                            // following cachedFormat. Otherwise applyFormat is called without
                            // grouping, in integer mode at scale 0 or with exactly scale fraction
                            // digits.
                            if (_set.containsProperty("-16008"))
                            {
			        if (function.isTracing(classOf.Detail)) {
                                   function.print("using PRINTF");
			        }
                                displayText = applyPrintf((Number) scaledValue, isInteger1, cachedFormat);
                            } else {
                                if ((scale == 0)) {
                                    displayText = applyFormat((Number) scaledValue, true, false, 0);
                                } else {
                                    displayText = applyFormat((Number) scaledValue, false, false, scale);
                                }
                            }
                        } catch (Exception e) {
                            if (function.isTracing(classOf.Detail)) {
                                function.print("EXCEPTION: Failed to apply format: " + e.toString());
                            }
                        } finally {
                            // Restores the attribute's own format after an English override, even
                            // when that override replaced a null format.
                            if (saveFormat != null || !cachedFormat) {
                                _format = saveFormat;
                            }
                        }
                    }
                    
                    if (function.isTracing(classOf.Detail)) {
                        function.print("After formatting: " + displayText);
                    }
                }
        }

        return (String)function.exitFunction(displayText);
    }

    /**
    * Converts the number to a string value for display.
    * @param number
    * @param isInteger
    * @param formatIt
    * @return Returns the number as a string value.    */
    public String formatNumber(Object number, boolean isInteger, boolean formatIt) {
	  Function function =
            unit.entry(entryOf.Public, "formatNumber(Object,boolean, boolean)");
        // Uses the cached locale format and the null decimal separator.
        return (String)function.exitFunction(formatNumber(number, isInteger, formatIt,true));
    }

    /**
    * 
    * @param  object Object
    * @param  test boolean when true the value is returned unconverted
    * 
    * @return String
    */
    public String applyRadix(Object object, boolean test) {
      
        Function function = unit.entry(entryOf.Public, "applyRadix(Object, boolean)");
        String display = null;
        Number _radix=(Number)getProperty("-16010");
    if (_radix==null)
        _radix = new Long(10);
	  if (function.isTracing(classOf.Detail)) {
	      function.print("radix= " + _radix + ", raw= " + test);
	  }
    // With test set, the value is returned as plain toString. A value that is not a Number, or a
    // radix other than 8, 10 or 16, gives null.
    if (test)
    	    display= object.toString();
         else if (object instanceof Number) {
                // Radix 8 has no prefix, so 8 becomes "10". Radix 16 adds "0x", so 255 becomes
                // "0xff".
                if (_radix.intValue()==10)
                display = Long.toString(((Number)object).longValue());
                 else if (_radix.intValue()==8)
                display = Long.toOctalString(((Number)object).longValue());
                else if (_radix.intValue()==16) {
                StringBuffer sb = new StringBuffer("0x");
                sb.append(Long.toHexString(((Number)object).longValue()));
                display=sb.toString();
		if (function.isTracing(classOf.Detail)) {
                function.print("After being converted to hex string: " + display);
		}
                PropertySet printf = (PropertySet)getProperty("-16008");  
                if (printf!=null) {
                String _printfValue = (String)printf.getProperty("-16018");           
                if (_printfValue!=null) {
                // An "X" in the -16018 printf pattern upper-cases the whole text, prefix included,
                // so "0xff" becomes "0XFF".
                int XIndex= _printfValue.indexOf("X");
		if (function.isTracing(classOf.Detail)) {
                    function.print("XIndex: " + XIndex);
		}
                if ((XIndex != -1 ))
                  {display=display.toUpperCase();
		if (function.isTracing(classOf.Detail)) {
                    function.print("After being converted to upper case: " + display);
		}
	        }
                }
                }
	        }
         }
	if (function.isTracing(classOf.Detail)) {
	    function.print("result=  " + display);
	}
        return (String)function.exitFunction(display);
    }

    /**
    * Formats the number with the attribute's number format, if it has one.
    * Fraction digits are fixed to the given scale unless integer is set.
    * 
    * @param  value Number
    * @param  integer boolean
    * @param  grouping boolean
    * @param  scale int
    * 
    * @return String
    */
    public String applyFormat(Number value, 
    									boolean integer,
                                                                boolean grouping, 
                                                                int scale) {
	Function function =
                unit.entry(entryOf.Public, "applyFormat");

        // When _format is not a NumberFormat, for example null or a date format, the value's
        // toString is returned.
        String output = value.toString();
        
        if (_format  instanceof NumberFormat) {
            NumberFormat format = (NumberFormat) _format;
	         if (function.isTracing(classOf.Detail)) {
                 function.print("format is a " + format.getClass().getName());
                 if (format instanceof DecimalFormat){
                     function.print("pattern:  "+((DecimalFormat)format).toLocalizedPattern());
                     function.print("Locale:  "+Locale.getDefault().toString());
                 }
	         }
            try {
                // These setters change the shared _format and persist after this call. integer
                // changes only the parse mode, so fraction digits set earlier, for example by
                // _initFormatString, still apply when formatting.
                format.setParseIntegerOnly(integer);
                format.setGroupingUsed(grouping);
                // With integer off, the fraction digits are fixed to the scale. For example, scale
                // 2 turns 1.5 into "1.50" in an English format.
                if (!integer) {
                    format.setMaximumFractionDigits(scale);
                    format.setMinimumFractionDigits(scale);
                }
                
                output = format.format(value);

	       if (function.isTracing(classOf.Detail)) {      
                   function.print("Value formatted using format function = " + output);
	       }   
                              
            } catch (Exception e) {
                // If the formatter throws, the text falls back to String.valueOf of the value.
                output = String.valueOf(value);
	       if (function.isTracing(classOf.Detail)) {
                   function.print("EXCEPTION: " + e.toString());
                   function.print("Value = " + value + ", Format = "  + format);
                   function.print("Formatted using String.valueOf = " + output);
	       }   
            }
        }
        return (String)function.exitFunction(output);
    }

    /**
    * 
    * @param  value Number
    * @param  unscale boolean when true the value is multiplied by the scale
    * 
    * @return Number
    */
    public Number applyScale(Number value, boolean unscale) {
        Function function = unit.entry(entryOf.Public, "applyScale");
        Number number = value;
	  if (function.isTracing(classOf.Detail)) {
	      function.print("input is a " + value.getClass().getName());
	  }
        // Long, Integer and BigDecimal values are shifted exactly as decimals. With scale 2, 12345
        // becomes 123.45, and with unscale 123.45 becomes 12345. A null or 0 scale returns the
        // value unchanged.
        if (value instanceof Long || 
                value instanceof BigDecimal ||
                value instanceof Integer){
            Number scale = (Number)getProperty("-16016");
            if (scale != null){
                int scaleFactor = scale.intValue();
		if (function.isTracing(classOf.Detail)) {
                 function.print("scaleFactor = " + Integer.toString(scaleFactor));
		}
                if (scaleFactor != 0){
                    BigDecimal bd = null;
                    if (value instanceof BigDecimal){
                        bd = (BigDecimal)value;
                    }else{
                        bd = new java.math.BigDecimal(value.toString());
                    }
		if (function.isTracing(classOf.Detail)) {
                    function.print("result no scaling:  " + bd.toString());
		}
                    if (unscale) number = bd.movePointRight(scaleFactor);
                    else number = bd.movePointLeft(scaleFactor);
		if (function.isTracing(classOf.Detail)) {
                    function.print("result after scaling:  " + number.toString());
		}
                }
            }
        }else{
            // Other Number types, such as Double and Short, use floating point and need a -16016
            // value, which type 2 gets from the defaults. With unscale the result is truncated, so
            // 1.239 at scale 2 gives Long 123. Otherwise the value is divided into a Double, so
            // Short 150 gives 1.5.
            long type = ((Number)getProperty("-16005")).longValue();
            if (type != 16L) {
                double scaleFactor = java.lang.Math.pow(10, ((Number)getProperty("-16016")).intValue());
                if (unscale) {
                    double d = value.doubleValue() * scaleFactor;
                    number = new Long((long)d);
                } else {
                    double d = value.doubleValue() / scaleFactor;
                    number = new Double(d);
                }
             }
        }
	  if (function.isTracing(classOf.Detail)) {
	      function.print("Scale applied: input: " + value + ", scaleFactor: " + getScale() + ", multiply: " + unscale + ", result: " + number);
	  }
        return (Number)function.exitFunction(number);
    }
    
    /**
     * Scales a value using another column's metadata. Any PBased column with type other than 16
     * and scale above 0 is scaled. A null or non-PBased column returns the value unchanged, and a
     * column with no -16005 type throws NullPointerException.
     */
    public static Number applyScale(Object column, Number value, boolean unscale) {
        Function function = unit.entry(entryOf.Public, "applyScale(Object, Number, boolean)");
        if (function.isTracing(classOf.Detail)) {
            if (column != null) {
                function.print("column is a " + column.getClass().getName());
            }
            if (value != null) {
                function.print("in = " + value.toString() + " (" + value.getClass().getName() + ")");
            }
            function.print("raw = " + Boolean.toString(unscale));
        }
        Number number = value;
        
        if (column != null && column instanceof PBased) {
            long type = ((Number)((PBased)column).getProperty("-16005")).longValue();
            if (type != 16L) {
                Number scale = (Number)((PBased)column).getProperty("-16016");
                if (scale != null && scale.intValue() > 0) {
                    if (function.isTracing(classOf.Detail)) {
                        function.print("scale = " + scale.toString());
                    }
                    double scaleFactor = java.lang.Math.pow(10, scale.intValue());
                    if (unscale) {
                        // Multiplies the long part of the value. For example, 15 at scale 2 gives
                        // 1500. Any fraction is dropped before multiplying.
                        long d = value.longValue() * (long) scaleFactor;
                        number = new Long(d);
                    } else {
                        // Divides by Double.toString(10^scale), for example "100.0", keeping scale
                        // digits with HALF_UP rounding. For example, 12345 gives 123.45.
                        number =
                            new BigDecimal(value.toString()).divide(
                                new BigDecimal(Double.toString(scaleFactor)),
                                scale.intValue(),
                                BigDecimal.ROUND_HALF_UP);
                    }
                }
            }
        }
       
        function.exitFunction(number);
        
        return number;
    }

    /**
     * Moves the decimal point right by the scale in text form, only for type 2 with a scale above
     * 0. Any exception keeps the original string.
     */
    public String applyScale(String data) {
        Function function = unit.entry(entryOf.Public, "applyScale(String)");
        if (function.isTracing(classOf.Detail)) {
            function.print("String value to scale: " + data);
        }

        String scaleString = data;
        int scaleFactor = getScale();
        Number type = (Number)getProperty("-16005", longType);
        if (type.longValue() == 2L && scaleFactor > 0) {
            try {
                StringBuffer sb = new StringBuffer();
                int index = 0;
                int end = data.length();
                int padding = scaleFactor;
                int decimalIndex = data.indexOf('.');
                if (decimalIndex >= 0) {
                    // padding is the number of zeros still needed after the existing fraction
                    // digits. For example, "1.5" at scale 2 gives "15" plus "0" = "150", and "12"
                    // gives "1200".
                    padding = scaleFactor - (end - decimalIndex - 1);
                    if (padding < 0) {
                        padding = 0;
                    }

                    sb.append(data.substring(0, decimalIndex));
                    index = decimalIndex + 1;
                    if (index < end) {
                        // Fraction digits beyond the scale are dropped. For example, "1.234" at
                        // scale 2 gives "123" with padding 0, and "1." gives "100".
                        sb.append(data.substring(index, index + scaleFactor - padding));
                    }
                } else {
                    sb.append(data);
                }
                for (int i=0; i<padding; i++) {
                    sb.append('0');
                }
                scaleString = sb.toString();
            } catch (Exception e) {
                if (function.isTracing(classOf.Error)) {
                    function.print("Failed to apply scale to number string: " + e.toString());
                }
            }
        }
        if (function.isTracing(classOf.Detail)) {
            function.print("scaled: " + scaleString);
        }
        function.exitFunction(scaleString);
        return scaleString;
    }
    
    /**
    * Converts a whole number string to its scaled decimal form.
    * @param data            
    * @return Returns the unscaled value.    */
    public String unscale(String data) {
        
        // The inverse of applyScale(String) for plain digit strings: it inserts a decimal point
        // scale digits from the right. Only type 2 with a scale above 0 is changed.
        Function function = unit.entry(entryOf.Public, "unscale(String)");
	if (function.isTracing(classOf.Detail)) {
            function.print("String value to unscale: " + data);
	}
        String unscaleString = data;
        int unscaleFactor = getScale();
        Number type = (Number)getProperty("-16005", longType);
        if (type.longValue() == 2L && unscaleFactor > 0) {
        	
            try {
                StringBuffer sb = new StringBuffer();
                int dataLen = (int) data.length();
                // For example, "12345" at scale 2 gives "123" + "." + "45" = "123.45". "5" gives
                // "0." plus one padding zero plus "5" = "0.05".
                int integerSize = ((dataLen > unscaleFactor) ? (dataLen-unscaleFactor) : 0);
                if (integerSize > 0) {
                    sb.append(data.substring(0, integerSize));
                } else {
                	sb.append("0");
                }
                // check for missing decimal
                if (sb.toString().indexOf('.') < 0) {
                    sb.append('.');
                }
                
                int padding = dataLen < unscaleFactor ? (unscaleFactor - dataLen) : 0;
                for (int i=0; i<padding; i++) {
                sb.append("0");
            }
                sb.append(data.substring(integerSize,dataLen));

                unscaleString = sb.toString();
                
            } catch (Exception e) {
                if (function.isTracing(classOf.Error)) {
                    function.print("Failed to unscale number string: " + e.toString());
                }
            }
            
            // drop a fraction made only of zeros so enumeration keys match
            if (isEnumerated()) {
	        // Walks back over trailing zeros and cuts off the point only when nothing but zeros
	        // follows it. "1.00" becomes "1", while "1.50" stays as it is.
	        for (int len = unscaleString.length()-1; len >=0; len--) {
	            char ch = unscaleString.charAt(len);
	            if (ch != '0') {
	                if (ch == '.')
		            unscaleString = unscaleString.substring(0, len);
	                break;
	            }
	        }
            }
        }
        
        if (function.isTracing(classOf.Detail)) {
	    function.print("unscaled: " + unscaleString);
        }
        return (String)function.exitFunction(unscaleString);
    }

    /**
    * 
    * @param  value Number
    * @param  integer boolean
    * @param  grouping boolean
    * 
    * @return String
    */
    public String applyPrintf(Number value, boolean integer, boolean grouping) {
        
        Function function = unit.entry(entryOf.Public, "applyPrintf(Number, boolean, boolean)");

        // Without an own -16008 printf set, the plain toString is returned.
        String output = value.toString();
        if (_set.containsProperty("-16008")){
            PropertySet map = (PropertySet)getProperty("-16008");
            String printfValue = null;
            String printfInteger =null;
            String printfFraction=null;
            if (!map.isEmpty()){
                printfValue = (String)map.getProperty("-16018"); 
                printfInteger = (String)map.getProperty("-16019");
                printfFraction = (String)map.getProperty("-16020");
                if (function.isTracing(classOf.Detail)) {
                    function.print("Value = "+value+", Printf = "+printfValue+", Integer = "+printfInteger+", Fraction = "+printfFraction);
                }
            }
           // Needs a non-empty -16018 pattern. The -16020 fraction count must be a numeric string,
           // and a negative count becomes 0.
           if (printfValue.length() > 0){
                if (printfInteger.length()>=0 && printfFraction.length()>=0){
            
                    if (value != null) {
                        int fractionDigits = Long.valueOf(printfFraction).intValue();
                        if (fractionDigits < 0){
                            fractionDigits = 0;
                        }
		    // Fraction digits 0 selects integer mode. For example, a fraction of "2" turns 3.14159
		    // into "3.14" through the shared number format.
		    output = applyFormat((Number)value, fractionDigits == 0, grouping, fractionDigits);
                    }
                }
            }
            
        }
        return (String)function.exitFunction(output);
    
    }
    
    /**
    * Applies to the value format and
    * layout according to printf object
    * 
    * @param valueAsString
    * @return string value properly formatted or the original value if no changes can be made...
    */
    public String applyPrintf(String valueAsString){
        
        // Lays out a digit string by position. -16019 gives the integer digits and -16020 the
        // fraction digits. Zeros are added on the left, and surplus leading digits are dropped.
        // Any exception keeps the input text.
        Function function = unit.entry(entryOf.Public, "applyPrintf(String)");
        
        String output = valueAsString;
        if (_set.containsProperty("-16008")){
            PropertySet map = (PropertySet)getProperty("-16008");
            String printfValue = null;
            String printfInteger =null;
            String printfFraction=null;
            if (!map.isEmpty()){
                printfValue = (String)map.getProperty("-16018");
                printfInteger = (String)map.getProperty("-16019");
                printfFraction = (String)map.getProperty("-16020");
                if (function.isTracing(classOf.Detail)) {
                    function.print("Value String = "+valueAsString+", Printf = "+printfValue+", Integer = "+printfInteger+", Fraction = "+printfFraction);
                }
            }
            if (printfValue!=null && printfValue.length() > 0){
                if (printfInteger!=null && printfInteger.length()>=0){
                    if (printfFraction!=null && printfFraction.length()>=0){
                        if (valueAsString != null){
                            int precision = Long.valueOf(printfFraction).intValue();
                            int base = Long.valueOf(printfInteger).intValue();
                        
                            if (precision < 0){
                                precision = 0;
                            }
                            String trimmed = valueAsString.trim();
                            String prefix = null;
                            String integerPart = null;
                            String fractionPart = null;
                            int len = trimmed.length();
			    Number radix = (Number)getProperty("-16010");
			    // Radix 16 with no "x" or "X" in the pattern decodes hex to decimal first, so
			    // "0xff" becomes "255". With x in the pattern, the "0x" prefix is set aside and
			    // added back after padding, so "0xff" with 4 integer digits becomes "0x00ff".
			    if (radix!=null && radix.intValue()==16) {
				if ((printfValue.indexOf("x") < 0) && (printfValue.indexOf("X") < 0)) {
				    try {
					trimmed = Long.decode(trimmed).toString();
					len = trimmed.length();	
				    }
				    catch (Exception exp) {}
				} else if (trimmed.startsWith("0x") || trimmed.startsWith("0X")) {
				    // keep the hex prefix aside while padding the digits
				    prefix = trimmed.substring(0, 2);
				    trimmed = trimmed.substring(2);
				    len -= 2;
				}
			    }
                            try {
                                // When enough digits exist, the last precision digits are the
                                // fraction and the base digits before them the integer part. For
                                // example, base 3 and precision 2 turn "12345" into "123.45" and
                                // "1234567" into "345.67".
                                if (base+precision <= len){
                                    if (precision > 0){
                                        fractionPart = trimmed.substring(len-precision,len);
                                        integerPart = trimmed.substring(len-precision-base,len-precision);
                                    }else{
                                        fractionPart  = null;
                                        integerPart  = trimmed;
                                    }
                                }else{
                                    
                                    // Short input is padded with zeros. "345" with base 3 and
                                    // precision 2 gives "003.45", "45" gives "0.45", and with
                                    // precision 0, "12" at base 4 gives "0012".
                                    if (precision > 0){
                                        if (precision < len){
                                        
                                            fractionPart = trimmed.substring(len-precision,len);
                                            if (base > 0){
                                                integerPart = trimmed.substring(0,len-precision);
                                                for (int i=0; i<(base-(len-precision)); i++){
                                                    integerPart = "0"+integerPart;
                                                }
                                            }
                                            
                                        }else{
                                            fractionPart = trimmed;
                                            for (int i=0; i<(precision-len); i++){
                                                fractionPart = "0"+fractionPart;
                                            }
                                        }
                                    }else{
                                        if (base <= len){
                                            integerPart = trimmed.substring(len-base,len);
                                        }else{
                                            integerPart = trimmed;
                                            for (int i=0; i<(base-len); i++){
                                                integerPart = "0"+integerPart;
                                            }
                                        }
                                    }
                                }
                                if (fractionPart != null && integerPart != null){
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(integerPart);
                                    sb.append(".");
                                    sb.append(fractionPart);
                                    output = sb.toString();
                                }else if (fractionPart == null){
                                    output = integerPart;
                                }else if (integerPart == null){
                                    StringBuffer sb = new StringBuffer();
                                    sb.append("0.");
                                    sb.append(fractionPart);
                                    output = sb.toString();
                                }
			    if (prefix != null) {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(prefix);
                                    sb.append(output);
                                    output = sb.toString();	
			    }
                            }catch (Exception ex){
                                if (function.isTracing(classOf.Detail)) {
                                    function.print("EXCEPTION: "+ex.toString());
                                }
                            }
                            if (function.isTracing(classOf.Detail)) {
                                function.print("Integer part: "+integerPart+", fraction part: "+fractionPart);
                                function.print("result: "+output);
                            }
                        }
                    }
                }
            }
        }
        return (String)function.exitFunction(output);
    }
    
    
    
    /**
    * 
    * @return boolean
    */
    public boolean doesAttributeUseHexExternalDisplayValue() {
      // True only for radix 16 with a non-empty printf set whose pattern has "x" or "X" after its
      // first character. For example, "%04X" counts, while a pattern that is just "X" does not.
      Function function = unit.entry(entryOf.Public, "doesAttributeUseHexExternalDisplayValue()");
      boolean ret = false;
      String printf = null;
      Number radix = null;

      // containsProperty also sees the integer defaults. Their printf set has an empty pattern, so
      // type 2 attributes without their own printf give false.
      if (containsProperty("-16008")) {
         Object attrObj = getProperty("-16008");
         if (attrObj != null) {
            if (attrObj instanceof PropertySet) {
               PropertySet vmap = (PropertySet)attrObj;
               if (!vmap.isEmpty()) {
                  radix = (Number)getProperty("-16010");
		  if (function.isTracing(classOf.Detail))
		     function.print("Radix value=" + radix);
                  if (radix!=null && radix.intValue()==16) {
                     printf = (String)vmap.getProperty("-16018");
		     if (function.isTracing(classOf.Detail))
		        function.print("printf value=" + printf);
                     if (printf!=null && (printf.indexOf("X") > 0 || printf.indexOf("x") > 0)) {
                        ret = true;
                     }
                  }
               }
            }
         }

      }

      return (boolean)function.exitFunction(ret);
    }
    
    /**
    * Rounds the value to an integer; fractions above one half round up.
    * 
    * @param  data the value to round off
    * 
    * @return the rounded value, or -1 for a null value
    */
    public int applyRounding(String data) {
	  // Half values round down and negative values round toward zero. "2.6" gives 3, "2.5" gives 2
	  // and "-2.6" gives -2. Null gives -1, and text that is not a number throws
	  // NumberFormatException.
	  Function function =
            unit.entry(entryOf.Public, "applyRounding");
        int output= -1;
        if (data != null){
            Double dec = Double.valueOf(data);
            output = dec.intValue();
            if (dec.doubleValue()-output > .5){
                output++;
            }
        }
	  if (function.isTracing(classOf.Detail)) {
	      function.print("input value: " + data + ", output value: " + output);
	  }
        return ((int)function.exitFunction(output));
    }


    /**
    * 
    * @param  key String
    * 
    * @return PropertyElement
    */
    public PropertyElement getPropertyElement(String key) {
        return _set.getPropertyElement(key);
    }

    /**
    * Returns all of the PropertyElements associated with this wrapper
    * instance.
    * 
    * @return all of the PropertyElements associated with this wrapper
    * instance.    */
    public Enumeration propertyElements() {
        return _set.propertyElements();
    } 

    /**
    * verifies the following data rule
    * 
    * 1. Integer type
    *     enumerated text, values containing '#', or numbers within min and max
    * 
    * 2. Time type
    *     [ #'timedate' ] OR [ digits before a ',' ] OR [ date/time format ]
    * 
    * 3. Other types
    *     no check occurs, all values are valid
    * 
    * @param  data text to verify against data type.
    * 
    * @return whether the text conforms to the data type
    */
    public boolean validate(String data)
        throws InvalidObjException {
	  
        Function function =
            unit.entry(entryOf.Public, "validate(String)");

        // A non-blank TYPE option accepts every value, leaving validation to the semantic type.
        PropertySet options =
            (PropertySet)this.getProperty("-16016A");
        if (options != null){
            String semanticType = (String)options.getProperty("TYPE");
            if (semanticType != null && semanticType.trim().length() > 0){
                return function.exitFunction(true);
            }
        }
        
        boolean success = false;

        Number type = (Number)this.getProperty("-16005");
	  
        // A missing type becomes 0, which falls into the branch where no check is made.
        if (type == null) type =longType;
        try {

            if (type.longValue() != 2L && type.longValue() != 16L) {
                if (type.longValue() == 8L) {
                    // allow the string direct pass
                    if (data instanceof String && data.indexOf("#'") >= 0) {
                        success = true;
                    }
                    else {
                        // A comma after the first character means only the part before it is
                        // checked, and it must be all digits. For example, "1234,x" passes and
                        // "12a,x" fails. Other text must parse through FW_Utility.toDate, and a
                        // null result fails.
                        int index = data.indexOf(',');
                        if (index > 0) {
                            String rest = data.substring(0, index);
                            success = rest.matches("[0-9]+");
                        }
                        else {
                            Date date = FW_Utility.toDate(data);

                            if (date instanceof Date)
                            success = true;
                        }
                    }
                } else {
                    // other types need no validation
                    success = true;
                }
            } else if (isEnumerated() && getEnumText(data) != null) {
                // Numeric values pass if they match an enumeration key or contain "#". Otherwise
                // they are parsed non-raw and range-checked.
                success = true;
            } else if (data.indexOf('#') >= 0) {
                success = true;
            } else {
                Number number = (Number) this.toNumber(data, false);
                // rangeCheck throws when the value is out of range. That exception, like any parse
                // failure, ends as InvalidObjException rather than a false result.
                success = this.rangeCheck(number);
            }
        } catch (Exception e) {
           if (function.isTracing(classOf.Detail)) {
               function.print("ERROR: Validation failed for " + data.toString());
               function.print("EXCEPTION: " + e.toString());
               function.print(e,true);
           }
           throw new InvalidObjException(data);
        }

        return function.exitFunction(success);
    } // validate   
    
    /**
    * @return Returns the set of properties in this resource.
    */
    public PBased getProperties() {
        // Returns the live property set, so changes made through it change this attribute, and any
        // shallow copies of it, directly.
        return _set;
    }

    public PBased getOverridingProperties() {
        PBased bset = getProperties();
        return bset != null ? bset.getOverridingProperties() : null;
    }

    /**
     * first holds the original external enumeration value and second the localized text.
     * localizeEnums builds these pairs, and the enumeration lookups read them.
     */
    public static class EnumPair extends Pair {

        public EnumPair(String external, String translated) {
            super(external, translated);
        }

        public String getExternal() {
            return (String)first;
        }

        public String getTranslated() {
            return (String)second;
        }
        
        public String toString(){
            StringBuffer sb = new StringBuffer("EnumeratedPair: ");
            sb.append("External(").append(getExternal()).append("), ");
            sb.append("Translated(").append(getTranslated()).append(")");
            return sb.toString();
        }
    }

    String convertEnum(String text, boolean internalizeKey) {
        PropertySet enums = 
            (PropertySet)getProperty("-16015");
        String enumeration = null;
        if (enums != null){    
	    String keyEnum = text;
	    // A direct key hit returns that entry's translated text, or its toString for plain values.
	    Object probe = enums.getProperty(keyEnum);
            if (probe instanceof EnumPair)
                enumeration = ((EnumPair)probe).getTranslated();
            else if (probe != null) enumeration = probe.toString();
                
    	    if (enumeration == null)
	    {
    	        // Without a direct hit, the first entry in enumeration order with non-null text is
    	        // used instead, so an unknown text maps to that first entry.
    	        for (Enumeration e = enums.propertyNames(); e.hasMoreElements();) {
            	   keyEnum = (String)e.nextElement();
		   probe = enums.getProperty(keyEnum);
   	           if (probe instanceof EnumPair)
                     enumeration = ((EnumPair)probe).getTranslated();
                   else enumeration = probe.toString();
	    	    if (enumeration != null)
		    {
		        break;
		    }
    		}
	   }    
           // With internalizeKey, the matched key is returned instead of the text. Without enums
           // at all, the result is null in both modes.
           if (internalizeKey) enumeration=keyEnum;
       }
      return enumeration; 
    }
    
    public Object toNumber(String original, boolean raw) 
        throws NumberFormatException,
                             ParseException {
	Function function =
                unit.entry(entryOf.Public, "toNumber(String,boolean)");
        // The scale comes from -16016 or its default, and 0 is used when neither exists.
        Number scale = (Number)getProperty("-16016");
        if (scale == null){
            scale = new Long(0);
        }

	  return function.exitFunction(toNumber(original,raw,scale));
    }
    
    /**
     * Passes a null separator, so 8-byte values lose the locale's grouping separator.
     */
    public Object toNumber(String original, boolean raw, Number scale) 
        throws NumberFormatException,
                             ParseException {
        return toNumber(original, raw, scale, null);
    }
    
    public Object toNumber(String original, boolean raw, Number scale, String specifiedDecimalSeparator) 
        throws NumberFormatException,
                             ParseException {
	
	  Function function =
            unit.entry(entryOf.Public, "toNumber(String,boolean,Number,String)");
	  if (function.isTracing(classOf.Input)) {
	      function.print("converting ... " + original);
	  }

        // The type is read from _set without defaults, and a missing type throws
        // NullPointerException further down. The byte size from -16006 defaults to 4 when missing.
        Number type = (Number) _set.getProperty("-16005");
	Number bytesObj = (Number) getProperty("-16006");
	int size = (bytesObj == null) ? 4 : bytesObj.intValue();
	
	String numWithSep = original;
        
	if (numWithSep != null && type != null) {
            if (type.longValue() == 2L) {
    	       // 8-byte integers lose their grouping separators first. Without a given decimal
    	       // separator, the locale's grouping character from getSeparator is removed. A ","
    	       // decimal separator removes ".", and any other removes ",". For example,
    	       // "1,234,567" in English becomes "1234567".
    	       if (size == 8) {
    	           if (specifiedDecimalSeparator == null)
        	       original = removeSeparators(numWithSep, getSeparator());
    	           else
        	       original = removeSeparators(numWithSep, specifiedDecimalSeparator.equals(",") ? "." : ",");
        	   }  
    	    } 
        }
	
        // A hex prefix stores radix 16 in this attribute's own properties. The setting outlives
        // this call, and shallow copies share it.
        if (original.startsWith("0x") || original.startsWith("0X") ) {
            this.putProperty("-16010", new Long(16L));
    	}
    	 
        // without a scale an integer keeps only the digits before the decimal point
        if (type.longValue() == 2L && scale.longValue() == 0){
            // The fraction is cut off, not rounded. For example, "12.7" becomes "12". The startup
            // decimal separator is tried first, then ".".
            int indexofpoint;
            indexofpoint = original.lastIndexOf(decimalSep);
            if (indexofpoint < 0)
                indexofpoint = original.lastIndexOf(".");
            if (indexofpoint >= 0){
                original = original.substring(0, indexofpoint);
            }
        }
        
        Number number = null;
	  try {
	    if (scale.longValue() == 0) {

    		// radix information, default to 10 (decimal)
       		Number attr =
		 (Number) getProperty("-16010");
		
    		// Scale 0 reads the radix from -16010, which the integer defaults give as 10. Hex uses
    		// Long.decode, so "0x1F" gives 31. Sizes 2, 4 and 8 give Short, Long and BigDecimal
    		// values, and other sizes give Long. An overflow such as "40000" for size 2 throws and
    		// goes to the fallback parse.
    		if (attr.longValue() == 16) { 
    		    Long toLong = Long.decode(original);
	            number = toLong;
    		} else {
                    if (size == 2) {
                        Short aShort = Short.valueOf(original, attr.intValue());
                        number = aShort;
            } else if (size == 4) {
                Long aLong = Long.valueOf(original, attr.intValue());
                        number = aLong;
                    } else if (size == 8) {
                        BigDecimal bigDecimal = new BigDecimal(original);
                        number = bigDecimal;
                    } else {
                        Long newLong = Long.valueOf(original, attr.intValue());
                        number = newLong;
                    }
                }
}
	    else {
                // With a positive scale, 8-byte values first get the locale decimal separator
                // swapped for "." and then become BigDecimal. For example, "1,25" in a
                // comma-decimal locale becomes 1.25. Other sizes become Double.
                if (size == 8) {
		    // the value may use '.' as decimal point, convert to the locale's separator first
                    String dSep = new DecimalFormatSymbols().getDecimalSeparator() + "";
                    if (dSep.charAt(0)!= '.') {
                        original = original.replace(dSep.charAt(0), '.');
                    }
                    BigDecimal fromDouble = new BigDecimal(original);
                    number = fromDouble;
                }
                else {
                    Double newDouble = Double.valueOf(original);
                    number = newDouble;
                }
            }
	  }
	  catch(Exception e) {

	      // retry with the number format
	      if (_format instanceof NumberFormat) {
	          // The fallback parse uses the attribute's NumberFormat, whose ParseException
	          // propagates. Without one, it tries a new default-locale DecimalFormat and then
	          // Float. If both fail, NumberFormatException is thrown.
	          NumberFormat nf = (NumberFormat) _format;
	          number = (Number)nf.parse(original);
	      }
	      else {

	          DecimalFormat df = new DecimalFormat();
		  try {
		   number = (Number) df.parse(original);
		  } catch (ParseException pe) 
		  {
		      try { 
    	              Float newFloat = new Float(original);
		      number = newFloat;
		      } catch (Exception fe) {
			 throw new NumberFormatException();
		      }
		  }
	      }	  	  
	  }

	 // round doubles to the scale
	 if (number instanceof Double) 
	 {
             // Double results are rounded half away from zero at the scale. For example, 1.235 at
             // scale 2 becomes 1.240, then 124.0, and the long part gives 124. -1.235 gives -124.
             // Values beyond the long range stay Double.
             BigDecimal rounder = new BigDecimal(number.toString());
		  BigDecimal value = new BigDecimal("0.5").movePointLeft(scale.intValue());
	     if (rounder.doubleValue() < 0.0) {
		  rounder = rounder.subtract(value);
	     }    
		  else {
		      rounder = rounder.add(value);
	     }

	     BigDecimal big = rounder.movePointRight(scale.intValue());
		  Number wire;

		  if ((big.doubleValue() >= Long.MAX_VALUE) ||
		      (big.doubleValue() <= Long.MIN_VALUE)) {
		     wire = new Double(big.doubleValue());
		  }
                else {
                wire = new Long(big.longValue());
                }
		
		
		  // A raw result is the shifted whole number, such as Long 124. A non-raw result shifts it
		  // back to a Double, such as 1.24.
		  if (raw) {
		     number = wire;
		  }
		  else { 
                 BigDecimal fixed = new BigDecimal(wire.toString());
		     fixed = fixed.movePointLeft(scale.intValue());

		  number = new Double(fixed.doubleValue());
	     }
			     
	 }
	   // A raw BigDecimal is shifted right by the scale. For example, 1.25 at scale 2 becomes 125.
	   if (number instanceof BigDecimal && raw)
           {
               if(scale.intValue()!=0)     
               number = ((BigDecimal)number).movePointRight(scale.intValue());
           }
	  
	  // 8-byte integer results are shifted right by the scale and must lie within the long range.
	  // For example, "9223372036854775808" at scale 0 throws NumberFormatException.
	  if(number instanceof BigDecimal && type.longValue()== 2L && size==8)
           {
            BigDecimal bigDecimalValue=new BigDecimal(number.toString());
         
           if(scale.intValue()!=0)
               bigDecimalValue=bigDecimalValue.movePointRight(scale.intValue());
           
            
               int result;     
               result= bigDecimalValue.compareTo(maxDecimalLong);
               if(result==1)
                    throw new NumberFormatException();
	            
               result=bigDecimalValue.compareTo(minDecimalLong);
               if(result==-1)
                   throw new NumberFormatException();
           }
        
        return function.exitFunction(number);
    }
    
    
    /*
    * Sets the id, class and view name of this attribute and creates the
    * shared default property sets for integer and other attributes once.
    */
    private void _initDefaults() {
        Function function =
            unit.entry(entryOf.Public, "_initDefaults()");

        // The id is "-16002.-16003", for example "TAB.COL". equals compares it, and
        // getAttributesInGroup caches under it.
        _set
            .putProperty("-1020", (String)_set.getProperty("-16002")
                    + "." + (String)_set.getProperty("-16003"));

        // -1021 holds the runtime class name, so a subclass records its own name here.
        _set.putProperty("-1021", this.getClass().getName());
        _set.putProperty("-1021A",
            "kfw.Attribute");

        // A missing or empty display name falls back to the -16003 column name.
        String text = (String)_set.getProperty("-1022");
        if (text == null || text.length() == 0) {
            _set.putProperty("-1022", _set
                .getProperty("-16003"));
        }

        // Built by the first attribute that gets here and then shared by all. Its -1021 and -1021A
        // values are copied from that first attribute.
        if (_intDefSet == null) {
            _intDefSet = new PropertySet(10, .75f);
            SingletonManager.add(_intDefSet);
            _intDefSet.putProperty("-1021", this
                .getProperty("-1021"));
            _intDefSet
                .putProperty("-1021A", this
                    .getProperty("-1021A"));

            _intDefSet.putProperty("-1022", Attribute.AsteriskAttribute
                );

            // Integer defaults: radix 10, scale 0, precision 0, and a range of 0.0 to
            // Short.MAX_VALUE (32767.0). A type 2 attribute without its own range therefore fails
            // validation for 40000 or -1.
            _intDefSet.putProperty("-16011", 
                new Long(1L));
            _intDefSet.putProperty("-16012", new Long(0L));
            _intDefSet.putProperty("-16016", new Long(0L));
            _intDefSet.putProperty("-16010", new Long(10L));
            _intDefSet.putProperty("-16013", new Double(0));
            _intDefSet.putProperty("-16014", new Double(
                Short.MAX_VALUE));

            // Default printf set with an empty pattern and zero counts. Because the pattern is
            // empty, the printf methods leave values unchanged, and
            // doesAttributeUseHexExternalDisplayValue returns false.
            PropertySet map = new PropertySet();
            map.putProperty("-16018", Attribute.strType);
            map.putProperty("-16019", new Long(0));
            map.putProperty("-16020", new Long(0));
            _intDefSet.putProperty("-16008", map);

            _intDefSet.putProperty("-16018", Attribute.strType);
            _intDefSet.putProperty("-16019", new Long(0));
            _intDefSet.putProperty("-16020", new Long(0));
        }
        if (_strDefSet == null) {
            // String defaults only supply the class names, the "*" display name and -16011 set to
            // 0.
            _strDefSet = new PropertySet(5, .75f);
            SingletonManager.add(_strDefSet);
            _strDefSet.putProperty("-1021", this
                .getProperty("-1021"));
            _strDefSet
                .putProperty("-1021A", this
                    .getProperty("-1021A"));

            _strDefSet.putProperty("-1022", Attribute.AsteriskAttribute
                );
            _strDefSet.putProperty("-16011", 
                new Long(0));
        }

	  function.exit();
    }

    /*
    * Sets up the format for the attribute's data type: a number format for
    * integer types (configured from the printf settings or from precision
    * and scale), the short date format for time types and none otherwise.
    */
    private void _initFormatString() {
        Function function =
            unit.entry(entryOf.Public, "_initFormatString()");

        Number type = (Number)getProperty("-16005");
        if (type == null) {
            type =longType;
        }

        if ((type.longValue() == 2L) || (type.longValue() == 16L)) {
            // Numeric types start from a default-locale NumberFormat, which the printf or
            // precision and scale settings below adjust in place.
            _format = NumberFormat.getNumberInstance();
            NumberFormat format = (NumberFormat)_format;
            _set.putProperty("-16040", Attribute.longType);

            _set.putProperty("-16011", 
                new Long(1));

	     PropertySet map = null;
            if (_set.containsProperty("-16008")){
	         map = (PropertySet) this.getProperty("-16008");

                String value = (String)map.getProperty("-16018"); 
                // The printf integer and fraction counts are parsed from Strings. A non-numeric
                // value throws, and initialize reports that as InvalidObjException.
                Long integer = Long.valueOf((String)map.getProperty("-16019"));
                Long fraction = 
                Long.valueOf((String)map.getProperty("-16020"));
                String alignString = (String)
                    _set.getProperty("-16017", " ");

                long fractionInteger = fraction.longValue();
                // Printf settings apply only with a non-empty pattern and both counts above 0. For
                // example, integer 8 and fraction 2 fix two fraction digits, and when the -16017
                // alignment is "0", at least 8-2 = 6 integer digits are shown.
                if (value.length() > 0 && integer > 0L && fraction > 0L) {
                    if (function.isTracing(classOf.Detail)) {
                        function.print("printfInteger: integer value = "+integer.intValue());
                        function.print("printfFraction: integer value = "+fraction.intValue());
                        function.print("printfFraction: long value = "+fraction);
                    }
                    format.setParseIntegerOnly(fractionInteger == 0L);
                    format.setMinimumFractionDigits(fraction.intValue());
                    format.setMaximumFractionDigits(fraction.intValue());
                    format.setMinimumIntegerDigits(1);
                    if (alignString.equals("0")) {
                       format.setMinimumIntegerDigits(integer.intValue() - fraction.intValue());
                    }
                }

            } else if (_set.containsProperty("-16012") 
                    || _set.containsProperty("-16016")) {
                Number totalDigits = (Number)this.getProperty("-16012");
                Number scale = (Number)this.getProperty("-16016");
                
                // A positive scale fixes that many fraction digits. A positive precision limits
                // integer digits to precision minus scale, so precision 7 with scale 2 allows 5
                // integer digits, and NumberFormat drops higher digits when formatting.
                if (null != scale && scale.longValue() > 0L) {
                    format.setParseIntegerOnly(scale.longValue() == 0L);
                    format.setMinimumFractionDigits(scale.intValue());
                    format.setMaximumFractionDigits(scale.intValue());
                    format.setMinimumIntegerDigits(1 );
                    if (function.isTracing(classOf.Detail)) {
                        function.print("Scale = "+scale.longValue());
                     }
                    if (totalDigits != null && totalDigits.longValue() > 0L) {
                        format.setMaximumIntegerDigits(totalDigits.intValue() - scale.intValue());
                        if (function.isTracing(classOf.Detail)) {
                            function.print("Precision = "+totalDigits.longValue());
                         }
                    }
                } else {
                    // A scale that is missing or 0 removes the format, which leaves type 2 values
                    // to the temporary formats chosen in formatNumber.
                    _format = null;
                }
            }

        } else if (type.longValue() == 8L) {
            // Type 8 shares the static short date format, which applyFormat never changes because
            // it is not a NumberFormat.
            _format = FW_Utility.dFormatShort;

            _set.putProperty("-16040", Attribute.strType);
            _set.putProperty("-16011", 
                new Long(2));
        } else {
            // All other types have no format, and format shows them as text.
            _format = null;
            _set.putProperty("-16040", Attribute.strType);
        }
        function.exit();
    }

    /**
    * check the range
    * 
    * @param  number Number to verify against the minimum and maximum.
    * 
    * @return true if the number is within the range.
    */
    private boolean rangeCheck(Number number)
        throws Exception {

	Function function =
            unit.entry(entryOf.Public, "rangeCheck(Number)");

        Number type = (Number)this.getProperty("-16005");
  	  boolean success = false;
    
        // Only types 2 and 16 are checked. Every other type passes.
        if ((type.longValue() == 2L) || (type.longValue() == 16L)) {
	   double val = number.doubleValue();
           // -16013 and -16014 must be Double values, as in the integer defaults, or the casts
           // throw. Both ends are inclusive, so with the default range 32767 passes and 32768
           // fails.
           Double minimum = (Double)this.getProperty("-16013");
           Double maximum = (Double)this.getProperty("-16014");
	   
	   // If either bound is missing, the value passes and only a trace line records it.
	   if (minimum != null && maximum != null) {
	       if ((minimum <= val) &&
		  (maximum >= val)) {	           			       
	           success = true;
	       }
	   }
	   else {
	       // we do not have min and max...
	       //
	       success = true;
	       if (function.isTracing(classOf.Detail)) {
                   function.print("ERROR: Min and/or Max properties not found: " + val);
	       }
	   }    
          
          if (!success) {
	     if (function.isTracing(classOf.Detail)) {
	         function.print("ERROR: range check failed for " + val +
				  "  min = " + minimum.toString() + 
				  "  max = " + maximum.toString());
	     }

	     // Failure is signalled by throwing, not by returning false. validate turns this exception
	     // into InvalidObjException.
	     throw new Exception("ERROR: range check failed for " + val +
				  "  min = " + minimum.toString() + 
				  "  max = " + maximum.toString());
          }
        }
        else {
	  success = true;
     }

        return function.exitFunction(success);
    }

   
    private static void addSystemListener() {
        
        try {
            // systemListener is assigned before registration. If registration throws, the
            // exception is swallowed and the field stays non-null, so init will not try again.
            if (systemListener == null){
                    systemListener = new PBasedModel.Listener(){
                    public void propertyAdded(PBasedEvent change) {}
                    public void propertyRemoved(PBasedEvent change) {}
                    public void propertyChanged(PBasedEvent change){
                            if (change != null){
                                // Caches are cleared on any notified change while the server is
                                // reported unavailable. They refill on demand once lookups run
                                // again.
                                if (!SystemStateMgr.isServerAvailable()){                            
                                    clearAttributeCache();
                                }
                            }
                        }
                };
            
                SystemStateMgr.getManager();
                // The predicate passes only events whose -15030 state is "-902", so the listener
                // hears no other state changes.
                SystemStateMgr.addStateListener(systemListener, new UnaryPredicate(){
                        public boolean execute(Object object){
                            String state = (String)((PBasedEvent)object).getProperty("-15030");
                            if (state != null){
                                if (state.equals("-902")){
                                    return true;
                                }
                            }
                            return false;
                        }
                    }
                );
	  
            }

        } catch (Exception e) {
	}
    }
    
    protected String getSeparator(){
        
        if (numberSeparator == null) {
            Double doubleSeparator = new Double("1234567.8");
            // Takes the character after the first digit of 1234567.8 formatted in the default
            // locale. That is the grouping separator for locales that group thousands, for example
            // "," for English and "." for German. The result is cached statically, so later locale
            // changes are not reflected.
            numberSeparator = NumberFormat.getNumberInstance().format(doubleSeparator).substring(1,2);
        }
        
        return numberSeparator;
    }

    protected String removeSeparators(String numWithSep, String numSep){

        // numSep is used as a regular expression by replaceAll. "." is escaped because a bare dot
        // would match every character and erase the whole number. Other separators, such as ",",
        // are used as they are.
        if (numSep != null && numSep.equals(".")) {
            numSep = "\\.";
        }
        
        return numWithSep.replaceAll(numSep, "");
        
    }
  
}
