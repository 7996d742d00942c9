// Stand-in for IBM's topology viewer library (com.ibm.ps "reuse" layer): a tagged map of fields.
package com.ibm.ps.reuse.data;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fields (name to value) of one object, described by its meta data and named by its tag. The fields
 * are written as an instance string: the tag, a blank, then name=value pairs joined by '&amp;' (URL
 * encoded; numbers are written with a leading '#').
 */
public class RuDataMap extends HashMap<String, Object> {

  private final RuMetaData metaData_;
  private String tag_;

  public RuDataMap(RuMetaData md, String tag) {
    metaData_ = md;
    tag_ = tag;
  }

  public final RuMetaData getMetaData() { return metaData_; }
  public final String getTag() { return tag_; }
  public final void setTag(String tag) { tag_ = tag; }

  public final Object getObject(String field) { return get(field); }
  public final String getString(String field) {
    Object v = get(field);
    return v == null ? null : v.toString();
  }
  public final long getNumber(String field) {
    Object v = get(field);
    return v instanceof Number ? ((Number) v).longValue() : 0L;
  }
  public final void setString(String field, String value) { put(field, value); }
  public final void setNumber(String field, long value) { put(field, Long.valueOf(value)); }
  public final void setObject(String field, Object value) { put(field, value); }

  /** Copies every field of the source into this map. */
  public final void mergeAllFields(RuDataMap source) {
    putAll(source);
  }

  /**
   * Copies the fields of the source whose values differ from this map's; answers the changed fields
   * as bits, by their index in the sorted field names of the source.
   */
  public final BitSet updateAllFields(RuDataMap source) {
    BitSet changed = new BitSet();
    int i = 0;
    for (Map.Entry<String, Object> e : new TreeMap<String, Object>(source).entrySet()) {
      Object old = put(e.getKey(), e.getValue());
      if (old == null ? e.getValue() != null : !old.equals(e.getValue())) changed.set(i);
      ++i;
    }
    return changed;
  }

  public final String toInstanceString() {
    List<String> pairs = new ArrayList<String>();
    for (Map.Entry<String, Object> e : new TreeMap<String, Object>(this).entrySet()) {
      Object v = e.getValue();
      pairs.add(code(e.getKey(), true) + '=' + (v instanceof Number ? "#" + v : code(String.valueOf(v), true)));
    }
    return tag_ + ' ' + String.join("&", pairs);
  }

  /** Reads the name=value pairs of an instance string (with or without its tag) into this map. */
  public final void readInstanceFields(String s) {
    String body = s.trim();
    int blank = body.indexOf(' ');
    if (blank >= 0) body = body.substring(blank + 1).trim();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq <= 0) continue;
      String v = pair.substring(eq + 1);
      put(code(pair.substring(0, eq), false), v.startsWith("#") ? Long.valueOf(v.substring(1)) : code(v, false));
    }
  }

  private static String code(String s, boolean encode) {
    try {
      return encode ? URLEncoder.encode(s, "UTF-8") : URLDecoder.decode(s, "UTF-8");
    }
    catch (UnsupportedEncodingException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
