// Stands in for the reporting server's authentication API: a read-only field of the logon prompt.
package com.cognos.CAM_AAA.authentication;

public class ReadOnlyDisplayObject extends DisplayObject {
	public ReadOnlyDisplayObject(String label, String name, String value) {
		super(label, name, value);
	}
}
