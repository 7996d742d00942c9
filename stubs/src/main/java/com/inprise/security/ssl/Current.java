/*
 * Stands in for com.inprise.security.ssl.Current of Borland VisiBroker's SSL security service (outside
 * code that no package registry serves): the security current that gives the certificate chain of the
 * peer at the other end of an SSL connection.
 */
package com.inprise.security.ssl;

import com.inprise.security.CORBAsec.X509Cert;

public interface Current extends org.omg.CORBA.Object {

  /** The certificate chain of the peer that serves the target object, the peer's own first. */
  X509Cert[] getPeerCertificateChain(org.omg.CORBA.Object target);
}
