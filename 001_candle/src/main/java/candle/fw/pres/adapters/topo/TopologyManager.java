package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Collection;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The registry of the topology based products: each product package that
 * supplies a topology view registers its product under its tag when the
 * package is initialized. When no product is registered the client hides
 * the topology view type.
 */
public class TopologyManager
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("TopologyManager", "candle.fw.pres.adapters.topo", "1.1");

    private static TopologyManager singleton = null;

    /**
     * The classes of the topology packages installed with the client (comma separated; the
     * global property "cnp.topology.products" replaces them): each has a static register()
     */
    public static final String DEFAULT_PRODUCTS = "com.ibm.tivoli.tep.itmtopo.impl.TopologyProduct";

    private Hashtable products = new Hashtable();

    public static synchronized TopologyManager getSingleton()
    {
        if (singleton == null)
        {
            singleton = new TopologyManager();
            singleton.registerInstalledProducts();
        }
        return singleton;
    }

    /**
     * Calls register() of each installed topology package; a package that is missing or fails
     * is left out
     */
    private void registerInstalledProducts()
    {
        Function function = unit.entry(entryOf.Private, "registerInstalledProducts()");
        String names = CNPGlobalAppContext.getProperty("cnp.topology.products");
        StringTokenizer tk = new StringTokenizer(names == null ? DEFAULT_PRODUCTS : names, ", ");
        while (tk.hasMoreTokens())
        {
            String name = tk.nextToken();
            try
            {
                Class.forName(name).getMethod("register").invoke(null);
            }
            catch (Exception e)
            {
                if (function.isTracing(classOf.Error))
                {
                    function.print("EXCEPTION: topology package " + name + " not registered: " + e);
                }
            }
        }
        function.exit();
    }

    /**
     * Registers the product under its tag; a product registered again under
     * the same tag replaces the former one
     */
    public void registerProduct(String tag, Object product)
    {
        Function function = unit.entry(entryOf.Public, "registerProduct(String,Object)");
        if (function.isTracing(classOf.Detail))
        {
            function.print("Topology product registered: " + tag);
        }
        products.put(tag, product);
        function.exit();
    }

    /**
     * Returns the product registered under the tag, or null
     */
    public TopologyBasedProduct findProduct(String tag)
    {
        return tag == null ? null : (TopologyBasedProduct) products.get(tag);
    }

    /**
     * Returns the registered products
     */
    public Collection getProducts()
    {
        return products.values();
    }

    public int getRegisteredCount()
    {
        return products.size();
    }
}
