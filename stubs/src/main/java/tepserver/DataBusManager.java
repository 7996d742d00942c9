// Stand-in for the Tivoli Enterprise Portal Server (TEPS): its DataBus Manager,
// the CORBA object the client's DataBus sends its requests to.
package tepserver;

import candle.fw.corba.CTDataBus.ManagerPOA;
import candle.fw.corba.CTDataBus.ProcessingError;
import candle.fw.corba.CTDataBus.Query;
import candle.fw.corba.CTDataBus.QueryHelper;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.corba.Decoder;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.model.SerializablePropertySet;
import candle.fw.util.Null;

import com.objectspace.jgl.Array;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.omg.PortableServer.POA;

/**
 * Answers each request by its request type, object type and id, as the
 * client's callers read the answers. Operation 1 saves the request's object
 * ("-2004") under the three, 2 deletes it; operation 0 gets:
 * USER (every operation): the users (Users); SITUATION, EVENTRESULTI, the
 * event feeds (EVENT STATEEVENT) and what the events need (every operation):
 * the situations (Situations); WORKPLACE: the saved definition of the
 * user id, else of "" (the global one), else the seed; FILE: the resource URLs
 * "-10506", "-10507"; TOPOLOGY: the navigator views for object type "-1023"
 * (as the navigator view editor last saved them), else the navigator tree
 * (the Logical view's of id LOGICAL); WSGROUP: the summaries of the workspaces of the
 * object type ("WSGROUP"); WORKSPACE: a saved or seeded workspace ("-2051")
 * with its links (a workspace a user without administrator mode saves, "-1013"
 * of its user id, is that user's copy: the user gets it before the shared one,
 * and deleting it gives the shared one back); WSGALLERY: the saved gallery; LINK: the links ("-10103")
 * saved from the workspace; OBJECT_TYPE: the packages of object types and
 * their actions (seeded "packages"); ATTRIBUTE_TYPE: an attribute of a report, or
 * those of a report ("-16002"); REPORT: a report of this machine (Reports);
 * any other: what was saved. Every answer is a Query the client pulls it from.
 */
final class DataBusManager extends ManagerPOA {

  private final POA poa;
  private final Store store;
  private final Users users;
  private final String httpBase;
  private final Situations situations;

  DataBusManager(POA poa, Store store, Users users, String httpBase) throws Exception {
    this.poa = poa;
    this.store = store;
    this.users = users;
    this.httpBase = httpBase;
    this.situations = new Situations(poa, store, (Array) seed(null).get("situations"));
  }

  public Query executeRequest(Request req) throws ProcessingError, PropertyBasedException {
    try {
      Object id = Decoder.anyToObject(req.objectId);
      PBased object = null;
      PropertySet context = new PropertySet();   // as sent: Decoder would make an empty UserContext of it
      for (Property p : req.userContext) context.putProperty(p.key, Decoder.anyToObject(p.value));
      for (Property p : req.parameters) {
        if (p.key.equals("-2004")) object = (PBased) Decoder.anyToObject(p.value);   // the object saved
      }
      String text = id == null || id instanceof Null ? "" : id.toString();
      String key = Store.key(req.reqType, req.objectType, text);
      String user = (String) context.getProperty("-12002", "");
      String own = Store.key("WORKSPACE~" + user, req.objectType, text);   // the user's copy of a workspace
      if (req.reqType.equals("WORKSPACE") && (req.operation.value() == 1
          ? user.equals(((PBased) object.getProperty("-2051")).getProperty("-1013")) : store.get(own) != null)) key = own;
      if (Queries.answers(store, req.reqType, req.objectType, text))   // the query editor's definitions, a view's rows through its query
        return QueryHelper.narrow(poa.servant_to_reference(new ResultQuery(poa, new Queries(store).answer(req, text, object))));
      if (req.reqType.equals("USER"))   // the users: logon, user administration
        return QueryHelper.narrow(poa.servant_to_reference(new ResultQuery(poa, users.execute(store, req, text, object, context, views()))));
      if (ObjectGroups.answers(req))   // the object groups: managed system lists and the object group editor's
        return QueryHelper.narrow(poa.servant_to_reference(new ResultQuery(poa, new ObjectGroups(store).execute(req, text, object))));
      if (SituationCatalog.saves(req)) object = SituationCatalog.withColumnNames(object);   // a situation's formula in the stand-in's form
      if (SituationCatalog.answers(req, text))   // the situation editor's catalog, the situations of an application
        return QueryHelper.narrow(poa.servant_to_reference(new ResultQuery(poa, new SituationCatalog(store).answer(req, text))));
      if (ManagedSystems.answers(req, text))   // the navigator tree, the status of the managed systems, removing an offline one
        return QueryHelper.narrow(poa.servant_to_reference(new ResultQuery(poa, new ManagedSystems(store).answer(req, text))));
      if (Situations.handles(req.reqType, req.objectType, text))   // situations, their events, acknowledgements
        return situations.execute(req, text, object);
      if (req.reqType.equals("COMMAND"))   // take action: the commands, running one
        return QueryHelper.narrow(poa.servant_to_reference(new ResultQuery(poa, req.operation.value() == 3 ? Commands.execute(text, req.parameters) : Commands.answer(text))));
      if (Policies.handles(req.reqType))   // the workflow editor's policies and activity rules
        return QueryHelper.narrow(poa.servant_to_reference(new ResultQuery(poa, new Policies(store).answer(req))));
      if (History.handles(req))   // the historical collection of the attribute groups of a product
        return QueryHelper.narrow(poa.servant_to_reference(new ResultQuery(poa, new History(store).execute(req, text, object))));
      String defaultKey = Store.key("WSDEFAULT", req.objectType, "");   // the workspace of the object type last saved as its default
      if (req.reqType.equals("WORKSPACE") && req.operation.value() == 1 && (Boolean.TRUE.equals(object.getProperty("-10101")) || text.equals(store.get(defaultKey))))
        store.put(defaultKey, Boolean.TRUE.equals(object.getProperty("-10101")) ? text : null);
      Object answer = null;
      switch (req.operation.value()) {
        case 0: answer = answer(req.reqType, req.objectType, text, key, context); break;
        case 1: store.put(key, object); break;
        case 2: store.put(key, null); break;
        default: break;
      }
      return QueryHelper.narrow(poa.servant_to_reference(new ResultQuery(poa, answer)));
    } catch (PropertyBasedException e) {
      throw e;
    } catch (Exception e) {
      System.err.println("tepserver: request " + req.reqType + "/" + req.objectType + " failed: " + e);
      e.printStackTrace();
      throw new ProcessingError();
    }
  }

  // the answer to a get: what was saved under the key, else what the request type makes
  private Object answer(String type, String objectType, String id, String key, PBased context) throws Exception {
    if (type.equals("WORKPLACE")) {   // the user's, else the global one ("")
      PBased saved = definition(key);
      if (saved == null) saved = definition(Store.key(type, objectType, ""));
      return saved != null ? new SerializablePropertySet(saved) : seed(null).get("workplace");
    }
    if (type.equals("WSGALLERY")) return definition(key);
    if (type.equals("WORKSPACE")) return workspace(objectType, id, (String) context.getProperty("-12002", ""));
    if (type.equals("WSGROUP")) return workspaceGroup(objectType, id, context);
    if (type.equals("LINK")) return links(objectType, id);
    if (type.equals("FILE")) {
      PBasedModel file = new PBasedModel(id, "FILE");
      file.putProperty("-10506", httpBase + "/cnp/kdh/lib/");
      file.putProperty("-10507", httpBase + "/");
      return file;
    }
    if (type.equals("TOPOLOGY")) {
      if (!objectType.equals("-1023")) return seed(null).get(id.equals("LOGICAL") ? "logical" : "navigator");
      PBasedList views = new PBasedList(id, objectType);
      Array seeded = views();
      for (int i = 0; i < seeded.size(); i++) views.add(seeded.at(i));
      return views;
    }
    if (type.equals("ATTRIBUTE_TYPE")) {
      return objectType.equals("ATTRIBUTE_TYPE") ? Reports.attribute(id)
          : objectType.equals("-16002") ? Reports.attributes(id) : new Array();
    }
    if (type.equals("OBJECT_TYPE")) return packages(id);
    if (type.equals("REPORT") && AgentReports.has(id)) return AgentReports.report(id);
    if (type.equals("REPORT")) return id.equals("USER_ADMIN_XREF_QUERY") ? users.xref() : Reports.report(id);
    return store.get(key);
  }

  // OBJECT_TYPE: the seeded package definitions ("packages") named by the id ("NAME."), all for "*"
  private static Object packages(String id) throws Exception {
    PBasedList answer = new PBasedList();
    Array seeded = (Array) seed(null).get("packages");
    for (int i = 0; i < seeded.size(); i++) {
      PBased definition = (PBased) seeded.at(i);
      if (id.equals("*") || id.equals(definition.getProperty("-1020") + ".")) answer.add(definition);
    }
    return answer;
  }

  // the definition ("-2051") of the object saved under the key, null if none
  private PBased definition(String key) {
    PBased saved = (PBased) store.get(key);
    return saved == null ? null : (PBased) saved.getProperty("-2051");
  }

  // the seed entries, with the variables of the object type (null: none)
  private static Map seed(String objectType) throws Exception {
    Map vars = new HashMap();
    vars.put("HOST", InetAddress.getLocalHost().getHostName());
    if (objectType != null) {
      vars.put("TYPE", objectType);
      vars.put("NAME", objectType.substring(0, 1) + objectType.substring(1).toLowerCase());
    }
    return Seeds.read("/tepserver/seeds.txt", vars);
  }

  /** The navigator views: the seeded ones, each as last saved (TOPOLOGY "-1023" of its id, by the navigator view editor). */
  private Array views() throws Exception {
    Array seeded = (Array) seed(null).get("views");
    Array views = new Array();
    for (int i = 0; i < seeded.size(); i++) {
      Object saved = store.get(Store.key("TOPOLOGY", "-1023", (String) ((PBased) seeded.at(i)).getProperty("-1020")));
      views.add(saved != null ? saved : seeded.at(i));
    }
    return views;
  }

  /** The saved workspace of the type and id, else the seeded one of a type with a report; null if none. */
  private MutablePBased savedWorkspace(String objectType, String id, String user) throws Exception {
    Object saved = store.get(Store.key("WORKSPACE~" + user, objectType, id));
    if (saved == null) saved = store.get(Store.key("WORKSPACE", objectType, id));
    if (saved == null && Reports.has(objectType) && id.equals(objectType)) saved = seed(objectType).get("workspace");
    if (saved == null) saved = SeededWorkspaces.get(objectType, id);
    return (MutablePBased) saved;
  }

  // WORKSPACE: the definition "-2051" at level "-2069" 1, with its links "-10103"
  private Object workspace(String objectType, String id, String user) throws Exception {
    MutablePBased saved = savedWorkspace(objectType, id, user);
    if (saved == null) return null;
    SerializablePropertySet answer = new SerializablePropertySet();
    answer.putProperty("-2051", saved.getProperty("-2051"));
    answer.putProperty("-2069", 1);
    answer.putProperty("-10103", ((PBased) links(objectType, id)).getProperty("-10103"));
    return answer;
  }

  // WSGROUP: the workspaces of the object type ("WSGROUP"), a summary of each
  private Object workspaceGroup(String objectType, String id, PBased context) throws Exception {
    Array summaries = new Array();
    List ids = new ArrayList();
    Object chosen = store.get(Store.key("WSDEFAULT", objectType, ""));
    String user = (String) context.getProperty("-12002", "");
    List keys = store.keys(Store.key("WORKSPACE", objectType, ""));
    keys.addAll(store.keys(Store.key("WORKSPACE~" + user, objectType, "")));
    for (Iterator i = keys.iterator(); i.hasNext();) {
      String key = (String) i.next();
      String wsId = key.substring(key.lastIndexOf('|') + 1);
      if (!ids.contains(wsId)) ids.add(wsId);
    }
    if (Reports.has(objectType) && !ids.contains(objectType)) ids.add(0, objectType);
    for (Iterator i = SeededWorkspaces.ids(objectType).iterator(); i.hasNext();) {
      Object seeded = i.next();
      if (!ids.contains(seeded)) ids.add(seeded);
    }
    for (Iterator i = ids.iterator(); i.hasNext();) {
      String wsId = (String) i.next();
      MutablePBased saved = savedWorkspace(objectType, wsId, user);
      if (!(saved.getProperty("-2051") instanceof PBased)) continue;
      PBased def = (PBased) saved.getProperty("-2051");
      PropertySet summary = new PropertySet();
      summary.putProperty("-1020", wsId);
      summary.putProperty("-1021", objectType);
      summary.putProperty("-1022", saved.getProperty("-2064", def.getProperty("-1022", wsId)));
      summary.putProperty("-1023", def.getProperty("-1023", ""));
      summary.putProperty("-10101", chosen != null ? Boolean.valueOf(wsId.equals(chosen)) : saved.getProperty("-10101", Boolean.FALSE));
      summary.putProperty("-10107", def.getProperty("-10107", Boolean.FALSE));
      summaries.add(summary);
    }
    PBasedModel group = new PBasedModel(id, objectType);
    group.putProperty("WSGROUP", summaries);
    group.putProperty("-12000", Boolean.TRUE.equals(context.getProperty("-12104")) ? "" : context.getProperty("-12002", ""));
    return group;
  }

  // LINK: the links saved from the workspace of the type and id ("-10103"), each
  // with its definition as "-2081" and its id as "-2079"
  private Object links(String objectType, String id) {
    PBasedList links = new PBasedList();
    for (Iterator i = store.keys("LINK|").iterator(); i.hasNext();) {
      String key = (String) i.next();
      PBased saved = (PBased) store.get(key);
      if (objectType.equals(saved.getProperty("-2070")) && id.equals(saved.getProperty("-2071"))) {
        PropertySet link = new PropertySet(saved);
        link.putProperty("-2081", link.removeProperty("-2051"));
        link.putProperty("-2079", key.substring(key.lastIndexOf('|') + 1));
        links.add(link);
      }
    }
    PBasedModel answer = new PBasedModel(id, objectType);
    answer.putProperty("-10103", links);
    return answer;
  }

  /** Ends what the manager runs of its own (the server stops). */
  void stop() {
    situations.stop();
  }

  public void release(String client) {
    System.err.println("tepserver: client " + client + " left");
  }
}
