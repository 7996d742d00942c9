// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): the resource types.
package com.ibm.ps.tv.api;

/** Resource types by tag. */
public class TvResTypeList extends TvElementList<TvResType> {
}
