// Stands in for IBM Host On-Demand (HOD terminal beans): the version of the terminal bean library.
package com.ibm.eNetwork.HOD.common;

public class HODVersion {
   public static String getHODVersion() {
      return "stand-in";
   }
}
