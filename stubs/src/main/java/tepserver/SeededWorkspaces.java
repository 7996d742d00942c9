// Stand-in for the Tivoli Enterprise Portal Server (TEPS): the workspaces it
// holds beside the default workspace of each object type, until the client
// saves its own in their place.
package tepserver;

import candle.fw.model.MutablePBased;

import com.objectspace.jgl.Array;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The seeded workspaces of the seed entry "workspaces": each under its
 * object type ("-1021") and id ("-1020"), with ${HOST} replaced.
 */
final class SeededWorkspaces {

  private SeededWorkspaces() {
  }

  private static Array seeded() throws Exception {
    Map vars = new HashMap();
    vars.put("HOST", InetAddress.getLocalHost().getHostName());
    Array seeded = (Array) Seeds.read("/tepserver/seeds.txt", vars).get("workspaces");
    return seeded != null ? seeded : new Array();
  }

  /** The seeded workspace of the object type and id; null if none. */
  static MutablePBased get(String objectType, String id) throws Exception {
    Array seeded = seeded();
    for (int i = 0; i < seeded.size(); i++) {
      MutablePBased workspace = (MutablePBased) seeded.at(i);
      if (objectType.equals(workspace.getProperty("-1021")) && id.equals(workspace.getProperty("-1020"))) return workspace;
    }
    return null;
  }

  /** The ids of the seeded workspaces of the object type, in their order. */
  static List ids(String objectType) throws Exception {
    List ids = new ArrayList();
    Array seeded = seeded();
    for (int i = 0; i < seeded.size(); i++) {
      MutablePBased workspace = (MutablePBased) seeded.at(i);
      if (objectType.equals(workspace.getProperty("-1021"))) ids.add(workspace.getProperty("-1020"));
    }
    return ids;
  }
}
