// Stands in for the reporting server's authentication API: a password field of the logon prompt.
package com.cognos.CAM_AAA.authentication;

public class TextNoEchoDisplayObject extends DisplayObject {
	public TextNoEchoDisplayObject(String label, String name) {
		super(label, name, null);
	}
}
