// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): the links of a content list.
package com.ibm.ps.tv.api;

/** Links by id. */
public class TvConnectionLinkList extends TvElementList<TvConnectionLink> {
}
