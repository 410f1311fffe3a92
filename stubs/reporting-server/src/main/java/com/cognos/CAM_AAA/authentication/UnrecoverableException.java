// Stands in for the reporting server's authentication API: an error that ends the request.
package com.cognos.CAM_AAA.authentication;

public class UnrecoverableException extends Exception {
	private final String[] messages;

	public UnrecoverableException(String title, String message) {
		super(title);
		messages = new String[] { message };
	}

	public String[] getMessages() {
		return messages;
	}
}
