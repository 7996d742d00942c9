// Stand-in for IBM's topology viewer library (com.ibm.ps.tv, the Topology Viewer): a list of elements on display.
package com.ibm.ps.tv.api;

import java.util.ArrayList;

/** Elements on display. */
public class TvDisplayableElementInfoList extends ArrayList<ITvDisplayableElementInfo> {
}
