// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): what is known of an element on display.
package com.ibm.ps.tv.api;

/** An element on display: a node (its element is the TvNodeForRes) or a link (its element is the link). */
public interface ITvDisplayableElementInfo {

  int TYPE_NODE = 100;
  int TYPE_LINK = 200;
  int TYPE_CONNECTION = 201;

  int getType();

  Object getElement();

  TvRes getRes();
}
