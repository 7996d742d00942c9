package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.FailedOperationException;

import java.awt.Component;
import java.net.ConnectException;

/**
 * What checks a user's credentials against the server at logon (the Workplace,
 * or the applet that hands the work on to it). The credentials are a PBased
 * with at least "-1020" (the user id) and "-12100" (the password); the answer
 * is the authorized User.
 */
public interface Authorizer {

  static final String IBMCopyright = FW_Globals.IBMCopyright;

  Object authorize(Object credentials)
    throws SecurityException, FailedOperationException, ConnectException, PBasedException;

  /** parent: the component any message is shown over (may be null). */
  Object authorize(Object credentials, Component parent)
    throws SecurityException, FailedOperationException, ConnectException, PBasedException;

  Object authorize(Object credentials, Component parent, boolean option)
    throws SecurityException, FailedOperationException, ConnectException, PBasedException;
}
