// Stand-in for the Tivoli Enterprise Portal Server (TEPS): reads the seed
// definitions of the stand-in (navigator view, workspaces) from its data files.
package tepserver;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.SerializablePropertySet;

import com.objectspace.jgl.Array;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text form of the seed files: entries "name = value", where a value is a
 * "string" (${VAR} replaced by the variables given), a bare word, a number
 * (123, or 123L for a Long), true or false, a property set { key = value ... },
 * an array [ value ... ], or a typed one: Model{...} (PBasedModel),
 * Serial{...} (SerializablePropertySet), List[...] (PBasedList), PArray[...]
 * (PBasedArray), Objects[...]
 * (Object[]), Strings[...] (String[]) and Tree{...}
 * (PBasedTree: its "nodes" are the root nodes, each node's "children" its
 * child nodes). Lines starting with # are comments.
 */
final class Seeds {

  private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|[{}\\[\\]=]|[^\\s{}\\[\\]=\"]+");
  private static final Pattern NUMBER = Pattern.compile("-?\\d+L?");

  private final List tokens = new ArrayList();   // String, or String[] {text} for a quoted string
  private int next;

  private Seeds(String text, Map vars) {
    Matcher m = TOKEN.matcher(text.replaceAll("(?m)^\\s*#.*$", ""));
    while (m.find()) {
      tokens.add(m.group(1) == null ? m.group() : new String[] {substitute(m.group(1), vars)});
    }
  }

  /** The entries of the resource file of the stand-in, with the variables replaced. */
  static Map read(String resource, Map vars) throws IOException {
    InputStream in = Seeds.class.getResourceAsStream(resource);
    if (in == null) throw new IOException("No seed file " + resource);
    try {
      Seeds seeds = new Seeds(new String(in.readAllBytes(), StandardCharsets.UTF_8), vars);
      Map entries = new HashMap();
      while (seeds.next < seeds.tokens.size()) {
        String name = seeds.word();
        seeds.expect("=");
        entries.put(name, seeds.value());
      }
      return entries;
    } finally {
      in.close();
    }
  }

  private static String substitute(String text, Map vars) {
    for (Object key : vars.keySet()) text = text.replace("${" + key + "}", String.valueOf(vars.get(key)));
    return text;
  }

  private Object take() {
    if (next >= tokens.size()) throw new IllegalArgumentException("Seed file ends early");
    return tokens.get(next++);
  }

  private String word() {
    Object token = take();
    return token instanceof String[] ? ((String[]) token)[0] : (String) token;
  }

  private void expect(String token) {
    Object found = take();
    if (!token.equals(found)) throw new IllegalArgumentException("Seed file: " + token + " expected, " + found + " found");
  }

  private boolean at(String token) {
    return next < tokens.size() && token.equals(tokens.get(next));
  }

  private Object value() {
    Object token = take();
    if (token instanceof String[]) return ((String[]) token)[0];
    String word = (String) token;
    if (word.equals("{")) return properties(new PropertySet());
    if (word.equals("[")) return elements(new Array());
    if (at("{") || at("[")) {
      next++;
      if (word.equals("Model")) return properties(new PBasedModel());
      if (word.equals("Serial")) return properties(new SerializablePropertySet());
      if (word.equals("List")) return elements(new PBasedList());
      if (word.equals("PArray")) return elements(new PBasedArray());
      if (word.equals("Objects")) return ((java.util.List) elements(new ArrayList())).toArray();
      if (word.equals("Strings")) return ((java.util.List) elements(new ArrayList())).toArray(new String[0]);
      if (word.equals("Tree")) return tree((PBasedTree) properties(new PBasedTree()));
      throw new IllegalArgumentException("Seed file: unknown kind " + word);
    }
    if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
    if (NUMBER.matcher(word).matches()) {
      return word.endsWith("L") ? (Object) Long.valueOf(word.substring(0, word.length() - 1)) : Integer.valueOf(word);
    }
    return word;
  }

  private MutablePBased properties(MutablePBased pb) {
    while (!at("}")) {
      String key = word();
      expect("=");
      pb.putProperty(key, value());
    }
    next++;
    return pb;
  }

  private Object elements(Object seq) {
    while (!at("]")) {
      Object value = value();
      if (seq instanceof java.util.List) ((java.util.List) seq).add(value);
      else ((com.objectspace.jgl.Sequence) seq).add(value);
    }
    next++;
    return seq;
  }

  // the nodes of the tree, from its "nodes" property down their "children"
  private static PBasedTree tree(PBasedTree tree) {
    Array roots = (Array) tree.removeProperty("nodes");
    for (int i = 0; roots != null && i < roots.size(); i++) addNode(tree, (MutablePBased) roots.at(i));
    return tree;
  }

  private static void addNode(PBasedTree tree, MutablePBased node) {
    Array children = (Array) node.removeProperty("children");
    tree.addNode(node);
    for (int i = 0; children != null && i < children.size(); i++) {
      addNode(tree, (MutablePBased) children.at(i));
      tree.addEdge(node, children.at(i), null);
    }
  }
}
