package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

/**
 * A type of view that can be placed in a workspace, as a view class
 * registers it (AdapterTypeTable.addAdapterType). Its properties: "-4000"
 * the view class, "-1010" the format of model it presents, "-1031" its
 * resources ("-1020" their name), "-2012" the permissions it needs,
 * "-4060" the definition new views of the type are made from.
 */
public class AdapterType extends PBasedModel implements FactoryBased {

    public static final String copyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("AdapterType", "candle.fw.pres", "1.1");

    private transient ResourceGroup resourceGroup;

    public AdapterType() {
    }

    public Object initialize(MutablePBased def) throws InvalidObjException {
        if (def == null || def.getProperty("-4000") == null) {
            throw new InvalidObjException(def);
        }
        setProperties(def.getProperties());
        return this;
    }

    /** Returns the class of the views of this type. */
    public String getAdapterType() {
        return (String) getProperty("-4000");
    }

    /** Returns the format of the model the views present ("PBasedTable", ...), or null. */
    public String getModelFormat() {
        return (String) getProperty("-1010");
    }

    /** Returns the resources (text, icon) of the type, named by "-1031". */
    public ResourceGroup getResourceGroup() {
        if (resourceGroup == null) {
            PBased resources = (PBased) getProperty("-1031");
            Object name = resources == null ? null : resources.getProperty("-1020");
            resourceGroup = new ResourceGroup(name != null ? (String) name : String.valueOf(getProperty("-1020")));
            PBased prototype = (PBased) getProperty("-4060");
            Object text = prototype == null ? null : prototype.getProperty("-1022");
            if (text instanceof String) {
                resourceGroup.setText((String) text);
            }
        }
        return resourceGroup;
    }

    /**
     * Makes a new view of this type from a copy of the "-4060" definition,
     * bound to the given CNP window.
     */
    public Adapter createAdapter(CNPAppContext appContext) throws InvalidObjException {
        Function function = unit.entry(entryOf.Public, "createAdapter(CNPAppContext)");
        PBased prototype = (PBased) getProperty("-4060");
        PBasedModel def = new PBasedModel();
        if (prototype != null) {
            def.addProperties(prototype);
        }
        try {
            PBasedModel state = (PBasedModel) def.getProperty("-1029");
            def.putProperty("-1029", state == null ? new PBasedModel() : state.cloneDeep());
        } catch (CloneNotSupportedException e) {
            def.putProperty("-1029", new PBasedModel());
        }
        if (def.getProperty("-1021") == null) {
            def.putProperty("-1021", getAdapterType());
        }
        if (appContext != null) {
            ((MutablePBased) def.getProperty("-1029")).putProperty("-20002", appContext.getWindowName());
        }
        Adapter adapter = (Adapter) ObjectFactory.make(def);
        if (appContext != null && adapter.getAppContext() != appContext) {
            appContext.bindObject(adapter);
        }
        return (Adapter) function.exitFunction(adapter);
    }
}
