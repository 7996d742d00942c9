// Stand-in for the Tivoli Enterprise Portal Server (TEPS): keeps what the client
// saves (workplaces, workspaces, galleries, links, ...) where the real server
// has its database.
package tepserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects saved by request type, object type and id, in memory and, when
 * a data folder is given, in its file tepserver.ser (written on each change,
 * read at the start), so they outlive a restart.
 */
final class Store {

  private final Map objects = new LinkedHashMap();
  private final File file;

  Store(File folder) throws IOException, ClassNotFoundException {
    file = folder == null ? null : new File(folder, "tepserver.ser");
    if (file != null && file.exists()) {
      ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
      try {
        objects.putAll((Map) in.readObject());
      } finally {
        in.close();
      }
    }
  }

  static String key(String requestType, String objectType, String id) {
    return requestType + "|" + objectType + "|" + id;
  }

  synchronized Object get(String key) {
    return objects.get(key);
  }

  /** Keeps the object under the key; null removes what the key holds. */
  synchronized void put(String key, Object object) throws IOException {
    if (object == null) objects.remove(key);
    else objects.put(key, object);
    if (file == null) return;
    file.getParentFile().mkdirs();
    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
    try {
      out.writeObject(objects);
    } finally {
      out.close();
    }
  }

  /** The keys starting with the prefix, in the order of their saving. */
  synchronized List keys(String prefix) {
    List keys = new ArrayList();
    for (Object key : objects.keySet()) {
      if (((String) key).startsWith(prefix)) keys.add(key);
    }
    return keys;
  }
}
