// Stands in for IBM Host On-Demand (Host Access Class Library): the host session behind a terminal.
// The stand-in opens no host connection: it holds the session it is given and its status.
package com.ibm.eNetwork.ECL;

import com.ibm.eNetwork.beans.HOD.event.CommEvent;

public class ECLSession {
   private String host = "";
   private Integer port = new Integer(23);
   private boolean commReady = false;
   private final StringBuffer screen;

   public ECLSession(StringBuffer screen) {
      this.screen = screen;
   }

   public String getHost() { return host; }
   public void setHost(String host) { this.host = host; }
   public Integer getPort() { return port; }
   public void setPort(Integer port) { this.port = port; }

   public void setCommReady(boolean ready) { commReady = ready; }
   public boolean isCommReady() { return commReady; }
   public boolean IsCommReady() { return commReady; }

   public int GetCommStatus() {
      return commReady ? CommEvent.COMM_CONNECTED : CommEvent.COMM_DISCONNECTED;
   }

   /** The presentation space: the text on the screen. */
   public String GetPS() {
      return screen.toString();
   }

   /** The operator information area: the connection status line. */
   public String GetOIA() {
      return (commReady ? "Connected " : "Not connected ") + host + ":" + port;
   }
}
