package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

/**
 * SituationOverrideHelper switches the overrides of a situation on the server
 * (request "SITUATION_OVERRIDE", object id: the situation name).
 * <p>Enabling or disabling them is an update (operation 1) whose constraint
 * "-17046" tells whether the overrides apply; removing them is a delete
 * (operation 2) whose constraint "-1020" names the overrides to remove (all
 * of them when absent). The situation's cached definition, which carries
 * "-17046", is dropped after each change.
 */
public class SituationOverrideHelper {
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("SituationOverrideHelper", "candle.fw.model", "1.1");

    private SituationOverrideHelper() {
    }

    /** Makes the overrides of the situation apply; false when the server refused. */
    public static boolean enableSituationOverride(String sitName) {
        return send(1, sitName, "-17046", Boolean.TRUE);
    }

    /** Keeps the overrides of the situation but stops applying them; false when the server refused. */
    public static boolean disableSituationOverride(String sitName) {
        return send(1, sitName, "-17046", Boolean.FALSE);
    }

    /**
     * Removes overrides of the situation.
     * @param overrideIds the ids of the overrides to remove; null removes all of them
     * @return false when the server refused
     */
    public static boolean removeSituationOverride(String sitName, Array overrideIds) {
        return send(2, sitName, overrideIds == null ? null : "-1020", overrideIds);
    }

    private static boolean send(int operation, String sitName, String constraint, Object value) {
        Function function = unit.entry(entryOf.Private, "send(int,String,String,Object)");
        boolean succeeded = true;
        try {
            PBasedRequest request = RequestFactory.makeRequest("SITUATION_OVERRIDE", operation, "", sitName);
            if (constraint != null)
                request.putConstraint(constraint, value);
            request.execute();
            request.cleanup();
        } catch (Exception e) {
            if (function.isTracing(classOf.Error))
                function.print("EXCEPTION: override request " + operation + " for situation >" + sitName + "<: " + e);
            succeeded = false;
        }
        SituationHelper.RemoveFromCache(sitName);
        return function.exitFunction(succeeded);
    }
}
