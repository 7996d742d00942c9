package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The registry of the view types of the client, by type id ("-1020"; a view
 * class, "-4000", may have several), in the order the view classes registered
 * them (the order of the workspace's view tools).
 */
public final class AdapterTypeTable {

    public static final String copyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("AdapterTypeTable", "candle.fw.pres", "1.1");

    private static final LinkedHashMap types = new LinkedHashMap();

    private AdapterTypeTable() {
    }

    /** Registers the type; a type registered again with the same id replaces the first. */
    public static void addAdapterType(AdapterType type) {
        Function function = unit.entry(entryOf.Public, "addAdapterType(AdapterType)");
        if (type == null || type.getAdapterType() == null) {
            throw new IllegalArgumentException();
        }
        synchronized (types) {
            types.put(type.getProperty("-1020", type.getAdapterType()), type);
        }
        if (function.isTracing(classOf.Detail)) {
            function.print("Registered AdapterType " + type.getAdapterType());
        }
        function.exit();
    }

    /** Returns the type of the id, else the first registered for the view class, or null. */
    public static AdapterType getAdapterType(String adapterClass) {
        synchronized (types) {
            AdapterType type = adapterClass == null ? null : (AdapterType) types.get(adapterClass);
            for (Iterator i = types.values().iterator(); type == null && adapterClass != null && i.hasNext();) {
                AdapterType registered = (AdapterType) i.next();
                if (adapterClass.equals(registered.getAdapterType())) type = registered;
            }
            return type;
        }
    }

    /** Returns the registered types, in order of registration. */
    public static Enumeration elements() {
        synchronized (types) {
            return new Vector(types.values()).elements();
        }
    }

    /** Forgets every registered type (when the client ends). */
    public static void cleanup() {
        synchronized (types) {
            types.clear();
        }
    }
}
