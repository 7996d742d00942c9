// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the policies of the
// workflow editor (POLICY requests), kept in the Store where the real server
// keeps them in its database and runs them on the hub.
package tepserver;

/*
 * POLICY requests: the object type is the request id, the constraints ("-2006")
 * the arguments; "16941" names the policy.
 *   16900 get: the policies (Array), a PropertySet each: "16941" name,
 *         "16945" description, "16946" distributed (Y/N), "16931" auto start,
 *         "16942" options, "16934" limit restart, "16932" completion option,
 *         "16938" release, "16939" last user, "16937" last change.
 *   16901 get: the activities of the policy (Array of PropertySets, the
 *         "169xx" activity properties: "16951" id, "16956" type, "16950"
 *         activity information, "16955" predecessors "id endcode ...").
 *   16902 get: the activity rules (PropertySet: a PropertyElement per activity
 *         type, its value the rule: "16970" class, "169701" palette tab,
 *         "169702" tab order, "169703" colour, "169706" display name, and
 *         for an "Emitter" class its parameters "16971").
 *   16905 get: the managed systems the policy is distributed to (Array).
 *   16906 get: the monitoring servers the policy can be started or stopped on (Array).
 *   16909 update, 16910 create: "16916" the changed properties (the activities
 *         as "16901", the distribution as "16905"), kept with the user who
 *         sent them as "16939"; creating a name that exists, or updating one
 *         that does not, is refused.
 *   16911 delete; 16912 start, 16913 stop (on the servers "16906").
 * A policy is kept under POLICY|POLICY|name with "RUNNING" (Boolean).
 */

import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.model.PBased;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;

final class Policies {

  private static final String PREFIX = Store.key("POLICY", "POLICY", "");

  private final Store store;

  Policies(Store store) {
    this.store = store;
  }

  static boolean handles(String type) {
    return type.equals("POLICY");
  }

  /** The answer to the request (null for the updates). */
  Object answer(Request req) throws Exception {
    PBased args = new PropertySet();
    for (Property p : req.parameters)
      if (p.key.equals("-2006")) args = (PBased) Decoder.anyToObject(p.value);
    String name = (String) args.getProperty("16941");
    String id = req.objectType;
    if (id.equals("16900")) return list();
    if (id.equals("16902")) return rules();
    if (id.equals("16910") || id.equals("16909")) {
      PropertySet changes = new PropertySet((PBased) args.getProperty("16916"));
      for (Property p : req.userContext)
        if (p.key.equals("-12002")) changes.putProperty("16939", Decoder.anyToObject(p.value));   // the user as typed
      save(changes, id.equals("16910"));
      return null;
    }
    PropertySet policy = policy(name);
    if (id.equals("16901")) return policy.getProperty("16901", new Array());
    if (id.equals("16905")) return policy.getProperty("16905", new Array());
    if (id.equals("16906")) {
      Array hubs = new Array();
      hubs.add("HUB_" + InetAddress.getLocalHost().getHostName());
      return hubs;
    }
    if (id.equals("16911")) {
      store.put(PREFIX + name, null);
    } else if (id.equals("16912") || id.equals("16913")) {
      policy.putProperty("RUNNING", Boolean.valueOf(id.equals("16912")));
      store.put(PREFIX + name, policy);
      System.err.println("tepserver: policy " + name + (id.equals("16912") ? " started" : " stopped") + " on " + args.getProperty("16906"));
    }
    return null;
  }

  // the policy named, refused when there is none
  private PropertySet policy(String name) throws PropertyBasedException {
    PropertySet policy = (PropertySet) store.get(PREFIX + name);
    if (policy == null) throw error("The policy " + name + " does not exist.");
    return policy;
  }

  // 16900: the policies without their activities and distribution
  private Array list() {
    Array rows = new Array();
    for (Iterator i = store.keys(PREFIX).iterator(); i.hasNext();) {
      PropertySet row = new PropertySet((PBased) store.get((String) i.next()));
      row.removeProperty("16901");
      row.removeProperty("16905");
      row.removeProperty("RUNNING");
      rows.add(row);
    }
    return rows;
  }

  // 16909, 16910: the changed properties over those kept; a new policy is not distributed nor running
  private void save(PBased changes, boolean create) throws Exception {
    String name = (String) changes.getProperty("16941");
    PropertySet policy = (PropertySet) store.get(PREFIX + name);
    if (create == (policy != null))
      throw error(create ? "A policy " + name + " exists already." : "The policy " + name + " does not exist.");
    if (policy == null) {
      policy = new PropertySet();
      policy.putProperty("16946", "N");
      policy.putProperty("RUNNING", Boolean.FALSE);
    }
    for (Enumeration e = changes.propertyElements(); e.hasMoreElements();) {
      PropertyElement change = (PropertyElement) e.nextElement();
      policy.putProperty(change.getName(), change.getValue());
    }
    if (changes.getProperty("16905") instanceof Array)
      policy.putProperty("16946", ((Array) changes.getProperty("16905")).isEmpty() ? "N" : "Y");
    store.put(PREFIX + name, policy);
  }

  // 16902: the activities of the palette's one tab
  private static PropertySet rules() {
    PropertySet rules = new PropertySet();
    rules.putProperty("*WAIT_ON_SITUATION", rule("WaitOnSituation", 1, "Wait until a situation is true"));
    rules.putProperty("Evaluate_Situation", rule("EvaluateSituation", 1, "Evaluate a situation now"));
    rules.putProperty("Wait_For_Sit_Reset", rule("WaitForSitReset", 1, "Wait until a situation resets"));
    rules.putProperty("*USER_CHOICE", rule("UserChoice", 1, "User choice"));
    PropertySet takeAction = rule("Emitter", 1, "Take action");
    PropertySet command = new PropertySet();
    command.putProperty("16978", "Command");   // a parameter typed in, named by its type
    command.putProperty("16973", "");
    Array parameters = new Array();
    parameters.add(command);
    takeAction.putProperty("16971", parameters);
    rules.putProperty("Take_Action", takeAction);
    return rules;
  }

  private static PropertySet rule(String className, int order, String displayName) {
    PropertySet rule = new PropertySet();
    rule.putProperty("16970", className);
    rule.putProperty("169701", "Activities");
    rule.putProperty("169702", Short.valueOf((short) order));
    rule.putProperty("169703", "white");
    rule.putProperty("169706", displayName);
    return rule;
  }

  /** The error the client shows ("-2105" its text). */
  private static PropertyBasedException error(String text) {
    PropertySet error = new PropertySet();
    error.putProperty("-2102", "KFWPOLICY");
    error.putProperty("-2104", "");
    error.putProperty("-2105", text);
    return new PropertyBasedException(Encoder.mapPBasedToPropertySequence(error));
  }
}
