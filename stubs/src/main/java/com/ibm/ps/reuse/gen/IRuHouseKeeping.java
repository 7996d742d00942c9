// Stand-in for IBM's topology viewer library (com.ibm.ps "reuse" layer): objects that release their resources.
package com.ibm.ps.reuse.gen;

/** An object that drops its references and resources when it is no longer used. */
public interface IRuHouseKeeping {

  void objectHouseKeeping();
}
