// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): a viewer command.
package com.ibm.ps.tv.api.cmd;

/** Asks for the selection; the result holds it under "vcl". */
public class TvAnySelectionQuery {
}
