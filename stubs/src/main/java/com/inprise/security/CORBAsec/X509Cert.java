/*
 * Stands in for com.inprise.security.CORBAsec.X509Cert of Borland VisiBroker's security service (outside
 * code that no package registry serves): an X.509 certificate as the ORB's SSL layer hands it out.
 */
package com.inprise.security.CORBAsec;

public class X509Cert {

  private final byte[] der;

  public X509Cert(byte[] der) {
    this.der = der;
  }

  /** The certificate in its DER encoding. */
  public byte[] getDER() {
    return der;
  }
}
