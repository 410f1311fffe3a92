/*
 * Checked exception that can carry a message, a cause, both or neither, so that key and cipher
 * failures surface as one type.
 */
package com.ibm.tivoli.maximo.report.script.security;

public class MXBirtCipherException extends Exception {

	private static final long serialVersionUID = 7986319391873180770L;

	public MXBirtCipherException() {

	}

	public MXBirtCipherException(String message) {
		super(message);
	}

	public MXBirtCipherException(Throwable cause) {
		super(cause);
	}

	public MXBirtCipherException(String message, Throwable cause) {
		super(message, cause);
	}

}
