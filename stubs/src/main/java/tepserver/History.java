// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the historical data
// collection of the attribute groups of the products, which the real server
// keeps in its database and distributes to the agents (or the hub) that collect.
package tepserver;

import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.util.Iterator;

/**
 * HISTCONFIG requests for a product (the id: an application of
 * SituationCatalog, e.g. MEMORY), whose attribute groups are named in the
 * "-16803" of the object sent ("-2004"). Update (1) configures the groups
 * with the settings sent: collection interval "-16806" (minutes), location
 * "-16807" (HC2_C_TEMA at the agent, HC2_C_CMS at the hub), warehouse
 * interval "-16809" (minutes, "0" off), filter "-17007a" (compact syntax,
 * when sent), summarization "-16821" and pruning "-16824"; delete (2)
 * unconfigures them; execute (3) of object type START starts their
 * collection (the configured ones): distributed ("-16801") to the managed
 * systems running the product; of STOP stops it, no longer distributed.
 * Every request answers the groups configured for the product ("-16803";
 * get (0) only that), each a property set of its settings with its name
 * "-16816" and whether it collects "-16810", and the space left for filters
 * in the collection definitions of the hub ("-16854") and of the agents
 * ("-16855"): the whole 1020 bytes, the stand-in keeps them apart.
 */
final class History {

  private static final int QUERY = 0, UPDATE = 1, DELETE = 2, EXECUTE = 3;

  /** The bytes a filter may take. */
  private static final int FILTER_SPACE = 1020;

  /** The settings of a group the client sends, kept as sent. */
  private static final String[] SETTINGS = {"-16806", "-16807", "-16809", "-17007a", "-16821", "-16824"};

  private final Store store;

  History(Store store) {
    this.store = store;
  }

  /** Whether the request is one of the historical configuration's. */
  static boolean handles(Request req) {
    return req.reqType.equals("HISTCONFIG");
  }

  /** Carries out the request for the product; answers the groups configured for it. */
  PropertySet execute(Request req, String product, PBased object) throws Exception {
    Object named = object == null ? null : object.getProperty("-16803");
    Array groups = named instanceof Array ? (Array) named : new Array();
    int operation = req.operation.value();
    for (int i = 0; operation != QUERY && i < groups.size(); i++) {
      String group = (String) groups.at(i);
      String key = Store.key("HISTCONFIG", product, group);
      PropertySet kept = (PropertySet) store.get(key);
      if (operation == UPDATE) {
        if (kept == null) {
          kept = new PropertySet();
          kept.putProperty("-16816", group);
          kept.putProperty("-16810", Boolean.FALSE);
          kept.putProperty("-16801", new Array());
        }
        for (int s = 0; s < SETTINGS.length; s++) {
          if (object.getProperty(SETTINGS[s]) != null) kept.putProperty(SETTINGS[s], object.getProperty(SETTINGS[s]));
        }
        store.put(key, kept);
      } else if (operation == DELETE) {
        store.put(key, null);
      } else if (operation == EXECUTE && kept != null) {
        boolean start = req.objectType.equals("START");
        kept.putProperty("-16810", Boolean.valueOf(start));
        kept.putProperty("-16801", start ? distribution(product) : new Array());
        store.put(key, kept);
      }
    }
    Array configured = new Array();
    for (Iterator i = store.keys(Store.key("HISTCONFIG", product, "")).iterator(); i.hasNext();) {
      configured.add(store.get((String) i.next()));
    }
    PropertySet answer = new PropertySet();
    answer.putProperty("-16803", configured);
    answer.putProperty("-16854", Integer.valueOf(FILTER_SPACE));
    answer.putProperty("-16855", Integer.valueOf(FILTER_SPACE));
    return answer;
  }

  // the names of the managed systems running the product
  private static Array distribution(String product) throws Exception {
    Array names = new Array();
    Array systems = SituationCatalog.managedSystems(SituationCatalog.affinity(product));
    for (int i = 0; i < systems.size(); i++) names.add(((PBased) systems.at(i)).getProperty("-1020"));
    return names;
  }
}
