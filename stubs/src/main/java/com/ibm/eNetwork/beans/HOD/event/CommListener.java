// Stands in for IBM Host On-Demand (HOD terminal beans): listener of a terminal's connection changes.
package com.ibm.eNetwork.beans.HOD.event;

public interface CommListener extends java.util.EventListener {
   void CommEvent(CommEvent event);
}
