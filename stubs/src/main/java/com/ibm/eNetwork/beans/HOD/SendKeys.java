// Stands in for IBM Host On-Demand (HOD terminal beans): the terminals a key source sends its keys to.
package com.ibm.eNetwork.beans.HOD;

import java.util.Vector;

class SendKeys extends Vector {
   void send(String keys) {
      for (int i = 0; i < size(); i++)
         ((Terminal)get(i)).sendKeys(keys);
   }
}
