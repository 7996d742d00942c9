package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.util.AbstractFormula;
import candle.fw.util.AffinityHelper;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.SituationFormula;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.predicates.LessCollator;

import java.io.InvalidObjectException;
import java.security.InvalidParameterException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * SituationHelper assists clients in loading situation information.
 * <p>Situation definitions are cached by name; the situation ID / display name
 * mappings are cached when situation long names are supported.
 */
public class SituationHelper{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Lazily built by buildSituationCache and dropped by FlushSituationCache; keyed by both short
     * and long names.
     */
    private static Hashtable sitInfo = null;
    private static Array     references = null;
    private static int       referenceDepth = 0;
    /**
     * Definitions by the name used to request them; cleared only by FlushCache or RemoveFromCache.
     */
    private static Hashtable sitCache = new Hashtable();
    private static int cacheRequests = 0;
    private static int foundInCache = 0;
    private static Hashtable shortNametoDisplayNameCache = null;
    private static Hashtable displayNameToShortNameCache = null;
    private static final Affinity AFF_REFLEX_MASK = AffinityHelper.getFeatureMask(0);
    private static final LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());


   /**
    Unit trace field to save trace data. Use when a bunch of static method exists.
    */
    static Unit unit = null;

    static {
        unit = new Unit("SituationHelper", "candle.fw.model", "1.39.1.2");
    }

    public static final int maxSitNameByteLength = 256;
    /**
     * Read once when the class loads, so a later change in feature support is not picked up.
     */
    public static boolean isSituationLongNameEnabled = CNPGlobalAppContext.isFeatureSupported("-17061");

/**
 *  Retrieve the Groups used to define the situation
 *
 * @param String situationName The Situation definition information - obtained by name.
 * @return Array Enumeration of groups used to define this situation.
 * @exception InvalidParameterException - the situation name is null
 * @exception InvalidObjectException - the situation does not exist
 */
public static Array GetSituationGroupNames(String situationName) throws InvalidParameterException, InvalidObjectException{
    return GetSituationGroupNames(situationName, true);
}

/**
 *  Retrieve the Groups used to define the situation
 *
 * @param String situationName The Situation definition information - obtained by name.
 * @param removeDuplicates remove duplicate entries
 * @return Array Enumeration of groups used to define this situation.
 * @exception InvalidParameterException - the situation name is null
 * @exception InvalidObjectException - the situation does not exist
 */
public static Array GetSituationGroupNames(String situationName, boolean removeDuplicates) throws InvalidParameterException, InvalidObjectException{
    Function function = (Function)unit.entry (entryOf.Public, "GetSituationGroupNames(String)");
    Array groups = new Array();
    if (situationName==null) throw new InvalidParameterException("Situation Name is required");
    PBasedModel definition = SituationHelper.GetSituationDefinition(situationName);
    if(definition!=null){
        // A definition without formula text uses an empty formula. The kfw.PropGrp placeholder
        // from GetSituationDefinition also takes this path, because it is not null.
        String formula = (String)definition.getProperty("-17007a", "");
        SituationFormula sf = (SituationFormula)definition.getProperty("-17007b");
        if (sf==null){
            sf = new SituationFormula(situationName, formula);
            // A compile failure yields an empty group array. Only a successfully compiled formula
            // is kept in -17007b for reuse.
            sf = sf.compileFormula()?sf:null;
            if (sf!=null) definition.putProperty("-17007b", sf);
        }
        if (sf!=null)groups = sf.getPredicateGroupNames(removeDuplicates);
    } else {
        throw new InvalidObjectException("Situation: "+situationName+", not found.");
    }
    return (Array)function.exitFunction(groups);
}

/**
 * Check for a circular dependency in situations.
 * <pre>
 * Circular Reference:
 *     SIT1 references SIT2 and SIT2 references SIT1.
 * </pre>
 * Already visited references are kept in the references array for the
 * duration of one check.
 */
public static boolean IsSituationReferenceCircular(String situationName, String referenceName, String managedSystem){
    Function function = (Function)unit.entry (entryOf.Public, "createPath(PBasedGraph,Array)");
    boolean isCircular = false;
    if (sitInfo==null) buildSituationCache(managedSystem, false);
    // A new visited list is started only for a top-level call; nested calls run with
    // referenceDepth above zero and keep adding to the same list.
    if (references==null || referenceDepth==0) references = new Array();

    PropertySet definition  = (PropertySet)sitInfo.get(situationName);
    PropertySet reference   = (PropertySet)sitInfo.get(referenceName);
    // If either is missing, return false
    if (reference!=null && definition!=null){
        String nameUsedForReference = (String)definition.getProperty("-1020");
        String formula = (String)reference.getProperty("-17007a");
        if (formula!=null){
            SituationFormula sf = (SituationFormula)reference.getProperty("-17007b");
            if (sf==null){
                sf = new SituationFormula(referenceName, formula);
                sf.compileFormula();
                reference.putProperty("-17007b", sf);
            }
            if (sf!=null){
                Array situationReferences = sf.getEmbeddedSitNames();
                if (situationReferences.size()!=0){
                    for (Enumeration refNames = situationReferences.elements(); !isCircular && refNames.hasMoreElements();){
                        String name = (String)refNames.nextElement();
                        // Check if we are pointing to ourselves.
                        if (!situationName.equals(name) && !nameUsedForReference.equals(name)){
                            // The references list is shared across the recursion and reset only at
                            // depth 0, so each name is expanded once per top-level check; this
                            // also stops the walk from looping forever on a cycle that does not
                            // include situationName.
                            if (!references.contains(name)){
                                // Only go down this path once...
                                references.add(name);
                                // The depth must be decremented in finally; if it stayed above
                                // zero, the next top-level call would reuse a stale references
                                // list and skip names it never checked.
                                referenceDepth++;
                                try {
                                    isCircular = IsSituationReferenceCircular(situationName, name, managedSystem);
                                } finally {
                                    referenceDepth--;
                                }
                            }
                        } else {
                            // Referencing ourselves
                            isCircular = true;
                            break;
                        }
                    }
                } else {
                    // No embedded situations: circular only when referencing itself
                    isCircular = situationName.equals(referenceName)?true:false;
                }
            }
        }
    }
    return function.exitFunction(isCircular);
}

/**
 * returns the Affinity of the situation's assigned nodelist
 * <b>and</b> the affinity required by the situation.
 * 
 * @see Affinity
 * @param String The name of the situation
 * @return Affinity definition for the situation
 * @param useCache whenever possible, use the cache definition when calculating situation affinity
 */
public static Affinity CalculateSituationAffinity(String tableName, boolean useCache)
{
  Function function = (Function)unit.entry(entryOf.Public, "CalculateSituationAffinity(PBased)");

  PBasedModel def = null;
  Affinity aff = new Affinity();

  if(useCache){
    // The cache path finds only situations loaded into sitInfo; the other path looks the situation
    // up directly. Both return an empty Affinity when nothing is found.
    buildSituationCache(null);
    def = (PBasedModel)sitInfo.get(tableName);
  } else {
    def = SituationHelper.GetSituationDefinition(tableName);
  }
  
  if (def != null) {
    aff = SituationHelper.CalculateSituationAffinity(def);
  }
  return (Affinity)function.exitFunction(aff);
}



  /** returns the Affinity of the situation's <strong>ASSIGNED NODELIST</strong><br> 
   * <b>and</b> the affinity required by the situation.
   * <pre>
   * Affinity affinity = SituationHelper.CalculateSituationAffinity(sitdef)
   * </pre>
   * @see Affinity
   */
  public static Affinity CalculateSituationAffinity(PBased  definition)
{
  Function function = (Function)unit.entry(entryOf.Public, "CalculateSituationAffinity(PBased)");
  Affinity aff = new Affinity();

  String nodelist          = (String)definition.getProperty("-1032");
  // A non-blank -17009 value, after trimming, turns on the reflex mask below.
  String reflexAutoEntries = ((String)definition.getProperty("-17009", "")).trim();
  AbstractFormula situationFormula = (AbstractFormula)definition.getProperty("-17007b");
  // Create the formula if needed.
  if (situationFormula==null){
      String formula = (String)definition.getProperty("-17007a");
      if (formula==null){
          throw new InvalidParameterException("situation formula not found in sit data");
      } else {
          situationFormula = new SituationFormula((String)definition.getProperty("-1020"), formula);
          situationFormula.compileFormula();
          ((MutablePBased)definition).putProperty("-17007b", situationFormula); 
      }
  }
  // Any failure inside this block returns what was built so far; if the nodelist cannot be parsed,
  // that is an empty Affinity.
  try {
      aff = new Affinity(nodelist).systems();

      // Combine the formula affinity with the nodelist affinity
      aff.or(situationFormula.getAffinity());
      // Get the situation affinity version and the nodelist version - and take the largest.
      int situationVersion = situationFormula.getAffinity().getVersion();
      // The result keeps the larger version of the nodelist and the formula. For example, nodelist
      // version 2 and formula version 4 give version 4.
      if(aff.getVersion() < situationVersion){
          aff.setVersion(situationVersion);
      }

      // No feature set means all features are allowed
      if (aff.allClear(2)) aff.setAllFeatures();
      
      // An exception is made for Reflexive Autoentries
      if (reflexAutoEntries.length() > 0){
          // Ensure the reflex features are available for the situation thru a reflex constraint mask
          aff.or(AFF_REFLEX_MASK);
      }
  } catch (Exception e){
      // the affinity calculated so far is returned
  }
  return (Affinity)function.exitFunction(aff);
}

/**
 * Flush the internal situation information cache and the situation reference list.
 * <pre>
 * Could be called by services building situations
 * </pre>
 */
public static void FlushSituationCache(){
    // This resets sitInfo and the visited-reference list only; cached definitions in sitCache
    // stay.
    Function function = (Function)unit.entry (entryOf.Public, "FlushSituationCache");
    if (sitInfo!=null){
        sitInfo.clear();
        sitInfo=null;
    }
    if (references!=null){
        references.clear();
        references=null;
    }
    function.exit();
}

/**
 * Flush the internal Situation Definition cache.
 * <pre>
 * Could be called by services building situations
 * </pre>
 */
public static void FlushCache(){
    // This clears the definition cache, the counters and the name maps, but not sitInfo; use
    // FlushSituationCache for that.
    Function function = (Function)unit.entry (entryOf.Public, "FlushCache");
    sitCache.clear();
    if(function.isTracing(classOf.Metrics)) {
        function.print("Flushing SituationHelper SituationDefinition cache, there were: ");
        function.print("... " + cacheRequests + " Situation Definitions requested.");
        function.print("... " + foundInCache + " Situation Definitions were found in the Situation Definition Cache.");
    }
    foundInCache = 0;
    cacheRequests = 0;
    
    if(displayNameToShortNameCache!=null) displayNameToShortNameCache.clear();
    if(shortNametoDisplayNameCache!=null) shortNametoDisplayNameCache.clear();
    function.exit();
}

/**
 * Get the current definition for the situation.
 * <pre>
 * <i>// Example of getting a situation's definition (condition, etc)</i>
 * PBasedModel situation = SituationHelper.GetSituationDefinition("sitName");
 * if (situation!=null){
 *     <i>// from here you can view the sit formula or other attributes.</i>
 *     String formula = (String)situation.getProperty("-17007a");
 * }
 * </pre>
 * @return candle.fw.model.PBasedModel
 * @param situationName java.lang.String - name of Situation
 */
public static PBasedModel GetSituationDefinition(String situationName) {
    Function function = (Function)unit.entry (entryOf.Public, "getSituation(sitName)");
    return (PBasedModel)function.exitFunction(GetSituationDefinition(situationName, null)); 
}

   /**
    *Generate a valid situation ID given a display name
    *@param displayName displayName of the situation to convert
    *@param affinity optional affinity Object that can be used to distinguish against duplicate names
    *@return valid situation id                                                                      
    */
   public static final String GenerateSituationID(String displayName, Object affinity){
     Function function = (Function)unit.entry (entryOf.Public, "GenerateSituationID(String, Object)");
     String id = null;

    if(displayName==null){
        throw new NullPointerException("situation displayName can't be null");
    }
     
     if (function.isTracing(classOf.Detail)) function.print("displayName:"+displayName+
                       ", "+" affinity:"+affinity);
    PBasedModel existingPbased = null;
    // even a valid object name must not conflict with an existing situation ID
    if(FW_Utility.validateObjectName(displayName)){
        existingPbased = SituationHelper.GetSituationDefinition(displayName);
        // A definition tagged kfw.PropGrp under -1021 does not block the name.
        // GetSituationDefinition builds its error placeholder with that same type name.
        if(existingPbased == null || existingPbased.getProperty("-1021").equals("kfw.PropGrp")){
        id = displayName;
        } else {
            // A clash with an existing situation makes a UUID from the original display name and
            // the affinity text, not from the name itself.
            id = FW_Utility.makeUUID(displayName, affinity!=null?affinity.toString():null);
        }
    } else {
        //replace all spaces with underscore, so 'My Situation' will be converted to 'My_Situation' which seems to be valid
        //cut the name if it is too long, then check if it is a valid object name.
        StringBuffer suffix = new StringBuffer(displayName.trim().replace(' ', '_'));
        int startIndex = suffix.length();
        
        // Names longer than 31 characters are cut to their first 31. For example, a 40-character
        // name loses its last 9 characters before the trailing underscores are removed.
        int reducingCharSize = suffix.length() - 31;
        //cut to 31 characters if need reduction
        if(reducingCharSize > 0){
            startIndex = 31;
            suffix.delete(startIndex, suffix.length());
            startIndex = suffix.length();

        }
        int newStartIndex = -1;
        
        //get rid of any ending _ without checking length
        for(int i = startIndex-1; i >= 0; i--){
            if(suffix.charAt(i) != '_')
                break;
            newStartIndex = i;
        }
        
        //delete ending _ if any
        if(0<=newStartIndex && newStartIndex < startIndex){
            suffix.delete(newStartIndex, startIndex);
            startIndex = suffix.length();
        }
        
        if(FW_Utility.validateObjectName(suffix.toString())){
            existingPbased = SituationHelper.GetSituationDefinition(suffix.toString());
            if(existingPbased == null || existingPbased.getProperty("-1021").equals("kfw.PropGrp")){
            id = suffix.toString();
            } 
            else {
                id = FW_Utility.makeUUID(displayName, affinity!=null?affinity.toString():null);
            }
        } else {
            // If the shortened name is still not a valid object name, the ID is generated from the
            // original display name.
            id = FW_Utility.makeUUID(displayName, affinity!=null?affinity.toString():null);
        }
    }
    return (String)function.exitFunction(id);
   }

/**
 * Get the current definition for the situation.
 * <pre>
 * <i>// Example of getting a situation's definition (condition, etc)</i>
 * PBasedModel situation = SituationHelper.GetSituationDefinition("sitName", null);
 * if (situation!=null){
 *     <i>// from here you can view the sit formula or other attributes.</i>
 *     String formula = (String)situation.getProperty("-17007a");
 * }
 * </pre>
 * @return candle.fw.model.PBasedModel
 * @param sitName java.lang.String - name of Situation
 * @param context candle.fw.model.PBased - PBased situation is requested for or null
 *        in the case of bundle set request.
 */
public static PBasedModel GetSituationDefinition(String sitName, PBased context) {
    Function function = (Function)unit.entry (entryOf.Public, "getSituation(String,PBased)");
    PBasedModel sitDef = null;
    // These counters are reported and reset only by FlushCache.
    cacheRequests ++;
    if((sitDef = (PBasedModel)sitCache.get(sitName))!= null){
        foundInCache ++;
        if(function.isTracing(classOf.Detail))
            function.print("Situation: "+sitName+" has been found in the SituationDefinition cache.");
    } else {
        try{
            PBasedRequest request = (PBasedRequest)RequestFactory.makeRequest("SITUATION",0,"",sitName);
            // Context may contain the process affinity.
            if(context!=null && !((Boolean)context.getProperty("NAV_CTX_UNKNOWN", Boolean.FALSE)).booleanValue()){
                Object process = context.getProperty("-1020");
                if(process!=null) request.putConstraint("-17014", process);
            }
            request.execute();
            sitDef = (PBasedModel)request.getResult();
            String displayName = (String)sitDef.getProperty("-1020");
            String longName = (String)sitDef.getProperty("-1022");
            // A missing or empty long name falls back to the -1020 value, so -1022 is always set
            // on cached definitions.
            if(longName==null || longName.length()==0){
                longName= displayName;
                sitDef.putProperty("-1022", longName);
            }
                
            sitCache.put(sitName, sitDef);
            // Only a successful lookup is cached; the error placeholder below is returned but not
            // stored, so the next call retries the request.
            if(function.isTracing(classOf.Detail))
                function.print("Situation: "+sitName+" has been added to the SituationDefinition cache.");

             if(isSituationLongNameEnabled && displayName!=null && longName!=null){
                 if(displayNameToShortNameCache==null) displayNameToShortNameCache=new Hashtable();
                 if(shortNametoDisplayNameCache==null) shortNametoDisplayNameCache=new Hashtable();
                 // The two maps are inverses: the long name maps to the -1020 name and back. They
                 // are created on first use and emptied by FlushCache.
                 displayNameToShortNameCache.put(longName, displayName);
                 shortNametoDisplayNameCache.put(displayName, longName);
                 if(function.isTracing(classOf.Detail))
                     function.print("caching situation ID:"+displayName+" with display name:"+longName);
             }
                
        } catch(Exception e){
            if(e instanceof RequestException){
                // Keep the error list carried by the request exception in a
                // property group definition.
                RequestException re = (RequestException)e;
                MutablePBased rePBased = re.getProperties();
                if(rePBased!=null){
                    // we have the exception PBased.
                    Array psArray = (Array)rePBased.getProperty("-17040");
                    if(psArray!=null && psArray.size()>0){
                        // When the request fails with a non-empty -17040 list, a kfw.PropGrp
                        // placeholder carrying a copy of that list is returned instead of null.
                        // Callers must not treat every non-null result as a real situation. Any
                        // other failure, including a null result, returns null.
                        sitDef = new PBasedModel("kfw.PropGrp");
                        sitDef.putProperty("-17040", new Array(psArray)); 
                    }
                }
            } 
        } // catch
    } // else
    return (PBasedModel)function.exitFunction(sitDef);
}

/**
 * Delete the Situation from the cache.
 * @param sitName String name of the situation in the cache.
 */
public static void RemoveFromCache(String sitName) {
    Function function = (Function)unit.entry (entryOf.Public, "RemoveFromCache(String)");
    String displayName = null;
    // A null or empty name removes nothing, but it is still traced.
    if (sitName!=null && sitName.length()>0){
        sitCache.remove(sitName);
        // The display name must be read before the short-name entry is removed. Otherwise, the
        // reverse mapping could no longer be found.
        if (shortNametoDisplayNameCache!=null)displayName = (String)shortNametoDisplayNameCache.get(sitName);      
        if(displayNameToShortNameCache!=null && displayName!=null)displayNameToShortNameCache.remove(displayName); 
        if(shortNametoDisplayNameCache!=null)shortNametoDisplayNameCache.remove(sitName);                      
     }    
    if(function.isTracing(classOf.Detail))
        function.print("Situation: "+sitName+" has been removed from the SituationDefinition cache.");
    function.exit();
}
/**
 * This method gets the affinity of the distribution, with versions and features.
 * @return candle.kjr.util.Affinity - the calculated distribution affinity.
 * @param String nodelist the current affinity
 * @param Array  of node names that will be included in the calculation.
 */

public static Affinity CalculateDistributionAffinity(String nodelist, Array affinity) throws AffinityException
{
    Function function = (Function)unit.entry (entryOf.Public, "CalculateDistributionAffinityAffinity(String, Array)");
    return (Affinity)function.exitFunction((SituationHelper.CalculateDistributionAffinity(nodelist, affinity, true, true)));
}

/**
 * This method gets the affinity of the distribution. The versions of the assigned nodes
 * are combined and their features are intersected. System Managed System Lists are ignored.
 * @return candle.kjr.util.Affinity - the calculated distribution affinity.
 * @param String nodelist the current affinity
 * @param Array  of node names (or Pairs holding the node name first) that will be included in the calculation.
 * @param includeVersion calculate the versions
 * @param includeFeature calculate the features
 */

public static Affinity CalculateDistributionAffinity(String nodelist, Array affinity, boolean includeVersion, boolean includeFeature) throws AffinityException
{
    Function function = (Function)unit.entry (entryOf.Public, "CalculateDistributionAffinity(String, Array)");
    if(function.isTracing(classOf.Detail)){
        function.print("doVersions: "+includeVersion
                       +",  doFeatures: "+includeFeature
                       +", Current Affinity: "+nodelist);
    }
    
    Affinity nodelistAffinity = null;
    try{
        Affinity version = null;
        Affinity feature = null;
        // Init the nodelist affinity
        nodelistAffinity = new Affinity(nodelist);

        if (affinity==null)affinity = new Array();
        // A null or empty node array leaves the nodelist affinity unchanged, except that all
        // features are set when none are.
        if (affinity.size()==0){
            // No nodes: allow all features if none is set
            if(includeFeature && nodelistAffinity.allClear(2)) nodelistAffinity.setAllFeatures();
        } else {
            // Clear out the version and features in the passed in affinity if they are all set.
            if (includeVersion &&  nodelistAffinity.allSet(1))  nodelistAffinity.clearAllVersions();
            if (includeFeature &&  nodelistAffinity.allSet(2)) nodelistAffinity.clearAllFeatures();
            // Set up the working affinities
            feature = new Affinity();
            version = new Affinity();
            // Loop through the array of node name and add the version or intersect the features
            for (Enumeration nodes = affinity.elements(); nodes.hasMoreElements();){
                Object element = nodes.nextElement();
                String nodeName;
                // A Pair element carries the node name as its first member; any other element is
                // used through toString.
                if (element instanceof Pair) nodeName = (String)((Pair)element).first;
                else  nodeName = element.toString();
                // skip over the System Managed System Lists
                if(ManagedSystemListHelper.IsSystemMSL(nodeName)){
                    if(function.isTracing(classOf.Detail))
                        function.print("...node: "+nodeName+", is a System MSL, ignored...");
                    continue;
                }
                Affinity curAffinity = ManagedSystemListHelper.NodeAffinity(nodeName.toString());
                if(function.isTracing(classOf.Detail))
                    function.print("...node: "+nodeName+", affinity: "+curAffinity);
                
                // Nodes with no known affinity, and System MSLs above, add nothing to either
                // versions or features.
                if(curAffinity!=null){
                    // Depend on the passed in values
                    if (includeVersion) version.or(curAffinity.versions());
                    if (includeFeature){
                        if (feature.allClear(2)) feature.or(curAffinity.features());
                        else feature.and(curAffinity.features());
                    }
                }
            } // for node name
            // Add the computed versions and features to the nodelist affinity.
            nodelistAffinity.or(version);
            nodelistAffinity.or(feature);
        }
    } catch(AffinityException ae){
        throw ae;
    }
    if(function.isTracing(classOf.Detail))
        function.print("Affinity calculated on the basis of assigned nodes: "+nodelistAffinity.toString());
    
    return (Affinity)function.exitFunction(nodelistAffinity);
}

private static void buildSituationCache(String tableName) {
    Function function = (Function)unit.entry (entryOf.Public, "buildSituationCache");
    buildSituationCache(tableName, true);
    function.exit();
}

private static void buildSituationCache(String tableName, boolean loadEnabledOnly) {
    Function function = (Function)unit.entry (entryOf.Public, "buildSituationCache");
    // sitInfo is built only once. Whichever call builds it first fixes the table filter and
    // enabled filter until FlushSituationCache. Later calls with a different tableName reuse that
    // content.
    if(sitInfo==null){
        sitInfo=new Hashtable();
        // Load as many sit information as possible.
        for (Enumeration e = SituationHelper.GetSituationNames(tableName, loadEnabledOnly).elements(); e.hasMoreElements();){
            // Note that SituationHelper.GetSituationNames loads a limited set of
            // attributes only, to reduce memory footprint.
            PBased situation = (PBased)e.nextElement();
            String shortName = (String)situation.getProperty("-1020");
            String longName = (String)situation.getProperty("-1022");
            // A distinct long name is also used as a key.
            if (longName!=null && longName.length()>0 && !longName.equals(shortName)){
                sitInfo.put(longName, situation);
            }
            sitInfo.put(shortName, situation);
        }
    }
    function.exit();
}

public static String getSituationDisplayName(String shortName) {
  Function function = (Function)unit.entry(entryOf.Public, "getSituationDisplayName(String)");
  String displayName = null;
  // This reads only the cache and never issues a request; it returns null until a lookup has
  // cached this situation.
  if(shortName!=null && shortNametoDisplayNameCache!=null){
      displayName = (String)shortNametoDisplayNameCache.get(shortName);
  }
  return (String)function.exitFunction(displayName);
}

public static OrderedSet getSituationDisplayNames() {
    Function function = (Function)unit.entry(entryOf.Public, "getSituationDisplayNames()");
    OrderedSet result = null;
    if(isSituationLongNameEnabled){
        //populate the cache
        GetSituationNames(null, false, null);
        Enumeration names=(displayNameToShortNameCache!=null)?displayNameToShortNameCache.keys():null;
        if(names!=null) {
            // Display names are returned in case-insensitive order. The result is null when long
            // names are disabled or no mapping has been cached.
            result = new OrderedSet(ignoreCase);
            while (names.hasMoreElements()){
                result.add((String)names.nextElement());
            }
        }
    }
    return (OrderedSet)function.exitFunction(result);
}

public static String getSituationName(String displayName) {
  Function function = (Function)unit.entry(entryOf.Public, "getSituationName(String)");
  String shortName = null;
  // This reads only the cache; it returns null for names not yet loaded or when long names are
  // disabled.
  if(displayName!=null && displayNameToShortNameCache!=null){
      shortName = (String)displayNameToShortNameCache.get(displayName);
  }
  return (String)function.exitFunction(shortName);
}

/**
 * Get the situations that have been asigned to be distributed to me.
 * @param tableName name of a System or Application.
 * @return array of situation definitions (PBaseds)
 */
public static Array GetSituationNames(Object tableName){
    Function function = (Function)unit.entry (entryOf.Public, "GetSituationNames(String)");
    return (Array)function.exitFunction(GetSituationNames(tableName, true));
}

/**
 * Get the situations that have been asigned to be distributed to me.
 * @return array of situation definitions (PBaseds)
 * @param tableName - object.subobject
 */
public static Array GetSituationNames(Object tableName, boolean enabledSituations){
    Function function = (Function)unit.entry (entryOf.Public, "GetSituationNames(String)");
    return (Array)function.exitFunction(GetSituationNames(tableName, true, null));
}

/**
 * Get the situations that have been assigned to a managed system with or without the enabled filter
 *             <p>
 *             Some more property data might be needed. Please include it in the Array arg
 *             </p>
 * @return array of situation definitions (PBaseds)
 * @param tableName - object.subobject
 * @param loadEnabledOnly true to also request the situation state
 * @param additionalFields Array of additional fields that must be requested
 */
public static Array GetSituationNames(Object tableName, boolean loadEnabledOnly, Array additionalFields){
    Function function = (Function)unit.entry (entryOf.Public, "GetSituationNames(Object, boolean, Array)");
    Array master = new Array();
    // Add required values
    master.add("-1020");
    master.add("-1022");
    master.add("-17007a");
    // -17005 is requested only when loadEnabledOnly is true; the other properties are always
    // requested.
    if (loadEnabledOnly) master.add("-17005");
    master.add("-1032");
    master.add("-17009");
    master.add("-17020");

    // add anymore requested properties
    if (additionalFields != null){
        for (Enumeration e = additionalFields.elements(); e.hasMoreElements();){
            master.add(e.nextElement());
        }
    }
    return (Array)function.exitFunction(GetSituationNames(tableName, master));
}

/**
 * Get the situations that have been assigned to a managed system along with the requested
 * properties.
 * @return array of situation definitions (PBaseds)
 * @param tableName name of System or Application
 * @param properties Array of properties that must be requested
 */
public static Array GetSituationNames(Object tableName, Array properties){
    Function function = (Function)unit.entry (entryOf.Public, "GetSituationNames(Object, Array)");
    Array sitNames = new Array();

    try{
        PBasedRequest request = (PBasedRequest)RequestFactory.makeRequest("SITUATION",0,"", "");
        
        request.putConstraint("-2007", properties);
        // Put in the List in the context.  If it is null, then just leave out the property!!
        if (tableName!=null) request.putConstraint("-1032", tableName);
        request.execute();
        sitNames = (Array)request.getResult();
        // Add the display names
        if (sitNames != null) {
           for (Enumeration e = sitNames.elements(); e.hasMoreElements();){
              Object obj = e.nextElement();
              if(obj instanceof MutablePBased) {
                 MutablePBased situation = (MutablePBased)obj;

                 String shortName = (String)situation.getProperty("-1020");

                 // A missing display name is replaced by the short name, and ID_USED_FOR_NAME
                 // marks that substitution. Only MutablePBased elements get this fill-in and get
                 // name-mapped.
                 String displayName = (String)situation.getProperty("-1022");
                 if (displayName==null || displayName.length()==0){
                     displayName = shortName;
                     situation.putProperty("-1022", displayName);
                     situation.putProperty("ID_USED_FOR_NAME", new Boolean(true));
                 }
                 if(isSituationLongNameEnabled && shortName!=null && displayName!=null){
                     if(displayNameToShortNameCache==null) displayNameToShortNameCache=new Hashtable();
                     if(shortNametoDisplayNameCache==null) shortNametoDisplayNameCache=new Hashtable();
                     // These maps only grow here. Entries from earlier requests stay until
                     // FlushCache or RemoveFromCache.
                     displayNameToShortNameCache.put(displayName, shortName);
                     shortNametoDisplayNameCache.put(shortName, displayName);
                 }
              }
           }
         }
        if(function.isTracing(classOf.Detail)) {
            function.print("Situation Name Request: ");
            function.print(request.toString());
            function.print("Result:");
            for (Enumeration e = sitNames.elements(); e.hasMoreElements();){
                 function.print(e.nextElement().toString());
            }
        }
            
        }catch(Exception e){
        if(function.isTracing(classOf.Error)) {
            function.print("*** Error trying to load Situaiton Name Array");
            function.print("*** Exception caught: " + e);
        }
    }

    return (Array)function.exitFunction(sitNames);        
}

public static boolean DoesDisplayNameExist(String displayName){
    Function function = (Function)unit.entry (entryOf.Public, "DoesDisplayNameExist(String)");
    boolean alreadyExist = false;
    // With long names disabled or a null name, this always answers false without a request.
    // Request errors also answer false.
    if(displayName!=null && isSituationLongNameEnabled) {
 
        try {
            PBasedRequest request = (PBasedRequest)RequestFactory.makeRequest("SITUATION",0,"", displayName);
            
            request.putConstraint("-2031", new Integer(4));           
            request.execute();

            if(request.getResult() instanceof PBased){
                Object flagObj = ((PBased) request.getResult()).getProperty("-17061");
                // Only a Boolean -17061 value on a PBased result can report an existing name.
                if(flagObj instanceof Boolean){
                    alreadyExist = ((Boolean)flagObj).booleanValue();
                }               
            }

        } catch (Exception e) {
            if(function.isTracing(classOf.Error)) {
                function.print("EXCEPTION checking situation display name:"+ displayName+", "+e.toString());
            }
        } 
    }
    return function.exitFunction(alreadyExist);
}

/**
 * Returns whether situation long names are supported.
 */
public static boolean IsSituationLongNameEnabled() {
    Function function = (Function)unit.entry (entryOf.Public, "IsSituationLongNameEnabled()");
    return function.exitFunction(isSituationLongNameEnabled);
}

  /**
   * Retrieves the value formatted according to the attribute's definition
   * @param situationName name of the situation whose attribute formats the value
   * @param value the value to format
   * @return value formatted or the original value
   */
  public static String getFormattedValue(String situationName, String value) {
    Function function = (Function)unit.entry (entryOf.Public, "getFormattedValue(String, String)");
    String formattedValue = value;
    if(situationName!=null && value!=null) {
      PBased situation = GetSituationDefinition(situationName);
      if(situation!=null) {
        // The attribute is identified as group.attribute
        String groupName = (String)situation.getProperty("-17028");
        String attrName = (String)situation.getProperty("-17027");
        // Both properties are needed to name the attribute. For example, group "G" and attribute
        // "A" give "G.A". Otherwise the value is returned unchanged.
        if(groupName!=null && attrName!=null){
          String attributeID = groupName+"."+attrName;
          Attribute attr = Attribute.getAttribute(attributeID);
          formattedValue = attr.format(value, true);
        }
      }
    }
    return (String)function.exitFunction(formattedValue);
  }
  
  
}
