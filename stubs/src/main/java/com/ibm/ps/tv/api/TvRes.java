// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): a resource shown by the viewer.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuDataMap;
import com.ibm.ps.reuse.data.RuMetaData;

/** A resource: its id (the tag), its resource type, its fields (defaults from the meta data) and UI states. */
public class TvRes extends RuDataMap {

  /** Visibility of an element drawn faded (a "ghost"). */
  public static final int VISIBILITY_GHOST = 4;

  /** How the element is drawn. */
  public static class UIStates {
    private int visibility_;
    public final int getVisibility() { return visibility_; }
    public final void setVisibility(int v) { visibility_ = v; }
  }

  private final String resType_;
  private final UIStates uiStates_ = new UIStates();

  public TvRes(RuMetaData md, String id, String resType) {
    super(md, id);
    resType_ = resType;
    if (md != null) {
      for (java.util.Map.Entry<String, Object> e : md.getDefaults().entrySet()) {
        if (e.getValue() != null) put(e.getKey(), e.getValue());
      }
    }
  }

  public final String getResType() { return resType_; }
  public final UIStates getUIStates() { return uiStates_; }

  /** The label drawn: the "name" field, or else the id. */
  public String getLabel() {
    String name = getString("name");
    return name == null ? getTag() : name;
  }
}
