/*
 * Turns rows of a node query into ITVElement objects and pushes them into a topology view, with
 * helpers for links and resource types. processNodeList converts each row through processRow and
 * filters TEMS nodes. It may add a portal-server element under the hub, or else pull agents under
 * the collected nodes through the paged query in findSubagents, and then runs syncTopology on
 * every element. makeLink adds a connection only when its ID is not yet in the view, and may hide
 * it when an end is offline. The static typeMap_, filled once when the class loads, maps product
 * codes to resource type tags for lookupResType.
 */
package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.model.OperationException;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.BuildInfo;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.TvConnectionLink;
import com.ibm.ps.tv.api.TvConnectionLinkList;
import com.ibm.ps.tv.api.TvRes;
import com.ibm.ps.tv.api.TvResType;
import com.ibm.ps.tv.api.TvResTypeList;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.ForwardIterator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public final class ITVModel {

	public static final String copyright = FW_Globals.IBMCopyright;
	
	// Tracing Defs:
    private static final Unit unit = new Unit(RuRasUtil.classOf(ITVModel.class), RuRasUtil.packageOf(ITVModel.class), "1.20.1.1");
	
	public static final long STATUS_NORMAL = 0;
	
    public static final String PHYSICAL_ENTERPRISE = "PHYSICAL_ENTERPRISE";
    
    public static boolean GHOST_OFFLINE_EDGES = true;
    
    public final static Integer ITV_MAX_BACKBONE_VIEW_SIZE = new Integer(50);
    
    public final static Integer ITV_MAX_TOPOLOGY_GRAPH_SIZE = new Integer(100);
	
    public static final String STATUS_ONLINE = "Y";
    public static final String STATUS_OFFLINE = "N";
    public static final String STATUS_DELETED = "D";
    public static final String NODETYPE_AGENT = "V";
    public static final String NODETYPE_BACKBONE = " ";
    
    /**
	 * Test if we are in the context that is to work with this model. The creator of the argument table may
	 * check these values if they need to conditionalyze the content of the model.
	 */
	public static boolean isRelevantContext(PBasedModel model){
		PropertySet stateDefns = null;
		Function f = unit.entry(entryOf.Public, "isRelevantContext()");
		boolean result = false;
		if( model != null ){
			// Property "-1020" is read with no state definitions; only a value equal to
			// PHYSICAL_ENTERPRISE, ignoring case, gives true, while a null model or an absent
			// property leaves false.
			String qual = (String)model.getProperty("-1020", stateDefns);
			if( qual != null ){
				if( PHYSICAL_ENTERPRISE.equalsIgnoreCase(qual)  ){
					result = true;
				}
			}
		}
		return f.exitFunction(result);
	}
	
	/**
	 * Iterate over the result from the query, depositing rows into a node list, then synchronize
	 * every node of that list with the topology.
	 */
	public static void processNodeList(String hubID, 
			                           String currNodeID,
			                           boolean providedList, 
			                           boolean rootIsTEMS, 
			                           boolean makeLink, 
	                                   PBasedTable result,
	                                   RuMetaData topologyMetaData, 
	                                   RuMetaData linkTypeMetaData, 
	                                   TvViewerContentList topologyContext) 
	throws OperationException {
		String logMsg = null;
		Function f = unit.entry(entryOf.Public, "processNodeList()");
		if( result != null ){
			// Elements are keyed by ID, so a later row with the same ID replaces an earlier one.
			HashMap<String, ITVElement> nodeList = new HashMap<String, ITVElement>();
			long startTime = System.currentTimeMillis();

			int swITMHubMgrDefined = 0;	// set once the hub itself is among the rows
			
			for (ForwardIterator ti = result.start(); ti.hasMoreElements(); ti.advance()) {
				// put all result rows into a node table.
				try {
					// Each row is converted inside its own try, so a row that throws is printed
					// and skipped while the remaining rows still load.
					ITVElement tempNode = processRow(hubID, result, ti);
					// processRow returns null for rows whose O4ONLINE value is the deleted status,
					// so those rows never reach nodeList.
					if (tempNode != null) {
					
						if (hubID != null && hubID.equals(tempNode.getID())) {
							swITMHubMgrDefined = 1;
						}
					
						// if the node is a hub/remote request is for agents, then set parent to the hub/remote.
						if((providedList || rootIsTEMS ) && tempNode.isTEMS()) {	
							tempNode.setParent(hubID);
						}
						// TEMS nodes are only kept from a provided list or when they are the current node.
						if (providedList || (!tempNode.isTEMS()) || (tempNode.getID().equals(currNodeID))){ 
							boolean isAggregate = false;
							if(tempNode.isTEMS() && providedList) {
								isAggregate = true;
							}								
							// TEMS nodes of a provided list are collapsible aggregates.
							tempNode.setAggregate(isAggregate);
							tempNode.setCollapsed(isAggregate);
							nodeList.put(tempNode.getID(), tempNode);
							tempNode = null;
						}
					}
				} catch (Exception ex) {
					f.print(ex, false);
				}
			}	//end of iterate over rows.
			
			// The portal element is added only in provided-list or TEMS-root mode, and only when
			// the hub's own row was loaded, so its parent refers to a node present in nodeList.
			if( (providedList || rootIsTEMS) && swITMHubMgrDefined != 0 ){
				
				// add the portal server element under the hub.
				String element = CNPGlobalAppContext.getProperty("cnp.http.url.host");
				String hubAdr = "";
	            try {
	            	// If the host name cannot be resolved, the exception is swallowed and the IP
	            	// address stays the empty string.
	            	InetAddress address = InetAddress.getByName(element);
	            	hubAdr = address.getHostAddress();
	            } catch (UnknownHostException e) {}
	            
		    	String cnpAgentName = Product.MY_BUNDLE.getString("KFWg036");
		    	ITVElement hubManager = 
	            	ITVElement.factory(IDefs.RT_N_CNP_CNPS, cnpAgentName, cnpAgentName, "CQ");
	            hubManager.setParent(hubID);
	            hubManager.setNetAddress(element);
	            hubManager.setIPAddress(hubAdr);
	            
	            int v = BuildInfo.getV();
	            int r = BuildInfo.getR();
	            int m = BuildInfo.getM();
	            
	            // Each build field is zero-padded to two digits, so v=6, r=30, m=4 gives
	            // "06.30.04".
	            element = ( String.format("%02d",v)) + '.' + ( String.format("%02d",r)) + '.' + ( String.format("%02d",m));
	            hubManager.setVersion(element);
		
		    	nodeList.put(hubManager.getID(), hubManager);
			}

			// In the remaining mode, agents come from a second paged query filtered by the nodes
			// already collected; putAll lets a returned agent replace an entry with the same ID.
			if( providedList || rootIsTEMS ) {
			} else {
				// agents are brought in by a secondary query
				nodeList.putAll(findSubagents(hubID, currNodeID, nodeList));
			}
			
			Set<Map.Entry<String, ITVElement>> es = nodeList.entrySet();
			Iterator<Map.Entry<String, ITVElement>> ei = es.iterator();
			
			// Syncing starts only after nodeList is complete, because every syncTopology call is
			// handed the whole map.
			while( ei.hasNext() ){
				Map.Entry<String, ITVElement> entry = ei.next();
				ITVElement node = entry.getValue();
				node.syncTopology(topologyContext, makeLink, nodeList);	
			}

			if( f.isTracing(classOf.Detail) ){
				logMsg = "Elapsed time = " + (System.currentTimeMillis() - startTime); 
				f.print(logMsg);
			}
		}
		f.exit();
	}

	private static ITVElement processRow(String hubID, PBasedTable result, ForwardIterator ti) {
		String testVal;
		ITVElement addedNode = null;
		// A null O4ONLINE value is not the deleted status, so such a row is still converted.
		testVal = (String) result.getValue("O4ONLINE", ti, false);
		if (!STATUS_DELETED.equals(testVal)) {
			
			String hostaddr, node, product;
			hostaddr = (String) result.getValue("HOSTADDR", ti, false);
			node = (String) result.getValue("NODE", ti, false);
			product = (String) result.getValue("PRODUCT", ti, false);
				
			// lookupResType receives hubID as its node argument and this row's NODE as thruNode,
			// so a CMS product maps to the hub type only when the row's node is the hub itself.
			addedNode = ITVElement.factory(lookupResType(product, hubID, node), node, node, product);
			addedNode.setParent((String) result.getValue("THRUNODE", ti, false));
			addedNode.setType((String) result.getValue("NODETYPE", ti, false));
			addedNode.setVersion((String) result.getValue("VERSION", ti, false));
			addedNode.setAffinity((String) result.getValue("AFFINITIES", ti, false));

			addedNode.setOnlineStatus( testVal, (Date) result.getValue("GBLTMSTMP", ti, false));
			
			// HOSTADDR feeds three fields: the text between <NM> and </NM> as computer ID, the
			// text between '#' and '[' (or the whole string) as IP address, and the raw value as
			// net address.
			addedNode.setComputerID(extractHostNameElement(hostaddr));
			addedNode.setHostInfo( extractHostInfo( (String) result.getValue("HOSTINFO", ti, false)) );
			addedNode.setIPAddress(extractHostIPAddress(hostaddr));
			addedNode.setNetAddress(hostaddr);
			
		}
		return addedNode;
	}

	
	//if we are ONLY doing subagents of a hub/tems then just get what is under that node.
	private static HashMap findSubagents(String hubID, String currNodeID, HashMap nodeList) 
	throws OperationException{
		PBasedTable subAgentList = null;
		PBasedRequest pbrs = null;
		HashMap agentList = null;

		Function f = unit.entry(entryOf.Public, "findSubagents()");
		agentList = new HashMap();
		final String MY_QUERY_NAME = "ITVAgentTopology"; 

		// Rows are fetched in pages of 1000; the init call returns the first page, so the loop
		// asks for page 2 onward.
		int pageSize = 1000;
		try {
			int pgnbr = 1;
			
			PropertySet querySpecs = new PropertySet();

			Array apps = UserManager.getCurrentUser().getAllowedApplications(); 
			// A single allowed application is passed as that element, and more than one as the
			// whole Array.
			querySpecs.putProperty("-1032", (apps.size() == 1 ? apps.at(0) : apps));
			querySpecs.putProperty("HUB", hubID);
			if( currNodeID != null){
				querySpecs.putProperty("TEMS", currNodeID);
			} else {
				// Without a current node, the query is scoped to agents under the hub.
				querySpecs.putProperty("TEMS", hubID);
			}
			
			pbrs = Util.invokeQueryPageInit(MY_QUERY_NAME, querySpecs, pageSize);
            subAgentList = (PBasedTable)pbrs.getResult();

			// Paging stops when a page comes back null or empty.
			while (subAgentList != null && subAgentList.size() > 0) {
				ForwardIterator ti = subAgentList.start();
				
				while (ti.hasMoreElements()) {
					try {
						String thruNode = (String) subAgentList.getValue("THRUNODE", ti, false);
						// Only agents routed through a node already in nodeList are kept, so this
						// query adds no agent whose parent is absent.
						if (nodeList.containsKey(thruNode)) {
							ITVElement tempNode = processRow(hubID, subAgentList, ti);
							//the following is to put all results rows into a node table.
							agentList.put(tempNode.getID(), tempNode);
							tempNode = null;
						}
					} catch (Exception ex) {
						f.print(ex, false);
					}
					// advance sits outside the try, so a row that throws still moves the iterator
					// and the loop cannot stall on it.
					ti.advance();
				}
				// Each page is cleared before the next is fetched.
				subAgentList.clear();
				++pgnbr;
			 	subAgentList = Util.invokeQueryPage(pbrs, pgnbr);
			}	//end of while
			
		} finally {
			// The finally block clears the last page and cleans up the request even when a query
			// call throws.
			if (subAgentList != null){
				subAgentList.clear();
				subAgentList = null;
			}
			if (pbrs != null){
				pbrs.cleanup();
				pbrs = null;
			}
		}
		f.exitFunction(agentList);
		return agentList;
	}
	
	
	/**
	 * Formats "type~version-build" through message KFWa0000005: "Linux~2.6-5" passes "Linux",
	 * "2.6" and "5", and "AIX~7.1" passes an empty build. Text without '~' gives null, and any
	 * exception, such as from a null argument, returns the input unchanged.
	 */
	private static String extractHostInfo(String info) {
		String hostInfo = null;
		
		try {
			int startPos = info.indexOf('~');
			if (startPos >= 0) {
				String osType = info.substring(0, startPos);
				// The '-' is searched only after the '~', so a dash in the type part does not
				// split the version.
				int endPos = info.indexOf('-', startPos);
				String osVersion = "";
				String osBuild = "";
				if (endPos >= 0) {
					osVersion = info.substring(startPos + 1, endPos);
					osBuild = info.substring(endPos + 1);
				} else if ((info.length() > startPos)) {
					osVersion = info.substring(startPos + 1);
				}
				hostInfo = Product.MY_BUNDLE.getString("KFWa0000005", osType, osVersion, osBuild);
			}
		} catch (Exception ex) {

			hostInfo = info;
		}
		return hostInfo;

	}

	// adds a connection link between two nodes to the topology, unless it already exists.
	public static void makeLink(TvViewerContentList topologyContext, RuMetaData linkTypeMetaData, 
			String linkType, ITVElement dstNode, String srcNodeID, HashMap nodeList) {
		
		TvConnectionLink	newLink;
		
		// Any missing argument makes the call a silent no-op.
		if( topologyContext == null 	||
			linkTypeMetaData == null 	||
			linkType == null 			||
			dstNode == null 			||
			srcNodeID == null ) {
			return;
		}
		String dstNodeID =  dstNode.getID();
		// Self-links and links with an empty end ID are never created.
		if( srcNodeID.equals(dstNodeID) 	||
			("").equals(dstNodeID) 			||
			("").equals(srcNodeID) ) {
			return;
		}
		
		// do not permit duplicate connection links to get created.
		String linkID = Util.getLinkID(linkType, dstNodeID, srcNodeID);

		TvConnectionLinkList links = topologyContext.getConnectionLinkList();

		if( links == null || (links != null && links.contains(linkID) == false )) {	
			newLink = new TvConnectionLink(linkTypeMetaData, linkID, linkType, dstNodeID, srcNodeID);

			// Only RT_L_CONN links get the arrow value 1.
			if (IDefs.RT_L_CONN.equalsIgnoreCase(linkType)) {
				newLink.setNumber("arrow", 1L);
				// make these directional.
			}
			
			if (GHOST_OFFLINE_EDGES) {
				// The source element is looked up in the view first and then in nodeList; if
				// neither has it, the link is added without ghosting.
				ITVElement srcNode = lookupElement( topologyContext, srcNodeID, nodeList);
				if(srcNode != null){
					// Visibility 4 is set only on RT_L_CONN links where either end reports
					// offline.
					if ((!dstNode.isOnline() || !srcNode.isOnline())	&&
								IDefs.RT_L_CONN.equalsIgnoreCase(linkType)) {
						// ghost connections touching an offline node.
						newLink.getUIStates().setVisibility(4);
					}
				}
			}
			topologyContext.add(newLink);
		}	//end else skip duplicate.
	}
	
	private ITVModel() {
		// Utility class may not be instantiated.
	}
	
	/**
	 * Maps each product code to the tag of the resource type that lists it; filled once by the
	 * static block below and read by lookupResType.
	 */
	private static HashMap typeMap_ = new HashMap();
	
	static {
	
		TvResType t = null;
		TvResTypeList rtl = DataFactory.getResTypeList();

		for (int i = 0; i < rtl.size(); i++) {
			t = (TvResType) rtl.get(i);
			// Property "-1077" holds a comma-separated list of product codes; when two types list
			// the same code, the later type in the list wins.
			if( t.containsKey("-1077") ){
				String element = t.getString("-1077");
				String key = t.getTag();
			
				StringTokenizer tk = new StringTokenizer(element, ",");

				while(tk.hasMoreTokens() ) {	
					typeMap_.put(tk.nextToken(), key);
				}
			}
		}
		
	}

	/**
	 * An unknown product gives RT_N_CNP_AGENT; a CMS mapping becomes RT_N_CNP_HUB when thruNode
	 * equals node ignoring case, and any other mapping is returned as is.
	 */
	public static String lookupResType(String product, String node, String thruNode) {
		String resType = null;
		resType = (String) typeMap_.get(product);
		if( resType == null ){
			// assign res type
			resType = IDefs.RT_N_CNP_AGENT;
		} else {
			if( IDefs.RT_N_CNP_CMS.equalsIgnoreCase(resType ) 
				&& thruNode.equalsIgnoreCase(node) ){
				resType = IDefs.RT_N_CNP_HUB;	//hub!
			}
		}
		return resType;
	}
	
	private static String extractHostNameElement(String hostaddr) {
		return extractString(hostaddr, "<NM>", "</NM>");
	}

	private static String extractHostIPAddress(String hostaddr) {
		String ip = extractString(hostaddr, "#", "[");
		// With no '#' followed by '[', a non-empty hostaddr is used whole as the IP, while null or
		// empty input gives null.
		if (ip == null && hostaddr != null && hostaddr.length() > 0) {
			ip = hostaddr;
		}
		return ip;
	}

	
	private static String extractString(String str, String firstToken, String secondToken) {
		String fragment = null;
		
		try {
			int startPos = str.indexOf(firstToken);
			if (startPos >= 0) {
				int endPos = (str.indexOf(secondToken, startPos+1 ));
				
				if (endPos >= 0) {
					fragment = str.substring(startPos + firstToken.length(), endPos);
				}
			}
		} catch (Exception ex) {
			fragment = null;
		}
		return fragment;
	}
	

	/**
	 * Prefers the resource already in the view, falling back to nodeList when the view lacks it or
	 * holds something other than an ITVElement; any exception yields null.
	 */
	private static ITVElement lookupElement(TvViewerContentList topologyContext, String targetElementID, HashMap nodeList) {
		ITVElement targetElement = null;
		
		try {
			if ( topologyContext != null && targetElementID != null ){
				TvRes res = topologyContext.getResList().findRes(targetElementID);
				if (res != null && res instanceof ITVElement) {
					targetElement = (ITVElement) res;
				}
			}
			if (targetElement == null) {
				targetElement = (ITVElement) nodeList.get(targetElementID);
			}
		} catch (Exception ex) {
			targetElement = null;
		}
		return targetElement;
	}

}
