// Stand-in for IBM's topology viewer library (com.ibm.ps "reuse" layer): description of a kind of data map.
package com.ibm.ps.reuse.data;

import java.util.LinkedHashMap;
import java.util.Map;

/** Names a kind of data map and lists its fields with their default values. */
public class RuMetaData {

  private final String name_;
  private final Map<String, Object> defaults_ = new LinkedHashMap<String, Object>();

  public RuMetaData(String name) {
    name_ = name;
  }

  public String getName() {
    return name_;
  }

  /** Declares a field and its default value (null: no default); answers this for chaining. */
  public RuMetaData define(String field, Object defaultValue) {
    defaults_.put(field, defaultValue);
    return this;
  }

  public Map<String, Object> getDefaults() {
    return defaults_;
  }
}
