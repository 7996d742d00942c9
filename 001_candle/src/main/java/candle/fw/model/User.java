/*
 * Holds a user's properties in the inherited property map and keeps permissions apart in a
 * four-level PropertySet (realm, object id, object name, permission). A permission check splits a
 * slash-separated key with getKeyParts and walks the levels, falling back to "*" at each level. It
 * then follows a dependency cross-reference that is loaded lazily from a REPORT request. Static
 * caches are shared by all instances and filled on first use: the cross-reference tables, the term
 * translation map and the sorted installed-application list. Most setters compare the new value
 * with the current one and raise the dirty flag before storing it, while membership lists are kept
 * as OrderedSets ordered by display name.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Represents a <I>cnp</I> user.  A user is encapsulated as a <I>cnp</I>
 * model and transported to distributed applications via <I>cnp</I>
 * <I>pbasedTables</I>.
 * <P>
 * The user model stores user related properties such as name, access list,
 * description, etc.  In addition, a user model possesses a <I>cnp</I>
 * <I>propertySet</I> object that stores user permission information in a
 * hierarchical fashion.</P>
 */

public class User extends UserContext implements FactoryBased {
    public static final String copyright = FW_Globals.IBMCopyright;

    /**
     * Loaded in the static block only when the KFW_DATA system property is absent; while it stays
     * null, user ids are stored and returned exactly as given.
     */
    private static Class classSecurityKey = null;
    /**
     * Reflective handles for the static unprotectString and protectString methods, looked up on
     * first use by the id accessors and then reused by every instance.
     */
    private static Method methodUnprotectString = null;
    private static Method methodProtectString = null;

    /**
     * Serves both as the prefix that marks group ids in setUserGraph and as the wildcard key
     * looked up at each permission level when no exact entry exists.
     */
    public static final String GROUPID_PREFIX = "*";

    /**
     * Layout of a permission key: four slash-separated parts in realm, object id, object name,
     * permission order, so KFW/AIX/us/read gives realm KFW, object AIX, name us and permission
     * read. These statics are not final, and every key parser and builder below reads them.
     */
    public static int KEY_PART_COUNT                = 4;
    public static int KEY_REALM_INDEX               = 0;
    public static int KEY_OBJECTID_INDEX    = 1;
    public static int KEY_OBJECTNAME_INDEX  = 2;
    public static int KEY_PERMISSION_INDEX  = 3;
    public static String KEY_SEPARATOR = "/";

    static Unit unit = null;

    static {
        // Setting KFW_DATA disables id protection. A failure to load the class is traced and
        // leaves classSecurityKey null, which disables protection in the same way.
        unit = new Unit("User", "candle.fw.model", "1.22.1.18");
        try {
            String kfwData = System.getProperty("KFW_DATA");
            if (kfwData == null)
                classSecurityKey = Class.forName("candle.fw.util.SecurityKey");
            else
                classSecurityKey = null;
        }
        catch (Exception ex) {
            Function f = unit.entry(entryOf.Public, "User - STATIC construct");
            f.print(ex, true);
            f.exit();
        }
    }

    /**
     * StringTokenizer skips empty tokens, so adjacent separators collapse: "KFW//us/read" gives
     * {KFW, us, read, *}, with the parts shifted left. Tokens past the fourth are ignored. A null
     * key returns null, which isPermitted(String, boolean) treats as granted.
     */
    public static String[] getKeyParts(String keyString) {
        String parts[] = null;
        if (keyString != null) {
            parts = new String[KEY_PART_COUNT];
            StringTokenizer st = new StringTokenizer(keyString, KEY_SEPARATOR, false);
            try {
                parts[KEY_REALM_INDEX]              = st.nextToken();
                parts[KEY_OBJECTID_INDEX]   = st.nextToken();
                parts[KEY_OBJECTNAME_INDEX] = st.nextToken();
                parts[KEY_PERMISSION_INDEX] = st.nextToken();
            }
            catch (NoSuchElementException ex) {
                // Only the slots that were not reached before the tokens ran out are replaced, so
                // "KFW/AIX" becomes {KFW, AIX, *, *}.
                for (int i = 0; i < KEY_PART_COUNT; i++) {
                    if (parts[i] == null)
                        parts[i] = "*";
                }
            }
        }
        return parts;
    }

    /**
     * Returns the full keys that the given key depends on, or null when it has none. The first
     * call to either lookup loads both tables.
     */
    public static Array getPermissionXRef(String key) {
        Function f = unit.entry(entryOf.Public, "getPermissionXRef()");
        // Load hashtable if not yet done
        if (permissionXRef == null)
            loadPermissionXRef();
        return (Array)f.exitFunction(
                      (Array)permissionXRef.get(key));
    }

    /**
     * Reverse of getPermissionXRef: returns the full keys that depend on the given key, which
     * setPermission uses to carry a revoke forward.
     */
    public static Array getDependentXRef(String key) {
        Function f = unit.entry(entryOf.Public, "getDependentXRef()");
        // Load hashtable if not yet done
        if (permissionBackXRef == null)
            loadPermissionXRef();
        return (Array)f.exitFunction(
                      (Array)permissionBackXRef.get(key));
    }

    /**
     * Both tables are replaced before the query runs. If the request fails they stay empty rather
     * than null, so the null checks in the getters do not trigger another load.
     */
    private synchronized static void loadPermissionXRef() {
        Function f = unit.entry(entryOf.Public, "loadPermissionXRef()");
        permissionXRef = new Hashtable();
        permissionBackXRef = new Hashtable();
        try {
            // Each result row pairs a source key in column 0 with a target key in column 1;
            // isPermitted grants the source only while the target is also granted.
            PBasedRequest dbRequest = RequestFactory.makeRequest("REPORT", 0, "REPORT",
                                                               "USER_ADMIN_XREF_QUERY");
            dbRequest.execute();
            PBasedTable dbResult = (PBasedTable)dbRequest.getResult();

            // Populate hashmap
            int size = dbResult.getRowCount();
            String key = null;
            String target = null;
            // Rows are appended in result order, so a repeated row adds a repeated entry to both
            // lists.
            for (int i = 0; i < size; i++) {
                key = (String)dbResult.getCell(i, 0);       // source
                target = (String)dbResult.getCell(i, 1);    // target
                Array list = (Array)permissionXRef.get(key);
                if (list == null) {
                    // no list for key, create one...
                    list = new Array();
                    list.pushBack(target);
                    permissionXRef.put(key, list);
                } else {
                    // list for key exists, add item
                    list.pushBack(target);
                }
                // Add reverse key-target to XREF Table
                list = (Array)permissionBackXRef.get(target);
                // The same row is recorded a second time, keyed by target, so a revoke can find
                // every source that depends on it.
                if (list == null) {
                    // no list for key, create one...
                    list = new Array();
                    list.pushBack(key);
                    permissionBackXRef.put(target, list);
                } else {
                    // list for key exists, add item
                    list.pushBack(key);
                }
            }
            // The dump walks every key and target, so it is done only at detail tracing.
            if (f.isTracing(classOf.Detail)) {
                _dumpCrossRef("Dependent->Persmission Cross-Reference", permissionXRef);
                _dumpCrossRef("Persmission->Dependent Cross-Reference", permissionBackXRef);
            }
        }
        catch (Exception e) {
            if (f.isTracing(classOf.Error))
                f.print("Error loading User Permission Cross-Reference tables: " + e);
        }
        f.exit();
    }

    /**
     * Prints a title and then each key with its targets indented beneath it; it expects String
     * keys and Array values, as built by loadPermissionXRef.
     */
    private static void _dumpCrossRef(String title, Hashtable crossRef) {
        Function f = unit.entry(entryOf.NoTrace, "_dumpCrossRef(String,HashMap)");
        Enumeration keyList = crossRef.keys();
        String key;
        Array targetList;
        f.print(title);
        while (keyList.hasMoreElements()) {
            key = (String)keyList.nextElement();
            targetList = (Array)(crossRef.get(key));
            f.print("...Key: " + key);
            Enumeration targetEnum = targetList.elements();
            while (targetEnum.hasMoreElements())
                f.print("......" + (String)targetEnum.nextElement());
        }
        f.exit();
    }

    /**
     * Returns the mapped term, or the input itself when the bundle defines no mapping for it.
     */
    public static String translateTerm(String oldTerm) {
        Function f = unit.entry(entryOf.Public, "translatePermission(String)");

        // Load hashtable if not yet done
        if (translationMap == null) {
            loadPermissionTranslationMap();
        }

        String newTerm = (String)translationMap.get(oldTerm);
        if (newTerm == null)
            newTerm = oldTerm;
        return (String)f.exitFunction(newTerm);

    }

    /**
     * Reads bundle strings KFWuadm0, KFWuadm1 and so on in order, splitting each one at its first
     * '='. The load stops at the first string that has no '='. For example, "a=b=c" maps a to
     * "b=c".
     */
    private synchronized static void loadPermissionTranslationMap() {
        Function f = unit.entry(entryOf.Public, "loadPermissionTranslationMap");
        Bundle boo = KfwBundle.getBundle();
        int count = 0;
        boolean hasMore = true;
        String key = "KFWuadm";
        String line = null;
        translationMap = new HashMap();
        while (hasMore) {
            line = boo.getString(new StringBuffer(key).append(count++).toString());
            int position = line.indexOf("=");
            if (position >= 0)
                translationMap.add(line.substring(0, position),
                                   line.substring(position + 1));
            else
                hasMore = false;
        }
        f.exit();
    }


    /**
     * Lazily built static caches shared by all users; null means the table has not been loaded
     * yet.
     */
    private static Hashtable permissionXRef = null;
    private static Hashtable permissionBackXRef = null;
    private static HashMap translationMap = null;

    public static String getFullKey(String[] keys) {
        StringBuffer outKey = new StringBuffer();
        if (keys != null) {
            int arrayLen = KEY_PART_COUNT;
            int arrayIndex = arrayLen - 1;
            for (int i = 0; i < arrayLen; i++) {
                outKey.append(keys[i]);
                if (i != arrayIndex)
                    outKey.append(KEY_SEPARATOR);
            }
        }
        return outKey.toString();
    }

    /**
     * Checks in order: the combined application masks, then the user-assigned views, then every
     * leaf key found in user1's permission tree, evaluated for both users through isPermitted with
     * dependencies. Keys that appear only in user2's tree are not walked. The first difference
     * found ends the search. A missing permission set on either user counts as a difference.
     */
    public static boolean arePermissionsDifferent(User user1, User user2) {
        // Compare the basics
        Function f = unit.entry(entryOf.Public, "arePermissionsDifferent(User,User)");
        if ( ! (user1.getAllowedApplications().equals(user2.getAllowedApplications()))) {
            if (f.isTracing(classOf.Detail)) {
                f.print("Allowed Applications mask is different.");
                f.print("... Mask 1 <" + user1.getAllowedApplications() + ">, " +
                        "Mask 2 <" + user2.getAllowedApplications() + ">");
            }
            return (boolean)f.exitFunction(true);
        }

        if ( isAssignedViewsEqual(user1.getAssignedUserViews(), user2.getAssignedUserViews()) == false) {
            if (f.isTracing(classOf.Detail)) {
                f.print("Assigned Navigator view is different.");
            }
            return (boolean)f.exitFunction(true);
        }

        boolean isDifferent = false;
        final PropertySet u1PS = user1.getPermissions();
        final PropertySet u2PS = user2.getPermissions();
        if ((u1PS != null) && (u2PS != null)) {
            Enumeration elemList, permList, permTable, permMap;
            // A single buffer is reused across the nested walk. Each level overwrites its own
            // slot, so in the innermost loop the buffer holds the current full key.
            String[] permKeys = new String[KEY_PART_COUNT];
            PropertyElement app, object, objName, valueEntry;

            // Extract permission data and create individual keys
            elemList = u1PS.propertyElements();
            // KEY_REALM_INDEX
            while (elemList.hasMoreElements()) {
                app = (PropertyElement)elemList.nextElement();
                permKeys[KEY_REALM_INDEX] = app.getName();
                permList = ((PropertySet)app.getValue()).propertyElements();
                // KEY_OBJECTID_INDEX
                while (permList.hasMoreElements()) {
                    object = (PropertyElement)permList.nextElement();
                    permKeys[KEY_OBJECTID_INDEX] = object.getName();
                    permTable = ((PropertySet)object.getValue()).propertyElements();
                    // KEY_OBJECTNAME_INDEX
                    while (permTable.hasMoreElements()) {
                        objName = (PropertyElement)permTable.nextElement();
                        permKeys[KEY_OBJECTNAME_INDEX] = objName.getName();
                        permMap = ((PropertySet)objName.getValue()).propertyElements();
                        // KEY_PERMISSION_INDEX (List of permissions)
                        while (permMap.hasMoreElements()) {
                            valueEntry = (PropertyElement)permMap.nextElement();
                            permKeys[KEY_PERMISSION_INDEX] = valueEntry.getName();
                            // isPermitted applies wildcard fallback and dependency checks, so two
                            // trees that differ only in layout can still resolve to the same
                            // answers.
                            boolean user1Permitted = user1.isPermitted(permKeys);
                            boolean user2Permitted = user2.isPermitted(permKeys);
                            if (user1Permitted != user2Permitted) {
                                isDifferent = true;
                                if (f.isTracing(classOf.Detail)) {
                                    String permKey = getFullKey(permKeys);
                                    f.print("Permission " + permKey +
                                            " different. User 1: " + user1Permitted +
                                            ", User 2: " + user2Permitted);
                                }
                                // The break leaves only the innermost loop; the isDifferent checks
                                // after each enclosing loop carry the exit outward.
                                break;
                            }
                        }   // while more permissions
                        if (isDifferent) break;
                    }   // while more object names
                    if (isDifferent) break;
                }   // while more objects
                if (isDifferent) break;
            }   // while more realms
            if (!isDifferent)
                return false;
        }
        else {
            // With either permission set null the leaf walk cannot run, so the users are reported
            // as different.
            isDifferent = true;
            if (f.isTracing(classOf.Detail))
                f.print("Permission Set not available");
        }
        return (boolean)f.exitFunction(isDifferent);
    }

    /**
     * The comparison is order-sensitive: element i of each list is compared on properties -1020,
     * -1022 and -5004, with each defaulting to "". Null lists or lists of different sizes give
     * false. Two empty lists give true.
     */
    public static boolean isAssignedViewsEqual(Array list1, Array list2) {
        boolean isEqual = false;
        if ( (list1 != null) && (list2 != null) &&
             (list1.size() == list2.size()) ) {
            Enumeration i = list1.elements();
            Enumeration j = list2.elements();
            isEqual = true;
            while (isEqual && i.hasMoreElements()) {
                PropertySet v1 = (PropertySet)i.nextElement();
                PropertySet v2 = (PropertySet)j.nextElement();
                if ( (v1.getProperty("-1020", "").equals(v2.getProperty("-1020", ""))) &&
                     (v1.getProperty("-1022", "").equals(v2.getProperty("-1022", ""))) &&
                     (v1.getProperty("-5004", "").equals(v2.getProperty("-5004", ""))) ) {
                    isEqual = true;
                }
                else {
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    /**
     * An application name/mask pair. equals and toString use only the name, so two entries with
     * different masks compare equal.
     */
    public static class UserAppEntry extends Pair {
        private String appName = null;
        private String appMask = null;

        /**
         * Takes the first and second objects from a pair of the installed-application map; the
         * getters cast them to String.
         */
        public UserAppEntry(Pair entry) {
            super(entry.first, entry.second);
        }

        public UserAppEntry(String appName, String appMask) {
            super(appName, appMask);
        }

        public boolean equals(final Object rhs) {
            if (rhs == this)
                return true;
            if (rhs instanceof UserAppEntry) {
                return first.equals(((UserAppEntry)rhs).first);
            }
            return false;
        }

        public String toString() {
            return (String)first;
        }

        public String getAppName() {
            return (String)first;
        }
        public String getAppMask() {
            return (String)second;
        }
    }

    /**
     * Holds the installed applications, sorted on first use and reused afterwards. The sort
     * empties and refills the same Array object that AffinityHelper returned.
     */
    private static Array AppMap = null;
    /**
     * Returns the installed applications whose mask is not empty and is fully covered by the
     * user's combined user and group mask. An entry whose mask fails to parse is skipped. If the
     * user's own mask fails to parse, the result is an empty list.
     */
    public static Array GetAllowedApplications(User inputUser) {
        Function f = unit.entry(entryOf.Public, "GetAllowedApplications(User)");
        Array returnList = new Array();

        if (AppMap == null) {
            AppMap = AffinityHelper.getInstalledApplicationMap();
            // Sort array by application name
            Array sortedList = new Array();
            Enumeration appList = AppMap.elements();
            while (appList.hasMoreElements())
                sortedList.add(appList.nextElement());
            // Elements are sorted in a copy and then pushed back in order, so AppMap keeps its
            // identity while its contents are reordered.
            Sorting.sort(sortedList, new LessString());
            appList = sortedList.elements();
            AppMap.clear();
            while (appList.hasMoreElements())
                AppMap.pushBack(appList.nextElement());
            sortedList.clear();
        }

        try {
            Affinity userAffinity = new Affinity(inputUser.getAllowedApplications());
            Enumeration appList = AppMap.elements();
            while (appList.hasMoreElements()) {
                UserAppEntry entry = new UserAppEntry((Pair)appList.nextElement());
                try {
                    Affinity appAffinity = new Affinity(entry.getAppMask());
                    // An application with an empty mask would be a subset of any user mask, so it
                    // is excluded first.
                    if (appAffinity.allClear() == false)
                        if (userAffinity.superSetOf(appAffinity))
                            returnList.pushBack(entry);
                }
                catch (Exception ex1) {
                    // Skip this entry, try the next one...
                }
            }
        }
        catch (Exception ex) {
            // If no systems found, we will return an empty list
        }
        return(Array)f.exitFunction(returnList);
    }


    /**
     * @return java.lang.String
     */
    public String getUserId() {
        // When protection is active, the stored value is passed with the request-context property
        // to the static unprotectString(String, RequestContext). Without protection the stored
        // value is returned as is. A reflective failure is traced and yields null.
        Function f = unit.entry(entryOf.Public, "getUserId()");
        String id = null;
        String storedId = (String)getProperty("-12000");
        try {
            if (classSecurityKey != null) {
                if (methodUnprotectString == null) {
                    methodUnprotectString = classSecurityKey.getMethod("unprotectString",
                                                            new Class[] { String.class, RequestContext.class });
                }
                if (methodUnprotectString != null) {
                    id = (String)methodUnprotectString.invoke(null,
                                                              new Object[] { storedId, (RequestContext)getProperty("candle.fw.model.RequestContext") });
                }
            }
            else
                id = storedId;
        }
        catch (Exception ex) {
            f.print(ex, true);
        }
        return (String)f.exitFunction(id);
    }

    /**
     * @return java.lang.String
     */
    public String getEncryptedUserId() {
        // Applies protectString to the stored value. When protection is disabled, id is never
        // assigned and null is returned instead of the stored id.
        Function f = unit.entry(entryOf.Public, "getEncryptedUserId()");
        String id = null;
        String storedId = (String)getProperty("-12000");
        try {
            if (classSecurityKey != null) {
                if (methodProtectString == null) {
                    methodProtectString = classSecurityKey.getMethod("protectString",
                                                            new Class[] { String.class, RequestContext.class });
                }
                if (methodProtectString != null) {
                    id = (String)methodProtectString.invoke(null,
                                                            new Object[] { storedId, (RequestContext)getProperty("candle.fw.model.RequestContext") });
                }
            }
        }
        catch (Exception ex) {
            f.print(ex, true);
        }
        return (String)f.exitFunction(id);
    }

    /**
     * Stores the id through protectString when protection is active and raw otherwise; if the
     * reflective call fails, the property is left unchanged. This setter never touches the dirty
     * flag.
     */
    public void setUserId(String value) {
        Function f = unit.entry(entryOf.Public, "getUserId()");
        try {
            if (classSecurityKey != null) {
                if (methodProtectString == null) {
                    methodProtectString = classSecurityKey.getMethod("protectString",
                                                                     new Class[] { String.class, RequestContext.class });
                }
                if (methodProtectString != null) {
                    putProperty("-12000",
                                (String)methodProtectString.invoke(null,
                                                                   new Object[] { value, (RequestContext)getProperty("candle.fw.model.RequestContext") }));
                }
            }
            else
                putProperty("-12000", value);
        }
        catch (Exception ex) {
            f.print(ex, true);
        }
        f.exit();
    }

    /**
     * The flag is set only when a non-blank typed id already exists, the new value differs from
     * it, and this is not the default user, so the first assignment never marks the user dirty.
     * value must be non-null whenever a typed id exists, because equals is called on it.
     */
    public void setUserIdAsTyped(String value) {
        Function f = unit.entry(entryOf.Public, "setUserIdAsTyped");
        if ((getUserIdAsTyped() != null) && (getUserIdAsTyped().trim().length() != 0) &&
            (value.equals(getUserIdAsTyped()) == false) &&
            isDefaultUser() == false) {
            // UserId has changed, set a flag for quick checks...
            setDirty(true);
        }
        putProperty("-12002", value);
        f.exit();
    }

    /**
     * Compares the unprotected id from getUserId with the "_ USER _" literal that toPropertySet
     * also uses.
     */
    public boolean isDefaultUser() {
        return getUserId().equals("_ USER _");
    }

    public String getPatternUId() {
        return (String)getProperty("-12103");
    }

    /**
     * A stored value that NamedAttributeHelper recognises as containing an id is returned as
     * resolved text instead of the raw value.
     */
    public String getName() {
        String name = (String)getProperty("-1022");
        if(NamedAttributeHelper.containsID(name))
            return NamedAttributeHelper.resolveText(name);
        return name;
    }
    /**
     * A missing unique id comes back as "", not null; resolution then works as in getName.
     */
    public String getUniqueId() {
        String id = (String)getProperty("-12003");
        if (id == null) id = "";
        if(NamedAttributeHelper.containsID(id))
            return NamedAttributeHelper.resolveText(id);
        return id;
    }
    public String getUserIdAsTyped() {
        Function f = unit.entry(entryOf.Public, "getUserIdAsTyped");
        return (String)(f.exitFunction((String)getProperty("-12002")));

    }
    public String getDescription() {
        String description = (String)getProperty("-1023");
        if(NamedAttributeHelper.containsID(description))
            return NamedAttributeHelper.resolveText(description);
        return description;
    }
    public String getLastModDate() {
        return (String)getProperty("-1040");
    }
    public String getLastModUser() {
        return (String)getProperty("-1041");
    }
    /**
     * name must be non-null. It is compared with the resolved form returned by getName, not with
     * the raw stored value.
     */
    public void setName(String name) {
        if (name.equals(getName()) == false)
            setDirty(true);
        putProperty("-1022", name);
    }
    /**
     * Null is normalised to "" before the comparison, matching what getUniqueId returns for a
     * missing id.
     */
    public void setUniqueId(String uniqueId) {
        if (uniqueId == null) uniqueId = "";
        if (uniqueId.equals(getUniqueId()) == false)
            setDirty(true);
        putProperty("-12003", uniqueId);
    }

    /**
     * Starts from the user list and, when both lists parse as Affinity, ORs the group mask into it
     * and returns the combined affinities. If either parse fails, the user list is returned
     * unchanged. Both helper getters wrap a non-Array property, so a missing one arrives as a
     * one-element array holding null.
     */
    public Array getAllowedApplications() {
        Array userAppArray = getAllowedUserApplications();
        Array groupAppArray = getAllowedGroupApplications();
        Array result = null;
        if (userAppArray != null) {
            if (userAppArray instanceof Array) {
                result = (Array)userAppArray;
            }
            else {
                // Create an array with one entry
                result = new Array();
                result.add(userAppArray);
            }
        }
        if (groupAppArray != null) {
            if (groupAppArray instanceof Array) {
                Affinity groupAff = null, userAff = null;
                try {
                    groupAff = new Affinity((Array)groupAppArray);
                    userAff = new Affinity(result);
                }
                catch (Exception ex) {}
                if (userAff != null) {
                    userAff.or(groupAff);
                    result = userAff.getAffinities();
                }
            }
            else {
                result = new Array();
                result.add(groupAppArray);
            }
        }
        return result;
    }

    /**
     * A non-Array value, including null, is wrapped in a new one-element Array, so the result is
     * never null.
     */
    public Array getAllowedUserApplications() {
        Object temp = getProperty("-1032");
        Array inAppArray;
        if (temp instanceof Array)
            inAppArray = (Array)temp;
        else {
            // Create an array with one entry
            inAppArray = new Array();
            inAppArray.add(temp);
        }
        return inAppArray;
    }

    public Array getAllowedGroupApplications() {
        Object temp = getProperty("-1032a");
        Array inAppArray;
        if (temp instanceof Array)
            inAppArray = (Array)temp;
        else {
            // Create an array with one entry
            inAppArray = new Array();
            inAppArray.add(temp);
        }
        return inAppArray;
    }

    /**
     * Checks only the user's own mask under -1032, not the group mask. The name is parsed as an
     * Affinity and must be covered by the user mask. Any parse failure is traced and gives false.
     */
    public boolean isApplicationAllowed(String appName) {
        Function f = unit.entry(entryOf.Public, "isApplicationAllowed(String)");
        Object appAffinities = getProperty("-1032");
        boolean returnValue = false;
        try {
            Affinity userAff;
            if (appAffinities instanceof Array)
                userAff = new Affinity((Array)appAffinities);
            else
                userAff = new Affinity((String)appAffinities);
            Affinity testAff = new Affinity(appName);
            if (userAff.superSetOf(testAff)) {
                returnValue = true;
            }
        }
        catch (Exception e) {
            if (f.isTracing(classOf.Error))
                f.print("EXCEPTION: obtaining affinities: " + e.toString());
        }
        return (boolean)f.exitFunction(returnValue);
    }

    /**
     * Compares by application name, ignoring order, against the user-only list; the combined list
     * is not used. The new value is stored even when nothing changed.
     */
    public void setAllowedApplications(Array value) {
        Array oldValue = getAllowedUserApplications();
        if (isApplicationsEqual(oldValue, value) == false)
            setDirty(true);
        putProperty("-1032", value);
    }
    /**
     * Builds the union of user and group views, matched on -1020, -1022 and -5004. The stored user
     * array is returned as is until a group view has to be added. The first addition copies it
     * first, so the stored user views are not modified. For example, user [A,B] with group [B,C]
     * gives a new array [A,B,C], while group [B] alone returns the stored user array itself.
     */
    public Array getAssignedViews() {
        // Assigned Views is a combination of user assigned
        // views and groups to which they are members.
        Array userViews = getAssignedUserViews();
        Array groupViews = getAssignedGroupViews();
        Array result = null;

        if (userViews != null)
            result = userViews;

        if (groupViews != null) {

            // Records whether result is already a private copy, so the user array is copied at
            // most once per call.
            boolean clonedInd = false;
            for (int i = 0; i < groupViews.size(); i++) {
                boolean found = false;
                PropertySet psi = (PropertySet)groupViews.at(i);
                for (int j = 0; result != null && j < result.size(); j++) {
                    PropertySet psj = (PropertySet)result.at(j);
                    if ( (psi.getProperty("-1020", "").equals(psj.getProperty("-1020", ""))) &&
                         (psi.getProperty("-1022", "").equals(psj.getProperty("-1022", ""))) &&
                         (psi.getProperty("-5004", "").equals(psj.getProperty("-5004", ""))) ) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    if (!clonedInd) {
                        if (result != null)
                            result = new Array(result); //shallow copy of user views
                        else
                            result = new Array();
                        clonedInd = true;
                    }
                    result.add(psi);
                }
            }
        }
        return result;
    }

    public Array getAssignedUserViews() {
        return (Array)getProperty("-12107");
    }
    public Array getAssignedGroupViews() {
        return (Array)getProperty("-12107a");
    }

    /**
     * Writes only the user views and never marks the user dirty; setDirtyIfViewsChanged covers the
     * dirty flag.
     */
    public void setAssignedViews(Array value) {
        putProperty("-12107", value);
    }

    /**
     * Compares against the combined user and group views, order-sensitive. Called after
     * setAssignedViews, it would compare the new list with itself plus the group views, so it must
     * run first.
     */
    public void setDirtyIfViewsChanged(Array value) {
        Array oldValue = getAssignedViews();
        if (isAssignedViewsEqual(oldValue, value) == false)
            setDirty(true);
    }

    /**
     * description must be non-null; it is compared with the resolved text from getDescription.
     */
    public void setDescription(String description) {
        if (description.equals(getDescription()) == false)
            setDirty(true);
        putProperty("-1023", description);
    }


    /**
     * Records the id of the user held in CNPGlobalAppContext and the current time, formatted by
     * FW_Utility.ctTimeStampFromDate.
     */
    public void setLastModified() {
        setLastModUser(CNPGlobalAppContext.getUser().getUserId());
        setLastModDate(FW_Utility.ctTimeStampFromDate(new Date()));
    }

    public void setLastModified(User user) {
        setLastModUser(user.getUserId());
        setLastModDate(FW_Utility.ctTimeStampFromDate(new Date()));
    }

    public void setLastModDate(String value) {
        putProperty("-1040", value);
    }

    public void setLastModUser(String value) {
        putProperty("-1041", value);
    }

    /**
     * Examines the permissions property set for this user.  The
     * permissions property set contains permission grants in
     * a hierarchical fashion.
     *
     * Prerequisite:  The permission set must have been built
     * and set via the setPermissions method.
     *
     * An access key must be built using the realm, object,
     * name, and permission terms.  The access key is a
     * slash ('/') delimmited field.  The following is an
     * example of an access key:
     *
     * <UL>
     * <LI>KFW/AIX/us/read</LI>
     * </UL>
     *
     * In the above example permission key, KFW represents the
     * realm, AIX represent the object, 'us' represents the instance,
     * and 'read' represents the permission term.</P>
     *
     * @return true if permision was granted, false if permission was
     *              not granted.  Default permission returned if no
     *              entry in PropertySet exists, or no PropertySet is
     *              present for this user is 'true'.
     */
    public boolean isPermitted(String permissionKey) {
        // Honours dependencies by default, so a grant also requires every key this one depends on.
        return isPermitted(permissionKey, true);
    }


    /**
     * A null key yields no parts and is treated as granted without consulting the permission set.
     */
    public boolean isPermitted(String permissionKey, boolean adhereToPermissionDependency) {
        boolean permitted = true;
        String[] keyParts = getKeyParts(permissionKey);
        if (keyParts != null) {
            permitted = isPermitted(keyParts, adhereToPermissionDependency);
        }
        return permitted;
    }

    public boolean isPermitted(String[] permissionKeys) {
        return isPermitted(permissionKeys, true);
    }


    /**
     * Access is granted by default: no permission set, no matching level, or no leaf all give
     * true. A Boolean leaf is used directly. A String leaf grants when its first character is T or
     * t, and an empty string keeps the default. When the check is granted and dependencies are
     * honoured, each key from getPermissionXRef must also be permitted, recursively. For example,
     * if write depends on read and read is denied, write is denied too.
     */
    public boolean isPermitted(String[] permissionKeys, boolean adhereToPermissionDependency) {

        boolean permitted = true;

        final Object permissionObject = getPermissionObject(permissionKeys);

        if (permissionObject != null) {

            if (permissionObject instanceof Boolean)
                permitted = ((Boolean)permissionObject).booleanValue();
            else if (permissionObject instanceof String) {
                String temp =  ((String)permissionObject).toUpperCase();
                if (temp.length() > 0)
                    permitted = temp.charAt(0) == 'T';
            }

            //Permission dependency check
            if (permitted && adhereToPermissionDependency) {
                // The cross-reference lookup uses the parts as requested, not the '*' levels that
                // actually matched in the tree.
                String fullKey = getFullKey(permissionKeys);
                Array xrefs = getPermissionXRef(fullKey);
                if (xrefs != null) {
                    Enumeration list = xrefs.elements();
                    while (permitted && list.hasMoreElements())
                        permitted = isPermitted((String)list.nextElement(), true);
                }
            }
        }
        return permitted;
    }

    public boolean isMutablePermission(String[] permissionKeys) {

        boolean permitted = true;

        final Object permissionObject = getPermissionObject(permissionKeys);

        if (permissionObject != null && permissionObject instanceof String) {

                String temp =  ((String)permissionObject).toUpperCase();
                if (temp.length() > 1)
                    permitted = temp.charAt(1) != 'I';

        }

        return permitted;
    }

    /**
     * Descends realm, object id and object name, each through findMostSpecific with its '*'
     * fallback. The final permission name must match exactly. For example, KFW/AIX/us/read with no
     * "us" set under AIX reads "read" from AIX's "*" set.
     */
    private Object getPermissionObject(String[] permissionKeys) {
        Object result = null;

        if (permissions != null) {

            // Get PropertySet at Realm level
            PropertySet regPropSet = findMostSpecific(permissions, permissionKeys[KEY_REALM_INDEX]);

            if (regPropSet != null) {
                // Get PropertySet at Object Level
                PropertySet objPropSet = findMostSpecific(regPropSet, permissionKeys[KEY_OBJECTID_INDEX]);

                if (objPropSet != null) {
                    // Get PropertySet at Instance level
                    PropertySet namePropSet = findMostSpecific(objPropSet, permissionKeys[KEY_OBJECTNAME_INDEX]);

                    if (namePropSet != null) {
                        result = namePropSet.getProperty(permissionKeys[KEY_PERMISSION_INDEX]);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Unlike isPermitted, this default does not propagate along dependencies.
     */
    public void setPermission(String permissionKey, boolean value) {
        setPermission(permissionKey, value, false);
    }

    public void setPermission(String permissionKey, boolean value, boolean incPermissionDependency) {
        if (permissionKey != null)
            setPermission(getKeyParts(permissionKey), value, incPermissionDependency);
    }

    /**
     * Uses the same wildcard resolution as the read path, so when no exact level exists the value
     * lands in the shared '*' set. No level is created: if any level is missing, the call does
     * nothing. The leaf is always replaced with a Boolean. Dirty is set only when an existing
     * Boolean or String leaf disagrees with the new value, so adding a new leaf does not set it.
     */
    public void setPermission(String[] permissionKeys, boolean value, boolean incPermissionDependency) {

        if (permissions != null) {

            // Get PropertySet at Realm level
            PropertySet regPropSet = findMostSpecific(permissions, permissionKeys[KEY_REALM_INDEX]);

            if (regPropSet != null) {
                // Get PropertySet at Object Level
                PropertySet objPropSet = findMostSpecific(regPropSet, permissionKeys[KEY_OBJECTID_INDEX]);

                if (objPropSet != null) {
                    // Get PropertySet at Instance level
                    PropertySet namePropSet = findMostSpecific(objPropSet, permissionKeys[KEY_OBJECTNAME_INDEX]);

                    if (namePropSet != null) {
                        String name = permissionKeys[KEY_PERMISSION_INDEX];
                        Object oldValue = namePropSet.getProperty(name);
                        namePropSet.putProperty(name, Boolean.valueOf(value));

                        if (oldValue instanceof Boolean) {
                            if (((Boolean)oldValue).booleanValue() != value)
                                setDirty(true);
                        }
                        else if (oldValue instanceof String) {
                            if ( (((String)oldValue).toUpperCase().charAt(0) == 'T') != value )
                                setDirty(true);
                        }

                        // A grant is pushed to the keys this one depends on, and a revoke to the
                        // keys that depend on it. This keeps the dependency rule in isPermitted
                        // consistent. Recursive calls pass true so the whole chain is followed.
                        if (incPermissionDependency) {
                            String fullKey = getFullKey(permissionKeys);
                            Array xrefs;
                            if (value)
                                xrefs = getPermissionXRef(fullKey);
                            else
                                xrefs = getDependentXRef(fullKey);
                            if (xrefs != null) {
                                Enumeration list = xrefs.elements();
                                while (list.hasMoreElements())
                                    setPermission((String)list.nextElement(), value, true);
                            }
                        }
                    }
                }
            }
        }
    }

    // Look for key and if that is not found look for "*"
    private PropertySet findMostSpecific(PropertySet inSet, String key) {
        String realKey = nullToWild(key);
        PropertySet outSet = (PropertySet)inSet.getProperty(realKey);
        if (outSet == null && realKey != GROUPID_PREFIX)
            outSet = (PropertySet)inSet.getProperty(GROUPID_PREFIX);

        return outSet;
    }


    //private permission methods
    private String nullToWild(String key) {
        // Null or empty parts become the wildcard, so they match the '*' entry at that level.
        String realKey = key;
        if (key == null || key.length() == 0) {
            realKey = GROUPID_PREFIX;
        }
        return realKey;
    }

     /**
      * Copies the parameters' properties, then moves the -2012 property into the permissions
      * field. A missing property still leaves an empty, non-null permission set.
      */
     public Object initialize(MutablePBased params) throws InvalidObjException {
        setProperties(params.getProperties());
        setPermissions((PropertySet)getProperty("-2012"));
        // Permissions are kept separately, so the raw property is removed
        removeProperty("-2012");
        return this;
    }

    /**
     * Permissions stay null until setPermissions or initialize is called, so every isPermitted
     * call on this object grants.
     */
    public User() {
        super("USER");
    }


    /**
     * A null id is stored as "". The value is put directly, without going through protectString.
     */
    public User(String userId) {
        super("USER");
        String strName = "";
        if (userId != null)
            strName = userId;
        putProperty("-12000", strName);
    }


    /**
     * The second argument is stored under -12103, which getPatternUId reads, not under -12003,
     * which getUniqueId reads.
     */
    public User( String userId, String uniqueId ) {
        super("USER");
        String strId = "";
        if (userId != null)
            strId = userId;
        putProperty("-12000", strId);

        String strUid = "";
        if (uniqueId != null)
            strUid = uniqueId;
        putProperty("-12103", strUid);
    }
    /**
     * Permissions are copied through setPermissions only when the source has a set, so a source
     * without one gives a copy whose permissions are null. Dirty is cleared last so the copy
     * starts out clean.
     */
    public User(User sourceUser) {
        super("USER");
        setProperties(sourceUser.getProperties());
        if (sourceUser.permissions != null) {
            permissions = new PropertySet();
            setPermissions(sourceUser.getPermissions());
        }

        setDirty(false);
    }


    public boolean isDirty() {
        return isDirty;
    }

    /**
     * At detail tracing, raising the flag logs the calling method: stack element 1 is the caller
     * of setDirty. Clearing the flag is not logged.
     */
    public void setDirty(boolean value) {
        Function f = unit.entry(entryOf.Public, "setDirty");
        isDirty = value;
        if (f.isTracing(classOf.Detail) && value) {
            StackTraceElement[] stes = (new Throwable()).getStackTrace();
            f.print("User <" + getUserId() +">, " +
                    "Method <" + stes[1] + ">, " +
                    "isDirty <" + value +">");
         }
        f.exit();
    }

    /**
     * Always installs a fresh PropertySet, so permissions is non-null afterwards; a null value
     * gives an empty set.
     */
    public void setPermissions(PropertySet value) {
        permissions = new PropertySet();
        if (value != null) permissions.setProperties(value.getProperties());
    }

    public final PropertySet getPermissions() {
        return permissions;
    }

    public PropertySet toPropertySet() {
        return toPropertySet(true);
    }

    /**
     * For the default user the id is also stored as the typed id. Permissions go under -2012, the
     * key initialize reads back. -12108 and both membership lists are removed from the copy only,
     * not from this user.
     */
    public PropertySet toPropertySet(boolean includePermissions) {
        PropertySet propSet = new PropertySet();
        propSet.setProperties(getProperties());
        // For the default user, store its id as the typed id
        if (getUserId().equals("_ USER _"))
            propSet.putProperty("-12002", getUserId());
        if (permissions != null && includePermissions)
            propSet.putProperty("-2012", permissions);
        // Remove properties that are not passed on
        propSet.removeProperty("-12108");
        propSet.removeProperty("MEMBERS_OF");
        propSet.removeProperty("MEMBERS");

        return propSet;
    }


    /**
     * Expects exactly four nested PropertySet levels and prints each leaf as
     * realm/object/name/permission = value. The end marker is printed only when a set exists.
     */
    public void dumpPermissions() {
        Function f = unit.entry(entryOf.Public, "dumpPermissions()");

        PropertySet ps = getPermissions();
        // Extract permission data and create individual keys
        Enumeration list, list2, list3, list4;
        String realm, object, objName, value, permission;
        PropertyElement pe1, pe2, pe3, pe4;

        f.print("------ Permissions Dump for User: " + getUserId()  +" ------");
        if (ps != null) {
            list = ps.propertyElements();
            while (list.hasMoreElements()) {
                pe1 = (PropertyElement)list.nextElement();
                realm = pe1.getName();
                list2 = ((PropertySet)pe1.getValue()).propertyElements();
                while (list2.hasMoreElements()) {
                    pe2 = (PropertyElement)list2.nextElement();
                    object = pe2.getName();
                    list3 = ((PropertySet)pe2.getValue()).propertyElements();
                    while (list3.hasMoreElements()) {
                        pe3 = (PropertyElement)list3.nextElement();
                        objName = pe3.getName();
                        list4 = ((PropertySet)pe3.getValue()).propertyElements();
                        while (list4.hasMoreElements()) {
                            pe4 = (PropertyElement)list4.nextElement();
                            permission = pe4.getName();
                            value = pe4.getValue().toString();
                            f.print(realm +"/"+ object +"/"+ objName +"/"+ permission +" = "+ value);
                        }
                    }
                }
            }
            f.print("------ End of Permissions Dump ------");
        }
        f.exit();
    }



    public String toString() {
        StringBuffer strRet = new StringBuffer("User Object:\n");
        strRet.append("UserId <");
        strRet.append(getUserId() + ">\n");
        strRet.append("Name <");
        strRet.append(getName() + ">\n");
        strRet.append("Unique Id <");
        strRet.append(getUniqueId() + ">\n");
        strRet.append("Description <");
        strRet.append(getDescription() + ">\n");
        strRet.append("Last Mod Date <");
        strRet.append(getLastModDate() + ">\n");
        strRet.append("Last Mod User <");
        strRet.append(getLastModUser() + ">\n");
        strRet.append("isDirty <");
        strRet.append(isDirty + ">");
        strRet.append("\n");
        strRet.append("Assigned Members - Count ");
        // Uses the stored sets directly: getMembers(false) returns an empty set rather than null
        // when the property is absent.
        OrderedSet myMembers = (OrderedSet)getMembers(false);
        if (myMembers != null) {
            strRet.append("(" + myMembers.size() + ") ");
            Enumeration i = myMembers.elements();
            while (i.hasMoreElements()) {
                PBasedModel m = (PBasedModel)i.nextElement();
                strRet.append("\n\tMember <" + m.getProperty("-1020") + ">");
            }
        }
        else
            strRet.append("(0)");

        strRet.append("\n");
        strRet.append("Assigned MembersOf - Count ");
        OrderedSet myMembersOf = (OrderedSet)getMembersOf(false);
        if (myMembersOf != null) {
            strRet.append("(" + myMembersOf.size() + ") ");
            Enumeration i = myMembersOf.elements();
            while (i.hasMoreElements()) {
                PBasedModel m = (PBasedModel)i.nextElement();
                strRet.append("\n\tMember Of<" + m.getProperty("-1020") + ">");
            }
        }
        else
            strRet.append("(0)");

        strRet.append("\n");
        strRet.append("Allowed Applications - Count ");
        // Includes group masks, because getAllowedApplications merges them.
        Array myApps = getAllowedApplications();
        if (myApps != null) {
            strRet.append("(" + myApps.size() + ") ");
            Enumeration apps = myApps.elements();
            while (apps.hasMoreElements()) {
                strRet.append("\n\tApplication <" + apps.nextElement() + ">");
            }
        }
        else if (myApps == null)
            strRet.append("(0)");

        strRet.append("\n");
        strRet.append("Assigned Views - Count ");
        // Lists only the user's own views, not views inherited from groups.
        Array myViews = getAssignedUserViews();
        if (myViews != null) {
            strRet.append("(" + myViews.size() + ") ");
            Enumeration views = myViews.elements();
            while (views.hasMoreElements()) {
                strRet.append("\n\tView <" + views.nextElement() + ">");
            }
        }
        else if (myViews == null)
            strRet.append("(0)");

        return strRet.toString();
    }

    public Array getMembersOf() {
        return (Array)getMembersOf(true);
    }
    /** @param convertToArray true to return an Array of member items,
     *         false to return the stored OrderedSet
     */
    public Object getMembersOf(boolean convertToArray) {
        // Returns the stored set, or a new empty OrderedSet when the property is absent.
        if (!convertToArray)
            return (OrderedSet)getProperty("MEMBERS_OF", new OrderedSet());

        // A stored Array is returned as is. An OrderedSet is converted into UserMemberItems built
        // from -1020, -1022 and -1023, with "" for the last two when missing. Anything else, or an
        // absent property, gives an empty Array.
        Object mbrsOfObject = getProperty("MEMBERS_OF");
        if (mbrsOfObject!=null) {
            if (mbrsOfObject instanceof Array)
                return (Array)mbrsOfObject;
            else if (mbrsOfObject instanceof OrderedSet) {
                Array mballs = new Array();
                Enumeration members = ((OrderedSet)mbrsOfObject).elements();
                PBasedModel thisMember;
                UserMemberItem uMbrItem;
                while (members.hasMoreElements()) {
                    thisMember = (PBasedModel)members.nextElement();
                    uMbrItem = new UserMemberItem((String)thisMember.getProperty("-1020"),
                                                  (String)thisMember.getProperty("-1022",""),
                                                  (String)thisMember.getProperty("-1023",""));
                    mballs.add(uMbrItem);
                }
                return mballs;
            }
            else {
                return new Array();
            }

        }
        else
            return new Array();
    }

    /**
     * Filled by getMembersOfList and written back by setMembersOf(); it is null until
     * getMembersOfList has run.
     */
    private OrderedSet membersOf;

    /**
     * Returns the -1020 id of each entry in the set's display-name order and keeps a reference to
     * the stored set for setMembersOf().
     */
    public String[] getMembersOfList() {
        membersOf = (OrderedSet)getMembersOf(false);
        Enumeration e = membersOf.elements();
        String[] pbValues = new String[membersOf.size()];
        int index=0;
        while (e.hasMoreElements())
            pbValues[index++] = (String)((PBased)e.nextElement()).getProperty("-1020");
         return pbValues;
    }


    /**
     * Stores the set captured by getMembersOfList and does not touch the dirty flag.
     */
    public void setMembersOf() {
        putProperty("MEMBERS_OF", membersOf);
    }

    /**
     * Compares with the stored set, or an empty set when none is stored, and marks dirty on any
     * difference.
     */
    public void setMembersOf(OrderedSet value) {
        OrderedSet oldValue = (OrderedSet)getMembersOf(false);
        if (!oldValue.equals(value))
            setDirty(true);
        putProperty("MEMBERS_OF", value);
    }

    /**
     * Rebuilds the list as a set ordered by UserMemberPredicate before comparing, so the order of
     * the input array does not matter. A null value stores an empty set.
     */
    public void setMembersOf(Array value) {
        OrderedSet sortedList = new OrderedSet(new UserMemberPredicate());
        if (value != null)
            for (int i=0; i<value.size(); i++)
                sortedList.add(value.at(i));

        OrderedSet oldValue = (OrderedSet)getMembersOf(false);
        if (!sortedList.equals(oldValue))
            setDirty(true);
        putProperty("MEMBERS_OF", sortedList);
    }

    public Array getMembers() {
        return (Array)getMembers(true);
    }
    /** @param convertToArray true to return an Array of member ids,
     *         false to return the stored OrderedSet
     */
    public Object getMembers(boolean convertToArray) {
        if (!convertToArray)
            return (OrderedSet)getProperty("MEMBERS", new OrderedSet());

        // Unlike getMembersOf, conversion yields only the -1020 ids as strings, with "" when an id
        // is missing.
        Object mbrsOfObject = getProperty("MEMBERS");
        if (mbrsOfObject!=null) {
            if (mbrsOfObject instanceof Array)
                return (Array)mbrsOfObject;
            else if (mbrsOfObject instanceof OrderedSet) {
                Array mballs = new Array();
                Enumeration members = ((OrderedSet)mbrsOfObject).elements();
                while (members.hasMoreElements())
                    mballs.add(((PBasedModel)members.nextElement()).getProperty("-1020",""));
                return mballs;
            }
            else {
                return new Array();
            }

        }
        else
            return new Array();
    }


    /**
     * Filled by getMembersList and written back by setMembers(); it is null until getMembersList
     * has run.
     */
    private OrderedSet members;

    /**
     * Returns ids in display-name order and keeps a reference to the stored set for setMembers().
     */
    public String[] getMembersList() {
        members = (OrderedSet)getMembers(false);
        Enumeration e = members.elements();
        String[] pbValues = new String[members.size()];
        int index=0;
       while (e.hasMoreElements())
           pbValues[index++] = (String)((PBased)e.nextElement()).getProperty("-1020");
        return pbValues;
    }

    public void setMembers() {
        putProperty("MEMBERS", members);
    }


    public void setMembers(OrderedSet value) {
        OrderedSet oldValue = (OrderedSet)getMembers(false);
        if (!oldValue.equals(value))
            setDirty(true);
        putProperty("MEMBERS", value);
    }

    /**
     * Same rebuild-and-compare as setMembersOf(Array), applied to the MEMBERS property.
     */
    public void setMembers(Array value) {
        OrderedSet sortedList = new OrderedSet(new UserMemberPredicate());
        if (value != null)
            for (int i=0; i<value.size(); i++)
                sortedList.add(value.at(i));

        OrderedSet oldValue = (OrderedSet)getMembers(false);
        if (!sortedList.equals(oldValue))
            setDirty(true);
        putProperty("MEMBERS", sortedList);
    }

    /**
     * This method is designed to set BOTH the members and
     * membersOf properties from a graph.
     *
     * @param value - PBasedGraph or null
     */
    public void setUserGraph(Object value) {
        // Both sets are built fresh. If the graph has no node for this user, they stay empty and
        // replace the stored lists.
        OrderedSet newMembersOf = new OrderedSet(new UserMemberPredicate());
        OrderedSet newMembers = new OrderedSet(new UserMemberPredicate());
        PBasedModel tempPBM;
        if (value != null) {
            Object node=null;
            Object model=null;
            for (Enumeration e=((PBasedGraph)value).getNodes(); e!=null && e.hasMoreElements(); ) {
                node = e.nextElement();
                // Matches against the unprotected id from getUserId.
                if (node instanceof PBased && ((String)((PBased)node).getProperty("-1020")).equals(getUserId())) {
                     for (Enumeration children=((PBasedGraph)value).childNodes(node); children!=null &&  children.hasMoreElements(); ) {
                         model = children.nextElement();
                         if (model instanceof PBasedModel) {
                             String uid = (String)((PBasedModel)model).getProperty("-1020","");
                             if (uid.startsWith(GROUPID_PREFIX))  {
                                 // Ids starting with '*' become ObjectGroup entries. Other ids
                                 // become plain models whose DISPLAY_NAME, taken from resolveText,
                                 // is the value the sort predicate compares.
                                 tempPBM = new ObjectGroup(uid,"USER",uid);
                             }
                             else {
                                 tempPBM = new PBasedModel(uid, "USER", uid);
                                 tempPBM.putProperty("DISPLAY_NAME", NamedAttributeHelper.resolveText(uid));
                             }
                             newMembers.add(tempPBM);
                         }   // if
                     }   // for
                     for (Enumeration parents=((PBasedGraph)value).parentNodes(node); parents!=null &&  parents.hasMoreElements(); ) {
                         model = parents.nextElement();
                         if (model instanceof PBasedModel) {
                             String uid = (String)((PBasedModel)model).getProperty("-1020","");
                             if (uid.startsWith(GROUPID_PREFIX))  {
                                 tempPBM = new ObjectGroup(uid,"USER",uid);
                             }
                             else {
                                 tempPBM = new PBasedModel(uid, "USER", uid);
                                 tempPBM.putProperty("DISPLAY_NAME", NamedAttributeHelper.resolveText(uid));
                             }
                             newMembersOf.add(tempPBM);
                         }   // if
                     }   // for
                     // Only the first node matching this user is used
                     break;
                }   // if
            }   // for
            // Only reached when a graph is given, so a null argument leaves both stored lists
            // untouched. Each setter marks dirty on a change.
            setMembersOf(newMembersOf);
            setMembers(newMembers);
        }   // if
    }


    /**
     * Tests the stored MEMBERS set, which is empty rather than null when absent.
     */
    public boolean hasMembers() {
        OrderedSet myMembers = (OrderedSet)getMembers(false);
        if (myMembers != null && myMembers.size() > 0)
            return true;
        return false;
    }


    /**
     * Replaces the group permission set and flattens it into groupPermissionsMap. The map is
     * created once and never cleared between calls.
     */
    public void setGroupPermissions(PropertySet value) {
        groupPermissions = new PropertySet();
        if (value != null)
            groupPermissions.setProperties(value.getProperties());
        doGroupPermissionsMap();
    }

    /**
     * Creates a <I>HashMap</I> object linking permission key to permission
     * object.
     **/
    private void doGroupPermissionsMap() {
        // The map is created even when there are no group permissions, so getGroupPermissionValue
        // never sees it null after this call.
        if (groupPermissionsMap == null)
            groupPermissionsMap = new HashMap();
        if (groupPermissions == null)
            return;
        Enumeration e = groupPermissions.propertyElements();
        PropertyElement nextGroupPermission;
        while (e.hasMoreElements()) {
            nextGroupPermission = (PropertyElement)e.nextElement();
            doGroupPermissionsMapping(nextGroupPermission, "");
        }
    }


    /**
     * Converts a hierarchical permissions property set to a
     * <I>HashMap</I> of permissions using access key strings as keys and
     * the leaf values as values.</P>
     * @param pe PropertyElement for the root of the hierarchical portion
     * of the multi-dimensional permissions property set.
     **/
    private void doGroupPermissionsMapping(PropertyElement pe, String delimitedKey) {
        // Get property name  - may have a delimitered key
        String name = pe.getName();
        // Keys are built from the element path: a top element G holding set A that holds leaf
        // read=true yields "G/A/read". A top-level element whose value is not a set adds nothing.
        StringBuffer newDelimitedKey = new StringBuffer(delimitedKey);
        if (delimitedKey.length() > 0)
            newDelimitedKey.append("/");
        newDelimitedKey.append(name);
        // Get property value
        Object value = pe.getValue();
        // If the value is a property set then
        // drill down into that sub-hierarchy
        if (value instanceof PropertySet) {
            Enumeration e = ((PropertySet)value).propertyElements();
            while (e.hasMoreElements()) {
                PropertyElement nextMember = (PropertyElement)e.nextElement();
                value = nextMember.getValue();
                if (value instanceof PropertySet)
                    doGroupPermissionsMapping(nextMember, newDelimitedKey.toString());
                else {
                    StringBuffer key = new StringBuffer(newDelimitedKey.toString());
                    if (key.length() > 0)
                        key.append("/");
                    key.append(nextMember.getName());
                    // Uses the JGL HashMap add call, with the full slash key and the raw leaf
                    // value.
                    groupPermissionsMap.add(key.toString(), value);
                }
            }
        }
    }

    /**
     * Expects the full slash key as built by the mapping. Before any group permissions are set,
     * the map is created empty and every lookup returns null.
     */
    public Object getGroupPermissionValue(String key) {
        if (groupPermissionsMap == null) {
            doGroupPermissionsMap();
        }
        return groupPermissionsMap.get(key);
    }


    /**
     * Compares two lists of applications by their application names.
     */
    public static boolean isApplicationsEqual(Object prop1, Object prop2) {
        // Ignores order: each element is converted to its application name (String and Affinity
        // through Affinity.getApplicationName, anything else through toString), and both name
        // lists are sorted and compared. Null, non-Array or different-size arguments give false.
        // For example, [B,A] and [A,B] are equal.
        boolean isEqual = false;
        if ( (prop1 != null) && (prop2 != null) &&
             (prop1 instanceof Array) && (prop2 instanceof Array) &&
             (((Array)prop1).size() == ((Array)prop2).size()) ) {
            // Must be an equal number of entries...
            Array tlist1 = new Array(), tlist2 = new Array();
            Enumeration i = ((Array)prop1).elements();
            Enumeration j = ((Array)prop2).elements();
            Object a, b;
            while (i.hasMoreElements()) {
                a = i.nextElement();
                b = j.nextElement();
                if (a instanceof String)
                    tlist1.add(Affinity.getApplicationName((String)a));
                else if (a instanceof Affinity)
                    tlist1.add(Affinity.getApplicationName((Affinity)a));
                else
                    tlist1.add(a.toString());
                if (b instanceof String)
                    tlist2.add(Affinity.getApplicationName((String)b));
                else if (b instanceof Affinity)
                    tlist2.add(Affinity.getApplicationName((Affinity)b));
                else
                    tlist2.add(b.toString());
            }
            // NOW we compare the user friendly names
            Sorting.sort(tlist1, new LessString());
            Sorting.sort(tlist2, new LessString());
            isEqual = tlist1.equals(tlist2);
        } // if equal sizes
        return isEqual;
    }

    /**
     * A strict less-than on DISPLAY_NAME strings, used to order member sets. A pair that is not
     * made of two PBasedModel objects is never ordered either way.
     */
    public static class UserMemberPredicate implements BinaryPredicate {
        public boolean execute(Object a, Object b) {
            if ((a instanceof PBasedModel) && (b instanceof PBasedModel)) {
                return ((String)((PBasedModel)a).getProperty("DISPLAY_NAME")).compareTo(
                        (String)((PBasedModel)b).getProperty("DISPLAY_NAME")) < 0;
            }
            return false;
        }
    }

    /**
     * Null until setPermissions or initialize runs. While it is null, every check grants and
     * setPermission does nothing.
     */
    private PropertySet permissions;
    private PropertySet groupPermissions = null;
    /**
     * Flattened group permissions, mapping slash keys to leaf values, filled by
     * doGroupPermissionsMapping.
     */
    private HashMap groupPermissionsMap = null;
    /**
     * Raised by the setters when a value changes and cleared by the copy constructor; it is read
     * through isDirty and printed by toString.
     */
    private boolean isDirty = false;
}
