// Stands in for IBM Host On-Demand (HOD terminal beans): a change of a terminal's connection status.
package com.ibm.eNetwork.beans.HOD.event;

public class CommEvent extends java.util.EventObject {
   public static final int COMM_DISCONNECTED = 0;
   public static final int COMM_CONNECTED = 2;
   private final int status;

   public CommEvent(Object source, int status) {
      super(source);
      this.status = status;
   }

   public int getCommStatus() {
      return status;
   }
}
