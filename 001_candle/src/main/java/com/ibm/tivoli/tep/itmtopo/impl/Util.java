package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.model.OperationException;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

/** Paged queries by name and link IDs. */
public final class Util {

  private static final Unit unit = new Unit("Util", "com.ibm.tivoli.tep.itmtopo.impl", "1.1");

  private Util() {
  }

  /** The ID of the link of a type from the source node to the destination node. */
  public static String getLinkID(String linkType, String dstNodeID, String srcNodeID) {
    return linkType + ':' + srcNodeID + "->" + dstNodeID;
  }

  /**
   * Runs the named query with the specifications as constraints, for its first page of the size
   * (the cursor is left to the first execution: a valid cursor reuses the request's query).
   */
  public static PBasedRequest invokeQueryPageInit(String queryName, PropertySet querySpecs, int pageSize)
  throws OperationException {
    Function f = unit.entry(entryOf.Public, "invokeQueryPageInit(String,PropertySet,int)");
    PBasedRequest pbrs;
    try {
      pbrs = RequestFactory.makeRequest("REPORT", 0, "REPORT", queryName, querySpecs);
    }
    catch (InstantiationException ex) {
      throw new OperationException("no request exemplar for query " + queryName + ": " + ex);
    }
    pbrs.setPageSize(pageSize);
    pbrs.execute();
    return (PBasedRequest) f.exitFunction(pbrs);
  }

  /**
   * Runs the query of the request again for the page; answers its rows, or null past the last page
   * (a result whose total row count is unknown is one page).
   */
  public static PBasedTable invokeQueryPage(PBasedRequest pbrs, int page) throws OperationException {
    Function f = unit.entry(entryOf.Public, "invokeQueryPage(PBasedRequest,int)");
    int total = pbrs.getTotalResultRows();
    pbrs.setCursorToPage(page);
    if (total == -1 ? page > 1 : pbrs.getCursorPosition() > total) {
      return (PBasedTable) f.exitFunction(null);
    }
    pbrs.execute();
    Object result = pbrs.getResult();
    return (PBasedTable) f.exitFunction(result instanceof PBasedTable ? result : null);
  }
}
