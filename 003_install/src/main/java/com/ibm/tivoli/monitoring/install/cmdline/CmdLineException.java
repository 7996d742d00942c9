/*
 * Checked exception raised by driver callbacks during tree traversal; each constructor passes its
 * message and cause straight to Exception.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

public class CmdLineException extends Exception {

	public CmdLineException() {
		super();
	}

	public CmdLineException(String message) {
		super(message);
	}

	public CmdLineException(String message, Throwable cause) {
		super(message, cause);
	}

	public CmdLineException(Throwable cause) {
		super(cause);
	}

}
