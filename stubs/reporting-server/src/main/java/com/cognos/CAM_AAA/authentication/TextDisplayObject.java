// Stands in for the reporting server's authentication API: a text field of the logon prompt.
package com.cognos.CAM_AAA.authentication;

public class TextDisplayObject extends DisplayObject {
	public TextDisplayObject(String label, String name) {
		super(label, name, null);
	}
}
