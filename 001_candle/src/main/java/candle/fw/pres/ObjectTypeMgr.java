package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.Operation;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The object types of the client and their actions, as the server's packages define
 * them. A package definition holds its name ("-1020"), version ("-1024"), object types
 * (PACKAGE_TYPES) and actions (PACKAGE_ACTIONS). An object type ("-1020" id such as
 * "kfw.Context") has a name ("-1022", a text key), an image ("-3000", an image id), its
 * actions (ACTIONS: an Array of Object[] groups of action ids, shown between separators),
 * the properties it offers to links (LINK_PROPERTIES), whether objects of it can be
 * grouped (GROUPABLE) and the display texts of its raw values (FORMATS). An action
 * ("-1020" id such as "kfw.TakeAction") has a text ("-1022"), an image ("-3000"), the
 * class of its ActionHandler (HANDLER), the permissions it needs ("-2012": Array) and
 * the arguments of its handler (ARGUMENTS: Object[]). The type of an object is its
 * "-1021A" property, else its type (Typed).
 */
public final class ObjectTypeMgr
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("ObjectTypeMgr", "candle.fw.pres", "1.1");

    public static final String PACKAGE_TYPES = "-18000";
    public static final String ARGUMENTS = "-18001";
    public static final String LINK_PROPERTIES = "-18002";
    public static final String PACKAGE_ACTIONS = "-18003";
    public static final String ACTIONS = "-18004";
    public static final String HANDLER = "-18005";
    public static final String PERMISSIONS = "-2012";
    public static final String GROUPABLE = "GROUPABLE";
    public static final String FORMATS = "-15041";

    /** The request of the package definitions, and the ids of the first object action. */
    static final String REQUEST = "OBJECT_TYPE";
    static final String PACKAGE = "PACKAGE";
    public static final int FIRST_OBJECT_ACTION = 2000;

    private static PropertySet packages = null;
    private static final Hashtable types = new Hashtable();
    private static final Hashtable actions = new Hashtable();
    private static final Hashtable handlers = new Hashtable();

    private ObjectTypeMgr()
    {
    }

    /** The packages the server has (name: summary definition); asked for the first time. */
    public static synchronized PropertySet getPackages()
    {
        if (packages == null)
        {
            packages = new PropertySet();
            for (Enumeration e = queryPackages(Operation.ANY_OBJ_ID).elements(); e.hasMoreElements();)
            {
                PBased definition = (PBased) e.nextElement();
                packages.putProperty((String) definition.getProperty("-1020"), definition);
            }
        }
        return packages;
    }

    /** Loads and registers the definitions of the packages named by the prefixes; answers them. */
    public static Array getObjectTypePackages(String[] prefixes)
    {
        Function function = unit.entry(entryOf.Public, "getObjectTypePackages(String[])");
        Array definitions = new Array();
        for (int i = 0; i < prefixes.length; i++)
            for (Enumeration e = queryPackages(prefixes[i]).elements(); e.hasMoreElements();)
            {
                PBased definition = (PBased) e.nextElement();
                registerPackage(definition);
                definitions.add(definition);
            }
        return (Array) function.exitFunction(definitions);
    }

    /** Makes the object types and actions of the package definition known. */
    public static synchronized void registerPackage(PBased definition)
    {
        if (packages == null)
            packages = new PropertySet();
        packages.putProperty((String) definition.getProperty("-1020"), definition);
        register(types, (Sequence) definition.getProperty(PACKAGE_TYPES));
        register(actions, (Sequence) definition.getProperty(PACKAGE_ACTIONS));
    }

    public static PropertySet getObjectType(String id)
    {
        return id == null ? null : (PropertySet) types.get(id);
    }

    public static PropertySet getObjectType(Typed object)
    {
        return getObjectType(typeOf(object));
    }

    public static PropertySet getAction(String id)
    {
        return id == null ? null : (PropertySet) actions.get(id);
    }

    /** The object types whose objects can be grouped (id: definition). */
    public static synchronized PropertySet getGroupableObjects()
    {
        PropertySet groupable = new PropertySet();
        for (Enumeration e = types.elements(); e.hasMoreElements();)
        {
            PropertySet type = (PropertySet) e.nextElement();
            Object flag = type.getProperty(GROUPABLE);
            if (Boolean.TRUE.equals(flag) || "true".equalsIgnoreCase(String.valueOf(flag)))
                groupable.putProperty((String) type.getProperty("-1020"), type);
        }
        return groupable;
    }

    /**
     * The property of the object's type; an image id ("-3000") is answered as its Image,
     * a name ("-1022") as its text. Null when the object has no known type.
     */
    public static Object getProperty(Typed object, String name)
    {
        return resolve(getObjectType(object), name);
    }

    /** Sets the property of the object when it has one of the name; answers whether it did. */
    public static boolean setProperty(Typed object, String name, Object value)
    {
        if (!(object instanceof MutablePBased) || !((MutablePBased) object).containsProperty(name))
            return false;
        ((MutablePBased) object).putProperty(name, value);
        return true;
    }

    /**
     * Adds the object to the tree under the parent (when nodePredicate, if any, takes it),
     * with a child for each property its type offers to links; answers the node new
     * children of the object go under (the object, else the parent).
     */
    public static Object getProperties(PBasedTree tree, Object parent, Typed object,
                                       BinaryPredicate edgePredicate, UnaryPredicate nodePredicate)
    {
        if (nodePredicate != null && !nodePredicate.execute(object))
            return parent;
        tree.addEdge(parent, object, null, edgePredicate, null, null);
        PropertySet type = getObjectType(object);
        Sequence names = type == null ? null : (Sequence) type.getProperty(LINK_PROPERTIES);
        for (Enumeration e = names == null ? null : names.elements(); e != null && e.hasMoreElements();)
        {
            String name = (String) e.nextElement();
            PBasedModel node = new PBasedModel(name, "kfw.Attribute", ResString.getString(name));
            node.putProperty("-1021A", "kfw.Attribute");
            if (nodePredicate == null || nodePredicate.execute(node))
                tree.addEdge(object, node, null, edgePredicate, null, null);
        }
        return object;
    }

    /**
     * Adds to the menu the actions of the type of the (first) target that the user may
     * take, each group after a separator (the first one only when separate is true and
     * the menu has items). Their ids are FIRST_OBJECT_ACTION on, replacing the object actions
     * of the previous popup in the dispatcher; the object of each is the Pair (action
     * definition, first target).
     */
    public static void addObjectActions(Hashtable context, MenuDefinition menu, ActionDispatcher dispatcher,
                                        Object targets, boolean separate)
    {
        Function function = unit.entry(entryOf.Public, "addObjectActions(Hashtable,MenuDefinition,ActionDispatcher,Object,boolean)");
        Object[] list = targets instanceof Object[] ? (Object[]) targets : new Object[] {targets};
        PropertySet type = list.length > 0 ? getObjectType(typeOf(list[0])) : null;
        Array groups = type == null ? null : (Array) type.getProperty(ACTIONS);
        int id = FIRST_OBJECT_ACTION;
        boolean added = false;
        for (Enumeration g = groups == null ? null : groups.elements(); g != null && g.hasMoreElements();)
        {
            Object[] group = (Object[]) g.nextElement();
            boolean first = true;
            for (int i = 0; i < group.length; i++)
            {
                PropertySet action = getAction((String) group[i]);
                if (action == null || !actionIsPermitted(context, action, list[0], null))
                    continue;
                if (first && menu.size() > 0 && (separate || added))
                    menu.addSeparator();
                first = false;
                added = true;
                Image image = (Image) resolve(action, "-3000");
                ActionAdapter adapter = new ActionAdapter(dispatcher, id, (String) resolve(action, "-1022"), image);
                adapter.setObject(new Pair(action, list[0]));
                adapter.setEnabled(actionIsEnabled(context, action, targets));
                ActionHandler handler = getHandler(action);
                if (handler != null)
                    adapter = handler.adjustAction(context, list[0], arguments(action), adapter);
                dispatcher.addAction(id, adapter);
                menu.addAction(id++);
            }
        }
        if (function.isTracing(classOf.Detail))
            function.print("object actions of " + (type == null ? null : type.getProperty("-1020")) + ": " + menu);
        function.exit();
    }

    /** Whether the user has every permission the action needs. */
    public static boolean actionIsPermitted(Hashtable context, PropertySet action, Object target, Object[] arguments)
    {
        Array permissions = (Array) action.getProperty(PERMISSIONS);
        User user = UserManager.getCurrentUser();
        for (Enumeration e = permissions == null ? null : permissions.elements(); e != null && e.hasMoreElements();)
            if (user == null || !user.isPermitted((String) e.nextElement()))
                return false;
        return true;
    }

    /** Whether the user has the right "&lt;OBJECT&gt;.&lt;RIGHT&gt;" (permission KFW/&lt;OBJECT&gt;/&#42;/&lt;RIGHT&gt;). */
    public static boolean actionIsPermitted(Hashtable context, Object target, String right)
    {
        int dot = right.indexOf('.');
        User user = UserManager.getCurrentUser();
        return dot > 0 && user != null
            && user.isPermitted("KFW/" + right.substring(0, dot) + "/*/" + right.substring(dot + 1));
    }

    /** Whether the handler of the action takes the target (an Object[] for several targets). */
    public static boolean actionIsEnabled(Hashtable context, PropertySet action, Object target)
    {
        ActionHandler handler = getHandler(action);
        if (handler == null)
            return false;
        if (target instanceof Object[])
            return handler.isEnabled(context, (Object[]) target, arguments(action), ((Object[]) target).length);
        return handler.isEnabled(context, target, arguments(action));
    }

    /** Carries out the action on the target (an Object[] for several targets). */
    public static void executeAction(Hashtable context, PropertySet action, Object target)
    {
        Function function = unit.entry(entryOf.Public, "executeAction(Hashtable,PropertySet,Object)");
        ActionHandler handler = getHandler(action);
        if (function.isTracing(classOf.Detail))
            function.print("action " + action.getProperty("-1020") + " by " + handler);
        if (handler != null && target instanceof Object[])
            handler.execute(context, (Object[]) target, arguments(action), ((Object[]) target).length);
        else if (handler != null)
            handler.execute(context, target, arguments(action));
        function.exit();
    }

    /**
     * The display text of a raw value of the semantic type: def holds "propertyId" as the
     * Pair (value, text); null when the type has no text for it (Attribute calls this).
     */
    public static String getFormattedProperty(String semanticType, String propertyId, Object def)
    {
        PBased formats = formats(semanticType);
        Object pair = def instanceof PBased ? ((PBased) def).getProperty(propertyId) : null;
        Object value = pair instanceof Pair ? ((Pair) pair).first : null;
        return formats == null || value == null ? null : (String) formats.getProperty(value.toString());
    }

    /** The raw value of the display text of the semantic type; null when it has none. */
    public static Object toUnformattedProperty(String semanticType, String propertyId, Object def, String text)
    {
        PBased formats = formats(semanticType);
        for (Enumeration e = formats == null ? null : formats.propertyElements(); e != null && e.hasMoreElements();)
        {
            PropertyElement format = (PropertyElement) e.nextElement();
            if (format.getValue().equals(text))
                return format.getName();
        }
        return null;
    }

    private static PBased formats(String semanticType)
    {
        PropertySet type = getObjectType(semanticType);
        return type == null ? null : (PBased) type.getProperty(FORMATS);
    }

    private static String typeOf(Object object)
    {
        Object type = object instanceof PBased ? ((PBased) object).getProperty("-1021A") : null;
        if (type instanceof String)
            return (String) type;
        return object instanceof Typed ? ((Typed) object).getType() : null;
    }

    private static Object resolve(PBased definition, String name)
    {
        Object value = definition == null ? null : definition.getProperty(name);
        if (value instanceof String && name.equals("-3000"))
            return ResImage.getImage((String) value);
        if (value instanceof String && name.equals("-1022"))
            return ResString.getString((String) value);
        return value;
    }

    private static Object[] arguments(PBased action)
    {
        return (Object[]) action.getProperty(ARGUMENTS);
    }

    /** The handler of the action (one instance per class); null when it cannot be made. */
    private static ActionHandler getHandler(PBased action)
    {
        String name = (String) action.getProperty(HANDLER);
        if (name == null)
            return null;
        synchronized (handlers)
        {
            ActionHandler handler = (ActionHandler) handlers.get(name);
            if (handler == null)
            {
                try
                {
                    handler = (ActionHandler) Class.forName(name).getDeclaredConstructor().newInstance();
                    handlers.put(name, handler);
                }
                catch (Exception e)
                {
                    Function function = unit.entry(entryOf.Private, "getHandler(PBased)");
                    if (function.isTracing(classOf.Error))
                        function.print("EXCEPTION: no handler " + name + ": " + e);
                    function.exit();
                }
            }
            return handler;
        }
    }

    /** The package definitions the server answers for the id (ANY_OBJ_ID: all); none when it fails. */
    private static Array queryPackages(Object id)
    {
        Function function = unit.entry(entryOf.Private, "queryPackages(Object)");
        Array definitions = new Array();
        try
        {
            Object result = RequestFactory.executeRequest(REQUEST, Operation.QUERY_OP_TYPE, PACKAGE, id, null, null);
            if (result instanceof PBased)
                definitions.add(result);
            for (Enumeration e = result instanceof Sequence ? ((Sequence) result).elements() : null;
                 e != null && e.hasMoreElements();)
                definitions.add(e.nextElement());
        }
        catch (Exception e)
        {
            if (function.isTracing(classOf.Error))
                function.print("EXCEPTION: packages " + id + " not retrieved: " + e);
        }
        return (Array) function.exitFunction(definitions);
    }

    private static synchronized void register(Hashtable table, Sequence definitions)
    {
        for (Enumeration e = definitions == null ? null : definitions.elements(); e != null && e.hasMoreElements();)
        {
            PBased definition = (PBased) e.nextElement();
            table.put(definition.getProperty("-1020"), new PropertySet(definition));
        }
    }
}
