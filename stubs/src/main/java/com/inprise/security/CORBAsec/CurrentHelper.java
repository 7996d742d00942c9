/*
 * Stands in for com.inprise.security.CORBAsec.CurrentHelper of Borland VisiBroker's security service
 * (outside code that no package registry serves). The ORB here (JacORB) has no VisiBroker SSL layer:
 * it registers no "SecurityCurrent", so resolve_initial_references fails before narrow is reached and
 * the connection is taken as one without SSL. narrow only passes on an object that is a security current.
 */
package com.inprise.security.CORBAsec;

import com.inprise.security.ssl.Current;

import org.omg.CORBA.BAD_PARAM;

public final class CurrentHelper {

  private CurrentHelper() {
  }

  public static Current narrow(org.omg.CORBA.Object obj) {
    if (obj == null || obj instanceof Current) return (Current) obj;
    throw new BAD_PARAM("Not a security current");
  }
}
